package com.cyvotix.rulesengine.BusinessData;

import com.cyvotix.rulesengine.Business.BusinessProperties;
import com.cyvotix.rulesengine.Business.Container;
import com.cyvotix.rulesengine.logger.RulesLogger;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * Rule functions reachable by name through callMethod, which also build one result XML document
 * per instance; every action_ method and addRuleRejectionCode write into that document.
 */
public class BusinessData extends Container {
    private static RulesLogger ruleLog = RulesLogger.getInstance();
    private static String      clsName = "BusinessData";
   
    /**
    * Constructor for the BusinessData class.
    * 
    * @param node
    */
    public BusinessData(Node node)
    {

        super(node);
        String methodName = "BusinessData";

        if (ruleLog.isDebugEnabled()){
            ruleLog.debug("Entered Method", clsName, methodName);
            ruleLog.debug("Input Parameter - :'"+node.getNodeName()+"'", clsName, methodName);
        }
        
        //Create Return XML structure into memory
        try
        {
            resultDoc = 
                DocumentBuilderFactory
                    .newInstance()
                    .newDocumentBuilder()
                    .newDocument();

            //create the result element and its children
            
            //the result element will contain result message 
            resultElement = resultDoc.createElement("result");                      
            
            //the lobsupdate will contain the updates to lob 
            lobsUpdate = resultDoc.createElement("lobsUpdate"); 
            
            //the engineupdate will contain the updates to engine
            engineUpdate = resultDoc.createElement("engineUpdate");  
                      
            //the outputdata will contain output data (not required to be there)
            outputData = resultDoc.createElement("outputData"); 
                          
            //the updateFields will contain the values of the data nodes that are updated such as: the premium
            updateFields = resultDoc.createElement("updateFields");
                      
            //the errorcodes will contain the rejection messages
            errorCodes = (Node)BusinessProperties.getInstance().getBusinessPropertiesNodes().get("ERRORCODES");
            
            // add the children to the result element
            resultElement.appendChild(updateFields); 
            // The child order is fixed here: updateFields, lobsUpdate, engineUpdate, outputData,
            // rules, rulesRejections. errorCodes belongs to another document; it is only searched
            // and never appended to resultDoc.
            resultElement.appendChild(lobsUpdate); 
            resultElement.appendChild(engineUpdate); 
            resultElement.appendChild(outputData); 
            
            rules = resultDoc.createElement("rules");
            resultElement.appendChild(rules);
                        
            rulesRejections = resultDoc.createElement("rulesRejections");
            resultElement.appendChild(rulesRejections);
                            
            // append the result element as the root of the resultDoc
            resultDoc.appendChild(resultElement);                     
        }
        catch (ParserConfigurationException pce)
        {
            // The failure is only logged and the constructor returns normally, with the result
            // elements not built.
            ruleLog.error("ParserConfigurationException - "+pce.toString(), clsName, "Constructor");
        }               
    }

    /**
     * Calls a method or action based on the parameters passed to it
     * 
     * @param action String method or action. Example: action_setEngine.
     * @param params Vector.  These are the parameters to be passed to the method.
     * @return string value returned by the method, or "Null" if no
     * 			method or action matches the name.
     */
    protected String callMethod(String action,Vector params)
    {   
        String methodName = "callMethod";
        // Names are matched after trimming and ignoring case. A null action throws.
        String name = action.trim();
        
        if (ruleLog.isDebugEnabled()){
	        System.out.println("BusinessData.callMethod() "+name);
            ruleLog.debug("Entered Method", clsName, methodName, rule);
            ruleLog.debug("Input Parameter - name:'"+name+"'", clsName,methodName,rule);
        }

        // Each branch casts positional parameters to String. A short Vector throws
        // ArrayIndexOutOfBoundsException, and a non-String element throws ClassCastException.
        if(name.equalsIgnoreCase("action_setEngine"))
        {
            return action_setEngine((String)params.elementAt(0),(String)params.elementAt(1));
        }
        else if(name.equalsIgnoreCase("action_setLob"))
        {
            return action_setLob((String)params.elementAt(0),(String)params.elementAt(1));
        }
        else if(name.equalsIgnoreCase("action_updateField"))
        {
            return action_updateField((String)params.elementAt(0),(String)params.elementAt(1));
        }
        else if(name.equalsIgnoreCase("method_getMaxAgeTerm") )
        {
            return method_getMaxAgeTerm((String)params.elementAt(0),(String)params.elementAt(1));
        }
        else if(name.equalsIgnoreCase("method_getMonthsFromStartDate"))
        {
            return method_getMonthsFromStartDate((String)params.elementAt(0));
        }
        else if(name.equalsIgnoreCase("method_getYears"))
        {
            if (ruleLog.isDebugEnabled())
	            System.out.println("BusinessData.callMethod() calling method_getYears");
            return method_getYears((String)params.elementAt(0));
        }
        else if(name.equalsIgnoreCase("method_isBetween"))
        {
            if (ruleLog.isDebugEnabled())
	            System.out.println("BusinessData.callMethod() calling method_isBetween()");
            return method_isBetween((String)params.elementAt(0),(String)params.elementAt(1),(String)params.elementAt(2));
        }
        else if(name.equalsIgnoreCase("method_add"))
        {
            return method_add((String)params.elementAt(0),(String)params.elementAt(1));
        }
        else if(name.equalsIgnoreCase("method_multiply"))
        {
            return method_multiply((String)params.elementAt(0),(String)params.elementAt(1));
        }
        else if(name.equalsIgnoreCase("method_isOneOf"))
        {
            if (ruleLog.isDebugEnabled())
	            System.out.println("BusinessData.callMethod() calling method_isOneOf()");
            return method_isOneOf(params);
        }
        else if(name.equalsIgnoreCase("method_isBlank"))
        {
            if (ruleLog.isDebugEnabled())
                System.out.println("BusinessData.callMethod() calling method_isBlank()");
            return method_isBlank((String)params.elementAt(0));
        }
        else if(name.equalsIgnoreCase("method_isNull"))
        {
            if (ruleLog.isDebugEnabled())
                System.out.println("BusinessData.callMethod() calling method_isNull()");            
            return method_isNull((String)params.elementAt(0));
        }
        else if(name.equalsIgnoreCase("method_dateDiff"))
        {
            if (ruleLog.isDebugEnabled())
                System.out.println("BusinessData.callMethod() calling method_dateDiff()");            
            return method_dateDiff(params);
        }                
        else
        {
            ruleLog.error("No matching method or action found", clsName, methodName);
        }
                
        // The literal "Null" for an unknown name counts as TRUE in method_isNull and
        // method_isBlank, which compare against "null" ignoring case.
        return "Null";
    }

