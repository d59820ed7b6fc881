/*
 * Holds one process-wide engine that is set up by initialise and then hands out rulesets by name.
 * initialise stores the paths from its parameter table, starts the logger, creates an empty cache,
 * loads the business properties and reads three flags from the engine configuration XML.
 * getRuleSet parses each ruleset file once, keeps the parsed Document in the cache under the
 * ruleset name, and wraps it in a new RuleSet on every call. initialise must run before
 * getRuleSet, because the cache table does not exist until then. The cache lock is shared by
 * getRuleSet and clearRulesCash.
 */
package com.cyvotix.rulesengine.context;

import com.cyvotix.rulesengine.Business.BusinessProperties;
import com.cyvotix.rulesengine.exception.RulesLoadException;
import com.cyvotix.rulesengine.logger.RulesLogger;
import com.cyvotix.rulesengine.rules.RuleSet;
import com.cyvotix.rulesengine.utils.RulesEngineUtils;

import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A single instance class which represents the Rules Engine.
 */
public class RulesEngineSingleton {

    static final String CLASS_NAME = "com.cyvotix.rulesengine.context.RulesEngineSingleton";

    /**
     * Lock for every read, insert and replacement of the cache table, so a lookup and the load
     * that follows it are one step.
     */
    private Object m_SyncObj = new Object();
    /**
     * Joined to the ruleset name with no separator, so it needs its own trailing separator:
     * "rules/" with "Pricing" gives "rules/Pricing.xml".
     */
    private String m_strRulesPath = "";
    private String m_strBusinessPropertiesPath;
    private String m_strBusinessDataClassName;
    private String m_strRulesEngineConfigurationPath;
    private Document m_docRulesConfigDocument;
    /**
     * Maps a ruleset name to its parsed Document, not to a RuleSet. It stays null until
     * initialise, so an earlier getRuleSet call ends in a RulesLoadException.
     */
    private Hashtable m_hmRulesCash;
    private boolean m_fConvertConditionToUpperCase = false;
    /**
     * Before initialise this reads false, as Java boolean fields start false; initialise sets it
     * to true unless the configuration says "false".
     */
    private boolean m_fNullReturnsFlag;
    private boolean m_fAllowBlankValues;

    private static RulesLogger m_RuleLog = RulesLogger.getInstance();
    private static RulesEngineSingleton m_Instance = null;

    /**
     * Retrieves the single instance of this class.
     *
     * @return the single instance of this class.
     */
    public static synchronized RulesEngineSingleton getInstance() {
        // The method is synchronized, so concurrent first calls still create only one instance.
        if (m_Instance == null) {
            m_Instance = new RulesEngineSingleton();
        }
        return m_Instance;
    }

