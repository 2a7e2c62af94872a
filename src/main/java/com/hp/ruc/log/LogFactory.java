package com.hp.ruc.log;

import com.hp.ruc.config.ConfigChangeEvent;
import com.hp.ruc.config.ConfigChangeListener;
import com.hp.ruc.config.DynConfigFactory;
import com.hp.ruc.config.ReadOnlyProperties;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;

/** 
 *  Factory for getting log objects. The LogFactory is normally used in this way:
 *  <pre>
 *  // Create a log with the DEFAULT category
 *  Log logger = LogFactory.getLog();
 *
 *  // Create a calendar log
 *  Log logger = LogFactory.getLog("calendar");
 *  </pre>
 * The LogFactory executes automatically the first time this class is loaded that is it reads the
 * properties defined in log.properties file :
 * <pre>
 *  DEFAULT.class=com.hp.ruc.log.FileLog
 *  DEFAULT.log.filename=/tmp/def.log
 *  DEFAULT.log.append=true
 *  DEFAULT.level.DEBUG=off
 *  DEFAULT.level.INFO=on
 *  DEFAULT.level.WARN=on
 *  DEFAULT.level.ERROR=on
 *  DEFAULT.level.FATAL=on
 *  
 *  calendar.class=com.hp.ruc.log.SystemLog
 *  calendar.log.filename=/tmp/calendar.log
 *  calendar.log.append=true
 *  calendar.level.DEBUG=off
 *  calendar.level.INFO=on
 *  calendar.level.WARN=on
 *  calendar.level.ERROR=on
 *  calendar.level.FATAL=on
 * </pre> 
 * The "DEFAULT" category configures the default log, all other categories found in the 
 * properties are configured as well. If a category's log cannot be created, the 
 * default log is used instead.
 * See <a href="BaseLog.html">BaseLog</a> class for more settings concerning the log levels.  
 * Note that this class is also a singleton.  
 * 
 */
public class LogFactory implements ConfigChangeListener {
    /**
     * Category name of the default log.
     */
    private static final String DEFAULT = "DEFAULT";
 
    /**
     * The default log, also used for the internals of this class.
     */
    private LogWrapper defaultLog ;
 
    /** 
     * Name of the properties file for the configuration.
     * The default name is "log.properties". You can set this using the property 
     * "com.hp.ruc.log.LogFactory.file" when running your program.
     * For example:
     *            java -Dcom.hp.ruc.log.LogFactory.file=datatree.properties ...
     */
    private String properties_file;
        
    /**
     * The interval (in seconds) after which properties file should be reloaded 
     * automatically. You can set it using the property "com.hp.ruc.log.LogFactory.reloadInterval" 
     * when running your program.
     * For example:
     *           java -Dcom.hp.ruc.log.LogFactory.reloadInterval=10 ...
     * The default is 5. If it is 0 (or not a number), the properties are never reloaded.
     */
    private int reloadInterval;
    /**
     * All defined loggers. This is a HashMap of the LogWrapper with the category as
     * key. It contains the logs of all categories defined in the Log properties file
     * except the default one. Logs requested for undefined categories are added 
     * when they are requested.
     * When the configuration file is reloaded, all log objects are recreated.
     */
    private final HashMap allLoggers;
    
    /**
     * The singleton instance of this class.
     */
    private final static LogFactory instance = new LogFactory();
    
    /**
     * Starts with a wrapped SystemLog so that early messages have a target and the wrapper can
     * later be repointed. The system properties are read only here.
     */
    private LogFactory()
    {
        defaultLog = new LogWrapper(new SystemLog());
        allLoggers = new HashMap();
        /* Initialization from System properties */
        this.properties_file = System.getProperty("com.hp.ruc.log.LogFactory.file", "log.properties"); 
        try {
            // A non-numeric value such as "abc" gives 0, which disables reloading.
            this.reloadInterval = Integer.parseInt(System.getProperty("com.hp.ruc.log.LogFactory.reloadInterval", "5"));
        }
        catch (Exception e)
        {
            this.reloadInterval = 0;
        }
    }

    // Initialize the singleton instance.
    static
    {
        // Static initializers run in textual order and instance is declared above, so it is
        // already constructed here.
        instance.init();
    }

