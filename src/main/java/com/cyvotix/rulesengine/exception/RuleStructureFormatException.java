package com.cyvotix.rulesengine.exception;

/**
 * @Class			: RuleStructureFormatException
 *
 * @Description		: Exception class used to throw an exception if
 * 					  a rule has not been defined correctly.
**/
public class RuleStructureFormatException extends Exception
{
	/**
	 * Instantiates a new rule structure format exception.
	 */
	public RuleStructureFormatException() {
	}

	/**
	 * Instantiates a new rule structure format exception.
	 *
	 * @param arg the detail message
	 */
	public RuleStructureFormatException(String arg) {
		// The detail message is passed to Exception, so getMessage returns it to whoever catches
		// this exception.
		super(arg);
	}
}
