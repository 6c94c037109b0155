/*
 * Loads, expands and saves one shared playlist in the background for the e2b671737d screen, and
 * reports each outcome as a local broadcast. onHandleIntent runs requests one at a time on the
 * worker thread: a load reads a file and checks its age, an expand rebuilds the current playlist
 * from four string arrays and may save it, and a save writes the current playlist. Each step goes
 * through setStatus, which also stores the status in shared preferences for the static getStatus
 * helpers. Cancel intents and onDestroy act on the main thread by marking the running loader or
 * expander.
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
 <p>
 An {@link IntentService} subclass for handling asynchronous playlist requests
 in a service on a separate handler thread.
 </p>
 <p>
 Uses action plus prefix naming convention where: <code>action</code> = one of:
 </p>
 <dl>
 <dt><code>ACTION_CANCEL</code></dt>
 <dd>Cancels any running task(s).</dd>
 <dt><code>ACTION_EXPAND</code></dt>
 <dd>Applies the values of the string array resources whose ids are specified by the {@link #EXTRA_FILES_RES_ID}, {@link #EXTRA_TITLES_RES_ID}, {@link #EXTRA_DESCRIPTIONS_RES_ID}, and {@link #EXTRA_TRACK_TYPES_RES_ID} 
 parameters to the current playlist.</dd>
 <dt><code>ACTION_LOAD</code></dt>
 <dd>
 Loads a playlist from the file named by {@link #EXTRA_FILENAME}. If the {@link #EXTRA_MAX_AGE_MILLISECS} parameter
				is greater than zero and the saved instance is older than that value (or its timestamp lies in the future),
				no playlist is loaded.</dd>
 <dt><code>ACTION_SAVE</code></dt>
 <dd>Saves the current playlist using the value of the {@link #EXTRA_FILENAME} as the file name.</dd>
 </dl>
 */
public class Audioplayer_1595925959_e2b671737d_PlaylistManager extends IntentService {

	/**
	 * Replaced by every load and every save. It is volatile because a cancel intent and onDestroy
	 * read it on the main thread while the worker uses it.
	 */
	private volatile Playlist.PlaylistLoader loader;
	/**
	 * Set only by an expand and kept afterwards. The load branch also checks it, so an expander
	 * cancelled earlier in this instance makes a later load report CANCELLED_LOADING.
	 */
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Starts at UNKNOWN in each new instance, while the copy in shared preferences carries over
	 * from earlier instances.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Null until onCreate; its broadcasts stay inside this app's process.
	 */
	private LocalBroadcastManager broadcastManager;
	private volatile boolean cancelled;
	/**
	 * Actions and broadcasts share this prefix, which getActionPrefix exposes; extras use a
	 * separate, shorter prefix.
	 */
	private static final String PREFIX = "com.SelvoTro.Audioplayer_1595925959_e2b671737d.PlaylistManager.";
	// Actions specific to this class
	// ===========================================================
	private static final String ACTION_LOAD = PREFIX + "action.LOAD";
	/**
	 * Actions are private, so callers either use createLoadIntent or rebuild a name from
	 * getActionPrefix plus its suffix, such as "action.SAVE".
	 */
	private static final String ACTION_CANCEL = PREFIX + "action.CANCEL";
	private static final String ACTION_SAVE = PREFIX + "action.SAVE";
	private static final String ACTION_EXPAND = PREFIX + "action.EXPAND";

	public static String getActionPrefix() {
		return PREFIX;
	}

	// Intents specific to this class
	// ===========================================================
	private static final String BROADCAST_PREFIX = PREFIX + "broadcast.";
	/**
	 * Carries EXTRA_FILENAME and EXTRA_PLAYLIST_ID, and is sent only after the loaded playlist has
	 * become current.
	 */
	public static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
	/**
	 * Carries only EXTRA_FILENAME.
	 */
	public static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
	/**
	 * Carries only EXTRA_PLAYLIST_ID, and the expanded playlist is already current when it is
	 * sent.
	 */
	public static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
	/**
	 * Used for a missing load file name, for cancellations and for failed expands or saves.
	 * EXTRA_STATUS is always set; the file name and playlist id are set only when non-null.
	 */
	public static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";

