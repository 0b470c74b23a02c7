/*
 * Holds the beans of the test application. Between them they cover named and primary beans, @Value
 * with defaults and collections, field autowiring with a two-way reference, aware callbacks,
 * exclusions, import selectors, runners, shutdown and destroy callbacks, typed event listeners and
 * a scheduled task. Each callback goes through print, so a test can read the order of the
 * lifecycle from EVENTS.
 */
package com.github.valnorex.springx.testapp;

import com.github.valnorex.springx.boot.ApplicationRunner;
import com.github.valnorex.springx.boot.CommandLineArgument;
import com.github.valnorex.springx.boot.ShutdownHook;
import com.github.valnorex.springx.context.ApplicationContext;
import com.github.valnorex.springx.context.ApplicationContextAware;
import com.github.valnorex.springx.context.DisposableBean;
import com.github.valnorex.springx.context.ImportSelector;
import com.github.valnorex.springx.context.InitializingBean;
import com.github.valnorex.springx.context.annotation.Autowired;
import com.github.valnorex.springx.context.annotation.Component;
import com.github.valnorex.springx.context.annotation.Configuration;
import com.github.valnorex.springx.context.annotation.Primary;
import com.github.valnorex.springx.context.annotation.Value;
import com.github.valnorex.springx.context.env.Environment;
import com.github.valnorex.springx.context.env.EnvironmentAware;
import com.github.valnorex.springx.context.event.ApplicationEvent;
import com.github.valnorex.springx.context.event.ApplicationListener;
import com.github.valnorex.springx.context.event.AutowiredCompletedApplicationEvent;
import com.github.valnorex.springx.context.event.InitializedApplicationEvent;
import com.github.valnorex.springx.context.event.StartedApplicationEvent;
import com.github.valnorex.springx.context.task.ScheduleTask;
import com.github.valnorex.springx.web.annotation.Repository;
import com.github.valnorex.springx.web.annotation.RestController;
import com.github.valnorex.springx.web.annotation.Service;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The beans of the test application; every callback is recorded in order in EVENTS.
 */
public class DemoBeans {

    /**
     * A copy-on-write list accepts adds from several threads, such as the scheduled tick or the
     * shutdown hook, while a reader goes through it.
     */
    public static final List<String> EVENTS = new CopyOnWriteArrayList<>();

    /**
     * Both records the event and echoes it to stdout with a "demo: " prefix. It is package-private
     * so DemoApplication and DemoStartup in this package can call it too.
     */
    static void print(String event) {
        EVENTS.add(event);
        System.out.println("demo: " + event);
    }

    public interface Store {
    }

    @Repository
    @Primary
    public static class MemoryStore implements Store {
    }

    /**
     * The second Store, under an explicit bean name, so that injection by type alone has two
     * candidates.
     */
    @Repository("fileStore")
    public static class FileStore implements Store {
    }

    /**
     * Registered as "greeter"; it takes values, beans and aware callbacks in one bean so a test
     * can check all of them.
     */
    @Service("greeter")
    public static class GreetingService implements InitializingBean, EnvironmentAware, ApplicationContextAware {
        @Value("${greeting.text}")
        public String text;
        /**
         * Falls back to 3 when greeting.count is not set, converted to int.
         */
        @Value("${greeting.count:3}")
        public int count;
        /**
         * The default "7" is converted to a boxed Long.
         */
        @Value("${greeting.missing:7}")
        public Long missing;
        @Value("${greeting.names}")
        public List<String> names;
        /**
         * The same property is bound into a Set as well, so any repeated names collapse.
         */
        @Value("${greeting.names}")
        public Set<String> nameSet;
        @Autowired
        public Store store;
        /**
         * Injected by autowiring, while awareEnvironment comes from onEnvironment, so a test can
         * compare the two.
         */
        @Autowired
        public Environment environment;
        /**
         * DemoController autowires this bean back, so the two form a cycle.
         */
        @Autowired
        public DemoController controller;
        public Environment awareEnvironment;
        public ApplicationContext awareContext;

        @Override
        public void onEnvironment(Environment environment) {
            this.awareEnvironment = environment;
        }

        @Override
        public void onApplicationContext(ApplicationContext applicationContext) {
            this.awareContext = applicationContext;
        }

        @Override
        public void afterPropertiesSet() {
            // Records whether the cycle was closed with this very instance before initialization;
            // controller must already be set, or this throws NullPointerException.
            print("afterPropertiesSet controller.greeter=" + (controller.greeter == this));
        }
    }

    @RestController
    public static class DemoController {
        @Autowired
        public GreetingService greeter;
    }

    /**
     * Would be found by scanning, but DemoApplication removes it by class through exclude.
     */
    @Service
    public static class ExcludedService {
    }

    /**
     * Removed by its binary name with the $ separator, through excludeName.
     */
    @Service
    public static class ExcludedByName {
    }

    @Configuration
    public static class DemoSelector implements ImportSelector {
        /**
         * Returns fully qualified class names that become beans even though they are not
         * components.
         */
        @Override
        public String[] selectImports(ApplicationContext context) {
            return new String[]{"com.github.valnorex.springx.testimport.ImportedByName"};
        }

        @Override
        public String[] selectImportPackages(ApplicationContext context) {
            // Returns packages to scan in addition to the application's own base package.
            return new String[]{"com.github.valnorex.springx.testimport"};
        }
    }

    @Component
    public static class Runner implements ApplicationRunner {
        @Override
        public void run(ApplicationContext applicationContext, CommandLineArgument args) {
            // Records the command-line arguments through their toString.
            print("runner " + args);
        }
    }

    /**
     * Implements both shutdown and destroy callbacks, so the order in which the two run shows in
     * EVENTS.
     */
    @Component
    public static class Lifecycle implements ShutdownHook, DisposableBean {
        @Override
        public void shutdown(CommandLineArgument args) {
            print("shutdown hook");
        }

        @Override
        public void destroy() {
            print("destroyed");
        }
    }

    @Component
    public static class StartedListener implements ApplicationListener<StartedApplicationEvent> {
        @Override
        public void onApplicationEvent(StartedApplicationEvent event) {
            // Typed to StartedApplicationEvent only; it records the application id taken from the
            // event source.
            print("started " + event.getSource().getApplicationId());
        }
    }

    @Component
    public static class AllEventsListener implements ApplicationListener<ApplicationEvent> {
        /**
         * Typed to the base ApplicationEvent, so it records every event, each by its simple class
         * name.
         */
        @Override
        public void onApplicationEvent(ApplicationEvent event) {
            print("event " + event.getClass().getSimpleName());
        }
    }

    @Component
    public static class InitializedListener implements ApplicationListener<InitializedApplicationEvent> {
        @Override
        public void onApplicationEvent(InitializedApplicationEvent event) {
            print("initialized");
        }
    }

    @Component
    public static class AutowiredListener implements ApplicationListener<AutowiredCompletedApplicationEvent> {
        @Override
        public void onApplicationEvent(AutowiredCompletedApplicationEvent event) {
            print("autowired");
        }
    }

    @Component
    public static class Ticker extends ScheduleTask {
        public Ticker() {
            // Passes the interval string "1s" and a task that records "tick" on each run.
            super("1s", () -> print("tick"));
        }
    }
}