    /**
     * Initializes this class. The properties file is loaded and the logs are created.
     * This method is called statically as per the LogFactory object initialization.
     */
    private void init()
    {
       synchronized(this)
       {
            try 
            {  
                DynConfigFactory configFactory = DynConfigFactory.getDynInstance();
                
                // The configuration can be done with ClassPathConfigs as well as with FileSystemConfigs.
                // We need to know with which of the two we are dealing with, and it's why we check 
                // what we have received with getConfig (which returns a ReadOnlyProperties) in order
                // to register the file with the correct config watch service and listener.
                ReadOnlyProperties prop = configFactory.getConfig(this.properties_file);
                // Only a positive interval registers the watch and listener. Zero or negative
                // means the file is read once.
                if (reloadInterval > 0) {
                    if (prop.isClassPathBased())
                    {
                        configFactory.watchClassPathConfig(this.properties_file, reloadInterval);
                        configFactory.listenForClassPathConfig(this.properties_file, this);
                    }
                    else
                    {
                        configFactory.watchFileSystemConfig(this.properties_file, reloadInterval);    
                        configFactory.listenForFileSystemConfig(this.properties_file, this);
                    }
                }
                // configChanged locks this as well, so a change detected before this line waits
                // until the first initialization is done.
                initializeLogs(prop);
            }
            catch (Exception e)
            {
                // On failure the default SystemLog and an empty map remain, and every category
                // then falls back to the default log.
                this.defaultLog.write(Log.ERROR, this, "Error during initialization of the LogFactory", e);
            }
        }
    }
    
    /**
     * Gets the log class properties from the given log properties and
     * initializes all logs associated with the categories found in the log properties.
     * @param logProperties The properties defining my logs.
     */
    private void initializeLogs(ReadOnlyProperties logProperties)
    {
        defaultLog.write(Log.DEBUG, this, "Enter initializeLogs()") ;
        // Same lock as getNormalLog and getDefaultLog, so callers never see a half-rebuilt map.
        synchronized (allLoggers)
        {
            // Get log properties for all logs
            HashMap propertiesMap = getLogProperties(logProperties) ;
            // Create / configure default log
            Properties initProperties = (Properties) propertiesMap.remove(DEFAULT) ;
            // DEFAULT is removed from the map so it is not also treated as an ordinary category.
            // Without DEFAULT properties the default wrapper keeps its current log.
            initLog(DEFAULT, this.defaultLog, initProperties);
            
            /*
            * LOOP TRHOUGH ALL EXISTING LOGGERS AND INITIALIZE THEM.
            * ===============================================================
            * Iterate over the allLoggers to initialize all the loggers that has been
            * previously defined. We keep the loggers, but modifiy their content in order to allow
            * the properties reloading.
            * - if the logger is not defined anymore in new logger properties, we keep the logger,
            * but its class becomes the default logger one.
            * - if the logger has now a config different from the previous 
            * one (mainly its class has changed) we use this new configuration.
            * - if its config is the same, we still initialize it because its config may have changed 
            * a part of it that doesn't require a total reloading (for example, its log level).
            */
            Iterator it = this.allLoggers.keySet().iterator();
            // Existing wrappers are kept so that references handed out earlier pick up the new
            // log. remove() takes each category out of propertiesMap so the next loop skips it. A
            // category no longer configured gets null and falls back to the default log.
            while (it.hasNext()) {
                String category = (String)it.next();
                initLog(category,
                        (LogWrapper)allLoggers.get(category),
                        (Properties)propertiesMap.remove(category));
            }
            
            /*
            * LOOK FOR NEW LOGGERS AND CREATE THEM.
            * =====================================
            * Iterate over the log inits remained in the propertiesMap hanshMap to look for the ones
            * that were not initialized before. It means that those loggers were not defined in the
            * previous properties.
            */
            it = propertiesMap.keySet().iterator();
            // Only categories new in this configuration remain. initLog adds to allLoggers, not to
            // the map being iterated.
            while (it.hasNext()) {
                String category = (String)it.next();
                initLog(category,
                        null, 
                        (Properties)propertiesMap.get(category));
            }
        }
    }
    

