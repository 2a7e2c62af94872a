package com.hp.ruc.struct;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Member;
import java.lang.reflect.Modifier;
import java.util.Properties;
import java.util.Vector;

/**
 * StructHelper is a static class providing utility methods for manipulating
 * objects and for displaying their contents.  The fields of the objects must
 * be public, since the methods work using Java reflection.
 *
 */
public class StructHelper
{
    /**
     * These are compared with Class.getName(), which gives bare keywords for primitive types and
     * the fully qualified name for String.
     */
    protected static final String SHORT     = "short";
    protected static final String INT       = "int";
    protected static final String LONG      = "long";
    protected static final String FLOAT     = "float";
    protected static final String DOUBLE    = "double";
    protected static final String BOOLEAN   = "boolean";
    protected static final String BYTE      = "byte";
    protected static final String CHAR      = "char";
    protected static final String STRING    = "java.lang.String";

    /**
     * The suffix of the config key holding an array's length, for example "node.values.length".
     */
    protected static final String LENGTH    = "length";

    protected static final short   DEFAULT_SHORT   =        0;
    protected static final int     DEFAULT_INT     =        0;
    protected static final long    DEFAULT_LONG    =        0;
    protected static final float   DEFAULT_FLOAT   =        0.0f;
    protected static final double  DEFAULT_DOUBLE  =        0.0;
    protected static final boolean DEFAULT_BOOLEAN =        false;
    protected static final byte    DEFAULT_BYTE    =        0;
    protected static final char    DEFAULT_CHAR    =        ' ';
    protected static final String  DEFAULT_STRING  =        "";

    protected static String indentInc = "   ";

    /**
     * Every output line ends with the platform's line separator.
     */
    protected static String ls = System.getProperty("line.separator");

    /******************************************************************************
     *                        Generic static helper methods                       *
     ******************************************************************************/

   /**
    * Returns an instance of the specified Class object.
    *
    * @param type The Class which can be instantiated.
    * @return The instantiated Object if instantiation is successful, otherwise null.
    */
    private static Object instantiate(Class type)
    {
        if (type == null) {
            return null;
        }
        // Only a no-argument constructor is used. A class without one, an abstract class, an
        // inaccessible constructor or a constructor that throws all yield null instead of an
        // exception.
        try {
            Constructor con = type.getDeclaredConstructor();
            return con.newInstance();
        } catch (NoSuchMethodException nsm) {
            return null;
        } catch (IllegalAccessException ia) {
            return null;
        } catch (InstantiationException ia) {
            return null;
        } catch (InvocationTargetException it) {
            return null;
        }
    }
       
   /**
    * Returns true if input class is a simple enumeration class, as opposed to
    * either an array or a Java Class which provides constructors making it
    * impossible to use this utility class.
    *
    * @param c The Class object to be tested.
    * @return true if the input object is a simple enumeration class, false if not.
    */
    protected static boolean isEnumeration(Class c)
    {
        if (c == null) {
            return false;
        }
        // Arrays have no public constructors, so without this test every array would count as an
        // enumeration; initialize and the formatters check isEnumeration before isArray.
        if (c.isArray()) {
            return false;
        }
        // getConstructors() already lists only public constructors, so any entry means the class
        // can be built. A non-array class with none, including an interface, counts as an
        // enumeration. Callers test isPrimitive and String before calling this.
        Constructor [] cons = c.getConstructors();
        boolean foundPublicConstructor = false;
        for (int i = 0; i < cons.length; i++) {
            if (Modifier.isPublic(cons[i].getModifiers())) {
                foundPublicConstructor = true;
                break;
            }
        }
        return !foundPublicConstructor;
    }

   /**
    * Returns a String containing the "name" of a field in the class whose value is the
    * input object. In order to be considered a "name", the field must be static and final,
    * of the same type as the input parameter, and must have value equal to that of the input
    * parameter (using equals() method). For example, if a class Rate is instantiated 
    * with constants TEST1, TEST2, TEST3, then
    *
    * try {Rate r = Rate.TEST1; getEnumInstanceName(r);}
    * 
    * will return "TEST1".
    *
    * @param instance The Object whose name is to be obtained.  If the input parameter
    *                 is not an instance of a simple enumeration class, or if the name cannot
    *                 be found, then an empty String ("") is returned.
    * @return The name of the Object, or "" if it is not an instance of a simple enumeration
    *         class.
    */
    protected static String getEnumInstanceName(Object instance)
    {
        // A null instance yields null, not the empty string.
        if (instance == null) {
            return null;
        }
        Class c      = instance.getClass();
        Field [] fields = getPublicFields(c);
        for (int i=0; i<fields.length; i++) {
            if (!Modifier.isStatic(fields[i].getModifiers()) ||
                !Modifier.isFinal(fields[i].getModifiers())) {
                continue;
            }
            try {
                 // Only fields whose declared type is exactly the instance's runtime class match;
                 // constants typed as a supertype are skipped.
                 if (fields[i].getType().equals(c)) {
                     // For a static field the argument to get() is ignored. If two constants are
                     // equal, the name that sorts first is returned.
                     if (fields[i].get(c).equals(instance)) {
                         return fields[i].getName();
                     }
                 }
            } catch (IllegalAccessException ia) {}
        }
        return "";
    }