    /**
     * This method returns the result of the current calculations.
     * This will be an XML structure that will be processed into XML then parsed
     * when the Rule(s) have performed all their calculations.
     * 
     * XML structure is represented as follows:<br>
     * &lt;result><br>
     * &nbsp;&lt;lobsUpdate><br>
     * &nbsp;&nbsp;&lt;field name="" type=""><br>
     * &nbsp;&nbsp;&nbsp;&lt;attribute name="">data&lt;/attribute><br>
     * &nbsp;&nbsp;&lt;/field><br>
     * &nbsp;&lt;/lobsUpdate><br>
     * &nbsp;&lt;engineUpdate><br>
     * &nbsp;&nbsp;&lt;name>data&lt;/name><br>
     * &nbsp;&nbsp;&lt;otherName>data&nbsp;&lt;/otherName><br>
     * &nbsp;&lt;/engineUpdate><br>
     * &nbsp;&lt;outputData><br>
     * &nbsp;&nbsp;&lt;field name="" type=""><br>
     * &nbsp;&nbsp;&nbsp;&lt;attribute name="">data&nbsp;&lt;/attribute><br>
     * &nbsp;&nbsp;&lt;/field><br>
     * &lt;/outputData><br>
     * &lt;/result><br>
     * 
     * 
     * @return String currently always an empty string
     */
    public String getLastCalculationValues()
    {
        String methodName = "getLastCalculationValues";
   
        if (ruleLog.isInternalEnabled())
            ruleLog.debug("Entered Method", clsName, methodName, rule);

        String resultString = "";
                
        return resultString;
    }
    
    /**
     * This method can be used to calculate the difference in days between
     * two date values.
     * 
     * If the number of parameters is 2 or less then the second date
     * is assumed to be the current system date.
     * 
     * @param params date1, mask1 and optionally date2 and mask2
     * @return the number of days between the dates, or -999 if fewer
     * 			than two parameters are passed
     */
    public final String method_dateDiff(Vector params)
    {
        int intParamCnt = params.size();
        double dDiff = -999;
        String strReturn;

        if (ruleLog.isDebugEnabled())
            System.out.println("BusinessData.dateDiff()");
        
        // With fewer than two parameters the result is "-999.0", because the double is turned into
        // a string.
        if(intParamCnt > 1)
        {
            Calendar date1 = createDate((String)params.elementAt(0), (String)params.elementAt(1));
            Calendar date2 = null;
            // Date2 comes from the third parameter. Without a fourth, the mask is null, so
            // createDate returns the current instant whatever the third value is.
            if(intParamCnt > 2)
            {
                String strDate = (String)params.elementAt(2);
                String strMask = null;
                if(intParamCnt > 3)
                    strMask = (String)params.elementAt(3);
                
                date2 = createDate(strDate,strMask);
            }
            else
            {
                date2 = Calendar.getInstance();
            }
            if(date1 != null &&
                date2 != null)
            {
                Date dDate1 = date1.getTime();
                Date dDate2 = date2.getTime();

                if (ruleLog.isDebugEnabled()) 
                {
                    System.out.println("BusinessData.dateDiff() date1: "+formatDate(dDate1,"MM/d/yyyy"));
                    System.out.println("BusinessData.dateDiff() date2: "+formatDate(dDate2,"MM/d/yyyy"));
	            }

                // The difference is positive when date1 is later than date2.
                long lDiff = dDate1.getTime() - dDate2.getTime();
                // Parsed dates carry the current time of day, so the difference is whole days,
                // give or take the milliseconds between the two calendars and a daylight-saving
                // hour; rounding counts the calendar days. Today's date against the current instant
                // gives "0.0".
                dDiff = Math.round(lDiff/(24*60*60*1000.0));
               
                if (ruleLog.isDebugEnabled()) 
	                System.out.println("BusinessData.dateDiff() dDiff: "+ String.valueOf(dDiff));
            }
        }
        strReturn = String.valueOf(dDiff);
        return strReturn;
    }
    
