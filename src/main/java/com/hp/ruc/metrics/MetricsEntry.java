package com.hp.ruc.metrics;

/**
 * This class holds metrics data of the modules. The module's activities measured
 * involve the time taken for important activities of the module during the session.
 */
public class MetricsEntry {
	
	/**
	 * Times are wall-clock milliseconds, and 0 means the time has not been recorded yet.
	 */
	private String actionName = null;
	private long actionStartTime = 0;
	private long actionStopTime = 0;

	public MetricsEntry(String actionName) {
		this.actionName = actionName;
	}
	
	public void actionStart() {
		this.actionStartTime = System.currentTimeMillis();
	}
	
	public void actionDone() {
		this.actionStopTime = System.currentTimeMillis();
	}
	
	public String getActionName() {
		return this.actionName;
	}
	public void setActionName(String actionName) {
		this.actionName = actionName;
	}
	public long getActionStartTime() {
		return this.actionStartTime;
	}
	public long getActionStopTime() {
		return this.actionStopTime;
	}
	
	/**
	 * Returns -1 until actionDone is called. For example, a start of 1000 and a stop of 1250 gives
	 * 250.
	 */
	public long getElapsedTime() {
		if (this.actionStopTime == 0)
			return -1;
		else {
			return (this.actionStopTime - this.actionStartTime);
		}
	}


}
