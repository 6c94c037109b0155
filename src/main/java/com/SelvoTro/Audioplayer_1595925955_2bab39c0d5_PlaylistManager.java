/*
 * Loads, expands and saves one playlist on the IntentService worker thread, one request at a time,
 * and reports each outcome as a local broadcast. The playlist is shared through the static
 * loadedPlaylist field: a successful load or expand replaces it, and expand and save read it, so
 * an EXPAND or SAVE without an earlier load or setLoadedPlaylist ends in an error status. Every
 * status change is written to private SharedPreferences, which lets the static isLoading,
 * isExpanding and isSaving answer without a service instance. Cancellation arrives through
 * onStartCommand on the main thread and reaches the worker through volatile fields that
 * onHandleIntent checks after each long step.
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

/**
 * An {@link android.app.IntentService} subclass for handling asynchronous task
 * requests in a service on a separate handler thread.
 * <p>
 * Helper methods are provided for creating intents for handling the desired actions.
 */
public class Audioplayer_1595925955_2bab39c0d5_PlaylistManager extends IntentService {
	// Intent actions that can be processed
	private static final String ACTION_LOAD = "com.SelvoTro.Audioplayer_1595925955_2bab39c0d5.PlaylistManager.action.LOAD";
	/**
	 * EXPAND reads the loaded playlist, four string-array resource ids and an optional filename
	 * for saving the result afterwards.
	 */
	private static final String ACTION_EXPAND = "com.SelvoTro.Audioplayer_1595925955_2bab39c0d5.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = "com.SelvoTro.Audioplayer_1595925955_2bab39c0d5.PlaylistManager.action.SAVE";
    /**
     * CANCEL is acted on in onStartCommand, so it does not wait behind a queued or running
     * request.
     */
    private static final String ACTION_CANCEL = "com.SelvoTro.Audioplayer_1595925955_2bab39c0d5.PlaylistManager.action.CANCEL";

    // Broadcast actions that will be published.
    // Intents using these actions will be sent to all listeners (which must register for these actions)
    private static final String BROADCAST_PLAYLIST_LOADED = "com.SelvoTro.Audioplayer_1595925955_2bab39c0d5.PlaylistManager.broadcast.PLAYLIST_LOADED";
    /**
     * NOT_LOADED is sent only when an uncancelled load returns no playlist; ERROR covers an empty
     * filename, cancellation, and failed expansion or saving.
     */
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.SelvoTro.Audioplayer_1595925955_2bab39c0d5.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.SelvoTro.Audioplayer_1595925955_2bab39c0d5.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.SelvoTro.Audioplayer_1595925955_2bab39c0d5.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = "com.SelvoTro.Audioplayer_1595925955_2bab39c0d5.PlaylistManager.broadcast.ERROR";

    // Parameters that can be passed to this IntentService
	private static final String EXTRA_FILENAME = "com.SelvoTro.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.SelvoTro.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_FILES_RES_ID = "com.SelvoTro.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.SelvoTro.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.SelvoTro.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.SelvoTro.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.SelvoTro.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    // Parameters that this IntentService can send back
    private static final String EXTRA_STATUS = "com.SelvoTro.PlaylistManager.extra.STATUS";
    /**
     * Holds the playlist's id string on the loaded, expanded and error broadcasts.
     */
    private static final String EXTRA_PLAYLIST_ID = "com.SelvoTro.PlaylistManager.extra.PLAYLIST_ID";

    // Names for saving the current status of playlist as SharedPreferences
    private static final String PERSISTED_STATUS = "STATUS";

	/**
	 * Static so the playlist outlives this service instance, which is destroyed once its queue is
	 * empty. Other components read it through getLoadedPlaylist().
	 */
	private static Playlist loadedPlaylist;

    // Provides access to a compatibility wrapper for local broadcasts
    private android.support.v4.content.LocalBroadcastManager broadcastManager;

    // Indicates the current status of loading, etc.
    private volatile PlaylistStatus status;

    // Set when a cancel request arrives
    private volatile boolean cancelRequested;

    // Used to cancel the playlist loading and playlist expansion
    private volatile Playlist.PlaylistLoader playlistLoader;
    /**
     * Each field keeps its last object after its task ends and is replaced only when the next
     * load, save or expand creates a new one.
     */
    private volatile Playlist.PlaylistExpander playlistExpander;

