package com.hp.ruc.config;

import com.hp.ruc.log.Log;
import com.hp.ruc.log.LogFactory;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

/**
 * Factory class to retrieve configuration resources - either from a file, or from the classpath. 
 * If both are permissable, you can try to load first from the classpath and then from the
 * filesystem if it gets a FileNotFoundException.<br>
 * Note : files on the classpath take priority over files in the filesystem.
 * 
 */

public class ConfigFactory
{
	// Statics
	private static ConfigFactory _singleton = new ConfigFactory();
	
	// Non static
	protected Map _cpConfigHash = new HashMap(); 
	/**
	 * Classpath and filesystem caches are separate, so one name can be cached once from each
	 * source, and the two copies may differ.
	 */
	protected Map _fsConfigHash = new HashMap(); 

	/**
	 * Protected constructor -- caller must use the getInstance() method, or use a
	 * subclass of ConfigFactory to do something more specialised.
	 */
	protected ConfigFactory()
	{
		super();
	}

    /**
     * Get the instance of the config factory.
     * 
     * @return instance of the factory
     */
	public static ConfigFactory getInstance()
	{
		return _singleton;
	}
	
	/**
	 * Get a config resource, by trying to load it first from the 
	 * classpath and then from the filesystem (if it's not found in the classpath).
	 * 
	 * @param configName The filename of the config resource
	 * @return the properties object loaded from the resource in question
	 */
	public ReadOnlyProperties getConfig(String configName) throws IOException
	{
         // Any IOException from the classpath attempt falls through to the filesystem, not only a
         // missing resource. If the filesystem load also fails, its exception reaches the caller.
         try {
            return getConfigFromClassPath(configName);
         } catch (IOException ioe) {
        	 return getConfigFromFileSystem(configName);
         }
	}

    /**
     * Get a config resource, by loading it from the classpath.
     * <br>The returned object should be regarded as read-only, and should never be
     * altered by the caller.
     * 
     * @param configName The filename of the config resource
     * @return the properties object loaded from this resource
     */
	public ReadOnlyProperties getConfigFromClassPath(String configName) 
		  throws IOException
	{
		ReadOnlyProperties config = null;
		// Lookup and load share one lock, so concurrent callers for a name load it once and share
		// the instance. A slow load blocks every other classpath lookup meanwhile. A failed load
		// throws before put, so nothing is cached and the next call retries.
		synchronized (_cpConfigHash) {
			config = (ReadOnlyProperties) _cpConfigHash.get(configName);
			if (config == null) {
				LogFactory.getLog().write(Log.DEBUG, this, "Trying to load " + configName);
				config = new ExtendedProperties(true, configName);
				_cpConfigHash.put(configName, config);
			} 
		}	
		return config;
	}


    /**
     * Get a config resource, by loading it from the filesystem.
     * <br>The returned object should be regarded as read-only, and should never be
     * altered by the caller.
     * 
     * @param configName The filename of the config resource
     * @return the properties object loaded from this resource
     */
	public ReadOnlyProperties getConfigFromFileSystem(String configName) 
		  throws IOException
	{
		ReadOnlyProperties config = null;
		// Same rules as the classpath cache, under its own lock, so loads from the two sources do
		// not block each other.
		synchronized (_fsConfigHash) {
			config = (ReadOnlyProperties) _fsConfigHash.get(configName);
			if (config == null) {
				LogFactory.getLog().write(Log.DEBUG, this, "Trying to load " + configName);
				config = new ExtendedProperties(false, configName);
				_fsConfigHash.put(configName, config);
			} 
		}	
		return config;
	}
	

	/**
	 * Get a private copy of a config resource, by trying to load it first from the 
	 * classpath and then from the filesystem (if it's not found in the classpath).
	 * <br>The returned object is safe to be altered by the caller. 
	 * 
	 * @param configName The filename of the config resource
	 * @return the properties object loaded from the resource in question
	 */	
	public ExtendedProperties getPrivateConfig(String configName) throws IOException{
		try {
			return getPrivateConfigFromClassPath(configName);
		} catch (IOException ioe) {
			return getPrivateConfigFromFileSystem(configName);
		}
	}

	/**
	 * Get a config resource, by loading it from the classpath.
	 * <br>The returned object is safe to be altered by the caller. 
	 * 
	 * @param configName The filename of the config resource
	 * @return the properties object loaded from this resource
	 */
	public ExtendedProperties getPrivateConfigFromClassPath(String configName) 
		throws IOException
	{
		// Entries are copied into a new object, so changes to the copy never reach the cached
		// instance that other callers share.
		ReadOnlyProperties config = getConfigFromClassPath(configName);
		Enumeration params = config.propertyNames();
		ExtendedProperties privateCopy = new ExtendedProperties();
		String key;
		while (params.hasMoreElements()) {
			key = (String) params.nextElement();
			privateCopy.setProperty(key, config.getProperty(key));
		}
		return privateCopy;
	}

	/**
	 * Get a config resource, by loading it from the filesystem.
	 * <br>The returned object is safe to be altered by the caller. 
	 * 
	 * @param configName The filename of the config resource
	 * @return the properties object loaded from this resource
	 */
	public ExtendedProperties getPrivateConfigFromFileSystem(String configName) 
		throws IOException
	{
		ReadOnlyProperties config = getConfigFromFileSystem(configName);
		Enumeration params = config.propertyNames();
		ExtendedProperties privateCopy = new ExtendedProperties();
		String key;
		while (params.hasMoreElements()) {
			key = (String) params.nextElement();
			privateCopy.setProperty(key, config.getProperty(key));
		}
		return privateCopy;
	}
}
