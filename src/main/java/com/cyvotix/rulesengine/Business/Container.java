/*
 * Resolves rule-engine tags against a DOM input tree and dispatches method and action calls for an
 * abstract container. The constructor registers each child of the input root as a named data
 * group. getDataValue turns a tag into a value by first trying literals, "$" tokens and a value
 * cache, then checking the tag against group names and reading the text of a matching child
 * element. getMethodValue and getActionsValue parse a call string into a name and resolved
 * parameters and pass them to the subclass's callMethod. setFieldInContainer writes values back
 * into the group nodes.
 */
package com.cyvotix.rulesengine.Business;

import com.cyvotix.rulesengine.logger.RulesLogger;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class Container
{
  private static RulesLogger ruleLog = RulesLogger.getInstance( );
  private static String clsName = "Container";
  
  /**
   * Maps a group name to its DOM node; the key "container" always holds the root itself.
   */
  protected Hashtable dataGroups;
  /**
   * Maps a resolved tag to its value for the life of the object; InitialiseRuleTransactionaldata
   * does not clear it, so values persist across rules.
   */
  protected Hashtable cashedData;
  /**
   * Group names in document order; a repeated element name is added once per occurrence, while
   * dataGroups keeps only the last node for it.
   */
  protected Vector validContainerTagNames;
  
  /**
   * None of these output nodes are assigned in this class, but setFieldInContainer creates
   * elements with resultDoc, so resultDoc must be set before any new field is added.
   */
  protected Document resultDoc;
  protected Element resultElement;
  protected Element lobsUpdate;
  protected Element engineUpdate;
  protected Element updateFields;
  protected Element rulesRejections;
  protected Element outputData;
  protected Element rules;
  protected Node errorCodes;
  /**
   * Current rule name, passed as context to most log calls.
   */
  protected String rule;

  public Container( Node data )
  {
    String methodName = "Container";
    if( ruleLog.isDebugEnabled( ) )
    {
      System.out.println( "Container.Container()" );
      ruleLog.debug( "Entered Method: " + methodName, clsName, methodName );
      ruleLog.debug( "Input Parameter - node:'data'", clsName, methodName );
    }

    dataGroups = new Hashtable( );
    cashedData = new Hashtable( );
    validContainerTagNames = new Vector( );
    
    // The groups are the children of the first child of the given node, not of the node itself.
    Node root = data.getFirstChild( );
    NodeList childNodes = root.getChildNodes( );

    dataGroups.put( "container", root );
    for( int i = 0; i < childNodes.getLength( ); i++ )
    {
      Node group = childNodes.item( i );
      String groupName = group.getNodeName( );
      
      if( ruleLog.isDebugEnabled( ) )
      {
          System.out.println( "Node Type: " + group.getNodeName( ) );
      }

      // Only text nodes are skipped; comments and other non-element nodes are registered as groups
      // under their DOM names.
      if( !groupName.equalsIgnoreCase( "#text" ) )
      {
        if( ruleLog.isDebugEnabled( ) )
        {
            System.out.println( "Container() validContainerTagNames.add( s1 ): " + groupName );
        }
          
        validContainerTagNames.add( groupName );
        if( ruleLog.isDebugEnabled( ) )
        {
          System.out.println( "Container() Adding Node Group: " + groupName );
        }
        dataGroups.put( groupName, group );
        
        if( ruleLog.isInternalEnabled( ) )
          ruleLog.debug( "Adding Node Group:'" + groupName + "'", clsName, methodName );
      }
    }
  }

  public Container( )
  {
    String methodName = "Container";
    if( ruleLog.isInternalEnabled( ) )
    {
      ruleLog.debug( "Entered Method - no parameters", clsName, methodName );
    }
  }

  protected abstract String callMethod( String methodName, Vector parameters );
  public abstract void addRuleRejectionCode( String rejectionCode, String ruleName, String condition, String calculations );
  public abstract String getLastCalculationValues( );
  
  /**
   * Only sets the log context; a null name becomes "", other names are trimmed.
   */
  public void InitialiseRuleTransactionaldata( String ruleName )
  {
    String methodName = "InitialiseRuleTransactionaldata";
    if( ruleLog.isInternalEnabled( ) )
    {
      ruleLog.debug( "Entered Method: " + methodName, clsName, methodName );
      ruleLog.debug( "Input Parameter - ruleName:'" + ruleName + "'", clsName, methodName );
    }
    
    if( ruleName != null )
    {
      rule = ruleName.trim( );
    }
    else
    {
    	rule ="";
    }
  }

  /**
   * Returns a value, never null: the unquoted literal, the "$" token unchanged, a cached value,
   * the text of a matching element, or "" when nothing matches.
   */
  public String getDataValue( String tag )
  {
    String methodName = "getDataValue";
    String strValue = "NULL";
    // Checked before quotes are stripped, because trimQuotes removes the quote that marks a
    // literal.
    boolean literal = isLiteral( tag );
    
    if( ruleLog.isDebugEnabled( ) )
    {
        System.out.println( "Container.getDataValue() Parameter: "+tag );
    }

    String trimedQuotes = trimQuotes( tag );

    if( literal )
    {
        if( ruleLog.isDebugEnabled( ) )
        {
            System.out.println( "Container.getDataValue() Return Literal Value: "+trimedQuotes );
        }
    	return trimedQuotes;//trimed quotes
    }

    if( trimedQuotes.startsWith( "$" ) )
    {
        if( ruleLog.isDebugEnabled( ) )
        {
            System.out.println( "Container.getDataValue() Return $Value: "+trimedQuotes );
        }
      return trimedQuotes;
    }
    
    if( ruleLog.isInternalEnabled( ) )
    {
      ruleLog.debug( "Entered Method: " + methodName, clsName, methodName, rule );
      ruleLog.debug( "Input Parameter - tag:'" + trimedQuotes + "'", clsName, methodName, rule );
    }
    
    // The cache signals a miss with "NULL", compared case-insensitively here, so misses fall
    // through to the DOM lookup.
    strValue = getDataFromCashe( trimedQuotes );

    if( ruleLog.isDebugEnabled( ) )
    {
        System.out.println( "Container.getDataValue() strValue: "+strValue );
    }

    if( !strValue.equalsIgnoreCase( "NULL" ) )
    {
      if( ruleLog.isInternalEnabled( ) )
      {
        ruleLog.debug( "!strValue.equalsIgnoreCase( NULL )", clsName, methodName, rule );
        ruleLog.debug( "'strValue: '" + strValue + "'", clsName, methodName, rule );
      }
      
      if( ruleLog.isDebugEnabled( ) )
      {
          System.out.println( "Container.getDataValue() Return Value: "+strValue );
      }
      return strValue;
    }
    
    String strTmp = trimedQuotes;
    String strTag = null;
    String strName = null;
    String strGroupName = null;
    boolean tagFound = false;

    ruleLog.debug( "strTmp: " + strTmp, clsName, methodName, rule );
    // --------- Get a validated list of the Container Tags 
    // --------- This is used to test for valid tags that can be
    // --------- referenced through the RulesEngine.
    if( !strTmp.startsWith( "*" ) )
    {
        if( ruleLog.isDebugEnabled( ) )
        {
            System.out.println( "Container.getDataValue() validContainerTagNames.size(): "+ String.valueOf( validContainerTagNames.size( )) );
        }

        Enumeration e = validContainerTagNames.elements( );
        while( e.hasMoreElements( ) )
        {
            strTag = (String)e.nextElement( );
            
            if( ruleLog.isDebugEnabled( ) )
            {
              System.out.println( "Container.getDataValue() strTmp: "+strTmp );        
              System.out.println( "Container.getDataValue() strTag: "+strTag );        
              ruleLog.debug( "strTag: " + strTag, clsName, methodName, rule );        
            }
            // This is a substring test, so a group name anywhere in the tag counts, e.g. group
            // "order" validates "order.total" but also "preorder".
            if( strTmp.indexOf( strTag ) != -1 )
            {
                if( ruleLog.isInternalEnabled( ) )
                {
                    ruleLog.debug( "Valid Tag: '" + strTag + "' found in' tag: '" + strTmp + "'", clsName, methodName, rule );
                }
                
                if( ruleLog.isDebugEnabled( ) )
                {
                    System.out.println( "Container.getDataValue() Valid Tag: '" + strTag + "' found in' tag: '" + strTmp + "'" );
                }                
              tagFound = true;
              break;
            }
        }
    }
    else
    {
      tagFound = true;
    }

    // --------- No known group tag in the name: cache and return an empty value.
    if( tagFound == false )
    {
      if( ruleLog.isDebugEnabled( ) )
      {
        System.out.println( "Container.getDataValue() !flag: strName: " + trimedQuotes );
      }

      if( ruleLog.isInternalEnabled( ) )
      {
        ruleLog.debug( "!flag: strName: '" + trimedQuotes + "'", clsName, methodName, rule );
      }
      
      // The value is still "", but it is cached under "0.0" instead of "0".
      if( trimedQuotes.equalsIgnoreCase( "0" ) )
      {
        trimedQuotes = "0.0";
      }
      
      strValue = "";
      putDataToCashe( trimedQuotes, strValue );
      
      if( ruleLog.isDebugEnabled( ) )
      {
          System.out.println( "Container.getDataValue() Return Value: "+strValue );
      }

      return strValue;
    }

    int iDotPos = trimedQuotes.indexOf( "." );

    // Splits at the first dot only: "order.item.qty" gives group "order" and name "item.qty"; a
    // tag without a dot, or starting with one, is looked up among the root's children.
    if( iDotPos > 0 )
    {
      strGroupName = trimedQuotes.substring( 0, iDotPos );
      strName = trimedQuotes.substring( iDotPos + 1, trimedQuotes.length( ) );
    }
    else
    {
      strGroupName = "container";
      strName = trimedQuotes;
    }

    if( ruleLog.isDebugEnabled( ) )
    {
        System.out.println( "Container.getDataValue() Group Name: '" + strGroupName + "' Variable Name: '" + strName + "'" );
    }
    
    if( ruleLog.isInternalEnabled( ) )
    {
      ruleLog.debug( "Group Name:'" + strGroupName + "' Variable Name: '" + strName + "'", clsName, methodName, rule );
    }
    
    // The "*.name" form searches all groups for "name". Hashtable key order is unspecified, so
    // when several groups hold the name, which one is used is not defined. A hit rewrites the
    // cache key to "group.name"; on a total miss the key stays "*.name" and the value becomes "".
    if( strTmp.startsWith( "*" ) )
    {
      // Search every data group for the variable; the first group holding a value wins
      for( Enumeration enumeration = dataGroups.keys( ); enumeration.hasMoreElements( ); )
      {
        strGroupName = ( String )enumeration.nextElement( );
        if( ruleLog.isDebugEnabled( ) )
          System.out.println( "Container.getDataValue() GroupName: " + strGroupName + " VarName: " + strName );
        strValue = getNodeValue( strGroupName, strName );

        if( strValue != null && strValue.compareToIgnoreCase("null") != 0 )
        {
          trimedQuotes = strGroupName + "." + strName;
          break;
        }
      }
    }
    else
    {
      strValue = getNodeValue( strGroupName, strName );
    }

    // getNodeValue never returns null, so trim is always safe here; a "NULL" miss then becomes "".
    strValue = strValue.trim( );

    if( strValue.equalsIgnoreCase( "null" ) )
    {
      strValue = "";
    }

    if( ruleLog.isDebugEnabled( ) )
        System.out.println( "Container.getDataValue() putDataToCashe( "+trimedQuotes+", "+strValue+" )" );

    putDataToCashe( trimedQuotes, strValue );

    if( ruleLog.isInternalEnabled( ) )
    {
      ruleLog.debug( "Returning Value:'" + strValue + "' (Tag Name:'" + trimedQuotes + "')", clsName, methodName, rule );
    }
    
    if( ruleLog.isDebugEnabled( ) )
    {
        System.out.println( "Container.getDataValue() Return Value: "+strValue );
    }

    return strValue;
  }

  // Adds a field to the given data group, or updates it if it already exists
  public void setFieldInContainer( String fieldName, String value, String dataGroup )
  {
    String methodName = "setFieldInContainer";
    
    if( ruleLog.isDebugEnabled( ) )
      System.out.println( "Container.setFieldInContainer() s: " + fieldName + " s1: " + value + " s2: " + dataGroup );
    
    if( ruleLog.isInternalEnabled( ) )
    {
      ruleLog.debug( "Entered Method: " + methodName, clsName, methodName, rule );
      ruleLog.debug( "Input Parameter 1 - fieldName:'" + fieldName + "'", clsName, methodName, rule );
      ruleLog.debug( "Input Parameter 2 - value:'" + value + "'", clsName, methodName, rule );
      ruleLog.debug( "Input Parameter 3 - dataGroup:'" + dataGroup + "'", clsName, methodName, rule );
    }

    // dataGroup must be a registered group name, otherwise group is null and the cast chain fails.
    Node group = ( Node )dataGroups.get( dataGroup );
    Element groupElement = ( Element )group;
    // getElementsByTagName searches all descendants, so an existing field nested deeper in the
    // group is updated rather than a new direct child being added.
    NodeList nodelist = groupElement.getElementsByTagName( fieldName );
    if( nodelist.getLength( ) == 0 )
    {
      Element field = resultDoc.createElement( fieldName );
      field.appendChild( resultDoc.createTextNode( value ) );
      group.appendChild( field );
    }
    else
    {
      Node field = nodelist.item( 0 );
      // Assumes the existing field already has a text child; only its first child's value is
      // replaced.
      field.getFirstChild( ).setNodeValue( value );
    }
  }
  
  public String getMethodValue( String tag )
  {
    String methodName = "getMethodValue";
    
    if( ruleLog.isDebugEnabled( ) )
        System.out.println( "Container.getMethodValue( "+tag+")" );
    
    if( ruleLog.isInternalEnabled( ) )
    {
      ruleLog.debug( "Entered Method: " + methodName, clsName, methodName, rule );
      ruleLog.debug( "Input Parameter - tag:'" + tag + "'", clsName, methodName, rule );
    }
    
    // Drops a fixed seven-character prefix. E.g. if the rest is "calc a,b", parameters are the
    // resolved values of a and b and callMethod receives "method_calc".
    String strTag = tag.substring( 7 ).trim( );
    Vector vectorParameters = getParameters( strTag );
    String calledMethodName = getMethodName( strTag, vectorParameters );
    
    return callMethod( "method_" + calledMethodName, vectorParameters );
  } 

  /**
   * Example: "x.reject(\"R1\",amount)" is formatted to "reject \"R1\",amount", giving parameters
   * ["R1", value of amount] and calling "action_reject".
   */
  public String getActionsValue( String tag )
  {
    String methodName = "getActionsValue";
    
    if( ruleLog.isDebugEnabled( ) )
        System.out.println( "Container.getActionsValue() s: "+tag );
    
    if( ruleLog.isInternalEnabled( ) )
    {
      ruleLog.debug( "Entered Method: " + methodName, clsName, methodName, rule );
      ruleLog.debug( "Input Parameter - tag:'" + tag + "'", clsName, methodName, rule );
    }
    
    String methodTag = formatActionTag( tag );
    Vector methodParameters = getParameters( methodTag );
    String fullMethodName = "action_" + getMethodName( methodTag, methodParameters );
    String methodValue = callMethod( fullMethodName, methodParameters );
    
    if( ruleLog.isInternalEnabled( ) )
    {
      ruleLog.debug( "Method:'" + fullMethodName + "' Return Value:'" + methodValue + "'", clsName, methodName, rule );
    }
    
    return methodValue;
  }

  public Document getResult( )
  {
    String methodName = "getResult";
    if( ruleLog.isInternalEnabled( ) )
      ruleLog.debug( "Entered Method: " + methodName, clsName, methodName );
    
    return resultDoc;
  }

  /**
   * Any parse failure, including null input, yields 0.
   */
  protected int getIntValue( String tag )
  {
    int val = 0;
    try
    {
      val = Integer.parseInt( tag );
    }
    catch( Exception e )
    {
      System.out.println( "Container.getIntValue() Exception caught: " + e.toString( ) );
    }
    return val;
  }

  /**
   * Any parse failure, including null input, yields 0.0.
   */
  protected double getDoubleValue( String tag )
  {
    double val = 0.0;
    
    try
    {
      val = Double.parseDouble( tag );
    }
    catch(Exception e)
    {
      System.out.println("Container.getDoubleValue() Exception caught: "+e.toString());
    }
    
    return val;
  }

  /**
   * Returns the sentinel "NULL" when the key is absent; a cached "" is returned as "".
   */
  protected String getDataFromCashe( String key )
  {
    String methodName = "getDataFromCashe";
    
    if( ruleLog.isInternalEnabled( ) )
    {
      ruleLog.debug( "Entered Method: " + methodName, clsName, methodName, rule );
      ruleLog.debug( "Input Parameter 1 - dataTag:'" + key + "'", clsName, methodName, rule );
    }
    
    String val = "NULL";

    if( cashedData.containsKey( key ) )
    {
      val = ( String )cashedData.get( key );
      
      if( ruleLog.isInternalEnabled( ) )
      {
        ruleLog.debug( "Value found in cache:'" + val + "'", clsName, methodName, rule );
      }
    }
    return val;
  }

  protected String formatActionTag( String tag )
  {
    String formatedTag = tag.trim( );
    
    // Everything up to and including the first dot is dropped; with no dot, indexOf gives -1 and
    // the whole tag is kept.
    formatedTag = formatedTag.substring( formatedTag.indexOf( "." ) + 1 ).trim( );
    // Parentheses become spaces so that the space separating name and arguments is what
    // getParameters splits on.
    formatedTag = formatedTag.replace( '(', ' ' ).replace( ')', ' ' ).trim( );

    return formatedTag;
  }

  /**
   * With null parameters the whole tag (minus a leading dot) is the name; otherwise the name is
   * the text before the first space.
   */
  protected String getMethodName( String tag, Vector parameters )
  {
    String methodName = "getMethodName";
    
    int iSpace = tag.indexOf( " " );
    
    if( ruleLog.isInternalEnabled( ) )
    {
      ruleLog.debug( "Entered Method: " + methodName, clsName, methodName, rule );
      ruleLog.debug( "Input Parameter - tag:'" + tag + "'", clsName, methodName, rule );
    }
    
    if( tag.startsWith( "." ) )
    {
      tag = tag.substring( 1 );
    }
    if( parameters == null )
    {
      return tag;
    }
    else
    {
      return tag.substring( 0, iSpace );
    }
  }

  /**
   * Returns null when the tag has no space, i.e. a call without arguments. Otherwise the text
   * after the first space is split on every comma, including commas inside quoted literals. Each
   * piece is resolved through getDataValue, so the vector holds values, not names, and those
   * lookups fill the cache.
   */
  protected Vector getParameters( String tag )
  {
    String methodName = "getParameters()";
    
    String value = null;
    Vector parameters = null;
    String strTag = tag.trim( );
    int iSpace = strTag.indexOf( " " );
    
    if( ruleLog.isDebugEnabled( ) )
        System.out.println( "Container.getParameters( "+tag+" )" );
    
    if( ruleLog.isInternalEnabled( ) )
    {
      ruleLog.debug( "Entered Method: " + methodName, clsName, methodName, rule );
      ruleLog.debug( "Input Parameter 1 - tag: '" + tag + "'", clsName, methodName, rule );
    }

    if( iSpace != -1 )
    {
      parameters = new Vector( );
      strTag = tag.substring( iSpace + 1 ).trim( );
      int iComma = strTag.indexOf( "," );
      
      if( ruleLog.isDebugEnabled( ) )
          System.out.println( "Container.getParameters() 1. Parameter: ["+strTag+"]" );

      if( iComma == -1 )
      {
        if( ruleLog.isDebugEnabled( ) )
            System.out.println( "Container.getParameters() 2. Parameter: "+strTag );

        value = getDataValue( strTag );
        parameters.add( value );
        
        if( ruleLog.isDebugEnabled( ) )
            System.out.println( "Container.getParameters() 2a. strValue: "+value );
      }
      else
      {
        // Each pass takes the text before the next comma; the loop exits with the last piece,
        // after the final comma, still in strTag, which is resolved below.
        do
        {
          String strPar = strTag.substring( 0, iComma );

          if( ruleLog.isDebugEnabled( ) )
              System.out.println( "Container.getParameters() 3. Parameter: "+strPar );

          value = getDataValue( strPar );
          parameters.add( value );

          if( ruleLog.isDebugEnabled( ) )
              System.out.println( "Container.getParameters() 3a. strValue: "+value );

          strTag = strTag.substring( iComma + 1 );
          iComma = strTag.indexOf( "," );
        }
        while( iComma != -1 );

        if( ruleLog.isDebugEnabled( ) )
            System.out.println( "Container.getParameters() 4. Parameter: "+strTag );

        value = getDataValue( strTag );
        parameters.add( value );
      
        if( ruleLog.isDebugEnabled( ) )
            System.out.println( "Container.getParameters() 4a. strValue: "+value );
      }
    }
    return parameters;
  }

  protected void putDataToCashe( String key, String val )
  {
    String methodName = "putDataToCashe";
    
    if( ruleLog.isDebugEnabled( ) )
        System.out.println( "Container.putDataToCashe( "+key+", "+val+" )" );

    if( ruleLog.isInternalEnabled( ) )
    {
      ruleLog.debug( "Entered Method: " + methodName, clsName, methodName, rule );
      ruleLog.debug( "Input Parameter Name:'" + key + "' Value: " + val, clsName, methodName, rule );
    }
    
    // Hashtable rejects null keys and values, so callers must pass non-null strings; getDataValue
    // always does.
    cashedData.put( key, val );
  }

  public String getClassName( )
  {
    // Always "Container", even for subclasses, because the field is private and static.
    return clsName;
  }

  /**
   * Returns "NULL" when the group is unknown or no matching element with text exists.
   */
  protected String getNodeValue( String groupName, String varName )
  {
    Object nodeObj = dataGroups.get( groupName );
    String value = "NULL";
    
    if( ruleLog.isDebugEnabled( ) )
        System.out.println( "Container.getNodeValue() GroupName: "+groupName+" Name: "+varName );

    if( nodeObj != null )
    {
      value = findElementValue( ( Node )nodeObj, varName );
    }
    else
    {
      if( ruleLog.isDebugEnabled( ) )
      {
          System.out.println( "No variable node found for groupName: " + groupName );
      }
        
    }

    if( ruleLog.isDebugEnabled( ) )
    {
        System.out.println( "Container.getNodeValue() Return: "+value );
    }

    return value;
  }

  /**
   * Prints each non-text child's name and trimmed text only when debug is on; any exception is
   * printed and swallowed.
   */
  private final void dumpNodes( Node node )
  {
    NodeList nodes = node.getChildNodes( );
    String name = null;
    String value = null;

    name = node.getNodeName( );
    
    if( ruleLog.isDebugEnabled( ) )
        System.out.println("container.dumpNodes() Node Name:  "+name);

    try
    {
      for( int i = 0; i < nodes.getLength( ); i++ )
      {
        Node n = nodes.item( i );
        name = n.getNodeName( );
        value = n.getNodeValue( );

        if( !name.equalsIgnoreCase( "#text" ) )
        {        
          Node firstChild = n.getFirstChild( );
          if( firstChild != null )
          {
          	value = firstChild.getNodeValue( ).trim( ); 
          }
          if( ruleLog.isDebugEnabled( ) )
          {
              System.out.println( "Container.dumpNodes() Node Name:  "+name );
              System.out.println( "Container.dumpNodes() Node Value: "+value );
          }
        }
      }
    }
    catch( Exception e )
    {
        System.out.println("Exception caught in Container.dumpNodes(): "+e.toString());
    }
  }

  /**
   * Searches direct children only, with a case-sensitive exact name match. A matching element with
   * no child is skipped and later siblings of the same name are still tried; the first with a
   * child returns its trimmed value.
   */
  private final String findElementValue( Node node, String tag )
  {
    NodeList nodes = node.getChildNodes( );
    String value = "NULL";
    String name = null;

    if( ruleLog.isDebugEnabled( ) )
        System.out.println( "Container.findElementValue() "+tag );

    for( int i = 0; i < nodes.getLength( ); i++ )
    {
      Node n = nodes.item( i );
      name = n.getNodeName( ).trim( );

      if( !name.equalsIgnoreCase( "#text" ) && ( tag.compareTo( name ) == 0 ) )
      {
        Node firstChild = n.getFirstChild( );
        if( firstChild != null )
        {
          if( ruleLog.isDebugEnabled( ) )
            System.out.println( "node2.getNodeValue().trim()" );
          value = firstChild.getNodeValue( ).trim( );
          
          if( ruleLog.isDebugEnabled( ) )
          {
              System.out.println("Container.findElementValue() Return: "+value);
          }

          return value;
        }
      }
    }

    if( ruleLog.isDebugEnabled( ) )
    {
        System.out.println("Container.findElementValue() Return: "+value);
    }
    
    return value;
  }

  private final String trimQuotes( String text )
  {
    // Every double quote, including inner ones, becomes a space before trimming, so "\"a\"b\""
    // yields "a b".
    return text.replace( '"', ' ' ).replace( '"', ' ' ).trim( );
  }

  /**
   * True only when the first non-whitespace character is a double quote; an empty or blank tag is
   * not a literal.
   */
  private final boolean isLiteral( String tag )
  {
	  boolean literal = false;

    String tmp = tag.trim( );
    if( tmp.length( ) > 0 )
    {
      literal = tmp.charAt( 0 ) == '"';
    }
    return literal;
  }
}
