/*
 * Registers itself as a bean. On the started event it collects every ScheduleTask bean from the
 * context and runs them all once per second on a single daemon thread. Within one tick the tasks
 * run one after another, so a slow task delays the tasks after it and the next tick; fixed-rate
 * scheduling never overlaps two ticks. A task that throws is logged, and the remaining tasks still
 * run. If no tasks are found, no thread is created and destroy does nothing.
 */
package com.github.valnorex.springx.context.task;

import com.github.valnorex.springx.context.ApplicationContext;
import com.github.valnorex.springx.context.DisposableBean;
import com.github.valnorex.springx.context.DynamicBeanRegistry;
import com.github.valnorex.springx.context.event.ApplicationListener;
import com.github.valnorex.springx.context.event.StartedApplicationEvent;
import com.github.valnorex.springx.context.factory.BeanDefinition;
import com.github.valnorex.springx.log.Logger;
import com.github.valnorex.springx.log.LoggerFactory;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 定时任务管理器：应用启动后每 ONE_PERIOD 毫秒把每个 ScheduleTask bean 交给其 handleTask
 */
public class ScheduleTaskManager implements DynamicBeanRegistry, ApplicationListener<StartedApplicationEvent>, DisposableBean {

    private static final Logger log = LoggerFactory.getLogger(ScheduleTaskManager.class);

    public static final long ONE_PERIOD = 1000;

    private ScheduledExecutorService scheduler;

    @Override
    public Map<String, BeanDefinition> registerBeans(ApplicationContext applicationContext) {
        // Registers this very instance, not a new object, under the fixed name
        // "scheduleTaskManager".
        return Collections.singletonMap("scheduleTaskManager", new BeanDefinition(this, getClass()));
    }

    @Override
    public void onApplicationEvent(StartedApplicationEvent event) {
        // The task collection is taken from the context once, at the started event.
        Collection<ScheduleTask> tasks = event.getSource().getBeansOfType(ScheduleTask.class).values();
        if (tasks.isEmpty()) {
            return;
        }
        scheduler = Executors.newSingleThreadScheduledExecutor(runnable -> {
            Thread thread = new Thread(runnable, "scheduleTaskManager");
            // A daemon thread, so the scheduler alone does not keep the JVM running.
            thread.setDaemon(true);
            return thread;
        });
        // The first run comes ONE_PERIOD ms after the event, and later runs follow every
        // ONE_PERIOD ms.
        scheduler.scheduleAtFixedRate(() -> {
            for (ScheduleTask task : tasks) {
                try {
                    // Each task is passed itself as the argument.
                    task.handleTask(task);
                } catch (Exception e) {
                    log.error("schedule task {} failed", task.getTaskName(), e);
                }
            }
        }, ONE_PERIOD, ONE_PERIOD, TimeUnit.MILLISECONDS);
    }

    @Override
    public void destroy() {
        if (scheduler != null) {
            scheduler.shutdownNow();
        }
    }
}
