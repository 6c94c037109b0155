/*
 * Handles LOAD, EXPAND, SAVE and CANCEL intents for the playlist of the
 * Audioplayer_1595925950_dc8b815043 screen. onStartCommand reacts to CANCEL at once on the main
 * thread, and every intent is then queued for onHandleIntent. LOAD reads a file through
 * Playlist.PlaylistLoader and publishes the result in the static sharedPlaylist. EXPAND rebuilds
 * sharedPlaylist from four string-array resources through Playlist.PlaylistExpander and may chain
 * into a save, while SAVE writes sharedPlaylist out. Each step stores its status through setStatus
 * before broadcasting, so a receiver that polls getStatus sees a status at least as new as the
 * broadcast.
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
 * Background worker that loads, expands and saves the shared playlist one intent at a time,
 * reports each outcome by local broadcast and stores its status in preferences so other components
 * can poll it.
 */
public class Audioplayer_1595925950_dc8b815043_PlaylistManager extends IntentService {
	private static final String PACKAGE_PREFIX = "com.SelvoTro.";
	/**
	 * Ends with a dot so the names below join cleanly, making BASE_PACKAGE_PREFIX
	 * "com.SelvoTro.Audioplayer_1595925950_dc8b815043.".
	 */
	private static final String PARENT_PACKAGE_NAME = "Audioplayer_1595925950_dc8b815043.";
	private static final String BASE_PACKAGE_PREFIX = PACKAGE_PREFIX +
											   		  PARENT_PACKAGE_NAME;
	private static final String APP_PACKAGE_PREFIX = BASE_PACKAGE_PREFIX +
													 "PlaylistManager.";
	/**
	 * The same prefix without the trailing dot, so the status file is
	 * "com.SelvoTro.Audioplayer_1595925950_dc8b815043.PlaylistManager".
	 */
	private static final String PREFERENCES_NAME = BASE_PACKAGE_PREFIX +
												   "PlaylistManager";
	private static final String ACTION_PREFIX = APP_PACKAGE_PREFIX + "action.";
	/**
	 * For example, ACTION_LOAD is
	 * "com.SelvoTro.Audioplayer_1595925950_dc8b815043.PlaylistManager.action.LOAD". Senders must
	 * use exactly these strings, because onHandleIntent matches them with equals.
	 */
	private static final String ACTION_LOAD = ACTION_PREFIX +
												   "LOAD";
	private static final String ACTION_EXPAND = ACTION_PREFIX +
											   "EXPAND";
	private static final String ACTION_SAVE = ACTION_PREFIX +
											 "SAVE";
	private static final String ACTION_CANCEL = ACTION_PREFIX +
											   "CANCEL";
	private static final String BROADCAST_PREFIX = APP_PACKAGE_PREFIX + "broadcast.";
	private static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX +
														  "PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX +
															"PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX +
														"PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX +
												   "PLAYLIST_SAVED";
	/**
	 * Sent for every failure and cancellation alike; receivers tell them apart by the EXTRA_STATUS
	 * value.
	 */
	private static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";
	// Extras use a shorter prefix than actions and broadcasts.
	private static final String EXTRA_PREFIX = PACKAGE_PREFIX + "PlaylistManager.extra.";
	/**
	 * With the shorter prefix, names such as "com.SelvoTro.PlaylistManager.extra.FILENAME" do not
	 * mention this screen.
	 */
	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX +
												    "DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
	private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
	private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
	private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
	/**
	 * The key under which the status name is stored in PREFERENCES_NAME; getStatus and saveStatus
	 * must both use it.
	 */
	private static final String STATE_STATUS = "STATUS";
	/**
	 * Assigned in onCreate, and every broadcast method dereferences it.
	 */
	private LocalBroadcastManager localBroadcastManager;
	/**
	 * These fields are written on the worker thread in onHandleIntent and read or changed on the
	 * main thread in onStartCommand and onDestroy.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Each load or save replaces the loader and each expand replaces the expander, so CANCEL and
	 * onDestroy reach only the most recent one.
	 */
	private volatile Playlist.PlaylistLoader playlistLoader;
	private volatile Playlist.PlaylistExpander playlistExpander;
	/**
	 * Static, so the playlist outlives any one service instance and getCurrentPlaylist can read it
	 * from elsewhere.
	 */
	private static Playlist sharedPlaylist;
	/**
	 * Set only by a CANCEL intent and never cleared, so any later load or expand handled by this
	 * instance reports cancellation.
	 */
	private volatile boolean cancelled;
	
	public Audioplayer_1595925950_dc8b815043_PlaylistManager() {
		// Names the worker thread that IntentService runs onHandleIntent on.
		super("Audioplayer_1595925950_dc8b815043_PlaylistManager");
	}
	
