/*
 * Loads, expands and saves one playlist kept in a process-wide static field, reporting each
 * outcome through a local broadcast whose action begins with the prefix from getActionPrefix. LOAD
 * reads a file with a PlaylistLoader and, on success, makes the result current; EXPAND builds a
 * bigger playlist from the current one with a PlaylistExpander and can chain into savePlaylist;
 * SAVE writes the current playlist. CANCEL is caught in onStartCommand on the main thread, marks
 * the live loader and expander cancelled and stops the service, and the worker checks those flags
 * after each long step. EXPAND and SAVE end in an error status until a LOAD succeeds or
 * setCurrentPlaylist supplies a playlist.
 */
package com.SelvoTro;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Runs the LOAD, EXPAND and SAVE actions one at a time on the IntentService worker thread. Each
 * step's status is stored in shared preferences, so the static isLoading, isSaving and isExpanding
 * checks can read it from any component.
 */
public class Audioplayer_1595925957_fd1d07939e_PlaylistManager extends IntentService
{
  /**
   * Static, so a loaded or expanded playlist outlives this service instance; it lives as long as
   * the process does.
   */
  private static Playlist currentPlaylist;
  /**
   * Volatile because onStartCommand sets it on the main thread while the worker thread reads it.
   * It is never reset, so every later LOAD or EXPAND handled by this instance reports a cancelled
   * status.
   */
  private volatile boolean cancelled;
  /**
   * Set in onCreate and used by every broadcast; LocalBroadcastManager delivers only to receivers
   * registered in this process.
   */
  private LocalBroadcastManager broadcastManager;
  /**
   * A new loader is made for every load and every save; volatile so that onStartCommand and
   * onDestroy, on the main thread, mark the one the worker is actually using.
   */
  private volatile Playlist.PlaylistLoader fileLoader;
  /**
   * Set only by EXPAND and never cleared, so the cancel check after a later LOAD still asks the
   * last expander whether it was cancelled.
   */
  private volatile Playlist.PlaylistExpander playlistBuilder;
  /**
   * In-memory copy of the last status; broadcasts read it, and onDestroy reads it to leave a save
   * alone.
   */
  private volatile PlaylistStatus status;

  public Audioplayer_1595925957_fd1d07939e_PlaylistManager()
  {
    // IntentService uses this name for its single worker thread.
    super("Audioplayer_1595925957_fd1d07939e_PlaylistManager");
    this.status = PlaylistStatus.UNKNOWN;
  }

