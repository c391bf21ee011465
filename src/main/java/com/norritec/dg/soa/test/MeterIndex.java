/*
 * Keeps one process-wide map of Meters keyed by ID, returned by getInstance; a holder class
 * creates it on first use. load fills the map from a Meters XML element once, or replaces it
 * wholesale on a forced reload. addMeter, load and the private putAll run under the instance
 * monitor, while lookups, removal, regex search and toXML read the ConcurrentHashMap directly. The
 * volatile field lets a forced reload swap in a whole new map that readers see at once.
 */
package com.norritec.dg.soa.test;

import com.oracle.bpel.client.BPELFault;
import com.norritec.dg.soa.test.util.XMLUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;

import javax.xml.namespace.QName;
import javax.xml.parsers.ParserConfigurationException;

import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MeterIndex {
    public static final String METER_NS = "http://www.multispeak.org/Version_4.1_Release/Meters";
    
    private static final String METERS_ELEM_NAME = "Meters";

    /**
     * Volatile because a forced reload assigns a new map; readers always see either the old map or
     * the new one, never a partly filled one.
     */
    private volatile ConcurrentHashMap<String, Meter> meters;
    private final AtomicBoolean loaded = new AtomicBoolean(false);

    // Initialization-On-Demand Holder
    private static class ResourceHolder {
        public static final MeterIndex instance = new MeterIndex();
    }

    protected MeterIndex() {
        super();
        meters = new ConcurrentHashMap<String, Meter>();
    }

    public static MeterIndex getInstance() {
        return ResourceHolder.instance;
    }

    public boolean isLoaded() {
        return loaded.get();
    }

    /**
     * Does nothing and returns the current flag if already loaded and forceReload is false, or if
     * element's local name is not Meters. Only direct child elements named Meter are read; a later
     * Meter with a duplicate ID replaces an earlier one in the local map. A Meter constructor
     * exception propagates before the shared map is touched.
     */
    public synchronized boolean load(XMLElement element, boolean forceReload) throws BPELFault {
        if (!loaded.get() || forceReload) {
            Map<String, Meter> loadedMeters = new HashMap<String, Meter>();

            if (element.getNodeLocalName().equals(METERS_ELEM_NAME)) {
                NodeList meterNodeList = element.getChildNodes();
                for (int i = 0; i < meterNodeList.getLength(); i++) {
                    Node n = meterNodeList.item(i);
                    if (n.getNodeType() != Node.ELEMENT_NODE) {
                        continue; // skip it.
                    }
                    if (n.getLocalName().equals(Meter.METER_ELEM_NAME)) {
                        XMLElement meterElement = (XMLElement)n;
                        Meter meter = new Meter(meterElement);
                        loadedMeters.put(meter.getId(), meter);
                    }
                }

                // All of the XML was parsed and put successfully into a local map.
                // Now put all the contents into the shared Map, or on a forced reload swap in a
                // new one, so that readers never see it empty or partly filled.
                if (loaded.compareAndSet(false, true) || forceReload) {
                    // A forced reload replaces the whole map, discarding meters added through
                    // addMeter; a first load instead merges into the existing map, overwriting any
                    // entries with the same IDs.
                    if (forceReload) {
                        meters = new ConcurrentHashMap<String, Meter>(loadedMeters);
                    } else {
                        meters.putAll(loadedMeters);
                    }
                }
            }
        }
        return loaded.get();
    }

    public synchronized Meter addMeter(Meter meter) {
        // Replaces any Meter with the same ID and returns the one replaced, or null if the ID was
        // new.
        return meters.put(meter.getId(), meter);
    }

    /**
     * Within the list, a later Meter with a repeated ID replaces an earlier one. The result is
     * false, with nothing added, if any ID is already indexed.
     */
    public boolean addMeters(List<Meter> meters) {
        //Put the new Meters in a (non-thread-safe) local Map...
        Map<String, Meter> newMeters = new HashMap<String, Meter>();
        for (Meter meter : meters) {
            newMeters.put(meter.getId(), meter);
        }
        //...then put all the new meters into the index...
        return putAll(newMeters);
    }

    public Meter removeMeter(String meterID) {
        return meters.remove(meterID);
    }

    public Meter getMeterByID(String meterID) {
        return meters.get(meterID);
    }
    
    /**
     * The pattern must match the whole ID, so "M1.*" matches "M10" but "1" does not match "M1". An
     * invalid pattern throws PatternSyntaxException, and results follow the map's iteration order.
     */
    public List<Meter> getMetersByRegex(String regEx) {
        List<Meter> matched = new ArrayList<Meter>();
        Pattern pattern = Pattern.compile(regEx);
        for (Meter meter : meters.values()) {
            if (pattern.matcher(meter.getId()).matches()) {
                matched.add(meter);
            }
        }
        return matched;
    }
    
    public boolean hasID(String meterID) {
        return meters.containsKey(meterID);
    }

    public XMLElement toXML() throws BPELFault {
        XMLDocument metersDoc;
        try {
            metersDoc = XMLUtils.newDocument();
            XMLElement metersElement = 
                (XMLElement)metersDoc.createElementNS(METER_NS, METERS_ELEM_NAME);
            metersDoc.appendChild(metersElement);

            // Meters are written in the map's iteration order, not sorted by ID.
            for (Meter meter : meters.values()) {
                XMLElement meterElement = meter.toXML(metersDoc);
                metersElement.appendChild(meterElement);
            }
            return metersElement;
        } catch (ParserConfigurationException e) {
            throw new BPELFault(new QName(METER_NS, METERS_ELEM_NAME), e);
        }
    }

    // For all or none behavior...
    private synchronized boolean putAll(Map<String, Meter> newMeters) {
        boolean retVal = true;

        //Ensure none of the new Meters are already in the index...
        for (Map.Entry<String, Meter> entry : newMeters.entrySet()) {
            String id = entry.getKey();
            // For example, if the index holds M1, adding M2 and M1 finds M1, returns false, and
            // adds neither. Because this method is synchronized, addMeter and load cannot add an
            // ID between this check and putAll.
            if (meters.containsKey(id)) {
                retVal = false;
                break;
            }
        }
        //now that it's safe, put the new meters into the index...
        if (retVal) {
            meters.putAll(newMeters);
        }
        return retVal;
    }
}
