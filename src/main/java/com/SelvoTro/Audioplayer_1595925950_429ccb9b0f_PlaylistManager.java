/*
 * Runs playlist load, expand and save jobs one at a time on a background worker, driven by intents
 * whose action string picks the job. Each job moves a status through LOADING, EXPANDING or SAVING
 * to an end state, keeping it in a volatile field and in shared preferences so the static status
 * queries can read it from any component. The current playlist lives in a static field: LOAD fills
 * it, EXPAND rebuilds it from string-array resources, and SAVE writes it out. Results go out as
 * local broadcasts, and a CANCEL intent is caught in onStartCommand so it can reach the job
 * already running.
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

public class Audioplayer_1595925950_429ccb9b0f_PlaylistManager extends IntentService {
  /**
   * Mirrors the persisted status; volatile because onDestroy reads it on the main thread while
   * onHandleIntent writes it on the worker thread.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  
  /**
   * Static so the playlist outlives each service instance, which IntentService stops once its
   * queue is empty; EXPAND and SAVE both work on whatever it holds.
   */
  private static Playlist loadedPlaylist;
  private LocalBroadcastManager broadcastManager;
  /**
   * The loader or expander of the running job is kept in a field so onStartCommand and onDestroy
   * can cancel it from the main thread.
   */
  private volatile Playlist.PlaylistLoader loader;
  private volatile Playlist.PlaylistExpander builder;
  /**
   * Set when a CANCEL arrives and checked by LOAD and EXPAND after their work.
   */
  private volatile boolean cancelRequested;
  
  /**
   * A max age of 0 turns off the staleness check in loadPlaylist, so the saved playlist is
   * accepted however old it is.
   */
  static Intent createLoadIntent(Context context, String filename) {
    Intent intent = new Intent("com.SelvoTro.Audioplayer_1595925950_429ccb9b0f.PlaylistManager.action.LOAD", null, context, Audioplayer_1595925950_429ccb9b0f_PlaylistManager.class);
    intent.putExtra("com.SelvoTro.PlaylistManager.extra.FILENAME", filename);
    intent.putExtra("com.SelvoTro.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
    return intent;
  }
  
  /**
   * Returns null when the load is cancelled, fails, is stale or throws. Cancel leaves the status
   * to the caller; failure sets ERROR_LOADING.
   */
  private Playlist loadPlaylist(String filename, long maxAge) {
    Playlist playlist = null;
    loader = new Playlist.PlaylistLoader();
    if (loader == null) return playlist;
    PlaylistStatus status;
    try {
      // The clock is read before loading, so elapsed time is measured up to the start of this
      // request.
      long now = System.currentTimeMillis();
      loader.load(this, filename);
      if (loader.isCancelled()) return playlist;
      if (loader.hasFailed()) {
        setStatus(PlaylistStatus.ERROR_LOADING);
        return playlist;
      }
      // Example: maxAge 86400000 (one day) and a timestamp 90000000 ms before now give elapsed
      // 90000000, above maxAge, so the result is STALE; a timestamp later than now gives a
      // negative value, which is also treated as stale.
      long elapsedTime = now - loader.timestamp;
      if ((maxAge > 0L) && ((elapsedTime < 0L) || (elapsedTime > maxAge))) {
        setStatus(PlaylistStatus.STALE);
        return playlist;
      }
      // Only a fresh playlist reaches AudioService; the static field is set afterwards by
      // onHandleIntent.
      playlist = loader.getPlaylist(this);
      setStatus(PlaylistStatus.FRESH);
      AudioService.onPlaylistLoaded(playlist);
      return playlist;
    } catch (FileNotFoundException e) {
      status = PlaylistStatus.NOT_FOUND;
    } catch (IOException e) {
      e.printStackTrace();
      status = PlaylistStatus.ERROR_LOADING;
    }
    setStatus(status);
    return playlist;
  }
    
  /**
   * Reads the persisted status rather than the field, so it works from any component without a
   * service instance; it returns UNKNOWN when the key is absent or the preferences are null.
   */
  static PlaylistStatus getStatus(ContextWrapper context) {
    PlaylistStatus status = PlaylistStatus.UNKNOWN;
    SharedPreferences prefs
      = context.getSharedPreferences("com.SelvoTro.Audioplayer_1595925950_429ccb9b0f.PlaylistManager", Context.MODE_PRIVATE);
    if ((prefs != null) && prefs.contains("STATUS")) {
        status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    }
    return status;
  }
  
  public static String getPackagePrefix() {
    return "com.SelvoTro.Audioplayer_1595925950_429ccb9b0f.PlaylistManager.";
  }
  
  /**
   * Replaces the playlist that later EXPAND and SAVE jobs will use.
   */
  static void setLoadedPlaylist(Playlist p) {
    loadedPlaylist = p;
  }
  
  /**
   * A null playlist or a null or empty filename ends with ERROR_SAVING and an error broadcast;
   * otherwise the status goes to SAVING, then SAVED with a PLAYLIST_SAVED broadcast, or
   * ERROR_SAVING on an IOException.
   */
  private void savePlaylist(Playlist p, String filename) {
    if ((p == null) || (filename == null) || "".equals(filename)) {
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(filename, null);
      return;
    }
    setStatus(PlaylistStatus.SAVING);
    // Assigning the shared loader field lets onDestroy see the save, and it skips cancelling while
    // the status is SAVING.
    loader = new Playlist.PlaylistLoader(p);
    if (loader == null) return;
    try {
      loader.save(this, filename);
      setStatus(PlaylistStatus.SAVED);
      broadcastPlaylistSaved(filename);
    } catch (IOException e) {
      e.printStackTrace();
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(filename, null);
    }
  }
  
  /**
   * Every status change goes through here so the field and the preference stay in step;
   * broadcastError reads the field, so call this first.
   */
  private void setStatus(PlaylistStatus status) {
    this.status = status;
    saveStatusToPrefs("STATUS", status);
  }
  
  private void broadcastPlaylistSaved(String filename) {
    Intent broadcast = new Intent();
    broadcast.setAction("com.SelvoTro.Audioplayer_1595925950_429ccb9b0f.PlaylistManager.broadcast.PLAYLIST_SAVED");
    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
    broadcast.putExtra("com.SelvoTro.PlaylistManager.extra.FILENAME", filename);
    broadcastManager.sendBroadcast(broadcast);
  }
    
  private void saveStatusToPrefs(String key, PlaylistStatus status) {
    SharedPreferences prefs
      = this.getSharedPreferences("com.SelvoTro.Audioplayer_1595925950_429ccb9b0f.PlaylistManager", Context.MODE_PRIVATE);
    if (prefs == null) return;
    SharedPreferences.Editor editor = prefs.edit();
    if (editor == null) return;
    editor.putString(key, status.name());
    // commit writes synchronously, so a getStatus call made right after sees the new value.
    editor.commit();
  }
  
  /**
   * Sends the current status name, adding the filename and playlist id only when they are
   * non-null.
   */
  private void broadcastError(String filename, String playlistId) {
    Intent broadcast = new Intent();
    broadcast.setAction("com.SelvoTro.Audioplayer_1595925950_429ccb9b0f.PlaylistManager.broadcast.ERROR");
    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
    broadcast.putExtra("com.SelvoTro.PlaylistManager.extra.STATUS", status.name());
    if (filename != null) broadcast.putExtra("com.SelvoTro.PlaylistManager.extra.FILENAME", filename);
    if (playlistId != null) broadcast.putExtra("com.SelvoTro.PlaylistManager.extra.PLAYLIST_ID", playlistId);
    broadcastManager.sendBroadcast(broadcast);
  }
  
  static Playlist getLoadedPlaylist() {
    return loadedPlaylist;
  }
  
  /**
   * These static queries read the persisted status, so they reflect the last job even after the
   * service has stopped.
   */
  static boolean isExpanding(ContextWrapper context) {
    return (getStatus(context) == PlaylistStatus.EXPANDING);
  }
  
  static boolean isLoadingOrExpanding(ContextWrapper context) {
    PlaylistStatus status = getStatus(context);
    return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
  }
  
  static boolean isSavingOrExpanding(ContextWrapper context) {
    PlaylistStatus status = getStatus(context);
    return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
  }
  
  public Audioplayer_1595925950_429ccb9b0f_PlaylistManager() {
    super("Audioplayer_1595925950_429ccb9b0f_PlaylistManager");
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // Every broadcast helper uses this manager; onCreate runs before any intent is handled, so it
    // is set in time.
    broadcastManager = LocalBroadcastManager.getInstance(this);
  }
  
  @Override
  public void onDestroy() {
    // A loader is not cancelled while the status is SAVING, so a save in progress runs on; a load
    // or an expansion that is running or pending is cancelled.
    if ((status != PlaylistStatus.SAVING)
        && (loader != null)
        && (loader.isRunning() || loader.isPending())) {
      loader.cancelState = Playlist.PlaylistLoader.CancelState.CANCELLED;
    }
    if ((builder != null) && (builder.isRunning() || builder.isPending())) {
      builder.cancel();
    }
    super.onDestroy();
  }

  /**
   * Runs on the IntentService worker thread, one intent at a time; the action picks LOAD, EXPAND
   * or SAVE, and CANCEL does nothing here.
   */
  @Override
  protected void onHandleIntent(Intent intent) {
    Playlist expandedPlaylist = null;
    if (intent != null) {
      final String action = intent.getAction();
      if ("com.SelvoTro.Audioplayer_1595925950_429ccb9b0f.PlaylistManager.action.LOAD".equals(action)) {
        setStatus(PlaylistStatus.LOADING);
        String filename = intent.getStringExtra("com.SelvoTro.PlaylistManager.extra.FILENAME");
        // defaults to one day
        long maxAge
          = intent.getLongExtra("com.SelvoTro.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
        // A missing or empty filename ends the job with ERROR_LOADING before any loader is made.
        if ((filename == null) || "".equals(filename)) {
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(filename, null);
          return;
        }
        Playlist loaded = loadPlaylist(filename, maxAge);
        // Cancellation is checked first because a cancelled load returns null without setting a
        // status and would otherwise be reported as not loaded.
        if (cancelRequested
            || ((loader != null) && loader.isCancelled())
            || ((builder != null) && builder.isCancelled())) {
          setStatus(PlaylistStatus.CANCELLED_LOADING);
          broadcastError(filename, null);
        } else if (loaded != null) {
          if (loaded != null) {
            Intent broadcast = new Intent();
            broadcast.setAction("com.SelvoTro.Audioplayer_1595925950_429ccb9b0f.PlaylistManager.broadcast.PLAYLIST_LOADED");
            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
            // The static playlist is replaced only on success, so a failed or stale load keeps the
            // previous one.
            loadedPlaylist = loaded;
            broadcast.putExtra("com.SelvoTro.PlaylistManager.extra.FILENAME", filename);
            broadcast.putExtra("com.SelvoTro.PlaylistManager.extra.PLAYLIST_ID", loaded.id);
            broadcastManager.sendBroadcast(broadcast);
          }
        } else {
          Intent broadcast = new Intent();
          broadcast.setAction("com.SelvoTro.Audioplayer_1595925950_429ccb9b0f.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
          broadcast.addCategory(Intent.CATEGORY_DEFAULT);
          // The status here can be STALE, NOT_FOUND or ERROR_LOADING.
          broadcast.putExtra("com.SelvoTro.PlaylistManager.extra.STATUS", status.name());
          broadcast.putExtra("com.SelvoTro.PlaylistManager.extra.FILENAME", filename);
          broadcastManager.sendBroadcast(broadcast);
        }
      } else if ("com.SelvoTro.Audioplayer_1595925950_429ccb9b0f.PlaylistManager.action.EXPAND".equals(action)) {
        setStatus(PlaylistStatus.EXPANDING);
        // Expansion starts from the playlist last loaded or expanded; with none, the job ends with
        // ERROR_EXPANDING and no playlist id.
        Playlist pl = loadedPlaylist;
        if (pl != null) {
          String loadedPlaylistId = pl.id;
          expandedPlaylist = null;
          int filesResId = intent.getIntExtra("com.SelvoTro.PlaylistManager.extra.FILES_RES_ID", 0);
          int titlesResId = intent.getIntExtra("com.SelvoTro.PlaylistManager.extra.TITLES_RES_ID", 0);
          int descriptionsResId = intent.getIntExtra("com.SelvoTro.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
          int trackTypesResId = intent.getIntExtra("com.SelvoTro.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
          String filename = intent.getStringExtra("com.SelvoTro.PlaylistManager.extra.FILENAME");
          // A null filename still passes this check; savePlaylist then rejects it with
          // ERROR_SAVING.
          boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra("com.SelvoTro.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
          if (cancelRequested) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, pl.id);
            return;
          } else if (pl != null) {
            Resources res = getResources();
            if (res != null) {
              // The expander takes the id and name, copies title, description, subtitle and
              // author, then expands from the four string arrays read below.
              builder = new Playlist.PlaylistExpander(pl.id, pl.name);
              if (builder != null) {
                String[] filenames = res.getStringArray(filesResId);
                String[] titles = res.getStringArray(titlesResId);
                String[] descriptions = res.getStringArray(descriptionsResId);
                String[] trackTypes = res.getStringArray(trackTypesResId);
                Playlist.PlaylistExpander expander = builder;
                expander.title = pl.title;
                expander.description = pl.description;
                expander.subtitle = pl.subtitle;
                expander.author = pl.author;
                expandedPlaylist = expander
                                    .expand(filenames, titles, descriptions, trackTypes)
                                    .build();
              }
            }
          }
          // A cancel during expansion wins over a built playlist, so nothing is published or
          // saved.
          if ((builder != null) && builder.isCancelled()) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, loadedPlaylistId);
          } else if (expandedPlaylist != null) {
            setStatus(PlaylistStatus.EXPANDED);
            AudioService.onPlaylistExpanded(expandedPlaylist);
            if (expandedPlaylist != null) {
              Intent broadcast = new Intent();
              broadcast.setAction("com.SelvoTro.Audioplayer_1595925950_429ccb9b0f.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
              broadcast.addCategory(Intent.CATEGORY_DEFAULT);
              // The expanded playlist replaces the loaded one, so a later SAVE writes the expanded
              // form.
              loadedPlaylist = expandedPlaylist;
              broadcast.putExtra("com.SelvoTro.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.id);
              broadcastManager.sendBroadcast(broadcast);
            }
            if (saveAfterExpanding) {
              // Saving runs in the same job after the EXPANDED broadcast, moving the status on to
              // SAVING and then SAVED or ERROR_SAVING.
              savePlaylist(expandedPlaylist, filename);
            }
          } else {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, loadedPlaylistId);
          }
        } else {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, null);
        }
      } else if ("com.SelvoTro.Audioplayer_1595925950_429ccb9b0f.PlaylistManager.action.SAVE".equals(action)) {
        setStatus(PlaylistStatus.SAVING);
        // SAVE writes whatever playlist is held statically; savePlaylist handles a null one.
        Playlist toSave = loadedPlaylist;
        String filename = intent.getStringExtra("com.SelvoTro.PlaylistManager.extra.FILENAME");
        savePlaylist(toSave, filename);
      } else if ("com.SelvoTro.Audioplayer_1595925950_429ccb9b0f.PlaylistManager.action.CANCEL".equals(action)) {
        // cancellation is handled in onStartCommand
      }
    }
  }
  
  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // onStartCommand runs on the main thread before the intent is queued, so CANCEL can flag and
    // cancel the job the worker is busy with instead of waiting behind it.
    if ((intent != null)
        && "com.SelvoTro.Audioplayer_1595925950_429ccb9b0f.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
      cancelRequested = true;
      if (loader != null) loader.cancelState = Playlist.PlaylistLoader.CancelState.CANCELLED;
      if (builder != null) builder.cancel();
      stopSelf();
    }
    // The CANCEL intent is still passed on and queued, and onHandleIntent ignores it.
    return super.onStartCommand(intent, flags, startId);
  }
}
