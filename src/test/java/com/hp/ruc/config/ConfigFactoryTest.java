/*
 * Tests of the config factory returned by getInstance: loading a properties resource from the
 * class path or from an absolute file path, returning the same cached object for a repeated name,
 * substituting variables in values, typed getters with defaults and parse errors, private mutable
 * copies, and finding a resource packed inside a jar. Every test uses the class-path resource
 * below, so its keys and values must match what the assertions expect.
 */
package com.hp.ruc.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.Properties;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConfigFactoryTest
{
	/**
	 * Class-path resource used by most tests; it must hold name, greeting, home, unknown, count,
	 * flag, bad.count and bad.flag with the values asserted below.
	 */
	private static final String CP_CONFIG = "config-test.properties";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final ConfigFactory factory = ConfigFactory.getInstance();

	@Test
	public void loadsAndCachesFromClassPathAndFileSystem() throws Exception
	{
		ReadOnlyProperties cp = factory.getConfig(CP_CONFIG);
		assertTrue(cp.isClassPathBased());
		assertEquals("ruc", cp.getProperty("name"));
		// assertSame shows that a second request for the same name gives back the cached object
		// and does not load the resource again.
		assertSame(cp, factory.getConfig(CP_CONFIG));

		File file = tmp.newFile("fs.properties");
		Files.writeString(file.toPath(), "name=file\n");
		// An absolute file path is loaded from the file system, and the result reports that it is
		// not class-path based.
		ReadOnlyProperties fs = factory.getConfig(file.getAbsolutePath());
		assertFalse(fs.isClassPathBased());
		assertEquals("file", fs.getProperty("name"));
		assertSame(fs, factory.getConfig(file.getAbsolutePath()));

		// A name found neither on the class path nor as a file must raise FileNotFoundException
		// rather than return null.
		try {
			factory.getConfig("no-such-config.properties");
			fail();
		} catch (FileNotFoundException expected) {
		}
	}

	@Test
	public void substitutesVariables() throws Exception
	{
		ReadOnlyProperties config = factory.getConfig(CP_CONFIG);
		assertEquals("Hello ruc", config.getProperty("greeting"));
		// The home value is expected to hold the user.home system property followed by /conf.
		assertEquals(System.getProperty("user.home") + "/conf", config.getProperty("home"));
		assertEquals("[]", config.getProperty("unknown"));
	}

	@Test
	public void typedGetters() throws Exception
	{
		ReadOnlyProperties config = factory.getConfig(CP_CONFIG);
		assertEquals(Integer.valueOf(12), config.getIntegerProperty("count"));
		// For a missing key the two-argument getters return the given default, the one-argument
		// object getters return null, and the primitive getters getInteger and getBoolean give 0
		// and false.
		assertEquals(Integer.valueOf(5), config.getIntegerProperty("missing", Integer.valueOf(5)));
		assertNull(config.getIntegerProperty("missing"));
		assertEquals(0, config.getInteger("missing"));
		assertEquals(Boolean.TRUE, config.getBooleanProperty("flag"));
		assertEquals(Boolean.FALSE, config.getBooleanProperty("missing", Boolean.FALSE));
		assertFalse(config.getBoolean("missing"));
		// A value that cannot be parsed must put the bad value, in square brackets, into the
		// exception message.
		try {
			config.getIntegerProperty("bad.count");
			fail();
		} catch (NumberFormatException ex) {
			assertTrue(ex.getMessage().contains("[12a]"));
		}
		try {
			config.getBooleanProperty("bad.flag");
			fail();
		} catch (IllegalArgumentException ex) {
			assertTrue(ex.getMessage().contains("[maybe]"));
		}
	}

	@Test
	public void privateCopyDoesNotChangeTheCachedConfig() throws Exception
	{
		// The copy from getPrivateConfig already holds substituted text, and changing it must
		// leave the cached config untouched.
		Properties copy = factory.getPrivateConfig(CP_CONFIG);
		assertEquals("Hello ruc", copy.getProperty("greeting"));
		copy.setProperty("name", "changed");
		assertEquals("ruc", factory.getConfig(CP_CONFIG).getProperty("name"));
	}

	@Test
	public void findsResourceInsideAJar() throws Exception
	{
		File jar = tmp.newFile("config.jar");
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
			out.putNextEntry(new ZipEntry("injar.properties"));
			out.write("where=jar\n".getBytes("UTF-8"));
		}
		// The context class loader is swapped for one whose only URL is the jar and whose parent
		// is null, so the resource can only come from the jar; the finally block restores the
		// previous loader for later tests.
		ClassLoader previous = Thread.currentThread().getContextClassLoader();
		try (URLClassLoader loader = new URLClassLoader(new URL[] { jar.toURI().toURL() }, null)) {
			Thread.currentThread().setContextClassLoader(loader);
			ConfigResource resource = new ConfigResource(true, "injar.properties");
			assertTrue(resource.isJarResource());
			// For a resource inside a jar, getFilePath is expected to give the path of the jar
			// file itself.
			assertEquals(jar.getPath(), resource.getFilePath());
			Properties props = new Properties();
			props.load(resource.getStream());
			assertEquals("jar", props.getProperty("where"));
		} finally {
			Thread.currentThread().setContextClassLoader(previous);
		}
	}
}
