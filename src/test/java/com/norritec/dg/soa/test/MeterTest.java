/*
 * Checks Meter and Channel: building a meter from a Meter element, alone or with a defaults
 * element or meter, rejecting bad enum names and blank ids, merging config attributes, managing
 * and cloning channels, taking readings and writing XML. The expected values pin down fallbacks
 * such as two decimals and kWh for a blank channel.
 */
package com.norritec.dg.soa.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.norritec.dg.soa.test.util.XMLUtils;

import java.util.List;

import oracle.xml.parser.v2.XMLElement;

import org.junit.Test;

public class MeterTest {

	/**
	 * Two channels, the second without uomName; several tests expect exactly this count of two.
	 */
	private static final String TWO_CHANNELS =
			"<Channels><Channel uomCode='V' uomName='volts' decimals='0'/><Channel uomCode='kWh' decimals='3'/></Channels>";

	@Test
	public void meterFromXmlTakesClassDefaultsForMissingAttributes() throws Exception {
		Meter meter = new Meter(TestXml.meter("id=' M1 ' serviceType='Gas' isCommissioned='FALSE'",
				"<Comment>note</Comment>" + TWO_CHANNELS));
		// The id ' M1 ' comes back trimmed, and every attribute left out takes the Meter class
		// default, with utility becoming an empty string.
		assertEquals("M1", meter.getId());
		assertEquals(ServiceType.Gas, meter.getServiceType());
		assertFalse(meter.isCommissioned());
		assertEquals("", meter.getUtility());
		assertEquals(Meter.LOADACTIONCODE_DEFAULT, meter.getLoadActionCode());
		assertEquals(Meter.OUTAGEEVENTTYPE_DEFAULT, meter.getOutageEventType());
		assertEquals(Meter.EXECUTIONSTATUS_DEFAULT, meter.getExecutionStatus());
		assertEquals("note", meter.getComment());
		assertEquals(2, meter.getChannels().size());
	}

	@Test
	public void blankAttributesFallBackToDefaultsAndOwnChannelsWin() throws Exception {
		// Acts as the template whose utility, serviceType, loadActionCode, comment and channels
		// fill in what the meter under test lacks.
		XMLElement defaults = TestXml.meter("id='D' utility='Grid Co' serviceType='Water' loadActionCode='Arm'",
				"<Comment>default</Comment><Channels><Channel uomCode='gal'/></Channels>");
		// The blank utility=' ' falls back to Grid Co, while the meter's own serviceType Gas wins
		// over Water.
		Meter fromElement = new Meter(TestXml.meter("id='A' utility=' ' serviceType='Gas'", TWO_CHANNELS), defaults);
		assertEquals("Grid Co", fromElement.getUtility());
		assertEquals(ServiceType.Gas, fromElement.getServiceType());
		assertEquals(LoadActionCode.Arm, fromElement.getLoadActionCode());
		assertEquals(Meter.EXECUTIONSTATUS_DEFAULT, fromElement.getExecutionStatus());
		assertEquals("default", fromElement.getComment());
		// The meter's own channels replace the default gal channel instead of being added to it,
		// so the count stays two.
		assertEquals("V", fromElement.getChannels().getFirst().getUomCode());
		assertEquals(2, fromElement.getChannels().size());

		// An empty Channels element counts as no channels, so the default gal channel is taken.
		Meter noChannels = new Meter(TestXml.meter("id='B'", "<Channels/>"), defaults);
		assertEquals("gal", noChannels.getChannels().getFirst().getUomCode());

		// The same fallback works with a Meter built from the defaults element in place of the
		// element itself.
		Meter defaultMeter = new Meter(defaults);
		Meter fromMeter = new Meter(TestXml.meter("id='C' loadActionCode='Open'", "<Comment>own</Comment>"), defaultMeter);
		assertEquals("Grid Co", fromMeter.getUtility());
		assertEquals(ServiceType.Water, fromMeter.getServiceType());
		assertEquals(LoadActionCode.Open, fromMeter.getLoadActionCode());
		assertEquals("own", fromMeter.getComment());
		assertEquals("gal", fromMeter.getChannels().getFirst().getUomCode());
		assertEquals(2, new Meter(TestXml.meter("id='E'", TWO_CHANNELS), defaultMeter).getChannels().size());
	}

	@Test
	public void unknownEnumNameOrBlankIdIsRejected() throws Exception {
		// Enum names must match exactly, case included, since electric is rejected while Electric
		// exists; a blank or missing id is rejected too, each with IllegalArgumentException.
		String[] bad = { "id='A' serviceType='electric'", "id='A' outageEventType='Off'",
				"id='A' loadActionCode='Connected'", "id='A' executionStatus='Failed'", "id='  '", "utility='U'" };
		for (String attributes : bad) {
			try {
				new Meter(TestXml.meter(attributes, ""));
				fail("accepted " + attributes);
			} catch (IllegalArgumentException expected) {
			}
		}
	}

