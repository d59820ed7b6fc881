package com.cyvotix.rulesengine.Business;

import com.cyvotix.rulesengine.logger.RulesLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

/**
 * <p>Used to store and retrieve business property details.
 * </p>
 *
 */
public class BusinessConfigSingleton {



	Properties props;
	private static RulesLogger ruleLog= RulesLogger.getInstance();
	private static String clsName = "BusinessConfigSingleton";
	

	public BusinessConfigSingleton(){
		this.initialise();
	}
	
	/**
	 * Gets a single instance of the class
	 * @return <code>BusinessConfigSingleton</code> - instance of class
	 */
	public static BusinessConfigSingleton getInstance(){
		// Created on first use; each new instance reads the file again in its constructor.
		if(instance==null){
			instance = new BusinessConfigSingleton();
		}
		return instance;
	}
	

	/**
	 * <p>Loads business properties file found in path './BusinessConfig.properties'.
	 * </p>
	 */
	public void initialise(){
		if(ruleLog.isInternalEnabled()){ruleLog.debug("Entered Method", clsName, "initialise");}
		try{
			// props is created before the file is opened, so a missing or unreadable file leaves
			// an empty table rather than null, and the getters fall back instead of throwing.
			props=new Properties();
			// The relative path is resolved against the process's current working directory, not
			// the class or jar location.
			File inputFile = new File("./BusinessConfig.properties");
			try (FileInputStream fis = new FileInputStream(inputFile)){
				props.load(fis);
			}
			if(ruleLog.isInternalEnabled()){ruleLog.debug("Loaded Properties File - ./BusinessConfig.properties", clsName, "initialise");}
		} catch (FileNotFoundException e){
			ruleLog.error("FileNotFoundException - " + e.getMessage(), clsName, "initialise");
		}catch (IOException e){
			ruleLog.error("IOException - " + e.getMessage(), clsName, "initialise");
		}
	}
	
	/**
	 * Used to retrieve a business property as a String.
	 * 
	 * @param propName - Property Name
	 * @return String - Property Value
	 */
	public String getBusinessProperty(String propName){
		String propValue;
		propValue = props.getProperty(propName);
		// A missing key yields "" rather than null, so callers never receive null from this
		// overload.
		if(propValue==null){
			if(ruleLog.isInternalEnabled()){ruleLog.debug("Business Property '" + propName + "' = 'null'", clsName, "getBusinessProperty");}
			propValue="";
		}
		if(ruleLog.isInternalEnabled()){ruleLog.debug("Business Property '" + propName + "' = '" + propValue + "'", clsName, "getBusinessProperty");}
		return propValue;
	}
	
	/**
	 * Used to retrieve a business property as a String.
	 * 
	 * @param propName - Property Name
	 * @param defaultValue - Default Value
	 * @return String - Property Value
	 */
	public String getBusinessProperty(String propName, String defaultValue){
		String propValue;
		propValue = props.getProperty(propName,defaultValue);
		// A non-null default is returned by getProperty itself, so null only arises when
		// defaultValue is null. Example: key absent and default "N" gives "N"; absent with null
		// default gives "".
		if(propValue==null){
			if(ruleLog.isInternalEnabled()){ruleLog.debug("Business Property '" + propName + "' = 'null' [Default: "+defaultValue+"]", clsName, "getBusinessProperty");}
			propValue="";
		}
		if(ruleLog.isInternalEnabled()){ruleLog.debug("Business Property '" + propName + "' = '" + propValue + "'[Default: "+defaultValue+"]", clsName, "getBusinessProperty");}
		return propValue;
	}
	
	private static BusinessConfigSingleton instance = null;
	
}