    /**
     * This method will return the number of completed yrs that this 
     * applicant is between his date of birth. 
     * 
     * @param strDob dob in string format (yyyy-mm-dd)
     * @return Age of applicant in string format
     */
    public String method_getYears(String strDob)
    {
        String methodName = "method_getYears";
        if (ruleLog.isDebugEnabled()){
            System.out.println("BusinessData.method_getYears() "+strDob);
            ruleLog.debug("Entered Method", clsName,methodName,rule);
            ruleLog.debug("Input Parameter - date:'"+strDob+"'", clsName,methodName,rule);
        }
        
        String years = null;

        // Expects the layout yyyy-mm-dd: year at 0-3, month at 5-6, day from 8 on. The separator
        // characters are not checked. A string shorter than eight characters throws
        // StringIndexOutOfBoundsException.
        String strDobYear = strDob.substring(0,4);
        String strDobMonth = strDob.substring(5,7);
        String strDobDay = strDob.substring(8);

        Calendar dobDate = new GregorianCalendar();
        dobDate.set(BusinessDataUtils.getIntValue(strDobYear),
                    BusinessDataUtils.getIntValue(strDobMonth) - 1, 
                    BusinessDataUtils.getIntValue(strDobDay));
        
        Calendar now = new GregorianCalendar();

        // Built after now, so on the birthday itself it holds a slightly later time and before()
        // is false. The explicit year, month and day check below counts that day as reached.
        Calendar thisBirthday = new GregorianCalendar();
        // Because the calendar is lenient, day 29 of month 2 in a non-leap year becomes March 1,
        // so that birthday counts as reached only from March 1.
        thisBirthday.set(now.get(Calendar.YEAR),
                        BusinessDataUtils.getIntValue(strDobMonth) - 1, 
                        BusinessDataUtils.getIntValue(strDobDay));

        // has the birthday already been reached this year?
        if ( thisBirthday.before(now)
             || (thisBirthday.get(Calendar.YEAR) == now.get(Calendar.YEAR) &&
                thisBirthday.get(Calendar.MONTH) == now.get(Calendar.MONTH) &&
                thisBirthday.get(Calendar.DAY_OF_MONTH) == now.get(Calendar.DAY_OF_MONTH)))
        {
            // Yes
            years = String.valueOf(now.get(Calendar.YEAR) - dobDate.get(Calendar.YEAR));
        } 
        else
        {
            // No
            years = String.valueOf(now.get(Calendar.YEAR) - dobDate.get(Calendar.YEAR) - 1);
        }
        if (ruleLog.isDebugEnabled())
        {
            ruleLog.debug("Date:'"+strDob+"' Total Years:'"+years+"'", clsName,methodName,rule);
        }
        return years;
    }

     /**
     * This method will return the number of completed yrs that this 
     * applicant will be  between his date of birth and the expiration
     * term. 
     * 
     * @param strDob dob in string format (yyyy-mm-dd)
     * @param strTermInMonths - term in months in string format 
     * @return number of years the applicant will be till the expiration date
     */
    public String method_getMaxAgeTerm(String strDob, String strTermInMonths)
    {
        String methodName = "method_getMaxAgeTerm";
        double termInYears = 0;
        double currentAge = 0;
        String maxAge = "NULL";

        if (ruleLog.isDebugEnabled())
        {
            ruleLog.debug("Entered Method", clsName,methodName,rule);
            ruleLog.debug("Input Parameter 1 - dobOfApplicant:'"+strDob+"'", clsName,methodName,rule);
            ruleLog.debug("Input Parameter 2 - termInMonths:'" + strTermInMonths+"'", clsName,methodName,rule);
        }
        // The term in months becomes fractional years: 30 months gives 2.5, so age 40 yields
        // "42.5", and 24 months yields "42.0".
        termInYears = BusinessDataUtils.getIntValue(strTermInMonths)/12.0;
        currentAge = BusinessDataUtils.getIntValue(method_getYears(strDob));

        maxAge = String.valueOf(currentAge + termInYears);
        
        return maxAge;
    }

