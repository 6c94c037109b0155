/*
 * Robolectric tests of AudioCacheService against a local JDK HTTP server. setUp fills a song with
 * random bytes and serves it three ways: as /song.mp3, as text/html at /page.html, and in two
 * halves at /slow.mp3. It also collects the service's AudioCache broadcasts in received, then
 * starts and binds one service instance. Commands go straight to that instance's onStartCommand.
 * runStarted() delivers the intents it starts, such as downloads, to one instance per class, and
 * until() alternates that with idling the main looper so broadcasts arrive. await() then takes
 * matching broadcasts in the order they came.
 */
package com.SelvoTro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.SelvoTro.CacheItem.CacheStatus;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {

    /**
     * Same extra name that FileDownloader uses for the source URI.
     */
    private static final String FROM_URI = "com.SelvoTro.extra.FROM_URI";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * 100,000 bytes, filled from a seeded Random in setUp so that every run serves the same
     * content.
     */
    private final byte[] song = new byte[100_000];
    /**
     * Holds the slow response at its halfway point; tearDown counts it down so that no server
     * thread stays blocked.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    /**
     * Filled by the receiver when the main looper is idled; await() removes each broadcast it
     * takes.
     */
    private final List<Intent> received = new ArrayList<>();
    /**
     * One controller per service class, so later intents reach the instance that got the earlier
     * ones, which a cancel relies on.
     */
    private final Map<Class<?>, ServiceController<? extends Service>> helpers = new HashMap<>();
    private final String tmpdir = System.getProperty("java.io.tmpdir");
    private HttpServer server;
    /**
     * Accept header of the most recent /song.mp3 request.
     */
    private String accept;
    private ServiceController<AudioCacheService> controller;
    private AudioCacheService service;
    /**
     * Shared by all starts, so the ids keep increasing.
     */
    private int startId;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            received.add(intent);
        }
    };

    @Before
    public void setUp() throws IOException {
        new Random(4).nextBytes(song);
        // as on a device, where java.io.tmpdir is the app's cache folder
        System.setProperty("java.io.tmpdir", app.getCacheDir().getPath());

        // Port 0 lets the system pick a free port; url() reads it back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/song.mp3", exchange -> {
            accept = exchange.getRequestHeaders().getFirst("Accept");
            send(exchange, "audio/mpeg", song, false);
        });
        // Same bytes as the song, but the text/html type has to make the download fail.
        server.createContext("/page.html", exchange -> send(exchange, "text/html", song, false));
        // Blocks after 50,000 bytes until release is counted down.
        server.createContext("/slow.mp3", exchange -> send(exchange, "audio/mpeg", song, true));
        // A thread pool, so the blocked slow handler does not hold up other requests.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();

        IntentFilter filter = new IntentFilter();
        // Lets intents that carry CATEGORY_DEFAULT match; an intent with a category that the
        // filter lacks would be rejected.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        for (String event : new String[] { "LOADED", "SAVED", "DOWNLOADED", "DOWNLOADING", "DELETED",
                "ALREADY_IN_CACHE", "STATUS_CHANGE", "ERROR" }) {
            // Only actions with the AudioCache broadcast prefix are heard, so FileDownloader's own
            // broadcasts never reach received.
            filter.addAction("com.SelvoTro.AudioCache.broadcast." + event);
        }
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, filter);
        start();
    }

    @After
    public void tearDown() {
        // the broadcast manager outlives the test
        controller.destroy();
        LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
        // Frees any handler still waiting on the slow response, so its thread can finish.
        release.countDown();
        server.stop(0);
        // Restores the property that setUp changed.
        System.setProperty("java.io.tmpdir", tmpdir);
    }

    /** Serves the body; a slow response stops halfway until the test releases it. */
    private void send(HttpExchange exchange, String type, byte[] body, boolean slow) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        // Declares the whole body's length up front, so the client knows the total before the
        // second half arrives.
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body, 0, body.length / 2);
            // Flushes so the client can read the first half while the slow path waits.
            out.flush();
            if (slow) {
                release.await(10, TimeUnit.SECONDS);
            }
            out.write(body, body.length / 2, body.length - body.length / 2);
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Starts the service and binds to it, as the app does. */
    @SuppressWarnings("unchecked")
    private void start() {
        Intent intent = new Intent("com.SelvoTro.AudioCache.action.START", null, app, AudioCacheService.class);
        // Started with the START action before binding, the same order the app uses.
        controller = Robolectric.buildService(AudioCacheService.class, intent).create().startCommand(0, ++startId);
        // onBind returns a ServiceBinder, which gives the test the same instance that the commands
        // go to.
        service = ((ServiceBinder<AudioCacheService>) controller.get().onBind(intent)).getService();
    }

    private void command(String action, String extra, String value) {
        // Calls onStartCommand directly, so the command runs now on this thread instead of going
        // through the start queue.
        service.onStartCommand(new Intent("com.SelvoTro.AudioCache.action." + action).putExtra(extra, value), 0, ++startId);
    }

    /** Runs the services started since the last call, each in one running instance per class. */
    private void runStarted() throws ClassNotFoundException {
        // Drains the services started since the last call, for example a FileDownloader intent
        // queued by a download.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            ServiceController<? extends Service> helper = helpers.get(type);
            if (helper == null) {
                helpers.put(type, Robolectric.buildService(type, intent).create().startCommand(0, ++startId));
            } else {
                // Reuses the instance, so a CANCEL reaches the FileDownloader that is already
                // running the download.
                helper.withIntent(intent).startCommand(0, ++startId);
            }
        }
    }

    private void until(BooleanSupplier done) throws Exception {
        // Polls every 5 ms for up to 10 seconds.
        for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end; Thread.sleep(5)) {
            runStarted();
            // Delivers queued local broadcasts to the receiver.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
        }
        throw new AssertionError("timed out");
    }

    /** Waits for the next broadcast of the event and takes it. */
    private Intent await(String event) throws Exception {
        Intent[] found = new Intent[1];
        until(() -> {
            for (Intent intent : received) {
                // Matches on the ".event" suffix. The first match is taken and removed, so
                // repeated awaits of one event consume successive broadcasts. Returning at once
                // avoids iterating the changed list.
                if (intent.getAction().endsWith("." + event)) {
                    received.remove(intent);
                    found[0] = intent;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    @Test
    public void downloadSaveLoadAndDeleteThroughTheService() throws Exception {
        String uri = url("/song.mp3");
        // Selects the cache file that the service works on and saves to.
        service.setCurrentFile("job.cache");
        command("DOWNLOAD", FROM_URI, uri);

        // The first status change reports the item as queued.
        assertEquals("QUEUED", await("STATUS_CHANGE").getStringExtra("com.SelvoTro.extra.STATUS"));
        assertEquals(uri, await("DOWNLOADING").getStringExtra(FROM_URI));
        String path = await("DOWNLOADED").getStringExtra("com.SelvoTro.extra.TO_PATH");
        assertTrue(service.isCached(uri));
        assertEquals(path, service.getItemPath(uri));
        // The downloaded file equals the served song byte for byte.
        assertArrayEquals(song, Files.readAllBytes(new File(path).toPath()));
        assertEquals("audio/*", accept);

        // the finished download saved the cache; SAVE_CACHE writes it again
        File saved = app.getFileStreamPath("job.cache");
        // Consumes the save that followed the download before the file is deleted.
        await("SAVED");
        assertTrue(saved.delete());
        command("SAVE_CACHE", "com.SelvoTro.extra.FILENAME", "job.cache");
        await("SAVED");
        assertTrue(saved.exists());

        // a new process: no registered caches, a new service instance
        controller.destroy();
        // Registers null under the name, so the new instance holds no map for it in memory.
        AudioCacheService.registerCache("job.cache", null);
        start();
        // LOAD_CACHE reads the file saved above, and its LOADED broadcast names that file.
        command("LOAD_CACHE", "com.SelvoTro.extra.FILENAME", "job.cache");
        service.setCurrentFile("job.cache");
        assertEquals("job.cache", await("LOADED").getStringExtra("com.SelvoTro.extra.FILENAME"));
        assertTrue(service.isCached(uri));

        command("DELETE", FROM_URI, uri);
        // DELETE removes both the local file and the cached state.
        assertEquals(uri, await("DELETED").getStringExtra(FROM_URI));
        assertFalse(new File(path).exists());
        assertFalse(service.isCached(uri));
    }

    @Test
    public void refusedAndFailedDownloads() throws Exception {
        String uri = url("/song.mp3");
        // Sets a status in advance, to check that a refused download leaves it alone.
        service.setItemStatus(uri, CacheStatus.ERROR);
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With no active network, download() returns false, starts no service and posts no
        // foreground notification.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertFalse(service.download(uri));
        assertEquals(CacheStatus.ERROR, service.getItem(uri).status);
        assertNull(shadowOf(app).getNextStartedService());
        assertNull(shadowOf(service).getLastForegroundNotification());
        shadowOf(connectivity).setActiveNetworkInfo(online);

        // an HTML page and a missing file
        for (String bad : new String[] { url("/page.html"), url("/missing.mp3") }) {
            assertTrue(service.download(bad));
            await("ERROR");
            assertEquals(CacheStatus.ERROR, service.getItem(bad).status);
            assertFalse(service.isCached(bad));
            assertFalse(new File(service.getItemPath(bad)).exists());
        }
    }

    @Test
    public void cancelledAndRepeatedDownloads() throws Exception {
        String slow = url("/slow.mp3");
        service.download(slow);
        // The download has started, and the server is holding back the second half.
        await("DOWNLOADING");
        // Queues a CANCEL intent; runStarted hands it to the busy downloader, whose onStartCommand
        // marks the URI.
        service.cancelDownload(slow);
        runStarted();
        // Letting the rest arrive makes the blocked read return, and the loop then finds the mark.
        release.countDown();
        until(() -> service.getItem(slow).status == CacheStatus.CANCELLED);
        // The partial file has been removed.
        assertFalse(new File(service.getItemPath(slow)).exists());

        String uri = url("/song.mp3");
        service.download(uri);
        await("DOWNLOADED");
        // A second request for a cached URI is accepted but answered only with ALREADY_IN_CACHE
        // and the cached path.
        assertTrue(service.download(uri));
        assertEquals(service.getItemPath(uri), await("ALREADY_IN_CACHE").getStringExtra("com.SelvoTro.extra.TO_PATH"));
        // The service has also left the foreground.
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void cacheFilesKeepTheirItemsAndMerge() throws Exception {
        // Selecting a cache file also tries to read its stored copy.
        service.setCurrentFile("old.cache");
        await("ERROR"); // no stored copy yet
        // Marks an item as cached in the current file only.
        service.setItemFlag("old-item", true);
        service.setCurrentFile("new.cache");
        // Switching away saves the current file before trying to load the next one.
        await("SAVED");
        await("ERROR"); // nor of new.cache, before one is saved
        service.setItemFlag("new-item", true);
        assertFalse(service.isCached("old-item"));

        // Switching back restores each file's own items.
        service.setCurrentFile("old.cache");
        assertTrue(service.isCached("old-item"));
        assertFalse(service.isCached("new-item"));
        service.setCurrentFile("new.cache");
        assertTrue(service.isCached("new-item"));
        assertFalse(service.isCached("old-item"));

        await("SAVED");
        File old = app.getFileStreamPath("old.cache");
        assertTrue(old.exists());
        // Merging reads old.cache into the current items, broadcasts LOADED, and then deletes the
        // file.
        service.mergeAndDeleteFile("old.cache");
        assertEquals("old.cache", await("LOADED").getStringExtra("com.SelvoTro.extra.FILENAME"));
        until(() -> !old.exists());
        assertTrue(service.isCached("old-item"));
        assertTrue(service.isCached("new-item"));
    }

    @Test
    public void droppedEntriesLoseTheirFiles() throws Exception {
        // A map registered under a name is the one that setCurrentFile uses, so the test can set
        // paths on it directly.
        AudioCacheMap map = new AudioCacheMap(1, null);
        AudioCacheService.registerCache("bound.cache", map);
        service.setCurrentFile("bound.cache");

        File file = new File(app.getCacheDir(), "first");
        assertTrue(file.createNewFile());
        map.setPath("first", file.getPath());
        service.setItemFlag("first", true);
        // Adding a second entry to this map drops the first; the service deletes that entry's file
        // and reports it with DELETED.
        service.setItemStatus("second", CacheStatus.QUEUED);
        assertEquals("first", await("DELETED").getStringExtra(FROM_URI));
        assertFalse(file.exists());

        // a folder that is not empty cannot be deleted
        File folder = new File(app.getCacheDir(), "second");
        assertTrue(new File(folder, "inside").mkdirs());
        map.setPath("second", folder.getPath());
        service.setItemFlag("second", true);
        service.setItemStatus("third", CacheStatus.QUEUED);
        // A failed delete is reported as ERROR, with the entry named in the FILE extra, and the
        // folder stays in place.
        assertEquals("second", await("ERROR").getStringExtra("com.SelvoTro.extra.FILE"));
        assertTrue(folder.exists());
    }
}
