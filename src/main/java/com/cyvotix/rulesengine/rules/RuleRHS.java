package com.cyvotix.rulesengine.rules;

/**
 * Application Name: RulesEngine
 * 
 * Component Name: Rule
 *                 This is the RULE RHS Class
 *
 */

public interface RuleRHS
{
	/**
	* To execute the Business Rules
	*/
	void Execute();
}
