package com.hp.ruc.parser;

import java.util.LinkedList;

/**
 * Parser which decodes a string into a tree of leaves. The string is split by
 * the given delimiters in order; single char delimiters separate entries, two
 * char delimiters open and close nested branches. Text in front of an opening
 * delimiter is used as branch name, e.g. "2(A1;2(B1.1|B1.2)|A2)".
 * 
 */
public class Parser {

	/**
	 * Tries to parse the specified value by decoding it.
	 * 
	 * @param value
	 *            The value which will be decoded by being parsed.
	 * @param delimiterValues
	 *            The delimiters to apply in order; each one is either a single
	 *            separator char or a pair of opening and closing chars.
	 * @return A list of leaves.
	 * @throws ParsingException
	 *             If parsing fails.
	 */
	public static Leaf[] decodeValue(String value, String[] delimiterValues)
			throws ParsingException {
		// Blank input or no delimiters returns the whole value, even null, as a single leaf.
		Leaf[] earlyExit = { new Leaf(value) };
		if (value == null || value.trim().equals("")) {
			return earlyExit;
		} else {
			if (delimiterValues == null || delimiterValues.length == 0) {
				return earlyExit;
			} else {
				Object[] temp = null;
				String branchName = null;
				ParsingResult tempResult;
				// Each delimiter is applied in turn: the first to the raw string, the rest to the
				// nested array from the previous pass. For "n(x;y)" with {"()", ";"}, the result
				// is a branch "n" holding an unnamed branch of leaves "x" and "y".
				for (int i = 0; i < delimiterValues.length; i++) {
					// this turns a simple string to a nested array of strings
					// (depending on the delimiters)
					if (temp == null) {
						tempResult = internalParse(value, delimiterValues[i]);
					} else {
						tempResult = internalParse(temp, delimiterValues[i]);
					}
					// A null result, such as one from a blank delimiter, leaves temp unchanged. If
					// no pass yields anything, temp stays null and null is returned.
					if (tempResult != null) {
						if (tempResult.isBranch()) {
							// The array overload always returns a null branch name, so only the
							// first pass can name the top-level branch.
							branchName = tempResult.getBranchName();
						}
						if (tempResult.isStringResult()) {
							// A single token is wrapped in an array so later passes can parse it
							// in place.
							temp = new Object[] { tempResult.getResultAsString() };
						} else {
							temp = tempResult.getResultAsArray();
						}
					}
				}

				Leaf[] result = Leaf.buildChilds(temp);

				if (branchName != null && !branchName.trim().equals("")) {
					return new Leaf[] { new Branch(branchName, result) };
				} else {
					return result;
				}
			}
		}
	}

	/**
	 * Class representing the internal result of the Parser object. Might either
	 * be a result which is returned as a <code>Branch</code>, as an
	 * <code>Object[]</code> array or as a simple <code>String</code>.
	 */
	private static class ParsingResult {

		private String branchName;
		private String stringResult;
		private Object[] result;

		public ParsingResult(String branchName, Object[] result,
				String stringResult) {
			this.branchName = branchName;
			this.result = result;
			this.stringResult = stringResult;
		}

		/**
		 * Returns result as branch.
		 * 
		 * @return The result or null if the result was no branch.
		 */
		public Branch getResultAsBranch() {
			if (isBranch()) {
				if (result != null) {
					// The result array takes precedence over the string. A lone string becomes a
					// single child leaf.
					return new Branch(branchName, result);
				} else {
					return new Branch(branchName, new String[] { stringResult });
				}
			} else {
				return null;
			}
		}

		/**
		 * Returns result as string.
		 * 
		 * @return The result or null if the result was no string.
		 */
		public String getResultAsString() {
			return stringResult;
		}

		/**
		 * Returns result as a nested object array.
		 * 
		 * @return The result in an object array format if result is a nested
		 *         branch, <code>null</code> otherwise
		 */
		public Object[] getResultAsArray() {
			return result;
		}

		/**
		 * Returns true if result is branch.
		 * 
		 * @return True if the result is a branch.
		 */
		public boolean isBranch() {
			return branchName != null && !branchName.trim().equals("");
		}

		/**
		 * Returns true if result is simply a string.
		 * 
		 * @return True if the result is a string.
		 */
		public boolean isStringResult() {
			return stringResult != null && !stringResult.trim().equals("");
		}

