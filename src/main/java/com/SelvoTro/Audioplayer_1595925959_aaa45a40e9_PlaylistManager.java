/*
 * Runs playlist loading, expanding and saving as queued IntentService work on one background
 * thread, one request at a time. Each load, expand or save step records a PlaylistStatus both in
 * the status field and in private shared preferences, so the static helpers can report progress to
 * other components without binding. Each outcome is announced by a local broadcast carrying that
 * status, the filename or the playlist id. Loaded and expanded playlists become the process-wide
 * current playlist, which EXPAND and SAVE requests then read, so they fail with an error broadcast
 * while no playlist has been loaded or set. CANCEL is caught in onStartCommand on the main thread,
 * which sets volatile state that the worker thread checks around its long steps.
 */
package com.SelvoTro;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1595925959_aaa45a40e9_PlaylistManager extends IntentService {
	/**
	 * Actions handled by onHandleIntent; CANCEL does its real work in onStartCommand, before it
	 * ever reaches the queue.
	 */
	static final String ACTION_LOAD = "com.SelvoTro.Audioplayer_1595925959_aaa45a40e9.PlaylistManager.action.LOAD";
	static final String ACTION_EXPAND = "com.SelvoTro.Audioplayer_1595925959_aaa45a40e9.PlaylistManager.action.EXPAND";
	static final String ACTION_CANCEL = "com.SelvoTro.Audioplayer_1595925959_aaa45a40e9.PlaylistManager.action.CANCEL";
	static final String ACTION_SAVE = "com.SelvoTro.Audioplayer_1595925959_aaa45a40e9.PlaylistManager.action.SAVE";
	
	/**
	 * Extra keys shared by requests and results: FILENAME is read from requests and also put into
	 * broadcasts, while STATUS and PLAYLIST_ID only go out in broadcasts.
	 */
	static final String EXTRA_FILENAME = "com.SelvoTro.PlaylistManager.extra.FILENAME";
	static final String EXTRA_FILES_RES_ID = "com.SelvoTro.PlaylistManager.extra.FILES_RES_ID";
	static final String EXTRA_TITLES_RES_ID = "com.SelvoTro.PlaylistManager.extra.TITLES_RES_ID";
	static final String EXTRA_DESCRIPTIONS_RES_ID = "com.SelvoTro.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	static final String EXTRA_TRACK_TYPES_RES_ID = "com.SelvoTro.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	static final String EXTRA_SAVE_AFTER_EXPANDING = "com.SelvoTro.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	static final String EXTRA_PLAYLIST_ID = "com.SelvoTro.PlaylistManager.extra.PLAYLIST_ID";
	static final String EXTRA_STATUS = "com.SelvoTro.PlaylistManager.extra.STATUS";
	static final String EXTRA_MAX_AGE_MILLISECS = "com.SelvoTro.PlaylistManager.extra.MAX_AGE_MILLISECS";
	
	/**
	 * Result actions, sent only through LocalBroadcastManager, so only receivers registered in
	 * this process get them.
	 */
	static final String BROADCAST_PLAYLIST_LOADED = "com.SelvoTro.Audioplayer_1595925959_aaa45a40e9.PlaylistManager.broadcast.PLAYLIST_LOADED";
	static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.SelvoTro.Audioplayer_1595925959_aaa45a40e9.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	static final String BROADCAST_PLAYLIST_EXPANDED = "com.SelvoTro.Audioplayer_1595925959_aaa45a40e9.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	static final String BROADCAST_PLAYLIST_SAVED = "com.SelvoTro.Audioplayer_1595925959_aaa45a40e9.PlaylistManager.broadcast.PLAYLIST_SAVED";
	static final String BROADCAST_ERROR = "com.SelvoTro.Audioplayer_1595925959_aaa45a40e9.PlaylistManager.broadcast.ERROR";
	
	/**
	 * Private preferences file and key under which the name of the latest status is persisted for
	 * getStatus.
	 */
	private static final String STATUS_PREFS_KEY = "com.SelvoTro.Audioplayer_1595925959_aaa45a40e9.PlaylistManager";
	private static final String STATUS_PREFS_ITEM_KEY = "STATUS";
	
	/**
	 * Static, so it outlives each service instance; it is set on a successful load or expand and
	 * read by EXPAND and SAVE.
	 */
	private static Playlist currentPlaylist;
	static public String getPackagePrefix() { return "com.SelvoTro.Audioplayer_1595925959_aaa45a40e9.PlaylistManager."; }
	
	static Playlist getCurrentPlaylist() { return currentPlaylist; }
	static void setCurrentPlaylist(Playlist playlist) { currentPlaylist = playlist; }
	
	/**
	 * Shared between the main thread (onStartCommand, onDestroy) and the worker thread running
	 * onHandleIntent, hence volatile.
	 */
	private volatile boolean cancelled = false;
	private volatile Playlist.PlaylistLoader playlistLoader = null;
	private volatile Playlist.PlaylistExpander playlistExpander = null;
	private android.support.v4.content.LocalBroadcastManager broadcastManager;
	
	/**
	 * In-memory copy of the last status set by this instance; broadcasts read it, while other
	 * components read the persisted copy through getStatus.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	/**
	 * Sets max age 0, so a playlist requested through this helper loads whatever its age.
	 */
	static Intent newLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1595925959_aaa45a40e9_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}
	
	/**
	 * These helpers read the persisted status, so they report the last state written even when no
	 * service instance is running.
	 */
	static boolean isExpanding(ContextWrapper ctxWrapper) {
		return (getStatus(ctxWrapper) == PlaylistStatus.EXPANDING);
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper ctxWrapper) {
		PlaylistStatus status = getStatus(ctxWrapper);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isSavingOrExpanding(ContextWrapper ctxWrapper) {
		PlaylistStatus status = getStatus(ctxWrapper);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}	
	
	public Audioplayer_1595925959_aaa45a40e9_PlaylistManager() {
		super("Audioplayer_1595925959_aaa45a40e9_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// While saving, the loader field holds the saver made by savePlaylist, so it is left alone
		// to let the save finish; a pending or running expander is cancelled in any state.
		if (status != PlaylistStatus.SAVING) {
			if (playlistLoader != null && (playlistLoader.isRunning() || playlistLoader.isPending())) { 
				playlistLoader.cancelState = Playlist.PlaylistLoader.CancelState.CANCELLED;
			}
		}
		
		if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {
			playlistExpander.cancel();
		}
		
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) return;
		final String action = intent.getAction();
		if (ACTION_LOAD.equals(action)) {
			setStatus(PlaylistStatus.LOADING);
			final String filename = intent.getStringExtra(EXTRA_FILENAME);
			// Defaults to one day when the extra is absent; 0 or less turns off the age check in
			// loadPlaylist.
			final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
			// A null or empty name fails at once; with null, the error broadcast carries no
			// filename extra.
			if (filename == null || "".equals(filename)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
			} else {
				Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
				// Checked after loading: the CANCEL flag, a cancelled loader, or a cancelled
				// expander left from an earlier EXPAND on this instance all give
				// CANCELLED_LOADING, and the playlist is not made current.
				if (cancelled || (playlistLoader != null && playlistLoader.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
				} else {
					// loadPlaylist has normally already stored the reason (NOT_FOUND, STALE or
					// ERROR_LOADING), and that status goes out with the NOT_LOADED broadcast.
					if (playlist == null) {
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						broadcastIntent.putExtra(EXTRA_STATUS, status.name());
						broadcastIntent.putExtra(EXTRA_FILENAME, filename);
						broadcastManager.sendBroadcast(broadcastIntent);
					} else {
						final Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Made current before the broadcast so receivers calling
						// getCurrentPlaylist see the new playlist.
						setCurrentPlaylist(playlist);
						broadcastIntent.putExtra(EXTRA_FILENAME, filename);
						broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
						broadcastManager.sendBroadcast(broadcastIntent);
					}
				}
			}
		} else if (ACTION_EXPAND.equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);
			
			// Expansion works on the current playlist, so a successful LOAD or a call to
			// setCurrentPlaylist must come first.
			final Playlist playlist = getCurrentPlaylist();
			if (playlist == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
			} else {
				final String playlistId = playlist.id;
				// All four array resource ids are needed; a missing extra yields 0, and
				// getStringArray throws Resources.NotFoundException for an id that does not exist.
				final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				final String saveFilename = intent.getStringExtra(EXTRA_FILENAME);
				// Saving needs the flag and a filename other than the empty string; a null
				// filename still sets saveAfterExpanding, and savePlaylist then turns it into
				// ERROR_SAVING.
				final boolean saveAfterExpanding = !"".equals(saveFilename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
				
				Playlist expandedPlaylist = null;
				// A CANCEL that arrived before this point ends the request with
				// CANCELLED_EXPANDING before any resources are read.
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlist.id);
					return;
				} else {
					Resources r = getResources();
					if (r != null) {
						// The expander gets the id and name, and the remaining metadata is copied
						// below so the expanded playlist keeps it.
						playlistExpander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
						if (playlistExpander != null) { 
							String[] files = r.getStringArray(filesResId);
							String[] titles = r.getStringArray(titlesResId);
							String[] descriptions = r.getStringArray(descriptionsResId);
							String[] trackTypes = r.getStringArray(trackTypesResId);
							playlistExpander.description = playlist.description;
							playlistExpander.genre = playlist.genre;
							playlistExpander.artist = playlist.artist;
							playlistExpander.artwork = playlist.artwork;
							expandedPlaylist = playlistExpander.expand(files, titles, descriptions, trackTypes).build(); 
						}
					}
				}
				
				// Cancellation takes precedence over a result, so a playlist built after a cancel
				// is never made current.
				if (playlistExpander != null && playlistExpander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
				} else if (expandedPlaylist != null) {
					setStatus(PlaylistStatus.EXPANDED);
					// AudioService hears of the new playlist before the broadcast goes out and
					// before it replaces the current one.
					AudioService.onPlaylistExpanded(expandedPlaylist);
					final Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					setCurrentPlaylist(expandedPlaylist);
					broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
					broadcastManager.sendBroadcast(broadcastIntent);
					
					// Saving comes after the EXPANDED broadcast, so the status then moves on to
					// SAVING and then SAVED or ERROR_SAVING.
					if (saveAfterExpanding) {
						savePlaylist(expandedPlaylist, saveFilename);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			}
		} else if (ACTION_SAVE.equals(action)) {
				// Saves whatever playlist is current; with none, savePlaylist reports
				// ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				final Playlist playlist = getCurrentPlaylist();
				final String saveFilename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist, saveFilename);
			} else if (ACTION_CANCEL.equals(action)) {
				// Do nothing.
			}
		
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread as soon as the intent arrives, whereas onHandleIntent would
		// reach CANCEL only after the work queued ahead of it; setting the flags here lets the
		// running request see the cancel.
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			cancelled = true;
			if (playlistLoader != null) { 
				playlistLoader.cancelState = Playlist.PlaylistLoader.CancelState.CANCELLED;
			}
			if (playlistExpander != null) {
				playlistExpander.cancel();
			}
			stopSelf();
		}
		
		// The CANCEL intent is still passed on and queued, and onHandleIntent does nothing with
		// it.
		return super.onStartCommand(intent, flags, startId);
	}
	
	/**
	 * Returns UNKNOWN when nothing is stored; the stored name is turned back into the enum with
	 * valueOf, which throws IllegalArgumentException for a name that is not a constant.
	 */
	static PlaylistStatus getStatus(ContextWrapper ctxWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
		SharedPreferences statusPrefs = ctxWrapper.getSharedPreferences(STATUS_PREFS_KEY, Context.MODE_PRIVATE);
		if (statusPrefs != null && statusPrefs.contains(STATUS_PREFS_ITEM_KEY)) {
			status = PlaylistStatus.valueOf(statusPrefs.getString(STATUS_PREFS_ITEM_KEY, PlaylistStatus.UNKNOWN.name()));
		}
		
		return status;
	}
	
	/**
	 * Every status change goes through here, so the field and the persisted copy stay equal.
	 */
	private void setStatus(PlaylistStatus newStatus) { 
		status = newStatus;
		storeStatus(STATUS_PREFS_ITEM_KEY, newStatus);
	}
	
	private void storeStatus(String key, PlaylistStatus status) {
		final SharedPreferences prefs = getSharedPreferences(STATUS_PREFS_KEY, Context.MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				// commit writes synchronously, so a getStatus call right after this sees the new
				// value.
				editor.commit();
			}
		}
	}
	
	/**
	 * The current status tells receivers which failure this was; the filename and id extras are
	 * added only when non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);			
		}
		broadcastManager.sendBroadcast(broadcastIntent);
	}
	
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		Playlist playlist = null;
		
		playlistLoader = new Playlist.PlaylistLoader();
		if (playlistLoader != null) {
			try {
				// The time is taken before loading, so the load's own duration does not count
				// toward the age.
				long now = System.currentTimeMillis();
				playlistLoader.load(this, filename);
				if (!playlistLoader.isCancelled() && !playlistLoader.hasFailed()) {
					// Example: with a max age of one day (86,400,000 ms) and a timestamp two days
					// old, age is 172,800,000 ms, so STALE is stored and null is returned.
					long age = now - playlistLoader.timestamp;
					// A positive max age rejects playlists that are too old or dated in the future
					if (maxAgeMillisecs > 0 && (age < 0 || age > maxAgeMillisecs)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = playlistLoader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						// AudioService is told on this worker thread, before onHandleIntent
						// broadcasts the result.
						AudioService.onPlaylistLoaded(playlist);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException fnfe) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ioe) {
				ioe.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return playlist;
	}
	
	private void savePlaylist(Playlist playlist, String saveFilename) {
		boolean error = false;
		
		// A missing playlist or a null or empty filename sets error, which leads to ERROR_SAVING
		// below without creating a loader.
		if (playlist == null || saveFilename == null || "".equals(saveFilename)) {
			error = true;
		} else {
			setStatus(PlaylistStatus.SAVING);
			// The new loader replaces the field, so a later CANCEL or onDestroy acts on this
			// saver; onDestroy skips it while the status is SAVING.
			playlistLoader = new Playlist.PlaylistLoader(playlist);
			if (playlistLoader == null) {
				return;
			} else {
				try {
					playlistLoader.save(this, saveFilename);
					// SAVED is stored before the broadcast so receivers that check getStatus see
					// it.
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(saveFilename);
				} catch (IOException ioe) {
					ioe.printStackTrace();
					error = true;
				}
			}
		}
		
		if (error) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(saveFilename, null);
		}
	}
	
	/**
	 * The success broadcast carries only the filename that was saved to.
	 */
	private void broadcastPlaylistSaved(String filename) {
		final Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(broadcastIntent);
	}
}
