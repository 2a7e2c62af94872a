package com.hp.ruc.util;

/**
 * String manipulation methods.
 *
 */

public class StringUtil 
{

    public static final String LINE_SEPARATOR =  
        System.getProperty("line.separator");
        
    public static final char DEFAULT_ESCAPE = '\\';

	/**
	 *  Escapes all the special characters inside a string using the DEFAULT_ESCAPE charater.
	 *	@param s String to escape
	 *	@param specials Seqence of special charactes.
	 *	@return escaped String.
	 */
    public static String escape(String s, String specials) {

        return escape(s, specials, DEFAULT_ESCAPE);
        
    }
        
	/**
	 *  Escapes special charcaters in a string.
	 *	@param s String to escape
	 *	@param specials Seqence of special charactes.
	 *	@param escape Escape character.
	 *	@return escaped String.
	 */
    public static String escape(String s, String specials, char escape) {

        int len = s.length();
        StringBuffer buffer = new StringBuffer(len);

        for(int i = 0; i < len; i++) {

            char ch = s.charAt(i);

            // The escape character itself is always escaped, so unescape can recover the input.
            // For example, with specials "," the string a,b\ becomes a\,b\\ .
            if (ch == escape || specials.indexOf(ch) >= 0)
                buffer.append(escape);
            
            buffer.append(ch);
            
        }

        return buffer.toString();
        
    }
    
    /**
     * Unscapes any escaped character in the string.
     * @param s String to unscape.
     * @param escape the escape character to expect.
     * @return unscaped String
     */
    public static String unescape(String s, char escape) {

        int len = s.length();
        StringBuffer buffer = new StringBuffer(len);

        for(int i = 0; i < len; i++) {

            char ch = s.charAt(i);

            if (ch == escape) {

                // A lone escape at the end is dropped. Any other escaped character is kept
                // literally, without the escape.
                if(++i == len)  return buffer.toString();
                ch = s.charAt(i);
                
            }
            
            buffer.append(ch);
            
       }

        return buffer.toString();
        
    }

    /**
     * Unscapes any escaped character in the string using the DEFAULT_ESCAPE character
     */
    public static String unescape(String s) {

        return unescape(s, DEFAULT_ESCAPE);
        
    }

    /**
     * Removes any character <= ' ' ASCII value from beginning of the string
     */
    public static String trimStart(String s) {

        int len = s.length();

        // Returns the same instance when nothing needs trimming. Every control character counts as
        // blank.
        if (len == 0 || s.charAt(0) > ' ') return s;

        int i = 0;

        while(i < len && s.charAt(i) <= ' ') i++;

        return s.substring(i);

    }
    
    /**
     * Does a line wrap of a string
     * @param s String to wrap.
     * @param lineLength Maxium length for a line.
     * @param marker Marker for every new line.
     * @return the wrapped string.
     */
    public static String lineWrap(String s, int lineLength, String marker)
    {

        StringBuffer result = new StringBuffer(s.length() * 2);

        int len = s.length(), offset = 0, newline = -1, markerSubtract = 0;

        // markerSubtract is 0 for the first line and the marker length afterwards, so continuation
        // lines including their marker fit lineLength. Example: "aaa bbb ccc" with length 7 gives
        // "aaa bbb", a separator, then "ccc".
        while(len - offset > lineLength - markerSubtract) {

            int delta = 1, space;

            // The next line separator is cached and only searched again once offset has passed it.
            if (newline < offset) {

                newline = s.indexOf(LINE_SEPARATOR, offset);

                if (newline == -1) newline = len;
                
            }

            // An existing line break within the limit ends the line; delta skips the whole
            // separator.
            if (newline - offset < lineLength - markerSubtract) {

                space = newline;
                delta = LINE_SEPARATOR.length();
                
            } else {

                // Otherwise the line breaks at the last space at or before the limit; delta 1
                // consumes that space.
                space = offset + lineLength - markerSubtract; 

                while (space >= offset && s.charAt(space) != ' ') space--;

                // If the window has no space, the line breaks at the first space after it, leaving
                // a long word whole. If there is none, space becomes len and the rest is taken.
                if (space < offset) {

                    space = offset + lineLength - markerSubtract; 

                    while (space < len && s.charAt(space) != ' ') space++;
                    
                }
              
            }

            result.append(s.substring(offset, space));
           
            offset = space + delta;

            // A separator and marker are added only after a real break, not at the end of the
            // text.
            if (space < len) {

                result.append(LINE_SEPARATOR);
                result.append(marker);

                markerSubtract = marker.length();

            }
            
        }

        if (offset < len)
            result.append(s.substring(offset, len));

        return result.toString();

    }

	/**
	 *  Does a line wrap of a string with a default empty markseparator.
	 *	@param lineLength Maxim length for each line.
	 *	@return The warpped string.
	 */
    public static String lineWrap(String s, int lineLength) {

        return lineWrap(s, lineLength, "");

    }
    
	/**
	 *  Replace method.
	 *	Replaces all ocurrences of old with nue. 
	 *	@param source String in where the replacement will take place.
	 *	@param old Pattern that will be replace.
	 *	@param nue New pattern that will be inserted.
	 *	@return returns result of replacement.
	 */
    public static String replace(String source, String old, String nue) 
    {
        int pos;
        int index = 0;
        int oldLen = old.length();
        int len = source.length();

        // An empty pattern would match at every index without advancing.
        if (oldLen == 0)
        	throw new IllegalArgumentException("String to replace can't be empty");

        StringBuffer buffer = new StringBuffer(len);

        while((pos = source.indexOf(old, index)) != -1) {

        	buffer.append(source.substring(index, pos));
        	buffer.append(nue);

        	// Search resumes after the match, so matches never overlap and inserted text is never
        	// rescanned. For example, replacing "aa" with "b" in "aaa" gives "ba".
        	index = pos + oldLen;

        }

        buffer.append(source.substring(index, source.length()));

        return buffer.toString();

    }
    
	/** Spaces method
	 *  Retur a sting with numerous spaces.
	*   @param size number of spaces to insert.
	*   @return returns a sting with numerous spaces.
	*/
    public static String spaces(int size) {
        
        return extend("", size);
        
    }
    
	/**
	 *  Extends text with spaces.
	 *	@param s strin to extend
	 *	@param size final size of string.
	 */
    public static String extend(String s, int size) {

    	int len = s.length();

    	// Strings already at or above size are returned unchanged, never truncated. A size of zero
    	// or less also returns s, so spaces gives "".
    	if (len >= size) return s;

    	StringBuffer buffer = new StringBuffer(size);

    	buffer.append(s);

    	for(int i = len; i < size; i++) buffer.append(' ');

    	return buffer.toString();
    	
    }    

}