		/**
		 * Returns the branch name.
		 * 
		 * @return The name of the branch the current result is on if it is a
		 *         branch or <code>null</code> else
		 */
		public String getBranchName() {
			return branchName;
		}
	}

	/**
	 * Internal parse method with the difference that the string to be decoded
	 * was already parsed with one or more delimiters.
	 * 
	 * @param value
	 *            The result to be decoded.
	 * @param delimiter
	 *            The delimiterString to be used for decoding.
	 * @return Parse result wrapping the (modified) value array.
	 * @throws ParsingException
	 *             If the value string could not be parsed.
	 */
	private static ParsingResult internalParse(Object[] value, String delimiter)
			throws ParsingException {
		// Modifies the given array in place and returns it wrapped, without a branch name. A blank
		// delimiter leaves the array untouched.
		if (delimiter == null || delimiter.trim().equals("")) {
			// an exit here would prevent from passing a result without
			// delimiter
		} else {
			for (int i = 0; i < value.length; i++) {
				if (value[i] != null && value[i].getClass().isArray()) {
					Object[] temp = (Object[]) value[i];
					ParsingResult tempResult = internalParse(temp, delimiter);
					if (tempResult != null) {
						if (tempResult.isBranch()) {
							value[i] = tempResult.getResultAsBranch();
						} else {
							value[i] = tempResult.getResultAsArray();
						}
					}
				} else if (value[i] == null) {
					continue;
				} else {
					ParsingResult tempResult = null;
					if (value[i] instanceof String) {
						tempResult = internalParse(value[i]
								.toString(), delimiter);
					} else if (value[i] instanceof Branch) {
						// The branch's own child array is rewritten in place, so its name is kept
						// and only the children change.
						Leaf[] childs = ((Branch) value[i]).getChilds();
						if (childs != null) {
							for (int j = 0; j < childs.length; j++) {
								if (childs[j] instanceof Branch) {
									// a nested branch keeps its name, its children are parsed
									internalParse(new Object[] { childs[j] }, delimiter);
									continue;
								}
								// Leaves with a blank value parse to null and stay as they are.
								ParsingResult currentLeafResult = internalParse(
										childs[j].getValue(), delimiter);
								if (currentLeafResult != null) {
									if (currentLeafResult.isBranch()) {
										childs[j] = currentLeafResult
												.getResultAsBranch();
									} else if (currentLeafResult
											.isStringResult()) {
										childs[j] = new Leaf(currentLeafResult
												.getResultAsString());
									} else {
										childs[j] = new Branch(null,
												currentLeafResult
														.getResultAsArray());
									}
								}
							}
							// A lone unnamed child branch is flattened into its parent.
							if (childs.length == 1 && childs[0] instanceof Branch) {
								if (((Branch) childs[0]).getValue() == null) {
									((Branch) value[i]).setChilds(((Branch) childs[0]).getChilds());
								}
							}
						}
					} else if (value[i] instanceof Leaf) {
						tempResult = internalParse(((Leaf) value[i])
								.getValue(), delimiter);
					} else {
						// This is an unchecked exception, not a ParsingException.
						throw new IllegalArgumentException("Type not supported for parsing: "+value[i].getClass());
					}
					if (tempResult != null) {
						if (tempResult.isBranch()) {
							value[i] = tempResult.getResultAsBranch();
						} else if (tempResult.isStringResult()) {
							value[i] = tempResult.getResultAsString();
						} else {
							value[i] = tempResult.getResultAsArray();
						}
					}
				}
			}
		}

		return new ParsingResult(null, value, null);
	}

