/*
 * Runs playlist loading, expanding and saving as queued background work and reports each outcome
 * through local broadcasts. Intents built with the ACTION_ constants are handled one at a time by
 * onHandleIntent on the IntentService worker thread. Meanwhile onStartCommand, on the main thread,
 * intercepts ACTION_CANCEL to flag the running loader or expander, and the volatile fields carry
 * that flag between the two threads. The static currentPlaylist is set by a successful load or
 * expand and is the input that later expand and save requests work on. Each status change is also
 * written to SharedPreferences, so static helpers such as isLoadingOrExpanding can query progress
 * with only a context.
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
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audioplayer_1595925957_6592db8082_PlaylistManager extends IntentService {

	// -- private variables --
	private volatile Playlist.PlaylistLoader loader;
	/**
	 * Each request replaces the loader and expander, and savePlaylist also reuses the loader
	 * field, so a cancel reaches whichever object was created last.
	 */
	private volatile Playlist.PlaylistExpander expander;
	private LocalBroadcastManager broadcaster;

	/**
	 * Set by an ACTION_CANCEL handled on the main thread and read on the worker thread in
	 * onHandleIntent, hence volatile.
	 */
	private volatile boolean cancelled;
	/**
	 * In-memory copy of the status that setStatus also persists; broadcastError reports this
	 * value, so it has to be set before an error broadcast.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Static so it outlives one service instance: IntentService stops itself when its queue
	 * empties, and the next expand or save still needs the last playlist.
	 */
	private static Playlist currentPlaylist;
	

	// -- life-cycle methods --

	public Audioplayer_1595925957_6592db8082_PlaylistManager() {
		// The name passed to IntentService labels its worker thread.
		super("Audioplayer_1595925957_6592db8082_PlaylistManager");
	}


	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		//handle ACTION_CANCEL explicitly
		if (intent != null && ACTION_CANCEL.equals(intent.getAction()))
		{
			// This runs on the main thread while onHandleIntent may still be busy, so the flags go
			// straight onto the live loader and expander instead of waiting in the queue behind
			// the running request.
			cancelled = true;
			if (loader != null) loader.cancelState = Playlist.PlaylistLoader.CancelState.CANCELLED;
            if (expander != null) expander.cancel();
			this.stopSelf();
		}
		// The cancel intent is still handed to IntentService, which queues it; onHandleIntent does
		// nothing with it.
		return super.onStartCommand(intent, flags, startId);
	}


	@Override
	public void onCreate() {
		super.onCreate();
		// All outcome broadcasts go through this local broadcaster, so they reach only receivers
		// registered in this app process.
		broadcaster = LocalBroadcastManager.getInstance(this);
	}


	@Override
	public void onDestroy() {
        // While status is SAVING, the loader is the one created by savePlaylist, so it is not
        // marked cancelled.
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning())) {
            loader.cancelState = Playlist.PlaylistLoader.CancelState.CANCELLED;
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
		super.onDestroy();
	}

	
	// -- IntentService overrides --

	@Override
	protected void onHandleIntent(Intent intent) {
		// IntentService can pass a null intent, which is ignored here.
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				//load the playlist
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// A load intent without the max-age extra gets the 24-hour default, while
				// createLoadIntent sets 0.
				final long maxAgeMs = intent.getLongExtra(EXTRA_MAX_AGE_MS, DEFAULT_MAX_AGE_MS);
				if (filename != null && !"".equals(filename)) {
					Playlist playlist = loadPlaylist(filename, maxAgeMs);
					// A playlist is broadcast only if no cancel was recorded on the service, the
					// loader or the expander; otherwise the outcome is CANCELLED_LOADING.
					if (!cancelled && !((loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled()))) {
						if (playlist != null) {
							broadcastPlaylistLoaded(filename, playlist);
						} else {
							//send a broadcast to report failure
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Carries the reason set by loadPlaylist: STALE, NOT_FOUND or
							// ERROR_LOADING.
							broadcastIntent.putExtra(EXTRA_STATUS, this.status.name());
							broadcastIntent.putExtra(EXTRA_FILENAME, filename);
							broadcaster.sendBroadcast(broadcastIntent);
						}
					} else {
					    setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				} else {
					// A null or empty filename never reaches the loader; the error broadcast then
					// omits the filename if it is null.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}

			} else if (ACTION_EXPAND.equals(action)) {
				//expand the playlist
				setStatus(PlaylistStatus.EXPANDING);
				// Read once into a local so a concurrent setCurrentPlaylist cannot swap the
				// playlist midway through this request.
				final Playlist originalPlaylist = currentPlaylist;
				if (originalPlaylist != null) {
					Playlist playlist = null;
					// The id is kept for the error broadcasts sent after expansion.
					String playlistId = originalPlaylist.id;
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
	                final String filename = intent.getStringExtra(EXTRA_FILENAME);
	                // A null filename still passes this test; savePlaylist then rejects it and
	                // reports ERROR_SAVING.
	                boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, originalPlaylist.id);
						return;
					} else if (originalPlaylist != null) {
						Resources resources = getResources();
						if (null != resources) {
							// The new expander starts from the original's id and name and copies
							// its creator, info, annotation and image before expand receives the
							// four resource string arrays.
							expander = new Playlist.PlaylistExpander(originalPlaylist.id, originalPlaylist.name);
							if (expander != null) {
								String[] files = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionsResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);
								expander.creator = originalPlaylist.creator;
								expander.info = originalPlaylist.info;
								expander.annotation = originalPlaylist.annotation;
								expander.image = originalPlaylist.image;
								playlist = expander.expand(files, titles, descriptions, trackTypes).build();
							}
						}
					}
					// Cancellation is checked before the result, so a cancel during expand reports
					// CANCELLED_EXPANDING even if a playlist was built.
					if (expander != null && expander.isCancelled()) {
	                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// AudioService receives the expanded playlist. The broadcast below then
						// makes it current.
						AudioService.onPlaylistExpanded(playlist);
						// broadcastPlaylistExpanded also stores the playlist as currentPlaylist,
						// and the save comes after it, so the SAVED broadcast follows the EXPANDED
						// one.
						broadcastPlaylistExpanded(playlist);
	                    if (saveAfterExpanding) {
	                        savePlaylist(playlist, filename);
	                    }
					} else {
	                    setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					// No playlist was loaded or set, so there is nothing to expand and the error
					// carries neither filename nor id.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}

			} else if (ACTION_SAVE.equals(action)) {
				//save the playlist
                setStatus(PlaylistStatus.SAVING);
                // Saves whatever playlist is current; a null playlist or a missing filename ends
                // in ERROR_SAVING.
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
			} else if (ACTION_CANCEL.equals(action)) {
				//the onStartCommand method actually intercepts this action intent and
                //sets the field 'cancelled' which is then used after the playlist has
                //finished loading here in onHandleIntent
			}
		}
	}


	// -- helper methods --

	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		// Falls back to UNKNOWN when the key was never written; valueOf throws
		// IllegalArgumentException if the stored text is not a PlaylistStatus name.
		PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
		SharedPreferences preferences;
		preferences = contextWrapper.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		if (preferences != null && preferences.contains(STATUS)) {
			String status = preferences.getString(STATUS, PlaylistStatus.UNKNOWN.name());
			playlistStatus = PlaylistStatus.valueOf(status);
		}
		return playlistStatus;
	}

	
	private void setStatus(PlaylistStatus status) {
		this.status = status;
        // The field serves broadcasts from this instance, and the preference serves readStatus
        // callers elsewhere.
        writeStatus(STATUS, status);
	}


	private void writeStatus(String statusName, PlaylistStatus status) {
		SharedPreferences settings;
		settings = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString(statusName, status.name());
				// commit writes synchronously, so readStatus sees the new status as soon as
				// setStatus returns.
				editor.commit();
			}
		}
	}
	
	
	private Playlist loadPlaylist(String filename, long maxAgeMs) {
		Playlist playlist = null;
		// A new loader for each load keeps state from an earlier load or save from carrying over,
		// and storing it in the field lets onStartCommand cancel it.
		this.loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// The time is taken before loading, so the age is measured from when the request
				// started.
				long now = System.currentTimeMillis();
				loader.load(this, filename);
				if (!loader.isCancelled() && !loader.hasFailed()) {
					long ageMs = now - loader.timestamp;
					// With the default limit of 86,400,000 ms, a file timestamped 25 hours earlier
					// gives ageMs 90,000,000 and ends STALE. A maxAgeMs of 0 or less accepts any
					// age. A timestamp later than now gives a negative age, which is STALE
					// whenever a positive limit is set.
					if (maxAgeMs <= 0 || (ageMs >= 0 && ageMs <= maxAgeMs)) {
						playlist = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
						// AudioService gets the playlist here, before onHandleIntent broadcasts it
						// and makes it current.
						AudioService.onPlaylistLoaded(playlist);
					} else {
                        setStatus(PlaylistStatus.STALE);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
                // FileNotFoundException is a subclass of IOException, so it has to be caught first
                // to report NOT_FOUND rather than ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}


    private void savePlaylist(Playlist playlist, String filename) {
        boolean success = false;
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // The loader field now wraps the playlist being saved; onDestroy checks for SAVING so
            // that it leaves this loader uncancelled.
            this.loader = new Playlist.PlaylistLoader(playlist);
            if (loader != null) {
                try {
                    loader.save(this, filename);
                    success = true;
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached for a null playlist, a null or empty filename, or an IOException; the error
        // broadcast carries the filename only when it is not null.
        if (!success) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }


	private void broadcastError(final String filename, final String playlistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// Reports the status last set, so each caller sets the failure status before calling this.
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		if (playlistId != null) broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		broadcaster.sendBroadcast(broadcastIntent);		
	}
	

	private void broadcastPlaylistLoaded(final String filename, final Playlist playlist) {
		if (playlist != null) {
			Intent broadcastIntent = new Intent();
			broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // Stored before sending, so a receiver calling getCurrentPlaylist already gets the new
            // playlist.
            currentPlaylist = playlist;
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcaster.sendBroadcast(broadcastIntent);
		}
	}


	private void broadcastPlaylistExpanded(final Playlist playlist) {
		if (playlist != null) {
			Intent broadcastIntent = new Intent();
			broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // As with loading, the playlist becomes current before the broadcast goes out.
            currentPlaylist = playlist;
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcaster.sendBroadcast(broadcastIntent);
		}
	}

    private void broadcastPlaylistSaved(final String filename) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(broadcastIntent);
    }


	// -- class properties --

	static Playlist getCurrentPlaylist() { return currentPlaylist; }
	/**
	 * These read the preferences, not the field, so they work without a service instance; after a
	 * request finishes, the stored status keeps its last value, such as SAVED.
	 */
	static boolean isExpanding(ContextWrapper contextWrapper) { return (readStatus(contextWrapper) == PlaylistStatus.EXPANDING); }
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}
	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}


	/**
	 * Creates an intent that asks this service to load the given playlist file.
	 *
	 * @see IntentService
	 */
	static Intent createLoadIntent(Context context, String playlistFilename) {
		// A null data URI together with this class as the component makes an explicit intent for
		// this service.
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1595925957_6592db8082_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, playlistFilename);
		// a max age of 0 accepts the playlist file whatever its age
		intent.putExtra(EXTRA_MAX_AGE_MS, 0L);
		return intent;
	}


    public static String getPrefix() {return PREFIX; }


    /**
     * Replaces the playlist that later ACTION_EXPAND and ACTION_SAVE requests use.
     */
    static void setCurrentPlaylist(Playlist playlist) {currentPlaylist = playlist;}


	// -- public constants --

	final static String ACTION_LOAD = "com.SelvoTro.Audioplayer_1595925957_6592db8082.PlaylistManager.action.LOAD";
	static final String ACTION_EXPAND = "com.SelvoTro.Audioplayer_1595925957_6592db8082.PlaylistManager.action.EXPAND";
	final static String ACTION_SAVE = "com.SelvoTro.Audioplayer_1595925957_6592db8082.PlaylistManager.action.SAVE";
	final static String ACTION_CANCEL = "com.SelvoTro.Audioplayer_1595925957_6592db8082.PlaylistManager.action.CANCEL";

	static final String BROADCAST_PLAYLIST_LOADED = "com.SelvoTro.Audioplayer_1595925957_6592db8082.PlaylistManager.broadcast.PLAYLIST_LOADED";
	static final String BROADCAST_PLAYLIST_EXPANDED = "com.SelvoTro.Audioplayer_1595925957_6592db8082.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    static final String BROADCAST_PLAYLIST_SAVED = "com.SelvoTro.Audioplayer_1595925957_6592db8082.PlaylistManager.broadcast.PLAYLIST_SAVED";
    static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.SelvoTro.Audioplayer_1595925957_6592db8082.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	static final String BROADCAST_ERROR = "com.SelvoTro.Audioplayer_1595925957_6592db8082.PlaylistManager.broadcast.ERROR";

	/**
	 * Key under which the status name is stored in the PREFERENCES_NAME preferences.
	 */
	public static final String STATUS = "STATUS";
	
	private static final String EXTRA_FILENAME = "com.SelvoTro.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MS = "com.SelvoTro.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_FILES_RES_ID = "com.SelvoTro.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.SelvoTro.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.SelvoTro.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.SelvoTro.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.SelvoTro.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	private static final String EXTRA_STATUS = "com.SelvoTro.PlaylistManager.extra.STATUS";
	private static final String EXTRA_PLAYLIST_ID = "com.SelvoTro.PlaylistManager.extra.PLAYLIST_ID";

	private static final String PREFIX = "com.SelvoTro.Audioplayer_1595925957_6592db8082.PlaylistManager.";
	/**
	 * 1000 * 60 * 60 * 24 = 86,400,000 ms, computed in int and well within its range before
	 * widening to long.
	 */
	private static final long DEFAULT_MAX_AGE_MS = 1000 * 60 * 60 * 24; //24 hrs
	public static final String PREFERENCES_NAME = "com.SelvoTro.Audioplayer_1595925957_6592db8082.PlaylistManager";

}