    /**
     * method_getMonthsFromStartDate
     * This method will return the number of completed months that this 
     * applicant equal to the Current System Date-dob. 
     * @param strDobDate dob in string format (yyyy-mm-dd)
     * @return  number of months  currentDate-dob 
     */
    public String method_getMonthsFromStartDate(String strDobDate)
    {
        String methodName = "method_getMonthsFromStartDate";
        if (ruleLog.isDebugEnabled())
        {
            ruleLog.debug("Entered Method", clsName,methodName,rule);
            ruleLog.debug("Input Parameter - date:'" + strDobDate+"'",clsName,methodName,rule);
        }
        int currentYear = 0;    //Store the current year
        String DobYear = strDobDate.substring(0,4);
        String DobMonth = strDobDate.substring(5,7);
        String DobDay = strDobDate.substring(8);

        // Create Date format
        Calendar dobDate = new GregorianCalendar();
        dobDate.set(BusinessDataUtils.getIntValue(DobYear),
                    BusinessDataUtils.getIntValue(DobMonth) - 1, 
                    BusinessDataUtils.getIntValue(DobDay));

        // Get Current Date 
        Calendar now = new GregorianCalendar();

        currentYear = now.get(Calendar.YEAR);
        // Only calendar years are compared. The day of month matters only when both dates fall in
        // the same year.
        int yeardifference = currentYear - dobDate.get(Calendar.YEAR);

        int month = 0;
        switch (yeardifference)
        {
            case 0:
                // Same year: the month-index difference. Start index 2 day 10 and today index 5
                // give 3 from day 10 on, and 2 before it (see below).
                month = now.get(Calendar.MONTH) - (dobDate.get(Calendar.MONTH));
                break;
            case 1:
                // One year apart: the months from the start month to the year's end, plus the
                // current month index. Start index 10 and current index 1 give 2 + 1 = 3.
                month = 12 - (dobDate.get(Calendar.MONTH)) + (now.get(
                        Calendar.MONTH)) ;
                break;
            case 2:
                month = 12 - (dobDate.get(Calendar.MONTH)) + (now.get(
                        Calendar.MONTH)) + 12;
                break;
            // Same formula as cases 1 and 2 for any difference. Three years, start index 10 and
            // current index 1 give 2 + 24 + 1 = 27. A start date in a later year also lands here,
            // with a negative difference.
            default:
                month = 12 - (dobDate.get(
                        Calendar.MONTH)) + (yeardifference * 12 - 12) + (
                        now.get(Calendar.MONTH));
                break;
        }
        // The current month is completed only once today's day reaches the start day.
        if (now.get(Calendar.DAY_OF_MONTH) < (dobDate.get(Calendar.DAY_OF_MONTH)))
            month = month - 1;
        
        return String.valueOf(month);
    }

    /**
     * This method returns a "TRUE" if a number is between two numbers "FALSE" otherwise.
     * For example, if you wish to know if your applicants age is between 20 and 40 years old
     * you would pass method_isBetween(20,40,18);. The result would be "FALSE". 
     *  * If you code method_isBetween(20,40,38). The result would be "TRUE".
     *  
     * @param strMin Mimimum Number to compare.
     * @param strMax Maximum number to compare
     * @param strValue value compared to the min and max values
     * 
     * @return string value is "TRUE" if the value is between the minimum value and the maximum
     * 			value otherwise it returns "FALSE"
     */
    public String method_isBetween(String strMin, String strMax, String strValue)
    {
        String methodName = "method_isBetween";
        if (ruleLog.isDebugEnabled())
        {
	        System.out.println("method_isBetween()");        	
            ruleLog.debug("Entered Method", clsName, methodName, rule);
            ruleLog.debug("Input Parameter - minValue:'" + strMin+"'"   , clsName, methodName, rule);
            ruleLog.debug("Input Parameter - maxValue:'" + strMax+"'"   , clsName, methodName, rule);
            ruleLog.debug("Input Parameter - compareValue:'" + strValue+"'",clsName, methodName, rule);
        }
        
        // Both bounds are inclusive and compared as doubles, so (20,40,20) and (20,40,40) give
        // TRUE. A minimum above the maximum always gives FALSE.
        if(BusinessDataUtils.getDoubleValue(strValue) >= BusinessDataUtils.getDoubleValue(strMin) &&
            BusinessDataUtils.getDoubleValue(strValue) <= BusinessDataUtils.getDoubleValue(strMax))
        {
            if (ruleLog.isDebugEnabled())
                System.out.println("method_isBetween() return: TRUE");
            return "TRUE";
        }
        else
        {
            if (ruleLog.isDebugEnabled())
                System.out.println("method_isBetween() return: FALSE");
            return "FALSE";
        }
    }
    
    /**
     * This method is used to determine if a XML method, action or xml node 
     * value has a value. For example if you need to know if the applicant 
     * has any aggegrate amount of insurance you might have it set to yes or
     * no. 
     * @param strValue
     * @return string value will return "TRUE" if the value is 
     * 			null, "null" or blank
     */
    public String method_isBlank(String strValue)
    {
        String methodName = "method_isBlank";
        String strReturn = "TRUE";
        
        if (ruleLog.isDebugEnabled())
        {
	        System.out.println("BusinessData.method_isBlank(): ["+strValue+"]");
            ruleLog.debug("Entered Method", clsName, methodName, rule);
            ruleLog.debug("Input Parameter - valueToTest:'" + strValue+"'"   , clsName, methodName, rule);
        }
        
        // Null, "null" in any case, or "" give TRUE. " " gives FALSE because the value is not
        // trimmed.
        if(strValue == null)
            strReturn = "TRUE";
        else if(strValue.compareToIgnoreCase("null") == 0)
            strReturn ="TRUE";
        else if(strValue.compareToIgnoreCase("") == 0)
            strReturn ="TRUE";
        else
            strReturn ="FALSE";
        
        if (ruleLog.isDebugEnabled())
        {
	        System.out.println("BusinessData.method_isBlank() Return: "+strReturn);
        }
		    
        return strReturn;
    }
    
