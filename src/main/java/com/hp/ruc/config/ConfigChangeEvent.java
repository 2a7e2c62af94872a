package com.hp.ruc.config;

import java.util.EventObject;

/**
 * "Event-Type" class which is created when a configuration object is changed (as the result of 
 * an explicit request by the program, or of noticing that the underlying source (e.g. file) has
 * been changed). An object of this class is then sent to ConfigChangeListeners.
 *
 */
public class ConfigChangeEvent extends EventObject
{
	private static final long serialVersionUID = 6839198254785181666L;

	/** Name of the config that was changed */
    private String _configName = null;
    
    /** Previous configuration object (before the change occurred) */
    private ReadOnlyProperties _previousConfig = null;

    /** New configuration object (after the change occured) */
    private ReadOnlyProperties _newConfig = null;

    /** Was the config explicitly reloaded by the program? */
    private boolean _explicitReload = false;
    

    /**
     * Constructor
     */
    public ConfigChangeEvent(String configName, ReadOnlyProperties previousConfig, ReadOnlyProperties newConfig, boolean explicitReload)
    {
        // EventObject rejects a null source, so the previous config is the source when there is
        // one and the new config otherwise. If both are null, construction throws
        // IllegalArgumentException.
        super(previousConfig != null ? previousConfig : newConfig);
        _configName = configName;
        // May be null when a classpath config is reloaded before it was ever cached. Filesystem
        // reloads pass an empty set instead.
        _previousConfig = previousConfig;
        _newConfig = newConfig;
        _explicitReload = explicitReload;
    }


    /**
     * Get the name of the config that was changed
     *
     * @return the name of the relevant config resource
     */
    public String getConfigName()
    {
        return _configName;
    }

    /**
     * Get the previous configuration object (before the change occurred). May be null in case
     * the listener has not been notified of the object ever being created before, and the object
     * is being created now.
     * 
     * @return The previous configuration object for this name
     */
    public ReadOnlyProperties getPreviousConfig()
    {
    	return _previousConfig;
    }

    /**
     * Get the new configuration object (after the change occurred). 
     * 
     * @return The new configuration object for this name
     */
    public ReadOnlyProperties getNewConfig()
    {
    	return _newConfig;
    }

    /**
     * Was the config reloaded as a result of a explict request by the program?
     * 
     * @return true if the reload was as a result of a explict request by the program
     */
    public boolean isExplicitReload()
    {
    	return _explicitReload;
    }
    
}
