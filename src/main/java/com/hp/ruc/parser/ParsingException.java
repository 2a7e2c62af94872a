/*
 * The exception records why parsing failed, together with the offending value and delimiter. All
 * three appear in the message, and the value and delimiter are also kept for the getters.
 */
package com.hp.ruc.parser;

/**
 * General problem in parsing a string
 * 
 */

public class ParsingException extends Exception {

	private static final long serialVersionUID = -7004252453740217037L;

	protected String value;
	protected String delimiter;

	public ParsingException(String reason, String value, String delimiter) {
		// InvalidDelimiterException passes a null value, which appears in the message as "current
		// value: null".
		super(reason + ", current value: " + value + ", delimiter: " + delimiter);
		this.value = value;
		this.delimiter = delimiter;
	}

	public String getDelimiter() {
		return delimiter;
	}

	public String getValue() {
		return value;
	}

}
