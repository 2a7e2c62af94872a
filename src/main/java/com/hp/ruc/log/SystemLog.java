package com.hp.ruc.log;

/**
 * A <code>Log</code> implementation that delivers its messages to the
 * <code>System.out</code> stream.
 */
public class SystemLog extends BaseLog {

	/**
	 * Writes a message to <code>System.out</code> if its level is activated.
	 * 
	 * @param logLevel
	 *            the severity level of the message
	 * @param caller
	 *            the caller component
	 * @param message
	 *            the message to log
	 * @param t
	 *            an optional throwable to log
	 */
	@Override
	public void write(int logLevel, Object caller, Object message, Throwable t) {
		// Level filtering comes from BaseLog, so messages at inactive levels are dropped before
		// any formatting happens.
		if (isLevelActivated(logLevel)) {
			System.out.println(LogMessage.format(logLevel, caller, message, t, this.isShowThreadNameEnabled()));
		}
	}

	/**
	 * Nothing to do here
	 */
	@Override
	public void close() {
	}
}
