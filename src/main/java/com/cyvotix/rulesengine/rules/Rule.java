/*
 * Evaluates one rule element from an XML rule set against a business data container and, when
 * asked, runs its actions. The constructor reads the header attributes and finds the LHS and RHS
 * sections. validate() reads each LHS condition as text, splits it on OR and AND, and resolves
 * each operand through the container. It then compares the operands with one of six operators and
 * records a rejection code with the container when a condition fails. Execute() passes each RHS
 * action text to the container. The one object implements the header, LHS and RHS interfaces, so
 * RuleSet uses it through all three.
 */
package com.cyvotix.rulesengine.rules;

import com.cyvotix.rulesengine.Business.Container;
import com.cyvotix.rulesengine.context.RulesEngineSingleton;
import com.cyvotix.rulesengine.exception.ConditionFailedException;
import com.cyvotix.rulesengine.exception.ConditionStructureFormatException;
import com.cyvotix.rulesengine.exception.RuleFailedException;
import com.cyvotix.rulesengine.exception.RuleStructureFormatException;
import com.cyvotix.rulesengine.logger.RulesLogger;

import java.util.Enumeration;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Application Name: RulesEngine
 * 
 * Component Name: Rule
 *                 This is the Rule Class
 *
 */

public class Rule implements RuleRHS, RuleLHS, RuleHeader
{
	/** Operator code for EQ */
    private static final int OP_EQUALS = 0 ;
	
    /** Operator code for GT */
    private static final int OP_Grater_THAN = 1 ;
	
    /** Operator code for LT */
    private static final int OP_LESS_THAN = 2 ;
	
    /** Operator code for NE */
    private static final int OP_NOT_EQUAL = 3 ;
	
    /** Operator code for LE */
    private static final int OP_LES_THAN_OR_EQUAL  = 4 ;
    
    /** Operator code for GE */
    private static final int OP_GREATER_THAN_OR_EQUAL  = 5 ;

	/** Logger */
	private static RulesLogger ruleLog = RulesLogger.getInstance();

	/** Class name */
	private static String clsName = "Rule";

	/** Instance variable for storing start date */
	private String startdate;

	/** Instance variable for storing end date  */
	private String enddate;

	/** Instance variable for storing name of the rule */
	private String name;

	/** Instance variable for storing rule node house parse values*/
	private Node ruleNode;

	/** Instance variable for storing LHSNode  */
	private Node LHSNode;

	/** Instance variable for storing RHSNode  */
	private Node RHSNode;

	/** Instance variable for storing business data */
	private Container businessData;

	/** Instance variable for storing ConditionErrorCode */
	private String ConditionErrorCode = "999";

	/**
 	* Constructor
 	* @param aRuleNode This is Node
 	* @param aBusinessData This is the business data
 	* @throws RuleStructureFormatException for wrong Rule Structure
 	*/
    public Rule(Node aRuleNode,Container aBusinessData)throws RuleStructureFormatException
    {
        String methodName = "Constructor";
        if (ruleLog.isInternalEnabled())
            ruleLog.debug("Entered Method",clsName,methodName);

        ruleNode = aRuleNode;
        businessData = aBusinessData;

        // The name, startdate and expirydate attributes are all required: getNamedItem returns
        // null for a missing one, so reading its value throws NullPointerException before the LHS
        // and RHS checks are reached.
        NamedNodeMap rNodeAttribs = ruleNode.getAttributes();
        name = rNodeAttribs.getNamedItem("name").getNodeValue();
        startdate = rNodeAttribs.getNamedItem("startdate").getNodeValue();
        enddate = rNodeAttribs.getNamedItem("expirydate").getNodeValue();

        // Locate the LHS and RHS sections of the rule
        LHSNode = ((Element)ruleNode).getElementsByTagName("LHS").item(0);
        // getElementsByTagName searches every descendant in document order, so item(0) is the
        // first LHS anywhere below the rule element. RuleSet catches this exception and moves on
        // to the next rule.
        if (LHSNode == null) // Rule doesn't support correct format
            throw new RuleStructureFormatException(" The rule "+name+" is unsupported format");

        // Same lookup for the actions section, which is required even though Execute only runs
        // after a passing validate.
        RHSNode = ((Element)ruleNode).getElementsByTagName("RHS").item(0);
        if (RHSNode == null) // Rule doesn't support correct format
            throw new RuleStructureFormatException(" The rule "+name+" is unsupported format");

    }

