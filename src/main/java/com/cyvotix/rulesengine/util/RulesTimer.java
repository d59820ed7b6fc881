/*
 * Measures the time between paired start and stop calls keyed by module and rule id, and appends
 * one fixed-width line per completed pair to a log file. Construction runs initialise, which sets
 * defaults and then reads the timerLogger settings from the XML configuration file. A start call
 * stores a RulesTimerEvent in the table under "module_ruleId". A stop call looks that event up,
 * stops it, formats and appends a line, then removes the entry. Both calls do nothing until
 * setTimerEnabled is called, because timing is off by default, and a stop without a matching start
 * writes nothing.
 */
package com.cyvotix.rulesengine.util;

import com.cyvotix.rulesengine.logger.RulesLogger;
import com.cyvotix.rulesengine.logger.RulesLoggerUtils;
import com.cyvotix.rulesengine.utils.RulesEngineUtils;

import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RulesTimer {
	

	/**
	 * Maps "module_ruleId" keys to running events; an entry lives from its start call until the
	 * matching stop, and starting the same key again replaces the earlier event and its start
	 * time.
	 */
	private Hashtable timerEvents;
	/**
	 * Target file for the stop overloads that take no file name; set from the configuration's
	 * fileName element or by setTimerLogFile.
	 */
	private String logFileName;
	/**
	 * Column width of the module/key field in each log line; formatKey pads or truncates to
	 * exactly this many characters.
	 */
	private int iHashKeyWidth;
	private boolean bLoggingEnabled;
	private boolean bDisplayDateTime;

	private static RulesLogger ruleLog =  RulesLogger.getInstance();
	private static String clsName = "RulesTimer";

	
	/**
	 * Constructor
	 *
	 */ 
	public RulesTimer() 
	{
		if (ruleLog.isInternalEnabled()) 
			ruleLog.debug("Entered Method", clsName, "Constructor");
		initialise();
	}
	
	/**
	 * Lazily creates one shared instance on the first call and returns that same instance on every
	 * later call.
	 */
	public static RulesTimer getInstance() 
	{
		 if (instance == null) 
		 {
			 instance = new RulesTimer();
		 }
		return instance;
	}
	
	/**
	 * Initialise Method.
	 *
	 */
	public void initialise() {
		
		String methNam = "initialise";

		if (ruleLog.isInternalEnabled()) 
			ruleLog.debug("Entered Method", clsName, methNam);
			
		// default size of key to 25 characters
		iHashKeyWidth = 25;
		
		// logging is turned off by default
		bLoggingEnabled = false;

		// default to display date and time	in log file
		bDisplayDateTime = true;
		
		// A fresh table here means calling initialise again discards any running timers, and the
		// flag set above turns timing back off.
		timerEvents = new Hashtable();
		
		// read configuration file.
		String configFile = "./Custom/RulesEngine/Rules/rulesEngineConfiguration.xml";
		
		// Runs after the defaults are set so that values from the configuration file override
		// them.
		initialiseLoggers(configFile);
		
	}

	/**
	 * initialiseLoggers Method
	 * @param cfgFile
	 */
	protected void initialiseLoggers(String cfgFile) {

		// getElementsByTagName returns every "logger" element in the document, at any depth.
		NodeList nl = RulesEngineUtils.loadXmlDocument(cfgFile).getElementsByTagName("logger");

		for(int i=0; i < nl.getLength(); i++)
		{
	
			Node n = nl.item(i);
			// get the status and name
			NamedNodeMap mp = n.getAttributes();
			// Each logger element needs both a status and a name attribute, since getNamedItem
			// returns null for a missing one.
			String status = mp.getNamedItem("status").getNodeValue();
			String loggerName = mp.getNamedItem("name").getNodeValue();

			// Only the logger named timerLogger with status ON, compared case-insensitively, is
			// applied; ON sets the file name and date option but does not itself enable timing.
			if (status.compareToIgnoreCase("ON")==0) {

				if (loggerName.compareToIgnoreCase("timerLogger") == 0) {
					initialiseTimerLogger(n);		
				} 
			} 
		}	
		
	}
	
	/**
	 * initialiseTimerLogger Method.
	 * @param n
	 */
	protected void initialiseTimerLogger(Node n) {
		
		
		// Child nodes include whitespace text nodes; any child whose name is neither fileName nor
		// displayDateTime is skipped.
		NodeList nl = n.getChildNodes();

		for(int i=0; i < nl.getLength(); i++)
		{
				
			Node childNode = nl.item(i);
			String nodeName = childNode.getNodeName();

			if (nodeName.compareToIgnoreCase("fileName")==0) {
				String fName = RulesLoggerUtils.initialiseFileName(childNode); 
				// A null or blank file name keeps the previous logFileName.
				if (fName != null && !fName.equals(""))
					logFileName = fName;
			} else if (nodeName.compareToIgnoreCase("displayDateTime")==0) {
				bDisplayDateTime = RulesLoggerUtils.initialiseSwitch(childNode);					
			} 
		}

	}
	 
	/**
	 * 
	 * @param _module
	 * @param _ruleId
	 */
	public void startTimerInstance(String _module, String _ruleId, String _desc) {
		
		String methNam = "startTimerInstance";

		if (ruleLog.isInternalEnabled()) {
			ruleLog.debug("Entered Method", clsName, methNam);
			ruleLog.debug("Input Parameter 1 - module:'" + _module	 + "'", clsName, methNam);
			ruleLog.debug("Input Parameter 2 - key:'" + _ruleId + "'", clsName, methNam);
			ruleLog.debug("Input Parameter 3 - description:'" + _desc +"'", clsName, methNam);
		}
		
		// While disabled no event is stored, so a stop issued after enabling finds nothing for a
		// timer started before.
		if (bLoggingEnabled) {

			String key = buildHashKey(_module, _ruleId);
			RulesTimerEvent event = new RulesTimerEvent(_module, _ruleId, _desc);
			timerEvents.put(key, event);
		}	
	}
	
	/**
	 * 
	 * @param _module
	 * @param _ruleId
	 */
	public void startTimerInstance(String _module, String _ruleId) {
		
		String methNam = "startTimerInstance";

		if (ruleLog.isDebugEnabled()) {
			ruleLog.debug("Entered Method", clsName, methNam);
			ruleLog.debug("Input Parameter 1 - module:'" + _module	 + "'", clsName, methNam);
			ruleLog.debug("Input Parameter 2 - key:'" + _ruleId + "'", clsName, methNam);
		}
		// Delegates with an empty description; this overload logs its entry under the debug level
		// while the delegate uses the internal level.
		startTimerInstance(_module, _ruleId, "");
	}
	
	/**
	 * 
	 * @param _module
	 * @param _ruleId
	 */
	public void stopTimerInstanceWithDescription(String _module, String _ruleId,
		 String description) {
		
		String methNam = "stopTimerInstanceWithDescription";

		if (ruleLog.isInternalEnabled()) {
			ruleLog.debug("Entered Method", clsName, methNam);
			ruleLog.debug("Input Parameter 1 - module:'" + _module	 + "'", clsName, methNam);
			ruleLog.debug("Input Parameter 2 - key:'" + _ruleId + "'", clsName, methNam);
			ruleLog.debug("Input Parameter 3 - description:'" + description +"'", clsName, methNam);
		}

		if (bLoggingEnabled) {
	
			String key = buildHashKey(_module, _ruleId);
			RulesTimerEvent event = (RulesTimerEvent)timerEvents.get(key);
			if (event != null) {
				event.stopTimer();
				// Joins the start and stop descriptions with a space, e.g. "load" and "ok" give
				// "load ok"; an empty start description leaves a leading space.
				String newdesc = event.getDescription() + " " + description;
				writelog(formatLogStatement(event.getModuleName(),
												event.getKeyName(),
												event.getTimeDifference(),
												newdesc), logFileName);
				// Removing after writing means a second stop for the same key writes nothing.
				timerEvents.remove(key);
			} 
		} 			
	}
	
	/**
	 * 
	 * @param _module
	 * @param _ruleId
	 */
	public void stopTimerInstance(String _module, String _ruleId) {
		
		String methNam = "stopTimerInstance";

		if (ruleLog.isDebugEnabled()) {
			ruleLog.debug("Entered Method", clsName, methNam);
			ruleLog.debug("Input Parameter 1 - module:'" + _module	 + "'", clsName, methNam);
			ruleLog.debug("Input Parameter 2 - key:'" + _ruleId + "'", clsName, methNam);
		}
		// Uses the configured file, so the line goes wherever logFileName points at this moment.
		stopTimerInstance(_module, _ruleId, logFileName);
	}

	/**
	 * 
	 * @param _module
	 * @param _ruleId
	 * @param timerFileName
	 */
	public void stopTimerInstance(String _module, String _ruleId, String timerFileName) {
		
		String methNam = "stopTimerInstance";

		if (ruleLog.isInternalEnabled()) {
			ruleLog.debug("Entered Method", clsName, methNam);
			ruleLog.debug("Input Parameter 1 - module:'" + _module	 + "'", clsName, methNam);
			ruleLog.debug("Input Parameter 2 - key:'" + _ruleId + "'", clsName, methNam);
			ruleLog.debug("Input Parameter 3 - timerFileName:'" + timerFileName +"'", clsName, methNam);
		}

		if (bLoggingEnabled) {
	
			String key = buildHashKey(_module, _ruleId);
			RulesTimerEvent event = (RulesTimerEvent)timerEvents.get(key);
			if (event != null) {
				event.stopTimer();
				writelog(formatLogStatement(event.getModuleName(),
												event.getKeyName(),
												event.getTimeDifference(),
												event.getDescription()), timerFileName);
				timerEvents.remove(key);
			} 
		} 			
	}

	/**
	 * Opens the file in append mode, writes one line and closes it on each call; any exception
	 * prints a fixed message to standard output, the line is lost and the caller is not told.
	 */
	private void writelog(String text, String fileName) {
		
		String methNam = "writelog";

		if (ruleLog.isInternalEnabled()) {
			ruleLog.debug("Entered Method", clsName, methNam);
			ruleLog.debug("Input Parameter 1 - text:'" + text + "'", clsName, methNam);
			ruleLog.debug("Input Parameter 2 - fileName:'" + fileName + "'", clsName, methNam);
		}
		
		try
		{
			StringBuffer sb = new StringBuffer(512);
			
			if (bDisplayDateTime) {
				Date d = new Date();
				// The trailing "| " separates the timestamp from the key column; with
				// displayDateTime off the line starts directly at the key.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss| ");
				String formatTime = sdf.format(d);
				sb.append(formatTime);
			}
						
			sb.append(text);
			sb.append("\n");

			FileWriter fw = new FileWriter(fileName, true);
			fw.write(sb.toString());
			fw.close();
		}
		catch(Exception e)	{
			System.out.println("Exception caught in the WriteLog Method");
		}

	}
	
	/**
	 * Builds "key column| time secs | description". For example, module "Pricing", key "R1" and
	 * time "1.250" give "Pricing_R1" padded to 25 characters, then "| ", seven spaces and "1.250",
	 * then " secs | " and the description.
	 */
	private String formatLogStatement(String module, String key, 
		String timeDifference, String description) {
		
		String methNam = "formatLogStatement";

		if (ruleLog.isInternalEnabled()) {
			ruleLog.debug("Entered Method", clsName, methNam);
			ruleLog.debug("Input Parameter 1 - module:'" + module	 + "'", clsName, methNam);
			ruleLog.debug("Input Parameter 2 - key:'" + key + "'", clsName, methNam);
			ruleLog.debug("Input Parameter 3 - time:'" + timeDifference	+ "'", clsName, methNam);
			ruleLog.debug("Input Parameter 4 - description:'" + description +"'", clsName, methNam);
		}

		StringBuffer line = new StringBuffer(512);

		line.append(formatKey(module, key));
		line.append("| ");

		// right-align the time in a 12 character column
		StringBuffer tmp  = new StringBuffer(12);
		tmp.append(timeDifference);
		// Pads on the left only; a time longer than 12 characters is kept whole and pushes the
		// later columns right. "INVALID TIME" fills the column exactly.
		while (tmp.length() < 12)
		{
			tmp.insert(0," ");
		}
		line.append(tmp.toString());
 		line.append(" secs | ");
 		line.append(description);		

		if (ruleLog.isInternalEnabled()) 
			ruleLog.debug("Formatted Statement:'" + line.toString()+ "'", clsName, methNam);
		
		// finish.
		return line.toString();
	}

	/**
	 * Joins module and key with "_" only when both are non-empty, otherwise uses whichever is
	 * non-empty. Both empty gives a column of spaces, and a null part is appended as "null".
	 */
	private String formatKey(String module, String key) {		

		String methNam = "formatKey";

		if (ruleLog.isInternalEnabled()) {
			ruleLog.debug("Entered Method", clsName, methNam);
			ruleLog.debug("Input Parameter 1 - module:'" + module	 + "'", clsName, methNam);
			ruleLog.debug("Input Parameter 2 - key:'" + key + "'", clsName, methNam);
		}

		StringBuffer sb = new StringBuffer(iHashKeyWidth);

		if ((!"".equals(module)) && (!"".equals(key))) {
			sb.append(module);
			sb.append("_");
			sb.append(key);
		} else if (!"".equals(module)) {
			sb.append(module);
		} else if (!"".equals(key)) {
			sb.append(key);
		} 

		// make sure its the right width
		if (sb.length() > iHashKeyWidth) {
			sb.setLength(iHashKeyWidth); // truncate key
		} else if (sb.length() < iHashKeyWidth) {
			while (sb.length() < iHashKeyWidth) {
				sb.append(" ");
			}
		}

		if (ruleLog.isInternalEnabled()) 
			ruleLog.debug("Formatted Key: '" + sb.toString()+ "'", clsName, methNam);
		
		// finish.
		return sb.toString();

	}
	 

	/**
	 * Always inserts "_", even when a part is empty, unlike formatKey. So ("a_b","c") and
	 * ("a","b_c") both map to "a_b_c" and share one table entry.
	 */
	private String buildHashKey(String _module, String _ruleId) {
		
		String methNam = "buildHashKey";

		if (ruleLog.isInternalEnabled()) {
			ruleLog.debug("Entered Method", clsName, methNam);
			ruleLog.debug("Input Parameter 1 - module:'" + _module	 + "'", clsName, methNam);
			ruleLog.debug("Input Parameter 2 - key:'" + _ruleId + "'", clsName, methNam);
		}

		StringBuffer sb = new StringBuffer();

		sb.append(_module);
		sb.append("_");
		sb.append(_ruleId);

		if (ruleLog.isInternalEnabled()) 
			ruleLog.debug("Unique Timer Key:'" + sb + "'", clsName, methNam);

		// finish.
		return sb.toString();
	}
	
	public boolean isTimerEnabled() {
		return bLoggingEnabled;
	}
	
	/**
	 * 
	 * @param fname
	 */
	public void setTimerLogFile(String fname)
	{
		logFileName = fname;
	}
	
	/**
	 * Required before any start call records a timer; neither the constructor nor the
	 * configuration sets it.
	 */
	public void setTimerEnabled() {
		bLoggingEnabled = true;
	}
	
	public void setTimerDisabled() {
		bLoggingEnabled = false;
	}
	
	/**
	 * Holds the shared instance for getInstance; objects made with the public constructor have
	 * their own separate tables and settings.
	 */
	private static RulesTimer instance = null;

}
