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
 * Handles load, expand and save intents one at a time on the IntentService worker thread. Each
 * status change is also written to shared preferences, so the static queries can read the last
 * state from any context. Results go out as local broadcasts whose actions start with
 * getActionPrefix().
 */
public class Audioplayer_1595925949_3eeaca9cfb_PlaylistManager extends IntentService {
    /**
     * Preferences name, also the base of the broadcast action prefix.
     */
    private static final String TAG = "com.SelvoTro.Audioplayer_1595925949_3eeaca9cfb.PlaylistManager";
    /**
     * Joined to TAG, this gives actions such as TAG + "." + "broadcast.ERROR".
     */
    private static final String ACTION_PREFIX = ".";
    private static final String PREF_STATUS = "STATUS";

    private static final String ACTION_LOAD = "com.SelvoTro.Audioplayer_1595925949_3eeaca9cfb.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.SelvoTro.Audioplayer_1595925949_3eeaca9cfb.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.SelvoTro.Audioplayer_1595925949_3eeaca9cfb.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.SelvoTro.Audioplayer_1595925949_3eeaca9cfb.PlaylistManager.action.CANCEL";

    /**
     * Broadcast action suffixes, appended to the action prefix.
     */
    private static final String BCAST_PLAYLIST_SAVED = "broadcast.PLAYLIST_SAVED";
    private static final String BCAST_ERROR = "broadcast.ERROR";
    private static final String BCAST_PLAYLIST_LOADED = "broadcast.PLAYLIST_LOADED";
    private static final String BCAST_PLAYLIST_NOT_LOADED = "broadcast.PLAYLIST_NOT_LOADED";
    private static final String BCAST_PLAYLIST_EXPANDED = "broadcast.PLAYLIST_EXPANDED";

    private static final String EXTRA_FILENAME = "com.SelvoTro.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE = "com.SelvoTro.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_STATUS = "com.SelvoTro.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.SelvoTro.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_FILES_RES_ID = "com.SelvoTro.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.SelvoTro.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCS_RES_ID = "com.SelvoTro.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TYPES_RES_ID = "com.SelvoTro.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER = "com.SelvoTro.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Default maximum playlist age: one day in milliseconds.
     */
    private static final long DEFAULT_MAX_PLAYLIST_AGE = 86400000L;

    /**
     * When set, this is the working instance of the playlist loader.
     */
    private volatile Playlist.PlaylistLoader loader;
    /**
     * When set, this is the working instance of the playlist expander.
     */
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Used to broadcast events.
     */
    private LocalBroadcastManager broadcastManager;
    /**
     * Playlist currently being loaded, expanded or saved.
     */
    private static Playlist currentPlaylist;
    /**
     * Tracks the playlist's status. Defaults to unknown status.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * When set, signifies we should interrupt our current action.
     */
    private volatile boolean cancelled;

    /**
     * Creates the service with a named worker thread.
     */
    public Audioplayer_1595925949_3eeaca9cfb_PlaylistManager() {
        // Names the worker thread. Queued intents are handled one after another on it, never in
        // parallel.
        super("Audioplayer_1595925949_3eeaca9cfb_PlaylistManager");
    }

    /**
     * Gets a new intent for loading a playlist.
     *
     * @param context the context
     * @param file    the playlist file name
     */
    static Intent createLoadIntent(final Context context, final String file) {
        Intent intent = new Intent(ACTION_LOAD, null, context,
                Audioplayer_1595925949_3eeaca9cfb_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, file);
        // A max age of 0 turns off the staleness check in loadPlaylist, so an existing file of any
        // age is loaded.
        intent.putExtra(EXTRA_MAX_AGE, 0L);

        return intent;
    }

