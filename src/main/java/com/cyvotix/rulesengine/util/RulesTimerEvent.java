/*
 * Holds one running measurement: the start time is taken at construction, and stopTimer turns the
 * elapsed milliseconds into a seconds string with three decimal places. RulesTimer creates one
 * event per start call and reads its module, key, description and time after stopping it.
 */
package com.cyvotix.rulesengine.util;

import com.cyvotix.rulesengine.logger.RulesLogger;

import java.util.Date;

public class RulesTimerEvent {
	
	private Date startTime;
	private Date stopTime;
	private String key;
	private String module;
	
	private String description;
	/**
	 * Stays null until stopTimer runs, so reading it earlier yields null.
	 */
	private String timeDifference;	
	private static RulesLogger ruleLog =  RulesLogger.getInstance();
	private static String clsName = "RulesTimerEvent";

	
	 public RulesTimerEvent(String _module, String _key, String _desc) {
		 
		String methNam = "Constructor";
		if (ruleLog.isInternalEnabled()) {
				ruleLog.debug("Entered Method", clsName, methNam);
				ruleLog.debug("Created timer event - Module: '" + _module	+ " Key: " + _key + "'", clsName, methNam);
		}	 
		
		module = _module;
		key = _key;
		description = _desc;
		startTime = new Date();
			
	}

	 /**
	  * 
	  * @param _desc
	  */
	 public void setDescription(String _desc) {
		 description = _desc;
	 }

	public String getModuleName() {
		return module;
	}
	
	public String getKeyName() {
		return key;
	}
	 
	public String getDescription() {
		return description;
	}
	
	public String getTimeDifference() {
		return timeDifference;
	}
		
	public void stopTimer() {
		
		String methNam = "stopTimer";
		if (ruleLog.isInternalEnabled())
			ruleLog.debug("Entered Method", clsName, methNam);
		
		long endTime = 0;
		stopTime = new Date();

		endTime = stopTime.getTime();
		long beginTime = startTime.getTime();
		
		// An elapsed time of zero, with start and stop in the same millisecond, or a clock that
		// moved backwards gives "INVALID TIME" instead of a number.
		if (endTime > beginTime) {
			formatTimeDifference(endTime - beginTime);
		}
		else {
			timeDifference = "INVALID TIME";
		}
		
	}
	
	/**
	 * Places a decimal point three digits from the right of the millisecond count: 12345 gives
	 * "12.345", 1000 gives "1.000", 250 gives "0.250" and 7 gives "0.007".
	 */
	private void formatTimeDifference(long diff) {
		
		String methNam = "formatTimeDifference";
		
		if (ruleLog.isInternalEnabled())
			ruleLog.debug("Entered Method", clsName, methNam);

				
		// formatting seconds
		// build big enough string buffer
		StringBuffer sb = new StringBuffer();
		
		String val = Long.toString(diff);
		
		if (ruleLog.isInternalEnabled())
			ruleLog.debug("Time Difference: '" + val + "'", clsName, methNam);

		int len = val.length();
		if (len > 3) // seconds with milliseconds as the fraction
		{
			sb.append(val.substring(0, len - 3));
			sb.append(".");
			sb.append(val.substring(len - 3));
		} 
		else if (len >= 0)	{		// less than 1 seconds so dotted format
			sb.append("0.");
			// Left-pads sub-second values with zeros to three digits, so 7 becomes "0.007" rather
			// than "0.7".
			while (len < 3)
			{
				len ++;
				sb.append("0");
			}
			sb.append(val);
 		}

		if (ruleLog.isInternalEnabled())
			ruleLog.debug("Formatted Time Difference: '" +sb.toString() + "'", clsName, methNam);
		
		timeDifference =  sb.toString();

	}

}