   /**
    * Returns an instance of the named simple enumeration class.
    *
    * @param c        The Class object for the enumeration class whose instance is sought.
    * @param name     The name of the instance.  This is obtained from the field,
    *                 which must be public, static, and final, and which must of type Class c.
    * @return The instance of enumeration class c, or null if the name does not represent
    *         an instance.
    */
    protected static Object getEnumInstance(Class c, String name)
    {
        if (name == null) {
            return null;
        }
        // A null class yields no fields, so the result is null. Names match exactly and
        // case-sensitively.
        Field [] fields = getPublicFields(c);
        for (int i=0; i<fields.length; i++) {
            if (!Modifier.isStatic(fields[i].getModifiers()) ||
                !Modifier.isFinal(fields[i].getModifiers())) {
                continue;
            }
            try {
                 if (fields[i].getType().equals(c)) {
                     if (fields[i].getName().equals(name)) {
                         return fields[i].get(c);
                     }
                 }
            } catch (IllegalAccessException ia) {}
        }

        return null;
    }
    
   /**
    * Returns the default value of simple enumeration class.  This is the simple
    * instance whose field name comes first in alphabetical order.
    *
    * @param c The Class being tested.
    * @return The default value of the Object, or null if it is not an instance 
    *         of a simple enumeration class.
    */
    protected static Object getEnumDefault(Class c)
    {
        if (c == null) {
            return null;
        }
        // Relies on getPublicFields sorting by name. With constants TEST2 and TEST1 declared in
        // that order, TEST1's value is returned. The order is String.compareTo order, so uppercase
        // names sort before lowercase ("Zeta" before "alpha").
        Field [] fields = getPublicFields(c);
        for (int i=0; i<fields.length; i++) {
            if (!Modifier.isStatic(fields[i].getModifiers()) ||
                !Modifier.isFinal(fields[i].getModifiers())) {
                continue;
            }
            try {
                 if (fields[i].getType().equals(c)) {
                     return fields[i].get(c);
                 }
            } catch (IllegalAccessException ia) {}
        }
        return null;
    }

   /**
    * Returns true if the input Member (Field, Class, Method, etc) is public, otherwise false.
    * <p>
    *
    * @param m The Field whose public status is being tested.
    * @return true if the Field is public, otherwise false.
    */
    private static boolean isPublic(Member m)
    {
        if (m == null) {
            return false;
        }

        return Modifier.isPublic(m.getModifiers());
    }

   /**
    * Returns the public declared fields of a class, sorted by name.
    */
    protected static Field [] getPublicFields(Class type)
    {
        if (type == null) {
            return new Field[0];
        }
        // Only fields declared on this class itself are seen; inherited public fields are skipped
        // everywhere this is used.
        Field[] fields = type.getDeclaredFields();
        Vector filteredFields = new Vector();
        for (int i=0; i<fields.length; i++) {
            if (isPublic(fields[i])) {
                filteredFields.addElement(fields[i]);
            }
        }
        Field [] result = new Field[filteredFields.size()];
        for (int i=0; i<result.length; i++) {
            result[i] = (Field) filteredFields.elementAt(i);
        }

        // Sort
        for (int endIndex=result.length-1; endIndex>0; endIndex--) {
            // Stable bubble sort by String.compareTo, quadratic in the field count. This order
            // fixes the field order in all output and decides which constant getEnumDefault picks.
            for (int j=1; j<=endIndex; j++) {
                if (result[j-1].getName().compareTo(result[j].getName()) > 0) {             
                    Field temp  = result[j-1];
                    result[j-1] = result[j];
                    result[j]   = temp;
                }
            }
        }
        return result;
    }
   
   /**
    * Computes the number of array dimensions in the specifed class object.
    */
    protected static int getDimensions(Class c)
    {
        if (c == null) {
            return 0;
        }
        int dim = 0;
        // For String[][][] this gives 3; for a non-array class, 0.
        while (c.isArray()) {
            dim += 1;
            c = c.getComponentType();
         }
         return dim;
     }
   
   /**
    * Computes the class object of the elements of an array from the input class object.
    */
    protected static Class getElementType(Class c)
    {
        if (c == null) {
            return null;
        }
        // For String[][][] this gives String; a non-array class is returned unchanged.
        while (c.isArray()) {
            c = c.getComponentType();
        }
        return c;
    }

    /**
     * Sets a primitive field to its DEFAULT_ value. An IllegalAccessException, as for a final
     * field, is swallowed and the field is left unchanged.
     */
    private static void initializePrimitive(Object struct, Field f)
    {
        String fTypeName = f.getType().getName();
        try {
            if (fTypeName.equals(SHORT)) {
                f.setShort(struct, DEFAULT_SHORT);
            } else if (fTypeName.equals(INT)) {
                f.setInt(struct, DEFAULT_INT);
            } else if (fTypeName.equals(LONG)) {
                f.setLong(struct, DEFAULT_LONG);
            } else if (fTypeName.equals(FLOAT)) {
                f.setFloat(struct, DEFAULT_FLOAT);
            } else if (fTypeName.equals(DOUBLE)) {
                f.setDouble(struct, DEFAULT_DOUBLE);
            } else if (fTypeName.equals(BOOLEAN)) {
                f.setBoolean(struct, DEFAULT_BOOLEAN);
            } else if (fTypeName.equals(BYTE)) {
                f.setByte(struct, DEFAULT_BYTE);
            } else if (fTypeName.equals(CHAR)) {
                f.setChar(struct, DEFAULT_CHAR);
            }
        } catch (IllegalAccessException ia) {}
    }

