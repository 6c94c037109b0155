/*
 * Runs playlist load, expand and save requests as an IntentService, so requests are handled one at
 * a time on a single worker thread, while cancel requests are caught on the main thread in
 * onStartCommand. Each step records a PlaylistStatus both in a field and in private shared
 * preferences, which the static query methods read from any context. Results go out as local
 * broadcasts carrying the filename, playlist id or status name. The current playlist lives in a
 * static field: a successful load or expand replaces it, expand starts from it, and save writes it
 * out.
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

public class PlaylistManager extends IntentService {
	/**
	 * Each action string selects a branch in onHandleIntent; ACTION_CANCEL does its work earlier,
	 * in onStartCommand.
	 */
	public static final String ACTION_LOAD = "com.SelvoTro.Audioplayer_1595925948_4d63c6d738.PlaylistManager.action.LOAD";
	public static final String ACTION_SAVE = "com.SelvoTro.Audioplayer_1595925948_4d63c6d738.PlaylistManager.action.SAVE";
	public static final String ACTION_EXPAND = "com.SelvoTro.Audioplayer_1595925948_4d63c6d738.PlaylistManager.action.EXPAND";
	public static final String ACTION_CANCEL = "com.SelvoTro.Audioplayer_1595925948_4d63c6d738.PlaylistManager.action.CANCEL";
	
	public static final String EXTRA_FILENAME = "com.SelvoTro.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_FILES_RES_ID = "com.SelvoTro.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.SelvoTro.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.SelvoTro.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.SelvoTro.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_PLAYLIST_ID = "com.SelvoTro.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.SelvoTro.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.SelvoTro.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_STATUS = "com.SelvoTro.PlaylistManager.extra.STATUS";
	
	/**
	 * These are sent only through LocalBroadcastManager, so a receiver must be registered with it
	 * to see them.
	 */
	public static final String BROADCAST_PLAYLIST_LOADED = "com.SelvoTro.Audioplayer_1595925948_4d63c6d738.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.SelvoTro.Audioplayer_1595925948_4d63c6d738.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = "com.SelvoTro.Audioplayer_1595925948_4d63c6d738.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED = "com.SelvoTro.Audioplayer_1595925948_4d63c6d738.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_ERROR = "com.SelvoTro.Audioplayer_1595925948_4d63c6d738.PlaylistManager.broadcast.ERROR";
	
	/**
	 * Status is kept in this private preferences file under SP_KEY_STATUS, so getStatus can read
	 * it from any ContextWrapper without reaching a service instance.
	 */
	private static final String SP_NAME = "com.SelvoTro.Audioplayer_1595925948_4d63c6d738.PlaylistManager";
	private static final String SP_KEY_STATUS = "STATUS";
	
	/**
	 * Matches the start of every ACTION_ and BROADCAST_ string, but not the EXTRA_ keys, which use
	 * a shorter prefix.
	 */
	public static String getPrefix() {
		return "com.SelvoTro.Audioplayer_1595925948_4d63c6d738.PlaylistManager.";
	}
	
	/**
	 * Volatile because onStartCommand and onDestroy run on the main thread and read these fields
	 * while onHandleIntent writes them on the worker thread.
	 */
	private volatile PlaylistStatus m_status = PlaylistStatus.UNKNOWN;
	/**
	 * Once set, nothing here clears it, so later load and expand requests handled by the same
	 * instance also report cancellation.
	 */
	private volatile boolean m_isCancelled;
	private volatile Playlist.PlaylistLoader m_loader;
	private volatile Playlist.PlaylistExpander m_expander;
	private LocalBroadcastManager m_broadcastManager;
	/**
	 * Static, so the current playlist outlives one service instance and is shared with
	 * setCurrentPlaylist and getCurrentPlaylist callers.
	 */
	private static Playlist m_playlist;
	
	public PlaylistManager() {
		super("Audioplayer_1595925948_4d63c6d738_PlaylistManager");
	}
	
	static void setCurrentPlaylist(Playlist p) {
		m_playlist = p;
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper cw) {
		boolean value = false;
		
		// Reads the persisted status rather than m_status, so the answer holds even when no
		// service instance is running.
		PlaylistStatus status = getStatus(cw);
		if (status != null) {
			value = (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
		}
		
		return value;
	}
	
	static boolean isExpanding(ContextWrapper cw) {
		boolean value = false;
		
		PlaylistStatus status = getStatus(cw);
		if (status != null) {
			value = (status == PlaylistStatus.EXPANDING);
		}
		
		return value;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper cw) {
		boolean value = false;
		
		PlaylistStatus status = getStatus(cw);
		if (status != null) {
			value = (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
		}
		
		return value;
	}
	
	/**
	 * Returns UNKNOWN when the key was never written; a stored string that is not a PlaylistStatus
	 * constant makes valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus getStatus(ContextWrapper cw) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences sp = cw.getSharedPreferences(PlaylistManager.SP_NAME, MODE_PRIVATE);
		if (sp != null && sp.contains(SP_KEY_STATUS)) {
			status = PlaylistStatus.valueOf(sp.getString(PlaylistManager.SP_KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		
		return status;
	}
	
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// loadPlaylist treats any maxAgeMs of 0 or less as accepting every timestamp, so this
		// request never ends STALE.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, (long)0); // No maximum age.
		return intent;
	}
	
	static Playlist getCurrentPlaylist() {
		return m_playlist;
	}
	
	/**
	 * A null playlist or a null or empty filename skips the write and goes straight to
	 * ERROR_SAVING with an error broadcast. An IOException from save does the same after printing
	 * its stack trace.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		boolean isSaved = false;
		if (playlist != null && filename != null && !"".equals(filename)) {
			// SAVING is set before the write so that onDestroy, which checks for SAVING, leaves
			// this loader uncancelled.
			this.setStatus(PlaylistStatus.SAVING);
			
			// Kept in m_loader so a cancel request arriving in onStartCommand can mark it
			// cancelled.
			m_loader = new Playlist.PlaylistLoader(playlist);
			if (m_loader == null) {
				return;
			}
			try {
				m_loader.save(this, filename);
				isSaved = true;
				this.setStatus(PlaylistStatus.SAVED);
				this.broadcastPlaylistSaved(filename);
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}
		if (!isSaved) {
			this.setStatus(PlaylistStatus.ERROR_SAVING);
			this.broadcastError(filename, null);
		}
	}
	
	/**
	 * Returns a playlist only when the file is fresh; every other outcome returns null with the
	 * reason left in the status. If the loader is cancelled or reports an error without throwing,
	 * the status becomes ERROR_LOADING, and the caller turns a cancelled load into CANCELLED_LOADING.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMs) {
		Playlist playlist = null;
		
		m_loader = new Playlist.PlaylistLoader();
		if (m_loader != null) {
			try {
				// Determine if the file is "fresh", "stale", or "not found".
				long now = System.currentTimeMillis();
				m_loader.load(this, filename);
				
				if (!m_loader.isCancelled() && !m_loader.hasFailed()) {
					long age = now - m_loader.timestamp;
					// For example, with the 24-hour default of 86400000 ms, a file stamped 3 hours
					// ago gives an age of 10800000 and is FRESH, while one stamped 30 hours ago is
					// STALE. A timestamp later than now gives a negative age and is STALE unless
					// maxAgeMs is 0 or less.
					if (maxAgeMs <= 0 || (age >= 0 && age <= maxAgeMs)) {
						playlist = m_loader.getPlaylist(this);
						this.setStatus(PlaylistStatus.FRESH);
						
						// Store new playlist in memory.
						AudioService.onPlaylistLoaded(playlist);
					} else {
						// The stale file was read, but its playlist is dropped, so the caller
						// broadcasts NOT_LOADED with status STALE.
						this.setStatus(PlaylistStatus.STALE);
					}
				} else {
					this.setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException fnfe) {
				// This catch must stay ahead of the IOException catch, because
				// FileNotFoundException is a subclass and would otherwise be caught as a general
				// load error.
				this.setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ioe) {
				ioe.printStackTrace();
				this.setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return playlist;
	}
	
	/**
	 * broadcastError and the NOT_LOADED broadcast read m_status, so setStatus must run before
	 * either is sent.
	 */
	private void setStatus(PlaylistStatus status) {
		m_status = status;
		putStatus(SP_KEY_STATUS, status);
	}
	
	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		m_broadcastManager.sendBroadcast(intent);
	}
	
	private void putStatus(String key, PlaylistStatus status) {
		SharedPreferences sp = this.getSharedPreferences(SP_NAME, MODE_PRIVATE);
		if (sp != null) {
			SharedPreferences.Editor editor = sp.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				// commit writes synchronously, so getStatus sees the new value as soon as
				// setStatus returns.
				editor.commit();
			}
		}
	}
	
	/**
	 * The filename and playlist id extras are added only when non-null; the status extra is always
	 * present.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, m_status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		m_broadcastManager.sendBroadcast(intent);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		// Every broadcast goes through this manager, so none can be sent before onCreate has run.
		m_broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy() {
		// A save in progress is left to finish, while a pending or running load or expansion is
		// cancelled.
		if (m_status != PlaylistStatus.SAVING) {
			if (m_loader != null && (m_loader.isPending() || m_loader.isRunning())) {
				m_loader.cancelState = Playlist.PlaylistLoader.CancelState.CANCELLED;
			}
		}
		
		if (m_expander != null && (m_expander.isPending() || m_expander.isRunning())) {
			m_expander.cancel();
		}
		
		super.onDestroy();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			// Cancelling here reaches a job already running on the worker thread; onHandleIntent
			// would see ACTION_CANCEL only after that job ends. The intent is still passed to
			// super, and its branch in onHandleIntent does nothing.
			if (ACTION_CANCEL.equals(action)) {
				m_isCancelled = true;
				if (m_loader != null) {
					m_loader.cancelState = Playlist.PlaylistLoader.CancelState.CANCELLED;
				}
				if (m_expander != null) {
					m_expander.cancel();
				}
				this.stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				this.setStatus(PlaylistStatus.LOADING);
				
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// The 24-hour default applies only when the extra is absent; createLoadIntent
				// always sets 0.
				final long maxAgeMs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000); // Default = 24 hours
				
				if (filename != null && !"".equals(filename)) {
					Playlist playlist = this.loadPlaylist(filename, maxAgeMs);
					// A cancel from any of three sources turns the outcome into CANCELLED_LOADING,
					// even when a fresh playlist was loaded and already handed to AudioService.
					if (!m_isCancelled && !(m_loader != null && m_loader.isCancelled()) && !(m_expander != null && m_expander.isCancelled())) {
						if (playlist != null) {
							Intent targetedIntent = new Intent();
							targetedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
							targetedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// m_playlist changes only on a successful load, so a failed or stale
							// load keeps the previous current playlist.
							m_playlist = playlist;
							targetedIntent.putExtra(EXTRA_FILENAME, filename);
							targetedIntent.putExtra(EXTRA_PLAYLIST_ID, m_playlist.id);
							m_broadcastManager.sendBroadcast(targetedIntent);
						} else {
							Intent targetedIntent = new Intent();
							targetedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							targetedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Here the status is STALE, NOT_FOUND or ERROR_LOADING, as set by
							// loadPlaylist.
							targetedIntent.putExtra(EXTRA_STATUS, m_status.name());
							targetedIntent.putExtra(EXTRA_FILENAME, filename);
							m_broadcastManager.sendBroadcast(targetedIntent);
						}
					} else {
						// Loading was cancelled.
						this.setStatus(PlaylistStatus.CANCELLED_LOADING);
						this.broadcastError(filename, null);
					}
				} else {
					this.setStatus(PlaylistStatus.ERROR_LOADING);
					this.broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				this.setStatus(PlaylistStatus.EXPANDING);
				
				Playlist current = m_playlist;
				if (current != null) {
					Playlist playlist = null;
					// The id is taken before expanding so that error broadcasts name the playlist
					// the expansion started from.
					String id = current.id;
					
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					
					// A null filename passes this check, so with the flag set a save is tried and
					// savePlaylist reports ERROR_SAVING.
					final boolean trySave = (!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
					
					// A cancel received before this point stops the expansion before any resources
					// are read.
					if (m_isCancelled) {
						this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						this.broadcastError(null, current.id);
						return;
					} else {
						Resources res = this.getResources();
						if (res != null) {
							m_expander = new Playlist.PlaylistExpander(current.id, current.name);
							if (m_expander != null) {
								String[] files = res.getStringArray(filesResId);
								String[] titles = res.getStringArray(titlesResId);
								String[] descriptions = res.getStringArray(descriptionsResId);
								String[] trackTypes = res.getStringArray(trackTypesResId);
								m_expander.title = current.title;
								m_expander.author = current.author;
								m_expander.description = current.description;
								m_expander.version = current.version;
								playlist = m_expander.expand(files, titles, descriptions, trackTypes).build();
							}
						}
					}
					
					// A cancelled expander wins over a built playlist, so a result finished after
					// cancellation is not published.
					if (m_expander != null && m_expander.isCancelled()) {
						this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						this.broadcastError(null, id);
					} else {
						if (playlist != null) {
							// AudioService gets the expanded playlist before the broadcast, and
							// m_playlist is replaced just before the broadcast is sent.
							this.setStatus(PlaylistStatus.EXPANDED);
							
							AudioService.onPlaylistExpanded(playlist);
							
							if (playlist != null) {
								Intent targetedIntent = new Intent();
								targetedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
								targetedIntent.addCategory(Intent.CATEGORY_DEFAULT);
								m_playlist = playlist;
								targetedIntent.putExtra(EXTRA_PLAYLIST_ID, m_playlist.id);
								m_broadcastManager.sendBroadcast(targetedIntent);
							}
							
							// Saving comes after the EXPANDED broadcast and overwrites that status
							// with SAVED or ERROR_SAVING.
							if (trySave) {
								// Save the expanded playlist.
								this.savePlaylist(playlist, filename);
							}
						} else {
							this.setStatus(PlaylistStatus.ERROR_EXPANDING);
							this.broadcastError(null, id);
						}
					}
				} else {
					// With no current playlist there is nothing to expand, so the error carries
					// neither filename nor id.
					this.setStatus(PlaylistStatus.ERROR_EXPANDING);
					this.broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				// Saves whatever the static current playlist is; savePlaylist sets SAVING again
				// and handles a null playlist or filename as an error.
				this.setStatus(PlaylistStatus.SAVING);
				
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				this.savePlaylist(m_playlist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// Handled in onStartCommand().
			}
		}
	}

}
