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

/* 	
 * 	This IntentService takes four action Intents:
 * 	
 * 	1) ACTION_LOAD requires a playlist filename parameter.
 * 	
 * 	2) ACTION_EXPAND builds a new playlist from the current one and
 * 	string array resources, optionally saving it afterwards.
 * 	
 * 	3) ACTION_SAVE saves the current playlist to a file.
 * 	
 * 	4) ACTION_CANCEL has no parameters. It cancels the action
 * 	currently in progress.
 * 	
 * 	It fires local broadcast Intents to indicate that a playlist has been
 * 	loaded ('BROADCAST_PLAYLIST_LOADED'), not loaded 
 * 	('BROADCAST_PLAYLIST_NOT_LOADED'), expanded, saved, or that an
 * 	error occurred.
 *  The manager keeps a static pointer to the current playlist.
 */

public class Audioplayer_1595925951_2f55a6c055_PlaylistManager extends IntentService {

	public static final String PREFS_NAME = "com.SelvoTro.Audioplayer_1595925951_2f55a6c055.PlaylistManager";
	
	/** key of the manager status in the shared preferences */
	private static final String PREF_STATUS = "STATUS";
	
	/* below are actions constants for IntentService ACTIONs */
	
	/** Action for loading a playlist from a file.
	 consumes one required playlist filename parameter (a String) */
	public static final String ACTION_LOAD = "com.SelvoTro.Audioplayer_1595925951_2f55a6c055.PlaylistManager.action.LOAD";
	
	/** Action for building a playlist using a Playlist.PlaylistExpander.
	 consumes string array resource ID parameters */
	public static final String ACTION_EXPAND = "com.SelvoTro.Audioplayer_1595925951_2f55a6c055.PlaylistManager.action.EXPAND";
	
	/** Action for saving a playlist to a file. the filename parameter (a String) is required */
	private static final String ACTION_SAVE = "com.SelvoTro.Audioplayer_1595925951_2f55a6c055.PlaylistManager.action.SAVE";
	
	/** Action for canceling an operation already in progress. there
	 are no associated parameters with this action */
	public static final String ACTION_CANCEL = "com.SelvoTro.Audioplayer_1595925951_2f55a6c055.PlaylistManager.action.CANCEL";
	
	/* below are PlaylistManager parameters for IntentService ACTION_LOAD & ACTION_EXPAND. */
	
	/** name of the filename parameter, a String, to indicate what file to load or save 
	     when invoking ACTION_LOAD or ACTION_SAVE. Also can be specified for ACTION_EXPAND if
	     SAVE_AFTER_EXPANDING is specified. */
	public static final String EXTRA_FILENAME = "com.SelvoTro.PlaylistManager.extra.FILENAME";
	
	/** name of the max-age parameter, a long integer, specifying the number of milliseconds 
	     when invoking ACTION_LOAD. */
	public static final String EXTRA_MAX_AGE_MS = "com.SelvoTro.PlaylistManager.extra.MAX_AGE_MILLISECS";
	
	/* below are parameters for IntentService ACTION_EXPAND. */
	
	/** name of the extra parameter specifying the resource ID of a string array of file
	     names to package into a playlist */
	public static final String EXTRA_FILE_RES_ID = "com.SelvoTro.PlaylistManager.extra.FILES_RES_ID";
	
	/** name of the extra parameter specifying the resource ID of a string array of track
	     titles */
	public static final String EXTRA_TITLE_RES_ID = "com.SelvoTro.PlaylistManager.extra.TITLES_RES_ID";
	
	/** name of the extra parameter specifying the resource ID of a string array of track
	     descriptions */
	public static final String EXTRA_DESC_RES_ID = "com.SelvoTro.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	
	/** name of the extra parameter specifying the resource ID of a string array of track
	     types */
	public static final String EXTRA_TYPE_RES_ID = "com.SelvoTro.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	
	public static final String EXTRA_SAVE_ON_EXPAND = "com.SelvoTro.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	
	/* below are broadcast actions sent to the registered receivers */ 
	
	/** pass to BroadcastManager when a playlist successfully loads */
	public static final String BROADCAST_PLAYLIST_LOADED = "com.SelvoTro.Audioplayer_1595925951_2f55a6c055.PlaylistManager.broadcast.PLAYLIST_LOADED";	
	
