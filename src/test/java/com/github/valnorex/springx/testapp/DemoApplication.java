package com.github.valnorex.springx.testapp;

import com.github.valnorex.springx.boot.SpringApplication;
import com.github.valnorex.springx.boot.SpringBootApplication;
import com.github.valnorex.springx.context.annotation.Import;
import com.github.valnorex.springx.testimport.ImportedByClass;

/**
 * Test application: started in its own JVM by main, or in the test JVM by SpringApplication.run.
 */
@SpringBootApplication(name = "demo", exclude = DemoBeans.ExcludedService.class,
        excludeName = "com.github.valnorex.springx.testapp.DemoBeans$ExcludedByName")
@Import(classes = ImportedByClass.class)
public class DemoApplication {

    public static void main(String[] args) {
        SpringApplication.run(DemoApplication.class, args);
        // Recorded after every event that run added before returning.
        DemoBeans.print("main returned");
    }
}
