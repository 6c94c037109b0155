/*
 * Loads, expands and saves a Playlist in the background, one request at a time, driven by intents
 * whose actions and extras are the constants below. onHandleIntent dispatches on the action. Each
 * step is recorded in a PlaylistStatus, which is kept in a field and also written to
 * SharedPreferences, and each outcome is reported through local broadcasts carrying the filename,
 * playlist id or status name. The last loaded or expanded playlist lives in a static field: EXPAND
 * reads it as input, SAVE writes it out, and AudioService is told when it changes. CANCEL intents
 * are acted on in onStartCommand so they can reach work already running on the worker thread.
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

public class Audioplayer_1595925956_5c0197dae0_PlaylistManager extends IntentService
{
	public static String getPrefix() {
		return "com.SelvoTro.Audioplayer_1595925956_5c0197dae0.PlaylistManager.";
	}

	static private final String PREFERENCES_NAME = "com.SelvoTro.Audioplayer_1595925956_5c0197dae0.PlaylistManager";
	static private final String PREFERENCE_STATUS = "STATUS";

	static private final String ACTION_PREFIX = getPrefix() + "action.";
	static public final String BROADCAST_PREFIX = getPrefix() + "broadcast.";
	static public final String INTENT_EXTRA_PREFIX = "com.SelvoTro.PlaylistManager.extra.";

	static public final String ACTION_LOAD = ACTION_PREFIX + "LOAD";
	static public final String ACTION_EXPAND = ACTION_PREFIX + "EXPAND";
	static public final String ACTION_SAVE = ACTION_PREFIX + "SAVE";
	static public final String ACTION_CANCEL = ACTION_PREFIX + "CANCEL";

	static public final String EXTRA_FILENAME = INTENT_EXTRA_PREFIX + "FILENAME";
	static public final String EXTRA_MAX_AGE_MILLISECS = INTENT_EXTRA_PREFIX + "MAX_AGE_MILLISECS";
	static public final String EXTRA_FILES_RES_ID = INTENT_EXTRA_PREFIX + "FILES_RES_ID";
	static public final String EXTRA_TITLES_RES_ID = INTENT_EXTRA_PREFIX + "TITLES_RES_ID";
	static public final String EXTRA_DESCRIPTIONS_RES_ID = INTENT_EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
	static public final String EXTRA_TRACK_TYPES_RES_ID = INTENT_EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
	static public final String EXTRA_SAVE_AFTER_EXPANDING = INTENT_EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
	static public final String EXTRA_STATUS = INTENT_EXTRA_PREFIX + "STATUS";
	static public final String EXTRA_PLAYLIST_ID = INTENT_EXTRA_PREFIX + "PLAYLIST_ID";

	static public final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
	static public final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
	static public final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
	static public final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
	static public final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";



	/**
	 * Written on the worker thread by setStatus and read by onDestroy on the main thread and by
	 * the broadcast helpers; volatile so both threads see the latest value.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * loader and expander are replaced for each load, save or expansion, so onStartCommand and
	 * onDestroy can flag the one currently in use.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Set only by a CANCEL intent in onStartCommand; LOAD checks it after loading and EXPAND
	 * checks it before expanding.
	 */
	private volatile boolean cancelled;
	private LocalBroadcastManager broadcastManager;
	/**
	 * Static, so it outlives this service instance; it is set when a load or expansion succeeds or
	 * through setLoadedPlaylist.
	 */
	private static Playlist loadedPlaylist;



	public Audioplayer_1595925956_5c0197dae0_PlaylistManager() {
		super("Audioplayer_1595925956_5c0197dae0_PlaylistManager");
	}

	/**
	 * The max age of 0 makes loadPlaylist accept a stored playlist of any age, instead of the
	 * default used when the extra is absent.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1595925956_5c0197dae0_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

		return intent;
	}

	/**
	 * commit() writes synchronously, so a getStatus call from another component right afterwards
	 * sees the new value; a null preferences object or editor skips the write.
	 */
	private void persistStatus(String key, PlaylistStatus status) {
		SharedPreferences preferences = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				editor.commit();
			}
		}
	}

	/**
	 * Every status change goes through here, so the field used in broadcasts and the stored value
	 * read by the static queries stay in step.
	 */
	private void setStatus(PlaylistStatus status)
	{
		this.status = status;
		persistStatus(PREFERENCE_STATUS, status);
	}

	/**
	 * Returns UNKNOWN when nothing has been stored yet; stored strings come only from
	 * persistStatus via name(), so valueOf maps them back to the same constant.
	 */
	static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		SharedPreferences preferences = contextWrapper.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		if (preferences != null && preferences.contains(PREFERENCE_STATUS)) {
			status= PlaylistStatus.valueOf(preferences.getString(PREFERENCE_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	static boolean isExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);
		return (status == PlaylistStatus.EXPANDING);
	}

	@Override
	public void onCreate() {
		super.onCreate();

		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	/**
	 * A save reuses the loader field, so the loader is not marked cancelled while the status is
	 * SAVING; any running or pending expansion is cancelled.
	 */
	@Override
	public void onDestroy() {
		if (status != PlaylistStatus.SAVING && loader != null && (loader.isRunning() || loader.isPending())) {
			loader.cancelState = Playlist.PlaylistLoader.CancelState.CANCELLED;
		}

		if (expander != null && (expander.isRunning() || expander.isPending())) {
			expander.cancel();
		}

		super.onDestroy();
	}


	@Override
	protected void onHandleIntent(Intent intent)
	{
		// Runs on the IntentService worker thread, one intent at a time, so LOAD, EXPAND and SAVE
		// do not overlap within one instance.
		if (intent != null) {
			String action = intent.getAction();

			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);

				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Defaults to one day
				long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
				// A null or empty filename is rejected before any I/O, and the error broadcast
				// carries ERROR_LOADING.
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);

					broadcastError(filename, null);
				}
				else {
					Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
					// Any of the three cancel signals, even one raised after loading finished,
					// turns the outcome into CANCELLED_LOADING and suppresses the loaded
					// broadcast.
					if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);

						broadcastError(filename, null);
					}
					else {
						// With a null playlist this sends PLAYLIST_NOT_LOADED with the status set
						// in loadPlaylist; for example, a playlist older than the max age arrives
						// as STALE.
						broadcastPlaylistLoaded(playlist, filename);
					}
				}
			}
			else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);

				// Without a previously loaded playlist, EXPAND fails at once and the error
				// broadcast carries no id.
				Playlist originalPlaylist = loadedPlaylist;
				if (originalPlaylist != null) {
					String id = originalPlaylist.id;
					// A resource id missing from the intent defaults to 0, which getStringArray
					// rejects with Resources.NotFoundException.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A missing filename still passes this test, so when the save extra is set,
					// savePlaylist later reports ERROR_SAVING.
					boolean saveAfterExpanding = (!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

					Playlist playlist;
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);

						broadcastError(null, id);
						return;
					}
					else {
						playlist = expandPlaylist(originalPlaylist, filesResId, titlesResId, descriptionsResId, trackTypesResId);
					}

					// A cancelled expander takes precedence over whatever expandPlaylist returned.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);

						broadcastError(null, id);
					}
					else if (playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);

						// AudioService is told before the broadcast goes out, and
						// broadcastPlaylistExpanded replaces loadedPlaylist before any save
						// starts.
						AudioService.onPlaylistExpanded(playlist);

						broadcastPlaylistExpanded(playlist);

						if (saveAfterExpanding) {
							savePlaylist(playlist, filename);
						}
					}
					else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);

						broadcastError(null, id);
					}
				}
				else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);

					broadcastError(null, null);
				}
			}
			else if (ACTION_SAVE.equals(action)) {
				// Saves whatever playlist the static field holds; if it holds none, savePlaylist
				// reports ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);

				String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(loadedPlaylist, filename);
			}
			else if (ACTION_CANCEL.equals(action)) {
				// Cancelling is handled in onStartCommand().
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();

			// onStartCommand runs on the main thread before the intent is queued, so a cancel can
			// reach a load or expansion already running in onHandleIntent; the queued cancel
			// intent is ignored there.
			if (ACTION_CANCEL.equals(action)) {
				// Cancel any running load, save or expansion.
				cancelled = true;
				if (loader != null) {
					loader.cancelState = Playlist.PlaylistLoader.CancelState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}

				stopSelf();
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Returns the playlist only when the load succeeded, was not cancelled and is young enough;
	 * otherwise it returns null and leaves the reason in status.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		Playlist playlist = null;

		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				long now = System.currentTimeMillis();
				loader.load(this, filename);
				if (!loader.isCancelled() && !loader.hasFailed()) {
					long playlistAge = now - loader.timestamp;
					// A max age of 0 or less disables the check. Example: now 10,000, timestamp
					// 4,000 and max 5,000 give an age of 6,000, which is STALE; a timestamp later
					// than now gives a negative age, which is also STALE.
					if (maxAgeMillisecs <= 0L || (playlistAge >= 0L && playlistAge <= maxAgeMillisecs)) {
						playlist = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);

						AudioService.onPlaylistLoaded(playlist);
					}
					else {
						setStatus(PlaylistStatus.STALE);
					}
				}
				else {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException fe) {
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException ie) {
				ie.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return playlist;
	}

	/**
	 * Builds a new playlist with the original's id, name, description, category, author and
	 * version, taking its tracks from four string-array resources.
	 */
	private Playlist expandPlaylist(Playlist originalPlaylist, int filesResId, int titlesResId, int descriptionsResId, int trackTypesResId) {
		Playlist playlist = null;

		if (originalPlaylist != null) {
			Resources resources = getResources();
			if (resources != null) {
				// The expander is stored in the field before expand() runs so that a cancel from
				// onStartCommand can reach it.
				expander = new Playlist.PlaylistExpander(originalPlaylist.id, originalPlaylist.name);
				if (expander != null) {
					String[] files = resources.getStringArray(filesResId);
					String[] titles = resources.getStringArray(titlesResId);
					String[] descriptions = resources.getStringArray(descriptionsResId);
					String[] trackTypes = resources.getStringArray(trackTypesResId);
					expander.description = originalPlaylist.description;
					expander.category = originalPlaylist.category;
					expander.author = originalPlaylist.author;
					expander.version = originalPlaylist.version;
					playlist = expander.expand(files, titles, descriptions, trackTypes).build();
				}
			}
		}

		return playlist;
	}

	/**
	 * Reports ERROR_SAVING for a null playlist or a null or empty filename; otherwise it saves
	 * through a new loader wrapping the playlist.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);

			return;
		}

		// Status is set to SAVING again because the EXPAND path arrives here as EXPANDED, and
		// onDestroy uses SAVING to leave this loader alone.
		setStatus(PlaylistStatus.SAVING);
		loader = new Playlist.PlaylistLoader(playlist);
		if (loader == null) {
			return;
		}

		try {
			loader.save(this, filename);
			setStatus(PlaylistStatus.SAVED);
			broadcastPlaylistSaved(filename);
		}
		catch (IOException ie) {
			ie.printStackTrace();

			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}



	static void setLoadedPlaylist(Playlist playlist) {
		loadedPlaylist = playlist;
	}

	static Playlist getLoadedPlaylist() {
		return loadedPlaylist;
	}



	/**
	 * Stores the playlist as loadedPlaylist before broadcasting, so receivers calling
	 * getLoadedPlaylist see it; a null playlist becomes a NOT_LOADED broadcast.
	 */
	private void broadcastPlaylistLoaded(Playlist playlist, String filename) {
		if (playlist != null) {
			Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_LOADED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);

			loadedPlaylist = playlist;

			intent.putExtra(EXTRA_FILENAME, filename);
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

			broadcastManager.sendBroadcast(intent);
		}
		else {
			broadcastPlaylistNotLoaded(filename);
		}
	}

	private void broadcastPlaylistNotLoaded(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		// Carrying the status name lets receivers tell NOT_FOUND, STALE and ERROR_LOADING apart.
		intent.putExtra(EXTRA_STATUS, status.name());
		intent.putExtra(EXTRA_FILENAME, filename);

		broadcastManager.sendBroadcast(intent);
	}

	private void broadcastPlaylistExpanded(Playlist playlist) {
		if (playlist != null) {
			Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);

			loadedPlaylist = playlist;

			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

			broadcastManager.sendBroadcast(intent);
		}
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		intent.putExtra(EXTRA_FILENAME, filename);

		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * filename and playlistId are added only when they are non-null, so receivers must check that
	 * they are present; the status name is always included.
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

		broadcastManager.sendBroadcast(intent);
	}
}
