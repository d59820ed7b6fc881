/*
 * Round-trips XML through RulesEngineUtils' write and load helpers in a temporary folder. It also
 * checks that a parse failure, a missing file and a null document each give null instead of
 * throwing.
 */
package com.cyvotix.rulesengine.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;

public class RulesEngineUtilsTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void parsesWritesAndReadsBackXml() throws Exception {
        Document doc = RulesEngineUtils.createDataDocument("<a><b>1</b></a>");
        File file = new File(dir.getRoot(), "doc.xml");
        RulesEngineUtils.writeXmlToFile(doc, file.getPath());
        assertEquals("1", RulesEngineUtils.loadXmlDocument(file.getPath()).getElementsByTagName("b").item(0).getTextContent());

        RulesEngineUtils.writeToFile("<a>\u00e9\u20ac</a>", file.getPath());
        // é and € survive writeToFile followed by loadXmlDocument, so the two helpers agree on
        // encoding.
        assertEquals("\u00e9\u20ac", RulesEngineUtils.loadXmlDocument(file.getPath()).getDocumentElement().getTextContent());

        RulesEngineUtils.writeToFile("<a><!--note--><b>1</b></a>", file.getPath());
        assertEquals("#comment", RulesEngineUtils.loadXmlDocument(file.getPath()).getDocumentElement().getFirstChild().getNodeName());
        // The single-argument load keeps the comment node, while this flag combination drops it,
        // leaving b as the first child.
        assertEquals("b", RulesEngineUtils.loadXmlDocument(file.getPath(), false, false, true, false)
                .getDocumentElement().getFirstChild().getNodeName());
    }

    @Test
    public void givesNullForWhatItCannotReadOrWrite() {
        // The unclosed b makes the text malformed.
        assertNull(RulesEngineUtils.createDataDocument("<a><b></a>"));
        assertNull(RulesEngineUtils.loadXmlDocument(new File(dir.getRoot(), "missing.xml").getPath()));
        assertNull(RulesEngineUtils.documentToString(null));
    }
}
