/*
 * Runs a load, expand, save pipeline around one static playlist. A successful load stores that
 * playlist, an expand reads it as the source and replaces it with the expanded result, and a save
 * writes out whatever is stored. Each request sets a working status (LOADING, EXPANDING or SAVING)
 * and then a final one before it broadcasts, so a receiver that checks readStatus sees the
 * outcome. A cancel arrives through onStartCommand on the main thread. It marks the loader and
 * expander and sets a flag, and the worker checks these after its work returns.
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
 * Handles load, expand and save requests one at a time on the IntentService worker thread. Status
 * is persisted to shared preferences so other components can read it with readStatus, and results
 * go out as local broadcasts.
 */
public class Audioplayer_1595925958_a63cd3143d_PlaylistManager extends IntentService {
	// Actions we can do
	private static final String PREFIX = "com.SelvoTro.Audioplayer_1595925958_a63cd3143d.PlaylistManager.";
	/**
	 * Actions are built by appending to PREFIX, and onHandleIntent matches them with equals. Only
	 * the load action has a builder here, loadIntent.
	 */
	private static final String ACTION_LOAD = PREFIX + "action.LOAD";
	private static final String ACTION_EXPAND = PREFIX + "action.EXPAND";
	private static final String ACTION_SAVE = PREFIX + "action.SAVE";
	private static final String ACTION_CANCEL = PREFIX + "action.CANCEL";

	// Local persistent storage of status information.
	private static final String PREF_NAME = "com.SelvoTro.Audioplayer_1595925958_a63cd3143d.PlaylistManager";

	// Intent extras
	private static final String EXTRA_PREFIX = "com.SelvoTro.PlaylistManager.extra.";
	static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
	static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
	static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
	static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
	static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
	static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";

	/**
	 * Only the expand request reads this flag, and it is ignored when the filename is the empty
	 * string.
	 */
	static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";

	// Extras carried by the result broadcasts
	protected static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
	/**
	 * EXTRA_STATUS holds a PlaylistStatus name and EXTRA_PLAYLIST_ID holds a playlist id.
	 */
	protected static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";

	// Broadcasts sent by this service.
	protected static final String PREFIX_BROADCAST = PREFIX + "broadcast.";
	/**
	 * LOADED and EXPANDED carry a playlist id. NOT_LOADED and ERROR carry the status name. SAVED
	 * carries only the filename.
	 */
	protected static final String BROADCAST_PLAYLIST_LOADED = PREFIX_BROADCAST + "PLAYLIST_LOADED";
	protected static final String BROADCAST_PLAYLIST_SAVED = PREFIX_BROADCAST + "PLAYLIST_SAVED";
	protected static final String BROADCAST_PLAYLIST_EXPANDED = PREFIX_BROADCAST + "PLAYLIST_EXPANDED";
	protected static final String BROADCAST_ERROR = PREFIX_BROADCAST + "ERROR";
	protected static final String BROADCAST_PLAYLIST_NOT_LOADED = PREFIX_BROADCAST + "PLAYLIST_NOT_LOADED";

	// Local state.
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * A new instance starts at UNKNOWN and never reads the persisted value back, so this field and
	 * readStatus can disagree until the first setStatus.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Once set, this stays true for the rest of this service instance, so any later load or expand
	 * it handles reports cancellation.
	 */
	private volatile boolean cancelled;
	/**
	 * This is static, so it outlives the service instance. Load, expand and setCurrentPlaylist
	 * write it; expand and save read it.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Set in onCreate, which the service lifecycle runs before any onHandleIntent call.
	 */
	private LocalBroadcastManager broadcastManager;

	// Construct the intent to ask the playlist manager service to load the
	// specified playlist, with no age limit.
	static Intent loadIntent(Context context, String filename) {
		// Naming the class makes this an explicit intent, so it starts this service.
		Intent intent = new Intent(ACTION_LOAD, null, context,
				Audioplayer_1595925958_a63cd3143d_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// A value of 0 skips the age check entirely, because loadPlaylist applies the age only
		// when it is greater than 0.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS,
				0L /* no age limit */);
		return intent;
	}

	public Audioplayer_1595925958_a63cd3143d_PlaylistManager() {
		super("Audioplayer_1595925958_a63cd3143d_PlaylistManager");
	}

