/*
 * Runs playlist loading, expansion and saving on the IntentService worker thread, one queued
 * request at a time, and reports each outcome through local broadcasts. Every step records a
 * status both in memory and in private preferences, so static helpers such as isBusy can read it
 * from any context without an instance. The static currentPlaylist is shared state: expansion
 * reads it, and a successful load or expansion replaces it. A save writes it out. A cancel request
 * is handled in onStartCommand on the main thread, where it flags the running loader or expander;
 * onHandleIntent checks those flags once the work returns.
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

public class Audioplayer_1595925953_3420aaffc0_PlaylistManager extends IntentService {
	/**
	 * Prefix shared by action and broadcast names. getActionPrefix hands it out so receivers can
	 * match them. Extras use the separate EXTRA_PREFIX.
	 */
	private static final String PROPERTY_PREFIX = "com.SelvoTro.Audioplayer_1595925953_3420aaffc0.PlaylistManager.";
	/**
	 * Private preferences file holding the persisted status under STATUS_KEY, which readStatus
	 * reads back.
	 */
	private static final String PREFERENCES_NAME = "com.SelvoTro.Audioplayer_1595925953_3420aaffc0.PlaylistManager";
	private static final String EXTRA_PREFIX = "com.SelvoTro.PlaylistManager.extra.";
	private static final String STATUS_KEY = "STATUS";
	/**
	 * LOAD, EXPAND and SAVE are handled in onHandleIntent and CANCEL in onStartCommand. Broadcasts
	 * go through LocalBroadcastManager, so only receivers in this process get them.
	 */
	public static final String 
			ACTION_LOAD = PROPERTY_PREFIX + "action.LOAD",
			ACTION_EXPAND = PROPERTY_PREFIX + "action.EXPAND",
			ACTION_SAVE = PROPERTY_PREFIX + "action.SAVE",
			ACTION_CANCEL = PROPERTY_PREFIX + "action.CANCEL",
			BROADCAST_ERROR = PROPERTY_PREFIX + "broadcast.ERROR",
			BROADCAST_PLAYLIST_LOADED = PROPERTY_PREFIX + "broadcast.PLAYLIST_LOADED",
			BROADCAST_PLAYLIST_EXPANDED = PROPERTY_PREFIX + "broadcast.PLAYLIST_EXPANDED",
			BROADCAST_PLAYLIST_SAVED = PROPERTY_PREFIX + "broadcast.PLAYLIST_SAVED",
			BROADCAST_PLAYLIST_NOT_LOADED = PROPERTY_PREFIX + "broadcast.PLAYLIST_NOT_LOADED",
			EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID",
			EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID",
			EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID",
			EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID",
			EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME",
			EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS",
			EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID",
			EXTRA_STATUS = EXTRA_PREFIX + "STATUS",
			EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
	/**
	 * Assigned in onCreate. Every broadcast method depends on it.
	 */
	private LocalBroadcastManager broadcaster;
	/**
	 * Written on the worker thread and read by onDestroy on the main thread, hence volatile.
	 * broadcastError copies its name into each error broadcast.
	 */
	volatile private PlaylistStatus
			status = PlaylistStatus.UNKNOWN;
	/**
	 * Static, so it outlives each service instance. Others set it through setCurrentPlaylist.
	 */
	static private Playlist currentPlaylist;
	/**
	 * Holds the most recent loader created by a load or a save, so onStartCommand and onDestroy on
	 * the main thread can cancel it.
	 */
	volatile private Playlist.PlaylistLoader playlistFile;
	volatile private Playlist.PlaylistExpander expander;
	private volatile boolean cancelled;

	public Audioplayer_1595925953_3420aaffc0_PlaylistManager() {
	  super("Audioplayer_1595925953_3420aaffc0_PlaylistManager");
	}
	
	/**
	 * A max age of 0 makes loadPlaylist accept a file of any age. An intent without this extra
	 * gets the one-day default in onHandleIntent instead.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(
				ACTION_LOAD,
				null,
			  context, Audioplayer_1595925953_3420aaffc0_PlaylistManager.class	  		
	  );
		intent.putExtra(Audioplayer_1595925953_3420aaffc0_PlaylistManager.EXTRA_FILENAME, filename);
		intent.putExtra(Audioplayer_1595925953_3420aaffc0_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, (long) 0);
		return intent;
	}

	/**
	 * Returns null when the read is cancelled, fails, is stale, is missing or throws. A cancelled
	 * or failed read sets ERROR_LOADING, which the caller turns into CANCELLED_LOADING on a cancel.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		Playlist playlist = null;
		playlistFile = new Playlist.PlaylistLoader();
		if (playlistFile != null) {
			try {
				long startTimeMillisecs = System.currentTimeMillis();
				playlistFile.load(this, filename);
				if ( !playlistFile.isCancelled() && !playlistFile.hasFailed() ) {
					// The age is measured from the start of the read. With a max of 86400000 and a
					// file stamped 1000 ms before the start, the age is 1000 and the file counts
					// as FRESH. A timestamp later than the start gives a negative age, which is
					// STALE unless the max is non-positive.
					long ageMillisecs = startTimeMillisecs - playlistFile.timestamp;
					// A non-positive maximum age accepts a file of any age
					if (maxAgeMillisecs <= 0 || (ageMillisecs >= 0 && ageMillisecs <= maxAgeMillisecs)) {
						playlist = playlistFile.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						// AudioService is told before onHandleIntent replaces currentPlaylist and
						// sends the loaded broadcast.
						AudioService.onPlaylistLoaded(playlist);
					}
					else {
						setStatus(PlaylistStatus.STALE);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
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
	 * Returns UNKNOWN when nothing has been stored yet. valueOf throws IllegalArgumentException if
	 * the stored text is not a constant name.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences settings = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		if (settings != null && settings.contains(STATUS_KEY)) {
			status = PlaylistStatus.valueOf(settings.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}
	
	public static String getActionPrefix() {
		return PROPERTY_PREFIX;
	}
	
	static void setCurrentPlaylist(Playlist currentPlaylist) {
		Audioplayer_1595925953_3420aaffc0_PlaylistManager.currentPlaylist = currentPlaylist;
	}	

	/**
	 * A null or empty filename, or a null playlist, ends at ERROR_SAVING with an error broadcast.
	 * Otherwise status goes SAVING, then SAVED with a saved broadcast, or ERROR_SAVING if the
	 * write throws.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (
				playlist == null || 
				filename == null ||
				"".equals(filename)
			) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;			
		}
		setStatus(PlaylistStatus.SAVING);
		
		playlistFile = new Playlist.PlaylistLoader(playlist);
		if (playlistFile == null) {
			return;
		}
		try {
			playlistFile.save(this, filename);
			setStatus(PlaylistStatus.SAVED);
			broadcastPlaylistSaved(filename);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}
	
	/**
	 * commit writes synchronously, so the static status helpers see the new value as soon as this
	 * returns.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		saveStatus(STATUS_KEY, status);		
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(intent);
	}
	
	private void saveStatus(String key, PlaylistStatus value) {
		SharedPreferences settings = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor settingsEditor = settings.edit();
			if (settingsEditor != null) {
				settingsEditor.putString(key, value.name());
				settingsEditor.commit();
			}
		}		
	}

	/**
	 * The current status goes into the broadcast, so callers set the status first. The filename
	 * and id are added only when non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);			
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcaster.sendBroadcast(intent);		
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	/**
	 * SAVING does not count as busy here, unlike in isSavingOrExpanding.
	 */
	static boolean isBusy(ContextWrapper context) {
		PlaylistStatus currentStatus = readStatus(context);
		return 
				currentStatus == PlaylistStatus.LOADING ||
				currentStatus == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus currentStatus = readStatus(context);
		return 
				currentStatus == PlaylistStatus.SAVING ||
				currentStatus == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcaster = LocalBroadcastManager.getInstance(this);
	}
	
	/**
	 * A loader that is saving is left alone so the write is not cut short. A loading loader, or an
	 * expander that is running or pending, is cancelled.
	 */
	@Override
	public void onDestroy() {
		if (
				status != PlaylistStatus.SAVING && 
				playlistFile != null && 
				( playlistFile.isRunning() || playlistFile.isPending() )
			) {
			playlistFile.cancelState = Playlist.PlaylistLoader.CancelState.CANCELLED;
		}
		if (
				expander != null && ( expander.isRunning() || expander.isPending() )
			) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		final String action = intent.getAction();
		if (ACTION_LOAD.equals(action)) {
			// LOADING is persisted before the filename is checked, so isBusy reports true for the
			// whole request.
			setStatus(PlaylistStatus.LOADING);
			String filename = intent.getStringExtra(Audioplayer_1595925953_3420aaffc0_PlaylistManager.EXTRA_FILENAME);
			// The default is 86400000 ms, one day.
			long maxAgeMillisecs = intent.getLongExtra(
					Audioplayer_1595925953_3420aaffc0_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 
					86400000L
				);
			if (filename == null || "".equals(filename)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
				return;
			}
			Playlist newPlaylist = loadPlaylist(filename, maxAgeMillisecs);
			// A cancel overrides the status set by loadPlaylist, so an ERROR_LOADING from a
			// cancelled read becomes CANCELLED_LOADING.
			if (cancelled || (playlistFile != null && playlistFile.isCancelled())) {
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(filename, null);
				return;				
			} 
			// The expander is left over from an earlier expansion in this instance. If it was
			// cancelled, the load is reported as cancelled too.
			if (expander != null && expander.isCancelled()) {
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(filename, null);
				return;				
			} 
			if (newPlaylist != null) {
  			if (newPlaylist != null) {
    			Intent intent2 = new Intent();
    			intent2.setAction(BROADCAST_PLAYLIST_LOADED);
    			intent2.addCategory(Intent.CATEGORY_DEFAULT);
    			// currentPlaylist is replaced only on success. A failed load keeps the previous
    			// one.
    			currentPlaylist = newPlaylist;
    			intent2.putExtra(EXTRA_FILENAME, filename);
    			intent2.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
    			broadcaster.sendBroadcast(intent2);
  			}
			}
			else {
  			// The status sent here is the one loadPlaylist left, such as STALE, NOT_FOUND or
  			// ERROR_LOADING.
  			Intent intent2 = new Intent();
  			intent2.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
  			intent2.addCategory(Intent.CATEGORY_DEFAULT);
  			intent2.putExtra(EXTRA_STATUS, status.name());
  			intent2.putExtra(EXTRA_FILENAME, filename);
  			broadcaster.sendBroadcast(intent2);
			}
		}
		else if (ACTION_EXPAND.equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);
			String expandedPlaylistId;
			// A local copy keeps a concurrent setCurrentPlaylist from changing which playlist this
			// request expands.
			Playlist playlistToExpand = currentPlaylist;
			if (playlistToExpand == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
				return;								
			}
			expandedPlaylistId = playlistToExpand.id;
			Playlist expandedPlaylist = null;
			int trackFilesResId = 
					intent.getIntExtra(Audioplayer_1595925953_3420aaffc0_PlaylistManager.EXTRA_FILES_RES_ID, 0);
			int trackTitleResId = 
					intent.getIntExtra(Audioplayer_1595925953_3420aaffc0_PlaylistManager.EXTRA_TITLES_RES_ID, 0);
			int trackDescriptionResId = 
					intent.getIntExtra(Audioplayer_1595925953_3420aaffc0_PlaylistManager.EXTRA_DESCRIPTIONS_RES_ID, 0);
			int trackTypeResId = 
					intent.getIntExtra(Audioplayer_1595925953_3420aaffc0_PlaylistManager.EXTRA_TRACK_TYPES_RES_ID, 0);
			String outputFilename = intent.getStringExtra(Audioplayer_1595925953_3420aaffc0_PlaylistManager.EXTRA_FILENAME);
			boolean saveExpandedPlaylistAfterExpansion;
			// Saving needs the flag and a filename other than the empty string. A null filename
			// passes this test, and savePlaylist then rejects it with ERROR_SAVING.
			saveExpandedPlaylistAfterExpansion = 
					!"".equals(outputFilename) &&
					intent.getBooleanExtra(Audioplayer_1595925953_3420aaffc0_PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING, false);
			if (cancelled) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);	
				broadcastError(null, playlistToExpand.id);
				return;
			}
			else if (playlistToExpand != null) {
				final Resources resources = getResources();
				if (resources != null) {
					// The expander starts from the source id and name. The metadata is copied
					// across, and then the four resource arrays are expanded in this order and
					// built into a new playlist.
					expander = new Playlist.PlaylistExpander(playlistToExpand.id, playlistToExpand.name);
					if (expander != null) {
						final String[] filenames = resources.getStringArray(trackFilesResId);
  					final String[] trackTitles = resources.getStringArray(trackTitleResId);
  					final String[] trackDescriptions = resources.getStringArray(trackDescriptionResId);
  					final String[] trackTypes = resources.getStringArray(trackTypeResId);
  					expander.description = playlistToExpand.description;
  					expander.category = playlistToExpand.category;
  					expander.author = playlistToExpand.author;
  		      expander.tags = playlistToExpand.tags;
  		      expandedPlaylist = 
  		      		expander.expand(
  		        		filenames,
  		            trackTitles,
  		            trackDescriptions,
  		            trackTypes
  		          )
  		          .build()
  		      ;
					}
				}
			}
			// This is checked only after expand returns, so a cancel during expansion discards the
			// result.
			if (expander != null && expander.isCancelled()) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, expandedPlaylistId);
				return;				
			}
			if (expandedPlaylist != null) {
				// Order: status EXPANDED, AudioService notified, currentPlaylist replaced,
				// broadcast sent, then the optional save, which moves the status on to SAVING and
				// then SAVED or ERROR_SAVING.
				setStatus(PlaylistStatus.EXPANDED);
				AudioService.onPlaylistExpanded(expandedPlaylist);
				if (expandedPlaylist != null) {
					Intent intent2 = new Intent();
					intent2.setAction(BROADCAST_PLAYLIST_EXPANDED);
					intent2.addCategory(Intent.CATEGORY_DEFAULT);
					currentPlaylist = expandedPlaylist;
					intent2.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
					broadcaster.sendBroadcast(intent2);
					if (saveExpandedPlaylistAfterExpansion) {
						savePlaylist(expandedPlaylist, outputFilename);
					}
  			}
			}
			else {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, expandedPlaylistId);		
			}
		}
		else if (ACTION_SAVE.equals(action)) {
			// savePlaylist sets SAVING again, or replaces it with ERROR_SAVING when there is no
			// current playlist or no filename.
			setStatus(PlaylistStatus.SAVING);
			savePlaylist(
					currentPlaylist,
					intent.getStringExtra(EXTRA_FILENAME)
				);
		}
	}

	/**
	 * This runs on the main thread while onHandleIntent may be busy, so a cancel reaches work in
	 * progress instead of waiting in the queue. The cancel intent still goes to super, and when it
	 * reaches onHandleIntent it matches no branch.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent == null) {
			return super.onStartCommand(intent, flags, startId);			
		}
		String action = intent.getAction();

		if (ACTION_CANCEL.equals(action)) {
			cancelled = true;
			if (playlistFile != null) {
				// The cancel state field is set directly. loadPlaylist's caller reads it back
				// through isCancelled.
				playlistFile.cancelState = Playlist.PlaylistLoader.CancelState.CANCELLED;
			}
			if (expander != null) {
				expander.cancel();
			}
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
