package com.github.valnorex.springx.testapp;

import com.github.valnorex.springx.boot.ApplicationInitializer;
import com.github.valnorex.springx.boot.CommandLineArgument;
import com.github.valnorex.springx.context.env.Environment;

/**
 * An initializer that overrides only the deprecated run(Environment, args); registered in META-INF/services.
 */
public class LegacyStartup implements ApplicationInitializer {

    /**
     * Only the deprecated two-argument run is overridden, so the marker shows whether that
     * overload still gets called.
     */
    @Override
    public void run(Environment environment, CommandLineArgument args) {
        environment.setProperty("legacy.initialized", "true");
    }
}
