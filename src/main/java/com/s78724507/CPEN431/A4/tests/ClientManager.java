/*
 * Drives one test client through steps read from a test file. run turns a task header and its body
 * into a ParsedTask and dispatches on the command word through taskToRunner. Each handler builds
 * or looks up a RequestEntry, sends it with TestClient and checks the response through validate,
 * which logs a pass or the first mismatch. Entries and packets are kept by id in per-instance
 * maps, so a CREATE-ENTRY must come before any step or CREATE-PACKET that names it. FOR and
 * FOR-TIME call run again for nested step lists, and cleanUp releases the port this instance
 * reserved.
 */
package com.s78724507.CPEN431.A4.tests;

import ca.NetSysLab.ProtocolBuffers.KeyValueResponse;

import com.s78724507.CPEN431.A4.tests.enums.KVCommand;
import com.s78724507.CPEN431.A4.tests.enums.ResponseCode;
import com.s78724507.CPEN431.A4.tests.enums.TaskInstructionDefault;
import com.s78724507.CPEN431.A4.tests.logger.Logger;
import com.s78724507.CPEN431.A4.tests.testClient.TestClient;
import com.s78724507.CPEN431.A4.tests.testClient.TestSerializer;
import com.s78724507.CPEN431.A4.tests.utils.PortSelector;
import com.s78724507.CPEN431.A4.tests.utils.RequestEntry;

