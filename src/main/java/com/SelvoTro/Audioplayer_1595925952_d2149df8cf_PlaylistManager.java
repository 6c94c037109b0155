package com.SelvoTro;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import com.SelvoTro.Playlist.PlaylistExpander;
import com.SelvoTro.Playlist.PlaylistLoader;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * IntentService that loads, expands and saves playlists in the background and
 * reports the outcome through local broadcasts.
 */

public class Audioplayer_1595925952_d2149df8cf_PlaylistManager extends IntentService {

	/**
	 * Volatile because onStartCommand runs on the main thread while onHandleIntent runs on the
	 * IntentService worker thread, and both read and write these fields.
	 */
	private volatile PlaylistLoader loadTask;
	private volatile PlaylistExpander expandTask;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * <code>cancelled</code> gets set to true when onStartCommand(intent) is
	 * called with intent.getAction() equal to ACTION_CANCEL.
	 */
	private volatile boolean cancelled;

	/**
	 * Static, so the last loaded or expanded playlist outlives each service instance;
	 * ACTION_EXPAND and ACTION_SAVE read it from here.
	 */
	private static Playlist loadedPlaylist; // track which playlist we currently
											// have
	private static final String ACTION_PREFIX = "com.SelvoTro.Audioplayer_1595925952_d2149df8cf.PlaylistManager.";
	private static final String EXTRA_PREFIX = "com.SelvoTro.PlaylistManager.";

	/**
	 * Enables communication with activities hosting this service.
	 */
	private LocalBroadcastManager broadcaster;
	/**
	 * Action string to use when broadcasting that a playlist has been loaded
	 * successfully.
	 */
	private static final String ACTION_PLAYLIST_LOADED = ACTION_PREFIX
			+ "broadcast.PLAYLIST_LOADED";
	/**
	 * Action string to use when broadcasting that a playlist has been expanded
	 * successfully.
	 */
	private static final String ACTION_PLAYLIST_EXPANDED = ACTION_PREFIX
			+ "broadcast.PLAYLIST_EXPANDED";
	/**
	 * <p>
	 * Action string to use when broadcasting that a playlist has NOT been
	 * loaded successfully.
	 * </p>
	 * <p>
	 * The receiver will receive the name of a PlaylistStatus in the extras
	 * with the key EXTRA_STATUS.
	 * </p>
	 */
	private static final String ACTION_PLAYLIST_NOT_LOADED = ACTION_PREFIX
			+ "broadcast.PLAYLIST_NOT_LOADED";
	/**
	 * <p>
	 * Action string to use when broadcasting that a playlist has been saved
	 * successfully.
	 * </p>
	 * <p>
	 * The receiver will receive the file name of the saved playlist in the
	 * extras with the key EXTRA_FILENAME.
	 * </p>
	 */
	private static final String ACTION_PLAYLIST_SAVED = ACTION_PREFIX
			+ "broadcast.PLAYLIST_SAVED";
	/**
	 * <p>
	 * Action string to use when broadcasting that a problem occurred during
	 * loading/expanding/saving.
	 * </p>
	 * <p>
	 * The receiver will receive the name of a PlaylistStatus in the extras
	 * with the key EXTRA_STATUS.
	 * </p>
	 */
	private static final String ACTION_PLAYLIST_ERROR = ACTION_PREFIX
			+ "broadcast.ERROR";

	/**
	 * Action string to use when sending an intent to load a playlist from a file.
	 */
	private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	/**
	 * Action string to use when sending an intent to expand a playlist.
	 */
	private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	/**
	 * Action string to use when sending an intent to save a playlist to a file.
	 */
	private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	/**
	 * Action string to use when sending an intent to cancel loading or
	 * expanding.
	 */
	private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
	/**
	 * Symbolic constant for getting/setting the status name.
	 */
	private static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";

	/**
	 * Symbolic constant for getting/setting the playlist's file name.
	 */
	private static final String EXTRA_FILENAME = EXTRA_PREFIX
			+ "extra.FILENAME";
	/**
	 * Symbolic constant for getting/setting the maximum acceptable age for a
	 * playlist (in milliseconds).
	 */
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX
			+ "extra.MAX_AGE_MILLISECS";
	/**
	 * Symbolic constant for getting/setting whether or not to save the
	 * playlist.
	 */
	private static final String SAVE_AFTER_EXPANDING = EXTRA_PREFIX
			+ "extra.SAVE_AFTER_EXPANDING";
	/**
	 * Symbolic constant for getting/setting the playlist id.
	 */
	private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX
			+ "extra.PLAYLIST_ID";

