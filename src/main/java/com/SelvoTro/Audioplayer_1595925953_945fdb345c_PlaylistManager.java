/*
 * Loads a playlist file, adds tracks to the current playlist from resource string arrays, or saves
 * the current playlist, handling one queued intent at a time on the IntentService worker thread.
 * onHandleIntent dispatches on the action. Each branch records a PlaylistStatus both in a volatile
 * field and in private shared preferences, and the static helpers read it back from there. Results
 * go out as local broadcasts carrying the file name, playlist id or status name. The loaded or
 * expanded playlist lives in a static field, so EXPAND and SAVE work on whatever an earlier LOAD
 * or EXPAND stored there.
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

public class Audioplayer_1595925953_945fdb345c_PlaylistManager
extends IntentService {
    /**
     * Request actions are private, so within this class only createLoadIntent builds a request.
     * Other classes can match the broadcast actions below only by their literal text or through
     * getPrefix.
     */
    private static final String ACTION_LOAD = "com.SelvoTro.Audioplayer_1595925953_945fdb345c.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.SelvoTro.Audioplayer_1595925953_945fdb345c.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.SelvoTro.Audioplayer_1595925953_945fdb345c.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.SelvoTro.Audioplayer_1595925953_945fdb345c.PlaylistManager.action.CANCEL";
    private static final String ACTION_PLAYLIST_LOADED = "com.SelvoTro.Audioplayer_1595925953_945fdb345c.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String ACTION_PLAYLIST_EXPANDED = "com.SelvoTro.Audioplayer_1595925953_945fdb345c.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String ACTION_PLAYLIST_SAVED = "com.SelvoTro.Audioplayer_1595925953_945fdb345c.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String ACTION_PLAYLIST_NOT_LOADED = "com.SelvoTro.Audioplayer_1595925953_945fdb345c.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String ACTION_ERROR = "com.SelvoTro.Audioplayer_1595925953_945fdb345c.PlaylistManager.broadcast.ERROR";
    /**
     * These are the preference file and key under which setStatus persists the status name, so
     * that getStatus can read it from any context without a service instance.
     */
    public static final String SHARED_PREFS_NAME = "com.SelvoTro.Audioplayer_1595925953_945fdb345c.PlaylistManager";
    public static final String PREF_STATUS = "STATUS";
    public static final String EXTRA_FILENAME = "com.SelvoTro.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.SelvoTro.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.SelvoTro.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_FILES_RES_ID = "com.SelvoTro.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.SelvoTro.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.SelvoTro.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.SelvoTro.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_STATUS = "com.SelvoTro.PlaylistManager.extra.STATUS";
    public static final String EXTRA_PLAYLIST_ID = "com.SelvoTro.PlaylistManager.extra.PLAYLIST_ID";
    /**
     * Mirrors the last value passed to setStatus. The error and not-loaded broadcasts copy its
     * name, so it must be set before they are sent.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Static, so it outlives a service instance that stops between intents. EXPAND and SAVE both
     * read it and report an error when it is null.
     */
    private static Playlist currentPlaylist = null;
    private LocalBroadcastManager broadcaster;
    /**
     * Written on the worker thread but read by onStartCommand and onDestroy on the main thread,
     * hence volatile. savePlaylist also replaces the loader, so a cancel during a save reaches the
     * saving loader.
     */
    private volatile Playlist.PlaylistLoader loader = null;
    private volatile Playlist.PlaylistExpander expander = null;
    /**
     * Set by a cancel request and never cleared in this class, so the rest of this instance's work
     * stays cancelled.
     */
    private volatile boolean cancelled = false;

    /**
     * The name passed to super names the IntentService worker thread.
     */
    public Audioplayer_1595925953_945fdb345c_PlaylistManager() {
        super("Audioplayer_1595925953_945fdb345c_PlaylistManager");
    }

    /**
     * A maximum age of 0 means loadPlaylist applies no age check. An intent without this extra
     * would fall back to the one-day default in onHandleIntent.
     */
    static Intent createLoadIntent(Context context, String fileName) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1595925953_945fdb345c_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, fileName);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be set before any intent is handled, because every result path sends through it.
        this.broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A restarted service may deliver a null intent, which is ignored.
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (ACTION_LOAD.equals(action)) {
            this.setStatus(PlaylistStatus.LOADING);
            String fileName = intent.getStringExtra(EXTRA_FILENAME);
            // The default maximum age is 24 * 60 * 60 * 1000 = 86,400,000 ms, which is one day.
            long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24L * (60L * (60L * 1000L)));
            // A null or empty file name skips loading entirely and reports ERROR_LOADING.
            if (fileName != null && !"".equals(fileName)) {
                Playlist playlist = this.loadPlaylist(fileName, maxAge);
                // Loading counts as cancelled if the flag is set or either worker reports
                // cancellation. CANCELLED_LOADING then replaces whatever status loadPlaylist
                // chose, and an error is broadcast even if a playlist was read.
                if (!this.cancelled && (this.loader == null || !this.loader.isCancelled()) && (this.expander == null || !this.expander.isCancelled())) {
                    if (playlist != null) {
                        if (playlist != null) {
                            Intent loadedIntent = new Intent();
                            loadedIntent.setAction(ACTION_PLAYLIST_LOADED);
                            loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The playlist becomes the shared current one before the broadcast, so
                            // receivers calling getCurrentPlaylist already see it.
                            Audioplayer_1595925953_945fdb345c_PlaylistManager.setCurrentPlaylist(playlist);
                            loadedIntent.putExtra(EXTRA_FILENAME, fileName);
                            loadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            this.broadcaster.sendBroadcast(loadedIntent);
                        }
                        return;
                    }
                    // A null playlist arrives here with the status loadPlaylist set, such as
                    // STALE, NOT_FOUND or ERROR_LOADING, and receivers get that status as
                    // EXTRA_STATUS.
                    Intent notLoadedIntent = new Intent();
                    notLoadedIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
                    notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    notLoadedIntent.putExtra(EXTRA_STATUS, this.status.name());
                    notLoadedIntent.putExtra(EXTRA_FILENAME, fileName);
                    this.broadcaster.sendBroadcast(notLoadedIntent);
                    return;
                }
                this.setStatus(PlaylistStatus.CANCELLED_LOADING);
                this.broadcastError(fileName, null);
                return;
            }
            this.setStatus(PlaylistStatus.ERROR_LOADING);
            this.broadcastError(fileName, null);
            return;
        }
        if (ACTION_EXPAND.equals(action)) {
            this.setStatus(PlaylistStatus.EXPANDING);
            // Expansion builds on the shared playlist from an earlier LOAD or EXPAND. Its id is
            // kept so that later error broadcasts can name it.
            Playlist playlist = Audioplayer_1595925953_945fdb345c_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                String playlistId = playlist.id;
                Playlist expanded = null;
                // Each of the four extras must carry a string-array resource id. They are read
                // from Resources only if no cancel has been seen.
                int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                String fileName = intent.getStringExtra(EXTRA_FILENAME);
                // Saving afterwards needs the flag plus a file name that is not empty. A null name
                // still passes this test, but savePlaylist then rejects it and reports
                // ERROR_SAVING.
                int saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false) && !"".equals(fileName) ? 1 : 0;
                if (this.cancelled) {
                    this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    this.broadcastError(null, playlist.id);
                    return;
                } else if (playlist != null) {
                    Resources resources = this.getResources();
                    if (resources != null) {
                        // The expander starts from the current id and name. Description, author,
                        // category and version are copied onto it before build.
                        this.expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
                        if (this.expander != null) {
                            String[] files = resources.getStringArray(filesResId);
                            String[] titles = resources.getStringArray(titlesResId);
                            String[] descriptions = resources.getStringArray(descriptionsResId);
                            String[] trackTypes = resources.getStringArray(trackTypesResId);
                            Playlist.PlaylistExpander playlistExpander = this.expander;
                            playlistExpander.description = playlist.description;
                            playlistExpander.author = playlist.author;
                            playlistExpander.category = playlist.category;
                            playlistExpander.version = playlist.version;
                            expanded = playlistExpander.expand(files, titles, descriptions, trackTypes).build();
                        }
                    }
                }
                // A cancel that arrives during expansion is checked only after build. A finished
                // result is then discarded and CANCELLED_EXPANDING is broadcast with the id
                // captured earlier.
                if (this.expander != null && this.expander.isCancelled()) {
                    this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    this.broadcastError(null, playlistId);
                    return;
                }
                // A null result here covers both a missing Resources object and an expander that
                // built nothing.
                if (expanded != null) {
                    this.setStatus(PlaylistStatus.EXPANDED);
                    // AudioService is told before the shared playlist is replaced and before the
                    // broadcast goes out.
                    AudioService.onPlaylistExpanded(expanded);
                    if (expanded != null) {
                        Intent expandedIntent = new Intent();
                        expandedIntent.setAction(ACTION_PLAYLIST_EXPANDED);
                        expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        Audioplayer_1595925953_945fdb345c_PlaylistManager.setCurrentPlaylist(expanded);
                        expandedIntent.putExtra(EXTRA_PLAYLIST_ID, expanded.id);
                        this.broadcaster.sendBroadcast(expandedIntent);
                    }
                    // Saving follows the EXPANDED broadcast, so receivers get EXPANDED first and
                    // then either SAVED or an error.
                    if (saveAfterExpanding != 0) {
                        this.savePlaylist(expanded, fileName);
                    }
                } else {
                    this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                    this.broadcastError(null, playlistId);
                }
                return;
            }
            // With no current playlist there is nothing to expand, so the error carries neither a
            // file name nor an id.
            this.setStatus(PlaylistStatus.ERROR_EXPANDING);
            this.broadcastError(null, null);
            return;
        }
        if (ACTION_SAVE.equals(action)) {
            this.setStatus(PlaylistStatus.SAVING);
            // Saves the shared current playlist. savePlaylist reports ERROR_SAVING when the
            // playlist is null or the name is null or empty.
            this.savePlaylist(Audioplayer_1595925953_945fdb345c_PlaylistManager.getCurrentPlaylist(), intent.getStringExtra(EXTRA_FILENAME));
            return;
        }
        // Cancel intents still reach the queue after onStartCommand has acted on them, so nothing
        // is left to do here.
        if (ACTION_CANCEL.equals(action)) {
            return;
        }
    }

    @Override
    public void onDestroy() {
        // A pending or running load is cancelled, except when the status is SAVING, so that a
        // save's loader can finish. A pending or running expansion is cancelled regardless of
        // status.
        if (this.status != PlaylistStatus.SAVING && this.loader != null && (this.loader.isPending() || this.loader.isRunning())) {
            this.loader.cancelState = Playlist.PlaylistLoader.CancelState.CANCELLED;
        }
        if (this.expander != null && (this.expander.isPending() || this.expander.isRunning())) {
            this.expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Cancel requests are handled here so they are not queued behind running work
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            // The flag covers work not yet started, while the worker cancels cover work in
            // progress. Unlike onDestroy, this also marks a saving loader as cancelled.
            this.cancelled = true;
            if (this.loader != null) {
                this.loader.cancelState = Playlist.PlaylistLoader.CancelState.CANCELLED;
            }
            if (this.expander != null) {
                this.expander.cancel();
            }
            this.stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * commit writes synchronously, so getStatus called from another component reflects the new
     * value once this returns.
     */
    private void setStatus(PlaylistStatus playlistStatus) {
        this.status = playlistStatus;
        this.saveStatus(PREF_STATUS, playlistStatus);
    }

    /**
     * These helpers read the persisted status rather than the field, so any component with a
     * context can query it.
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = getStatus(contextWrapper);
        return playlistStatus == PlaylistStatus.LOADING || playlistStatus == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = getStatus(contextWrapper);
        return playlistStatus == PlaylistStatus.SAVING || playlistStatus == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = getStatus(contextWrapper);
        return playlistStatus == PlaylistStatus.EXPANDING;
    }

    private void saveStatus(String key, PlaylistStatus playlistStatus) {
        SharedPreferences sharedPreferences = this.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString(key, playlistStatus.name());
                editor.commit();
            }
        }
    }

    /**
     * Error broadcasts always carry the current status name, which tells the receiver which phase
     * failed or was cancelled. The file name and id are added only when they are non-null.
     */
    private void broadcastError(String fileName, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(ACTION_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, this.status.name());
        if (fileName != null) {
            intent.putExtra(EXTRA_FILENAME, fileName);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        this.broadcaster.sendBroadcast(intent);
    }

    /**
     * This prefix begins every action string, and the preference file name is the same text
     * without the trailing dot. The EXTRA_ keys use a shorter prefix and do not match it.
     */
    public static String getPrefix() {
        return "com.SelvoTro.Audioplayer_1595925953_945fdb345c.PlaylistManager.";
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns UNKNOWN when the preferences or the key are absent. valueOf throws
     * IllegalArgumentException if the stored name matches no constant.
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        if (sharedPreferences != null && sharedPreferences.contains(PREF_STATUS)) {
            playlistStatus = PlaylistStatus.valueOf(sharedPreferences.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return playlistStatus;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Returns a playlist only when the load succeeded and passed the age check. Otherwise it
     * returns null, with the status set to STALE, NOT_FOUND or ERROR_LOADING.
     */
    private Playlist loadPlaylist(String fileName, long maxAge) {
        this.loader = new Playlist.PlaylistLoader();
        Playlist playlist = null;
        if (this.loader != null) {
            PlaylistStatus playlistStatus;
            try {
                // The clock is read before loading, so the age is measured from when the request
                // started, not from when the slow file read finished.
                long now = System.currentTimeMillis();
                this.loader.load(this, fileName);
                // A cancelled or failed load returns null with ERROR_LOADING, which onHandleIntent
                // turns into CANCELLED_LOADING on a cancel.
                if (!this.loader.isCancelled() && !this.loader.hasFailed()) {
                    // Example: with maxAge 86,400,000 and a timestamp 90,000,000 ms before now,
                    // age is 90,000,000, which exceeds maxAge, so the result is STALE.
                    long age = now - this.loader.timestamp;
                    // A positive maximum age rejects files that are too old or dated in the future
                    if (maxAge > 0L && (age < 0L || age > maxAge)) {
                        this.setStatus(PlaylistStatus.STALE);
                        return playlist;
                    }
                    playlist = this.loader.getPlaylist(this);
                    this.setStatus(PlaylistStatus.FRESH);
                    // AudioService hears about the playlist before onHandleIntent checks for a
                    // cancel, so it may be told of a load that is then reported as cancelled.
                    AudioService.onPlaylistLoaded(playlist);
                } else {
                    this.setStatus(PlaylistStatus.ERROR_LOADING);
                }
                return playlist;
            }
            catch (FileNotFoundException fileNotFoundException) {
                playlistStatus = PlaylistStatus.NOT_FOUND;
            }
            catch (IOException iOException) {
                iOException.printStackTrace();
                playlistStatus = PlaylistStatus.ERROR_LOADING;
            }
            this.setStatus(playlistStatus);
        }
        return playlist;
    }

    private void savePlaylist(Playlist playlist, String fileName) {
        if (playlist != null && fileName != null && !"".equals(fileName)) {
            this.setStatus(PlaylistStatus.SAVING);
            // The new loader is stored in the field so that cancel and onDestroy can reach it. Any
            // invalid argument or IOException falls through to ERROR_SAVING and an error broadcast
            // carrying the file name.
            this.loader = new Playlist.PlaylistLoader(playlist);
            Playlist.PlaylistLoader playlistLoader = this.loader;
            if (playlistLoader == null) {
                return;
            }
            try {
                this.loader.save(this, fileName);
                this.setStatus(PlaylistStatus.SAVED);
                this.broadcastSaved(fileName);
                return;
            }
            catch (IOException iOException) {
                iOException.printStackTrace();
            }
        }
        this.setStatus(PlaylistStatus.ERROR_SAVING);
        this.broadcastError(fileName, null);
    }

    private void broadcastSaved(String fileName) {
        Intent intent = new Intent();
        intent.setAction(ACTION_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, fileName);
        this.broadcaster.sendBroadcast(intent);
    }
}
