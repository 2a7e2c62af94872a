package com.hp.ruc.log;

/** 
 * Interface of an objects that allows logging messages about the 
 * client's state (e.g. informative messages or exceptions). The 
 * log implementations should have configuration properties which allow the user 
 * to enable/disable logging.
 *  
 * There are <a href="#LOG_LEVELS">log levels</a> which allow the developer to 
 * define the log severity.
 * 
 */
public interface Log
{
	/**
	 * <a name="LOG_LEVELS"/>
	 * Log level for fatal messages.
	 */
	public static final int FATAL = 0;

	/**
	 * <a name="LOG_LEVELS"/>
	 * Log level for error messages.
	 */
	public static final int ERROR = 1;

	/**
	 * <a name="LOG_LEVELS"/>
	 * Log level for warning messages.
	 */
	public static final int WARN = 2;

	/**
	 * <a name="LOG_LEVELS"/>
	 * Log level for informational messages.
	 */
	public static final int INFO = 3;

	/**
	 * <a name="LOG_LEVELS"/>
	 * Log level for debug messages.
	 */
	public static final int DEBUG = 4;

	/**
	 * Checks if a given log level is activated or not. See 
	 * <a href="#LOG_LEVELS">Log Levels</a> for more details about the 
	 * log levels.
	 * @param logLevel The log level (the log levels are defined in the Log interface)
	 * to check.
	 * @return True if the given log level is activated, otherwise false.
	 */
	public boolean isLevelActivated(int logLevel);


	/**
	 * Writes the given object.
	 * @param data The object to write.
	 * @param logLevel The log level of the object (e.g. FATAL, ERROR,
	 * WARN, INFO, or DEBUG). See <a href="#LOG_LEVELS">Log Levels</a>.
	 */
	public void write(int logLevel, Object data);


	/**
	 * Writes the given object and also specifies the caller (e.g. the class). The 
	 * caller may help to track a problem to a specific class (the class that uses 
	 * the log).
	 * @param data The object to write.
	 * @param logLevel The log level of the object (e.g. FATAL, ERROR,
	 * WARN, INFO, or DEBUG). See <a href="#LOG_LEVELS">Log Levels</a>.
	 * @param caller The caller (e.g. the class that uses this log). Can be null. 
	 */ 
	public void write(int logLevel, Object caller, Object data);


	/**
	 * Writes the given object and a possible Throwable object. 
	 * @param data The object to write (normally a message String).
	 * @param logLevel The log level of the object (e.g. FATAL, ERROR,
	 * WARN, INFO, or DEBUG). See <a href="#LOG_LEVELS">Log Levels</a>.
	 * @param t The throwable (Exception, Error, etc.) possibly to write. Can 
	 * be null.
	 */
	public void write(int logLevel, 
		                 Object caller, 
		                 Object data, 
		                 Throwable t);

}