    /**
	 * Creates an intent for loading a playlist from a file.
	 * @see IntentService
	 */
	static Intent createLoadIntent(Context context, String filename) {
		// This is an explicit component intent, so only this service receives it.
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1595925955_2bab39c0d5_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
        // Zero disables the age check in loadPlaylist, so a saved playlist is never reported as
        // STALE.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L); // Unlimited
		return intent;
	}

	/**
	 * The name is given to the worker thread. Status starts as UNKNOWN in memory only; the
	 * persisted value is untouched until the first setStatus call.
	 */
	public Audioplayer_1595925955_2bab39c0d5_PlaylistManager() {
		super("Audioplayer_1595925955_2bab39c0d5_PlaylistManager");
        status = PlaylistStatus.UNKNOWN;
	}

    /**
     * One private preferences file per manager, shared by persistStatus and readStatus, so both
     * use the same key.
     */
    private static final String SHARED_PREFS_NAME = "com.SelvoTro.Audioplayer_1595925955_2bab39c0d5.PlaylistManager";

    /**
     * Gets the persisted status of a playlist.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        // UNKNOWN is returned while the key is absent, that is before any setStatus has run. Once
        // written, a status stays until the next setStatus, even across process restarts.
        PlaylistStatus readStatus = PlaylistStatus.UNKNOWN;

        // Restore saved preferences
        SharedPreferences prefs = contextWrapper.getSharedPreferences(
                SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        // If a stored name is no longer a PlaylistStatus constant, valueOf throws. Renaming a
        // constant therefore breaks a status written earlier.
        if ((prefs != null) && (prefs.contains(PERSISTED_STATUS)))
            readStatus = PlaylistStatus.valueOf(prefs.getString(PERSISTED_STATUS, PlaylistStatus.UNKNOWN.name()));
        return readStatus;
    }

    /**
     * Matches the start of every ACTION_ and BROADCAST_ string above, so keep them in step.
     */
    public static String getActionPrefix() {
		return "com.SelvoTro.Audioplayer_1595925955_2bab39c0d5.PlaylistManager.";
	}

    /**
     * Replaces the shared playlist directly, with no broadcast and no status change.
     */
    static void setLoadedPlaylist(Playlist playlist) {
        loadedPlaylist = playlist;
    }

    /**
     * Every status change is persisted, so the static query methods can read it without a service
     * instance.
     */
    private void setStatus(PlaylistStatus newStatus) {
        // The field is updated first because the broadcasts read the in-memory status, while the
        // static queries read the persisted copy.
        status = newStatus;
        persistStatus(PERSISTED_STATUS, status);
    }

    /**
     * Null until a playlist has been loaded or set.
     */
    static Playlist getLoadedPlaylist() {
        return loadedPlaylist;
    }

    /**
     * Indicates whether the PlaylistManager currenty is expanding a playlist
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        // Reads the persisted status, so it still reports the last step written even after the
        // service has stopped.
        return (Audioplayer_1595925955_2bab39c0d5_PlaylistManager.readStatus(contextWrapper) == PlaylistStatus.EXPANDING);
    }

    /**
     * Indicates whether the PlaylistManager currenty is loading a playlist
     */
    static boolean isLoading(ContextWrapper contextWrapper) {
        // Expansion counts as loading here and as saving in isSaving, since an expand request can
        // end with a save.
        PlaylistStatus status = Audioplayer_1595925955_2bab39c0d5_PlaylistManager.readStatus(contextWrapper);
        return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
    }

