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
 * IntentService runs one intent at a time on a worker thread. The status is also written to shared
 * preferences, so other components can read it through readStatus without binding.
 */
public class Audioplayer_1595925958_90101ec05b_PlaylistManager extends IntentService
{
	
	/**
	 * Every action and broadcast name is built from this prefix. The extra keys are not.
	 */
	public static final String PREFIX =
		"com.SelvoTro.Audioplayer_1595925958_90101ec05b.PlaylistManager."; 
	
	// Name of the shared preferences that hold the status
	private static final String PREFS_NAME =
		"com.SelvoTro.Audioplayer_1595925958_90101ec05b.PlaylistManager";
	
	// Set when a cancel request arrives
	private volatile boolean cancelled;
	
	// Intent actions and their extras
	
	// Load
	public static final String ACTION_LOAD = PREFIX + "action.LOAD";
	public static final String EXTRA_LOAD_FILENAME =
		"com.SelvoTro.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_LOAD_MAX_AGE_MILLISECS =
		"com.SelvoTro.PlaylistManager.extra.MAX_AGE_MILLISECS";
	
	// Expand
	public static final String ACTION_EXPAND = PREFIX + "action.EXPAND";
	public static final String EXTRA_EXPAND_FILES_RES_ID =
		"com.SelvoTro.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_EXPAND_TITLES_RES_ID =
		"com.SelvoTro.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_EXPAND_DESCRIPTIONS_RES_ID =
		"com.SelvoTro.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_EXPAND_TRACK_TYPES_RES_ID =
		"com.SelvoTro.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	/**
	 * Load, expand and save all use the same filename key, so one extra works for any of the three
	 * actions.
	 */
	public static final String EXTRA_EXPAND_FILENAME = EXTRA_LOAD_FILENAME;
	public static final String EXTRA_EXPAND_SAVE_AFTER_EXPANDING =
		"com.SelvoTro.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	
	// Save
	public static final String ACTION_SAVE = PREFIX + "action.SAVE";
	public static final String EXTRA_SAVE_FILENAME = EXTRA_LOAD_FILENAME;
	
	// Cancel
	public static final String ACTION_CANCEL = PREFIX + "action.CANCEL";

	// Broadcasts sent from the Service
	
	// Playlist loaded
	public static final String BROADCAST_PLAYLIST_LOADED = 
		PREFIX + "broadcast.PLAYLIST_LOADED";
	/**
	 * Same string as EXTRA_LOAD_FILENAME, so the filename from a request comes back under the same
	 * key.
	 */
	public static final String EXTRA_PLAYLIST_FILENAME =
		"com.SelvoTro.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_PLAYLIST_ID =
		"com.SelvoTro.PlaylistManager.extra.PLAYLIST_ID";
	
	// Playlist not loaded
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = 
		PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	// EXTRA_ERROR_STATUS = playlist status to indicate why it wasn't loaded
	public static final String EXTRA_ERROR_STATUS =
		"com.SelvoTro.PlaylistManager.extra.STATUS";
	// EXTRA_PLAYLIST_FILENAME: included
	
	// Playlist expanded
	public static final String BROADCAST_PLAYLIST_EXPANDED = 
		PREFIX + "broadcast.PLAYLIST_EXPANDED";
	// EXTRA_PLAYLIST_ID: included

	// Playlist saved
	public static final String BROADCAST_PLAYLIST_SAVED = 
		PREFIX + "broadcast.PLAYLIST_SAVED";
	// EXTRA_PLAYLIST_FILENAME: included

	// Error loading/expanding/saving playlist
	public static final String BROADCAST_ERROR = 
		PREFIX + "broadcast.ERROR";
	// EXTRA_ERROR_STATUS: included
	// EXTRA_PLAYLIST_FILENAME and EXTRA_PLAYLIST_ID: included when known
	
	// The status is stored as an enum name in the shared preferences.
	public static final String KEY_STATUS = "STATUS"; // stored as a string
	/**
	 * Volatile because it is written on the worker thread and read in onDestroy on the main
	 * thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	// Local broadcast manager
	private LocalBroadcastManager localBroadcastManager;
	
	// The playlist that has been loaded or expanded
	private static Playlist loadedPlaylist;
	
	// Constructors

	public Audioplayer_1595925958_90101ec05b_PlaylistManager()
	{
		super("Audioplayer_1595925958_90101ec05b_PlaylistManager");
	}

	/**
	 * Creates an intent to load the specified playlist.
	 * @param context Application context.
	 * @param filename Filename of the playlist to load.
	 */
	static Intent createLoadIntent(Context context, String filename)
	{
		Intent i = new Intent(
			ACTION_LOAD, null, context, Audioplayer_1595925958_90101ec05b_PlaylistManager.class);
		i.putExtra(EXTRA_LOAD_FILENAME, filename);
		// A max age of 0 turns off the staleness check in loadPlaylist, because that check only
		// applies when the value is above 0.
		i.putExtra(EXTRA_LOAD_MAX_AGE_MILLISECS, 0l);
		return i;
	}
	
