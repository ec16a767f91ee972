/*
 * Parses XML held in strings, edits it through the DOM and writes text to disk. Each parsing
 * method builds a fresh parser from newDocumentBuilderFactory, so external entities and DTDs are
 * not loaded. The parsing methods catch their own failures, log them through CLog and return null,
 * and saveDataFile logs its failures instead of throwing. Lookups take a tag name and a zero-based
 * index among all elements with that name anywhere under the root. Edited documents are serialized
 * back to pretty-printed UTF-8 text.
 */
package Common;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSOutput;
import org.w3c.dom.ls.LSSerializer;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class CXml {
	/**
	 * Writes content to a sibling file named filepath plus ".tmp", then moves it over filepath, so
	 * the target is replaced only after the full content has been written. Missing parent
	 * directories are created first. FileWriter uses the platform default charset. Any failure is
	 * logged and not rethrown, so callers cannot tell whether the save happened.
	 */
	public static void saveDataFile(String filepath,String content){
		try{
			File destFile = new File(filepath+".tmp");
			File finalFile = new File(filepath);
			destFile.getAbsoluteFile().getParentFile().mkdirs();
			if(!destFile.exists())
			{
			    boolean didItCreate = destFile.createNewFile();
			    if(!didItCreate){
			    	CLog.log("Could not create file");
			    }
			}
			try (Writer output = new BufferedWriter(new FileWriter(destFile))) {
				output.write(content);
			}
			// REPLACE_EXISTING lets the move overwrite an earlier save of the same path. Without
			// it the second save would fail and leave the .tmp file behind.
			Files.move(destFile.toPath(), finalFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}catch(Exception ex){
			CLog.logStackTrace(ex);
		}
    }
	
	// Parser factory that does not resolve external entities or DTDs
	private static DocumentBuilderFactory newDocumentBuilderFactory(){
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// The three features share one try, so if one is rejected, the features after it in the
		// list are not set either.
		try{
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		}catch(ParserConfigurationException e){
			CLog.passiveLog("XML Error: " + e.toString());
		}
		dbf.setXIncludeAware(false);
		return dbf;
	}
	
	/**
	 * Returns the text of the first child of the itemNum-th element named field, or null. For
	 * example, with field "a" and itemNum 1 on <r><a>x</a><a>y</a></r> the result is "y". An index
	 * past the last match or an empty element like <a/> produces a NullPointerException, which the
	 * generic catch logs before null is returned.
	 */
	public static String parseXMLString(String rawxml,String field,int itemNum){
    	String result = null;
    	try{
    		DocumentBuilderFactory dbf = newDocumentBuilderFactory();
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document dom = db.parse(new InputSource(new StringReader(rawxml)));
    		Element docEle = dom.getDocumentElement();
    		result = docEle.getElementsByTagName(field).item(itemNum).getFirstChild().getNodeValue();	
    	}catch(SAXException ex){
    		CLog.log("Parsing SAX Error: "+ex.toString());
    	}catch(Exception ex){
    		CLog.passiveLog("Unknown Error ("+field+"field missing?): " + ex.toString());
    	}
    	
    	return result;
    }
	
	/**
	 * Returns the itemNum-th element named field as indented markup without an XML declaration, as
	 * produced by nodeToString, or null if parsing fails.
	 */
	public static String parseXMLNode(String rawxml,String field,int itemNum){
    	String result = null;
    	try{
    		DocumentBuilderFactory dbf = newDocumentBuilderFactory();
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document dom = db.parse(new InputSource(new StringReader(rawxml)));
    		Element docEle = dom.getDocumentElement();
    		Node nd = docEle.getElementsByTagName(field).item(itemNum);
    		
    		result = nodeToString(nd);
    		
    	}catch(SAXException ex){
    		CLog.passiveLog("Parsing SAX Error: "+ex.toString());
    		CLog.logStackTrace(ex);
    	}catch(Exception ex){
    		CLog.passiveLog("Unknown Error: " + ex.toString());
    		CLog.logStackTrace(ex);
    	}
    	
    	return result;
    }	
	
	/**
	 * Parses the whole string into a DOM Document. It returns null on any failure, after logging
	 * it.
	 */
	public static Document getXMLDocument(String xmlString){
    	Document doc = null;
    	DocumentBuilderFactory factory = newDocumentBuilderFactory();
    	try {
			DocumentBuilder builder = factory.newDocumentBuilder();
			doc = builder.parse(new InputSource(new StringReader(xmlString)));
		} catch (ParserConfigurationException e) {
			CLog.passiveLog("XML Error: " + e.toString());
			CLog.logStackTrace(e);
		} catch (SAXException e) {
			CLog.passiveLog("XML Error: " + e.toString());
			CLog.logStackTrace(e);
		} catch (IOException e) {
			CLog.passiveLog("XML Error: " + e.toString());
			CLog.logStackTrace(e);
		} catch (TransformerFactoryConfigurationError e){
			CLog.passiveLog("XML Error: " + e.toString());
		} catch (Exception e) {
			CLog.log("Error getting xml adjustment contents: " + e.toString());
			CLog.logStackTrace(e);
		}
    	    	
    	return doc;
    }
	
	/**
	 * The marked value is inserted as is, without escaping, so it must already be valid XML
	 * character content.
	 */
	public static String generateMarkedXML(String marked){
		String data = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\" ?><data>";
		data+="<marked>"+marked+"</marked>";
		data+="</data>";
		return data;
	}
	
	/**
	 * Replaces the itemNum-th field element with a new one holding value as a text node, which
	 * escapes special characters. The new element is always appended at the end of the root, so
	 * order can change: on <r><a/><b/></r> with field "a" the result is <r><b/><a>value</a></r>.
	 * If no element has that index, an element is still added. It returns the serialized document
	 * or null on failure.
	 */
	public static String updateXMLFile(String rawxml,String field,int itemNum,String value){
    	String result = null;
    	try{
    		DocumentBuilderFactory dbf = newDocumentBuilderFactory();
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document dom = db.parse(new InputSource(new StringReader(rawxml)));
            Element docEle = dom.getDocumentElement();   		
    		if(!(docEle.getElementsByTagName(field) == null))
        		if(docEle.getElementsByTagName(field).getLength() > itemNum){
        			//get node and remove it
        			docEle.removeChild(docEle.getElementsByTagName(field).item(itemNum));
        		}
    		Element newNode = dom.createElement(field);
    		newNode.appendChild(dom.createTextNode(value));		
    		docEle.appendChild(newNode);
    		DOMImplementationLS domImplementation = (DOMImplementationLS) dom.getImplementation();
    		LSSerializer lsSerializer=domImplementation.createLSSerializer();
    		// The serializer's DOM configuration is set to indent the output. The LSOutput
    		// encoding below is set to UTF-8.
    		lsSerializer.getDomConfig().setParameter("format-pretty-print", true);
    		LSOutput lsOutput =  domImplementation.createLSOutput();
    		lsOutput.setEncoding("UTF-8");
    		Writer stringWriter = new StringWriter();
    		lsOutput.setCharacterStream(stringWriter);
    		lsSerializer.write(dom, lsOutput);
    		result = stringWriter.toString();
    	}catch(SAXException ex){
    		CLog.passiveLog("Parsing SAX Error: "+ex.toString());
    		CLog.logStackTrace(ex);
    	}catch(Exception ex){
    		CLog.passiveLog("Unknown Error: " + ex.toString());
    		CLog.logStackTrace(ex);
    	}
    	
    	return result;
    }
	
	/**
	 * Deep-imports every top-level child of docFrom, normally its root element, into a parse of
	 * rawxml. Each import is appended as the last child of rawxml's root element. It returns the
	 * combined document serialized like updateXMLFile, or null on failure.
	 */
	public static String addNodes(String rawxml,Document docFrom){
    	String result = null;
    	try{
    		DocumentBuilderFactory dbf = newDocumentBuilderFactory();
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document dom = db.parse(new InputSource(new StringReader(rawxml)));
            NodeList nodes = docFrom.getChildNodes();
            for(int j=0;j<nodes.getLength();j++){
            	// importNode is needed because nodes owned by docFrom cannot be appended to a
            	// different document directly. The import creates copies owned by dom.
            	Node newNode = dom.importNode(nodes.item(j), true);
                dom.getDocumentElement().appendChild(newNode);
            }
            
    		DOMImplementationLS domImplementation = (DOMImplementationLS) dom.getImplementation();
    		LSSerializer lsSerializer=domImplementation.createLSSerializer();
    		lsSerializer.getDomConfig().setParameter("format-pretty-print", true);
    		LSOutput lsOutput =  domImplementation.createLSOutput();
    		lsOutput.setEncoding("UTF-8");
    		Writer stringWriter = new StringWriter();
    		lsOutput.setCharacterStream(stringWriter);
    		lsSerializer.write(dom, lsOutput);
    		result = stringWriter.toString();
    	}catch(SAXException ex){
    		CLog.passiveLog("Parsing SAX Error: "+ex.toString());
    		CLog.logStackTrace(ex);
    	}catch(Exception ex){
    		CLog.passiveLog("Unknown Error: " + ex.toString());
    		CLog.logStackTrace(ex);
    	}
    	
    	return result;
    }
	
		
	/**
	 * Serializes one node with indentation and no declaration. On a TransformerException it
	 * returns whatever was written before the failure, which may be empty, instead of null.
	 */
	private static String nodeToString(Node node){
		StringWriter sw = new StringWriter();
		try {
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			t.setOutputProperty(OutputKeys.INDENT, "yes");
			t.transform(new DOMSource(node), new StreamResult(sw));
		}catch(TransformerException te){
			System.out.println("nodeToString Transformer Exception");
		}
		return sw.toString();
	}
	
	/**
	 * Returns the value of the named attribute on the itemNum-th field element. A missing element
	 * or attribute causes a NullPointerException, which the last catch logs before null is
	 * returned.
	 */
	public static String getXMLFieldAttribute(String rawxml, String field, int itemNum, String attribute) {
        String result = null;
        try {
        	CLog.passiveLog("Parsing xml string for attribute: "+attribute);
        	DocumentBuilderFactory dbf = newDocumentBuilderFactory();
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document dom = db.parse(new InputSource(new StringReader(rawxml)));
            Element docEle = dom.getDocumentElement();
            
            result = docEle.getElementsByTagName(field).item(itemNum).getAttributes().getNamedItem(attribute).getNodeValue();
            
        } catch (SAXException ex) {
        	CLog.logStackTrace(ex);
        	CLog.log("Parsing SAX Error: " + ex.toString());
        } catch (IOException ex) {
        	CLog.logStackTrace(ex);
        	CLog.log("Parsing IO Error: " + ex.toString());
        } catch (ParserConfigurationException ex) {
        	CLog.logStackTrace(ex);
        	CLog.log("Parsing Config Error: " + ex.toString());
        } catch (Exception e) {
        	CLog.logStackTrace(e);
        }
        return result;
    }
}
