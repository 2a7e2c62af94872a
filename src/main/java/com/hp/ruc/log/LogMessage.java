package com.hp.ruc.log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Class for formatting log messages. The date is formatted as
 * following: [DDMM-HHmmss] where DD is the day of month, MM the month, HH the hours, 
 * mm the minutes and ss the seconds.
 * 
 * 
 */
public class LogMessage
{
	/**
	 * Line separator. Will be used to format output in files.
	 */
	private final static String LINE_SEPARATOR =
		System.getProperty("line.separator");


	// The format of the date-time notation. Usage:
	//    timeFormat.format(new Date())
	private static final SimpleDateFormat timeFormat =
		new SimpleDateFormat("[ddMM-HHmmss] ");


	/**
	 * Private constructor. This class should not be instantiated.
	 */
	private LogMessage()
	{
	}


	/**
	 * Formats a log message, so all logs are human readable.
	 * @param logLevel The log level of the object (e.g. FATAL, ERROR,
	 * WARN, INFO, or DEBUG). See <a href="Log.html#LOG_LEVELS">Log Levels</a>.
	 * @param caller The caller (e.g. the class that uses this log). Can be null.
	 * @param message The message to write. Can be null (then, "null" is written).
	 * @param throwable The throwable (Exception, Error, etc.) possibly to write. Can 
	 * be null.
	 * @param showThreadName display thread name if set to true
	 * @return The formatted message (as a String). You could e.g. print it to a file
	 * or standard out.
	 */
	public static String format(
		int logLevel,
		Object caller,
		Object message,
		Throwable throwable,
		boolean showThreadName)
	{
		// Capacity hint: a stack trace will follow when a throwable is given.
		StringBuffer sb = new StringBuffer(throwable == null ? 128 : 1024);
		// The shared SimpleDateFormat is not thread-safe, hence the lock. For 31 December at
		// 23:59:59 this yields "[3112-235959] ".
		synchronized (timeFormat) {
			sb.append(timeFormat.format(new Date()).toString());
		}
		sb.append("[");
		switch (logLevel)
		{
			case Log.FATAL :
				sb.append('F');
				break;
			case Log.ERROR :
				sb.append('E');
				break;
			case Log.WARN :
				sb.append('W');
				break;
			case Log.INFO :
				sb.append('I');
				break;
			case Log.DEBUG :
				sb.append('D');
				break;
			default :
				// Unknown levels are marked '?' instead of being rejected.
				sb.append('?');
				break;
		}
		sb.append("] ");
		
		if (caller != null) {
			sb.append('[');
			sb.append(getShortClass(caller));
			sb.append("] ");
		}

		if(showThreadName){
			sb.append('[');
			sb.append(Thread.currentThread().getName());
			sb.append("] ");
		}

		// A null message is appended as "null".
		sb.append(message);

		if (throwable != null)
			exceptionToTrace(sb, throwable);

		return sb.toString();
	}


	/**
	 * @param caller Any Object.
	 * @return The name of the class of the given Object, without the prefix.
	 */
	private static String getShortClass(Object caller)
	{
		// Class.toString gives "class com.hp.ruc.log.FileLog", which is cut after the last dot to
		// "FileLog".
		String classString = caller.getClass().toString() ;
		return classString.substring(classString.lastIndexOf(".") + 1,
			classString.length()) ;
	}


	/**
	 * Print detailed informations about the exception encountered.
	 * @param buf The buffer in which all traces for this exception should 
	 * be added.
	 * @param inThrowable The throwable (Exception, Error, etc.) to print.
	 */
	private static void exceptionToTrace(StringBuffer buf, Throwable inThrowable)
	{
		exceptionToTrace(buf, inThrowable, "  Root exception: ");
	}


	/**
	 * Build a trace for this Throwable as a String form. For SQLExceptions it calls
	 * itself recursively for the chained (next) exceptions first.
	 * @param buf The buffer in which all traces for this exception should 
	 * be added.
	 * @param inThrowable The Throwable (Exception, Error, etc.) to print.
	 * @param level The label written before the stack trace in the buffer. For the
	 * given exception it is "Root exception", for chained SQLExceptions "Chained exception".
	 */
	private static void exceptionToTrace(StringBuffer buf, Throwable inThrowable, String level)
	{
		if (inThrowable != null)
		{
			// SQL exceptions may have chained exceptions, we add them to the
			// Log message as well.
			if (inThrowable instanceof SQLException) {  
				// The chained exception is appended before the one holding it, recursively, so the
				// output runs from the end of the chain back to the root exception.
				exceptionToTrace(buf, ((SQLException)inThrowable).getNextException(), "  Chained exception: "); 
			}
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			inThrowable.printStackTrace(pw);
			pw.flush();
			buf.append(LINE_SEPARATOR).append(level).append(sw.toString());
		}
	}

	
}