  static Intent createLoadIntent(Context context, String filename)
  {
    // Explicit intent aimed at this service class; the worker matches the LOAD action string
    // exactly.
    Intent localIntent = new Intent("com.SelvoTro.Audioplayer_1595925957_fd1d07939e.PlaylistManager.action.LOAD", null, context, Audioplayer_1595925957_fd1d07939e_PlaylistManager.class);
    localIntent.putExtra("com.SelvoTro.PlaylistManager.extra.FILENAME", filename);
    // A max age of 0 turns off the age check in loadPlaylist, which applies only to positive
    // values. Without this extra the default is 86400000 ms, which is 24 h.
    localIntent.putExtra("com.SelvoTro.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
    return localIntent;
  }

  /**
   * Returns null when the read is cancelled or fails, when the file is stale, not found, or hits
   * an IOException. Only a successful read sets FRESH and notifies AudioService.
   */
  private Playlist loadPlaylist(String filename, long maxAgeMillis)
  {
    Playlist playlist = null;

    this.fileLoader = new Playlist.PlaylistLoader();
    if (this.fileLoader != null){
        try{
            // The clock is read before the file, so age is measured from the start of the read.
            // With a max age of 86400000 and a timestamp 90000000 ms old, the file is STALE.
            long now = System.currentTimeMillis();
            // The outcome is read back afterwards from the loader's cancel and failure flags and
            // its timestamp, not from a return value.
            this.fileLoader.load(this, filename);
            // This path sets ERROR_LOADING, which the caller turns into CANCELLED_LOADING on a
            // cancel.
            if ((this.fileLoader.isCancelled()) || (this.fileLoader.hasFailed())){
                setStatus(PlaylistStatus.ERROR_LOADING);
                return playlist;
            }
            // A positive maximum age rejects files older than it or dated in the future
            if ((maxAgeMillis > 0L) && (now - this.fileLoader.timestamp < 0L || now - this.fileLoader.timestamp > maxAgeMillis)){
                // Example: a timestamp 5000 ms ahead of now gives an age of -5000, which is STALE
                // under any positive max age.
                setStatus(PlaylistStatus.STALE);
                return playlist;
            }
            Playlist loaded = this.fileLoader.getPlaylist(this);
            // FRESH is persisted before AudioService is told, but the caller can still overwrite
            // it with CANCELLED_LOADING.
            setStatus(PlaylistStatus.FRESH);
            AudioService.onPlaylistLoaded(loaded);
            playlist = loaded;
        }
        catch (FileNotFoundException e)
        {
            // This catch sits before the IOException one because FileNotFoundException is a
            // subclass of it; in the reverse order Java rejects the second catch as unreachable.
            setStatus(PlaylistStatus.NOT_FOUND);
        }
        catch (IOException e){
            // Any other read error ends as ERROR_LOADING, the same status that a cancelled or
            // failed loader gives.
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }
    }
    return playlist;
  }

  /**
   * A missing key yields UNKNOWN. valueOf throws IllegalArgumentException if the stored name is
   * not a PlaylistStatus constant.
   */
  static PlaylistStatus readStatus(ContextWrapper context)
  {
    PlaylistStatus status = PlaylistStatus.UNKNOWN;
    // Must name the same preferences file as writeStatus, or every static check sees UNKNOWN.
    SharedPreferences settings = context.getSharedPreferences("com.SelvoTro.Audioplayer_1595925957_fd1d07939e.PlaylistManager", Context.MODE_PRIVATE);
    if ((settings != null) && (settings.contains("STATUS")))
      status = PlaylistStatus.valueOf(settings.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    return status;
  }

  static void setCurrentPlaylist(Playlist playlist)
  {
	// Replaces the shared playlist directly, with no status change and no broadcast, unlike a
	// LOAD.
	currentPlaylist = playlist;
  }
  
  public static String getActionPrefix()
  {
    // Every action and broadcast name in this class starts with this string, for example the
    // prefix followed by action.LOAD.
    return "com.SelvoTro.Audioplayer_1595925957_fd1d07939e.PlaylistManager.";
  }

  /**
   * A null playlist or a null or empty file name gives ERROR_SAVING and an error broadcast; the
   * file name may be null in that broadcast.
   */
  private void savePlaylist(Playlist playlist, String filename)
  {
    if ((playlist == null) || (filename == null) || ("".equals(filename)))
    {
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(filename, null);
      return;
    }

    // Also reached from EXPAND, where it replaces EXPANDED, so isSaving turns true for the write.
    setStatus(PlaylistStatus.SAVING);
    
    try {
    	// The loader wraps the given playlist for writing and becomes the one that onDestroy
    	// inspects.
    	this.fileLoader = new Playlist.PlaylistLoader(playlist);
        if (this.fileLoader == null)
          return;

        this.fileLoader.save(this, filename);
        setStatus(PlaylistStatus.SAVED);
        // Only a save that returns without an IOException sends PLAYLIST_SAVED.
        broadcastSaved(filename);
    }
    catch (IOException e)
    {
    	e.printStackTrace();
    	setStatus(PlaylistStatus.ERROR_SAVING);
        // The error broadcast carries ERROR_SAVING and the file name but no playlist id.
        broadcastError(filename, null);  
    }
  }

  /**
   * Updates the field used in broadcasts and the persisted copy used by the static readers.
   * Callers set the status before broadcasting so receivers see the new value.
   */
  private void setStatus(PlaylistStatus status)
  {
    this.status = status;
    writeStatus("STATUS", status);
  }

  private void broadcastSaved(String filename)
  {
    Intent localIntent = new Intent();
    localIntent.setAction("com.SelvoTro.Audioplayer_1595925957_fd1d07939e.PlaylistManager.broadcast.PLAYLIST_SAVED");
    // Receivers' intent filters must include the DEFAULT category, since every category on an
    // intent has to be matched by the filter.
    localIntent.addCategory("android.intent.category.DEFAULT");
    localIntent.putExtra("com.SelvoTro.PlaylistManager.extra.FILENAME", filename);
    this.broadcastManager.sendBroadcast(localIntent);
  }

  private void writeStatus(String key, PlaylistStatus status)
  {
    SharedPreferences settings = getSharedPreferences("com.SelvoTro.Audioplayer_1595925957_fd1d07939e.PlaylistManager", Context.MODE_PRIVATE);
    if (settings != null)
    {
      SharedPreferences.Editor editor = settings.edit();
      if (editor == null)
        return;
      editor.putString(key, status.name());
      // commit() writes synchronously, so readStatus sees the new value as soon as this returns.
      editor.commit();
    }
  }

  /**
   * The current status is the only cause carried in the error broadcast. Filename and playlist id
   * are added only when they are not null.
   */
  private void broadcastError(String filename, String playlistId)
  {
    Intent localIntent = new Intent();
    localIntent.setAction("com.SelvoTro.Audioplayer_1595925957_fd1d07939e.PlaylistManager.broadcast.ERROR");
    localIntent.addCategory("android.intent.category.DEFAULT");
    // Sent as the enum name, so a receiver can turn it back with PlaylistStatus.valueOf.
    localIntent.putExtra("com.SelvoTro.PlaylistManager.extra.STATUS", this.status.name());
    if (filename != null)
      localIntent.putExtra("com.SelvoTro.PlaylistManager.extra.FILENAME", filename);
    if (playlistId != null)
      localIntent.putExtra("com.SelvoTro.PlaylistManager.extra.PLAYLIST_ID", playlistId);
    this.broadcastManager.sendBroadcast(localIntent);
  }

  static Playlist getCurrentPlaylist()
  {
    return currentPlaylist;
  }

  static boolean isExpanding(ContextWrapper context)
  {
    // True only while the last written status is EXPANDING; EXPANDED, SAVING or an error status
    // ends it.
    return readStatus(context) == PlaylistStatus.EXPANDING;
  }

  static boolean isLoading(ContextWrapper context)
  {
    PlaylistStatus status = readStatus(context);
    // EXPANDING counts as both loading and saving.
    return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
  }

  static boolean isSaving(ContextWrapper context)
  {
    PlaylistStatus status = readStatus(context);
    // Example: during the save that follows an expand, the status is SAVING, so isSaving is true
    // and isLoading is false.
    return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
  }

  /**
   * The broadcast manager is set here because onCreate runs before any onHandleIntent call that
   * broadcasts.
   */
  public void onCreate()
  {
    super.onCreate();
    this.broadcastManager = LocalBroadcastManager.getInstance(this);
  }

  public void onDestroy()
  {
    // A file task is left to finish while the status is SAVING; only a pending or running load is
    // cancelled.
    if ((this.status != PlaylistStatus.SAVING) && (this.fileLoader != null) && ((this.fileLoader.isPending()) || (this.fileLoader.isRunning())))
      this.fileLoader.cancelState = Playlist.PlaylistLoader.CancelState.CANCELLED;
    // The expander is cancelled whatever the status, even while a save after EXPAND is running.
    if ((this.playlistBuilder != null) && ((this.playlistBuilder.isPending()) || (this.playlistBuilder.isRunning())))
      this.playlistBuilder.cancel();
    super.onDestroy();
  }

  protected void onHandleIntent(Intent intent)
  {
    // A null intent, or one with an unknown action, falls through and changes nothing.
    if (intent != null)
    {
      String action = intent.getAction();
      if ("com.SelvoTro.Audioplayer_1595925957_fd1d07939e.PlaylistManager.action.LOAD".equals(action))
      {
        // LOADING is written first, so isLoading reports true from here until a final status
        // replaces it.
        setStatus(PlaylistStatus.LOADING);
        String filename = intent.getStringExtra("com.SelvoTro.PlaylistManager.extra.FILENAME");
        // When the extra is absent the max age defaults to 24 h. createLoadIntent always passes 0.
        long maxAgeMillis = intent.getLongExtra("com.SelvoTro.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
        // An empty or missing name ends with ERROR_LOADING before any loader is made, so
        // fileLoader may still be the one from an earlier step.
        if ((filename == null) || ("".equals(filename)))
        {
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(filename, null);
          return;
        }
        Playlist playlist = loadPlaylist(filename, maxAgeMillis);
        // Cancellation is checked after the load and takes priority over the load's result.
        if ((this.cancelled) || ((this.fileLoader != null) && (this.fileLoader.isCancelled())) || ((this.playlistBuilder != null) && (this.playlistBuilder.isCancelled())))
        {
          // Even when the read returned a playlist, a cancel seen here wins: the status becomes
          // CANCELLED_LOADING and currentPlaylist is left unchanged, although AudioService was
          // already told of the load.
          setStatus(PlaylistStatus.CANCELLED_LOADING);
          broadcastError(filename, null);
          return;
        }
        // The broadcast status tells receivers why: STALE, NOT_FOUND or ERROR_LOADING.
        if (playlist == null)
        {
	      Intent localIntent2 = new Intent();
	      localIntent2.setAction("com.SelvoTro.Audioplayer_1595925957_fd1d07939e.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
	      localIntent2.addCategory("android.intent.category.DEFAULT");
	      localIntent2.putExtra("com.SelvoTro.PlaylistManager.extra.STATUS", this.status.name());
	      localIntent2.putExtra("com.SelvoTro.PlaylistManager.extra.FILENAME", filename);
	      this.broadcastManager.sendBroadcast(localIntent2);
	      return;
        }

        if (playlist != null)
        {
          Intent localIntent1 = new Intent();
          localIntent1.setAction("com.SelvoTro.Audioplayer_1595925957_fd1d07939e.PlaylistManager.broadcast.PLAYLIST_LOADED");
          localIntent1.addCategory("android.intent.category.DEFAULT");
          // The shared playlist is replaced before PLAYLIST_LOADED is sent, so a receiver calling
          // getCurrentPlaylist gets the new one; the status stays FRESH from loadPlaylist.
          this.currentPlaylist = playlist;
          localIntent1.putExtra("com.SelvoTro.PlaylistManager.extra.FILENAME", filename);
          localIntent1.putExtra("com.SelvoTro.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
          this.broadcastManager.sendBroadcast(localIntent1);
        }
      }

      else if ("com.SelvoTro.Audioplayer_1595925957_fd1d07939e.PlaylistManager.action.EXPAND".equals(action))
      {
        // EXPAND needs a current playlist. Its metadata is copied and tracks are added from four
        // string-array resources, whose ids must be valid; the default 0 makes getStringArray
        // throw Resources.NotFoundException.
        setStatus(PlaylistStatus.EXPANDING);
        Playlist playlist = this.currentPlaylist;
        String playlistId;
        Playlist expanded;
        if (playlist != null){
            // The id is kept here so that later error broadcasts can name the playlist that was
            // being expanded.
            playlistId = playlist.id;
        }
        else{
            // With no current playlist, the error broadcast carries neither a file name nor an id.
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, null);
            return;
        }
        int filesResId = intent.getIntExtra("com.SelvoTro.PlaylistManager.extra.FILES_RES_ID", 0);
        int titlesResId = intent.getIntExtra("com.SelvoTro.PlaylistManager.extra.TITLES_RES_ID", 0);
        int descriptionsResId = intent.getIntExtra("com.SelvoTro.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
        int trackTypesResId = intent.getIntExtra("com.SelvoTro.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
        String filename = intent.getStringExtra("com.SelvoTro.PlaylistManager.extra.FILENAME");
        // Saves only if the flag is set and the file name is not empty. A null name passes this
        // check and is then rejected by savePlaylist with ERROR_SAVING.
        boolean saveAfterExpanding = (!("".equals(filename))) && (intent.getBooleanExtra("com.SelvoTro.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
        // Checked before any resources are read, so a cancel seen here costs no array lookups.
        if (this.cancelled)
        {
          setStatus(PlaylistStatus.CANCELLED_EXPANDING);
          broadcastError(null, playlist.id);
          return;
        }
        else
        {
          if ((playlist == null) || (getResources() == null))
          {
            // A null Resources object leads to ERROR_EXPANDING below.
            expanded = null;
          }
          
          else
          {
            // The expander starts from the current playlist's id and name, and the four
            // assignments below copy the rest of its metadata.
            this.playlistBuilder = new Playlist.PlaylistExpander(playlist.id, playlist.name);
            if (this.playlistBuilder != null)
            {
              String[] files = getResources().getStringArray(filesResId);
              String[] titles = getResources().getStringArray(titlesResId);
              String[] descriptions = getResources().getStringArray(descriptionsResId);
              String[] trackTypes = getResources().getStringArray(trackTypesResId);
              this.playlistBuilder.description = playlist.description;
              this.playlistBuilder.genre = playlist.genre;
              this.playlistBuilder.author = playlist.author;
              this.playlistBuilder.coverImage = playlist.coverImage;
              // The four arrays go to expand in the order files, titles, descriptions, track
              // types; build then produces the new playlist.
              expanded = this.playlistBuilder.expand(files, titles, descriptions, trackTypes).build();
            }
            else{
            	expanded = null;
            }        
          }
        }
        // Builder cancellation is checked after build() and overrides the built result.
        if ((this.playlistBuilder != null) && (this.playlistBuilder.isCancelled()))
        {
          setStatus(PlaylistStatus.CANCELLED_EXPANDING);
          broadcastError(null, playlistId);
          return;
        }

        if (expanded != null)
        {
          // EXPANDED is persisted and AudioService is told before the broadcast goes out.
          setStatus(PlaylistStatus.EXPANDED);
          AudioService.onPlaylistExpanded(expanded);
          if (expanded != null)
          {
            Intent localIntent4 = new Intent();
            localIntent4.setAction("com.SelvoTro.Audioplayer_1595925957_fd1d07939e.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            localIntent4.addCategory("android.intent.category.DEFAULT");
            // The current playlist is replaced only after a successful expansion.
            this.currentPlaylist = expanded;
            localIntent4.putExtra("com.SelvoTro.PlaylistManager.extra.PLAYLIST_ID", expanded.id);
            this.broadcastManager.sendBroadcast(localIntent4);
          }
          if (saveAfterExpanding)
            savePlaylist(expanded, filename);
        }
        else
        {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, playlistId);
        }
      }
      else if ("com.SelvoTro.Audioplayer_1595925957_fd1d07939e.PlaylistManager.action.SAVE".equals(action))
      {
        // SAVING is written here and again inside savePlaylist, unless the input is rejected.
        setStatus(PlaylistStatus.SAVING);
        // Saves whatever playlist is current; if none has been loaded, savePlaylist reports
        // ERROR_SAVING.
        Playlist playlist = this.currentPlaylist;
        String filename = intent.getStringExtra("com.SelvoTro.PlaylistManager.extra.FILENAME");
        // The file name comes only from the intent; a missing extra yields null and ERROR_SAVING.
        savePlaylist(playlist, filename);
      } 

      // Cancelling is handled in onStartCommand
      else if ("com.SelvoTro.Audioplayer_1595925957_fd1d07939e.PlaylistManager.action.CANCEL".equals(action));
      
    }
  }

  /**
   * Runs on the main thread as soon as an intent arrives, so CANCEL takes effect while another
   * intent is still being handled on the worker thread.
   */
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    if ((intent != null) && ("com.SelvoTro.Audioplayer_1595925957_fd1d07939e.PlaylistManager.action.CANCEL".equals(intent.getAction())))
    {
      // Read by the worker after a load and before an expand; volatile makes this write visible to
      // it.
      this.cancelled = true;
      if (this.fileLoader != null)
        this.fileLoader.cancelState = Playlist.PlaylistLoader.CancelState.CANCELLED;
      if (this.playlistBuilder != null)
        this.playlistBuilder.cancel();
      // stopSelf stops the service, so onDestroy follows and applies its own cancel rules to the
      // loader and the expander.
      stopSelf();
    }
    // The CANCEL intent is still queued, reaches the empty branch in onHandleIntent and does
    // nothing there.
    return super.onStartCommand(intent, flags, startId);
  }
}
