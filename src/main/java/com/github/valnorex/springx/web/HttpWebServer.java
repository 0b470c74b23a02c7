/*
 * Runs the JDK's embedded HTTP server for the application: when the started event arrives it binds
 * a port, routes every path to the Dispatcher and hands exchanges to a bounded thread pool. All
 * settings are read from the injected Environment, so it must be set before the event fires.
 * selectImports registers this class and the Dispatcher with the context. The shutdown hook and
 * destroy both end in the same teardown of pool and server.
 */
package com.github.valnorex.springx.web;

import com.github.valnorex.springx.boot.CommandLineArgument;
import com.github.valnorex.springx.boot.ShutdownHook;
import com.github.valnorex.springx.context.ApplicationContext;
import com.github.valnorex.springx.context.DisposableBean;
import com.github.valnorex.springx.context.ImportSelector;
import com.github.valnorex.springx.context.annotation.Autowired;
import com.github.valnorex.springx.context.env.Environment;
import com.github.valnorex.springx.context.event.ApplicationListener;
import com.github.valnorex.springx.context.event.StartedApplicationEvent;
import com.github.valnorex.springx.log.Logger;
import com.github.valnorex.springx.log.LoggerFactory;
import com.github.valnorex.springx.web.annotation.RestController;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RestController
public class HttpWebServer implements ApplicationListener<StartedApplicationEvent>,
        ShutdownHook,
        DisposableBean,
        ImportSelector {
    private final static Logger log = LoggerFactory.getLogger(HttpWebServer.class);
    /**
     * Set by startWebServer and nulled by destroy.
     */
    private HttpServer httpServer;
    /**
     * Stays null when the executor is disabled by configuration.
     */
    private ThreadPoolExecutor executor;
    @Autowired
    private Environment environment;
    @Autowired
    private Dispatcher dispatcher;

    @Override
    public void onApplicationEvent(StartedApplicationEvent event) {
        try {
            startWebServer();
        } catch (IOException e) {
            // A bind failure, such as a port already in use, surfaces as an unchecked exception
            // from the event listener.
            throw new RuntimeException(e);
        }
    }

    private void startWebServer() throws IOException {
        // The connections value is passed as backlog; the default 0 lets the system choose its own
        // queue length.
        httpServer = HttpServer.create(getInetAddress(), environment.getIntegerProperty("http.web.server.connections", 0));
        // Context "/" matches every request path, so the dispatcher receives all requests.
        httpServer.createContext("/", dispatcher);
        // A null executor, when disabled, makes the server run handlers on its own dispatch
        // thread, one at a time.
        httpServer.setExecutor(initExecutor());
        httpServer.start();
        log.info("HttpWebServer started at " + httpServer.getAddress());
    }

    private Executor initExecutor() {
        Boolean enabled = environment.getBooleanProperty("http.web.server.executor.enabled", true);
        if(!enabled){
            return null;
        }
        Integer coreSize = environment.getIntegerProperty("http.web.server.executor.corePoolSize", 3);
        // The default maximum is never below the core size, which the pool would refuse.
        Integer maxSize = environment.getIntegerProperty("http.web.server.executor.maxPoolSize", Math.max(coreSize, Runtime.getRuntime().availableProcessors() * 2));
        Integer capacity = environment.getIntegerProperty("http.web.server.executor.capacity", 500);
        // Threads above the core size are only added once the queue of 500 is full, and idle
        // extras end after 10 seconds; with defaults that is 3 core and twice the CPU count (at
        // least 3) at most.
        executor = new ThreadPoolExecutor(
                coreSize,
                maxSize,
                10000, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<>(capacity),
                new DefaultThreadFactory());
        // When the queue and every thread are full, the server's own thread runs the request
        // itself, slowing acceptance of new connections instead of dropping requests.
        executor.setRejectedExecutionHandler(new ThreadPoolExecutor.CallerRunsPolicy());
        return executor;
    }


    private InetSocketAddress getInetAddress() {
        // Binds the wildcard address on the configured port, 9476 by default.
        return new InetSocketAddress(environment.getIntegerProperty("http.web.server.port", 9476));
    }

    /**
     * Threads are named httpWebServer-<pool>-thread-<n>, e.g. httpWebServer-1-thread-2; the pool
     * counter is static, so a second factory starts at 2.
     */
    static class DefaultThreadFactory implements ThreadFactory {
        private static final AtomicInteger poolNumber = new AtomicInteger(1);
        private final ThreadGroup group;
        private final AtomicInteger threadNumber = new AtomicInteger(1);
        private final String namePrefix;

        DefaultThreadFactory() {
            SecurityManager s = System.getSecurityManager();
            group = (s != null) ? s.getThreadGroup() :
                    Thread.currentThread().getThreadGroup();
            namePrefix = "httpWebServer-" +
                    poolNumber.getAndIncrement() +
                    "-thread-";
        }

        public Thread newThread(Runnable r) {
            // Stack size 0 leaves the JVM default.
            Thread t = new Thread(group, r,
                    namePrefix + threadNumber.getAndIncrement(),
                    0);
            // Forced non-daemon at normal priority, so pool threads keep the JVM alive until the
            // pool is shut down.
            if (t.isDaemon())
                t.setDaemon(false);
            if (t.getPriority() != Thread.NORM_PRIORITY)
                t.setPriority(Thread.NORM_PRIORITY);
            return t;
        }
    }

    @Override
    public String[] selectImports(ApplicationContext context) {
        // Returning both classes makes the context create this server and the Dispatcher its field
        // needs.
        return new String[]{
                HttpWebServer.class.getName(),
                Dispatcher.class.getName()
        };
    }

    @Override
    public void shutdown(CommandLineArgument args) {
        // The shutdown hook and context disposal share one teardown.
        destroy();
    }

    @Override
    public void destroy() {
        // shutdown lets the running and queued requests be answered, for up to 100 seconds; fields
        // are nulled so a second destroy call does nothing.
        if(Objects.nonNull(executor) && !executor.isShutdown()){
            executor.shutdown();
            try {
                executor.awaitTermination(100, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // The interrupt flag is restored, and teardown still continues to stop the server.
                Thread.currentThread().interrupt();
            }
            executor = null;
        }
        if(Objects.nonNull(httpServer)){
            // No grace delay: on Java 17 stop waits the whole delay even when no exchange is open,
            // and the executor above has already let the requests finish.
            httpServer.stop(0);
            httpServer = null;
        }
    }
}
