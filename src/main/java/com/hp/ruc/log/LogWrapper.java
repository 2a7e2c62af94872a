package com.hp.ruc.log;

/** 
 * Wrapper around logs objects. This wrapper can be used if you want to replace easily the base log.
 * 
 */
public class LogWrapper implements Log
{
	/**
	 * Never null: both the constructor and setLog reject null.
	 */
	private BaseLog log;
	
	/**
	 * Creates  LogWrapper around another BaseLog object.
	 * @param log The wrapped log, must not be null.
	 */
	public LogWrapper(BaseLog log)
	{
		if (log != null)
		{
			this.log = log;
		}
		else
		{
			throw new NullPointerException("The LogWrapper must be initialized with a BaseLog object. This object must not be null.");
		}
	}
	
	/**
	 * @see com.hp.ruc.log.Log#isLevelActivated(int)
	 */
	public boolean isLevelActivated(int logLevel)
	{
		return log.isLevelActivated(logLevel);
	}

	/**
	 * @see com.hp.ruc.log.Log#write(int, Object, Object, Throwable)
	 */
	public void write(int logLevel, Object caller, Object data, Throwable t)
	{
		log.write(logLevel, caller, data, t);
		
	}

	/**
	 * @see com.hp.ruc.log.Log#write(int, Object)
	 */
	public void write(int logLevel, Object data)
	{
		log.write(logLevel, data);
		
	}

	/**
	 * @see com.hp.ruc.log.Log#write(int, Object, Object)
	 */
	public void write(int logLevel, Object caller, Object data)
	{
		log.write(logLevel, caller, data);
	}

	/**
	 * Not part of Log. It reaches BaseLog's three-argument overload that takes a throwable without
	 * a caller.
	 */
	public void write(int logLevel, Object data, Throwable t)
	{
		log.write(logLevel, data, t);
	}
	/**
	 * Sets the wrapped BaseLog object.
	 * @param log The wrapped log, must not be null.
	 */
	public void setLog(BaseLog log)
	{
		// Every holder of this wrapper writes to the new log from its next call on.
		if (log != null)
		{
			this.log = log;
		}
		else
		{
			throw new NullPointerException("The LogWrapper must be initialized with a BaseLog object. This object must not be null.");
		}
	}	
	
	/**
	 * Gets the wrapped BaseLog object.
	 * @return The BaseLog object.
	 */
	public BaseLog getLog()
	{
		return log;
	}	
	
}
