/*
 * Builds contexts by hand: first an Environment from DemoApplication and command-line arguments,
 * then an initializer that scans the testapp package. The tests check scanning, imports and
 * exclusions, lookup by name and by type, value and collection injection, Aware callbacks and the
 * order of lifecycle events. Another test covers the optional task executor bean, which arguments
 * switch on. The last test builds a plugin context whose bean class is compiled at run time and
 * loaded by a separate class loader.
 */
package com.github.valnorex.springx.context;

import com.github.valnorex.springx.boot.CommandLineArgument;
import com.github.valnorex.springx.context.env.Environment;
import com.github.valnorex.springx.context.factory.BeanDefinition;
import com.github.valnorex.springx.context.task.ScheduleTaskManager;
import com.github.valnorex.springx.context.task.TaskExecutor;
import com.github.valnorex.springx.testapp.DemoApplication;
import com.github.valnorex.springx.testapp.DemoBeans;
import com.github.valnorex.springx.testimport.ImportedByClass;
import com.github.valnorex.springx.testimport.ImportedByName;
import com.github.valnorex.springx.testimport.ImportedPackageService;
import com.github.valnorex.springx.utils.SpringPluginUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.swing.JFrame;
import javax.tools.ToolProvider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SimpleApplicationContextTest {

    /**
     * The context is usable only after initialize has scanned the given package; each test that
     * uses this helper destroys the context itself.
     */
    private static SimpleApplicationContext start(String... args) {
        SimpleApplicationContext context = new SimpleApplicationContext(
                new Environment(DemoApplication.class, new CommandLineArgument(args)));
        new SimpleApplicationContextInitializer(Collections.singletonList("com.github.valnorex.springx.testapp")).initialize(context);
        return context;
    }

    @Test
    void scansNamesImportsAndInjectsBeans() {
        DemoBeans.EVENTS.clear();
        SimpleApplicationContext context = start("--greeting.count=5");

        Set<Class<?>> classes = context.getBeanDefinitions().stream().map(BeanDefinition::getClazz).collect(Collectors.toSet());
        // The testimport classes are present although only testapp is scanned, so imports bring
        // them in; ScheduleTaskManager is registered as well.
        assertTrue(classes.containsAll(List.of(DemoApplication.class, DemoBeans.DemoController.class, DemoBeans.DemoSelector.class,
                ImportedByClass.class, ImportedByName.class, ImportedPackageService.class, ScheduleTaskManager.class)), classes.toString());
        assertFalse(classes.contains(DemoBeans.ExcludedService.class));
        assertFalse(classes.contains(DemoBeans.ExcludedByName.class));
        // Without --task.executor.enabled the executor bean is not registered, unlike in the next
        // test.
        assertFalse(context.containsBean("taskExecutor"));

        DemoBeans.GreetingService greeter = context.getBean("greeter", DemoBeans.GreetingService.class);
        assertSame(greeter, context.getBean(DemoBeans.GreetingService.class));
        assertTrue(context.getBean("fileStore") instanceof DemoBeans.FileStore);
        assertTrue(context.containsBean("demoController"));
        // Two Store beans exist, yet lookup by type returns memoryStore, so one of them is
        // preferred for type lookups.
        assertEquals(2, context.getBeansOfType(DemoBeans.Store.class).size());
        assertSame(context.getBean("memoryStore"), context.getBean(DemoBeans.Store.class));
        // Type lookups that do not resolve to one bean throw IllegalStateException.
        assertThrows(IllegalStateException.class, () -> context.getBean(com.github.valnorex.springx.context.event.ApplicationListener.class));
        assertThrows(IllegalStateException.class, () -> context.getBean(java.io.Closeable.class));

        assertEquals("hello dev", greeter.text);
        assertEquals(5, greeter.count);
        assertEquals(7L, greeter.missing);
        // The list keeps order and duplicates, while the set built from the same value drops the
        // second "anna".
        assertEquals(List.of("anna", "bob", "anna"), greeter.names);
        assertEquals(Set.of("anna", "bob"), greeter.nameSet);
        assertSame(context.getBean("memoryStore"), greeter.store);
        assertSame(context.getEnvironment(), greeter.environment);
        assertSame(context.getEnvironment(), greeter.awareEnvironment);
        assertSame(context, greeter.awareContext);
        // The recorded order shows the autowiring event is published before afterPropertiesSet,
        // which already sees the controller's greeter, and initialization with its event comes
        // last.
        assertEquals(List.of("autowired", "event AutowiredCompletedApplicationEvent", "afterPropertiesSet controller.greeter=true",
                "initialized", "event InitializedApplicationEvent"), DemoBeans.EVENTS);

        context.destroy();
        // destroy must add "destroyed" as the final event.
        assertEquals("destroyed", DemoBeans.EVENTS.get(DemoBeans.EVENTS.size() - 1));
    }

    @Test
    void taskExecutorRunsWorkAndStopsWithTheContext() throws Exception {
        // enabled registers the executor bean, and size sets both its core and its maximum pool
        // size, as the next assertions check.
        SimpleApplicationContext context = start("--task.executor.enabled=true", "--task.executor.size=4");
        TaskExecutor executor = context.getBean("taskExecutor", TaskExecutor.class);
        assertEquals(4, executor.getCorePoolSize());
        assertEquals(4, executor.getMaximumPoolSize());
        Future<String> result = executor.submit(() -> Thread.currentThread().getName());
        // The work ran on a pool thread rather than on the caller's thread.
        assertTrue(result.get().startsWith("pool-"));
        // all four configured workers run at once: each waits until the four have started
        CountDownLatch started = new CountDownLatch(4);
        List<Future<Boolean>> together = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            together.add(executor.submit(() -> {
                started.countDown();
                // Each worker counts down, then waits for the others. All four return true only if
                // four threads run at once; with fewer threads, await times out after 5 seconds
                // and returns false.
                return started.await(5, TimeUnit.SECONDS);
            }));
        }
        for (Future<Boolean> worker : together) {
            assertTrue(worker.get());
        }
        context.destroy();
        // Destroying the context must also shut the executor down.
        assertTrue(executor.isShutdown());
    }

    @Test
    void pluginBeansAreScannedWithThePluginClassLoader(@TempDir Path dir) throws Exception {
        // The source is written and compiled during the test so that the class exists only in the
        // new class loader, not on the test class path.
        Path source = dir.resolve("src/plugin/demo/PluginFrame.java");
        Files.createDirectories(source.getParent());
        Files.writeString(source, "package plugin.demo;\n"
                + "@com.github.valnorex.springx.web.annotation.Service\n"
                + "public class PluginFrame extends javax.swing.JFrame implements Runnable { public void run() { } }\n");
        Path classes = Files.createDirectories(dir.resolve("classes"));
        // A return value of 0 means the compile succeeded; null streams use the standard input,
        // output and error.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null,
                "-cp", System.getProperty("java.class.path"), "-d", classes.toString(), source.toString()));
        // The test class loader is the parent, so the plugin class can still resolve the Service
        // annotation and JFrame.
        URLClassLoader pluginLoader = new URLClassLoader(new URL[]{classes.toUri().toURL()}, getClass().getClassLoader());
        Class<?> entryClass = pluginLoader.loadClass("plugin.demo.PluginFrame");

        PluginApplicationContext context = new PluginApplicationContext(entryClass,
                new Environment(entryClass, new CommandLineArgument(new String[0])));
        new PluginApplicationContextInitializer(Collections.singletonList("plugin.demo")).initialize(context);
        // Registers the context under its entry class, which the SpringPluginUtils lookups below
        // use as the key.
        SpringPluginUtils.putApplicationContext(entryClass, context);

        JFrame frame = SpringPluginUtils.getBean(entryClass, JFrame.class);
        // The bean found by the JFrame type is the class loaded through the plugin loader, so the
        // scan used that loader.
        assertSame(entryClass, frame.getClass());
        // The bean name is the simple class name with a lowercase first letter.
        assertEquals(Set.of("pluginFrame"), SpringPluginUtils.getBeansOfType(entryClass, Runnable.class).keySet());
        // The frame was created as a bean, so it is disposed to release its window resources.
        frame.dispose();
    }
}