import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class ClientManager {
    TestClient client;
    private final Map<String, RequestEntry> entries;
    private final Map<String, RequestEntry> packets;
    private final String id;
    private final int port;

    /**
     * Splits the header on spaces and takes the first word as the command. A list body is wrapped
     * with the second word as its argument: "FOR 3" with a list gives command FOR, _TASK set to
     * the list and _COMMAND_ARG "3". A map body is used as it is.
     */
    private class ParsedTask {
        public String command;
        public Map<String, Object> instr;

        public ParsedTask(String task, Object instr) {
            String[] task_args = task.split(" ");
            assert task_args.length > 0;

            if (!taskToRunner.containsKey(task_args[0])) {
                System.out.println("Unable to perform task " + task + " with args " + instr);
                // Leaves command and instr null; run checks for the null command and stops there.
                return;
            }

            Map<String, Object> processedInstr;
            if (instr instanceof List) {
                assert task_args.length > 1;
                processedInstr = Map.ofEntries(
                        Map.entry("_TASK", instr),
                        Map.entry("_COMMAND_ARG", task_args[1])
                );
            } else {
                // Any body that is not a list is cast to a map of instruction keys without a
                // check.
                processedInstr = (Map<String, Object>) instr;
            }
            this.instr = processedInstr;
            this.command = task_args[0];
        }
    }
    private interface FunctionalTaskInterface {
        void execute( Map<String, Object> task);
    }
    /**
     * Maps each command word to its handler by exact, case-sensitive match. It is built at field
     * initialisation, so every method reference is bound to this instance.
     */
    private final Map<String, FunctionalTaskInterface> taskToRunner = Map.ofEntries(
            Map.entry("CREATE-ENTRY", this::handleCreateEntry),
            Map.entry("CREATE-PACKET", this::handleCreatePacket),
            Map.entry("GET", this::handleGet),
            Map.entry("PUT", this::handlePut),
            Map.entry("REMOVE", this::handleRemove),
            Map.entry("FOR", this::handleFor),
            Map.entry("FOR-TIME", this::handleForTime),
            Map.entry("SLEEP", this::handleSleep),
            Map.entry("IS-ALIVE", this::handleIsAlive),
            Map.entry("SHUTDOWN", this::handleShutdown),
            Map.entry("WIPEOUT", this::handleWipeout)
    );

    public ClientManager(String id) {
        this.id = id;
        entries = new HashMap<>();
        packets = new HashMap<>();
        // The port is reserved here, before the client is built on it, and is released only by
        // cleanUp.
        port = PortSelector.getNewPort();
        client = new TestClient(this.port);
    }

    public void run(String task, Object instr) {
        ParsedTask p = new ParsedTask(task, instr);
        // command stays null when the task name is unknown
        if (p.command == null || !taskToRunner.containsKey(p.command)) {
            Logger.consolelog(id, "Unable to start task " + task + ": " + instr);
            return;
        }

        taskToRunner.get(p.command).execute(p.instr);
    }

    /**
     * Takes expected/actual pairs in order and stops at the first failure. A null expected value
     * is reported as an invalid expect. Arrays are compared by content as byte arrays, and
     * anything else by equals. For example, an expect of 0 and an errCode of 0 both box to Integer
     * 0 and pass.
     */
    private void validate(String name, Object... vals) {
        assert vals.length % 2 == 0;
        for (int i = 0; i < vals.length; i += 2) {
            if (vals[i] == null) {
                Logger.yell(id, "ERROR: Invalid expect for " + name);
                return;
            } else if (vals[i].getClass().isArray()&& !Arrays.equals((byte[])vals[i], (byte[])vals[i+1])) {
                Logger.yell(id, "Failed " + name + ". Arrays do not match.");
                return;
            } else if (!vals[i].getClass().isArray() && !vals[i].equals(vals[i+1])){
                Logger.yell(id, "Failed " + name + ", expected " + vals[i] + " actual " + vals[i+1]);
                return;
            }
        }

        Logger.yell(id, "Passed " + name);
    }

    /**
     * Must run once the manager is finished so that its port can be handed out again.
     */
    public void cleanUp() {
        PortSelector.releasePort(port);
        client.close();
    }

    /**
     * Uses the given key and value strings as bytes in the default charset. When one is missing,
     * it fills an array of key-size or value-size with random bytes, and each size falls back to
     * TaskInstructionDefault. For example, no key with key-size 32 gives 32 random bytes.
     */
    private RequestEntry getRandomEntry(Map<String, Object> task) {
        Integer key_size = (Integer) task.getOrDefault("key-size", TaskInstructionDefault.get("key-size"));
        Integer value_size = (Integer) task.getOrDefault("value-size", TaskInstructionDefault.get("value-size"));
        Integer version = (Integer) task.getOrDefault("version", TaskInstructionDefault.get("version"));

        String inputKey = (String) task.get("key");
        String inputValue = (String) task.get("value");

        byte[] key = inputKey == null ? new byte[key_size] : inputKey.getBytes();
        byte[] value = inputValue == null ? new byte[value_size] : inputValue.getBytes();

        // This generator is unseeded, so random entries differ on every call and every run.
        Random rand = new Random();
        if (inputKey == null) {
            rand.nextBytes(key);
        }
        if (inputValue == null) {
            rand.nextBytes(value);
        }

        return new RequestEntry(key, value, version);
    }

    /**
     * Expects exactly one of entry-id or packet-id. The id RANDOM makes a new entry that is never
     * stored. Any other id returns the same stored RequestEntry object, so a repeated packet step
     * reuses its msgId.
     */
    private RequestEntry parsePutGetRem(Map<String, Object> task) {
        // toString makes numeric ids from YAML usable as keys, so "entry-id: 1" is looked up as
        // "1".
        String entry_id = task.containsKey("entry-id") ? task.get("entry-id").toString() : null;
        String packet_id = task.containsKey("packet-id") ? task.get("packet-id").toString() : null;
        assert (entry_id != null) ^ (packet_id != null);

        RequestEntry req;
        if (entry_id != null) {
            if (entry_id.equals("RANDOM")) {
                req = getRandomEntry(task);
            } else {
                req = entries.get(entry_id);
                assert req != null;
            }
        } else {
            req = packets.get(packet_id);
        }
        assert req != null;
        return req;
    }

    private void handleCreateEntry(Map<String, Object> task) {
        String entryId = task.get("entry-id").toString();
        assert entryId != null;
        String type = (String) task.getOrDefault("type", TaskInstructionDefault.get("type"));
        // Storing again under an existing id replaces the earlier entry.
        entries.put(entryId, getRandomEntry(task));
    }

    private void handleCreatePacket(Map<String, Object> task) {
        String entryId = task.get("entry-id").toString();
        String packetId = task.get("packet-id").toString();
        assert entryId != null && packetId != null;

        // Builds a new RequestEntry from the stored entry and gives it a header made for this
        // client's port, kept as msgId.
        RequestEntry req = new RequestEntry(entries.get(entryId));
        try {
            req.msgId = TestSerializer.createHeader(this.port);
        } catch (UnknownHostException e) {
            // The checked exception is wrapped, so it ends the calling TaskRunner's steps.
            throw new RuntimeException(e);
        }
        packets.put(packetId, req);
    }

    private void handleGet(Map<String, Object> task) {
        RequestEntry req = parsePutGetRem(task);
        KeyValueResponse.KVResponse res = client.request(KVCommand.GET, req);

        boolean verify = (boolean) task.getOrDefault("verify", TaskInstructionDefault.get("verify"));
        // Looks up the expect name in the ResponseCode table to get the numeric code compared with
        // errCode.
        int expect = ResponseCode.ResponseCode.get((String) task.get("expect"));
        if (verify) {
            // With verify set, it checks the code, then the value bytes, then the version, and
            // stops at the first mismatch.
            validate("GET", expect, res.getErrCode(),
                    req.value, res.getValue().toByteArray(),
                    req.version, res.getVersion());
        } else {
            validate("GET", expect, res.getErrCode());
        }
    }

    private void handlePut(Map<String, Object> task) {
        RequestEntry req = parsePutGetRem(task);
        KeyValueResponse.KVResponse res = client.request(KVCommand.PUT, req);
        int expect = ResponseCode.ResponseCode.get((String) task.get("expect"));
        validate("PUT", expect, res.getErrCode());
    }

    private void handleRemove(Map<String, Object> task) {
        RequestEntry req = parsePutGetRem(task);
        KeyValueResponse.KVResponse res = client.request(KVCommand.REMOVE, req);
        int expect = ResponseCode.ResponseCode.get((String) task.get("expect"));
        validate("REMOVE", expect, res.getErrCode());
    }

    /**
     * Each step is a single-key map from a task header to its body. Passing it through run lets
     * loops nest inside one another.
     */
    private void processSteps(List<Object> steps) {
        for (Object step : steps) {
            Map<String, Object> m_step = (Map<String, Object>) step;
            assert m_step.size() == 1;
            for (Map.Entry<String, Object> e : m_step.entrySet()) {
                run(e.getKey(), e.getValue());
            }
        }
    }

    private void handleFor(Map<String, Object> task) {
        // "FOR 5" runs the steps five times, and an argument that is not a number throws
        // NumberFormatException.
        int repetitions = Integer.parseInt((String) task.get("_COMMAND_ARG"));
        Logger.yell(id, "Looping for  " + repetitions + " iterations...");
        List<Object> steps = (List<Object>) task.get("_TASK");
        for (int _i = 0; _i < repetitions; _i++) {
            processSteps(steps);
        }
        Logger.yell(id, "Done loop " + repetitions + " iterations");
    }

    private void handleForTime(Map<String, Object> task) {
        int duration = Integer.parseInt((String) task.get("_COMMAND_ARG"));
        Logger.yell(id, "Looping for  " + duration + "ms...");
        List<Object> steps = (List<Object>) task.get("_TASK");
        long start = System.currentTimeMillis();
        // The elapsed time is checked only between full passes. A pass that starts at 990 ms of
        // 1000 still runs to its end, so the total can go past the duration.
        while (System.currentTimeMillis() - start < duration) {
            processSteps(steps);
        }
        Logger.yell(id, "Done loop " + duration + "ms");
    }

    private void handleSleep(Map<String, Object> task) {
        // The duration must be an integer in the YAML, in milliseconds, for Thread.sleep.
        int duration = (int) task.get("duration");
        Logger.yell(id, "Sleeping for " + duration + "...");
        try {
            Thread.sleep(duration);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    private void handleIsAlive(Map<String, Object> task) {
        // IS-ALIVE and WIPEOUT send RequestEntry.EMPTY because these commands need no key or
        // value.
        KeyValueResponse.KVResponse res = client.request(KVCommand.IS_ALIVE, RequestEntry.EMPTY);
        int expect = ResponseCode.ResponseCode.get((String) task.get("expect"));
        validate("IS-ALIVE", expect, res.getErrCode());
    }

    private void handleWipeout(Map<String, Object> task) {
        KeyValueResponse.KVResponse res = client.request(KVCommand.WIPEOUT, RequestEntry.EMPTY);
        int expect = ResponseCode.ResponseCode.get((String) task.get("expect"));
        validate("WIPEOUT", expect, res.getErrCode());
    }

    private void handleShutdown(Map<String, Object> task) {
        // The response to the shutdown is not checked.
        client.request(KVCommand.SHUTDOWN, RequestEntry.EMPTY);
        Logger.yell(id, "Sending shutdown...");
    }
}