	/**
	 * Symbolic constant for getting/setting the identifier for the file
	 * paths string array.
	 */
	private static final String FILES_RES_ID = EXTRA_PREFIX
			+ "extra.FILES_RES_ID";
	/**
	 * Symbolic constant for getting/setting the identifier for the title string
	 * array.
	 */
	private static final String TITLES_RES_ID = EXTRA_PREFIX
			+ "extra.TITLES_RES_ID";
	/**
	 * Symbolic constant for getting/setting the identifier for the description
	 * string array.
	 */
	private static final String DESCRIPTIONS_RES_ID = EXTRA_PREFIX
			+ "extra.DESCRIPTIONS_RES_ID";
	/**
	 * Symbolic constant for getting/setting the identifier for the track types
	 * string array.
	 */
	private static final String TRACK_TYPES_RES_ID = EXTRA_PREFIX
			+ "extra.TRACK_TYPES_RES_ID";

	/**
	 * Holds only the "STATUS" key, so the static is* helpers can read the status without a running
	 * service.
	 */
	private static final String SHARED_PREFS_FILENAME = "com.SelvoTro.Audioplayer_1595925952_d2149df8cf.PlaylistManager";

	public Audioplayer_1595925952_d2149df8cf_PlaylistManager() {
		super("Audioplayer_1595925952_d2149df8cf_PlaylistManager");
	}

