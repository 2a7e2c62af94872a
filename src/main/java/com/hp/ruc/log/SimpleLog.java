package com.hp.ruc.log;

import java.util.Properties;

/**
 * A simple result log that internally spawns 2 file log instances: one info
 * log receiving all messages and one error log receiving only the most severe
 * ones.
 */
public class SimpleLog extends BaseLog {

	/**
	 * Gets every message passed to write; its own level settings decide what reaches the file.
	 */
	private FileLog infoLog;
	/**
	 * Uses the same properties as the info log but with DEBUG, INFO and WARN off, and write only
	 * forwards FATAL and ERROR to it.
	 */
	private FileLog errorLog;

	@Override
	public void init(Properties initProperties) throws Exception {
		if (initProperties == null) {
			throw new NullPointerException("No properties (null) were passed to the SimpleLog.");
		} else {
			String infoFile = initProperties.getProperty("log.info.filename");
			if (infoFile == null) {
				throw new NullPointerException(
						"No info file name was specified (missing property 'log.info.filename'): \n"
								+ initProperties.toString());
			}
			String errorFile = initProperties.getProperty("log.error.filename");
			if (errorFile == null) {
				throw new NullPointerException(
						"No info file name was specified (missing property 'log.error.filename'): \n"
								+ initProperties.toString());
			}

			// Each child log gets its own copy, so setting log.filename for one does not leak into
			// the other.
			Properties infoLogProperties = (Properties) initProperties.clone();
			infoLogProperties.setProperty("log.filename", infoFile);
			Properties errorLogProperties = (Properties) initProperties.clone();
			errorLogProperties.setProperty("log.filename", errorFile);
			// we disable all higher level messages for the error log, those will
			// be written to the info log only
			errorLogProperties.setProperty("level.DEBUG", "off");
			errorLogProperties.setProperty("level.INFO", "off");
			errorLogProperties.setProperty("level.WARN", "off");

			// Existing instances are reused on a repeated init. Any failure closes both, so no
			// half-initialized pair is left behind.
			synchronized (this) {
				try {
					if (infoLog == null) {
						infoLog = new FileLog();
					}
					infoLog.init(infoLogProperties);

					if (errorLog == null) {
						errorLog = new FileLog();
					}
					errorLog.init(errorLogProperties);
				} catch (Exception e) {
					close();
					throw e;
				}
			}

		}
	}

	@Override
	public boolean isLevelActivated(int severityLevel) {
		// Only valid between init and close, because infoLog is null otherwise.
		return infoLog.isLevelActivated(severityLevel);
	}

	@Override
	public void write(int severityLevel, Object caller, Object data, Throwable t) {
		synchronized (this) {
			// The null checks make a write after close a silent no-op.
			if (infoLog != null) {
				infoLog.write(severityLevel, caller, data, t);
			}
			// only the two most severe levels go to the error log
			if (errorLog != null && (severityLevel == Log.FATAL || severityLevel == Log.ERROR)) {
				errorLog.write(severityLevel, caller, data, t);
			}
		}
	}

	@Override
	public void close() {
		synchronized (this) {
			if (infoLog != null) {
				infoLog.close();
				infoLog = null;
			}
			if (errorLog != null) {
				errorLog.close();
				errorLog = null;
			}
		}
	}

}
