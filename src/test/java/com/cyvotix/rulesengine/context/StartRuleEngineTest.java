/*
 * Runs StartRuleEngine in a child JVM the way a user would, from the project directory against the
 * Custom/RulesEngine example, then checks the result file's fields and its single rejection. A
 * second case checks the exit status of a run with no arguments.
 */
package com.cyvotix.rulesengine.context;

import static com.cyvotix.rulesengine.TestSupport.text;
import static org.junit.Assert.assertEquals;

import com.cyvotix.rulesengine.TestSupport;
import com.cyvotix.rulesengine.utils.RulesEngineUtils;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class StartRuleEngineTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void runsTheShippedExampleAsAUserDoes() throws Exception {
        File log = new File("RulesEngine.log");
        // The log's length is taken first so that the finally block can cut it back, or delete it
        // if it did not exist before.
        long logLength = TestSupport.lengthOf(log);
        File out = File.createTempFile("result", ".xml");
        try {
            // The working directory "." lets the relative Custom paths resolve as they do for a
            // user.
            TestSupport.runJava(new File("."), StartRuleEngine.class.getName(),
                    "Custom/RulesEngine/Example/request.xml", out.getPath(), "Custom/RulesEngine/Rules/",
                    "Custom/RulesEngine/BusinessProperties.xml", TestSupport.BUSINESS_DATA,
                    "Custom/RulesEngine/Rules/rulesEngineConfiguration.xml");
            Document result = RulesEngineUtils.loadXmlDocument(out.getPath());

            assertEquals("standard", text(result, "rateClass"));
            assertEquals("accepted,standard(A)", text(result, "lifeCover"));
            assertEquals("42.50", text(result, "premium"));
            Element rejection = (Element) result.getElementsByTagName("rejection").item(0);
            assertEquals("E003", rejection.getAttribute("id"));
            assertEquals("CoverLimit", text(result, "rulename"));
            assertEquals("The sum assured is over the automatic acceptance limit.", text(result, "description"));
            assertEquals(1, result.getElementsByTagName("rejection").getLength());
        } finally {
            out.delete();
            TestSupport.restore(log, logLength);
        }
    }

    @Test
    public void aRunWithoutArgumentsExitsWithStatusOne() throws Exception {
        Process p = TestSupport.startJava(dir.getRoot(), StartRuleEngine.class.getName());
        // Draining the output keeps the child from blocking on a full pipe before it can exit.
        p.getInputStream().readAllBytes();
        assertEquals(1, p.waitFor());
    }
}