    /**
     * This method is similar to the checkblank method in that it is used to determine 
     * if a XML method, action or xml node value has a value be it null or having actual data.
     * 
     * @param strValue
     * @return string value will return "TRUE" if the value is 
     * 			null, "null"
     */
    public String method_isNull(String strValue)
    {
        String methodName = "method_isNull";
        
        if (ruleLog.isDebugEnabled())
        {
            ruleLog.debug("Entered Method", clsName, methodName, rule);
            ruleLog.debug("Input Parameter - valuetoTest:'" + strValue+"'"   , clsName, methodName, rule);
        }
        
        // An empty string gives FALSE here, unlike method_isBlank.
        if(strValue == null)
            return "TRUE";
        else if(strValue.compareToIgnoreCase("null") == 0)
            return "TRUE";
        else
            return "FALSE";
    }

    /**
     * Adds two amounts
     * 
     * @param strAmount1
     * @param strAmount2
     * @return the sum of strAmount1 + strAmount2
     */
    public String method_add(String strAmount1, String strAmount2)
    {
        String methodName = "method_add";

        if (ruleLog.isDebugEnabled())
        {
            ruleLog.debug("Entered Method", clsName,methodName,rule);
            ruleLog.debug("Input Parameter 1 - amount1:'" + strAmount1+"'",clsName,methodName,rule);
            ruleLog.debug("Input Parameter 2 - amount2:'" + strAmount2+"'",clsName,methodName,rule);
        }
                
        return add(strAmount1,strAmount2);
    }
    
    /**
     * Multiplies two amounts
     * 
     * @param strAmount1
	 * @param strAmount2
	 * @return the results of strAmount1 multiplied by strAmount2
     */
    public String method_multiply(String strAmount1, String strAmount2)
    {
        String methodName = "method_multiply";

        if (ruleLog.isDebugEnabled())
        {
            ruleLog.debug("Entered Method", clsName,methodName,rule);
            ruleLog.debug("Input Parameter 1 - amount1:'" + strAmount1+"'",clsName,methodName,rule);
            ruleLog.debug("Input Parameter 2 - amount2:'" + strAmount2+"'",clsName,methodName,rule);
        }

        return multiply(strAmount1,strAmount2);
    }

    /**
     * This method is used to set values for engine instructions.<br>
     * The results of this method are placed into the results/engineUpdate
     * and cached under "engine." plus the node name.
     * 
     * @param strNodeName
     * @param strValue
     * @return string value:  "true"
     */
    public String action_setEngine(String strNodeName, String strValue)
    {
        String methodName = "action_setEngine";
        if (ruleLog.isDebugEnabled())
        {
            ruleLog.debug("Entered Method", clsName,methodName, rule);
            ruleLog.debug("Input Parameter 1 - name:'" + strNodeName+"'",clsName,methodName,rule);
            ruleLog.debug("Input Parameter 2 - value:'" + strValue+"'",clsName,methodName,rule);
        }

        // getElementsByTagName searches all descendants and the first match is reused, so calling
        // again with the same name replaces the text instead of adding an element. The name must
        // be a legal XML name, or createElement throws DOMException.
        NodeList nodes = engineUpdate.getElementsByTagName(strNodeName);
        if(nodes.getLength() == 0)
        {
            Element fld = resultDoc.createElement(strNodeName);
            Text fldText = resultDoc.createTextNode(strValue);
            fld.appendChild(fldText);
            engineUpdate.appendChild(fld);
        }
        else
        {
            // Relies on the first child being the Text node created above. An empty value still
            // creates a Text node, so later updates find one.
            nodes.item(0).getFirstChild().setNodeValue(strValue);    
        }
        ruleLog.debug("Name: " + strNodeName,clsName,methodName,rule);
        // Cached with the prefix, so the name "rate" is stored under "engine.rate".
        putDataToCashe("engine."+strNodeName,strValue);
        return "true";
    }
    
