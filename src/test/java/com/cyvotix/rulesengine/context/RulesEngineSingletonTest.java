/*
 * Tests RulesEngineSingleton by writing ruleset XML files into a fresh temporary folder and
 * initialising the shared engine against it with chosen configuration elements. Each case then
 * checks which rules ran or were rejected. The engine is a singleton, so every case initialises it
 * again. A setting that cannot be undone within a JVM is tested by running StartRuleEngine in a
 * child process.
 */
package com.cyvotix.rulesengine.context;

import static com.cyvotix.rulesengine.TestSupport.ran;
import static com.cyvotix.rulesengine.TestSupport.rejected;
import static com.cyvotix.rulesengine.TestSupport.rule;
import static com.cyvotix.rulesengine.TestSupport.ruleSet;
import static com.cyvotix.rulesengine.TestSupport.run;
import static org.junit.Assert.assertEquals;

import com.cyvotix.rulesengine.TestSupport;
import com.cyvotix.rulesengine.exception.RulesLoadException;
import com.cyvotix.rulesengine.utils.RulesEngineUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;

public class RulesEngineSingletonTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /**
     * The file name is the set name plus .xml, so getRuleSet("Check") finds Check.xml.
     */
    private void writeRules(String name, String... rules) throws Exception {
        Files.writeString(new File(dir.getRoot(), name + ".xml").toPath(), ruleSet(rules));
    }

    private Set<String> runCheck(RulesEngineSingleton engine) throws Exception {
        Document request = RulesEngineUtils.createDataDocument("<request><p><n>1</n></p></request>");
        return ran(engine.getRuleSet("Check").executeRulesSet(request));
    }

    @Test
    public void runsARuleSetFromItsFileAndCachesItUntilCleared() throws Exception {
        writeRules("Check", rule("first", "p.n EQ \"1\""));
        RulesEngineSingleton engine = TestSupport.initialiseEngine(dir.getRoot(), "");
        assertEquals(Collections.singleton("first"), runCheck(engine));

        writeRules("Check", rule("second", "p.n EQ \"1\""));
        // Rewriting the file alone leaves the result unchanged because the parsed ruleset is
        // cached. clearRulesCash makes the next getRuleSet read the file again.
        assertEquals(Collections.singleton("first"), runCheck(engine));
        engine.clearRulesCash();
        assertEquals(Collections.singleton("second"), runCheck(engine));
    }

    @Test(expected = RulesLoadException.class)
    public void anUnknownRuleSetThrowsRulesLoadException() throws Exception {
        // The folder holds no Missing.xml, so the lookup fails.
        TestSupport.initialiseEngine(dir.getRoot(), "").getRuleSet("Missing");
    }

    @Test
    public void aNullLeftValueAnswersTheConfiguredFlag() throws Exception {
        // Both sides are the literal "null", so the outcome rests on nullReturnsFlag alone: FALSE
        // rejects the rule and true lets its action run.
        String nullRule = rule("null", "\"null\" EQ \"null\"");
        TestSupport.initialiseEngine(dir.getRoot(), "<nullReturnsFlag>FALSE</nullReturnsFlag>");
        assertEquals(Collections.singletonList("null"), rejected(run("", nullRule)));
        TestSupport.initialiseEngine(dir.getRoot(), "<nullReturnsFlag>true</nullReturnsFlag>");
        assertEquals(Collections.singleton("null"), ran(run("", nullRule)));
    }

    @Test
    public void lowerCaseKeywordsPassOnlyWhenConfiguredToUpperCase() throws Exception {
        String data = "<DATA><X>a</X><Y>b</Y></DATA>";
        // The keywords and field names are lower case while the data elements are upper case.
        // Under the default configuration the rule is rejected.
        String lower = rule("lower", "data.x eq \"a\" and data.y eq \"b\"");
        TestSupport.initialiseEngine(dir.getRoot(), "");
        assertEquals(Collections.singletonList("lower"), rejected(run(data, lower)));

        // The flag is never turned off again in a JVM, so it is set in a child process.
        writeRules("Upper", lower);
        File request = dir.newFile("request.xml");
        File result = new File(dir.getRoot(), "result.xml");
        // The rulesetName element inside the request chooses which ruleset file the child runs.
        Files.writeString(request.toPath(), "<request><rulesetName>Upper</rulesetName>" + data + "</request>");
        File config = dir.newFile("upper.xml");
        Files.writeString(config.toPath(), "<c><convertConditionToUpperCase>true</convertConditionToUpperCase></c>");
        // The arguments are the request, the result path, the rules folder with its trailing
        // slash, the business properties, the business data class and the configuration. The
        // properties path is made absolute because the child's working directory is the temporary
        // folder.
        TestSupport.runJava(dir.getRoot(), StartRuleEngine.class.getName(), request.getPath(), result.getPath(),
                dir.getRoot().getPath() + "/", new File(TestSupport.BUSINESS_PROPERTIES).getAbsolutePath(),
                TestSupport.BUSINESS_DATA, config.getPath());
        assertEquals(Collections.singleton("lower"), ran(RulesEngineUtils.loadXmlDocument(result.getPath())));
    }
}
