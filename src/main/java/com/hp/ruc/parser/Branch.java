/*
 * Branch is a tree node that holds a string value and an array of child leaves, which may
 * themselves be branches. The children can be given directly, or built by Leaf.buildChilds from
 * strings or nested object arrays. Equality first compares the values, allowing null on both
 * sides, and then compares the children with assertEquals. A mismatch there is printed and
 * reported as false.
 */
package com.hp.ruc.parser;

public class Branch extends Leaf {
	protected Leaf[] childs;

	public Branch(String value, Leaf[] childs) {
		super(value);
		this.childs = childs;
	}

	public Branch(String value, String[] childs) {
		super(value);
		this.childs = buildChilds(childs);
	}

	/**
	 * Elements may be strings, leaves or nested arrays. Nested arrays become unnamed child
	 * branches.
	 */
	public Branch(String value, Object[] childs) {
		super(value);
		this.childs = buildChilds(childs);
	}

	public Leaf[] getChilds() {
		return childs;
	}

	public void setChilds(Leaf[] leafs) {
		this.childs = leafs;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof Branch) {
			Branch other = (Branch) obj;
			boolean isEqual;

			if (other.value != null && this.value != null) {
				isEqual = other.value.equals(this.value);
			} else {
				isEqual = other.value == this.value;
			}

			if (isEqual) {
				try {
					// The root path is empty. Each child is compared with its own equals, so
					// nested branches recurse through this method again.
					assertEquals(other.childs, this.childs, "");
				} catch (NotEqualException ex) {
					ex.printStackTrace();
					return false;
				}
			}
			return isEqual;
		} else {
			return false;
		}
	}

	/**
	 * The path collects indices separated by commas. For example, a mismatch at element 2 inside
	 * element 1 is reported as "[1,2]": the recursion passes "1," down, and the inner loop appends
	 * 2.
	 */
	public static void assertEquals(Object[] a, Object[] b, String path)
			throws NotEqualException {
		if (a == null && b == null) {
			return;
		} else if (a != null && b != null) {
			if (a.length != b.length) {
				throw new NotEqualException(
						"Expected the same size for both arrays  [" + path
								+ "]");
			} else {
				for (int i = 0; i < a.length; i++) {
					if (a[i] == null && b[i] == null) {
						continue;
					} else if (a[i] == null || b[i] == null) {
						throw new NotEqualException(
								"Did not expect NULL on only one side of the comparison: "
										+ a[i] + " " + b[i] + " [" + path + ""
										+ i + "]");
					}

					boolean classAIsArray = a[i].getClass().isArray();
					boolean classBIsArray = b[i].getClass().isArray();

					// An array on exactly one side is a mismatch, even if its contents would
					// match.
					if (classAIsArray || classBIsArray) {
						if (classAIsArray && classBIsArray) {
							assertEquals((Object[]) a[i], (Object[]) b[i], path
									+ "" + i + ",");
						} else {
							throw new NotEqualException(
									"One side is an array, the other is not: "
											+ a[i] + " " + b[i] + " [" + path
											+ "" + i + "]");
						}
					} else {
						if (!a[i].equals(b[i])) {
							throw new NotEqualException(
									"Expected both values to be equal  [" + path
											+ "" + i + "]");
						}
					}
				}
			}
		} else {
			// Reached when exactly one of the two arrays is null.
			throw new NotEqualException(
					"Did not expect NULL on only one side of the comparison: "
							+ a + " " + b + " [" + path + "]");
		}
	}

	public static class NotEqualException extends Exception {
		private static final long serialVersionUID = 6501395109820083220L;

		public NotEqualException(String message) {
			super(message);
		}
	}
}
