package com.hp.ruc.config;

import com.hp.ruc.file.FileWatchdog;
import com.hp.ruc.log.Log;
import com.hp.ruc.log.LogFactory;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Subclass of ConfigFactory, which allows clients to be notified when configuration
 * resources (whether in the classpath or filesystem hierarchy) are reloaded. Clients may
 * optionally instruct the factory to watch files for changes; each configuration can be
 * assigned its own listeners via the listenForClassPathConfig or listenForFileSystemConfig methods. 
 * The client should then implement the ConfigChangeListener interface in order to receive
 * the events.
 * 
 */

public class DynConfigFactory extends ConfigFactory
{
    // Statics
    private static DynConfigFactory _singleton = new DynConfigFactory();
    
    // Non-Statics
    protected Map _cpListenerHash = new HashMap();
    /**
     * Listener maps hold a synchronized set of listeners per config name. Watchdog maps hold at
     * most one watchdog per name per source.
     */
    protected Map _fsListenerHash = new HashMap();
    protected Map _cpWatchdogHash = new HashMap();
    protected Map _fsWatchdogHash = new HashMap();
    
    
    /**
     * Private constructor -- users of this factory should use the getDynInstance() method.
     */
     private DynConfigFactory()
     {
         super();
     }
  
     /**
      * Get the instance of the config factory.
      * 
      * @return instance of the factory
      */
     public static DynConfigFactory getDynInstance()
     {
         return _singleton;
     }
        
     /**
      * Register to be kept up to date with this named class path configuration resource.
      * 
      * @param configName the name of the config
      * @param listener the object to call when the underlying configuration resource changes
      */
     public void listenForClassPathConfig(String configName, ConfigChangeListener listener)
     {
         // Null listeners are ignored silently. Registering the same listener twice has no effect,
         // because the set holds it once.
         if (listener != null) {
             synchronized (_cpListenerHash) {
                 Set listeners = (Set) _cpListenerHash.get(configName);
                 if (listeners == null) {
                    listeners = Collections.synchronizedSet(new HashSet()); 
                    _cpListenerHash.put(configName, listeners);
                 }
                 listeners.add(listener);
             }   
         }
     }
  
     
     /**
      * Register to be kept up to date with this named filesystem configuration resource.
      * 
      * @param configName the name of the config
      * @param listener the object to call when the underlying configuration resource changes
      */
     public void listenForFileSystemConfig(String configName, ConfigChangeListener listener)
     {
         if (listener != null) {
             synchronized (_fsListenerHash) {
                 Set listeners = (Set) _fsListenerHash.get(configName);
                 if (listeners == null) {
                    listeners = Collections.synchronizedSet(new HashSet()); 
                    _fsListenerHash.put(configName, listeners);
                 }
                 listeners.add(listener);
             }   
         }
     }
	
     
     /**
      * Reload a class path based configuration resource in response to a request by the program (rather
      * than as an automatic action as the result of a resource change). For reloading a config resource
      * which has been changed, see the watch_ methods.
      *
      * @param configName name of config to be reloaded
      * @return ReadOnlyProperties representing the newly loaded config
      */
     public ReadOnlyProperties reloadConfigFromClassPath(String configName)
     	throws IOException
     {
     	return reloadConfigFromClassPath(configName, true);	
     }
     
     /**
     * Reload a class path based configuration resource
      *
      * @param configName name of config to be reloaded
      * @return ReadOnlyProperties representing the newly loaded config
      */
	 ReadOnlyProperties reloadConfigFromClassPath(String configName, boolean explicit)
		throws IOException
	 {
	 	ReadOnlyProperties oldConfig = null;
	 	ReadOnlyProperties newConfig = null;
		// Removal and reload happen under the cache lock, so no reader sees the name missing.
		// getConfigFromClassPath re-enters the same lock, which Java monitors allow. If the load
		// throws, the old entry is already gone and no event is sent; the next lookup retries the
		// load.
		synchronized (_cpConfigHash) {
		    oldConfig = (ReadOnlyProperties) _cpConfigHash.get(configName);
		    if (oldConfig != null) {
		        _cpConfigHash.remove(configName);
		    }
			newConfig = getConfigFromClassPath(configName);	
		}
		// Inform listeners that this config has changed 
		synchronized (_cpListenerHash) {
		    ConfigChangeEvent event = new ConfigChangeEvent(configName, oldConfig, newConfig, explicit);
		    sendEvent(event, (Set) _cpListenerHash.get(configName));
		}
		return newConfig;
	}
	
	
	     /**
     * Reload a filesystem based configuration resource in response to a request by the program (rather
     * than as an automatic action as the result of a resource change). For reloading a config resource
     * which has been changed, see the watch_ methods.
     *
     * @param configName name of config to be reloaded
     * @return ReadOnlyProperties representing the newly loaded config
     */
     public ReadOnlyProperties reloadConfigFromFileSystem(String configName)
        throws IOException
     {
         return reloadConfigFromFileSystem(configName, true);    
     }
     
