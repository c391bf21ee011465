/*
 * Three service kinds; toString returns a title spelled exactly as the constant name.
 */
package com.norritec.dg.soa.test;

public enum ServiceType {
	Electric("Electric"),
	Gas("Gas"),
	Water("Water");

	private final String title;

	ServiceType(String title) {
		this.title = title;
	}

	@Override
	public String toString() {
		return this.title;
	}
}
