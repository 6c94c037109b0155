/*
 * Runs playlist jobs on an IntentService worker thread, one intent at a time. LOAD reads a
 * playlist file, EXPAND rebuilds the current playlist from four string-array resources, and SAVE
 * writes it out. CANCEL is caught in onStartCommand on the main thread, so it can reach a job that
 * is already running. Each step writes a status to both a volatile field and SharedPreferences, so
 * the static isLoading, isSaving and isExpanding checks work from other components. Results go out
 * as local broadcasts. The static current playlist links the actions: EXPAND and SAVE read it, so
 * a LOAD or setCurrentPlaylist must come first.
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

public class AudioplayerPlaylistManager extends IntentService {

    /**
     * Static, so it is shared with other components through getCurrentPlaylist and outlives this
     * service instance. A successful LOAD or EXPAND replaces it.
     */
    private static Playlist currentPlaylist;
    /**
     * Volatile because the worker thread writes it while onDestroy reads it on the main thread.
     * setStatus also copies each change to SharedPreferences.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Volatile because onStartCommand and onDestroy cancel it from the main thread while the
     * worker uses it. A save replaces it with a saving loader, so it always holds the most recent
     * load or save.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    private volatile boolean cancelled;
    private LocalBroadcastManager broadcaster;

    /**
     * Builds the explicit LOAD intent for this service. Its max age of 0 turns off the staleness
     * check in loadPlaylist, so any readable file is accepted however old its timestamp is.
     */
    static Intent createLoadIntent(final Context context, final String filename) {
        final Intent intent = new Intent(getActionPrefix() + "action.LOAD",
                null,
                context,
                AudioplayerPlaylistManager.class);
        intent.putExtra(
                "com.SelvoTro.PlaylistManager.extra.FILENAME",
                filename
        );
        intent.putExtra(
                "com.SelvoTro.PlaylistManager.extra.MAX_AGE_MILLISECS",
                0L
        );
        return intent;
    }

    public AudioplayerPlaylistManager() {
        // IntentService uses this string to name its worker thread.
        super("Audioplayer_1595925948_17cab6aac6_PlaylistManager");
    }

    /**
     * Loads the file into the loader field and returns the playlist only when the result is fresh.
     * Every other case returns null and leaves the reason in status. On success it sets FRESH and
     * notifies AudioService before returning, so this happens even if onHandleIntent later reports
     * the load as cancelled.
     */
    private Playlist loadPlaylist(final String filename,
                                  final long maxAgeMillisecs) {
        PlaylistStatus errorStatus = null;
        Playlist playlist = null;
        this.loader = new Playlist.PlaylistLoader();
        if (loader == null) {
            return null;
        }
        try {
            // The clock is read before the load starts, so the time the load takes is not counted
            // in the file's age.
            final long now = System.currentTimeMillis();
            this.loader.load(
                    this,
                    filename
            );
            // A cancelled or failed load ends as ERROR_LOADING here; the caller turns a cancelled
            // one into CANCELLED_LOADING.
            if (!this.loader.isCancelled() && !this.loader.hasFailed()) {
                final long ageMillisecs = now - this.loader.timestamp;
                // With maxAgeMillisecs 86400000 and a loader timestamp 90000000 ms before now, the
                // age is greater than the limit, so the result is STALE and null is returned. A
                // timestamp later than now gives a negative age and is treated as stale too. A max
                // age of 0 or less skips this test.
                if (maxAgeMillisecs > 0 && (ageMillisecs < 0 || ageMillisecs > maxAgeMillisecs)) {
                    setStatus(PlaylistStatus.STALE);
                } else {
                    playlist = this.loader.getPlaylist(
                            this
                    );
                    setStatus(PlaylistStatus.FRESH);
                    AudioService.onPlaylistLoaded(playlist);
                }
            } else {
                errorStatus = PlaylistStatus.ERROR_LOADING;
            }
        } catch (FileNotFoundException fnfex) {
            errorStatus = PlaylistStatus.NOT_FOUND;
        } catch (IOException e) {
            e.printStackTrace();
            errorStatus = PlaylistStatus.ERROR_LOADING;
        }
        // Only error outcomes are written here, because STALE and FRESH were already set inside
        // the try block.
        if (errorStatus != null) {
            setStatus(errorStatus);
        }
        return playlist;
    }

    /**
     * Every status change goes through here so the field and the stored copy stay the same.
     * Callers must set the status before broadcastError, because that method reads it.
     */
    private void setStatus(final PlaylistStatus status) {
        this.status = status;
        saveStatus(
                "STATUS",
                status
        );
    }

    /**
     * Static so any context can ask for the last status written by any instance, including one
     * left over from an earlier run. It returns UNKNOWN when nothing has been stored yet.
     * saveStatus stores enum names, and valueOf turns them back into values.
     */
    static PlaylistStatus readStatus(final ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        final SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences("com.SelvoTro.Audioplayer_1595925948_17cab6aac6.PlaylistManager",
                Context.MODE_PRIVATE);
        if (sharedPreferences != null && sharedPreferences.contains("STATUS")) {
            status = PlaylistStatus.valueOf(sharedPreferences.getString(
                    "STATUS",
                    PlaylistStatus.UNKNOWN.name()
            ));
        }
        return status;
    }

    /**
     * commit writes synchronously, so a status set on the worker thread is stored before the next
     * step runs and before any broadcast that follows.
     */
    private void saveStatus(final String key, final PlaylistStatus enumVal) {
        final SharedPreferences sharedPreferences = this.getSharedPreferences(
                "com.SelvoTro.Audioplayer_1595925948_17cab6aac6.PlaylistManager",
                Context.MODE_PRIVATE
        );
        if (sharedPreferences != null) {
            final SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString(
                        key,
                        enumVal.name()
                );
                editor.commit();
            }
        }
    }

    static void setCurrentPlaylist(final Playlist playlist) {
        currentPlaylist = playlist;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static boolean isExpanding(final ContextWrapper contextWrapper) {
        final PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING counts as loading here, and also as saving in isSaving, so both checks return true
     * during an expansion.
     */
    static boolean isLoading(final ContextWrapper contextWrapper) {
        final PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(final ContextWrapper contextWrapper) {
        final PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * The broadcaster is fetched once here. Every broadcast method relies on it being set before
     * any intent is handled.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        this.broadcaster = LocalBroadcastManager.getInstance(
                this
        );
    }

    /**
     * Cancels work still in flight when the service is torn down. The loader is left alone while
     * saving, so a write in progress is not cancelled through it.
     */
    @Override
    public void onDestroy() {
        if (this.status != PlaylistStatus.SAVING && this.loader != null) {
            if (this.loader.isRunning() || this.loader.isPending()) {
                this.loader.cancelState = Playlist.PlaylistLoader.CancelState.CANCELLED;
            }
        }
        if (this.expander != null) {
            if (this.expander.isRunning() || this.expander.isPending()) {
                this.expander.cancel();
            }
        }
        super.onDestroy();
    }

    /**
     * Runs on the worker thread. The action string, built from getActionPrefix, selects the job.
     * An intent with an unknown action, or a null intent, does nothing.
     */
    @Override
    protected void onHandleIntent(final Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ((getActionPrefix() + "action.LOAD").equals(action)) {
                // LOADING is stored before the filename is checked, so outside readers see a load
                // in progress at once.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra("com.SelvoTro.PlaylistManager.extra.FILENAME");
                // When the extra is missing, the default of 86400000 ms (24 hours) applies.
                // createLoadIntent always sends 0 instead.
                final long maxAgeMillisecs = intent.getLongExtra("com.SelvoTro.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        86400000L);
                // A null or empty filename fails at once with ERROR_LOADING. A null name is left
                // out of the error broadcast.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(
                            filename,
                            null
                    );
                } else {
                    final Playlist playlist = loadPlaylist(
                            filename,
                            maxAgeMillisecs);
                    // Cancellation is checked after the load and takes priority over the result. A
                    // playlist that did load is dropped: it is neither made current nor broadcast
                    // as loaded.
                    if (cancelled || (this.loader != null && this.loader.isCancelled()) || (this.expander != null && this.expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(
                                filename,
                                null
                        );
                    } else if (playlist != null) {
                        if (playlist != null) {
                            final Intent myIntent = new Intent();
                            myIntent.setAction(getActionPrefix() + "broadcast.PLAYLIST_LOADED");
                            myIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The playlist is made current before the broadcast goes out, so a
                            // receiver that calls getCurrentPlaylist gets this playlist.
                            setCurrentPlaylist(playlist);
                            myIntent.putExtra(
                                    "com.SelvoTro.PlaylistManager.extra.FILENAME",
                                    filename
                            );
                            myIntent.putExtra(
                                    "com.SelvoTro.PlaylistManager.extra.PLAYLIST_ID",
                                    playlist.id
                            );
                            this.broadcaster.sendBroadcast(
                                    myIntent);
                        }
                    } else {
                        final Intent myIntent = new Intent();
                        myIntent.setAction(getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED");
                        myIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The status here is whatever loadPlaylist left: STALE, NOT_FOUND or
                        // ERROR_LOADING.
                        myIntent.putExtra(
                                "com.SelvoTro.PlaylistManager.extra.STATUS",
                                status.name()
                        );
                        myIntent.putExtra(
                                "com.SelvoTro.PlaylistManager.extra.FILENAME",
                                filename
                        );
                        this.broadcaster.sendBroadcast(
                                myIntent);
                    }
                }
            } else if ((getActionPrefix() + "action.EXPAND").equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // A snapshot of the static field, so a change to it during the expansion does not
                // affect this run.
                final Playlist originalPlaylist = currentPlaylist;
                Playlist expandedPlaylist = null;
                // With nothing loaded there is nothing to expand, so the error broadcast carries
                // no filename and no playlist id.
                if (originalPlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(
                            null,
                            null
                    );
                } else {
                    // These resource ids default to 0 when the extras are missing.
                    final int filesResId = intent.getIntExtra("com.SelvoTro.PlaylistManager.extra.FILES_RES_ID",
                            0);
                    final int titlesResId = intent.getIntExtra("com.SelvoTro.PlaylistManager.extra.TITLES_RES_ID",
                            0);
                    final int descriptionsResId = intent.getIntExtra("com.SelvoTro.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                            0);
                    final int trackTypesResId = intent.getIntExtra("com.SelvoTro.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                            0);
                    final String savedFileName = intent.getStringExtra("com.SelvoTro.PlaylistManager.extra.FILENAME");
                    // Saving needs the flag and a filename that is not empty. A missing (null)
                    // filename still passes the first test, because "".equals(null) is false, and
                    // savePlaylist then rejects it with ERROR_SAVING.
                    final boolean save = !"".equals(savedFileName) && intent.getBooleanExtra(
                            "com.SelvoTro.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                            false);
                    // A cancel that arrived before this point stops the job before the expander is
                    // created. CANCELLED_EXPANDING is reported with the original playlist id.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(
                                null,
                                originalPlaylist.id
                        );
                        return;
                    } else if (originalPlaylist != null) {
                        final Resources res = this.getResources();
                        if (res != null) {
                            // A new expander for each request, stored in the field so a CANCEL or
                            // onDestroy can stop it.
                            this.expander = new Playlist.PlaylistExpander(
                                    originalPlaylist.id,
                                    originalPlaylist.name
                            );
                            if (this.expander != null) {
                                // Each of the four ids must name a string array. getStringArray
                                // throws Resources.NotFoundException for an id that names none,
                                // such as the default 0.
                                final String[] filesArray = res.getStringArray(
                                        filesResId
                                );
                                final String[] titlesArray = res.getStringArray(
                                        titlesResId
                                );
                                final String[] descriptionsArray = res.getStringArray(
                                        descriptionsResId
                                );
                                final String[] trackTypesArray = res.getStringArray(
                                        trackTypesResId
                                );
                                this.expander.author = originalPlaylist.author;
                                this.expander.coverArt = originalPlaylist.coverArt;
                                this.expander.category = originalPlaylist.category;
                                this.expander.copyright = originalPlaylist.copyright;
                                expandedPlaylist = this.expander.expand(filesArray,
                                        titlesArray,
                                        descriptionsArray,
                                        trackTypesArray).build();
                            }
                        }
                    }
                    // A cancel during expansion discards the built playlist, so the current
                    // playlist stays the original.
                    if (this.expander != null && this.expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(
                                null,
                                originalPlaylist.id
                        );
                    } else {
                        if (expandedPlaylist != null) {
                            // Order: set EXPANDED, notify AudioService, replace the current
                            // playlist, broadcast, then save if asked. A save moves the status on
                            // to SAVED or ERROR_SAVING and sends its own broadcast after
                            // PLAYLIST_EXPANDED.
                            setStatus(PlaylistStatus.EXPANDED);
                            AudioService.onPlaylistExpanded(expandedPlaylist);
                            if (expandedPlaylist != null) {
                                final Intent myIntent = new Intent();
                                myIntent.setAction(getActionPrefix() + "broadcast.PLAYLIST_EXPANDED");
                                myIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                setCurrentPlaylist(expandedPlaylist);
                                myIntent.putExtra(
                                        "com.SelvoTro.PlaylistManager.extra.PLAYLIST_ID",
                                        expandedPlaylist.id
                                );
                                this.broadcaster.sendBroadcast(
                                        myIntent);
                            }

                            if (save) {
                                savePlaylist(
                                        expandedPlaylist,
                                        savedFileName
                                );
                            }
                        } else {
                            // Also reached when getResources returned null, because no expander
                            // was built and the result stayed null.
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(
                                    null,
                                    originalPlaylist.id
                            );
                        }
                    }
                }
            } else if ((getActionPrefix() + "action.SAVE").equals(action)) {
                // Saves whatever playlist is current. If none is loaded, savePlaylist reports
                // ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(
                        currentPlaylist,
                        intent.getStringExtra("com.SelvoTro.PlaylistManager.extra.FILENAME")
                );
            } else if ((getActionPrefix() + "action.CANCEL").equals(action)) {
                // handled by onStartCommand
            }
        }
    }

    /**
     * Rejects a null playlist or a null or empty filename with ERROR_SAVING. Otherwise it writes
     * the playlist through a loader built around it and broadcasts either PLAYLIST_SAVED or an
     * error.
     */
    private void savePlaylist(final Playlist playlist,
                              final String filename) {
        if (playlist == null || filename == null || "".equals(
                filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(
                    filename,
                    null
            );
        } else {
            // SAVING is set again here because, on the EXPAND path, the status is still EXPANDED
            // when this method is called.
            setStatus(PlaylistStatus.SAVING);
            // Replaces the loader field, so a later CANCEL or onDestroy acts on this saving
            // loader, not on an earlier load.
            this.loader = new Playlist.PlaylistLoader(
                    playlist
            );
            if (this.loader == null) {
                return;
            }
            try {
                this.loader.save(
                        this,
                        filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(
                        filename
                );
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(
                        filename,
                        null
                );
            }
        }
    }

    /**
     * Sends the ERROR broadcast. Its STATUS extra is read from the status field, which the caller
     * sets first. The filename and playlist id are added only when they are not null.
     */
    private void broadcastError(final String filename,
                                final String playlistId) {
        final Intent myIntent = new Intent();
        myIntent.setAction(getActionPrefix() + "broadcast.ERROR");
        myIntent.addCategory(Intent.CATEGORY_DEFAULT);
        myIntent.putExtra(
                "com.SelvoTro.PlaylistManager.extra.STATUS",
                this.status.name()
        );
        if (filename != null) {
            myIntent.putExtra(
                    "com.SelvoTro.PlaylistManager.extra.FILENAME",
                    filename
            );
        }
        if (playlistId != null) {
            myIntent.putExtra(
                    "com.SelvoTro.PlaylistManager.extra.PLAYLIST_ID",
                    playlistId
            );
        }
        this.broadcaster.sendBroadcast(
                myIntent);
    }

    private void broadcastPlaylistSaved(final String filename) {
        final Intent myIntent = new Intent();
        myIntent.setAction(getActionPrefix() + "broadcast.PLAYLIST_SAVED");
        myIntent.addCategory(Intent.CATEGORY_DEFAULT);
        myIntent.putExtra(
                "com.SelvoTro.PlaylistManager.extra.FILENAME",
                filename
        );
        this.broadcaster.sendBroadcast(
                myIntent);
    }

    /**
     * Every action and broadcast name in this class is this prefix plus a suffix such as
     * action.LOAD or broadcast.ERROR.
     */
    public static String getActionPrefix() {
        return "com.SelvoTro.Audioplayer_1595925948_17cab6aac6.PlaylistManager.";
    }

    /**
     * Runs on the main thread as each intent arrives, before super queues it for onHandleIntent.
     * This is what lets a CANCEL interrupt a job the worker is already running. A queued CANCEL
     * later reaches onHandleIntent and does nothing there.
     */
    @Override
    public int onStartCommand(final Intent intent,
                              final int flags,
                              final int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            // Nothing resets the flag, so for the rest of this instance's life every later LOAD
            // and EXPAND that checks it reports as cancelled. The loader and expander are stopped
            // directly, then stopSelf asks the service to stop, and onDestroy cancels anything
            // still running or pending.
            if ((getActionPrefix() + "action.CANCEL").equals(action)) {
                // Cancel the loading/expanding of the playlist
                cancelled = true;
                if (this.loader != null) {
                    this.loader.cancelState = Playlist.PlaylistLoader.CancelState.CANCELLED;
                }
                if (this.expander != null) {
                    this.expander.cancel();
                }
                stopSelf();
            }
        }
        return super.onStartCommand(
                intent,
                flags,
                startId);
    }
}