	/** pass to BroadcastManager when a playlist was not loaded */
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.SelvoTro.Audioplayer_1595925951_2f55a6c055.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	
	/** pass to BroadcastManager when a playlist is EXPANDED with ACTION_EXPAND. */
	public static final String BROADCAST_PLAYLIST_EXPANDED = "com.SelvoTro.Audioplayer_1595925951_2f55a6c055.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	
	/**  pass to BroadcastManager when a playlist is saved */
	public static final String BROADCAST_PLAYLIST_SAVED = "com.SelvoTro.Audioplayer_1595925951_2f55a6c055.PlaylistManager.broadcast.PLAYLIST_SAVED";
	
	/** broadcast on any error (several types of error result) */
	public static final String BROADCAST_ERROR = "com.SelvoTro.Audioplayer_1595925951_2f55a6c055.PlaylistManager.broadcast.ERROR";
	
	
	/* below are keys for broadcast parameter "bundles" */
	
	/** name of the status parameter, a String, holding the manager status name */
	public static final String EXTRA_STATUS = "com.SelvoTro.PlaylistManager.extra.STATUS";
	
	public static final String EXTRA_PLAYLIST = "com.SelvoTro.PlaylistManager.extra.PLAYLIST_ID";
	
		
	/**
	 * This is static, so it outlives any single service instance and stays shared across the whole
	 * process.
	 */
	private static Playlist currentPlaylist;
	/**
	 * status, loader, builder and cancelled are written on the worker thread and read on the main
	 * thread (onStartCommand, onDestroy), hence volatile.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander builder;
	private volatile boolean cancelled;
	private LocalBroadcastManager broadcastManager;
	
	/**
	 * Returns PREFS_NAME with a trailing dot, e.g. "...PlaylistManager.", for use as a name
	 * prefix.
	 */
	public static String getPrefsName() {
		/* prefix of the manager's names, ending with a dot */
		String prefsName = PREFS_NAME + '.';
		return prefsName;
	}
	
