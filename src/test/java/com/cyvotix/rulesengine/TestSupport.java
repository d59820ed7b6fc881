package com.cyvotix.rulesengine;

import static org.junit.Assert.assertEquals;

import com.cyvotix.rulesengine.context.RulesEngineSingleton;
import com.cyvotix.rulesengine.rules.RuleSet;
import com.cyvotix.rulesengine.utils.RulesEngineUtils;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Helpers for the tests: a child java process on the test classpath, the clean-up of a file that
 * a test appends to in the working tree, and small rulesets run through the engine.
 */
public final class TestSupport {

    public static final String BUSINESS_DATA = "com.cyvotix.rulesengine.BusinessData.BusinessData";
    public static final String BUSINESS_PROPERTIES = "src/test/resources/BusinessProperties.xml";

    private TestSupport() {
    }

    /** Runs mainClass in a child java process with dir as working directory; returns its output. */
    public static String runJava(File dir, String mainClass, String... args) throws Exception {
        Process p = startJava(dir, mainClass, args);
        String out = new String(p.getInputStream().readAllBytes());
        assertEquals(out, 0, p.waitFor());
        return out;
    }

    /** Starts mainClass in a child java process with dir as working directory. */
    public static Process startJava(File dir, String mainClass, String... args) throws Exception {
        List<String> cmd = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
                "-cp", System.getProperty("java.class.path"), mainClass));
        cmd.addAll(Arrays.asList(args));
        return new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
    }

    /** The file's length now, or -1 when it does not exist. */
    public static long lengthOf(File f) {
        return f.exists() ? f.length() : -1;
    }

    /** Puts a file back as lengthOf found it: deleted, or cut back to its former length. */
    public static void restore(File f, long length) throws Exception {
        if (length < 0) {
            f.delete();
        } else {
            try (RandomAccessFile raf = new RandomAccessFile(f, "rw")) {
                raf.setLength(length);
            }
        }
    }

    /** Text of the first element with this tag name, or null. */
    public static String text(Document doc, String tag) {
        return doc.getElementsByTagName(tag).getLength() == 0 ? null
                : doc.getElementsByTagName(tag).item(0).getTextContent();
    }

    /** Initialises the engine with rules from dir and a configuration holding these elements. */
    public static RulesEngineSingleton initialiseEngine(File dir, String configElements) throws Exception {
        File config = new File(dir, "configuration.xml");
        Files.writeString(config.toPath(), "<configuration>" + configElements + "</configuration>");
        Hashtable<String, String> params = new Hashtable<>();
        params.put("rulesPath", dir.getPath() + "/");
        params.put("businessPropertiesPath", BUSINESS_PROPERTIES);
        params.put("businessDataClassName", BUSINESS_DATA);
        params.put("rulesEngineConfigurationPath", config.getPath());
        RulesEngineSingleton engine = RulesEngineSingleton.getInstance();
        engine.initialise(params);
        return engine;
    }

    public static String ruleSet(String... rules) {
        return "<RuleSet><Set>Test</Set><Description>Test rules</Description><Rules>" + String.join("", rules)
                + "</Rules></RuleSet>";
    }

    /** A rule whose conditions carry its name as errorcode and whose action sets engine.NAME. */
    public static String datedRule(String name, String start, String end, String... conditions) {
        StringBuilder lhs = new StringBuilder();
        for (String condition : conditions) {
            lhs.append("<condition errorcode=\"").append(name).append("\">").append(condition).append("</condition>");
        }
        return "<Rule name=\"" + name + "\" startdate=\"" + start + "\" expirydate=\"" + end + "\"><LHS>" + lhs
                + "</LHS><RHS><action>Action.setEngine(\"" + name + "\",\"ran\")</action></RHS></Rule>";
    }

    public static String rule(String name, String... conditions) {
        return datedRule(name, "01/01/2000", "31/12/2099", conditions);
    }

    /** Runs the rules on the request's data the way RulesEngineSingleton.getRuleSet does. */
    public static Document run(String data, String... rules) {
        return new RuleSet(BUSINESS_DATA, RulesEngineUtils.createDataDocument(ruleSet(rules)))
                .executeRulesSet(RulesEngineUtils.createDataDocument("<request>" + data + "</request>"));
    }

    /** Names of the rules whose action ran. */
    public static Set<String> ran(Document result) {
        Set<String> names = new TreeSet<>();
        NodeList nodes = result.getElementsByTagName("engineUpdate").item(0).getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            names.add(nodes.item(i).getNodeName());
        }
        return names;
    }

    /** The rejection ids, in order. */
    public static List<String> rejected(Document result) {
        List<String> ids = new ArrayList<>();
        NodeList nodes = result.getElementsByTagName("rejection");
        for (int i = 0; i < nodes.getLength(); i++) {
            ids.add(((Element) nodes.item(i)).getAttribute("id"));
        }
        return ids;
    }
}
