/*
 * Loads XML into DOM documents from a path, a class path resource, a file or a stream, and reads
 * typed attribute values from element nodes. Every loader ends up in loadDocument(InputStream),
 * and the numeric readers share getNode for the lookup. Each failure is reported as a
 * ParseException: a missing resource, an I/O or parser error, an absent attribute or an unparsable
 * number. When there is an underlying exception, it is attached as the cause.
 */
package fip.utils.core.xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public final class XMLUtils {
	private XMLUtils() {
	}

	public static String getStrAttribute(Node node, String name) throws ParseException {
		return getStrAttribute(node, name, null);
	}
	/**
	 * Returns defaultValue when the attribute is absent and defaultValue is non-null, so an
	 * empty-string default still counts; with a null default, an absent attribute throws. node
	 * must be an element, because getAttributes yields null for other node types.
	 */
	public static String getStrAttribute(Node node, String name, String defaultValue) throws ParseException {
		NamedNodeMap attributes = node.getAttributes();
		Node param = attributes.getNamedItem(name);
		if (param == null) {
			if(defaultValue != null){
				return defaultValue;
			}
			throw error(String.format("getStrAttribute(node=%s,name=%s,defaultValue=%s)",node,name,defaultValue));
		}
		return param.getNodeValue();
	}
	/**
	 * A missing attribute fails inside getNode. A value that is present but not numeric, such as
	 * "12abc", fails in parseLong and is rethrown with the raw value in the message.
	 */
	public static long getLongAttribute(Node node, String name) throws ParseException {
		String nodeValue = getNode(node, name).getNodeValue();
		try {
			return Long.parseLong(nodeValue);
		} catch (NumberFormatException e) {
			throw error(String.format("getLongAttribute(node=%s,name=%s): value=%s",node,name,nodeValue), e);
		}
	}
	/**
	 * Values outside the short range, for example "40000", also raise NumberFormatException and so
	 * become ParseException.
	 */
	public static short getShortAttribute(Node node, String name) throws ParseException {
		String nodeValue = getNode(node, name).getNodeValue();
		try {
			return Short.parseShort(nodeValue);
		} catch (NumberFormatException ex) {
			throw error(String.format("getShortAttribute(node=%s,name=%s): value=%s",node,name,nodeValue), ex);
		}
	}

	public static double getDoubleAttribute(Node node, String name) throws ParseException {
		String nodeValue = getNode(node, name).getNodeValue();
		try {
			return Double.parseDouble(nodeValue);
		} catch (NumberFormatException ex) {
			throw error(String.format("getDoubleAttribute(node=%s,name=%s): value=%s",node,name,nodeValue), ex);
		}
	}
	public static Document loadDocumentFromResource(String xmlFileName, boolean shouldValidate) throws ParseException {
		// The system class loader is used, not the caller's, so resources visible only to another
		// loader are not found.
		ClassLoader cl = ClassLoader.getSystemClassLoader();
		InputStream inputStream = cl.getResourceAsStream(xmlFileName);
		if (inputStream == null) {
			throw error(String.format(
			"loadDocumentFromResource(xmlFileName=%s,shouldValidate=%s)",xmlFileName,shouldValidate));
		}

		try {
			return loadDocument(inputStream, shouldValidate);
		} finally {
			// The stream is closed here because loadDocument(InputStream) leaves closing to its
			// caller. Close failures are discarded so they cannot replace the parsed result or the
			// original exception.
			try { inputStream.close(); } catch (IOException ignore) { }
		}
	}


	public static Document loadDocument(String xmlFileName, boolean shouldValidate) throws ParseException {
		File xmlFile = new File(xmlFileName);
		// An existing filesystem path wins; only when no such file exists is the same name retried
		// as a class path resource.
		if(xmlFile.exists()) {
			return loadDocumentFromFile(xmlFile, shouldValidate);
		} else {
			return loadDocumentFromResource(xmlFileName, shouldValidate);
		}
	}
	
	public static Document loadDocumentFromFile(File xmlFile, boolean shouldValidate) throws ParseException {
		try {
			try (InputStream inputStream = new FileInputStream(xmlFile)) {
				return loadDocument(inputStream, shouldValidate);
			}
		} catch(IOException e) {
			// Covers failures opening or closing the file; parse errors already arrive as
			// ParseException from loadDocument.
			throw new ParseException(String.format("loadDocumentFromFile(xmlFile=%s,shouldValidate=%s)",xmlFile,shouldValidate), e);
		}
	}
	
	/**
	 * Creates a new org.w3c.dom.Document from an input stream.
	 * @param inputStream InputStream containing the XML Document
	 * @param shouldValidate if true, the parser validates the XML against its DTD.
	 */
	public static Document loadDocument(InputStream inputStream, boolean shouldValidate) throws ParseException {
		// A new factory is made on each call, so settings never carry over between loads.
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setValidating(shouldValidate);
		dbf.setIgnoringComments(true);
		dbf.setIgnoringElementContentWhitespace(true);
		try {
			// external entities are not resolved
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			return dbf.newDocumentBuilder().parse(inputStream);
		} catch (SAXException | IOException | ParserConfigurationException e) {
			throw error(String.format(
			"loadDocument(inputStream=%s,shouldValidate=%s)",inputStream,shouldValidate), e);
		}
	}

	private static Node getNode(Node node, String name) throws ParseException {
		NamedNodeMap attributes = node.getAttributes();
		Node param = attributes.getNamedItem(name);
		if (param == null) {
			throw error(String.format("getNode(node=%s,name=%s)",node,name));
		}
		return param;
	}

	private static ParseException error(String message, Exception e){
		return new ParseException(message, e);
	}
	
	private static ParseException error(String message){
		return new ParseException(message);
	}
}
