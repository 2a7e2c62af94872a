/*
 * Pairs a three-slot date array, whose entries start as null, with one time field.
 */
package com.hp.ruc.struct;

public class TestDateTime {

	public TestDate[] date = new TestDate[3];
	public TestTime time;
}
