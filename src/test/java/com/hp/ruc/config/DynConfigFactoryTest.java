/*
 * Tests of the dynamic config factory: a file config whose modification time changes while
 * watched, or one reloaded on request, must reach its listeners as an event holding the previous
 * and the new config. Each listener adds its event to a blocking queue, so events from the watcher
 * thread are awaited with a timeout, while events from an explicit reload are expected to be
 * queued by the time the reload returns.
 */
package com.hp.ruc.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DynConfigFactoryTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final DynConfigFactory factory = DynConfigFactory.getDynInstance();

    /**
     * Filled by the listener callbacks registered below.
     */
    private final BlockingQueue<ConfigChangeEvent> events = new LinkedBlockingQueue<ConfigChangeEvent>();

    /**
     * Writes key=old to a fresh temporary file, loads it once so the factory already holds a
     * previous config, then registers the queue as listener for that absolute path; the load has
     * to come first for the event to carry a previous config.
     */
    private String loadedConfig(String fileName) throws Exception
    {
        File file = tmp.newFile(fileName);
        Files.writeString(file.toPath(), "key=old\n");
        String name = file.getAbsolutePath();
        assertEquals("old", factory.getConfig(name).getProperty("key"));
        factory.listenForFileSystemConfig(name, events::add);
        return name;
    }

    @Test
    public void watchedFileChangeIsSentToListeners() throws Exception
    {
        String name = loadedConfig("watched.properties");
        // A delay of 1 is passed; watchConfig returns true here, and false for a missing file as
        // the next test checks.
        assertTrue(factory.watchConfig(name, 1));
        File file = new File(name);
        Files.writeString(file.toPath(), "key=new\n");
        // Moving the modification time 10 seconds ahead makes the change visible even when the
        // rewrite falls within the file system's timestamp resolution of the first write.
        file.setLastModified(file.lastModified() + 10000);

        // Waits up to 5 seconds for the watcher to notice the change.
        ConfigChangeEvent event = events.poll(5, TimeUnit.SECONDS);
        assertNotNull(event);
        assertFalse(event.isExplicitReload());
        assertEquals("old", event.getPreviousConfig().getProperty("key"));
        assertEquals("new", event.getNewConfig().getProperty("key"));
    }

    @Test
    public void missingFileIsNotWatched()
    {
        assertFalse(factory.watchConfig(new File(tmp.getRoot(), "missing.properties").getPath(), 1));
    }

    @Test
    public void explicitReloadIsSentToListeners() throws Exception
    {
        String name = loadedConfig("reloaded.properties");
        Files.writeString(new File(name).toPath(), "key=new\n");

        ReadOnlyProperties reloaded = factory.reloadConfigFromFileSystem(name);
        // Plain poll without a timeout: the reload event must already be in the queue when
        // reloadConfigFromFileSystem returns.
        ConfigChangeEvent event = events.poll();
        assertTrue(event.isExplicitReload());
        assertEquals("old", event.getPreviousConfig().getProperty("key"));
        assertEquals(reloaded, event.getNewConfig());
        // The cache must now hold the reloaded config.
        assertEquals("new", factory.getConfig(name).getProperty("key"));
    }

    @Test
    public void reloadOfAClassPathConfigNeverLoadedIsSent() throws Exception
    {
        // LogFactory reads log-test.properties from the file system, so the class path cache does not hold it
        factory.listenForClassPathConfig("log-test.properties", events::add);
        // Nothing has loaded this resource from the class path before, so the event's previous
        // config is expected to be null.
        ReadOnlyProperties loaded = factory.reloadConfigFromClassPath("log-test.properties");
        ConfigChangeEvent event = events.poll();
        assertNull(event.getPreviousConfig());
        assertEquals(loaded, event.getNewConfig());
    }
}