	@Test
	public void mergeChangesOnlyPresentAttributesAndReplacesChannels() throws Exception {
		Meter meter = new Meter(TestXml.meter("id='M' utility='U' serviceType='Gas'", "<Comment>old</Comment>" + TWO_CHANNELS));
		// Only outageEventType and isCommissioned are present, so utility, serviceType and comment
		// keep their earlier values.
		meter.mergeConfigAttributes(TestXml.meter("outageEventType='PowerOff' isCommissioned='false'", "<Channels/>"));
		assertEquals(OutageEventType.PowerOff, meter.getOutageEventType());
		assertFalse(meter.isCommissioned());
		assertEquals("U", meter.getUtility());
		assertEquals(ServiceType.Gas, meter.getServiceType());
		assertEquals("old", meter.getComment());
		assertEquals("an empty Channels keeps the channels", 2, meter.getChannels().size());

		// Unlike construction, utility='' is applied as given rather than falling back, and a
		// Comment and a non-empty Channels replace the old ones.
		meter.mergeConfigAttributes(TestXml.meter("utility='' executionStatus='SyncOperationFailure'",
				"<Comment>new</Comment><Channels><Channel uomCode='W'/></Channels>"));
		assertEquals("", meter.getUtility());
		assertEquals(ExecutionStatus.SyncOperationFailure, meter.getExecutionStatus());
		assertEquals("new", meter.getComment());
		assertEquals(1, meter.getChannels().size());
		assertEquals("W", meter.getChannels().getFirst().getUomCode());
	}

	@Test
	public void manageChannelsAndCloneDeeply() throws Exception {
		Meter meter = new Meter("M");
		// The negative decimals value -1 is replaced by 2.
		meter.addChannel(TestXml.parse("<Channel uomCode='V' uomName='volts' decimals='-1' description='d'/>"));
		// A blank uomCode, an empty uomName and null decimals become kWh, kWh and 2.
		meter.addChannel(new Channel(" ", "", null, null));
		Channel[] channels = meter.getChannels().toArray(new Channel[0]);
		assertEquals("volts", channels[0].getUomName());
		assertEquals(2, channels[0].getDecimals());
		assertEquals("d", channels[0].getDescription());
		assertEquals("kWh", channels[1].getUomCode());
		assertEquals("kWh", channels[1].getUomName());
		assertEquals(2, channels[1].getDecimals());
		// An empty decimals attribute also gives 2.
		assertEquals(2, new Channel(TestXml.parse("<Channel decimals=''/>")).getDecimals());

		// Clearing the clone's channels and changing its comment leave the original untouched, yet
		// the two still compare equal, so equals ignores channels and comment.
		Meter clone = meter.clone();
		clone.clearChannels();
		clone.setComment("changed");
		assertEquals(2, meter.getChannels().size());
		assertNull(meter.getComment());
		assertEquals(meter, clone);

		// This channel differs from the stored V channel in decimals (5 against 2) and
		// description, yet it still removes it, so those two fields play no part in the match.
		meter.removeChannel(new Channel("V", "volts", 5, null));
		assertEquals(1, meter.getChannels().size());
		assertEquals("kWh", meter.getChannels().getFirst().getUomCode());
		meter.clearChannels();
		assertTrue(meter.getChannels().isEmpty());
	}

	@Test
	public void readingsCarryChannelAttributesAndItsDecimals() throws Exception {
		Meter meter = new Meter(TestXml.meter("id='M'",
				"<Channels><Channel uomCode='V' uomName='volts' decimals='0' description='Voltage'/>"
				+ "<Channel uomCode='kWh' decimals='3'/></Channels>"));
		// One reading is made per channel, in channel order: V first, then kWh.
		List<Reading> readings = meter.readMeterChannels();
		assertEquals(2, readings.size());

		XMLElement volts = readings.get(0).toXML();
		// Each reading's toXML returns the root of a new document, an element named
		// CHANNELREADING_ELEM_NAME in the meters namespace.
		assertSame(volts, volts.getOwnerDocument().getDocumentElement());
		assertEquals(AbstractRead.CHANNELREADING_ELEM_NAME, volts.getLocalName());
		assertEquals(MeterIndex.METER_NS, volts.getNamespaceURI());
		assertEquals("volts", volts.getAttribute("uomName"));
		assertEquals("Voltage", volts.getAttribute("description"));
		// With decimals 0 the value has no fraction part; the value is never negative, so digits
		// alone must match.
		assertTrue(volts.getAttribute("value"), volts.getAttribute("value").matches("\\d+"));

		XMLElement energy = readings.get(1).toXML();
		assertEquals("kWh", energy.getAttribute("uomName"));
		assertEquals("3", energy.getAttribute("decimals"));
		// No description attribute is written when the channel has none.
		assertFalse(energy.hasAttribute("description"));
		// With 3 decimals the value has exactly three places, as in 12345.678.
		assertTrue(energy.getAttribute("value"), energy.getAttribute("value").matches("\\d+\\.\\d{3}"));
	}

	@Test
	public void meterAndChannelXmlAreRootsOfTheirOwnDocuments() throws Exception {
		// Empty strings fall back to defaults, so serviceType is written as Electric.
		Meter meter = new Meter("M", "", "", "", "", "", "", "  ");
		meter.addChannel(new Channel("V", "volts", 1, null));
		XMLElement xml = meter.toXML();
		assertSame(xml, xml.getOwnerDocument().getDocumentElement());
		assertEquals("Electric", xml.getAttribute(Meter.SVCTYPE_ATTRIB_NAME));
		assertNull("a blank comment is not written", XMLUtils.findFirstChildByLocalName(xml, Meter.COMMENT_ELEM_NAME));

		// A Channel's toXML is likewise the root of its own document, and decimals and description
		// are written as attributes.
		XMLElement channel = new Channel("V", "volts", 1, "d").toXML();
		assertSame(channel, channel.getOwnerDocument().getDocumentElement());
		assertEquals(Channel.CHANNEL_ELEM_NAME, channel.getLocalName());
		assertEquals(MeterIndex.METER_NS, channel.getNamespaceURI());
		assertEquals("1", channel.getAttribute(Channel.DECIMALS_ATTRIB_NAME));
		assertEquals("d", channel.getAttribute(Channel.DESC_ATTRIB_NAME));
	}
}
