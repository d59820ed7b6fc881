/*
 * Runs small rulesets through RuleSet against a fixed request and checks which rules' actions ran
 * and which rules were rejected. Each TestSupport rule adds an engineUpdate entry named after
 * itself when every condition passes. A failing rule adds a rejection with the rule name as id,
 * the description for its error code, and the failing condition. The engine is initialised once
 * for the class so that rule evaluation has its configuration.
 */
package com.cyvotix.rulesengine.rules;

import static com.cyvotix.rulesengine.TestSupport.datedRule;
import static com.cyvotix.rulesengine.TestSupport.ran;
import static com.cyvotix.rulesengine.TestSupport.rejected;
import static com.cyvotix.rulesengine.TestSupport.rule;
import static com.cyvotix.rulesengine.TestSupport.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.cyvotix.rulesengine.TestSupport;
import com.cyvotix.rulesengine.utils.RulesEngineUtils;

import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class RuleSetTest {

    @ClassRule
    public static TemporaryFolder dir = new TemporaryFolder();

    /**
     * n and z are numeric and s is text; q.hidden exists only to be found by the wildcard search.
     */
    private static final String DATA = "<p><n>5</n><s>abc</s><z>0.0</z></p><q><hidden>x</hidden></q>";

    @BeforeClass
    public static void initialiseEngine() throws Exception {
        TestSupport.initialiseEngine(dir.getRoot(), "");
    }

    @Test
    public void evaluatesOperatorsPrecedenceSearchAndDates() {
        // Text EQ ignores case. Numeric operators compare by value, so 0.0 EQ 0 passes. andFirst
        // passes only if AND binds tighter than OR: (false AND true) OR true. Both dated rules
        // fall outside their date windows, so they appear in neither list even though their
        // conditions fail.
        Document result = run(DATA,
                rule("eq", "p.s EQ \"ABC\""), rule("eqNo", "p.s EQ \"abd\""),
                rule("gt", "p.n GT \"4\""), rule("gtNo", "p.n GT \"5\""),
                rule("lt", "p.n LT \"6\""), rule("ltNo", "p.n LT \"5\""),
                rule("ne", "p.s NE \"abd\""), rule("neNo", "p.s NE \"ABC\""),
                rule("le", "p.n LE \"5\""), rule("leNo", "p.n LE \"4.9\""),
                rule("ge", "p.n GE \"5\""), rule("geNo", "p.n GE \"5.1\""),
                rule("zero", "p.z EQ \"0\""),
                rule("andFirst", "p.n EQ \"1\" AND p.s EQ \"abc\" OR p.n EQ \"5\""),
                rule("search", "*.hidden EQ \"x\""),
                datedRule("expired", "01/01/2000", "01/01/2001", "p.n EQ \"9\""),
                datedRule("notStarted", "01/01/2098", "31/12/2099", "p.n EQ \"9\""));

        assertEquals(new TreeSet<>(Arrays.asList("eq", "gt", "lt", "ne", "le", "ge", "zero", "andFirst", "search")),
                ran(result));
        // Rejections come out in the order the rules are listed.
        assertEquals(Arrays.asList("eqNo", "gtNo", "ltNo", "neNo", "leNo", "geNo"), rejected(result));
    }

    @Test
    public void aFailedConditionStopsTheActionsAndIsRejected() {
        // R1's first condition passes and its second fails. Both OR parts of R9 are false. In
        // text, "abc" GT "4" fails the whole line even though its OR part is true.
        Document result = run(DATA,
                rule("R1", "p.n EQ \"5\"", "p.s EQ \"x\""),
                rule("R9", "p.n EQ \"1\" OR p.n EQ \"2\""),
                rule("text", "p.s GT \"4\" OR p.n EQ \"5\""));

        assertEquals(new TreeSet<String>(), ran(result));
        assertEquals(Arrays.asList("R1", "R9", "text"), rejected(result));
        assertEquals(Arrays.asList("R1", "The value is out of range.", "p.s EQ \"x\""), rejection(result, 0));
        // R9 is not in ERRORCODES; a failed OR line records its last part.
        assertEquals(Arrays.asList("R9", " ", "p.n EQ \"2\""), rejection(result, 1));
        // A value that is not a number records the whole condition line.
        assertEquals(Arrays.asList("text", " ", "p.s GT \"4\" OR p.n EQ \"5\""), rejection(result, 2));
    }

    @Test
    public void aRuleWithoutRhsIsSkippedAndTheOthersRun() {
        // The rule without RHS is neither run nor rejected, and the rules after it are still
        // evaluated.
        Document result = run(DATA,
                "<Rule name=\"noRhs\" startdate=\"01/01/2000\" expirydate=\"31/12/2099\"><LHS>"
                        + "<condition errorcode=\"noRhs\">p.n EQ \"5\"</condition></LHS></Rule>",
                rule("passes", "p.n EQ \"5\""), rule("fails", "p.n EQ \"1\""));

        assertEquals(new TreeSet<>(Arrays.asList("passes")), ran(result));
        assertEquals(Arrays.asList("fails"), rejected(result));
    }

    @Test
    public void aBusinessDataObjectThatCannotBeMadeStopsTheRunWithItsCause() throws Exception {
        Document rules = RulesEngineUtils.createDataDocument(TestSupport.ruleSet(rule("r", "p.n EQ \"5\"")));
        Document data = RulesEngineUtils.createDataDocument("<request>" + DATA + "</request>");
        // An unknown class name surfaces as IllegalStateException wrapping ClassNotFoundException.
        assertEquals(ClassNotFoundException.class, assertThrows(IllegalStateException.class,
                () -> new RuleSet("com.cyvotix.rulesengine.NoSuchData", rules).executeRulesSet(data)).getCause().getClass());
        // BusinessData's constructor fails on a document without a root element.
        Document empty = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        assertEquals(NullPointerException.class, assertThrows(IllegalStateException.class,
                () -> new RuleSet(TestSupport.BUSINESS_DATA, rules).executeRulesSet(empty)).getCause().getClass());
    }

    /** Rule name, description and condition of the i-th rejection. */
    private static List<String> rejection(Document result, int i) {
        // The rule name, description and condition are read from the first matching descendants of
        // that rejection.
        Element rejection = (Element) result.getElementsByTagName("rejection").item(i);
        return Arrays.asList(child(rejection, "rulename"), child(rejection, "description"), child(rejection, "condition"));
    }

    private static String child(Element parent, String tag) {
        return parent.getElementsByTagName(tag).item(0).getTextContent();
    }
}
