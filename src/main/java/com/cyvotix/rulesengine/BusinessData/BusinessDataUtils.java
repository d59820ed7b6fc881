package com.cyvotix.rulesengine.BusinessData;

import com.cyvotix.rulesengine.logger.RulesLogger;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A class containing helper functions for use by
 * the classes in this package.
 */
public class BusinessDataUtils {

    /**
     * Unused in this class; the helpers below report parse failures on standard output instead of
     * through the logger.
     */
    private static RulesLogger ruleLog = RulesLogger.getInstance();
    private static String clsName = "BusinessDataUtils";

    /**
     * Converts a string to a double value.
     *
     * @param strValue the string representation of the value.
     * @return the double value.
     */
    protected static double getDoubleValue(String strValue) {
        // Stays 0 when parsing fails, so unparsable or null input cannot be told apart from "0".
        double dblValue = 0;

        try {
            // Double.parseDouble ignores leading and trailing whitespace, so " 2.5 " gives 2.5.
            dblValue = Double.parseDouble(strValue);
        } catch (Exception e) {
            System.out.println("BusinessDataUtils.getDoubleValue() Exception caught: " + e.toString());
        }
        return dblValue;
    }

    /**
     * Converts a string to an integer value.
     *
     * @param strValue the string representation of the value.
     * @return the integer value.
     */
    protected static int getIntValue(String strValue) {
        int nValue = 0;
        try {
            // Unlike the double version, whitespace, decimals and out-of-range values all fail
            // here: " 7", "1.5" and "3000000000" each return 0.
            nValue = Integer.parseInt(strValue);
        } catch (Exception e) {
            System.out.println("BusinessDataUtils.getIntValue() Exception caught: " + e.toString());
        }
        return nValue;
    }

    /**
     * Adds a child node with text value to an existing
     * parent node.
     *
     * @param docOwner      the owner document.
     * @param elemParent    the node to add the child node to.
     * @param strElemName   the child node name.
     * @param strElemValue  the text value of the text node which is a child of the element node.
     */
    protected static void addChildTextNode(Document docOwner,
                                           Element elemParent,
                                           String strElemName,
                                           String strElemValue) {
        // elemParent must belong to docOwner or the DOM rejects the append. The new element goes
        // after existing children, so call order sets sibling order.
        Element elemObj = docOwner.createElement(strElemName);
        Node textNode = docOwner.createTextNode(strElemValue);
        elemObj.appendChild(textNode);
        elemParent.appendChild(elemObj);
    }

}
