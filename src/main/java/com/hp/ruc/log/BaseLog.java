package com.hp.ruc.log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

/** 
 *  Base implementation of the Log interface. Most logs should extend this class.
 *  <p>The log levels can be disabled/enabled with these properties (A log level 
 *  set to "on" will be activated). By default, only DEBUG is "off".
 *  <pre>
 *     level.FATAL=on
 *     level.ERROR=on
 *     level.WARN=on
 *     level.INFO=on
 *     level.DEBUG=off
 *  </pre>
 *  <p>You can define such properties for each log category. For example, the properties of 
 *  the "calendar" category are in this example prefixed with "calendar.".
 *  <pre>
 *     calendar.level.FATAL=on
 *     calendar.level.ERROR=on
 *     calendar.level.WARN=on
 *     calendar.level.INFO=on
 *     calendar.level.DEBUG=off
 *  </pre>
 * 
 */
public abstract class BaseLog implements Log
{
	/**
	 * Sets if FATAL is enabled or disabled (default is enabled).
	 */
	private boolean fatalActivated = true;
	
	/**
	 * Sets if ERROR is enabled or disabled (default is enabled).
	 */
	private boolean errorActivated = true;
	
	/**
	 * Sets if WARN is disabled or enabled (default is enabled).
	 */
	private boolean warnActivated = true;
	
	/**
	 * Sets if INFO is disabled or enabled (default is enabled).
	 */
	private boolean infoActivated = true;
	
	/**
	 * Sets if DEBUG is disabled or enabled (default is enabled).
	 */
	private boolean debugActivated = true;

	/**
	 * Enabled only when the property showThreadName equals "true".
	 */
	private boolean showThreadName = false;
	
	/**
	 * Initializes this log with the given properties. This methods is
	 * called by the LogFactory. By default, it reads these properties (level
	 * on/off for each log levels is defined at the property "level.XXX"):
	 *  <ul>
	 *   <li><b>level.DEBUG</b>: Sets if DEBUG is disabled or enabled (default is disabled).</li>
	 *   <li><b>level.INFO</b>: Sets if INFO is disabled or enabled (default is enabled).</li>
	 *   <li><b>level.WARN</b>:  Sets if WARN is disabled or enabled (default is enabled).</li>
	 *   <li><b>level.ERROR</b>: Sets if ERROR is disabled or enabled (default is enabled).</li>
	 *   <li><b>level.FATAL</b>: Sets if FATAL is disabled or enabled (default is enabled).</li>
	 *   <li><b>showThreadName</b>: enable/disable the thread name display in the log message. </li>
	 *  </ul>
	 * 
	 * @param initProperties The properties for initializing this log (e.g. those from 
	 * the properties file).
	 */
	public void init(Properties initProperties) throws Exception
	{
		// With null properties the field defaults stay as they are, and those leave DEBUG on. With
		// any properties DEBUG is off unless level.DEBUG=on.
		if (initProperties != null)
		{
			// Any value other than "on" (case ignored) disables the level, including a misspelt
			// value.
			debugActivated = initProperties.getProperty("level.DEBUG", "off")
					.equalsIgnoreCase("on");
			infoActivated = initProperties.getProperty("level.INFO", "on")
					.equalsIgnoreCase("on");
			warnActivated = initProperties.getProperty("level.WARN", "on")
					.equalsIgnoreCase("on");
			errorActivated = initProperties.getProperty("level.ERROR", "on")
					.equalsIgnoreCase("on");
			fatalActivated = initProperties.getProperty("level.FATAL", "on")
					.equalsIgnoreCase("on");
			// This flag expects "true", not "on" like the level flags.
			showThreadName = initProperties.getProperty("showThreadName", "false").equalsIgnoreCase("true") ;
		} // end if
	}

	/**
	 * Closes the resources. Must be implemented in subclasses.
	 */
	public abstract void close();

	/**
	 * Checks if a given log level is activated or not. See 
	 * <a href="Log.html#LOG_LEVELS">Log Levels</a> for more details about the 
	 * log levels.
	 * @param logLevel The log level (the log levels are defined in the Log interface).
	 * @return True if the given log level is activated, otherwise false. If an invalid 
	 * log level is indicated, false is returned.
	 */
	public boolean isLevelActivated(int logLevel)
	{
		// An unknown level is reported at ERROR and treated as disabled.
		switch (logLevel)
		{
			case Log.FATAL:
				return this.fatalActivated;
			case Log.ERROR:
				return this.errorActivated;
			case Log.WARN:
				return this.warnActivated;
			case Log.INFO:
				return this.infoActivated;
			case Log.DEBUG:
				return this.debugActivated;
			default:
				// ERROR is a valid level, so a subclass write that checks isLevelActivated does
				// not come back here.
				this.write(Log.ERROR, this,
					"isLevelActivated(): Log used with wrong log level: "
						+ logLevel);
				return false;
		}
	}

