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
            // The core size is half the configured size and the max is the full size, each at
            // least 1. For example, a size of 5 gives core 2 and max 5, and a size of 0 gives 1
            // and 1.
            TaskExecutor executorService = new TaskExecutor(Math.max(maxWorkerThreads/2, 1) , Math.max(maxWorkerThreads, 1));
            BeanDefinition beanDefinition = new BeanDefinition(executorService, executorService.getClass());
            beans.put("taskExecutor", beanDefinition);
        }
        return beans;
    }
}
