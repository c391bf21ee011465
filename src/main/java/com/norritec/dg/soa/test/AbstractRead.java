package com.norritec.dg.soa.test;

import java.text.NumberFormat;

import oracle.xml.parser.v2.XMLElement;

/**
 * Base for readings tied to one Channel; the channel may be null, which addChannelAttributes
 * tolerates but getFormatter does not.
 */
public abstract class AbstractRead
	implements Reading
{
	public static final String CHANNELREADING_ELEM_NAME = "ChannelReading";


	protected final Channel channel;


	/**
	 * Constructor.
	 * @param channel the channel with which this instance is associated.
	 */
	public AbstractRead(Channel channel) {
		this.channel = channel;
	}

	public Channel getChannel() {
		return this.channel;
	}


	/**
	 * 
	 * @return a NumberFormat that includes the number of decimals specified by the Channel
	 * of the Reading for which calculations will be performed and displayed.
	 */
	protected NumberFormat getFormatter() {
		// Grouping is off and min equals max fraction digits, so with 2 decimals 1234.5 renders as
		// "1234.50", never "1,234.5"; a new instance is built on each call.
		NumberFormat formatter = NumberFormat.getInstance();
		formatter.setMinimumFractionDigits(this.channel.getDecimals());
		formatter.setMaximumFractionDigits(this.channel.getDecimals());
		formatter.setGroupingUsed(false);
		return formatter;
	}


	/**
	 * Adds the XML-compatible attributes of the {@link #channel} to the indicated 
	 * XMLElement which represents a <i>ChannelReading</i> XML element.
	 * @param channelReadElem required XMLElement to which to add attributes of the {@link #channel}.
	 */
	protected void addChannelAttributes(XMLElement channelReadElem) {
		// A null channel adds no attributes; the description attribute is written only when
		// present.
		if (getChannel() != null) {
			channelReadElem.setAttribute(Channel.UOMCODE_ATTRIB_NAME, getChannel().getUomCode());
			channelReadElem.setAttribute(Channel.UOMNAME_ATTRIB_NAME, getChannel().getUomName());
			channelReadElem.setAttribute(Channel.DECIMALS_ATTRIB_NAME, Integer.toString(getChannel().getDecimals()));
			String desc = getChannel().getDescription();
			if (desc != null)
				channelReadElem.setAttribute(Channel.DESC_ATTRIB_NAME, desc);
		}
	}
}
