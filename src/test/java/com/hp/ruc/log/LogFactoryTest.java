/*
 * Tests of the logging factory on the configuration named in the class comment: formatted file
 * lines for activated levels only, a log that also copies errors to a separate file, unnamed
 * categories falling back to the default log, a wrapper that appends the exception trace, and a
 * rewritten configuration file taking effect without handing out a new Log object. Tests find
 * their own lines by the nanosecond suffix on each message, since the log files under target keep
 * lines from earlier runs.
 */
package com.hp.ruc.log;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

/**
 * Runs on the log configuration that the surefire plugin names: src/test/resources/log-test.properties.
 */
public class LogFactoryTest
{
	private static final String LS = System.getProperty("line.separator");

	/** A text that no earlier run has written */
	private static String unique(String text)
	{
		return text + " " + System.nanoTime();
	}

	private static String read(String fileName) throws Exception
	{
		Path path = Path.of(fileName);
		// A missing file reads as empty text, so an assertion fails rather than the read throwing.
		return Files.exists(path) ? Files.readString(path) : "";
	}

	@Test
	public void fileLogWritesFormattedLinesOfActivatedLevels() throws Exception
	{
		Log log = LogFactory.getLog("file");
		String info = unique("info line");
		String warning = unique("warning line");
		log.write(Log.INFO, this, info);
		log.write(Log.WARN, this, warning);

		// The expected file name carries today's date as yyyyMMdd.
		String content = read("target/log-file_" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + ".log");
		// Expected line: a bracketed timestamp of 4 then 6 digits, level letter I, the simple
		// class name of the object passed to write, then the message and a line separator; (?s)
		// lets .* span lines.
		assertTrue(content.matches("(?s).*\\[\\d{4}-\\d{6}\\] \\[I\\] \\[LogFactoryTest\\] " + info + LS + ".*"));
		// The warning must be absent, so WARN is expected to be off for this category while INFO
		// is on.
		assertFalse(content.contains(warning));
	}

	@Test
	public void simpleLogWritesOnlyErrorsToItsErrorFile() throws Exception
	{
		Log log = LogFactory.getLog("simple");
		String info = unique("info line");
		String error = unique("error line");
		String fatal = unique("fatal line");
		log.write(Log.INFO, info);
		log.write(Log.ERROR, error);
		log.write(Log.FATAL, fatal);

		String infoContent = read("target/log-simple-info.log");
		String errorContent = read("target/log-simple-error.log");
		// The info file receives every level, while the error file below receives only ERROR and
		// FATAL.
		assertTrue(infoContent.contains("[I] " + info) && infoContent.contains("[E] " + error) && infoContent.contains("[F] " + fatal));
		assertFalse(errorContent.contains(info));
		assertTrue(errorContent.contains("[E] " + error) && errorContent.contains("[F] " + fatal));
	}

	@Test
	public void unnamedCategoryWritesThroughTheDefaultLog() throws Exception
	{
		String message = unique("unnamed category");
		// This category has no entry in the configuration, so its writes are expected in the
		// default log file.
		LogFactory.getLog("unnamed").write(Log.INFO, message);
		assertTrue(read("target/log-default.log").contains("[I] " + message));
	}

	@Test
	public void wrapperWritesMessageAndTrace() throws Exception
	{
		String message = unique("wrapped message");
		((LogWrapper) LogFactory.getLog()).write(Log.ERROR, message, new IllegalArgumentException("why"));
		// Expected layout: the message line, then "  Root exception:" with the exception's
		// toString, then its first stack frame, which lies in this test class.
		assertTrue(read("target/log-default.log").contains("[E] " + message + LS
				+ "  Root exception: java.lang.IllegalArgumentException: why" + LS + "\tat com.hp.ruc.log.LogFactoryTest"));
	}

	@Test
	public void changedConfigurationIsFollowedBySameLog() throws Exception
	{
		Log log = LogFactory.getLog("reloaded");
		// a category that is requested before the configuration names it
		String late = "late" + System.nanoTime();
		// This Log is handed out before the configuration names its category; it must start
		// writing to its own file once the rewritten configuration takes effect.
		Log lateLog = LogFactory.getLog(late);
		String newFile = "target/log-reloaded-" + System.nanoTime() + ".log";
		String lateFile = "target/log-" + late + ".log";
		// The system property gives the path of the configuration file; the rewrite points the
		// reloaded category at a fresh file and adds a FileLog entry for the late category.
		File config = new File(System.getProperty("com.hp.ruc.log.LogFactory.file"));
		Files.writeString(config.toPath(), read("src/test/resources/log-test.properties").replaceAll("reloaded.log.filename=.*", "reloaded.log.filename=" + newFile)
				+ late + ".class=com.hp.ruc.log.FileLog\n" + late + ".log.filename=" + lateFile + "\n");
		// Moving the modification time 10 seconds ahead makes sure the change is noticed.
		config.setLastModified(System.currentTimeMillis() + 10000);

		String message = unique("after reload");
		// Up to 50 rounds of 100 ms, writing again each round, since writes made before the reload
		// go to the old targets.
		for (int i = 0; i < 50 && !(read(newFile).contains(message) && read(lateFile).contains(message)); i++) {
			Thread.sleep(100);
			log.write(Log.INFO, message);
			lateLog.write(Log.INFO, message);
		}
		assertTrue(read(newFile).contains(message));
		assertTrue(read(lateFile).contains(message));
		// The same Log object must still serve the category after the reload.
		assertSame(log, LogFactory.getLog("reloaded"));

		String defaultMessage = unique("default after reload");
		LogFactory.getLog().write(Log.INFO, defaultMessage);
		assertTrue(read("target/log-default.log").contains(defaultMessage));
		// The default log must not write into the new file of the late category.
		assertFalse(read(lateFile).contains(defaultMessage));
	}
}