	public Audioplayer_1595925951_2f55a6c055_PlaylistManager() {
		super("Audioplayer_1595925951_2f55a6c055_PlaylistManager");
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	/** 
	 * Creates an Intent to load a playlist file.
	 *    
	 * @param context for creating an Intent
	 * @param filename to load
	 */
	
	static Intent createLoadIntent(Context context, String filename) {
		// This is an explicit intent, so it is always delivered to this service class.
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1595925951_2f55a6c055_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		/* a max age of 0 disables the staleness check */
		long maxAgeMs = 0L;
		intent.putExtra(EXTRA_MAX_AGE_MS, maxAgeMs);
		return intent;
	}
	
	/**
	 * The status is mirrored to shared preferences so other components can read it with
	 * getStatus() from their own context.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		putStatus(PREF_STATUS, status);
	}
	
	/**
	 * The status name goes with every error so receivers can tell the kind of failure. Filename
	 * and playlist id are added only when non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) intent.putExtra(EXTRA_FILENAME, filename);
		if (playlistId != null) intent.putExtra(EXTRA_PLAYLIST, playlistId);
		broadcastManager.sendBroadcast(intent);
	}
	
	private void broadcastSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * A null playlist or a null or empty filename fails at once with ERROR_SAVING.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		setStatus(PlaylistStatus.SAVING);
		// The save loader replaces the field so onStartCommand and onDestroy act on the operation
		// in progress.
		loader = new Playlist.PlaylistLoader(playlist);
		if (loader == null) return;
		try {
			loader.save(this, filename);
			setStatus(PlaylistStatus.SAVED);
			broadcastSaved(filename);
		} catch (IOException ioe) {
			ioe.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}
	
	/**
	 * Returns null when the load is cancelled, fails, is stale, the file is missing, or an IO
	 * error occurs. Returns a playlist only after status has become FRESH.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist playlist = null;
		loader = new Playlist.PlaylistLoader();
		if (loader == null) {
			return playlist;
		}
		try {
			long fileDate = System.currentTimeMillis();
			loader.load(this,filename);
			// This returns null with ERROR_LOADING, which the caller turns into CANCELLED_LOADING
			// when it detects the cancel.
			if (loader.isCancelled() || loader.hasFailed()) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				return playlist;
			}
			// Age = now minus file timestamp. For example, now 100,000 and timestamp 40,000 give
			// an age of 60,000 ms.
			fileDate -= loader.timestamp;
			// The check applies only when maxAge > 0. Ages above maxAge are stale, and so is a
			// negative age (a timestamp later than now).
			if (maxAge > 0 && (fileDate < 0 || fileDate > maxAge)) {
				setStatus(PlaylistStatus.STALE);
				return playlist;
			}
			playlist = loader.getPlaylist(this);
			setStatus(PlaylistStatus.FRESH);
			// AudioService hears of the playlist before onHandleIntent makes it current and
			// broadcasts it.
			AudioService.onPlaylistLoaded(playlist);
		} catch (FileNotFoundException fnfe) {
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException ioe) {
			ioe.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		return playlist;
	}
	
	private void putStatus(String key, PlaylistStatus newStatus) {
		// Retrieve and edit the "shared preferences file"
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs == null) return;
		SharedPreferences.Editor editor = prefs.edit();
		if (editor != null) {
			// commit() writes synchronously, so the value is on disk before setStatus returns.
			editor.putString(key, newStatus.name());
			// Commit the edit
			editor.commit();
		}
	}
	
	/**
	 * Replaces the value of the static current playlist
	 * @param playlist to make the current playlist
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		// Read the status from the "shared preferences file"
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null && prefs.contains(PREF_STATUS))
			status = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
		return status;
	}

	static boolean isExpanding(ContextWrapper context) {
		boolean expanding = false;
		if (getStatus(context) == PlaylistStatus.EXPANDING)
			expanding = true;
		return expanding;
	}
	
	/**
	 * These checks read the persisted status, so they reflect the last setStatus even when no
	 * service instance is running.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		boolean busy = false;
		PlaylistStatus status = getStatus(context);
		if (status == PlaylistStatus.LOADING
				|| status == PlaylistStatus.EXPANDING)
			busy = true;
		return busy;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context) {
		boolean busy = false;
		PlaylistStatus status = getStatus(context);
		if (status == PlaylistStatus.SAVING
				|| status == PlaylistStatus.EXPANDING)
			busy = true;
		return busy;
	}
	
	/*
	 * =======================================================================================================
	 * IntentService implementation functions.
	 * =======================================================================================================
	 */

	/* Cancels loading and expanding still in progress; saving is left to finish. */
	@Override
	public void onDestroy() {
		// The loader field serves both loading and saving, so status decides whether it may be
		// cancelled.
		if (status != PlaylistStatus.SAVING && loader != null && (loader.isRunning() || loader.isPending())) {
			loader.cancelState = Playlist.PlaylistLoader.CancelState.CANCELLED;
		}
		if (builder != null && (builder.isRunning() || builder.isPending())) {
			builder.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) return;
		String action = intent.getAction();
		if (ACTION_LOAD.equals(action)) {
			/* load a playlist file */
			setStatus(PlaylistStatus.LOADING);
			final String filename = intent.getStringExtra(EXTRA_FILENAME);
			// Without the extra, loads use a 24-hour limit: 24 × 60 × 60 × 1000 = 86,400,000 ms.
			// createLoadIntent always passes 0, which turns the limit off.
			long maxAgeMs = intent.getLongExtra(EXTRA_MAX_AGE_MS, 24L * 60L * 60L * 1000L);
			if (filename == null || "".equals(filename)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
				return;
			}
			Playlist playlist = loadPlaylist(filename, maxAgeMs);
			// This check comes before the null check, so a cancelled load reports
			// CANCELLED_LOADING through BROADCAST_ERROR rather than PLAYLIST_NOT_LOADED.
			if (cancelled || (loader != null && loader.isCancelled()) || (builder != null && builder.isCancelled())) {
				/* canceled; not in error not successful */
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(filename, null);
				return;
			}
			// The status sent is whatever loadPlaylist left: STALE, NOT_FOUND or ERROR_LOADING.
			if (playlist == null) {
				/* loadPlaylist already set the status; broadcast failure reason */
				Intent intent2 = new Intent();
				intent2.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
				intent2.addCategory(Intent.CATEGORY_DEFAULT);
				intent2.putExtra(EXTRA_STATUS, status.name());
				intent2.putExtra(EXTRA_FILENAME, filename);
				broadcastManager.sendBroadcast(intent2);
				return;
			}
			if (playlist != null) {
				/* broadcast that the play list loaded successfully */
				Intent intent2 = new Intent();
				intent2.setAction(BROADCAST_PLAYLIST_LOADED);
				intent2.addCategory(Intent.CATEGORY_DEFAULT);
				// The current playlist is replaced only after a successful load.
				currentPlaylist = playlist;
				intent2.putExtra(EXTRA_FILENAME, filename);
				intent2.putExtra(EXTRA_PLAYLIST, playlist.id);
				broadcastManager.sendBroadcast(intent2);
				return;
			}
		} else if (ACTION_EXPAND.equals(action)) {
			/* run a playlist builder to construct a new playlist */
			setStatus(PlaylistStatus.EXPANDING);
			boolean saveAfterExpand = false;
			// The static is read once, so the expansion works from one basis even if
			// setCurrentPlaylist runs meanwhile.
			Playlist basisPlaylist = currentPlaylist;
			String basisPlaylistId = "";
			int fileResId = 0;
			int titleResId = 0;
			int descResId = 0;
			int typeResId = 0;
			String filename = "";
			Playlist playlist = null;
			if (basisPlaylist != null) {
				basisPlaylistId =  basisPlaylist.id;
				// All four resource ids are needed. They default to 0, and getStringArray(0)
				// throws Resources.NotFoundException.
				fileResId = intent.getIntExtra(EXTRA_FILE_RES_ID, 0);
				titleResId = intent.getIntExtra(EXTRA_TITLE_RES_ID, 0);
				descResId = intent.getIntExtra(EXTRA_DESC_RES_ID, 0);
				typeResId = intent.getIntExtra(EXTRA_TYPE_RES_ID, 0);
				filename = intent.getStringExtra(EXTRA_FILENAME);
				// A missing filename is null, which is not "", so saveAfterExpand can still become
				// true. savePlaylist then reports ERROR_SAVING.
				if (!"".equals(filename)) {
					saveAfterExpand = intent.getBooleanExtra(EXTRA_SAVE_ON_EXPAND, false);
				}
				if (cancelled) {
					/* canceled */
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, basisPlaylist.id);
					return;
				} else if (basisPlaylist != null) {
					Resources resources = getResources();
					if (resources != null) {
						/* Build the new playlist from the current one and the string array resources */
						builder = new Playlist.PlaylistExpander(basisPlaylist.id,basisPlaylist.name);
						if (builder != null) {
							String[] files = resources.getStringArray(fileResId);
							String[] titles = resources.getStringArray(titleResId);
							String[] descriptions = resources.getStringArray(descResId);
							String[] trackTypeStrs = resources.getStringArray(typeResId);
							// The basis playlist's base name, volume and loudness values carry
							// over into the expanded playlist.
							builder.baseName = basisPlaylist.baseName;
							builder.volumePercent = basisPlaylist.volumePercent;
							builder.loudness = basisPlaylist.loudness;
							builder.meanLoudness = basisPlaylist.meanLoudness;
							playlist = builder.expand(files, titles, descriptions, trackTypeStrs ).build();
						} 
					} 
				} 
				if (builder != null && builder.isCancelled()) {
					/* canceled */
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, basisPlaylist.id);
					return;
				}
				if (playlist == null) {
					/* failed to expand */
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, basisPlaylistId);
					return;
				}
			} else {
				/* no current playlist */
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null,null);
				return;
			}
			// Status becomes EXPANDED before AudioService is told and before the broadcast.
			setStatus(PlaylistStatus.EXPANDED);
			AudioService.onPlaylistExpanded(playlist);
			if (playlist != null) {
				/* playlist builder succeeded; broadcast success */
				Intent intent2 = new Intent();
				intent2.setAction(BROADCAST_PLAYLIST_EXPANDED);
				intent2.addCategory(Intent.CATEGORY_DEFAULT);
				currentPlaylist = playlist;
				intent2.putExtra(EXTRA_PLAYLIST, playlist.id);
				broadcastManager.sendBroadcast(intent2);
			}
			// Saving runs after the EXPANDED broadcast, so receivers see EXPANDED first and then
			// SAVED or ERROR.
			if (saveAfterExpand) {
				/* save the playlist with its generated data */
				savePlaylist(playlist, filename);
			}
		} else if (ACTION_CANCEL.equals(action)) {
			/* no-op; cancelling is handled in onStartCommand() */
		} else if (ACTION_SAVE.equals(action)) {
			/* save the current playlist to a file */
			setStatus(PlaylistStatus.SAVING);
			savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// IntentService runs intents one at a time on a worker thread, so a queued ACTION_CANCEL
		// would only be handled after the current load or expand ends. onStartCommand runs on the
		// main thread first, which lets it flag the running loader or builder right away.
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			/* cancel the work in progress before the intent is queued */
			cancelled = true;
			if (loader != null) {
				loader.cancelState = Playlist.PlaylistLoader.CancelState.CANCELLED;
			}
			if (builder != null) {
				builder.cancel();
			}
			// stopSelf() ends the service, which leads to onDestroy().
			stopSelf();
		}
		// The cancel intent is still queued; onHandleIntent treats it as a no-op.
		return super.onStartCommand(intent, flags, startId);
	}
}
