package com.cyvotix.rulesengine.exception;

/**
 * @Class			: ConditionFailedException
 *
 * @Description		: Exception class used to indicate a condition
 * 					  which failed to calculate true.
**/
public class ConditionFailedException extends Exception
{
	/**
	 * Instantiates a new condition failed exception.
	 */
	public ConditionFailedException(){
	}

	/**
	 * Instantiates a new condition failed exception.
	 *
	 * @param arg the detail message
	 */
	public ConditionFailedException(String arg){
		// The detail message is passed to Exception, so getMessage returns it to whoever catches
		// this.
		super(arg);
	}
}
