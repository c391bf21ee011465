package com.norritec.dg.soa.test;

import java.io.StringReader;

import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLElement;

/**
 * Parses small XML strings for the tests; elements are written in the meters namespace.
 */
final class TestXml {

	/**
	 * This declares the default namespace, so unprefixed test elements fall in the meters
	 * namespace.
	 */
	static final String NS = " xmlns='" + MeterIndex.METER_NS + "'";

	private TestXml() {
	}

	/**
	 * @return the root element of the parsed text.
	 */
	static XMLElement parse(String xml) throws Exception {
		DOMParser parser = new DOMParser();
		parser.parse(new StringReader(xml));
		return (XMLElement)parser.getDocument().getDocumentElement();
	}

	/**
	 * @return a Meter element in the meters namespace with the given attributes and content.
	 */
	static XMLElement meter(String attributes, String content) throws Exception {
		// An empty attribute string leaves a trailing space in the start tag, which is still
		// well-formed XML.
		return parse("<Meter" + NS + " " + attributes + ">" + content + "</Meter>");
	}
}
