/*
 * Checks both overview strings of the metrics handler: entries in the order added, an entry
 * started but never finished shown as -1, and a null name shown as UNKNOWN_ACTION.
 */
package com.hp.ruc.metrics;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MetricsHandlerTest {

	@Test
	public void overviewsListTheEntriesInOrder() {
		MetricsHandler handler = new MetricsHandler();
		handler.addEntry("first").actionDone();
		handler.startEntry("running");
		handler.addEntry(null).actionDone();

		String readable = handler.getReadableOverview();
		// The readable form joins entries with " ; ", while the multiline form puts each entry on
		// its own "[perf]" line, each preceded by a line separator.
		assertTrue(readable, readable.matches("first: \\d+ ; running: -1 ; UNKNOWN_ACTION: \\d+"));
		String ls = System.lineSeparator();
		String multiline = handler.getMultilineOverview();
		assertTrue(multiline, multiline.matches(ls + "\\[perf\\] first: \\d+" + ls + "\\[perf\\] running: -1" + ls
				+ "\\[perf\\] UNKNOWN_ACTION: \\d+"));
	}
}