    /**
     * The leaf type equals the component type here because callers pass only one-dimensional
     * primitive arrays. Any failure, including a bad index, is swallowed.
     */
    private static void initializePrimitive(Object array, int index) 
    {
        String fTypeName = getElementType(array.getClass()).getName();
        try {
            if (fTypeName.equals(SHORT)) {
                Array.setShort(array, index, DEFAULT_SHORT);
            } else if (fTypeName.equals(INT)) {
                Array.setInt(array, index, DEFAULT_INT);
            } else if (fTypeName.equals(LONG)) {
                Array.setLong(array, index, DEFAULT_LONG);
            } else if (fTypeName.equals(FLOAT)) {
                Array.setFloat(array, index, DEFAULT_FLOAT);
            } else if (fTypeName.equals(DOUBLE)) {
                Array.setDouble(array, index, DEFAULT_DOUBLE);
            } else if (fTypeName.equals(BOOLEAN)) {
                Array.setBoolean(array, index, DEFAULT_BOOLEAN);
            } else if (fTypeName.equals(BYTE)) {
                Array.setByte(array, index, DEFAULT_BYTE);
            } else if (fTypeName.equals(CHAR)) {
                Array.setChar(array, index, DEFAULT_CHAR);
            }
        } catch (Exception ex) {}
    }

    /**
     * Float and double use ==, so -0.0 counts as default and NaN never does.
     */
    private static boolean primitiveEqualsDefault(Object struct, Field f)
    {
        String fTypeName = f.getType().getName();
        try {
            if (fTypeName.equals(SHORT)) {
                return f.getShort(struct) == DEFAULT_SHORT;
            } else if (fTypeName.equals(INT)) {
                return f.getInt(struct) == DEFAULT_INT;
            } else if (fTypeName.equals(LONG)) {
                return f.getLong(struct) == DEFAULT_LONG;
            } else if (fTypeName.equals(FLOAT)) {
                return f.getFloat(struct) == DEFAULT_FLOAT;
            } else if (fTypeName.equals(DOUBLE)) {
                return f.getDouble(struct) == DEFAULT_DOUBLE;
            } else if (fTypeName.equals(BOOLEAN)) {
                return f.getBoolean(struct) == DEFAULT_BOOLEAN;
            } else if (fTypeName.equals(BYTE)) {
                return f.getByte(struct) == DEFAULT_BYTE;
            } else if (fTypeName.equals(CHAR)) {
                return f.getChar(struct) == DEFAULT_CHAR;
            }
        } catch (IllegalAccessException ia) {}
        // Also reached when the field cannot be read, so such a field counts as non-default and is
        // shown.
        return false;
    }

    private static boolean primitiveEqualsDefault(Object array, int index) 
    {
        String fTypeName = getElementType(array.getClass()).getName();
        try {
            if (fTypeName.equals(SHORT)) {
                return Array.getShort(array, index) == DEFAULT_SHORT;
            } else if (fTypeName.equals(INT)) {
                return Array.getInt(array, index) == DEFAULT_INT;
            } else if (fTypeName.equals(LONG)) {
                return Array.getLong(array, index) == DEFAULT_LONG;
            } else if (fTypeName.equals(FLOAT)) {
                return Array.getFloat(array, index) == DEFAULT_FLOAT;
            } else if (fTypeName.equals(DOUBLE)) {
                return Array.getDouble(array, index) == DEFAULT_DOUBLE;
            } else if (fTypeName.equals(BOOLEAN)) {
                return Array.getBoolean(array, index) == DEFAULT_BOOLEAN;
            } else if (fTypeName.equals(BYTE)) {
                return Array.getByte(array, index) == DEFAULT_BYTE;
            } else if (fTypeName.equals(CHAR)) {
                return Array.getChar(array, index) == DEFAULT_CHAR;
            }
        } catch (Exception ex) {}
        return false;
    }

    /**
     * Primitive elements are reset only when override is set, since they cannot be null. Other
     * elements are replaced only when null, unless override is set. An exception on one element
     * skips just that element.
     */
    private static void initializeArray(Object array, boolean override) {
        if (array == null) {
            return;
        }
        Class arrayType = array.getClass();
        Class compType  = arrayType.getComponentType();

        for (int i=0; i<Array.getLength(array); i++) {
            try {
                if (compType.isPrimitive()) {
                    if (override) {
                        initializePrimitive(array, i);
                    }
                } else if (compType.getName().equals(STRING)) {
                    if (override || (Array.get(array, i) == null)) {
                        Array.set(array, i, DEFAULT_STRING);
                    }
                } else if (isEnumeration(compType)) {
                    if (override || (Array.get(array, i) == null)) {
                        Array.set(array, i, getEnumDefault(compType));
                    }
                } else {
                    if (override || (Array.get(array, i) == null)) {
                        Array.set(array, i, instantiate(compType));
                    }
                    // Recurses even into elements that were already present, so their null fields
                    // get filled too. A null from instantiate ends the recursion inside
                    // initialize.
                    initialize(Array.get(array, i), override);
                }
            } catch (Exception ex) {}
        }
    }

