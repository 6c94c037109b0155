/*
 * Tests every playlist manager service in MANAGERS with its LOAD, EXPAND, SAVE and CANCEL actions,
 * calling each manager's differently named static methods by reflection. A Manager object builds
 * and creates the service, registers the shared receiver for that manager's broadcasts, and clears
 * the current playlist. start sends one intent and empties received. await idles the main looper
 * until the worker thread's broadcasts have arrived, then checks the one at a given position.
 * Action and broadcast names carry the manager's id, while extras share one prefix. Each test runs
 * over every row and names the id in its failure messages.
 */
package com.SelvoTro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * Runs every playlist manager as the system would: the service is created, each intent goes
 * through onStartCommand, its worker thread handles it, and the results arrive as local
 * broadcasts under the protocol the managers share.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {

    /** Each manager's own id, its static setter, getter, status and loading-or-expanding queries,
     *  and its class where that is not named after its id. */
    private static final String[] MANAGERS = {
        "Audioplayer_1595925948_17cab6aac6 setCurrentPlaylist getCurrentPlaylist readStatus isLoading AudioplayerPlaylistManager",
        "Audioplayer_1595925948_4d63c6d738 setCurrentPlaylist getCurrentPlaylist getStatus isLoadingOrExpanding PlaylistManager",
        "Audioplayer_1595925948_8f0f00dc92 setCurrentPlaylist getCurrentPlaylist readStatus isLoading",
        "Audioplayer_1595925949_24a2d51e5e setCurrentPlaylist getCurrentPlaylist readStatus isLoading",
        "Audioplayer_1595925949_3eeaca9cfb setCurrentPlaylist getCurrentPlaylist getStatus isLoading",
        "Audioplayer_1595925949_f5298b6d78 setCurrentPlaylist getCurrentPlaylist getStatus isLoadingOrExpanding",
        "Audioplayer_1595925950_3dd3f14929 setCurrentPlaylist getCurrentPlaylist readStatus isLoadingOrExpanding",
        "Audioplayer_1595925950_429ccb9b0f setLoadedPlaylist getLoadedPlaylist getStatus isLoadingOrExpanding",
        "Audioplayer_1595925950_705d46a523 setCurrentPlaylist getCurrentPlaylist getStatus isLoadingOrExpanding",
        "Audioplayer_1595925950_dc8b815043 setCurrentPlaylist getCurrentPlaylist getStatus isLoadingOrExpanding",
        "Audioplayer_1595925951_2f55a6c055 setCurrentPlaylist getCurrentPlaylist getStatus isLoadingOrExpanding",
        "Audioplayer_1595925951_4f5f76d4b6 setPlaylist getPlaylist readStatus isLoading",
        "Audioplayer_1595925951_a982cdc25f setCurrentPlaylist getCurrentPlaylist readStatus isLoadingOrExpanding",
        "Audioplayer_1595925952_5ce6a4c18f setCurrentPlaylist getCurrentPlaylist readStatus isLoading",
        "Audioplayer_1595925952_d2149df8cf setLoadedPlaylist getLoadedPlaylist readStatus isLoadingOrExpanding",
        "Audioplayer_1595925953_3420aaffc0 setCurrentPlaylist getCurrentPlaylist readStatus isBusy",
        "Audioplayer_1595925953_945fdb345c setCurrentPlaylist getCurrentPlaylist getStatus isLoadingOrExpanding",
        "Audioplayer_1595925953_a6335d09b3 setCurrentPlaylist getCurrentPlaylist readStatus isLoading",
        "Audioplayer_1595925954_09f8a85537 setCurrentPlaylist getCurrentPlaylist readStatus isLoading",
        "Audioplayer_1595925954_2efbf22d38 setCurrentPlaylist getCurrentPlaylist getStatus isLoading",
        "Audioplayer_1595925954_ad46c43366 setCurrentPlaylist getCurrentPlaylist readStatus isLoadingOrExpanding Audioplayer_Service_PlaylistManager",
        "Audioplayer_1595925955_0ca818d7a2 setCurrentPlaylist getCurrentPlaylist getStatus isLoading",
        "Audioplayer_1595925955_2bab39c0d5 setLoadedPlaylist getLoadedPlaylist readStatus isLoading",
        "Audioplayer_1595925955_9352bb2928 setCurrentPlaylist getCurrentPlaylist getStatus isLoading",
        "Audioplayer_1595925955_e8bfe21c65 setCurrentPlaylist getCurrentPlaylist readStatus isLoadingOrExpanding",
        "Audioplayer_1595925956_57bc32b7da setSharedPlaylist getSharedPlaylist readStatus isLoadingOrExpanding",
        "Audioplayer_1595925956_5c0197dae0 setLoadedPlaylist getLoadedPlaylist getStatus isLoadingOrExpanding",
        "Audioplayer_1595925956_74eccf44d4 setLoadedPlaylist getLoadedPlaylist readStatus isLoading",
        "Audioplayer_1595925957_6592db8082 setCurrentPlaylist getCurrentPlaylist readStatus isLoadingOrExpanding",
        "Audioplayer_1595925957_fd1d07939e setCurrentPlaylist getCurrentPlaylist readStatus isLoading",
        "Audioplayer_1595925958_660e2b1e7c setCurrentPlaylist getCurrentPlaylist getStatus isLoadingOrExpanding",
        "Audioplayer_1595925958_90101ec05b setLoadedPlaylist getLoadedPlaylist readStatus isLoading",
        "Audioplayer_1595925958_a63cd3143d setCurrentPlaylist getCurrentPlaylist readStatus isLoadingOrExpanding",
        "Audioplayer_1595925958_c073bafa09 setCurrentPlaylist getCurrentPlaylist getStatus isLoading",
        "Audioplayer_1595925959_aaa45a40e9 setCurrentPlaylist getCurrentPlaylist getStatus isLoadingOrExpanding",
        "Audioplayer_1595925959_cc0c7146dd setCurrentPlaylist getCurrentPlaylist readStatus isLoadingOrExpanding",
        "Audioplayer_1595925959_e2b671737d setCurrentPlaylist getCurrentPlaylist getStatus isLoadingOrExpanding",
        "Audioplayer_1595925960_526cc7f172 setCurrentPlaylist getCurrentPlaylist getStatus isLoadingOrExpanding",
        "Audioplayer_1595925960_822bc1b8c6 setLoadedPlaylist getLoadedPlaylist readStatus isBusyLoading",
        "Audioplayer_1595925960_84e37daa9a setCurrentPlaylist getCurrentPlaylist readStatus isLoading",
        "Audioplayer_1595925960_b32fcf385b setCurrentPlaylist getCurrentPlaylist getStatus isLoading",
    };
    /**
     * Positions in a row split on spaces: 0 is the id, 1 to 4 are the setter, getter, status and
     * busy-query names, and an optional 5 is the class name.
     */
    private static final int SETTER = 1, GETTER = 2, STATUS = 3, BUSY = 4;
    /**
     * Every manager reads its extras under this one prefix, while its actions and broadcasts are
     * prefixed by its own id.
     */
    private static final String EXTRA = "com.SelvoTro.PlaylistManager.extra.";
    /**
     * Suffixes of the broadcast actions. Each one is registered as prefix + "broadcast." + suffix.
     */
    private static final String[] BROADCASTS = {"PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED", "PLAYLIST_EXPANDED", "PLAYLIST_SAVED", "ERROR"};

    private final ContextWrapper context = RuntimeEnvironment.getApplication();
    /**
     * Filled on the main looper as LocalBroadcastManager delivers. start clears it, so the counts
     * passed to await are counted from the latest command.
     */
    private final List<Intent> received = new ArrayList<>();
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            received.add(intent);
        }
    };

    /** One row of MANAGERS, running its service. */
    private class Manager {
        final String id, prefix;
        final String[] names;
        final Class<? extends IntentService> type;
        ServiceController<? extends IntentService> service;
        /**
         * Increased for each command, so every startCommand gets a new start id, as the system
         * hands out.
         */
        int startId;

        @SuppressWarnings("unchecked")
        Manager(String row) throws Exception {
            // The first row splits into six names, so its class is names[5],
            // AudioplayerPlaylistManager. A five-name row uses the id followed by
            // _PlaylistManager.
            names = row.split(" ");
            id = names[0];
            prefix = "com.SelvoTro." + id + ".PlaylistManager.";
            type = (Class<? extends IntentService>) Class.forName("com.SelvoTro." + (names.length > 5 ? names[5] : id + "_PlaylistManager"));
            IntentFilter filter = new IntentFilter();
            // An action is added for each of the five broadcast names, so whichever one a manager
            // sends reaches received.
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            for (String broadcast : BROADCASTS) {
                filter.addAction(prefix + "broadcast." + broadcast);
            }
            // The same receiver is registered once per manager. stop unregisters it, and tearDown
            // does so again after a failing test.
            LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
            service = Robolectric.buildService(type).create();
            // Clears the static playlist so nothing from a previous manager or test is seen. The
            // Object cast passes null as the single argument rather than as a null varargs array.
            call(SETTER, (Object) null);
        }

        Object call(int column, Object... args) throws Exception {
            // Methods are matched by name and argument count only, so null arguments work. The
            // first declared match is used, and it is invoked with a null receiver because these
            // methods are static.
            for (Method method : type.getDeclaredMethods()) {
                if (method.getName().equals(names[column]) && method.getParameterTypes().length == args.length) {
                    method.setAccessible(true);
                    return method.invoke(null, args);
                }
            }
            throw new NoSuchMethodException(id + " " + names[column]);
        }

        Intent intent(String action, String filename) {
            // The filename extra is set even when it is null, as for CANCEL. An empty string
            // serves as an unusable filename for SAVE.
            return new Intent(prefix + "action." + action).setClass(context, type).putExtra(EXTRA + "FILENAME", filename);
        }

        void start(Intent intent) {
            received.clear();
            // Goes through onStartCommand with flags 0 and the next start id, so the worker thread
            // handles the intent as it would under the system.
            service.withIntent(intent).startCommand(0, ++startId);
        }

        /** Waits for the worker thread's broadcasts and returns the count-th, of the given name. */
        Intent await(int count, String broadcast) throws InterruptedException {
            // Polls up to 2000 times with 5 ms sleeps, about 10 seconds. Idling the main looper
            // each time is what delivers pending local broadcasts into received.
            for (int i = 0; i < 2000 && received.size() < count; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(5);
            }
            assertTrue(id + " " + received, received.size() >= count);
            // count is 1-based. After an EXPAND that saves, await(1) checks PLAYLIST_EXPANDED and
            // await(2) checks PLAYLIST_SAVED.
            Intent last = received.get(count - 1);
            assertEquals(id, prefix + "broadcast." + broadcast, last.getAction());
            return last;
        }

        void stop() {
            service.destroy();
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        }
    }

    @After
    public void tearDown() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    private static Playlist header(String id) throws IllegalAccessException {
        // Every public String field is set to its own name, " of " and the id. A field that
        // survives a save and load unchanged can then be traced back to this header.
        Playlist header = new Playlist();
        for (Field field : Playlist.class.getFields()) {
            if (field.getType() == String.class) {
                field.set(header, field.getName() + " of " + id);
            }
        }
        return header;
    }

    /** Every field of a playlist, its tracks as "path|title|description|type". */
    private static Map<String, Object> fields(Playlist playlist) throws IllegalAccessException {
        // A TreeMap keyed by field name makes two playlists compare equal regardless of reflection
        // order. Tracks are replaced by strings so they compare by these four fields.
        Map<String, Object> fields = new TreeMap<>();
        for (Field field : Playlist.class.getFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                fields.put(field.getName(), field.get(playlist));
            }
        }
        List<String> tracks = new ArrayList<>();
        for (AudioItem item : playlist.tracks) {
            tracks.add(item.path + "|" + item.title + "|" + item.description + "|" + item.type);
        }
        fields.put("tracks", tracks);
        return fields;
    }

    private void expand(Manager manager, String filename) {
        // Supplies the four resource arrays with the tracks' paths, titles, descriptions and
        // types, and asks for a save afterwards. That save is the second broadcast,
        // PLAYLIST_SAVED.
        manager.start(manager.intent("EXPAND", filename)
                .putExtra(EXTRA + "FILES_RES_ID", R.array.playlist_files)
                .putExtra(EXTRA + "TITLES_RES_ID", R.array.playlist_titles)
                .putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.playlist_descriptions)
                .putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.playlist_track_types)
                .putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true));
    }

    /**
     * A LOAD before any save ends NOT_FOUND. Setting a header and expanding broadcasts the
     * header's id, then saves. The next LOAD puts the same instance into AudioService.playlist,
     * with the three tracks built from the resource arrays and the header's String fields.
     */
    @Test
    public void loadsExpandsSavesAndReloadsThePlaylist() throws Exception {
        for (String row : MANAGERS) {
            Manager manager = new Manager(row);
            String filename = manager.id + ".playlist";

            manager.start(manager.intent("LOAD", filename));
            Intent notLoaded = manager.await(1, "PLAYLIST_NOT_LOADED");
            assertEquals("NOT_FOUND", notLoaded.getStringExtra(EXTRA + "STATUS"));
            assertEquals(filename, notLoaded.getStringExtra(EXTRA + "FILENAME"));

            Playlist header = header(manager.id);
            manager.call(SETTER, header);
            expand(manager, filename);
            assertEquals(header.id, manager.await(1, "PLAYLIST_EXPANDED").getStringExtra(EXTRA + "PLAYLIST_ID"));
            assertEquals(filename, manager.await(2, "PLAYLIST_SAVED").getStringExtra(EXTRA + "FILENAME"));
            // After expanding, AudioService.playlist only has to match field by field. After
            // loading, it has to be the very instance the getter returns.
            Map<String, Object> expanded = fields((Playlist) manager.call(GETTER));
            assertEquals(manager.id, expanded, fields(AudioService.playlist));

            manager.start(manager.intent("LOAD", filename));
            Intent loadedBroadcast = manager.await(1, "PLAYLIST_LOADED");
            assertEquals(header.id, loadedBroadcast.getStringExtra(EXTRA + "PLAYLIST_ID"));
            assertEquals(filename, loadedBroadcast.getStringExtra(EXTRA + "FILENAME"));
            Playlist loaded = (Playlist) manager.call(GETTER);
            assertSame(manager.id, loaded, AudioService.playlist);
            assertEquals(manager.id, expanded, fields(loaded));
            assertEquals(Arrays.asList("android.resource://com.SelvoTro/raw/tone_a|Track 1|The first track|file", "tone_b.ogg|Track 2|The second track|file",
                    "stream|Live stream|A live stream|stream"), fields(loaded).get("tracks"));
            // The header's id, name and the metadata this manager copies; nothing else.
            int copied = 0;
            // Every String field of the loaded playlist must equal the header's value for that
            // field.
            Map<String, Object> original = fields(header);
            for (Map.Entry<String, Object> field : fields(loaded).entrySet()) {
                if (field.getValue() instanceof String) {
                    assertEquals(manager.id + " " + field.getKey(), original.get(field.getKey()), field.getValue());
                    copied++;
                }
            }
            // At least five String fields must come through unchanged, otherwise the header copy
            // is incomplete.
            assertTrue(manager.id + " copied " + copied, copied >= 5);
            manager.stop();
        }
    }

    /**
     * An EXPAND without resource arrays ends ERROR_EXPANDING, and a SAVE to an empty filename ends
     * ERROR_SAVING. A file backdated by 7200000 ms, two hours, loaded with a maximum age of
     * 3600000 ms, one hour, ends STALE.
     */
    @Test
    public void staleFilesAndMissingInputsEndInTheirStatus() throws Exception {
        for (String row : MANAGERS) {
            Manager manager = new Manager(row);
            String filename = manager.id + ".playlist";

            manager.start(manager.intent("EXPAND", filename));
            assertEquals("ERROR_EXPANDING", manager.await(1, "ERROR").getStringExtra(EXTRA + "STATUS"));

            manager.call(SETTER, header(manager.id));
            manager.start(manager.intent("SAVE", ""));
            assertEquals("ERROR_SAVING", manager.await(1, "ERROR").getStringExtra(EXTRA + "STATUS"));

            manager.start(manager.intent("SAVE", filename));
            manager.await(1, "PLAYLIST_SAVED");
            File file = context.getFileStreamPath(filename);
            // setLastModified returns false when the time cannot be set. Asserting it keeps STALE
            // from being checked against a file that was never backdated.
            assertTrue(file.setLastModified(System.currentTimeMillis() - 7200000));
            manager.start(manager.intent("LOAD", filename).putExtra(EXTRA + "MAX_AGE_MILLISECS", 3600000L));
            assertEquals("STALE", manager.await(1, "PLAYLIST_NOT_LOADED").getStringExtra(EXTRA + "STATUS"));
            manager.stop();
        }
    }

    /** An EXPAND after a CANCEL ends cancelled with one error; the SAVE queued behind it comes next. */
    @Test
    public void expandAfterCancelEndsCancelledOnce() throws Exception {
        for (String row : MANAGERS) {
            Manager manager = new Manager(row);
            manager.call(SETTER, header(manager.id));
            // CANCEL is sent while no command is running. The EXPAND started after it must still
            // end cancelled.
            manager.start(manager.intent("CANCEL", null));
            expand(manager, manager.id + ".playlist");
            // Started directly rather than through start, so received is not cleared. await then
            // counts both errors: first CANCELLED_EXPANDING, then ERROR_SAVING for the empty
            // filename.
            manager.service.withIntent(manager.intent("SAVE", "")).startCommand(0, ++manager.startId);
            assertEquals(manager.id, "CANCELLED_EXPANDING", manager.await(1, "ERROR").getStringExtra(EXTRA + "STATUS"));
            assertEquals(manager.id, "ERROR_SAVING", manager.await(2, "ERROR").getStringExtra(EXTRA + "STATUS"));
            manager.stop();
        }
    }

    /** A LOAD reading from a pipe waits until the test writes a playlist into it, so CANCEL
     *  comes while the worker thread is busy. */
    @Test
    public void cancelDuringLoadEndsCancelled() throws Exception {
        // The LOAD reads from a named pipe made with the mkfifo command. Its read blocks until the
        // test writes into the pipe, which lets CANCEL arrive mid-load.
        for (String row : MANAGERS) {
            Manager manager = new Manager(row);
            File pipe = context.getFileStreamPath(manager.id + ".pipe");
            pipe.getParentFile().mkdirs();
            // An exit code of 0 means the pipe was created.
            assertEquals(0, new ProcessBuilder("mkfifo", pipe.getPath()).start().waitFor());

            manager.start(manager.intent("LOAD", pipe.getName()));
            // Polls the manager's status query for up to about 10 seconds until the worker thread
            // reports LOADING.
            for (int i = 0; i < 2000 && manager.call(STATUS, context) != PlaylistStatus.LOADING; i++) {
                Thread.sleep(5);
            }
            assertEquals(manager.id, PlaylistStatus.LOADING, manager.call(STATUS, context));
            // The busy query must also answer true while the load is blocked.
            assertEquals(manager.id, true, manager.call(BUSY, context));

            // CANCEL is sent while the LOAD is still blocked reading the pipe.
            manager.start(manager.intent("CANCEL", null));
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // A whole serialized Playlist is written, so the blocked read receives a complete
            // object.
            try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                out.writeObject(header(manager.id));
            }
            for (int i = 0; i < 2000 && received.isEmpty(); i++) {
                // Opening with "rw" does not wait for a reader. Writing repeatedly, while idling
                // the main looper, stops once the first broadcast has arrived.
                try (RandomAccessFile writer = new RandomAccessFile(pipe, "rw")) {
                    writer.write(bytes.toByteArray());
                }
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(5);
            }
            assertEquals("CANCELLED_LOADING", manager.await(1, "ERROR").getStringExtra(EXTRA + "STATUS"));
            // Once cancelled, the status stays CANCELLED_LOADING and the busy query answers false.
            assertEquals(manager.id, PlaylistStatus.CANCELLED_LOADING, manager.call(STATUS, context));
            assertEquals(manager.id, false, manager.call(BUSY, context));
            manager.stop();
        }
    }
}
