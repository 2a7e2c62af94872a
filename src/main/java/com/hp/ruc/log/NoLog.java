package com.hp.ruc.log;

import java.util.Properties;

/** 
 * Log implementation that does nothing.
 * 
 */
public class NoLog extends BaseLog implements Log
{

	/**
	 * Does not care about this. This log does nothing.
	 * @return Allways false.
	 * @see Log#isLevelActivated(int)
	 */
	public boolean isLevelActivated(int logLevel)
	{
		// Always false. BaseLog's level flags and its unknown-level report are therefore never
		// used here.
		return false;
	}


	/**
	 * Does not write anything. This is the point.
	 * @see Log#write(int, Object)
	 */	
	public void write(int logLevel, Object o)
	{
	}


	/**
	 * Does not write anything. This is the point.
	 * @see com.hp.ruc.log.Log#write(int, Object, Object)
	 */	
	public void write(int logLevel, Object caller, Object o)
	{
	}
	
	public void write(int logLevel, Object o, Throwable t)
	{
	}
	/**
	 * Does not write anything. This is the point.
	 * @see com.hp.ruc.log.Log#write(int, Object, Object, Throwable)
	 */	
	public void write(int logLevel, Object caller, Object o, Throwable t)
	{
	}
	

	/**
	 * Does not load anything.
	 * @see com.hp.ruc.log.BaseLog#init(Properties)
	 */
	public void init(Properties initProperties)
	{
	}


	/**
	 * Does nothing in NoLog.close().
	 * @see com.hp.ruc.log.BaseLog#close()
	 */
	public void close()
	{
	}

}