    /**
     * Initializes a java structure (eg switch struct) by setting all
     * null values to suitably initialized values.
     *
     * @param struct The switch structure to be initialized
     */
    public static void initialize(Object struct) {
        initialize(struct, false);
    }
  
   /**
    * Initializes a java structure (eg switch struct) by setting all
    * null values to suitably initialized values.
    *
    * @param struct The switch structure to be initialized
    * @param override Flag indicating whether to replace current values or not
    */
    public static void initialize(Object struct, boolean override) {
        if (struct == null) {
            return;
        }
        Field[] fields = getPublicFields(struct.getClass());
        for (int i=0; i<fields.length; i++) {
            Field f      = fields[i];
            Class fType  = f.getType();
            String fTypeName = fType.getName();
            try {
                // Primitive fields have no null state, so they are reset only when override is
                // set.
                if (fType.isPrimitive()) { // Just check for primitive, to avoid too many string comparisons
		    if (override) {
		        initializePrimitive(struct, f);
                    }
                } else if (fTypeName.equals(STRING)) {
		    if (override || (f.get(struct) == null)) {
	                f.set(struct, DEFAULT_STRING);
                    }
                } else if (isEnumeration(fType)) {
		    // With override, an enumeration field is reset to the constant whose name sorts first.
		    if (override || (f.get(struct) == null)) {
		        f.set(struct, getEnumDefault(fType));
                    }
                } else if (fType.isArray()) {
                    // A missing array field, or any array field when override is set, becomes an
                    // empty array of the same depth; for example, int[][] becomes new int[0][0].
                    // initializeArray then has nothing to fill, so only arrays that already hold
                    // elements get those elements filled.
                    int dimensions = getDimensions(fType);
                    Class elementType = getElementType(fType);
		    if (override || (f.get(struct) == null)) {
                        int [] dim = new int[dimensions];
                        for (int j=0; j<dimensions; j++) {
                            dim[j] = 0;
                        }
                        // The leaf type plus an all-zero dimensions array rebuilds the field's
                        // exact array type.
                        f.set(struct, Array.newInstance(elementType, dim));
                    }
		    initializeArray(f.get(struct), override);
                } else { // No more leaf checking at this level
		    if (override || (f.get(struct) == null)) {
	                // When instantiate fails the field becomes null, even if it held an object
	                // before and override is set.
	                f.set(struct, instantiate(fType));
                    }
		    // The object graph must be finite. A field pointing back to an ancestor, or a type
		    // holding a field of its own type, recurses until the stack overflows.
		    initialize(f.get(struct), override);
                }
            } catch (IllegalAccessException ia) {}
        }
    }
  
   /**
    * Returns a String containing the contents of the input struct, formatted 
    * with one field per line, indented to indicate nested structs.
    *
    * @param struct  The object whose contents are to be displayed.
    * @param name    The name of the struct being displayed.
    * @param verbose If true, display fields which have default values.
    * @return The formatted String.
    */
    public static String getFormattedString(Object struct, String name, boolean verbose) {
        return getFormattedString(struct, name, verbose, "");
    }