	static Intent createLoadIntent(Context context, String filename) {
		Intent intent;

		intent = new Intent(ACTION_LOAD, null, context,
				Audioplayer_1595925952_d2149df8cf_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// A maximum age of 0 accepts a playlist of any age.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

		return intent;
	}

	/**
	 * Returns null when the loader is cancelled or fails, or when the file is stale, missing or
	 * unreadable. A cancelled or failed load sets ERROR_LOADING, which the caller turns into
	 * CANCELLED_LOADING on a cancel.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist playlist;
		PlaylistStatus newStatus;
		long now;
		long playlistAgeMillisecs;

		playlist = null;
		loadTask = new PlaylistLoader();
		if (loadTask != null) {
			try {
				// The time is taken before loading, so the age is measured from when the load
				// started.
				now = System.currentTimeMillis();
				loadTask.load(this, filename);
				if ((loadTask.isCancelled() == false) && (loadTask.hasFailed() == false)) {
					playlistAgeMillisecs = now - loadTask.timestamp;
					// Example: maxAge 86400000 and a file stamped 25 hours ago gives an age of
					// 90000000, which is STALE. A timestamp in the future gives a negative age and
					// is also STALE.
					if (maxAge > 0L) {
						if ((playlistAgeMillisecs < 0)
								|| (playlistAgeMillisecs > maxAge)) {
							setStatus(PlaylistStatus.STALE);
							return playlist;
						}
					}
					playlist = loadTask.getPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
					// AudioService is told here, before onHandleIntent checks for cancellation.
					// loadedPlaylist is replaced only when the loaded broadcast is sent.
					AudioService.onPlaylistLoaded(playlist);
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException fnfe) {
				newStatus = PlaylistStatus.NOT_FOUND;
				setStatus(newStatus);
			} catch (IOException ioe) {
				ioe.printStackTrace();
				newStatus = PlaylistStatus.ERROR_LOADING;
				setStatus(newStatus);
			}
		}

		return playlist;
	}

	/**
	 * Returns UNKNOWN when nothing is stored. Names are written by saveStatus with name(), so
	 * valueOf throws only if the stored value is not a PlaylistStatus constant.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		String statusName;
		PlaylistStatus status;
		SharedPreferences sharedPrefs;

		status = PlaylistStatus.UNKNOWN;
		sharedPrefs = context.getSharedPreferences(SHARED_PREFS_FILENAME,
				Context.MODE_PRIVATE);
		if ((sharedPrefs != null) && sharedPrefs.contains("STATUS")) {
			statusName = sharedPrefs.getString("STATUS",
					PlaylistStatus.UNKNOWN.name());
			status = PlaylistStatus.valueOf(statusName);
		}

		return status;
	}

	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}

	static Playlist getLoadedPlaylist() {
		return loadedPlaylist;
	}

	static void setLoadedPlaylist(Playlist playlist) {
		loadedPlaylist = playlist;
	}

	/**
	 * These checks read the persisted status, so they report the last state written, even after
	 * the service has stopped.
	 */
	static boolean isExpanding(ContextWrapper context) {
		boolean expanding = false;

		if (readStatus(context) == PlaylistStatus.EXPANDING) {
			expanding = true;
		}

		return expanding;
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		boolean loadingOrExpanding;
		PlaylistStatus status;

		loadingOrExpanding = false;
		status = readStatus(context);
		if ((status == PlaylistStatus.LOADING)
				|| (status == PlaylistStatus.EXPANDING)) {
			loadingOrExpanding = true;
		}

		return loadingOrExpanding;
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		boolean savingOrExpanding;
		PlaylistStatus status;

		savingOrExpanding = false;
		status = readStatus(context);
		if ((status == PlaylistStatus.SAVING)
				|| (status == PlaylistStatus.EXPANDING)) {
			savingOrExpanding = true;
		}

		return savingOrExpanding;
	}

	/**
	 * A null playlist or a null or empty filename skips saving. It ends in ERROR_SAVING and an
	 * error broadcast, which may carry a null filename.
	 */
	private void savePlaylist(Playlist playlist, String filename) {

		if ((playlist != null) && (filename != null)
				&& (!("".equals(filename)))) {
			setStatus(PlaylistStatus.SAVING);
			// PlaylistLoader's constructor with a Playlist argument is meant
			// for
			// saving
			loadTask = new PlaylistLoader(playlist);
			if (loadTask != null) {
				try {
					loadTask.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(filename);
					// The return keeps a successful save from falling through to the error path
					// below.
					return;
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcaster = LocalBroadcastManager.getInstance(this);
	}

	/**
	 * A save in progress is left running. Pending or running loads are only marked cancelled, and
	 * expansions are cancelled.
	 */
	@Override
	public void onDestroy() {
		if ((status != PlaylistStatus.SAVING) && (loadTask != null)) {
			if (loadTask.isPending() || loadTask.isRunning()) {
				loadTask.cancelState = PlaylistLoader.CancelState.CANCELLED;
			}
		}
		if ((expandTask != null) && (expandTask.isPending() || expandTask.isRunning())) {
			expandTask.cancel();
		}
		super.onDestroy();
	}

	private void setStatus(PlaylistStatus playlistStatus) {
		status = playlistStatus;
		// commit() writes synchronously, so readStatus in other components sees the new status as
		// soon as this returns.
		saveStatus("STATUS", playlistStatus);
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent intent;

		intent = new Intent();
		intent.setAction(ACTION_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(intent);
	}

	private void saveStatus(String key, PlaylistStatus playlistStatus) {
		SharedPreferences sharedPrefs;
		SharedPreferences.Editor prefsEditor;
		sharedPrefs = getSharedPreferences(SHARED_PREFS_FILENAME,
				Context.MODE_PRIVATE);
		if (sharedPrefs != null) {
			prefsEditor = sharedPrefs.edit();
			if (prefsEditor != null) {
				prefsEditor.putString(key, playlistStatus.name());
				prefsEditor.commit();
			}
		}
	}

	/**
	 * EXTRA_STATUS carries the current status, so setStatus must be called before this.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent;

		intent = new Intent();
		intent.setAction(ACTION_PLAYLIST_ERROR);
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

	/**
	 * Intents are handled one at a time on the worker thread. Cancellation arrives through
	 * onStartCommand while one of them is running.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {

		String action;
		String filename;
		String playlistId;
		Playlist playlist;
		Playlist sourcePlaylist;
		long maxAge;
		Intent playlistIntent;
		int filesResourceId;
		int titlesResourceId;
		int descriptionsResourceId;
		int trackTypesResourceId;
		String[] filenamesArray;
		String[] titlesArray;
		String[] descriptionsArray;
		String[] trackTypesArray;
		Resources resources;
		boolean saveAfterExpanding;

		if (intent != null) {
			action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				filename = intent.getStringExtra(EXTRA_FILENAME);
				// With no extra the maximum age is 86400000 ms (24 hours). createLoadIntent passes
				// 0 instead.
				maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
						86400000L);
				if ((filename == null) || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}
				playlist = loadPlaylist(filename, maxAge);
				// expandTask may still hold the task from an earlier expand, so its cancelled flag
				// also marks this load as cancelled.
				if (cancelled || (loadTask != null && loadTask.isCancelled())
						|| (expandTask != null && expandTask.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					return;
				}
				if (playlist != null) {
					sendPlaylistLoadedBroadcast(filename, playlist);
				} else {
					// The status sent is STALE, NOT_FOUND or ERROR_LOADING.
					sendPlaylistNotLoadedBroadcast(filename);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				playlistIntent = intent;
				// Expanding works on the playlist from an earlier load, so a load must have
				// completed first.
				sourcePlaylist = loadedPlaylist;
				if (sourcePlaylist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				playlistId = sourcePlaylist.id;
				// Each resource id is 0 when its extra is missing.
				filesResourceId = playlistIntent.getIntExtra(FILES_RES_ID, 0);
				titlesResourceId = playlistIntent
						.getIntExtra(TITLES_RES_ID, 0);
				descriptionsResourceId = playlistIntent.getIntExtra(
						DESCRIPTIONS_RES_ID, 0);
				trackTypesResourceId = playlistIntent.getIntExtra(
						TRACK_TYPES_RES_ID, 0);
				filename = playlistIntent.getStringExtra(EXTRA_FILENAME);
				// The expanded playlist is saved afterwards, if requested.
				saveAfterExpanding = false;
				// A null filename passes this test. The save is then attempted and ends in
				// ERROR_SAVING.
				if (!("".equals(filename))) {
					saveAfterExpanding = playlistIntent.getBooleanExtra(
							SAVE_AFTER_EXPANDING, false);
				}
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, sourcePlaylist.id);
					return;
				} else {
					resources = getResources();
					if (resources != null) {
						expandTask = new PlaylistExpander(sourcePlaylist.id,
								sourcePlaylist.name);
						if (expandTask != null) {
							filenamesArray = resources
									.getStringArray(filesResourceId);
							titlesArray = resources
									.getStringArray(titlesResourceId);
							descriptionsArray = resources
									.getStringArray(descriptionsResourceId);
							trackTypesArray = resources
									.getStringArray(trackTypesResourceId);
							expandTask.shuffle = sourcePlaylist.shuffle;
							expandTask.currentTrack = sourcePlaylist.currentTrack;
							expandTask.repeat = sourcePlaylist.repeat;
							expandTask.position = sourcePlaylist.position;
							playlist = expandTask.expand(filenamesArray,
									titlesArray, descriptionsArray,
									trackTypesArray).build();
						} else {
							playlist = null;
						}
					} else {
						playlist = null;
					}
				}
				// Cancellation during expansion takes precedence over any playlist the expander
				// returned.
				if ((expandTask != null) && expandTask.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
				} else if (playlist != null) {
					setStatus(PlaylistStatus.EXPANDED);
					// Let the main service know that the playlist has been
					// expanded.
					AudioService.onPlaylistExpanded(playlist);

					// This also replaces loadedPlaylist with the expanded playlist, so a later
					// ACTION_SAVE writes the expanded version.
					sendPlaylistExpandedBroadcast(playlist);

					if (saveAfterExpanding) {
						savePlaylist(playlist, filename);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			} else if (ACTION_SAVE.equals(action)) {
				// savePlaylist sets SAVING again on its own path.
				setStatus(PlaylistStatus.SAVING);
				filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(loadedPlaylist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancellation is handled in onStartCommand().
			}
		}
	}

	private void sendPlaylistExpandedBroadcast(Playlist playlist) {
		Intent intent;

		if (playlist != null) {
			intent = new Intent();
			intent.setAction(ACTION_PLAYLIST_EXPANDED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			loadedPlaylist = playlist;

			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcaster.sendBroadcast(intent);
		}
	}

	private void sendPlaylistNotLoadedBroadcast(String filename) {
		Intent intent;

		intent = new Intent();
		intent.setAction(ACTION_PLAYLIST_NOT_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(intent);
	}

	private void sendPlaylistLoadedBroadcast(String filename, Playlist playlist) {
		Intent intent;

		if (playlist != null) {
			intent = new Intent();
			intent.setAction(ACTION_PLAYLIST_LOADED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			loadedPlaylist = playlist;

			intent.putExtra(EXTRA_FILENAME, filename);
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcaster.sendBroadcast(intent);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			if (ACTION_CANCEL.equals(intent.getAction())) {
				cancelled = true;
				if (loadTask != null) {
					loadTask.cancelState = PlaylistLoader.CancelState.CANCELLED;
				}
				if (expandTask != null) {
					expandTask.cancel();
				}
				// stopSelf() with no start id stops the service even when other intents are still
				// queued.
				stopSelf();
			}
		}

		// The cancel intent is still queued and reaches onHandleIntent, which does nothing for it.
		return super.onStartCommand(intent, flags, startId);
	}

}
