/*
 * Runs playlist work on an IntentService worker thread. LOAD reads a playlist file and checks its
 * age, EXPAND builds a playlist from four string-array resources and may save it, and SAVE writes
 * the current playlist to a file. Progress is kept as a PlaylistStatus in a field and in private
 * SharedPreferences, so other components can query it through the static readStatus, isLoading,
 * isSaving and isExpanding without a service instance. Results go out as local broadcasts. Loaded
 * or expanded lists go into the static currentPlaylist, which EXPAND and SAVE then read. A CANCEL
 * intent is caught in onStartCommand on the main thread, before it is queued, and sets flags that
 * the worker checks.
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

public class Audioplayer_1595925952_5ce6a4c18f_PlaylistManager extends IntentService {
	/**
	 * Used only when a LOAD intent carries no max-age extra; intents from createLoadIntent carry
	 * 0, which turns the age check off.
	 */
	private static final long DEFAULT_MAX_AGE_MSECS = 86400000; // 1 day 

	/**
	 * Volatile because onHandleIntent writes it on the worker thread while onDestroy reads it on
	 * the main thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	/**
	 * The loader and expander in use are kept in fields so that onStartCommand and onDestroy, on
	 * the main thread, can cancel them while the worker is inside load, save or expand; loader is
	 * also reused for saving.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander builder;
	/**
	 * Set by a CANCEL intent and never reset here, so it stays true for the rest of this service
	 * instance's life.
	 */
	private volatile boolean cancelled;
	
	// status events are sent as local broadcasts
	private LocalBroadcastManager broadcastManager;
	
	/**
	 * Static, so it outlives service instances and is shared with any caller of getCurrentPlaylist
	 * in the process; EXPAND and SAVE work on whatever it holds.
	 */
	private static Playlist currentPlaylist;
	
    public Audioplayer_1595925952_5ce6a4c18f_PlaylistManager() { super("Audioplayer_1595925952_5ce6a4c18f_PlaylistManager"); }
	
    /** Create an intent to load a playlist from the specified filename
     * 
     * @param context Context in which the Intent will be used
     * @param filename Name of the playlist file to load.
     * @return A fully populated Intent for sending to an IntentService
     */
	static Intent createLoadIntent(final Context context, final String filename) {
    	// Explicit intent with no data URI, aimed at this service. The max age of 0 is below 1, so
    	// loadPlaylist skips the staleness check for these loads.
    	Intent intent = new Intent(
        		                   "com.SelvoTro.Audioplayer_1595925952_5ce6a4c18f.PlaylistManager.action.LOAD", 
        		                   null,
        		                   context, 
        		                   Audioplayer_1595925952_5ce6a4c18f_PlaylistManager.class);
    	intent.putExtra("com.SelvoTro.PlaylistManager.extra.FILENAME", filename);
    	intent.putExtra("com.SelvoTro.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
    	return intent;
    }
    
    /** Attempt to load the specified playlist file and return the Playlist.
     *  
     * @param filename Filename to load
     * @param maxagemsecs Maximum age for the playlist in milliseconds.  If less than 1 age is not checked 
     * @return A Playlist if it was successfully loaded, null if not.
     */
	private Playlist loadPlaylist(final String filename, final long maxagemsecs) {
		Playlist playlist = null;
		// Stored in the field before loading so a cancel arriving on the main thread can reach
		// this loader.
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// Taken before the load, so time spent loading does not count toward the age.
				long nowMsecs = System.currentTimeMillis();
				loader.load(this, filename);
				// On cancel or failure, null is returned with ERROR_LOADING; the caller checks the
				// cancel flags afterwards.
				if (loader.isCancelled() || loader.hasFailed()) {
					// nothing to hand back
					setStatus(PlaylistStatus.ERROR_LOADING);
				} else {
					// Example: with the default max age of 86400000 and a file stamped 7200000 ms
					// before now, age is 7200000 and the list is FRESH. A stamp later than now
					// gives a negative age, which is STALE unless the check is off.
					long ageMsecs = nowMsecs - loader.timestamp;
					if ((maxagemsecs < 1) || ((ageMsecs >= 0) && (ageMsecs <= maxagemsecs))) {
						playlist = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						// AudioService is told before this method returns, ahead of the
						// PLAYLIST_LOADED broadcast that onHandleIntent sends.
						AudioService.onPlaylistLoaded(playlist);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * Returns UNKNOWN when nothing is stored; Enum.valueOf throws IllegalArgumentException if the
	 * stored text names no constant.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		final PlaylistStatus DEFAULT_STATUS = PlaylistStatus.UNKNOWN;
		PlaylistStatus status = DEFAULT_STATUS;
		SharedPreferences settings = context.getSharedPreferences("com.SelvoTro.Audioplayer_1595925952_5ce6a4c18f.PlaylistManager", Context.MODE_PRIVATE);
		if ((settings != null) && settings.contains("STATUS")) 
			status = PlaylistStatus.valueOf(settings.getString("STATUS", DEFAULT_STATUS.name()));
		return status;
	}
	
    public static String getActionPrefix() {
		return "com.SelvoTro.Audioplayer_1595925952_5ce6a4c18f.PlaylistManager.";
	}
	
    /**
     * EXPANDING counts as loading here and as saving in isSaving, so both report true during an
     * expansion.
     */
    static boolean isLoading(ContextWrapper context) {
		final PlaylistStatus status = readStatus(context);
		return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING)) ;
	}

	static boolean isSaving(ContextWrapper context) {
		final PlaylistStatus status = readStatus(context);
		return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING)) ;
	}

	static boolean isExpanding(ContextWrapper context) {
		final PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.EXPANDING;
	}

	static void setCurrentPlaylist(Playlist playlist) { currentPlaylist = playlist; }
	
	static Playlist getCurrentPlaylist() { return currentPlaylist; }
	
	/**
	 * Updates the field and the stored copy together, so readStatus in other components tracks the
	 * worker's progress.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		storeStatus("STATUS", status);
	}
	
	private void storeStatus(String key, PlaylistStatus status) {
		SharedPreferences settings = getSharedPreferences("com.SelvoTro.Audioplayer_1595925952_5ce6a4c18f.PlaylistManager", Context.MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				// commit writes synchronously, so the new status is stored before the next step
				// runs.
				editor.commit();
			}
		}
	}

	private void broadcastPlaylistSaved(final String filename) {
		Intent intent = new Intent();
		intent.setAction("com.SelvoTro.Audioplayer_1595925952_5ce6a4c18f.PlaylistManager.broadcast.PLAYLIST_SAVED"); 
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.SelvoTro.PlaylistManager.extra.FILENAME", filename);
		broadcastManager.sendBroadcast(intent);
	}
	
	private void broadcastError(final String filename, final String playlistId) {
		Intent intent = new Intent();
		intent.setAction("com.SelvoTro.Audioplayer_1595925952_5ce6a4c18f.PlaylistManager.broadcast.ERROR"); 
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status name tells receivers which failure happened, such as ERROR_SAVING or
		// CANCELLED_EXPANDING; filename and playlist id are added only when non-null.
		intent.putExtra("com.SelvoTro.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) intent.putExtra("com.SelvoTro.PlaylistManager.extra.FILENAME", filename);
		if (playlistId != null) intent.putExtra("com.SelvoTro.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		broadcastManager.sendBroadcast(intent);		
	}
	
	private void savePlaylist(final Playlist playlist, final String filename) {
		// A null playlist, for example a SAVE with no current playlist, fails at once with
		// ERROR_SAVING, as does a null or empty filename.
		if ((playlist == null) || (filename == null) || ("".equals(filename))) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		} else {
			setStatus(PlaylistStatus.SAVING);
			// Assigning the field means onDestroy, which sees status SAVING, leaves this loader
			// uncancelled.
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader != null) {
				try {
					loader.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(filename);
				} catch (IOException e) { 
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		}
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Created here so every broadcast helper has a manager before onHandleIntent runs.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
    public void onDestroy() {
		// During a save the loader field holds the writer, so it is left running; otherwise a
		// pending or running loader is marked cancelled.
		if (status != PlaylistStatus.SAVING) {
			// cancel loading
			if ((loader != null) && (loader.isPending() || loader.isRunning())) loader.cancelState = Playlist.PlaylistLoader.CancelState.CANCELLED;
		}
		// cancel building
		if ((builder != null) && (builder.isPending() || builder.isRunning())) builder.cancel();
		super.onDestroy();
    }
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
	    // Runs on the main thread before the intent is queued, so the flags are set even while the
	    // worker is still busy with an earlier intent.
	    if ((intent != null) && ("com.SelvoTro.Audioplayer_1595925952_5ce6a4c18f.PlaylistManager.action.CANCEL".equals(intent.getAction()))) {
	    	cancelled = true;
			if (loader != null) loader.cancelState = Playlist.PlaylistLoader.CancelState.CANCELLED;
	        if (builder != null) builder.cancel();
	        stopSelf();
	    }
	    // CANCEL intents are still passed on to the queue, and onHandleIntent does nothing for
	    // them.
	    return super.onStartCommand(intent, flags, startId);
	}
	
    /** onHandleIntent - override for IntentService
     * 
     */
	@Override
	protected void onHandleIntent(final Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.SelvoTro.Audioplayer_1595925952_5ce6a4c18f.PlaylistManager.action.LOAD".equals(action)) {
				// LOADING is stored before validation, so even an empty filename briefly shows as
				// loading before ERROR_LOADING.
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra("com.SelvoTro.PlaylistManager.extra.FILENAME");
				// A missing extra means the one-day default, and a value of 0 or less disables the
				// check.
				final long maxagemsecs = intent.getLongExtra("com.SelvoTro.PlaylistManager.extra.MAX_AGE_MILLISECS", DEFAULT_MAX_AGE_MSECS);
				Playlist playlist = null;
				if ((filename == null) || ("".equals(filename))) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					playlist = loadPlaylist(filename, maxagemsecs);
					// Any cancel source overrides the load result: the CANCEL flag, a cancelled
					// loader, or the expander field, which only EXPAND sets.
					if (cancelled || ((loader != null) && loader.isCancelled()) || ((builder != null) && builder.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist == null) {
		            	Intent notloadedIntent = new Intent();
		            	notloadedIntent.setAction("com.SelvoTro.Audioplayer_1595925952_5ce6a4c18f.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"); 
		            	notloadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
		            	// Carries the status loadPlaylist left behind: STALE, NOT_FOUND or
		            	// ERROR_LOADING.
		            	notloadedIntent.putExtra("com.SelvoTro.PlaylistManager.extra.STATUS", status.name());
		            	notloadedIntent.putExtra("com.SelvoTro.PlaylistManager.extra.FILENAME", filename);
		            	broadcastManager.sendBroadcast(notloadedIntent);
					} else {
                		final Intent loadedIntent = new Intent();
                		loadedIntent.setAction("com.SelvoTro.Audioplayer_1595925952_5ce6a4c18f.PlaylistManager.broadcast.PLAYLIST_LOADED"); 
                		loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                		// Set before the broadcast so a receiver that calls getCurrentPlaylist
                		// finds the new list.
                		setCurrentPlaylist(playlist);
                		loadedIntent.putExtra("com.SelvoTro.PlaylistManager.extra.FILENAME", filename);
                		loadedIntent.putExtra("com.SelvoTro.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                		broadcastManager.sendBroadcast(loadedIntent);
					}
	        	}
			} else if ("com.SelvoTro.Audioplayer_1595925952_5ce6a4c18f.PlaylistManager.action.EXPAND".equals(action)) {
				// EXPAND works on the current playlist, so a LOAD or an earlier EXPAND must have
				// set it first.
				setStatus(PlaylistStatus.EXPANDING);
				final Playlist playlist = getCurrentPlaylist();
				if (playlist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				Playlist expandedList = null; 
				final String playlistId = playlist.id; 
				// Each ID reads as 0 when its extra is missing, and getStringArray throws for an
				// ID that names no resource, so callers pass all four.
				final int filesResID = intent.getIntExtra("com.SelvoTro.PlaylistManager.extra.FILES_RES_ID", 0);
				final int titlesResID = intent.getIntExtra("com.SelvoTro.PlaylistManager.extra.TITLES_RES_ID", 0);
				final int descriptionsResID = intent.getIntExtra("com.SelvoTro.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
				final int trackTypesResID = intent.getIntExtra("com.SelvoTro.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
				final String filename  = intent.getStringExtra("com.SelvoTro.PlaylistManager.extra.FILENAME");
				// Saving needs the flag and a non-empty filename; a null filename with the flag
				// set passes here and is then rejected by savePlaylist with ERROR_SAVING.
				final boolean saveit = (("".equals(filename)) || (!intent.getBooleanExtra("com.SelvoTro.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false))) ? false : true; 
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlist.id);
					return;
				} else {
					final Resources res = getResources();
					if (res != null) {
						// Id and name go to the constructor, and description, artwork, author and
						// flags are copied next, so the expanded list keeps the source's metadata.
						builder = new Playlist.PlaylistExpander(playlist.id, playlist.name);
						if (builder != null) {
							// read the resource arrays, then build the expanded playlist
							final String[] filenames = res.getStringArray(filesResID);
							final String[] titles = res.getStringArray(titlesResID);
							final String[] descriptions = res.getStringArray(descriptionsResID);
							final String[] trackTypes = res.getStringArray(trackTypesResID);
							builder.description = playlist.description;
							builder.artwork = playlist.artwork;
							builder.author = playlist.author;
							builder.flags = playlist.flags;
							expandedList = builder.expand(filenames, titles, descriptions, trackTypes).build();
						}
					}
				}
				// A cancel during expand returns before the current playlist changes or any save
				// starts.
				if ((builder != null) && builder.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                	broadcastError(null, playlistId);
                	return;
				}
				if (expandedList != null) {
					setStatus(PlaylistStatus.EXPANDED);
					// AudioService receives the list before the broadcast and before any save.
					AudioService.onPlaylistExpanded(expandedList);
					if (expandedList != null) {
	                	final Intent expandedIntent = new Intent();
	                	expandedIntent.setAction("com.SelvoTro.Audioplayer_1595925952_5ce6a4c18f.PlaylistManager.broadcast.PLAYLIST_EXPANDED"); 
	                	expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
	                	setCurrentPlaylist(expandedList);
	                	expandedIntent.putExtra("com.SelvoTro.PlaylistManager.extra.PLAYLIST_ID", expandedList.id);
	                	broadcastManager.sendBroadcast(expandedIntent);
					}
					// When saving, the stored status moves on from EXPANDED to SAVING and then to
					// SAVED or ERROR_SAVING, with a second broadcast.
					if (saveit) savePlaylist(expandedList, filename);
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
		    } else if ("com.SelvoTro.Audioplayer_1595925952_5ce6a4c18f.PlaylistManager.action.SAVE".equals(action)) {
		    	// savePlaylist sets SAVING again, or ERROR_SAVING if there is no current playlist
		    	// or no filename.
		    	setStatus(PlaylistStatus.SAVING);
				savePlaylist(getCurrentPlaylist(), intent.getStringExtra("com.SelvoTro.PlaylistManager.extra.FILENAME"));
			} else if ("com.SelvoTro.Audioplayer_1595925952_5ce6a4c18f.PlaylistManager.action.CANCEL".equals(action)) {
				; // handled in onStartCommand
			}
		}
	}
	
}
