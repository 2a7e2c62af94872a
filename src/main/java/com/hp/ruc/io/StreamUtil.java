package com.hp.ruc.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream helper methods.
 */
public class StreamUtil
{
	/**
	 * Copies every byte of the input stream to the output stream. Neither
	 * stream is closed.
	 *
	 * @param in the stream to read
	 * @param out the stream to write
	 * @throws IOException if reading or writing fails
	 */
	public static void copyInputToOutput(InputStream in, OutputStream out) throws IOException
	{
		in.transferTo(out);
	}
}
