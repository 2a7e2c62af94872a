/*
 * Tests of the reflective struct helper on TestStruct, TestDateTime and the local Grid: initialize
 * fills fields with default values, getFlatString and getFormattedString print fields sorted by
 * name with or without default-valued ones, and fillFromConfig sets fields, array lengths and
 * nested objects from properties under a main prefix with a fallback prefix.
 */
package com.hp.ruc.struct;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import java.util.Properties;

import org.junit.Test;

public class StructHelperTest
{
    private static final String LS = System.getProperty("line.separator");

    @Test
    public void initializeFillsNullsAndKeepsValues()
    {
        TestStruct t = new TestStruct();
        t.i = 7;
        // Without the flag initialize keeps i=7 and replaces nulls; the middle sa element, null in
        // a fresh TestStruct as the print test shows, becomes "".
        StructHelper.initialize(t);
        assertEquals(7, t.i);
        assertEquals("", t.string);
        assertSame(TestEnum.TEST1, t.enum1);
        assertArrayEquals(new int[] {1, 2, 3}, t.ia);
        assertArrayEquals(new String[] {"a", "", "c"}, t.sa);
        assertArrayEquals(new TestEnum[] {TestEnum.TEST1, TestEnum.TEST2}, t.ea);

        t.enum1 = TestEnum.TEST3;
        // With the flag every field is reset: i goes back to 0, enum1 from TEST3 to TEST1, arrays
        // become empty and string becomes "".
        StructHelper.initialize(t, true);
        assertEquals("t={bo=false,by=0,ch= ,d=0.0,ea={},enum1=TEST1,f=0.0,i=0,ia={},l=0,s=0,sa={},string=\"\"}",
                StructHelper.getFlatString(t, "t", true));

        // Date and time fields, and each element of the date array, must be filled with non-null
        // values.
        TestDateTime dt = new TestDateTime();
        StructHelper.initialize(dt);
        assertNotNull(dt.time);
        for (int i = 0; i < dt.date.length; i++) {
            assertNotNull(dt.date[i]);
        }
    }

    @Test
    public void printsFlatAndFormatted()
    {
        TestStruct t = new TestStruct();
        t.i = 7;
        t.ch = 'z';
        t.ia = null;
        t.enum1 = TestEnum.TEST3;
        // Without the flag only fields away from their defaults are printed, and each skipped
        // field leaves an empty slot between commas; strings are quoted and null prints as null.
        assertEquals("t={,,ch=z,,ea={TEST1,TEST2},enum1=TEST3,,i=7,ia=null,,,sa={\"a\",null,\"c\"},string=null}",
                StructHelper.getFlatString(t, "t", false));
        assertEquals("t={bo=false,by=0,ch=z,d=0.0,ea={TEST1,TEST2},enum1=TEST3,f=0.0,i=7,ia=null,l=0,s=0,sa={\"a\",null,\"c\"},string=null}",
                StructHelper.getFlatString(t, "t", true));
        // The formatted form indents three spaces per level, shows an array's length in
        // parentheses and puts each element on its own line under its index, leaving out
        // default-valued fields when the flag is false.
        assertEquals("t:" + LS + "   ch=z" + LS + "   ea(2):" + LS + "      0=TEST1" + LS + "      1=TEST2" + LS
                + "   enum1=TEST3" + LS + "   i=7" + LS + "   ia=null" + LS + "   sa(3):" + LS + "      0=\"a\"" + LS
                + "      1=null" + LS + "      2=\"c\"" + LS + "   string=null" + LS,
                StructHelper.getFormattedString(t, "t", false));
        // With the flag true the null date elements and the null time are printed as null.
        assertEquals("dt:" + LS + "   date(3):" + LS + "      0=null" + LS + "      1=null" + LS + "      2=null" + LS
                + "   time=null" + LS, StructHelper.getFormattedString(new TestDateTime(), "dt", true));
    }

    /**
     * A two-dimensional array followed by another field, to check that filling continues past the
     * array.
     */
    public static class Grid
    {
        public int[][] cells;
        public int size;
    }

    @Test
    public void fillsTwoDimensionalArrayLengthAndTheFieldsAfterIt()
    {
        Properties p = new Properties();
        p.setProperty("g.cells.length", "2");
        p.setProperty("g.size", "3");
        Grid g = new Grid();
        // Only the outer length is configured; the array must get length 2 and size must still be
        // read after it.
        StructHelper.fillFromConfig(g, p, "g", "g");
        assertEquals(2, g.cells.length);
        assertEquals(3, g.size);
    }

    @Test
    public void fillsFromConfigWithFallbackPrefix()
    {
        Properties p = new Properties();
        // Prefix s is the main prefix and d the fallback, so s.d is field d and d.s is field s;
        // array lengths come from s while elements such as d.ia[1] and d.date[1].year come from
        // the fallback.
        String[] entries = {"s.i=5", "d.s=3", "s.l=9", "s.d=1.5", "s.f=2.5", "s.bo=true", "s.by=4", "s.ch=q",
            "s.string=text", "s.ia.length=2", "s.ia[0]=10", "d.ia[1]=11", "d.sa.length=1", "s.sa[0]=z",
            "s.enum1=TEST2", "s.ea.length=2", "s.ea[0]=TEST2", "d.ea[1]=TEST3",
            "s.date.length=2", "s.date[0].day=1", "d.date[1].year=2024", "s.time.hour=12"};
        for (int i = 0; i < entries.length; i++) {
            // Each entry is split on its single "=" into key and value.
            p.setProperty(entries[i].split("=")[0], entries[i].split("=")[1]);
        }
        TestStruct t = new TestStruct();
        StructHelper.fillFromConfig(t, p, "s", "d");
        assertEquals("t={bo=true,by=4,ch=q,d=1.5,ea={TEST2,TEST3},enum1=TEST2,f=2.5,i=5,ia={10,11},l=9,s=3,sa={\"z\"},string=\"text\"}",
                StructHelper.getFlatString(t, "t", true));

        TestDateTime dt = new TestDateTime();
        StructHelper.fillFromConfig(dt, p, "s", "d");
        // Nested objects print as field={...}, with empty slots for their unset inner fields.
        assertEquals("dt={date[0]={day=1,,},date[1]={,,year=2024},time={hour=12,,}}", StructHelper.getFlatString(dt, "dt", false));
    }
}
