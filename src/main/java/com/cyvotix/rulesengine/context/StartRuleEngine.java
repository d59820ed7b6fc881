package com.cyvotix.rulesengine.context;

import com.cyvotix.rulesengine.exception.RulesLoadException;
import com.cyvotix.rulesengine.logger.RulesLogger;
import com.cyvotix.rulesengine.utils.RulesEngineUtils;

import java.util.Hashtable;

import org.w3c.dom.Document;

/**
 * The class which begins the execution of the Rules Engine.
 */
public class StartRuleEngine {
    private int indent = 0;

    private static RulesLogger ruleLog = RulesLogger.getInstance();

    private static String clsName = "StartRuleEngine";

    /**
     * Constructs a StartRuleEngine object.
     */
    public StartRuleEngine() {
        String methodName = "StartRuleEngine";

        if (ruleLog.isInternalEnabled()) {
            ruleLog.debug("Entered Constructor", clsName, methodName);
        }
    }

    /**
     * Entry point for the Rules Engine application.
     *
     * @param args the input file, output file, rules path, business properties path,
     *             business data class name and rules engine configuration path.
     */
    public static void main(String[] args) {
        String methodName = "main";
        Document docDocument;
        int exitStatus = 0;
        try {
            // Arguments are positional: 0 input XML, 1 output XML, 2 rules path, 3 business
            // properties path, 4 business data class name, 5 engine configuration path. With fewer
            // than six, the run falls to the outer catch, is logged and exits with status 1.
            docDocument = RulesEngineUtils.loadXmlDocument(args[0]);
            Hashtable initParams = new Hashtable();

            initParams.put("rulesPath", args[2]);
            initParams.put("businessPropertiesPath", args[3]);
            initParams.put("businessDataClassName", args[4]);

            initParams.put("rulesEngineConfigurationPath", args[5]);
            RulesEngineSingleton reSingleton = RulesEngineSingleton.getInstance();
            // Must come before getRuleSet, which relies on the cache and settings created here.
            reSingleton.initialise(initParams);
            if (ruleLog.isInternalEnabled()) {
                ruleLog.debug("Input Parameter(Arg[0]) - Input Xml File Path:'" + args[0] + "'", clsName, methodName);
                ruleLog.debug("Input Parameter(Arg[1]) - Output Xml File Path:'" + args[1] + "'", clsName, methodName);
                ruleLog.debug("Input Parameter(Arg[3]) - Rules Path:'" + args[2] + "'", clsName, methodName);
                ruleLog.debug("Input Parameter(Arg[2]) - Business Properties Path:'" + args[3] + "'", clsName, methodName);
                ruleLog.debug("Input Parameter(Arg[4]) - Business Data Class Name:'" + args[4] + "'", clsName, methodName);
                ruleLog.debug("Input Parameter(Arg[5]) - Rules Engine Config Path:'" + args[5] + "'", clsName, methodName);
            }
            try {
                // Get the rule set name
                String strRuleSetName = docDocument.getDocumentElement().getElementsByTagName("rulesetName").item(0).getFirstChild().getNodeValue();
                if (ruleLog.isInternalEnabled()) {
                    ruleLog.debug("RuleSetName:'" + strRuleSetName + "'", clsName, methodName);
                }
                // The ruleset file is resolved as rules path + this name + ".xml".
                Document docResult = (reSingleton.getRuleSet(strRuleSetName)).executeRulesSet(docDocument);
                RulesEngineUtils.writeXmlToFile(docResult, args[1]);
            } catch (RulesLoadException e) {
                ruleLog.error("RulesLoadException: '" + e.toString() + "'", clsName, methodName);
                exitStatus = 1;
            }
        } catch (Exception e) {
            ruleLog.error("Exception: '" + e.toString() + "'", clsName, methodName);
            exitStatus = 1;
        }

        if (ruleLog.isInternalEnabled()) {
            ruleLog.debug("RulesEngine completed", clsName, methodName);
        }
        // The exit status is 1 when a failure was caught above, else 0; the log tells which.
        // System.exit also stops any other threads still running.
        System.out.flush();
        System.exit(exitStatus);
    }
}
