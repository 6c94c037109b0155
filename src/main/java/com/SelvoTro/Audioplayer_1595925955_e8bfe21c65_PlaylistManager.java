/*
 * Runs playlist load, expand and save jobs on the IntentService worker thread, one queued intent
 * at a time, and reports each outcome as a local broadcast whose action starts with a shared
 * prefix. Every status change goes through setStatus, which writes both the status field and a
 * SharedPreferences entry, so readStatus and the isXxx helpers can check progress from other
 * components without binding to the service. Loaded and expanded playlists are kept in the static
 * currentPlaylist, which later expand and save intents read, so those need a playlist set earlier
 * by a load, an expand or setCurrentPlaylist. Cancel intents are caught in onStartCommand on the
 * main thread and flag the running loader or expander through volatile fields.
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

public class Audioplayer_1595925955_e8bfe21c65_PlaylistManager extends IntentService
{
    /**
     * SharedPreferences file that holds only the PROP_STATUS entry, shared by the worker thread
     * and the static status readers.
     */
    private static final String PREFS_FILE_NAME = "com.SelvoTro.Audioplayer_1595925955_e8bfe21c65.PlaylistManager";
    private static final String PROP_STATUS = "STATUS";
    private static final String PLAYLIST_MANAGER_BROADCAST_ACTION_PREFIX = "com.SelvoTro.Audioplayer_1595925955_e8bfe21c65.PlaylistManager.";
    private static final String EXTRA_PREFIX = "com.SelvoTro.PlaylistManager.extra.";
    private static final String ACTION_LOAD = PLAYLIST_MANAGER_BROADCAST_ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_EXPAND = PLAYLIST_MANAGER_BROADCAST_ACTION_PREFIX + "action.EXPAND";
    private static final String ACTION_SAVE = PLAYLIST_MANAGER_BROADCAST_ACTION_PREFIX + "action.SAVE";
    private static final String ACTION_CANCEL = PLAYLIST_MANAGER_BROADCAST_ACTION_PREFIX + "action.CANCEL";
    private static final String PLAYLIST_LOADED_ACTION = PLAYLIST_MANAGER_BROADCAST_ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
    private static final String PLAYLIST_NOT_LOADED_ACTION = PLAYLIST_MANAGER_BROADCAST_ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    private static final String PLAYLIST_EXPANDED_ACTION = PLAYLIST_MANAGER_BROADCAST_ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    private static final String PLAYLIST_SAVED_ACTION = PLAYLIST_MANAGER_BROADCAST_ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
    private static final String ERROR_ACTION = PLAYLIST_MANAGER_BROADCAST_ACTION_PREFIX + "broadcast.ERROR";
    private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
    private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
    /**
     * These fields are volatile because onStartCommand and onDestroy run on the main thread while
     * onHandleIntent runs on the worker thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set by a cancel intent and never cleared in this instance, so a load or expand handled later
     * by the same instance is reported as cancelled.
     */
    private volatile boolean cancelled;
    /**
     * Holds the most recent loader, whether created for a load or for a save; onDestroy and
     * onStartCommand flag it for cancellation.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    private LocalBroadcastManager broadcastManager;
    /**
     * Static so the playlist outlives the service instance, which IntentService stops once its
     * queue is empty; set by the loaded and expanded broadcast senders and by setCurrentPlaylist.
     */
    private static Playlist currentPlaylist = null;

    /**
     * A max age of 0 turns the staleness check in loadPlaylist off, so a stored playlist of any
     * age is accepted.
     */
    static Intent buildLoadIntent(Context context, String playlistFileName)
    {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1595925955_e8bfe21c65_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, playlistFileName);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, (long) 0);
        return intent;
    }

    static Playlist getCurrentPlaylist()
    {
        return currentPlaylist;
    }

    /**
     * Reads the persisted status, so the answer reflects the last setStatus of any instance, even
     * one already destroyed.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context)
    {
        PlaylistStatus status = readStatus(context);
        return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
    }

    static boolean isSavingOrExpanding(ContextWrapper context)
    {
        PlaylistStatus status = readStatus(context);
        return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
    }

    static boolean isExpanding(ContextWrapper context)
    {
        return (readStatus(context) == PlaylistStatus.EXPANDING);
    }

    /**
     * Returns UNKNOWN when no status has been stored yet; putStatusPref stores enum names, which
     * valueOf maps back.
     */
    static PlaylistStatus readStatus(ContextWrapper context)
    {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(PROP_STATUS))
        {
            status = PlaylistStatus.valueOf(prefs.getString(PROP_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * Lets receivers build filters for the broadcast actions, all of which start with this prefix.
     */
    public static String getActionPrefix()
    {
        return PLAYLIST_MANAGER_BROADCAST_ACTION_PREFIX;
    }

    public Audioplayer_1595925955_e8bfe21c65_PlaylistManager()
    {
        super("Audioplayer_1595925955_e8bfe21c65_PlaylistManager");
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy()
    {
        // While saving, the loader is left unflagged so the save is not marked cancelled; a load
        // is flagged, and an expander is cancelled in any status.
        if (this.status != PlaylistStatus.SAVING)
        {
            if (this.loader != null)
            {
                if (this.loader.isRunning() || this.loader.isPending())
                    this.loader.cancelState = Playlist.PlaylistLoader.CancelState.CANCELLED;
            }
        }
        if (this.expander != null)
        {
            if (this.expander.isRunning() || this.expander.isPending())
                this.expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        Playlist playlist = null;
        if (intent != null)
        {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action))
            {
                // LOADING is set before the filename check, so an empty name still moves through
                // LOADING to ERROR_LOADING.
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Without the extra the limit is 86,400,000 ms; buildLoadIntent always supplies 0.
                long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                        (long) (1000 * 60 * 60 * 24));	// default = 1 day
                if (filename != null && !"".equals(filename))
                {
                    playlist = loadPlaylist(filename, maxAgeMillisecs);
                }
                else
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    sendErrorBroadcast(filename, null);
                    return;
                }

                // Checked after the load returns, since a cancel only flags the loader or the
                // cancelled field while load runs; a cancelled load ends as CANCELLED_LOADING even
                // if a playlist was read.
                if (cancelled || (this.loader != null && this.loader.isCancelled() || this.expander != null && this.expander.isCancelled()))
                {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    sendErrorBroadcast(filename, null);
                    return;
                }
                // The not-loaded broadcast carries whatever status loadPlaylist left, such as
                // NOT_FOUND or STALE.
                if (playlist != null)
                {
                    sendPlaylistLoadedBroadcast(playlist, filename);
                }
                else
                {
                    sendPlaylistNotLoadedBroadcast(filename);
                }
            }
            else if (ACTION_EXPAND.equals(action))
            {
                setStatus(PlaylistStatus.EXPANDING);
                boolean saveAfterExpanding = false;
                Playlist currPlaylist = getCurrentPlaylist();
                String currPlaylistId = null;
                if (currPlaylist != null)
                {
                    currPlaylistId = currPlaylist.id;
                    // The four resource ids name parallel string arrays handed to the expander; a
                    // missing extra becomes 0.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A missing filename passes the empty-string test, and savePlaylist then
                    // rejects it with ERROR_SAVING.
                    saveAfterExpanding = (!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

                    if (cancelled)
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        sendErrorBroadcast(null, currPlaylist.id);
                        return;
                    }
                    else if (currPlaylist != null)
                    {
                        Resources res = getResources();
                        if (res != null)
                        {
                            // Stored in the field before expanding so onStartCommand can cancel it
                            // while expand runs.
                            this.expander = new Playlist.PlaylistExpander(currPlaylist.id, currPlaylist.name);
                            if (this.expander != null)
                            {
                                String[] files = res.getStringArray(filesResId);
                                String[] titles = res.getStringArray(titlesResId);
                                String[] descriptions = res.getStringArray(descriptionsResId);
                                String[] trackTypes = res.getStringArray(trackTypesResId);
                                Playlist.PlaylistExpander playlistExpander = this.expander;
                                // Copies artist, album, image and genre from the current playlist
                                // so the expanded playlist keeps them.
                                playlistExpander.artist = currPlaylist.artist;
                                playlistExpander.album = currPlaylist.album;
                                playlistExpander.imageName = currPlaylist.imageName;
                                playlistExpander.genre = currPlaylist.genre;
                                playlist = playlistExpander.expand(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                }
                else
                {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    sendErrorBroadcast(null, null);
                    return;
                }

                // A cancel that arrived during expand is caught here and reported as
                // CANCELLED_EXPANDING instead of a success.
                if (this.expander != null && this.expander.isCancelled())
                {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    sendErrorBroadcast(null, currPlaylistId);
                    return;
                }
                if (playlist != null)
                {
                    setStatus(PlaylistStatus.EXPANDED);
                    // AudioService receives the expanded playlist; the broadcast below makes it
                    // currentPlaylist too.
                    AudioService.onPlaylistExpanded(playlist);
                    sendPlaylistExpandedBroadcast(playlist);
                    // When a save follows, the status moves on from EXPANDED through SAVING to
                    // SAVED or ERROR_SAVING, so readers see the save result last.
                    if (saveAfterExpanding)
                    {
                        savePlaylist(playlist, intent.getStringExtra(EXTRA_FILENAME));
                    }
                    return;
                }
                else
                {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    sendErrorBroadcast(null, currPlaylistId);
                }
            }
            else if (ACTION_SAVE.equals(action))
            {
                setStatus(PlaylistStatus.SAVING);
                // Saves whatever currentPlaylist holds at this moment; a null playlist or filename
                // ends in ERROR_SAVING.
                savePlaylist(getCurrentPlaylist(), intent.getStringExtra(EXTRA_FILENAME));
            }
            else if (ACTION_CANCEL.equals(action))
            {
                // nothing to do here: cancelling is handled in onStartCommand
            }

        }
    }

    /**
     * Runs on the main thread as soon as an intent arrives, unlike onHandleIntent which waits
     * behind earlier intents, so a CANCEL reaches the job running now; the intent is still passed
     * on and later hits the empty CANCEL branch.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (intent != null && ACTION_CANCEL.equals(intent.getAction()))
        {
            this.cancelled = true;
            if (this.loader != null)
            {
                this.loader.cancelState = Playlist.PlaylistLoader.CancelState.CANCELLED;
            }
            if (this.expander != null)
            {
                this.expander.cancel();
            }
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Returns a playlist only when the loader finished without cancel or failure and the data is
     * fresh enough; otherwise it sets a status and returns null.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs)
    {
        Playlist playlist = null;
        PlaylistStatus status;

        this.loader = new Playlist.PlaylistLoader();
        if (this.loader != null)
        {
            try
            {
                long startTime = System.currentTimeMillis();
                this.loader.load(this, filename);
                if (!(this.loader.isCancelled() || this.loader.hasFailed()))
                {
                    // Age of the stored data at the start of this load. Example: a max age of
                    // 86,400,000 and a timestamp two days earlier give 172,800,000, over the
                    // limit, so STALE and no playlist; a negative difference, a timestamp later
                    // than now, is treated as stale too.
                    long timeDiff = startTime - this.loader.timestamp;
                    if (maxAgeMillisecs > 0 && (timeDiff < 0 || timeDiff > maxAgeMillisecs))
                    {
                        setStatus(PlaylistStatus.STALE);
                    }
                    else
                    {
                        playlist = this.loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // Only fresh playlists are handed to AudioService; stale ones are not.
                        AudioService.onPlaylistLoaded(playlist);
                    }
                }
                else
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            }
            catch (FileNotFoundException ex)
            {
                // FileNotFoundException is a subclass of IOException, which is why this catch
                // comes first and a missing file maps to NOT_FOUND rather than ERROR_LOADING.
                status = PlaylistStatus.NOT_FOUND;
                setStatus(status);
            }
            catch (IOException ex)
            {
                ex.printStackTrace();
                status = PlaylistStatus.ERROR_LOADING;
                setStatus(status);
            }
        }
        return playlist;
    }

    /**
     * Writes the playlist through a new loader that wraps it; it replaces this.loader, and
     * onDestroy, seeing SAVING, leaves it unflagged.
     */
    private void savePlaylist(Playlist playlist, String filename)
    {
        if (playlist == null || filename == null || "".equals(filename))
        {
            setStatus(PlaylistStatus.ERROR_SAVING);
            sendErrorBroadcast(filename, null);
            return;
        }
        // Set before the write so isSavingOrExpanding is true while the file is written.
        setStatus(PlaylistStatus.SAVING);
        this.loader = new Playlist.PlaylistLoader(playlist);
        if (this.loader != null)
        {
            try
            {
                this.loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                sendPlaylistSavedBroadcast(filename);
            }
            catch (IOException ex)
            {
                ex.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                sendErrorBroadcast(filename, null);
            }
        }
    }

    /**
     * Keeps the field and the stored copy in step; commit writes synchronously, so readStatus sees
     * the new value once this returns.
     */
    private void setStatus(PlaylistStatus status)
    {
        this.status = status;
        //put the status in shared preferences so components can read it later
        this.putStatusPref(PROP_STATUS, status);
    }

    static void setCurrentPlaylist(Playlist playlist)
    {
        currentPlaylist = playlist;
    }

    private void sendPlaylistLoadedBroadcast(Playlist playlist, String filename)
    {
        if (playlist != null)
        {
            Intent broadcaster = new Intent();
            broadcaster.setAction(PLAYLIST_LOADED_ACTION);
            broadcaster.addCategory(Intent.CATEGORY_DEFAULT);
            // The loaded playlist becomes the current one before receivers are told, so a receiver
            // calling getCurrentPlaylist sees it.
            currentPlaylist = playlist;
            broadcaster.putExtra(EXTRA_FILENAME, filename);
            broadcaster.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(broadcaster);
        }
    }

    private void sendPlaylistNotLoadedBroadcast(String filename)
    {
        Intent broadcaster = new Intent();
        broadcaster.setAction(PLAYLIST_NOT_LOADED_ACTION);
        broadcaster.addCategory(Intent.CATEGORY_DEFAULT);
        broadcaster.putExtra(EXTRA_STATUS, status.name());
        broadcaster.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(broadcaster);
    }

    private void sendPlaylistSavedBroadcast(String filename)
    {
        Intent broadcaster = new Intent();
        broadcaster.setAction(PLAYLIST_SAVED_ACTION);
        broadcaster.addCategory(Intent.CATEGORY_DEFAULT);
        broadcaster.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(broadcaster);
    }

    private void sendPlaylistExpandedBroadcast(Playlist playlist)
    {
        if (playlist != null)
        {
            Intent broadcaster = new Intent();
            broadcaster.setAction(PLAYLIST_EXPANDED_ACTION);
            broadcaster.addCategory(Intent.CATEGORY_DEFAULT);
            currentPlaylist = playlist;
            broadcaster.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(broadcaster);
        }
    }

    /**
     * Filename and playlist id are added only when non-null; the status extra is always present so
     * receivers can tell the error kinds apart.
     */
    private void sendErrorBroadcast(String filename, String playlistId)
    {
        Intent broadcaster = new Intent();
        broadcaster.setAction(ERROR_ACTION);
        broadcaster.addCategory(Intent.CATEGORY_DEFAULT);
        broadcaster.putExtra(EXTRA_STATUS, this.status.name());
        if (filename != null)
        {
            broadcaster.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null)
        {
            broadcaster.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(broadcaster);
    }

    private void putStatusPref(String propName, PlaylistStatus propValue)
    {
        SharedPreferences prefs = getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        if (prefs != null)
        {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null)
            {
                // The enum name is stored so readStatus can restore it with valueOf.
                prefsEditor.putString(propName, propValue.name());
                prefsEditor.commit();
            }
        }
    }
}