	// Extras specific to this class
	// ===========================================================
	private static final String EXTRA_PREFIX = "com.SelvoTro.PlaylistManager.extra.";
	/**
	 * Read by load, save and expand requests, and echoed in most broadcasts.
	 */
	public static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
	/**
	 * Read with getLongExtra, so a value put as an int is not found and the one-day default
	 * applies.
	 */
	public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
	public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
	/**
	 * Holds the PlaylistStatus name() string, which PlaylistStatus.valueOf turns back into the
	 * constant.
	 */
	public static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
	public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
	/**
	 * Ignored when the file name is empty; otherwise it is false unless put.
	 */
	public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";

	/**
	 * Null until a load, an expand or a setCurrentPlaylist call sets it; load and expand write it
	 * on the worker thread.
	 */
	private static Playlist currentPlaylist;

	// ===========================================================
	// Constructors
	// ===========================================================

	public Audioplayer_1595925959_e2b671737d_PlaylistManager() {
		// This name is given to the worker thread, on which every onHandleIntent call runs one at
		// a time.
		super("Audioplayer_1595925959_e2b671737d_PlaylistManager");

	}

	// ====================================================================
	// Private and protected methods
	// ====================================================================

	static Intent createLoadIntent(Context context, String fileName) {
		// The intent names this class explicitly, and it does nothing until passed to
		// startService, which queues it for onHandleIntent.
		final Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1595925959_e2b671737d_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, fileName);
		// Zero turns off the age check, so a playlist loaded this way is accepted however old it
		// is. An intent without this extra gets the one-day default instead.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	// ////////////////////////////////////////////////////////////////////////

