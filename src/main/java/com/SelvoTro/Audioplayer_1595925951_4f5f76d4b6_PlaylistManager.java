/*
 * Playlist worker for the Audioplayer_1595925951_4f5f76d4b6 screen, with its action, broadcast and
 * extra names exposed as public constants. A LOAD goes through loadPlaylist and then, unless
 * cancelled, replaces the static sharedPlaylist through setPlaylist and broadcasts the result. An
 * EXPAND builds a replacement from four string-array resources with Playlist.PlaylistExpander and
 * may chain into savePlaylist, while a SAVE writes sharedPlaylist out. setStatus runs before each
 * broadcast, because broadcasts read the status field and other components poll the stored copy
 * through readStatus, isLoading, isSaving and isExpanding.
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
 * Runs LOAD, EXPAND and SAVE requests one at a time on a worker thread. CANCEL takes effect in
 * onStartCommand instead. Each status change is also stored in shared preferences, so other
 * components can query it through the static helpers.
 */
public class Audioplayer_1595925951_4f5f76d4b6_PlaylistManager extends IntentService
{ 
  /**
   * Also the base of every action and broadcast name and of getPrefix, so changing it renames all
   * of them and the preferences file that holds the status.
   */
  private static final String PREFS_NAME = "com.SelvoTro.Audioplayer_1595925951_4f5f76d4b6.PlaylistManager";
  /**
   * ACTION_PREFIX is PREFS_NAME plus ".action.", so LOAD becomes
   * "com.SelvoTro.Audioplayer_1595925951_4f5f76d4b6.PlaylistManager.action.LOAD".
   */
  private static final String ACTION_PREFIX = PREFS_NAME + ".action.";
  private static final String BROADCAST_PREFIX = PREFS_NAME + ".broadcast.";
  /**
   * Not built on PREFS_NAME; it is the same "com.SelvoTro.PlaylistManager.extra." string the
   * dc8b815043 manager uses, so both managers' extras have identical names.
   */
  private static final String EXTRA_PREFIX = "com.SelvoTro.PlaylistManager.extra.";
  
  // Name of an action intent to let this service save the shared playlist.
  // The intent must contain an extra string with the filename where the playlist should be saved.
  // If the playlist is successfully saved, this service broadcasts an intent with the filename of the saved playlist.
  public static final String ACTION_SAVE = ACTION_PREFIX + "SAVE";

  // Name of an action intent to let this service load a playlist.
  // The intent must contain an extra string with the name of the file to load.
  // Optionally, it can also contain an extra long indicating the maximum age in milliseconds
  // of the stored playlist. If this extra is not present, it defaults to 24 hours.
  // If the playlist is successfully loaded, this service broadcasts an intent with the playlist ID.
  public static final String ACTION_LOAD = ACTION_PREFIX + "LOAD";

  // Name of an action intent to let this service rebuild the shared playlist from string array resources.
  public static final String ACTION_EXPAND = ACTION_PREFIX + "EXPAND";

  // Name of an action intent to cancel any loading or expanding in progress.
  public static final String ACTION_CANCEL = ACTION_PREFIX + "CANCEL";

  // Name of a broadcast intent sent by this service when a new Playlist has been loaded into memory.
  // The intent contains extras with the Playlist ID and the filename of the Playlist.
  public static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
  
  // Name of a broadcast intent sent by this service when a new Playlist has been expanded in memory.
  // The intent contains an extra with the Playlist ID.
  public static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";

  // Name of a broadcast intent sent by this service when a Playlist is not loaded.
  // The intent contains extras with the status and the filename of the Playlist.
  public static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";

  // Name of a broadcast intent sent by this service when a Playlist is saved.
  // The intent contains an extra with the filename to which the Playlist was saved.
  public static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";

  // Name of a broadcast intent sent by this service on an error or cancellation.
  // The intent contains the status and, where known, the filename and the Playlist ID.
  public static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";
  
  // Name of a string intent extra containing the filename of the playlist
  public static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";

  // Name of an int intent extra containing the resource ID of a string array containing the expanded filenames to build a new playlist in order to replace an existing Playlist.
  public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";

  // Name of an int intent extra containing the resource ID of a string array containing the titles to build a new playlist in order to replace an existing Playlist.
  public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";

  // Name of an int intent extra containing the resource ID of a string array containing the descriptions to build a new playlist in order to replace an existing Playlist.
  public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";