	/**
	 * A maximum age of 0 turns off the staleness check, so the stored playlist loads however old
	 * it is. An intent without this extra uses the 24-hour default instead.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		// The explicit class sends the intent only to this service, and ACTION_LOAD selects the
		// load branch in onHandleIntent.
		Intent intent = new Intent(ACTION_LOAD, null, context,
								   Audioplayer_1595925950_dc8b815043_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	/**
	 * Returns null when the file is stale, missing or unreadable, and status records which. A
	 * cancelled or failed header read also returns null but leaves status as the caller set it.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMilliseconds) {
		Playlist playlist = null;
		
		// A fresh loader on every call, stored in the field so that CANCEL in onStartCommand or
		// onDestroy can mark it cancelled while load runs.
		playlistLoader = new Playlist.PlaylistLoader();
		if (playlistLoader != null) {
			try {
				// Taken before the header is read, so age is measured from when loading started.
				long fileTimestamp = System.currentTimeMillis();
				// A missing file throws FileNotFoundException, caught below as NOT_FOUND; any
				// other IOException becomes ERROR_LOADING.
				playlistLoader.load(this, filename);
				if (playlistLoader.isCancelled() || playlistLoader.hasFailed()) {
					// A cancelled or failed load stores ERROR_LOADING here, and onHandleIntent
					// then replaces it with CANCELLED_LOADING when a cancellation flag is set.
					setStatus(PlaylistStatus.ERROR_LOADING);
					return playlist;
				} else {
					// A positive maximum age rejects playlists saved too long ago or in the future.
					long millisecondsElapsed = fileTimestamp - playlistLoader.timestamp;
					// For example, with the 24-hour default of 86,400,000 ms, a header written
					// 90,000,000 ms earlier is rejected.
					if (maxAgeMilliseconds > 0L &&
						(millisecondsElapsed < 0L ||
						 millisecondsElapsed > maxAgeMilliseconds)) {
						setStatus(PlaylistStatus.STALE);
						return playlist;
					} else {
						// Reached only when the age test passes or is turned off, and the status
						// becomes FRESH.
						playlist = playlistLoader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						// AudioService is told at once, before onHandleIntent checks for
						// cancellation and before sharedPlaylist is set.
						AudioService.onPlaylistLoaded(playlist);
					}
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
	 * Reads the stored status, so it works without a running service. Returns UNKNOWN if nothing
	 * has been stored yet.
	 */
	static PlaylistStatus getStatus(ContextWrapper cw) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences preferences = cw.getSharedPreferences(PREFERENCES_NAME,
															  	MODE_PRIVATE);
		if (preferences != null) {
			if (preferences.contains(STATE_STATUS)) {
				// valueOf throws IllegalArgumentException if the stored text is not a constant
				// name; saveStatus only ever stores name() values.
				status = PlaylistStatus.valueOf(
										preferences.getString(STATE_STATUS,
																		 PlaylistStatus.UNKNOWN.name()
															 ));
			}
		}
		return status;
	}
	
	public static String getActionPrefix() {
		// Ends with a dot, so callers can append action or broadcast suffixes directly.
		return(APP_PACKAGE_PREFIX);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		// The instance is process-wide, so broadcasts reach only receivers registered in this
		// app's process.
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	/**
	 * A save in progress keeps running so the file write is not interrupted. A read or an
	 * expansion is cancelled.
	 */
	@Override
	public void onDestroy() {
		// Reads the volatile fields on the main thread while the worker may still be using them.
		if (status != PlaylistStatus.SAVING &&
			playlistLoader != null) {
			if (playlistLoader.isRunning() || playlistLoader.isPending()) {
				// The loader is stopped by setting its cancelState directly, the same way
				// onStartCommand does.
				playlistLoader.cancelState = Playlist.PlaylistLoader.CancelState.CANCELLED;
			}
		}
		if (playlistExpander != null) {
			if (playlistExpander.isPending() || playlistExpander.isRunning()) {
				playlistExpander.cancel();
			}
		}
		super.onDestroy();
	}

	static void setCurrentPlaylist(Playlist playlist) {
		// A plain static write with no status change or broadcast; any EXPAND or SAVE handled
		// later uses this playlist.
		sharedPlaylist = playlist;
	}
	
	static Playlist getCurrentPlaylist() {
		return(sharedPlaylist);
	}
	
	/**
	 * Every change is written through so getStatus and the is... helpers see it from other
	 * components.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		// The field and the stored copy change together, so broadcasts and getStatus report the
		// same value.
		saveStatus(STATE_STATUS, status);
	}
	
	/**
	 * A null playlist, or a null or empty filename, goes straight to ERROR_SAVING with an error
	 * broadcast. So does a write that throws.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null &&
			filename != null &&
			!"".equals(filename)) {
			// SAVING is stored before the loader is created, because onDestroy leaves the loader
			// running only while the status is SAVING.
			setStatus(PlaylistStatus.SAVING);
			// Wraps the playlist for writing and replaces the field, so an earlier load's loader
			// can no longer be reached for cancellation.
			playlistLoader = new Playlist.PlaylistLoader(playlist);
			if (playlistLoader == null) {
				return;
			}
			try {
				playlistLoader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				// Sent only after SAVED has been stored.
				broadcastPlaylistSaved(filename);
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		// The filename may be null on this path, and broadcastError then leaves that extra out.
		broadcastError(filename, null);
	}
	
	private void broadcastPlaylistSaved(String filename) {
		Intent loadedIntent = new Intent();
		loadedIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
		loadedIntent.putExtra(EXTRA_FILENAME, filename);
		localBroadcastManager.sendBroadcast(loadedIntent);
	}
	
	private void broadcastError(String filename, String playlistId) {
		Intent errorIntent = new Intent();
		errorIntent.setAction(BROADCAST_ERROR);
		errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status is read at send time, so callers store the failing status first.
		errorIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			errorIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			errorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		localBroadcastManager.sendBroadcast(errorIntent);
	}
	
	/**
	 * commit() writes synchronously, so the stored status is current before the next broadcast
	 * goes out.
	 */
	private void saveStatus(String key, PlaylistStatus value) {
		SharedPreferences sharedPref = getSharedPreferences(PREFERENCES_NAME,
														    MODE_PRIVATE);
		if (sharedPref != null) {
			SharedPreferences.Editor editor = sharedPref.edit();
			if (editor != null) {
				editor.putString(key, value.name());
				editor.commit();
			}
		}
	}
	
	/**
	 * These helpers read the stored status, not the field of a running instance.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper cw) {
		PlaylistStatus status = getStatus(cw);
		// Both helpers count EXPANDING, since an expand can end with a save.
		return status == PlaylistStatus.LOADING ||
			   status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper cw) {
		PlaylistStatus status = getStatus(cw);
		return status == PlaylistStatus.SAVING ||
			   status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isExpanding(ContextWrapper cw) {
		PlaylistStatus status = getStatus(cw);
		return status == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * Runs on the worker thread, one intent at a time. CANCEL is acted on in onStartCommand, which
	 * runs on the main thread while this may still be busy.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		// A null intent does nothing and leaves the status unchanged.
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// LOADING is stored before the filename is checked, so a bad filename still moves
				// from LOADING to ERROR_LOADING.
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// 24L*60L*60L*1000L = 86,400,000 ms. It is used only when the extra is absent.
				long maxAgeMilliseconds = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
															  24L*60L*60L*1000L);
				Playlist playlist = null;
				if (filename != null &&
					!"".equals(filename)) {
					// loadPlaylist has stored FRESH, STALE, NOT_FOUND or ERROR_LOADING by the time
					// it returns.
					playlist = loadPlaylist(filename, maxAgeMilliseconds);
					// Cancellation is checked even when a playlist came back, so a cancelled load
					// never publishes one.
					if (cancelled ||
						(playlistLoader != null &&
						 playlistLoader.isCancelled()) ||
						(playlistExpander != null &&
						 playlistExpander.isCancelled())) {
						// For a playlist that did load, AudioService has already been told, but
						// sharedPlaylist keeps its old value.
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else {
						if (playlist != null) {
							if (playlist != null) {
								Intent loadedIntent = new Intent();
								loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
								loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
	
								// Published before the broadcast so receivers calling
								// getCurrentPlaylist see the new playlist.
								sharedPlaylist = playlist;
								
								loadedIntent.putExtra(EXTRA_FILENAME, filename);
								loadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
								localBroadcastManager.sendBroadcast(loadedIntent);
							}
						} else {
							Intent notLoadedIntent = new Intent();
							notLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Carries the status loadPlaylist left, such as STALE or NOT_FOUND, so
							// receivers can tell why nothing loaded.
							notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
							notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
							
							localBroadcastManager.sendBroadcast(notLoadedIntent);
						}
					}
				} else {
					// A null or empty filename is a load error.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// A local copy, so a setCurrentPlaylist call during the expansion does not change
				// the source.
				Playlist currentPlaylist = sharedPlaylist;
				if (currentPlaylist != null) {
					Resources res = null;
					// Kept so error broadcasts name the source playlist even after sharedPlaylist
					// is replaced.
					String sourcePlaylistId = currentPlaylist.id;
					// Each resource ID defaults to 0 when its extra is absent. getStringArray
					// throws for an ID that does not resolve, so callers supply all four.
					int filenamesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String saveFilename = intent.getStringExtra(EXTRA_FILENAME);
					// A missing filename passes this test, so a requested save then fails in
					// savePlaylist with ERROR_SAVING.
					boolean saveAfterExpanding =  !"".equals(saveFilename) &&
												  intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					
					Playlist playlist = null;
					// The flag is checked once, before any work; a CANCEL that arrives during
					// expand is caught through the expander's isCancelled below.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, currentPlaylist.id);
						return;
					} else {
						if (currentPlaylist != null) {
							res = getResources();
							if (res != null) {
								// The expanded playlist keeps the source id and title, and the
								// lines below copy its other metadata.
								playlistExpander = new Playlist.PlaylistExpander(currentPlaylist.id,
																				 currentPlaylist.name);
								if (playlistExpander != null) {
									// The arrays go to expand in the order filenames, titles,
									// descriptions, track types, the same order the screen's
									// playlistArrays lists them.
									String[] filenames = res.getStringArray(filenamesResId);
									String[] titles = res.getStringArray(titlesResId);
									String[] descriptions = res.getStringArray(descriptionsResId);
									String[] trackTypes = res.getStringArray(trackTypesResId);
									playlistExpander.author = currentPlaylist.author;
									playlistExpander.artwork = currentPlaylist.artwork;
									playlistExpander.description = currentPlaylist.description;
									playlistExpander.category = currentPlaylist.category;
									// build() returns the finished playlist; a null result leads
									// to ERROR_EXPANDING below.
									playlist = playlistExpander.expand(filenames, titles,
													   descriptions, trackTypes).build();
								}
							}
						}
					}
					// The expander's own flag catches a CANCEL that arrived while expand ran; the
					// built playlist is then dropped and sharedPlaylist is kept.
					if (playlistExpander != null &&
						playlistExpander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, sourcePlaylistId);
					} else {
						if (playlist != null) {
							// EXPANDED is stored and AudioService told before sharedPlaylist is
							// replaced and the broadcast goes out.
							setStatus(PlaylistStatus.EXPANDED);
							AudioService.onPlaylistExpanded(playlist);
							if (playlist != null) {
								Intent expandedIntent = new Intent();
								expandedIntent.setAction(
											BROADCAST_PLAYLIST_EXPANDED);
								expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
								
								// Replaced before the broadcast and before any save, so receivers
								// see the expanded playlist.
								sharedPlaylist = playlist;
								
								expandedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
								localBroadcastManager.sendBroadcast(expandedIntent);
							}
							// The save runs only after the expanded broadcast, so listeners get
							// EXPANDED before SAVED or an error.
							if (saveAfterExpanding) {
								// savePlaylist moves the status to SAVING, then to SAVED or
								// ERROR_SAVING, and sends its own broadcast.
								savePlaylist(playlist, saveFilename);
							}
						} else {
							// Reached when no playlist was built, for example when getResources
							// returned null.
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, sourcePlaylistId);
						}
					}
				} else {
					// Expanding needs a loaded shared playlist.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				// On the normal path SAVING is stored here and again inside savePlaylist; with no
				// shared playlist or no filename, savePlaylist goes straight to ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				// Saves whatever sharedPlaylist holds now, whether it came from LOAD, EXPAND or
				// setCurrentPlaylist.
				savePlaylist(sharedPlaylist,
							 intent.getStringExtra(EXTRA_FILENAME));
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancellation is handled in onStartCommand.
			}
		}
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {
		// Runs on the main thread as each intent arrives, so a CANCEL takes effect while an
		// earlier request is still inside onHandleIntent.
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				// Every later LOAD or EXPAND handled by this instance sees the flag and reports
				// cancellation.
				cancelled = true;
				if (playlistLoader != null) {
					// Marks whatever loader and expander the fields hold, which may belong to
					// requests that have already finished.
					playlistLoader.cancelState = Playlist.PlaylistLoader.CancelState.CANCELLED;
				}
				if (playlistExpander != null) {
					playlistExpander.cancel();
				}
				// Asks the service to stop. When it is destroyed, onDestroy repeats the
				// cancellation for a loader or expander that is still pending or running, except
				// for a loader while the status is SAVING.
				stopSelf();
			}
		}
		// Every intent, CANCEL included, is still queued for onHandleIntent.
		return super.onStartCommand(intent, flags, startId);
	}

}
