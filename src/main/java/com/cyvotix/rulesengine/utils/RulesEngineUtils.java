package com.cyvotix.rulesengine.utils;

import com.cyvotix.rulesengine.logger.RulesLogger;

import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;

public class RulesEngineUtils {

  private static RulesLogger ruleLog = RulesLogger.getInstance();
  private static String clsName = "RulesEngineUtils";

  /**
   * Returns the double value of the string provided.
   *
   * @param value  the string value to transform into a double
   * @return       the double value of the string provided
   */
  public static double getDoubleValue(String value) {
    // Surrounding whitespace is accepted here, but getIntValue rejects it. For example, " 3"
    // throws NumberFormatException there.
    return Double.parseDouble(value);
  }

  /**
   * Returns the int value of the string provided.
   *
   * @param value  the string value to transform into an int
   * @return       the int value of the string provided
   */
  public static int getIntValue(String value) {
    return Integer.parseInt(value);
  }

  /**
   * This method takes an XML string and produces a Document.
   *
   * @param retStr  XML string
   * @return        XML Document
   */
  public static Document createDataDocument(String retStr) {
    final String methodName = "createDataDocument";
    if (ruleLog.isDebugEnabled()) {
      ruleLog.debug("Entered Method", clsName, methodName);
    }
    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
    DocumentBuilder db;
    Document doc = null;
    try {
      // the string may come from outside, so external entities are not resolved
      dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
      dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      db = dbf.newDocumentBuilder();
      ByteArrayInputStream bytein = new ByteArrayInputStream(retStr.getBytes());
      doc = db.parse(bytein);
    } catch (ParserConfigurationException e) {
      ruleLog.error("ParserConfigurationException - " + e.toString(), clsName, methodName);
    } catch (Exception e) {
      ruleLog.error("Exception - " + e.toString(), clsName, methodName);
    }
    // Null is returned on any failure, including a null retStr, so callers must check for it.
    return doc;
  }

  /**
   * This loads the XML from a given file and creates a
   * Document object using the parser factory's default settings,
   * except that external entities are not resolved.
   *
   * @param filename  file that needs to be parsed into an Document object
   * @return          Document object based on the contents of the file
   */
  public static Document loadXmlDocument(String filename) {
    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
    DocumentBuilder db;
    Document doc = null;
    try {
      dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
      dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      db = dbf.newDocumentBuilder();
      doc = db.parse(new FileInputStream(filename));
    } catch (ParserConfigurationException e) {
      // A read or parse failure is logged below; either way null is returned.
      doc = null;
    } catch (Exception e) {
      ruleLog.error("Exception - " + e.toString(), clsName, "loadXmlDocument");
      doc = null;
    }
    return doc;
  }

  /**
   * This loads the XML from a given file and creates a
   * Document object.
   *
   * @param filename            file that needs to be parsed into an Document object
   * @param validate            boolean flag for tuning Document validation on (true)/off(false)
   * @param ignoreWhitespace    boolean flag for tuning Document ignoring element content whitespace on (true)/off(false)
   * @param ignoreComments      boolean flag for tuning Document ignoring elements comments on (true)/off(false)
   * @param mergeCDATASections  boolean flag for tuning Document coalescing (merging of CDATASections) on (true)/off(false)
   * @return                    Document object based on the contents of the file
   */
  public static Document loadXmlDocument(String filename, boolean validate, boolean ignoreWhitespace, boolean ignoreComments, boolean mergeCDATASections) {
    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
    DocumentBuilder db;
    Document doc = null;
    // These settings have to be made before newDocumentBuilder, because the builder takes the
    // factory's configuration when it is created.
    dbf.setValidating(validate);
    dbf.setIgnoringComments(ignoreComments);
    // The parser drops element content whitespace only when it is validating and a DTD defines
    // element-only content, so this flag alone changes nothing.
    dbf.setIgnoringElementContentWhitespace(ignoreWhitespace);
    dbf.setCoalescing(mergeCDATASections);
    try {
      dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
      dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      db = dbf.newDocumentBuilder();
      doc = db.parse(new FileInputStream(filename));
    } catch (ParserConfigurationException e) {
      doc = null;
    } catch (Exception e) {
      ruleLog.error("Exception - " + e.toString(), clsName, "loadXmlDocument");
      doc = null;
    }
    return doc;
  }

  /**
   * Writes an XML Document object to a specified file.
   *
   * @param doc       XML document object
   * @param filename  file to write the XML to
   */
  public static void writeXmlToFile(Document doc, String filename) {
    final String methodName = "writeXmlToFile";
    if (ruleLog.isDebugEnabled()) {
      ruleLog.debug("Entered Method", clsName, methodName);
    }
    // If the document cannot be converted, a null string is passed on. The file has then already
    // been created and opened, so it is left empty, and the resulting NullPointerException is only
    // logged.
    writeToFile(documentToString(doc), filename);
  }

  /**
   * Writes a string to a specified file.
   *
   * @param buf       the string to write into the file specified
   * @param filename  file to write the string to
   */
  public static void writeToFile(String buf, String filename) {
    final String methodName = "writeToFile";
    DataOutputStream dos = null;
    if (ruleLog.isDebugEnabled()) {
      ruleLog.debug("Entered Method", clsName, methodName);
    }
    try {
      File f = new File(filename);
      // This has no effect when the file exists; the FileOutputStream below truncates it either
      // way.
      f.createNewFile();
      dos = new DataOutputStream(new FileOutputStream(f));
      // Written as UTF-8, the encoding that documentToString declares.
      dos.write(buf.getBytes("UTF-8"));
      dos.close();
    } catch (IOException fioe) {
      ruleLog.error("IOException - " + fioe.toString(), clsName, methodName);
    } catch (NullPointerException npe) {
      ruleLog.error("NullPointerException - " + npe.toString(), clsName, methodName);
    } finally {
      try {
        if (dos != null) {
          dos.close();
        }
      } catch (IOException e) {
        ruleLog.error("IOException - " + e.toString(), clsName, methodName);
      }
    }
  }

  /**
   * Converts an XML Document object into a String.
   *
   * @param doc  XML document object
   * @return     XML Document in string format, or null if it could not be converted
   */
  public static String documentToString(Document doc) {
    final String methodName = "documentToString";
    String retVal = null;
    if (ruleLog.isDebugEnabled()) {
      ruleLog.debug("Entered Method", clsName, methodName);
    }
    // A null doc gives null without an error being logged.
    if (doc != null) {
      try {
        OutputFormat fmt = new OutputFormat(doc);
        StringWriter strwr = new StringWriter();
        XMLSerializer serl = new XMLSerializer(strwr, fmt);
        // Only the document element is serialized, so comments or processing instructions outside
        // it are not included.
        serl.serialize(doc.getDocumentElement());
        retVal = strwr.toString();
      } catch (Exception e) {
        ruleLog.error("Error in converting an XML document to text - " + e.getMessage(), clsName, methodName);
      }
    }
    return retVal;
  }
}