	/**
	 * Checks if thread name is enabled.
	 * @return True if the thread name is enabled.
	 */
	public boolean isShowThreadNameEnabled()
	{
		return this.showThreadName;
	}
	

	/**
	 * Activates a given log level. See <a href="Log.html#LOG_LEVELS">Log Levels</a> 
	 * for more details about the log levels.
	 * @param logLevel The log level to activate (the log levels are defined in the Log interface).
	 */
	public void activateLogLevel(int logLevel)
	{
		// Unknown levels are only reported. No flag changes.
		switch (logLevel)
		{
			case Log.FATAL:
				this.fatalActivated = true;
				break;
			case Log.ERROR:
				this.errorActivated = true;
				break;
			case Log.WARN:
				this.warnActivated = true;
				break;
			case Log.INFO:
				this.infoActivated = true;
				break;
			case Log.DEBUG:
				this.debugActivated = true;
				break;
			default:
				this.write(Log.ERROR, this,
					"activateLogLevel(): Log used with wrong log level: "
						+ logLevel);
		}
	}


	/**
	 * Deactivates a given log level. See <a href="Log.html#LOG_LEVELS">Log Levels</a> 
	 * for more details about the log levels.
	 * @param logLevel The log level to deactivate (the log levels are defined in the Log interface).
	 */
	public void deactivateLogLevel(int logLevel)
	{
		// Unknown levels are only reported. No flag changes.
		switch (logLevel)
		{
			case Log.FATAL:
				this.fatalActivated = false;
				break;
			case Log.ERROR:
				this.errorActivated = false;
				break;
			case Log.WARN:
				this.warnActivated = false;
				break;
			case Log.INFO:
				this.infoActivated = false;
				break;
			case Log.DEBUG:
				this.debugActivated = false;
				break;
			default:
				this.write(Log.ERROR, this,
					"deactivateLogLevel(): Log used with wrong log level: "
						+ logLevel);
		}
	}


	/**
	 * Replaces the timestamp tag of a given string with the formated 
	 * current timestamp. The format of the timestamp is specified inside 
	 * the tag ($TS{...pattern...}).
	 *  <p>
	 *  For example, $TS{yyyyMMdd} in the String "<tt>data/out/test_$TS{yyyyMMdd}.out</tt>"
	 *  would result in something like '<tt>data/out/test_20041231.out</tt>' (only if you call 
	 *  this method on the 31th of December 2004).
	 * @param text Text with the timestamp pattern.
	 * @return New string with timestamp (e.g. containing the filename formatted with the 
	 * current timestamp), or null if the given String is null.
	 */
	public String replaceTimestamp(String text)
	{
		// Only the first "$TS{" and the first "}" are used. For example, "a_$TS{yyyy}.log" yields
		// "a_2004.log" in 2004. When the first "}" comes before "$TS{", the text is returned
		// unchanged.
		String retValue = text;
		if (text != null)
		{
			if (text.indexOf("$TS{") != -1)
			{
				// 4 is the length of "$TS{". The pattern between the braces must be at least one
				// character long.
				if (text.indexOf("}") > (text.indexOf("$TS{") + 4))
				{
					String timestampFormatString =
						text.substring(text.indexOf("$TS{") + 4, text
							.indexOf("}"));
					Date timestamp = new Date();
					// A pattern SimpleDateFormat cannot parse throws IllegalArgumentException to
					// the caller.
					SimpleDateFormat timestampFormat =
						new SimpleDateFormat(timestampFormatString);
					retValue =
						text.substring(0, text.indexOf("$TS{"))
							+ timestampFormat.format(timestamp).toString()
							+ text.substring(text.indexOf("}") + 1);
				} // end if
			} // end if
		} // end if  
		return retValue;
	}


	/**
	 * @see Log#write(int, Object)
	 */
	public void write(int logLevel, Object message)
	{
		// The shorter overloads all end in the four-argument write, with null for the missing
		// caller or throwable.
		this.write(logLevel, null, message, null);
	}


	/**
	 * @see com.hp.ruc.log.Log#write(int, Object, Object)
	 */
	public void write(int logLevel, Object caller, Object message)
	{
		this.write(logLevel, caller, message, null);
	}


	/**
	 * Writes the given message and a possible Throwable object, without a caller.
	 * @see com.hp.ruc.log.Log#write(int, Object, Object, Throwable)
	 */
	public void write(int logLevel, Object message, Throwable throwable)
	{
		this.write(logLevel, null, message, throwable);
	}


	/**
	 * @see com.hp.ruc.log.Log#write(int, Object, Object, Throwable)
	 */
	public abstract void write(int logLevel, Object caller, Object message,
		Throwable throwable);

	/**
	 * @see java.lang.Object#finalize()
	 */
	protected void finalize() throws Throwable
	{
		// Releases the subclass resources if the log was never closed explicitly.
		close();
		super.finalize();
	}

}
