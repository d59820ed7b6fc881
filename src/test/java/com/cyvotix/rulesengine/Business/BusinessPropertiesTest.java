/*
 * Loads the test business-properties XML and checks that the root's child elements are keyed by
 * upper-cased name, here ERRORCODES and RATE. Each value is the DOM Node itself, so RATE's text
 * reads back as 1.5.
 */
package com.cyvotix.rulesengine.Business;

import static org.junit.Assert.assertEquals;

import com.cyvotix.rulesengine.TestSupport;

import java.util.Arrays;
import java.util.TreeSet;

import org.junit.Test;
import org.w3c.dom.Node;

public class BusinessPropertiesTest {

    @Test
    public void keysTheRootsChildrenByUpperCaseName() {
        BusinessProperties properties = new BusinessProperties();
        properties.loadBusinessProperties(TestSupport.BUSINESS_PROPERTIES);
        assertEquals(new TreeSet<>(Arrays.asList("ERRORCODES", "RATE")),
                new TreeSet<>(properties.getBusinessPropertiesNodes().keySet()));
        assertEquals("1.5", ((Node) properties.getBusinessPropertiesNodes().get("RATE")).getTextContent());
    }
}