    /**
     *  Builds a progressively filled HashMap of the properties. The key is the log category.
     * @param properties Properties whose Enumeration must be read.
     * @return An HashMap of the properties in the form key=category, value=Properties.
     */
    private HashMap getLogProperties(ReadOnlyProperties properties)
    {
        // Splits each key at its first dot: "calendar.log.filename" becomes category "calendar"
        // with key "log.filename".
        HashMap propertiesMap = new HashMap();
        String key, name;
        int pos;
        for (Enumeration keys = properties.propertyNames() ; keys.hasMoreElements() ; )
        {
            key = (String) keys.nextElement();
            pos = key.indexOf('.');
            // Keys without a dot, with a leading dot or with a trailing dot are rejected and
            // reported.
            if (pos > 0 && (pos+1) != key.length() ) {
                name = key.substring(0, pos);

                Properties prop = (Properties)propertiesMap.get(name);
                if (prop == null) { 
                    prop = new Properties();
                    propertiesMap.put(name, prop);
                }
                prop.put(key.substring(pos+1), properties.getProperty(key));
            }
            else 
            {
                if (this.defaultLog != null) {
                    defaultLog.write(Log.ERROR, "Invalid property '"+key+"' in "+this.properties_file+"");
                }
            }
        }
        return propertiesMap;
    }

    
    /**
     * Get the default log.
     *
     * @return The default Log object.
     */
    public static Log getLog()
    {
       return instance.getDefaultLog() ;
    }


    /**
     * Get the specified log. If the category is null or "DEFAULT", the default log
     * is returned. If a log with this category was configured in the log property file,
     * it is already existing in the "allLoggers" map, and the log is just returned.
     * Otherwise an error message is written and a wrapper of the default log is returned 
     * (and registered for this category).
     * @param category The category of the requested Log (i.e. the category 
     * "calendar" for the calendar log).
     * @return The specified Log object. If no Log has been defined for this category, 
     * the default log is returned.
     */
    public static Log getLog(String category)
    {
       // null and "DEFAULT" both return the default wrapper itself.
       if (category == null || category.equals(DEFAULT)) 
       { 
          return instance.getDefaultLog(); 
       } 
       else
       { 
          return instance.getNormalLog(category); 
       } 
    }

    /**
     * Gets the default log.
     * @return The default Log Object.
     */
    private Log getDefaultLog()
    {
       synchronized(this.allLoggers)
       {
          return this.defaultLog;
       }
    }

    /**
     * Get the requested Log, if existing. If this category was not defined
     * whin the Log properties, the requested Log is set to wrap the default one 
     * and added to the map with all the loggers.
     * 
     * @param category The category of the requested Log (e.g., "calendar").
     * @return The specified Log or, if it doesn't exist, the default Log
     * object.
     */
    private Log getNormalLog(String category)
    {
        LogWrapper tmpLog ;
        synchronized(this.allLoggers)
        {
            tmpLog = (LogWrapper) this.allLoggers.get(category);
            // An unknown category gets its own wrapper around the current default BaseLog. Between
            // reloads it does not follow changes to the default wrapper.
            if (tmpLog == null)
            {
                tmpLog = new LogWrapper(this.defaultLog.getLog());
                this.allLoggers.put(category, tmpLog);
                // Reported once per category, because the wrapper is stored before the message is
                // written.
                tmpLog.write(Log.ERROR, "[LogFactory] An Log was requested but no log class was configured for category='"+category+"'. Using the default log instead." ); 
            } 
            return tmpLog;
        } 
    }

    /**
     * This method is executed each time the configuration file as been reloaded. It 
     * closes all current loggers and recreates them with the new configuration.
     * 
     * @param event The property change event. It contains the new properties.
     */
    public void configChanged(ConfigChangeEvent event) {
        defaultLog.write(Log.DEBUG, this, "Enter configChanged()") ;
        // Locks this, then allLoggers, the same order as init followed by initializeLogs.
        synchronized (this)
        {
            // A null event is ignored and the current logs stay.
            if (event != null)
            {
                synchronized (allLoggers)
                {
                    closeAllLoggers() ;
                    initializeLogs(event.getNewConfig()) ;
                }
            }
        }
    }
    