   /**
    * Returns a String containing the contents of the input struct, formatted 
    * with one field per line, indented to indicate nested structs.
    *
    * @param struct  The object whose contents are to be displayed.
    * @param name    The name of the struct being displayed.
    * @param verbose If true, display fields which have default values.
    * @param indent  The amount of indentation with which to display the struct.
    * @return The formatted String.
    */
    public static String getFormattedString(Object struct, String name, boolean verbose, String indent) {
        // For example, name "s" with int a=1 and String b="x" gives the lines "s:", "   a=1" and "
        // b=\"x\"".
        StringBuffer buffer = new StringBuffer(indent);
        buffer.append(name);

        // Field lines sit one step (three spaces) deeper than the name line. Nested structs
        // receive this deeper indent, so their own name line aligns with sibling fields.
        indent += indentInc;

        // A null struct is a single "name=null" line with no field lines.
        if (struct == null) {
            buffer.append("=null");
            buffer.append(ls);
            return buffer.toString();
        }
        buffer.append(":");
        buffer.append(ls);

        Field[] fields = getPublicFields(struct.getClass());
        for (int i=0; i<fields.length; i++) {
            Field f      = fields[i];
            Class fType  = f.getType();
            String fName = f.getName();

            try {
                if (fType.isPrimitive())  {

		    // Without verbose, primitives holding 0, false or a space are omitted.
		    if (verbose || !primitiveEqualsDefault(struct, f)) {
                         buffer.append(indent);
                         buffer.append(fName);
                         buffer.append("=");
                         buffer.append((f.get(struct)).toString());
                         buffer.append(ls);
                    }
                } else if (fType.getName().equals(STRING)) {

		    // A null string never equals DEFAULT_STRING, so null strings are always shown as
		    // "=null", even in terse output.
		    if (verbose || !(DEFAULT_STRING.equals(f.get(struct)))) {
                        buffer.append(indent);
                        buffer.append(fName);

                        if (f.get(struct) == null) {
                            buffer.append("=null");
                        } else {
                            buffer.append("=\"");
                            buffer.append(f.get(struct));
                            buffer.append("\"");
                        }
                        buffer.append(ls);
		    }
                } else if (isEnumeration(fType)) {
                    // Enumeration fields are printed regardless of verbose; a null value prints as
                    // "=null".
                    buffer.append(indent);
                    buffer.append(fName);
                    buffer.append("=");
                    buffer.append(getEnumInstanceName(f.get(struct)));
                    buffer.append(ls);
                } else if (fType.isArray()) {
                    buffer.append(indent);
                    buffer.append(fName);
                    Object array = f.get(struct);
                    if (array == null) {
                        buffer.append("=null");
                        buffer.append(ls);
                    } else {
                        // The header shows the length, for example "vals(3):". Elements follow one
                        // step deeper, labeled by index.
                        buffer.append("(");
                        buffer.append(Array.getLength(array));
                        buffer.append("):");
                        buffer.append(ls);

                        Class eType = getElementType(array.getClass());
                        int len = Array.getLength(array);
                        if (eType.isPrimitive()) {
                            for (int j = 0; j < len; j++) {
                                if (verbose || !primitiveEqualsDefault(array, j)) {
                                    buffer.append(indent + indentInc);
                                    buffer.append(j);
                                    buffer.append("=");
                                    buffer.append(Array.get(array, j));
                                    buffer.append(ls);
                                }
                            }
                        } else if (eType.getName().equals(STRING)) {
                            for (int j=0; j<len; j++) {
                                if (verbose || !(DEFAULT_STRING.equals(Array.get(array, j)))) {
                                    buffer.append(indent + indentInc);
                                    buffer.append(j);
                                    buffer.append("=");
                                    if (Array.get(array, j) == null) {
                                        buffer.append("null");
                                    } else {
                                        buffer.append("\"");
                                        buffer.append(Array.get(array, j));
                                        buffer.append("\"");
                                    }
                                    buffer.append(ls);
                                }
                            }
                        } else if (isEnumeration(eType)) {
                            for (int j=0; j<len; j++) {
                                buffer.append(indent + indentInc);
                                buffer.append(j);
                                buffer.append("=");
                                buffer.append(getEnumInstanceName(Array.get(array, j)));
                                buffer.append(ls);
                            }
                        } else {
                            for (int j=0; j<len; j++) {
                                // Object elements recurse with their index as the name, each
                                // followed by that element's own fields.
                                buffer.append(getFormattedString(Array.get(array, j), j + "", verbose, indent + indentInc));
                            }
                        }
                    }
                } else {
                    // Continue to descend the struct
                    buffer.append(getFormattedString(f.get(struct), fName, verbose, indent));
                }
            } catch (IllegalAccessException ia) {}
        }

        return buffer.toString();
    }
  