     /**
     * Reload a filesystem based configuration resource
      *
      * @param configName name of config to be reloaded
      * @return ReadOnlyProperties representing the newly loaded config
      */
     ReadOnlyProperties reloadConfigFromFileSystem(String configName, boolean explicit)
        throws IOException
     {
         ReadOnlyProperties oldConfig = null;
         ReadOnlyProperties newConfig = null;
         synchronized (_fsConfigHash) {
             oldConfig = (ReadOnlyProperties) _fsConfigHash.get(configName);
             if (oldConfig != null) {
                 _fsConfigHash.remove(configName);
             } else {
                 // Unlike the classpath reload, a missing previous config becomes an empty set, so
                 // filesystem listeners always get a non-null previous config.
                 oldConfig = new ExtendedProperties(); // Just an empty one
             }
             newConfig = getConfigFromFileSystem(configName);    
         }
         // Inform listeners that this config has changed 
         synchronized (_fsListenerHash) {
             ConfigChangeEvent event = new ConfigChangeEvent(configName, oldConfig, newConfig, explicit);
             sendEvent(event, (Set) _fsListenerHash.get(configName));
         }
         return newConfig;
     }
     
     /**
      * Internal method: send an event to all its listeners.
      * 
      * @param event the ConfigChangeEvent to send to listeners
      * @param listeners Set containing all the registered Listeners
      */
     private void sendEvent(ConfigChangeEvent event, Set listeners)
     {
         if (listeners == null) {
            return;
         }
         // Iterating a snapshot keeps listener-set changes during callbacks from disturbing the
         // loop. A RuntimeException from one listener skips the rest and propagates to whoever
         // triggered the reload.
         ConfigChangeListener[] listenersCopy = (ConfigChangeListener[])
                 listeners.toArray(new ConfigChangeListener[0]);
         for (int i = 0; i < listenersCopy.length; i++) {
             listenersCopy[i].configChanged(event);
         }
     }
     
     /**
      * Instruct the config factory to watch a config resource which may be held in the 
      * classpath or the filesystem. The watching here
      * uses a time-based measure (of delaySecs) to determine whether a resource has changed.
      * Config files should be watched as a last resort, not as a first resort. The expected
      * way of using config files is if they are updated, the program is informed of this change
      * via an explicit program-level interface, and this then instructs the java library to
      * reload the config file.
      * 
      * @param configName The name of the config to watch
      * @param delaySecs The time to wait between inspecting configs to see if they've changed (in seconds)
      * @return true if successful
      */
     
