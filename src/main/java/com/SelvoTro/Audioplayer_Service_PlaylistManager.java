/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome as a local broadcast under the broadcast prefix. The static current
 * playlist is set by a load, read and replaced by an expand, and written to a file by a save.
 * Every step records its PlaylistStatus in a volatile field, which broadcasts use, and in private
 * SharedPreferences, which the static helpers read from any context. A CANCEL intent acts in
 * onStartCommand: it flags the service, cancels the active loader or expander, and stops the
 * service.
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

public class Audioplayer_Service_PlaylistManager extends IntentService {
    /**
     * Static, so it outlives one service instance and is shared with callers through
     * getCurrentPlaylist and setCurrentPlaylist. EXPAND and SAVE act on whatever it holds when
     * their intent is handled.
     */
    private static Playlist currentPlaylist = null;
    private android.support.v4.content.LocalBroadcastManager broadcaster = null;
    /**
     * Volatile because the worker thread creates the loader and expander, while onStartCommand and
     * onDestroy read them on the main thread to cancel the running job. The loader field also
     * holds the save job.
     */
    private volatile Playlist.PlaylistLoader loader = null;
    private volatile Playlist.PlaylistExpander expander = null;
    /**
     * Mirrors the last value passed to setStatus. Broadcasts send its name as the status extra,
     * while the static helpers read the persisted copy instead.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set only by a CANCEL intent and not reset in this class. Once set, every later LOAD and
     * EXPAND on this instance reports a cancellation.
     */
    private volatile boolean cancelled = false;

    /**
     * Every incoming action and every outgoing broadcast action starts with this prefix, which
     * getActionPrefix exposes so receivers can match them.
     */
    private static final String ACTION_PREFIX = "com.SelvoTro.Audioplayer_1595925954_ad46c43366.PlaylistManager.";
    private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
    private static final String ACTION_BROADCAST_PREFIX = ACTION_PREFIX + "broadcast.";
    private static final String ACTION_PLAYLIST_LOADED = ACTION_BROADCAST_PREFIX + "PLAYLIST_LOADED";
    private static final String ACTION_PLAYLIST_NOT_LOADED = ACTION_BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
    private static final String ACTION_PLAYLIST_SAVED = ACTION_BROADCAST_PREFIX + "PLAYLIST_SAVED";
    private static final String ACTION_PLAYLIST_EXPANDED = ACTION_BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
    private static final String ACTION_ERROR = ACTION_BROADCAST_PREFIX + "ERROR";
    /**
     * FILENAME is read from requests and echoed in broadcasts; STATUS and PLAYLIST_ID are only
     * attached to broadcasts.
     */
    private static final String EXTRA_FILENAME = "com.SelvoTro.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.SelvoTro.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_STATUS = "com.SelvoTro.PlaylistManager.extra.STATUS";
    private static final String EXTRA_FILES_RES_ID = "com.SelvoTro.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.SelvoTro.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.SelvoTro.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.SelvoTro.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.SelvoTro.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_PLAYLIST_ID = "com.SelvoTro.PlaylistManager.extra.PLAYLIST_ID";
    /**
     * Private preferences file holding the persisted status under the STATUS key, stored as the
     * enum constant's name.
     */
    private static final String PREFS_NAME = "com.SelvoTro.Audioplayer_1595925954_ad46c43366.PlaylistManager";
    private static final String PREFS_KEY_STATUS = "STATUS";

    public Audioplayer_Service_PlaylistManager() {
        super("Audioplayer_1595925954_ad46c43366_PlaylistManager");
    }

    /**
     * Builds a LOAD request with a max age of 0, which makes loadPlaylist skip the age check. A
     * playlist loaded this way is used however old it is.
     */
    static Intent createLoadIntent(final Context pContext,
            final String pFilename) {
        Intent result = null;

        result = new Intent(ACTION_LOAD, null, pContext,
                Audioplayer_Service_PlaylistManager.class);
        result.putExtra(EXTRA_FILENAME, pFilename);
        result.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

        return result;
    }