    // Implementation of RuleHeader
    /**
    * Get name
    * @return String returns rule name
    */
    public String getName()
    {
        return name;
    }

    /**
    * Get StartDate
    * @return String returns start date
    */
    public String getStartDate()
    {
        // Returned as the raw attribute text; RuleSet parses it by fixed character positions.
        return startdate;
    }

    /**
    * Get EndDate
    * @return String returns end date
    */
    public String getEndDate()
    {
        return enddate;
    }

    // Implementation of RuleLHS
    /**
     * Validates the Rule
    * @throws RuleFailedException if Rule Failed in the  Condition
    */
    public boolean validate()throws RuleFailedException
    {
        String methodName = "validate";
        if (ruleLog.isInfoEnabled())
            ruleLog.debug("Entered Method",clsName,methodName,getName());

        // applyCondition either returns true or throws, so this ends true once any condition has
        // been checked. It stays false only when the LHS has no children other than text nodes.
        boolean ruleComplied = false;

        NodeList children = LHSNode.getChildNodes();
        Node condition;
        String conditionLine;

        // Conditions are checked in document order and together act as an AND. The first failure
        // ends validation with an exception, so later conditions are never evaluated.
        for (int i = 0; i < children.getLength(); ++i)
        {
            condition = children.item(i);
            // Ignore the text nodes between the condition elements
            if (condition.getNodeName() != "#text")
            {
                // Get Condition Attribute from the XML
                Node nAtt = condition.getAttributes().getNamedItem("errorcode");
                // The errorcode goes into a field that is never reset. A condition without the
                // attribute reuses the code of the last earlier condition that had one, or 999 if
                // none did.
                if (nAtt != null)
                {
                    ConditionErrorCode = nAtt.getNodeValue();
                    if (ruleLog.isDebugEnabled())
                        System.out.println("ConditionErrorCode: "+ConditionErrorCode);
                }
                // The expression is the value of the element's first child, so the condition text
                // must come first inside the element.
                conditionLine = condition.getFirstChild().getNodeValue();
                try{ruleComplied = applyCondition(conditionLine);}
                catch (ConditionFailedException cFE)
                {
                    // ConditionFailedException carries the failing sub-condition as its message,
                    // so the rejection recorded with the container names that part, along with the
                    // container's last calculation values.
                    businessData.addRuleRejectionCode(ConditionErrorCode,getName(),cFE.getMessage(),businessData.getLastCalculationValues());
                    String tmp = "Rule "+name+" Condition  "+condition.getNodeName()+" Failed To Pass on the condition "+cFE.getMessage()+" for the reason "+cFE.getMessage();
                    throw new RuleFailedException(tmp);
                }
                catch (Exception cE)
                {
                    // Any other exception is recorded with the whole condition line instead.
                    // Examples are the structure exception for an unknown operator and a
                    // NumberFormatException from a numeric comparison.
                    businessData.addRuleRejectionCode(ConditionErrorCode,getName(),conditionLine,businessData.getLastCalculationValues());
                    String tmp = "Rule "+name+" Condition  "+condition.getNodeName()+" Failed To Pass on the condition "+cE.getMessage()+" for the reason "+cE.getMessage();
                    throw new RuleFailedException(tmp);
                }
            }
        }
        return ruleComplied;
    }

