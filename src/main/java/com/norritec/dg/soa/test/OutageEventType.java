/*
 * Two outage event kinds whose toString returns a title matching the constant name.
 */
package com.norritec.dg.soa.test;

public enum OutageEventType {
	PowerOn("PowerOn"),
	PowerOff("PowerOff");

	private final String title;

	OutageEventType(String title) {
		this.title = title;
	}

	@Override
	public String toString() {
		return this.title;
	}
}
