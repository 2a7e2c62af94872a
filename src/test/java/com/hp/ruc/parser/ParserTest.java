/*
 * Tests of Parser.decodeValue, which turns a string into a tree of Leaf and Branch nodes by
 * applying the given delimiters in order: "()" marks groups, while single characters split lists.
 * Further tests cover refusal of unbalanced groups and of a three-character delimiter, and Branch
 * equality together with its assertEquals helper for nested arrays.
 */
package com.hp.ruc.parser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class ParserTest {

	/**
	 * Groups are handled first, then "|" and then ";"; the order changes the resulting tree.
	 */
	private static final String[] GROUPS_AND_LISTS = { "()", "|", ";" };

	private static Leaf[] leaves(String... values) {
		return Leaf.buildChilds(values);
	}

	@Test
	public void decodesListsAndGroups() throws Exception {
		// The empty piece between ";;" is dropped.
		assertArrayEquals(leaves("a", "b"), Parser.decodeValue("a;;b", new String[] { ";" }));
		// The group becomes a Branch named by the text before "(", whose single child is an
		// unnamed Branch holding the list split by the later ";" pass.
		assertArrayEquals(new Leaf[] { new Branch("x", new Leaf[] { new Branch(null, leaves("a", "b")) }) },
				Parser.decodeValue("x(a;b)", new String[] { "()", ";" }));
		// Groups with no text before them come out as plain leaves.
		assertArrayEquals(leaves("a", "b"), Parser.decodeValue("(a)(b)", new String[] { "()" }));
		// A blank value stays a single leaf holding " ".
		assertArrayEquals(leaves(" "), Parser.decodeValue(" ", GROUPS_AND_LISTS));
	}

	@Test
	public void decodesNestedGroups() throws Exception {
		Leaf[] result = Parser.decodeValue("2(A1;2(B1.1|B1.2)|A2)", GROUPS_AND_LISTS);
		assertEquals(1, result.length);
		assertTrue(result[0] instanceof Branch);
		assertEquals("2", result[0].getValue());

		result = Parser.decodeValue("p(a;q(b;c);d)", GROUPS_AND_LISTS);
		assertEquals(1, result.length);
		assertTrue(result[0] instanceof Branch);
		assertEquals("p", result[0].getValue());
	}

	@Test
	public void keepsTextAroundGroupsAndNestedBranchesInLaterPasses() throws Exception {
		// Text after the group, "z", becomes another child of the Branch, and with no ";"
		// delimiter "a;b" stays whole.
		assertArrayEquals(new Leaf[] { new Branch("x", leaves("a;b", "z")) }, Parser.decodeValue("x(a;b)z", new String[] { "()" }));
		// A group with nothing before it becomes a Leaf, while text before a group, here b, names
		// a Branch.
		assertArrayEquals(new Leaf[] { new Leaf("a"), new Branch("b", leaves("c")) }, Parser.decodeValue("(a)b(c)", new String[] { "()" }));
		// Later passes reach into nested branches: the ";" pass splits q's group into b and c.
		Branch q = (Branch) ((Branch) Parser.decodeValue("p(q(b;c))", new String[] { "()", ";" })[0]).getChilds()[0];
		assertEquals("q", q.getValue());
		assertArrayEquals(leaves("b", "c"), q.getChilds());
		// A group holding only a blank yields a null element, unlike a top-level blank value that
		// stays " ".
		assertArrayEquals(new Leaf[] { new Leaf("a"), null }, Parser.decodeValue("a;( )", new String[] { ";", "()", "|" }));
	}

	@Test
	public void unbalancedGroupsAndLongDelimitersAreRefused() throws Exception {
		// Both an unclosed and an unopened parenthesis must raise ParsingException carrying the
		// whole value and the "()" delimiter.
		for (String value : new String[] { "a(b", "a)b" }) {
			try {
				Parser.decodeValue(value, new String[] { "()" });
				fail(value);
			} catch (ParsingException ex) {
				assertEquals(value, ex.getValue());
				assertEquals("()", ex.getDelimiter());
			}
		}
		try {
			Parser.decodeValue("a<b>", new String[] { "<=>" });
			fail();
		} catch (InvalidDelimiterException expected) {
		}
	}

	@Test
	public void branchesCompareTheirChildren() throws Exception {
		// equals compares value and children recursively; a different child, a different child
		// count or a different name each break equality.
		Branch tree = new Branch("t", new Leaf[] { new Leaf("a"), new Branch(null, leaves("b")) });
		assertTrue(tree.equals(new Branch("t", new Leaf[] { new Leaf("a"), new Branch(null, leaves("b")) })));
		assertFalse(tree.equals(new Branch("t", new Leaf[] { new Leaf("a"), new Branch(null, leaves("c")) })));
		assertFalse(tree.equals(new Branch("t", leaves("a"))));
		assertFalse(tree.equals(new Branch("u", tree.getChilds())));

		// assertEquals walks nested Object arrays and must throw NotEqualException for a differing
		// value, a differing length, a null element, a null array, or an array compared with a
		// string.
		Branch.assertEquals(new Object[] { "a", new Object[] { "b" } }, new Object[] { "a", new Object[] { "b" } }, "");
		Object[][][] unequal = {
				{ new Object[] { "a" }, new Object[] { "b" } },
				{ new Object[] { "a" }, new Object[] { "a", "b" } },
				{ new Object[] { "a" }, new Object[] { null } },
				{ new Object[] { "a" }, null },
				{ new Object[] { new Object[] { "a" } }, new Object[] { "a" } } };
		for (int i = 0; i < unequal.length; i++) {
			try {
				Branch.assertEquals(unequal[i][0], unequal[i][1], "");
				fail("case " + i);
			} catch (Branch.NotEqualException expected) {
			}
		}
	}
}