    /**
    * Apply condition
    * @throws ConditionFailedException If Condition Failed
    * @param aCondition String
    * @throws ConditionStructureFormatException for wrong Condition Structure
    */
    private boolean applyCondition(String aCondition)throws ConditionFailedException, ConditionStructureFormatException
    {
        String methodName = "applyCondition";
        String condition = aCondition;
        Vector oRCondition = new Vector();

        if (ruleLog.isInternalEnabled())
        {
            ruleLog.debug("Entered Method",clsName,methodName,getName());
            ruleLog.debug("Input Parameter - condition:'"+condition+"'",clsName,methodName,getName());
        }

        // With the engine-wide flag set, the line is uppercased and trimmed, which lets lowercase
        // or, and, eq and the like match the uppercase tokens searched for below. With the flag
        // off, keywords must already be uppercase.
        if (RulesEngineSingleton.getInstance().convertConditionToUpperCase())
            condition = condition.toUpperCase().trim();
        if (ruleLog.isInfoEnabled())
            ruleLog.info("Complete Condition Line: "+condition,clsName,methodName,getName());

        // Splits on " OR " with a space on each side; the separator is four characters, hence
        // OrPos+4. For example "A EQ 1 OR B GT 2 AND C LT 3" becomes "A EQ 1" and "B GT 2 AND C LT
        // 3", each trimmed.
        int OrPos = condition.indexOf(" OR ");
        if (OrPos == -1) {oRCondition.addElement(condition);} // no or statement in the whole complete line
        else // split the line into its OR parts
        {
            while (OrPos != -1){
                oRCondition.addElement(condition.substring(0, OrPos).trim());
                condition = condition.substring(OrPos+4).trim();
                OrPos = condition.indexOf(" OR ");
                if (OrPos == -1){ oRCondition.addElement(condition);}
            }
        }


        Enumeration orParts = oRCondition.elements();

        // At least one part is always in the vector, so this first nextElement cannot run out.
        String subCondition = ((String)orParts.nextElement());
        int pos = subCondition.indexOf(" AND ");
        // Single-part case: a passing part returns true, otherwise the part's text is thrown as
        // the failure message.
        if (!orParts.hasMoreElements())
        {
            if (pos == -1)
            {
                if (validateConditionPart(subCondition)) {return true;}
            }
            if (pos != -1)
            {
                if (validateMultiANDCondition(subCondition)) {return true;}
            }
            throw new ConditionFailedException(subCondition);
        }
        // Several parts are tried left to right, and the first passing one returns true without
        // evaluating the rest. A structure error in an earlier part propagates at once even if a
        // later part would pass. If none pass, the thrown exception carries the text of the last
        // part.
        Enumeration orParts2 = oRCondition.elements();
        while (orParts2.hasMoreElements())
        {
            subCondition = ((String)orParts2.nextElement());
            pos = subCondition.indexOf(" AND ");
            if (pos == -1)
             {if (validateConditionPart(subCondition)) return true;}
            if (pos != -1)
            {if (validateMultiANDCondition(subCondition)) return true;}
        }
        // none statements validated
        throw new ConditionFailedException(subCondition);
    }

    /**
    * Validate Multi And Condition
    * @param aCondition String
    * @throws ConditionFailedException If Condition Failed
    * @throws ConditionStructureFormatException for wrong Condition Structure
    */
    private boolean validateMultiANDCondition(String aCondition)throws  ConditionFailedException, ConditionStructureFormatException
    {
        String methodName = "validateMultiANDCondition";
        String subCondition = aCondition;

        if (ruleLog.isInternalEnabled())
        {
            ruleLog.debug("Entered Method",clsName,methodName,getName());
            ruleLog.debug("Input Parameter - condition:'"+aCondition+"'",clsName,methodName,getName());
        }

        Vector aCondiParts = new Vector();
        int posO;

        // Only called when " AND " occurs, so the loop runs at least once. The last piece is added
        // when no separator remains. posO+4 lands on the trailing space of the five-character "
        // AND ", which trim removes.
        posO = subCondition.indexOf(" AND ");
        if (ruleLog.isInfoEnabled())
            ruleLog.info(" Multi AND SubCondition: "+subCondition,clsName,methodName,getName());
        while (posO != -1)
        {
            aCondiParts.addElement(subCondition.substring(0,posO).trim());
            subCondition = subCondition.substring(posO+4).trim();
            posO = subCondition.indexOf(" AND ");

            if (posO == -1) {aCondiParts.addElement(subCondition);}
        }


        Enumeration andParts = aCondiParts.elements();
        // Parts are checked in order, and the first false returns false without checking the rest.
        // For example "A GT 1 AND B EQ X" is checked as "A GT 1" then "B EQ X".
        while (andParts.hasMoreElements())
        {
            subCondition = ((String)andParts.nextElement());
            if (validateConditionPart(subCondition) == false) return false;
        }
        return true;
    }

