/*
 * Plain holder of three public short fields, day, month and year, with no checks.
 */
package com.hp.ruc.struct;

public class TestDate {

	public short day;
	public short month;
	public short year;
	
	
	
}
