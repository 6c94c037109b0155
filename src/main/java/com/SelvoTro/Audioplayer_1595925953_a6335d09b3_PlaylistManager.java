/*
 * Runs playlist work on an IntentService worker thread, one intent at a time. LOAD reads a file
 * into the static current playlist. EXPAND adds tracks from four string array resources to that
 * playlist and may then save it. SAVE writes the current playlist to a file. Each step records its
 * PlaylistStatus in shared preferences, where the static readStatus, isLoading, isExpanding and
 * isSaving can read it from any component, and each ends with a local broadcast. CANCEL is caught
 * on the main thread in onStartCommand and sets volatile flags that the worker checks once a load
 * or expand finishes.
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

public class Audioplayer_1595925953_a6335d09b3_PlaylistManager extends IntentService {
	
	/**
	 * Every action, broadcast and preference name below starts with this screen-specific prefix,
	 * which keeps them apart from other managers' names.
	 */
	private static final String _action_prefix = "com.SelvoTro.Audioplayer_1595925953_a6335d09b3.";
	private static final int _millisecs_per_day = 86400000;
	/**
	 * Default age limit when a LOAD intent has no max-age extra: 86400000 ms, which is 24 hours.
	 */
	private static final long max_playlist_age = _millisecs_per_day;  // files created within the last day
	/**
	 * The preference file holding the status is per screen, since its name is built from the
	 * action prefix.
	 */
	private static final String _preference_name = _action_prefix + "PlaylistManager";
	private static final String action_load = _action_prefix + "PlaylistManager.action.LOAD";
	private static final String action_expand = _action_prefix + "PlaylistManager.action.EXPAND";
	private static final String action_save = _action_prefix + "PlaylistManager.action.SAVE";
	private static final String action_cancel = _action_prefix + "PlaylistManager.action.CANCEL";
	/**
	 * Every broadcast action begins with getActionPrefix() followed by "broadcast.".
	 */
	private static final String _broadcast_prefix = _action_prefix + "PlaylistManager." + "broadcast" + ".";	

	private static final String PLAYLIST_LOADED = _broadcast_prefix + "PLAYLIST_LOADED";
	private static final String PLAYLIST_NOT_LOADED = _broadcast_prefix + "PLAYLIST_NOT_LOADED";
	private static final String PLAYLIST_EXPANDED = _broadcast_prefix + "PLAYLIST_EXPANDED";
	private static final String PLAYLIST_SAVED = _broadcast_prefix + "PLAYLIST_SAVED";
	private static final String ERROR = _broadcast_prefix + "ERROR";

	/**
	 * Extras use a fixed prefix without the screen part, so extra names, unlike action names, do
	 * not vary with the screen.
	 */
	private static final String _extra_prefix = "com.SelvoTro.PlaylistManager." + "extra" + ".";
	private static final String extra_filename = _extra_prefix + "FILENAME";
	private static final String extra_status = _extra_prefix + "STATUS";
	private static final String extra_max_age_millisecs = _extra_prefix + "MAX_AGE_MILLISECS";
	private static final String extra_files_resource_id = _extra_prefix + "FILES_RES_ID";
	private static final String extra_titles_resource_id = _extra_prefix + "TITLES_RES_ID";
	private static final String extra_descriptions_resource_id = _extra_prefix + "DESCRIPTIONS_RES_ID";
	private static final String extra_track_types_resource_id = _extra_prefix + "TRACK_TYPES_RES_ID";
	private static final String extra_playlist_id = _extra_prefix + "PLAYLIST_ID";
	private static final String extra_save_after_expanding = _extra_prefix + "SAVE_AFTER_EXPANDING";
	
	/**
	 * Key inside the _preference_name preference file; readStatus and storeStatus both use it.
	 */
	private static final String key_status = "STATUS";

	/**
	 * Set in onCreate, which runs before any intent reaches onHandleIntent, so the worker can use
	 * it for every broadcast.
	 */
	private LocalBroadcastManager broadcastManager;
	
	/**
	 * Static, so getCurrentPlaylist and setCurrentPlaylist work without a service instance. It is
	 * replaced only by a successful load or expand.
	 */
	private static Playlist currentPlaylist;

	/**
	 * These fields are volatile because the worker thread writes them while onStartCommand and
	 * onDestroy read them on the main thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Null until the first LOAD or save creates one; the null checks in onStartCommand and
	 * onDestroy cover that case.
	 */
	private volatile Playlist.PlaylistLoader playlistFile;

	private volatile Playlist.PlaylistExpander expander;
	
	/**
	 * Set only by a CANCEL and never reset in this class; a new service instance starts with
	 * false.
	 */
	private volatile boolean cancelled;

	/**
	 * The name passed to IntentService names its worker thread.
	 */
	public Audioplayer_1595925953_a6335d09b3_PlaylistManager() {
		super("Audioplayer_1595925953_a6335d09b3_PlaylistManager");
	}

	/**
	* Read the current status from shared preferences and return it.
	*/
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		// UNKNOWN is returned when nothing has been stored yet. Enum valueOf throws
		// IllegalArgumentException if the stored string is not a PlaylistStatus name.
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		// This is the same preference file that storeStatus commits to, so the result reflects the
		// last stored status even after the service has stopped.
		SharedPreferences prefs = contextWrapper.getSharedPreferences(_preference_name, Context.MODE_PRIVATE);
		if (prefs != null) {
			if (prefs.contains(key_status)) {
				result = PlaylistStatus.valueOf(prefs.getString(key_status, PlaylistStatus.UNKNOWN.name()));
			}
		}
		return result;
	}
	
	/**
	* Return a boolean indicating whether we're in the middle of loading a playlist
	*/
	static boolean isLoading(ContextWrapper contextWrapper) {
		// Example: a stored status of EXPANDING makes isLoading, isExpanding and isSaving all
		// return true.
		PlaylistStatus status = readStatus(contextWrapper);
		// EXPANDING counts as loading, because an expand continues the load.
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	/**
	* Return a boolean indicating whether we're in the middle of expanding a playlist
	*/
	static boolean isExpanding(ContextWrapper contextWrapper) {
		return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}
	
	/**
	* Return a boolean indicating whether we're in the middle of saving a playlist
	*/
	static boolean isSaving(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		// EXPANDING also counts as saving, because an expand may end in a save. This holds even
		// when no save was requested.
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	/**
	* Return the current Playlist
	*/
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	* Return the prefix of this service's actions and broadcasts
	*/
	public static String getActionPrefix() {
		// Returns the action prefix plus "PlaylistManager.", which is also how action_load, the
		// other actions and every broadcast name begin.
		return _action_prefix + "PlaylistManager.";
	}
	
	/**
	* Create and return an intent for loading the specified playlist.
	*/
	static Intent createLoadIntent(Context c, String filename) {
		// An explicit intent: it names this class, so only this service receives it.
		Intent loadIntent = new Intent(action_load, null, c, Audioplayer_1595925953_a6335d09b3_PlaylistManager.class);
		loadIntent.putExtra(extra_filename, filename);
		// A max age of 0 turns off the age check in loadPlaylist, so any readable file is
		// accepted.
		loadIntent.putExtra(extra_max_age_millisecs, 0L);  // always load the playlist
		return loadIntent;
	}
	
	/**
	 * Only the static field changes; no status is stored and no broadcast is sent.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		// tells the PlaylistManager which playlist is current
		currentPlaylist = playlist;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Sets the cancel flags right away instead of waiting in the intent queue. The intent
		// still goes to super, so it is queued, and onHandleIntent ignores it.
		if (intent != null && action_cancel.equals(intent.getAction())) {
			cancelled = true;
			if (playlistFile != null) {
				// The loader is cancelled through its cancelState field and the expander through
				// cancel(); either may be null when no work has started.
				playlistFile.cancelState = Playlist.PlaylistLoader.CancelState.CANCELLED;
			}
			if (expander != null) {
				expander.cancel();
			}
			// Ends the service; onDestroy then runs and cancels any pending or running loader and
			// expander work.
			stopSelf();
		}
		// A null intent skips the cancel branch above and is passed to super unchanged.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		// Cancel pending or running work, unless a save is in progress.
		if (status != PlaylistStatus.SAVING && playlistFile != null
				&& (playlistFile.isPending() || playlistFile.isRunning())) {
			playlistFile.cancelState = Playlist.PlaylistLoader.CancelState.CANCELLED;
		}
		// The expander is cancelled whatever the status, even during a save that follows an
		// expand.
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}
	
	/**
	* Performs the actual work.  This method runs asynchronously.
	*/
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			// Actions are matched in the order LOAD, EXPAND, SAVE, CANCEL; an unknown action or a
			// null intent does nothing.
			if (action_load.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(extra_filename);
				// Without the extra, files older than one day are rejected as STALE.
				long maxAge = intent.getLongExtra(extra_max_age_millisecs, max_playlist_age);
				// Null and empty filenames are both rejected here with ERROR_LOADING, before any
				// loader is made.
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					sendErrorBroadcast(filename, null);
					return;
				}
				// Returns non-null only when the file was fresh; otherwise the status already
				// names the reason.
				Playlist result = loadPlaylist(filename, maxAge);
				// Cancellation is checked after the load and beats a successful result. The
				// playlist is dropped and currentPlaylist keeps its old value.
				if (cancelled
						|| (playlistFile != null && playlistFile.isCancelled())
						|| (expander != null && expander.isCancelled())) {
					// A cancellation is reported through the error broadcast, with the filename
					// but no playlist id.
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					sendErrorBroadcast(filename, null);
					return;
				}
				if (result != null) {
					if (result != null) {
						// broadcast that the load was successful
						Intent broadcast = new Intent();
						broadcast.setAction(PLAYLIST_LOADED);
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						// currentPlaylist is replaced before the broadcast goes out, so a receiver
						// that calls getCurrentPlaylist sees the new playlist.
						currentPlaylist = result;
						broadcast.putExtra(extra_filename, filename);
						// Receivers get the playlist id and filename, not the playlist itself.
						broadcast.putExtra(extra_playlist_id, result.id);
						broadcastManager.sendBroadcast(broadcast);
					}
				} else {
					// broadcast that the load failed
					Intent broadcast = new Intent();
					// This action is separate from ERROR and is used when the load ran but
					// produced no playlist.
					broadcast.setAction(PLAYLIST_NOT_LOADED);
					broadcast.addCategory(Intent.CATEGORY_DEFAULT);
					// The status here is whatever loadPlaylist left: STALE, NOT_FOUND or
					// ERROR_LOADING.
					broadcast.putExtra(extra_status, status.name());
					broadcast.putExtra(extra_filename, filename);
					broadcastManager.sendBroadcast(broadcast);
				}
			} else if (action_expand.equals(action)) {
				// expands the cached playlist with track data from string array resources
				setStatus(PlaylistStatus.EXPANDING);
				
				// Stays null when there is no cached playlist, so that error broadcast carries
				// neither a filename nor an id.
				String playlistId =  null;
				// A local copy keeps the whole expansion on one playlist even if
				// setCurrentPlaylist runs in the meantime.
				Playlist cachedPlaylist = currentPlaylist;
				if (cachedPlaylist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					sendErrorBroadcast(null, playlistId);
					return;
				}
				playlistId = cachedPlaylist.id;
				
				int filesResourceId = intent.getIntExtra(extra_files_resource_id, 0);
				int titlesResourceId = intent.getIntExtra(extra_titles_resource_id, 0);
				int descriptionsResourceId = intent.getIntExtra(extra_descriptions_resource_id, 0);
				int trackTypesResourceId = intent.getIntExtra(extra_track_types_resource_id, 0);
				// The same filename extra names the file for the optional save after expanding.
				String filename = intent.getStringExtra(extra_filename);
				// An empty filename turns off the save. A null filename passes this check, and
				// savePlaylist then reports ERROR_SAVING.
				boolean saveAfterExpanding = !"".equals(filename)
						&& intent.getBooleanExtra(extra_save_after_expanding, false);
				
				Playlist expandedPlaylist = null;
				// A cancel that arrived before this point stops the expand before any resources
				// are read.
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					sendErrorBroadcast(null, cachedPlaylist.id);
					return;
				} else if (cachedPlaylist != null) {
					Resources resources = getResources();
					if (resources != null) {
						// Kept in the field so onStartCommand and onDestroy can cancel it while
						// expand runs.
						expander = new Playlist.PlaylistExpander(cachedPlaylist.id, cachedPlaylist.name);
						if (expander != null) {
							String[] fileNames = resources.getStringArray(filesResourceId);
							String[] titles = resources.getStringArray(titlesResourceId);
							String[] descriptions = resources.getStringArray(descriptionsResourceId);
							String[] trackTypesInString = resources.getStringArray(trackTypesResourceId);

							// The expander starts from the cached playlist's tracks, current
							// track, shuffle mode and repeat mode.
							expander.tracks = cachedPlaylist.tracks;
							expander.currentTrack = cachedPlaylist.currentTrack;
							expander.shuffleMode = cachedPlaylist.shuffleMode;
							expander.repeatMode = cachedPlaylist.repeatMode;
							// expand receives the four arrays in the order files, titles,
							// descriptions, track types, and build returns the resulting playlist.
							expandedPlaylist =
									expander.expand(fileNames, titles, descriptions, trackTypesInString).build();
						}
					}
				}
				
				// A cancel that arrives during expand overrides any result it produced.
				if (expander != null && expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					sendErrorBroadcast(null, playlistId);
					return;
				}

				// On success, EXPANDED is stored and AudioService is told before the cached
				// playlist is replaced and receivers are notified.
				if (expandedPlaylist != null) {
					setStatus(PlaylistStatus.EXPANDED);
					AudioService.onPlaylistExpanded(expandedPlaylist);
					
					if (expandedPlaylist != null) {
						// broadcast that the playlist was expanded
						Intent broadcast = new Intent();
						broadcast.setAction(PLAYLIST_EXPANDED);
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						// As with LOAD, currentPlaylist changes before the broadcast, and this
						// becomes the playlist a later SAVE will write unless it is replaced
						// first.
						currentPlaylist = expandedPlaylist;
						broadcast.putExtra(extra_playlist_id, expandedPlaylist.id);
						broadcastManager.sendBroadcast(broadcast);
					}

					if (saveAfterExpanding) {
						// The save runs inside the same intent, so status moves EXPANDED, then
						// SAVING, then SAVED or ERROR_SAVING.
						savePlaylist(expandedPlaylist, filename);
					}

				} else {
					// Reached when resources were null or expand produced no playlist; the error
					// carries the id of the playlist that was being expanded.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					sendErrorBroadcast(null, cachedPlaylist.id);
				}

			} else if (action_save.equals(action)) {
				// Saves the current playlist to the specified file.
				setStatus(PlaylistStatus.SAVING);
				// savePlaylist rejects a null or empty filename.
				String filename = intent.getStringExtra(extra_filename);
				// This saves whatever currentPlaylist holds when the intent is handled. If that is
				// null, the result is ERROR_SAVING.
				savePlaylist(currentPlaylist, filename);
			} else if (action_cancel.equals(action)) {
				// Handled in onStartCommand
			}
		}

	}
	
	/*
	 * Private methods
	 */

	private Playlist loadPlaylist(String filename, long maxAge) {
		// Returns a playlist only on the FRESH path. Every other outcome leaves a status behind
		// and returns null: STALE, ERROR_LOADING or NOT_FOUND. A cancelled read leaves the status
		// at LOADING, and the caller's cancel check turns that into CANCELLED_LOADING.
		Playlist result = null;
		// The loader is kept in a field so onStartCommand and onDestroy can cancel it while read
		// is running.
		playlistFile = new Playlist.PlaylistLoader();
		if (playlistFile != null) {
			try {
				// The current time is taken before the read, so time spent reading does not count
				// toward the file's age.
				long now = System.currentTimeMillis();
				playlistFile.load(this, filename);
				// A cancelled read sets no status here; onHandleIntent sees isCancelled and
				// reports the cancellation.
				if (!playlistFile.isCancelled()) {
					if (!playlistFile.hasFailed()) {
						long fileAge = now - playlistFile.timestamp;
						// Example with maxAge 86400000: a file written 2 h ago has fileAge 7200000
						// and is FRESH. One written 25 h ago is STALE. A timestamp in the future
						// gives a negative age and is STALE unless maxAge <= 0.
						if (maxAge <= 0 || (fileAge >= 0 && fileAge <= maxAge)) {
							// This is the only place a result is produced, and AudioService hears
							// of it before onHandleIntent replaces currentPlaylist.
							result = playlistFile.getPlaylist(this);
							setStatus(PlaylistStatus.FRESH);
							AudioService.onPlaylistLoaded(result);
						} else {
							// playlist exists but it's too old
							setStatus(PlaylistStatus.STALE);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_LOADING);
					}
				}
			} catch (FileNotFoundException e) {
				// FileNotFoundException is a subclass of IOException, so its catch must come first
				// to report NOT_FOUND rather than ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ioe) {
				ioe.printStackTrace();	
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return result;
	}

	/**
	* Saves the specified playlist to the specified file.  Sends a broadcast
	* either when the save is completed, or if an error occurs.
	*/
	private void savePlaylist(Playlist playlist, String filename) {
		// Null playlist, null filename and empty filename are all reported as ERROR_SAVING, and
		// nothing is written.
		if ((playlist == null) || (filename == null) || ("".equals(filename))) {
			// The filename is echoed in the error broadcast only if it is non-null.
			setStatus(PlaylistStatus.ERROR_SAVING);
			sendErrorBroadcast(filename, null);
			return;
		}
		
		// Set again because the EXPAND path arrives here with status EXPANDED; isSaving then
		// returns true.
		setStatus(PlaylistStatus.SAVING);
		// This replaces the loader field, so a later cancel or onDestroy sees the writer rather
		// than any earlier reader.
		playlistFile = new Playlist.PlaylistLoader(playlist);
		if (playlistFile == null) {
			return;
		}
		
		try {
			// SAVED and its broadcast follow only if save returns without throwing.
			playlistFile.save(this, filename);
			setStatus(PlaylistStatus.SAVED);
			// The saved broadcast carries only the filename.
			sendSavedBroadcast(filename);
		} catch (IOException ex) {
			ex.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			sendErrorBroadcast(filename, null);
		}
		
	}

	private void setStatus(PlaylistStatus newStatus) {
		// The volatile field serves onDestroy and the broadcasts, while the preference serves
		// readStatus callers in other components.
		status = newStatus;
		// The new status is stored before the caller continues, so any broadcast sent afterwards
		// matches what readStatus returns.
		storeStatus(key_status, status);  // saves status to shared preferences
	}

	/**
	* Send a broadcast that the playlist was saved successfully
	*/
	private void sendSavedBroadcast(String filename) {
		Intent broadcast = new Intent();
		broadcast.setAction(PLAYLIST_SAVED);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(extra_filename, filename);
		broadcastManager.sendBroadcast(broadcast);
	}
	
	/**
	* Stores the status in shared preferences, so callers can determine if we are
	* currently loading, expanding or saving a playlist.
	*/
	private void storeStatus(String key, PlaylistStatus status) {
		// The same file and key that readStatus reads.
		SharedPreferences prefs = getSharedPreferences(_preference_name, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				// Stored as the enum name, which readStatus turns back into a PlaylistStatus with
				// valueOf.
				editor.putString(key, status.name());
				// commit writes synchronously and blocks the worker thread until the preference is
				// stored.
				editor.commit();
			}
		}
	}
	
	/**
	 * Used for both failures and cancellations. Receivers tell them apart by the status extra,
	 * which is the value most recently set.
	 */
	private void sendErrorBroadcast(String filename, String playlistId) {
		Intent broadcast = new Intent();
		broadcast.setAction(Audioplayer_1595925953_a6335d09b3_PlaylistManager.ERROR);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(extra_status, status.name());
		// Filename and playlist id are added only when non-null; a missing cached playlist, for
		// instance, sends only the status ERROR_EXPANDING.
		if (filename != null) {
			broadcast.putExtra(extra_filename, filename);
		}
		if (playlistId != null) {
			broadcast.putExtra(extra_playlist_id, playlistId);
		}
		broadcastManager.sendBroadcast(broadcast);
	}

}
