/*
 * Background service that loads, expands and saves audio playlists one request at a time on the
 * IntentService worker thread, and reports each outcome through in-process local broadcasts. LOAD
 * reads a saved file and may reject it as stale. EXPAND builds a new playlist from the current one
 * plus four string-array resources and can save the result. SAVE writes the current playlist to a
 * file. Progress goes into a status field that is also written to SharedPreferences, so the static
 * query methods can read it from any component, and a CANCEL intent is caught before queuing to
 * stop the running loader or expander.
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

public class Audioplayer_1595925955_0ca818d7a2_PlaylistManager extends IntentService {
    // Actions handled by this service
    private static final String ACTION_LOAD =
            "com.SelvoTro.Audioplayer_1595925955_0ca818d7a2.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND =
            "com.SelvoTro.Audioplayer_1595925955_0ca818d7a2.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE =
            "com.SelvoTro.Audioplayer_1595925955_0ca818d7a2.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL =
            "com.SelvoTro.Audioplayer_1595925955_0ca818d7a2.PlaylistManager.action.CANCEL";

    /**
     * Broadcasts go through LocalBroadcastManager, so only receivers in this process get them.
     * NOT_LOADED and ERROR carry the status name under STATUS_EXTRA.
     */
    private static final String ACTION_PLAYLIST_LOADED =
            "com.SelvoTro.Audioplayer_1595925955_0ca818d7a2.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String ACTION_PLAYLIST_NOT_LOADED =
            "com.SelvoTro.Audioplayer_1595925955_0ca818d7a2.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String ACTION_PLAYLIST_EXPANDED=
            "com.SelvoTro.Audioplayer_1595925955_0ca818d7a2.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String ACTION_PLAYLIST_SAVED=
            "com.SelvoTro.Audioplayer_1595925955_0ca818d7a2.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String ACTION_ERROR =
            "com.SelvoTro.Audioplayer_1595925955_0ca818d7a2.PlaylistManager.broadcast.ERROR";

    /**
     * FILE_NAME_EXTRA is read from requests and echoed back in the outcome broadcasts.
     */
    private static final String STATUS_EXTRA =
            "com.SelvoTro.PlaylistManager.extra.STATUS";
    private static final String FILE_NAME_EXTRA =
            "com.SelvoTro.PlaylistManager.extra.FILENAME";
    private static final String PLAYLIST_ID =
            "com.SelvoTro.PlaylistManager.extra.PLAYLIST_ID";
    private static final String MAX_PLAYLIST_AGE_MILLISECS =
            "com.SelvoTro.PlaylistManager.extra.MAX_AGE_MILLISECS";
    /**
     * Each of the four ANCESTOR_* extras holds the integer id of a string-array resource, and a
     * missing extra reads as 0.
     */
    private static final String ANCESTOR_PLAYLIST_RESOURCE_FILES =
            "com.SelvoTro.PlaylistManager.extra.FILES_RES_ID";
    private static final String ANCESTOR_PLAYLIST_RESOURCE_TITLES =
            "com.SelvoTro.PlaylistManager.extra.TITLES_RES_ID";
    private static final String ANCESTOR_PLAYLIST_RESOURCE_DESCRIPTIONS =
            "com.SelvoTro.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String ANCESTOR_PLAYLIST_RESOURCE_TRACK_TYPES =
            "com.SelvoTro.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String SAVE_AFTER_EXPANDING =
            "com.SelvoTro.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Name of the SharedPreferences file that holds the persisted status under STATUS_KEY.
     */
    private static final String PREFS_NAME =
            "com.SelvoTro.Audioplayer_1595925955_0ca818d7a2.PlaylistManager";
    private static final String STATUS_KEY = "STATUS";

    /**
     * Static, so it outlives a single request and is what getCurrentPlaylist returns. LOAD and
     * EXPAND replace it, EXPAND reads it as its ancestor, and SAVE writes it.
     */
    private static Playlist currentPlaylist = null;

    /**
     * Written on the worker thread and read in onDestroy on the main thread, hence volatile.
     * broadcastError and the NOT_LOADED broadcast send its value, so it must be set before they
     * are sent.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Used for both loading and saving, which is why onDestroy leaves it alone while status is
     * SAVING. onStartCommand may mark it cancelled from the main thread.
     */
    private volatile Playlist.PlaylistLoader loader = null;
    private volatile Playlist.PlaylistExpander expander = null;
    /**
     * Only ever set to true, so after one CANCEL every later LOAD in this instance reports
     * CANCELLED_LOADING and every EXPAND stops early.
     */
    private volatile boolean cancelled = false;
    /**
     * Assigned in onCreate, which the service lifecycle runs before any onHandleIntent call that
     * broadcasts.
     */
    private LocalBroadcastManager broadcastManager = null;

    static Intent getLoadIntent(Context context, String playlistFileName) {
        // A maximum age of 0 loads the saved playlist regardless of its age.
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1595925955_0ca818d7a2_PlaylistManager.class);
        intent.putExtra(FILE_NAME_EXTRA, playlistFileName);
        intent.putExtra(MAX_PLAYLIST_AGE_MILLISECS, 0L);
        return intent;
    }

    public static String getPrefix() {
        return PREFS_NAME + '.';
    }

    /**
     * Returns null when the playlist is stale, missing, unreadable or cancelled. If the loader
     * cancels or reports its own error without throwing, status is ERROR_LOADING, which the
     * caller turns into CANCELLED_LOADING on a cancel.
     */
    private Playlist loadPlaylist(String playlistFileName, long maxAgeMillis) {
        loader = new Playlist.PlaylistLoader();
        Playlist playlist = null;
        if (null != loader) {
            try {
                // The clock is read before loading, so the time spent reading the file does not
                // count towards the age.
                long now = System.currentTimeMillis();
                loader.load(this, playlistFileName);
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    long age = now - loader.timestamp;
                    // A maxAgeMillis of 0 or less turns the age check off. Example: with 86400000
                    // ms and a timestamp 90000000 ms before now, the age exceeds the limit and the
                    // status is STALE. A timestamp later than now gives a negative age, which is
                    // also STALE.
                    if (maxAgeMillis > 0L &&
                            (age < 0 || age > maxAgeMillis)) {
                        setStatus(PlaylistStatus.STALE);
                    }
                    else {
                        // Only a fresh playlist is built and passed to AudioService, and this
                        // happens before the caller checks for a cancel. A stale one is returned
                        // as null.
                        playlist = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(playlist);
                    }
                }
                else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            }
            catch (FileNotFoundException fnf) {
                // This catch must come before the IOException one because FileNotFoundException is
                // its subclass. A missing file maps to NOT_FOUND rather than ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Reads the persisted copy, so it works from any component's context. An absent key yields
     * UNKNOWN, and valueOf throws IllegalArgumentException if the stored string names no
     * PlaylistStatus constant.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME,
                                                               Context.MODE_PRIVATE);
        if (null != prefs && prefs.contains(STATUS_KEY)) {
            status = PlaylistStatus.valueOf(prefs.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
        }
        return (status);
    }

    private void putStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (null != prefs) {
            SharedPreferences.Editor editor = prefs.edit();
            if (null != editor) {
                editor.putString(key, status.name());
                // commit writes synchronously, so a getStatus call made after setStatus returns
                // sees the new value.
                editor.commit();
            }
        }
    }

    /**
     * Keeps the in-memory field used by the broadcasts in step with the persisted copy used by the
     * static queries.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        putStatus(STATUS_KEY, status);
    }

    private void broadcastSaved(String fileName) {
        Intent intent = new Intent();
        intent.setAction(ACTION_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(FILE_NAME_EXTRA, fileName);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * The current status is the error reason. A null file name or playlist id is left out of the
     * intent instead of being put as a null extra.
     */
    private void broadcastError(String fileName, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(ACTION_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(STATUS_EXTRA, status.name());
        if (null != fileName) {
            intent.putExtra(FILE_NAME_EXTRA, fileName);
        }
        if (null != playlistId) {
            intent.putExtra(PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * The name passed to super becomes the name of the IntentService worker thread.
     */
    public Audioplayer_1595925955_0ca818d7a2_PlaylistManager() {
        super("Audioplayer_1595925955_0ca818d7a2_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * EXPANDING counts as loading too, so callers see a busy state during either phase.
     */
    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus playlistStatus = getStatus(context);
        return (playlistStatus == PlaylistStatus.LOADING ||
                playlistStatus == PlaylistStatus.EXPANDING);
    }

    static boolean isExpanding(ContextWrapper context) {
        return (getStatus(context) == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus playlistStatus = getStatus(context);
        return (playlistStatus == PlaylistStatus.SAVING ||
                playlistStatus == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * Runs on the main thread, possibly while onHandleIntent is still working, and it only flags
     * the workers. The loader is not cancelled during SAVING, so an in-progress save can finish.
     */
    @Override
    public void onDestroy() {
        if (status != PlaylistStatus.SAVING &&
                null != loader &&
                (loader.isRunning() || loader.isPending())) {
            loader.cancelState = Playlist.PlaylistLoader.CancelState.CANCELLED;
        }
        if (null != expander &&
                (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is persisted before any check, so isLoading is true for the whole
                // request until a final status replaces it.
                setStatus(PlaylistStatus.LOADING);
                final String playlistFileName = intent.getStringExtra(FILE_NAME_EXTRA);
                // A request without the extra gets a one-day limit of 86400000 ms. Intents built
                // by getLoadIntent carry 0 instead.
                final long maxPlaylistAge =
                        intent.getLongExtra(MAX_PLAYLIST_AGE_MILLISECS, 86400000L);
                if (null == playlistFileName || "".equals(playlistFileName)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(playlistFileName, null);
                }
                else {
                    final Playlist playlist = loadPlaylist(playlistFileName, maxPlaylistAge);
                    // The cancel check runs after loading and overrides whatever status
                    // loadPlaylist set, even FRESH.
                    if (cancelled || (null != loader && loader.isCancelled()) ||
                            (null != expander && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(playlistFileName, null);
                    }
                    else if (null != playlist) {
                        if (null != playlist) {
                            Intent loadedIntent = new Intent();
                            loadedIntent.setAction(ACTION_PLAYLIST_LOADED);
                            loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The playlist becomes the shared current playlist before the
                            // broadcast, so a receiver that calls getCurrentPlaylist sees it.
                            currentPlaylist = playlist;
                            loadedIntent.putExtra(FILE_NAME_EXTRA, playlistFileName);
                            loadedIntent.putExtra(PLAYLIST_ID, playlist.id);
                            broadcastManager.sendBroadcast(loadedIntent);
                        }
                    }
                    else {
                        Intent notLoadedIntent = new Intent();
                        notLoadedIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
                        notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Carries the reason: STALE, NOT_FOUND or ERROR_LOADING.
                        notLoadedIntent.putExtra(STATUS_EXTRA, status.name());
                        notLoadedIntent.putExtra(FILE_NAME_EXTRA, playlistFileName);
                        broadcastManager.sendBroadcast(notLoadedIntent);
                    }
                }
            }
            else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // The static field is read once, so the ancestor stays fixed even though this
                // request later replaces currentPlaylist.
                final Playlist ancestorPlaylist = currentPlaylist;
                if (null != ancestorPlaylist) {
                    // Captured before expanding, so cancel and error broadcasts report the
                    // ancestor's id.
                    String playlistId = ancestorPlaylist.id;
                    final int filesResourceId = intent.getIntExtra(ANCESTOR_PLAYLIST_RESOURCE_FILES, 0);
                    final int titlesResourceId = intent.getIntExtra(ANCESTOR_PLAYLIST_RESOURCE_TITLES, 0);
                    final int descriptionsResourceId = intent.getIntExtra(ANCESTOR_PLAYLIST_RESOURCE_DESCRIPTIONS, 0);
                    final int trackTypesResourceId = intent.getIntExtra(ANCESTOR_PLAYLIST_RESOURCE_TRACK_TYPES, 0);

                    final String playlistFileName = intent.getStringExtra(FILE_NAME_EXTRA);
                    // Only an exact empty name disables saving here. A null name passes this test,
                    // and savePlaylist then reports ERROR_SAVING.
                    boolean saveAfterExpand = (false == "".equals(playlistFileName) &&
                            intent.getBooleanExtra(SAVE_AFTER_EXPANDING, false));
                    Playlist playlist = null;
                    // A cancel that arrived earlier ends the request before any resource is read.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, ancestorPlaylist.id);
                        return;
                    }
                    else if (null != ancestorPlaylist)
                    {
                        Resources resources = getResources();
                        if (null != resources) {
                            expander = new Playlist.PlaylistExpander(ancestorPlaylist.id, ancestorPlaylist.name);
                            if (null != expander) {
                                // Each id must name a string-array resource, or getStringArray
                                // throws Resources.NotFoundException. The ancestor's source file,
                                // base URL, version and flags are copied onto the expander before
                                // expand runs.
                                String[] files = resources.getStringArray(filesResourceId);
                                String[] titles = resources.getStringArray(titlesResourceId);
                                String[] descriptions = resources.getStringArray(descriptionsResourceId);
                                String[] trackTypes = resources.getStringArray(trackTypesResourceId);
                                expander.sourceFile = ancestorPlaylist.sourceFile;
                                expander.baseUrl = ancestorPlaylist.baseUrl;
                                expander.version = ancestorPlaylist.version;
                                expander.flags = ancestorPlaylist.flags;
                                playlist = expander.expand(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    // The expander's cancel flag wins over a built playlist, so a playlist
                    // finished just as a cancel arrived is dropped.
                    if (null != expander && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                    else if (null != playlist) {
                        // On success the order is: persist EXPANDED, notify AudioService, replace
                        // the current playlist, broadcast, then optionally save. Saving moves the
                        // status on to SAVING and then to SAVED or ERROR_SAVING.
                        setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(playlist);
                        if (null != playlist) {
                            Intent expandedIntent = new Intent();
                            expandedIntent.setAction(ACTION_PLAYLIST_EXPANDED);
                            expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = playlist;
                            expandedIntent.putExtra(PLAYLIST_ID, playlist.id);
                            broadcastManager.sendBroadcast(expandedIntent);
                        }
                        if (saveAfterExpand) {
                            savePlaylist(playlist, playlistFileName);
                        }
                    }
                    else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
                else {
                    // There is no current playlist to expand from, so no id is reported.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if (ACTION_SAVE.equals(action)) {
                // Saves whatever playlist is current when this request is handled, which may have
                // been set by an earlier LOAD or EXPAND in the queue.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra(FILE_NAME_EXTRA));
            }
        }
    }

    /**
     * A null playlist, a null or empty name, or an IOException all fall through to ERROR_SAVING,
     * with the file name included in the broadcast.
     */
    private void savePlaylist(Playlist playlist, String playlistFileName) {
        if (null != playlist && null != playlistFileName && !"".equals(playlistFileName)) {
            setStatus(PlaylistStatus.SAVING);
            // Replacing the loader field means that onDestroy and onStartCommand now act on this
            // saving loader.
            loader = new Playlist.PlaylistLoader(playlist);
            if (null == loader) {
                return;
            }
            try {
                loader.save(this, playlistFileName);
                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(playlistFileName);
                // Returning here skips the error tail below, which every other path reaches.
                return;
            }
            catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(playlistFileName, null);
    }

    /**
     * Runs on the main thread, so a CANCEL takes effect while a long request runs on the worker.
     * The intent is still passed to super and queued, where onHandleIntent ignores it, and
     * stopSelf leads to onDestroy.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (null != intent &&
                ACTION_CANCEL.equals(intent.getAction())) {
                cancelled = true;
            if (null != loader) {
                loader.cancelState = Playlist.PlaylistLoader.CancelState.CANCELLED;
            }
            if (null != expander) {
                expander.cancel();
            }
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
