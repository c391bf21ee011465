package com.norritec.dg.soa.test.util;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import oracle.xml.jaxp.JXDocumentBuilderFactory;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Helpers for building and searching Oracle XML DOM trees.
 */
public final class XMLUtils {

	private XMLUtils() {
	}


	/**
	 * @return a new, empty, namespace aware XMLDocument made by Oracle's JAXP factory.
	 * @throws ParserConfigurationException if the factory cannot make a document builder.
	 */
	public static XMLDocument newDocument()
			throws ParserConfigurationException {
		// This is Oracle's factory rather than DocumentBuilderFactory.newInstance(), so the cast
		// to XMLDocument below holds.
		DocumentBuilderFactory factory = new JXDocumentBuilderFactory();
		factory.setNamespaceAware(true);
		return (XMLDocument)factory.newDocumentBuilder().newDocument();
	}


	/**
	 * @param parent the element whose direct children are searched.
	 * @param localName the local name of the wanted child element.
	 * @return the first direct child element with the indicated local name, or <code>null</code>
	 * if there is none.
	 */
	public static XMLElement findFirstChildByLocalName(XMLElement parent, String localName) {
		NodeList children = parent.getChildNodes();
		// Only direct children are searched. Text, comments and deeper descendants are skipped,
		// and the prefix and namespace are ignored.
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			// localName must not be null. Elements made without a namespace have a null local
			// name, so they never match.
			if ((child.getNodeType() == Node.ELEMENT_NODE) && localName.equals(child.getLocalName()))
				return (XMLElement)child;
		}
		return null;
	}
}