    /**
     * This method is used to insert LOB instructions into the results of the rules. 
     * In the value '_' is replaced by ',', '?' by '(' and '!' by ')'.
     * 
     * @param strLob
     * @param strValue
     * @return string value: "true"
     */
    public String action_setLob(String strLob, String strValue)
    {
        String methodName = "action_setLob";
        if (ruleLog.isDebugEnabled())
        {
            ruleLog.debug("Entered Method", clsName,methodName, rule);
            ruleLog.debug("Input Parameter 1 - lobName:'" + strLob+"'",clsName,methodName,rule);
            ruleLog.debug("Input Parameter 2 - lobValue:'" + strValue+"'",clsName,methodName,rule);
        }

        // For example "a_b?c!" becomes "a,b(c)". A null value throws.
        String strResultValue = strValue.replace('_',',');
        strResultValue = strResultValue.replace('?','(');
        strResultValue = strResultValue.replace('!',')');

        // Reuses the element the same way as action_setEngine, but nothing is cached.
        NodeList nodes = lobsUpdate.getElementsByTagName(strLob);
        if(nodes.getLength() == 0)
        {
            Element fld = resultDoc.createElement(strLob);
            Text fldText = resultDoc.createTextNode(strResultValue);
            fld.appendChild(fldText);
            lobsUpdate.appendChild(fld);
        }
        else
        {
            nodes.item(0).getFirstChild().setNodeValue(strResultValue);
        }

        return "true";
    }
    
    /**
     * This method is used to update calculated values back to the data 
     * elements.<br> 
     * The results of this method are posted to the &lt;results>&lt;updateFields> node 
     * 
     * @param strFieldName
     * @param strValue
     * @return strReturn string value: "true" if the action was performed, "false" if the field name is empty
     */
    public String action_updateField(String strFieldName, String strValue)
    {
        String methodName = "action_updateField";
        if (ruleLog.isDebugEnabled())
        {
	        System.out.println(
		        "BusinessData.action_updateField() fieldName: " 
		            + strFieldName);
            ruleLog.debug("Entered Method", clsName,methodName, rule);
            ruleLog.debug("Input Parameter 1 - fieldName:'" + strFieldName+"'",clsName,methodName,rule);
            ruleLog.debug("Input Parameter 2 - fieldValue:'" + strValue+"'",clsName,methodName,rule);
        }

        String strReturn = "false";
        // A null or empty name returns "false" and leaves the document unchanged. The value must
        // be non-null only inside this branch.
        if( strFieldName != null && strFieldName.length() > 0 )
        {
            String strResultValue = strValue.replace('_',',');
            strResultValue = strResultValue.replace('?','(');
            strResultValue = strResultValue.replace('!',')');

            NodeList nodes = updateFields.getElementsByTagName(strFieldName);
            
            if(nodes.getLength() == 0)
            {
                Element fld = resultDoc.createElement(strFieldName);
                Text fldText = resultDoc.createTextNode(strResultValue);
                fld.appendChild(fldText);
                updateFields.appendChild(fld);
            }
            else
            {
                nodes.item(0).getFirstChild().setNodeValue(strResultValue);    
            }
    
            strReturn = "true";
        }

        return strReturn;
    }
    
    /**
     * This method accepts the code of the rejection and the rule name to place in the
     *  &lt;rulesRejections> Element of the Result document. 
     *  
     * @param strRejectionCode: message ID
     * @param strRuleName: the rule that caused the rejection to be performed
     * @param strCondition: boolean statement that caused the rejection to be performed
     * @param strCalculations: values used in the conditional statement
     */
    public void addRuleRejectionCode(String 
                                    strRejectionCode, 
                                    String strRuleName,
                                    String strCondition,
                                    String strCalculations)
	{
        String methodName = "addRuleRejectionCode";
        if (ruleLog.isDebugEnabled())
        {
            ruleLog.debug("Entered Method", clsName, methodName, rule);
            ruleLog.debug("Input Parameter 1 - code:'        " + strRejectionCode+"'", clsName, methodName, rule);
            ruleLog.debug("Input Parameter 2 - ruleName:'    " + strRuleName+"'",      clsName, methodName, rule);
            ruleLog.debug("Input Parameter 3 - textRule:'    " + strCondition+"'",     clsName, methodName, rule);
            ruleLog.debug("Input Parameter 4 - calculations:'" + strCalculations+"'",  clsName, methodName, rule);
        }

		// Every call appends a new rejection. Repeated codes are not merged, unlike the action_
		// methods.
		Element n = resultDoc.createElement("rejection");
		
		n.setAttribute("id",strRejectionCode);
				
		Element ruleName = resultDoc.createElement("rulename");
		Text ruleNameVal = resultDoc.createTextNode(strRuleName);
		ruleName.appendChild(ruleNameVal);
		n.appendChild(ruleName);
		
		String strErrorMsg = " ";
		
		// The description comes from the element whose tag equals the code. With no such element
		// the description stays a single space. An empty matching element gets the fallback text.
		NodeList list = ((Element)errorCodes).getElementsByTagName(strRejectionCode);
		if( list.getLength() != 0 )
		{
			Node errorNode = list.item(0).getFirstChild();
			if( errorNode != null )
			    strErrorMsg = errorNode.getNodeValue();
			else
			    strErrorMsg = "No Rejection Description Defined in Business Properties.";
		}
		
		Element errorCodeDescr = resultDoc.createElement("description");
		Text text = resultDoc.createTextNode(strErrorMsg);
		errorCodeDescr.appendChild(text);
		n.appendChild(errorCodeDescr);
		
		
		Element eCondition = resultDoc.createElement("condition");
		Text textRule = resultDoc.createTextNode(strCondition);
		eCondition.appendChild(textRule);
		n.appendChild(eCondition);
		
		// strCalculations must not be null. An empty string leaves out the calculations element,
		// while the condition element is always written.
		if( strCalculations.length() != 0 )
		{
			Element eCalculations = resultDoc.createElement("calculations");
			Text textCalculations = resultDoc.createTextNode(strCalculations);
			eCalculations.appendChild(textCalculations);
			n.appendChild(eCalculations);
		}
		
		rulesRejections.appendChild(n);
	}	
	
