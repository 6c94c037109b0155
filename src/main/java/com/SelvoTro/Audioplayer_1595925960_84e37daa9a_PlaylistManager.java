/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome as a local broadcast. Each request moves through PlaylistStatus values.
 * Each value is kept in a volatile field and also committed to private SharedPreferences, so
 * readStatus and the isLoading, isSaving and isExpanding helpers can check progress from any
 * ContextWrapper. The static currentPlaylist carries data between requests: a load stores what it
 * read, an expand reads it and replaces it with the expanded copy, and a save writes it out. An
 * expand or save therefore needs an earlier successful load or a setCurrentPlaylist call. Cancel
 * intents are caught in onStartCommand on the main thread, which flags the running loader or
 * expander.
 */
package com.SelvoTro;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in a service on a separate handler thread.
 */
public class Audioplayer_1595925960_84e37daa9a_PlaylistManager extends IntentService {
    /**
     * Name of the private preferences file that holds the last status under the key STATUS;
     * writeStatus and readStatus must both use it.
     */
    private static final String PREFS_PLAYLIST_MANAGER =
        "com.SelvoTro.Audioplayer_1595925960_84e37daa9a.PlaylistManager";
    /**
     * Static, so it is shared by every caller in the process. It is set by setCurrentPlaylist, by
     * a successful load and by a successful expand, and it is read by expand and save requests.
     */
    private static Playlist currentPlaylist;
    /**
     * setStatus also persists this value. broadcastError and the not-loaded broadcast copy its
     * name into EXTRA_STATUS, so it must be updated before they are called.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Written by onStartCommand on the main thread and read on the worker thread, hence volatile.
     * Nothing resets it, so once set it stays true for the rest of this service instance.
     */
    private volatile boolean cancelled;
    /**
     * Holds the loader of the latest load or save; onStartCommand and onDestroy reach it from the
     * main thread to mark it cancelled.
     */
    private volatile Playlist.PlaylistLoader loadTask;
    private volatile Playlist.PlaylistExpander expandTask;
    
    private LocalBroadcastManager broadcastManager;
    
    /**
     * getActionPrefix exposes this prefix to other classes.
     */
    private static final String ACTION_PREFIX =
        "com.SelvoTro" + ".Audioplayer_1595925960_84e37daa9a" + ".PlaylistManager.";
    private static final String EXTRA_PREFIX =
            "com.SelvoTro.PlaylistManager.extra.";
    private static final String BCAST_PREFIX =
            ACTION_PREFIX + "broadcast.";

    private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";

    /**
     * All broadcasts go through LocalBroadcastManager, so only receivers in this process get them;
     * each one carries CATEGORY_DEFAULT.
     */
    public static final String BROADCAST_PLAYLIST_LOADED = BCAST_PREFIX + "PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = BCAST_PREFIX + "PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED =
        BCAST_PREFIX + "PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED =
        BCAST_PREFIX + "PLAYLIST_SAVED";
    /**
     * Sent for every failure and cancellation. EXTRA_STATUS tells which one, and EXTRA_FILENAME or
     * EXTRA_PLAYLIST_ID are added only when they are known.
     */
    public static final String BROADCAST_ERROR = BCAST_PREFIX + "ERROR";

    private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
    public static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
    public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
    /**
     * Resource ids of the four string arrays that an expand request reads; a missing extra
     * defaults to 0.
     */
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    /**
     * Ignored when EXTRA_FILENAME is the empty string. A null filename still reaches savePlaylist,
     * which then reports ERROR_SAVING.
     */
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";

    /**
     * 24*60*60*1000 = 86,400,000 ms. This is the age limit for a load intent that lacks
     * EXTRA_MAX_AGE_MILLISECS; a file whose timestamp is older is reported as STALE.
     */
    private static final long MAX_AGE_MILLISECS = 24 * 60 * 60 * 1000; // 1 day

    /**
     * Builds an explicit intent for this service that loads filename. Because it sets the age
     * limit to 0, MAX_AGE_MILLISECS only applies to load intents built without that extra.
     */
    static Intent buildLoadIntent(final Context context, final String filename) {
        // create load playlist intent
        final Intent loadIntent = new Intent(ACTION_LOAD, null, context, Audioplayer_1595925960_84e37daa9a_PlaylistManager.class);

        // populate data
        loadIntent.putExtra(EXTRA_FILENAME, filename);

        // maxAgeMillis of 0 means "trust playlist file no matter how old"
        loadIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

        return loadIntent;
    }