	/**
	 * Tries to parse the specified value with the given delimiter.
	 * 
	 * @param value
	 *            The result which will be decoded by being parsed
	 * @param delimiter
	 *            The delimiterString which shall be used for the parsing
	 *            operation.
	 * @return The parsing result, or <code>null</code> for an empty value or
	 *         delimiter.
	 * @throws ParsingException
	 *             If the parsing failed
	 */
	private static ParsingResult internalParse(String value, String delimiter)
			throws ParsingException {
		if (value == null || value.trim().equals("")) {
			return null;
		} else {
			if (delimiter == null || delimiter.trim().equals("")) {
				return null;
			} else if (delimiter.trim().length() == 1) {
				return internalParse(value, delimiter.trim().charAt(0));
			} else if (delimiter.trim().length() == 2) {
				// The first char opens a group and the second closes it.
				char beginChar = delimiter.charAt(0);
				char endChar = delimiter.charAt(1);

				LinkedList result = new LinkedList();

				// Each loop pass cuts value after the last handled closing char and then handles
				// the next group.
				int lastEndIndex = -1;
				int nextBeginIndex;
				int nextEndIndex;

				String surroundingBranchName = null;
				boolean branchDetectionChance = true;

				do {
					value = value.substring(lastEndIndex + 1);
					nextBeginIndex = value.indexOf(beginChar);
					nextEndIndex = value.indexOf(endChar);
					if (nextEndIndex == -1 && nextBeginIndex == -1) {
						// no delimiters left, return what has been collected
						// with the text after the last group
						if (result.size() > 0 && !value.trim().equals("")) {
							result.add(value);
						}
						// Input with no group at all comes back as a plain string result.
						if (result.size() == 0) {
							return new ParsingResult(null, null, value);
						} else if (result.size() == 1) {
							Object o = result.get(0);
							if (o instanceof String) {
								return new ParsingResult(
										surroundingBranchName, null,
										(String) o);
							} else if (o instanceof Object[]) {
								return new ParsingResult(
										surroundingBranchName,
										(Object[]) o, null);
							}
						}
						return new ParsingResult(surroundingBranchName, result
								.toArray(), null);
					} else {
						// A closing char without an opening one, or an opening char without a
						// closing one, is rejected.
						if (nextEndIndex == -1) {
							throw new ParsingException(
									"Wrong nesting (probably wrong closing)",
									value, delimiter);
						} else if (nextBeginIndex == -1) {
							throw new ParsingException(
									"Wrong nesting (probably wrong opening)",
									value, delimiter);
						}
					}

					// sub result was found, delegate parsing down
					// first try if there is any nesting inside the value

					int numberOfBeginCharsInBetween = 0;
					int numberOfEndingCharsInBetween = 0;

					// If the closing char comes first, e.g. ")a(" with begin 2 and end 0,
					// substring throws, and this is turned into a ParsingException.
					try {
						// count the delimiters between the current begin and
						// end char to detect nested branches
						numberOfBeginCharsInBetween = getCharCount(value
								.substring(nextBeginIndex + 1, nextEndIndex),
								beginChar);
						numberOfEndingCharsInBetween = getCharCount(value
								.substring(nextBeginIndex + 1, nextEndIndex),
								endChar);
					} catch (StringIndexOutOfBoundsException ex) {
						throw new ParsingException(
								"Wrong nesting (wrong opening or closing of delimiters)",
								value, delimiter);
					}
					if (numberOfBeginCharsInBetween == 0
							&& numberOfEndingCharsInBetween == 0) {
						// this means that no possibly unfinished branch is
						// opened
						if (nextBeginIndex > 0 && branchDetectionChance) {
							// only fresh lines create a possible branch on
							// top...
							surroundingBranchName = value.substring(0,
									nextBeginIndex);
						}
						// 2(A1;2(B1.1|B1.2)|A2)
						String temp = value.substring(nextBeginIndex + 1,
								nextEndIndex);

						if (nextBeginIndex > 0 && !branchDetectionChance) {
							// text in front of a later group names its branch
							result.add(new Branch(value.substring(0,
									nextBeginIndex), new String[] { temp }));
						} else {
							// With no prefix, or for the first group whose prefix already named
							// the whole result, the inner text is added plain. "a(x)b(y)" gives
							// the name "a" over "x" and a branch "b" holding "y".
							result.add(temp);
						}
					} else {
						// nested branch, e.g. 2(A1;2(B1.1|B1.2)|A2): it will
						// recursively find all subbranches

						// find the shortest prefix in which begin and end
						// chars are balanced
						int i;
						// Finds the smallest i where value[0,i) holds equally many, and nonzero,
						// opening and closing chars; the matching close is then at i-1. For
						// "2(A(B))x", i is 7 and the inner text is "A(B)".
						int numberOfBeginCharsFound = 0;
						int numberOfEndingCharsFound = 0;
						for (i = 0; i < value.length(); i++) {
							String currentInspection = value.substring(0, i);
							numberOfBeginCharsFound = getCharCount(
									currentInspection, beginChar);
							numberOfEndingCharsFound = getCharCount(
									currentInspection, endChar);
							if (numberOfBeginCharsFound == numberOfEndingCharsFound
									&& numberOfBeginCharsFound > 0) {
								// these match, so most likely there is the right
								// branch
								break;
							}
						}

						String currentInspection = value.substring(
								nextBeginIndex + 1, i - 1);
						ParsingResult temp = internalParse(currentInspection,
								delimiter);
						if (temp != null) {
							// Text in front of the nested group names a wrapping branch.
							if (nextBeginIndex > 0) {
								if (temp.isBranch()) {
									result.add(new Branch(value.substring(0,
											nextBeginIndex), new Leaf[] { temp
											.getResultAsBranch() }));
								} else if (temp.isStringResult()) {
									result.add(new Branch(value.substring(0,
											nextBeginIndex), new Leaf[] { new Leaf(
											temp.getResultAsString()) }));
								} else {
									result.add(new Branch(value.substring(0,
											nextBeginIndex), temp
											.getResultAsArray()));
								}
							} else {
								if (temp.isBranch()) {
									result.add(temp.getResultAsBranch());
								} else if (temp.isStringResult()) {
									result.add(temp.getResultAsString());
								} else {
									result.add(temp.getResultAsArray());
								}
							}
							// Moves past the matching close so the next pass does not resume
							// inside the nested group.
							nextEndIndex = i - 1;
						} else {
							result.add(currentInspection);
						}
					}

					lastEndIndex = nextEndIndex;
					// From here on, a prefix names its own group instead of the whole result.
					branchDetectionChance = false;
				} while (true);
			} else {
				throw new InvalidDelimiterException(delimiter);
			}
		}
	}

