package com.cyvotix.rulesengine.Business;

import com.cyvotix.rulesengine.logger.RulesLogger;
import com.cyvotix.rulesengine.utils.RulesEngineUtils;

import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * <p>Singleton class responsible for retrieving the properties stored on the 
 * business properties xml file.
 *</p>
 */
public class BusinessProperties {

	String propertiesPath;
	Hashtable BusinessPropertiesNodes;
	private Document BusinessPropertiesDocs;
	private static RulesLogger ruleLog= RulesLogger.getInstance();
	private static String clsName = "BusinessProperties";
	
	private static BusinessProperties instance = null;
	
	public BusinessProperties(){
		this.propertiesPath = "";
	}
	
	/**
	 * Retrieve a single instance of the <code>BusinessProperties</code> class.
	 */
	public static BusinessProperties getInstance(){
		if(instance==null){
			instance = new BusinessProperties();
		}
		return instance;
	}
	

	/**
	 * <p>Loads the xml file identified by the input 
	 * 'businessPropertiesPath' and parses each property node
	 * into a hashtable.
	 * </p>
	 * @param businessPropertiesPath - Path to xml file.
	 */
	public void loadBusinessProperties(String businessPropertiesPath){
		String mthdName = "loadBusinessProperties";
		if(ruleLog.isInternalEnabled()){
			ruleLog.debug("Entered Method", clsName, mthdName);
			ruleLog.debug("Input Parameter - businessPropertiesPath:'"+ businessPropertiesPath+"'", clsName, mthdName);
		}
		this.propertiesPath = businessPropertiesPath;
		try{
			BusinessPropertiesDocs = RulesEngineUtils.loadXmlDocument(this.propertiesPath);

			BusinessPropertiesNodes = new Hashtable();

			// Only direct children of the document element are indexed; deeper content stays
			// reachable through each stored Node.
			NodeList nl= BusinessPropertiesDocs.getDocumentElement().getChildNodes();

			for(int x=0; x<nl.getLength(); x++){
				Node n = nl.item(x);
				String nname = n.getNodeName();
				// Skips text nodes such as the whitespace between elements.
				if(!"#text".equals(nname)){
					// Keys are upper-cased, so lookups must use upper case. Duplicate names
					// overwrite, so <rate> followed by <RATE> keeps only the second node under
					// "RATE".
					BusinessPropertiesNodes.put(nname.toUpperCase(), n);
					if(ruleLog.isInternalEnabled()){ruleLog.debug("Adding node to Business Properties Node List - Node Name:'"+nname.toUpperCase()+"'", clsName, mthdName);}
				}
			}
		}catch(Exception e){
			ruleLog.error("Exception - "+e.getMessage(), clsName, "loadBusinessProperties");
			ruleLog.error("Exception - "+e.toString(), clsName, "loadBusinessProperties");
		} 
	}

	
	/**
	 * Retrieve the Hashtable structure which holds all of the nodes
	 * from the parsed and loaded xml file.
	 */
	public Hashtable getBusinessPropertiesNodes(){
		// Null until a load has reached the table creation.
		return BusinessPropertiesNodes;
	}
	
	/**
	 * Retrieve the DOM Xml document object 
	 * for the loaded business properties xml file.
	 */
	public Document getBusinessPropertiesDoc(){
		return BusinessPropertiesDocs;
	}
}
