/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome by local broadcast. onHandleIntent dispatches on the intent action to
 * loadPlaylist, the expander block or savePlaylist. Each step records a PlaylistStatus both in the
 * volatile field and in private shared preferences, so other components can poll it through the
 * static getStatus helpers. The loaded or expanded playlist is kept in the static currentPlaylist,
 * which later expand and save requests always use. Cancel intents are caught in onStartCommand on
 * the main thread, so they reach the running loader or expander instead of waiting in the queue.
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

/**
 * Handles playlist maintenance, i.e. loading, expanding and saving, on the service's
 * worker thread.
 */
public class Audioplayer_1595925954_2efbf22d38_PlaylistManager extends IntentService {

    /**
     * An <em>intent</em> action for loading a playlist file.
     * <ul>
     * <li><em>Extra</em>: com.SelvoTro.PlaylistManager.extra.FILENAME - filename of
     * playlist file to load</li>
     * <li><em>Extra</em>: com.SelvoTro.PlaylistManager.extra.MAX_AGE_MILLISECS - 
     * maximum age of playlist file modification time to not be considered STALE (0 = process 
     * regardless of age)</li>
     * </ul> 
     */
    public static final String ACTION_LOAD_PLAYLIST =
    		"com.SelvoTro.Audioplayer_1595925954_2efbf22d38.PlaylistManager.action.LOAD";
    
    /**
     * An <em>intent</em> action for expanding the current playlist.
     * <ul>
     * <li><em>Extra</em>: com.SelvoTro.PlaylistManager.extra.FILES_RES_ID</li> 
     * <li><em>Extra</em>: com.SelvoTro.PlaylistManager.extra.TITLES_RES_ID</li>
     * <li><em>Extra</em>: com.SelvoTro.PlaylistManager.extra.FILENAME - optional filename to save expanded playlist</li> 
     * <li><em>Extra</em>: com.SelvoTro.PlaylistManager.extra.DESCRIPTIONS_RES_ID</li> 
     * <li><em>Extra</em>: com.SelvoTro.PlaylistManager.extra.TRACK_TYPES_RES_ID</li>
     * <li><em>Extra</em>: com.SelvoTro.PlaylistManager.extra.SAVE_AFTER_EXPANDING:  Whether to save playlist after expanding</li>
     * </ul> 
     * The playlist to be expanded is always {@link #getCurrentPlaylist()}. The playlist 
     * can optionally be saved after expanding via the SAVE_AFTER_EXPANDING extra parameter. 
     *     
     * @see #ACTION_SAVE_PLAYLIST
     */
    public static final String ACTION_EXPAND_PLAYLIST =
    		"com.SelvoTro.Audioplayer_1595925954_2efbf22d38.PlaylistManager.action.EXPAND";

    /**
     * An <em>intent</em> action for saving the current playlist to a file.
     * <ul>
     * <li><em>Extra</em>: com.SelvoTro.PlaylistManager.extra.FILENAME - filename to save playlist file</li> 
     * </ul> 
     * 
     * @see #ACTION_EXPAND_PLAYLIST
     */
    public static final String ACTION_SAVE_PLAYLIST = 
    		"com.SelvoTro.Audioplayer_1595925954_2efbf22d38.PlaylistManager.action.SAVE";

    /**
     * An <em>intent</em> action for cancelling a "load" or "expand" long-running playlist task 
     * already started.  No <em>extras</em> are used.  
     */
    public static final String ACTION_CANCEL_TASK = 
    		"com.SelvoTro.Audioplayer_1595925954_2efbf22d38.PlaylistManager.action.CANCEL";


    /**
     * An <em>intent</em> action broadcast when a playlist task failed or was cancelled.
     * 
     * <ul>
     * <li><em>Extra</em>: com.SelvoTro.PlaylistManager.extra.STATUS -
     * status of the failed request.</li>
     * <li><em>Extra</em>: com.SelvoTro.PlaylistManager.extra.FILENAME -
     * filename of the playlist, if known.</li>
     * <li><em>Extra</em>: com.SelvoTro.PlaylistManager.extra.PLAYLIST_ID -
     * the playlist identifier, if known.</li>
     * </ul>
     */
    public static final String BROADCAST_LOAD_ERROR =
    		"com.SelvoTro.Audioplayer_1595925954_2efbf22d38.PlaylistManager.broadcast.ERROR";
    