	/**
	 * Returns null when the stored playlist is stale, missing or unreadable, or when the loader
	 * reports done or failed. The status is set to match; the last gives ERROR_LOADING, which the
	 * caller turns into CANCELLED_LOADING on a cancel.
	 */
	private Playlist loadPlaylist(String filename, long age) {
		// The loader is stored in the field before load runs, so a cancel arriving mid-load can
		// mark it.
		this.loader = new Playlist.PlaylistLoader();
		Playlist.PlaylistLoader created = this.loader;
		Playlist result = null;
		if (created != null) {
			PlaylistStatus failure;
			try {
				// The start time is read before loading, so the time the load itself takes does
				// not count toward the age.
				long started = System.currentTimeMillis();
				this.loader.load(this, filename);
				if (!this.loader.isCancelled() && !this.loader.hasFailed()) {
					// Age of the stored playlist. For example, started 10,000 and startedAt 4,000
					// give a delay of 6,000 ms, which is stale for an age of 5,000. A negative
					// delay also counts as stale.
					long delay = started - this.loader.timestamp;
					// A positive age limits how old the stored playlist may be.
					if (age > 0 && (delay < 0 || delay > age)) {
						setStatus(PlaylistStatus.STALE);
						return result;
					}
					result = this.loader.getPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
					// AudioService is told here, before onHandleIntent checks for cancellation. It
					// therefore hears of a playlist even when that load is then reported as
					// CANCELLED_LOADING.
					AudioService.onPlaylistLoaded(result);
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
				return result;
			}
			catch (FileNotFoundException e) {
				// This catch must stay ahead of the IOException one, because FileNotFoundException
				// is a subclass and would otherwise be caught as a general read error.
				failure = PlaylistStatus.NOT_FOUND;
			}
			catch (IOException e) {
				e.printStackTrace();
				failure = PlaylistStatus.ERROR_LOADING;
			}
			// The result stays null, so onHandleIntent broadcasts NOT_LOADED carrying this status.
			setStatus(failure);
		}
		return result;
	}

	static PlaylistStatus readStatus(ContextWrapper ctx) {
		// When the key is absent, for example before any request has run, the result is UNKNOWN.
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		String key = "STATUS";
		// The file name and the key "STATUS" must match what putStatus writes through setStatus.
		SharedPreferences prefs = ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			if (prefs.contains(key)) {
				// The stored value comes from status.name(), so it round-trips through valueOf.
				// Any other string would make valueOf throw IllegalArgumentException.
				result = PlaylistStatus.valueOf(prefs.getString(key, PlaylistStatus.UNKNOWN.name()));
			}
		}
		return result;
	}

	public static String prefix() {
		return PREFIX;
	}

