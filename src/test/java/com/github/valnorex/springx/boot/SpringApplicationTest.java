/*
 * Checks the startup and shutdown order of DemoApplication in two ways. First it runs the
 * application in a child JVM and reads the lines it prints with a "demo: " prefix. Then it starts
 * the application in-process through SpringApplication.run and checks that the environment and
 * context can be reached through the static SpringUtils and EnvUtils helpers. That second test
 * also checks that a scheduled task fires.
 */
package com.github.valnorex.springx.boot;

import com.github.valnorex.springx.JvmProcess;
import com.github.valnorex.springx.context.ApplicationContext;
import com.github.valnorex.springx.testapp.DemoApplication;
import com.github.valnorex.springx.testapp.DemoBeans;
import com.github.valnorex.springx.utils.EnvUtils;
import com.github.valnorex.springx.utils.SpringUtils;
import org.junit.jupiter.api.Test;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SpringApplicationTest {

    @Test
    void startsWithOneCallAndShutsDownThroughTheJvmHook() throws Exception {
        String output = JvmProcess.run(new File("."), DemoApplication.class, "--greeting.count=5");
        // \R splits on any line break, and substring(6) drops the six-character "demo: " prefix.
        List<String> lines = Arrays.stream(output.split("\\R")).filter(line -> line.startsWith("demo: "))
                .map(line -> line.substring(6)).collect(Collectors.toList());
        List<String> expected = Arrays.asList("initializer [--greeting.count=5]", "autowired",
                "afterPropertiesSet controller.greeter=true", "initialized", "runner [--greeting.count=5]",
                "started demo", "main returned", "shutdown hook", "destroyed");
        // Other demo lines are filtered out first, so extra output is allowed, but every expected
        // line must appear and in exactly this order; "shutdown hook" before "main returned" would
        // fail.
        assertEquals(expected, lines.stream().filter(expected::contains).collect(Collectors.toList()), output);
    }

    @Test
    void startedApplicationIsReachableThroughSpringUtilsAndRunsItsScheduledTasks() throws Exception {
        // EVENTS is static and shared with other tests, so it is emptied before this context
        // starts.
        DemoBeans.EVENTS.clear();
        ApplicationContext context = SpringApplication.run(DemoApplication.class);
        try {
            assertSame(context.getEnvironment(), SpringUtils.getEnvironment());
            assertSame(context.getEnvironment(), SpringUtils.getEnvironment(context.getApplicationId()));
            assertEquals("demo", EnvUtils.getApplicationName());
            assertEquals("dev", EnvUtils.getEnvName());
            assertEquals("true", EnvUtils.getStringProperty("post.processed"));
            assertEquals("true", EnvUtils.getStringProperty("legacy.initialized"));
            assertSame(DemoApplication.class, context.getApplicationClass());
            assertTrue(context.getStartupDate() > 0);
            // the "1s" task bean is handed to handleTask on every tick of the manager
            long deadline = System.currentTimeMillis() + 3000;
            while (!DemoBeans.EVENTS.contains("tick") && System.currentTimeMillis() < deadline) {
                Thread.sleep(100);
            }
            assertTrue(DemoBeans.EVENTS.contains("tick"), DemoBeans.EVENTS.toString());
        } finally {
            // Kept in finally so the context is destroyed even when an assertion fails.
            context.destroy();
        }
    }
}
