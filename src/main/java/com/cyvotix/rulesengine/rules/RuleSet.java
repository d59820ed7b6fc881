/*
 * Runs a rule set document against one piece of input business data and returns the container's
 * result. executeRulesSet first reads the Set, Description and Rules sections from the stored
 * document. It then loads the business data class by name and builds one Container from the input
 * node through that class's one-argument public constructor. Next it builds a Rule for each Rule
 * element, sharing that container. A rule whose date window contains the current moment is
 * validated, and its actions run only if validation passes. Structure or condition failures skip
 * that rule and processing continues with the next one.
 */
package com.cyvotix.rulesengine.rules;

import com.cyvotix.rulesengine.Business.Container;
import com.cyvotix.rulesengine.exception.RuleFailedException;
import com.cyvotix.rulesengine.exception.RuleStructureFormatException;
import com.cyvotix.rulesengine.logger.RulesLogger;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.GregorianCalendar;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Application Name: RulesEngine
 * 
 * Component Name: RuleSet
 *                 This is the RuleSet Class
 *
 */

public class RuleSet
{
    /** Instance variable for storing  Discription  */
	private String discription;
    
    /** Instance variable for storing Business Data Class Name */
	private String businessDataClassName;
    
    /** Instance variable for storing Set Name */
	private String setName;
    
    /** Instance variable for storing Rules Set */
	private Document rulesSet;

    /** Logger  */
	private static RulesLogger ruleLog = RulesLogger.getInstance();
    
    /** Class Name  */
	private static String clsName = "RuleSet";

    /**
 	* Constructor
 	* @param aBusinessDataClassName String the class to be loaded
 	* @param aRulesSet This is the set of Rules
 	*/    
	public RuleSet(String aBusinessDataClassName,Document aRulesSet)
	{
        String methodName = "RuleSet";

        if (ruleLog.isInfoEnabled())
        {
            ruleLog.debug("Entered Method",clsName,methodName);
            ruleLog.debug("Input Parameter 1 - businessDataClassName:'"+aBusinessDataClassName+"'",clsName,methodName);
        }
        
        // Only references are stored; nothing is read from the document until executeRulesSet.
        rulesSet = aRulesSet;
        businessDataClassName = aBusinessDataClassName;
	}

