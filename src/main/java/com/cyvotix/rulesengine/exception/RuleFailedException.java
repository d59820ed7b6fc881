package com.cyvotix.rulesengine.exception;

/**
 * @Class			: RuleFailedException
 *
 * @Description		: Exception class used to identify that a rule has failed.
**/
public class RuleFailedException extends Exception
{
	/**
	 * Instantiates a new rule failed exception.
	 */
	public RuleFailedException() {
	}

	/**
	 * Instantiates a new rule failed exception.
	 *
	 * @param arg the detail message
	 */
	public RuleFailedException(String arg) {
		// The detail message is passed to Exception, so getMessage returns it to the caller.
		super(arg);
	}
}