    /**
     * An <em>intent</em> action broadcast when a playlist has successfully been loaded.
     * 
     * <ul>
     * <li><em>Extra</em>: com.SelvoTro.PlaylistManager.extra.FILENAME - playlist
     * filename</li> 
     * <li><em>Extra</em>: com.SelvoTro.PlaylistManager.extra.PLAYLIST_ID -
     * the playlist identifier extracted from the loaded playlist.</li>
     * </ul>
     */
    public static final String BROADCAST_PLAYLIST_LOADED =
    		"com.SelvoTro.Audioplayer_1595925954_2efbf22d38.PlaylistManager.broadcast.PLAYLIST_LOADED";
    
    /**
     * An <em>intent</em> action broadcast when a playlist has not been loaded.
     * 
     * <ul>
     * <li><em>Extra</em>: com.SelvoTro.PlaylistManager.extra.FILENAME -
     * filename of the playlist not loaded.</li>
     * <li><em>Extra</em>: com.SelvoTro.PlaylistManager.extra.STATUS -
     * status of the playlist request not loaded.</li>
     * </ul>
     * 
     * @see #getStatus
     */ 
    public static final String BROADCAST_PLAYLIST_NOT_LOADED =
    		"com.SelvoTro.Audioplayer_1595925954_2efbf22d38.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

    /**
     * An <em>intent</em> action broadcast when the current loaded playlist has successfully been expanded.
     * 
     * <ul>
     * <li><em>Extra</em>: com.SelvoTro.PlaylistManager.extra.PLAYLIST_ID -
     * the playlist identifier extracted from the expanded playlist.</li>
     * </ul>
     */
    public static final String BROADCAST_PLAYLIST_EXPANDED =
    		"com.SelvoTro.Audioplayer_1595925954_2efbf22d38.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    
    /**
     * An <em>intent</em> action broadcast when the current loaded playlist has successfully been saved.
     * 
     * <ul>
     * <li><em>Extra</em>: com.SelvoTro.PlaylistManager.extra.FILENAME -
     * filename of the playlist saved.</li>
     * </ul>
     */
    public static final String BROADCAST_PLAYLIST_SAVED =
    		"com.SelvoTro.Audioplayer_1595925954_2efbf22d38.PlaylistManager.broadcast.PLAYLIST_SAVED";
    
    /**
     * Filename extra, read by the load, expand and save actions and echoed in the loaded,
     * not-loaded, saved and error broadcasts.
     */
    public static final String EXTRA_FILENAME =
    		"com.SelvoTro.PlaylistManager.extra.FILENAME";
    /**
     * Extra holding the maximum age in milliseconds of a playlist file to be loaded.
     */
    public static final String EXTRA_MAX_AGE_MILLISECS =
    		"com.SelvoTro.PlaylistManager.extra.MAX_AGE_MILLISECS";
    /**
     * Resource id of a string array, read with getIntExtra and defaulting to 0 when absent; the
     * three ids below are read the same way.
     */
    public static final String EXTRA_FILES_RES_ID =
			"com.SelvoTro.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID =
			"com.SelvoTro.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID =
			"com.SelvoTro.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID =
			"com.SelvoTro.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /**
     * Boolean extra that defaults to false; saving also needs a filename that is not the empty
     * string.
     */
    public static final String EXTRA_SAVE_AFTER_EXPANDING =
			"com.SelvoTro.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    /**
     * Carries PlaylistStatus.name() as a string, which getStatus turns back with valueOf.
     */
    public static final String EXTRA_STATUS =
			"com.SelvoTro.PlaylistManager.extra.STATUS";
    public static final String EXTRA_PLAYLIST_ID =
			"com.SelvoTro.PlaylistManager.extra.PLAYLIST_ID";
    
    /**
     * Private preferences file holding the last status, so that static callers with only a
     * ContextWrapper can read it.
     */
    private static final String SHARED_PREFERENCES =
			"com.SelvoTro.Audioplayer_1595925954_2efbf22d38.PlaylistManager";

