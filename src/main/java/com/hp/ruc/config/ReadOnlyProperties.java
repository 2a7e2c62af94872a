package com.hp.ruc.config;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Enumeration;

/**
 * Interface for a read only version of the java.util.Properties class (or subclass). 
 * This is a way of making sure that a caller does not alter the underlying hash.
 * It makes sense to keep a hashtable of properties instances in the case of (say) a 
 * background process watching a file and reloading a configuration - for this reason 
 * a hashtable of properties should be thought of as read-only, and any callers who wish 
 * to modify a set of properties obtained from a config file or resource should call clone() 
 * and modify the resultant properties object.
 */

public interface ReadOnlyProperties
{
    // java.util.Properties methods candidates for exposure
	
	public void store(OutputStream out, String header) throws IOException;
	/**
	 * java.util.Properties already has these signatures, so ExtendedProperties meets them by
	 * inheritance.
	 */
	public String getProperty(String key);
	public String getProperty(String key, String defaultValue);
	/**
	 * Includes keys that come only from a defaults list.
	 */
	public Enumeration propertyNames();
	/**
	 * The interface exposes reading and output but no setters. Changing a shared config needs a
	 * private copy, such as one from ConfigFactory.getPrivateConfig.
	 */
	public void list(PrintStream out);
    public void list(PrintWriter out);
    
    // Local methods

    /**
	 * Is this properties list to be exposed as a classpath config (or a filesystem one)?
     */
    public boolean isClassPathBased();
    
    /**
     * Get a boolean property
     * 
     * @param key the property name; its value should be one of : true, false
     * @return the boolean matching the property, or null if not found
     */
    public Boolean getBooleanProperty(String key);
    
    /**
     * Get a boolean property
     * 
     * @param key the property name; its value should be one of : true, false
     * @return returns the matching Boolean, else returns the given default
     */
    public Boolean getBooleanProperty(String key, Boolean defaultValue);
    
    /**
     * Get a boolean property
     * 
     * @param key the property name; its value should be one of : true, false
     */
    public boolean getBoolean(String key);
    
    /**
     * Get an integer property
     * 
     * @param key the property name
     * @return the Integer matching the property, or null if not found.
     *         Throws NumberFormatException if it is not well formatted
     */
    public Integer getIntegerProperty(String key);

    /**
     * Get an integer property. 
     * 
     * @param key the property name
     * @return returns the Integer matching the property, or the given default.
     *         Throws NumberFormatException if the integer is not well formatted
     */
    public Integer getIntegerProperty(String key, Integer defaultValue);

    /**
     * Get an int property
     * 
     * @param key is the property
     */
    public int getInteger(String key);

    
}
