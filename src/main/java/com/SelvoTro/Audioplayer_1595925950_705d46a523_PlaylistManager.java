/*
 * Runs playlist work on the IntentService worker thread: load, expand and save requests arrive as
 * intents, are handled one at a time in onHandleIntent, and each ends in a local broadcast
 * reporting success or an error status. Every state change goes through setStatus, which updates
 * the volatile field and also writes the status name to private shared preferences, so the static
 * getStatus helpers can read progress from any context. A loaded or expanded playlist is kept in
 * the static currentPlaylist, which later expand and save requests read, so those two depend on an
 * earlier successful load or on setCurrentPlaylist. Cancel intents are caught in onStartCommand on
 * the calling thread, which sets flags that the worker checks after loading or expanding.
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

public class Audioplayer_1595925950_705d46a523_PlaylistManager extends IntentService {

	/**
	 * Default freshness limit of one day (1000 × 60 × 60 × 24 = 86,400,000 ms), used only when a
	 * load intent carries no max-age extra.
	 */
	private static final long MAX_DEFAULT_PLAYLISTFILE_AGE_MILLISECS = 1000 * 60 * 60 * 24;

	public static final String ACTION_BASE = "com.SelvoTro.Audioplayer_1595925950_705d46a523.PlaylistManager.";

	/**
	 * The preferences file name is the action prefix without its trailing dot.
	 */
	private static final String PREFS_NAME = ACTION_BASE.substring(0, ACTION_BASE.length() - 1);
	public static final String ACTION_LOAD = ACTION_BASE + "action.LOAD";
	public static final String ACTION_EXPAND = ACTION_BASE + "action.EXPAND";
	public static final String ACTION_CANCEL = ACTION_BASE + "action.CANCEL";
	public static final String ACTION_SAVE = ACTION_BASE + "action.SAVE";

	public static final String BROADCAST_PLAYLIST_LOADED = ACTION_BASE + "broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_BASE + "broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_BASE + "broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED = ACTION_BASE + "broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_ERROR = ACTION_BASE + "broadcast.ERROR";

	public static final String EXTRA_FILENAME = "com.SelvoTro.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_PLAYLIST_ID = "com.SelvoTro.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.SelvoTro.PlaylistManager.extra.MAX_AGE_MILLISECS";
	/**
	 * Carries the PlaylistStatus enum name on error and not-loaded broadcasts, so receivers can
	 * map it back with valueOf.
	 */
	private static final String EXTRA_STATUS = "com.SelvoTro.PlaylistManager.extra.STATUS";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.SelvoTro.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_FILES_RES_ID = "com.SelvoTro.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.SelvoTro.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

	public static final String EXTRA_TITLES_RES_ID = "com.SelvoTro.PlaylistManager.extra.TITLES_RES_ID";

	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.SelvoTro.PlaylistManager.extra.TRACK_TYPES_RES_ID";

	private static final String STATUS_KEY = "STATUS";
	/**
	 * Last status set by this instance; setStatus mirrors it into shared preferences so it can be
	 * read without a reference to this service.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Volatile because onStartCommand writes it on the main thread while onHandleIntent reads it
	 * on the worker thread.
	 */
	private volatile boolean cancelled;
	/**
	 * The expander and loader in use are held here so onStartCommand and onDestroy can cancel them
	 * from another thread.
	 */
	private volatile Playlist.PlaylistExpander expander;
	private volatile Playlist.PlaylistLoader loader;
	/**
	 * Static so it outlives a single request; expand and save read it, and a successful load or
	 * expand replaces it.
	 */
	private static Playlist currentPlaylist;
	private LocalBroadcastManager broadcastManager;

	public Audioplayer_1595925950_705d46a523_PlaylistManager() {
		super("Audioplayer_1595925950_705d46a523_PlaylistManager");
	}

	/**
	 * Returns a playlist only when the loader finished without cancel or failure and the file age
	 * passes the check; every other path returns null and leaves the reason in status as STALE,
	 * ERROR_LOADING or NOT_FOUND. AudioService hears of the new playlist before the caller
	 * broadcasts it.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist playlist = null;
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// The clock is read before loading, so the time spent reading the file does not
				// count toward its age.
				long openDate = System.currentTimeMillis();
				loader.load(this, filename);
				if (!loader.isCancelled() && !loader.hasFailed()) {
					// With maxAgeMillis 86,400,000, a file stamped 25 hours before the open time
					// gives age 90,000,000 and is stale; with maxAgeMillis 0 the check is skipped
					// and any age loads.
					long age = openDate - loader.timestamp;
					// a file dated in the future or older than the limit is stale
					if (maxAgeMillis > 0
							&& (age < 0 || age > maxAgeMillis)) {

						// Returns null so the caller sends PLAYLIST_NOT_LOADED carrying status
						// STALE.
						setStatus(PlaylistStatus.STALE);
						return playlist;
					} else {
						playlist = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(
								playlist);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
			catch (FileNotFoundException e) { // playlist file not found
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * Writes the playlist through a loader that wraps it; the status ends as SAVED with a saved
	 * broadcast, or as ERROR_SAVING with an error broadcast for a null playlist, a null or empty
	 * filename, or an IOException.
	 */
	private void savePlaylist(final Playlist playlist, final String filename) {
		if (playlist == null || filename == null
				|| "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		// SAVING is stored before the write so that onDestroy leaves the loader running and
		// isSavingOrExpanding reports true meanwhile.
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
		catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/**
	 * commit writes the preference synchronously, so the stored status is updated before the next
	 * step runs.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		putStatusPreference(STATUS_KEY, status);
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}

	private void putStatusPreference(String key, PlaylistStatus status) {

		SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {

				editor.putString(key, status.name());
				editor.commit();

			}
		}
	}

	/**
	 * The broadcast always carries the current status name, so callers set the status first;
	 * filename and playlist id are added only when non-null.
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

	public static String getActionPrefix() {
		return ACTION_BASE;
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * Returns UNKNOWN when no status was ever stored; otherwise it parses the stored enum name
	 * with valueOf, which throws on a name that matches no PlaylistStatus constant.
	 */
	static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences settings = contextWrapper.getSharedPreferences(
				PREFS_NAME, Context.MODE_PRIVATE);
		if (settings != null && settings.contains(STATUS_KEY)) {

			result = PlaylistStatus.valueOf(settings.getString(STATUS_KEY,
					PlaylistStatus.UNKNOWN.name()));
		}
		return result;
	}

	/**
	 * These helpers read the stored status rather than the instance field, so callers without a
	 * reference to the service can query it.
	 */
	static boolean isLoadingOrExpanding(
			ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.LOADING
				|| status == PlaylistStatus.EXPANDING;
	}

	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(
			ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.SAVING
				|| status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Explicit load intent for this service; max age 0 turns off the staleness check in
	 * loadPlaylist, so files of any age load.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(
				Audioplayer_1595925950_705d46a523_PlaylistManager.ACTION_LOAD, null,
				context,
				Audioplayer_1595925950_705d46a523_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Every broadcast helper uses this manager; onCreate runs before any intent is handled, so
		// it is set in time.
		broadcastManager = LocalBroadcastManager.getInstance(this);

	}

	@Override
	public void onDestroy() {

		// A pending or running loader is cancelled unless a save is in progress, so a save is
		// never interrupted here; an active expander is always cancelled.
		if (status != PlaylistStatus.SAVING && loader != null
				&& (loader.isPending() || loader.isRunning())) {
			loader.cancelState = Playlist.PlaylistLoader.CancelState.CANCELLED;
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// LOADING is stored before validation so isLoadingOrExpanding is true for the
				// whole request.
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent
						.getStringExtra(EXTRA_FILENAME);
				// A missing extra falls back to one day; createLoadIntent always passes 0, which
				// disables the check.
				final long maxAgeMillis = intent.getLongExtra(
						EXTRA_MAX_AGE_MILLISECS,
						MAX_DEFAULT_PLAYLISTFILE_AGE_MILLISECS);

				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}
				Playlist playlist = loadPlaylist(filename,
						maxAgeMillis);
				// Cancel is checked after loading: the flag from onStartCommand, or a cancelled
				// loader or expander, overrides the result, so a playlist loaded just before a
				// cancel is discarded and reported as CANCELLED_LOADING.
				boolean cancelSet = cancelled || (loader != null && loader.isCancelled())
						|| (expander != null && expander.isCancelled());
				if (cancelSet) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
				} else if (playlist != null) {
					if (playlist != null) {

						Intent newIntent = new Intent();
						newIntent.setAction(BROADCAST_PLAYLIST_LOADED);
						newIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Replaced only on a successful, uncancelled load, so later expand and
						// save requests act on this playlist.
						currentPlaylist = playlist;
						newIntent.putExtra(EXTRA_FILENAME, filename);
						newIntent.putExtra(EXTRA_PLAYLIST_ID,
								playlist.id);

						broadcastManager.sendBroadcast(newIntent);
					}

				} else {
					// No playlist and no cancel: status already holds the reason (STALE, NOT_FOUND
					// or ERROR_LOADING), sent so receivers can tell a stale file from a missing
					// one.
					Intent newIntent = new Intent();
					newIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
					newIntent.addCategory(Intent.CATEGORY_DEFAULT);
					newIntent.putExtra(EXTRA_STATUS, status.name());
					newIntent.putExtra(EXTRA_FILENAME, filename);
					broadcastManager.sendBroadcast(newIntent);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Expansion works on the current playlist; with none, the request ends in
				// ERROR_EXPANDING with no id.
				Playlist sourcePlaylist = currentPlaylist;
				String playlistId = null;
				Playlist expandedPlaylist = null;
				if (sourcePlaylist != null) {
					playlistId = sourcePlaylist.id;

					// Each id names a string array resource, and the four arrays are passed to the
					// expander together; a missing extra yields 0.
					int filesResId = intent
							.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(
							EXTRA_TITLES_RES_ID, 0);

					int descriptionsResId = intent.getIntExtra(
							EXTRA_DESCRIPTIONS_RES_ID, 0);

					int trackTypesResId = intent.getIntExtra(
							EXTRA_TRACK_TYPES_RES_ID, 0);

					String filename = intent
							.getStringExtra(EXTRA_FILENAME);
					// Needs the flag and a non-empty filename; a null filename passes this test,
					// and savePlaylist then reports ERROR_SAVING.
					boolean saveAfterExpanding = !"".equals(filename)
							&& intent.getBooleanExtra(
									EXTRA_SAVE_AFTER_EXPANDING, false);
					// A cancel received earlier stops the request before any expander is built.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null,
								sourcePlaylist.id);
						return;
					} else if (sourcePlaylist != null) {
						Resources resources = getResources();
						if (resources != null) {

							expander = new Playlist.PlaylistExpander(
									sourcePlaylist.id,
									sourcePlaylist.name);
							if (expander != null) {

								String[] soundFiles = resources
										.getStringArray(filesResId);
								String[] trackTitles = resources
										.getStringArray(titlesResId);
								String[] trackDescriptions = resources
										.getStringArray(descriptionsResId);
								String[] trackTypes = resources
										.getStringArray(trackTypesResId);

								// The expander gets the source's id and name through its
								// constructor and these four fields here, before expand runs.
								expander.description = sourcePlaylist.description;
								expander.artwork = sourcePlaylist.artwork;
								expander.category = sourcePlaylist.category;
								expander.settings = sourcePlaylist.settings;

								expandedPlaylist = expander
										.expand(soundFiles, trackTitles,
												trackDescriptions, trackTypes)
										.build();
							}

						}
					}
					// A cancel from onStartCommand or onDestroy that lands during expand is caught
					// here and the result is discarded.
					boolean cancelSet = expander != null && expander.isCancelled();
					if (cancelSet) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (expandedPlaylist != null) {
						// AudioService is notified first, then currentPlaylist switches to the
						// expanded playlist so a following save or expand uses it.
						setStatus(PlaylistStatus.EXPANDED);
						AudioService
								.onPlaylistExpanded(expandedPlaylist);
						if (expandedPlaylist != null) {
							Intent newIntent = new Intent();
							newIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							newIntent.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = expandedPlaylist;
							newIntent.putExtra(EXTRA_PLAYLIST_ID,
									expandedPlaylist.id);
							broadcastManager.sendBroadcast(newIntent);
						}

						// Saving runs after the expanded broadcast, so receivers get EXPANDED
						// before SAVED or an error.
						if (saveAfterExpanding) {
							savePlaylist(expandedPlaylist, filename);
						}
					} else {

						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}

				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}

			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);

				String filename = intent
						.getStringExtra(EXTRA_FILENAME);
				// Saves whatever currentPlaylist holds; if nothing was loaded, savePlaylist
				// reports ERROR_SAVING.
				savePlaylist(currentPlaylist, filename);

			} else if (ACTION_CANCEL.equals(action)) {
				// cancelling is handled in onStartCommand
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// This runs on the main thread before the intent is queued, so a cancel reaches the loader
		// or expander while the worker is still busy; stopSelf then stops the service, which leads
		// to onDestroy.
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {

			cancelled = true;
			if (loader != null) {
				loader.cancelState = Playlist.PlaylistLoader.CancelState.CANCELLED;
			}

			if (expander != null) {
				expander.cancel();

			}
			stopSelf();
		}

		// The cancel intent is still queued by the superclass, and onHandleIntent does nothing
		// with it.
		return super.onStartCommand(intent, flags, startId);
	}

}