    private static final String SHARED_PREF_STATUS =
			"STATUS";

    /**
     * Mirrors the persisted status; broadcastError and the not-loaded broadcast read this field,
     * so setStatus must run before them.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    // playlist actions
    private volatile Playlist.PlaylistLoader playlistFile;
    /**
     * Both task fields are written on the worker thread and read or cancelled from onStartCommand
     * and onDestroy on the main thread, hence volatile; playlistFile holds either the loader or,
     * during a save, the saver.
     */
    private volatile Playlist.PlaylistExpander playlistBuilder;
    /**
     * Set only by a cancel intent in onStartCommand and checked by the load and expand paths.
     */
    private volatile boolean cancelled;
	private LocalBroadcastManager broadcastManager;
	/**
	 * Static, so it is shared by every instance of the service and can be read or replaced by
	 * other classes through the package-level accessors.
	 */
	private static Playlist currentPlaylist;
    
    /**
     * Get an intent to load the given playlist file.

     * @return an <em>intent</em> to load the playlist file.   
     */
    static Intent loadIntent(Context context, String filename) {
    	// Passing the class makes the intent explicit, so it starts this service.
    	Intent intent = new Intent(ACTION_LOAD_PLAYLIST,
    			null, context, Audioplayer_1595925954_2efbf22d38_PlaylistManager.class);
    	intent.putExtra(EXTRA_FILENAME, filename);
    	// set modification check to zero, i.e. "don't check"
    	intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
    	// With a max age of 0 loadPlaylist skips the staleness check; an intent built without this
    	// extra would instead get the one-day default in onHandleIntent.
    	return intent;
    }
    
    public Audioplayer_1595925954_2efbf22d38_PlaylistManager() {
        super("Audioplayer_1595925954_2efbf22d38_PlaylistManager");
    }
    
    /**
     * Returns the playlist, or null with status set to STALE, NOT_FOUND or ERROR_LOADING; a new
     * loader is stored in playlistFile first so that a cancel arriving during load() can reach it.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
    	// initialize to no playlist
    	Playlist loadedPlaylist = null;
    	
    	playlistFile = new Playlist.PlaylistLoader();
    	if (playlistFile != null) {
    		try {
			    // The time is taken before load() so the age is measured from the start of the
			    // request and does not include the read time.
			    long now = System.currentTimeMillis();
				playlistFile.load(this, filename);
				// nothing to return if reading was cancelled or failed
				if (playlistFile.isCancelled() ||
						playlistFile.hasFailed()) {
					// A cancelled or failed read is recorded as a load error here; onHandleIntent
					// later tells cancellation apart through isCancelled.
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
				else {
					// calculate age
					long modifiedAge = now - playlistFile.timestamp;
					
					// if max age checking set
					if (maxAgeMillisecs > 0) {
						
						// if the age is negative or exceeds the maximum
						if (modifiedAge < 0 ||
								modifiedAge > maxAgeMillisecs) {
							// set to expired
							setStatus(PlaylistStatus.STALE);
							// unable to load playlist
							return loadedPlaylist;
						}
					}
					
					// Example: now = 10000, timestamp = 4000 gives an age of 6000; with
					// maxAgeMillisecs = 5000 this returns STALE before getPlaylist. A timestamp
					// later than now gives a negative age and is also treated as stale.
					loadedPlaylist = playlistFile.getPlaylist(this);
					// set to fresh
					setStatus(PlaylistStatus.FRESH);
					// AudioService is told about the playlist here, before onHandleIntent checks
					// for cancellation and before it becomes currentPlaylist.
					AudioService.onPlaylistLoaded(loadedPlaylist);
				}
			} catch (FileNotFoundException e) {
				// FileNotFoundException is a subclass of IOException, so it must be caught first
				// to get NOT_FOUND instead of ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
    	}
    	return loadedPlaylist;
    }
    
    /**
     * Reads the persisted status; when the key has never been written, UNKNOWN is returned without
     * touching valueOf.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
    	PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences settings =
			context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
		if (settings != null &&
				settings.contains(SHARED_PREF_STATUS)) {
			String statusStr = settings.getString(SHARED_PREF_STATUS, status.name());
			status = PlaylistStatus.valueOf(statusStr);
		}
		return status;
	}

    /**
     * Common prefix of the action and broadcast strings above; the extras use a different prefix
     * and do not match it.
     */
    public static String getActionPrefix() {
		return "com.SelvoTro.Audioplayer_1595925954_2efbf22d38.PlaylistManager.";
	}

