/*
 * Checks how Environment resolves properties for DemoApplication. The dev profile's values replace
 * the base values, command-line arguments replace both, and arguments can also clear the active
 * profiles or set the application name. Typed getters return null for a missing key, or the given
 * default when one is passed. A list lookup returns an empty list.
 */
package com.github.valnorex.springx.context.env;

import com.github.valnorex.springx.boot.CommandLineArgument;
import com.github.valnorex.springx.testapp.DemoApplication;
import org.junit.jupiter.api.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class EnvironmentTest {

    private static Environment environment(String... args) {
        return new Environment(DemoApplication.class, new CommandLineArgument(args));
    }

    @Test
    void profilesOverrideTheBaseFileAndArgumentsOverrideBoth() {
        Environment environment = environment("--greeting.ratio=2.5");
        // With no profiles argument the active profiles are just [dev].
        assertEquals(Collections.singletonList("dev"), environment.getProfiles());
        assertEquals("hello dev", environment.getStringProperty("greeting.text"));
        assertEquals(2.5, environment.getDoubleProperty("greeting.ratio"));
        assertEquals(true, environment.getBooleanProperty("greeting.enabled"));
        // 12345678901 is beyond the int range, so the long getter is needed.
        assertEquals(12345678901L, environment.getLongProperty("greeting.big"));
        assertEquals(Arrays.asList("anna", "bob", "anna"), environment.getListProperty("greeting.names"));
        // The set keeps first-seen order and drops the repeated "anna".
        assertEquals(new LinkedHashSet<>(Arrays.asList("anna", "bob")), environment.getSetProperty("greeting.names"));
        assertEquals("demo", environment.getApplicationName());

        assertNull(environment.getIntegerProperty("greeting.none"));
        assertEquals(4, environment.getIntegerProperty("greeting.none", 4));
        assertEquals(false, environment.getBooleanProperty("greeting.none", false));
        assertEquals(Collections.emptyList(), environment.getListProperty("greeting.none"));
    }

    @Test
    void argumentsChooseTheProfilesAndTheName() {
        Environment environment = environment("--spring.profiles.active=", "--spring.application.name=other", "plain");
        // An empty value for spring.profiles.active yields no profiles at all, not a profile named
        // "".
        assertEquals(Collections.emptyList(), environment.getProfiles());
        assertEquals("hello", environment.getStringProperty("greeting.text"));
        // Without the dev profile greeting.enabled is absent, so only that profile sets it.
        assertNull(environment.getBooleanProperty("greeting.enabled"));
        assertEquals("other", environment.getApplicationName());
    }
}
