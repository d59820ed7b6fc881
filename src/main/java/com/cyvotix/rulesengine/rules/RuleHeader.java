package com.cyvotix.rulesengine.rules;

/**
 * Application Name: RulesEngine
 * 
 * Component Name: Rule
 *                 This is the RuleHeader Class
 *
 */

public interface RuleHeader
{
	/**
 	* To get rule name.
 	* @return String The rule name
 	*/
	String getName();
    
	/**
 	* To get rule StartDate.
 	* @return String The rule StartDate
 	*/
    String getStartDate();
    
    /**
 	* To get rule EndDate.
 	* @return String The rule EndDate
 	*/
    String getEndDate();
}