    /**
     * Loads the playlist for use.
     *
     * @param filename      the filename
     * @param maxAgeMillisec the playlist file max age in milliseconds
     * @return the playlist object if found, null otherwise
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMillisec) {
        // Returns null when the file is stale, missing, cancelled, failed or unreadable. The
        // cancelled and failed cases set ERROR_LOADING; the caller turns a cancelled one into
        // CANCELLED_LOADING.
        Playlist playlist = null;
       this.loader = new Playlist.PlaylistLoader();

        if (null != this.loader) {
            try {
                // Taken before the load, so a file modified during or after the load gives a
                // negative age.
                long currentTime = System.currentTimeMillis();
                this.loader.load(this, filename);

                if ((!this.loader.isCancelled()) && (!this.loader.hasFailed())) {
                    long age = currentTime - this.loader.timestamp;
                    // A max age of 0 or less skips the check. A negative age counts as stale.
                    // Example: with a max of 86400000 ms, a file written 25 hours ago has age
                    // 90000000 and is STALE.
                    if ((maxAgeMillisec > 0) && ((age < 0L) || (age > maxAgeMillisec))) {
                        this.setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = this.loader.getPlaylist(this);
                        this.setStatus(PlaylistStatus.FRESH);
                        // AudioService hears about the playlist before the loaded broadcast goes
                        // out.
                        AudioService.onPlaylistLoaded(playlist);
                    }
                } else {
                    this.setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                this.setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                this.setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Returns the last status of the service with playlist operations.
     *
     * @param context the context
     * @return the playlist status
     */
    static PlaylistStatus getStatus(final ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        // Reads the same private preferences file that storeStatus writes, so any component's
        // context sees the service's last status.
        SharedPreferences prefs = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);

