/*
 * Handles playlist load, expand and save requests one intent at a time on the IntentService worker
 * thread, and reports each outcome as a local broadcast carrying a file name, a playlist id or a
 * status name. Every step records a PlaylistStatus both in a volatile field and in private
 * SharedPreferences, so the static status checks can read progress from any Context without the
 * service instance. A loaded or expanded playlist goes into a static field shared with the rest of
 * the app. EXPAND works on whatever playlist is already held there, and SAVE writes that same
 * playlist. A CANCEL intent is caught in onStartCommand, ahead of the queue, and flags the active
 * loader and expander.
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

public class Audioplayer_1595925955_9352bb2928_PlaylistManager extends IntentService
{
	/**
	 * Key in the preferences file under which the status enum name() is stored.
	 */
	private static final String STATUS = "STATUS";

	private static final String PACKAGE = "com.SelvoTro.Audioplayer_1595925955_9352bb2928";
	private static final String PLAYLIST_MANAGER = "PlaylistManager";
	private static final String BROADCAST = ".broadcast.";
	private static final String ACTION = ".action.";
	/**
	 * Extra keys use their own base, so unlike the action and broadcast names they do not start
	 * with getActionPrefix().
	 */
	private static final String EXTRA = "com.SelvoTro.PlaylistManager.extra.";

	private static final String PLAYLISTMANAGER_PREFS = PACKAGE + '.' + PLAYLIST_MANAGER;
	/**
	 * Every action and broadcast name below starts with this prefix. For example, LOAD_ACTION is
	 * this prefix followed by "action.LOAD".
	 */
	private static final String PLAYLIST_MANAGER_ACTION_PREFIX = PACKAGE + '.' + PLAYLIST_MANAGER + '.';
	private static final String PLAYLIST_LOADED_BROADCAST_ACTION = PACKAGE + '.' + PLAYLIST_MANAGER + BROADCAST + "PLAYLIST_LOADED";
	private static final String PLAYLIST_NOT_LOADED_BROADCAST_ACTION = PACKAGE + '.' + PLAYLIST_MANAGER + BROADCAST + "PLAYLIST_NOT_LOADED";
	private static final String PLAYLIST_SAVED_BROADCAST_ACTION = PACKAGE + '.' + PLAYLIST_MANAGER + BROADCAST + "PLAYLIST_SAVED";
	private static final String PLAYLIST_EXPANDED_BROADCAST_ACTION = PACKAGE + '.' + PLAYLIST_MANAGER + BROADCAST + "PLAYLIST_EXPANDED";
	private static final String LOAD_ACTION = PACKAGE + '.' + PLAYLIST_MANAGER + ACTION + "LOAD";
	private static final String SAVE_ACTION = PACKAGE + '.' + PLAYLIST_MANAGER + ACTION + "SAVE";
	private static final String EXPAND_ACTION = PACKAGE + '.' + PLAYLIST_MANAGER + ACTION + "EXPAND";
	private static final String BROADCAST_ERROR = PACKAGE + '.' + PLAYLIST_MANAGER + BROADCAST + "ERROR";
	private static final String EXTRA_FILENAME = EXTRA + "FILENAME";
	private static final String EXTRA_STATUS = EXTRA + "STATUS";
	private static final String EXTRA_PLAYLIST_ID = EXTRA + "PLAYLIST_ID";
	private static final String EXTRA_FILES_RES_ID = EXTRA + "FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = EXTRA + "TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA + "DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA + "TRACK_TYPES_RES_ID";
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA + "MAX_AGE_MILLISECS";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA + "SAVE_AFTER_EXPANDING";
	private static final String CANCEL_ACTION = PACKAGE + '.' + PLAYLIST_MANAGER + ACTION + "CANCEL";


	/**
	 * Written on the worker thread and read by onDestroy on the main thread, hence volatile. Holds
	 * the last value given to setStatus.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set by onStartCommand on the main thread and read by the worker thread in onHandleIntent.
	 */
	private volatile boolean cancelled;
	/**
	 * Replaced by each load or save. onStartCommand and onDestroy flag whichever loader is current
	 * as cancelled.
	 */
	private volatile Playlist.PlaylistLoader playlistStorage;
	private volatile Playlist.PlaylistExpander playlistBuilder;
	private LocalBroadcastManager localBroadcastManager;

	/**
	 * Static, so it outlives a service instance. The shown code sets it only after a successful
	 * load or expand, or through setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist;

	public Audioplayer_1595925955_9352bb2928_PlaylistManager()
	{
		super("Audioplayer_1595925955_9352bb2928_PlaylistManager");
	}

	@Override
	public void onCreate()
	{
		super.onCreate();

		localBroadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy()
	{
		// A save in progress is left to finish. A pending or running loader is flagged cancelled
		// only when the status is not SAVING, while the expander is cancelled whatever the status.
		if (status != PlaylistStatus.SAVING)
		{
			if (playlistStorage != null)
			{
				if (playlistStorage.isPending() || playlistStorage.isRunning())
					playlistStorage.cancelState = Playlist.PlaylistLoader.CancelState.CANCELLED;
			}
		}

		if (playlistBuilder != null)
		{
			if (playlistBuilder.isPending() || playlistBuilder.isRunning())
				playlistBuilder.cancel();
		}

		super.onDestroy();
	}

	public static String	getActionPrefix()
	{
		return PLAYLIST_MANAGER_ACTION_PREFIX;
	}

	/**
	 * Callers start the service with this intent. Without the age extra, onHandleIntent would
	 * apply its one-day default instead.
	 */
	static Intent createLoadIntent(final Context context, final String loadedPlaylistName)
	{
		final Intent intent = new Intent(LOAD_ACTION, null, context, Audioplayer_1595925955_9352bb2928_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, loadedPlaylistName);
		// 0 disables the age check
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	static boolean			isExpanding(final ContextWrapper context)
	{
		return getStatus(context) == PlaylistStatus.EXPANDING;
	}

	/**
	 * EXPANDING counts as both loading and saving, so during an expand isLoading and isSaving both
	 * return true.
	 */
	static boolean				isLoading(final ContextWrapper context)
	{
		final PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean				isSaving(final ContextWrapper context)
	{
		final PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	/**
	 * A null playlist, a null or empty filename, or an IOException from save all end in
	 * ERROR_SAVING plus an error broadcast. Success sets SAVED and broadcasts PLAYLIST_SAVED with
	 * the filename.
	 */
	private void			savePlaylist(final Playlist playlist, final String savePlaylistFilename)
	{
		if (playlist != null && savePlaylistFilename != null && !"".equals(savePlaylistFilename))
		{
			setStatus(PlaylistStatus.SAVING);
			playlistStorage = new Playlist.PlaylistLoader(playlist);

			if (playlistStorage != null)
			{
				try
				{
					playlistStorage.save(this, savePlaylistFilename);
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(savePlaylistFilename);
					return;
				}
				catch (final IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(savePlaylistFilename, null);
	}

	/**
	 * The field is set first, then the value is persisted. commit writes synchronously, so a
	 * getStatus call made after this returns sees the new value.
	 */
	private void			setStatus(final PlaylistStatus status)
	{
		this.status = status;
		saveStatus(STATUS, status);
	}

	private void			broadcastPlaylistSaved(final String savedPlaylistFilename)
	{
		Intent intent = new Intent();
		intent.setAction(PLAYLIST_SAVED_BROADCAST_ACTION);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, savedPlaylistFilename);
		localBroadcastManager.sendBroadcast(intent);
	}

	/**
	 * Returns UNKNOWN when no status has been stored yet. Otherwise it maps the stored name() back
	 * through valueOf.
	 */
	static PlaylistStatus		getStatus(final ContextWrapper context)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences sharedPref = null;
		sharedPref = context.getSharedPreferences(PLAYLISTMANAGER_PREFS, MODE_PRIVATE);

		if (sharedPref != null)
			if (sharedPref.contains(STATUS))
				status = PlaylistStatus.valueOf(sharedPref.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
		return status;
	}

	private void		saveStatus(final String KEY, final PlaylistStatus playlistStatus)
	{
		SharedPreferences sharedPreferences = null;
		sharedPreferences = getSharedPreferences(PLAYLISTMANAGER_PREFS, MODE_PRIVATE);

		if (sharedPreferences != null)
		{
			final SharedPreferences.Editor editor = sharedPreferences.edit();
			if (editor == null)
				return;

			editor.putString(KEY, playlistStatus.name());
			editor.commit();
		}
	}

	static Playlist	getCurrentPlaylist()
	{
		return currentPlaylist;
	}

	static void setCurrentPlaylist(Playlist playlist)
	{
		currentPlaylist = playlist;
	}

	// Returns null if the stored playlist is older than maxDeltaTime (0 disables the check)
	private Playlist	loadPlaylist(final String loadedPlaylistName, final long maxDeltaTime)
	{
		// Each call makes a fresh loader that replaces any earlier one, and onStartCommand cancels
		// whichever one is current.
		playlistStorage = new Playlist.PlaylistLoader();
		if (playlistStorage != null)
		{
			Playlist playlist = null;

			try
			{
				// The clock is read before loading, so the age is measured from the start of the
				// request rather than after the file is read.
				long startLoadTime = System.currentTimeMillis();

				playlistStorage.load(this, loadedPlaylistName);

				// A cancelled or empty loader returns null with ERROR_LOADING, which the caller
				// turns into CANCELLED_LOADING on a cancel.
				if (playlistStorage.isCancelled() || playlistStorage.hasFailed())
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					return null;
				}

				// Age is the start time minus the loader's timestamp. With maxDeltaTime 86400000,
				// a timestamp 90000000 ms before the start gives STALE, and so does a timestamp
				// after the start (negative age).
				final long deltaTimeDays = startLoadTime - playlistStorage.timestamp;

				if (maxDeltaTime > 0 && (deltaTimeDays < 0 || deltaTimeDays > maxDeltaTime))
				{
					setStatus(PlaylistStatus.STALE);
					return null;
				}
				playlist = playlistStorage.getPlaylist(this);
				// FRESH is set before AudioService is told, so its callback already sees the new
				// status.
				setStatus(PlaylistStatus.FRESH);

				AudioService.onPlaylistLoaded(playlist);
			}
			catch (final FileNotFoundException e)
			{
				// FileNotFoundException is a subclass of IOException, so it has to be caught first
				// to get NOT_FOUND rather than ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (final IOException e)
			{
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
			// Still null unless the load reached FRESH.
			return playlist;
		}
		return null;
	}

	@Override
	protected void		onHandleIntent(final Intent intent)
	{
		// IntentService hands each intent in turn to this one worker thread, so load, expand and
		// save never overlap.
		if (intent != null)
		{
			final String action = intent.getAction();
			String loadedPlaylistName;
			Playlist playlist;
			long maxDeltaTime;
			String savePlaylistFilename;
			int audioSourcesResId;
			int titlesResId;
			int descriptionsResId;
			int trackTypesResId;
			Playlist currPlaylist;
			boolean saveAfterExpanding;
			final String NO_SAVE = "";

			if (LOAD_ACTION.equals(action))
			{
				// LOADING is set before the name is checked, so a missing name still goes LOADING
				// then ERROR_LOADING.
				setStatus(PlaylistStatus.LOADING);
				loadedPlaylistName = intent.getStringExtra(EXTRA_FILENAME);
				// defaults to one day
				maxDeltaTime = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);

				if (loadedPlaylistName == null || "".equals(loadedPlaylistName))
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(loadedPlaylistName, null);
					return;
				}

				playlist = loadPlaylist(loadedPlaylistName, maxDeltaTime);

				// Cancellation is checked before the null result. A cancelled load therefore sends
				// the error broadcast with CANCELLED_LOADING instead of PLAYLIST_NOT_LOADED.
				if (cancelled || playlistStorage != null && playlistStorage.isCancelled() || playlistBuilder != null && playlistBuilder.isCancelled())
				{
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(loadedPlaylistName, null);
					return;
				}

				if (playlist == null)
				{
					final Intent loadedOrNotIntent = new Intent();
					loadedOrNotIntent.setAction(PLAYLIST_NOT_LOADED_BROADCAST_ACTION);
					loadedOrNotIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// The status name lets receivers tell STALE, NOT_FOUND and ERROR_LOADING
					// apart.
					loadedOrNotIntent.putExtra(EXTRA_STATUS, status.name());
					loadedOrNotIntent.putExtra(EXTRA_FILENAME, loadedPlaylistName);
					localBroadcastManager.sendBroadcast(loadedOrNotIntent);
					return;
				}

				if (playlist != null)
				{
					final Intent loadedIntent = new Intent();
					loadedIntent.setAction(PLAYLIST_LOADED_BROADCAST_ACTION);
					loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// The current playlist is set before the broadcast goes out, so a receiver
					// calling getCurrentPlaylist gets the new one.
					setCurrentPlaylist(playlist);
					loadedIntent.putExtra(EXTRA_FILENAME, loadedPlaylistName);
					loadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
					localBroadcastManager.sendBroadcast(loadedIntent);

					return;
				}
			}
			else if (EXPAND_ACTION.equals(action))
			{
				// Expanding needs a current playlist. Without one it ends with ERROR_EXPANDING and
				// an error broadcast that has neither filename nor id.
				setStatus(PlaylistStatus.EXPANDING);

				playlist = null;
				final String playlistId;

				currPlaylist = getCurrentPlaylist();
				if (currPlaylist != null)
					playlistId = currPlaylist.id;
				else
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}

				// All four ids must name string-array resources, because the 0 default is not a
				// valid resource id.
				audioSourcesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				savePlaylistFilename = intent.getStringExtra(EXTRA_FILENAME);
				// Saving needs the flag to be true and the filename not to be the empty string. A
				// null filename still requests a save, which savePlaylist then turns into
				// ERROR_SAVING.
				saveAfterExpanding = !NO_SAVE.equals(savePlaylistFilename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

				// a cancelled expansion ends here
				if (cancelled)
				{
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
					return;
				}
				else
				{
					final Resources resources = getResources();
					if (resources != null)
					{
						// The expander takes the current playlist's id, name, title, loop,
						// encoding and expandBeyondMaxTracks settings, so the expanded playlist
						// keeps the same id.
						playlistBuilder = new Playlist.PlaylistExpander(currPlaylist.id, currPlaylist.name);
						if (playlistBuilder != null)
						{
							final String[] audioSources = resources.getStringArray(audioSourcesResId);
							final String[] titles = resources.getStringArray(titlesResId);
							final String[] descriptions = resources.getStringArray(descriptionsResId);
							final String[] trackTypes = resources.getStringArray(trackTypesResId);

							playlistBuilder.title = currPlaylist.title;
							playlistBuilder.loopPlaylist = currPlaylist.loopPlaylist;
							playlistBuilder.encoding = currPlaylist.encoding;
							playlistBuilder.expandBeyondMaxTracks = currPlaylist.expandBeyondMaxTracks;
							playlist = playlistBuilder.expand(audioSources, titles, descriptions, trackTypes).build();
						}
					}
				}
				// A cancel that arrives during expand is checked before the result is used, so a
				// partly built playlist is never published.
				if (playlistBuilder != null && playlistBuilder.isCancelled())
				{
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);

					return;
				}
				else if (playlist != null)
				{
					// The order is: EXPANDED is set, AudioService is told, the current playlist is
					// replaced and broadcast, and then an optional save runs. A failed save sets
					// ERROR_SAVING after the expanded broadcast has already gone out.
					setStatus(PlaylistStatus.EXPANDED);
					AudioService.onPlaylistExpanded(playlist);

					if (playlist != null)
					{
						final Intent expandedIntent = new Intent();
						expandedIntent.setAction(PLAYLIST_EXPANDED_BROADCAST_ACTION);
						expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
						setCurrentPlaylist(playlist);
						expandedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
						localBroadcastManager.sendBroadcast(expandedIntent);
					}

					if (saveAfterExpanding)
						savePlaylist(playlist, savePlaylistFilename);
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);

					return;
				}
			}
			else if (SAVE_ACTION.equals(action))
			{
				// savePlaylist sets SAVING again itself and saves the static current playlist. A
				// null playlist ends in ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(getCurrentPlaylist(), intent.getStringExtra(EXTRA_FILENAME));

				return;
			}
			// cancelling is handled in onStartCommand
			else if (CANCEL_ACTION.equals(action))
			;
		}
	}

	/**
	 * Runs on the main thread before the intent is queued, so the cancel flags take effect while
	 * another intent is still being handled. The CANCEL intent is still passed to super and
	 * reaches onHandleIntent, which does nothing with it.
	 */
	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId)
	{
		if (intent == null || !CANCEL_ACTION.equals(intent.getAction()))
		{
			return super.onStartCommand(intent, flags, startId);
		}
		else
		{
			cancelled = true;
			if (playlistStorage != null)
				playlistStorage.cancelState = Playlist.PlaylistLoader.CancelState.CANCELLED;
			if (playlistBuilder != null)
				playlistBuilder.cancel();

			stopSelf();
			return super.onStartCommand(intent, flags, startId);
		}
	}

	/**
	 * Carries the current status name so receivers can tell which failure happened. Filename and
	 * id are added only when non-null.
	 */
	private void			broadcastError(final String filename, final String playlistId)
	{
		final Intent errorIntent = new Intent();
		errorIntent.setAction(BROADCAST_ERROR);
		errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		errorIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null)
			errorIntent.putExtra(EXTRA_FILENAME, filename);
		if (playlistId != null)
			errorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		localBroadcastManager.sendBroadcast(errorIntent);
	}
}
