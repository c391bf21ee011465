/*
 * Stand-in for Oracle SOA Suite's com.oracle.bpel.client.BPELFault, which no package registry
 * serves. It carries only what this library calls: a checked fault with a qualified name and a
 * cause. Written from this library's callers, not from Oracle's class.
 */
package com.oracle.bpel.client;

import javax.xml.namespace.QName;

public class BPELFault
	extends Exception
{
	private static final long serialVersionUID = 1L;


	/**
	 * Constructor.
	 * @param faultName the qualified name of the fault, also given as the message.
	 * @param cause the error that raised the fault.
	 */
	public BPELFault(QName faultName, Throwable cause) {
		super(String.valueOf(faultName), cause);
	}
}