   /**
    * Returns a String containing the contentes of the input struct, with 
    * all fields on the same line, nested structs enclosed in "{...}".
    *
    * @param struct  The object whose contents are to be displayed.
    * @param name    The name of the struct being displayed.
    * @param verbose If true, display fields which have default values.
    * @return The formatted String.
    */
    public static String getFlatString(Object struct, String name, boolean verbose) {
        // For example, name "s" with int a=1 and String b="x" gives s={a=1,b="x"}. A null struct
        // gives s={null}.
        StringBuffer buffer = new StringBuffer(name);
        buffer.append("=");

        if (struct == null) {
            buffer.append("{null}");		
            return buffer.toString();
        }

        buffer.append("{");

        Field[] fields = getPublicFields(struct.getClass());
        for (int i=0; i<fields.length; i++) {
            Field f      = fields[i];
            Class fType  = f.getType();
            String fName = f.getName();

            if (i > 0) {
                buffer.append(",");
            }
            try {
                if (fType.isPrimitive())  {

		    if (verbose || !primitiveEqualsDefault(struct, f)) {
                        buffer.append(fName);
                        buffer.append("=");
                        buffer.append((f.get(struct)).toString());
                    }

                } else if (fType.getName().equals(STRING)) {

		    if (verbose || !(DEFAULT_STRING.equals(f.get(struct)))) {
                        buffer.append(fName);
                        if (f.get(struct) == null) {
                            buffer.append("=null");
                        } else {
                            buffer.append("=\"");
                            buffer.append(f.get(struct));
                            buffer.append("\"");
                        }
		    }
                } else if (isEnumeration(fType)) {
                    buffer.append(fName);
                    buffer.append("=");
                    buffer.append(getEnumInstanceName(f.get(struct)));
                } else if (fType.isArray()) {
                    Object array = f.get(struct);
                    if (array == null) {
                        buffer.append(fName);
                        buffer.append("=null");
                    } else {
                        Class eType = getElementType(array.getClass());
                        int len = Array.getLength(array);
                        if (eType.isPrimitive()) {
                            buffer.append(fName);
                            buffer.append("={");
                            for (int j = 0; j < len; j++) {
                                if (verbose || !primitiveEqualsDefault(array, j)) {
                                    if (j > 0) {
                                        buffer.append(",");
                                    }
                                    buffer.append(Array.get(array, j));
                                }
                            }
                            buffer.append("}");
                        } else if (eType.getName().equals(STRING)) {
                            buffer.append(fName);
                            buffer.append("={");
                            for(int j=0; j<len; j++) {
                                if (j > 0) {
                                    buffer.append(",");
                                }
                                // Null strings are written as null even when not verbose; empty
                                // strings are omitted unless verbose.
                                if (Array.get(array, j) == null) {
                                    buffer.append("null");
                                } else if (verbose || !(DEFAULT_STRING.equals(Array.get(array, j)))) {
                                    buffer.append("\"");
                                    buffer.append(Array.get(array, j));
                                    buffer.append("\"");
                                }
                            }
                            buffer.append("}");
                        } else if (isEnumeration(eType)) {
                            buffer.append(fName);
                            buffer.append("={");
                            for(int j=0; j<len; j++) {
                                if (j > 0) {
                                    buffer.append(",");
                                }
                                buffer.append(getEnumInstanceName(Array.get(array, j)));
                            }
                            buffer.append("}");
                        } else {
                            // An empty struct array shows as "name={}". Otherwise elements are
                            // written as name[0]={...},name[1]={...} directly in the parent's
                            // list, with no enclosing braces.
                            if (len == 0) {
                                buffer.append(fName);
                                buffer.append("={}");
                            } else {
                                for (int j=0; j<len; j++) {
                                    if (j > 0) {
                                        buffer.append(",");
                                    }
                                    buffer.append(getFlatString(Array.get(array, j), fName + "[" + j + "]", verbose)); 
                                }
                            }
                        }
                    }
                } else {
                    // Continue to descend the struct
                    buffer.append(getFlatString(f.get(struct), fName, verbose));
                }
            } catch(IllegalAccessException ia) {}
        }
        buffer.append("}");
        return buffer.toString();
    }

 /******************************************************************************************************
  *                                 Utility methods for filling from a config file                       *
  *                                                                                                      *
  * This section contains methods for filling struct values from a config file.                          *
  * The assumption is that the Java structs are auto-generated directly from the IDL definitions,        *
  * which become part of the API description.  In order for this to occur, we assume that the            *
  * fully qualified field names are specified in the config file, in the same manner as they are         *
  * called in the API description.                                                                       *
  *                                                                                                      *
  ******************************************************************************************************/

    private static String getConfigString(Properties config, String suffix, String prefix1, String prefix2)
    {
        // For example, suffix "rate" with prefixes "a.b" and "def" tries "a.b.rate", then
        // "def.rate", then the empty string.
        String entry1      = prefix1 + "." + suffix;
        String entry2      = prefix2 + "." + suffix;
        return config.getProperty(entry1, config.getProperty(entry2, DEFAULT_STRING));
    }

