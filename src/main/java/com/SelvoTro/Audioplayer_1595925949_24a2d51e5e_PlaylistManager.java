/*
 * Loads a playlist from a file, expands the in-memory playlist from string-array resources, and
 * saves it, reporting each outcome through local broadcasts whose actions start with
 * getActionPrefix(). Requests arrive as intents and run one at a time on the IntentService worker
 * thread through onHandleIntent. A cancel intent is caught earlier, in onStartCommand, so it can
 * flag the running loader or expander. The working playlist sits in the static currentPlaylist,
 * which other classes reach through the static accessors; within the service it is replaced only
 * after a successful, uncancelled load or expansion. Every status change goes through setStatus,
 * which also writes it to shared preferences, so readStatus, isLoading, isExpanding and isSaving
 * can report it from any context without a service instance.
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

public class Audioplayer_1595925949_24a2d51e5e_PlaylistManager extends IntentService
{
	// Broadcast actions, appended to the action prefix
	private static final String PLAYLIST_LOADED		= "broadcast.PLAYLIST_LOADED";
	/**
	 * Sent when a load finished uncancelled but gave no playlist; carries EXTRA_STATUS and
	 * EXTRA_FILENAME.
	 */
	private static final String PLAYLIST_NOT_LOADED	= "broadcast.PLAYLIST_NOT_LOADED";
	private static final String PLAYLIST_SAVED		= "broadcast.PLAYLIST_SAVED";
	private static final String PLAYLIST_EXPANDED	= "broadcast.PLAYLIST_EXPANDED";
	/**
	 * Sent by broadcastError for a bad filename, a cancellation, a failed expansion or a failed
	 * save, and it always carries EXTRA_STATUS.
	 */
	private static final String ERROR				= "broadcast.ERROR";
	
	// Intent actions
	private static final String ACTION_LOAD 		= "com.SelvoTro.Audioplayer_1595925949_24a2d51e5e.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND 		= "com.SelvoTro.Audioplayer_1595925949_24a2d51e5e.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE 		= "com.SelvoTro.Audioplayer_1595925949_24a2d51e5e.PlaylistManager.action.SAVE";
	/**
	 * Acted on in onStartCommand before the intent is queued; its onHandleIntent branch does
	 * nothing.
	 */
	private static final String ACTION_CANCEL 		= "com.SelvoTro.Audioplayer_1595925949_24a2d51e5e.PlaylistManager.action.CANCEL";

	// Intent parameters
	private static final String EXTRA_FILENAME 		= "com.SelvoTro.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_FILES_RES_ID	= "com.SelvoTro.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID	= "com.SelvoTro.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESC_RES_ID	= "com.SelvoTro.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TYPES_RES_ID	= "com.SelvoTro.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	/**
	 * Zero or a negative value turns off the staleness check in loadPlaylist.
	 */
	private static final String EXTRA_MAX_AGE_MS	= "com.SelvoTro.PlaylistManager.extra.MAX_AGE_MILLISECS";
	/**
	 * Honoured only on an expand intent whose EXTRA_FILENAME is not empty.
	 */
	private static final String EXTRA_SAVE			= "com.SelvoTro.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	
	// Broadcast parameters
	private static final String EXTRA_PLAYLIST_ID	= "com.SelvoTro.PlaylistManager.extra.PLAYLIST_ID";
	/**
	 * Holds PlaylistStatus.name() of the status at the moment of broadcasting.
	 */
	private static final String EXTRA_STATUS		= "com.SelvoTro.PlaylistManager.extra.STATUS";
	
	// The playlist currently loaded into memory
	private static Playlist currentPlaylist = null;
	
	// Status of the playlist manager
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	// Set once a cancel request has been received
	private volatile boolean cancelled;
	
	// Sends the manager's local broadcasts
	private LocalBroadcastManager broadcastManager;
	
	/**
	 * Volatile because these are written on the worker thread and read on the main thread by
	 * onStartCommand and onDestroy to cancel work in progress.
	 */
	private volatile Playlist.PlaylistExpander builder;
	private volatile Playlist.PlaylistLoader loader;
	
	/**
	 * Max age 0 makes loadPlaylist accept the file whatever its timestamp; the caller still has to
	 * start the service with this intent.
	 */
	static Intent createLoadIntent(Context context, String filename)
	{
		Intent loadIntent = new Intent(ACTION_LOAD, null, context, Audioplayer_1595925949_24a2d51e5e_PlaylistManager.class);
		loadIntent.putExtra(EXTRA_FILENAME, filename);
		loadIntent.putExtra(EXTRA_MAX_AGE_MS, 0L);
		return loadIntent;
	}
	
	public Audioplayer_1595925949_24a2d51e5e_PlaylistManager()
	{
		super("Audioplayer_1595925949_24a2d51e5e_PlaylistManager");
	}

	/************************************ Lifecycle methods ************************************/
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{	
		if (intent != null)
		{
			// Cancel is handled here because the worker thread is busy with the current job, so a
			// cancel waiting in onHandleIntent would only run after that job had finished.
			if (ACTION_CANCEL.equals(intent.getAction()))
			{
				// Set the dynamic cancelled flag to true (this indicates the current operation - be it load or expand should be cancelled)
				cancelled = true;
				
		        if (loader != null)
		        {
		        	loader.cancelState = Playlist.PlaylistLoader.CancelState.CANCELLED;
		        }
		        
		        if (builder != null)
		        {
		        	builder.cancel();
		        }
		        
		        stopSelf();
			}
		}
		
		// Passing to super queues every intent, including a cancel one, whose onHandleIntent
		// branch is empty.
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onDestroy()
	{
		// Cancel an on-going load unless a save is in progress, and any on-going expansion.
		if (status != PlaylistStatus.SAVING && loader != null && (loader.isRunning() || loader.isPending()))
		{
			loader.cancelState = Playlist.PlaylistLoader.CancelState.CANCELLED;
		}
		
		if (builder != null && (builder.isPending() || builder.isRunning()))
		{
			builder.cancel();
		}
		
		super.onDestroy();
	}
	
	/************************************ IntentService methods ************************************/

	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent != null)
		{
			String action = intent.getAction();
			
			// Load the playlist
			if (ACTION_LOAD.equals(action))
			{
				setStatus(PlaylistStatus.LOADING);
				
				Intent broadcastIntent;
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Defaults to one day
				long maxAgeInMilliseconds = intent.getLongExtra(EXTRA_MAX_AGE_MS, 86400000L);
				
				// A missing or empty filename is rejected before any loader is created; when it is
				// null, the error broadcast has no filename extra.
				if (filename == null || "".equals(filename))
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
				else
				{
					// loadPlaylist sets the status to FRESH, STALE, NOT_FOUND or ERROR_LOADING and
					// returns a non-null playlist only for FRESH.
					Playlist loadedPlaylist = loadPlaylist(filename, maxAgeInMilliseconds);
				
					// Cancellation is checked after loadPlaylist returns, so a cancel during
					// loading still lets it set a status and notify AudioService, but the result
					// is then dropped and the status becomes CANCELLED_LOADING.
					if (!cancelled && (loader == null || !loader.isCancelled()) && (builder == null || !builder.isCancelled()))
					{
					    if (loadedPlaylist != null)
						{
					    	if (loadedPlaylist != null)
					    	{
								broadcastIntent = new Intent(); 
								broadcastIntent.setAction(getActionPrefix() + PLAYLIST_LOADED); 
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT); 
								currentPlaylist = loadedPlaylist;
								broadcastIntent.putExtra(EXTRA_FILENAME, filename);
								broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, loadedPlaylist.id);
								broadcastManager.sendBroadcast(broadcastIntent);
					    	}
						}
						else
						{
							broadcastIntent = new Intent(); 
							broadcastIntent.setAction(getActionPrefix() + PLAYLIST_NOT_LOADED); 
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT); 
							// Status here is STALE, NOT_FOUND or ERROR_LOADING.
							broadcastIntent.putExtra(EXTRA_STATUS, status.name());
							broadcastIntent.putExtra(EXTRA_FILENAME, filename);
							broadcastManager.sendBroadcast(broadcastIntent);
						}
					}
					else
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				}
			}
			// Expand the currently loaded playlist
			else if (ACTION_EXPAND.equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);
				
				Playlist expandedPlaylist;
				Intent broadcastIntent;
				String playlistId = null;
				// Kept in a local so the playlist used for its id, name and metadata stays the
				// same for the whole expansion.
				Playlist playlistToExpand = currentPlaylist;
				if (playlistToExpand != null)
				{
					playlistId = playlistToExpand.id;
					// Each ID defaults to 0, which is not a valid resource, and getStringArray
					// throws on an unknown ID, so callers must supply all four arrays.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESC_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TYPES_RES_ID, 0);
					String saveTo = intent.getStringExtra(EXTRA_FILENAME);
					// Example: save true with saveTo null passes this test, and savePlaylist then
					// rejects the null name, sets ERROR_SAVING and broadcasts an error.
					boolean save = intent.getBooleanExtra(EXTRA_SAVE, false) && !"".equals(saveTo);
	
					// A cancel that arrived before expansion started skips the resource reads.
					if (cancelled)
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistToExpand.id);
						return;
					}
					else if (playlistToExpand != null)
					{
						Resources resources = getResources();
						if (resources != null)
						{
							// Stored in the field before expanding so that a cancel intent on the
							// main thread can reach it through builder.cancel().
							builder = new Playlist.PlaylistExpander(playlistToExpand.id, playlistToExpand.name);
							
							if (builder != null)
							{
								String[] rawUrls = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionsResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);
								// Metadata that is not rebuilt from the resources is copied from
								// the loaded playlist so that the expanded one keeps it.
								builder.description = playlistToExpand.description;
								builder.author = playlistToExpand.author;
								builder.category = playlistToExpand.category;
								builder.artwork = playlistToExpand.artwork;

								expandedPlaylist = builder.expand(rawUrls, titles, descriptions, trackTypes).build();
							}
							else
							{
								expandedPlaylist = null;
							}
						}
						else
						{
							expandedPlaylist = null;
						}
					}
					else
					{
						expandedPlaylist = null;
					}
					
					// Cancellation takes precedence over a built result: a playlist that finishes
					// after a cancel is discarded.
					if (builder != null && builder.isCancelled())
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
					else if (expandedPlaylist == null)
					{
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
					else
					{
						setStatus(PlaylistStatus.EXPANDED);
						// AudioService is told before currentPlaylist is replaced and the
						// broadcast is sent.
						AudioService.onPlaylistExpanded(expandedPlaylist);
	
						if (expandedPlaylist != null)
						{
							broadcastIntent = new Intent(); 
							broadcastIntent.setAction(getActionPrefix() + PLAYLIST_EXPANDED); 
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT); 
							currentPlaylist = expandedPlaylist;
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
							broadcastManager.sendBroadcast(broadcastIntent);
						}
				
						// Save the expanded playlist if requested
						if (save)
						{
							// Saving runs after the EXPANDED broadcast, so receivers see
							// PLAYLIST_EXPANDED first and then PLAYLIST_SAVED or an ERROR.
							savePlaylist(expandedPlaylist, saveTo);
						}
					}
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			}
			// Save the currently loaded playlist
			else if (ACTION_SAVE.equals(action))
			{
				setStatus(PlaylistStatus.SAVING);
				// Saves whatever currentPlaylist holds; a null playlist or an empty name ends in
				// ERROR_SAVING.
				savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
			}
			// Cancellation is handled in onStartCommand
			else if (ACTION_CANCEL.equals(action))
			{
			}
		}
	}

	/************************************ Utility methods ************************************/

	private void broadcastError(String filename, String playlistId)
	{
		Intent broadcastIntent = new Intent(); 
		broadcastIntent.setAction(getActionPrefix() + ERROR); 
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT); 
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null)
		{
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null)
		{
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(broadcastIntent);
	}
	
	private void savePlaylist(Playlist toSave, String saveTo)
	{
		boolean saved = false;
		
		if (toSave != null && saveTo != null && !"".equals(saveTo))
		{
			setStatus(PlaylistStatus.SAVING);
	
			// Kept in the loader field while the status is SAVING, which stops onDestroy from
			// cancelling it.
			this.loader = new Playlist.PlaylistLoader(toSave);
			
			if (loader != null)
			{
				try
				{
					loader.save(this, saveTo);
					saved = true;
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(saveTo);
				}
				catch (IOException e)
				{
					// An IOException leaves saved false, so the code below sets ERROR_SAVING and
					// broadcasts with the file name.
					saved = false;
					e.printStackTrace();
				}
			}
			else
			{
				return;
			}
		}
		
		if (!saved)
		{
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(saveTo, null);
		}
	}

	/**
	 * Loads the playlist from the given file. Returns null if loading was cancelled or failed,
	 * or if the file is older than maxAgeInMilliseconds (when that is positive).
	 * 
	 * @param filename
	 * @param maxAgeInMilliseconds
	 * @return the loaded playlist, or null
	 */
	private Playlist loadPlaylist(String filename, long maxAgeInMilliseconds)
	{
		Playlist loadedPlaylist = null;
		
		this.loader = new Playlist.PlaylistLoader();
		
		if (loader != null)
		{
			try
			{
				// The time is taken before the load so that age is measured from when loading
				// began.
				long beforeLoad = System.currentTimeMillis();
				loader.load(this, filename);
				
				if (!loader.isCancelled() && !loader.hasFailed())
				{
					long howOldIsIt = beforeLoad - loader.timestamp;
					
					// Example with max age 86,400,000: beforeLoad 100,000,000 and timestamp
					// 90,000,000 give 10,000,000, which is FRESH. A timestamp later than
					// beforeLoad gives a negative age, which is STALE.
					if (maxAgeInMilliseconds > 0 && (howOldIsIt < 0 || howOldIsIt > maxAgeInMilliseconds))
					{
						setStatus(PlaylistStatus.STALE);
					}
					else
					{
						loadedPlaylist = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(loadedPlaylist);
					}
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
			catch (FileNotFoundException e)
			{
				// Caught before IOException, its superclass, so a missing file reports NOT_FOUND
				// rather than ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch(IOException ioe)
			{
				ioe.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return loadedPlaylist;
	}

	private void setStatus(PlaylistStatus status)
	{
		this.status = status;
		
		saveStatus(STATUS, status);
	}

	private void broadcastPlaylistSaved(String saveTo)
	{
		Intent broadcastIntent = new Intent(); 
		broadcastIntent.setAction(getActionPrefix() + PLAYLIST_SAVED); 
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT); 
		broadcastIntent.putExtra(EXTRA_FILENAME, saveTo);
		broadcastManager.sendBroadcast(broadcastIntent);
	}

	/************************************ Static factory/utility methods ************************************/
	
	private static final String PREFERENCES_KEY = "com.SelvoTro.Audioplayer_1595925949_24a2d51e5e.PlaylistManager";
	private static final String STATUS = "STATUS";
	
	/**
	 * Public so that receivers can build full actions, for example this prefix followed by
	 * broadcast.PLAYLIST_LOADED.
	 */
	public static String getActionPrefix()
	{
		return PREFERENCES_KEY + ".";
	}
	
	private void saveStatus(String key, PlaylistStatus value)
	{
		SharedPreferences prefs = this.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE);
		
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();

			if (editor != null)
			{
				editor.putString(key, value.name());
				// commit() writes synchronously, so the new status is stored before setStatus
				// returns and before any broadcast that follows.
				editor.commit();
			}
		}
	}
	
	static void setCurrentPlaylist(Playlist playlist)
	{
		currentPlaylist = playlist;
	}
	
	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}
	
	static PlaylistStatus readStatus(ContextWrapper context)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE);
		
		if (prefs != null && prefs.contains(STATUS))
		{
			String value = prefs.getString(STATUS, PlaylistStatus.UNKNOWN.name());
			// Values are stored by saveStatus with PlaylistStatus.name(), so valueOf maps them
			// back to the same constant.
			status = PlaylistStatus.valueOf(value);
		}
		
		return status;
	}
	
	static boolean isLoading(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);
		
		// EXPANDING counts as loading as well.
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isExpanding(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);
		
		return status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSaving(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);
		
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}
}
