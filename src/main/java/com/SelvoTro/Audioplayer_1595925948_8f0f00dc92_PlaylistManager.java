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
 * IntentService that runs LOAD, EXPAND and SAVE one at a time on its worker thread. CANCEL is the
 * exception: it is acted on in onStartCommand on the main thread, so it can stop work already
 * running.
 */
public class Audioplayer_1595925948_8f0f00dc92_PlaylistManager extends IntentService {
	
	/**
	 * Volatile because onStartCommand and onDestroy cancel these from the main thread while
	 * onHandleIntent uses them on the worker thread.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	
	// flag set to true if expanding/loading operations have been cancelled
	private volatile boolean cancelled;
	
	// status reflecting the result of the last executed action
	// set to an action specific status at the start of each new action
	// set to more precise status depending on the actual error
	// set to action specific status if action is successfully completed
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	// delegate managing broadcasts to activities based on completion of loading, expanding and saving operations
	private LocalBroadcastManager broadcastManager;
	
	/**
	 * Shared prefix for both incoming actions and outgoing broadcasts, so receivers must match on
	 * the full prefixed string.
	 */
	public static String getActionPrefix() {
		return "com.SelvoTro.Audioplayer_1595925948_8f0f00dc92.PlaylistManager.";
	}
	
	/**
	 * Sends the current status name. The file name and playlist id are added only when non-null,
	 * so receivers must allow either to be absent.
	 */
	private void broadcastError(final String playlistFileName, final String playlistName) {
		final Intent intent = new Intent();
		intent.setAction(getActionPrefix() + "broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.SelvoTro.PlaylistManager.extra.STATUS", status.name());
		if ( playlistFileName != null )
			intent.putExtra("com.SelvoTro.PlaylistManager.extra.FILENAME", playlistFileName);
		if ( playlistName != null )
			intent.putExtra("com.SelvoTro.PlaylistManager.extra.PLAYLIST_ID", playlistName);
		broadcastManager.sendBroadcast(intent);
	}	// broadcastError
	
	// ========================================================================

	/**
	 * Sets the new status and stores it in the shared preferences.
	 * @param status
	 */
	private void setStatus(final PlaylistStatus status) {
		// The field is set first, then persisted, so readStatus callers in other components see
		// the same value.
		this.status = status;
		writeStatus("STATUS", status);
	}	// setStatus
	
	/**
	 * Broadcast a message to all listening activities, indicating a playlist they
	 * requested was successfully saved into a local file.
	 * @param fileName - the name of the file the playlist was saved into
	 */
	private void broadcastPlaylistSaved(final String fileName) {
		final Intent intent = new Intent();
		intent.setAction(getActionPrefix() + "broadcast.PLAYLIST_SAVED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.SelvoTro.PlaylistManager.extra.FILENAME", fileName);
		broadcastManager.sendBroadcast(intent);
	}	// broadcastPlaylistSaved
	
    /**
     * Saves the playlist into a file on the local storage.
     * @param pl - the playlist to save - if null then no playlist is saved and an error is broadcast
     */
    private void savePlaylist(final Playlist pl, final String fileName) {
        // Null or empty input is reported as ERROR_SAVING without touching the loader field.
        if ( pl == null || fileName == null || "".equals(fileName) ) {
        	setStatus(PlaylistStatus.ERROR_SAVING);
        	broadcastError(fileName, null);
            return;
        }
        
        setStatus(PlaylistStatus.SAVING);
        
        // Replacing the loader field means a CANCEL during the save targets this save loader.
        loader = new Playlist.PlaylistLoader(pl);
        
        if ( loader != null ) {
	        try {
	            // Save into the file
	            loader.save(this, fileName);
	            setStatus(PlaylistStatus.SAVED);
	            broadcastPlaylistSaved(fileName);
	        }
	        
	        catch ( IOException e ) {
	            e.printStackTrace();
	            setStatus(PlaylistStatus.ERROR_SAVING);
	        	broadcastError(fileName, null);
	        }           	
        }	// if
    }	// savePlaylist
    
