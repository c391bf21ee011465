package com.norritec.dg.soa.test;

/**
 * A reading taken from a meter, written as XML.
 */
public interface Reading
	extends XMLSerializable
{
}
