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

/** Manages a single playlist */
public class Audioplayer_1595925960_822bc1b8c6_PlaylistManager extends IntentService {
	// Name of the worker thread of the service
	private static final String PLAYLIST_MANAGER_NAME = "Audioplayer_1595925960_822bc1b8c6_PlaylistManager";
	// Prefix of the actions, broadcasts and shared preferences of the PlaylistManager
	private static final String PREFIX = "com.SelvoTro.Audioplayer_1595925960_822bc1b8c6.PlaylistManager";
	// Prefix of the intent extras of the PlaylistManager
	private static final String EXTRA_PREFIX = "com.SelvoTro.PlaylistManager.extra.";
	// Load a playlist
	private static final String ACTION_LOAD = PREFIX + ".action.LOAD";
	// Load the components of a playlist
	private static final String ACTION_EXPAND = PREFIX + ".action.EXPAND";
	// Save a playlist
	private static final String ACTION_SAVE = PREFIX + ".action.SAVE";
	// Cancel the work of the service
	private static final String ACTION_CANCEL = PREFIX + ".action.CANCEL";
	// Name of a local file
	private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
	// Maximum allowable age of a saved playlist
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
	// Identifier of the loaded playlist
	private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
	// Status of the PlaylistManager
	private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
	// Whether to save a playlist to file after expanding it
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
	// Id of the array resource holding the files of audio tracks
	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
	// Id of the array resource holding the titles of audio tracks
	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
	// Id of the array resource holding the descriptions of audio tracks
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
	// Id of the array resource holding the track types of the audio tracks
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
	// Intent action broadcast by the PlaylistManager when a playlist is loaded
	private static final String BROADCAST_PLAYLIST_LOADED = PREFIX + ".broadcast.PLAYLIST_LOADED";
	// Intent action broadcast by the PlaylistManager when a playlist could not be loaded
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = PREFIX + ".broadcast.PLAYLIST_NOT_LOADED";
	// Intent action broadcast by the PlaylistManager when a playlist is saved
	private static final String BROADCAST_PLAYLIST_SAVED = PREFIX + ".broadcast.PLAYLIST_SAVED";
	// Intent action broadcast by the PlaylistManager when a playlist is expanded
	private static final String BROADCAST_PLAYLIST_EXPANDED = PREFIX + ".broadcast.PLAYLIST_EXPANDED";
	// Intent action broadcast by the PlaylistManager when an error occurs during loading, expanding, or saving a playlist
	private static final String BROADCAST_ERROR = PREFIX + ".broadcast.ERROR";
	// Name of the shared preferences file used by the PlaylistManager
	private static final String PLAYLIST_MANAGER_PREFS_NAME_ROOT = PREFIX;
	// Name of the shared preference key for the PlaylistManager status
	private static final String PLAYLIST_MANAGER_PREFS_STATUS = "STATUS";
	// Static copy of the playlist loaded and/or expanded by this service
	private static Playlist loadedPlaylist;
	// Broadcast Manager used to send messages to local receivers
	private LocalBroadcastManager broadcastManager;
	// Object used to load a playlist
	private volatile Playlist.PlaylistLoader loader;
	// Object used to expand a playlist
	private volatile Playlist.PlaylistExpander expander;
	// Status of the service
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	// Whether the service has been cancelled
	private volatile boolean cancelled;
	