    /**
     * Writes the status into the shared preference database, using the key passed
     * into the method.
     * @param key - key to use when writing the status value
     * @param status - status to write
     */
    private void writeStatus(final String key, final PlaylistStatus status) {
        // The preference file name must match the one in readStatus, or status reads will always
        // return UNKNOWN.
        final SharedPreferences sp = getSharedPreferences("com.SelvoTro.Audioplayer_1595925948_8f0f00dc92.PlaylistManager", Context.MODE_PRIVATE);
        
        if ( sp != null ) {
	        final SharedPreferences.Editor spe = sp.edit();
	        
	        if ( spe != null ) {
	        	spe.putString(key, status.name());
	        	// commit writes synchronously, so a readStatus right after setStatus sees the new
	        	// value.
	        	spe.commit();
	        }
        }
    }   // writeStatus
    
    /**
     * Reads the status value from the shared preferences database.
     * @return the status value found stored in the shared preferences
     */
    static PlaylistStatus readStatus(final ContextWrapper contextWrapper) {
    	PlaylistStatus retVal = PlaylistStatus.UNKNOWN;
    	
        final SharedPreferences sp = contextWrapper.getSharedPreferences("com.SelvoTro.Audioplayer_1595925948_8f0f00dc92.PlaylistManager", Context.MODE_PRIVATE);
        
        if ( sp != null ) {
	        // A stored name that is no longer a PlaylistStatus constant makes valueOf throw
	        // IllegalArgumentException.
	        if ( sp.contains("STATUS") )
        		retVal = PlaylistStatus.valueOf(sp.getString("STATUS", PlaylistStatus.UNKNOWN.name()));        	
        }	// if
        
        return retVal;        
    }   // readStatus
    
    // ========================================================================
    
    static Playlist getCurrentPlaylist() {
    	return currentPlaylist;
    }
    
    static boolean isExpanding(final ContextWrapper contextWrapper) {
    	return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }
    
    static boolean isLoading(final ContextWrapper contextWrapper) {
    	final PlaylistStatus status = readStatus(contextWrapper);
    	// EXPANDING also counts as loading.
    	return ( status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING );
    }
    
    static boolean isSaving(final ContextWrapper contextWrapper) {
    	final PlaylistStatus status = readStatus(contextWrapper);
    	// EXPANDING also counts as saving, since an expand may end in a save within the same
    	// intent.
    	return ( status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING );
    }
    
    // ========================================================================
    
    /**
     * Sets the currently loaded playlist.
     * @param playlist
     */
    static void setCurrentPlaylist(final Playlist playlist) {
    	// Static, so the playlist outlives any one service instance.
    	currentPlaylist = playlist;
    }	// setCurrentPlaylist
    
    // ========================================================================

	private Playlist loadPlaylist(final String fileName, final long maxAgeMilliSecs) {
		// the playlist to return
		Playlist playlist = null;
        
		// create a loader that gets all items of the passed-in playlist
		loader = new Playlist.PlaylistLoader();
		
		if ( loader == null ) {
			return null;			
		}	// if
		
		try {
        long nowMilliSecs = System.currentTimeMillis();
		loader.load(this, fileName);
		
		// A failed or cancelled header read returns null with ERROR_LOADING; the caller turns a
		// cancelled one into CANCELLED_LOADING.
		if ( loader.isCancelled() || loader.hasFailed() ) {
			setStatus(PlaylistStatus.ERROR_LOADING);
			return null;
		}
		
        long loadedMilliSecs = loader.timestamp;
        long ageMilliSecs = nowMilliSecs - loadedMilliSecs;
        
        // A max age of 0 or less disables the age check. A header timestamp in the future counts
        // as stale. Example: max age 86,400,000 with a file two days old gives STALE and null.
        if ( maxAgeMilliSecs > 0 && ( ageMilliSecs < 0 || ageMilliSecs > maxAgeMilliSecs ) ) {
        	setStatus(PlaylistStatus.STALE);
        	return null;
        }	// if
        
        // FRESH is set only after the full load succeeds.
        playlist = loader.getPlaylist(this);	// load playlist from file
        setStatus(PlaylistStatus.FRESH);
        
        AudioService.onPlaylistLoaded(playlist);
		}
		
		catch ( FileNotFoundException e ) {
			setStatus(PlaylistStatus.NOT_FOUND);
		}

		catch ( IOException e ) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}

