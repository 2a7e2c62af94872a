package com.hp.ruc.log;

import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Properties;

/** 
 *  Writes into a file. The name of the log file is configured in the properties file 
 *  (you can use the pattern $TS{...pattern...} in the file name, which will be 
 *  replaced by the current timestamp). For example:
 *  <pre>
 *  calendar.class=com.hp.ruc.log.FileLog 
 *  calendar.log.filename=data/iterationlog/calendarCal_$TS{yyyyMMddHHmm}.log
 *  calendar.log.append=false
 *  </pre>
 * Default values are:
 *  <dl>
 *    <dt>log.filename</dt><dd>null</dd>  
 *    <dt>log.append</dt><dd>true</dd>
 *  </dl>
 * See also <a href="BaseLog.html">BaseLog</a> class for settings concerning the log levels.
 * 
 */
public class FileLog extends BaseLog
{
	/**
	 * Name of the log file.
	 */
	private String fileName = null;


	/**
	 * The PrintWriter used to write the output.
	 */
	private PrintWriter pw = null;


	/**
	 * Initializes this FileLog with the given properties. This methods is
	 * called by the LogFactory. It looks for these configurations in addition to 
	 * those of the BaseLog class (of course, if your log category is 
	 *  "calendar", the properties in the file should be "calendar.log.filename", ...) :
	 *  <dl>
	 *    <dt>log.filename</dt><dd>The name of your log file. This name can contain a dynamic timestamp 
	 *    pattern. For example, this property could be set as follow: 
	 *    <tt>log.filename=data/iterationlog/calendarCal_$TS{yyyyMMddHHmm}.log</tt></dd>  
	 *    <dt>log.append</dt><dd>If set to true, the log will appended to the specified file. If set to 
	 *    <i><b>false</b></i> the old file will be overwritten.(default=true)</dd>  
	 *  </dl>
	 * @see BaseLog#init(Properties)
	 */
	public void init(Properties initProperties) throws Exception
	{
		// Uses the same lock as write and close, so a reload cannot swap pw in the middle of a
		// write.
		synchronized (this)
		{

			if (initProperties == null)
				throw new NullPointerException(
					"No properties (null) were passed to the FileLog. "
						+ "FileLog needs at least the property 'log.filename'.");

			super.init(initProperties);
			// Append defaults to true. Any other value than "true" truncates the file.
			boolean append =
				initProperties.getProperty("log.append", "true")
					.equalsIgnoreCase("true");
			// The timestamp is resolved once, at init. With a minute pattern, a reload in a later
			// minute produces a new name and therefore a new file.
			String name = replaceTimestamp(initProperties.getProperty("log.filename"));
			if (name == null)
				throw new IllegalArgumentException(
					"No file name was specified for the FileLog (missing "
						+ "property 'log.filename'): \n"
						+ initProperties.toString());

			// Just in case we reloaded the properties, the same file is not created twice
			if (fileName == null || !fileName.equals(name))
			{
				// Close last file if a new file name is specified
				this.close();
				// Open output file PW with autoflush
				this.pw =
					new PrintWriter(new FileWriter(name, append), true);
				// Set only after the file has opened. If FileWriter throws, fileName and pw both
				// stay null and later writes are dropped.
				fileName = name;
			}
		}
	}


	/**
	 * @see com.hp.ruc.log.Log#write(int, Object, Object, Throwable)
	 */
	public void write(int severityLevel, Object caller, Object data, Throwable t)
	{
		// The level check runs outside the lock, so disabled levels cost no locking.
		if (this.isLevelActivated(severityLevel))
		{
			synchronized (this)
			{
				// pw is null after close or after a failed init, and messages are then silently
				// dropped.
				if (this.pw != null)
				{
					try
					{
						// The PrintWriter autoflushes, so each message is flushed at println.
						// Exceptions are swallowed so logging never throws at the caller.
						this.pw.println(LogMessage.format(
							severityLevel, 
							caller,
							data,
							t,
							this.isShowThreadNameEnabled()));
					} catch (Exception e){ }
				}
			}
		} 
	}


	/**
	 * @see com.hp.ruc.log.BaseLog#close()
	 */
	public void close()
	{
		synchronized (this)
		{
			try
			{
				// When pw is already null the exception is swallowed, so close can be called
				// repeatedly.
				this.pw.close();
			} catch (Exception e) { }
			this.fileName = null;
			this.pw = null;
		} // end synchronized
	}
}
