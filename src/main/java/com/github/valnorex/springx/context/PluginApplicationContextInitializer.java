/*
 * Initializes a context in a fixed order: it recursively scans the base packages, calls setAware,
 * then records the current time as the startup date.
 */
package com.github.valnorex.springx.context;

import java.io.IOException;
import java.util.List;

public class PluginApplicationContextInitializer extends SimpleApplicationContextInitializer {

    public PluginApplicationContextInitializer(List<String> basePackages) {
        super(basePackages);
    }

    @Override
    public void initialize(SimpleApplicationContext applicationContext) {
        try {
            applicationContext.scan(this.getBasePackages(), true);
            applicationContext.setAware();
        } catch (ClassNotFoundException | IOException e) {
            // Checked scan failures are rethrown unchecked, so initialize aborts and the startup
            // date is never set.
            throw new RuntimeException(e);
        }
        applicationContext.setStartupDate(System.currentTimeMillis());
    }
}
