/*
 * Checked exception that carries an optional message and no separate cause.
 */
package com.hp.ruc.io.zip;

public class StreamCompressException extends Exception
{
	private static final long serialVersionUID = -2369770651091248487L;

	public StreamCompressException()
	{
	}

	public StreamCompressException(String s)
	{
		super(s);
	}
}