	private Playlist loadPlaylist(String fileName, long maxAgeMillisecs) {
		// Stays null for every outcome except FRESH, and the status field tells those outcomes
		// apart.
		Playlist values = null;
		// Each request gets a new loader, so a cancel or onDestroy acts on this request's loader,
		// not on an earlier one.
		this.loader = new Playlist.PlaylistLoader();
		if (this.loader != null) {
			try {
				// The clock is read before the load starts, so age is measured from the start of
				// the request.
				final long currentTimeMillis = System.currentTimeMillis();
				this.loader.load(this, fileName);
				// A cancelled or failed load returns null with ERROR_LOADING; onHandleIntent then
				// reports CANCELLED_LOADING for a cancelled one.
				if (this.loader.isCancelled() || this.loader.hasFailed()) {
					this.setStatus(PlaylistStatus.ERROR_LOADING);
					return values;
				}
				// For example, a playlist saved 90,000,000 ms before the request, checked against
				// 86,400,000, is 3,600,000 ms too old and marked STALE.
				final long itemAgeMillis = currentTimeMillis - this.loader.timestamp;
				// A limit of zero or less accepts any age. A negative age means the save time lies
				// in the future, and it counts as stale.
				if (maxAgeMillisecs > 0 && (itemAgeMillis < 0 || itemAgeMillis > maxAgeMillisecs)) {
					this.setStatus(PlaylistStatus.STALE);
					return values;
				}
				// Reached only for a load that did not fail, was not cancelled and was not stale.
				values = this.loader.getPlaylist(this);
				this.setStatus(PlaylistStatus.FRESH);
				// AudioService hears of the playlist here, before onHandleIntent stores it as
				// current and broadcasts.
				AudioService.onPlaylistLoaded(values);
			} catch (FileNotFoundException exception) {
				// NOT_FOUND and ERROR_LOADING both return null. The caller forwards the status in
				// its NOT_LOADED broadcast.
				this.setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException exception) {
				exception.printStackTrace();
				// Any other read error lands here; the stack trace is printed and null is
				// returned.
				this.setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return values;
	}

	private void savePlaylist(Playlist values, String fileName) {
		// A null playlist, or a null or empty file name, skips saving and ends in ERROR_SAVING.
		if (values != null && fileName != null && !"".equals(fileName)) {
			this.setStatus(PlaylistStatus.SAVING);
			// Saving reuses the loader field, so a cancel intent during a save marks this saving
			// loader, while onDestroy skips it as long as the status is SAVING.
			this.loader = new Playlist.PlaylistLoader(values);
			if (this.loader == null) {
				return;
			}
			try {
				this.loader.save(this, fileName);
				this.setStatus(PlaylistStatus.SAVED);
				// Only a successful save returns early; every other path falls through to the
				// error status and broadcast.
				this.sendPlaylistSavedBroadcast(fileName);
				return;
			} catch (java.io.IOException exception) {
				exception.printStackTrace();
			}
		}
		// Reached on invalid arguments or on a failed save.
		this.setStatus(PlaylistStatus.ERROR_SAVING);
		// The error carries the file name when it is non-null, and no playlist id.
		this.sendErrorBroadcast(fileName, null);
	}

	// //////////////////////////////////////////////////////////////////////////////

	private void setStatus(PlaylistStatus playlistStatus) {
		// The field feeds the EXTRA_STATUS of broadcasts. The stored copy lets the static
		// getStatus helpers read progress from any context.
		this.status = playlistStatus;
		// The key "STATUS" must match the one getStatus reads.
		this.saveStatus("STATUS", playlistStatus);
	}
	
	// //////////////////////////////////////////////////////////////////////////// 
	private void sendPlaylistSavedBroadcast(String filename) {
		// Carries only the file name, so a receiver that wants the saved playlist reads
		// getCurrentPlaylist.
		final Intent broadcastIntentLocal = new Intent();
		broadcastIntentLocal.setAction(BROADCAST_PLAYLIST_SAVED);
		broadcastIntentLocal.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntentLocal.putExtra(EXTRA_FILENAME, filename);
		this.broadcastManager.sendBroadcast(broadcastIntentLocal);
	}

	// ////////////////////////////////////////////////////////////////////////////
	
	private void saveStatus(String key, PlaylistStatus playlistStatus) {
		// This preferences name is repeated in getStatus, so both must change together or
		// getStatus stops seeing new values.
		final SharedPreferences sharedPreferences = getSharedPreferences(
				"com.SelvoTro.Audioplayer_1595925959_e2b671737d.PlaylistManager", MODE_PRIVATE);
		if (sharedPreferences != null) {
			final SharedPreferences.Editor prefsPrivateEdit = sharedPreferences.edit();
			if (prefsPrivateEdit != null) {
				prefsPrivateEdit.putString(key, playlistStatus.name());
				// commit() writes synchronously, so getStatus sees the new value once setStatus
				// returns.
				prefsPrivateEdit.commit();
			}
		}
	}

	// //////////////////////////////////////////////////////////////////////////////
	private void sendErrorBroadcast(String fileName, String playlistID) {
		final Intent errorIntentLocal = new Intent();
		errorIntentLocal.setAction(BROADCAST_ERROR);
		errorIntentLocal.addCategory(Intent.CATEGORY_DEFAULT);
		// The status comes from the field, so every caller sets it before sending.
		errorIntentLocal.putExtra(EXTRA_STATUS, this.status.name());
		if (fileName != null) {
			errorIntentLocal.putExtra(EXTRA_FILENAME, fileName);
		}
		if (playlistID != null) {
			errorIntentLocal.putExtra(EXTRA_PLAYLIST_ID, playlistID);
		}
		this.broadcastManager.sendBroadcast(errorIntentLocal);
	}

	// ===========================================================
	// Methods
	// ===========================================================

	static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
		// UNKNOWN is returned when no status has been stored yet. A stored string must name a
		// PlaylistStatus constant, or valueOf throws.
		PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
		// Any ContextWrapper of this app, such as an Activity or this Service, reaches the same
		// private preferences file.
		SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences(
				"com.SelvoTro.Audioplayer_1595925959_e2b671737d.PlaylistManager", MODE_PRIVATE);
		if (sharedPreferences == null || !sharedPreferences.contains("STATUS")) {
		} else {
			playlistStatus = PlaylistStatus.valueOf(sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return playlistStatus;
	}

	// ///////////////////////////////////////////////////////////////////
	/**
	 * Sets the audio playlist to the specified value.
	 * 
	 * @param playlist
	 *            The value of the audio playlist.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		// This is static, so it outlives any single service instance; load, expand and save all
		// share it.
		currentPlaylist = playlist;
	}

	// ////////////////////////////////////////////////////////////////
	/**
	 * Gets the current audio playlist.
	 * 
	 * @return The current audio playlist, or null if none is set.
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	// //////////////////////////////////////////////////////////////////////////////
	static boolean isExpanding(ContextWrapper appContext) {
		// Reads the stored status, so it reflects the latest step written by any instance, even
		// one that has since been destroyed.
		return getStatus(appContext) == PlaylistStatus.EXPANDING;
	}

	// //////////////////////////////////////////////////////////////////////
	static boolean isLoadingOrExpanding(ContextWrapper appContext) {
		final PlaylistStatus playlistStatus = getStatus(appContext);
		// A load that ended FRESH, STALE or NOT_FOUND no longer counts; only the in-progress
		// states do.
		return playlistStatus == PlaylistStatus.LOADING || playlistStatus == PlaylistStatus.EXPANDING;
	}

	// /////////////////////////////////////////////////////////////////////
	static boolean isSavingOrExpanding(ContextWrapper appContext) {
		final PlaylistStatus playlistStatus = getStatus(appContext);
		// Between an expand finishing and its follow-up save, the stored EXPANDED status makes
		// this briefly false.
		return playlistStatus == PlaylistStatus.SAVING || playlistStatus == PlaylistStatus.EXPANDING;
	}

	// ///////////////////////////////////////////////////////////////////////
	@Override
	public void onCreate() {
		super.onCreate();
		// Must be set before any intent is handled, since every outcome is reported through it.
		this.broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	// ///////////////////////////////////////////////////////
	@Override
	public void onDestroy() {
		// A save in progress is left to finish so the file is not cut short; only load and expand
		// work is cancelled.
		if (this.status != PlaylistStatus.SAVING && this.loader != null) {
			// Only a pending or running loader is marked; a finished one is left as it is.
			if (this.loader.isPending() || this.loader.isRunning()) {
				this.loader.cancelState = Playlist.PlaylistLoader.CancelState.CANCELLED;
			}
		}
		if (this.expander != null) {
			if (this.expander.isPending() || this.expander.isRunning()) {
				this.expander.cancel();
			}
		}
		// Called last, after the tasks are marked; IntentService's own onDestroy then quits the
		// worker looper.
		super.onDestroy();
	}

	// //////////////////////////////////////////////////////////////
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// LOADING is stored before validation, so a request without a file name goes from
				// LOADING straight to ERROR_LOADING.
				this.setStatus(PlaylistStatus.LOADING);
				final String fileName = intent.getStringExtra(EXTRA_FILENAME);
				// defaults to one day
				final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
				if (fileName == null || "".equals(fileName)) {
					this.setStatus(PlaylistStatus.ERROR_LOADING);
					// A null name is left out of this broadcast, while an empty one is put as is.
					this.sendErrorBroadcast(fileName, null);
					return;
				}
				Playlist values = this.loadPlaylist(fileName, maxAgeMillisecs);
				// The cancelled flag is set on the main thread by onStartCommand while the load
				// runs here.
				if (this.cancelled || this.loader != null && this.loader.isCancelled() || this.expander != null && this.expander.isCancelled()) {
					// A load that finished FRESH before the cancel was noticed still ends here.
					// AudioService was already told of it, but it does not become current.
					this.setStatus(PlaylistStatus.CANCELLED_LOADING);
					this.sendErrorBroadcast(fileName, null);
				} else {
					if (values != null) {
						if (values != null) {
							final Intent broadcastIntentLocal = new Intent();
							broadcastIntentLocal.setAction(BROADCAST_PLAYLIST_LOADED);
							broadcastIntentLocal.addCategory(Intent.CATEGORY_DEFAULT);
							// The current playlist is replaced before the broadcast, so receivers
							// calling getCurrentPlaylist see the loaded one.
							setCurrentPlaylist(values);
							broadcastIntentLocal.putExtra(EXTRA_FILENAME, fileName);
							// The playlist id comes from the loaded playlist itself, not from the
							// request.
							broadcastIntentLocal.putExtra(EXTRA_PLAYLIST_ID, values.id);
							this.broadcastManager.sendBroadcast(broadcastIntentLocal);
						}

						return;
					}
					// Reached after STALE, NOT_FOUND or ERROR_LOADING; EXTRA_STATUS says which.
					final Intent broadcastIntentLocal = new Intent();
					broadcastIntentLocal.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
					broadcastIntentLocal.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastIntentLocal.putExtra(EXTRA_STATUS, this.status.name());
					broadcastIntentLocal.putExtra(EXTRA_FILENAME, fileName);
					this.broadcastManager.sendBroadcast(broadcastIntentLocal);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				// Stored before any check, so isExpanding turns true even for a request that then
				// fails for lack of a current playlist.
				this.setStatus(PlaylistStatus.EXPANDING);
				String playlistID = null;
				// Expansion starts from whatever playlist is current, so a load or a
				// setCurrentPlaylist call must come first.
				final Playlist values = getCurrentPlaylist();
				Playlist expandedPlaylist = null;
				if (values != null) {
					playlistID = values.id;
					// All four resource ids are required. An omitted extra yields 0, and
					// getStringArray throws Resources.NotFoundException for it.
					final int filesResID = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String fileName = intent.getStringExtra(EXTRA_FILENAME);
					// An empty file name turns off saving. A missing name with the flag set
					// reaches savePlaylist and ends in ERROR_SAVING.
					final boolean saveToStorage = "".equals(fileName) ? false : intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					// Checked before any resource is read, so a cancel seen earlier in this
					// instance stops the expand and leaves the current playlist untouched.
					if (this.cancelled) {
						this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						this.sendErrorBroadcast(null, values.id);
						return;
					} else if (values != null) {
						final Resources resources = this.getResources();
						if (resources != null) {
							// The expander starts from the current id and name, so the expanded
							// playlist keeps the same id.
							this.expander = new Playlist.PlaylistExpander(values.id, values.name);
							if (this.expander != null) {
								// All four arrays are read in full on the worker thread before
								// expand runs.
								final String files[] = resources.getStringArray(filesResID);
								final String titles[] = resources.getStringArray(titlesResId);
								final String descriptions[] = resources.getStringArray(descriptionsResId);
								final String trackTypes[] = resources.getStringArray(trackTypesResId);
								// Copy the values already in the playlist so they
								// aren't lost, then add the new expanded values.
								this.expander.title = values.title;
								this.expander.category = values.category;
								this.expander.description = values.description;
								this.expander.coverImage = values.coverImage;
								// values itself is left in place, and only setCurrentPlaylist
								// below swaps in the new playlist.
								expandedPlaylist = this.expander.expand(files, titles, descriptions, trackTypes).build();
							}
						}

					}
					// A cancel can arrive while tracks are being added, so it is checked before
					// the result is published.
					if (this.expander != null && this.expander.isCancelled()) {
						this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						this.sendErrorBroadcast(null, playlistID);
						return;
					}

					if (expandedPlaylist != null) {
						// EXPANDED is stored even when a save follows, so isExpanding is already
						// false during the broadcast.
						this.setStatus(PlaylistStatus.EXPANDED);
						// AudioService is notified before the current playlist is replaced and the
						// broadcast is sent.
						AudioService.onPlaylistExpanded(expandedPlaylist);
						if (expandedPlaylist != null) {
							final Intent broadcastIntentLocal = new Intent();
							broadcastIntentLocal.setAction(BROADCAST_PLAYLIST_EXPANDED);
							broadcastIntentLocal.addCategory(Intent.CATEGORY_DEFAULT);
							setCurrentPlaylist(expandedPlaylist);
							broadcastIntentLocal.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
							this.broadcastManager.sendBroadcast(broadcastIntentLocal);
						}
						// Saving runs after the broadcast; its SAVED or ERROR_SAVING status
						// replaces EXPANDED.
						if (saveToStorage) {
							// The expanded object is passed directly, so a setCurrentPlaylist call
							// from another thread cannot change what is written.
							this.savePlaylist(expandedPlaylist, fileName);
						}
						return;
					}
					// Reached when getResources returns null or build yields no playlist.
					this.setStatus(PlaylistStatus.ERROR_EXPANDING);
					this.sendErrorBroadcast(null, playlistID);
					return;
				}
				// Reached only when there is no current playlist, so the error carries no playlist
				// id.
				this.setStatus(PlaylistStatus.ERROR_EXPANDING);
				this.sendErrorBroadcast(null, null);
			} else if (ACTION_SAVE.equals(action)) {
				// savePlaylist sets SAVING again only if its arguments pass its checks.
				this.setStatus(PlaylistStatus.SAVING);
				// The playlist is read when this intent reaches the front of the queue, so an
				// expand queued before it is included.
				this.savePlaylist(getCurrentPlaylist(), intent.getStringExtra(EXTRA_FILENAME));
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancellation is handled in onStartCommand.
			}
		}
	}

	// Cancellation is handled here, on the main thread, so it reaches a task
	// that is still running on the worker thread.

	// /////////////////////////////////////////////////////////////////////////
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread for every start, before the intent is queued for the worker.
		if (intent != null) {
			final String intentAction = intent.getAction();
			if (ACTION_CANCEL.equals(intentAction)) {
				// This flag is never reset, so any load or expand still queued in this instance
				// reports cancellation.
				this.cancelled = true;
				if (this.loader != null) {
					// Unlike onDestroy, this marks the loader even while a save is using it.
					this.loader.cancelState = Playlist.PlaylistLoader.CancelState.CANCELLED;
				}
				if (this.expander != null) {
					this.expander.cancel();
				}
				// stopSelf() ends the service even if other intents are still queued.
				this.stopSelf();
			}
		}

		// The cancel intent is still queued; onHandleIntent does nothing with it.
		return super.onStartCommand(intent, flags, startId);
	}

	// ===========================================================
}
// /////////////////////////////////////////
