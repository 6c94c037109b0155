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

/** Loads, saves and expands track lists (on a background thread).
 Communication back to the calling activity is done using intent broadcasts.
 **/
public class Audioplayer_1595925958_660e2b1e7c_PlaylistManager extends IntentService {

  /** Action to broadcast when the playlist has been loaded. */
  private static final String PLAYLIST_LOADED = "broadcast.PLAYLIST_LOADED";
  /** Action to broadcast when the playlist was not loaded. */
  private static final String PLAYLIST_NOT_LOADED = "broadcast.PLAYLIST_NOT_LOADED";
  /** Action to broadcast when the playlist has been saved. */
  private static final String PLAYLIST_SAVED = "broadcast.PLAYLIST_SAVED";
  /** Action to broadcast when the playlist has been expanded. */
  private static final String PLAYLIST_EXPANDED = "broadcast.PLAYLIST_EXPANDED";
  /** Action to broadcast when an operation failed or was cancelled. */
  private static final String ERROR = "broadcast.ERROR";

  /** Receiving action to load a playlist. */
  private static final String ACTION_LOAD =
    "com.SelvoTro.Audioplayer_1595925958_660e2b1e7c.PlaylistManager.action.LOAD";
  /** Receiving action to save a playlist. */
  private static final String ACTION_SAVE =
    "com.SelvoTro.Audioplayer_1595925958_660e2b1e7c.PlaylistManager.action.SAVE";
  /** Receiving action to expand a playlist. */
  private static final String ACTION_EXPAND =
    "com.SelvoTro.Audioplayer_1595925958_660e2b1e7c.PlaylistManager.action.EXPAND";
  /** Receiving action to cancel the current playlist operation. */
  private static final String ACTION_CANCEL =
    "com.SelvoTro.Audioplayer_1595925958_660e2b1e7c.PlaylistManager.action.CANCEL";

  /** Name of the file to load or to save to, also sent with status and
      error broadcasts.
      **/
  private static final String EXTRA_FILENAME =
    "com.SelvoTro.PlaylistManager.extra.FILENAME";
  /** The maximum file age for this playlist in milliseconds.
      A value of 0 or less disables the age check.
      **/
  private static final String EXTRA_MAX_AGE_MILLISECS =
    "com.SelvoTro.PlaylistManager.extra.MAX_AGE_MILLISECS";

  /** Resource id of the names of files. */
  private static final String EXTRA_FILES_RES_ID =
    "com.SelvoTro.PlaylistManager.extra.FILES_RES_ID";
  /** Resource id of the titles of files. */
  private static final String EXTRA_TITLES_RES_ID =
    "com.SelvoTro.PlaylistManager.extra.TITLES_RES_ID";
  /** Resource id of the descriptions of files. */
  private static final String EXTRA_DESCRIPTIONS_RES_ID =
    "com.SelvoTro.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
  /** Resource id of the track types. */
  private static final String EXTRA_TRACK_TYPES_RES_ID =
    "com.SelvoTro.PlaylistManager.extra.TRACK_TYPES_RES_ID";
  /** Whether the expanded playlist should be saved to the given filename
      right after being expanded.
      **/
  private static final String EXTRA_SAVE_AFTER_EXPANDING =
    "com.SelvoTro.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

  /** Name of the current PlaylistStatus, sent with error and not-loaded
      broadcasts.
      **/
  private static final String EXTRA_STATUS =
    "com.SelvoTro.PlaylistManager.extra.STATUS";
  /** Id of the playlist that was loaded or expanded, or for which an
      operation failed.
      **/
  private static final String EXTRA_PLAYLIST_ID =
    "com.SelvoTro.PlaylistManager.extra.PLAYLIST_ID";

  /** Shared preferences in which the status is kept so it can be read
      from other components.
      **/
  private static final String SHARED_PREFS =
      "com.SelvoTro.Audioplayer_1595925958_660e2b1e7c.PlaylistManager";

  /** The status of this service: as passed in broadcasts.
      It is also saved in the shared preferences.
      **/
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  /** Shared preferences key of the status. */
  private static final String STATUS = "STATUS";
  /** The playlist last loaded or expanded. */
  private static Playlist currentPlaylist = null;

  /**
   * Volatile because onStartCommand and onDestroy run on the main thread and cancel these while
   * onHandleIntent may still be using them on the worker thread.
   */
  private volatile Playlist.PlaylistLoader playlistLoader = null;
  private volatile Playlist.PlaylistExpander playlistExpander = null;
  /** Set once a CANCEL intent has been received. */
  private volatile boolean cancelled = false;

  private LocalBroadcastManager broadcastManager;

  public Audioplayer_1595925958_660e2b1e7c_PlaylistManager() {
    // The name is given to the worker thread on which onHandleIntent runs.
    super("Audioplayer_1595925958_660e2b1e7c_PlaylistManager");
  }

