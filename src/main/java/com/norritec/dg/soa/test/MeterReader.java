/*
 * Turns a Channel into a Reading by wrapping it in a ScalarRead.
 */
package com.norritec.dg.soa.test;

public class MeterReader {

    public Reading readMeterChannel(Channel channel) {
        return new ScalarRead(channel);
    }
}
