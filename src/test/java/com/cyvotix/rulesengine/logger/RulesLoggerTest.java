/*
 * Writes log lines through RulesLogger and checks the log file line by line. Each configure call
 * makes a new log file and a configuration whose fileLogger is on and points at that file, so a
 * test reads back only its own lines.
 */
package com.cyvotix.rulesengine.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Each case configures a logger of its own, so the shared instance the engine uses is left as it
 * was.
 */
public class RulesLoggerTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private File log;

    /**
     * The argument is inserted as extra child elements of the logger element, ahead of fileName.
     */
    private RulesLogger configure(String fileLogger) throws Exception {
        log = dir.newFile();
        File config = dir.newFile();
        Files.writeString(config.toPath(), "<configuration><logger name=\"fileLogger\" status=\"ON\" internalStatus=\"OFF\">"
                + fileLogger + "<fileName>" + log.getPath() + "</fileName></logger></configuration>");
        RulesLogger logger = new RulesLogger();
        logger.initialise(config.getPath());
        return logger;
    }

    private List<String> lines() throws Exception {
        return Files.readAllLines(log.toPath());
    }

    @Test
    public void writesTheConfiguredLevelAndBelow() throws Exception {
        // The level names are padded to five characters, as they appear in each line.
        List<String> levels = Arrays.asList(" CRIT", "ERROR", " INFO", "DEBUG");
        for (String level : Arrays.asList("0", "1", "2", "3", "7")) {
            RulesLogger logger = configure("<logLevel>" + level + "</logLevel>");
            logger.critical("m", "C", "f");
            logger.error("m", "C", "f");
            logger.info("m", "C", "f");
            logger.debug("m", "C", "f");
            List<String> written = new ArrayList<>();
            for (String line : lines()) {
                // The format is timestamp, level, Class::method and message, separated by "| ".
                // "C::f" plus 36 spaces shows a default column of 40 characters.
                assertTrue(line, line.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\| .{5}\\| C::f {36}\\| m"));
                // The 19-character timestamp plus "| " puts the level at characters 21 to 26.
                written.add(line.substring(21, 26));
            }
            // An out-of-range level falls back to 0.
            assertEquals(level, levels.subList(0, level.equals("7") ? 1 : Integer.parseInt(level) + 1), written);
        }
    }

    @Test
    public void filtersByClassAndRule() throws Exception {
        RulesLogger logger = configure("<logLevel>2</logLevel><displayDateTime>OFF</displayDateTime>"
                + "<filter><class>Keep</class><rule>r1</rule></filter>");
        // A lower-case "keep" is kept, so the class filter ignores case. The Drop class and rule
        // r2 are filtered out.
        logger.info("kept", "keep", "f");
        logger.info("other class", "Drop", "f");
        logger.info("kept rule", "Keep", "f", "r1");
        logger.info("other rule", "Keep", "f", "r2");
        assertEquals(2, lines().size());
        assertTrue(lines().get(0).endsWith("| kept"));
        // A message logged with a rule name is prefixed with that name in brackets.
        assertTrue(lines().get(1).endsWith("| [r1] kept rule"));
    }

    @Test
    public void cutsOrPadsTheClassMethodColumn() throws Exception {
        RulesLogger logger = configure("<logLevel>2</logLevel><displayDateTime>OFF</displayDateTime>"
                + "<displayClassMethodWidth>10</displayClassMethodWidth>");
        logger.info("long", "RulesLoggerUtils", "writelog");
        logger.info("short", "A", "b");
        // A width of 10 cuts "RulesLoggerUtils::writelog" to "RulesLogge", and pads "A::b" with
        // six spaces.
        assertEquals(Arrays.asList(" INFO| RulesLogge| long", " INFO| A::b      | short"), lines());
    }
}