		return playlist;
	}	// loadPlaylist
    
    // ========================================================================
    
    // the playlist currently loaded
    private static Playlist currentPlaylist = null;
    
    /**
     * Creates a new service intent, to be called from an activity, to load a playlist.
     * @param context - the context that wants to load a playlist
     * @param fileName - the name of the playlist file containing the playlist data
     * @return a new intent to be sent to the service
     */
    static Intent createLoadIntent(final Context context, final String fileName) {
    	final Intent intent = new Intent(getActionPrefix() + "action.LOAD", null, context, Audioplayer_1595925948_8f0f00dc92_PlaylistManager.class);
    	intent.putExtra("com.SelvoTro.PlaylistManager.extra.FILENAME", fileName);
    	// A max age of 0 disables the age check, so the one-day default applies only to intents
    	// without this extra.
    	intent.putExtra("com.SelvoTro.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L );
    	return intent;
    }	// createLoadIntent

	public Audioplayer_1595925948_8f0f00dc92_PlaylistManager() {
		super("Audioplayer_1595925948_8f0f00dc92_PlaylistManager");
	}	// Audioplayer_1595925948_8f0f00dc92_PlaylistManager

	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}	// onCreate

	@Override
	protected void onHandleIntent(final Intent intent) {
		if ( intent == null )
			return;
		
		final String action = intent.getAction();
		
		if ( (getActionPrefix() + "action.LOAD").equals(action) ) {
			setStatus(PlaylistStatus.LOADING);
			String fileName = intent.getStringExtra("com.SelvoTro.PlaylistManager.extra.FILENAME");
			// 1000*60*60*24 = 86,400,000, computed as an int and widened to long.
			long maxAgeMilliSecs = intent.getLongExtra("com.SelvoTro.PlaylistManager.extra.MAX_AGE_MILLISECS", 1000 * 60 * 60 * 24 * 1 /* 1 Day */);
			
			if ( fileName == null || "".equals(fileName) ) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				// broadcast the error to any and all registered activities
				broadcastError(fileName, null);
			}	// if
			
			else {
				Playlist playlist = loadPlaylist(fileName, maxAgeMilliSecs);
				
				// Cancellation wins even when a playlist was loaded; currentPlaylist is then left
				// unchanged.
				if ( cancelled || ( loader != null && loader.isCancelled() ) || ( expander != null && expander.isCancelled() ) ) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(fileName, null);				
				}	// if
				
				else if ( playlist != null ) {
					if ( playlist != null ) {
						final Intent msg = new Intent();
						msg.setAction(getActionPrefix() + "broadcast.PLAYLIST_LOADED");
						msg.addCategory(Intent.CATEGORY_DEFAULT);
						// Set before the broadcast so receivers calling getCurrentPlaylist get the
						// new playlist.
						currentPlaylist = playlist;
						msg.putExtra("com.SelvoTro.PlaylistManager.extra.FILENAME", fileName);
						msg.putExtra("com.SelvoTro.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
						broadcastManager.sendBroadcast(msg);						
					}	// if
				}	// else if
				
				else {
					final Intent msg = new Intent();
					msg.setAction(getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED");
					msg.addCategory(Intent.CATEGORY_DEFAULT);
					// The status here is STALE, NOT_FOUND or ERROR_LOADING.
					msg.putExtra("com.SelvoTro.PlaylistManager.extra.STATUS", status.name());
					msg.putExtra("com.SelvoTro.PlaylistManager.extra.FILENAME", fileName);
					broadcastManager.sendBroadcast(msg);										
				}	// else
			}	// else			
		}	// if
		
		else if ( (getActionPrefix() + "action.EXPAND").equals(action) ) {
			setStatus(PlaylistStatus.EXPANDING);
			// Snapshot, so a later change to the static field does not affect this expansion.
			Playlist sourcePlaylist = currentPlaylist; 
			
			if ( sourcePlaylist != null ) {
				final String originalPlaylistName = sourcePlaylist.id;
				
				// get the array resource IDs from the intent
				final int filesResourceId = intent.getIntExtra("com.SelvoTro.PlaylistManager.extra.FILES_RES_ID", 0);
				final int titlesResourceId = intent.getIntExtra("com.SelvoTro.PlaylistManager.extra.TITLES_RES_ID", 0);
				final int descriptionsResourceId = intent.getIntExtra("com.SelvoTro.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
				final int trackTypesResourceId = intent.getIntExtra("com.SelvoTro.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
				final String fileName = intent.getStringExtra("com.SelvoTro.PlaylistManager.extra.FILENAME");
				// A null file name still passes this test, so a save may be attempted, and
				// savePlaylist then reports ERROR_SAVING.
				final boolean saveAfterExpanding = !"".equals(fileName) && intent.getBooleanExtra("com.SelvoTro.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
	    		Playlist expandedPlaylist = null;
	    		
	    		// A CANCEL that arrived before this intent ran skips the expansion.
	    		if ( cancelled ) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, sourcePlaylist.id);	    			
					return;
	    		}	// if
	    		
	    		else if ( sourcePlaylist != null ) {
		    		final Resources resources = getResources();
		    		
		    		if ( resources != null ) {
		    			expander = new Playlist.PlaylistExpander(sourcePlaylist.id, sourcePlaylist.name);
		    			
		    			if ( expander != null ) {
				    		final String[] files = resources.getStringArray(filesResourceId);	
				    		final String[] titles = resources.getStringArray(titlesResourceId);	
				    		final String[] descriptions = resources.getStringArray(descriptionsResourceId);
				    		final String[] trackTypes = resources.getStringArray(trackTypesResourceId);
			    			expander.subtitle = sourcePlaylist.subtitle;
			    			expander.category = sourcePlaylist.category;
			    			expander.image = sourcePlaylist.image;
			    			expander.infoUrl = sourcePlaylist.infoUrl;
			    			expandedPlaylist = expander.expand(files, titles, descriptions, trackTypes).build();
		    			}	// if
		    		}	// if
	    		}	// else if
	    		
	    		// Cancellation takes precedence over a successfully built playlist.
	    		if ( expander != null && expander.isCancelled() ) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, originalPlaylistName);
	    		}	// if
	    		
	    		else if ( expandedPlaylist != null ) {
					setStatus(PlaylistStatus.EXPANDED);
					AudioService.onPlaylistExpanded(expandedPlaylist);

					if ( expandedPlaylist != null ) {
						final Intent msg = new Intent();
						msg.setAction(getActionPrefix() + "broadcast.PLAYLIST_EXPANDED");
						msg.addCategory(Intent.CATEGORY_DEFAULT);
						// Replaced before any save, so a later SAVE action writes the expanded
						// playlist.
						currentPlaylist = expandedPlaylist;
						msg.putExtra("com.SelvoTro.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.id);
						broadcastManager.sendBroadcast(msg);
					}	// if
	    			
	    			if ( saveAfterExpanding ) {
	    				// Status moves from EXPANDED to SAVING and then SAVED or ERROR_SAVING, and
	    				// a second broadcast follows.
	    				savePlaylist(expandedPlaylist, fileName);
	    			}	// if
	    		}	// else if
	    		
	    		else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, originalPlaylistName);	    			
	    		}
			}	// if
			
			else {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);				
			}	// else
		}	// if
			
		else if ( (getActionPrefix() + "action.SAVE").equals(action) ) {
			setStatus(PlaylistStatus.SAVING);
			// With no current playlist this ends in ERROR_SAVING.
			savePlaylist(currentPlaylist, intent.getStringExtra("com.SelvoTro.PlaylistManager.extra.FILENAME"));
		}	// if
		
		else if ( (getActionPrefix() + "action.CANCEL").equals(action) ) {
			// not handled within onHandleIntent method - this action is handled
			// within the onStartCommand method so that it takes effect immediately
		}	// if
	}	// onHandleIntent

	@Override
	public void onDestroy() {
		// if playlist loading was in progress, cancel it before stopping the service
		if ( status != PlaylistStatus.SAVING && loader != null && ( loader.isPending() || loader.isRunning() ) ) {
			loader.cancelState = Playlist.PlaylistLoader.CancelState.CANCELLED;
		}	// if
		
		// if playlist expanding was in progress, cancel it before stopping the service
		if ( expander != null && ( expander.isPending() || expander.isRunning() ) ) {
			expander.cancel();
		}	// if

		super.onDestroy();
	}	// onDestroy

	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		// cancel any playlist-loading/expanding immediately instead of queueing the cancel request
		if ( intent != null && (getActionPrefix() + "action.CANCEL").equals(intent.getAction()) ) {
			// The flag also covers work that has not yet created its loader or expander.
			cancelled = true;
			
			if ( loader != null )
				loader.cancelState = Playlist.PlaylistLoader.CancelState.CANCELLED;
			
			if ( expander != null )
				expander.cancel();
			
			// The CANCEL intent still goes to super and is queued, and onHandleIntent ignores it.
			stopSelf();			
		}	// if
		
		return super.onStartCommand(intent, flags, startId);
	}	// onStartCommand
	
}	// PlaylistManager