    public Audioplayer_1595925960_84e37daa9a_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Audioplayer_1595925960_84e37daa9a_PlaylistManager");
    }

    /**
     * Updates the in-memory status and commits it synchronously, so a readStatus call elsewhere
     * sees the new value as soon as this returns.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        writeStatus("STATUS", newStatus);
    }

    /**
     * Stores the enum constant's name. readStatus turns it back with valueOf, so renaming a
     * PlaylistStatus constant would make valueOf throw on a value stored earlier.
     */
    private void writeStatus(final String key, 
                             final PlaylistStatus value) {
        SharedPreferences prefs = 
            getSharedPreferences(PREFS_PLAYLIST_MANAGER, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, value.name());
                editor.commit();
            }
        }
    }

    /**
     * Reads the status last written by any instance of this service, or returns UNKNOWN when
     * nothing has been stored.
     */
    static PlaylistStatus readStatus(final ContextWrapper contextWrapper) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPrefs = 
            contextWrapper.getSharedPreferences(PREFS_PLAYLIST_MANAGER, MODE_PRIVATE);
        if (sharedPrefs != null) {
            if (sharedPrefs.contains("STATUS")) {
                String statusString = sharedPrefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
                result = PlaylistStatus.valueOf(statusString);
            }
        }
        return result;
    }
    
    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    /**
     * True for LOADING or EXPANDING. isSaving is also true for EXPANDING, so a caller that checks
     * both sees an expand as both loading and saving.
     */
    static boolean isLoading(final ContextWrapper contextWrapper) {
        final PlaylistStatus readStatus = readStatus(contextWrapper);
        return readStatus == PlaylistStatus.LOADING || readStatus == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(final ContextWrapper contextWrapper) {
        final PlaylistStatus readStatus = readStatus(contextWrapper);
        return readStatus == PlaylistStatus.SAVING || readStatus == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(final ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    /**
     * @param newPlaylist the currentPlaylist to set
     */
    static void setCurrentPlaylist(final Playlist newPlaylist) {
        // Lets other code supply the playlist that later expand and save requests use, without a
        // load.
        Audioplayer_1595925960_84e37daa9a_PlaylistManager.currentPlaylist = newPlaylist;
    }

    /**
     * Writes playlistToSave to filename through a PlaylistLoader built around it. Status goes
     * SAVING then SAVED with a saved broadcast, or to ERROR_SAVING with an error broadcast on null
     * or empty input or an IOException.
     */
    private void savePlaylist(final Playlist playlistToSave, final String filename) {
        final boolean playlistValid = playlistToSave != null && filename != null &&
            !"".equals(filename);
        if (!playlistValid) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            // Stored in loadTask so a cancel from onStartCommand can mark it; onDestroy leaves it
            // alone while status is SAVING.
            loadTask = new Playlist.PlaylistLoader(playlistToSave);
            try {
                if (loadTask != null) {
                    loadTask.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                }
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
    }
    
    /**
     * Returns null when the file is stale, missing, unreadable, failed or cancelled. After a
     * failure or cancel without an exception, the status is ERROR_LOADING, which the caller turns
     * into CANCELLED_LOADING on a cancel.
     */
    private Playlist loadPlaylist(final String filename, 
                                  final long maxAgeMillis) {
        Playlist newPlaylist = null;
        loadTask = new Playlist.PlaylistLoader();
        if (loadTask != null) {
            try {
                // The time is taken before loading, so age is measured against the moment the
                // request began.
                final long now = System.currentTimeMillis();
                loadTask.load(this, filename);
                if (!(loadTask.isCancelled() || loadTask.hasFailed())) {
                    final long ageMillis = now - loadTask.timestamp;
                    // Example: with maxAgeMillis 86,400,000 and a file timestamp 90,000,000 ms
                    // before now, ageMillis is 90,000,000, which is above the limit, so the status
                    // becomes STALE and null is returned. A negative age is also STALE unless
                    // maxAgeMillis is 0 or less, which accepts any age.
                    if (maxAgeMillis <= 0L || 
                        ageMillis >= 0L && ageMillis <= maxAgeMillis) {
                        newPlaylist = loadTask.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService gets the playlist here, before onHandleIntent decides
                        // between the loaded and cancelled broadcasts.
                        AudioService.onPlaylistLoaded(newPlaylist);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException fnfe) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return newPlaylist;
    }

    private void broadcastPlaylistSaved(final String filename) {
        Intent localIntent = new Intent();
        localIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        localIntent.putExtra(EXTRA_FILENAME, filename);

        // Broadcasts the Intent to receivers in this app.
        broadcastManager.sendBroadcast(localIntent);
    }

    /**
     * Reports the current status, so setStatus must run first. A null filename or playlistId is
     * left out rather than sent as an extra.
     */
    private void broadcastError(final String filename, final String playlistId) {
        Intent localIntent = new Intent();
        localIntent.setAction(BROADCAST_ERROR);
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        localIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            localIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            localIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        // Broadcasts the Intent to receivers in this app.
        broadcastManager.sendBroadcast(localIntent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created before any intent is handled, so every broadcast method can rely on it.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A save in progress is left running. A load that is still running or pending is marked
        // cancelled.
        if (status != PlaylistStatus.SAVING) {
            if (loadTask != null && (loadTask.isRunning() || loadTask.isPending())) {
                loadTask.cancelState = Playlist.PlaylistLoader.CancelState.CANCELLED; 
            }
        }
        if (expandTask != null && (expandTask.isRunning() || expandTask.isPending())) {
            expandTask.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is written before the filename is checked, so even an empty filename
                // passes through LOADING before ERROR_LOADING.
                setStatus(PlaylistStatus.LOADING);
                final String filename = 
                    intent.getStringExtra(EXTRA_FILENAME);
                // Falls back to one day when the extra is absent; intents from buildLoadIntent
                // always carry 0.
                final long maxAgeMillis = 
                    intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 
                                        MAX_AGE_MILLISECS);
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    final Playlist newPlaylist = loadPlaylist(filename, maxAgeMillis);
                    // A cancel overrides whatever loadPlaylist returned, even a loaded playlist,
                    // which is then neither stored nor broadcast. A cancelled expander left from
                    // an earlier expand request also counts here.
                    if (cancelled ||
                        loadTask != null && loadTask.isCancelled() || 
                        expandTask != null && expandTask.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        if (newPlaylist != null) {
                            if (newPlaylist != null) {
                                Intent localIntent = new Intent();
                                localIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                                localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // The loaded playlist becomes the one that later expand and save
                                // requests use.
                                currentPlaylist = newPlaylist;
                                localIntent.putExtra(EXTRA_FILENAME, filename);
                                localIntent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);

                                // Broadcasts the Intent to receivers in this app.
                                broadcastManager.sendBroadcast(localIntent);
                            }
                        } else {
                            Intent localIntent = new Intent();
                            localIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The status tells receivers why: NOT_FOUND, STALE or ERROR_LOADING.
                            localIntent.putExtra(EXTRA_STATUS, status.name());
                            localIntent.putExtra(EXTRA_FILENAME, filename);

                            // Broadcasts the Intent to receivers in this app.
                            broadcastManager.sendBroadcast(localIntent);
                        }
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expands whatever a load or setCurrentPlaylist left; with none, the request ends
                // as ERROR_EXPANDING with no filename or id.
                final Playlist notExpandedPlaylist = currentPlaylist;
                if (notExpandedPlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                } else {
                    final String playlistId = notExpandedPlaylist.id;
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = 
                        intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = 
                        intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = 
                        intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    final boolean saveAfterExpandingPlaylist = (!"".equals(filename) && 
                        intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
                    Playlist expandedPlaylist = null;
                    // A cancel that arrived earlier ends the request before any resource is read.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, notExpandedPlaylist.id);
                        return;
                    } else {
                        if (notExpandedPlaylist != null) {
                            final Resources res = getResources();
                            if (res != null) {
                                // The expander starts from the id and name. It then gets category,
                                // author, description and artwork copied from the unexpanded
                                // playlist, and expand builds the new playlist from the four
                                // arrays.
                                expandTask =
                                    new Playlist.PlaylistExpander(notExpandedPlaylist.id, 
                                                          notExpandedPlaylist.name);
                                if (expandTask != null) {
                                    final String[] files =
                                        res.getStringArray(filesResId);
                                    final String[] titles = 
                                        res.getStringArray(titlesResId);
                                    final String[] descriptions = 
                                        res.getStringArray(descriptionsResId);
                                    final String[] trackTypes = 
                                        res.getStringArray(trackTypesResId);

                                    expandTask.category = notExpandedPlaylist.category;
                                    expandTask.author = notExpandedPlaylist.author;
                                    expandTask.description = notExpandedPlaylist.description;
                                    expandTask.artwork = notExpandedPlaylist.artwork;

                                    expandedPlaylist =
                                        expandTask.expand(files, titles, descriptions, 
                                                          trackTypes).build();
                                }
                            }
                        }
                    }
                    // Checked after expand returns, so a cancel during expansion reports
                    // CANCELLED_EXPANDING even when a playlist was built.
                    if (expandTask != null && expandTask.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else {
                        if (expandedPlaylist != null) {
                            setStatus(PlaylistStatus.EXPANDED);
                            // AudioService is told first, then the broadcast is sent, then the
                            // optional save runs.
                            AudioService.onPlaylistExpanded(expandedPlaylist);

                            if (expandedPlaylist != null) {
                                Intent localIntent = new Intent();
                                localIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                                localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                currentPlaylist = expandedPlaylist;
                                localIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);

                                // Broadcasts the Intent to receivers in this app.
                                broadcastManager.sendBroadcast(localIntent);
                            }
                            // The save runs in this same request and moves status from EXPANDED to
                            // SAVING, then to SAVED or ERROR_SAVING.
                            if (saveAfterExpandingPlaylist) {
                                savePlaylist(expandedPlaylist, filename);
                            }
                        } else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistId);
                        }
                    }
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // Saves whatever currentPlaylist holds at this moment; savePlaylist reports
                // ERROR_SAVING if it is null.
                final Playlist playlistToSave = currentPlaylist;
                final String filename = 
                    intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlistToSave, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // cancellation is handled in onStartCommand
            }
        }
    }

    @Override 
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (loadTask != null) {
                loadTask.cancelState = Playlist.PlaylistLoader.CancelState.CANCELLED; 
            }
            if (expandTask != null) {
                expandTask.cancel();
            }
            stopSelf();
        }  
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Returns the playlist from the last successful load or expand, or the one given to
     * setCurrentPlaylist; null before any of these.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }
}