     public boolean watchConfig(String configName, long delaySecs)
     {
         // Various efforts to check existence of config file first
         FileWatchdog wd = null;
         ReadOnlyProperties conf = null;
         
         // Has a watchdog already been started up for this file in the classpath?
         synchronized (_cpWatchdogHash) {
             // An existing watchdog from either source wins. Its delay is only ever shortened: at
             // 60000 ms, delaySecs 30 sets 30000, while 120 or any value <= 0 leaves it unchanged.
             wd = (FileWatchdog) _cpWatchdogHash.get(configName);
             if (wd != null) {
                if (delaySecs > 0 && (delaySecs*1000) < wd.getDelay()) {
                    wd.setDelay(delaySecs*1000);
                }
                return true;
             }
         }
         // Has a watchdog already been started up for this file in the file system?
         synchronized (_fsWatchdogHash) {
             wd = (FileWatchdog) _fsWatchdogHash.get(configName);
             if (wd != null) {
                 if (delaySecs > 0 && (delaySecs*1000) < wd.getDelay()) {
                    wd.setDelay(delaySecs*1000);
                 }
                return true;
            }
         }
         // Have we already loaded a config in the classpath?
         synchronized (_cpConfigHash) {
             // A config already cached from one source decides which source is watched, classpath
             // first, matching the getConfig order.
             conf = (ReadOnlyProperties) _cpConfigHash.get(configName);
         }
         if (conf != null) {
             return watchClassPathConfig(configName, delaySecs);
         }
         // Have we already loaded a config in the filesystem hierarchy?
         synchronized (_fsConfigHash) {
             conf = (ReadOnlyProperties) _fsConfigHash.get(configName);
         }
         if (conf != null) {
             return watchFileSystemConfig(configName, delaySecs);
         }
         // Is there a file heirarchy of this name?
         ConfigResource cr = new ConfigResource(true, configName);
         try {
             cr.getFile();
             return watchClassPathConfig(configName, delaySecs);
         } catch (Exception ex) {
             cr = new ConfigResource(false, configName);
             try {
                 cr.getFile();
                 return watchFileSystemConfig(configName, delaySecs);
             } catch (Exception ex1) {
             }
         }
         // There's no file heirarchy of this name that can be loaded, so don't watch it.
         return false;
         
     }
     
      
     /**
      * Instruct the config factory to watch a named configuration resource in the 
      * classpath. The watching here
      * uses a time-based measure (of delaySecs) to determine whether a resource has changed.
      * Config files should be watched as a last resort, not as a first resort. The expected
      * way of using config files is if they are updated, the program is informed of this change
      * via an explicit program-level interface, and this then instructs the java library to
      * reload the config file.
      * 
      * @param configName The name of the config to watch
      * @param delaySecs The time to wait between inspecting configs to see if they've changed (in seconds)
      * @return true if successful
      */
     public boolean watchClassPathConfig(String configName, long delaySecs)
     {
         synchronized (_cpWatchdogHash) {
             try {
                 FileWatchdog wd = (FileWatchdog) _cpWatchdogHash.get(configName);
                 // Creating and registering under the map lock guarantees a single watchdog per
                 // name. A missing file is logged and yields false. The delay is set before start
                 // so the first interval already uses it; delaySecs <= 0 keeps FileWatchdog's own
                 // delay.
                 if (wd == null) {
                     ConfigResource cr = new ConfigResource(true, configName);
                     wd = new CpWatchdog(configName, cr.getFile());
                     if (delaySecs > 0) {
                         wd.setDelay(delaySecs*1000);
                     }
                     wd.start();
                     _cpWatchdogHash.put(configName, wd);
                 } else if (delaySecs > 0 && (delaySecs*1000) < wd.getDelay()) {
                     wd.setDelay(delaySecs*1000);
                 }
                 return true;
             } catch (Exception ex) {
                 LogFactory.getLog().write(Log.WARN, this, "Failed to watch config resource " + configName , ex);
                 return false;
             }
         }
     }

     
     /**
      * Instruct the config factory to watch a named configuration resource in the 
      * filesystem. The watching here
      * uses a time-based measure (of delaySecs) to determine whether a resource has changed.
      * Config files should be watched as a last resort, not as a first resort. The expected
      * way of using config files is if they are updated, the program is informed of this change
      * via an explicit program-level interface, and this then instructs the java library to
      * reload the config file.
      * 
      * @param configName The name of the config to watch
      * @param delaySecs The time to wait between inspecting configs to see if they've changed (in seconds)
      * @return true if successful
      */
     public boolean watchFileSystemConfig(String configName, long delaySecs)
     {
         synchronized (_fsWatchdogHash) {
             try {
                 FileWatchdog wd = (FileWatchdog) _fsWatchdogHash.get(configName);
                 if (wd == null) {
                     ConfigResource cr = new ConfigResource(false, configName);
                     wd = new FsWatchdog(configName, cr.getFile());
                     if (delaySecs > 0) {
                         wd.setDelay(delaySecs*1000);
                     }
                     wd.start();
                     _fsWatchdogHash.put(configName, wd);
                 } else if (delaySecs > 0 && (delaySecs*1000) < wd.getDelay()) {
                     wd.setDelay(delaySecs*1000);
                 }
                 return true;
             } catch (Exception ex) {
                 LogFactory.getLog().write(Log.WARN, this, "Failed to watch config resource " + configName , ex);
                 return false;
             }
         }
     }
     
     /**
      * Internal class to watch for configuration change in the class path.
      */
     class CpWatchdog extends FileWatchdog
     {
         public CpWatchdog(String configName, File file)
         {
             super(configName, file);
         }
         /**
          * Reloads with explicit=false so listeners can tell watched changes from program
          * requests. IOExceptions are only logged, because no caller is waiting. The cache entry
          * is already removed, so the next lookup retries the load.
          */
         protected void doOnChange()
         {
             try {
                 DynConfigFactory.getDynInstance().reloadConfigFromClassPath(_fileName, false);
             } catch (IOException io) {
                 LogFactory.getLog().write(Log.WARN, this, "Reloading config failed: " + _fileName, io);
             }
         }
     }

     /**
      * Internal class to watch for configuration change in the file system hierarchy.
      */
     class FsWatchdog extends FileWatchdog
     {
         public FsWatchdog(String configName, File file)
         {
             super(configName, file);
         }
         protected void doOnChange()
         {
             try {
                 DynConfigFactory.getDynInstance().reloadConfigFromFileSystem(_fileName, false);
             } catch (IOException io) {
                 LogFactory.getLog().write(Log.WARN, this, "Reloading config failed: " + _fileName, io);
             }
         }
     }
}
