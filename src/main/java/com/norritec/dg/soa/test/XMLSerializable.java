package com.norritec.dg.soa.test;

import com.oracle.bpel.client.BPELFault;

import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.Document;

/**
 * An object that can be written as an XML element in the meters namespace.
 */
public interface XMLSerializable {

	/**
	 * @return this instance as the root element of a new XMLDocument.
	 * @throws BPELFault if no new document can be made.
	 */
	XMLElement toXML()
			throws BPELFault;


	/**
	 * @param doc the document that owns the new element; the element is not appended to it.
	 * @return this instance as a new element of the indicated document.
	 */
	XMLElement toXML(Document doc);
}
