/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome as a local broadcast. onHandleIntent picks a branch by action. Load
 * goes through loadPlaylist and broadcastLoadCompleted. Expand merges string-array resources into
 * the static current playlist through a Playlist.PlaylistExpander. Save writes the current
 * playlist through savePlaylist. Load, expand and save each record a PlaylistStatus both in the
 * volatile status field and in shared preferences, so other components can poll it with readStatus
 * and the is... helpers. Cancel requests are acted on in onStartCommand on the main thread, which
 * flags the shared cancelled, loader and expander state that the worker checks around its long
 * calls.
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
 * {@link IntentService} subclass for handling asynchronous task
 * requests in a service on a separate handler thread.
 */
public class Audioplayer_1595925959_cc0c7146dd_PlaylistManager extends IntentService {
    /**
     * Shared start of both the broadcast actions and the command actions; the extra keys below use
     * their own, different prefix.
     */
    private static final String ACTION_PREFIX       = "com.SelvoTro.Audioplayer_1595925959_cc0c7146dd.PlaylistManager.";

    // Broadcast actions. ** = failure
    public static final String ACTION_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
    /**
     * Sent from the load branch when no playlist came back and no cancel was seen; it carries the
     * status name and the filename.
     */
    public static final String ACTION_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";  // **
    /**
     * One failure broadcast shared by load, expand and save; receivers tell the cases apart by the
     * status extra, which broadcastError fills from the current status.
     */
    public static final String ACTION_ERROR = ACTION_PREFIX + "broadcast.ERROR";  // **
    /**
     * Carries only the playlist id; the expanded playlist is made current before this is sent.
     */
    public static final String ACTION_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    /**
     * Sent only after loader.save returns without an IOException.
     */
    public static final String ACTION_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";

    // Actions
    private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    /**
     * Acted on in onStartCommand; the worker branch for it does nothing.
     */
    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

    // Extra keys
    private static final String EXTRA_PREFIX         = "com.SelvoTro.PlaylistManager.extra.";
    private static final String EXTRA_FILENAME       = EXTRA_PREFIX + "FILENAME";
    private static final String EXTRA_PLAYLIST_ID    = EXTRA_PREFIX + "PLAYLIST_ID";
    /**
     * Long millisecond limit on file age: 0 or less accepts any age, and a missing extra means one
     * day.
     */
    private static final String EXTRA_MAX_AGE_MILLIS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
    /**
     * Resource ids of four parallel string arrays that supply the tracks added during expansion; a
     * missing extra reads as 0.
     */
    private static final String EXTRA_FILES_RES_ID   = EXTRA_PREFIX + "FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID  = EXTRA_PREFIX + "TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    /**
     * Honoured only when the filename extra is not empty.
     */
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
    /**
     * Holds PlaylistStatus.name() on error and not-loaded broadcasts.
     */
    private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";

    public static final String SHARED_PREFS_NAME  = "com.SelvoTro.Audioplayer_1595925959_cc0c7146dd.PlaylistManager";
    /**
     * Key under which setStatus persists the status name in the preferences file named above.
     */
    public static final String PREF_STATUS        = "STATUS";

    /**
     * Static, so it outlives any one service instance; written by successful load and expand
     * broadcasts and by setCurrentPlaylist, and read by expand and save.
     */
    private static Playlist currentPlaylist;

    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set on the main thread by a cancel request and read on the worker thread, hence volatile;
     * nothing resets it, so it stays set for this service instance.
     */
    private volatile boolean cancelled = false;
    private LocalBroadcastManager broadcastManager;
    /**
     * Replaced by each load and each save, so cancel and onDestroy act on whichever loader was
     * made last.
     */
    private volatile Playlist.PlaylistLoader loader;
    /**
     * Created per expand request; a cancel request and onDestroy call its cancel method.
     */
    private volatile Playlist.PlaylistExpander expander;

    // region Static Helper Methods

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    // endregion

    // region Status and Progress Publishers