	/**
	 * Counts the occurrences of c, e.g. "2(A(B" holds two '('.
	 */
	private static int getCharCount(String value, char c) {
		if (value == null) {
			return 0;
		}

		int lastIndexFound = -1;
		int currentIndexFound;
		int numbersFound = 0;
		// example 2("A1";"A2";3("A31")) search for "(" and to find 2 instances
		while (true) {
			currentIndexFound = value.indexOf(c, lastIndexFound + 1);
			if (currentIndexFound == lastIndexFound || currentIndexFound == -1) {
				break;
			}
			numbersFound++;
			lastIndexFound = currentIndexFound;
		}

		return numbersFound;
	}

	/**
	 * Parsing the string value and searching for the specified delimiter.
	 * 
	 * @param value
	 *            The string value to be parsed.
	 * @param delimiter
	 *            The single char delimiter.
	 * @return The non-blank tokens between the delimiters: a single token as
	 *         string result, otherwise as array; <code>null</code> for an
	 *         empty value or a blank delimiter.
	 */
	private static ParsingResult internalParse(String value, char delimiter) {
		// Blank tokens are dropped and the rest are kept untrimmed: "a;;b; " with ';' gives "a"
		// and "b".
		if (value == null || value.trim().equals("")) {
			return null;
		} else if (delimiter == ' ') {
			return null;
		} else {
			LinkedList result = new LinkedList();

			int lastDelimiterPosition = 0;
			int nextDelimterPosition;
			String s;
			while (true) {
				nextDelimterPosition = value.indexOf(delimiter,
						lastDelimiterPosition);
				if (nextDelimterPosition == -1) {
					// do final add and exit
					s = value.substring(lastDelimiterPosition);
					if (s != null && !s.trim().equals("")) {
						result.add(s);
					}
					break;
				} else {
					s = value.substring(lastDelimiterPosition,
							nextDelimterPosition);
					if (s != null && !s.trim().equals("")) {
						result.add(s);
					}
					lastDelimiterPosition = nextDelimterPosition + 1;
				}
			}

			// One token comes back as a string result. Zero or several tokens come back as an
			// array, e.g. ";;" gives an empty array.
			if (result.size() == 1) {
				return new ParsingResult(null, null, (String) result.get(0));
			} else {
				return new ParsingResult(null, result.toArray(),
						null);
			}
		}
	}
}