    /**
    * Validate Condition Parts
    * @param aCondition String
    * @throws ConditionFailedException If Condition Failed
    * @throws ConditionStructureFormatException for wrong Condition Structure
    */
    private boolean validateConditionPart(String aCondition)throws ConditionFailedException, ConditionStructureFormatException
    {
        String methodName = "validateConditionPart";
        if (ruleLog.isInternalEnabled())
        {
            ruleLog.debug("Entered Method",clsName,methodName,getName());
            ruleLog.debug("Input Parameter - condition:'"+aCondition+"'",clsName,methodName,getName());
        }

        String aCondi = "";
        String sCondi = "";
        String operator = "";
        int nOperator = -1;

        String statement = aCondition;
        // Parentheses carry no grouping meaning here; they become spaces so that a part such as
        // "(A EQ 1" still parses.
        statement = statement.replace('(', ' ');
        statement = statement.replace(')', ' ');
        statement =statement.trim();
        // Operators are looked up in the fixed order EQ, GT, LT, NE, LE, GE, and the first one
        // found in that order wins, not the leftmost in the text. Each needs a space on both
        // sides, and a part with none of them is rejected as illegal.
        int pos = statement.indexOf(" EQ ");
        if (pos != -1)
        {
            operator ="EQ";
            nOperator = OP_EQUALS;
        }
        else
        {
            pos = statement.indexOf(" GT ");
            if (pos != -1)
            {
                operator ="GT";
                nOperator = OP_Grater_THAN;
            }
            else
            {
                pos = statement.indexOf(" LT ");
                if (pos != -1)
                {
                    operator ="LT";
                    nOperator = OP_LESS_THAN;
                }
                else
                {
                    pos = statement.indexOf(" NE ");
                    if (pos != -1)
                    {
                        operator ="NE";
                        nOperator = OP_NOT_EQUAL;
                    }
                    else
                    {
                        pos = statement.indexOf(" LE ");
                        if (pos != -1)
                        {
                            operator ="LE";
                            nOperator = OP_LES_THAN_OR_EQUAL;
                        }
                        else
                        {
                            pos = statement.indexOf(" GE ");
                            if (pos != -1)
                            {
                                operator ="GE";
                                nOperator = OP_GREATER_THAN_OR_EQUAL;
                            }
                            else
                            { // the condition is using an ilegal operator
                                throw new ConditionStructureFormatException(" The condition "+statement+ "is using illegal operation");
                            }
                        }
                    }
                }
            }
        }
        // Each operator token with its spaces is four characters, so pos+4 starts the right
        // operand. For "AGE GE 18", GE is found at 3, giving left "AGE" and right "18".
        aCondi = statement.substring(0, pos);
        sCondi = statement.substring(pos+4);

        String sConditionValue;
        String thisValue;
        // A left operand starting with METHOD, in any case, is resolved through the container's
        // method lookup. Every other left operand, and every right operand, goes through its data
        // lookup.
        if (aCondi.toUpperCase().indexOf("METHOD") == 0)
        thisValue = businessData.getMethodValue(aCondi);
        else
            thisValue = businessData.getDataValue(aCondi);
        sConditionValue = businessData.getDataValue(sCondi);
        if (ruleLog.isInfoEnabled())
        {
            ruleLog.info ("   Individual Statement: LHS("+aCondi+"):'"+thisValue+"' '"+operator+ "' RHS("+sCondi+"):'"+sConditionValue+"'",clsName,methodName,getName());
        }
        // A left value equal to the text null, ignoring case, skips the operator entirely and
        // returns the engine-wide nullReturnsFlag.
        if (thisValue.equalsIgnoreCase("null"))
        {
            return RulesEngineSingleton.getInstance().nullReturnsFlag();
        }

        switch (nOperator)
        {
            case OP_EQUALS:
                    // EQ removes double quotes from the right value and compares texts ignoring
                    // case. "0" and "0.0" on either side are first mapped to "0", so left "0.0"
                    // against a right value of "0" in quotes is equal.
                    String cRight = sConditionValue.replace('"',' ');
                    cRight = cRight.trim();
                    if (thisValue.equalsIgnoreCase("null"))
                    {
                        return true;
                    }
                    if (thisValue.equalsIgnoreCase("0") || thisValue.equalsIgnoreCase("0.0"))
                        thisValue = "0";
                    if (cRight.equalsIgnoreCase("0") || cRight.equalsIgnoreCase("0.0"))
                        cRight = "0";

                    return (thisValue.equalsIgnoreCase(cRight));
            case OP_Grater_THAN:
                if (thisValue.equalsIgnoreCase("null"))
                {
                    return true;
                }
                // The ordering operators compare as doubles: values "21" and "18" give 21.0 >
                // 18.0, true. A non-numeric value throws NumberFormatException, which validate
                // turns into a rule failure.
                return getDoubleValue(thisValue) > getDoubleValue(sConditionValue);
            case OP_LESS_THAN:
                if (thisValue.equalsIgnoreCase("null"))
                {
                    return true;
                }
                return getDoubleValue(thisValue) < getDoubleValue(sConditionValue);
            case OP_NOT_EQUAL:
                if (thisValue.equalsIgnoreCase("null"))
                {
                    return true;
                }
                // NE applies the same zero mapping as EQ, then tests the texts for inequality
                // ignoring case.
                if (thisValue.equalsIgnoreCase("0") || thisValue.equalsIgnoreCase("0.0"))
                    thisValue = "0";
                if (sConditionValue.equalsIgnoreCase("0") || sConditionValue.equalsIgnoreCase("0.0"))
                    sConditionValue = "0";

                    return (!thisValue.equalsIgnoreCase(sConditionValue));
            case OP_LES_THAN_OR_EQUAL:
                if (thisValue.equalsIgnoreCase("null"))
                {
                    return true;
                }
                return getDoubleValue(thisValue) <= getDoubleValue(sConditionValue);
            case OP_GREATER_THAN_OR_EQUAL:
                if (thisValue.equalsIgnoreCase("null"))
                {
                    return true;
                }
                return getDoubleValue(thisValue) >= getDoubleValue(sConditionValue);

            }

        return false;
    }

