package com.cyvotix.rulesengine.exception;

/**
 * @Class			: RulesLoadException
 *
 * @Description		: Exception class used to indicate an error
 * 					  which occurred during the loading of the
 * 					  rules.
**/
public class RulesLoadException extends Exception
{
	/**
	 * Instantiates a new rules load exception.
	 */
	public RulesLoadException(){
	}

	/**
	 * Instantiates a new rules load exception.
	 *
	 * @param arg the detail message
	 */
	public RulesLoadException(String arg){
		// The detail message is passed to Exception, so getMessage returns it to the caller.
		super(arg);
	}
}
