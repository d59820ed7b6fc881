package com.cyvotix.rulesengine.logger;

import com.cyvotix.rulesengine.utils.RulesEngineUtils;

import java.util.Enumeration;
import java.util.Vector;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * @Class			: RulesLogger
 *
 * @Description		: RulesLogger is a singleton implementation and is used to
 * 					  log messages from the rules engine to a log file.
 * 					  Logging can be switched on and off, the logger can be
 * 					  configured to log only certain levels of information.
**/
public class RulesLogger
{
	/**
	 * Created on the first call to getInstance and shared from then on. The constructor is public,
	 * so separate instances with their own settings can also exist.
	 */
	private static RulesLogger instance = null;

	/**
	 * Gets the single instance of RulesLogger.
	 *
	 * @return single instance of RulesLogger
	 */
	public static RulesLogger getInstance(){
		if(instance == null){
			instance = new RulesLogger();
		}//end if
		return instance;
	}
	/**
	 * Defaults leave file logging off at level 0. Nothing is written until initialise finds a
	 * logger set to ON.
	 */
	public RulesLogger() {
		this.bLoggingEnabled = false;
		this.bInternalLoggingEnabled = false;
		this.bXmlLoggingEnabled = false;
		this.sLogLevel = 0;
		this.iClassMethodWidth = 40;
		this.bDisplayDateTime = true;
		this.bDisplayClassMethod = true;
		this.logFileName = "./RulesEngine.log";
	}
	/**
	 * \brief Initialise
	 * 		RulesLogger.
	 *
	 * 	@param loggingPath the path of the logger configuration document
	**/
	public void initialise(String loggingPath){
		// The filter lists are reset on every call, but the flags set by an earlier call are kept.
		// The lists do not exist before this call. They are only read once bLoggingEnabled is
		// true, and only initialiseFileLogger sets that flag.
		this.ruleFilterVector = new Vector();
		this.classFilterVector = new Vector();
		// A null or empty path leaves the instance uninitialised with logging off.
		if ((loggingPath != null) && (loggingPath.compareToIgnoreCase("") != 0)){
			this.bInitialised = true;
			this.initialiseLoggers(loggingPath);
		}//end if
	}
	public boolean isDebugEnabled(){
		// Levels run 0 critical, 1 error, 2 info, 3 debug. Each level also writes every level
		// below it.
		if ((this.bLoggingEnabled == true) && (this.sLogLevel == 3)){
			return true;
		}//end if
		return false;
	}
	public boolean isInfoEnabled(){
		if ((this.bLoggingEnabled == true) && (this.sLogLevel >= 2)){
			return true;
		}//end if
		return false;
	}
	public boolean isErrorEnabled(){
		if ((this.bLoggingEnabled == true) && (this.sLogLevel >= 1)){
			return true;
		}//end if
		return false;
	}
	public boolean isInternalEnabled(){
		// Internal logging needs the internalStatus attribute set to ON and level 3.
		if ((this.bLoggingEnabled == true) && (this.bInternalLoggingEnabled == true) && (this.sLogLevel == 3)){
			return true;
		}//end if
		return false;
	}
	/*
	 * Standard log calls.
	 */
	public void debug(String msg, String clsName, String methodName){
		// Only log if the user wants us to.
		if ((this.bLoggingEnabled == true) && (this.sLogLevel >= 3) && (this.checkClassFilter(clsName) == true)){
			RulesLoggerUtils.writelog("DEBUG| " + this.formatLogStatement(clsName, methodName, msg), this.logFileName, this.bDisplayDateTime);
		}//end if
	}
	/**
	 * This overload must pass both the class filter and the rule filter. The rule name is printed
	 * in brackets after the class and method column.
	 */
	public void debug(String msg, String clsName, String methodName, String ruleName){
		// Only log if the user wants us to.
		if ((this.bLoggingEnabled == true) && (this.sLogLevel >= 3) && (this.checkClassFilter(clsName) == true) && (this.checkRuleFilter(ruleName) == true)){
			RulesLoggerUtils.writelog("DEBUG| " + this.formatLogStatement(ruleName, clsName, methodName, msg), this.logFileName, this.bDisplayDateTime);
		}//end if
	}
	public void info(String msg, String clsName, String methodName){
		// Only log if the user wants us to.
		if ((this.bLoggingEnabled == true) && (this.sLogLevel >= 2) && (this.checkClassFilter(clsName) == true)){
			RulesLoggerUtils.writelog(" INFO| " + this.formatLogStatement(clsName, methodName, msg), this.logFileName, this.bDisplayDateTime);
		}//end if
	}
	public void info(String msg, String clsName, String methodName, String ruleName){
		// Only log if the user wants us to.
		if ((this.bLoggingEnabled == true) && (this.sLogLevel >= 2) && (this.checkClassFilter(clsName) == true) && (this.checkRuleFilter(ruleName) == true)){
			RulesLoggerUtils.writelog(" INFO| " + this.formatLogStatement(ruleName, clsName, methodName, msg), this.logFileName, this.bDisplayDateTime);
		}//end if
	}
	public void error(String msg, String clsName, String methodName){
		// Only log if the user wants us to.
		if ((this.bLoggingEnabled == true) && (this.sLogLevel >= 1) && (this.checkClassFilter(clsName) == true)){
			RulesLoggerUtils.writelog("ERROR| " + this.formatLogStatement(clsName, methodName, msg), this.logFileName, this.bDisplayDateTime);
		}//end if
	}
	public void critical(String msg, String clsName, String methodName){
		// Only log if the user wants us to.
		if ((this.bLoggingEnabled == true) && (this.sLogLevel >= 0) && (this.checkClassFilter(clsName) == true)){
			// The level is kept within 0..3, so critical entries appear whenever file logging is
			// on and the class passes the filter.
			RulesLoggerUtils.writelog(" CRIT| " + this.formatLogStatement(clsName, methodName, msg), this.logFileName, this.bDisplayDateTime);
		}//end if
	}
	protected boolean checkClassFilter(String clsName){
		// First assume there is no filters on class therefore all classes
		// will be written to the logger.
		boolean rtnValue = true;
		// Check if we have a filter vector for class names.
		if (this.classFilterVector.isEmpty() == false){
			// We have a filter on class names therefore assume we cannot
			// find a match.
			rtnValue = false;
			// An empty list lets every class through. A non-empty list only lets listed names
			// through, compared without case. clsName must not be null once a filter is set.
			Enumeration elements = this.classFilterVector.elements();
			while(elements.hasMoreElements()){
				String filter = (String)elements.nextElement();
				if (filter.compareToIgnoreCase(clsName) == 0){
					rtnValue = true;
					break;
				}//end if
			}//end while
		}//end if
		return rtnValue;
	}
	protected boolean checkRuleFilter(String ruleName){
		// First assume there is no filters on ruleNames
		// therefore all rule names will be written to the logger.
		boolean rtnValue = true;
		// Check if we have a filter on rule names.
		if (this.ruleFilterVector.isEmpty() == false){
			// We have a filter on rule names therefore assume we cannot
			// find a match.
			rtnValue = false;
			// This works like the class filter. An empty list passes every rule, and ruleName must
			// not be null once a rule filter exists.
			Enumeration elements = this.ruleFilterVector.elements();
			while(elements.hasMoreElements()){
				String filter = (String)elements.nextElement();
				if (filter.compareToIgnoreCase(ruleName) == 0){
					rtnValue = true;
					break;
				}//end if
			}//end while
		}//end if
		return rtnValue;
	}
	protected String formatLogStatement(String clsName, String methodName, String msg){
		// The buffer size is only a capacity hint and does not limit the length.
		StringBuffer logEntry = new StringBuffer(this.iClassMethodWidth);
		if (this.bDisplayClassMethod == true){
			logEntry = this.formatClassMethod(logEntry, clsName, methodName);
			logEntry.append("| ");
		}//end if
		logEntry.append(msg);
		return logEntry.toString();
	}
	protected String formatLogStatement(String ruleName, String clsName, String methodName, String msg){
		StringBuffer logEntry = new StringBuffer(this.iClassMethodWidth);
		if (this.bDisplayClassMethod == true){
			logEntry = this.formatClassMethod(logEntry, clsName, methodName);
			logEntry.append("| ");
		}//end if
		logEntry.append("[");
		logEntry.append(ruleName);
		logEntry.append("] ");
		logEntry.append(msg);
		return logEntry.toString();
	}
	protected StringBuffer formatClassMethod(StringBuffer logEntry, String clsName, String methodName){
		if ((clsName != "") && (methodName != "")){
			logEntry.append(clsName);
			logEntry.append("::");
			logEntry.append(methodName);
		} else if ((clsName == "") && (methodName != "")){
			logEntry.append("Method: ");
			logEntry.append(methodName);
		} else if ((clsName != "") && (methodName == "")){
			logEntry.append("Class: ");
			logEntry.append(clsName);
		}//end if
		// The column is cut or space-padded to exactly iClassMethodWidth characters so messages
		// line up. For example, "RulesLoggerUtils::writelog" is 26 characters and gets 14 spaces
		// at width 40.
		if(logEntry.length() > this.iClassMethodWidth){
    		logEntry.setLength(this.iClassMethodWidth);
    	} else if(logEntry.length() < this.iClassMethodWidth){
    		while(logEntry.length() < this.iClassMethodWidth){
    			logEntry.append(" ");
    		}//end while
		}//end if
		return logEntry;
	}
	protected void initialiseLoggers(String loggingPath){
		// Each logger element needs both status and name attributes. Loggers not set to ON, or
		// with an unknown name, are ignored.
		NodeList loggerNodeList = RulesEngineUtils.loadXmlDocument(loggingPath).getElementsByTagName("logger");
		for(int counter = 0; counter < loggerNodeList.getLength(); counter++){
			Node logger = loggerNodeList.item(counter);
			NamedNodeMap loggerProps = logger.getAttributes();
			String loggerStatus = loggerProps.getNamedItem("status").getNodeValue();
			String loggerName = loggerProps.getNamedItem("name").getNodeValue();
			if (loggerStatus.compareToIgnoreCase("ON") == 0){
				if (loggerName.compareToIgnoreCase("fileLogger") == 0){
					this.initialiseFileLogger(logger, loggerProps);
				} else if (loggerName.compareToIgnoreCase("xmlLogger") == 0){
					this.initialiseXmlLogger(logger);
				}//end if
			}//end if
		}//end for
	}
	protected void initialiseXmlLogger(Node logger){
		// Only records that the xml logger has been switched on.
		this.bXmlLoggingEnabled = true;
	}
	protected void initialiseFileLogger(Node logger, NamedNodeMap loggerProps){
		this.bLoggingEnabled = true;
		// A fileLogger element must also carry an internalStatus attribute.
		String loggerStatus = loggerProps.getNamedItem("internalStatus").getNodeValue();
		if (loggerStatus.compareToIgnoreCase("ON") == 0){
			this.bInternalLoggingEnabled = true;
		}//end if
		// Child nodes include whitespace text nodes. Their names match no branch, so they are
		// skipped.
		NodeList logDetailsList = logger.getChildNodes();
		for(int counter=0;counter < logDetailsList.getLength(); counter++){
			Node logDetails = logDetailsList.item(counter);
			String nodeName = logDetails.getNodeName();
			if (nodeName.compareToIgnoreCase("logLevel") == 0){
				// The logLevel element must have text content, because an empty element has no
				// first child.
				String logLevel = logDetails.getFirstChild().getNodeValue();
				logLevel = logLevel.trim();
				if ((logLevel != null) && (!logLevel.equals(""))){
					this.sLogLevel = Short.parseShort(logLevel);
					// Out-of-range values fall back to 0, so only critical entries get written.
					// Text that is not a number makes parseShort throw.
					if ((this.sLogLevel > 3) || (this.sLogLevel < 0)){
						this.sLogLevel = 0;
					}//end if
				}//end if
			} else if (nodeName.compareToIgnoreCase("filter") == 0){
				this.initialiseFilterData(logDetails);
			} else if (nodeName.compareToIgnoreCase("fileName") == 0){
				String fileName = RulesLoggerUtils.initialiseFileName(logDetails);
				if ((fileName != null) && (!fileName.equals(""))){
					this.logFileName = fileName;
				}//end if
			} else if (nodeName.compareToIgnoreCase("displayDateTime") == 0){
				this.bDisplayDateTime = RulesLoggerUtils.initialiseSwitch(logDetails);
			} else if (nodeName.compareToIgnoreCase("displayClassMethod") == 0){
				this.bDisplayClassMethod = RulesLoggerUtils.initialiseSwitch(logDetails);
			} else if (nodeName.compareToIgnoreCase("displayClassMethodWidth") == 0){
				int width = RulesLoggerUtils.initialiseNumeric(logDetails);
				// A zero or negative width is ignored and the previous width stays.
				if(width > 0){
					this.iClassMethodWidth = width;
				}//end if
			}//end if
		}//end for
	}
	protected void initialiseFilterData(Node filter){
		NodeList fDataList = filter.getChildNodes();
		for(int counter=0; counter<fDataList.getLength(); counter++){
			Node fData = fDataList.item(counter);
			String fName = fData.getNodeName();
			// Each class or rule child adds one name to the matching filter list. Any other child
			// is ignored.
			if (fName.compareToIgnoreCase("class") == 0){
				this.addToFilterVector(fData, this.classFilterVector);
			} else if (fName.compareToIgnoreCase("rule") == 0){
				this.addToFilterVector(fData, this.ruleFilterVector);
			}//end if
		}//end for
	}
	protected void addToFilterVector(Node fData, Vector filterVector){
		// An empty element adds no name.
		if (fData.hasChildNodes() == true){
			String filterItem = fData.getFirstChild().getNodeValue();	
			if ((filterItem != null) || (filterItem != "")){
				filterVector.add(filterItem);
			}//end if
		}//end if
	}
	/**
	 * This is true once initialise got a non-empty path, even if no logger was switched on.
	 */
	public boolean isInitialised(){
		return this.bInitialised;
	}
	private String classNamesToLog;
	private String ruleNamesToLog;
	private String logFileName;
	private Vector classFilterVector;
	private Vector ruleFilterVector;
	private boolean bLoggingEnabled;
	private boolean bInternalLoggingEnabled;
	private boolean bXmlLoggingEnabled;
	private boolean bInitialised = false;
	private boolean bDisplayClassMethod;
	private boolean bDisplayDateTime;
	private int iClassMethodWidth;
	private short sLogLevel;
}
