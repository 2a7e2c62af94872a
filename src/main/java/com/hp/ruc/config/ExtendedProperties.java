package com.hp.ruc.config;

import com.hp.ruc.log.Log;
import com.hp.ruc.log.LogFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;

/**
 * Properties with ${name} substitution. Raw values live in _originalProperties, and substituted
 * values are stored in this table.
 */
public class ExtendedProperties extends Properties implements ReadOnlyProperties
{
	private static final long serialVersionUID = -984958323000261698L;
	private static final String VARIABLE_START = "${"; 
    private static final String VARIABLE_END = "}";
    
	/**
	 * Keeps values as written, so substitution always resolves against raw text rather than
	 * already-substituted values.
	 */
	protected Properties _originalProperties = new Properties();
	
	private boolean _classPathBased;

	/**
	 * Constructs an empty property list with no default values.
	 *
	 */
	public ExtendedProperties()
	{
		super();
		setClassPathBased(false);
	}

	/**
	 * Constructs an empty property list with the specified default values.
	 *
	 * @param   defaults   the defaults for this empty properties list.
	 */
	public ExtendedProperties(Properties defaults)
	{
		super(defaults);
		setClassPathBased(false);
	}

	/**
	 * Creates an empty property list and load the properties from the
	 * specified file.
	 *
	 * @param      fileName the name of the file to load: must be either in the classpath, or
	 * 			   in the filesystem.
	 * @exception  IOException  if an error occurred when reading from the
	 *               input stream.
	 */
	public ExtendedProperties(boolean useClassPath, String fileName) throws IOException
	{
		super();
		setClassPathBased(useClassPath);
		// Passing this as context makes the resource use this class's loader.
		ConfigResource cr = new ConfigResource(useClassPath, fileName, this);
        InputStream is = cr.getStream();
		// The stream is closed even when load fails.
		try {
			load(is);
		} finally {
			is.close();
		}
	}

	/**
	 * Creates an empty property list and load the properties from the
	 * specified file.
	 *
	 * @param   fileName the name of the file to load: must be either in the classpath, or
	 * 			   in the filesystem.
	 * @param   defaults   the defaults for this empty properties list.
	 * @exception  IOException if an error occurred when reading from the
	 *               input stream.
	 */
	public ExtendedProperties(boolean useClassPath, String fileName, Properties defaults) throws IOException
	{
		super(defaults);
		setClassPathBased(useClassPath);
		ConfigResource cr = new ConfigResource(useClassPath, fileName, this);
        InputStream is = cr.getStream();
		try {
			load(is);
		} finally {
			is.close();
		}
	}
	
	public boolean isClassPathBased()
	{
		return _classPathBased;
	}

	void setClassPathBased(boolean classPathBased)
	{
		_classPathBased = classPathBased;
	}
	
	
	public Boolean getBooleanProperty(String inPropertyName) {
		Boolean outBoolean = null;
		String value = this.getProperty(inPropertyName);
		if (value != null) {
			// Only "true" or "false", in any case, are accepted. Other text throws, and an absent
			// key gives null.
			if (value.equalsIgnoreCase("true")) {
				outBoolean = Boolean.TRUE;
			} else if (value.equalsIgnoreCase("false")) {
				outBoolean = Boolean.FALSE;
			} else {
				throw new IllegalArgumentException("Not possible to parse [" + value + "] into a Boolean " + 
						"for property [" + inPropertyName + "]. Value should be true or false.");
			}
		}
		return outBoolean;
	}

	public Boolean getBooleanProperty(String inPropertyName, Boolean defaultValue) {
		Boolean b = getBooleanProperty(inPropertyName);
		if (b == null) {
			return defaultValue;
		}
		return b;
	}

	public boolean getBoolean(String propertyName) {
		Boolean aux = getBooleanProperty(propertyName);
		if (aux == null) {
			// An absent key maps to false; a malformed value still throws.
			return false;
		} else {
			return aux.booleanValue();
		}
	}

	public Integer getIntegerProperty(String inPropertyName) {
		String value = null;
		Integer outInteger = null;
		try {
			value = this.getProperty(inPropertyName);
			if (value != null) {
				// Accepts an optional sign and decimal digits only. "0x10", "1.0" or a value
				// beyond int range throws.
				outInteger = new Integer(value);
			}
		} catch (NumberFormatException e) {
			// Rethrown with the key and value in the message; the original exception is not
			// attached.
			throw new NumberFormatException("Not possible to parse [" + value + "] into an Integer " + 
			"for property [" + inPropertyName + "].");
		}
		return outInteger;
	}

	public Integer getIntegerProperty(String inPropertyName, Integer defaultValue) {
		Integer i = getIntegerProperty(inPropertyName);
		if (i == null) {
			return defaultValue;
		} else {
			return i;
		}
	}

	public int getInteger(String propertyName) {
		Integer aux = getIntegerProperty(propertyName);
		if (aux == null) {
			// An absent key maps to 0; a malformed value still throws.
			return 0;
		} else {
			return aux.intValue();
		}
	}

	/**
	 * @see java.util.Properties#setProperty(java.lang.String, java.lang.String)
	 */
	public Object setProperty(String key, String value) {
		// Substitution is single-pass, and variable values are inserted as raw text. With a=${c},
		// setting b to "${a}-y" stores "${c}-y", not a value of c.
		_originalProperties.setProperty(key, value);
		return super.setProperty(key, applyVariableSubstitution(value));
	}

	
	/**
	 * @see java.util.Properties#load(java.io.InputStream)
	 */
	public void load(InputStream inStream) throws IOException {
		// All raw values are read before any substitution, so a value may refer to a key that
		// appears later in the file. _originalProperties is never cleared, so a second load merges
		// with the first.
		_originalProperties.load(inStream);
		Enumeration keys = _originalProperties.keys();
		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			// Calls super to bypass the override, which would rewrite _originalProperties while
			// its keys are being enumerated.
			super.setProperty(key, applyVariableSubstitution(_originalProperties.getProperty(key)));
		}
	}
	
    private String applyVariableSubstitution(String value) {
    	if (value == null) {
    		return null;
    	}
    	String unparsedValue = value;
    	StringBuffer result = new StringBuffer();
    	int startIndex = unparsedValue.indexOf(VARIABLE_START); 
    	while(startIndex >= 0) {
    		// A missing closing brace stops substitution, and the rest of the value is kept as
    		// written.
    		int endIndex = unparsedValue.indexOf(VARIABLE_END, startIndex + VARIABLE_START.length());
    		if (endIndex < 0) {
    			LogFactory.getLog().write(Log.WARN, this, "Stopping variable substitution due to malformed variable starting at: " + 
    							unparsedValue.substring(startIndex)); 
    			break;
    		}
    		String varName = unparsedValue.substring(startIndex + VARIABLE_START.length(), endIndex);
    		// Find the variable
    		String varValue = _originalProperties.getProperty(varName);
    		// Lookup order: raw values, then this table including defaults, then system
    		// properties, then "". Example: "${home}/conf" with home unset everywhere gives
    		// "/conf".
    		if (varValue == null) {
    			varValue = this.getProperty(varName);
    		}
    		if (varValue == null) {
    			varValue = System.getProperty(varName);
    		}
    		if (varValue == null) {
    			varValue = "";
    		}
    		// Build string incrementally
    		result.append(unparsedValue.substring(0, startIndex));
    		result.append(varValue);
    		// Update
    		unparsedValue = unparsedValue.substring(endIndex + 1);
    		startIndex = unparsedValue.indexOf(VARIABLE_START); 
    	}
    	result.append(unparsedValue);
    	return result.toString();
    }

}
