package com.norritec.dg.soa.test;

import com.oracle.bpel.client.BPELFault;
import com.norritec.dg.soa.test.util.XMLUtils;

import java.util.Random;

import javax.xml.namespace.QName;
import javax.xml.parsers.ParserConfigurationException;

import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.Document;

/**
 * A simulated meter's reading of one Channel: a non-negative value drawn at random when the
 * reading is made.
 */
public class ScalarRead
	extends AbstractRead
{
	/**
	 * All readings share one generator.
	 */
	private static final Random RANDOM = new Random();
	private static final double MAX_VALUE = 100000.0;


	private final double value;


	/**
	 * Constructor. Takes the simulated reading of the channel.
	 * @param channel the channel with which this instance is associated.
	 */
	public ScalarRead(Channel channel) {
		super(channel);
		// nextDouble lies in [0, 1), so the value lies in [0, 100000.0). For example, 0.25 gives
		// 25000.0.
		this.value = RANDOM.nextDouble() * MAX_VALUE;
	}


	/**
	 * {@inheritDoc}
	 * @see #toXML(Document)
	 */
	@Override
	public XMLElement toXML()
			throws BPELFault {
		XMLElement readElem;
		XMLDocument readDoc;
		try {
			readDoc = XMLUtils.newDocument();
			readElem = toXML(readDoc);
			// Appending makes the element the document's root, which callers check through
			// getDocumentElement.
			readDoc.appendChild(readElem);
		} catch (ParserConfigurationException e) {
			// The fault is named after the reading element in the meters namespace.
			throw new BPELFault(new QName(MeterIndex.METER_NS, CHANNELREADING_ELEM_NAME), e);
		}
		return readElem;
	}


	/**
	 * {@inheritDoc}
	 * <p>The value is formatted with the channel's number of decimals.</p>
	 */
	@Override
	public XMLElement toXML(Document doc) {
		XMLElement readElem = (XMLElement)doc.createElementNS(MeterIndex.METER_NS, CHANNELREADING_ELEM_NAME);
		addChannelAttributes(readElem);
		// The channel's decimals set the precision: with 3 the value reads like 12345.678, and
		// with 0 it is digits only.
		readElem.setAttribute("value", getFormatter().format(this.value));
		return readElem;
	}
}