    /**
     * Replaced by onHandleIntent after a successful load or expand.
     */
    static void setCurrentPlaylist(Playlist currentPlaylist) {
		Audioplayer_1595925954_2efbf22d38_PlaylistManager.currentPlaylist = currentPlaylist;
	}

    static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

    /**
     * These checks read the persisted status, not the field, so they can be called from any
     * component with a context.
     */
    static boolean isExpanding(ContextWrapper context) {
    	return (getStatus(context)== PlaylistStatus.EXPANDING);
    }

    /**
     * Expanding counts as loading here, so isLoading is true in both the LOADING and EXPANDING
     * states.
     */
    static boolean isLoading(ContextWrapper context) {
    	PlaylistStatus status = getStatus(context);
    	return (status == PlaylistStatus.LOADING ||
    			status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
    	PlaylistStatus status = getStatus(context);
    	return (status == PlaylistStatus.SAVING ||
    			status == PlaylistStatus.EXPANDING);
    }

    @Override
	public void onCreate() {
		super.onCreate();
		// The manager is created once per service instance, before any intent is handled, and is
		// used by every broadcast below.
		this.broadcastManager = LocalBroadcastManager.getInstance(
				this);
	}


	@Override
	public void onDestroy() {
    	// A save reuses playlistFile, so it is left alone when the status is SAVING; only a loader
    	// that is pending or running gets cancelled.
    	if (status != PlaylistStatus.SAVING &&
    			playlistFile != null) {
			if (playlistFile.isPending() ||
					playlistFile.isRunning()) {
				playlistFile.cancelState = Playlist.PlaylistLoader.CancelState.CANCELLED;
			}
    	}
    	if (this.playlistBuilder != null &&
    			(this.playlistBuilder.isPending() ||
    	    			this.playlistBuilder.isRunning())) {
    		this.playlistBuilder.cancel();
    	}
		super.onDestroy();
	}

	/**
	 * Sends the status currently held in the field, so callers set the failure status first;
	 * filename and playlist id are added only when known.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		
		// broadcast error
		intent.setAction(BROADCAST_LOAD_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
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
		
		// broadcast playlist
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}
    
    /**
     * commit() writes synchronously, so the new status is stored before the caller goes on to
     * broadcast, and a receiver calling getStatus sees it.
     */
    private void putStatusPref(String key, PlaylistStatus value) {
		// get shared preferences
		SharedPreferences settings =
    		getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString(key, value.name());
				editor.commit();
			}
		}
	}
    
    private void setStatus(PlaylistStatus status) {
    	this.status = status;
    	putStatusPref(SHARED_PREF_STATUS, status);    	
    }
    
    /**
     * Saves through a new loader that wraps the playlist; a null playlist, or a null or empty
     * filename, falls through to ERROR_SAVING.
     */
    private void savePlaylist(Playlist playlist, String filename) {
    	if (playlist != null &&
    			filename != null && !"".equals(filename)) {
        	// set status to show playlist file being saved
        	setStatus(PlaylistStatus.SAVING);

        	this.playlistFile = new Playlist.PlaylistLoader(playlist);
        	if (playlistFile == null) {
        		return;
        	}
    		try {
    			playlistFile.save(this, filename);
            	setStatus(PlaylistStatus.SAVED);
            	broadcastPlaylistSaved(filename);
            	// The early return keeps a successful save from reaching the error status and
            	// error broadcast below.
            	return;
    		} catch (IOException e) {
    			e.printStackTrace();
    		}
    	}
    	// only reached if the arguments were invalid or saving failed
    	setStatus(PlaylistStatus.ERROR_SAVING);
    	broadcastError(filename, null); 
    }

	@Override
    protected void onHandleIntent(Intent intent) {
        // Intents arrive here one at a time on the worker thread, so a load, expand or save never
        // overlaps another.
        if (intent != null) {
        	Intent broadcast;
            final String action = intent.getAction();
            if (ACTION_LOAD_PLAYLIST.equals(action)) {
            	setStatus(PlaylistStatus.LOADING);
            	final String filename =
            			intent.getStringExtra(EXTRA_FILENAME);
            	// When the extra is absent the default is 1000 * 60 * 60 * 24 = 86,400,000 ms, one
            	// day; loadIntent sets it to 0 so age is not checked.
            	final long maxAgeMilliseconds =
            			intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
            					(long) (1000 * 60 * 60 * 24));
            	// bail if no filename was given
    			if (filename == null ||
    	        		"".equals(filename)) {
    				setStatus(PlaylistStatus.ERROR_LOADING);
    		    	broadcastError(filename, null);
    			}
    			else {
	    			Playlist playlist = loadPlaylist(filename, maxAgeMilliseconds);
	    			// The request counts as cancelled if the cancel flag was set or the loader or
	    			// expander reports cancellation; only otherwise is the result broadcast.
	    			if (!this.cancelled &&
	    					(this.playlistFile == null ||
	    							!this.playlistFile.isCancelled()) &&
	    							(this.playlistBuilder == null ||
	    									!this.playlistBuilder.isCancelled())) {
	                	if (playlist != null) {
	                		if (playlist != null) {
	    						broadcast = new Intent();
	    						
	    						// broadcast playlist
	    						broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
	    						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
	    						// The playlist becomes current before the broadcast goes out, so
	    						// receivers that call getCurrentPlaylist see it.
	    						setCurrentPlaylist(playlist);
	    						broadcast.putExtra(EXTRA_FILENAME, filename );
	    						broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
	    						broadcastManager.sendBroadcast(broadcast);
	    					}
	                	}
	                	else {
	                		// create and add playlist not loaded intent
	                		broadcast = new Intent();
	                		broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
	    					// Here the status is the one loadPlaylist set: STALE, NOT_FOUND or
	    					// ERROR_LOADING.
	    					broadcast.putExtra(EXTRA_STATUS, this.status.name());
	    					broadcast.putExtra(EXTRA_FILENAME, filename);
	    					// always broadcast the failure
	                		broadcastManager.sendBroadcast(broadcast);
	                	}
	    			}
	    			else {
	                	// Replaces whatever status loadPlaylist recorded, so a cancelled load is
	                	// reported as CANCELLED_LOADING.
	                	setStatus(PlaylistStatus.CANCELLED_LOADING);
	                	broadcastError(filename, null);
	    			}
    			}
            } 
            else if (ACTION_EXPAND_PLAYLIST.equals(action)) {
            	// Expansion always works on currentPlaylist, so a successful load must come first.
            	setStatus(PlaylistStatus.EXPANDING);
            	// always expand/process the current loadedPlaylist
            	final Playlist loadedPlaylist = getCurrentPlaylist();
            	if (loadedPlaylist != null) {
	            	final String playlistId = loadedPlaylist.id;
	            	// Absent resource ids default to 0 and are passed to getStringArray as they
	            	// are.
	            	final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
	            	final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
	            	final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
	            	final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
	            	// A null filename still lets shouldSave become true; savePlaylist then rejects
	            	// it and reports ERROR_SAVING.
	            	final String filename =
	            			intent.getStringExtra(EXTRA_FILENAME);
	            	// save after expanding
	            	final boolean shouldSave = !"".equals(filename) &&
	            			intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
	                
	            	Playlist expandedPlaylist = null;
					// A cancel received before this point stops the request before any resources
					// are read.
					if (this.cancelled) {
	                	setStatus(PlaylistStatus.CANCELLED_EXPANDING);
	                	broadcastError(null, loadedPlaylist.id);
	                	return;
	            	}
	            	// if there is no playlist and resources to expand, bail
	            	else if (loadedPlaylist != null) {
	                    final Resources resources = getResources();
	                    if (resources != null) {
	            	    	// The expander starts from the current playlist's id and name; the
	            	    	// copied description, version, category and options carry the other
	            	    	// fields into the result.
	            	    	this.playlistBuilder = new Playlist.PlaylistExpander(
	            	    			loadedPlaylist.id,
	            	    			loadedPlaylist.name);
	                    	if (this.playlistBuilder != null) {
	    						final String[] files = resources
	    								.getStringArray(filesResId);
	    						final String[] titles = resources
	    								.getStringArray(titlesResId);
	    						final String[] descriptions = resources
	    								.getStringArray(descriptionsResId);
	    						final String[] trackTypes =
	    								resources.getStringArray(trackTypesResId);
	    						// set up playlist loading
	    						final Playlist.PlaylistExpander playlistBuilder =
	    								this.playlistBuilder;
	    						// Reads through the local copy of the field, so the whole
	    						// expansion uses the same expander even if the field is changed
	    						// meanwhile.
	    						playlistBuilder.description = loadedPlaylist.description;
	    						playlistBuilder.version = loadedPlaylist.version;
	    						playlistBuilder.category = loadedPlaylist.category;
	    						playlistBuilder.options = loadedPlaylist.options;

	    						// expand playlist
	    						expandedPlaylist = playlistBuilder
	        	    					.expand(files, titles, descriptions, trackTypes)
	        	    					.build();
	    					}
	                    }
	            	}
	            	// expanding was cancelled
	            	if (this.playlistBuilder != null &&
	            	this.playlistBuilder.isCancelled()) {
	                	// The cancel check comes before the result check, so a cancelled expansion
	                	// is reported as cancelled even if build() returned a playlist.
	                	setStatus(PlaylistStatus.CANCELLED_EXPANDING);
	                	broadcastError(null, playlistId);
	                	return;
	            	}
	            	else if (expandedPlaylist != null) {
						// create and add playlist expanded intent
	            		setStatus(PlaylistStatus.EXPANDED);
	            		
	            		// AudioService is notified before the expanded playlist replaces
	            		// currentPlaylist and before the broadcast is sent.
	            		AudioService.onPlaylistExpanded(expandedPlaylist);
	            		
	                	if (expandedPlaylist != null) {
	                		broadcast = new Intent();
	                		broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
	                		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
	        				// Later save and expand requests will use the expanded playlist.
	        				setCurrentPlaylist(expandedPlaylist);
	                        broadcast.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
	                		broadcastManager.sendBroadcast(broadcast);
	                	}
	                	
						// post to save
						if (shouldSave) {
							// save playlist to file
			            	savePlaylist(expandedPlaylist, filename);
						}
	                }
	            	else {
	                	// Reached when resources were unavailable or build() returned null.
	                	setStatus(PlaylistStatus.ERROR_EXPANDING);
	                	broadcastError(null, playlistId);
	            	}
            	}
            	else {
            		// no playlist to expand
            		setStatus(PlaylistStatus.ERROR_EXPANDING);
            		// Sent with neither filename nor id, since there was no current playlist.
            		broadcastError(null, null);
            	}
            }
            else if (ACTION_SAVE_PLAYLIST.equals(action)) {
            	// savePlaylist sets SAVING again and then SAVED or ERROR_SAVING.
            	setStatus(PlaylistStatus.SAVING);
            	// always load/save the current playlist
            	savePlaylist(getCurrentPlaylist(), intent.getStringExtra(EXTRA_FILENAME));
            }
            else if (ACTION_CANCEL_TASK.equals(action)) {
            	// handled in onStartCommand
            }
        }
    }

    
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// onStartCommand runs on the main thread while onHandleIntent may be busy, so a cancel
		// takes effect at once instead of waiting in the queue.
		if (intent != null &&
				ACTION_CANCEL_TASK.equals(intent.getAction())) {
			// mark the running task as cancelled
	    	this.cancelled = true;
	    	// cancel playlist loading
	    	if (this.playlistFile != null) {
	    		// Flags the loader or expander in place; loadPlaylist and the expand block then
	    		// see isCancelled and report it.
	    		this.playlistFile.cancelState = Playlist.PlaylistLoader.CancelState.CANCELLED;
	    	}
	    	// cancel playlist expanding
	    	if (this.playlistBuilder != null) this.playlistBuilder.cancel();
	    	// ... then stop the service
			stopSelf();
		}
		// The cancel intent is still queued by IntentService, so onHandleIntent receives it later
		// and ignores it.
		return super.onStartCommand(intent, flags, startId);
	}

}
