/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome through local broadcasts. Each step records a PlaylistStatus in a
 * volatile field and in private SharedPreferences, so the static readStatus and is... helpers can
 * check progress from other components without a reference to the service. The static
 * currentPlaylist links the actions: a load stores the loaded playlist, an expand reads and then
 * replaces it, and a save writes it out. Cancel intents are caught in onStartCommand on the main
 * thread, which flags the loader and expander that the worker thread checks between steps.
 */
package com.SelvoTro;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

import static com.SelvoTro.PlaylistStatus.*;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audioplayer_1595925951_a982cdc25f_PlaylistManager extends IntentService {
    /**
     * Action and extra keys form the intent contract with senders and receivers; onHandleIntent
     * matches actions with equals, so senders must use these exact strings.
     */
    private static final String ACTION_LOAD = "com.SelvoTro.Audioplayer_1595925951_a982cdc25f.PlaylistManager.action.LOAD";
    private static final String ACTION_SAVE = "com.SelvoTro.Audioplayer_1595925951_a982cdc25f.PlaylistManager.action.SAVE";
    private static final String ACTION_EXPAND = "com.SelvoTro.Audioplayer_1595925951_a982cdc25f.PlaylistManager.action.EXPAND";
    private static final String EXTRA_FILENAME = "com.SelvoTro.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_FILES_RES_ID = "com.SelvoTro.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.SelvoTro.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.SelvoTro.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.SelvoTro.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.SelvoTro.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.SelvoTro.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_PLAYLIST_ID = "com.SelvoTro.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_STATUS = "com.SelvoTro.PlaylistManager.extra.STATUS";
    /**
     * Outcome broadcasts; receivers tell them apart by action and read EXTRA_STATUS,
     * EXTRA_FILENAME or EXTRA_PLAYLIST_ID as each sender sets them.
     */
    private static final String ACTION_LOAD_BROADCAST = "com.SelvoTro.Audioplayer_1595925951_a982cdc25f.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String ACTION_SAVE_BROADCAST = "com.SelvoTro.Audioplayer_1595925951_a982cdc25f.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String ACTION_CANCEL = "com.SelvoTro.Audioplayer_1595925951_a982cdc25f.PlaylistManager.action.CANCEL";
    private static final String ACTION_ERROR_BROADCAST = "com.SelvoTro.Audioplayer_1595925951_a982cdc25f.PlaylistManager.broadcast.ERROR";
    private static final String ACTION_PLAYLIST_EXPANDED_BROADCAST = "com.SelvoTro.Audioplayer_1595925951_a982cdc25f.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String ACTION_PLAYLIST_NOT_LOADED_BROADCAST = "com.SelvoTro.Audioplayer_1595925951_a982cdc25f.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    /**
     * Name of the preferences file that holds the status under STATUS_KEY; saveStatus writes it
     * and readStatus reads it back.
     */
    private static final String PERSISTENT_PREFS_KEY = "com.SelvoTro.Audioplayer_1595925951_a982cdc25f.PlaylistManager";
    private static final String STATUS_KEY = "STATUS";
    /**
     * Written on the worker thread and read on the main thread in onDestroy; volatile so the
     * latest value is visible across threads.
     */
    private volatile PlaylistStatus status = UNKNOWN;
    /**
     * Static, so it outlives one service instance and is shared by load, expand and save as well
     * as by the static accessors.
     */
    private static Playlist currentPlaylist;
    /**
     * Set to true on the main thread by a cancel intent and read on the worker thread; nothing
     * here sets it back to false.
     */
    private volatile boolean cancelled;
    /**
     * Held in fields rather than locals so onStartCommand and onDestroy can cancel the running
     * operation from the main thread; savePlaylist reuses loader as well.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Obtained in onCreate; every broadcast in this class goes through it, so the broadcasts stay
     * inside the app process.
     */
    private android.support.v4.content.LocalBroadcastManager broadcastManager;

    /**
     * Creates an intent that makes this service load the given playlist file
     * without any age limit.
     *
     * @see IntentService
     */
    static Intent createLoadIntent(final Context context, final String fileName) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1595925951_a982cdc25f_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, fileName);
        // An age of 0 turns off the staleness check in loadPlaylist; if this extra were absent,
        // onHandleIntent would fall back to a one-day limit.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, (long) 0);
        return intent;
    }

    /**
     * Returns null when the load is cancelled, fails, is stale, is missing or hits an IOException.
     * A cancelled or failed load sets ERROR_LOADING here; the caller turns a cancelled one into
     * CANCELLED_LOADING.
     */
    private Playlist loadPlaylist(final String fileName, final long maxAgeMillis) {
        // Assigned to the field before load() runs so that a cancel arriving during the load can
        // flag this loader.
        loader = new Playlist.PlaylistLoader();
        if (loader == null) {
            return null;
        }
        Playlist playlist = null;
        try {
            // Read before load() runs, so the age is measured from when the request started, not
            // from when loading finished.
            final long timeNow = System.currentTimeMillis();
            loader.load(this, fileName);
            if (loader.isCancelled() || loader.hasFailed()) {
                // nothing usable was loaded, so there is no playlist
                playlist = null;
                setStatus(ERROR_LOADING);
            } else {
                final long millisecsOld = timeNow - loader.timestamp;
                // Age check example: with maxAgeMillis 86400000 and a file stamped 1000 ms before
                // timeNow, millisecsOld is 1000 and the playlist is FRESH; a stamp later than
                // timeNow gives a negative age and counts as STALE unless maxAgeMillis is 0 or
                // less.
                if (maxAgeMillis <= 0 || (millisecsOld > -1 && millisecsOld <= maxAgeMillis)) {
                    playlist = loader.getPlaylist(this);
                    setStatus(FRESH);
                    // The audio service gets the playlist here, before onHandleIntent sends the
                    // loaded broadcast.
                    AudioService.onPlaylistLoaded(playlist);
                } else {
                    // playlist is stale, so return without
                    // a playlist instance (null) and with a
                    // STALE status
                    setStatus(STALE);
                    return playlist;
                }
            }
        } catch (final FileNotFoundException ex) {
            setStatus(NOT_FOUND);
        } catch (final IOException ex) {
            ex.printStackTrace();
            setStatus(ERROR_LOADING);
        }
        return playlist;
    }

    /**
     * Returns UNKNOWN when no status was ever stored; valueOf throws IllegalArgumentException if
     * the stored name is not a PlaylistStatus constant.
     */
    static PlaylistStatus readStatus(final ContextWrapper cw) {
        // read the status preference
        PlaylistStatus status = UNKNOWN;
        SharedPreferences prefs = cw.getSharedPreferences(PERSISTENT_PREFS_KEY,
                MODE_PRIVATE);
        if (prefs == null) {
            return status;
        }
        if (prefs.contains(STATUS_KEY)) {
            final String statusString = prefs.getString(STATUS_KEY,
                    UNKNOWN.name());
            status = PlaylistStatus.valueOf(statusString);
        }
        return status;
    }

    /**
     * Shared prefix of the action and broadcast strings above, so callers can build or match them.
     */
    public static String getPackagePrefix() {
        return "com.SelvoTro.Audioplayer_1595925951_a982cdc25f.PlaylistManager.";
    }

    /**
     * Lets other components install the playlist that a later expand or save will work on.
     */
    static void setCurrentPlaylist(final Playlist playlist) {
        currentPlaylist = playlist;
    }

    private void savePlaylist(final Playlist thePlaylist, final String saveFileName) {
        // A null playlist, or a null or empty file name, fails at once with ERROR_SAVING and an
        // error broadcast carrying the name as given.
        if (thePlaylist == null || saveFileName == null || "".equals(saveFileName)) {
            setStatus(ERROR_SAVING);
            broadcastError(saveFileName, null);
            return;
        }
        setStatus(SAVING);
        // While the status is SAVING, onDestroy leaves this loader uncancelled, but a cancel
        // intent in onStartCommand still flags it.
        loader = new Playlist.PlaylistLoader(thePlaylist);
        if (loader == null) {
            return;
        }
        try {
            loader.save(this, saveFileName);
            setStatus(SAVED);
            broadcastSaved(saveFileName);
        } catch (final IOException ex) {
            ex.printStackTrace();
            setStatus(ERROR_SAVING);
            broadcastError(saveFileName, null);
        }
    }

    /**
     * Keeps the field and the stored preference in step; callers must set the status before
     * broadcasting, because broadcastError copies the current status into its intent.
     */
    private void setStatus(final PlaylistStatus newStatus) {
        status = newStatus;
        saveStatus(STATUS_KEY, newStatus);
    }

    private void broadcastSaved(final String savedFileName) {
        Intent intent = new Intent();
        intent.setAction(ACTION_SAVE_BROADCAST);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, savedFileName);
        broadcastManager.sendBroadcast(intent);
    }

    private void saveStatus(final String key, final PlaylistStatus value) {
        // persist the status so that readStatus can report it
        SharedPreferences prefs = getSharedPreferences(
                PERSISTENT_PREFS_KEY, MODE_PRIVATE);
        if (prefs == null) {
            return;
        }
        final SharedPreferences.Editor editor = prefs.edit();
        if (editor == null) {
            return;
        }
        editor.putString(key, value.name());
        // commit writes synchronously on the worker thread, so the new value can already be read
        // through readStatus when setStatus returns.
        editor.commit();
    }

    /**
     * Each identifier is added only when it is non-null, while EXTRA_STATUS always carries the
     * status set just before the call.
     */
    private void broadcastError(final String fileName, final String expandedPlaylistId) {
        Intent intent = new Intent();
        intent.setAction(ACTION_ERROR_BROADCAST);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (fileName != null) {
            intent.putExtra(EXTRA_FILENAME, fileName);
        }
        if (expandedPlaylistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylistId);
        }
        broadcastManager.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * These checks read the persisted status rather than a live service, so they report whatever
     * status was last written, even after the service has stopped.
     */
    static boolean isExpanding(final ContextWrapper cw) {
        PlaylistStatus status = readStatus(cw);
        return (status == EXPANDING);
    }

    static boolean isLoadingOrExpanding(final ContextWrapper cw) {
        PlaylistStatus status = readStatus(cw);
        return ((status == LOADING) || (status == EXPANDING));
    }

    static boolean isSavingOrExpanding(final ContextWrapper cw) {
        PlaylistStatus status = readStatus(cw);
        return ((status == SAVING) || (status == EXPANDING));
    }

    public Audioplayer_1595925951_a982cdc25f_PlaylistManager() {
        // IntentService takes the worker thread's name in its constructor.
        super("Audioplayer_1595925951_a982cdc25f_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any intent is handled, since onHandleIntent and the broadcast helpers all use
        // it.
        broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // cancel a running load unless saving,
        // and cancel a running expansion.
        if (status != SAVING && loader != null && (loader.isRunning() || loader.isPending())) {
            // A save is left running because it goes through loader too.
            loader.cancelState = Playlist.PlaylistLoader.CancelState.CANCELLED;
        }
        if (expander != null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        if (intent == null) {
            return;
        }
        final String action = intent.getAction();
        if (ACTION_LOAD.equals(action)) {
            setStatus(LOADING);
            final String loadFileName = intent.getStringExtra(EXTRA_FILENAME);
            // When the extra is absent the age limit is 86400000 ms, which is 24 hours;
            // createLoadIntent always supplies 0 instead.
            final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
            if (loadFileName == null || "".equals(loadFileName)) {
                setStatus(ERROR_LOADING);
                broadcastError(loadFileName, null);
                return;
            }
            final Playlist playlist = loadPlaylist(loadFileName, maxAgeMillis);
            // Checked after loadPlaylist returns because a cancel can arrive during load(); it
            // overrides the status loadPlaylist set, so ERROR_LOADING becomes CANCELLED_LOADING.
            if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                setStatus(CANCELLED_LOADING);
                broadcastError(loadFileName, null);
                return;
            }
            // The STATUS extra tells receivers why there is no playlist: NOT_FOUND, STALE or
            // ERROR_LOADING.
            if (playlist == null) {
                Intent broadcast = new Intent();
                broadcast.setAction(ACTION_PLAYLIST_NOT_LOADED_BROADCAST);
                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                broadcast.putExtra(EXTRA_STATUS, status.name());
                broadcast.putExtra(EXTRA_FILENAME, loadFileName);
                broadcastManager.sendBroadcast(broadcast);
                return;
            }
            if (playlist != null) {
                Intent broadcast = new Intent();
                broadcast.setAction(ACTION_LOAD_BROADCAST);
                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                // Stored before the broadcast goes out, so receivers that call getCurrentPlaylist
                // get the new playlist.
                currentPlaylist = playlist;
                broadcast.putExtra(EXTRA_FILENAME, loadFileName);
                broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                broadcastManager.sendBroadcast(broadcast);
            }
        } else if (ACTION_CANCEL.equals(action)) {
            // cancel requests are handled in onStartCommand
        } else if (ACTION_EXPAND.equals(action)) {
            // Expansion works on the static currentPlaylist, so a load or setCurrentPlaylist must
            // come first; without one it ends as ERROR_EXPANDING.
            setStatus(EXPANDING);
            final Playlist playlist = currentPlaylist;
            if (playlist == null) {
                setStatus(ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }
            Playlist expanded = null;
            final String originalPlaylistId = playlist.id;
            // Absent resource ids default to 0 and are passed to getStringArray unchanged.
            final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            final String saveFileName = intent.getStringExtra(EXTRA_FILENAME);
            // A null file name passes the empty-string test, so saveAfterExpanding can be true
            // with no name; savePlaylist then reports ERROR_SAVING.
            final boolean saveAfterExpanding = (!("".equals(saveFileName)) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
            if (cancelled) {
                setStatus(CANCELLED_EXPANDING);
                broadcastError(null, playlist.id);
                return;
            } else {
                final Resources res = getResources();
                if (res != null) {
                    // add references to static track info
                    // get this from resources
                    expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
                    if (expander != null) {
                        final String[] fileNames = res.getStringArray(filesResId);
                        final String[] titles = res.getStringArray(titlesResId);
                        final String[] descriptions = res.getStringArray(descriptionsResId);
                        final String[] trackTypes = res.getStringArray(trackTypesResId);
                        // Copies the source playlist's metadata so that the expanded playlist
                        // keeps it.
                        expander.description = playlist.description;
                        expander.artwork = playlist.artwork;
                        expander.category = playlist.category;
                        expander.tags = playlist.tags;
                        expanded = expander.expand(fileNames, titles, descriptions, trackTypes).build();
                    }
                }
            }
            // A cancel during expand() wins over a built result.
            if (expander != null && expander.isCancelled()) {
                setStatus(CANCELLED_EXPANDING);
                // The id from before expansion identifies which request failed.
                broadcastError(null, originalPlaylistId);
                return;
            }
            if (expanded != null) {
                // Order here is status, audio service, broadcast, then the optional save, whose
                // own SAVED or ERROR_SAVING replaces EXPANDED.
                setStatus(EXPANDED);
                // hand the expanded playlist to the audio service
                AudioService.onPlaylistExpanded(expanded);
                if (expanded != null) {
                    Intent broadcast = new Intent();
                    broadcast.setAction(ACTION_PLAYLIST_EXPANDED_BROADCAST);
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    currentPlaylist = expanded;
                    broadcast.putExtra(EXTRA_PLAYLIST_ID, expanded.id);
                    broadcastManager.sendBroadcast(broadcast);
                }
                if (saveAfterExpanding) {
                    // chain a save operation to the status of the current
                    // operation
                    savePlaylist(expanded, saveFileName);
                    return;
                }
            } else {
                setStatus(ERROR_EXPANDING);
                broadcastError(null, originalPlaylistId);
                return;
            }
        } else if (ACTION_SAVE.equals(action)) {
            // savePlaylist sets SAVING again after its checks pass, or ERROR_SAVING when there is
            // no current playlist or no file name.
            setStatus(SAVING);
            savePlaylist(currentPlaylist,
                    intent.getStringExtra(EXTRA_FILENAME));
        }
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // Runs on the main thread before the intent is queued, so a cancel reaches a load or
        // expand already running on the worker thread; the cancel intent is still passed to super
        // and queued, and onHandleIntent ignores it.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (loader != null) {
                loader.cancelState = Playlist.PlaylistLoader.CancelState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
