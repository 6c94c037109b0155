package com.SelvoTro;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import com.SelvoTro.Playlist.PlaylistExpander;
import com.SelvoTro.Playlist.PlaylistLoader;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Runs LOAD, EXPAND and SAVE one at a time on the IntentService worker thread. It mirrors each
 * status change into SharedPreferences so the static helpers can read the status from any
 * component.
 */
public class Audioplayer_1595925960_b32fcf385b_PlaylistManager extends IntentService {
    /**
     * These constants call getActionPrefix() while the class is being initialised. This works
     * because the method returns a literal and reads no static field that might still be unset.
     */
    private static final String ACTION_LOAD = getActionPrefix() + "action.LOAD";
    private static final String ACTION_EXPAND = getActionPrefix() + "action.EXPAND";
    private static final String ACTION_SAVE = getActionPrefix() + "action.SAVE";
    private static final String ACTION_CANCEL = getActionPrefix() + "action.CANCEL";

    /**
     * Extras use a shorter prefix than actions and broadcasts. Senders and receivers must use
     * these exact keys.
     */
    private static final String EXTRA_PREFIX            = "com.SelvoTro.PlaylistManager.";
    private static final String EXTRA_FILENAME          = EXTRA_PREFIX + "extra.FILENAME";
    private static final String EXTRA_FILES_RES_ID      = EXTRA_PREFIX + "extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID     = EXTRA_PREFIX + "extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_PLAYLIST_ID       = EXTRA_PREFIX + "extra.PLAYLIST_ID";
    private static final String EXTRA_STATUS            = EXTRA_PREFIX + "extra.STATUS";
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";

    private static final String BROADCAST_PREFIX      = getActionPrefix() + "broadcast.";
    private static final String BROADCAST_PLAYLIST_LOADED          = BROADCAST_PREFIX + "PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED      = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED        = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED           = BROADCAST_PREFIX + "PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR        = BROADCAST_PREFIX + "ERROR";

    /**
     * getStatus and putStatusPref share this file name. Renaming it makes getStatus return UNKNOWN
     * until the next status is stored.
     */
    private static final String PREFS_NAME = "com.SelvoTro.Audioplayer_1595925960_b32fcf385b.PlaylistManager";
    private static final String PREF_STATUS = "STATUS";

    private LocalBroadcastManager localBroadcastManager;
    /**
     * These fields are volatile because onStartCommand and onDestroy run on the main thread while
     * onHandleIntent runs on the worker thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile PlaylistLoader playlistStore;
    private volatile PlaylistExpander playlistBuilder;
    /**
     * Static, so the playlist outlives this service instance for as long as the process lives. It
     * is replaced only after a successful load or expansion.
     */
    private static Playlist currentPlaylist;
    private volatile boolean cancelled;

    public static String getActionPrefix() {
        return "com.SelvoTro.Audioplayer_1595925960_b32fcf385b.PlaylistManager.";
    }

    /**
     * Creates an intent to load an existing playlist with the filename, regardless of its age.
     *
     * @param ctx           the context for the intent
     * @param filename      name of the playlist file to load
     * @return the intent
     */
    static Intent createLoadIntent(Context ctx, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, ctx, Audioplayer_1595925960_b32fcf385b_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // 0 lifts the age limit, since loadPlaylist accepts any age when maxAgeMillis <= 0.
        // Without this extra, LOAD would fall back to one day.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    public Audioplayer_1595925960_b32fcf385b_PlaylistManager() {
        super("Audioplayer_1595925960_b32fcf385b_PlaylistManager");
    }

    /**
     * Cancels unfinished work of playlistStore and playlistBuilder; playlistStore is left alone
     * while a save is in progress.
     */
    @Override
    public void onDestroy() {
        // While SAVING, the store is not cancelled, so a save in progress runs to completion. The
        // builder is cancelled in every status.
        if (status != PlaylistStatus.SAVING &&
            playlistStore != null && (playlistStore.isPending() || playlistStore.isRunning())) {
            playlistStore.cancelState = PlaylistLoader.CancelState.CANCELLED;
        }
        if (playlistBuilder != null && (playlistBuilder.isPending() || playlistBuilder.isRunning())) {
            playlistBuilder.cancel();
        }
        super.onDestroy();
    }

