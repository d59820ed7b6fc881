package com.cyvotix.rulesengine.exception;

/**
 * @Class			: ConditionStructureFormatException
 *
 * @Description		: Exception class used to identify any condition
 * 					  defined is invalid.
**/
public class ConditionStructureFormatException extends Exception
{
	/**
	 * Instantiates a new condition structure format exception.
	 */
	public ConditionStructureFormatException() {
	}

	/**
	 * Instantiates a new condition structure format exception.
	 *
	 * @param arg the detail message
	 */
	public ConditionStructureFormatException(String arg) {
    	// The detail message is passed to Exception, so getMessage returns it to whoever catches
    	// this exception.
    	super(arg);
    }
}
