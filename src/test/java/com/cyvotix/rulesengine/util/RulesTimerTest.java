/*
 * Drives the shared RulesTimer through start and stop calls and checks the lines it appends to
 * RulesTimer.log in the working directory. Only bytes past the file's former length are read. The
 * finally block disables the timer and restores the file, so earlier content and later tests are
 * left unchanged.
 */
package com.cyvotix.rulesengine.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cyvotix.rulesengine.TestSupport;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

public class RulesTimerTest {

    @Test
    public void appendsOneLineForEachTimedStartAndStop() throws Exception {
        // The shipped configuration's timerLogger names RulesTimer.log in the working directory.
        File log = new File("RulesTimer.log");
        long length = TestSupport.lengthOf(log);
        RulesTimer timer = RulesTimer.getInstance();
        try {
            timer.setTimerEnabled();
            timer.startTimerInstance("pricing", "rule1", "load");
            Thread.sleep(5);
            timer.stopTimerInstanceWithDescription("pricing", "rule1", "done");
            // A second stop for the same key, and a stop whose start came while the timer was
            // disabled, both write nothing, so only one line is expected.
            timer.stopTimerInstanceWithDescription("pricing", "rule1", "no start");
            timer.setTimerDisabled();
            timer.startTimerInstance("pricing", "rule2", "started while disabled");
            timer.setTimerEnabled();
            timer.stopTimerInstanceWithDescription("pricing", "rule2", "done");

            byte[] all = Files.readAllBytes(log.toPath());
            // Math.max turns the -1 of a missing file into 0.
            String[] lines = new String(Arrays.copyOfRange(all, (int) Math.max(length, 0), all.length)).split("\n");
            assertEquals(1, lines.length);
            // Set and rule name are joined by an underscore and padded to 25 characters (13 plus
            // 12 spaces). The line then shows the seconds to three decimals and the start and stop
            // descriptions.
            assertTrue(lines[0], lines[0].matches(
                    "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\| pricing_rule1 {12}\\| {8}\\d\\.\\d{3} secs \\| load done"));
        } finally {
            timer.setTimerDisabled();
            TestSupport.restore(log, length);
        }
    }
}
