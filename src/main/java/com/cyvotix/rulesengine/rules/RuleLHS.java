package com.cyvotix.rulesengine.rules;

import com.cyvotix.rulesengine.exception.RuleFailedException;

/**
 * Application Name: RulesEngine
 * 
 * Component Name: Rule
 *                 This is the RULE LHS Class
 *
 */

public interface RuleLHS
{
	/**
	* To validate the rules for Business Data
	* @return boolean Success or false
	* @throws RuleFailedException If Rule Failed
	*/
	boolean validate()throws RuleFailedException;
}
