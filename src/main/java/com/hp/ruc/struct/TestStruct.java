/*
 * Bundles one public field of each primitive type plus strings, arrays and the enumeration, with
 * default arrays, one holding a null element.
 */
package com.hp.ruc.struct;

public class TestStruct {

	public int i;
	public short s;
	public long l;
	public double d;
	public float f;
	public boolean bo;
	public byte by;
	public char ch;
	public String string;
	public int[] ia={1,2,3};
	public String[] sa={"a",null,"c"};
	public TestEnum enum1;
	public TestEnum[] ea={TestEnum.TEST1,TestEnum.TEST2};
	
	public TestStruct(){
		
	}
}