    /**
 	* To Execute the RuleXML to the business Execution
 	* @return Document Business Data Document
 	* @param businessData business Data For the Execution
 	*/    
	public Document executeRulesSet(Node businessData)
	{
        String methodName = "executeRulesSet";
        if (ruleLog.isInfoEnabled())
            ruleLog.debug("Entered Method",clsName,methodName);
        
        Node set2Run = null;
        Node desc = null;
        Node rules = null;
        
        // Scans the children of the document element. If Set, Description or Rules repeats,
        // the last one wins. If one is missing, the reads below throw NullPointerException.
        NodeList childs= rulesSet.getDocumentElement().getChildNodes();
        for (int i = 0; i < childs.getLength(); i++)
        {
            if (childs.item(i).getNodeName() == "Set")
                set2Run = childs.item(i);
            if (childs.item(i).getNodeName() == "Description")
                desc = childs.item(i);
            if (childs.item(i).getNodeName() == "Rules")
                rules = childs.item(i);
        }
        // The set name and description are only logged; they have no effect on which rules run.
        String setname = set2Run.getFirstChild().getNodeValue();
        String description = desc.getFirstChild().getNodeValue();
        
        if (ruleLog.isInfoEnabled())
            ruleLog.info("Loading - RuleSet:'"+setname+"' Description:'"+description+"'",clsName,methodName);
        
        Class businessDataClass= null;
        Constructor constructor = null;
        Object arglist[] = new Object[1];

        Container businessDataObj = null;
        int index = 0;

        try
        {
            if(ruleLog.isDebugEnabled())
                System.out.println("ClassName: "+businessDataClassName);

            // Loading failures are logged and thrown on, so the caller sees the real cause.
            businessDataClass = Class.forName(businessDataClassName);
        }
        catch (ExceptionInInitializerError EIIEExcep)
        {
            ruleLog.critical("ExceptionInInitializerError - Unable to create static class", clsName, methodName);
            throw EIIEExcep;
        }
        catch (LinkageError LErrExcep)
        {
            ruleLog.critical("LinkageError - Unable to create static class", clsName, methodName);
            throw LErrExcep;
        }
        catch (ClassNotFoundException CNFErrExcep)
        {
            ruleLog.critical("ClassNotFoundException - Unable to create static class", clsName, methodName);
            // ClassNotFoundException is checked, so it is wrapped in an unchecked
            // IllegalStateException because this method declares no checked exceptions.
            throw new IllegalStateException(CNFErrExcep);
        }

        // Find the single-argument constructor of the class
        if (businessDataClass != null)
        {
            // getConstructors returns only public constructors, in no particular order. If the
            // class has several one-parameter constructors, which one the break keeps is not
            // defined.
            Constructor ctorlist[] = businessDataClass.getConstructors();
            for (index = 0; index < ctorlist.length; index++)
            {
                ruleLog.debug(".....",clsName,methodName);
                Constructor ct = ctorlist[index];
                Class pvec[] = ct.getParameterTypes();
                int numparms = pvec.length;
                if (numparms == 1)
                {
                    constructor = ctorlist[index];
                    break;
                }
            }
        }
        else
        {
            if(ruleLog.isDebugEnabled())
                System.out.println("Failed to load class: "+businessDataClassName);
        }

        // Create an instance of the business data object
        arglist[0] = businessData;
        try
        {
            if(ruleLog.isDebugEnabled())
                System.out.println("Constructing new Container object");
    
            // The input Node is the sole constructor argument and the result is cast to Container.
            // The class therefore needs a public one-parameter constructor that accepts a Node,
            // and it must implement or extend Container.
            businessDataObj = (Container)constructor.newInstance(arglist);
            if (businessDataObj == null)
                ruleLog.error("BusinessData object is null", clsName, methodName);
            else
                if (ruleLog.isInfoEnabled())
                    ruleLog.info("Loaded dynamic class for Business Data - Class Name:'"+businessDataObj.getClassName()+"'", clsName, methodName);
                
        }
        catch (InstantiationException eInstantiation)
        {
            ruleLog.error("Could not instantiate the BusinessData Class", clsName, methodName);
            throw new IllegalStateException(eInstantiation);
        }
        catch (IllegalAccessException eAccess)
        {
            ruleLog.error("Illegal access thrown", clsName, methodName);
            throw new IllegalStateException(eAccess);
        }
        catch (InvocationTargetException eInvocation)
        {
            ruleLog.error("InvocationTargetException access thrown", clsName, methodName);
            // The cause is the exception thrown inside the constructor itself, unwrapped from
            // InvocationTargetException.
            throw new IllegalStateException(eInvocation.getCause());
        }
        
        // Only children named Rule are processed, in document order, and every Rule is given this
        // same container object.
        NodeList rules2Handel= rules.getChildNodes();
        for (int i = 0; i < rules2Handel.getLength(); i++)
        {
            Node rule = rules2Handel.item(i);
            if (rule.getNodeName() == "Rule")
            {
                try
                {
                    Rule aRule = new Rule(rule,businessDataObj);
                    RuleHeader ruleHeader = aRule.getHeader();
                    
                    String ruleName = ruleHeader.getName();
                    String startDateText = ruleHeader.getStartDate();
                    String endDateText = ruleHeader.getEndDate();
                    
                    if(ruleLog.isDebugEnabled())
                    {System.out.println("String3: "+ruleName);
                    System.out.println("String4: "+startDateText);
                    System.out.println("String5: "+endDateText);}

                    /*  Start Date */
                    Integer day = new Integer(startDateText.trim().substring(0,2));
                    // Dates are read by fixed positions: day from characters 0 to 1, month from 3
                    // to 4, year from 6 on, with 2 and 5 ignored as separators. The start text is
                    // trimmed first, the end text is not. A too-short or non-numeric text throws
                    // an exception that neither catch below handles, which ends the whole run.
                    Integer month = new Integer(startDateText.trim().substring(3,5));
                    Integer year = new Integer(startDateText.trim().substring(6));
                    GregorianCalendar beginDate = new GregorianCalendar();
                    if (beginDate != null)
                    {
                        // Calendar months count from zero, hence month-1. set() changes only year,
                        // month and day, so the calendar keeps the time of day at which it was
                        // created.
                        beginDate.set(year.intValue(),month.intValue()-1,day.intValue());
                    }

                    /*  End Date */
                    day = new Integer(endDateText.substring(0,2));
                    month = new Integer(endDateText.substring(3,5));
                    year = new Integer(endDateText.substring(6));
                    GregorianCalendar endDate = new GregorianCalendar();
                    if (endDate != null)
                    {
                        endDate.set(year.intValue(),month.intValue()-1,day.intValue());
                    }

                    if (ruleLog.isInfoEnabled())
                    	ruleLog.info("----------- Rule Name: '"+ruleName+"' [StartDate:'"+
                            startDateText+"' EndDate:'"+endDateText+"'] ----------",clsName,"executeRulesSet");

                    GregorianCalendar today = new GregorianCalendar();

                    // Both bounds are exclusive against the current instant. endDate holds a time
                    // of day taken just before today was built, so a rule is already skipped on
                    // its expiry day. On its start day it normally runs.
                    if (today.after(beginDate) && today.before(endDate) )
                    {

                    	RuleLHS lhs = aRule.getLHS();
                        // The container receives the rule's name before the conditions are
                        // checked, and the RHS actions run only when validate returns true.
                        businessDataObj.InitialiseRuleTransactionaldata(ruleName);
                    	if (lhs.validate())
                        {
                            RuleRHS comp = aRule.getRHS();
                        	comp.Execute();
                        }
                    }
                    else
                    {
                        // If today falls exactly on a bound, neither message is logged.
                        if (today.before(beginDate))
                            if (ruleLog.isInfoEnabled())
                                ruleLog.info("The rule '"+ruleName+"' start date is not reached yet.",clsName, "executeRulesSet");
                        if (today.after(endDate))
                            if (ruleLog.isInfoEnabled())
                                ruleLog.info("The rule '"+ruleName+"' has expired.",clsName, "executeRulesSet");
                    }
                }
                catch (RuleStructureFormatException rSFE)
                {
                    // A rule missing its LHS or RHS is skipped, the container is given an empty
                    // rule name, and the loop continues with the next rule.
                    businessDataObj.InitialiseRuleTransactionaldata("");
                }
                catch (RuleFailedException rFE)
                {
                    // A failed condition is handled the same way. Rule.validate has already
                    // recorded its rejection code with the container.
                    businessDataObj.InitialiseRuleTransactionaldata("");
                }
            }
        }
        // The returned Document is whatever the container produces after all rules have been
        // processed.
        return businessDataObj.getResult();
    } 
}
