/*
 * Scans the base packages first, then calls setAware, then stamps the startup date with the
 * current time, so setAware only ever runs after the scan has finished. The checked
 * ClassNotFoundException and IOException from the scan are rethrown wrapped in RuntimeException.
 */
package com.github.valnorex.springx.context;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 扫描基础包并完成注入的上下文初始化器
 */
public class SimpleApplicationContextInitializer implements ApplicationContextInitializer<SimpleApplicationContext> {

    private final Set<String> basePackages;

    public SimpleApplicationContextInitializer(List<String> basePackages) {
        // Copying into a LinkedHashSet drops repeated packages but keeps the order in which they
        // were first given.
        this.basePackages = new LinkedHashSet<>(basePackages);
    }

    public Set<String> getBasePackages() {
        return basePackages;
    }

    @Override
    public void initialize(SimpleApplicationContext applicationContext) {
        try {
            applicationContext.scan(getBasePackages(), true);
        } catch (ClassNotFoundException | IOException e) {
            throw new RuntimeException(e);
        }
        applicationContext.setAware();
        applicationContext.setStartupDate(System.currentTimeMillis());
    }
}
