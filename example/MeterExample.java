import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.norritec.dg.soa.test.Meter;
import com.norritec.dg.soa.test.MeterIndex;
import com.norritec.dg.soa.test.Reading;

import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLElement;

/**
 * Does the part of a BPEL process's Java code: loads a Meters XML file into the meter index,
 * reads every meter's channels and prints the index as XML.
 * Usage: java -cp "target/classes:target/dependency/*" example/MeterExample.java meters.xml
 */
public class MeterExample {

	public static void main(String[] args) throws Exception {
		DOMParser parser = new DOMParser();
		parser.parse(new File(args[0]).toURI().toURL());
		XMLElement root = (XMLElement)parser.getDocument().getDocumentElement();

		// With forceReload false, loading into an index that is already loaded keeps the meters it
		// has and still returns true.
		MeterIndex index = MeterIndex.getInstance();
		System.out.println("loaded: " + index.load(root, false));

		// The whole id must match the pattern, so ".*" takes every meter. The copy gives
		// Collections.sort a list it can modify.
		List<Meter> meters = new ArrayList<Meter>(index.getMetersByRegex(".*"));
		Collections.sort(meters);
		PrintWriter out = new PrintWriter(System.out, true);
		for (Meter meter : meters) {
			System.out.println("Meter " + meter.getId());
			for (Reading reading : meter.readMeterChannels()) {
				// Values are drawn at random, so output differs on each run.
				reading.toXML().print(out);
			}
		}
		index.toXML().print(out);
		// Only println flushes this autoflush writer, so the index XML printed above would
		// otherwise stay buffered.
		out.println();
	}
}
