/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread,
 * and keeps the latest result in a static current playlist that other components read through
 * getCurrentPlaylist. Each request writes its progress through setStatus, which also persists it
 * in SharedPreferences, so static helpers such as isLoading can query it from any Context without
 * a service instance. Results are announced through LocalBroadcastManager with actions built on
 * actionPrefix, and loaded or expanded playlists are also handed to AudioService. A CANCEL intent
 * is intercepted in onStartCommand on the main thread, where it flags the running loader or
 * expander and stops the service. EXPAND works on whatever playlist the last LOAD or
 * setCurrentPlaylist left, and can be followed by a save.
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

public class Audioplayer_1595925954_09f8a85537_PlaylistManager extends IntentService {
	
	
	/* Holds the current Playlist object. Static, so it is shared by every
	 * instance of this service and by the callers that read it.
	 */
	private static Playlist currentPlaylist;
	
	/**
	 * Written on the worker thread and read in onStartCommand and onDestroy on the main thread,
	 * hence volatile; the same field holds the loader for both loading and saving.
	 */
	private volatile Playlist.PlaylistLoader loader;
	
	private volatile Playlist.PlaylistExpander expander;
	
	private LocalBroadcastManager broadcastManager;
	
	/**
	 * Set by a CANCEL intent in onStartCommand; LOAD checks it after loading and EXPAND checks it
	 * before expanding.
	 */
	private volatile boolean cancelled;
	
	/**
	 * In-memory copy of the last status; setStatus keeps it in step with the value stored in
	 * SharedPreferences.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	
	public Audioplayer_1595925954_09f8a85537_PlaylistManager() {
		super("Audioplayer_1595925954_09f8a85537_PlaylistManager");
	}
	
	/**
	 * Builds a LOAD request with a max age of 0, which makes loadPlaylist skip the staleness
	 * check; the larger default in onHandleIntent applies only when this extra is absent.
	 */
	static Intent loadIntent(Context context, String filename) {
		Intent intent = new Intent(actionPrefix() + "action.LOAD", null, context,
				Audioplayer_1595925954_09f8a85537_PlaylistManager.class);
		intent.putExtra("com.SelvoTro.PlaylistManager.extra.FILENAME", filename);
		intent.putExtra("com.SelvoTro.PlaylistManager.extra.MAX_AGE_MILLISECS", 
				0l);
		return intent;
	}
	
