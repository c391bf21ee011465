/*
 * Lists fourteen load action codes, including Unknown, each with a title spelled exactly as its
 * constant name.
 */
package com.norritec.dg.soa.test;

public enum LoadActionCode {
	Connect("Connect"),
	Disconnect("Disconnect"),
	InitiatePowerLimitation("InitiatePowerLimitation"),
	Opened("Opened"),
	Closed("Closed"),
	Open("Open"),
	Close("Close"),
	Armed("Armed"),
	Enabled("Enabled"),
	Disabled("Disabled"),
	Arm("Arm"),
	Enable("Enable"),
	Disable("Disable"),
	Unknown("Unknown");

	private final String title;

	LoadActionCode(String title) {
		this.title = title;
	}

	/**
	 * Returns that stored title, so printed output matches the constant name.
	 */
	@Override
	public String toString() {
		return this.title;
	}
}