   /**
    * Fills the input object fields with values from a config file.  The config values are
    * assumed to be fully qualified by node names.  The field names must match the config
    * entry names exactly.
    * <p>
    *
    * @param obj           The object whose fields are to be filled.
    * @param configParams  The configuration values in a Properties object.
    * @param prefix1       The string which prefixes the configuration parameters.
    * @param prefix2       The fallback prefix used when an entry with prefix1 is missing.
    *
    */
    public static void fillFromConfig(Object obj, Properties configParams, String prefix1, String prefix2)
    {
        if (obj == null) {
            return;
        }
        // Resets every field first, so fields with no config entry end at their defaults rather
        // than keeping earlier values, and nested objects and arrays exist before the descent
        // below.
        initialize(obj, true);
        // Unlike the other methods, this visits all declared fields, private ones included, in the
        // order reflection returns them. Fields that cannot be set raise IllegalAccessException,
        // which is caught.
        Field [] fields = obj.getClass().getDeclaredFields();

        for (int i=0; i<fields.length; i++) {
            Field fld    = fields[i];
            String typeName = fld.getType().getName();
            if (fld.getType().isPrimitive()) {
                fillPrimitive(obj, fld, configParams, prefix1, prefix2);
            } else if (typeName.equals(STRING)) {
                fillString(obj, fld, configParams, prefix1, prefix2);
            } else if (isEnumeration(fld.getType())) {
                try {
                    // A missing or unknown constant name sets the field to null, replacing the
                    // default set by initialize.
                    fld.set(obj, getEnumInstance(fld.getType(), getConfigString(configParams, fld.getName(), prefix1, prefix2)));
                } catch (IllegalAccessException ia) {}
            } else if (fld.getType().isArray()) {
                // The length key is "<prefix>.<field>.length". An empty value under prefix1 counts
                // as absent and falls back to prefix2, then to 0.
                String length = configParams.getProperty(prefix1 + "." + fld.getName() + "." + LENGTH, DEFAULT_STRING);
                if (length.equals(DEFAULT_STRING)) {
                    length = configParams.getProperty(prefix2 + "." + fld.getName() + "." + LENGTH, "0");
                }
                int len = 0;
                try {
                    // A non-numeric length gives an empty array.
                    len = Integer.parseInt(length);
                } catch  (NumberFormatException nf) {
                    len = 0;
                }
                // Only one dimension is built from the config.
                Class elementType = fld.getType().getComponentType();
                int [] dim = new int[1];
                dim[0] = len;
                try {
                    fld.set(obj, Array.newInstance(elementType, dim));
                    for (int j=0; j<len; j++) {
                        if (elementType.isPrimitive()) {
                            // Element keys are "<prefix>.<field>[j]", with prefix1 tried before
                            // prefix2.
                            fillPrimitive(fld.get(obj), j, configParams, prefix1 + "." + fld.getName(), prefix2 + "." + fld.getName());
                        } else if (elementType.getName().equals(STRING)) {
                            fillString(fld.get(obj), j, configParams, prefix1 + "." + fld.getName(), prefix2 + "." + fld.getName());
                        } else if (isEnumeration(elementType)) {
                            Array.set(fld.get(obj), j, getEnumInstance(elementType, getConfigString(configParams, fld.getName() + "[" + j + "]", prefix1, prefix2)));
                        } else {
                            // Elements that are themselves arrays are left null.
                            if (!elementType.isArray()) {
                                Array.set(fld.get(obj), j, instantiate(elementType));
                                // A struct element's fields are looked up under
                                // "<prefix>.<field>[j].<name>".
                                fillFromConfig(Array.get(fld.get(obj), j), configParams, prefix1 + "." + fld.getName() + "[" + j + "]", prefix2 + "." + fld.getName() + "[" + j + "]");
                            }
                        }
                    }
                } catch (IllegalAccessException ia) {}
            } else { // Nested struct: descend
                try {
                    // The nested object was created by initialize above. If instantiate failed it
                    // is null and the call returns at once.
                    fillFromConfig(fld.get(obj), configParams, prefix1 + "." + fld.getName(), prefix2 + "." + fld.getName());
                } catch (IllegalAccessException e) { 
                    System.out.println("IllegalAccessException in fillFieldsFromConfigParams()\n");
                }
            }
        }
    }

    /**
     * Reads "<prefix1>.<field>", then "<prefix2>.<field>", then a zero default. A malformed or
     * out-of-range number, such as "200" for a byte, throws NumberFormatException to the caller;
     * only IllegalAccessException is caught here.
     */
    private static void fillPrimitive(Object object, Field field, Properties configParams, String prefix1, String prefix2)
    {
        String entry1      = prefix1 + "." + field.getName();
        String entry2      = prefix2 + "." + field.getName();
        String fieldName   = field.getName();
        String typeName    = field.getType().getName();
        Properties cp = configParams;
        String value = "";

        try {
            if (typeName.equals(BYTE)) {
                value = cp.getProperty(entry1, cp.getProperty(entry2, "0"));
                field.setByte(object, Byte.parseByte(value));
            } else if (typeName.equals(SHORT)) {
                value = cp.getProperty(entry1, cp.getProperty(entry2, "0"));
                field.setShort(object, Short.parseShort(value));
            } else if (typeName.equals(INT)) {
                value = cp.getProperty(entry1, cp.getProperty(entry2, "0"));
                field.setInt(object, Integer.parseInt(value));
            } else if (typeName.equals(LONG)) {
                value = cp.getProperty(entry1, cp.getProperty(entry2, "0"));
                field.setLong(object, Long.parseLong(value));
            } else if (typeName.equals(FLOAT)) {
                value = cp.getProperty(entry1, cp.getProperty(entry2, "0.0"));
                field.setFloat(object, Float.parseFloat(value));
            } else if (typeName.equals(DOUBLE)) {
                value = cp.getProperty(entry1, cp.getProperty(entry2, "0.0"));
                field.setDouble(object, Double.parseDouble(value));
            } else if (typeName.equals(CHAR)) {
                value = cp.getProperty(entry1, cp.getProperty(entry2, " "));
                // Only the first character is used, so "xyz" gives 'x'; an empty value throws
                // StringIndexOutOfBoundsException.
                field.setChar(object, value.charAt(0));
            } else if (typeName.equals(BOOLEAN)) {
                value = cp.getProperty(entry1, cp.getProperty(entry2, "false"));
                // Only "true", in any letter case, yields true; any other text yields false.
                field.setBoolean(object, Boolean.valueOf(value).booleanValue());
            }
        } catch (IllegalAccessException e) { 
            System.out.println("IllegalAccessException in initPrimitive: " + fieldName);
        }
    }