	// Implementation of RuleRHS

    /**
    * Execute
    */
    public void Execute()
    {
        // Get the Rule Actions
        NodeList children = RHSNode.getChildNodes();
        Node action;
        String actionLine;
        // Actions run in document order. Each element's first-child text is trimmed and handed to
        // the container, text nodes are skipped by name, and the value getActionsValue returns is
        // not used.
        for (int i = 0; i < children.getLength(); ++i)
        {
            action = children.item(i);
            // Ignore the text nodes between the action elements
            if (action.getNodeName() != "#text")
            {
                actionLine = action.getFirstChild().getNodeValue();
                businessData.getActionsValue(actionLine.trim());
            }
        }
    }

    /**
     * Returns Rule Header
     */
    public RuleHeader getHeader()
    {
        // One object serves as header, LHS and RHS, so this getter and the two below all return
        // it.
        return this;
    }

    /**
     * Returns Rule LHS
     */
    public RuleLHS getLHS()
    {
        return this;
    }

    /**
     * Returns Rule RHS
     */
    public RuleRHS getRHS()
    {
        return this;
    }

    /**
    * Get Double Value
    */
    private double getDoubleValue(String sValue)
    {
        // Double.parseDouble ignores surrounding whitespace but throws NumberFormatException for
        // other non-numeric text.
        return Double.parseDouble(sValue);
    }
}
