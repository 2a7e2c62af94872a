package com.hp.ruc.metrics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * This class provides a simple reference implementation for tracking the interesting methods of their related
 * component classes.
 * Wrap the interesting methods of the class using the provided methods, and use
 * getMultilineOverview and/or getReadableOverview in order to get an analysis of the
 * times taken by those methods. Entries listed as mandatory that were never
 * recorded are still added to the overviews (in order to make the comparison of
 * multiple results easier).
 */
public class MetricsHandler {
	
	private static final String UNKNOWN_ACTION = "UNKNOWN_ACTION";
	
	/**
	 * The two arrays are index-aligned: mandatoryMetrics[i] holds the latest entry named
	 * mandatoryMetricsNames[i]. Names must not be null.
	 */
	protected final MetricsEntry[] mandatoryMetrics = new MetricsEntry[0];
	protected final String[] mandatoryMetricsNames = new String[0];
	
	/**
	 * The first name match wins. A later entry with the same name replaces the earlier one in its
	 * slot.
	 */
	protected final void trackPossibleMandatoryMetrics(MetricsEntry possibleMandatoryEntry) {
		if (possibleMandatoryEntry != null) {
			String entryName = possibleMandatoryEntry.getActionName();
			if (entryName != null) {
				for (int i = 0; i < this.mandatoryMetricsNames.length; i++) {
					if (this.mandatoryMetricsNames[i].equals(entryName)) {
						this.mandatoryMetrics[i] = possibleMandatoryEntry;
						return;
					}
				}
			}
		}
	}
	
	/**
	 * Placeholders are started but never finished, so they report -1 in the overviews.
	 */
	protected final void ensureMandatoryMetrics() {
		for (int i = 0; i < this.mandatoryMetrics.length; i++) {
			if (this.mandatoryMetrics[i] == null) {
				this.addEntry(mandatoryMetricsNames[i]);
			}
		}
	}
	
	/**
	 * The wrapper synchronizes add, but iteration must hold the list's own lock, as the overview
	 * methods do.
	 */
	private List _entries = Collections.synchronizedList(new ArrayList(40));
	
	public MetricsEntry addEntry(String actionName) {		
		MetricsEntry aux = new MetricsEntry(actionName);
		aux.actionStart();
		this._entries.add(aux);
		
		this.trackPossibleMandatoryMetrics(aux);
		
		return aux;
	}
	
	/**
	 * addEntry already starts the clock. The second actionStart re-stamps it, and tracking again
	 * stores the same entry in the same slot.
	 */
	public MetricsEntry startEntry(String actionName) {
		MetricsEntry aux = this.addEntry(actionName);
		aux.actionStart();
		
		this.trackPossibleMandatoryMetrics(aux);
		
		return aux;
	}
	
	/**
	 * Contains a list of entries, separated by " ; "
	 * @return the entries with their elapsed times on a single line
	 */
	public String getReadableOverview() {
		// Entries appear in insertion order, e.g. "a: 250 ; b: -1".
		this.ensureMandatoryMetrics();
		StringBuffer buffer = new StringBuffer("");
		MetricsEntry aux = null;
		synchronized (this._entries) {
			Iterator it = this._entries.iterator();
			boolean first = true;
			while (it.hasNext()) {
				aux = (MetricsEntry) it.next();
				if (!first) {
					buffer.append(" ; ");
				} else {
					first = false;
				}
				if (aux.getActionName() != null) {
					buffer.append(aux.getActionName());
				} else {
					buffer.append(MetricsHandler.UNKNOWN_ACTION);
				}
				buffer.append(": ");
				buffer.append(aux.getElapsedTime());
			}
		}
		return buffer.toString();
	}
	
	public String getMultilineOverview() {
		this.ensureMandatoryMetrics();
		StringBuffer buffer = new StringBuffer("");
		MetricsEntry aux = null;
		
		String logPrefix = "[perf] ";
		
		synchronized (this._entries) {
			Iterator it = this._entries.iterator();
			while (it.hasNext()) {
				aux = (MetricsEntry) it.next();
				// Every entry, including the first, is preceded by a line separator, so the result
				// starts with one.
				buffer.append(System.getProperty("line.separator"));
				if (aux.getActionName() != null) {
					buffer.append(logPrefix);
					buffer.append(aux.getActionName());
				} else {
					buffer.append(logPrefix);
					buffer.append(MetricsHandler.UNKNOWN_ACTION);
				}
				buffer.append(": ");
				buffer.append(aux.getElapsedTime());
			}
		}
		return buffer.toString();
	}
	
	public static void main(String[] args) {
		MetricsHandler handler = new MetricsHandler();
		
		MetricsEntry[] entries = new MetricsEntry[10];
		
		for (int i = 0; i < 10; i++) {
			entries[i] = handler.startEntry("action-startEntry" + i);
			try {
				Thread.sleep(250);
			} catch (InterruptedException ie) {
				// nothing
			}
			MetricsEntry a = handler.addEntry("action-addEntry" + i);
			try {
				Thread.sleep(250);
			} catch (InterruptedException ie) {
				// nothing
			}
			a.actionDone();
		}
		
		// Entries are closed in reverse order, so startEntry i runs from about 500*i ms to 7500 -
		// 250*i ms. That is about 7500 ms for i=0 and 750 ms for i=9, while each addEntry entry
		// lasts about 250 ms.
		for (int i = 9; i >= 0; i--) {
			try {
				Thread.sleep(250);
			} catch (InterruptedException ie) {
				// nothing
			}
			entries[i].actionDone();
		}
		
		System.out.println(handler.getMultilineOverview());
		System.out.println(handler.getReadableOverview());
	}

}
