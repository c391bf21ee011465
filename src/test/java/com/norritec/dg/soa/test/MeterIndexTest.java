/*
 * Checks MeterIndex on fresh instances rather than the shared getInstance one. It covers loading a
 * Meters element, lookups by id and by regex, adding and removing meters, and a round trip from
 * toXML back through load. All XML is built with TestXml, so the elements are in the meters
 * namespace.
 */
package com.norritec.dg.soa.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import oracle.xml.parser.v2.XMLElement;

import org.junit.Test;

public class MeterIndexTest {

	private static XMLElement meters(String content) throws Exception {
		return TestXml.parse("<Meters" + TestXml.NS + ">" + content + "</Meters>");
	}

	@Test
	public void loadStoresMeterChildrenByTrimmedIdAndReloadsOnlyWhenForced() throws Exception {
		MeterIndex index = new MeterIndex();
		// The id ' A1 ' is stored trimmed as A1, and the Note child is skipped, so two meters
		// load.
		assertTrue(index.load(meters("<Meter id=' A1 '/><Note id='N'/><Meter id='B2'/>"), false));
		assertEquals(2, index.getMetersByRegex(".*").size());
		assertTrue(index.hasID("A1"));
		assertTrue(index.hasID("B2"));

		// Without forceReload a second load still returns true but leaves the first contents in
		// place.
		assertTrue(index.load(meters("<Meter id='C3'/>"), false));
		assertFalse("without forceReload the first load stays", index.hasID("C3"));

		assertTrue(index.load(meters("<Meter id='C3'/>"), true));
		assertTrue(index.hasID("C3"));
		assertFalse("forceReload replaces what was loaded", index.hasID("A1"));
	}

	@Test
	public void loadOfAnotherRootLoadsNothing() throws Exception {
		MeterIndex index = new MeterIndex();
		// A root other than Meters makes load return false and leaves the index unloaded, even
		// though it holds a Meter child.
		assertFalse(index.load(TestXml.parse("<Other" + TestXml.NS + "><Meter id='A1'/></Other>"), false));
		assertFalse(index.isLoaded());
		assertFalse(index.hasID("A1"));
	}

	@Test
	public void queryAndManageMeters() throws Exception {
		MeterIndex index = new MeterIndex();
		Meter a = new Meter("MTR-1");
		// addMeter returns null for a new id; for an id already held it returns the stored meter,
		// here a.
		assertNull(index.addMeter(a));
		assertSame(a, index.getMeterByID("MTR-1"));
		assertSame(a, index.addMeter(new Meter("MTR-1")));
		index.addMeter(new Meter("MTR-22"));

		// The regex must match the whole id: MTR-\\d matches MTR-1 but not MTR-22.
		assertEquals(2, index.getMetersByRegex("MTR-\\d+").size());
		assertEquals("the whole id must match", 0, index.getMetersByRegex("MTR").size());
		assertEquals(1, index.getMetersByRegex("MTR-\\d").size());

		// addMeters is all or nothing, so X-1 is not added when MTR-22 is already present.
		assertFalse("one id already there: none are added",
				index.addMeters(Arrays.asList(new Meter("X-1"), new Meter("MTR-22"))));
		assertFalse(index.hasID("X-1"));
		assertTrue(index.addMeters(Arrays.asList(new Meter("X-1"), new Meter("X-2"))));
		assertTrue(index.hasID("X-2"));

		assertEquals("MTR-1", index.removeMeter("MTR-1").getId());
		assertFalse(index.hasID("MTR-1"));
		assertNull(index.getMeterByID("MTR-1"));
	}

	@Test
	public void indexXmlLoadsBackIntoEqualMeters() throws Exception {
		MeterIndex index = new MeterIndex();
		// Every field is set away from its default, and the comment holds & and <, so the round
		// trip must escape and restore them.
		Meter meter = new Meter("M1", "Grid Co", "Water", "false", "Armed", "PowerOff", "ResponseTimeout", "a & b <c>");
		meter.addChannel(new Channel("V", "volts", 0, "Voltage"));
		meter.addChannel(new Channel("kWh", null, 3, null));
		index.addMeter(meter);
		index.addMeter(new Meter("M2"));

		XMLElement xml = index.toXML();
		assertSame(xml, xml.getOwnerDocument().getDocumentElement());

		MeterIndex copy = new MeterIndex();
		assertTrue(copy.load(xml, true));
		assertEquals(2, copy.getMetersByRegex(".*").size());
		Meter loaded = copy.getMeterByID("M1");
		assertEquals("Grid Co", loaded.getUtility());
		assertEquals(ServiceType.Water, loaded.getServiceType());
		assertFalse(loaded.isCommissioned());
		assertEquals(LoadActionCode.Armed, loaded.getLoadActionCode());
		assertEquals(OutageEventType.PowerOff, loaded.getOutageEventType());
		assertEquals(ExecutionStatus.ResponseTimeout, loaded.getExecutionStatus());
		assertEquals("a & b <c>", loaded.getComment());

		// Channels come back in the order they were added, and a null description stays null.
		Channel[] channels = loaded.getChannels().toArray(new Channel[0]);
		assertEquals(2, channels.length);
		assertEquals("V", channels[0].getUomCode());
		assertEquals(0, channels[0].getDecimals());
		assertEquals("Voltage", channels[0].getDescription());
		assertEquals("kWh", channels[1].getUomName());
		assertEquals(3, channels[1].getDecimals());
		assertNull(channels[1].getDescription());
		assertNull(copy.getMeterByID("M2").getComment());
	}
}