	/**
	 * Adds two amounts together
	 * @param strAmount1
	 * @param strAmount2
	 * @return string value of the results which is the sum of strAmount1
	 * 			and strAmount2
	 */
	protected String add(String strAmount1, String strAmount2)
	{
	    String strResult;
	    // Double.toString formatting: "2" + "3" gives "5.0", and sums of 10^7 or more come out in
	    // exponent form such as "1.0E7", which callers comparing strings must expect.
	    strResult = Double.toString(getDoubleValue(strAmount1) + getDoubleValue(strAmount2));
	    if (ruleLog.isDebugEnabled())
            ruleLog.debug("add: " + strAmount1 + " + " + strAmount2 + " = " + strResult, clsName , "add", rule);
	    return strResult;        
	}
	
	/**
	 * Multiples two amounts together
	 * @param strAmount1
	 * @param strAmount2
	 * @return string value of the results which is strAmount1 multiplied by strAmount2
	 */
	protected String multiply(String strAmount1, String strAmount2)
	{
	    String strResult;
	    // Same output format as add, so 2 * 3 gives "6.0".
	    strResult = Double.toString(getDoubleValue(strAmount1) * getDoubleValue(strAmount2));
	       if (ruleLog.isDebugEnabled())
               ruleLog.debug("multiply: " + strAmount1 + " * " + strAmount2 + " = " + strResult, clsName , "multiply", rule);
        return strResult;        
	}

   /**
    * This method returns a true or false. 
    * If the first element is equal to any of the succeeding values to test.
    *  
    * @param params[0] Value used to compare the second thru n param values
    * @param params[1] Value to comare to the first element
    * @param .
    * @param params[n] Value comared to the first element
    * 
    * @return string value is "TRUE" if the first value is in the list of values
    * 			to compare to otherwise it returns "FALSE"
    */
	public String method_isOneOf(Vector params)
	{
	    String strReturn = "FALSE";
	    String strValue = null;
	    int intRetVal = 0;
	    
	    int intParamCnt = params.size();

	    // Fewer than two parameters give FALSE. Matching ignores case and stops at the first hit.
	    // A null first value or candidate throws.
	    if(intParamCnt > 1)
	    {
		    strValue = (String)params.elementAt(0);
		    if (ruleLog.isDebugEnabled())
		        System.out.println("method_isOneOf() strValue: " + strValue);
	        	    	    
		    for(int cnt = 1; cnt < intParamCnt; cnt++)
		    {
		        if (ruleLog.isDebugEnabled())
		            System.out.println("method_isOneOf() Param: " + params.elementAt(cnt));
		        		        
		        intRetVal = strValue.compareToIgnoreCase((String)params.elementAt(cnt));
		        if(intRetVal == 0)
		        {
		            strReturn = "TRUE";
		            break;
		        }
		    }
	    }
    
        if (ruleLog.isDebugEnabled())
            System.out.println("method_isOneOf() strReturn: " + strReturn);
        
	    return strReturn;
	}
	