    /**
     * Closes all loggers. The wrappers are pointed to temporary SystemLog objects 
     * before the wrapped logs are closed.
     * After calling this method, the logs should be recreated by calling initializeLogs()
     */
    private void closeAllLoggers() 
    {
        // Several wrappers can share one BaseLog (the default one in particular), and the set
        // ensures each is closed only once.
        HashSet loggers = new HashSet();
        // Insert the wrapped logs in a hashset to avoid to close two times the default log
        loggers.add(defaultLog.getLog()) ;
        // Clean up pointers in the defaultLog
        defaultLog.setLog(new SystemLog());
        Iterator it = this.allLoggers.values().iterator() ;
        while (it.hasNext())
        {
            LogWrapper log = (LogWrapper)it.next() ;
            loggers.add(log.getLog());
            // Clean up pointers in each wrapper
            log.setLog(new SystemLog());
        }
        
        it = loggers.iterator();
        while (it.hasNext())
        {
            // LogWrapper only holds BaseLog instances, so this cast holds for every element.
            BaseLog log = (BaseLog) it.next();
            // The notice goes into the old log just before it closes.
            log.write(Log.INFO, this, "===> Log properties have changed. The logger will be closed and reinitialized.") ;
            try {
                log.close() ;
            }
            catch (Exception e)
            {
            }
        }
    }

    /**
     * Creates/configures the specified Log with the given properties.
     * @param category The category with which this log is initialize ("TEST.xxx" is
     * linked to the TEST log).
     * @param wrapper The LogWrapper to initialize, null if it doesn't exist in "allLoggers" 
     * yet, so we should add a newly created LogWrapper to the map in that case.
     * @param defaults The properties needed to initialize this Log.
     */
    private void initLog(String category, LogWrapper wrapper, Properties defaults)
    {
        String logClass = null ;
        if (defaults == null)
        {
            defaultLog.write(Log.WARN, this, "No log properties found for log category '" + category + "'") ;
        }
        else
        {
            logClass = defaults.getProperty("class") ;
            if (logClass == null) {
                defaultLog.write(Log.ERROR, this, "Missing property '" + category + ".class' in " + properties_file + "") ;
            }
        }
        
        // No class name means no attempt to create a log, and the wrapper falls back to the
        // default log below.
        BaseLog logger = logClass == null ? null : createLog(logClass, defaults);
        
        if (wrapper == null)
        {
            // The newLog doesn't exist in allLoggers yet, we need to add newly created 
            // wrappers around them to the map.
            if (logger == null)
            {
                // Initialisation did not work, we use the default logger for the new logger
                allLoggers.put(category, new LogWrapper(defaultLog.getLog())) ;
            }
            else
            {
                allLoggers.put(category, new LogWrapper(logger));
            }
        } 
        else
        {
            // We just need to replace the BaseLog object in the wrapper, and all other 
            // classes connected to this wrapper will pick up the new BaseLog object.
            if (logger == null)
            {
                wrapper.setLog(defaultLog.getLog()) ;
            }
            else
            {
                wrapper.setLog(logger) ;
            }
        }
    }
    
    /**
     * The class must extend BaseLog and be instantiable through newInstance. Any failure,
     * including a failing init, is reported and returns null so the caller uses the default log.
     */
    private BaseLog createLog(String logClass, Properties defaults)
    {
        BaseLog logger = null;
        try
        {
            logger = (BaseLog) Class.forName(logClass).newInstance() ;
            if (logger != null && defaults != null)
            {
                try
                {
                    logger.init(defaults);
                }
                catch (Exception e)
                {
                    defaultLog.write(Log.ERROR, this, "Cannot initialize " + logClass, e) ;
                    logger = null;
                } 
            }
        }
        catch (ClassCastException e1)
        {
            defaultLog.write(Log.ERROR, this, "The configured log class '" + logClass + "' in " + properties_file + " does not implement the LogConfig interface.") ;
        }
        catch (ClassNotFoundException e2)
        {
            defaultLog.write(Log.ERROR, "The configured log class '" + logClass + "' in " + properties_file + " was not found.") ;
        }
        catch (InstantiationException e3)
        {
            defaultLog.write(Log.ERROR, "The configured log class '" + logClass + "' in " + properties_file + " couln't be instantiated") ;
        }
        catch (Exception e4)
        {
            defaultLog.write(Log.ERROR, "The configured log class '" + logClass + "' in " + properties_file + " couln't be instantiated", e4) ;
        }
        return logger;
    }
}
