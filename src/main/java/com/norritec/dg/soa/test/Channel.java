package com.norritec.dg.soa.test;

import com.oracle.bpel.client.BPELFault;
import com.norritec.dg.soa.test.util.StringUtils;
import com.norritec.dg.soa.test.util.XMLUtils;

import javax.xml.namespace.QName;
import javax.xml.parsers.ParserConfigurationException;

import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.Document;

/**
 * Equality, hash code and ordering use only uomCode and uomName; two channels differing only in
 * decimals or description are equal and compare as 0.
 */
public class Channel 
	implements Cloneable, Comparable<Channel>, XMLSerializable
{
	public static final String CHANNEL_ELEM_NAME = "Channel";

	public static final String UOMCODE_ATTRIB_NAME = "uomCode";
	public static final String UOMNAME_ATTRIB_NAME = "uomName";
	public static final String DECIMALS_ATTRIB_NAME = "decimals";
	public static final String DESC_ATTRIB_NAME = "description";
	
    private static final String DEFAULT_UOMCODE = "kWh";
    private static final int DEFAULT_DECIMALS = 2;

	private final String uomCode;
	private final String uomName;
	private final int decimals;
	private final String description;
	
	
	/**
	 * Constructor. Convenience method that invokes {@link #Channel(String, String, Integer, String)}
	 * with the respective attributes of an XMLElement as indicated.
	 */
	public Channel(XMLElement channelElement) {
		// A missing or blank decimals attribute becomes null so the main constructor applies the
		// default; a non-numeric value throws NumberFormatException.
		this(channelElement.getAttribute(UOMCODE_ATTRIB_NAME),
			 channelElement.getAttribute(UOMNAME_ATTRIB_NAME),
			 (channelElement.hasAttribute(DECIMALS_ATTRIB_NAME) && !StringUtils.isBlank(channelElement.getAttribute(DECIMALS_ATTRIB_NAME)))
			 ? Integer.valueOf(channelElement.getAttribute(DECIMALS_ATTRIB_NAME))
			 : null,
			 channelElement.hasAttribute(DESC_ATTRIB_NAME)
			 ? channelElement.getAttribute(DESC_ATTRIB_NAME)
			 : null
		);	
	}
	
	
	/**
	 * Constructor. A blank uomCode defaults to "kWh", a blank uomName to the uomCode,
	 * and a <code>null</code> or negative decimals to 2.
	 * @param uomCode the {@link #uomCode}.
	 * @param uomName the {@link #uomName}.
	 * @param decimals the {@link #decimals}.
	 * @param description the optional {@link #description}. <code>null</code> means none.
	 */
	public Channel(String uomCode, String uomName, Integer decimals, String description) {
		// Defaults keep uomCode and uomName non-blank: blank code becomes "kWh", blank name copies
		// the code, so Channel(null, null, null, null) gives "kWh"/"kWh" with 2 decimals.
		if (StringUtils.isBlank(uomCode))
			uomCode = DEFAULT_UOMCODE;
		this.uomCode = uomCode;
		if (StringUtils.isBlank(uomName))
			uomName = uomCode;
		this.uomName = uomName;
		// Negative or null decimals fall back to 2, keeping getDecimals at 0 or more for
		// NumberFormat.
		if ((decimals == null) || (decimals < 0))
			decimals = DEFAULT_DECIMALS;
		this.decimals = decimals;
		this.description = description;
	}
	
	
	/**
	 * Copies field values directly, so the constructor defaults are not reapplied; used by clone.
	 */
	protected Channel(Channel other) {
		this.uomCode = other.getUomCode();
		this.uomName = other.getUomName();
		this.decimals = other.getDecimals();
		this.description = other.getDescription();
	}


	/**
	 * {@inheritDoc}
	 * @return <code>true</code> if and only if the respective {@link #uomCode}s and {@link #uomName}s of
	 * each Channel have equivalent value.
	 * <p>Note: {@link #decimals} is ignored.</p>
	 */
	@Override
	public boolean equals(Object object) {
		if (this == object)
			return true;
		if (!(object instanceof Channel))
			return false;
		Channel other = (Channel)object;
		// Must stay consistent with hashCode and compareTo, which use the same two fields.
		if (uomCode == null ? other.uomCode != null : !uomCode.equals(other.uomCode))
			return false;
		if (uomName == null ? other.uomName != null : !uomName.equals(other.uomName))
			return false;
		return true;
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	public int hashCode() {
		final int PRIME = 37;
		int result = 1;
		result = PRIME * result + (uomCode == null ? 0 : uomCode.hashCode());
		result = PRIME * result + (uomName == null ? 0 : uomName.hashCode());
		return result;
	}


	/**
	 * {@inheritDoc}
	 * <p>Ordering is based on the lexical order of {@link #uomCode} and then, if necessary, {@link #uomName}. {@link #decimals} is ignored.</p> 
	 */
	@Override
	public int compareTo(Channel other) {
		if (this == other)
			return 0;
		// Relies on uomCode and uomName being non-null, which the public constructors ensure.
		int compare = getUomCode().compareTo(other.getUomCode());
		if (compare == 0)
			compare = getUomName().compareTo(other.getUomName());
		return compare;
	}


	/**
	 * {@inheritDoc}
	 * <p>Returns a copy of this instance.</p>
	 */
	@Override
	public Channel clone() {
		return new Channel(this);
	}


	/**
	 * Returns the unique key that identifies the unit of measure of all readings for the Channel with which 
	 * this instance is associated.
	 * <p>Invariant: not null or empty String.</p>
	 */
	public String getUomCode() {
		return this.uomCode;
	}


	/**
	 * Returns the more descriptive text associated with the {@link #uomCode}.
	 * <p>Invariant: not null or empty String.</p>
	 */
	public String getUomName() {
		return this.uomName;
	}


	/**
	 * Returns the number of decimal places of MeterReadings for this Channel.
	 * <p>Invariant: 0 or more.</p>
	 */
	public int getDecimals() {
		return this.decimals;
	}


	/**
	 * Returns an optional descriptive text for this instance.
	 */
	public String getDescription() {
		return this.description;
	}

	
	/**
	 * {@inheritDoc}
	 * @see #toXML(Document)
	 */
	@Override
	public XMLElement toXML()
			throws BPELFault {
	    // Builds a fresh document and appends the element as its root, so the returned element
	    // already has an owner document.
	    XMLElement channelElem;
		XMLDocument channelDoc;
		try {
			channelDoc = XMLUtils.newDocument();
			channelElem = toXML(channelDoc);
			channelDoc.appendChild(channelElem);
		} catch (ParserConfigurationException e)  {
			// A parser configuration failure is surfaced as a BPELFault named after the Channel
			// element in the MultiSpeak meters namespace.
			throw new BPELFault(new QName(MeterIndex.METER_NS, Channel.CHANNEL_ELEM_NAME),
								e);
		}
		return channelElem;
	}
	
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public XMLElement toXML(Document doc) {
		// The element is created in the caller's document but not appended; the caller places it.
		// Description is optional and omitted when null.
		XMLElement channelElem = (XMLElement)doc.createElementNS(MeterIndex.METER_NS,
															     Channel.CHANNEL_ELEM_NAME);
		// add attributes
		channelElem.setAttribute(UOMCODE_ATTRIB_NAME, getUomCode());
		channelElem.setAttribute(UOMNAME_ATTRIB_NAME, getUomName());
		channelElem.setAttribute(DECIMALS_ATTRIB_NAME, Integer.toString(getDecimals()));
		String desc = getDescription();
		if (desc != null)
			channelElem.setAttribute(DESC_ATTRIB_NAME, desc);
		return channelElem;
	}
}