    private void setStatus(PlaylistStatus newStatus) {
        // Both copies change together: broadcasts read the field, while other components read the
        // preferences.
        this.status = newStatus;

        // Store the status in a place where other activities can see it
        saveStatus(Audioplayer_1595925959_cc0c7146dd_PlaylistManager.PREF_STATUS, newStatus);
    }

    // endregion

    // region State Broadcasters

    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(ACTION_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status name is what separates error, cancel and not-found cases for receivers, so
        // setStatus must run before this call.
        intent.putExtra(EXTRA_STATUS, status.name());
        // Null values are left out rather than stored as null extras.
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        // Local broadcasts stay inside this app's process.
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(ACTION_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    // endregion

    // region Saved Status Getters and Setters

    private void saveStatus(final String key, final PlaylistStatus value) {
        SharedPreferences pref = getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        if (pref != null) {
            SharedPreferences.Editor prefEditor = pref.edit();
            if (prefEditor != null) {
                prefEditor.putString(key, value.name());
                // commit blocks until written, so a readStatus call from another component right
                // after setStatus sees the new value.
                prefEditor.commit(); // save synchronously
            }
        }
    }

    /**
     * Static and context-based so activities can query progress without binding to the service;
     * with no stored key the result is UNKNOWN.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus readValue = PlaylistStatus.UNKNOWN;

        SharedPreferences pref = contextWrapper.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        if (pref != null && pref.contains(PREF_STATUS)) {
            String strValue = pref.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name());
            // valueOf throws IllegalArgumentException if the stored string matches no
            // PlaylistStatus constant.
            readValue = PlaylistStatus.valueOf(strValue);
        }
        return readValue;
    }

    /**
     * Lets other classes seed the playlist that later expand and save requests act on.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus currentStatus = readStatus(contextWrapper);
        return currentStatus == PlaylistStatus.EXPANDING;
    }

    /**
     * Example: a stored LOADING gives true, while FRESH gives false.
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus currentStatus = readStatus(contextWrapper);
        return currentStatus == PlaylistStatus.LOADING || currentStatus == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus currentStatus = readStatus(contextWrapper);
        return currentStatus == PlaylistStatus.SAVING || currentStatus == PlaylistStatus.EXPANDING;
    }

    // endregion

// region Action Builders

    static Intent createLoadIntent(Context context, String filename) {
        // Explicit intent naming this service class, so startService routes it here.
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1595925959_cc0c7146dd_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);

        // Max age parameter is 0. This means ignore age. Even very old or invalid "last modified"
        // dates are ignored.
        intent.putExtra(EXTRA_MAX_AGE_MILLIS, 0L);

        return intent;
    }


    // endregion

    public Audioplayer_1595925959_cc0c7146dd_PlaylistManager() {
        // The name is given to the IntentService worker thread.
        super("Audioplayer_1595925959_cc0c7146dd_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Get the broadcast manager instance
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Cancel the running operations
        if (   status != PlaylistStatus.SAVING
            && loader != null
            && (loader.isPending() || loader.isRunning()) ) {

            // A loader left over from a save is skipped while status is SAVING, so a write in
            // progress is not flagged; a load is cancelled by setting its cancelState field.
            loader.cancelState = Playlist.PlaylistLoader.CancelState.CANCELLED;
        }
        // Only a pending or running expansion is cancelled; a finished one is left alone.
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    /**
     * Runs on the IntentService worker thread, one intent at a time in arrival order.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // Set first so readers polling isLoadingOrExpanding see the request as soon as it
                // is taken.
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // The default 24 * 60 * 60 * 1000 = 86,400,000 ms (one day) applies only when the
                // extra is missing; createLoadIntent always sets 0.
                final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLIS, 24 * 60 * 60 * 1000);

                // Null and empty names fail before any loader is created; for null the error
                // broadcast carries no filename.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                // Returns null unless the read succeeded and the file was fresh enough. The status
                // it leaves behind (FRESH, STALE, NOT_FOUND or ERROR_LOADING) goes out with the
                // broadcasts below.
                Playlist pl = loadPlaylist(filename, maxAge);

                // Figure out what to do next
                if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                    // Cancel
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    // A cancel wins over a successful read: even with a non-null pl, the playlist
                    // is neither broadcast nor made current.
                    broadcastError(filename, null);

                } else if (pl != null) {
                    // Loaded OK
                    broadcastLoadCompleted(filename, pl);

                } else {
                    // Failed to load. Broadcast results
                    Intent broadcastIntent = new Intent();
                    // No cancel was seen and pl is null, so the status is whatever loadPlaylist
                    // left, for example STALE for an expired file.
                    broadcastIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                    broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                    broadcastManager.sendBroadcast(broadcastIntent);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // Set before the null check, so the status is EXPANDING even when the request
                // fails at once.
                setStatus(PlaylistStatus.EXPANDING);

                // Get source playlist
                Playlist playlistToExpand = getCurrentPlaylist();
                String playlistId = null;
                String filename = null;
                boolean saveAfterExpanding;
                String[] files;
                String[] titles;
                String[] descriptions;
                String[] trackTypes;
                Playlist expandedPlaylist = null;

                // Expansion needs a playlist already made current by an earlier load or expand, or
                // by setCurrentPlaylist.
                if (playlistToExpand == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                playlistId = playlistToExpand.id;

                // Get the Resource ID of the string-array resources for the file paths, titles,
                // descriptions and track types from extras of the intent. These four string-arrays
                // represent tracks to be added to playlistToExpand.
                final int filesId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                final int titlesId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                final int descriptionsId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int trackTypesId   = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                filename = intent.getStringExtra(EXTRA_FILENAME);
                // A null filename passes the empty check here, but savePlaylist then rejects it
                // with ERROR_SAVING.
                saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                // A cancel that arrived before this point skips resource reading and expansion
                // entirely.
                if (cancelled) {
                    // Skip the expansion altogether
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                    return;

                } else if (playlistToExpand != null) {
                    final Resources resources = getResources();
                    if (resources != null) {
                        expander = new Playlist.PlaylistExpander(playlistId, playlistToExpand.name);
                        if (expander != null) {
                            // The four arrays are read by resource id and passed to expand in the
                            // same order: files, titles, descriptions, track types.
                            files = resources.getStringArray(filesId);
                            titles = resources.getStringArray(titlesId);
                            descriptions = resources.getStringArray(descriptionsId);
                            trackTypes = resources.getStringArray(trackTypesId);

                            // Copy the properties of the source playlist
                            expander.createdTime = playlistToExpand.createdTime;
                            expander.modifiedTime = playlistToExpand.modifiedTime;
                            expander.syncedTime = playlistToExpand.syncedTime;
                            expander.checkedTime = playlistToExpand.checkedTime;

                            // expand returns the expander and build produces the new playlist; the
                            // expander gets the source's id, name and times, not the source
                            // object.
                            expandedPlaylist = expander.expand(files, titles, descriptions, trackTypes).build();
                        }
                    }
                }

                // Checked before the result, so a cancel during expand reports CANCELLED_EXPANDING
                // even if a playlist was built.
                if ((expander != null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);

                } else if (expandedPlaylist != null) {
                    // The audio service hears first, then broadcastExpandCompleted makes the new
                    // playlist current, then the optional save writes it.
                    setStatus(PlaylistStatus.EXPANDED);

                    // Notify the audio service about the expanded playlist
                    AudioService.onPlaylistExpanded(expandedPlaylist);

                    // Broadcast the new, expanded version
                    broadcastExpandCompleted(expandedPlaylist);

                    // After a save, the final status is SAVED or ERROR_SAVING rather than
                    // EXPANDED.
                    if (saveAfterExpanding) {
                        savePlaylist(expandedPlaylist, filename);
                    }

                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }

            } else if (ACTION_SAVE.equals(action)) {
                // Set before the inputs are checked, so pollers see SAVING even for a request that
                // savePlaylist then rejects.
                setStatus(PlaylistStatus.SAVING);

                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Saves whatever playlist is current; a null one ends in ERROR_SAVING.
                Playlist playlistToSave = getCurrentPlaylist();

                savePlaylist(playlistToSave, filename);

            } else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand.
            }
        }
    }

    /**
     * Runs on the main thread before the intent is queued, so a cancel takes effect while the
     * worker is still busy with an earlier request.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null) {
                    loader.cancelState = Playlist.PlaylistLoader.CancelState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }

                // The cancel intent is still handed to super below, which queues it for
                // onHandleIntent; that branch does nothing.
                stopSelf();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist pl = null;
        loader = new Playlist.PlaylistLoader();
        if (loader == null) {
            return pl;
        }

        try {
            long fileDate;
            // now is taken before load, so time spent reading adds nothing to the file's age.
            long now = System.currentTimeMillis();
            loader.load(this, filename);
            // If the read was cancelled or failed without an exception, pl stays null and the
            // status becomes ERROR_LOADING, which the caller turns into CANCELLED_LOADING on a
            // cancel.
            if (!loader.isCancelled() && !loader.hasFailed()) {
                // File loaded. Check the last modified date from the file against
                // maxAgeMillis
                fileDate = loader.timestamp;
                // Example: now = 100,000 and timestamp = 40,000 give fileAge = 60,000, which the
                // one-day default accepts; a timestamp later than now gives a negative age, which
                // is STALE unless maxAgeMillis is 0 or less.
                long fileAge = now - fileDate;
                if (maxAgeMillis <= 0
                        || (fileAge >= 0 && fileAge <= maxAgeMillis)) {
                    // The audio service is told only about fresh playlists; a stale one is dropped
                    // without notifying it.
                    pl = loader.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                    AudioService.onPlaylistLoaded(pl);
                } else {
                    // expired
                    setStatus(PlaylistStatus.STALE);
                }
            } else {
                setStatus(PlaylistStatus.ERROR_LOADING);
            }

        } catch (FileNotFoundException e) {
            // FileNotFoundException is caught first because it is an IOException; a missing file
            // gives NOT_FOUND rather than ERROR_LOADING.
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }

        return pl;
    }

    /**
     * The load branch calls this only with a non-null playlist; it makes that playlist current
     * before broadcasting its filename and id.
     */
    private void broadcastLoadCompleted(String filename, Playlist pl) {
        if (pl != null) {
            // Broadcast the loaded playlist
            Intent intent = new Intent();
            intent.setAction(ACTION_PLAYLIST_LOADED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);

            // Set the current playlist to this
            setCurrentPlaylist(pl);

            intent.putExtra(EXTRA_FILENAME, filename);
            intent.putExtra(EXTRA_PLAYLIST_ID, pl.id);
            broadcastManager.sendBroadcast(intent);
        }
    }

    /**
     * Unlike the load broadcast, no filename is attached.
     */
    private void broadcastExpandCompleted(Playlist pl) {
        if (pl != null) {
            // Broadcast the expanded playlist
            Intent intent = new Intent();
            intent.setAction(ACTION_PLAYLIST_EXPANDED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);

            // Set the current playlist to this
            setCurrentPlaylist(pl);

            intent.putExtra(EXTRA_PLAYLIST_ID, pl.id);
            broadcastManager.sendBroadcast(intent);
        }
    }

    /**
     * A null playlist, or a null or empty filename, gives ERROR_SAVING before any loader is
     * created.
     */
    private void savePlaylist(Playlist pl, String filename) {
        if (pl == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }

        setStatus(PlaylistStatus.SAVING);

        // A new loader wrapping the playlist replaces the load loader, so a later cancel sets
        // cancelState on this one.
        loader = new Playlist.PlaylistLoader(pl);
        if (loader == null) {
            return;
        }

        try {
            // Any IOException ends in ERROR_SAVING and an error broadcast; SAVED and the saved
            // broadcast follow only a normal return.
            loader.save(this, filename);
            setStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(filename);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }
}
