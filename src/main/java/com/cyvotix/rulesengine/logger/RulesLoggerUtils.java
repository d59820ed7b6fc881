package com.cyvotix.rulesengine.logger;

import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.w3c.dom.Node;

/**
 * @Class			: RulesLoggerUtils
 *
 * @Description		: RulesLoggerUtils is a simple util class
 * 					  used to write log records to a RulesEngine
 * 					  logger class.
 *
**/
public class RulesLoggerUtils
{

	private static RulesLogger ruleLog = RulesLogger.getInstance();
	private static String clsName = "RulesLoggerUtils";

	/**
	 * Write a line to a specified file.
	 *
	 * @param record the text to write
	 * @param fName the name of the log file
	 * @param bDateTime whether to prefix the line with the current date and time
	 */
	public static void writelog(String record, String fName, boolean bDateTime){
        SimpleDateFormat timeFormat = null;
        Date currentTime = null;
		try{
			StringBuffer log = new StringBuffer(512);
			if (bDateTime == true){
				currentTime = new Date();
				// A new formatter is made on every call, so no formatter is shared between
				// callers. The prefix ends with "| ", matching the level separator.
				timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss| ");
				log.append(timeFormat.format(currentTime));
			}//end if
			log.append(record);
			log.append("\n");
			// Open the logger file with the append flag set to true,
			// so each write adds a new line to the file.
			FileWriter fw = new FileWriter(fName,true);
            // The file is opened in append mode and closed on each call, so every entry reaches
            // the file at once.
            try{
                fw.write(log.toString());
            }finally{
                fw.close();
            }
		}catch(Exception ex){
			// Any failure, such as an unwritable path, is swallowed. The entry is lost and the
			// caller is not told.
			System.out.println("Exception caught in the writelog Method");
		}
		return;
	}
	public static String initialiseFileName(Node filterNode){
		// The node must have a text child.
		String rtnValue = filterNode.getFirstChild().getNodeValue();
		if ((rtnValue == null) || (rtnValue.equals(""))){
			rtnValue = null;
		}//end if
		return rtnValue;
	}
	public static boolean initialiseSwitch(Node switchNode){
		String rtnValue = switchNode.getFirstChild().getNodeValue();
		// Only "ON", in any case, switches the option on. Any other text switches it off.
		if (rtnValue.compareToIgnoreCase("ON") == 0){
			return true;
		}//end if
		return false;
	}
	public static int initialiseNumeric(Node numberNode){
		String numberStr = numberNode.getFirstChild().getNodeValue();
		if ((numberStr == null) || (numberStr.equals(""))){
			return 0;
		}//end if
		// Text that is not a number throws NumberFormatException.
		return Integer.parseInt(numberStr);
	}
}
