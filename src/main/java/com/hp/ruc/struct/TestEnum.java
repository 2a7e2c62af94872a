/*
 * Type-safe enumeration in which three shared constants each wrap a distinct int, and the private
 * constructor keeps other classes from building more instances.
 */
package com.hp.ruc.struct;

public class TestEnum {

	private static final int _TEST1 = 1;
	private static final int _TEST2 = 2;
	private static final int _TEST3 = 3;
	
	public static final TestEnum TEST1 = new TestEnum(_TEST1);
	public static final TestEnum TEST2 = new TestEnum(_TEST2);
	public static final TestEnum TEST3 = new TestEnum(_TEST3);
	
	private int _val;
	
	private TestEnum(int val){
		_val = val;
	}
	
	/**
	 * Protected, so only subclasses and same-package classes can read the wrapped number.
	 */
	protected int getVal(){
		return _val;
	}
}
