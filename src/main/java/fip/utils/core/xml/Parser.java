/*
 * Walks a DOM document depth-first in pre-order and hands each element it visits to an
 * INodeProcessor before descending into that element's children. Text, comment and other
 * non-element children are skipped. Any exception thrown by the processor stops the walk and
 * propagates to the caller.
 */
package fip.utils.core.xml;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Parser {
	private Document document = null;

	/**
	 * Creates an instance of Parser
	 * @param xmlDocument
	 */
	public Parser(Document xmlDocument) {
		document = xmlDocument;
	}

	/**
	 * @return the document
	 */
	public Document getDocument() {
		return document;
	}

	public void parse(String rootTag, INodeProcessor nodeProcessor) throws Exception {
		// Matches elements at any depth, in document order, not only the document root.
		NodeList list = document.getElementsByTagName(rootTag);

		for (int i = 0; i < list.getLength(); i++) {
			nodeProcessor.process(list.item(i));
			parse(list.item(i), nodeProcessor);
		}
	}

	public void parse(Node node, INodeProcessor nodeProcessor) throws Exception {
		NodeList list = node.getChildNodes();

		for (int i = 0; i < list.getLength(); i++) {
			Node childNode = list.item(i);
			if (childNode != null && childNode.getNodeType() == Node.ELEMENT_NODE) {
				nodeProcessor.process(childNode);
				parse(childNode, nodeProcessor);
			}
		}
	}
}