  // Name of an int intent extra containing the resource ID of a string array containing the track types to build a new playlist in order to replace an existing Playlist.
  public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";

  // Name of a boolean intent extra containing a flag indicating whether the expanded playlist should be saved.
  public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
  
  // Name of a long intent extra containing the maximum age in milliseconds of the stored playlist.
  public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";

  // Default for parameter EXTRA_MAX_AGE_MILLISECS is 24 hours.
  private static final long INTENT_EXTRA_MAX_AGE_MILLISECS_DEFAULT = 86400000L; 

  // Name of a string intent extra containing the playlist status
  public static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";

  // Name of a string intent extra containing the playlist ID
  public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";

  /**
   * Static, so it outlives a single service instance. The EXPAND handler and getPlaylist read it;
   * setPlaylist writes it.
   */
  private static Playlist sharedPlaylist = null; 
  
  /**
   * Volatile because onStartCommand and onDestroy read it on the main thread while onHandleIntent
   * writes it on the worker thread.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  
  /**
   * loader serves both loads and saves, and builder serves expands. Each request replaces its
   * field, so CANCEL and onDestroy act only on the latest one.
   */
  private volatile Playlist.PlaylistLoader loader;
  private volatile Playlist.PlaylistExpander builder;
  /**
   * Never cleared in this instance, so once set every later LOAD or EXPAND here is reported as
   * cancelled.
   */
  private volatile boolean cancelled;
  /**
   * Assigned in onCreate, and every broadcast method dereferences it.
   */
  private LocalBroadcastManager broadcastManager;

  // Constructor
  public Audioplayer_1595925951_4f5f76d4b6_PlaylistManager() 
  {
    // Names the worker thread that IntentService runs onHandleIntent on.
    super("Audioplayer_1595925951_4f5f76d4b6_PlaylistManager");
  }

