/*
 * Checks that BusinessConfigSingleton reads BusinessConfig.properties from the process working
 * directory. The test writes that file into a temporary folder and runs Probe in a child JVM
 * started in that folder, because a running JVM cannot change its own working directory.
 */
package com.cyvotix.rulesengine.Business;

import static org.junit.Assert.assertEquals;

import com.cyvotix.rulesengine.TestSupport;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BusinessConfigSingletonTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /** Prints, in a child process, what the singleton reads from its working directory. */
    public static class Probe {
        public static void main(String[] args) {
            BusinessConfigSingleton config = BusinessConfigSingleton.getInstance();
            // Brackets make empty answers visible. The expected "[North][][none]" shows that an
            // unknown key gives an empty string, and that the two-argument form gives its default
            // instead.
            System.out.print("[" + config.getBusinessProperty("region") + "]["
                    + config.getBusinessProperty("missing") + "]["
                    + config.getBusinessProperty("missing", "none") + "]");
        }
    }

    @Test
    public void readsBusinessConfigPropertiesFromTheWorkingDirectory() throws Exception {
        Files.writeString(new File(dir.getRoot(), "BusinessConfig.properties").toPath(), "region=North\n");
        assertEquals("[North][][none]", TestSupport.runJava(dir.getRoot(), Probe.class.getName()));
    }
}