    private static void fillPrimitive(Object array, int index, Properties configParams, String prefix1, String prefix2)
    {
        String entry1      = prefix1 + "[" + index + "]";
        String entry2      = prefix2 + "[" + index + "]";
        String typeName    = getElementType(array.getClass()).getName();
        Properties cp = configParams;
        String value = "";

        try {
            if (typeName.equals(BYTE)) {
                value = cp.getProperty(entry1, cp.getProperty(entry2, "0"));
                Array.setByte(array, index, Byte.parseByte(value));
            } else if (typeName.equals(SHORT)) {
                value = cp.getProperty(entry1, cp.getProperty(entry2, "0"));
                Array.setShort(array, index, Short.parseShort(value));
            } else if (typeName.equals(INT)) {
                value = cp.getProperty(entry1, cp.getProperty(entry2, "0"));
                Array.setInt(array, index, Integer.parseInt(value));
            } else if (typeName.equals(LONG)) {
                value = cp.getProperty(entry1, cp.getProperty(entry2, "0"));
                Array.setLong(array, index, Long.parseLong(value));
            } else if (typeName.equals(FLOAT)) {
                value = cp.getProperty(entry1, cp.getProperty(entry2, "0.0"));
                Array.setFloat(array, index, Float.parseFloat(value));
            } else if (typeName.equals(DOUBLE)) {
                value = cp.getProperty(entry1, cp.getProperty(entry2, "0.0"));
                Array.setDouble(array, index, Double.parseDouble(value));
            } else if (typeName.equals(CHAR)) {
                value = cp.getProperty(entry1, cp.getProperty(entry2, " "));
                Array.setChar(array, index, value.charAt(0));
            } else if (typeName.equals(BOOLEAN)) {
                value = cp.getProperty(entry1, cp.getProperty(entry2, "false"));
                Array.setBoolean(array, index, Boolean.valueOf(value).booleanValue());
            }
        } catch (Exception e) { 
            System.out.println("Exception in initPrimitive: " + index);
        }
    }

    /**
     * A value absent under both prefixes gives the empty string, never null.
     */
    private static void fillString(Object object, Field field, Properties configParams, String prefix1, String prefix2)
    {
        String entry1 = prefix1 + "." + field.getName();
        String entry2 = prefix2 + "." + field.getName();
        String fieldName = field.getName();
        Properties cp = configParams;
        String value = cp.getProperty(entry1, cp.getProperty(entry2, DEFAULT_STRING));

        try {
            field.set(object, value);
        } catch (IllegalAccessException e) { 
            System.out.println("IllegalAccessException in initString: " + fieldName);
        }
    }

    /**
     * Same fallback order as the field form, keyed "<prefix>[index]".
     */
    private static void fillString(Object array, int index, Properties configParams, String prefix1, String prefix2)
    {
        String entry1 = prefix1 + "[" + index + "]";
        String entry2 = prefix2 + "[" + index + "]";
        Properties cp = configParams;
        String value = cp.getProperty(entry1, cp.getProperty(entry2, DEFAULT_STRING));
        Array.set(array, index, value);
    }

    /**
     * Prints dimension and element-type queries, then each test object as constructed, after
     * filling nulls, and after a full reset with override.
     */
    public static void main(String [] args)
    {
        String [][][] x = { { {"a","b","c"}, {"a","b","c"} } };
        Class c = x.getClass();
        System.out.println("Number of dimensions       : " + getDimensions(c));
        System.out.println("Class name of elements is  : " + getElementType(c).getName());

        // Builds a String[1][2][3], so the second report again shows 3 dimensions and
        // java.lang.String.
        x = (String [][][]) Array.newInstance(getElementType(c), 1, 2, 3);
        c = x.getClass();
        System.out.println("Number of dimensions       : " + getDimensions(c));
        System.out.println("Class name of elements is  : " + getElementType(c).getName());

        System.out.println("======================================================================");

        TestStruct simple = new TestStruct();
        System.out.println(getFlatString(simple, "simple", false));

        initialize(simple);
        System.out.println(getFlatString(simple, "simple", false));

        initialize(simple, true);
        System.out.println(getFlatString(simple, "simple", false));

        System.out.println("======================================================================");

        TestDateTime dt = new TestDateTime();
        System.out.println(getFlatString(dt, "dt", false));

        initialize(dt);
        System.out.println(getFlatString(dt, "dt", false));

        initialize(dt, true);
        System.out.println(getFlatString(dt, "dt", false));

        System.out.println("======================================================================");

        simple = new TestStruct();
        System.out.println(getFormattedString(simple, "simple", false));

        initialize(simple);
        System.out.println(getFormattedString(simple, "simple", false));

        initialize(simple, true);
        System.out.println(getFormattedString(simple, "simple", false));

        System.out.println("======================================================================");

        dt = new TestDateTime();
        System.out.println(getFormattedString(dt, "dt", false));

        initialize(dt);
        System.out.println(getFormattedString(dt, "dt", false));

        initialize(dt, true);
        System.out.println(getFormattedString(dt, "dt", false));

        System.out.println("======================================================================");

        if (isEnumeration(TestEnum.TEST1.getClass())) {
            System.out.println(TestEnum.TEST1.getClass().getName());
            System.out.println("   " + getEnumInstanceName(TestEnum.TEST1));
            System.out.println("   " + getEnumInstanceName(TestEnum.TEST2));
            System.out.println("   " + getEnumInstanceName(TestEnum.TEST3));
        }
        if (isEnumeration(dt.getClass())) {
            System.out.println(dt.getClass().getName());
            System.out.println("   " + getEnumInstanceName(dt));
        }
        System.out.println("======================================================================");
    }
}
