/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * sharing the current playlist through a static field: load fills it, expand replaces it with the
 * expanded playlist, and save writes it to a file. Each step records progress through setStatus,
 * which updates the volatile field and commits the enum name to shared preferences for the static
 * isLoading, isExpanding and isSaving checks. Results go out as local broadcasts named getPrefix()
 * plus a suffix. A cancel is acted on in onStartCommand on the main thread, flagging the running
 * loader or expander instead of waiting in the queue.
 */
package com.SelvoTro;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1595925956_74eccf44d4_PlaylistManager extends IntentService {

	/**
	 * Last status set by this instance; setStatus keeps it in step with the copy in shared
	 * preferences, and broadcastError reads it for EXTRA_STATUS.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Created in onCreate and used for every broadcast this class sends, so broadcasts stay inside
	 * the app's process.
	 */
	private android.support.v4.content.LocalBroadcastManager broadcastManager;
	/**
	 * Static, so the playlist outlives a single service instance and is shared by the load, expand
	 * and save actions.
	 */
	private static Playlist loadedPlaylist;
	/**
	 * Volatile because the worker thread assigns it while onStartCommand and onDestroy read it on
	 * the main thread to cancel; savePlaylist reuses this field for its saving loader.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Set on the main thread by a cancel request and checked by the worker between steps; nothing
	 * in this class sets it back to false.
	 */
	private volatile boolean cancelled;

	/** The Intent action for loading the Playlist. */
	/*package*/ static final String ACTION_LOAD = "com.SelvoTro.Audioplayer_1595925956_74eccf44d4.PlaylistManager.action.LOAD";
	/** The Intent action for expanding the Playlist. */
	/*package*/ static final String ACTION_EXPAND = "com.SelvoTro.Audioplayer_1595925956_74eccf44d4.PlaylistManager.action.EXPAND";
	/** The Intent action for saving the Playlist. */
	/*package*/ static final String ACTION_SAVE = "com.SelvoTro.Audioplayer_1595925956_74eccf44d4.PlaylistManager.action.SAVE";
	/** The Intent action for cancelling loading, expanding or saving the Playlist. */
	/*package*/ static final String ACTION_CANCEL = "com.SelvoTro.Audioplayer_1595925956_74eccf44d4.PlaylistManager.action.CANCEL";
	/** An Intent extra for passing the filename of a Playlist. */
	/*package*/ static final String EXTRA_FILENAME = "com.SelvoTro.PlaylistManager.extra.FILENAME";
	/** An Intent extra for passing the id of a Playlist as a String. */
	/*package*/ static final String EXTRA_PLAYLIST_ID = "com.SelvoTro.PlaylistManager.extra.PLAYLIST_ID";
	/** An Intent extra for passing the maximum age of a cached Playlist, in milliseconds. */
	/*package*/ static final String EXTRA_MAX_AGE_MILLISECS = "com.SelvoTro.PlaylistManager.extra.MAX_AGE_MILLISECS";
	/** An Intent extra for passing the resource id for the audio filenames used for expanding a Playlist. */
	/*package*/ static final String EXTRA_FILES_RES_ID = "com.SelvoTro.PlaylistManager.extra.FILES_RES_ID";
	/** An Intent extra for passing the resource id for the audio titles used for expanding a Playlist. */
	/*package*/ static final String EXTRA_TITLES_RES_ID = "com.SelvoTro.PlaylistManager.extra.TITLES_RES_ID";
	/** An Intent extra for passing the resource id for the audio descriptions used for expanding a Playlist. */
	/*package*/ static final String EXTRA_DESCRIPTIONS_RES_ID = "com.SelvoTro.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	/** An Intent extra for passing the resource id for the audio track types used for expanding a Playlist. */
	/*package*/ static final String EXTRA_TRACK_TYPES_RES_ID = "com.SelvoTro.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	/** An Intent extra for passing whether to automatically save the Playlist after it is expanded. */
	/*package*/ static final String EXTRA_SAVE_AFTER_EXPANDING = "com.SelvoTro.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	/** An Intent extra for passing back the status of loading, expanding or saving the Playlist. */
	/*package*/ static final String EXTRA_STATUS = "com.SelvoTro.PlaylistManager.extra.STATUS";

	/*package*/ static final String BROADCAST_PLAYLIST_LOADED = "com.SelvoTro.Audioplayer_1595925956_74eccf44d4.PlaylistManager.broadcast.PLAYLIST_LOADED";
	/*package*/ static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.SelvoTro.Audioplayer_1595925956_74eccf44d4.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	/*package*/ static final String BROADCAST_PLAYLIST_EXPANDED = "com.SelvoTro.Audioplayer_1595925956_74eccf44d4.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	/*package*/ static final String BROADCAST_PLAYLIST_SAVED = "com.SelvoTro.Audioplayer_1595925956_74eccf44d4.PlaylistManager.broadcast.PLAYLIST_SAVED";
	/*package*/ static final String BROADCAST_ERROR = "com.SelvoTro.Audioplayer_1595925956_74eccf44d4.PlaylistManager.broadcast.ERROR";

	public Audioplayer_1595925956_74eccf44d4_PlaylistManager() {
		// IntentService uses this name for its worker thread.
		super("Audioplayer_1595925956_74eccf44d4_PlaylistManager");
	}

	/*package*/ static Intent createLoadIntent(Context context, String filename) {
		// The zero max age set below makes loadPlaylist accept a cached file of any age, unlike
		// the default used when the extra is absent.
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1595925956_74eccf44d4_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	/**
	 * Returns null on a stale, missing, unreadable, failed or cancelled load. The reason is left
	 * in status; a failed or cancelled open gives ERROR_LOADING, which the caller turns into
	 * CANCELLED_LOADING on a cancel.
	 */
	private Playlist loadPlaylist(final String filename, final long maxAgeMillis) {
		Playlist playlist = null;
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// Read before load so the time spent loading is not counted in the age.
				long currentTimeMillis = System.currentTimeMillis();
				loader.load(
					this,
					filename
				);
				if (!loader.isCancelled() && !loader.hasFailed()) {
					long lastModified = loader.timestamp;
					// Example: with maxAgeMillis 86,400,000 and a file saved two hours ago, age is
					// 7,200,000 and the playlist is FRESH; a timestamp later than now gives a
					// negative age and STALE.
					long age = currentTimeMillis - lastModified;
					// a maximum age of zero or less accepts a cached Playlist of any age
					if (maxAgeMillis <= 0 || (age >= 0 && age <= maxAgeMillis)) {
						playlist = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						// AudioService hears of the playlist here, before the caller's cancel
						// check; loadedPlaylist itself is only set in onHandleIntent.
						AudioService.onPlaylistLoaded(playlist);
					} else {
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
	 * A null playlist or a null or empty filename fails with ERROR_SAVING before any file is
	 * touched; otherwise status goes SAVING then SAVED with a PLAYLIST_SAVED broadcast, or
	 * ERROR_SAVING if the write throws.
	 */
	private void savePlaylist(final Playlist playlist, final String filename) {
		if (playlist == null || filename == null || ("".equals(filename))) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		setStatus(PlaylistStatus.SAVING);
		try {
			// Because status is SAVING while this loader runs, onDestroy does not cancel it.
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader != null) {
				loader.save(
					this,
					filename
				);
				setStatus(PlaylistStatus.SAVED);
				broadcastSaved(filename);
			}
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/*package*/ static PlaylistStatus readStatus(final ContextWrapper contextWrapper) {
		// Returned when nothing has been stored yet.
		PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
		SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences("com.SelvoTro.Audioplayer_1595925956_74eccf44d4.PlaylistManager", Context.MODE_PRIVATE);
		if (sharedPreferences != null && sharedPreferences.contains("STATUS")) {
			playlistStatus = PlaylistStatus.valueOf(sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return playlistStatus;

	}

	/**
	 * broadcastError reads status, so this must run before any error broadcast.
	 */
	private void setStatus(final PlaylistStatus playlistStatus) {
		status = playlistStatus;
		putStatus("STATUS", playlistStatus);
	}

	private void broadcastSaved(final String filename) {
		Intent intent = new Intent();
		intent.setAction(getPrefix() + "broadcast.PLAYLIST_SAVED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * commit() writes synchronously, so readStatus called after setStatus returns sees the new
	 * value; the preference file name matches the one readStatus opens.
	 */
	private void putStatus(final String key, final PlaylistStatus playlistStatus) {
		final SharedPreferences sharedPreferences = this.getSharedPreferences("com.SelvoTro.Audioplayer_1595925956_74eccf44d4.PlaylistManager", Context.MODE_PRIVATE);
		if (sharedPreferences != null) {
			final SharedPreferences.Editor editor = sharedPreferences.edit();
			if (editor != null) {
				editor.putString(key, playlistStatus.name());
				editor.commit();
			}
		}
	}

	/**
	 * Filename and playlist id are added only when non-null, so receivers must treat both extras
	 * as optional; the status extra is always present.
	 */
	private void broadcastError(final String filename, final String playlistId) {
		Intent intent = new Intent();
		intent.setAction(getPrefix() + "broadcast.ERROR");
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

	/*package*/ static Playlist getLoadedPlaylist() {
		return loadedPlaylist;
	}

	/*package*/ static boolean isExpanding(final ContextWrapper contextWrapper) {
		return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}

	/*package*/ static boolean isLoading(final ContextWrapper contextWrapper) {
		PlaylistStatus playlistStatus = readStatus(contextWrapper);
		// EXPANDING counts as loading here, and isSaving counts it as saving too, as an expand may
		// end with savePlaylist.
		return playlistStatus == PlaylistStatus.LOADING || playlistStatus == PlaylistStatus.EXPANDING;
	}

	/*package*/ static boolean isSaving(final ContextWrapper contextWrapper) {
		PlaylistStatus playlistStatus = readStatus(contextWrapper);
		return playlistStatus == PlaylistStatus.SAVING || playlistStatus == PlaylistStatus.EXPANDING;
	}

	/*package*/ static void setLoadedPlaylist(final Playlist playlist) {
		loadedPlaylist = playlist;
	}

	/**
	 * Broadcast actions are built from this prefix; every BROADCAST_ constant starts with it.
	 */
	public static String getPrefix() {
		return "com.SelvoTro.Audioplayer_1595925956_74eccf44d4.PlaylistManager.";
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// A save in progress is left running; a load still pending or running is cancelled, and so
		// is a running expand.
		if (status != PlaylistStatus.SAVING && loader != null) {
			if (loader.isPending() || loader.isRunning()) {
				loader.cancelState = Playlist.PlaylistLoader.CancelState.CANCELLED;
			}
		}
		if (expander != null) {
			if (expander.isPending() || expander.isRunning()) {
				expander.cancel();
			}
		}
		super.onDestroy();
	}

	/**
	 * Called on the worker thread, one intent at a time; each branch sets a starting status before
	 * its work so the static status checks see it.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Without the extra the maximum age is 86,400,000 ms, that is 24 hours.
				final long maxAgeMillis = intent.getLongExtra(
					EXTRA_MAX_AGE_MILLISECS,
					86400000L
				);
				// A null or empty filename fails at once with ERROR_LOADING and an error
				// broadcast.
				if (filename == null || ("".equals(filename))) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					final Playlist playlist = loadPlaylist(
						filename,
						maxAgeMillis
					);
					// Any of the three cancel signals wins over the result, so a playlist that
					// loaded just before the cancel is neither stored nor announced.
					if (cancelled || ((loader != null) && loader.isCancelled()) || ((expander != null) && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else {
						if (playlist != null) {
							if (playlist != null) {
								Intent broadcastIntent = new Intent();
								broadcastIntent.setAction(getPrefix() + "broadcast.PLAYLIST_LOADED");
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// The static playlist is replaced only after the load passed the
								// cancel check.
								loadedPlaylist = playlist;
								broadcastIntent.putExtra(EXTRA_FILENAME, filename);
								broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
								broadcastManager.sendBroadcast(broadcastIntent);
							}
						} else {
							// EXTRA_STATUS gives the reason: STALE, NOT_FOUND or ERROR_LOADING.
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(getPrefix() + "broadcast.PLAYLIST_NOT_LOADED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							broadcastIntent.putExtra(EXTRA_STATUS, status.name());
							broadcastIntent.putExtra(EXTRA_FILENAME, filename);
							broadcastManager.sendBroadcast(broadcastIntent);
						}
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist primaryPlaylist = loadedPlaylist;
				final String primaryPlaylistId;
				Playlist secondaryPlaylist = null;
				// Expanding needs an already loaded playlist; without one it ends with
				// ERROR_EXPANDING and an error broadcast carrying only the status.
				if (primaryPlaylist != null) {
					primaryPlaylistId = primaryPlaylist.id;
					// Resource ids default to 0 when absent; the four arrays are passed together
					// to expand().
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// An empty filename turns saving off; a null filename still passes this test,
					// and savePlaylist then ends with ERROR_SAVING.
					final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					// A cancel that arrived before this point stops the expand before any
					// resources are read.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, primaryPlaylist.id);
						return;
					} else if (primaryPlaylist != null) {
						Resources resources = getResources();
						if (resources != null) {
							// The expander gets the id and name here and, below, the description,
							// version, author and creation time of the loaded playlist.
							expander = new Playlist.PlaylistExpander(primaryPlaylist.id, primaryPlaylist.name);
							if (expander != null) {
								String[] files = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionsResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);
								expander.description = primaryPlaylist.description;
								expander.version = primaryPlaylist.version;
								expander.author = primaryPlaylist.author;
								expander.created = primaryPlaylist.created;
								secondaryPlaylist = expander.expand(files, titles, descriptions, trackTypes).build();
							}
						}
					}
					// A cancel seen after expand() takes precedence over a built result.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, primaryPlaylistId);
					} else if (secondaryPlaylist != null) {
						// Order: EXPANDED, AudioService notified, static playlist replaced and
						// PLAYLIST_EXPANDED broadcast, then the optional save, which moves status
						// on to SAVED or ERROR_SAVING.
						setStatus(PlaylistStatus.EXPANDED);
						AudioService.onPlaylistExpanded(secondaryPlaylist);
						if (secondaryPlaylist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(getPrefix() + "broadcast.PLAYLIST_EXPANDED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							loadedPlaylist = secondaryPlaylist;
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, secondaryPlaylist.id);
							broadcastManager.sendBroadcast(broadcastIntent);
						}
						if (saveAfterExpanding) {
							savePlaylist(
								secondaryPlaylist,
								filename
							);
						}
					} else {
						// No playlist was built, for instance when getResources() returned null.
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, primaryPlaylistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				// Saves whatever is in the static loadedPlaylist; if nothing is loaded,
				// savePlaylist reports ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				final Playlist playlist = loadedPlaylist;
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(
					playlist,
					filename
				);
			} else if (ACTION_CANCEL.equals(action)) {
				// cancelling is handled in onStartCommand
			}
		}
	}

	/**
	 * Runs on the main thread as each start request arrives, before the intent waits in the
	 * IntentService queue, so a cancel reaches work already in progress; the cancel intent still
	 * goes to super and later reaches onHandleIntent, which ignores it.
	 */
	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (loader != null) {
					loader.cancelState = Playlist.PlaylistLoader.CancelState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				// Stopping the service leads to onDestroy, which repeats the cancel checks.
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

}
