/*
 * Plain holder of three public short fields for hour, minutes and seconds.
 */
package com.hp.ruc.struct;

public class TestTime {

	public short hour;

	public short minutes;

	public short seconds;
}
