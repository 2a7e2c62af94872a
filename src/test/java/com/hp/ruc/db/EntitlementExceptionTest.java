/*
 * Tests of behaviour shared by the package's exception types: printed stack traces that include
 * the chained cause, the rules of initCause, and a toString of DataAccessException that lists
 * every detail field.
 */
package com.hp.ruc.db;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.junit.Test;

public class EntitlementExceptionTest {

	/**
	 * Both types are built with a cause; the loop checks that each prints "chained exception:"
	 * followed, on the next line, by the cause.
	 */
	private static final Throwable[] WITH_CAUSE = {
			new EntitlementException("outer", new IllegalStateException("inner")),
			new EntitlementRuntimeException("outer", new IllegalStateException("inner")) };

	@Test
	public void printsTheChainedCause() {
		for (int i = 0; i < WITH_CAUSE.length; i++) {
			StringWriter trace = new StringWriter();
			WITH_CAUSE[i].printStackTrace(new PrintWriter(trace));
			assertTrue(trace.toString().contains("outer"));
			assertTrue(trace.toString().contains("chained exception:" + System.lineSeparator()
					+ "java.lang.IllegalStateException: inner"));
		}
	}

	@Test
	public void initCauseRefusesASecondCauseAndItself() {
		// Built without a cause, so initCause may still be called once: the exception itself is
		// refused with IllegalArgumentException and a second cause with IllegalStateException, as
		// java.lang.Throwable requires.
		Throwable[] withoutCause = { new DatabaseDownException("down"), new EntitlementRuntimeException("down") };
		for (int i = 0; i < withoutCause.length; i++) {
			try {
				withoutCause[i].initCause(withoutCause[i]);
				fail();
			} catch (IllegalArgumentException expected) {
			}
			withoutCause[i].initCause(new IllegalStateException("first"));
			try {
				withoutCause[i].initCause(new IllegalStateException("second"));
				fail();
			} catch (IllegalStateException expected) {
			}
		}
	}

	@Test
	public void toStringHoldsAllDetails() {
		DataAccessException ex = new DataAccessException("no rows");
		ex.setClientMessage("Please retry");
		ex.setAdditionalInformation("table=users");
		ex.setErrorCode(42);
		String text = ex.toString();
		// toString starts with the message and then the stack trace, whose first frame is in this
		// test because the exception was created here; it ends with client message, additional
		// information and error code, each bracketed on its own "\n" line.
		assertTrue(text.startsWith("message: [no rows]\nstack trace: [\tat com.hp.ruc.db.EntitlementExceptionTest"));
		assertTrue(text.endsWith("clientMessage: [Please retry]\nadditionalInformation: [table=users]\nerrorCode: [42]\n"));
	}
}