	/**
	 * Returns null when the file is stale, missing or unreadable, or when the loader was cancelled
	 * or failed. The status shows which of the first three happened; the last two set
	 * ERROR_LOADING, which onHandleIntent turns into CANCELLED_LOADING on a cancel.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		
		Playlist playlist = null;
		
		loader = new Playlist.PlaylistLoader();
		
		if (loader != null) {
			
			try {
				long loadStartedTime =
						System.currentTimeMillis();
				loader.load(
						this,
						filename);
				if (!loader.isCancelled() &&
					!loader.hasFailed()) {
					// Age is measured from the start of this load back to the saved timestamp. For
					// example, maxAge 5000 and a timestamp 6000 ms earlier give age 6000 and
					// STALE; a timestamp in the future gives a negative age and is STALE as well.
					long age = loadStartedTime - loader.timestamp;
					if (maxAge > 0 &&
							(age < 0 || age > maxAge)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = loader.getPlaylist(
								this);
						setStatus(PlaylistStatus.FRESH);
						// AudioService is told about the playlist before onHandleIntent broadcasts
						// PLAYLIST_LOADED.
						AudioService.onPlaylistLoaded(playlist);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
			catch (FileNotFoundException ex) {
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
	 * Lets callers without the service instance read the persisted status; returns UNKNOWN when no
	 * status has ever been stored.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = 
				PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(
				"com.SelvoTro.Audioplayer_1595925954_09f8a85537.PlaylistManager", MODE_PRIVATE);
		if (prefs != null) {
			if (prefs.contains("STATUS")) {
				status = PlaylistStatus.valueOf(prefs.getString(
					"STATUS", status.name()));
			}
		}
		return status;
	}
	
	public static String actionPrefix() {
		return
				"com.SelvoTro.Audioplayer_1595925954_09f8a85537.PlaylistManager.";
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	private void savePlaylist(Playlist playlist, String filename) {
		
		boolean failure = false;
		
		// A null playlist, or a null or empty filename, falls through to ERROR_SAVING and an error
		// broadcast that carries the filename as given.
		if (playlist != null && filename != null && !"".equals(filename)) {
		
			setStatus(PlaylistStatus.SAVING);
			
			// The loader field now holds a loader wrapping the playlist to save, so onDestroy and
			// onStartCommand reach the saver through the same field.
			loader = new Playlist.PlaylistLoader(playlist);
			
			if (loader != null) {
				try {
					loader.save(
							this,
							filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastSaved(filename);
				}
				catch (IOException e) {
					e.printStackTrace();
					failure = true;
				}
			} else {
				return;
			}
			
		} else {
			failure = true;
		}
		if (failure) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename,
					null);
		}
	}
	
	/**
	 * Each status change is committed synchronously, so readStatus in other components sees it at
	 * once.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		persistStatus("STATUS", status);
	}
	
	private void broadcastSaved(String filename) {
		Intent i = new Intent();
		i.setAction(
				actionPrefix() +
				"broadcast." +
				"PLAYLIST_SAVED");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("com.SelvoTro.PlaylistManager.extra.FILENAME",
				filename);
		broadcastManager.sendBroadcast(i);
	}
	
	private void persistStatus(String key, PlaylistStatus value) {
		SharedPreferences prefs = getSharedPreferences(
				"com.SelvoTro.Audioplayer_1595925954_09f8a85537.PlaylistManager",
				MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, value.name());
				editor.commit();
			}
		}
	}
	
	private void broadcastError(String filename, String playlistId) {
		Intent i = new Intent();
		i.setAction(
				actionPrefix() +
				"broadcast." +
				"ERROR");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		// The status name tells receivers which failure occurred, so setStatus must run before
		// this broadcast for the right value to be sent.
		i.putExtra("com.SelvoTro.PlaylistManager.extra.STATUS",
				status.name());
		if (filename != null) {
			i.putExtra("com.SelvoTro.PlaylistManager.extra.FILENAME",
					filename);
		}
		if (playlistId != null) {
			i.putExtra("com.SelvoTro.PlaylistManager.extra.PLAYLIST_ID",
					playlistId);
		}
		broadcastManager.sendBroadcast(i);
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) ==
				PlaylistStatus.EXPANDING;
	}
	
	/**
	 * EXPANDING counts as loading too.
	 */
	static boolean isLoading(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING ||
				status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSaving(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING ||
				status == PlaylistStatus.EXPANDING;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy() {
		// Saving also uses the loader field, so the loader is left alone while the status is
		// SAVING and the save can finish.
		boolean saving = status == PlaylistStatus.SAVING;
		
		if (!saving && loader != null &&
				(loader.isRunning() ||
				loader.isPending())) {
			loader.cancelState = 
					Playlist.PlaylistLoader.CancelState.CANCELLED;
		}
		
		if (expander != null &&
				(expander.isRunning() ||
				expander.isPending())) {
			expander.cancel();
		}
		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		
		String action;
		
		if (intent != null) {
			action = intent.getAction();
			// Each branch sets a running status first, so a status query during the work sees
			// LOADING, EXPANDING or SAVING.
			if ((actionPrefix() + "action.LOAD").equals(
					action)) {
				
				setStatus(PlaylistStatus.LOADING);
				
				String
						filename =
								intent.getStringExtra(
										"com.SelvoTro.PlaylistManager.extra.FILENAME");
				
				long maxAge =
						intent.getLongExtra(
								"com.SelvoTro.PlaylistManager.extra.MAX_AGE_MILLISECS",
							86400000L);
				
				if (filename == null ||
						"".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					
					broadcastError(filename, null);
				}
				else {
				
					Playlist playlist = loadPlaylist(
							filename, maxAge);
					
					// A cancel takes precedence over any result: even a playlist that loaded
					// before the CANCEL arrived is reported as CANCELLED_LOADING and is not made
					// current.
					if (cancelled ||
							(loader != null &&
							loader.isCancelled()) ||
							(expander != null &&
							expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						
						broadcastError(filename, null);
					}
					else {
						if (playlist != null) {
						
							if (playlist != null) {
								Intent i = new Intent();
								i.setAction(
										actionPrefix() +
										"broadcast." +
										"PLAYLIST_LOADED");
								i.addCategory(Intent.CATEGORY_DEFAULT);
								// The current playlist is replaced before the broadcast, so
								// receivers that call getCurrentPlaylist see the new one.
								currentPlaylist = playlist;
								i.putExtra("com.SelvoTro.PlaylistManager.extra.FILENAME",
										filename);
								i.putExtra("com.SelvoTro.PlaylistManager.extra.PLAYLIST_ID",
										playlist.id);
								broadcastManager.sendBroadcast(i);
							}
						}
						else {
							// Reached when loadPlaylist returned null; the status then holds
							// STALE, NOT_FOUND or ERROR_LOADING, so receivers can tell these
							// apart.
							Intent i = new Intent();
							i.setAction(
									actionPrefix() +
									"broadcast." +
									"PLAYLIST_NOT_LOADED");
							i.addCategory(Intent.CATEGORY_DEFAULT);
							i.putExtra("com.SelvoTro.PlaylistManager.extra.STATUS",
									status.name());
							i.putExtra("com.SelvoTro.PlaylistManager.extra.FILENAME",
									filename);
							broadcastManager.sendBroadcast(i);
						}
					}
				}
			}
			else if ((actionPrefix() + "action.EXPAND").equals(
					action)) {
				
				setStatus(PlaylistStatus.EXPANDING);
				
				String playlistId = null;
				int filesResId = 0;
				int titlesResId = 0;
				int descsResId = 0;
				int trackTypesResId = 0;
				boolean saveAfter = false;
				String filename = null;
				
				Playlist playlist = null;
				Playlist expandedPlaylist = null;
				
				// Expansion always starts from the current playlist, so a LOAD or
				// setCurrentPlaylist must come first.
				playlist = currentPlaylist;
				if (playlist != null) {
					playlistId = playlist.id;
					filesResId = intent.getIntExtra(
							"com.SelvoTro.PlaylistManager.extra.FILES_RES_ID", 0);
					titlesResId = intent.getIntExtra(
							"com.SelvoTro.PlaylistManager.extra.TITLES_RES_ID", 0);
					descsResId = intent.getIntExtra(
							"com.SelvoTro.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					trackTypesResId = intent.getIntExtra(
							"com.SelvoTro.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					filename = intent.getStringExtra(
							"com.SelvoTro.PlaylistManager.extra.FILENAME");
					// An empty filename turns off saving after expansion; a null one still lets
					// the flag be read, and savePlaylist then reports ERROR_SAVING.
					if (!"".equals(filename)) {
						saveAfter = intent.getBooleanExtra(
								"com.SelvoTro.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
								false);
					}
				}
				
				if (playlist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					
					broadcastError(null, null);
				}
				else {
					// Checked before any resources are read, so a cancel that arrived earlier
					// skips the expansion entirely.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						
						broadcastError(null, playlist.id);
						return;
					}
					else if (playlist != null) {
						Resources resources =
								getResources();
						if (resources != null) {
							expander = 
									new Playlist.PlaylistExpander(
											playlist.id,
											playlist.name);
							if (expander != null) {
								String[] files =
										resources.getStringArray(filesResId);
								String[] titles =
										resources.getStringArray(titlesResId);
								String[] descs =
										resources.getStringArray(descsResId);
								String[] trackTypes =
										resources.getStringArray(trackTypesResId);
								
								// The playlist's attributes, options, flags and extras are carried
								// onto the expander before expand builds the new playlist.
								expander.attributes = 
										playlist.attributes;
								
								expander.options = 
										playlist.options;
								
								expander.flags = 
										playlist.flags;
								
								expander.extras = 
										playlist.extras;
								
								expandedPlaylist =
										expander.expand(
											files,
											titles,
											descs,
											trackTypes).build();
							}
						}
					}
					
					// A cancel during expansion wins over any built result, which is then
					// discarded.
					if ((expander != null &&
							expander.isCancelled())) {
						
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						
						broadcastError(null, playlistId);
					}
					else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						
						AudioService.onPlaylistExpanded(expandedPlaylist);
						
						if (expandedPlaylist != null) {
							Intent i = new Intent();
							i.setAction(
									actionPrefix() +
									"broadcast." +
									"PLAYLIST_EXPANDED");
							i.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = expandedPlaylist;
							i.putExtra("com.SelvoTro.PlaylistManager.extra.PLAYLIST_ID",
									expandedPlaylist.id);
							broadcastManager.sendBroadcast(i);
						}
						
						// The save runs only after the expanded playlist has become current and
						// been broadcast, and it reuses the loader field.
						if (saveAfter) {
							savePlaylist(expandedPlaylist, filename);
						}
					}
					else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						
						broadcastError(null, playlistId);
					}
				}
			}
			else if ((actionPrefix() + "action.SAVE").equals(
					action)) {
				
				// Set here too because savePlaylist sets SAVING only after its input checks pass.
				setStatus(PlaylistStatus.SAVING);
				
				savePlaylist(currentPlaylist,
						intent.getStringExtra(
								"com.SelvoTro.PlaylistManager.extra.FILENAME"));
			}
			else if ((actionPrefix() + "action.CANCEL").equals(
					action)) {
				// cancelling is handled in onStartCommand
			}
		}
	}

	/**
	 * IntentService handles intents one at a time on a worker thread, so a CANCEL queued there
	 * would run only after the current job; handling it here on the main thread lets it reach the
	 * loader or expander that is running now.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags,
	                          int startId) {
		if (intent != null) {
			String action = intent.getAction();
			if ((actionPrefix() + "action.CANCEL").equals(
					action)) {
				
				cancelled = true;
				
				if (loader != null) {
					loader.cancelState = 
							Playlist.PlaylistLoader.CancelState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				// Asking the service to stop leads to onDestroy, which repeats the cancel checks
				// on the loader and expander.
				stopSelf();
				
			}
		}
		// The CANCEL intent is still passed on, so it is queued and reaches onHandleIntent, where
		// it does nothing.
		return super.onStartCommand(intent, flags, startId);
	}
}
