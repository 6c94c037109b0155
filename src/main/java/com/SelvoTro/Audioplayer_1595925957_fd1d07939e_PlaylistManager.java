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
  private LocalBroadcastManager broadcastManager;
  private volatile Playlist.PlaylistLoader fileLoader;
  private volatile Playlist.PlaylistExpander playlistBuilder;
  private volatile PlaylistStatus status;

  public Audioplayer_1595925957_fd1d07939e_PlaylistManager()
  {
    super("Audioplayer_1595925957_fd1d07939e_PlaylistManager");
    this.status = PlaylistStatus.UNKNOWN;
  }

  static Intent createLoadIntent(Context paramContext, String paramString)
  {
    Intent localIntent = new Intent("com.SelvoTro.Audioplayer_1595925957_fd1d07939e.PlaylistManager.action.LOAD", null, paramContext, Audioplayer_1595925957_fd1d07939e_PlaylistManager.class);
    localIntent.putExtra("com.SelvoTro.PlaylistManager.extra.FILENAME", paramString);
    // A max age of 0 turns off the age check in loadPlaylist, which applies only to positive
    // values. Without this extra the default is 86400000 ms, which is 24 h.
    localIntent.putExtra("com.SelvoTro.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
    return localIntent;
  }

  /**
   * Returns null when the read is cancelled or fails, when the file is stale, not found, or hits
   * an IOException. Only a successful read sets FRESH and notifies AudioService.
   */
  private Playlist loadPlaylist(String paramString, long paramLong)
  {
    Playlist localPlaylist1 = null;

    this.fileLoader = new Playlist.PlaylistLoader();
    PlaylistStatus localPlaylistStatus;

    if (this.fileLoader != null){
        try{
            // The clock is read before the file, so age is measured from the start of the read.
            // With a max age of 86400000 and a timestamp 90000000 ms old, the file is STALE.
            long l = System.currentTimeMillis();
            this.fileLoader.load(this, paramString);
            // This path sets ERROR_LOADING, which the caller turns into CANCELLED_LOADING on a
            // cancel.
            if ((this.fileLoader.isCancelled()) || (this.fileLoader.hasFailed())){
                setStatus(PlaylistStatus.ERROR_LOADING);
                return localPlaylist1;
            }
            // A positive maximum age rejects files older than it or dated in the future
            if ((paramLong > 0L) && (l - this.fileLoader.timestamp < 0L || l - this.fileLoader.timestamp > paramLong)){
                setStatus(PlaylistStatus.STALE);
                return localPlaylist1;
            }
            Playlist localPlaylist2 = this.fileLoader.getPlaylist(this);
            setStatus(PlaylistStatus.FRESH);
            AudioService.onPlaylistLoaded(localPlaylist2);
            localPlaylist1 = localPlaylist2;
        }
        catch (FileNotFoundException localFileNotFoundException)
        {
            localPlaylistStatus = PlaylistStatus.NOT_FOUND;
            setStatus(localPlaylistStatus);
        }
        catch (IOException localIOException){
            localIOException.printStackTrace();
            localPlaylistStatus = PlaylistStatus.ERROR_LOADING;
            setStatus(localPlaylistStatus);
        }
    }
    return localPlaylist1;
  }

  /**
   * A missing key yields UNKNOWN. valueOf throws IllegalArgumentException if the stored name is
   * not a PlaylistStatus constant. Mode 0 is MODE_PRIVATE.
   */
  static PlaylistStatus readStatus(ContextWrapper paramContextWrapper)
  {
    PlaylistStatus localPlaylistStatus = PlaylistStatus.UNKNOWN;
    SharedPreferences localSharedPreferences = paramContextWrapper.getSharedPreferences("com.SelvoTro.Audioplayer_1595925957_fd1d07939e.PlaylistManager", 0);
    if ((localSharedPreferences != null) && (localSharedPreferences.contains("STATUS")))
      localPlaylistStatus = PlaylistStatus.valueOf(localSharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    return localPlaylistStatus;
  }

  static void setCurrentPlaylist(Playlist paramPlaylist)
  {
	currentPlaylist = paramPlaylist;
  }
  
  public static String getActionPrefix()
  {
    return "com.SelvoTro.Audioplayer_1595925957_fd1d07939e.PlaylistManager.";
  }

  /**
   * A null playlist or a null or empty file name gives ERROR_SAVING and an error broadcast; the
   * file name may be null in that broadcast.
   */
  private void savePlaylist(Playlist paramPlaylist, String paramString)
  {
    if ((paramPlaylist == null) || (paramString == null) || ("".equals(paramString)))
    {
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(paramString, null);
      return;
    }

    setStatus(PlaylistStatus.SAVING);
    
    try {
    	this.fileLoader = new Playlist.PlaylistLoader(paramPlaylist);
        if (this.fileLoader == null)
          return;
        
        // Keeps the IOException handler below legal
        if (false)
          throw new IOException();

        this.fileLoader.save(this, paramString);
        setStatus(PlaylistStatus.SAVED);
        broadcastSaved(paramString);
    }
    catch (IOException localIOException)
    {
    	localIOException.printStackTrace();
    	setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(paramString, null);  
    }
  }

  /**
   * Updates the field used in broadcasts and the persisted copy used by the static readers.
   * Callers set the status before broadcasting so receivers see the new value.
   */
  private void setStatus(PlaylistStatus paramPlaylistStatus)
  {
    this.status = paramPlaylistStatus;
    writeStatus("STATUS", paramPlaylistStatus);
  }

  private void broadcastSaved(String paramString)
  {
    Intent localIntent = new Intent();
    localIntent.setAction("com.SelvoTro.Audioplayer_1595925957_fd1d07939e.PlaylistManager.broadcast.PLAYLIST_SAVED");
    localIntent.addCategory("android.intent.category.DEFAULT");
    localIntent.putExtra("com.SelvoTro.PlaylistManager.extra.FILENAME", paramString);
    this.broadcastManager.sendBroadcast(localIntent);
  }

  private void writeStatus(String paramString, PlaylistStatus paramPlaylistStatus)
  {
    SharedPreferences localSharedPreferences = getSharedPreferences("com.SelvoTro.Audioplayer_1595925957_fd1d07939e.PlaylistManager", 0);
    if (localSharedPreferences != null)
    {
      SharedPreferences.Editor localEditor = localSharedPreferences.edit();
      if (localEditor == null)
        return;
      localEditor.putString(paramString, paramPlaylistStatus.name());
      // commit() writes synchronously, so readStatus sees the new value as soon as this returns.
      localEditor.commit();
    }
  }

  /**
   * The current status is the only cause carried in the error broadcast. Filename and playlist id
   * are added only when they are not null.
   */
  private void broadcastError(String paramString1, String paramString2)
  {
    Intent localIntent = new Intent();
    localIntent.setAction("com.SelvoTro.Audioplayer_1595925957_fd1d07939e.PlaylistManager.broadcast.ERROR");
    localIntent.addCategory("android.intent.category.DEFAULT");
    localIntent.putExtra("com.SelvoTro.PlaylistManager.extra.STATUS", this.status.name());
    if (paramString1 != null)
      localIntent.putExtra("com.SelvoTro.PlaylistManager.extra.FILENAME", paramString1);
    if (paramString2 != null)
      localIntent.putExtra("com.SelvoTro.PlaylistManager.extra.PLAYLIST_ID", paramString2);
    this.broadcastManager.sendBroadcast(localIntent);
  }

  static Playlist getCurrentPlaylist()
  {
    return currentPlaylist;
  }

  static boolean isExpanding(ContextWrapper paramContextWrapper)
  {
    return readStatus(paramContextWrapper) == PlaylistStatus.EXPANDING;
  }

  static boolean isLoading(ContextWrapper paramContextWrapper)
  {
    PlaylistStatus localPlaylistStatus = readStatus(paramContextWrapper);
    // EXPANDING counts as both loading and saving.
    return (localPlaylistStatus == PlaylistStatus.LOADING) || (localPlaylistStatus == PlaylistStatus.EXPANDING);
  }

  static boolean isSaving(ContextWrapper paramContextWrapper)
  {
    PlaylistStatus localPlaylistStatus = readStatus(paramContextWrapper);
    return (localPlaylistStatus == PlaylistStatus.SAVING) || (localPlaylistStatus == PlaylistStatus.EXPANDING);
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
    if ((this.playlistBuilder != null) && ((this.playlistBuilder.isPending()) || (this.playlistBuilder.isRunning())))
      this.playlistBuilder.cancel();
    super.onDestroy();
  }

  protected void onHandleIntent(Intent paramIntent)
  {
    if (paramIntent != null)
    {
      String str1 = paramIntent.getAction();
      if ("com.SelvoTro.Audioplayer_1595925957_fd1d07939e.PlaylistManager.action.LOAD".equals(str1))
      {
        setStatus(PlaylistStatus.LOADING);
        String str7 = paramIntent.getStringExtra("com.SelvoTro.PlaylistManager.extra.FILENAME");
        // When the extra is absent the max age defaults to 24 h. createLoadIntent always passes 0.
        long l = paramIntent.getLongExtra("com.SelvoTro.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
        if ((str7 == null) || ("".equals(str7)))
        {
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(str7, null);
          return;
        }
        Playlist localPlaylist2 = loadPlaylist(str7, l);
        // Cancellation is checked after the load and takes priority over the load's result.
        if ((this.cancelled) || ((this.fileLoader != null) && (this.fileLoader.isCancelled())) || ((this.playlistBuilder != null) && (this.playlistBuilder.isCancelled())))
        {
          setStatus(PlaylistStatus.CANCELLED_LOADING);
          broadcastError(str7, null);
          return;
        }
        // The broadcast status tells receivers why: STALE, NOT_FOUND or ERROR_LOADING.
        if (localPlaylist2 == null)
        {
	      Intent localIntent2 = new Intent();
	      localIntent2.setAction("com.SelvoTro.Audioplayer_1595925957_fd1d07939e.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
	      localIntent2.addCategory("android.intent.category.DEFAULT");
	      localIntent2.putExtra("com.SelvoTro.PlaylistManager.extra.STATUS", this.status.name());
	      localIntent2.putExtra("com.SelvoTro.PlaylistManager.extra.FILENAME", str7);
	      this.broadcastManager.sendBroadcast(localIntent2);
	      return;
        }

        if (localPlaylist2 != null)
        {
          Intent localIntent1 = new Intent();
          localIntent1.setAction("com.SelvoTro.Audioplayer_1595925957_fd1d07939e.PlaylistManager.broadcast.PLAYLIST_LOADED");
          localIntent1.addCategory("android.intent.category.DEFAULT");
          this.currentPlaylist = localPlaylist2;
          localIntent1.putExtra("com.SelvoTro.PlaylistManager.extra.FILENAME", str7);
          localIntent1.putExtra("com.SelvoTro.PlaylistManager.extra.PLAYLIST_ID", localPlaylist2.id);
          this.broadcastManager.sendBroadcast(localIntent1);
        }
      }

      else if ("com.SelvoTro.Audioplayer_1595925957_fd1d07939e.PlaylistManager.action.EXPAND".equals(str1))
      {
        // EXPAND needs a current playlist. Its metadata is copied and tracks are added from four
        // string-array resources, whose ids must be valid; the default 0 makes getStringArray
        // throw Resources.NotFoundException.
        setStatus(PlaylistStatus.EXPANDING);
        Playlist localPlaylist1 = this.currentPlaylist;
        String str2;
        Playlist localPlaylist3;
        if (localPlaylist1 != null){
            str2 = localPlaylist1.id;
        }
        else{
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, null);
            return;
        }
        int i = paramIntent.getIntExtra("com.SelvoTro.PlaylistManager.extra.FILES_RES_ID", 0);
        int j = paramIntent.getIntExtra("com.SelvoTro.PlaylistManager.extra.TITLES_RES_ID", 0);
        int k = paramIntent.getIntExtra("com.SelvoTro.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
        int m = paramIntent.getIntExtra("com.SelvoTro.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
        String str3 = paramIntent.getStringExtra("com.SelvoTro.PlaylistManager.extra.FILENAME");
        // Saves only if the flag is set and the file name is not empty. A null name passes this
        // check and is then rejected by savePlaylist with ERROR_SAVING.
        boolean bool = (!("".equals(str3))) && (paramIntent.getBooleanExtra("com.SelvoTro.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
        if (this.cancelled)
        {
          setStatus(PlaylistStatus.CANCELLED_EXPANDING);
          broadcastError(null, localPlaylist1.id);
          return;
        }
        else
        {
          if ((localPlaylist1 == null) || (getResources() == null))
          {
            localPlaylist3 = null;
          }
          
          else
          {
            this.playlistBuilder = new Playlist.PlaylistExpander(localPlaylist1.id, localPlaylist1.name);
            if (this.playlistBuilder != null)
            {
              String[] arrayOfString1 = getResources().getStringArray(i);
              String[] arrayOfString2 = getResources().getStringArray(j);
              String[] arrayOfString3 = getResources().getStringArray(k);
              String[] arrayOfString4 = getResources().getStringArray(m);
              this.playlistBuilder.description = localPlaylist1.description;
              this.playlistBuilder.genre = localPlaylist1.genre;
              this.playlistBuilder.author = localPlaylist1.author;
              this.playlistBuilder.coverImage = localPlaylist1.coverImage;
              localPlaylist3 = this.playlistBuilder.expand(arrayOfString1, arrayOfString2, arrayOfString3, arrayOfString4).build();
            }
            else{
            	localPlaylist3 = null;
            }        
          }
        }
        // Builder cancellation is checked after build() and overrides the built result.
        if ((this.playlistBuilder != null) && (this.playlistBuilder.isCancelled()))
        {
          setStatus(PlaylistStatus.CANCELLED_EXPANDING);
          broadcastError(null, str2);
          return;
        }

        if (localPlaylist3 != null)
        {
          setStatus(PlaylistStatus.EXPANDED);
          AudioService.onPlaylistExpanded(localPlaylist3);
          if (localPlaylist3 != null)
          {
            Intent localIntent4 = new Intent();
            localIntent4.setAction("com.SelvoTro.Audioplayer_1595925957_fd1d07939e.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            localIntent4.addCategory("android.intent.category.DEFAULT");
            // The current playlist is replaced only after a successful expansion.
            this.currentPlaylist = localPlaylist3;
            localIntent4.putExtra("com.SelvoTro.PlaylistManager.extra.PLAYLIST_ID", localPlaylist3.id);
            this.broadcastManager.sendBroadcast(localIntent4);
          }
          if (bool)
            savePlaylist(localPlaylist3, str3);
        }
        else
        {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, str2);
        }
      }
      else if ("com.SelvoTro.Audioplayer_1595925957_fd1d07939e.PlaylistManager.action.SAVE".equals(str1))
      {
        setStatus(PlaylistStatus.SAVING);
        // Saves whatever playlist is current; if none has been loaded, savePlaylist reports
        // ERROR_SAVING.
        Playlist localPlaylist = this.currentPlaylist;
        String str6 = paramIntent.getStringExtra("com.SelvoTro.PlaylistManager.extra.FILENAME");
        savePlaylist(localPlaylist, str6);
      } 

      // Cancelling is handled in onStartCommand
      else if ("com.SelvoTro.Audioplayer_1595925957_fd1d07939e.PlaylistManager.action.CANCEL".equals(str1));
      
    }
  }

  /**
   * Runs on the main thread as soon as an intent arrives, so CANCEL takes effect while another
   * intent is still being handled on the worker thread.
   */
  public int onStartCommand(Intent paramIntent, int paramInt1, int paramInt2)
  {
    if ((paramIntent != null) && ("com.SelvoTro.Audioplayer_1595925957_fd1d07939e.PlaylistManager.action.CANCEL".equals(paramIntent.getAction())))
    {
      this.cancelled = true;
      if (this.fileLoader != null)
        this.fileLoader.cancelState = Playlist.PlaylistLoader.CancelState.CANCELLED;
      if (this.playlistBuilder != null)
        this.playlistBuilder.cancel();
      stopSelf();
    }
    // The CANCEL intent is still queued, reaches the empty branch in onHandleIntent and does
    // nothing there.
    return super.onStartCommand(paramIntent, paramInt1, paramInt2);
  }
}
