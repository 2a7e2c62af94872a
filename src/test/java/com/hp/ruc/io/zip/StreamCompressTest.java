/*
 * Tests of the in-memory zip builder: each archive is finished and read back with ZipInputStream
 * into a map from entry name to UTF-8 text, checking entries written from bytes and from a stream,
 * the rule of one open entry at a time, and merging another archive.
 */
package com.hp.ruc.io.zip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Test;

public class StreamCompressTest
{
	/**
	 * LinkedHashMap keeps the archive's entry order, so comparing toString output also checks that
	 * order.
	 */
	private static Map<String, String> entries(StreamCompress sc) throws Exception
	{
		ZipInputStream zis = new ZipInputStream(new ByteArrayInputStream(sc.getFinishedZipSreamCompressed().toByteArray()));
		Map<String, String> result = new LinkedHashMap<String, String>();
		ZipEntry entry;
		while ((entry = zis.getNextEntry()) != null) {
			result.put(entry.getName(), new String(zis.readAllBytes(), "UTF-8"));
		}
		return result;
	}

	/**
	 * Builds an archive holding one closed entry of UTF-8 text.
	 */
	private static StreamCompress zip(String name, String content) throws Exception
	{
		StreamCompress sc = new StreamCompress();
		sc.addEntry(name);
		sc.addContentToCurrentEntry(content.getBytes("UTF-8"));
		sc.closeCurrentEntry();
		return sc;
	}

	@Test
	public void entriesFromBytesAndFromAStreamAreReadBack() throws Exception
	{
		StreamCompress sc = zip("a.txt", "alpha");
		// b.txt is left open; the read-back still expects its content, so finishing the archive
		// must complete the open entry.
		sc.addEntry("b.txt");
		sc.addStreamContentToCurrentEntry(new ByteArrayInputStream("beta".getBytes("UTF-8")));
		assertEquals("{a.txt=alpha, b.txt=beta}", entries(sc).toString());
	}

	@Test
	public void contentNeedsExactlyOneOpenEntry() throws Exception
	{
		// With no entry open both content methods must throw; once a.txt is open, opening b.txt
		// without closing it must throw too.
		StreamCompress sc = new StreamCompress();
		try {
			sc.addContentToCurrentEntry(new byte[] { 1 });
			fail();
		} catch (StreamCompressException expected) {
		}
		try {
			sc.addStreamContentToCurrentEntry(new ByteArrayInputStream(new byte[] { 1 }));
			fail();
		} catch (StreamCompressException expected) {
		}
		sc.addEntry("a.txt");
		try {
			sc.addEntry("b.txt");
			fail();
		} catch (StreamCompressException expected) {
		}
	}

	@Test
	public void mergeBringsTheOtherArchiveIn() throws Exception
	{
		StreamCompress sc = zip("a.txt", "alpha");
		// The merged archive's entries are expected after the existing ones.
		sc.mergeAnotherStreamCompressInside(zip("b.txt", "beta"));
		assertEquals("{a.txt=alpha, b.txt=beta}", entries(sc).toString());
	}
}
