/*
 * Loads, expands and saves playlists on the IntentService worker thread, and reports each outcome
 * through local broadcasts plus a status name kept in private SharedPreferences. Static helpers
 * build load intents and read that stored status back, so other components can ask whether work is
 * in progress. Loaded or expanded playlists go to AudioService and into the static
 * currentPlaylist, which the expand and save actions then use as their input. Cancel requests are
 * handled in onStartCommand on the main thread, while onHandleIntent runs on the worker, so the
 * fields both touch are volatile and writes on one thread are seen on the other.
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

public class Audioplayer_1595925958_c073bafa09_PlaylistManager extends IntentService {
    private static final String ACTION_LOAD = "com.SelvoTro.Audioplayer_1595925958_c073bafa09.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.SelvoTro.Audioplayer_1595925958_c073bafa09.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.SelvoTro.Audioplayer_1595925958_c073bafa09.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.SelvoTro.Audioplayer_1595925958_c073bafa09.PlaylistManager.action.CANCEL";
    private static final String BROADCAST_PLAYLIST_LOADED = "com.SelvoTro.Audioplayer_1595925958_c073bafa09.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.SelvoTro.Audioplayer_1595925958_c073bafa09.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.SelvoTro.Audioplayer_1595925958_c073bafa09.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = "com.SelvoTro.Audioplayer_1595925958_c073bafa09.PlaylistManager.broadcast.ERROR";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.SelvoTro.Audioplayer_1595925958_c073bafa09.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String EXTRA_FILENAME = "com.SelvoTro.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.SelvoTro.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID = "com.SelvoTro.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.SelvoTro.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.SelvoTro.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.SelvoTro.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.SelvoTro.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_STATUS = "com.SelvoTro.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.SelvoTro.PlaylistManager.extra.PLAYLIST_ID";
    private static final String PREFERENCES_NAME = "com.SelvoTro.Audioplayer_1595925958_c073bafa09.PlaylistManager";
    private static final String PREF_KEY_STATUS = "STATUS";
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms. It is used only when a LOAD intent has no max-age
     * extra, and createLoadIntent always supplies one.
     */
    private static final long DEFAULT_MAX_AGE_MILLISECS = 24 * 60 * 60 * 1000; // 24 hrs
    private LocalBroadcastManager broadcastManager;
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Mirrors the last value setStatus persisted. The broadcast helpers copy its name into
     * EXTRA_STATUS.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set only by onStartCommand when an ACTION_CANCEL intent arrives. It is read after a load and
     * before an expansion begins.
     */
    private volatile boolean cancelled;
    /**
     * Static, so it outlives each service instance. EXPAND and SAVE read it as input, and it is
     * replaced only when a loaded or expanded broadcast is actually sent.
     */
    private static Playlist currentPlaylist;

    /**
     * Passes 0L as the max age, which turns off the expiry check, because loadPlaylist tests age
     * only when maxAgeMillis > 0.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1595925958_c073bafa09_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Returns a playlist only when the load neither fails nor is cancelled and the file is not too
     * old. Every other path returns null after recording why in the status: ERROR_LOADING, STALE
     * or NOT_FOUND.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist result = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // The clock is read before loading, so the age is measured from when the load
                // started.
                long date = System.currentTimeMillis();

                loader.load(this, filename);

                // Check for cancellation or failure
                if (loader.isCancelled() || loader.hasFailed()) {
                    // Returns null with ERROR_LOADING; onHandleIntent then checks the cancel
                    // flags and picks the broadcast.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    return result;
                }

                // Check if file has expired
                long ageInMillisecs = date - loader.timestamp;
                // Example: maxAgeMillis 86,400,000 and a file stamped 90,000,000 ms ago gives
                // STALE. A timestamp in the future gives a negative age, which is also STALE. With
                // maxAgeMillis 0 any age passes.
                if (maxAgeMillis > 0 && (ageInMillisecs < 0 || ageInMillisecs > maxAgeMillis)) {
                    setStatus(PlaylistStatus.STALE);
                    return result;
                }

                result = loader.getPlaylist(this);
                setStatus(PlaylistStatus.FRESH);
                // AudioService receives the playlist here, before onHandleIntent checks for
                // cancellation or sends any broadcast.
                AudioService.onPlaylistLoaded(result);
            }
            catch (FileNotFoundException e) {
                // This catch must come before the IOException catch, because FileNotFoundException
                // is a subclass and would otherwise be unreachable.
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return result;
    }

    /**
     * Returns UNKNOWN when no status has been stored yet. valueOf expects an enum constant name,
     * which saveStatus provides by writing status.name().
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
        if (prefs != null && prefs.contains(PREF_KEY_STATUS)) {
            String statusName = prefs.getString(PREF_KEY_STATUS, PlaylistStatus.UNKNOWN.name());
            status = PlaylistStatus.valueOf(statusName);
        }
        return status;
    }

    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING counts as loading here and as saving in isSaving, so during an expansion both
     * methods return true.
     */
    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    public Audioplayer_1595925958_c073bafa09_PlaylistManager() {
        super("Audioplayer_1595925958_c073bafa09_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Matches the leading part of every ACTION_ and BROADCAST_ constant, but not the EXTRA_ keys,
     * which use a shorter prefix.
     */
    public static String getPackagePrefix() {
        return "com.SelvoTro.Audioplayer_1595925958_c073bafa09.PlaylistManager.";
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * A null playlist or a null or empty filename fails at once with ERROR_SAVING and an error
     * broadcast. Otherwise the status moves SAVING → SAVED, or to ERROR_SAVING if the write
     * throws.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null ||
                filename == null ||
                "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }

        setStatus(PlaylistStatus.SAVING);

        // Replaces any loader left by an earlier load, so onDestroy and a cancel request now act
        // on this save's loader.
        loader = new Playlist.PlaylistLoader(playlist);
        try {
            if (loader != null) {
                loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
            }
        }
        catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Every broadcast helper uses this manager. IntentService runs onCreate before any intent
        // reaches onHandleIntent.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Shut down loading
        if (status != PlaylistStatus.SAVING) {
            // While status is SAVING the loader is not marked cancelled, so a save's loader keeps
            // its cancel state.
            if (loader != null && (loader.isRunning() || loader.isPending())) {
                loader.cancelState = Playlist.PlaylistLoader.CancelState.CANCELLED;
            }
        }
        // Shut down expanding
        if (expander != null && (expander.isRunning() || expander.isPending())) {
            // The expander is cancelled whatever the status is, as long as it is running or
            // pending.
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            String filename;
            Playlist playlist;

            Intent broadcastIntent;
            if (ACTION_LOAD.equals(action)) {
                // Storing LOADING first lets isLoading report true for the whole request,
                // including one that then fails on its filename.
                setStatus(PlaylistStatus.LOADING);
                filename = intent.getStringExtra(EXTRA_FILENAME);
                // With no extra the default is 24 hours; intents from createLoadIntent carry 0L,
                // meaning no limit.
                long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
                if (filename == null ||
                        "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                playlist = loadPlaylist(filename, maxAgeMillisecs);

                // This local shadows the field and also counts a cancel recorded on the loader or
                // the expander.
                boolean cancelled = this.cancelled ||
                        (loader != null && loader.isCancelled()) ||
                        (expander != null && expander.isCancelled());
                // Cancellation wins over a result, so even a non-null playlist is dropped and
                // CANCELLED_LOADING is broadcast as an error.
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                if (playlist != null) {
                    broadcastPlaylistLoaded(filename, playlist);
                }
                else {
                    // EXTRA_STATUS in this broadcast carries the reason loadPlaylist stored, such
                    // as STALE or NOT_FOUND.
                    broadcastPlaylistNotLoaded(filename);
                }
            }
            else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Load specified playlist entries into flattened Playlist

                Playlist unflattenedPlaylist = currentPlaylist;
                if (unflattenedPlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }

                // The id is captured before expanding, so each error broadcast below can name the
                // playlist.
                String playlistId = unflattenedPlaylist.id;

                int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

                filename = intent.getStringExtra(EXTRA_FILENAME);
                // Example: a null filename with the flag true makes this true, because
                // "".equals(null) is false. The later save then fails with ERROR_SAVING.
                boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                Resources res = null;
                Playlist flattenedPlaylist = null;

                // When already cancelled, the request ends here, so no resources are read and no
                // new expander is built.
                if (cancelled) {
                    // This check uses only the field; a cancel recorded on the expander is caught
                    // after expansion instead.
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                }
                else {
                    res = getResources();
                }

                if (res != null) {
                    // The expander takes the id and name of the unflattened playlist, so the
                    // flattened result keeps both.
                    expander = new Playlist.PlaylistExpander(unflattenedPlaylist.id,
                            unflattenedPlaylist.name);
                }

                if (res != null && expander != null) {
                    // Expand new playlist from resources
                    String[] files = res.getStringArray(filesResId);
                    String[] titles = res.getStringArray(titlesResId);
                    String[] descriptions = res.getStringArray(descriptionsResId);
                    String[] trackTypes = res.getStringArray(trackTypesResId);

                    // Copy metadata to expanded Playlist
                    expander.description = unflattenedPlaylist.description;
                    expander.artwork = unflattenedPlaylist.artwork;
                    expander.category = unflattenedPlaylist.category;
                    expander.options = unflattenedPlaylist.options;
                    flattenedPlaylist = expander.expand(files, titles, descriptions, trackTypes).build();
                }

                // Check cancelled state again
                if (expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                }

                if (flattenedPlaylist != null) {
                    setStatus(PlaylistStatus.EXPANDED);

                    // AudioService receives the flattened playlist. This happens before
                    // broadcastPlaylistExpanded makes it currentPlaylist.
                    AudioService.onPlaylistExpanded(flattenedPlaylist);

                    broadcastPlaylistExpanded(flattenedPlaylist);

                    if (saveAfterExpanding) {
                        // The status then moves EXPANDED → SAVING → SAVED or ERROR_SAVING, and the
                        // save uses the filename from this same intent.
                        savePlaylist(flattenedPlaylist, filename);
                    }
                }
                else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            }
            else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // Saves whatever the latest load or expansion broadcast left in currentPlaylist;
                // savePlaylist rejects null.
                playlist = currentPlaylist;
                filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            }
            else if (ACTION_CANCEL.equals(action)) {
                // No-op; implemented in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // Cancel the running request
            if (ACTION_CANCEL.equals(intent.getAction())) {
                // onStartCommand runs on the main thread before the intent is queued, so this flag
                // and the cancel calls reach a request still running on the worker. The CANCEL
                // intent itself later arrives in onHandleIntent, which does nothing with it.
                cancelled = true;
                // Cancel loading
                if (loader != null) {
                    loader.cancelState = Playlist.PlaylistLoader.CancelState.CANCELLED;
                }
                // Cancel expanding
                if (expander != null) {
                    expander.cancel();
                }
                // Stopping the service leads to onDestroy, which cancels any running loader or
                // expander again under its own rules.
                stopSelf();
            }
        }
        // The superclass call queues the intent for onHandleIntent; skipping it would leave LOAD,
        // EXPAND and SAVE requests unhandled.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Keeps the field and the stored preference in step, so getStatus in another component sees
     * the same value the broadcasts carry.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus(PREF_KEY_STATUS, status);
    }

    private void broadcastPlaylistNotLoaded(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status name lets receivers tell STALE, NOT_FOUND and ERROR_LOADING apart.
        intent.putExtra(EXTRA_STATUS, status.name());
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastPlaylistLoaded(String filename, Playlist playlist) {
        Intent intent = new Intent();
        if (playlist != null) {
            intent.setAction(BROADCAST_PLAYLIST_LOADED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // currentPlaylist changes only when this broadcast is actually sent, so a cancelled
            // load leaves the previous playlist in place.
            currentPlaylist = playlist;
            intent.putExtra(EXTRA_FILENAME, filename);
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(intent);
        }
    }

    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());

        // The filename and id extras are added only when known, so receivers must handle either
        // one being absent.
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastPlaylistExpanded(Playlist playlist) {
        Intent intent = new Intent();
        if (playlist != null) {
            intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // Same rule as for a loaded playlist: the expanded one becomes current only when this
            // broadcast is sent.
            currentPlaylist = playlist;
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(intent);
        }
    }

    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putString(key, status.name());
                // commit writes synchronously on the calling thread, here the worker, and its
                // boolean result is not checked.
                edit.commit();
            }
        }
    }
}
