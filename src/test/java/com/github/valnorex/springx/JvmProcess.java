/*
 * Starts a main class in a child java process using this JVM's java.home and class path, sends its
 * merged stdout and stderr to a temp file, and returns that text after waiting up to 60 seconds.
 */
package com.github.valnorex.springx;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Runs a main class of the test class path in a JVM of its own and returns what it printed.
 */
public class JvmProcess {

    public static String run(File workDir, Class<?> mainClass, String... args) throws IOException, InterruptedException {
        List<String> command = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
                "-Dstdout.encoding=UTF-8", "-Dstderr.encoding=UTF-8",
                "-cp", System.getProperty("java.class.path"), mainClass.getName()));
        command.addAll(Arrays.asList(args));
        File output = File.createTempFile("jvm", ".log");
        // Writing to a file instead of a pipe means the child never blocks on an unread output
        // buffer.
        Process process = new ProcessBuilder(command).directory(workDir).redirectErrorStream(true)
                .redirectOutput(output).start();
        boolean ended = process.waitFor(60, TimeUnit.SECONDS);
        // Runs whether or not the process ended, so a hung child is killed before the assertion;
        // the output is read afterwards so the failure message shows what it printed.
        process.destroyForcibly();
        String printed = new String(Files.readAllBytes(output.toPath()), StandardCharsets.UTF_8);
        assertTrue(ended, "process did not end: " + printed);
        return printed;
    }
}