	/** Returns an intent to load a playlist */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1595925960_822bc1b8c6_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// A max age of 0 turns off the staleness check in loadPlaylist. Without this extra,
		// onHandleIntent would fall back to a one day limit.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, (long) 0);					// Ignore age of playlist file
		return intent;
	}

	/** Loads the playlist from the specified local filename */
	private Playlist loadPlaylist(String filename, long maxAgeMilliseconds) {
		Playlist loadedPlaylist = null;
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				long currentTimeMillis = System.currentTimeMillis();
				loader.load(this, filename);
				// When the loader reports a failure, this method sets ERROR_LOADING and returns
				// null; a cancel leaves the status to the caller.
				if (!loader.isCancelled()) {
					if (!loader.hasFailed()) {
						// The current time is taken before load runs, so the time spent loading
						// does not count toward the file's age.
						long fileAgeMilliseconds = currentTimeMillis - loader.timestamp;
						// A max age of zero or less accepts any file. Otherwise a file modified
						// 90000000 ms ago fails a 86400000 ms limit and is STALE. A negative age,
						// meaning a modification time after the load started, is also STALE.
						if ((maxAgeMilliseconds <= 0) || ((fileAgeMilliseconds >= 0) && (fileAgeMilliseconds <= maxAgeMilliseconds))) {
							// Playlist was loaded successfully and the file is not stale
							loadedPlaylist = loader.getPlaylist(this);
							setStatus(PlaylistStatus.FRESH);
							// AudioService is told about the playlist before onHandleIntent sends
							// the PLAYLIST_LOADED broadcast.
							AudioService.onPlaylistLoaded(loadedPlaylist);
						} else {
							// Stale playlist
							setStatus(PlaylistStatus.STALE);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_LOADING);
					}
				}
			} catch (FileNotFoundException e) {
				// The playlist file does not exist
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return loadedPlaylist;
	}
	
	/** Returns the status of the PlaylistManager */
	static PlaylistStatus readStatus(ContextWrapper context) {
		// Stays UNKNOWN when no status has ever been stored. valueOf accepts only enum constant
		// names, which is all saveStatus writes.
		PlaylistStatus status = PlaylistStatus.UNKNOWN;			
		// This is the same preferences file that saveStatus writes, so code outside the service
		// sees the last status the worker thread committed.
		SharedPreferences sharedPreferences = context.getSharedPreferences(PLAYLIST_MANAGER_PREFS_NAME_ROOT, android.content.Context.MODE_PRIVATE);
		if ((sharedPreferences != null) && sharedPreferences.contains(PLAYLIST_MANAGER_PREFS_STATUS)) {
			status = PlaylistStatus.valueOf(sharedPreferences.getString(PLAYLIST_MANAGER_PREFS_STATUS, PlaylistStatus.UNKNOWN.name()));
		}				
		return status;
	}

	public static String getPrefix() {
		// The prefix is returned with a trailing dot, ready for a name to be appended.
		return PREFIX + ".";
	}

	static void setLoadedPlaylist(Playlist playlist) {
		loadedPlaylist = playlist;
	}
	
	/** Saves a playlist to file */
	private void savePlaylist(Playlist playlist, String filename) {
		// A null playlist, a null filename or an empty filename falls through to ERROR_SAVING and
		// an error broadcast.
		if ((playlist != null) && (filename != null) && !"".equals(filename)) {
			// Save the playlist
			setStatus(PlaylistStatus.SAVING);
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader == null) {
				return;
			}
			// Attempt to save the playlist to file
			try {
				loader.save(this, filename);
				// SAVED is stored before the broadcast, so receivers that call readStatus see
				// SAVED.
				setStatus(PlaylistStatus.SAVED);
				// Broadcast a message that the playlist was saved and include the filename
				broadcastPlaylistSaved(filename);
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Indicate that an error occurred saving
		setStatus(PlaylistStatus.ERROR_SAVING);
		// The broadcast carries ERROR_SAVING, because broadcastError reads the status field set
		// just above.
		broadcastError(filename, null);
	}
	
	/** Sets the current status of the PlaylistManager */
	private void setStatus(PlaylistStatus status) {
		// Save in memory
		this.status = status;
		// Save the status in the shared preferences
		saveStatus(PLAYLIST_MANAGER_PREFS_STATUS, status);
	}
	
	/** Broadcast using the broadcast manager an intent indicating that the playlist was saved
	 * including the filename
	 */
	private void broadcastPlaylistSaved(String filename) {
		// Create the intent
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		// Broadcast the intent
		broadcastManager.sendBroadcast(intent);
	}
	
	/** Saves a status string for a key in the shared preferences for this service */
	private void saveStatus(String key, PlaylistStatus status) {
		// Get an editor for the shared preferences file
		SharedPreferences sharedPreferences = getSharedPreferences(PLAYLIST_MANAGER_PREFS_NAME_ROOT, android.content.Context.MODE_PRIVATE);
		if (sharedPreferences != null) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				// commit writes synchronously, so readStatus on another thread sees the new value
				// once this returns.
				editor.commit();
			}
		}
	}
		
	/** Broadcast using the broadcast manager an intent indicating that an error 
	 * of some type occurred
	 */
	private void broadcastError(String filename, String playlistId) {
		// Create the intent
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status extra is whatever setStatus last stored, so callers must set the status
		// before broadcasting.
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		// Broadcast the intent
		broadcastManager.sendBroadcast(intent);
	}

	
	public Audioplayer_1595925960_822bc1b8c6_PlaylistManager() {
		// IntentService names its worker thread with this string and handles queued intents one at
		// a time on it.
		super(PLAYLIST_MANAGER_NAME);
	}

	/** Returns the Playlist loaded and/or expanded by the PlaylistManager */
	static Playlist getLoadedPlaylist() {
		return loadedPlaylist;
	}
	
	/** Returns true if this PlaylistManager is expanding the playlist */
	static boolean isExpanding(ContextWrapper context) {
		return (readStatus(context) == PlaylistStatus.EXPANDING);
	}
	
	/** Returns true if the specified PlaylistManager service is busy loading a playlist */
	static boolean isBusyLoading(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		// EXPANDING counts as busy loading as well, since the expand works on the loaded playlist.
		return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
	}
	
	/** Returns true if the specified PlaylistManager service is busy saving a playlist */
	static boolean isBusySaving(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		// EXPANDING also counts as busy saving, because an expand may be followed by a save on the
		// same thread.
		return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Obtain a reference to the singleton BroadcastManager
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy() {
		// While saving, the loader is left alone so the file write can finish. The expander is
		// cancelled whatever the status.
		if ((status != PlaylistStatus.SAVING)) {
			// Cancel the loader, if active
			if ((loader != null) && (loader.isRunning() || loader.isPending())) {
				loader.cancelState = Playlist.PlaylistLoader.CancelState.CANCELLED;
			}
		}
		// Cancel the expander, if active
		if ((expander != null) && (expander.isRunning() || expander.isPending())) {
			expander.cancel();
		}
		super.onDestroy();
	}
				
	@Override
	protected void onHandleIntent(Intent intent) {
		// Handle the intent
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// Load a playlist
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Default maximum age is one day
				long maxAgeMilliseconds = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
				if ((filename == null) || "".equals(filename)) {
					// Invalid local filename
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}
				Playlist loadedPlaylist = loadPlaylist(filename, maxAgeMilliseconds);
				// If neither the service, the loader nor the expander was cancelled, notify that the load was done
				if (!cancelled && ((loader == null) || !loader.isCancelled()) && ((expander == null) || !expander.isCancelled())) {
					if (loadedPlaylist != null) {
						// Broadcast a message that a playlist was loaded
						if (loadedPlaylist != null) {
							Intent loadedIntent = new Intent();
							loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
							loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Save a static copy of the playlist in the PlaylistManager
							Audioplayer_1595925960_822bc1b8c6_PlaylistManager.loadedPlaylist = loadedPlaylist;
							loadedIntent.putExtra(EXTRA_FILENAME, filename);
							loadedIntent.putExtra(EXTRA_PLAYLIST_ID, loadedPlaylist.id);
							broadcastManager.sendBroadcast(loadedIntent);
						}
					} else {
						// Indicate that the playlist was not loaded
						Intent notLoadedintent = new Intent();
						notLoadedintent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						notLoadedintent.addCategory(Intent.CATEGORY_DEFAULT);
						// Receivers learn the reason from the status: STALE, NOT_FOUND or
						// ERROR_LOADING.
						notLoadedintent.putExtra(EXTRA_STATUS, status.name());
						notLoadedintent.putExtra(EXTRA_FILENAME, filename);
						broadcastManager.sendBroadcast(notLoadedintent);
					}
					return;
				}
				// Indicate that the load was canceled
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(filename, null);
				return;
			}
			if (ACTION_EXPAND.equals(action)) {
				// Expand the components of a playlist
				setStatus(PlaylistStatus.EXPANDING);
				// Expanding works on the playlist from the last successful load, expand or
				// setLoadedPlaylist. With none, ERROR_EXPANDING is broadcast without a playlist
				// id.
				Playlist playlist = Audioplayer_1595925960_822bc1b8c6_PlaylistManager.loadedPlaylist;
				if (playlist != null) {
					// Save the playlist ID in case there is an error
					String playlistId = playlist.id;
					// Get the arguments for the expander
					int audioFilesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int audioTitlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId  = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A save needs a non-empty filename and the extra set to true. A null filename
					// passes this test, and savePlaylist then reports ERROR_SAVING.
					boolean saveAfterLoading = (!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
					Playlist expandedPlaylist = null;
					// Expand the playlist
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						return;
					} else if (playlist != null) {
						// Fetch resources needed by PlaylistExpander to load the playlist
						Resources resources = getResources();
						if (resources != null) {
							// Create an expander to load the tracks
							expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
							if (expander != null) {
								// Obtain the files and titles that describe the tracks to expand
								String[] audioFiles = resources.getStringArray(audioFilesResId);
								String[] audioTitles = resources.getStringArray(audioTitlesResId);
								String[] audioDescriptions = resources.getStringArray(descriptionsResId);
								String[] audioTrackTypes = resources.getStringArray(trackTypesResId);
								// Copy the properties of the playlist to the expander
								expander.description = playlist.description;
								expander.imageUrl = playlist.imageUrl;
								expander.category = playlist.category;
								expander.sourceUrl = playlist.sourceUrl;
								// Load the playlist
								expandedPlaylist = expander.expand(audioFiles, audioTitles, audioDescriptions, audioTrackTypes).build();
							}
						}
					}
					// If the expander was cancelled, indicate that the expand was canceled
					if ((expander != null) && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
						return;
					}
					// Notify that the expand was done
					if (expandedPlaylist != null) {
						// Update status
						setStatus(PlaylistStatus.EXPANDED);
						AudioService.onPlaylistExpanded(expandedPlaylist);
						// Broadcast a message that a playlist was expanded
						if (expandedPlaylist != null) {
							Intent expandedIntent = new Intent();
							expandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Save a static copy of the playlist in the PlaylistManager
							Audioplayer_1595925960_822bc1b8c6_PlaylistManager.loadedPlaylist = expandedPlaylist;
							expandedIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
							broadcastManager.sendBroadcast(expandedIntent);
						}
						// If saveAfterLoading is true, save the expanded playlist to file
						if (saveAfterLoading) {
							// The save runs on the same worker thread after the EXPANDED
							// broadcast, so the status moves on from EXPANDED to SAVING and then
							// SAVED or ERROR_SAVING.
							savePlaylist(expandedPlaylist, filename);
						}
					} else {
						// Send a message that the expand failed
						// Update status
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
					return;
				}
				// No playlist to expand
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
				return;
			}
			if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				Playlist playlist = Audioplayer_1595925960_822bc1b8c6_PlaylistManager.loadedPlaylist;
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist, filename);
				return;
			}
			if (ACTION_CANCEL.equals(action)) {
				// Cancelling is handled in onStartCommand
				return;
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Handle the intent
		if (intent != null) {
			String action = intent.getAction();
			// If a cancel action is turning off the service, cancel
			if (ACTION_CANCEL.equals(action)) {
				// This runs on the main thread while onHandleIntent may be busy, so the flags let
				// the running job see the cancel.
				cancelled = true;
				if (loader != null) {
					loader.cancelState = Playlist.PlaylistLoader.CancelState.CANCELLED;
				}
				// Cancel the expander
				if (expander != null) {
					expander.cancel();
				}
				// Stop the service
				stopSelf();
				// super still queues the cancel intent for onHandleIntent, which ignores it.
				return super.onStartCommand(intent, flags, startId);
			} else {
				return super.onStartCommand(intent, flags, startId);
			}
			// Call the default super class implementation which forwards the intent to 
			// onHandleIntent on the worker thread
		} else {
			return super.onStartCommand(intent, flags, startId);
		}
	}
	
}
