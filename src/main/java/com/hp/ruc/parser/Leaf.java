/*
 * Leaf is a tree node holding a single string value. buildChilds turns raw parser output into leaf
 * arrays, wrapping nested arrays in unnamed branches, and equals compares values with null
 * allowed.
 */
package com.hp.ruc.parser;

public class Leaf {
	protected String value;

	public Leaf(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String string) {
		value = string;
	}

	/**
	 * The order of checks matters: String[] and Leaf[] are also Object[], so they must be tested
	 * before the generic Object[] cases.
	 */
	public static Leaf[] buildChilds(Object[] childs) {
		if (childs == null) {
			return null;
		}
		Leaf[] result = new Leaf[childs.length];
		for (int i = 0; i < childs.length; i++) {
			Object current = childs[i];
			// Null entries stay null, so the result keeps the input's length and positions.
			if (current == null) {
				continue;
			}
			if (current instanceof String[]) {
				result[i] = new Branch(null, (String[]) current);
			} else if (current instanceof Leaf[]) {
				result[i] = new Branch(null, (Leaf[]) current);
			} else if (current instanceof Leaf) {
				result[i] = (Leaf) current;
			} else if (current instanceof Object[]
					&& ((Object[]) current).length == 1
					&& ((Object[]) current)[0] != null
					&& ((Object[]) current)[0] instanceof Leaf) {
				// A one-element array holding a leaf is unwrapped rather than wrapped in a new
				// branch.
				result[i] = (Leaf) ((Object[]) current)[0];
			} else if (current instanceof Object[]) {
				result[i] = new Branch(null, (Object[]) current);
			} else {
				result[i] = new Leaf(current.toString());
			}
		}
		return result;
	}

	static Leaf[] buildChilds(String[] childs) {
		if (childs == null) {
			return null;
		}
		Leaf[] result = new Leaf[childs.length];
		for (int i = 0; i < childs.length; i++) {
			result[i] = new Leaf(childs[i]);
		}
		return result;
	}

	@Override
	public boolean equals(Object other) {
		if (super.equals(other)) {
			return true;
		}
		if (other instanceof Leaf) {
			String otherValue = ((Leaf) other).value;
			return otherValue == null ? this.value == null : otherValue.equals(this.value);
		}
		return false;
	}
}
