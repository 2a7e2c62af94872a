package com.hp.ruc.config;

import java.util.EventListener;

/**
 * Interface describing an object that wishes to be called back when a configuration object is
 * changed.
 * 
 */

public interface ConfigChangeListener extends EventListener
{
    /**
     * Method that is called when a configuration file changes.
     * 
     * @param cce change event describing what changed
     */
	public void configChanged(ConfigChangeEvent cce);

}
