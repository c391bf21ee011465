/*
 * Models one meter: a trimmed, immutable ID, a set of configuration attributes, and an ordered
 * queue of channels, all guarded by a single per-instance reentrant lock. A Meter can be built
 * from plain strings, from a Meter XML element, or from an element whose blank parts are filled
 * from a defaults element or a defaults Meter; every XML path ends in the string constructor,
 * which parses enum and boolean text. mergeConfigAttributes applies partial XML updates, and toXML
 * writes the same attribute and child layout back out. readMeterChannels turns each channel into a
 * Reading through MeterReader. Equality, hashing and ordering use the ID alone, and each
 * lock-guarded method that is interrupted while waiting for the lock restores the interrupt flag
 * and skips its work.
 */
package com.norritec.dg.soa.test;

import com.oracle.bpel.client.BPELFault;
import com.norritec.dg.soa.test.util.StringUtils;
import com.norritec.dg.soa.test.util.XMLUtils;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.xml.namespace.QName;
import javax.xml.parsers.ParserConfigurationException;

import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class Meter implements Cloneable, Comparable<Meter>, XMLSerializable {
    public static final String METER_ELEM_NAME = "Meter";
    public static final String ID_ATTRIB_NAME = "id";
    public static final String UTILITY_ATTRIB_NAME = "utility";
    public static final String SVCTYPE_ATTRIB_NAME = "serviceType";
    public static final String ISCOMMISSIONED_ATTRIB_NAME = "isCommissioned";
    public static final String LOADACTIONCODE_ATTRIB_NAME = "loadActionCode";
    public static final String OUTAGEEVENTTYPE_ATTRIB_NAME = "outageEventType";
    public static final String EXECUTIONSTATUS_ATTRIB_NAME = "executionStatus";
    public static final String COMMENT_ELEM_NAME = "Comment";
    public static final String CHANNELS_ELEM_NAME = "Channels";
    public static final ServiceType SVCTYPE_DEFAULT = ServiceType.Electric;
    public static final String UTILITY_DEFAULT = "";
    public static final boolean ISCOMMISSIONED_DEFAULT = true;
    public static final LoadActionCode LOADACTIONCODE_DEFAULT = LoadActionCode.Connect;
    public static final OutageEventType OUTAGEEVENTTYPE_DEFAULT = OutageEventType.PowerOn;
    public static final ExecutionStatus EXECUTIONSTATUS_DEFAULT = ExecutionStatus.Success;
    
    /**
     * Reentrant so that methods which already hold it (toXML(Document), mergeConfigAttributes) can
     * call the locking getters, setters and addChannel without deadlocking on themselves.
     */
    private final Lock lock;

    /**
     * Final and set once in the constructor, so getId reads it without the lock, and equals,
     * hashCode and compareTo can rely on it never changing.
     */
    private final String id;
    private ServiceType serviceType;
    private String utility;
    private boolean commissioned;
    private LoadActionCode loadActionCode;
    private OutageEventType outageEventType;
    private ExecutionStatus executionStatus;
    private String comment;
    /**
     * Keeps channels in insertion order and allows duplicates; ArrayDeque rejects null elements,
     * so adding a null Channel throws NullPointerException.
     */
    private final Deque<Channel> channels;

    /**
     * Rejects a null or whitespace-only ID with IllegalArgumentException, then stores the trimmed
     * form; for example "  M7 " becomes "M7". All other fields start at the class defaults.
     */
    public Meter(String id) {
        super();
        if (id == null || id.trim().length() == 0) {
            throw new IllegalArgumentException("Meter ID must be provided.");
        }
        
        //Make sure ID is normalized
        id = id.trim();
        
        this.lock = new ReentrantLock();
        this.id = id;
        this.serviceType = SVCTYPE_DEFAULT;
        this.utility = UTILITY_DEFAULT;
        this.commissioned = ISCOMMISSIONED_DEFAULT;
        this.loadActionCode = LOADACTIONCODE_DEFAULT;
        this.outageEventType = OUTAGEEVENTTYPE_DEFAULT;
        this.executionStatus = EXECUTIONSTATUS_DEFAULT;
        this.comment = null;
        this.channels = new ArrayDeque<Channel>();
    }

    /**
     * A missing DOM attribute reads as an empty string, which the string constructor treats as
     * blank and so keeps the default. A missing id attribute therefore ends in
     * IllegalArgumentException. A Comment child is taken even when its text is empty.
     */
    public Meter(XMLElement meterElem) {
        this(meterElem.getAttribute(Meter.ID_ATTRIB_NAME),
             meterElem.getAttribute(Meter.UTILITY_ATTRIB_NAME),
             meterElem.getAttribute(Meter.SVCTYPE_ATTRIB_NAME),
             meterElem.getAttribute(Meter.ISCOMMISSIONED_ATTRIB_NAME),
             meterElem.getAttribute(Meter.LOADACTIONCODE_ATTRIB_NAME),
             meterElem.getAttribute(Meter.OUTAGEEVENTTYPE_ATTRIB_NAME),
             meterElem.getAttribute(Meter.EXECUTIONSTATUS_ATTRIB_NAME),
             (XMLUtils.findFirstChildByLocalName(meterElem, COMMENT_ELEM_NAME) == null)
               ? null : XMLUtils.findFirstChildByLocalName(meterElem, COMMENT_ELEM_NAME).getTextContent());
        
        // Channels are loaded only when a Channels child exists and has at least one child node; a
        // DOM element holding only whitespace also has child nodes, but in that case no Channel
        // elements are found.
        XMLElement channelsElement = XMLUtils.findFirstChildByLocalName(meterElem, CHANNELS_ELEM_NAME);
        if ((channelsElement != null) && (channelsElement.hasChildNodes())) {
            // getElementsByTagNameNS matches Channel elements at any depth below Channels, in
            // document order, and only those in the METER_NS namespace.
            NodeList nodes = channelsElement.getElementsByTagNameNS(MeterIndex.METER_NS, Channel.CHANNEL_ELEM_NAME);
            for (int i = 0; i < nodes.getLength(); i++) {
                XMLElement elem = (XMLElement)nodes.item(i);
                addChannel(elem);
            }
        }
    }

    /**
     * Each blank argument leaves the matching default in place. Enum text must exactly match a
     * constant name, or valueOf throws IllegalArgumentException; parseBoolean yields true only for
     * "true" in any case, so "yes" gives false. The comment is checked for null rather than for
     * blank, so an empty comment is still stored.
     */
    public Meter(String id, String utility, String serviceType, String isCommissioned, String loadActionCode, String outageEventType, String executionStatus, String comment) {
        this(id);

        if (StringUtils.isNotBlank(loadActionCode)) setLoadActionCode(LoadActionCode.valueOf(loadActionCode));
        if (StringUtils.isNotBlank(utility)) setUtility(utility);
        if (StringUtils.isNotBlank(serviceType)) setServiceType(ServiceType.valueOf(serviceType));
        if (StringUtils.isNotBlank(isCommissioned)) setCommissioned(Boolean.parseBoolean(isCommissioned));
        if (StringUtils.isNotBlank(outageEventType)) setOutageEventType(OutageEventType.valueOf(outageEventType));
        if (StringUtils.isNotBlank(executionStatus)) setExecutionStatus(ExecutionStatus.valueOf(executionStatus));
        if (comment != null) setComment(comment);
    }
    
    /**
     * Each attribute comes from meterElem unless it is blank there, in which case the same
     * attribute is read from defaults; if both are blank, the class default stays. A Comment child
     * on meterElem wins over one on defaults, even if its text is empty.
     */
    public Meter(XMLElement meterElem, XMLElement defaults) {
        this(meterElem.getAttribute(Meter.ID_ATTRIB_NAME),
             StringUtils.isBlank(meterElem.getAttribute(Meter.UTILITY_ATTRIB_NAME)) ? defaults.getAttribute(Meter.UTILITY_ATTRIB_NAME) : meterElem.getAttribute(Meter.UTILITY_ATTRIB_NAME),
             StringUtils.isBlank(meterElem.getAttribute(Meter.SVCTYPE_ATTRIB_NAME)) ? defaults.getAttribute(Meter.SVCTYPE_ATTRIB_NAME) : meterElem.getAttribute(Meter.SVCTYPE_ATTRIB_NAME),
             StringUtils.isBlank(meterElem.getAttribute(Meter.ISCOMMISSIONED_ATTRIB_NAME)) ? defaults.getAttribute(Meter.ISCOMMISSIONED_ATTRIB_NAME) : meterElem.getAttribute(Meter.ISCOMMISSIONED_ATTRIB_NAME),
             StringUtils.isBlank(meterElem.getAttribute(Meter.LOADACTIONCODE_ATTRIB_NAME)) ? defaults.getAttribute(Meter.LOADACTIONCODE_ATTRIB_NAME) : meterElem.getAttribute(Meter.LOADACTIONCODE_ATTRIB_NAME),
             StringUtils.isBlank(meterElem.getAttribute(Meter.OUTAGEEVENTTYPE_ATTRIB_NAME)) ? defaults.getAttribute(Meter.OUTAGEEVENTTYPE_ATTRIB_NAME) : meterElem.getAttribute(Meter.OUTAGEEVENTTYPE_ATTRIB_NAME),
             StringUtils.isBlank(meterElem.getAttribute(Meter.EXECUTIONSTATUS_ATTRIB_NAME)) ? defaults.getAttribute(Meter.EXECUTIONSTATUS_ATTRIB_NAME) : meterElem.getAttribute(Meter.EXECUTIONSTATUS_ATTRIB_NAME),
             (XMLUtils.findFirstChildByLocalName(meterElem, COMMENT_ELEM_NAME) == null) ?
             ((XMLUtils.findFirstChildByLocalName(defaults, COMMENT_ELEM_NAME) == null) ? null : XMLUtils.findFirstChildByLocalName(defaults, COMMENT_ELEM_NAME).getTextContent())
               : XMLUtils.findFirstChildByLocalName(meterElem, COMMENT_ELEM_NAME).getTextContent());
        
        NodeList nodes = null;
        // If meterElem's Channels element is missing or has no child nodes, the else-if reassigns
        // channelsElement to the defaults element's Channels. An empty Channels on the meter
        // therefore does not suppress the default channels.
        XMLElement channelsElement = XMLUtils.findFirstChildByLocalName(meterElem, CHANNELS_ELEM_NAME);
        if ((channelsElement != null) && (channelsElement.hasChildNodes())) {
            nodes = channelsElement.getElementsByTagNameNS(MeterIndex.METER_NS, Channel.CHANNEL_ELEM_NAME);
        } else if ((channelsElement = XMLUtils.findFirstChildByLocalName(defaults, CHANNELS_ELEM_NAME)) != null) {
            //Default Channels element was found, use the contents...
            if (channelsElement.hasChildNodes()) {
                nodes = channelsElement.getElementsByTagNameNS(MeterIndex.METER_NS, Channel.CHANNEL_ELEM_NAME);
            }
        }
        if (nodes != null) {
            for (int i = 0; i < nodes.getLength(); i++) {
                XMLElement elem = (XMLElement)nodes.item(i);
                addChannel(elem);
            }
        }
    }
    
    /**
     * Blank attributes on meterElem are filled from the defaults Meter's current values. Enum
     * values are converted with toString and parsed again with valueOf, so they round-trip by
     * constant name. If meterElem has no Comment child, defaults.getComment() is used, which may
     * be null.
     */
    public Meter(XMLElement meterElem, Meter defaults) {
        this(meterElem.getAttribute(Meter.ID_ATTRIB_NAME),
             StringUtils.isBlank(meterElem.getAttribute(Meter.UTILITY_ATTRIB_NAME)) ? defaults.getUtility() : meterElem.getAttribute(Meter.UTILITY_ATTRIB_NAME),
             StringUtils.isBlank(meterElem.getAttribute(Meter.SVCTYPE_ATTRIB_NAME)) ? defaults.getServiceType().toString() : meterElem.getAttribute(Meter.SVCTYPE_ATTRIB_NAME),
             StringUtils.isBlank(meterElem.getAttribute(Meter.ISCOMMISSIONED_ATTRIB_NAME)) ? Boolean.toString(defaults.isCommissioned()) : meterElem.getAttribute(Meter.ISCOMMISSIONED_ATTRIB_NAME),
             StringUtils.isBlank(meterElem.getAttribute(Meter.LOADACTIONCODE_ATTRIB_NAME)) ? defaults.getLoadActionCode().toString() : meterElem.getAttribute(Meter.LOADACTIONCODE_ATTRIB_NAME),
             StringUtils.isBlank(meterElem.getAttribute(Meter.OUTAGEEVENTTYPE_ATTRIB_NAME)) ? defaults.getOutageEventType().toString() : meterElem.getAttribute(Meter.OUTAGEEVENTTYPE_ATTRIB_NAME),
             StringUtils.isBlank(meterElem.getAttribute(Meter.EXECUTIONSTATUS_ATTRIB_NAME)) ? defaults.getExecutionStatus().toString() : meterElem.getAttribute(Meter.EXECUTIONSTATUS_ATTRIB_NAME),
             (XMLUtils.findFirstChildByLocalName(meterElem, COMMENT_ELEM_NAME) == null) ?
             defaults.getComment()
               : XMLUtils.findFirstChildByLocalName(meterElem, COMMENT_ELEM_NAME).getTextContent());
        
        XMLElement channelsElement = XMLUtils.findFirstChildByLocalName(meterElem, CHANNELS_ELEM_NAME);
        // Channels from meterElem fully replace the defaults. The defaults' Channel objects are
        // added as the same instances, not clones, so both Meters then share them.
        if ((channelsElement != null) && (channelsElement.hasChildNodes())) {
            NodeList nodes = channelsElement.getElementsByTagNameNS(MeterIndex.METER_NS, Channel.CHANNEL_ELEM_NAME);
            for (int i = 0; i < nodes.getLength(); i++) {
                XMLElement elem = (XMLElement)nodes.item(i);
                addChannel(elem);
            }
        } else if (defaults.getChannels().size() > 0) {
            //Use the default Meter's list of channels
            for (Channel c : defaults.getChannels()) {
                addChannel(c);
            }
        }
    }
    
    //Performs a "deep" copy
    protected Meter(Meter other) {
        // A new lock is created rather than shared with other. Each getter locks other separately,
        // so the copy is taken field by field rather than under one continuous hold of other's
        // lock.
        this.lock = new ReentrantLock();
        this.id = other.getId();
        this.serviceType = other.getServiceType();
        this.utility = other.getUtility();
        this.commissioned = other.isCommissioned();
        this.loadActionCode = other.getLoadActionCode();
        this.outageEventType = other.getOutageEventType();
        this.executionStatus = other.getExecutionStatus();
        this.comment = other.getComment();
        this.channels = new ArrayDeque<Channel>();
        Deque<Channel> otherChans = other.getChannels();
        for (Channel channel : otherChans) {
            // Cloning each Channel lets the copy's channels change independently of other's.
            channels.offer(channel.clone());
        }
    }
    
    /**
     * Returns one Reading per channel, in the deque's order, while holding the lock so the channel
     * list cannot change during the loop. If the thread is interrupted before getting the lock, an
     * empty list is returned.
     */
    public List<Reading> readMeterChannels() {
        ArrayList<Reading> list = new ArrayList<Reading>();
        MeterReader mr = new MeterReader();
        try {
            lock.lockInterruptibly();
            try {
                for (Channel channel : channels) {
                    list.add(mr.readMeterChannel(channel));
                }
            } finally {
                lock.unlock();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return list;
    }

    /**
     * Applies only the attributes present on update. hasAttribute is true even for an empty value,
     * so utility="" clears the utility, while an empty or unknown enum name makes valueOf throw
     * IllegalArgumentException. Fields set before the throw stay changed. The whole update runs
     * under the lock; the setters re-enter it.
     */
    public void mergeConfigAttributes(XMLElement update) {
        try {
            lock.lockInterruptibly();
            try {
                if (update.hasAttribute(Meter.UTILITY_ATTRIB_NAME)) {
                    setUtility(update.getAttribute(Meter.UTILITY_ATTRIB_NAME));
                }
                if (update.hasAttribute(Meter.SVCTYPE_ATTRIB_NAME)) {
                    setServiceType(ServiceType.valueOf(update.getAttribute(Meter.SVCTYPE_ATTRIB_NAME)));
                }
                if (update.hasAttribute(Meter.ISCOMMISSIONED_ATTRIB_NAME)) {
                    setCommissioned(Boolean.parseBoolean(update.getAttribute(Meter.ISCOMMISSIONED_ATTRIB_NAME)));
                }
                if (update.hasAttribute(Meter.LOADACTIONCODE_ATTRIB_NAME)) {
                    setLoadActionCode(LoadActionCode.valueOf(update.getAttribute(Meter.LOADACTIONCODE_ATTRIB_NAME)));
                }
                if (update.hasAttribute(Meter.OUTAGEEVENTTYPE_ATTRIB_NAME)) {
                    setOutageEventType(OutageEventType.valueOf(update.getAttribute(Meter.OUTAGEEVENTTYPE_ATTRIB_NAME)));
                }
                if (update.hasAttribute(Meter.EXECUTIONSTATUS_ATTRIB_NAME)) {
                    setExecutionStatus(ExecutionStatus.valueOf(update.getAttribute(Meter.EXECUTIONSTATUS_ATTRIB_NAME)));
                }
                XMLElement commentElem = XMLUtils.findFirstChildByLocalName(update, Meter.COMMENT_ELEM_NAME);
                if (commentElem != null) {
                    setComment(commentElem.getTextContent());
                }
                XMLElement channelsElement = XMLUtils.findFirstChildByLocalName(update, CHANNELS_ELEM_NAME);
                // The channel list is replaced only when update carries a non-empty Channels
                // element; a missing or childless Channels leaves the existing channels untouched.
                if ((channelsElement != null) && (channelsElement.hasChildNodes())) {
                    //Replace channels list with the new one
                    channels.clear();
                    NodeList nodes = channelsElement.getElementsByTagNameNS(MeterIndex.METER_NS, Channel.CHANNEL_ELEM_NAME);
                    for (int i = 0; i < nodes.getLength(); i++) {
                        XMLElement elem = (XMLElement)nodes.item(i);
                        addChannel(elem);
                    }
                }
            } finally {
                lock.unlock();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Appends at the tail without checking for duplicates, so adding the same Channel twice yields
     * two entries.
     */
    public void addChannel(Channel channel) {
        try {
            lock.lockInterruptibly();
            try {
                channels.offer(channel);
            } finally {
                lock.unlock();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public void addChannel(XMLElement channelElement) {
        // Parses the element into a new Channel and adds it under the lock through the overload
        // above.
        addChannel(new Channel(channelElement));
    }
    
    /**
     * Removes only the first entry equal to channel, by Channel.equals; the call does nothing if
     * no entry matches.
     */
    public void removeChannel(Channel channel) {
        try {
            lock.lockInterruptibly();
            try {
                channels.remove(channel);
            } finally {
                lock.unlock();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public void clearChannels() {
        try {
            lock.lockInterruptibly();
            try {
                channels.clear();
            } finally {
                lock.unlock();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public boolean equals(Object object) {
        // Only the ID takes part, so two Meters with the same ID but different attributes or
        // channels are equal.
        if (this == object) {
            return true;
        }
        if (!(object instanceof Meter)) {
            return false;
        }
        Meter other = (Meter)object;
        // Compare the significant fields.
        return id.equals(other.id);
    }

    @Override
    public int hashCode() {
        // Uses only the ID, matching equals. For example, the result is 37 * 1 + id.hashCode(),
        // i.e. 37 + id.hashCode().
        int PRIME = 37;
        int result = 1;

        // Contribute each field to the result.
        result = PRIME * result + id.hashCode();

        return result;
    }

    @Override
    public int compareTo(Meter other) {
        if (this == other) {
            return 0;
        }
        // IDs compare lexicographically as Strings, so "M10" sorts before "M9"; a result of zero
        // coincides with equals because both use only the ID.
        return getId().compareTo(other.getId());
    }

    @Override
    public Meter clone() {
        // Goes through the copy constructor, so the clone gets its own lock and cloned channels.
        return new Meter(this);
    }

    public String getId() {
        return id; // immutable
    }

    public void setServiceType(ServiceType serviceType) {
        try {
            lock.lockInterruptibly();
            try {
                this.serviceType = serviceType;
            } finally {
                lock.unlock();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public ServiceType getServiceType() {
        // Starts at null, so an interrupt before the lock is acquired returns null instead of the
        // field.
        ServiceType s = null;
        try {
            lock.lockInterruptibly();
            try {
                s = this.serviceType;
            } finally {
                lock.unlock();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return s;
    }

    public void setUtility(String utility) {
        try {
            lock.lockInterruptibly();
            try {
                this.utility = utility;
            } finally {
                lock.unlock();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public String getUtility() {
        String s = null;
        try {
            lock.lockInterruptibly();
            try {
                s = this.utility;
            } finally {
                lock.unlock();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return s;
    }

    public void setCommissioned(boolean isCommissioned) {
        try {
            lock.lockInterruptibly();
            try {
                this.commissioned = isCommissioned;
            } finally {
                lock.unlock();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public boolean isCommissioned() {
        // Starts at true, so an interrupt while waiting returns true whatever the stored value is.
        boolean b = true;
        try {
            lock.lockInterruptibly();
            try {
                b = this.commissioned;
            } finally {
                lock.unlock();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return b;
    }

    public void setLoadActionCode(LoadActionCode loadActionCode) {
        try {
            lock.lockInterruptibly();
            try {
                this.loadActionCode = loadActionCode;
            } finally {
                lock.unlock();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public LoadActionCode getLoadActionCode() {
        LoadActionCode s = null;
        try {
            lock.lockInterruptibly();
            try {
                s = this.loadActionCode;
            } finally {
                lock.unlock();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return s;
    }

    public void setOutageEventType(OutageEventType outageEventType) {
        try {
            lock.lockInterruptibly();
            try {
                this.outageEventType = outageEventType;
            } finally {
                lock.unlock();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public OutageEventType getOutageEventType() {
        OutageEventType s = null;
        try {
            lock.lockInterruptibly();
            try {
                s = this.outageEventType;
            } finally {
                lock.unlock();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return s;
    }

    public void setExecutionStatus(ExecutionStatus executionStatus) {
        try {
            lock.lockInterruptibly();
            try {
                this.executionStatus = executionStatus;
            } finally {
                lock.unlock();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public ExecutionStatus getExecutionStatus() {
        ExecutionStatus s = null;
        try {
            lock.lockInterruptibly();
            try {
                s = this.executionStatus;
            } finally {
                lock.unlock();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return s;
    }

    public void setComment(String comment) {
        try {
            lock.lockInterruptibly();
            try {
                this.comment = comment;
            } finally {
                lock.unlock();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public String getComment() {
        String s = null;
        try {
            lock.lockInterruptibly();
            try {
                s = this.comment;
            } finally {
                lock.unlock();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return s;
    }

    /**
     * Returns a new ArrayDeque, so adding to or removing from the result does not change this
     * Meter. The Channel objects themselves are shared, and an interrupt before the lock is
     * acquired returns null.
     */
    public Deque<Channel> getChannels() {
        // Copy the elements
        Deque<Channel> snapshot = null;
        try {
            lock.lockInterruptibly();
            try {
                snapshot = new ArrayDeque<Channel>(this.channels);
            } finally {
                lock.unlock();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return snapshot;
    }

    @Override
    public XMLElement toXML() throws BPELFault {
        // Builds a fresh document with the Meter element as its root and returns that element, so
        // its owner document is the new one.
        XMLDocument meterDoc;
        try {
            meterDoc = XMLUtils.newDocument();
            XMLElement meterElement = toXML(meterDoc);
            meterDoc.appendChild(meterElement);
            return meterElement;
        } catch (ParserConfigurationException e) {
            // A parser configuration failure is wrapped in a BPELFault named by the Meter
            // element's qualified name.
            throw new BPELFault(new QName(MeterIndex.METER_NS, METER_ELEM_NAME), e);
        }
    }

    @Override
    public XMLElement toXML(Document doc) {
        // The element is created outside the lock and is not appended to doc; the caller attaches
        // it. If the lock wait is interrupted, the bare element with no attributes is returned.
        XMLElement meterElement = (XMLElement)doc.createElementNS(MeterIndex.METER_NS, Meter.METER_ELEM_NAME);
        try {
            lock.lockInterruptibly();
            try {
                // All seven attributes are always written, including an empty utility. The getters
                // re-enter the lock this method already holds.
                meterElement.setAttribute(Meter.ID_ATTRIB_NAME, getId());
                meterElement.setAttribute(Meter.UTILITY_ATTRIB_NAME, getUtility());
                meterElement.setAttribute(Meter.SVCTYPE_ATTRIB_NAME, getServiceType().toString());
                meterElement.setAttribute(Meter.ISCOMMISSIONED_ATTRIB_NAME, Boolean.toString(isCommissioned()));
                meterElement.setAttribute(Meter.LOADACTIONCODE_ATTRIB_NAME, getLoadActionCode().toString());
                meterElement.setAttribute(Meter.OUTAGEEVENTTYPE_ATTRIB_NAME, getOutageEventType().toString());
                meterElement.setAttribute(Meter.EXECUTIONSTATUS_ATTRIB_NAME, getExecutionStatus().toString());

                // A null, empty or whitespace-only comment produces no Comment element. The field
                // is read directly, which is valid here because the lock is held.
                if (StringUtils.isNotBlank(comment)) {
                    XMLElement commentElement =
                        (XMLElement)doc.createElementNS(MeterIndex.METER_NS, Meter.COMMENT_ELEM_NAME);
                    meterElement.appendChild(commentElement);
                    commentElement.appendChild(doc.createTextNode(comment)); //escaping occurs implicitly
                }

                // The Channels wrapper is omitted when there are no channels; otherwise each
                // channel writes its own element into the same document, in deque order.
                if (!channels.isEmpty()) {
                    XMLElement channelsElement =
                        (XMLElement)doc.createElementNS(MeterIndex.METER_NS, CHANNELS_ELEM_NAME);
                    meterElement.appendChild(channelsElement);
                    for (Channel channel : channels) {
                        channelsElement.appendChild(channel.toXML(doc));
                    }
                }
            } finally {
                lock.unlock();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return meterElement;
    }
}
