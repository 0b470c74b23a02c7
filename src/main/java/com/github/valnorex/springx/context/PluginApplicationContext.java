/*
 * Scans base packages through the class loader that loaded a given entry class; all other
 * behaviour comes from SimpleApplicationContext.
 */
package com.github.valnorex.springx.context;

import com.github.valnorex.springx.context.env.Environment;

import java.io.IOException;
import java.util.Set;

public class PluginApplicationContext extends SimpleApplicationContext {

    private final Class<?> applicationEntryClass;
    public PluginApplicationContext(Class<?> applicationEntryClass, Environment environment) {
        super(environment);
        this.applicationEntryClass = applicationEntryClass;
    }

    @Override
    public void scan(Set<String> basePackages, boolean recursively) throws ClassNotFoundException, IOException {
        // Scanning through the entry class's loader means packages visible only to that loader can
        // still be found.
        super.scan(this.applicationEntryClass.getClassLoader(), basePackages, recursively);
    }
}