  static Intent createLoadIntent(Context context, String filename) 
  {
    // ACTION_LOAD with an explicit component, so the intent reaches only this service.
    Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1595925951_4f5f76d4b6_PlaylistManager.class);
    intent.putExtra(EXTRA_FILENAME, filename);
    // A maximum age of 0 accepts the stored playlist whatever its age
    intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
    return intent;
  }

  /**
   * Returns null on a missing file, an I/O error, a stale file, or a loader that reports cancelled
   * or failed. In the last two cases the status stays as the caller set it.
   */
  private Playlist loadPlaylist(String filename, long maxAgeMillis)
  {
    // Stored in the field before load starts, so onStartCommand can cancel it from the main
    // thread.
    loader = new Playlist.PlaylistLoader();
    if (loader != null)
    {
      try
      {
        // Taken before loading so load time does not count toward the age. For example, with the
        // 86400000 ms default, a file modified 25 hours earlier gives 90000000 and is STALE. A
        // future timestamp gives a negative age and is also STALE.
        long now = System.currentTimeMillis();
        // A missing file throws FileNotFoundException and other read errors throw IOException;
        // both are handled by the catches below.
        loader.load(this, filename);
        if (!loader.isCancelled() && !loader.hasFailed())
        {
          long age = 0;
          if (maxAgeMillis > 0) // A non-positive maximum age skips the age check
          {
            age = now - loader.timestamp;
            if (age < 0 || age > maxAgeMillis)
            {
              setStatus(PlaylistStatus.STALE);
              return null;
            }
          }
          // Reached only when the age check passes or is skipped.
          Playlist playList = loader.getPlaylist(this);
          setStatus(PlaylistStatus.FRESH);
          // AudioService hears of the playlist here. setPlaylist and the LOADED broadcast happen
          // later, and only if not cancelled.
          AudioService.onPlaylistLoaded(playList);
          return playList;
        }
        // Reached when the loader reports cancelled or failed. The status becomes ERROR_LOADING,
        // and onHandleIntent replaces it with CANCELLED_LOADING if any cancellation flag is set.
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
      catch (FileNotFoundException fnfe)
      {
        // This catch comes first because FileNotFoundException is a subclass of IOException.
        setStatus(PlaylistStatus.NOT_FOUND);
      }
      catch (IOException ioe)
      {
        ioe.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }
    // The exception paths and the cancelled or failed path all end here with null, after a status
    // has been stored.
    return null;
  }

  /**
   * Reads the stored status from PREFS_NAME, so callers need only a context, not a running
   * service. With nothing stored yet it returns UNKNOWN.
   */
  static PlaylistStatus readStatus(ContextWrapper wrapper)
  {
    PlaylistStatus result = PlaylistStatus.UNKNOWN;
    SharedPreferences prefs = wrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    if (prefs != null)
    {
      // The literal "STATUS" must match the key that setStatus passes to storeStatus.
      if (prefs.contains("STATUS"))
      {
        // valueOf throws if the stored text is not a PlaylistStatus name. storeStatus writes only
        // name() values.
        result = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
      }
    }
    return result;
  }

  public static String getPrefix()
  {
    // Adds the dot that separates the prefix from "action." and "broadcast.", giving
    // "com.SelvoTro.Audioplayer_1595925951_4f5f76d4b6.PlaylistManager.".
    return PREFS_NAME + ".";
  }

  /*package*/ static void setPlaylist(Playlist p)
  {
    // No status change or broadcast; later EXPAND and SAVE requests use whatever was set here.
    sharedPlaylist = p;
  }
  
  private void savePlaylist(Playlist pl, String filename)
  {
    // All three conditions must hold before a save is tried, and an empty filename counts as
    // missing.
    if (pl != null && filename != null && !"".equals(filename))
    {
      setStatus(PlaylistStatus.SAVING);
      // Replaces any loader from an earlier request. onDestroy leaves the loader alone while the
      // status is SAVING.
      loader = new Playlist.PlaylistLoader(pl);
      if (loader == null)
      {
        return;
      }
      try
      {
        // Writes pl to filename. SAVED and the broadcast follow only if this returns without an
        // IOException.
        loader.save(this, filename);
        setStatus(PlaylistStatus.SAVED);
        // The SAVED broadcast carries only the filename, not the playlist id.
        broadcastSaved(filename);
        return;
      }
      catch (IOException ioe)
      {
        ioe.printStackTrace();
      }
    }  
    // Reached on a null playlist, a null or empty filename, or an IOException.
    setStatus(PlaylistStatus.ERROR_SAVING);
    broadcastError(filename, null);
  }
  
  /**
   * Must run before any broadcast, since broadcastError and the NOT_LOADED broadcast send the
   * current status.
   */
  private void setStatus(PlaylistStatus s)
  {
    // Both the volatile field and the stored copy are written on every call, even when the value
    // is unchanged, as happens with SAVING on ACTION_SAVE.
    status = s;
    storeStatus("STATUS", s);
  }
  
  private void broadcastSaved(String filename)
  {
    Intent intent = new Intent();  
    intent.setAction(BROADCAST_PLAYLIST_SAVED);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra(EXTRA_FILENAME, filename);
    broadcastManager.sendBroadcast(intent);    
  }
  
  private void storeStatus(String key, PlaylistStatus value)
  {
    // Opened on each call with MODE_PRIVATE; this is the same PREFS_NAME file that readStatus
    // reads.
    SharedPreferences prefs = this.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);      
    if (prefs != null)
    {
      SharedPreferences.Editor ed = prefs.edit();
      if (ed != null)
      {
        ed.putString(key, value.name());
        // commit writes synchronously, so readStatus on another thread sees the new value once
        // this returns.
        ed.commit();
      }
    }           
  }

  private void broadcastError(String filename, String playlistId)
  {
    Intent intent = new Intent();  
    intent.setAction(BROADCAST_ERROR);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    // The status extra is always present, while filename and playlist id are added only when
    // non-null, so receivers must check for them.
    intent.putExtra(EXTRA_STATUS, status.name());
    if (filename != null)
    {
      intent.putExtra(EXTRA_FILENAME, filename);
    }
    if (playlistId != null)
    {
      intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
    }
    broadcastManager.sendBroadcast(intent);    
  }
  
  static Playlist getPlaylist()
  {
    // Returns the static reference itself, so every caller shares the same object.
    return sharedPlaylist;
  }
  
  static boolean isExpanding(ContextWrapper wrapper)
  {
    // Reads the preferences on each call, so the answer reflects the last status any instance
    // stored.
    return readStatus(wrapper) == PlaylistStatus.EXPANDING;
  }
  
  static boolean isLoading(ContextWrapper wrapper)
  {
    PlaylistStatus status = readStatus(wrapper); 
    // EXPANDING counts as loading here and as saving in isSaving, since an expand may save
    // afterward.
    return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
  }
  
  static boolean isSaving(ContextWrapper wrapper)
  {
    PlaylistStatus status = readStatus(wrapper); 
    return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
  }

  @Override
  public void onCreate()
  {
    super.onCreate();

    // Must be set before onHandleIntent runs, since every broadcast goes through this manager.
    broadcastManager = LocalBroadcastManager.getInstance(this); 
  }

  @Override
  public void onDestroy()
  {
    // A loader is not cancelled during SAVING, so a save in progress can finish.
    if ((status != PlaylistStatus.SAVING) && (loader != null) && (loader.isPending() || loader.isRunning()))
    {
      // Set loader to cancelled to stop it loading a playlist
      loader.cancelState = Playlist.PlaylistLoader.CancelState.CANCELLED;
    }
    // builder is cancelled whatever the status, so an expand stops even when a save would have
    // followed it.
    if ((builder != null) && (builder.isPending() || builder.isRunning()))
    {
      // Set builder to cancelled to stop it building a playlist
      builder.cancel();
    }
    super.onDestroy();
  }

  // Called on a worker thread.
  @Override
  protected void onHandleIntent(Intent intent)
  {
    Playlist playlist = null;
    if (intent != null)
    {
      final String action = intent.getAction();
      if (ACTION_LOAD.equals(action))
      {
        // LOADING is stored before the filename check, so readStatus and isLoading report it at
        // once.
        setStatus(PlaylistStatus.LOADING);
        final String filename = intent.getStringExtra(EXTRA_FILENAME);
        // The default is 24 hours when the extra is absent. createLoadIntent passes 0, which skips
        // the age check.
        final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, INTENT_EXTRA_MAX_AGE_MILLISECS_DEFAULT);
        // Both null and empty are rejected, and either leads to ERROR_LOADING below.
        boolean fileNameOK = (filename != null) && !"".equals(filename);
        if (fileNameOK)
        {
          // Load the Playlist corresponding to the filename.
          playlist = loadPlaylist(filename, maxAgeMillis);
          // Any of the three cancellation sources turns the result into CANCELLED_LOADING, even if
          // a playlist was loaded.
          if (!cancelled && (loader == null || !loader.isCancelled()) && (builder == null || !builder.isCancelled()))
          {
            if (playlist != null)
            {
              // Broadcast the ID of the loaded playlist
              if (playlist != null)
              {
                Intent broadcast = new Intent();  
                broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                // The shared playlist is replaced only when the load was not cancelled.
                setPlaylist(playlist);
                broadcast.putExtra(EXTRA_FILENAME, filename);
                broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                // setPlaylist ran before this broadcast, so a receiver that calls getPlaylist gets
                // the new playlist.
                broadcastManager.sendBroadcast(broadcast);
              }
            }
            else
            {
              // Broadcast that the playlist was not loaded, with the reason in the status
              Intent broadcast = new Intent();  
              broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
              broadcast.addCategory(Intent.CATEGORY_DEFAULT);
              // status holds whatever loadPlaylist stored: STALE, NOT_FOUND or ERROR_LOADING.
              broadcast.putExtra(EXTRA_STATUS, status.name());
              broadcast.putExtra(EXTRA_FILENAME, filename);
              broadcastManager.sendBroadcast(broadcast);
            }
          }
          else
          {
            // Replaces whatever loadPlaylist stored, so even FRESH becomes CANCELLED_LOADING,
            // although AudioService has already been told of the loaded playlist.
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError(filename, null);
          }
        }
        else
        {
          setStatus(PlaylistStatus.ERROR_LOADING);
          // The filename extra is added when the filename is empty and left out when it is null.
          broadcastError(filename, null);
        }
      }
      else if (ACTION_EXPAND.equals(action))
      {
        // EXPANDING is stored before anything is checked, so isLoading and isSaving both return
        // true until the expand settles.
        setStatus(PlaylistStatus.EXPANDING);
        // A local copy, so a concurrent setPlaylist cannot change it mid-expand.
        Playlist sharedPL = sharedPlaylist;
        if (sharedPL != null)
        {
          // Kept so that error broadcasts can name the source after setPlaylist may have replaced
          // the shared playlist.
          String playlistId = sharedPL.id;
          boolean saveAfterExpanding = false;
          // 0 is never a valid resource ID, and getStringArray throws Resources.NotFoundException
          // for it, so all four array IDs must be supplied.
          int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
          int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
          int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
          int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
          // The same FILENAME extra serves as the save target for the expanded playlist.
          final String filename = intent.getStringExtra(EXTRA_FILENAME);
          // A null filename passes this test. savePlaylist then rejects it and reports
          // ERROR_SAVING.
          if (!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false))
          {
            saveAfterExpanding = true;
          }
          Playlist pl = null;
          // Only this instance's flag is checked before the work starts; a CANCEL during expand is
          // caught through builder.isCancelled below.
          if (cancelled)
          {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, sharedPL.id);
            return;
          }
          else if (sharedPL != null)
          {
            Resources res = getResources();   
            if (res != null)
            {
              // Create a new empty Playlist with no tracks but with the same header as sharedPlaylist
              builder = new Playlist.PlaylistExpander(sharedPL.id, sharedPL.name);
              if (builder != null)
              {
                // Read in the lists of filenames, titles, descriptions and track types, and then add in the header from sharedPlaylist.
                String[] files = res.getStringArray(filesResId);
                String[] titles = res.getStringArray(titlesResId);
                String[] descrs = res.getStringArray(descriptionsResId);
                String[] trackTypes = res.getStringArray(trackTypesResId);
                // Only description, category, location and notes are copied here; id and name came
                // through the constructor.
                builder.description = sharedPL.description;
                builder.category = sharedPL.category;
                builder.location = sharedPL.location;
                builder.notes = sharedPL.notes;
                // A null result leads to ERROR_EXPANDING below.
                pl = builder.expand(files, titles, descrs, trackTypes).build();
              }
            }
          }
          // Catches a CANCEL that arrived while expand ran; the built playlist is dropped and the
          // shared playlist stays unchanged.
          if (builder != null && builder.isCancelled())
          {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlistId);
            return;
          }
          // pl is null when resources were unavailable or when build returned null.
          if (pl != null)
          {
            // Broadcast the ID of the expanded playlist
            setStatus(PlaylistStatus.EXPANDED);
            // AudioService hears of the expanded playlist before setPlaylist runs and before the
            // broadcast goes out.
            AudioService.onPlaylistExpanded(pl);
            if (pl != null)
            {
              Intent broadcast = new Intent();  
              broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
              broadcast.addCategory(Intent.CATEGORY_DEFAULT);
              // The new playlist replaces the shared one before any save, so a later ACTION_SAVE
              // saves the expanded version.
              setPlaylist(pl);
              broadcast.putExtra(EXTRA_PLAYLIST_ID, pl.id);
              broadcastManager.sendBroadcast(broadcast);
            }
            if (saveAfterExpanding)
            {
              // Runs after EXPANDED is broadcast, so the status moves on to SAVING, then SAVED or
              // ERROR_SAVING.
              savePlaylist(pl, filename);
            }
          }
          else
          {
            // Broadcast that the playlist was not expanded
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            // Reached when no playlist was built; the error names the source playlist's id.
            broadcastError(null, playlistId);
          }
        }
        else
        {
          // No playlist in memory to expand
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          // Neither a filename nor an id is known, so the error carries only the status.
          broadcastError(null, null);
        }
      }
      else if (ACTION_SAVE.equals(action))
      {
        // savePlaylist sets SAVING again and reports its own success or error.
        setStatus(PlaylistStatus.SAVING);
        // With a null shared playlist or a missing filename, savePlaylist stores ERROR_SAVING and
        // sends an error broadcast.
        savePlaylist(getPlaylist(), intent.getStringExtra(EXTRA_FILENAME));
      }
      else if (ACTION_CANCEL.equals(action))
      {
        // Cancellation is handled in onStartCommand.
      }
    }
  }

  // Handles cancellation as soon as the request arrives, before queued intents are processed.
  @Override
  public int onStartCommand(Intent intent, int flags, int startId) 
  {
    // Runs on the main thread when the intent arrives, before it is queued behind requests already
    // waiting.
    if (intent != null)
    {
      final String action = intent.getAction();
      if (ACTION_CANCEL.equals(action))
      {
        cancelled = true; // Requests handled after this are reported as cancelled
        // Marks whichever loader and builder the fields hold, which may belong to requests that
        // have already finished.
        if (this.loader != null)
        {
          this.loader.cancelState = Playlist.PlaylistLoader.CancelState.CANCELLED;
        }
        if (this.builder != null)
        {
          this.builder.cancel();
        }
        // The CANCEL intent is still queued by super.onStartCommand, and onHandleIntent treats it
        // as a no-op.
        stopSelf();
      }
    }
    // Hands every intent to IntentService, which queues requests for onHandleIntent in arrival
    // order.
    return super.onStartCommand(intent, flags, startId);
  }
}
