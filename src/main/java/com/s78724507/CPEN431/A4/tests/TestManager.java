/*
 * Entry point that stores the server address and port in the shared ServerInfo and then runs each
 * YAML test file in a directory, one file at a time. Every entry in a file's tasks map gets its
 * own TestRunner thread. The manager waits on a latch sized to the number of tasks, so the tasks
 * in a file run at the same time but files run one after another. The logger is closed after all
 * files are done.
 */
package com.s78724507.CPEN431.A4.tests;

import com.s78724507.CPEN431.A4.tests.logger.Logger;
import com.s78724507.CPEN431.A4.tests.utils.ServerInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.yaml.snakeyaml.Yaml;

/**
 *
 * Invoke with arguments: [address] [port] [test dir]
 */
public class TestManager {
    private String id = "Test Manager";
    private String name;

    public TestManager(String addr, String port, String path) throws IOException, InterruptedException {
        ServerInfo.address = InetAddress.getByName(addr);
        ServerInfo.port = Integer.parseInt(port);
        File test_dir = new File(path);
        this.processFiles(test_dir);

        Logger.close();
    }

    public void processFiles(final File folder) throws IOException, InterruptedException {
        // listFiles gives no fixed order, so the order of files can vary between runs;
        // example.yaml is always skipped.
        for (final File fileEntry : folder.listFiles()) {
            if (!fileEntry.getName().equals("example.yaml")) {
                this.processFile(fileEntry);
            }
        }
    }

    public void processFile(final File file) throws IOException, InterruptedException {
        Yaml yml = new Yaml();
        Map<String, Object> data;
        try (FileInputStream in = new FileInputStream(file)) {
            data = yml.load(in);
        }
        this.name = (String) data.get("name");
        String des = (String) data.get("description");
        Logger.yell(id, "Opening test " + this.name + ": " + des);
        Map<String, Object> tasks = (Map<String, Object>) data.get("tasks");
        this.processTasks(tasks);
    }

    public void processTasks(Map<String, Object> m) throws InterruptedException {
        // Each TestRunner counts the latch down once, so await returns only after every task in
        // the file has finished.
        CountDownLatch latch = new CountDownLatch(m.size());
        for (Map.Entry<String, Object> entry : m.entrySet()) {
            String taskName = entry.getKey();
            Thread thread = new Thread(new TestRunner(taskName, (Map<String, Object>) entry.getValue(), latch));
            thread.start();
        }
        latch.await();
        Logger.yell(id, "Finished processing file " + this.name + "\n");
    }

    public static void main(String[] args) {
        try {
            new TestManager(args[0], args[1], args[2]);
        } catch (Exception e) {
            // Any failure, such as missing arguments or a bad port, is printed and ends the
            // program.
            System.out.println(e);
        }
    }
}
