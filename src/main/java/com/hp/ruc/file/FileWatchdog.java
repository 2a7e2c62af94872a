package com.hp.ruc.file;

import java.io.File;

/**
 * Thread watching a file for changes. Every delay it compares the last-modified
 * time of the file with the one it has seen before, and calls doOnChange() when
 * it differs. It is a daemon thread, so that it does not keep a program alive.
 * 
 */
public abstract class FileWatchdog extends Thread
{
    /** The default delay between two checks of the file (in milliseconds) */
    private static final long DEFAULT_DELAY = 60000;

    /** Name of the config resource held by the watched file */
    protected String _fileName = null;

    /** The watched file */
    private File _file = null;

    /** Delay between two checks of the file (in milliseconds) */
    private long _delay = DEFAULT_DELAY;

    /** Last-modified time of the file when it was last seen */
    private long _lastModified = 0;

    /**
     * Constructor
     * 
     * @param configName the name of the config resource held by the file
     * @param file the file to watch
     */
    protected FileWatchdog(String configName, File file)
    {
        super("FileWatchdog " + configName);
        _fileName = configName;
        _file = file;
        _lastModified = file.lastModified();
        setDaemon(true);
    }

    /**
     * Set the delay between two checks of the file.
     * 
     * @param delay the delay in milliseconds
     */
    public void setDelay(long delay)
    {
        _delay = delay;
    }

    /**
     * Get the delay between two checks of the file.
     * 
     * @return the delay in milliseconds
     */
    public long getDelay()
    {
        return _delay;
    }

    /**
     * Called when the file has changed.
     */
    protected abstract void doOnChange();

    /**
     * Checks the file every delay until the thread is interrupted.
     */
    public void run()
    {
        while (true) {
            try {
                Thread.sleep(_delay);
            } catch (InterruptedException ie) {
                return;
            }
            long lastModified = _file.lastModified();
            if (lastModified != _lastModified) {
                _lastModified = lastModified;
                doOnChange();
            }
        }
    }
}