	/**
	 * Replaces the playlist that the next expand or save will use. Passing null makes both of
	 * those report an error.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		Audioplayer_1595925958_a63cd3143d_PlaylistManager.currentPlaylist = playlist;
	}

	/**
	 * A null or empty filename, or an IOException, ends in ERROR_SAVING plus an error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		boolean saved = false;
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// This replaces the field that onStartCommand may cancel and that onDestroy leaves
			// alone while the status is SAVING.
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader == null)
				return;
			try {
				loader.save(this, filename);
				saved = true;
				setStatus(PlaylistStatus.SAVED);
				// SAVED is broadcast only after save returns without throwing.
				broadcastSaved(filename);
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (!saved) {
			setStatus(PlaylistStatus.ERROR_SAVING); 
			// When the filename is null, the error broadcast simply has no filename extra.
			broadcastError(filename, null);
		}
	}

	/**
	 * Updates both the in-memory status, which broadcasts read, and the persisted copy, which
	 * readStatus reads.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		// The in-memory field is set first, so a broadcast built right after this call reads the
		// same status that was persisted.
		putStatus("STATUS", status);
	}

	private void broadcastSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		// LocalBroadcastManager delivers the intent later on the main thread, not inside this
		// call.
		broadcastManager.sendBroadcast(intent);
	}

	private void putStatus(String key, PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				// commit writes synchronously, so the new status is stored before any broadcast
				// that follows.
				editor.commit();
			}
		}
	}
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// This reads the field, so callers must call setStatus before broadcastError.
		intent.putExtra(EXTRA_STATUS, status.name());
		// Null values are left out rather than put as null, so receivers must check whether each
		// extra is present.
		if (filename != null)
			intent.putExtra(EXTRA_FILENAME, filename);
		if (playlistId != null)
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		broadcastManager.sendBroadcast(intent);
	}

	static Playlist getCurrentPlaylist() {
		return Audioplayer_1595925958_a63cd3143d_PlaylistManager.currentPlaylist;
	}

	static boolean isExpanding(ContextWrapper ctx) {
		// These helpers read the persisted status, so any component with a context can query it
		// without holding this service.
		return readStatus(ctx) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper ctx) {
		PlaylistStatus status = readStatus(ctx);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper ctx) {
		PlaylistStatus status = readStatus(ctx);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// A running loader is not cancelled during SAVING, so a save in progress is allowed to
		// finish.
		if (this.status != PlaylistStatus.SAVING) {
			// Cancellation is signalled by setting cancelState directly. The worker sees it
			// through isCancelled once load returns.
			if (this.loader != null && (this.loader.isPending() || this.loader.isRunning())) {
				this.loader.cancelState = Playlist.PlaylistLoader.CancelState.CANCELLED;
			}
		}
		if (this.expander != null && (this.expander.isPending() || this.expander.isRunning())) {
			this.expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// A null intent is ignored and changes no status.
		if (intent == null)
			return;
		final String action = intent.getAction();
		if (ACTION_LOAD.equals(action)) {
			// LOADING is set before the filename is checked, so an empty filename moves the status
			// from LOADING to ERROR_LOADING.
			setStatus(PlaylistStatus.LOADING);
			final String filename = intent.getStringExtra(EXTRA_FILENAME);
			// The default of 24 hours (86,400,000 ms) applies only when the extra is absent.
			// loadIntent always sets 0.
			final long age = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
					24L * 60L * 60L * 1000L);
			if (filename == null || "".equals(filename)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
				return;
			}
			// loadPlaylist has already set STALE, FRESH, NOT_FOUND or ERROR_LOADING by the time it
			// returns.
			Playlist playlist = loadPlaylist(filename, age);
			// Any cancellation signal, or a cancelled loader, yields CANCELLED_LOADING
			// even when a playlist came back.
			if (cancelled
					|| (this.loader != null && this.loader.isCancelled()) 
					|| (this.expander != null && this.expander.isCancelled()) ) {
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(filename, null);
			}
			else if (playlist != null) { 
				// The loader is done so let the UI thread pick this result up.
				if (playlist != null) {
					Intent broadcast = new Intent();
					broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
					broadcast.addCategory(Intent.CATEGORY_DEFAULT);
					// The playlist is stored before the broadcast, so receivers calling
					// getCurrentPlaylist see the new one.
					Audioplayer_1595925958_a63cd3143d_PlaylistManager.currentPlaylist = playlist;
					broadcast.putExtra(EXTRA_FILENAME, filename);
					broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
					broadcastManager.sendBroadcast(broadcast);
				}
			}
			else
			{
				Intent broadcast = new Intent();
				broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
				broadcast.addCategory(Intent.CATEGORY_DEFAULT);
				// Carries why nothing loaded: STALE, NOT_FOUND or ERROR_LOADING.
				broadcast.putExtra(EXTRA_STATUS, status.name());
				broadcast.putExtra(EXTRA_FILENAME, filename);
				broadcastManager.sendBroadcast(broadcast);
			}
		}
		else if (ACTION_EXPAND.equals(action)) {
			Playlist playlist = null;
			setStatus(PlaylistStatus.EXPANDING);
			// Expand works on whatever the last load, expand or setCurrentPlaylist stored. With
			// nothing stored it ends in ERROR_EXPANDING with neither a filename nor an id.
			Playlist filesPlaylist = Audioplayer_1595925958_a63cd3143d_PlaylistManager.currentPlaylist;
			if (filesPlaylist == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
				return;
			}
			// The id is captured before expanding, so every error broadcast from here on carries
			// the source playlist's id.
			String playlistId = filesPlaylist.id;
			// Missing extras default to 0. Resources.getStringArray throws NotFoundException for
			// 0, so callers must supply all four ids.
			int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
			int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
			int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
			int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
			String filename = intent.getStringExtra(EXTRA_FILENAME);
			boolean saveAfterExpanding = false;
			// An empty filename disables saving. A null filename still allows it, and savePlaylist
			// then reports ERROR_SAVING.
			if (!"".equals(filename))
				saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

			// Check for cancellation first.
			if (cancelled) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, filesPlaylist.id);
				return;
			}
			else if (filesPlaylist != null) {
				Resources resources = getResources();
				if (resources != null) {
					playlist = null;
					// Stored in the field before expand runs, so onStartCommand and onDestroy can
					// call cancel on it while it works.
					this.expander = new Playlist.PlaylistExpander(filesPlaylist.id, filesPlaylist.name);
					if (this.expander != null) {
						String[] files = resources.getStringArray(filesResId);
						String[] titles = resources.getStringArray(titlesResId);
						String[] descriptions = resources.getStringArray(descriptionsResId);
						String[] trackTypes = resources.getStringArray(trackTypesResId);

						// Copy the source playlist's settings to the expander.
						this.expander.sourceOne = filesPlaylist.sourceOne;
						this.expander.sourceTwo = filesPlaylist.sourceTwo;
						this.expander.sourceThree = filesPlaylist.sourceThree;
						this.expander.sourceFour = filesPlaylist.sourceFour;

						// We have everything we need. Expand!
						playlist = this.expander.expand(files, titles, descriptions, trackTypes).build();
					}
				}
			}

			// Check whether the expander was cancelled meanwhile.
			if (this.expander != null && this.expander.isCancelled()) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, playlistId);
			}
			// Or finally, just check if it's done.
			else if (playlist != null) {
				// EXPANDED is set before AudioService is told and before the broadcast.
				setStatus(PlaylistStatus.EXPANDED);
				AudioService.onPlaylistExpanded(playlist);
				if (playlist != null) {
					Intent broadcast = new Intent();
					broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
					broadcast.addCategory(Intent.CATEGORY_DEFAULT);
					// Replacing the source means a later expand or save starts from the expanded
					// playlist.
					Audioplayer_1595925958_a63cd3143d_PlaylistManager.currentPlaylist = playlist;
					broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
					broadcastManager.sendBroadcast(broadcast);
				}

				// Saving happens after the expanded broadcast, and its outcome arrives as a
				// separate saved or error broadcast.
				if (saveAfterExpanding) {
					// savePlaylist moves the status to SAVING and then to SAVED or ERROR_SAVING,
					// so after an expand-and-save the persisted status reflects the save, not
					// EXPANDED.
					savePlaylist(playlist, filename);
				}
			}
			else {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, playlistId);
			}
		}
		else if (ACTION_SAVE.equals(action)) {
			setStatus(PlaylistStatus.SAVING);
			// This saves the stored playlist, so with nothing loaded savePlaylist reports
			// ERROR_SAVING and sends an error broadcast.
			savePlaylist(Audioplayer_1595925958_a63cd3143d_PlaylistManager.currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
		}
		else if (ACTION_CANCEL.equals(action)) {
			// Handled in onStartCommand.
		}
		return;
	}

	/**
	 * Cancel is acted on here because onHandleIntent processes intents serially. A queued cancel
	 * would only be seen after the running load or expand had finished. The intent is still passed
	 * to super, and onHandleIntent ignores it.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				// The flag is set before the loader and expander are marked, so once a worker sees
				// either of them cancelled, the flag is already true.
				this.cancelled = true;
				if (this.loader != null) {
					// Only the field's current loader is marked. A loader created after this call
					// starts uncancelled, but its request is still reported as cancelled through
					// the flag.
					this.loader.cancelState = Playlist.PlaylistLoader.CancelState.CANCELLED;
				}
				if (this.expander != null)
					this.expander.cancel();
				// Stopping the service also runs onDestroy, which cancels any pending or running
				// expander.
				stopSelf();
			}
		}
		// Calling stopSelf without a start id does not wait for intents that are still queued.
		// Those intents may never reach onHandleIntent.
		return super.onStartCommand(intent, flags, startId);
	}
}