	// Overrides
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	/**
	 * A status of SAVING skips cancelling the loader, because savePlaylist also writes through
	 * playlistLoader.
	 */
	@Override
	public void onDestroy()
	{
		// Stop loading
		if (status != PlaylistStatus.SAVING &&
			playlistLoader != null &&
			(playlistLoader.isPending() || playlistLoader.isRunning()))
		{
			playlistLoader.cancelState = Playlist.PlaylistLoader.CancelState.CANCELLED;
		}
		// Stop expanding
		if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning()))
		{
			playlistExpander.cancel();
		}		
		// Finish
		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent != null)
		{
			final String action = intent.getAction();
			
			if (ACTION_LOAD.equals(action))
			{
				// Set status
				setStatus(PlaylistStatus.LOADING);
				
				// Get params		
				final String filename = intent.getStringExtra(EXTRA_LOAD_FILENAME);
				// A missing extra means one day: 1000 * 60 * 60 * 24 = 86,400,000 ms.
				long maxAgeMillisecs =
					intent.getLongExtra(EXTRA_LOAD_MAX_AGE_MILLISECS, (1000l * 60 * 60 * 24));
					
				// Fail fast if there is no filename
				if (filename == null || "".equals(filename))
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}
				
				// Load playlist
				Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
				
				// Set status
				if (cancelled ||
					(playlistLoader != null && playlistLoader.isCancelled()) ||
					(playlistExpander != null && playlistExpander.isCancelled()))
				{
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
				}
				else if (playlist != null)
				{
					// Status is already FRESH, set by loadPlaylist.
					broadcastPlaylistLoaded(playlist, filename);
				}
				else
				{
					// The broadcast carries the status loadPlaylist left behind (STALE, NOT_FOUND
					// or ERROR_LOADING) as the reason.
					broadcastPlaylistNotLoaded(filename);
				}
			}
			
			else if (ACTION_EXPAND.equals(action))
			{
				// Set status
				setStatus(PlaylistStatus.EXPANDING);
				
				// Get Playlist
				Playlist playlist = loadedPlaylist;
				// Expanding needs a playlist already stored in the static loadedPlaylist by an
				// earlier load, expand or setLoadedPlaylist.
				if (playlist == null)
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				String playlistId = playlist.id;
				
				// Get playlist items to expand it with
				int files = intent.getIntExtra(EXTRA_EXPAND_FILES_RES_ID, 0);
				int titles = intent.getIntExtra(EXTRA_EXPAND_TITLES_RES_ID, 0);
				int descs = intent.getIntExtra(EXTRA_EXPAND_DESCRIPTIONS_RES_ID, 0);
				int trackTypes = intent.getIntExtra(EXTRA_EXPAND_TRACK_TYPES_RES_ID, 0);
				final String filename = intent.getStringExtra(EXTRA_EXPAND_FILENAME);
				// Saving needs the flag and a non-empty filename. A null filename passes this
				// test, but savePlaylist then rejects it with ERROR_SAVING.
				boolean saveAfterExpanding = !"".equals(filename) &&
					intent.getBooleanExtra(EXTRA_EXPAND_SAVE_AFTER_EXPANDING, false);
								
				// Expand playlist
				Playlist playlistExpanded = null;
				if (cancelled)
				{
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlist.id);
					return;
				}
				else if (playlist != null)
				{
					Resources r = getResources();
					if (r != null)
					{
						// Kept in a field so onStartCommand and onDestroy can cancel it from the
						// main thread.
						playlistExpander =
							new Playlist.PlaylistExpander(playlist.id, playlist.name);
						if (playlistExpander != null)
						{
							String[] filesArray = r.getStringArray(files);
							String[] titlesArray = r.getStringArray(titles);
							String[] descsArray = r.getStringArray(descs);
							String[] trackTypesArray = r.getStringArray(trackTypes);
							
							// Use the opportunity to set some more fields
							playlistExpander.metadata = playlist.metadata;
							playlistExpander.properties = playlist.properties;
							playlistExpander.options = playlist.options;
							playlistExpander.extras = playlist.extras;
							
							playlistExpanded = playlistExpander
								.expand(filesArray, titlesArray, descsArray, trackTypesArray)
								.build();
						}
					}							
				}

				// Set status
				if (playlistExpander != null && playlistExpander.isCancelled())
				{
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);					
					broadcastError(null, playlistId);
				}
				else if (playlistExpanded != null)
				{
					setStatus(PlaylistStatus.EXPANDED);
	
					// Notify the service
					AudioService.onPlaylistExpanded(playlistExpanded);
					
					// Broadcast
					if (playlistExpanded != null)
					{
						// This also replaces loadedPlaylist with the expanded playlist before
						// receivers are told.
						broadcastPlaylistExpanded(playlistExpanded, playlist.id);
					}
					
					// Save, if required
					if (saveAfterExpanding)
					{
						// Runs on the same worker thread, so the save finishes before the next
						// queued intent starts.
						savePlaylist(playlistExpanded, filename);	
					}
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			}
			
			else if (ACTION_SAVE.equals(action))
			{
				// Set status
				setStatus(PlaylistStatus.SAVING);

				// Get params
				Playlist playlist = getLoadedPlaylist();
				String filename = intent.getStringExtra(EXTRA_SAVE_FILENAME);
								
				// Save
				savePlaylist(playlist, filename);
			}
			
			else if (ACTION_CANCEL.equals(action))
			{
				// Handled in onStartCommand
			}
		}
	}
	
	/**
	 * Runs on the main thread as soon as the intent arrives, so a cancel reaches the job that is
	 * running instead of waiting in the queue. cancelled stays true for the life of this instance.
	 * The cancel intent is still passed to super and queued, and onHandleIntent does nothing with
	 * it.
	 */
	@Override
	public int onStartCommand(final Intent intent, int flags, int startId)
	{
		if (intent != null && ACTION_CANCEL.equals(intent.getAction()))
		{
			cancelled = true;
			if (playlistLoader != null)
			{
				playlistLoader.cancelState = Playlist.PlaylistLoader.CancelState.CANCELLED;
			}
			if (playlistExpander != null)
			{
				playlistExpander.cancel();
			}
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	// Utility methods
	
	private volatile Playlist.PlaylistLoader playlistLoader;
	private volatile Playlist.PlaylistExpander playlistExpander;
	
	/**
	 * Returns a playlist only when the read was not cancelled, did not fail and is fresh.
	 * Otherwise returns null with status NOT_FOUND, ERROR_LOADING or STALE; a cancelled or failed
	 * read gives ERROR_LOADING, which the caller turns into CANCELLED_LOADING on a cancel.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs)
	{
		// Load playlist
		Playlist playlist = null;	
		playlistLoader = new Playlist.PlaylistLoader();
		if (playlistLoader != null)
		{
			try
			{
				// Taken before the read, so the age is measured from when reading started.
				long currentTimeMillis = System.currentTimeMillis();
				playlistLoader.load(this, filename);
				if (!playlistLoader.isCancelled() && !playlistLoader.hasFailed())
				{

					// Decide whether the saved playlist is too old
					long playlistAgeMillis = currentTimeMillis - playlistLoader.timestamp;
						
					// A negative age (timestamp in the future) also counts as stale. Example: max
					// 86,400,000 and saved 25 hours ago gives 90,000,000, which is over the limit,
					// so STALE.
					if (maxAgeMillisecs > 0 && 
						(playlistAgeMillis < 0 ||
							playlistAgeMillis > maxAgeMillisecs))
					{
						setStatus(PlaylistStatus.STALE);
					}
					else
					{
						playlist = playlistLoader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						
						// Notify the service of the loaded playlist
						AudioService.onPlaylistLoaded(playlist);
					}
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
			catch (FileNotFoundException e)
			{
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e)
			{
				setStatus(PlaylistStatus.ERROR_LOADING);
				e.printStackTrace();
			}
		}		
		
		// Return playlist
		return playlist;
	}
	
	/**
	 * Returns UNKNOWN when nothing is stored. A stored name that is not in PlaylistStatus makes
	 * valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(ContextWrapper ctx)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs =
			ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null)
		{
			if (prefs.contains(KEY_STATUS))
			{
				status = PlaylistStatus.valueOf(
					prefs.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
			}
		}
		return status;
	}

	public static String getPrefix() {
		return PREFIX;
	}

	/**
	 * Sets the playlist that has been loaded/created. Does not send out any broadcasts.
	 */
	static void setLoadedPlaylist(Playlist playlist)
	{
		// Static, so the playlist is shared by every instance of the service in this process.
		loadedPlaylist = playlist;
	}
	
	private void savePlaylist(Playlist playlist, String filename)
	{
		// A null playlist, or a null or empty filename, fails without touching the loader.
		if (playlist == null || filename == null || "".equals(filename))
		{
			setStatus(PlaylistStatus.ERROR_SAVING);
			// Send out broadcast on the LocalBroadcastManager
			broadcastError(filename, null);
			return;	
		}
		
		// Save playlist
		setStatus(PlaylistStatus.SAVING);
		// Replaces any loader that was reading. onDestroy does not cancel it while status is
		// SAVING.
		playlistLoader = new Playlist.PlaylistLoader(playlist);
		if (playlistLoader != null)
		{
			try
			{
				playlistLoader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				// Send out broadcast on the LocalBroadcastManager
				broadcastPlaylistSaved(filename);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_SAVING);
				// Send out broadcast on the LocalBroadcastManager
				broadcastError(filename, null);
			}
		}
	}
	
	/**
	 * commit writes synchronously, so readStatus sees the new value as soon as this returns.
	 */
	private void setStatus(PlaylistStatus newStatus)
	{
		status = newStatus;
		saveStatusPref(KEY_STATUS, status);
	}

	private void broadcastPlaylistSaved(final String filename)
	{
		// Playlist saved
		Intent saveComplete = new Intent();
		saveComplete.setAction(BROADCAST_PLAYLIST_SAVED);
		saveComplete.addCategory(Intent.CATEGORY_DEFAULT);
		saveComplete.putExtra(EXTRA_PLAYLIST_FILENAME, filename);
		localBroadcastManager.sendBroadcast(saveComplete);
	}

	private void saveStatusPref(String key, PlaylistStatus value)
	{		
		SharedPreferences prefs =
			getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null)
			{
				prefsEditor.putString(key, value.name());
				prefsEditor.commit();
			}
		}		
	}
	
	private void broadcastError(final String filename, final String playlistId)
	{
		// Error			
		Intent error = new Intent();
		error.setAction(BROADCAST_ERROR);
		error.addCategory(Intent.CATEGORY_DEFAULT);
		// Sends the current status, so setStatus must run before broadcastError.
		error.putExtra(EXTRA_ERROR_STATUS, status.name());
		if (filename != null)
		{
			error.putExtra(EXTRA_PLAYLIST_FILENAME, filename);	
		}
		if (playlistId != null)
		{
			error.putExtra(EXTRA_PLAYLIST_ID, playlistId);	
		}
		localBroadcastManager.sendBroadcast(error);			
	}
	
	private void broadcastPlaylistNotLoaded(final String filename)
	{
		// Playlist not loaded
		Intent notLoaded = new Intent();
		notLoaded.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
		notLoaded.addCategory(Intent.CATEGORY_DEFAULT);
		// Same rule: the status must be set before this is called.
		notLoaded.putExtra(EXTRA_ERROR_STATUS, status.name());					
		notLoaded.putExtra(EXTRA_PLAYLIST_FILENAME, filename);
		localBroadcastManager.sendBroadcast(notLoaded);			
	}
	
	private void broadcastPlaylistLoaded(final Playlist playlist, final String filename)
	{
		Intent playlistLoaded = new Intent();
		playlistLoaded.setAction(BROADCAST_PLAYLIST_LOADED);
		playlistLoaded.addCategory(Intent.CATEGORY_DEFAULT);
		// Stored before sending, so receivers calling getLoadedPlaylist see the new playlist.
		setLoadedPlaylist(playlist);
		playlistLoaded.putExtra(EXTRA_PLAYLIST_FILENAME, filename);
		playlistLoaded.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
		localBroadcastManager.sendBroadcast(playlistLoaded);			
	}
	
	private void broadcastPlaylistExpanded(final Playlist playlist, final String playlistId)
	{
		Intent playlistExpanded = new Intent();
		playlistExpanded.setAction(BROADCAST_PLAYLIST_EXPANDED);
		playlistExpanded.addCategory(Intent.CATEGORY_DEFAULT);
		// Stored before sending, as for a load.
		setLoadedPlaylist(playlist);
		playlistExpanded.putExtra(EXTRA_PLAYLIST_ID, playlist.id);	
		localBroadcastManager.sendBroadcast(playlistExpanded);		
	}

	// Getters

	static Playlist getLoadedPlaylist()
	{
		return loadedPlaylist;
	}
	
	static boolean isExpanding(ContextWrapper ctx)
	{
		return readStatus(ctx) == PlaylistStatus.EXPANDING;
	}	
	
	static boolean isLoading(ContextWrapper ctx)
	{
		PlaylistStatus status = readStatus(ctx);
		return (status == PlaylistStatus.LOADING ||
			// Expanding also counts as "Loading" in the sense that we aren't yet done; there is
			// still work in progress
			status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isSaving(ContextWrapper ctx)
	{
		PlaylistStatus status = readStatus(ctx);
		// EXPANDING also counts as saving. SAVED does not.
		return (status == PlaylistStatus.SAVING ||
			status == PlaylistStatus.EXPANDING);
	}

}
