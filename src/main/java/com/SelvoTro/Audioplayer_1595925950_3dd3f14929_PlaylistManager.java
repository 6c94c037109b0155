/*
 * Runs load, expand and save requests for playlists one at a time on the IntentService worker
 * thread, choosing the work by the intent action in onHandleIntent and reporting each outcome by
 * local broadcast. Each step records a PlaylistStatus both in a field and in private shared
 * preferences, so the static helpers such as readStatus and isExpanding can report progress
 * without a service instance. A loaded or expanded playlist is kept in a static field, so EXPAND
 * and SAVE act on whatever the last LOAD, EXPAND or setCurrentPlaylist left there, and fail with
 * ERROR_EXPANDING or ERROR_SAVING when it is null. Cancel requests are handled in onStartCommand
 * on the main thread, which flags the running loader or expander, and onHandleIntent checks those
 * flags once the work returns.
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

public class Audioplayer_1595925950_3dd3f14929_PlaylistManager extends IntentService
{
	////////////////////////////////////////////////////////////////////////////////
	// public static constants
	////////////////////////////////////////////////////////////////////////////////
	
	public static final String ACTION_LOAD = "com.SelvoTro.Audioplayer_1595925950_3dd3f14929.PlaylistManager.action.LOAD";

	public static final String ACTION_SAVE = "com.SelvoTro.Audioplayer_1595925950_3dd3f14929.PlaylistManager.action.SAVE";

	public static final String ACTION_EXPAND = "com.SelvoTro.Audioplayer_1595925950_3dd3f14929.PlaylistManager.action.EXPAND";
	
	public static final String ACTION_CANCEL = "com.SelvoTro.Audioplayer_1595925950_3dd3f14929.PlaylistManager.action.CANCEL";

	public static final String ACTION_PLAYLIST_LOADED = "com.SelvoTro.Audioplayer_1595925950_3dd3f14929.PlaylistManager.broadcast.PLAYLIST_LOADED";
	
	public static final String ACTION_PLAYLIST_NOT_LOADED = "com.SelvoTro.Audioplayer_1595925950_3dd3f14929.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	
	public static final String ACTION_PLAYLIST_SAVED = "com.SelvoTro.Audioplayer_1595925950_3dd3f14929.PlaylistManager.broadcast.PLAYLIST_SAVED";

	public static final String ACTION_PLAYLIST_EXPANDED = "com.SelvoTro.Audioplayer_1595925950_3dd3f14929.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	
	public static final String ACTION_ERROR = "com.SelvoTro.Audioplayer_1595925950_3dd3f14929.PlaylistManager.broadcast.ERROR";
	
	/**
	 * One day in milliseconds (1000 × 60 × 60 × 24 = 86,400,000), used only when a LOAD intent
	 * carries no max-age extra.
	 */
	private static final long DEFAULT_MAX_AGE_MILLISECS = 1000L * 60 * 60 * 24;
	
	////////////////////////////////////////////////////////////////////////////////
	// public constants
	////////////////////////////////////////////////////////////////////////////////
	
	/** Filename extra for all actions that utilise it. */
	public static final String EXTRA_FILENAME = "com.SelvoTro.PlaylistManager.extra.FILENAME";
	
	/** The maximum age, in milliseconds, of the saved playlist; defaults
	 * to <code>DEFAULT_MAX_AGE_MILLISECS</code>. */
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.SelvoTro.PlaylistManager.extra.MAX_AGE_MILLISECS";

	/** The resource id of the list of files for the playlist being expanded. */
	public static final String EXTRA_FILES_RES_ID = "com.SelvoTro.PlaylistManager.extra.FILES_RES_ID";

	/** The id of the Playlist. */
	public static final String EXTRA_PLAYLIST_ID = "com.SelvoTro.PlaylistManager.extra.PLAYLIST_ID";

	/** The resource id of the list of track titles for the playlist being expanded. */
	public static final String EXTRA_TITLES_RES_ID = "com.SelvoTro.PlaylistManager.extra.TITLES_RES_ID";

	/** The resource id of the list of track descriptions for the playlist being expanded. */
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.SelvoTro.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

	/** The resource id of the list of track type descriptions for the playlist being expanded. */
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.SelvoTro.PlaylistManager.extra.TRACK_TYPES_RES_ID";

	/** If present and <code>true</code>, the playlist being expanded will be saved to 
	 * the supplied Filename EXTRA. */
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.SelvoTro.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	/** The name of the PlaylistStatus at the time of the broadcast. */
	public static final String EXTRA_STATUS = "com.SelvoTro.PlaylistManager.extra.STATUS";

	
	////////////////////////////////////////////////////////////////////////////////
	// private constants
	////////////////////////////////////////////////////////////////////////////////
	
	private static final String SHARED_PREF_FILE_NAME = "com.SelvoTro.Audioplayer_1595925950_3dd3f14929.PlaylistManager";
	
	/**
	 * Key under which setStatus stores the status name, read back by readStatus.
	 */
	private static final String PERSISTED_VALUE_KEY_STATUS = "STATUS";
	
	////////////////////////////////////////////////////////////////////////////////
	// variables (private)
	////////////////////////////////////////////////////////////////////////////////
	
	private LocalBroadcastManager localBroadcastManager;
	/**
	 * These three fields are volatile because the worker thread writes them and the main thread
	 * reads or changes them in onStartCommand and onDestroy.
	 */
	private volatile Playlist.PlaylistLoader playlistLoader;
	private volatile Playlist.PlaylistExpander playlistExpander;
	private volatile boolean cancelled;
	/**
	 * Static, so the playlist outlives each service instance and can be read through
	 * getCurrentPlaylist while the process lives.
	 */
	private static Playlist currentPlaylist;

	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	////////////////////////////////////////////////////////////////////////////////
	// constructors
	////////////////////////////////////////////////////////////////////////////////
	
	public Audioplayer_1595925950_3dd3f14929_PlaylistManager()
	{
		// Names the worker thread that IntentService uses to run onHandleIntent.
		super("Audioplayer_1595925950_3dd3f14929_PlaylistManager");
	}
	
	////////////////////////////////////////////////////////////////////////////////
	// package-scope methods
	////////////////////////////////////////////////////////////////////////////////
	
	static Intent createLoadIntent(Context context, String filename)
	{
		// Explicit intent, so it reaches this service and is queued for onHandleIntent.
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1595925950_3dd3f14929_PlaylistManager.class);
		
		intent.putExtra(EXTRA_FILENAME, filename);
		// A max age of 0 turns off the age check in loadPlaylist, so a playlist loaded this way is
		// accepted however old it is.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		
		return intent;
	}
	
	/**
	 * Load a Playlist from the provided file.
	 * 
	 * @param filename
	 * 				the name of the file to load the playlist from
	 * @param maxAgeMillSecs
	 * 				the maximum permitted age of the Playlist in
	 * 				milliseconds if it has been saved before
	 * @return
	 * 				the Playlist, or <code>null</code> if the
	 * 				Playlist could not be loaded, in which case
	 * 				the reason will be available from the status
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillSecs)
	{
		Playlist playlist = null;
		
		playlistLoader = new Playlist.PlaylistLoader();
		
		if ( playlistLoader != null )
		{
			try
			{
				// Taken before the load starts, so the age is measured against the start of the
				// request.
				long currMillis = System.currentTimeMillis();
				
				playlistLoader.load(this, filename);

				// If the load is cancelled or fails without an exception, the method returns null
				// with ERROR_LOADING; the caller turns a cancelled load into CANCELLED_LOADING.
				if ( !playlistLoader.isCancelled() && 
					 !playlistLoader.hasFailed() )
				{
					// Example with the one-day default: saved 2 hours ago gives 7,200,000, which
					// is at most 86,400,000, so FRESH; saved 25 hours ago gives 90,000,000, so
					// STALE; a timestamp later than now gives a negative value, also STALE, unless
					// maxAgeMillSecs is 0 or less.
					long deltaMillis = ( currMillis - playlistLoader.timestamp );

					if ( maxAgeMillSecs <= 0 || 
						 ( deltaMillis >= 0 && 
						   deltaMillis <= maxAgeMillSecs ) )
					{
						// Only this branch yields a non-null result; STALE, NOT_FOUND and
						// ERROR_LOADING all return null with the reason left in status.
						playlist = playlistLoader.getPlaylist(this);

						setStatus(PlaylistStatus.FRESH);

						// AudioService is told about the playlist before onHandleIntent sends the
						// loaded broadcast.
						AudioService.onPlaylistLoaded(playlist);
					}
					else
					{
						setStatus(PlaylistStatus.STALE);
					}
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
			catch (FileNotFoundException e)
			{
				// This catch must come before the IOException one, since FileNotFoundException is
				// its subclass.
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return playlist;
	}
	
	/**
	 * @param context
	 * 				the context whose shared preferences are read
	 * @return the status last persisted by the PlaylistManager
	 */
	static PlaylistStatus readStatus(ContextWrapper context)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
		SharedPreferences prefs   = context.getSharedPreferences(SHARED_PREF_FILE_NAME,
																 Context.MODE_PRIVATE);
		
		if ( prefs != null && prefs.contains(PERSISTED_VALUE_KEY_STATUS) )
		{
			// The stored name is parsed with valueOf, which throws IllegalArgumentException for a
			// name matching no PlaylistStatus constant.
			status = PlaylistStatus.valueOf(prefs.getString(PERSISTED_VALUE_KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		
		return status; 
	}
	
	////////////////////////////////////////////////////////////////////////////////
	// private methods
	////////////////////////////////////////////////////////////////////////////////
	
	public static String getActionPrefix()
	{
		// Every ACTION_ constant above begins with this prefix; the EXTRA_ constants use a
		// different one.
		return "com.SelvoTro.Audioplayer_1595925950_3dd3f14929.PlaylistManager" + ".";
	}
	
	static void setCurrentPlaylist(Playlist theCurrentPlaylist)
	{
		currentPlaylist = theCurrentPlaylist;
	}
	
	private void savePlaylist(Playlist playlist, String filename)
	{
		// A null playlist or a null or empty filename skips the save and falls through to
		// ERROR_SAVING and an error broadcast.
		if ( playlist  != null && 
			 filename  != null && 
			 !"".equals(filename) )
		{
			setStatus(PlaylistStatus.SAVING);
			
			playlistLoader = new Playlist.PlaylistLoader(playlist);
			
			if ( playlistLoader == null )
			{
				return;
			}
			
			try
			{
				// On success the method returns early, so the error path below is reached only for
				// invalid input or an IOException.
				playlistLoader.save(this, filename);
				
				setStatus(PlaylistStatus.SAVED);
				
				broadcastPlaylistSaved(filename);
				
				return;
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		
		broadcastError(filename, null);
	}
	
	private void setStatus(PlaylistStatus status)
	{
		// The field serves broadcastError and the not-loaded broadcast in this instance, while the
		// persisted copy serves readStatus for other components.
		this.status = status;
		
		persistStatus(PERSISTED_VALUE_KEY_STATUS, status);
	}
	
	private void broadcastPlaylistSaved(String filename)
	{
		Intent intent = new Intent();

		intent.setAction(ACTION_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);

		localBroadcastManager.sendBroadcast(intent);
	}
	
	private void persistStatus(String key, PlaylistStatus status)
	{
		SharedPreferences prefs   = getSharedPreferences(SHARED_PREF_FILE_NAME,
				   				                         Context.MODE_PRIVATE);

		if ( prefs != null )
		{
			SharedPreferences.Editor editor = prefs.edit();
		
			if ( editor != null )
			{
				editor.putString(key, status.name());
				
				// commit writes synchronously, so a readStatus call made after setStatus returns
				// sees the new value.
				editor.commit();
			}
		}
	}
	
	/**
	 * Broadcast an error carrying the current status.
	 * 
	 */
	private void broadcastError(String filename, String playlistId)
	{
		Intent broadcastIntent = new Intent();

		broadcastIntent.setAction(ACTION_ERROR);
		
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		
		// Sends the status held at the time of the call, so each caller sets the failure status
		// before calling this.
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		
		if ( filename != null )
		{
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		}
		
		if ( playlistId != null )
		{
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		
		localBroadcastManager.sendBroadcast(broadcastIntent);
	}
	
	////////////////////////////////////////////////////////////////////////////////
	// accessor methods
	////////////////////////////////////////////////////////////////////////////////
	
	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	} 
	
	static boolean isExpanding(ContextWrapper context)
	{
		return ( readStatus(context) == PlaylistStatus.EXPANDING );
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);
		
		return ( status == PlaylistStatus.LOADING   || 
				 status == PlaylistStatus.EXPANDING );
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);
		
		return ( status == PlaylistStatus.SAVING    || 
				 status == PlaylistStatus.EXPANDING );
	}
	
	////////////////////////////////////////////////////////////////////////////////
	// overridden Service methods
	////////////////////////////////////////////////////////////////////////////////
	
	@Override public void onCreate()
	{
		super.onCreate();
	
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	@Override public void onDestroy()
	{
		// A loader is not cancelled while a save is in progress, so a save can finish after the
		// service is destroyed; a load is cancelled only when the loader reports running or
		// pending.
		if ( status != PlaylistStatus.SAVING && 
			 playlistLoader != null          &&
			 ( playlistLoader.isRunning() ||
			   playlistLoader.isPending() ) )
		{
			playlistLoader.cancelState = Playlist.PlaylistLoader.CancelState.CANCELLED;
		}
		
		if ( playlistExpander != null &&
			 ( playlistExpander.isRunning() ||
			   playlistExpander.isPending() ) )
		{
			playlistExpander.cancel();
		}
		
		super.onDestroy();
	}
	
	@Override protected void onHandleIntent(Intent intent)
	{
		if ( intent != null )
		{
			final String action = intent.getAction();

			if ( ACTION_LOAD.equals(action) )
			{
				// Persisted first, so isLoadingOrExpanding reports true for the whole load.
				setStatus(PlaylistStatus.LOADING);
				
				String filename = intent.getStringExtra(EXTRA_FILENAME);

				// Intents from createLoadIntent always carry 0 here, so the one-day default
				// applies only to intents built elsewhere.
				long maxAgeMillSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
														  DEFAULT_MAX_AGE_MILLISECS);

				if ( filename == null ||
					 "".equals(filename) )
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					
					broadcastError(filename, null);
				}
				else
				{
					Playlist playlist = loadPlaylist(filename, maxAgeMillSecs);
					
					// Cancellation is checked before the result, so even a playlist that loaded is
					// reported as CANCELLED_LOADING and is not stored in currentPlaylist.
					if ( cancelled ||
						 ( playlistLoader   != null &&
						   playlistLoader.isCancelled()  ) ||
						 ( playlistExpander != null &&
						   playlistExpander.isCancelled() ) )
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						
						broadcastError(filename, null);
					}
					else if ( playlist != null )
					{
						// we have a Playlist; broadcast this fact
						
						if ( playlist != null )
						{
							Intent broadcastIntent = new Intent();

							broadcastIntent.setAction(ACTION_PLAYLIST_LOADED);
							
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							
							// Kept so that a later EXPAND or SAVE acts on this playlist.
							currentPlaylist = playlist;
							
							broadcastIntent.putExtra(EXTRA_FILENAME, filename);
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							
							localBroadcastManager.sendBroadcast(broadcastIntent);
						}
					}
					else
					{
						// we failed to load a Playlist; broadcast this
						
						Intent broadcastIntent = new Intent();

						broadcastIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
					
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						
						// The status gives the reason: STALE, NOT_FOUND or ERROR_LOADING.
						broadcastIntent.putExtra(EXTRA_STATUS, status.name());
						broadcastIntent.putExtra(EXTRA_FILENAME, filename);

						localBroadcastManager.sendBroadcast(broadcastIntent);
					}
				}
			}
			else if ( ACTION_EXPAND.equals(action) )
			{
				// Persisted first, so isExpanding and isLoadingOrExpanding report true while the
				// expansion runs.
				setStatus(PlaylistStatus.EXPANDING);
				
				Playlist currPlaylist = currentPlaylist;
				
				if ( currPlaylist == null )
				{
					// there is no Playlist to expand
					
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					
					broadcastError(null, null);
				}
				else
				{
					String[] files;
					String[] titles;
					String[] descriptions;
					String[] trackTypes;
					
					boolean saveAfterExpanding;
					
					String id = currPlaylist.id;
					
					// All four resource ids are required: a missing extra leaves 0, which
					// getStringArray cannot resolve.
					int filesResId        = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId       = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId   = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

					String filename = intent.getStringExtra(EXTRA_FILENAME);
					
					// A null filename passes this test, since "".equals(null) is false, so the
					// save flag then rests on the extra alone and savePlaylist reports
					// ERROR_SAVING.
					saveAfterExpanding = ( !"".equals(filename)            &&
							               intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, 
					        					                  false) );

					Playlist playlist = null;
					
					// The flag is set by onStartCommand and nothing in this class clears it, so
					// each later EXPAND handled by this instance stops here without creating an
					// expander.
					if ( cancelled )
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						
						broadcastError(null, currPlaylist.id);
						return;
					}
					else
					{
						Resources resources = getResources();
						
						if ( resources != null )
						{
							// load the resources
							
							playlistExpander = new Playlist.PlaylistExpander(currPlaylist.id, currPlaylist.name);
							
							if ( playlistExpander != null )
							{							
								files        = resources.getStringArray(filesResId);
								titles       = resources.getStringArray(titlesResId);
								descriptions = resources.getStringArray(descriptionsResId);
								trackTypes   = resources.getStringArray(trackTypesResId);
							
								// expand the Playlist
								
								Playlist.PlaylistExpander expander = playlistExpander;
								// The expander starts with the current playlist's four arrays
								// before expand receives the arrays read from resources.
								expander.files        = currPlaylist.files;
								expander.titles       = currPlaylist.titles;
								expander.descriptions = currPlaylist.descriptions;
								expander.trackTypes   = currPlaylist.trackTypes;
								
								playlist = expander.expand(files, titles, descriptions, trackTypes).build();
							}
						}
					}
					
					// Cancellation takes precedence over a built playlist, just as on the load
					// path.
					if ( playlistExpander != null && 
						 playlistExpander.isCancelled() )
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						
						broadcastError(null, id);
					}
					else if ( playlist != null )
					{
						// EXPANDED is set and AudioService notified before the broadcast, so a
						// receiver calling readStatus sees EXPANDED.
						setStatus(PlaylistStatus.EXPANDED);
						
						AudioService.onPlaylistExpanded(playlist);
						// we have a Playlist; broadcast this fact
						
						if ( playlist != null )
						{
							Intent broadcastIntent = new Intent();

							broadcastIntent.setAction(ACTION_PLAYLIST_EXPANDED);
							
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							
							// The expanded playlist replaces the current one, so a following SAVE
							// writes the expanded version.
							currentPlaylist = playlist;
							
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							
							localBroadcastManager.sendBroadcast(broadcastIntent);
						}

						// The save runs after the expanded broadcast, so listeners get
						// PLAYLIST_EXPANDED before PLAYLIST_SAVED or the save error, and the
						// status then moves on to SAVING and SAVED or ERROR_SAVING.
						if ( saveAfterExpanding )
						{
							savePlaylist(playlist, filename);
						}
					}
					else
					{
						// we failed to expand the Playlist; broadcast this
						
						setStatus(PlaylistStatus.ERROR_EXPANDING);
					
						broadcastError(null, id);
					}
				}
			}
			else if ( ACTION_SAVE.equals(action) )
			{
				// Set here even when savePlaylist then rejects a null playlist or filename and
				// replaces it with ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				
				savePlaylist(currentPlaylist,
						  	 intent.getStringExtra(EXTRA_FILENAME));
			}
			else if ( ACTION_CANCEL.equals(action) )
			{
				// cancelling is handled in onStartCommand
			}
		}
	}
	
	/**
	 * Runs on the main thread while onHandleIntent may still be busy on the worker thread, which
	 * is why a cancel must act here and not wait in the queue.
	 */
	@Override public int onStartCommand(Intent intent,
										int    flags,
										int    startId)
	{
		if ( intent != null )
		{
			final String action = intent.getAction();

			if ( ACTION_CANCEL.equals(action) )
			{
				cancelled = true;
				
				// stop the loader/expander
				
				if ( null != playlistLoader )
				{
					// The loader is flagged here and onHandleIntent reads isCancelled once load
					// returns.
					this.playlistLoader.cancelState = Playlist.PlaylistLoader.CancelState.CANCELLED;
				}
				
				if ( null != this.playlistExpander )
				{
					this.playlistExpander.cancel();
				}
				
				// stopSelf ends the service, and onDestroy then repeats the loader and expander
				// cancel checks.
				stopSelf();
			}
		}
		
		// The super call still queues the intent, CANCEL included, and onHandleIntent does nothing
		// for a CANCEL.
		return super.onStartCommand(intent, flags, startId);
	}
}