    /**
     * Returns null when the playlist is stale, cancelled, failed, missing or unreadable. If the
     * loader is cancelled or failed without throwing, the status is ERROR_LOADING, which the
     * caller turns into CANCELLED_LOADING on a cancel.
     */
    private Playlist loadPlaylist(final String pFilePath, final long pMaxAgeInMilliseconds) {
        Playlist result = null;

        // Stored in the field before loading, so a CANCEL arriving on the main thread can flag
        // this loader while load is running.
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            PlaylistStatus loadError = PlaylistStatus.UNKNOWN;
            try {
                // Taken before load starts, so the age is measured from the request rather than
                // from when reading finished.
                final long loadStart = System.currentTimeMillis();

                loader.load(this, pFilePath);

                if ((!loader.isCancelled()) && (!loader.hasFailed())) {
                    // Use the playlist unless it is older than the allowed maximum age
                    long ageInMilliseconds = loadStart - loader.timestamp;

                    // A max age of 0 or less accepts any age. Example: loadStart 1,000,000 and
                    // timestamp 900,000 give an age of 100,000, which the one-day default of
                    // 86,400,000 accepts. A negative age, from a timestamp later than loadStart,
                    // is rejected.
                    if ((pMaxAgeInMilliseconds <= 0L)
                            || ((ageInMilliseconds >= 0)
                                    && (ageInMilliseconds <= pMaxAgeInMilliseconds))) {
                        result = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService gets the playlist here, before onHandleIntent stores it in
                        // currentPlaylist and broadcasts it.
                        AudioService.onPlaylistLoaded(result);
                    } else {
                        // A stale playlist leaves result null, so unless a cancel is seen the
                        // caller broadcasts PLAYLIST_NOT_LOADED with status STALE.
                        setStatus(PlaylistStatus.STALE);
                    }
                } else {
                    loadError = PlaylistStatus.ERROR_LOADING;
                }
            } catch (FileNotFoundException e_f) {
                // Caught before IOException, its superclass, so a missing file is reported as
                // NOT_FOUND rather than ERROR_LOADING.
                loadError = PlaylistStatus.NOT_FOUND;
            } catch (IOException e_io) {
                e_io.printStackTrace();
                loadError = PlaylistStatus.ERROR_LOADING;
            }

            // UNKNOWN means no error was recorded, so a FRESH or STALE status set inside the try
            // is left in place.
            if (loadError != PlaylistStatus.UNKNOWN) {
                setStatus(loadError);
            }
        }

