/*
 * A load intent names a file. A fresh result becomes the static currentPlaylist that the screen's
 * setCurrentPlaylist and currentPlaylist reach. An expand intent rebuilds that playlist from four
 * string-array resources and can chain a save of the result. A cancel intent is not queued for
 * work: onStartCommand catches it on the main thread and flags whichever loader or expander is
 * running. Every branch sets a PlaylistStatus before it broadcasts, because the error broadcasts
 * copy that status into their extras.
 */
package com.SelvoTro;

import android.annotation.SuppressLint;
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
 * Runs load, save, expand and cancel requests one intent at a time on the IntentService worker
 * thread. Status is mirrored to shared preferences so the static getters can read it without an
 * instance, and results go out as local broadcasts.
 */
public class Audioplayer_1595925949_f5298b6d78_PlaylistManager extends IntentService {
    /**
     * Every action and broadcast name starts with this prefix, and getActionPrefix hands it to the
     * screen. The extra keys below use a shorter prefix without the screen id.
     */
    private static final String ACTION_PREFIX = "com.SelvoTro.Audioplayer_1595925949_f5298b6d78.PlaylistManager.";
    private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    private static final String EXTRA_FILENAME = "com.SelvoTro.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_FILES_RES_ID = "com.SelvoTro.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.SelvoTro.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.SelvoTro.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.SelvoTro.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.SelvoTro.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.SelvoTro.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_STATUS = "com.SelvoTro.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.SelvoTro.PlaylistManager.extra.PLAYLIST_ID";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";
    /**
     * This is the name of the preferences file. PREF_STATUS is its only key, and it holds a
     * PlaylistStatus name.
     */
    private static final String PREF_TAG = "com.SelvoTro.Audioplayer_1595925949_f5298b6d78.PlaylistManager";
    private static final String PREF_STATUS = "STATUS";
    /**
     * Shared across the process. It is replaced only after a successful load or expand, and save
     * and expand read it.
     */
    private static Playlist currentPlaylist;
    /**
     * These fields are volatile because onStartCommand and onDestroy run on the main thread while
     * onHandleIntent runs on the worker thread.
     */
    private volatile Playlist.PlaylistLoader playlistLoader;
    private volatile Playlist.PlaylistExpander playlistExpander;
    private volatile boolean cancelled;
    /**
     * Assigned in onCreate. Android runs onCreate before any intent reaches onStartCommand or
     * onHandleIntent, so every broadcast below finds this set.
     */
    private LocalBroadcastManager broadcastManager;
    /**
     * Sent as EXTRA_STATUS in error and not-loaded broadcasts, so set it before broadcasting.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Audioplayer_1595925949_f5298b6d78_PlaylistManager() {
        // IntentService uses this string to name its worker thread.
        super("Audioplayer_1595925949_f5298b6d78_PlaylistManager");
    }

    /**
     * A max age of 0 turns off the staleness check. An intent without this extra gets the 86400000
     * ms (24 h) default in onHandleIntent.
     */
    static Intent createLoadIntent(Context context, String filename) {
        // The explicit component sends the intent to this service, and onHandleIntent matches on
        // the action string.
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1595925949_f5298b6d78_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Returns null on failure, cancellation, staleness or a missing file. A failed load sets
     * ERROR_LOADING, a cancelled one leaves the status to the caller; the other outcomes set their
     * own status.
     */
    private Playlist loadPlaylist(String filename, long max_age_msecs) {
        Playlist playlist = null;
        // A fresh loader is made for each request. It is stored in the field so that
        // onStartCommand and onDestroy can flag it while load is still running.
        playlistLoader = new Playlist.PlaylistLoader();
        if (playlistLoader != null) {
            try {
                // Taken before loading, so age is measured from the start of the request. With
                // timestamp 1000 and start 5000, age is 4000, which is stale when the max is 3000.
                long attempt_load_time = System.currentTimeMillis();
                playlistLoader.load(this, filename);
                // If the loader was cancelled, none of the branches below run. The playlist then
                // stays null, and the status stays LOADING until onHandleIntent sets
                // CANCELLED_LOADING.
                if (!playlistLoader.isCancelled()) {
                    if (playlistLoader.hasFailed()) {
                        playlist = null;
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    } else {
                        long age = attempt_load_time - playlistLoader.timestamp;
                        // A file timestamp in the future gives a negative age and also counts as
                        // stale.
                        if (max_age_msecs > 0L && (age < 0L || age > max_age_msecs)) {
                            setStatus(PlaylistStatus.STALE);
                        } else {
                            playlist = playlistLoader.getPlaylist(this);
                            setStatus(PlaylistStatus.FRESH);
                            // AudioService is told before the caller updates currentPlaylist and
                            // broadcasts.
                            AudioService.onPlaylistLoaded(playlist);
                        }
                    }
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException is a subclass of IOException, so it has to be caught first
                // to give NOT_FOUND rather than ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Reads the persisted status, so it reflects the last setStatus of any instance. A stored name
     * that is no longer an enum constant makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = contextWrapper.getSharedPreferences(PREF_TAG, MODE_PRIVATE);
        // Because contains is checked first, UNKNOWN is returned when no status has ever been
        // written.
        if (prefs != null && prefs.contains(PREF_STATUS)) {
            status = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        // This lets the screen choose the playlist that the next expand or save works on.
        currentPlaylist = playlist;
    }

    /**
     * A null playlist or a null or empty filename gives ERROR_SAVING plus an error broadcast.
     * Otherwise the status goes SAVING, then SAVED or ERROR_SAVING.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        // An empty or null filename is caught here. A null filename goes on to broadcastError,
        // which then leaves the filename extra off.
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            // The wrapping loader replaces the field, so a cancel in onStartCommand would reach
            // it. onDestroy skips it while the status is SAVING.
            playlistLoader = new Playlist.PlaylistLoader(playlist);
            if (playlistLoader == null) {
                return;
            }
            try {
                playlistLoader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
            } catch (IOException e2) {
                e2.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
    }

    /**
     * Updates both the field and the preference. commit() writes synchronously, so the static
     * getters see the new value as soon as this returns.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        putStatusPreference(PREF_STATUS, status);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        // Under intent-filter matching, every category on the intent must be in the receiver's
        // filter, so receivers have to list DEFAULT as well as the action.
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra(EXTRA_FILENAME, filename);
        // The saved broadcast carries only the filename, with no status and no playlist id.
        broadcastManager.sendBroadcast(intent);
    }

    private void putStatusPreference(String name, PlaylistStatus value) {
        SharedPreferences prefs = getSharedPreferences(PREF_TAG, MODE_PRIVATE);
        if (prefs != null) {
            // commit is used on purpose instead of apply, to keep the write synchronous.
            @SuppressLint("CommitPrefEdits") SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(name, value.name());
                editor.commit();
            }
        }
    }

    /**
     * Carries the current status field, so setStatus must come first. A null filename or id is
     * left out of the intent.
     */
    private void broadcastError(String filename, String playlist_id) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlist_id != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist_id);
        }
        broadcastManager.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * These checks go by the persisted status, not by a running instance.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    /**
     * The stored value changes only when the next setStatus runs, and onCreate leaves it as it
     * was.
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override // android.app.Service
    public void onCreate() {
        super.onCreate();
        // Every broadcast in this class goes through this one instance.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override // android.app.Service
    public void onDestroy() {
        // An in-progress save (status SAVING) is left to finish. Only loads and expansions are
        // flagged for cancellation here.
        if (status != PlaylistStatus.SAVING && playlistLoader != null && (playlistLoader.isRunning() || playlistLoader.isPending())) {
            // The cancel state is set directly here, the same way onStartCommand does it.
            playlistLoader.cancelState = Playlist.PlaylistLoader.CancelState.CANCELLED;
        }
        if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {
            playlistExpander.cancel();
        }
        super.onDestroy();
    }

    @Override // android.app.IntentService
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is stored first, so isLoadingOrExpanding reports true from here until
                // the request writes its final status, even for a rejected filename.
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // This default applies only when the extra is absent. createLoadIntent always
                // passes 0.
                long j = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    Playlist loadedPlaylist = loadPlaylist(filename, j);
                    // Cancellation is checked after the load returns, and any of the three flags
                    // wins over a loaded playlist.
                    if (cancelled || (playlistLoader != null && playlistLoader.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (loadedPlaylist != null) {
                        if (loadedPlaylist != null) {
                            Intent intentToBroadcast = new Intent();
                            intentToBroadcast.setAction(BROADCAST_PLAYLIST_LOADED);
                            intentToBroadcast.addCategory("android.intent.category.DEFAULT");
                            // Replaced before the broadcast, so receivers calling
                            // getCurrentPlaylist see the new playlist.
                            currentPlaylist = loadedPlaylist;
                            intentToBroadcast.putExtra(EXTRA_FILENAME, filename);
                            // Receivers get the playlist id and filename, not the playlist object,
                            // which they can fetch with getCurrentPlaylist.
                            intentToBroadcast.putExtra(EXTRA_PLAYLIST_ID, loadedPlaylist.id);
                            broadcastManager.sendBroadcast(intentToBroadcast);
                            return;
                        }
                        return;
                    } else {
                        Intent intentToBroadcast2 = new Intent();
                        intentToBroadcast2.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        intentToBroadcast2.addCategory("android.intent.category.DEFAULT");
                        // The status gives the reason: STALE, NOT_FOUND or ERROR_LOADING.
                        intentToBroadcast2.putExtra(EXTRA_STATUS, status.name());
                        intentToBroadcast2.putExtra(EXTRA_FILENAME, filename);
                        broadcastManager.sendBroadcast(intentToBroadcast2);
                        return;
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // Expands currentPlaylist. With none set, the result is ERROR_EXPANDING and no
                // playlist id is sent.
                setStatus(PlaylistStatus.EXPANDING);
                // The playlist is read once into a local, so a setCurrentPlaylist call during the
                // expand does not change which playlist gets expanded.
                Playlist intermediatePlaylist = currentPlaylist;
                if (intermediatePlaylist != null) {
                    String intermediate_playlist_id = intermediatePlaylist.id;
                    // All four ids are required. 0 is never a valid resource id, and
                    // getStringArray throws Resources.NotFoundException for it.
                    int files_res_id = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titles_res_id = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptions_res_id = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int track_types_res_id = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename2 = intent.getStringExtra(EXTRA_FILENAME);
                    boolean saveAfterExpanding;
                    // A null filename passes this check, and savePlaylist then reports
                    // ERROR_SAVING.
                    if (!"".equals(filename2)) {
                        // Example: filename "a.pls" with the save extra set to true saves after
                        // expanding. Filename "" never saves, even if the extra is true.
                        saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    } else {
                        saveAfterExpanding = false;
                    }
                    Playlist expandedPlaylist = null;
                    // Only the service-wide flag can be checked at this point, because this job's
                    // expander does not exist yet.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, intermediatePlaylist.id);
                        return;
                    } else if (intermediatePlaylist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // The expander goes into the field before expand runs, so a cancel
                            // that arrives meanwhile can reach it.
                            playlistExpander = new Playlist.PlaylistExpander(intermediatePlaylist.id, intermediatePlaylist.name);
                            if (playlistExpander != null) {
                                // All four arrays are read in full before expansion starts, and
                                // they are passed to expand in this order.
                                String[] files = resources.getStringArray(files_res_id);
                                String[] titles = resources.getStringArray(titles_res_id);
                                String[] descriptions = resources.getStringArray(descriptions_res_id);
                                String[] track_types = resources.getStringArray(track_types_res_id);
                                // The metadata not taken by the constructor is copied over so the
                                // expanded playlist keeps it.
                                playlistExpander.description = intermediatePlaylist.description;
                                playlistExpander.category = intermediatePlaylist.category;
                                playlistExpander.author = intermediatePlaylist.author;
                                playlistExpander.version = intermediatePlaylist.version;
                                expandedPlaylist = playlistExpander.expand(files, titles, descriptions, track_types).build();
                            }
                        }
                    }
                    // Cancellation wins over a built playlist, so a cancelled expander never
                    // broadcasts EXPANDED.
                    if (playlistExpander != null && playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, intermediate_playlist_id);
                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService is told before currentPlaylist changes and before the
                        // broadcast, the same order a load uses.
                        AudioService.onPlaylistExpanded(expandedPlaylist);
                        if (expandedPlaylist != null) {
                            Intent intentToBroadcast3 = new Intent();
                            intentToBroadcast3.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            intentToBroadcast3.addCategory("android.intent.category.DEFAULT");
                            currentPlaylist = expandedPlaylist;
                            intentToBroadcast3.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                            broadcastManager.sendBroadcast(intentToBroadcast3);
                        }
                        // The save runs after the broadcast, so the EXPANDED status is then
                        // overwritten by SAVING and SAVED or ERROR_SAVING.
                        if (saveAfterExpanding) {
                            // savePlaylist stores its own loader in playlistLoader, so from here
                            // on a cancel reaches that loader instead.
                            savePlaylist(expandedPlaylist, filename2);
                        }
                    } else {
                        // This branch runs when no playlist was built, for example when
                        // getResources returned null.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, intermediate_playlist_id);
                    }
                } else {
                    // With no playlist to expand, the broadcast carries neither a filename nor an
                    // id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // savePlaylist writes SAVING again or ERROR_SAVING, so this first write covers
                // only the time before that call.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand
            }
        }
    }

    @Override // android.app.Service
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Handled here on the main thread, not in the queue, so it reaches a job that is already
        // running. cancelled stays true for this instance, so a later load or expand it handles is
        // reported as cancelled.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (playlistLoader != null) {
                playlistLoader.cancelState = Playlist.PlaylistLoader.CancelState.CANCELLED;
            }
            if (playlistExpander != null) {
                playlistExpander.cancel();
            }
            // stopSelf asks the system to stop the service, which leads to onDestroy and its
            // cancel checks.
            stopSelf();
        }
        // The cancel intent is still passed on and queued. When onHandleIntent reaches it, it
        // matches ACTION_CANCEL and does nothing.
        return super.onStartCommand(intent, flags, startId);
    }
}
