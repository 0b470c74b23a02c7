package com.github.valnorex.springx.context.task;

import com.github.valnorex.springx.annotation.Order;
import com.github.valnorex.springx.context.ApplicationContext;
import com.github.valnorex.springx.context.DynamicBeanRegistry;
import com.github.valnorex.springx.context.factory.BeanDefinition;

import java.util.HashMap;
import java.util.Map;

@Order(Integer.MAX_VALUE)
public class TaskExecutorDynamicBeanRegistry implements DynamicBeanRegistry {

    @Override
    public Map<String, BeanDefinition> registerBeans(ApplicationContext applicationContext) {
        Map<String, BeanDefinition> beans=new HashMap<>();
        // Registers nothing unless task.executor.enabled is true.
        if(applicationContext.getEnvironment().getBooleanProperty("task.executor.enabled", false)){
            Integer maxWorkerThreads = applicationContext.getEnvironment().getIntegerProperty("task.executor.size", 2);
            // The core and max sizes are both the configured size, at least 1: the queue is
            // unbounded, so threads above the core size would never start. For example, a size
            // of 5 gives 5 and 5, and a size of 0 gives 1 and 1.
            TaskExecutor executorService = new TaskExecutor(Math.max(maxWorkerThreads, 1) , Math.max(maxWorkerThreads, 1));
            beans.put("taskExecutor", new BeanDefinition(executorService, executorService.getClass()));
        }
        return beans;
    }
}
