/*
 * JUnit 4 tests for this package's utilities: a Serializer byte-array round trip, StringSplitter
 * with a multi-character separator, StringUtil text helpers, and ClassPath iterators checked
 * against the java.class.path system property. Each test builds its own objects and shares only
 * the line-separator constant.
 */
package com.hp.ruc.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;

import org.junit.Test;

public class UtilTest
{
	private static final String LS = StringUtil.LINE_SEPARATOR;

	@Test
	public void serializerRoundTripsAnObject() throws Exception
	{
		Serializer serializer = new Serializer();
		// The null element and the mixed types check that the round trip keeps both nulls and
		// element classes.
		List object = new ArrayList(Arrays.asList("a", Integer.valueOf(1), null));
		assertEquals(object, serializer.readObjectFromByteArray(serializer.writeObjectToByteArray(object)));
	}

	@Test
	public void stringSplitterKeepsEmptyTokens()
	{
		// "::::" is two separators with nothing between them, giving one empty token, so four
		// tokens in all.
		StringSplitter splitter = new StringSplitter("a::b::::c", "::");
		List tokens = new ArrayList();
		while (splitter.hasMoreElements()) {
			tokens.add(splitter.nextElement());
		}
		assertEquals(Arrays.asList("a", "b", "", "c"), tokens);
		try {
			splitter.nextElement();
			fail();
		} catch (NoSuchElementException expected) {
		}
	}

	@Test
	public void stringUtil()
	{
		// Both the listed "." and the backslash itself get a leading backslash, and unescape
		// reverses this.
		assertEquals("a\\.b\\\\c", StringUtil.escape("a.b\\c", "."));
		assertEquals("a.b\\c", StringUtil.unescape("a\\.b\\\\c"));
		assertEquals("x y ", StringUtil.trimStart(" \t x y "));
		// At width 8, "one two" (7 characters) fits on the first line, and each later word starts
		// a line prefixed "> ".
		assertEquals("one two" + LS + "> three" + LS + "> four", StringUtil.lineWrap("one two three four", 8, "> "));
		assertEquals("a+b+c", StringUtil.replace("a-b-c", "-", "+"));
		try {
			StringUtil.replace("abc", "", "x");
			fail();
		} catch (IllegalArgumentException expected) {
		}
		assertEquals("   ", StringUtil.spaces(3));
		assertEquals("ab  ", StringUtil.extend("ab", 4));
		// extend pads with spaces but does not cut a longer string.
		assertEquals("abcd", StringUtil.extend("abcd", 2));
	}

	@Test
	public void classPathListsFoldersAndFiles() throws Exception
	{
		Set directories = new HashSet();
		Set files = new HashSet();
		String[] entries = System.getProperty("java.class.path").split(File.pathSeparator);
		for (int i = 0; i < entries.length; i++) {
			File entry = new File(entries[i]);
			if (entry.isDirectory()) {
				// Directories are expected as canonical paths ending in a separator, and files
				// without one.
				directories.add(entry.getCanonicalPath() + File.separator);
			} else if (entry.isFile()) {
				files.add(entry.getCanonicalPath());
			}
		}
		ClassPath classPath = new ClassPath();
		assertEquals(directories, toSet(classPath.getDirectoryIterator()));
		assertEquals(files, toSet(classPath.getFileIterator()));
		Set all = new HashSet(directories);
		all.addAll(files);
		assertEquals(all, toSet(classPath.getClassPathIterator()));
		// Keeps the test from passing vacuously when no class path entry exists.
		assertFalse(all.isEmpty());
	}

	/**
	 * Collecting into a set ignores order and duplicates.
	 */
	private static Set toSet(Iterator it)
	{
		Set result = new HashSet();
		while (it.hasNext()) {
			result.add(it.next());
		}
		return result;
	}
}
