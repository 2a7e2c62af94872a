/*
 * Checked exception that keeps its own cause field in place of Throwable's, plus a client message,
 * an arbitrary additional-information object and an integer error code, all settable after
 * construction. getCause and initCause work only on this private field. Each printStackTrace
 * variant prints the normal trace and then, after a "chained exception:" line, the cause's trace.
 * toString builds a multi-line report of the message, the stack frames and the three extra fields.
 */
package com.hp.ruc.db;

import java.io.PrintWriter;
import java.io.StringWriter;

public class EntitlementException extends Exception {

	private static final long serialVersionUID = -3841446922172733625L;

	public EntitlementException() {
		super();
	}

	public EntitlementException(Throwable inCause) {
		// The cause's toString() becomes the message; a null cause gives a null message and leaves
		// the cause null.
		super(inCause == null ? null : inCause.toString());
		this.cause = inCause;
	}

	public EntitlementException(String inMessage) {
		super(inMessage);
	}

	public EntitlementException(String inMessage, Throwable inCause) {
		// Chains to the message-only constructor, then stores the cause in the private field, not
		// through Throwable.
		this(inMessage);
		this.cause = inCause;
	}

	public Object getAdditionalInformation() {
		return this.additionalInformation;
	}

	public Throwable getCause() {
		return this.cause;
	}

	public String getClientMessage() {
		return this.clientMessage;
	}

	public int getErrorCode() {
		return this.errorCode;
	}

	/**
	 * Works only while the private cause is null, so a cause given to a constructor cannot be
	 * replaced; passing this object itself throws IllegalArgumentException.
	 */
	public synchronized Throwable initCause(Throwable inCause) {
		if (this == inCause) {
			throw new IllegalArgumentException(
					"The casue cannot be the same as this object.");
		}

		if (this.cause == null) {
			this.cause = inCause;
		} else {
			throw new IllegalStateException("Casue already defined.");
		}

		return this;
	}

	public void printStackTrace() {
		super.printStackTrace();

		if (this.cause != null) {
			System.err.println("chained exception:");
			this.cause.printStackTrace();
		}
	}

	public void printStackTrace(java.io.PrintStream inStream) {
		// Holding the stream's lock keeps this trace and the chained cause together when other
		// threads print to the same stream.
		synchronized (inStream) {
			super.printStackTrace(inStream);

			if (this.cause != null) {
				inStream.println("chained exception:");
				this.cause.printStackTrace(inStream);
			}
		}
	}

	public void printStackTrace(java.io.PrintWriter inWriter) {
		synchronized (inWriter) {
			super.printStackTrace(inWriter);

			if (this.cause != null) {
				inWriter.println("chained exception:");
				this.cause.printStackTrace(inWriter);
			}
		}
	}

	public void setAdditionalInformation(Object inInfo) {
		this.additionalInformation = inInfo;
	}

	public void setClientMessage(String inMessage) {
		this.clientMessage = inMessage;
	}

	public void setErrorCode(int inErrorCode) {
		this.errorCode = inErrorCode;
	}

	public String toString() {
		StringBuffer buffer = new StringBuffer();

		// Throwable.printStackTrace starts by printing this object's toString(), so the call below
		// re-enters this method; with the flag false, that inner call returns an empty string and
		// does not recurse.
		if (firstTimeToString) {
			firstTimeToString = false;

			buffer.append("message: [");
			buffer.append(this.getMessage());
			buffer.append("]\n");

			buffer.append("stack trace: [");
			StringWriter stringWriter = new StringWriter();
			PrintWriter printWriter = new PrintWriter(stringWriter);

			super.printStackTrace(printWriter);

			String stackTrace = stringWriter.toString();

			// Drops the first line, which is the empty inner toString() result: for a trace of
			// "\n\tat A.b(A.java:1)\n", indexOf gives 0 and the text from index 1 on is kept.
			buffer.append(stackTrace.substring(stackTrace.indexOf("\n") + 1));
			buffer.append("]\n");

			buffer.append("clientMessage: [");
			buffer.append(this.clientMessage);
			buffer.append("]\n");

			buffer.append("additionalInformation: [");
			buffer.append(this.additionalInformation);
			buffer.append("]\n");

			buffer.append("errorCode: [");
			buffer.append(this.errorCode);
			buffer.append("]\n");

			// Restored so that the next outside call builds the full report again.
			firstTimeToString = true;
		}

		return buffer.toString();
	}

	private Throwable cause = null;
	private String clientMessage = null;
	private Object additionalInformation = null;
	private int errorCode = 0;
	/**
	 * True except while toString() is building its report.
	 */
	private boolean firstTimeToString = true;
}