        return result;
    }

    /**
     * Reads the persisted status, so any code holding a context can query it without the service
     * running. A missing key gives UNKNOWN; a stored string that is not a constant name makes
     * valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(final ContextWrapper pContextWrapper) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = null;
        String statusString = null;

        prefs = pContextWrapper.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains(PREFS_KEY_STATUS)) {
                statusString = prefs.getString(PREFS_KEY_STATUS, PlaylistStatus.UNKNOWN.name());
                result = PlaylistStatus.valueOf(statusString);
            }
        }

        return result;
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    /**
     * Replaces the shared playlist that later EXPAND and SAVE intents act on; no status is changed
     * and nothing is broadcast.
     */
    static void setCurrentPlaylist(Playlist pCurrentPlaylist) {
        currentPlaylist = pCurrentPlaylist;
    }

    /**
     * Writes the playlist through a loader built around it and broadcasts PLAYLIST_SAVED on
     * success. A null playlist, a null or empty path, or an IOException ends in ERROR_SAVING and
     * an error broadcast carrying the path.
     */
    private void savePlaylist(final Playlist pPlaylist,
            final String pFilePath) {

        boolean savePerformed = false;

        if ((pPlaylist != null) && (pFilePath != null) && (!"".equals(pFilePath))) {
            setStatus(PlaylistStatus.SAVING);

            // From here a CANCEL marks this save loader, while onDestroy leaves it alone as long
            // as the status is SAVING.
            loader = new Playlist.PlaylistLoader(pPlaylist);
            if (loader == null) {
                return;
            }
            try {
                loader.save(this, pFilePath);
                // Set only after save returns, so an IOException leaves it false and falls through
                // to the error branch below.
                savePerformed = true;
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(pFilePath);
            } catch (IOException e_io) {
                e_io.printStackTrace();
            }
        }

        if (!savePerformed) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(pFilePath, null);
        }
    }

    /**
     * Updates the in-memory status and persists it. Broadcasts read the field, so callers must set
     * the status before broadcasting.
     */
    private void setStatus(final PlaylistStatus pStatus) {
        status = pStatus;
        writeStatus(PREFS_KEY_STATUS, status);
    }

    private void broadcastPlaylistSaved(final String pFilePath) {
        final Intent intent = new Intent();

        intent.setAction(ACTION_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, pFilePath);

        // broadcaster is assigned in onCreate, which runs before any intent is handled.
        broadcaster.sendBroadcast(intent);
    }

    /**
     * commit writes synchronously, so a readStatus right after setStatus returns sees the new
     * value.
     */
    private void writeStatus(final String pKey,
            final PlaylistStatus pStatus) {
        SharedPreferences prefs = null;
        SharedPreferences.Editor prefsEditor = null;

        prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs!=null) {
            prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString(pKey, pStatus.name());
                prefsEditor.commit();
            }
        }
    }

    /**
     * Sends ACTION_ERROR with the current status name. The file name and playlist id are added
     * only when non-null, so a receiver must treat both as optional.
     */
    private void broadcastError(final String pFilePath, final String pPlaylistId) {
        final Intent intent = new Intent();

        intent.setAction(ACTION_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (pFilePath != null) {
            intent.putExtra(EXTRA_FILENAME, pFilePath);
        }
        if (pPlaylistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, pPlaylistId);
        }

        broadcaster.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * These checks read the persisted status, so they reflect the last recorded step even after
     * the service has stopped.
     */
    static boolean isExpanding(final ContextWrapper pContextWrapper) {
        return (readStatus(pContextWrapper) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(final ContextWrapper pContextWrapper) {
        final PlaylistStatus playlistStatus = readStatus(pContextWrapper);
        return ((playlistStatus == PlaylistStatus.LOADING) ||
                (playlistStatus == PlaylistStatus.EXPANDING));
    }

    static boolean isSavingOrExpanding(final ContextWrapper pContextWrapper) {
        final PlaylistStatus playlistStatus = readStatus(pContextWrapper);
        return ((playlistStatus == PlaylistStatus.SAVING) ||
                (playlistStatus == PlaylistStatus.EXPANDING));
    }

    @Override
    public void onCreate() {
        super.onCreate();

        broadcaster = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A load in progress is flagged cancelled, but while the status is SAVING the loader holds
        // the save and is not touched.
        if (status != PlaylistStatus.SAVING) {
            if (loader != null) {
                if (loader.isPending() || loader.isRunning()) {
                    loader.cancelState = Playlist.PlaylistLoader.CancelState.CANCELLED;
                }
            }
        }
        // The expander is cancelled whenever it is pending or running, whatever the status.
        if (expander != null) {
            if (expander.isPending() || expander.isRunning()) {
                expander.cancel();
            }
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent pIntent) {
        // Runs on the worker thread, one intent at a time. CANCEL intents also arrive here after
        // onStartCommand has acted on them, and are ignored.
        if (pIntent != null) {
            final String action = pIntent.getAction();

            if (ACTION_LOAD.equals(action)) {
                // LOADING is persisted first, so isLoadingOrExpanding reports true for the whole
                // load.
                setStatus(PlaylistStatus.LOADING);
    
                final String filePath = pIntent.getStringExtra(EXTRA_FILENAME);
                // Defaults to one day
                final long maxAgeInMilliseconds = pIntent.getLongExtra(
                        EXTRA_MAX_AGE_MILLISECS,
                        86400000L);
    
                if ((filePath != null) && (!"".equals(filePath))) {
                    final Playlist playlist = loadPlaylist(filePath, maxAgeInMilliseconds);
                    // The cancel flag and both jobs are checked after loading, so a load cancelled
                    // midway ends as CANCELLED_LOADING even though loadPlaylist set ERROR_LOADING.
                    // An expander left from an earlier cancelled EXPAND also counts here.
                    if (!cancelled &&
                            ((loader == null) || (!loader.isCancelled())) &&
                            ((expander == null) || (!expander.isCancelled()))) {
                        if (playlist != null) {
                            // Notify our listeners that the playlist has been loaded
                            if (playlist != null) {
                                final Intent intent = new Intent();
                                intent.setAction(ACTION_PLAYLIST_LOADED);
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                // The shared playlist is replaced only on a successful load; a
                                // failed or stale load keeps the previous one.
                                currentPlaylist = playlist;
                                intent.putExtra(EXTRA_FILENAME, filePath);
                                intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                                broadcaster.sendBroadcast(intent);
                            }
                        } else {
                            // Notify the GUI that the playlist wasn't able to be loaded
                            final Intent intent = new Intent();
                            intent.setAction(ACTION_PLAYLIST_NOT_LOADED);
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            // status here is STALE, NOT_FOUND or ERROR_LOADING, as set by
                            // loadPlaylist.
                            intent.putExtra(EXTRA_STATUS, status.name());
                            intent.putExtra(EXTRA_FILENAME, filePath);
                            broadcaster.sendBroadcast(intent);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filePath, null);
                    }
                } else {
                    // A null or empty path is rejected before any loader is created.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filePath, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                Playlist playlist = null;
                // The shared playlist is read once, so the id, the metadata and the later checks
                // all use the same object even if setCurrentPlaylist runs meanwhile.
                final Playlist unexpandedPlaylist = currentPlaylist;
                String unexpandedPlaylistId = null;
                if (unexpandedPlaylist != null) {
                    unexpandedPlaylistId = unexpandedPlaylist.id;

                    // A missing resource extra gives id 0, which is not a valid resource id.
                    // getStringArray below would then throw Resources.NotFoundException, which is
                    // not caught here.
                    final int filesResourceId = pIntent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResourceId = pIntent.getIntExtra(
                            EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResourceId = pIntent.getIntExtra(
                            EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResourceId = pIntent.getIntExtra(
                            EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filePath = pIntent.getStringExtra(EXTRA_FILENAME);
                    // An empty path turns saving off regardless of the flag. A null path does not,
                    // and savePlaylist then rejects it with ERROR_SAVING.
                    final boolean saveAfterExpanding = !"".equals(filePath) && pIntent.getBooleanExtra(
                            EXTRA_SAVE_AFTER_EXPANDING, false);

                    // A cancel seen before expansion starts returns early, so no expander is
                    // created.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, unexpandedPlaylist.id);
                        return;
                    } else {
                        if (unexpandedPlaylist != null) {
                            final Resources resources = getResources();
                            if (resources != null) {
                                // Expand the playlist
                                expander = new Playlist.PlaylistExpander(
                                        unexpandedPlaylist.id,
                                        unexpandedPlaylist.name);
                                // The expander was stored in the field before expand runs, so
                                // onStartCommand or onDestroy can cancel it midway.
                                if (expander != null) {
                                    final String[] files = resources
                                            .getStringArray(filesResourceId);
                                    final String[] titles = resources
                                            .getStringArray(titlesResourceId);
                                    final String[] descriptions = resources
                                            .getStringArray(descriptionsResourceId);
                                    final String[] trackTypes = resources
                                            .getStringArray(trackTypesResourceId);
                                    expander.description = unexpandedPlaylist.description;
                                    expander.imageUrl = unexpandedPlaylist.imageUrl;
                                    expander.author = unexpandedPlaylist.author;
                                    expander.linkUrl = unexpandedPlaylist.linkUrl;

                                    playlist = expander
                                            .expand(files, titles, descriptions,
                                                    trackTypes)
                                            .build();
                                }
                            }
                        }
                    }

                    // Cancellation is checked before the result, so an expansion cancelled midway
                    // is reported as CANCELLED_EXPANDING even if build returned a playlist.
                    if ((expander != null) && (expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, unexpandedPlaylistId);
                    } else {
                        if (playlist != null) {
                            setStatus(PlaylistStatus.EXPANDED);
                            // Listeners are notified with the expanded playlist. currentPlaylist
                            // is replaced only after this call.
                            AudioService.onPlaylistExpanded(playlist);

                            // Send our broadcast
                            if (playlist != null) {
                                final Intent intent = new Intent();
                                intent.setAction(ACTION_PLAYLIST_EXPANDED);
                                intent.addCategory(Intent.CATEGORY_DEFAULT);

                                currentPlaylist = playlist;
                                intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

                                broadcaster.sendBroadcast(intent);
                            }

                            // Save after expanding, if requested
                            if (saveAfterExpanding) {
                                // The save runs after the EXPANDED broadcast and overwrites the
                                // status with SAVING, then SAVED or ERROR_SAVING.
                                savePlaylist(playlist, filePath);
                            }
                        } else {
                            // Set the error status and send our broadcast
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            // playlist is null here when getResources returned null or build
                            // returned null.
                            broadcastError(null, unexpandedPlaylistId);
                        }
                    }
                } else {
                    // No current playlist; set the error status and send our broadcast
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    // With no playlist there is no id to report, so the error carries neither an
                    // id nor a file name.
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // SAVING is set even when savePlaylist then rejects a null playlist or path and
                // switches to ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);

                // Saves whatever the shared playlist holds when this intent is handled, such as
                // the result of an earlier LOAD or EXPAND.
                final Playlist playlistToSave = currentPlaylist;
                final String filePath = pIntent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlistToSave, filePath);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand()
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            // Runs on the main thread before the intent is queued, so a cancel reaches the loader
            // or expander of the intent being handled instead of waiting behind it.
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null) {
                    loader.cancelState = Playlist.PlaylistLoader.CancelState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }

                // stopSelf with no start id stops the service even if other intents are still
                // queued; onDestroy then cancels any job still pending or running.
                stopSelf();
            }
        }

        // The CANCEL intent is still passed on and queued, and onHandleIntent ignores it.
        return super.onStartCommand(intent, flags, startId);
    }

}
