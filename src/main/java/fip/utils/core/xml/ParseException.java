package fip.utils.core.xml;

import org.w3c.dom.Node;

public class ParseException extends Exception {
	private static final long serialVersionUID = -5722731046707375756L;
	
	/**
	 * Creates an instance of ParseException
	 * @param message
	 */
	public ParseException(String message) {
		super(message);
	}
	
	/**
	 * Creates an instance of ParseException
	 * @param message
	 * @param e
	 */
	public ParseException(String message, Exception e) {
		super(message, e);
	}
	
	/**
	 * Creates an instance of ParseException
	 * @param node
	 * @param attrName
	 */
	public ParseException(Node node, String attrName) {
		// The message is built from node.getNodeName(), so node must not be null.
		super("Error searching attribute "+attrName+ " in node "+node.getNodeName());
    }

	/**
	 * Creates an instance of ParseException
	 * @param node
	 * @param attrName
	 * @param attrValue
	 */
	public ParseException(Node node, String attrName, String attrValue) {
		// Carries the offending raw value in the message, for example "(value=abc)", to show what
		// failed to parse.
		super("Error parsing attribute " + attrName + " (value=" + attrValue + ")" + " from node " + node.getNodeName());
    }
}
