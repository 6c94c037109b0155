/*
 * Handles load, expand and save requests for one shared playlist, one at a time on the
 * IntentService worker thread. LOAD and EXPAND replace the static current playlist, and SAVE
 * writes it to a file. Every step records a PlaylistStatus in the volatile field and in private
 * SharedPreferences, so other components can call getStatus and the isX helpers without binding to
 * the service. Results go out as local broadcasts that carry the file name, the playlist id or the
 * status name. CANCEL is caught in onStartCommand on the main thread, where it raises flags that
 * the worker checks between steps.
 */
package com.SelvoTro;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1595925960_526cc7f172_PlaylistManager
  extends IntentService
{
  /**
   * Every action and broadcast string in this class starts with this value; the extra keys use the
   * shorter "com.SelvoTro.PlaylistManager." prefix instead.
   */
  public static String getNamePrefix()
  {
    return "com.SelvoTro.Audioplayer_1595925960_526cc7f172.PlaylistManager.";
  }
  
  /**
   * Volatile because onHandleIntent writes it on the worker thread while onDestroy reads it on the
   * main thread.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  /**
   * Set by CANCEL in onStartCommand and checked by the LOAD and EXPAND branches.
   */
  private volatile boolean cancelled;
  /**
   * Holds whichever loader ran last, for loading or for saving, so that onDestroy and CANCEL can
   * reach it.
   */
  private volatile Playlist.PlaylistLoader loader;
  private volatile Playlist.PlaylistExpander expander;
  private android.support.v4.content.LocalBroadcastManager broadcastManager;
  /**
   * Static, so the playlist outlives each service instance and can be read through
   * getCurrentPlaylist while the service is stopped.
   */
  private static Playlist currentPlaylist;
  
  public Audioplayer_1595925960_526cc7f172_PlaylistManager()
  {
    super("Audioplayer_1595925960_526cc7f172_PlaylistManager");
  }
  
  /**
   * A max age of 0 turns off the staleness check in loadPlaylist; an intent without this extra
   * gets 86400000 ms (24 hours) in onHandleIntent instead.
   */
  static Intent createLoadIntent(Context context, String fileName)
  {
    Intent i = new Intent("com.SelvoTro.Audioplayer_1595925960_526cc7f172.PlaylistManager.action.LOAD", null, context, Audioplayer_1595925960_526cc7f172_PlaylistManager.class);
    i.putExtra("com.SelvoTro.PlaylistManager.extra.FILENAME", fileName);
    i.putExtra("com.SelvoTro.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
    return i;
  }
  
  /**
   * Returns the playlist with status FRESH, or null with the status set to the reason;
   * onHandleIntent builds its not-loaded broadcast from that status.
   */
  private Playlist loadPlaylist(String fileName, long maxAge)
  {
    this.loader = new Playlist.PlaylistLoader();
    if (this.loader == null) {
      return null;
    } else {
      try
      {
        // The time is taken before load, so age is measured from the start of loading.
        long now = System.currentTimeMillis();
        this.loader.load(this, fileName);
        // Returns with ERROR_LOADING. A cancelled loader is then caught by the caller's cancel
        // check.
        if ((this.loader.isCancelled()) || (this.loader.hasFailed())) {
          setStatus(PlaylistStatus.ERROR_LOADING);
          return null;
        }
        // a positive maximum age rejects playlists saved too long ago or dated in the future
        long age = now - this.loader.timestamp;
        // Example: maxAge 86400000 and a playlist saved 25 hours earlier give age 90000000, which
        // exceeds maxAge, so the result is STALE.
        if ((maxAge > 0L) && ((age < 0L) || (age > maxAge)))
        {
          setStatus(PlaylistStatus.STALE);
          return null;
        }
        Playlist playlist = this.loader.getPlaylist(this);
        setStatus(PlaylistStatus.FRESH);
        // AudioService hears of the playlist before onHandleIntent sends PLAYLIST_LOADED.
        AudioService.onPlaylistLoaded(playlist);
        return playlist;
      } catch (FileNotFoundException e) {
        setStatus(PlaylistStatus.NOT_FOUND);
        return null;
      } catch (IOException e) {
        // Any other IOException falls through to ERROR_LOADING below.
        e.printStackTrace();
      }
      setStatus(PlaylistStatus.ERROR_LOADING);
      return null;
    }
  }
  
  /**
   * Reads the persisted status, so it reports the last status left by any earlier run even while
   * the service is stopped; it returns UNKNOWN if nothing was stored. A stored name that matches
   * no constant makes valueOf throw.
   */
  static PlaylistStatus getStatus(ContextWrapper wrapper)
  {
    PlaylistStatus result = PlaylistStatus.UNKNOWN;
    SharedPreferences pref = wrapper.getSharedPreferences("com.SelvoTro.Audioplayer_1595925960_526cc7f172.PlaylistManager", Context.MODE_PRIVATE);
    if (pref != null && pref.contains("STATUS")) {
      result = PlaylistStatus.valueOf(pref.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    }
    return result;
  }
  
  static boolean isExpanding(ContextWrapper wrapper)
  {
    return getStatus(wrapper) == PlaylistStatus.EXPANDING;
  }
  
  static boolean isLoadingOrExpanding(ContextWrapper wrapper)
  {
    PlaylistStatus current = getStatus(wrapper);
    return (current == PlaylistStatus.LOADING) || (current == PlaylistStatus.EXPANDING);
  }
  
  static boolean isSavingOrExpanding(ContextWrapper wrapper)
  {
    PlaylistStatus current = getStatus(wrapper);
    return (current == PlaylistStatus.SAVING) || (current == PlaylistStatus.EXPANDING);
  }
  
  static void setCurrentPlaylist(Playlist playlist)
  {
    currentPlaylist = playlist;
  }
  
  static Playlist getCurrentPlaylist()
  {
    return currentPlaylist;
  }
  
  @Override
  public void onCreate()
  {
    super.onCreate();
    // Every broadcast path uses this manager, so it has to be set here before onHandleIntent runs.
    this.broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
  }
  
  @Override
  public void onDestroy()
  {
    // While a save is running the loader is left alone so the write can finish; loading work is
    // marked cancelled.
    if ((this.status != PlaylistStatus.SAVING) && (this.loader != null) && ((this.loader.isRunning()) || (this.loader.isPending()))) {
      this.loader.cancelState = Playlist.PlaylistLoader.CancelState.CANCELLED;
    }
    if ((this.expander != null) && ((this.expander.isRunning()) || (this.expander.isPending()))) {
      this.expander.cancel();
    }
    super.onDestroy();
  }
  
  @Override
  protected void onHandleIntent(Intent intent)
  {
    // IntentService can pass null when the service is restarted.
    if (intent == null) {
      return;
    }
    String action = intent.getAction();
    if ("com.SelvoTro.Audioplayer_1595925960_526cc7f172.PlaylistManager.action.LOAD".equals(action))
    {
      // LOADING is stored before the file name is checked, so isLoadingOrExpanding turns true at
      // once.
      setStatus(PlaylistStatus.LOADING);
      String fileName = intent.getStringExtra("com.SelvoTro.PlaylistManager.extra.FILENAME");
      long maxAge = intent.getLongExtra("com.SelvoTro.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
      if ((fileName == null) || ("".equals(fileName)))
      {
        setStatus(PlaylistStatus.ERROR_LOADING);
        sendErrorBroadcast(fileName, null);
        return;
      }
      Playlist playlist = loadPlaylist(fileName, maxAge);
      // A cancelled loader has already set ERROR_LOADING, and that status is replaced here with
      // CANCELLED_LOADING. The expander checked here is whatever an earlier EXPAND left behind.
      if ((this.cancelled) || ((this.loader != null) && (this.loader.isCancelled())) || ((this.expander != null) && (this.expander.isCancelled())))
      {
        setStatus(PlaylistStatus.CANCELLED_LOADING);
        sendErrorBroadcast(fileName, null);
        return;
      }
      if (playlist != null)
      {
        if (playlist != null) 
        {
          // Only a successful load replaces currentPlaylist; a failed or stale load keeps the
          // previous one.
          currentPlaylist = playlist;
          Intent i = new Intent();
          i.setAction("com.SelvoTro.Audioplayer_1595925960_526cc7f172.PlaylistManager.broadcast.PLAYLIST_LOADED");
          i.addCategory("android.intent.category.DEFAULT");
          i.putExtra("com.SelvoTro.PlaylistManager.extra.FILENAME", fileName);
          i.putExtra("com.SelvoTro.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
          this.broadcastManager.sendBroadcast(i);
        }
        return;
      }
      // The STATUS extra is whatever loadPlaylist left: STALE, NOT_FOUND or ERROR_LOADING.
      Intent i = new Intent();
      i.setAction("com.SelvoTro.Audioplayer_1595925960_526cc7f172.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      i.addCategory("android.intent.category.DEFAULT");
      i.putExtra("com.SelvoTro.PlaylistManager.extra.STATUS", this.status.name());
      i.putExtra("com.SelvoTro.PlaylistManager.extra.FILENAME", fileName);
      this.broadcastManager.sendBroadcast(i);
    }
    else
    {
      Playlist playlist;
      int files;
      int titles;
      int descriptions;
      int trackTypes;
      String file;
      boolean shouldsave;
      Resources r;
      if ("com.SelvoTro.Audioplayer_1595925960_526cc7f172.PlaylistManager.action.EXPAND".equals(action))
      {
        setStatus(PlaylistStatus.EXPANDING);
        String playlistId;
        // EXPAND builds from the current playlist, so a LOAD or setCurrentPlaylist has to come
        // first.
        Playlist source = currentPlaylist;
        if (source != null) {
          playlistId = source.id;
        } else {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          sendErrorBroadcast(null, null);
          return;
        }
        // Each id names a string-array resource; a missing extra gives 0, which getStringArray
        // cannot resolve, so the sender must supply all four.
        files = intent.getIntExtra("com.SelvoTro.PlaylistManager.extra.FILES_RES_ID", 0);
        titles = intent.getIntExtra("com.SelvoTro.PlaylistManager.extra.TITLES_RES_ID", 0);
        descriptions = intent.getIntExtra("com.SelvoTro.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
        trackTypes = intent.getIntExtra("com.SelvoTro.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
        file = intent.getStringExtra("com.SelvoTro.PlaylistManager.extra.FILENAME");
        shouldsave = false;
        // A null file passes this check, because "".equals(null) is false. With
        // SAVE_AFTER_EXPANDING true, savePlaylist then reports ERROR_SAVING after
        // PLAYLIST_EXPANDED.
        if (!"".equals(file)) {
          shouldsave = intent.getBooleanExtra("com.SelvoTro.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
        }
        // Cancellation is checked before any resources are read.
        if (this.cancelled)
        {
          setStatus(PlaylistStatus.CANCELLED_EXPANDING);
          sendErrorBroadcast(null, source.id);
          return;
        }
        else if ((r = getResources()) == null)
        {
          playlist = null;
        }
        else
        {
          // Stored in the field before expand runs, so CANCEL or onDestroy can cancel it partway
          // through.
          this.expander = new Playlist.PlaylistExpander(source.id, source.name);
          if (this.expander == null)
          {
            playlist = null;
          }
          else
          {
            String[] filesarray = r.getStringArray(files);
            String[] titlesarray = r.getStringArray(titles);
            String[] descriptionsarray = r.getStringArray(descriptions);
            String[] trackTypesarray = r.getStringArray(trackTypes);
            
            Playlist.PlaylistExpander builder = this.expander;
            builder.author = source.author;
            builder.description = source.description;
            builder.category = source.category;
            builder.artwork = source.artwork;
            playlist = builder.expand(filesarray, titlesarray, descriptionsarray, trackTypesarray).build();
          }
        }
        // If the expander is null, playlist is null too, and this leads to ERROR_EXPANDING.
        if ((this.expander == null) || (!this.expander.isCancelled()))
        {
          if (playlist != null) 
          {
            // EXPANDED is stored and broadcast before the optional save, so a later SAVED or
            // ERROR_SAVING status replaces it.
            setStatus(PlaylistStatus.EXPANDED);
            AudioService.onPlaylistExpanded(playlist);
            
            currentPlaylist = playlist;
            Intent i = new Intent();
            i.setAction("com.SelvoTro.Audioplayer_1595925960_526cc7f172.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            i.addCategory("android.intent.category.DEFAULT");
            i.putExtra("com.SelvoTro.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
            this.broadcastManager.sendBroadcast(i);
            
            if (shouldsave) 
            {
              // savePlaylist replaces this.loader and sets the status to SAVING and then to SAVED
              // or ERROR_SAVING.
              savePlaylist(playlist, file);
            }
          }
          else
          {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            sendErrorBroadcast(null, playlistId);
          }
        }
        else
        {
          setStatus(PlaylistStatus.CANCELLED_EXPANDING);
          sendErrorBroadcast(null, playlistId);
        }
      }
      else if ("com.SelvoTro.Audioplayer_1595925960_526cc7f172.PlaylistManager.action.SAVE".equals(action))
      {
        setStatus(PlaylistStatus.SAVING);
        playlist = currentPlaylist;
        // If there is no current playlist, savePlaylist reports ERROR_SAVING.
        savePlaylist(playlist, intent.getStringExtra("com.SelvoTro.PlaylistManager.extra.FILENAME"));
      }
      else if ("com.SelvoTro.Audioplayer_1595925960_526cc7f172.PlaylistManager.action.CANCEL".equals(action)) {
        // cancelling is handled in onStartCommand
      }
    }
  }
  
  /**
   * Updates both copies of the status, so the field and getStatus agree.
   */
  private void setStatus(PlaylistStatus newStatus)
  {
    this.status = newStatus;
    storeStatus("STATUS", newStatus);
  }
  
  private void storeStatus(String key, PlaylistStatus value)
  {
    SharedPreferences pref = getSharedPreferences("com.SelvoTro.Audioplayer_1595925960_526cc7f172.PlaylistManager", Context.MODE_PRIVATE);
    if (pref != null)
    {
      SharedPreferences.Editor editor = pref.edit();
      if (editor != null)
      {
        editor.putString(key, value.name());
        
        // commit writes to storage before it returns, so getStatus callers see the new value at
        // once; this runs on the worker thread.
        editor.commit();
      }
    }
  }
  
  private void savePlaylist(Playlist playlist, String fileName)
  {
    if ((playlist == null) || (fileName == null) || ("".equals(fileName)))
    {
      setStatus(PlaylistStatus.ERROR_SAVING);
      sendErrorBroadcast(fileName, null);
      return;
    }
    setStatus(PlaylistStatus.SAVING);
    // The new loader replaces the field, and onDestroy, seeing status SAVING, lets it finish.
    this.loader = new Playlist.PlaylistLoader(playlist);
    if (this.loader == null) {
      return;
    }
    try
    {
      this.loader.save(this, fileName);
    }
    catch (IOException e)
    {
      e.printStackTrace();
      setStatus(PlaylistStatus.ERROR_SAVING);
      sendErrorBroadcast(fileName, null);
      return;
    }
    setStatus(PlaylistStatus.SAVED);
      
    Intent i = new Intent();
    i.setAction("com.SelvoTro.Audioplayer_1595925960_526cc7f172.PlaylistManager.broadcast.PLAYLIST_SAVED");
    i.addCategory("android.intent.category.DEFAULT");
    
    i.putExtra("com.SelvoTro.PlaylistManager.extra.FILENAME", fileName);
    this.broadcastManager.sendBroadcast(i);
  }
  
  /**
   * The status extra is taken from this.status, so each caller sets the status before calling;
   * file name and id are added only when not null.
   */
  private void sendErrorBroadcast(String fileName, String playlistId)
  {
    Intent i = new Intent();
    i.setAction("com.SelvoTro.Audioplayer_1595925960_526cc7f172.PlaylistManager.broadcast.ERROR");
    i.addCategory("android.intent.category.DEFAULT");
    i.putExtra("com.SelvoTro.PlaylistManager.extra.STATUS", this.status.name());
    if (fileName != null) {
      i.putExtra("com.SelvoTro.PlaylistManager.extra.FILENAME", fileName);
    }
    if (playlistId != null) {
      i.putExtra("com.SelvoTro.PlaylistManager.extra.PLAYLIST_ID", playlistId);
    }
    this.broadcastManager.sendBroadcast(i);
  }
  
  /**
   * Runs on the main thread before the intent is queued, so CANCEL reaches a request that is
   * already running instead of waiting behind it. stopSelf asks the service to stop, which leads
   * to onDestroy.
   */
  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    if ((intent != null) && ("com.SelvoTro.Audioplayer_1595925960_526cc7f172.PlaylistManager.action.CANCEL".equals(intent.getAction())))
    {
      this.cancelled = true;
      if (this.loader != null) this.loader.cancelState = Playlist.PlaylistLoader.CancelState.CANCELLED;
      if (this.expander != null) this.expander.cancel();
      stopSelf();
    }
    return super.onStartCommand(intent, flags, startId);
  }
}