  /** Returns a load intent for the given filename, without a maximum file age.
  **/
  static Intent createLoadIntent(final Context context, final String filename) {
    // An explicit intent, so only this service receives it.
    final Intent loadIntent =
      new Intent(
        ACTION_LOAD, null, context, Audioplayer_1595925958_660e2b1e7c_PlaylistManager.class
      );
    loadIntent.putExtra(EXTRA_FILENAME, filename);
    // A maximum age of 0 turns off the age check in loadPlaylist, so any existing file is
    // accepted.
    final long maxAgeInMillisecs = 0;
    loadIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, maxAgeInMillisecs);
    return loadIntent;
  }

  /** Loads and returns the playlist whose name is specified by fileName.
      Returns null if the file is missing, too old or could not be read,
      and sets the status accordingly.
      **/
  private Playlist loadPlaylist(final String fileName, final long maxAgeMilliSecs) {
    Playlist playlist = null;
    playlistLoader = new Playlist.PlaylistLoader();
    if (playlistLoader != null) {
      try {
        // Taken before open so the age is measured from when the request was handled.
        final long currentTimeInMilliSecs = System.currentTimeMillis();
        playlistLoader.load(this, fileName);
        if (!playlistLoader.isCancelled() && !playlistLoader.hasFailed()) {
          /* If the maximum playlist age in milliseconds has been specified, check if
             the playlist's file age (in milliseconds) is greater than this.
             **/
          long fileAgeInMilliSecs = currentTimeInMilliSecs - playlistLoader.timestamp;
          // Example: with a one-day limit of 86,400,000 ms, a file written 25 hours ago is
          // 90,000,000 ms old and is reported STALE. A negative age, from a file time later than
          // now, also counts as too old, but only while the check is enabled.
          boolean isFileTooOld =
            (
              (maxAgeMilliSecs > 0) && ((fileAgeInMilliSecs < 0) || (fileAgeInMilliSecs > maxAgeMilliSecs))
            );
          if (!isFileTooOld) {
            playlist = playlistLoader.getPlaylist(this);
            setStatus(PlaylistStatus.FRESH);
            AudioService.onPlaylistLoaded(playlist);
          } else {
            setStatus(PlaylistStatus.STALE);
          }
        } else {
          setStatus(PlaylistStatus.ERROR_LOADING);
        }
      } catch (FileNotFoundException fnf) {
        // Must stay ahead of the IOException catch because FileNotFoundException is a subclass of
        // it. Otherwise a missing file would be reported as ERROR_LOADING.
        setStatus(PlaylistStatus.NOT_FOUND);
      } catch (IOException ioe) {
        ioe.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }
    return playlist;
  }

  /** Returns the status saved in the shared preferences. **/
  static PlaylistStatus getStatus(final ContextWrapper context) {
    // UNKNOWN is returned when no status has been saved yet.
    PlaylistStatus status = PlaylistStatus.UNKNOWN;
    final SharedPreferences sharedPrefs =
      context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
    if ((sharedPrefs != null) && sharedPrefs.contains(STATUS)) {
      // The saved text must be an existing PlaylistStatus name. valueOf throws if a constant is
      // renamed after a value was stored.
      status =
        PlaylistStatus.valueOf(
          sharedPrefs.getString(
            STATUS, PlaylistStatus.UNKNOWN.name()
          )
        );
      }
    return status;
  }

  /** Returns the prefix of this service's action names. **/
  public static String getActionPrefix() {
    // Every broadcast action is this prefix plus a short name, so receivers must register the full
    // prefixed action.
    return "com.SelvoTro.Audioplayer_1595925958_660e2b1e7c.PlaylistManager.";
  }

  /** Sets the current playlist. **/
  static void setCurrentPlaylist(final Playlist playlist) {
    // Static, so it is shared by every service instance and caller in the process.
    currentPlaylist = playlist;
  }

  /** Saves playlist to fileName, setting the status and broadcasting the
      result when done.
      **/
  private void savePlaylist(final Playlist playlist, final String fileName) {
    // Failures of any kind fall through to ERROR_SAVING at the end. This includes a null playlist,
    // a null or empty name, or an IOException.
    PlaylistStatus localStatus = PlaylistStatus.SAVING;
    if (
      (playlist != null) && (fileName != null) && !"".equals(fileName)
    ) {
      setStatus(PlaylistStatus.SAVING);
      playlistLoader = new Playlist.PlaylistLoader(playlist);
      if (playlistLoader != null) {
        try {
          playlistLoader.save(this, fileName);
          localStatus = PlaylistStatus.SAVED;
          setStatus(localStatus);
          broadcastPlaylistSaved(fileName);
          // Skips the error path below once the save has succeeded.
          return;
        } catch (IOException ioe) {
          ioe.printStackTrace();
        }
      }
    }
    localStatus = PlaylistStatus.ERROR_SAVING;
    setStatus(localStatus);
    broadcastError(fileName, null);
  }

  /** Sets the loading/saving/expanding status. **/
  private void setStatus(final PlaylistStatus localStatus) {
    // The field is set first because broadcastError and the not-loaded broadcast read it.
    // setStatus must therefore run before them.
    this.status = localStatus;
    saveStatus(STATUS, localStatus);
  }

  /** Broadcasts that a playlist has been saved. **/
  private void broadcastPlaylistSaved(final String filename) {
    Intent broadcastIntent =
      new Intent();
    broadcastIntent.setAction(getActionPrefix() + PLAYLIST_SAVED);
    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    broadcastIntent.putExtra(EXTRA_FILENAME, filename);
    broadcastManager.sendBroadcast(broadcastIntent);
  }

  /** Saves the status in the shared preferences. **/
  private void saveStatus(final String key, final PlaylistStatus status) {
    SharedPreferences sharedPrefs =
      getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
    if (sharedPrefs != null) {
      SharedPreferences.Editor editor = sharedPrefs.edit();
      if (editor != null) {
        editor.putString(key, status.name());
        // commit writes synchronously, so getStatus in other components sees the new value once
        // this returns. That is acceptable here because callers run on the worker thread.
        editor.commit();
      }
    }
  }

  /** Broadcasts an error with the current status. **/
  private void broadcastError(final String filename, final String playlistId) {
    Intent broadcastIntent = new Intent();
    broadcastIntent.setAction(getActionPrefix() + ERROR);
    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    // Sends the last status set, so callers set the error status before calling this.
    broadcastIntent.putExtra(EXTRA_STATUS, status.name());
    if (filename != null) {
      broadcastIntent.putExtra(EXTRA_FILENAME, filename);
    }
    if (playlistId != null) {
      broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
    }
    broadcastManager.sendBroadcast(broadcastIntent);
  }

  /** Returns any current playlist. **/
  static Playlist getCurrentPlaylist() {
    return currentPlaylist;
  }

  /** Returns true if the last saved status is EXPANDING. **/
  static boolean isExpanding(final ContextWrapper context) {
    PlaylistStatus status = getStatus(context);
    return (status == PlaylistStatus.EXPANDING);
  }

  /** Returns true if the last saved status is LOADING or EXPANDING. **/
  static boolean isLoadingOrExpanding(final ContextWrapper context) {
    PlaylistStatus status = getStatus(context);
    return (
      (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING)
    );
  }

  /** Returns true if the last saved status is SAVING or EXPANDING. **/
  static boolean isSavingOrExpanding(final ContextWrapper context) {
    PlaylistStatus status = getStatus(context);
    return (
      (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING)
    );
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // Set before any intent is handled, so every broadcast helper can rely on it.
    broadcastManager = LocalBroadcastManager.getInstance(this);
  }

  @Override
  public void onDestroy() {
    /* A save in progress is not cancelled. */
    if (
      (status != PlaylistStatus.SAVING) && (playlistLoader != null) &&
      (playlistLoader.isPending() || playlistLoader.isRunning())
    ) {
      playlistLoader.cancelState = Playlist.PlaylistLoader.CancelState.CANCELLED;
    }
    if (
      (playlistExpander != null) && (
        playlistExpander.isPending() || playlistExpander.isRunning()
      )
    ) {
      playlistExpander.cancel();
    }
    super.onDestroy();
  }

  @Override
  protected void onHandleIntent(final Intent intent) {
    if (intent != null) {
      final String actionName = intent.getAction();
      if (ACTION_LOAD.equals(actionName)) {
        setStatus(PlaylistStatus.LOADING);
        String fileName = intent.getStringExtra(EXTRA_FILENAME);
        final long maxAgeMilliSecs =
          intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 1000 * 60 * 60 * 24);
        if ((fileName == null) || "".equals(fileName)) {
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(fileName, null);
          return;
        }
        final Playlist playlist = loadPlaylist(fileName, maxAgeMilliSecs);
        // Cancellation wins over the result, so even a successfully loaded playlist is then
        // reported as CANCELLED_LOADING.
        if (cancelled
          || ((playlistLoader != null) && playlistLoader.isCancelled())
          || (
          (playlistExpander != null) && playlistExpander.isCancelled()
        )) {
          setStatus(PlaylistStatus.CANCELLED_LOADING);
          broadcastError(fileName, null);
          return;
        }
        if (playlist != null) {
          if (playlist != null) {
            Intent broadcastIntent =
              new Intent();
            broadcastIntent.setAction(getActionPrefix() + PLAYLIST_LOADED);
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // Replaced only after a load that completed and was not cancelled.
            currentPlaylist = playlist;
            broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(broadcastIntent);
          }
        } else {
          Intent broadcastIntent = new Intent();
          broadcastIntent.setAction(getActionPrefix() + PLAYLIST_NOT_LOADED);
          broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
          // Carries whatever loadPlaylist left: STALE, NOT_FOUND or ERROR_LOADING.
          broadcastIntent.putExtra(EXTRA_STATUS, status.name());
          broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
          broadcastManager.sendBroadcast(broadcastIntent);
        }
      } else if (ACTION_EXPAND.equals(actionName)) {
        setStatus(PlaylistStatus.EXPANDING);
        Playlist playlist = null;
        Playlist expandedPlaylist = null;
        Resources resources;
        // Expansion works on the playlist from an earlier load or expansion. Without one, the
        // request ends in ERROR_EXPANDING.
        playlist = currentPlaylist;
        int filesResId = 0;
        int titlesResId = 0;
        int descriptionsResId = 0;
        int trackTypesResId = 0;
        String filename;
        boolean saveAfterExpanding;
        String localPlaylistId = null;
        if (playlist != null) {
          localPlaylistId = playlist.id;
          filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
          titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
          descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
          trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
          filename = intent.getStringExtra(EXTRA_FILENAME);
          // An empty filename disables saving. A missing (null) filename does not, and
          // savePlaylist then reports ERROR_SAVING.
          saveAfterExpanding =
            (!"".equals(filename) && intent.getBooleanExtra(
              EXTRA_SAVE_AFTER_EXPANDING, false
            ));
          if (cancelled) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlist.id);
            return;
          } else if (playlist != null) {
            resources = getResources();
            if (resources != null) {
              playlistExpander =
                new Playlist.PlaylistExpander(playlist.id, playlist.name);
              if (playlistExpander != null) {
                // Each array is looked up by the id from the intent. An id left at the default 0
                // makes getStringArray throw Resources.NotFoundException.
                String[] files = resources.getStringArray(filesResId);
                String[] titles = resources.getStringArray(titlesResId);
                String[] descriptions = resources.getStringArray(descriptionsResId);
                String[] trackTypes = resources.getStringArray(trackTypesResId);
                // The source playlist's metadata is carried over to the expanded one.
                playlistExpander.description = playlist.description;
                playlistExpander.category = playlist.category;
                playlistExpander.author = playlist.author;
                playlistExpander.version = playlist.version;
                expandedPlaylist =
                  playlistExpander.expand(files, titles, descriptions, trackTypes).build();
              }
            }
          }
          // A cancel during expansion takes precedence over any expanded result.
          if ((playlistExpander != null) && playlistExpander.isCancelled()) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, localPlaylistId);
          } else {
            if (expandedPlaylist != null) {
              setStatus(PlaylistStatus.EXPANDED);
              AudioService.onPlaylistExpanded(expandedPlaylist);
              if (expandedPlaylist != null) {
                Intent broadcastIntent =
                  new Intent();
                broadcastIntent.setAction(getActionPrefix() + PLAYLIST_EXPANDED);
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                // The expanded playlist becomes current before the save below, so this save and
                // any later SAVE use it.
                currentPlaylist = expandedPlaylist;
                broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                broadcastManager.sendBroadcast(broadcastIntent);
              }
              if (saveAfterExpanding) {
                // Runs after the expanded broadcast, so the status goes from EXPANDED to SAVING
                // and then to SAVED or ERROR_SAVING.
                savePlaylist(expandedPlaylist, filename);
              }
            } else {
              setStatus(PlaylistStatus.ERROR_EXPANDING);
              broadcastError(null, localPlaylistId);
            }
          }
        } else {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, null);
        }
      } else if (ACTION_SAVE.equals(actionName)) {
        setStatus(PlaylistStatus.SAVING);
        // A null current playlist or filename ends in ERROR_SAVING.
        savePlaylist(
          currentPlaylist,
          intent.getStringExtra(EXTRA_FILENAME)
        );
      } else if (ACTION_CANCEL.equals(actionName)) {
        /* Cancelling is handled in onStartCommand. */
      }
    }
  }

  @Override
  public int onStartCommand(
    final Intent intent, final int flags, final int startId
  ) {
    if (intent != null) {
      final String actionName = intent.getAction();
      if (ACTION_CANCEL.equals(actionName)) {
        /* Cancels the running load or expansion and stops the service. */
        cancelled = true;
        if (playlistLoader != null) {
          playlistLoader.cancelState = Playlist.PlaylistLoader.CancelState.CANCELLED;
        }
        if (playlistExpander != null) {
          playlistExpander.cancel();
        }
        // Leads to onDestroy, which cancels again anything still pending or running.
        stopSelf();
      }
    }
    return super.onStartCommand(intent, flags, startId);
  }
}
