package com.hp.ruc.config;

import com.hp.ruc.log.Log;
import com.hp.ruc.log.LogFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;

/**
 * Class to represent a 'file'-like config resource, which could be coming from the
 * class path (e.g. inside a jar file), or the filesystem. This class is useful mostly
 * because a developer can then code for only one case (e.g. load from the filesystem),
 * yet still have the flexibility to deploy config files in jars.<br>
 * In addition to abstracting the concept of filesystem vs classpath-based location, this
 * class also tries to hide the complexity of loading the properties via the different
 * classLoader possibilities.<br>
 * 
 * <br>Implementation note : The context object is there to help determine
 * the correct classloader in some cases; if given, its class loader is used.
 * 
 */
public class ConfigResource
{
	
	/** Flag indicating whether the resource is a classpath one, or wholly in the filesystem */
	private boolean _useClassPath = false;
	
	/** Name of the resource. Mandatory in all cases */
	private String _name = null;
	
	/** Context object, optional in some cases to assist in determining classloaders etc */
	private Object _context = null;
	
	/** Classloader to load the resource */
	private ClassLoader _classLoader = null;
	
	/**
	 * Constructor that doesn't take a context object explicitly - a thread-based context is used instead.
	 * 
     * @param useClassPath flag
     * @param name mandatory name of the resource
     */
	public ConfigResource(boolean useClassPath, String name)
	{
		_useClassPath = useClassPath;
		_name= name;
		// determineClassLoader always leaves a non-null loader, so this log line can dereference
		// it.
		determineClassLoader();
		LogFactory.getLog().write(Log.DEBUG, this, "Using class loader: " + _classLoader.getClass().getName());

	}

	/**
	 * Constructor that takes a context object explicitly.
	 * 
     * @param useClassPath flag
     * @param name mandatory name of the resource
     * @param context optional context object.
     */
	public ConfigResource(boolean useClassPath, String name, Object context)
	{
		_useClassPath = useClassPath;
		_name= name;
		_context = context;
		determineClassLoader();
		LogFactory.getLog().write(Log.DEBUG, this, "Using class loader: " + _classLoader.getClass().getName() + " for config " + _name);
	}
	
	public boolean isClassPathResource()
	{
		return _useClassPath;
	}
	
	public String getName()
	{
		return _name;
	}
	
	/**
	 * Is this config resource inside a jar file? Returns false if a file-based resource
	 */
	public boolean isJarResource()
	{
		if (!isClassPathResource()) {
			return false;
		}
		// Any failure while resolving the URL is reported as "not in a jar" rather than thrown.
		try {
			return foundInJarFile(getUrl());
		} catch (Exception ex) {
			return false;
		}
	}
	
	/**
	 * Get the filepath. For a resource inside a jar, the path of the jar itself is returned.
	 * Throws FileNotFoundException if a classpath resource cannot be found.
	 */
	public String getFilePath()
		throws FileNotFoundException
	{
		if (!isClassPathResource()) {
			return _name;
		} 
		URL url = getUrl();
		if (url == null) {
			throw new FileNotFoundException("Config resource not found in class path: " + _name);
		}
		LogFactory.getLog().write(Log.DEBUG, this, "url.getFile()      ==> " + url.getFile() + " <==");
		LogFactory.getLog().write(Log.DEBUG, this, "url.toExternalForm ==> " + url.toExternalForm() + " <==");
		// Example: for "jar:file:/opt/app/lib/cfg.jar!/app.properties", getFile() gives
		// "file:/opt/app/lib/cfg.jar!/app.properties". Dropping "file:" and cutting at "!" leaves
		// "/opt/app/lib/cfg.jar".
		if (foundInJarFile(url)) {
			String path = url.getFile();
			if (path.startsWith("file:")) {
				path = path.substring("file:".length());
			}
			int bangIndex = path.indexOf("!");
			if (bangIndex > 0) {
				path = path.substring(0, bangIndex);
			}
			// URI.create decodes escapes such as %20 into a space. It throws the unchecked
			// IllegalArgumentException on text that is not a legal URI.
			return URI.create(path).getPath();
		} else {
			return URI.create(url.getFile()).getPath();
		}
	}


	/**
	 * Get the file. Throws FileNotFoundException if the file doesn't exist.
	 */	
	public File getFile()
		throws FileNotFoundException
	{
		// For a jar resource this is the jar itself, so a watchdog on it reacts to any change to
		// the whole jar.
		File aux = new File(getFilePath());
		if (aux.exists()) { 
			return aux;
		} else {
			// getFilePath is evaluated again only to build the message.
			throw new FileNotFoundException("Not found: " + getFilePath());
		}
	}
	
	/**
	 * Get an input stream for the resource
	 */
	public InputStream getStream()
		throws FileNotFoundException
	{
		if (isClassPathResource()) {
			// Classpath resources are read through the class loader, so entries inside a jar are
			// readable even though getFile only reaches the jar.
			InputStream is = _classLoader.getResourceAsStream(getName());
			if (is == null) {
				throw new FileNotFoundException("Not found in classpath: " + getName());
			}
			return is;
		} else {
			File f = getFile();
			return new FileInputStream(f);
		}
	}
	
	/**
	 * Determine the classloader to use.
	 */
	private void determineClassLoader()
	{
		// Order of choice: the context object's loader, then the thread context loader, then the
		// system loader. getClassLoader returns null for classes from the bootstrap loader, hence
		// the last fallback.
		if (_context != null) {
			_classLoader = _context.getClass().getClassLoader();
		} else {
			_classLoader = Thread.currentThread().getContextClassLoader();
		}		
		if (_classLoader == null) {
			_classLoader = ClassLoader.getSystemClassLoader();
		}
	}
	
	/**
	 * Get the URL for this resource (if it's a classpath resource).
	 *
	 */
	private URL getUrl()
	{
		return _classLoader.getResource(_name);
	}
	
	/**
	 * Internal method - is the resource to be found in a jar file (e.g. is its URL
	 * in the jar: or zip: namespaces)
	 */
	private boolean foundInJarFile(URL url)
	{
		if (url != null) {
			// Both jar: and zip: URLs count as archives.
			if (url.toExternalForm().startsWith("jar:")) {
				return true;
			}
			if (url.toExternalForm().startsWith("zip:")) {
				return true;
			}
			return false;
		} else {
			return false;
		}
	}
}
