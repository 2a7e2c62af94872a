/*
 * Builds a ZIP archive entirely in memory, with a ZipOutputStream writing into a
 * ByteArrayOutputStream. Callers open one entry at a time, fill it from an InputStream or a byte
 * array, then close it. While an entry is open, currentEntry is non-null, and that field enforces
 * the call order. getFinishedZipSreamCompressed closes any open entry, finishes the archive and
 * returns the buffer. Merging uses that same method on another instance before copying its entries
 * across.
 */
package com.hp.ruc.io.zip;

import com.hp.ruc.io.StreamUtil;
import com.hp.ruc.log.Log;
import com.hp.ruc.log.LogFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class StreamCompress
{
	private ZipOutputStream zipStream = null;
	private ByteArrayOutputStream zipStreamCompressed = null;
	private ZipEntry currentEntry = null;
	private static Log _logger = LogFactory.getLog();

	public StreamCompress()
    {
    	zipStreamCompressed = new ByteArrayOutputStream();
    	// Wrapping the byte buffer keeps every compressed byte in memory; the buffer grows with
    	// the archive.
    	zipStream = new ZipOutputStream(zipStreamCompressed);
    }
    
	public synchronized void addEntry(String strEntryname) 
	throws StreamCompressException
	{
		_logger.write(Log.DEBUG, "StreamCompress|addEntry", "In the process of adding entry named" + strEntryname);
		// Only one entry may be open, so a second call without closeCurrentEntry fails before the
		// stream is touched.
		if (currentEntry != null)
		{
			_logger.write(Log.INFO, "StreamCompress|addEntry", "No Entry for this zip, wil throw an execption");
			throw new StreamCompressException("Previous entry need to be closed before to create new.");
		}
		
		try
		{
			// currentEntry is set before putNextEntry runs, so it stays set even if that call
			// throws.
			currentEntry = new ZipEntry(strEntryname);
			zipStream.putNextEntry(currentEntry);
			_logger.write(Log.DEBUG, "StreamCompress|addEntry", "Entry " + strEntryname + " created and added to ZIPOutputStream");
		}
		catch (IOException ioe)
		{
			_logger.write(Log.INFO, "StreamCompress|addEntry", "Exception while creating ZIP entry", ioe);
			throw new StreamCompressException(ioe.getMessage());
		}
	}
	
	public synchronized void addStreamContentToCurrentEntry(InputStream isNotCompress) throws StreamCompressException
	{
		if (currentEntry == null)
		{
			_logger.write(Log.INFO, "StreamCompress|addStreamContentToCurrentEntry", "ZIPOutputStream is n" +
					" ot having aselcted entry created, an exception will be thrown");
			throw new StreamCompressException("Entry need to be created before to addd Stream into.");
		}
		
		try
		{		
			// StreamUtil does the copy, and any IOException it raises is rethrown carrying only
			// its message.
			StreamUtil.copyInputToOutput(isNotCompress, zipStream);
		}
		catch (IOException ioe)
		{
			_logger.write(Log.INFO, "StreamCompress|addStreamContentToCurrentEntry", 
					"Exception while adding stream to  ZIP entry", ioe);
			throw new StreamCompressException(ioe.getMessage());
		}
	}
	
	public synchronized void addContentToCurrentEntry(byte[] notCompress) throws StreamCompressException
	{
		if (currentEntry == null)
		{
			_logger.write(Log.INFO, "StreamCompress|addStreamContentToCurrentEntry", 
					"ZIPOutputStream is not having entry created, an exception will be thrown");
			throw new StreamCompressException("Entry need to be created before to addd Stream into.");
		}
		
		// A null or empty array is accepted and writes nothing to the entry.
		if (notCompress != null && notCompress.length > 0)
		{
			try
			{		
				zipStream.write(notCompress, 0, notCompress.length);
			}
			catch (IOException ioe)
			{
				_logger.write(Log.INFO, "StreamCompress|addStreamContentToCurrentEntry", 
						"Exception while adding stream to  ZIP entry", ioe);
				throw new StreamCompressException(ioe.getMessage());
			}
		}
	}
	
	public synchronized void closeCurrentEntry() throws StreamCompressException
	{
		_logger.write(Log.DEBUG, "StreamCompress|closeCurrentEntry", "In the process of closing the current entry");
		
		// With no open entry this is a no-op, which lets getFinishedZipSreamCompressed call it
		// unconditionally.
		if (currentEntry != null)
		{
			try
			{
				zipStream.closeEntry();
				// The field is cleared only after closeEntry succeeds, so a failed close leaves
				// the entry marked open.
				currentEntry = null;
				_logger.write(Log.DEBUG, "StreamCompress|closeCurrentEntry", "Current entry is closed and null");
			}
			catch (IOException ioe)
			{
				_logger.write(Log.INFO, "StreamCompress|closeCurrentEntry", 
						"Exception while closing current ZIP entry", ioe);
				throw new StreamCompressException(ioe.getMessage());
			}
		}
	}
	
	public ByteArrayOutputStream getFinishedZipSreamCompressed() throws StreamCompressException
	{
		try
		{
			_logger.write(Log.DEBUG, "StreamCompress|getFinishedZipSreamCompressed", 
					"Stream need ton be finished before being returned, this will be done now");
			// Any open entry is closed first so its data is complete before finish writes the
			// archive's central directory.
			closeCurrentEntry();
			zipStream.flush();
			zipStream.finish();
			_logger.write(Log.DEBUG, "StreamCompress|getFinishedZipSreamCompressed", 
					"Stream is ready to be used (content is ready inside)");
		}
		catch (IOException ioe)
		{
			_logger.write(Log.INFO, "StreamCompress|getFinishedZipSreamCompressed", 
					"Exception while getting finished zip stream", ioe);
			throw new StreamCompressException(ioe.getMessage());
		}
		
		// The instance's own buffer is returned, and toByteArray on it yields the whole archive.
		return zipStreamCompressed;
	}
	
    public synchronized void close()
	{
    	try	{ zipStreamCompressed.close(); } catch (IOException e1 ) {}
    	try { zipStream.close(); } catch (IOException e1 ) {}
    	// After close, any method that reaches zipStream fails with NullPointerException.
    	zipStream = null;
    	zipStreamCompressed = null;
	}

    protected void finalize() throws Throwable 
    {
    	_logger.write(Log.DEBUG, "StreamCompress|close", "Finalize was called, cleanup will start");
    	// Releases both streams when the object is collected without an explicit close.
    	close();
    	currentEntry = null;
    	super.finalize();
    }
    
    public void mergeAnotherStreamCompressInside(StreamCompress scToAdd) throws IOException, StreamCompressException
    {
		// Finishes the other archive and copies each of its entries into this one
		ByteArrayOutputStream baos = scToAdd.getFinishedZipSreamCompressed();
		byte[] binaryData = baos.toByteArray();
		// The finished bytes are read back so each entry can be decompressed and then recompressed
		// through this instance's stream.
		ZipInputStream zis = new ZipInputStream(new ByteArrayInputStream(binaryData));
		ZipEntry entry = null;
		int BLOCKSIZE = 1024; //adjust to speed
		byte[] data = new byte[BLOCKSIZE];
        while ( (entry = zis.getNextEntry()) != null )
        {
        	// The source ZipEntry object is reused, so its name and metadata carry into this
        	// archive.
        	zipStream.putNextEntry(entry);
        	int amountRead;
        	// read returns -1 at the end of the current entry, which stops the copy before the
        	// next getNextEntry.
        	while ((amountRead = zis.read(data)) >= 0)
        		zipStream.write(data, 0, amountRead);
        	zipStream.flush();
        	zipStream.closeEntry();
        }
    }
}
