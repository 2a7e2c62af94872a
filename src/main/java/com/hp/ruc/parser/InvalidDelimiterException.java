package com.hp.ruc.parser;

/**
 * Specialized parsing exception which indicates that a delimiter which was
 * passed to the <code>Parser</code> is not supported.
 * 
 */
public class InvalidDelimiterException extends ParsingException {

	private static final long serialVersionUID = 981844049610922719L;

	/**
	 * Specifies that delimeter was wrong (or unsupported or difficult to
	 * detect). Only delimiters of one or two characters are supported.
	 * 
	 * @param delimiter
	 *            the delimiter which was wrong
	 */
	public InvalidDelimiterException(String delimiter) {
		// No value is recorded, so the message reads "Invalid delimiter, current value: null,
		// delimiter: " followed by the delimiter.
		super("Invalid delimiter", null, delimiter);
	}

}