        if ((null != prefs) && (prefs.contains(PREF_STATUS))) {
            // A stored string that matches no PlaylistStatus constant makes valueOf throw
            // IllegalArgumentException.
            status = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS,
                    PlaylistStatus.UNKNOWN.name()));
        }

        return status;
    }

    /**
     * Returns action prefix for broadcasts.
     *
     * @return the full action prefix
     */
    public static String getActionPrefix() {
        return TAG + ACTION_PREFIX;
    }

    /**
     * Stores the actual playlist currently in use.
     *
     * @param playlist the current playlist
     */
    static void setCurrentPlaylist(final Playlist playlist) {
        // Static, so it is shared by every instance. onHandleIntent also replaces it after a
        // successful load or expand.
        currentPlaylist = playlist;
    }

    /**
     * Sets the current playlist status and stores it in preferences.
     *
     * @param status the new status
     */
    private void setStatus(final PlaylistStatus status) {
        // The field feeds the status extra of broadcasts. The preference copy serves the static
        // queries.
        this.status = status;
        this.storeStatus(PREF_STATUS, status);
    }

    /**
     * Stores a playlist operation status code in preferences.
     *
     * @param key    the preferences key (a constant)
     * @param status the status to store
     */
    private void storeStatus(final String key, final PlaylistStatus status) {
        SharedPreferences prefs = this.getSharedPreferences(TAG, Context.MODE_PRIVATE);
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
     * Saves the playlist to storage.
     *
     * @param playlist the playlist to save
     * @param filename the playlist file name
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
        // A null playlist, or a null or empty file name, gives ERROR_SAVING and an error
        // broadcast. In that case nothing is written.
        boolean isPlaylistIncomplete = null == playlist;
        boolean isFilenameIncomplete = (null == filename) ||("".equals(filename));

        if ((isPlaylistIncomplete) || (isFilenameIncomplete)) {
            this.setStatus(PlaylistStatus.ERROR_SAVING);
            this.broadcastError(filename, null);
        } else {
            this.setStatus(PlaylistStatus.SAVING);
            // Replaces the loader field, so a later cancel request acts on this saving loader.
            this.loader = new Playlist.PlaylistLoader(playlist);

            if (null == this.loader) {
                return;
            }

            try {
                this.loader.save(this,filename);
                setStatus(PlaylistStatus.SAVED);
                this.broadcastSaved(filename);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                this.broadcastError(filename, null);
            }
        }
    }

    /**
     * Broadcasts that a playlist was saved.
     *
     * @param file filename of playlist
     */
    private void broadcastSaved(final String file) {
        Intent intent = new Intent();
        intent.setAction(getActionPrefix() + BCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, file);

        this.broadcastManager.sendBroadcast(intent);
    }

    /**
     * Broadcast that an error occurred.
     *
     * @param file filename of playlist
     * @param id   playlist ID
     */
    private void broadcastError(final String file, final String id) {
        Intent intent = new Intent();
        intent.setAction(getActionPrefix() + BCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Carries the current status so receivers can tell which operation failed and why. The
        // file name and id are added only when non-null.
        intent.putExtra(EXTRA_STATUS, this.status.name());

        if (null != file) {
            intent.putExtra(EXTRA_FILENAME, file);
        }

        if (null != id) {
            intent.putExtra(EXTRA_PLAYLIST_ID, id);
        }

        this.broadcastManager.sendBroadcast(intent);
    }

    /**
     * Returns the current playlist.
     *
     * @return the current playlist
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Checks the presence of the "expanding" status code.
     *
     * @param context the context
     * @return true if expanding playlist, false otherwise
     */
    static boolean isExpanding(final ContextWrapper context) {
        PlaylistStatus status = Audioplayer_1595925949_3eeaca9cfb_PlaylistManager.getStatus(context);
        return status.equals(PlaylistStatus.EXPANDING);
    }

    /**
     * Checks the presence of the "loading" or "expanding" status code.
     *
     * @param context the context
     * @return true if loading or expanding playlist, false otherwise
     */
    static boolean isLoading(final ContextWrapper context) {
        PlaylistStatus status = Audioplayer_1595925949_3eeaca9cfb_PlaylistManager.getStatus(context);
        // EXPANDING also counts as loading. isSaving treats it the same way.
        return  (status.equals(PlaylistStatus.LOADING)) ||
                (status.equals(PlaylistStatus.EXPANDING));
    }

    /**
     * Checks the presence of the "saving" or "expanding" status code.
     *
     * @param context the context
     * @return true if saving or expanding playlist, false otherwise
     */
    static boolean isSaving(final ContextWrapper context) {
        PlaylistStatus status = Audioplayer_1595925949_3eeaca9cfb_PlaylistManager.getStatus(context);
        return  (status.equals(PlaylistStatus.SAVING)) ||
                (status.equals(PlaylistStatus.EXPANDING));
    }

    /**
     * Sets up the broadcaster.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // Must be set before any intent is handled, because every broadcast method uses it.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * Ensures cancellation of background activity.
     */
    @Override
    public void onDestroy() {
        // While SAVING, the loader is not cancelled, so a save in progress runs to completion.
        if ((this.status != PlaylistStatus.SAVING) && (null != this.loader)
                && ((this.loader.isPending()) || (this.loader.isRunning()))) {
            this.loader.cancelState = Playlist.PlaylistLoader.CancelState.CANCELLED;
        }

        if ((null != this.expander) && ((this.expander.isPending()) ||
                (this.expander.isRunning()))) {
            this.expander.cancel();
        }

        super.onDestroy();
    }

    /**
     * Loads, expands or saves a playlist.
     *
     * @param intent intent, which identifies the action to take
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                this.setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Without the extra, the one-day default applies. Intents from createLoadIntent
                // always carry 0.
                final long maxAgeMillisec = intent.getLongExtra(EXTRA_MAX_AGE,
                        DEFAULT_MAX_PLAYLIST_AGE);

                if ((null != filename) && (!"".equals(filename))) {
                    Playlist playlist = this.loadPlaylist(filename, maxAgeMillisec);
                    boolean isLoaderLoading = (null != this.loader) && (this.loader.isCancelled());
                    boolean isExpanderExpanding = (null != this.expander) &&
                            (this.expander.isCancelled());

                    // Cancellation is tested before the null check, so a cancelled load reports
                    // CANCELLED_LOADING and not PLAYLIST_NOT_LOADED.
                    if ((this.cancelled) || (isLoaderLoading) || (isExpanderExpanding)) {
                        this.setStatus(PlaylistStatus.CANCELLED_LOADING);
                        this.broadcastError(filename, null);
                    } else if (null == playlist) {
                        Intent bcast = new Intent();
                        bcast.setAction(getActionPrefix() + BCAST_PLAYLIST_NOT_LOADED);
                        bcast.addCategory(Intent.CATEGORY_DEFAULT);
                        // Tells receivers why nothing loaded, for example STALE, NOT_FOUND or
                        // ERROR_LOADING.
                        bcast.putExtra(EXTRA_STATUS, this.status.name());
                        bcast.putExtra(EXTRA_FILENAME, filename);

                        this.broadcastManager.sendBroadcast(bcast);
                    } else {
                        Intent bcast = new Intent();
                        bcast.setAction(getActionPrefix() + BCAST_PLAYLIST_LOADED);
                        bcast.addCategory(Intent.CATEGORY_DEFAULT);

                        // The current playlist is replaced only when a load succeeds and was not
                        // cancelled.
                        currentPlaylist = playlist;
                        bcast.putExtra(EXTRA_FILENAME, filename);
                        bcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

                        this.broadcastManager.sendBroadcast(bcast);
                    }
                } else {
                    this.setStatus(PlaylistStatus.ERROR_LOADING);
                    this.broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                this.setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = null;
                // Expansion always starts from the current playlist. With none set, it ends in
                // ERROR_EXPANDING and an error broadcast with no id.
                Playlist beforePlaylist = currentPlaylist;
                String beforeId = null;

                if (null != beforePlaylist) {
                    beforeId = beforePlaylist.id;
                    // A missing resource id extra defaults to 0. getStringArray(0) then throws
                    // Resources.NotFoundException.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descsResId = intent.getIntExtra(EXTRA_DESCS_RES_ID, 0);
                    int typesResId = intent.getIntExtra(EXTRA_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Saving after expansion requires the flag and a non-empty file name. A null
                    // file name still passes here and ends in ERROR_SAVING.
                    boolean saveAfter = (!"".equals(filename)) &&
                            (intent.getBooleanExtra(EXTRA_SAVE_AFTER, false));

                    if (this.cancelled) {
                        this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        this.broadcastError(null, beforePlaylist.id);
                        return;
                    } else if (null != beforePlaylist) {
                        Resources resources = this.getResources();
                        if (null != resources) {
                            this.expander = new Playlist.PlaylistExpander(beforePlaylist.id,
                                    beforePlaylist.name);
                            if (null != this.expander) {
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descs = resources.getStringArray(descsResId);
                                String[] types = resources.getStringArray(typesResId);
                                // Metadata is copied from the current playlist. The tracks come
                                // from the four string arrays.
                                this.expander.description = beforePlaylist.description;
                                this.expander.category = beforePlaylist.category;
                                this.expander.author = beforePlaylist.author;
                                this.expander.artwork = beforePlaylist.artwork;
                                playlist = this.expander.expand(files, titles, descs, types)
                                        .build();
                            }
                        }
                    }

                    // A cancelled expander wins over a built playlist. The result is then
                    // discarded with CANCELLED_EXPANDING.
                    if ((null != this.expander) && (this.expander.isCancelled())) {
                        this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        this.broadcastError(null, beforeId);
                    } else if (null != playlist) {
                        this.setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(playlist);

                        if (null != playlist) {
                            Intent bcast = new Intent();
                            bcast.setAction(getActionPrefix() + BCAST_PLAYLIST_EXPANDED);
                            bcast.addCategory(Intent.CATEGORY_DEFAULT);

                            currentPlaylist = playlist;
                            bcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

                            this.broadcastManager.sendBroadcast(bcast);
                        }

                        // Runs after the expanded broadcast, so the status moves from EXPANDED to
                        // SAVING, then SAVED or ERROR_SAVING.
                        if (saveAfter) {
                            this.savePlaylist(playlist, filename);
                        }
                    } else {
                        this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                        this.broadcastError(null, beforeId);
                    }
                } else {
                    this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                    this.broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                this.setStatus(PlaylistStatus.SAVING);
                // Saves whatever playlist is current. If there is none, the result is
                // ERROR_SAVING.
                Playlist playlist = currentPlaylist;
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                this.savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand
            }
        }
    }

    /**
     * Checks intents for cancellation requests.
     *
     * @param intent  the intent
     * @param flags   start up flags
     * @param startId an ID for this startup request
     * @return result code
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs on the main thread before the intent is queued, so a cancel takes effect while
        // the worker is still busy with an earlier intent.
        if ((null != intent) && (ACTION_CANCEL.equals(intent.getAction()))) {
            this.cancelled = true;
            if (null != this.loader) {
                this.loader.cancelState = Playlist.PlaylistLoader.CancelState.CANCELLED;
            }

            if (null != this.expander) {
                this.expander.cancel();
            }

            // stopSelf() without a start id stops the service even with intents still queued.
            // onDestroy then cancels any pending or running expander.
            this.stopSelf();
        }

        // The cancel intent is still queued, and onHandleIntent does nothing with it.
        return super.onStartCommand(intent, flags, startId);
    }
}