    /**
     * Retrieves the ruleset with the specified name.
     *
     * @param strRuleSetName the ruleset name.
     * @return the ruleset.
     * @throws RulesLoadException the exception.
     */
    public RuleSet getRuleSet(String strRuleSetName) throws RulesLoadException {
        String methodName = "getRuleSet";
        RuleSet ruleSet = null;
        if (m_RuleLog.isInternalEnabled()) {
            m_RuleLog.debug("Entered Method", CLASS_NAME, methodName);
            m_RuleLog.debug("Input Parameter - ruleSetName: '" + strRuleSetName + "' ", CLASS_NAME, methodName);
        }
        try {
            synchronized (m_SyncObj) {
                // A cache hit skips the file read, but a new RuleSet is still built around the
                // same shared Document.
                Document doc = (Document) m_hmRulesCash.get(strRuleSetName);
                if (doc == null) {
                    StringBuffer strBuff = new StringBuffer();
                    strBuff.append(m_strRulesPath);
                    strBuff.append(strRuleSetName);
                    strBuff.append(".xml");
                    if (m_RuleLog.isInternalEnabled()) {
                        m_RuleLog.debug("Rule XML File: '" + strBuff.toString() + "'", CLASS_NAME, methodName);
                    }
                    // A null Document here would make Hashtable.put throw, and the catch below
                    // would report that as a RulesLoadException.
                    doc = RulesEngineUtils.loadXmlDocument(strBuff.toString());
                    m_hmRulesCash.put(strRuleSetName, doc);

                    if (m_RuleLog.isInternalEnabled() && (doc != null)) {
                        m_RuleLog.debug("Loaded ruleset from the XML file:'" + strBuff.toString() + "'", CLASS_NAME, methodName);
                        m_RuleLog.debug("Creating RuleSet object (Name:'" + strRuleSetName + "')", CLASS_NAME, methodName);
                    }
                } else {
                    if (m_RuleLog.isInternalEnabled()) {
                        m_RuleLog.debug("Loaded ruleset from memory cache", CLASS_NAME, methodName);
                        m_RuleLog.debug("Creating RuleSet object ( Name: '" + strRuleSetName + "' )", CLASS_NAME, methodName);
                    }
                }
                // create a new ruleset and pass the xml Document.
                ruleSet = new RuleSet(m_strBusinessDataClassName, doc);
            }
        } catch (Exception e) {
            // Any failure, including a parse error or a missing file, is reported with only its
            // message; the original exception is not attached.
            RulesLoadException rle = new RulesLoadException(e.getMessage());
            m_RuleLog.error("RulesLoadException - " + e.getMessage(), CLASS_NAME, methodName);
            throw rle;
        }
        return ruleSet;
    }