    /**
     * Gets the local broadcast manager.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * Broadcasts an error along with the current status and as much information as is known.
     *
     * @param mediaFile the name of the playlist file for loading or saving
     * @param playlistId use the ID of the playlist. This may be called while trying to expand
     *                   newly loaded playlist.
     */
    private void broadcastError(String mediaFile, String playlistId) {
        Intent errorIntent = new Intent();
        errorIntent.setAction(BROADCAST_ERROR);
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Receivers get the status as its enum name and can parse it back with
        // PlaylistStatus.valueOf.
        errorIntent.putExtra(EXTRA_STATUS, status.name());
        if (mediaFile != null) {
            errorIntent.putExtra(EXTRA_FILENAME, mediaFile);
        }
        if (playlistId != null) {
            errorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        localBroadcastManager.sendBroadcast(errorIntent);
    }

    /**
     * Informs the application that a playlist has been saved.
     *
     * @param mediaFile the name of the playlist file that was saved
     */
    private void broadcastPlaylistSaved(String mediaFile) {
        Intent savedIntent = new Intent();
        savedIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
        savedIntent.putExtra(EXTRA_FILENAME, mediaFile);
        localBroadcastManager.sendBroadcast(savedIntent);
    }

    /**
     * All playlist management actions must be handled within this method of this IntentService so
     * that each takes place sequentially within a single thread.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is stored before validation so isLoading reports true at once. The error
                // or result status below then replaces it.
                setStatus(PlaylistStatus.LOADING);
                String mediaFile = intent.getStringExtra(EXTRA_FILENAME);
                // defaults to one day
                long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);

                // Test for null/empty filename
                if (mediaFile == null || "".equals(mediaFile)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(mediaFile, null);
                    return;
                }

                // Perform loading
                Playlist loadedPlaylist = loadPlaylist(mediaFile, maxAgeMillis);

                // Test cancellation
                if (cancelled ||
                    playlistStore != null && playlistStore.isCancelled() ||
                    playlistBuilder != null && playlistBuilder.isCancelled()) {
                    // Cancellation is checked only after loading returns. A load cancelled midway
                    // is discarded here, and CANCELLED_LOADING overwrites any FRESH or STALE set
                    // by loadPlaylist.
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(mediaFile, null);
                    return;
                }

                // Status: success or failure
                // Broadcast results
                if (loadedPlaylist != null) {
                    if (loadedPlaylist != null) {
                        Intent doneIntent = new Intent();
                        doneIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                        doneIntent.addCategory(Intent.CATEGORY_DEFAULT);

                        currentPlaylist = loadedPlaylist;
                        doneIntent.putExtra(EXTRA_FILENAME, mediaFile);
                        doneIntent.putExtra(EXTRA_PLAYLIST_ID, loadedPlaylist.id);
                        localBroadcastManager.sendBroadcast(doneIntent);
                    }
                } else {
                    // EXTRA_STATUS here is what loadPlaylist left: STALE, NOT_FOUND or
                    // ERROR_LOADING.
                    Intent doneIntent = new Intent();
                    doneIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    doneIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    doneIntent.putExtra(EXTRA_STATUS, status.name());
                    doneIntent.putExtra(EXTRA_FILENAME, mediaFile);
                    localBroadcastManager.sendBroadcast(doneIntent);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // Set "EXPANDING" status early so that the local static helper methods can detect
                // it properly
                setStatus(PlaylistStatus.EXPANDING);

                Playlist sourcePlaylist;
                Playlist expandedPlaylist = null;
                String playlistId = null;
                boolean saveExpandedPlaylist = false;
                // Expansion works only on the static current playlist, so a prior successful LOAD
                // or setCurrentPlaylist call is required.
                sourcePlaylist = getCurrentPlaylist();
                if (sourcePlaylist != null) {
                    playlistId = sourcePlaylist.id;
                } else {
                    // Status: no playlist, no point in continuing
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }

                // Get the ID's of the string-array resources to be expanded into the playlist.
                int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                // All four resource IDs must be supplied. The default 0 is never a valid resource
                // ID, so getStringArray would throw Resources.NotFoundException.
                int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

                // Find out if we need to save the playlist after expanding
                {
                    // An empty filename leaves saveExpandedPlaylist false. A missing (null) one
                    // still reads the flag, and savePlaylist then reports ERROR_SAVING.
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    if (!"".equals(filename)) {
                        saveExpandedPlaylist = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    }
                }

                // Still going? Let's go!
                if (!cancelled) {
                    if (sourcePlaylist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // The builder is stored in a field so onStartCommand and onDestroy can
                            // cancel it while addTracks/build run.
                            playlistBuilder = new PlaylistExpander(sourcePlaylist.id, sourcePlaylist.name);
                            if (playlistBuilder != null) {
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);

                                // The builder constructor takes only id and name, so the remaining
                                // metadata is copied from the source playlist.
                                playlistBuilder.description = sourcePlaylist.description;
                                playlistBuilder.author = sourcePlaylist.author;
                                playlistBuilder.category = sourcePlaylist.category;
                                playlistBuilder.artwork = sourcePlaylist.artwork;

                                expandedPlaylist = playlistBuilder.expand(files, titles, descriptions, trackTypes).
                                        build();
                            }
                        }
                    }
                } else /* cancelled */ {
                    // The cancelled flag is read only before building. A cancel that arrives
                    // during building is caught by the builder check below.
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                }

                // Test cancellation
                if (playlistBuilder != null && playlistBuilder.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                }

                // Status: success or failure
                if (expandedPlaylist != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    // AudioService receives the expanded playlist, and this happens before
                    // currentPlaylist is replaced by it.
                    AudioService.onPlaylistExpanded(expandedPlaylist);

                    // Broadcast success
                    if (expandedPlaylist != null) {
                        Intent doneIntent = new Intent();
                        doneIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        doneIntent.addCategory(Intent.CATEGORY_DEFAULT);

                        currentPlaylist = expandedPlaylist;
                        doneIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                        localBroadcastManager.sendBroadcast(doneIntent);
                    }

                    // Save the playlist?
                    if (saveExpandedPlaylist) {
                        // Saving happens in the same handler call, so the status moves EXPANDED,
                        // then SAVING, then SAVED or ERROR_SAVING.
                        String filename = intent.getStringExtra(EXTRA_FILENAME);
                        savePlaylist(expandedPlaylist, filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // SAVING is set before savePlaylist replaces playlistStore, so onDestroy will not
                // cancel the new store.
                setStatus(PlaylistStatus.SAVING);
                Playlist sourcePlaylist = getCurrentPlaylist();
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // A null current playlist or a null/empty filename ends in ERROR_SAVING and an
                // error broadcast.
                savePlaylist(sourcePlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // handled in onStartCommand
            }
        }
    }

    /**
     * Handles cancellation as soon as the intent arrives, before it is queued.
     *
     * @return the result of IntentService.onStartCommand
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs on the main thread before the intent is queued, so a running load or expansion
        // sees the cancel. The cancelled flag is never cleared for the rest of this instance's
        // life.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (playlistStore != null) {
                playlistStore.cancelState = PlaylistLoader.CancelState.CANCELLED;
            }
            if (playlistBuilder != null) {
                playlistBuilder.cancel();
            }
            stopSelf();
        }
        // CANCEL is still passed on and queued. onHandleIntent then does nothing with it.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Loads the specified file into a Playlist, provided it is not older than the specified
     * maximum age.
     *
     * @param filename - the name of the playlist file
     * @param maxAgeMillis - the maximum age of the file; zero or less means no limit
     * @return the associated Playlist or null if the playlist could not be loaded
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;
        // Assigning the new store to the field lets a cancel reach this load. It replaces any
        // earlier store.
        if ((playlistStore = new PlaylistLoader()) != null) {
            try {
                // "Now" is taken before loading, so load time does not count toward the age. With
                // a one-day limit (86,400,000 ms), a timestamp 90,000,000 ms old gives STALE.
                long nowMillis = System.currentTimeMillis();
                playlistStore.load(this, filename);
                if (!playlistStore.isCancelled() && !playlistStore.hasFailed()) {
                    long age = nowMillis - playlistStore.timestamp;
                    // A negative age (timestamp later than now) counts as stale unless there is no
                    // limit.
                    if (maxAgeMillis <= 0L || age >= 0L && age <= maxAgeMillis) {
                        playlist = playlistStore.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(playlist);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException fnfe) {
                // FileNotFoundException is a subclass of IOException, so it must be caught first
                // to get NOT_FOUND.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Static convenience method.
     *
     * @param ctx the context
     * @return true if the status is LOADING or EXPANDING, and false otherwise
     */
    static boolean isLoading(ContextWrapper ctx) {
        // EXPANDING counts as loading here and as busy in isBusy.
        PlaylistStatus status = getStatus(ctx);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Static convenience method.
     *
     * @param ctx the context
     * @return true if the status is SAVING or EXPANDING, and false otherwise
     */
    static boolean isBusy(ContextWrapper ctx) {
        PlaylistStatus status = getStatus(ctx);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Static convenience method.
     *
     * @param ctx the context
     * @return true if the status is EXPANDING and false otherwise
     */
    static boolean isExpanding(ContextWrapper ctx) {
        return getStatus(ctx) == PlaylistStatus.EXPANDING;
    }

    /**
     * Static convenience method.
     *
     * @param ctx the context
     * @return the status
     */
    static PlaylistStatus getStatus(ContextWrapper ctx) {
        // UNKNOWN is returned until a status has been stored. valueOf throws
        // IllegalArgumentException if the stored name no longer matches a constant, so renaming
        // constants breaks reading old values.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (prefs != null && prefs.contains(PREF_STATUS)) {
            status = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * Save the status in the preferences
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        putStatusPref(PREF_STATUS, status);
    }

    /**
     * Stores the playlist status in the preferences
     */
    private void putStatusPref(String key, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit() writes synchronously, so getStatus sees the new value as soon as
                // setStatus returns. Here it runs on the worker thread.
                editor.commit();
            }
        }
    }

    /**
     * Static convenience method.
     *
     * @return the current playlist
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Static convenience method.
     * @param playlist - the current playlist
     */
    static void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1595925960_b32fcf385b_PlaylistManager.currentPlaylist = playlist;
    }

    /**
     * Save the specified playlist as a file with the specified filename.
     *
     * @param playlist -- the Playlist to save
     * @param filename -- the name of the file to save to
     */
    private void savePlaylist(Playlist playlist, String filename) {
        // Any null argument or an empty filename skips straight to ERROR_SAVING, with the filename
        // (possibly null) in the error broadcast.
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            if ((playlistStore = new PlaylistLoader(playlist)) != null) {
                try {
                    playlistStore.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                    return;
                } catch (IOException e) {
                    // Falls through to the ERROR_SAVING path below.
                    e.printStackTrace();
                }
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }
}
