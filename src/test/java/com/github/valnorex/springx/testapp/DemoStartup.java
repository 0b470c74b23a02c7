/*
 * Hooks into two stages of startup. As a post-processor it sets post.processed=true, so a test can
 * see that the stage ran; as an initializer it records its arguments in DemoBeans.EVENTS.
 */
package com.github.valnorex.springx.testapp;

import com.github.valnorex.springx.boot.ApplicationInitializer;
import com.github.valnorex.springx.boot.CommandLineArgument;
import com.github.valnorex.springx.context.env.Environment;
import com.github.valnorex.springx.context.env.EnvironmentPostProcessor;

/**
 * Registered in META-INF/services as both an EnvironmentPostProcessor and an ApplicationInitializer.
 */
public class DemoStartup implements EnvironmentPostProcessor, ApplicationInitializer {

    @Override
    public void postProcessEnvironment(Environment environment) {
        environment.setProperty("post.processed", "true");
    }

    @Override
    public void initialize(CommandLineArgument args) {
        DemoBeans.print("initializer " + args);
    }
}
