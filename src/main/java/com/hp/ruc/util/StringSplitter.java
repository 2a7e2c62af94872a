package com.hp.ruc.util;

import java.util.NoSuchElementException;
import java.util.Vector;

public class StringSplitter 
{
	private Vector elements;
	private int ELEMENTS;
	private String DELIMITER;
	private int DELIMITER_LENGTH;
	private int pointer;
	
	
	/**  
	 *  Constructor, default delimiter is '\t'
	 *  @param str String to be splitted     
	 */ 
	public StringSplitter(String str)
	{
		this(str,"\t");
	}
	
	
	/**    
	 *  Constructor, sets DELIMITER (if delimiter is empty, 
	 *  we put '\t' as a conventional delimiter)
	 *  @param str The string to be tokenized
	 *  @param delimiter the delimiter to split on
	 */
	public StringSplitter(String str,String delimiter)
	{
		if((delimiter!=null)&&(delimiter.length()>0))
		{
			DELIMITER = delimiter;
		}
		else
		{
			DELIMITER = "\t";	
		}
		DELIMITER_LENGTH = DELIMITER.length();
		split(str);

	
	}
	
	
	/**    
	 *  Fills the vector with strings, split in tokens
	 *  
	 *  @param str String to be parsed
	 */
	private void split(String str)
	{	
		String substring;
		elements = new Vector();
		// Every delimiter occurrence splits, so adjacent delimiters give empty tokens. There is
		// always one more element than there are delimiters. For example, "a,,b" with "," gives
		// "a", "", "b", and an empty str gives one empty token.
		while(str.indexOf(DELIMITER)>=0)
		{
			substring = str.substring(0,str.indexOf(DELIMITER));
			str = str.substring(str.indexOf(DELIMITER)+DELIMITER_LENGTH);	
			elements.add(substring);		
		}
		elements.add(str);
		ELEMENTS = elements.size();
		// -1 means nothing has been read yet; nextElement increments before reading.
		pointer = -1;
	}
	
	
	/**         
	 *  Returns the next token, if no more, returns exception (NoSuchElementException)
	 *  
	 *  @return The next element
	 *  @throws NoSuchElementException
	 */
	public String nextElement() throws NoSuchElementException	
	{	
		pointer++;
		// pointer still advances when this throws, so hasMoreElements stays false afterwards.
		if(pointer>(ELEMENTS-1))
			throw new NoSuchElementException("Missing Element");	
		return (String)elements.get(pointer);		
	}
	
	
	/**
	 *  Determine, if there are any more elements 
	 *  
	 *  @return true If there are any more elements 
	 */
	public boolean hasMoreElements()
	{
		return pointer<(ELEMENTS-1);
	}	
}
