/*
 * Another EntitlementException subtype with no added state; its constructors forward unchanged, so
 * callers can tell it apart from other failures by its type alone.
 */
package com.hp.ruc.db;

public class DatabaseDownException extends EntitlementException {

	private static final long serialVersionUID = -3408439158915500572L;

	public DatabaseDownException() {
		super();
	}

	public DatabaseDownException(Throwable inCause) {
		super(inCause);
	}

	public DatabaseDownException(String inMessage) {
		super(inMessage);
	}

	public DatabaseDownException(String inMessage, Throwable inCause) {
		super(inMessage, inCause);
	}

}