    /**
     * Indicates whether the PlaylistManager currenty is saving a playlist
     */
    static boolean isSaving(ContextWrapper contextWrapper) {
        PlaylistStatus status = Audioplayer_1595925955_2bab39c0d5_PlaylistManager.readStatus(contextWrapper);
        return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        // IntentService.onCreate starts the worker thread, and onHandleIntent runs only after
        // onCreate, so broadcastManager is set before any broadcast is sent.
        super.onCreate();

        // Get a reference to the wrapper for sending broadcasts to other components
        broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    /**
     * A running save is never cancelled. savePlaylist reuses playlistLoader and sets SAVING first,
     * so while saving that field holds the saving loader.
     */
    @Override
    public void onDestroy()
    {
        // Only work that is pending or running is cancelled; a loader or expander that has already
        // finished is left alone.
        if (status != PlaylistStatus.SAVING)
            if (playlistLoader != null)
                if (playlistLoader.isRunning() || playlistLoader.isPending())
                    {
                        playlistLoader.cancelState = Playlist.PlaylistLoader.CancelState.CANCELLED;
                    }
        if (playlistExpander != null)
           if (playlistExpander.isRunning() || playlistExpander.isPending())
               playlistExpander.cancel();

        // The cancel flags are set before super.onDestroy stops the worker's message loop.
        super.onDestroy();
    }

    /**
	 * @see IntentService#onHandleIntent(android.content.Intent)
	 */
    @Override
	protected void onHandleIntent(Intent intent) {
        // Only the expand branch sets this flag, and only when the intent asks for a save and the
        // filename is not empty.
        boolean savePlaylist = false;

		// Intents are handled one at a time on the worker thread. Cancel flags may be set
		// meanwhile from onStartCommand on the main thread.
		if (intent != null) {
			// Each action is compared as constant.equals(action), so a null or unknown action
			// falls through to the last branch, where nothing happens.
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
                // LOADING is set before the filename is checked, so even a request with an empty
                // filename passes through LOADING before ending as ERROR_LOADING.
                setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // The one-day default (24 × 60 × 60 × 1000 ms) applies only when the extra is
                // absent; createLoadIntent always sends 0.
                final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L); // One day

                // A null or empty filename ends as ERROR_LOADING, and the error broadcast then
                // carries no filename if it was null.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
                else {
				    // loadPlaylist sets FRESH, STALE, NOT_FOUND or ERROR_LOADING itself and
				    // returns a playlist only when the status is FRESH.
				    Playlist playlist = loadPlaylist(filename, maxAgeMillis);
                    // Cancellation is checked after loading finishes, since a cancel can arrive
                    // while load() runs. A cancelled load reports CANCELLED_LOADING even if a
                    // playlist came back.
                    if (cancelRequested
                            || ((playlistLoader != null) && playlistLoader.isCancelled()) ||
                            ((playlistExpander != null) && playlistExpander.isCancelled())) {
                        // This overwrites whatever status loadPlaylist set, so receivers and
                        // isLoading see the cancellation rather than FRESH or ERROR_LOADING.
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else if (playlist != null)
                        broadcastPlaylistLoaded(playlist, filename);
                    else
                        broadcastPlaylistNotLoaded(filename);
                }
			} else if (ACTION_EXPAND.equals(action)) {
                // EXPANDING is set before the null check, so a missing playlist also passes
                // through EXPANDING before ending as ERROR_EXPANDING.
                setStatus(PlaylistStatus.EXPANDING);
                // Work on a snapshot, since broadcasting the expanded playlist replaces the loaded one
                final Playlist playlistToExpand = loadedPlaylist;
                if (playlistToExpand != null) {
                    Playlist playlist = null;
                    // Kept so that error broadcasts name the playlist even when expansion fails.
                    String playlistID = playlistToExpand.id;
				    // A missing id stays 0, and getStringArray throws Resources.NotFoundException
				    // for it, so callers must send all four ids.
				    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    // Used only by the optional save after expanding.
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);

                    // A null filename passes this test; savePlaylist then reports ERROR_SAVING.
                    if (!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false))
                        savePlaylist = true;

                    // This checks for a cancel before any resource is read, and the return also
                    // skips the save.
                    if (cancelRequested) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistID);
                        return;
                    }
                    else
                    {
                        Resources res = getResources();
                        if (res != null) {
                            // The new expander is stored in the field before expand runs, so
                            // onStartCommand and onDestroy can cancel it while it works.
                            playlistExpander = new Playlist.PlaylistExpander(playlistToExpand.id, playlistToExpand.name);
                            if (playlistExpander != null) {
                                String[] files = res.getStringArray(filesResId);
                                String[] audioTitles = res.getStringArray(titlesResId);
                                String[] audioDescriptions = res.getStringArray(descriptionsResId);
                                String[] trackTypes = res.getStringArray(trackTypesResId);

                                // The expander is built from only the id and name, so the
                                // remaining metadata is copied from the old playlist here.
                                playlistExpander.description = playlistToExpand.description;
                                playlistExpander.creator = playlistToExpand.creator;
                                playlistExpander.category = playlistToExpand.category;
                                playlistExpander.artwork = playlistToExpand.artwork;
                                playlist = playlistExpander.expand(files, audioTitles, audioDescriptions, trackTypes).build();
                            }
                        }
                    }
                    // Cancellation during addTracks or build wins over a built playlist. The
                    // playlist is still null when expansion never started, which gives
                    // ERROR_EXPANDING.
                    if ((playlistExpander == null) || !playlistExpander.isCancelled()) {
                        if (playlist != null) {
                            // The order is: status EXPANDED, then AudioService is told, then the
                            // broadcast replaces loadedPlaylist. So AudioService sees the new
                            // playlist before the shared field changes.
                            setStatus(PlaylistStatus.EXPANDED);
                            AudioService.onPlaylistExpanded(playlist);
                            broadcastPlaylistExpanded(playlist);

                            // Saving follows the broadcast, so receivers see EXPANDED before the
                            // status moves to SAVING.
                            if (savePlaylist)
                                savePlaylist(playlist, filename);
                        }
                        else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistID);
                        }
                    }
                    else {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistID);
                    }
                }
                else {
                    // There is no loaded playlist to expand, so the error carries neither a
                    // filename nor an id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
			} else if (ACTION_SAVE.equals(action)) {
                // savePlaylist sets SAVING again, which also covers saves that start from the
                // expand branch.
                setStatus(PlaylistStatus.SAVING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Saves whatever loadedPlaylist holds at this moment; if it is null the result is
                // ERROR_SAVING.
                savePlaylist(loadedPlaylist, filename);
			}
            else {
                // CANCEL and unrecognised actions end here with no status change and no broadcast.
                if (ACTION_CANCEL.equals(action))
                {
                    // Cancelling is handled in onStartCommand
                }
            }
		}
	}

    /**
     * commit() writes synchronously on the calling thread, so the status is stored before the
     * broadcast that follows goes out.
     */
    private void persistStatus(String key, PlaylistStatus playlistStatus){
        // Uses the same file name and MODE_PRIVATE as readStatus, so the value written here is the
        // one the static queries read.
        SharedPreferences prefs = getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE);
        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null)
            {
                // The name() string is stored so readStatus can rebuild the constant with valueOf.
                editor.putString(key, playlistStatus.name());
                editor.commit();
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (intent != null)
        {
            String action = intent.getAction();
            // onStartCommand runs on the main thread before the intent is queued, so a cancel
            // takes effect while an earlier intent is still in onHandleIntent. The cancel intent
            // is still passed to super and reaches onHandleIntent, where it does nothing.
            if (ACTION_CANCEL.equals(action)) {
                // This flag is never cleared on this instance, so any load or expand it still
                // handles afterwards reports as cancelled.
                cancelRequested = true;
                // The loader is cancelled by setting its state field directly, while the expander
                // has its own cancel() method.
                if (playlistLoader != null)
                    playlistLoader.cancelState = Playlist.PlaylistLoader.CancelState.CANCELLED;
                if (playlistExpander != null)
                    playlistExpander.cancel();
                // stopSelf ends the service, and onDestroy then cancels whatever is still pending
                // or running.
                stopSelf();
            }
        }
        // super queues the intent for onHandleIntent and returns the IntentService restart mode.
        return super.onStartCommand(intent, flags, startId);
    }

    private void broadcastPlaylistLoaded(Playlist playlist, String filename) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The playlist itself is not sent as an extra; receivers get it through getLoadedPlaylist()
        loadedPlaylist = playlist;
        intent.putExtra(EXTRA_FILENAME, filename);
        // On this path the playlist is never null: onHandleIntent calls this only with a loaded
        // playlist, so reading its id is safe from a null check standpoint here.
        intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
        // The local broadcast manager delivers only to receivers registered within this app's
        // process.
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastPlaylistNotLoaded(String filename) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Tells receivers why nothing was loaded: STALE, NOT_FOUND or ERROR_LOADING.
        intent.putExtra(EXTRA_STATUS, status.name());
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastPlaylistExpanded(Playlist expandedPlaylist) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        // The shared playlist is replaced before sending, so a receiver that calls
        // getLoadedPlaylist gets the expanded one.
        loadedPlaylist = expandedPlaylist;
        intent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastPlaylistSaved(String filename) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Only the filename is sent; receivers read the saved playlist through getLoadedPlaylist.
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Callers set the status first, and it is sent along so receivers can tell which step failed.
     */
    private void broadcastError(String filename, String playlistID) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        // A null filename or id is left out entirely, so receivers find the extra missing rather
        // than holding null.
        if (filename != null)
            intent.putExtra(EXTRA_FILENAME, filename);
        if (playlistID != null)
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistID);
        broadcastManager.sendBroadcast(intent);
    }

    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist result = null;

        // A new loader is created for each load and stored in the field before load() starts, so a
        // cancel from the main thread can reach it.
        playlistLoader = new Playlist.PlaylistLoader();
        Playlist.PlaylistLoader playlistLoaderLocal = playlistLoader;
        if (playlistLoaderLocal != null)
        {
            try {
                // Taken before loading so the time spent reading the file does not count toward
                // the age.
                long startTime = System.currentTimeMillis();
                // load may throw FileNotFoundException or another IOException, which the catches
                // below turn into a status.
                playlistLoader.load(this, filename);

                // A loader that was cancelled or failed gives ERROR_LOADING here; onHandleIntent
                // then replaces a cancelled result with CANCELLED_LOADING.
                if (!playlistLoader.isCancelled() && !playlistLoader.hasFailed()) {
                    long playlistSavedTimeMillisecs = 0;
                    long age = 0;

                    // This timestamp is the saved time read from the file, which the age below is
                    // measured against.
                    playlistSavedTimeMillisecs = playlistLoader.timestamp;

                    // Example: saved 25 hours earlier, the age is 90,000,000 ms, over a one-day
                    // limit of 86,400,000 ms, so the result is STALE. A negative age (saved time
                    // later than now) is also treated as stale.
                    age = startTime - playlistSavedTimeMillisecs;
                    // A maximum age of zero or less means the playlist never goes stale
                    if ((maxAgeMillis > 0) && ((age < 0) || (age > maxAgeMillis))) {
                        setStatus(PlaylistStatus.STALE);
                    }
                    else {
                        // The playlist is built only once the file is known to be fresh; a stale
                        // load returns null.
                        result = playlistLoader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService is told before onHandleIntent sends the loaded broadcast
                        // and stores the playlist in loadedPlaylist.
                        AudioService.onPlaylistLoaded(result);
                    }
                }
                else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException ex) {
                // FileNotFoundException is caught before IOException, its superclass, so a missing
                // file gives NOT_FOUND rather than ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ex) {
                // Besides printing the stack trace, an IOException only changes the status; no
                // exception reaches the caller.
                ex.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
		// The result is null for every status except FRESH.
		return result;
	}

    /**
     * Called from both the SAVE branch and the end of a successful expand, with whatever playlist
     * each passes in.
     */
    private void savePlaylist(Playlist playlistToSave, String playlistFilename) {
        // A null playlist or a null or empty filename gives ERROR_SAVING and an error broadcast
        // instead of an exception.
        if ((playlistToSave != null) && (playlistFilename != null && !"".equals(playlistFilename))) {
            try {
                setStatus(PlaylistStatus.SAVING);

                // Replaces the field used for loading; onDestroy relies on the SAVING status to
                // leave this loader alone.
                playlistLoader = new Playlist.PlaylistLoader(playlistToSave);
                if (playlistLoader != null) {
                    // If save throws an IOException, SAVED is never set and the catch below
                    // reports ERROR_SAVING.
                    playlistLoader.save(this, playlistFilename);
                    // SAVED is persisted before the broadcast, so a receiver that queries isSaving
                    // gets false.
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(playlistFilename);
                }
            } catch (IOException ex) {
                ex.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                // The error names the file that failed, and its status is ERROR_SAVING.
                broadcastError(playlistFilename, null);
            }
        }
        else
        {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(playlistFilename, null);
        }
    }
}