    /**
     * Initializes the Rules Engine.
     *
     * @param hmInitParams Initialization parameters (recognized entries are rulesPath,businessPropertiesPath,businessDataClassName,rulesEngineConfigurationPath).
     * @return success.
     */
    public int initialise(Hashtable hmInitParams) {
        // Business properties sit in their own singleton, which is loaded further down from the
        // path given here.
        BusinessProperties bp = BusinessProperties.getInstance();
        String methodName = "initialise";
        if (m_RuleLog.isInternalEnabled()) {
            m_RuleLog.debug("Entered Method", CLASS_NAME, methodName);
        }

        // A missing key gives null, which replaces the "" default; appending null to a
        // StringBuffer adds the text "null", so a ruleset named "X" would be read from
        // "nullX.xml".
        m_strRulesPath = (String) hmInitParams.get("rulesPath");
        if (m_RuleLog.isInternalEnabled()) {
            m_RuleLog.debug("Rules Path: '" + m_strRulesPath + "' ", CLASS_NAME, methodName);
        }


        m_strBusinessPropertiesPath = (String) hmInitParams.get("businessPropertiesPath");
        if (m_RuleLog.isInternalEnabled()) {
            m_RuleLog.debug("Business Properties Path: '" + m_strBusinessPropertiesPath + "' ", CLASS_NAME, methodName);
        }
        m_strBusinessDataClassName = (String) hmInitParams.get("businessDataClassName");
        if (m_RuleLog.isInternalEnabled()) {
            m_RuleLog.debug("Business Data Class Name: '" + m_strBusinessDataClassName + "' ", CLASS_NAME, methodName);
        }
        m_strRulesEngineConfigurationPath = (String) hmInitParams.get("rulesEngineConfigurationPath");
        if (m_RuleLog.isInternalEnabled()) {
            m_RuleLog.debug("Rules Engine Config Path: '" + m_strRulesEngineConfigurationPath + "' ", CLASS_NAME, methodName);
        }

        // The logger reads the same configuration file that is parsed below for the flags.
        m_RuleLog.initialise(m_strRulesEngineConfigurationPath);

        // A fresh table on each initialise drops every ruleset cached before it.
        m_hmRulesCash = new Hashtable();
        bp.loadBusinessProperties(m_strBusinessPropertiesPath);
        if (m_RuleLog.isInternalEnabled()) {
            m_RuleLog.debug("Loaded business properties.", CLASS_NAME, methodName);
        }
        m_docRulesConfigDocument = RulesEngineUtils.loadXmlDocument(m_strRulesEngineConfigurationPath);
        if (m_RuleLog.isInternalEnabled()) {
            m_RuleLog.debug("Loaded rules engine configuration.", CLASS_NAME, methodName);
        }
        m_fAllowBlankValues = false;
        // Only the first allowBlankValues element counts. Its text is compared without regard to
        // case, so "TRUE" turns the flag on and any other text leaves it off. An empty element has
        // no first child, so the call throws out of initialise.
        NodeList elemList = m_docRulesConfigDocument.getElementsByTagName("allowBlankValues");
        if ((elemList != null) && (elemList.getLength() > 0)) {
            Node child = elemList.item(0);
            if ((child.getFirstChild().getNodeValue()).compareToIgnoreCase("true") == 0) {
                if (m_RuleLog.isInternalEnabled()) {
                    m_RuleLog.debug("Setting 'Allow Blank Values Flag': 'true'", CLASS_NAME, methodName);
                }
                m_fAllowBlankValues = true;
            }
        }
        if (m_fAllowBlankValues == false) {
            if (m_RuleLog.isInternalEnabled()) {
                m_RuleLog.debug("Setting 'Allow Blank Values Flag': 'false'", CLASS_NAME, methodName);
            }
        }
        // The opposite default to the flag above: it stays true unless the first nullReturnsFlag
        // element reads "false" in any case, so text such as "no" leaves it on.
        m_fNullReturnsFlag = true;
        elemList = m_docRulesConfigDocument.getElementsByTagName("nullReturnsFlag");
        if ((elemList != null) && (elemList.getLength() > 0)) {
            Node child = elemList.item(0);
            if ((child.getFirstChild().getNodeValue()).compareToIgnoreCase("false") == 0) {
                if (m_RuleLog.isInternalEnabled()) {
                    m_RuleLog.debug("Setting 'Null Returns Flag': 'false'", CLASS_NAME, methodName);
                }
                m_fNullReturnsFlag = false;
            }
        }
        if (m_fNullReturnsFlag == true) {
            if (m_RuleLog.isInternalEnabled()) {
                m_RuleLog.debug("Setting 'Null Returns Flag': 'true'", CLASS_NAME, methodName);
            }
        }
        // Defaults to false; only the text "true", in any case, turns it on.
        m_fConvertConditionToUpperCase = false;
        elemList = m_docRulesConfigDocument.getElementsByTagName("convertConditionToUpperCase");
        if (elemList.getLength() > 0) {
            Node child = elemList.item(0);
            if ((child.getFirstChild().getNodeValue()).compareToIgnoreCase("true") == 0) {
                if (m_RuleLog.isInternalEnabled()) {
                    m_RuleLog.debug("Setting Convert Condition To Upper Case: 'true'", CLASS_NAME, methodName);
                }
                m_fConvertConditionToUpperCase = true;
            }
        }
        // Always returns 0; a failure throws out of the method instead of returning a code.
        return 0;
    }

    /**
     * Whether conditions are converted to uppercase.
     *
     * @return a boolean value indicating if string conditions are converted to uppercase.
     */
    public boolean convertConditionToUpperCase() {
        // Reflects the last initialise call; it reads false before any call.
        return m_fConvertConditionToUpperCase;
    }

    /**
     * Whether the null returns flag is set.
     *
     * @return a boolean value.
     */
    public boolean nullReturnsFlag() {
        // Reflects the last initialise call; it reads false before any call, even though
        // initialise defaults it to true.
        return m_fNullReturnsFlag;
    }

    /**
     * An indicator used to determine if blank values are allowed.
     */
    public boolean allowBlankValues() {
        // Reflects the last initialise call; it reads false unless the configuration's first
        // allowBlankValues element reads "true" in any case.
        return m_fAllowBlankValues;
    }

    /**
     * Clears the rules cache.
     */
    public void clearRulesCash() {
        // Replacing the table drops every cached Document, so each ruleset is re-read from disk on
        // its next request. The lock keeps getRuleSet from seeing the table half replaced.
        synchronized (m_SyncObj) {
            m_hmRulesCash = new Hashtable();
        }
    }
}