	/**
	 * Creates a calendar that should be equivalent to
	 * the formatted string date value and its mask.
	 * 
	 * If the value is "$today" or the mask is null the current date is returned.
	 * 
	 * @param strValue string representation of a date
	 * @param strMask mask of the date (D, M, Y and C characters)
	 * @return a calendar representation of that string
	 */
	public final Calendar createDate(String strValue,String strMask)
	{
	    // Starts from the current instant, so any field the mask does not set, including the time
	    // of day, keeps its current value.
	    Calendar date = Calendar.getInstance();
	    
        if (ruleLog.isDebugEnabled())
        {
	        System.out.println("BusinessData.createData() strValue: " + strValue);
	        System.out.println("BusinessData.createData() strMask: " + strMask);
        }
        
	    // "$today" matches in any case, and a null mask also returns the current instant whatever
	    // the value is. A null value throws here.
	    if(!strValue.equalsIgnoreCase("$today") && strMask != null)
	    {
    	    StringBuffer day   = new StringBuffer(2);
    	    StringBuffer month = new StringBuffer(2);
    	    StringBuffer year  = new StringBuffer(2);
    	    StringBuffer cent  = new StringBuffer(2);
    	    
    	    int intCnt = 0;
    	    
    	    // Mask and value are read position by position, so the value must be at least as long
    	    // as the mask. Mask characters other than D, M, Y and C, such as separators, skip that
    	    // position of the value.
    	    for(int cnt = 0; cnt < strMask.length(); cnt++)
    	    {
    	        switch(strMask.charAt(cnt))
    	        {
        	        case 'D':
        	        case 'd':
        	            day.append(strValue.charAt(cnt));
        	            break;
        	        case 'M':
        	        case 'm':
        	            month.append(strValue.charAt(cnt));
        	            break;
        	        // Y digits collect in cent and C digits in year. After the loop the C digits
        	        // are put first, so C digits 12 and Y digits 34 give year 1234. A mask with
        	        // only Y characters takes the whole year from them.
        	        case 'Y':
        	        case 'y':
        	            cent.append(strValue.charAt(cnt));
        	            break;
        	        case 'C':
        	        case 'c':
        	            year.append(strValue.charAt(cnt));
        	            break;    	            	            
    	        }
    	    }
    	    year.append(cent);
    	    
            if (ruleLog.isDebugEnabled())
            {
	            System.out.println("BusinessData.createDate() Year:  " + year.toString());
	            System.out.println("BusinessData.createDate() Month: " + month.toString());
	            System.out.println("BusinessData.createDate() Day:   " + day.toString());
            }

	        // Each part must hold digits. A mask without any D, M or year character leaves that
	        // buffer empty, and parseInt throws NumberFormatException. The calendar is lenient, so
	        // month 13 or day 32 rolls into the next year or month instead of failing.
	        date.set(Calendar.YEAR,Integer.parseInt(year.toString()));
	        date.set(Calendar.MONTH,Integer.parseInt(month.toString()) - 1);
	        date.set(Calendar.DATE,Integer.parseInt(day.toString()));
	    
	    }
	    
	    return date;
	}
	
    /**
     * Returns the class name.
     * 
     * @return String
     */
    public String getClassName()
    {
        return clsName;
    }
    
	/**
	 * Masks the date and returns a string of the string value of the date passed in
	 * @param date date passed in for formatting
	 * @param format the format (date mask e.g. mm/dd/yyyy)
	 * @return string value of the date 
	 */	
	public final String formatDate(Date date, String format)
	{
        // There are two modes. If the format holds any '%' code, only the codes are expanded and
        // every other character is copied as is. With no '%', the whole format is used as a
        // SimpleDateFormat pattern, which is the path "MM/d/yyyy" takes.
        int len = format.length();
	    StringBuffer buffer = new StringBuffer(format);
        StringBuffer result = new StringBuffer();
        SimpleDateFormat sdf = null;
        boolean mask = false;
        int n = 0;
        char ch;
        Locale currentLocale = Locale.getDefault();
        TimeZone currentTimeZone = null;

        while (n < len) 
        {
            ch = buffer.charAt(n);
            if (ch == '%') 
            {
                mask = true;
                // Reads past the '%', so a format ending in '%' throws
                // StringIndexOutOfBoundsException.
                ch = buffer.charAt(++n);
                // A '0' after '%' is skipped, so "%0d" gives the same output as "%d".
                if (ch == '0')
                    n++;
                ch = buffer.charAt(n);
                // Month and weekday names follow the default locale.
                sdf = (SimpleDateFormat)
                    DateFormat.getDateTimeInstance(DateFormat.LONG,
                                                   DateFormat.LONG,
                                                   currentLocale);
                switch (ch) 
                {
                    case 'y':
                        sdf.applyPattern("yy");
                        result.append(sdf.format(date));
                        break;
                    case 'Y':
                        sdf.applyPattern("yyyy");
                        result.append(sdf.format(date));
                        break;
                    case 'b':
                        sdf.applyPattern("MMM");
                        result.append(sdf.format(date));
                        break;
                    case 'B':
                        sdf.applyPattern("MMMMM");
                        result.append(sdf.format(date));
                        break;
                    case 'm':
                        sdf.applyPattern("MM");
                        result.append(sdf.format(date));
                        break;
                    case 'd':
                        sdf.applyPattern("dd");
                        result.append(sdf.format(date));
                        break;
                    case 'a':
                        sdf.applyPattern("E");
                        result.append(sdf.format(date));
                        break;
                    case 'A':
                        sdf.applyPattern("EEEEE");
                        result.append(sdf.format(date));
                        break;
                    // An unknown code letter produces no output, and the letter itself is dropped.
                    default:
                        break;
                }
            } 
            else 
            {
                result.append(buffer.charAt(n));
            }
            n++;
        }

        // no '%' codes: use the format as a SimpleDateFormat pattern
        if (mask == false) 
        {
            currentTimeZone = TimeZone.getDefault();
            sdf = (SimpleDateFormat)
                DateFormat.getDateTimeInstance(DateFormat.LONG,
                                               DateFormat.LONG,
                                               currentLocale);
            sdf.setTimeZone(currentTimeZone);
            sdf.applyPattern(format);
            // Drops the characters the loop copied, which in this mode are the raw format text.
            result.setLength(0);
            result.append(sdf.format(date));
        }
        return result.toString();
	}    
}
