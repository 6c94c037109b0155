package com.SelvoTro;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.SelvoTro.AudioCacheMap.CacheDeleteListener;
import com.SelvoTro.CacheItem.CacheStatus;
import com.SelvoTro.FileDeleteTask.FileDeleteCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Audio Cache Service background task
 *
 * Offline caching of HTTP audio files for playback.
 *
 * Actions:
 *
 * - START		Starts the service.
 *
 * - SAVE_CACHE 	Saves the persistent audio cache data to storage.
 *
 * - LOAD_CACHE		Loads the persistent audio cache data from storage.
 *
 * - SET_ITEM		Ignored.
 *
 * - DOWNLOAD	    	Queues a file for download.
 *
 * - DELETE		Deletes a cached file from the device.
 *
 * Broadcasts:
 *
 * - LOADED	    	Indicates a cache file has been loaded from storage.
 *
 * - SAVED	    	Indicates cache has been saved to storage.
 *
 * - CANCELLED		Indicates a cache load or save has been cancelled.
 *
 * - DOWNLOADED		Indicates a file has been downloaded.
 *
 * - DOWNLOADING    	Indicates a file is currently being downloaded.
 *
 * - DELETED		Indicates a file has been deleted.
 *
 * - ALREADY_IN_CACHE	Indicates a file already exists in the cache.
 *
 * - STATUS_CHANGE	Indicates an item's status has changed.
 *
 * - ERROR		Indicates an error downloading or deleting a file.
 */
public class AudioCacheService extends Service implements AudioCacheController {


    // Private members =======================================================

    /**
     * Cache registry for storing references to multiple in-memory
     * AudioCacheMap objects by file name.
     */
    private static Map<String, AudioCacheMap> cacheRegistry;

    /**
     * Filename currently being saved (a file must
     * complete saving before it may be saved again).
     */
    private String savingFileName;

    /**
     * Filename currently being loaded to a live AudioCacheMap
     * object (file must complete loading before another load may commence)
     */
    private String loadingFileName;

    /**
     * The Service component's own Broadcast Receiver
     * instance, used to receive status broadcasts
     * from the file downloader.
     */
    private FileDownloaderReceiver downloaderReceiver;

    /**
     * The Service component's own Broadcast Receiver
     * instance, used to receive status broadcasts
     * from the cache saver task.
     */
    private AudioCacheSaverReceiver saverReceiver;


    /**
     * The Service component's own Broadcast Receiver
     * instance, used to receive status broadcasts
     * from the cache loader task.
     */
    private AudioCacheLoaderReceiver loaderReceiver;

    /**
     * The Service component's Broadcast Receiver
     * instance, used to receive status broadcasts
     * from the cache updater service.
     */
    private AudioCacheUpdaterReceiver updaterReceiver;

    /**
     * Wall-clock milliseconds. Both start at 0, so hasUnsavedChanges is false until the first
     * status change or load.
     */
    private long lastModifiedTime;
    private long lastSavedTime;



    // Callbacks ============================================================

    /**
     * Cache delete notification callback; set as an
     * audio cache map's deleteListener.
     */
    private CacheDeleteListener deleteListener = new CacheDeleteListener() {
        // deleteListener is declared before currentCache so that the map built in currentCache's
        // initializer receives a non-null delete listener.
        @Override
        public final void onCacheDeleted(String key, String path,
                                         boolean removedFromDisk) {

            // removedFromDisk false is reported as an ERROR broadcast that carries the key as
            // FILE.
            if ( removedFromDisk ) {

                // broadcast removal of file
                broadcastDeleted( key, path );

            } else {

                // broadcast error message
                broadcastErrorMessage( key,
                        getString( R.string.unable_to_delete_file, path ) );
            }
        }
    };

    /**
     * The current loaded in-memory AudioCacheMap of
     * metadata.
     */
    private AudioCacheMap currentCache = new AudioCacheMap( defaultCacheSize(),
            deleteListener );

    /**
     * Status change callback; set as an audio cache map's statusListener.
     */
    private AudioCacheStatusListener statusChangeListener = new AudioCacheStatusListener() {
        // statusChangeListener is initialized after currentCache, since field initializers run in
        // textual order, so the field's map cannot receive it when it is built. onCreate and
        // switchCache attach it afterwards.
        @Override
        public final void onStatusChanged(String key, CacheStatus status) {

            // Any status change marks the cache as modified, so the next saveIfChanged persists
            // it.
            lastModifiedTime = System.currentTimeMillis();

            // broadcast change to subscribers
            Intent intent = new Intent();
            intent.setAction( "com.SelvoTro.AudioCache.broadcast.STATUS_CHANGE" );
            intent.addCategory( Intent.CATEGORY_DEFAULT );
            intent.putExtra( "com.SelvoTro.extra.STATUS", status.name() );
            intent.putExtra( "com.SelvoTro.extra.FILE", key );
            localBroadcastManager.sendBroadcast( intent );

            // notify listener
            if ( externalListener != null ) {
                externalListener.onStatusChanged(key, status);
            }
        }
    };


    // Member Variables ===================================================================

    /**
     * Broadcast manager, analogous to
     * BroadcastReceiver but with permissions
     * handled inside app.
     */
    android.support.v4.content.LocalBroadcastManager localBroadcastManager;

    /**
     * External status change listener; may be set to null
     * to disable notifications. */
    private AudioCacheStatusListener externalListener;

    /*
     * Number of service invocations made
     * with a foreground notification
     * (decremented on complete, error, etc.;
     * when reduced to 0, foreground is 
     * cancelled on this service).
     */
    private int foregroundCount;

    /**
     * The file name of the AudioCacheMap
     * representing the currently loaded
     * in-memory cache. This filename is
     * used for initial load and saving.
     */
    private String currentFileName = "";

    /**
     * Deferred (queued) file name; this
     * file will be loaded upon completion
     * of the savingFileName task.
     */
    private String queuedFileName = "";

    /**
     * Set of any current downloads being
     * processed or managed by the FileDownloader.
     *
     * Set to null when empty.
     */
    private Set<String> pendingDownloads;

    /**
     * Default size limit of the cache. */
    static int defaultCacheSize() { return 1024; }

    /**
     * Notification Manager for downloads */
    private NotificationManager notificationManager;

    /**
     * Notification Builder for downloads */
    private NotificationCompat.Builder notificationBuilder;


    // private methods ======================================================================

    /**
     * Starts the service in the foreground with the
     * given notification.
     *
     * @param notify The notification to use.
     */
    private void startForegroundNotification(Notification notify) {
        foregroundCount++;
        // Uses the same notification id as the progress updates in FileDownloaderReceiver, so
        // those updates replace the foreground notification instead of adding a second one.
        startForeground(R.id.audio_download_notification, notify);
    }


    /*
     * Cache registration method.
     *
     * @param filename Common filename of audio cache.
     *
     * @param cache The cache to register; null removes the entry.
     */
    public static void registerCache( String filename,
                                      AudioCacheMap cache ) {

        if (filename != null &&
                filename.length() > 0) {

            // The registry is static and is created on the first registration. ConcurrentHashMap
            // rejects null values, which is why a null cache removes the entry instead of being
            // stored.
            if (cacheRegistry == null) {
                cacheRegistry = new ConcurrentHashMap<>();
            }

            if ( cacheRegistry != null ) {

                if (cache != null) {
                    cacheRegistry.put(filename, cache);
                } else {
                    cacheRegistry.remove(filename);
                }
            }
        }
    }

    /*
     * Returns a cache retrieved from the registry map.
     */
    public static AudioCacheMap getCache( String filename ) {

        // Stays null for a null or empty name, before anything is registered, or for a name with
        // no entry.
        AudioCacheMap cache = null;

        if (filename != null &&
                filename.length() > 0) {

            // retrieve cache from registry map
            if (cacheRegistry != null) {
                cache = cacheRegistry.get(filename);
            }
        }

        return cache;
    }

    /**
     * Marks a file as not found so we don't try repeatedly to find it.
     *
     * @param context The application context.
     *
     * @param filename The base filename.
     */
    private static void markNotFound(Context context, String filename) {

        // The preference file name and the "notfound_" key prefix must match the lookup in
        // mergeAndDeleteFile. apply() writes to disk asynchronously.
        String prefsName = "AudioCacheService";

        if (filename != null &&
             filename.length() > 0) {

            SharedPreferences prefs =
                    context.getSharedPreferences(prefsName, MODE_PRIVATE);

            if ( prefs != null ) {

                SharedPreferences.Editor editor = prefs.edit();

                if (editor != null) {

                    editor.putBoolean("notfound_" + filename, true);

                    editor.apply();
                }
            }
        }
    }


    /**
     * Saves the supplied cache to a filename using a
     * background AudioCacheSaver service process. The
     * call is ignored if the same file is still being saved.
     *
     * @param filename The file name of the cache's
     *                 internal storage
     *
     * @param cache The cache to save
     */
    private void saveCache(String filename,
                           AudioCacheMap cache) {

        Intent intent;

        if (filename != null &&
                filename.length() > 0) {

            if (cache != null) {

                // return without saving if this file
                // is already being saved
                if (!filename.equals(savingFileName)) {

                    // save the cache
                    intent = new Intent(this, AudioCacheSaver.class);

                    // register the cache to be saved
                    registerCache(filename, cache);

                    // add filename to intent
                    intent.putExtra("com.SelvoTro.extra.FILENAME", filename);

                    // mark file as being currently saved
                    savingFileName = filename;

                    // save the cache to this instance's
                    // internal storage on a background thread
                    android.support.v4.content.ContextCompat.startForegroundService(this, intent);
                }
            }
        }
    }

    /**
     * Switches the current cache and makes the given
     * file the current file.
     *
     * @param filename If no cache of this file is registered,
     *                 a new cache is registered for it
     *                 and loaded from storage
     *
     * @param mergeWithCurrent Whether the current cache should be
     *                         merged with the new cache.
     */
    private void switchCache(String filename,
                              boolean mergeWithCurrent) {

        AudioCacheMap cache;

        // attempt to load from cache registry
        cache = getCache(filename);

        // When no map is registered, an empty map becomes current at once and the stored copy is
        // loaded in the background. AudioCacheLoaderReceiver applies the loaded copy on LOADED.
        if ( cache == null) {

            // create new cache
            currentCache = new AudioCacheMap( defaultCacheSize(),
                    deleteListener);
            currentCache.statusListener = statusChangeListener;

            // load new cache file from storage
            registerCache(filename, currentCache);
            loadFile(filename);

        } else {

            // reset listeners
            cache.deleteListener = deleteListener;
            cache.statusListener = statusChangeListener;

            // merge with current cache?
            if (mergeWithCurrent &&
                    currentCache != null &&
                    cache != currentCache) {
                // Entries of the outgoing cache are merged into the retrieved one. The merge is
                // skipped when both are the same object.
                cache.mergeFrom(currentCache);
            }

            // replace with newly retrieved cache
            currentCache = cache;
        }

        // Set in both branches. A plain LOADED broadcast is applied only when its filename equals
        // currentFileName.
        currentFileName = filename;
    }

    /**
     * Persists the cache if and only if a modification
     * has occurred since the last save.
     */
    private void saveIfChanged() {
        if (hasUnsavedChanges()) {
            saveCache(currentFileName, currentCache);
        }
    }

    /**
     * Broadcasts an already-downloaded file.
     * @param key The remote key for the downloaded item.
     * @param path The local path for the downloaded item.
     */
    private void broadcastAlreadyInCache(String key,
                                         String path) {

        // Send a broadcast Intent
        Intent intent = new Intent();
        intent.setAction( "com.SelvoTro.AudioCache.broadcast.ALREADY_IN_CACHE" );
        intent.addCategory( Intent.CATEGORY_DEFAULT );
        intent.putExtra( "com.SelvoTro.extra.FROM_URI", key );
        intent.putExtra( "com.SelvoTro.extra.TO_PATH", path );
        localBroadcastManager.sendBroadcast( intent );
    }

    /**
     * True when a change was recorded after the last confirmed save. lastSavedTime is set only
     * when AudioCacheSaver reports SAVED for the tracked file.
     */
    private boolean hasUnsavedChanges() {
        return lastModifiedTime > lastSavedTime;
    }

    /** Constructs (once) and returns the download notification builder. */
    private NotificationCompat.Builder getNotificationBuilder()
    {
        if ( notificationBuilder == null )
        {
            // Built once and reused, so values set for one build, such as content text or
            // progress, stay on the builder for the next build unless set again. The channel id
            // must match the one created in onCreate.
            notificationBuilder = new NotificationCompat.Builder( getApplicationContext(), "audio_cache" )
                    .setContentTitle( getString( R.string.status_downloading ) )
                    .setCategory( Notification.CATEGORY_SERVICE )
                    .setSmallIcon( android.R.drawable.stat_sys_download )
                    .setTicker( "" )
                    .setOnlyAlertOnce( true )
                    .setOngoing( true )
                    .setShowWhen( false );
        }

        return notificationBuilder;
    }

    private void persistCache( String filename )
    {
        saveCache( filename, currentCache );
    }

    /**
     * The set is created on first use. ArraySet drops duplicate keys.
     */
    private void addPendingDownload( String key )
    {
        if ( pendingDownloads == null )
            pendingDownloads = new android.support.v4.util.ArraySet<>();

        pendingDownloads.add( key );
    }

    /**
     * A single loading name is tracked. A repeat request for the same file is ignored until one of
     * the loader's broadcasts clears loadingFileName.
     */
    final void loadFile( String filename )
    {
        if (filename != null &&
                filename.length() > 0) {

            // ignore the call if the file is
            // already being loaded
            if (!filename.equals(loadingFileName)) {

                // load the cache
                Intent intent = new Intent(this, AudioCacheLoader.class);
                intent.putExtra("com.SelvoTro.extra.FILENAME", filename);

                // mark file as being currently loaded
                loadingFileName = filename;

                // load the cache on a background thread
                startService(intent);

                // remove queued item if necessary
                if (filename.equals(queuedFileName)) {
                    // Loading the queued file fulfils the deferral, so the queue entry is cleared.
                    queuedFileName = "";
                }
            }
        }

    }

    // Interface Implementation -------------------------------------------------------------------

    @Override
    public final void setItemProgress(String key, int progress) {
        if ( currentCache != null ) {
            currentCache.setProgress( key, progress );
        }
    }

    @Override
    public final void setItemProgressAndStatus( String key, int progress,
                                                CacheStatus status ) {
        if ( currentCache != null ) {
            currentCache.setProgressAndStatus( key, progress,
                    status );
        }
    }

    @Override
    public final void setItemStatus( String key, CacheStatus status ) {
        if ( currentCache != null ) {
            currentCache.setStatus( key, status );
        }
    }

    final void broadcastDownloaded(String key,
                                   String path) {

        // Send a broadcast Intent
        Intent intent = new Intent();
        intent.setAction( "com.SelvoTro.AudioCache.broadcast.DOWNLOADED" );
        intent.addCategory( Intent.CATEGORY_DEFAULT );
        intent.putExtra( "com.SelvoTro.extra.FROM_URI", key );
        intent.putExtra( "com.SelvoTro.extra.TO_PATH", path );
        localBroadcastManager.sendBroadcast( intent );
    }

    @Override
    public final void setItemFlag( String key,
                                   boolean cached)
    {
        // Sets an item's flag
        if ( currentCache != null ) {
            currentCache.setFlag(key, cached);
        }
    }

    @Override
    public final boolean downloadFile( String uri,
                                       boolean overwrite,
                                       boolean autoplay,
                                       PendingIntent autoplayIntent ) {

        // A key that is already pending returns true without a second download request and without
        // another foreground increment.
        if ( isPendingDownload( uri ) ) {
            return true;
        }

        if ( currentCache != null ) {

            if ( uri != null && uri.length() > 0 )
            {
                String filePath;

                if ( !overwrite ) {

                    // determine if we have the item in cache
                    if (currentCache.isCached(uri)) {

                        // we have the file cached
                        filePath = currentCache.getPath(uri);

                        // The cached flag alone is not relied on, because the file may have been
                        // removed outside the app. In that case the download runs again.
                        if ( new File( filePath ).exists() ) {

                            // set status to READY
                            currentCache.setStatus(uri, CacheStatus.READY);

                            // broadcast the
                            // notice that this
                            // file is already
                            // in the cache
                            broadcastAlreadyInCache(
                                    uri,
                                    filePath );

                            return true;
                        }

                        // otherwise, proceed with download again
                        // because the file may have been deleted externally
                    }
                }

                // When offline, the call returns false and the item's status is left unchanged.
                if ( ! NetworkUtils.isConnected() ) return false;

                // Raises foregroundCount by one, only for a download that is handed on.
                // FileDownloaderReceiver and AudioCacheUpdaterReceiver lower it when a download
                // for the current file or a pending key finishes, is cancelled or fails.
                startForegroundNotification( getNotificationBuilder()
                        .setContentText( "" )
                        .build() );
                currentCache.setStatus( uri, CacheStatus.QUEUED );

                // download the file
                new File( currentCache.getDirectory() ).mkdirs();

                // create a file path for the temporary local copy
                filePath = currentCache.createTempPath( uri );

                // store temp path in item
                currentCache.setPath( uri, filePath );

                // create an intent to proxy the download
                Intent proxyIntent = new Intent( this, FileDownloader.class );

                // TO_PATH is read back from the item, so the temp path must be stored in it first.
                proxyIntent.putExtra( "com.SelvoTro.extra.FROM_URI", uri );
                proxyIntent.putExtra( "com.SelvoTro.extra.TO_PATH", currentCache.getPath( uri ) );
                proxyIntent.putExtra( "com.SelvoTro.extra.ACCEPT_HEADER", "audio/*" );
                proxyIntent.putExtra( "com.SelvoTro.extra.AUTOPLAY", autoplay );
                // Lets the receivers tell whether a result belongs to the cache that is current
                // when the result arrives.
                proxyIntent.putExtra( "com.SelvoTro.extra.AUDIO_CACHE_FILENAME", currentFileName );
                proxyIntent.putExtra( "com.SelvoTro.extra.TIMESTAMP", System.currentTimeMillis() );

                if ( autoplayIntent != null )
                {
                    proxyIntent.putExtra( "com.SelvoTro.extra.AUTOPLAY_INTENT", autoplayIntent );
                }

                proxyIntent.putExtra( "com.SelvoTro.extra.OVERWRITE", false );
                ArrayList<String> badTypes = new ArrayList<>();
                // don't accept HTML pages as audio
                badTypes.add( "text/html" );
                proxyIntent.putStringArrayListExtra( "com.SelvoTro.extra.UNACCEPTABLE_MIME_TYPES",
                        badTypes );

                // download the file to a temporary location
                startService( proxyIntent );

                // add to pending download list
                addPendingDownload( uri );

                // True means the request was handed to FileDownloader, not that the file is
                // present yet. The key was added to pendingDownloads just above. The DOWNLOADING
                // event adds it again, and the set absorbs the duplicate.
                return true;
            }
        }

        return false;
    }

    @Override
    public final String getCacheDirectory() {
        if ( currentCache != null ) {
            return currentCache.getDirectory();
        }
        // Returns an empty string, not null, when there is no current cache.
        return "";
    }

    // Broadcast events ===============================================================

    // Broadcasts the deleted item's keys in a Intent
    final void broadcastDeleted(String key,
                                String path) {

        // create a broadcast intent
        final Intent intent = new Intent();

        intent.setAction( "com.SelvoTro.AudioCache.broadcast.DELETED" );
        intent.addCategory( Intent.CATEGORY_DEFAULT );
        intent.putExtra( "com.SelvoTro.extra.FROM_URI", key );
        intent.putExtra( "com.SelvoTro.extra.TO_PATH", path );
        localBroadcastManager.sendBroadcast( intent );
    }

    // Broadcasts an unspecified error has occurred
    final void broadcastError() {

        // create a broadcast intent
        final Intent intent = new Intent();

        intent.setAction( "com.SelvoTro.AudioCache.broadcast.ERROR" );
        intent.addCategory( Intent.CATEGORY_DEFAULT );

        // no file name is given
        intent.putExtra( "com.SelvoTro.extra.FILE", "" );

        // send the broadcast
        localBroadcastManager.sendBroadcast( intent );
    }

    public final void mergeAndDeleteFile( String filename )
    {
        // filename must be non-null; an empty name is ignored.
        if ( filename.length() > 0 ) {

            // first check to see whether we have
            // previously attempted to load the
            // file but were unable to find it

            boolean notFound = false;

            if ( filename.length() > 0 ) {

                String prefsName = "AudioCacheService";

                SharedPreferences prefs =
                        getSharedPreferences(prefsName, MODE_PRIVATE);

                if (prefs != null) {
                    notFound = prefs.getBoolean("notfound_" + filename, false);
                }
            }

            // we only attempt to load the file
            // if it hasn't been marked as not
            // found previously

            if ( !notFound &&
                    !filename.equals(currentFileName)) {

                // create a file loader intent
                Intent intent = new Intent(this, AudioCacheLoader.class);

                // Reached only for names not marked by markNotFound and not equal to the current
                // file, which is already the live cache. MERGE_AND_DELETE makes
                // AudioCacheLoaderReceiver merge and delete instead of switching.
                intent.putExtra("com.SelvoTro.extra.FILENAME", filename);

                // add a boolean flag to take no action other than
                // merging and deleting the file, and then start
                // the service for processing in the background

                intent.putExtra("com.SelvoTro.extra.MERGE_AND_DELETE", true);

                startService(intent);
            }
        }
    }

    // Broadcasts an error has occurred
    final void broadcastErrorMessage(String filename,
                                     String message) {

        // create a broadcast intent
        final Intent intent = new Intent();

        intent.setAction( "com.SelvoTro.AudioCache.broadcast.ERROR" );
        intent.addCategory( Intent.CATEGORY_DEFAULT );

        intent.putExtra( "com.SelvoTro.extra.ERROR_MESSAGE",
                message);

        // include the filename for
        // which the error occurred
        intent.putExtra( "com.SelvoTro.extra.FILE", filename );

        // send the broadcast
        localBroadcastManager.sendBroadcast( intent );
    }

    // Sets the current cache file
    public final void setCurrentFile(String filename)
    {
        // validate file name (should not be empty)
        if ( filename.length() > 0 ) {

            // get the cache for processing
            if (currentCache != null) {

                // nothing to do if the file is already current
                if ( filename.equals(currentFileName) ) {
                    return;
                }

                // with no current file, the new cache
                // is merged with the current cache
                if ( currentFileName == null ||
                        currentFileName.length() <= 0 ) {
                    // With no current file, the in-memory entries belong to no file name. They are
                    // merged into the new cache instead of being saved.
                    switchCache( filename, true );
                    return;
                }

                // register the cache collection because
                // it may not have been saved yet
                registerCache( currentFileName, currentCache );

                // save the current cache; the service
                // notifies listeners upon completion
                persistCache( currentFileName );
            }

            // switch to the cache of the given file
            switchCache( filename, false );
        }
    }

    /**
     * Returns false for a null key and for a null set.
     */
    final boolean isPendingDownload( String key ) {
        return ( pendingDownloads != null &&
                key != null && pendingDownloads.contains( key ) );
    }


    public final boolean download( String key )
    {
        return downloadFile( key, false, false, null );
    }

    public final void cancelDownload( String key  )
    {
        if ( currentCache != null ) {
            if ( key != null &&
                    key.length() > 0 ) {

                CacheStatus status = currentCache.getStatus(key);

                // Only items still QUEUED or DOWNLOADING get a cancel request. The current file
                // name goes with it so that the result can be matched like a download result.
                if (status == CacheStatus.QUEUED ||
                        status == CacheStatus.DOWNLOADING) {

                    Intent intent =
                            new Intent(
                                    "com.SelvoTro.FileDownloader.action.CANCEL",
                                    null,
                                    getApplicationContext(),
                                    FileDownloader.class);

                    intent.putExtra("com.SelvoTro.extra.FROM_URI", key);
                    intent.putExtra("com.SelvoTro.extra.TIMESTAMP",
                            System.currentTimeMillis());
                    intent.putExtra(
                            "com.SelvoTro.extra.AUDIO_CACHE_FILENAME",
                            currentFileName);

                    startService(intent);
                }
            }
        }
    }

    public final boolean deleteCachedFile( String key )
    {
        if ( currentCache != null ) {

            if ( key != null
                    && key.length() > 0 ) {

                if ( ! NetworkUtils.isConnected() ) return false;

                // check to be sure the item
                // is actually cached

                if ( currentCache.isCached( key ) ) {

                    String path = currentCache.getPath( key );

                    if ( path != null && path.length() > 0 ) {

                        // An existing file is deleted on a background task, and the item is reset
                        // only if that delete succeeds. A missing file needs no deletion, so the
                        // item is reset at once.
                        if ( new File( path ).exists() ) {

                            new FileDeleteTask(new FileDeleteCallback() {


                                @Override
                                public void onFileDeleted(boolean success) {

                                    if (success) {

                                        currentCache.setFlag(key, false);
                                        currentCache.setStatus(key, CacheStatus.READY);

                                        broadcastDeleted(key, path);

                                    } else {

                                        broadcastErrorMessage( key,
                                                getString( R.string.unable_to_delete_file, path ) );
                                    }
                                }

                            }).execute( path );

                        } else {

                            currentCache.setFlag(key, false);
                            currentCache.setStatus(key, CacheStatus.READY);
                        }
                    }

                    // True means the item was cached and handling started. The outcome of the
                    // delete arrives later as a DELETED or ERROR broadcast.
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Returns a given item by key,
     * or a new instance of an item with empty properties
     * if there is no current cache.
     *
     * @param key The key to search for
     * @return The cache item.
     *
     * @see CacheItem
     */
    @Override
    public final CacheItem getItem( String key )
    {
        if ( currentCache != null ) return currentCache.getItem( key );
        // With no current cache, an empty item is returned instead of null.
        return CacheItem.empty();
    }

    /**
     * Returns a boolean indicating whether an item
     * is present in the current item list.
     *
     * @param key The key to search for
     * @return A boolean indicating whether
     * the key is contained.
     */
    @Override
    public final boolean containsItem( String key )
    {
        if ( currentCache != null ) return currentCache.contains( key );
        return false;
    }

    /**
     * Returns whether the item has been cached.
     *
     * The file may have been deleted by a user.
     * Use {@link #downloadFile} to restore it.
     *
     * @param key The key to search for
     * @return A boolean indicating whether
     * the item is cached.
     */
    @Override
    public final boolean isCached( String key )
    {
        if ( currentCache != null ) return currentCache.isCached( key );
        return false;
    }

    /**
     * Returns the local path for an item.
     *
     * @param key The key to get the path for
     * @return The item's file path.
     */
    @Override
    public final String getItemPath( String key )
    {
        if ( currentCache != null ) return currentCache.getPath(key);
        return "";
    }

    /**
     * Returns the temporary path for an item.
     *
     * @param key The key to get the path for
     * @return The item's temporary file path.
     */
    @Override
    public final String getItemTempPath( String key )
    {
        if ( currentCache != null ) return currentCache.getTempPath(key);
        return "";
    }

    final void broadcastLoaded(String filename)
    {
        Intent intent = new Intent();

        intent.setAction( "com.SelvoTro.AudioCache.broadcast.LOADED" );
        intent.addCategory( Intent.CATEGORY_DEFAULT );
        intent.putExtra( "com.SelvoTro.extra.FILENAME", filename );
        localBroadcastManager.sendBroadcast( intent );
    }

    final void broadcastCancelled( String filename ) {
        Intent intent = new Intent();

        intent.setAction( "com.SelvoTro.AudioCache.broadcast.CANCELLED" );
        intent.addCategory( Intent.CATEGORY_DEFAULT );
        intent.putExtra( "com.SelvoTro.extra.FILENAME", filename );
        localBroadcastManager.sendBroadcast( intent );
    }


    // Service component ======================================================================

    @Override
    public IBinder onBind( Intent intent ) {
        return new ServiceBinder<>( this );
    }

    @Override
    public void onCreate() {

        super.onCreate();

        // Set first because every broadcast method and every receiver registration below uses it.
        localBroadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);

        // Perform one-time initialization
        notificationManager = ( NotificationManager ) getSystemService( Context.NOTIFICATION_SERVICE );

        // Initialize notification channels
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // Notification channels exist only from API 26. The id "audio_cache" must match
            // getNotificationBuilder. Creating a channel that already exists leaves the user's
            // settings for it unchanged.
            NotificationChannel notificationChannel =
                    new NotificationChannel( "audio_cache",
                            getString( R.string.audio_manager_notification_channel ),
                            NotificationManager.IMPORTANCE_LOW );

            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            notificationChannel.setShowBadge( false );
            notificationChannel.enableLights( false );
            notificationChannel.enableVibration( false );
            notificationManager.createNotificationChannel(notificationChannel);
        }

        // allocate in-memory caches
        if ( currentCache == null ||
                currentCache == AudioCacheMap.EMPTY ) {

            // create an empty cache at first
            currentCache = new AudioCacheMap( defaultCacheSize(),
                                              deleteListener );
        }

        // set status change listener
        currentCache.statusListener = statusChangeListener;

        // Create downloader Broadcast Receiver control

        if ( downloaderReceiver == null ) {

            IntentFilter filter =
                    new IntentFilter( "com.SelvoTro.FileDownloader.broadcast.DOWNLOADED" );

            filter.addAction( "com.SelvoTro.FileDownloader.broadcast.DOWNLOADING" );
            filter.addAction( "com.SelvoTro.FileDownloader.broadcast.PROGRESS" );
            filter.addAction( "com.SelvoTro.FileDownloader.broadcast.CANCELLED" );
            filter.addAction( "com.SelvoTro.FileDownloader.broadcast.ERROR" );
            filter.addCategory( Intent.CATEGORY_DEFAULT );

            downloaderReceiver = new FileDownloaderReceiver();

            // Registers the receiver and its intent filters
            if ( downloaderReceiver != null ) {
                localBroadcastManager.registerReceiver( downloaderReceiver, filter );
            }
        }

        // Create cache saver Broadcast Receiver control

        if ( saverReceiver == null ) {

            IntentFilter filter =
                    new IntentFilter( "com.SelvoTro.AudioCacheSaver.broadcast.SAVED" );

            filter.addAction( "com.SelvoTro.AudioCacheSaver.broadcast.CANCELLED" );
            filter.addAction( "com.SelvoTro.AudioCacheSaver.broadcast.ERROR" );
            filter.addCategory( Intent.CATEGORY_DEFAULT );

            saverReceiver = new AudioCacheSaverReceiver();

            // Registers the receiver and its intent filters
            if ( saverReceiver != null ) {

                localBroadcastManager.registerReceiver( saverReceiver, filter );

                // indicate there's currently no file save operation
                savingFileName = "";
            }
        }

        // Create cache loader Broadcast Receiver control

        if ( loaderReceiver == null ) {

            IntentFilter filter =
                    new IntentFilter( "com.SelvoTro.AudioCacheLoader.broadcast.LOADED" );

            filter.addAction( "com.SelvoTro.AudioCacheLoader.broadcast.FILE_NOT_FOUND" );
            filter.addAction( "com.SelvoTro.AudioCacheLoader.broadcast.CANCELLED" );
            filter.addAction( "com.SelvoTro.AudioCacheLoader.broadcast.ERROR" );
            filter.addCategory( Intent.CATEGORY_DEFAULT );

            loaderReceiver = new AudioCacheLoaderReceiver();

            // Registers the receiver and its intent filters
            if ( loaderReceiver != null ) {

                localBroadcastManager.registerReceiver( loaderReceiver, filter );

                // indicate there's currently no file loading operation
                loadingFileName = "";
            }
        }

        // Create cache updater Broadcast Receiver control

        if ( updaterReceiver == null ) {

            IntentFilter filter =
                     new IntentFilter( "com.SelvoTro.AudioCacheUpdater.broadcast.SAVED" );

            filter.addAction( "com.SelvoTro.AudioCacheUpdater.broadcast.CANCELLED" );
            filter.addAction( "com.SelvoTro.AudioCacheUpdater.broadcast.ERROR" );
            filter.addCategory( Intent.CATEGORY_DEFAULT );

            updaterReceiver = new AudioCacheUpdaterReceiver();

            // Registers the receiver and its intent filters
            if ( updaterReceiver != null ) {
                localBroadcastManager.registerReceiver( updaterReceiver, filter );
            }
        }
    }

    @Override
    public void onDestroy() {

        // Receivers are unregistered before currentCache is cleared, so no receiver can run
        // against a null map.
        if ( downloaderReceiver != null ) {

            // Unregisters the receiver and its intent filters
            localBroadcastManager.unregisterReceiver( downloaderReceiver );

            // clear the receiver
            downloaderReceiver = null;
        }

        if ( saverReceiver != null ) {

            // Unregisters the receiver and its intent filters
            localBroadcastManager.unregisterReceiver( saverReceiver );

            // clear the receiver control and
            // indicate nothing is being saved
            saverReceiver = null;
            savingFileName = "";
        }

        if ( loaderReceiver != null ) {

            // Unregisters the receiver and its intent filters
            localBroadcastManager.unregisterReceiver( loaderReceiver );

            // clear the receiver control and
            // indicate nothing is being loaded
            loaderReceiver = null;
            loadingFileName = "";
        }

        if ( updaterReceiver != null ) {

            // Unregisters the receiver and its intent filters
            localBroadcastManager.unregisterReceiver( updaterReceiver );

            // clear the receiver
            updaterReceiver = null;
        }

        // save cache
        saveIfChanged();

        // detach listeners
        if (currentCache != null) {
            // The map can stay reachable through the static registry after this service is gone,
            // so its callbacks into the service are removed. The SAVED broadcast for the save
            // started just above is not handled here, because the saver receiver is already
            // unregistered.
            currentCache.statusListener = null;
            currentCache.deleteListener = null;
        }

        // release in-memory cache
        currentCache = null;

        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public int onStartCommand ( Intent intent, int flags, int startId ) {

        // The intent and its action must be non-null, or the equals calls below throw.
        // START_NOT_STICKY keeps the system from restarting the service with a null intent.
        String action = intent.getAction();

        // START does no work of its own; its only effect is that the service is created and
        // running.
        if ( action.equals( "com.SelvoTro.AudioCache.action.START" ) )
        {
            // This intent merely starts the
            // service, doing nothing else

        } else

        if ( action.equals( "com.SelvoTro.AudioCache.action.SAVE_CACHE" ) )
        {
            // save the cache to storage
            String filename = intent.getStringExtra( "com.SelvoTro.extra.FILENAME" );

            // A missing or empty FILENAME falls back to currentFileName. If both are empty,
            // saveCache ignores the call.
            if ( (filename == null ||
                    filename.length() == 0) &&
                    currentFileName != null &&
                    currentFileName.length() > 0 ) {
                filename = currentFileName;
            }

            boolean onlyIfChanged = intent.getBooleanExtra(
                    "com.SelvoTro.extra.ONLY_IF_CHANGED",
                    false);

            // Without ONLY_IF_CHANGED, the save starts even when no change has been recorded.
            if ( !onlyIfChanged || hasUnsavedChanges() ) {
                persistCache( filename );
            }
        } else

        if ( action.equals( "com.SelvoTro.AudioCache.action.LOAD_CACHE" ) )
        {
            // load the cache from storage
            String filename = intent.getStringExtra( "com.SelvoTro.extra.FILENAME" );

            // Uses the same fallback as SAVE_CACHE. loadFile ignores an empty or null name.
            if ( (filename == null ||
                    filename.length() == 0) &&
                    currentFileName != null &&
                    currentFileName.length() > 0 ) {
                filename = currentFileName;
            }

            loadFile( filename );
        } else

        if ( action.equals( "com.SelvoTro.AudioCache.action.SET_ITEM" ) )
        {
            // no action taken
        } else

        if ( action.equals( "com.SelvoTro.AudioCache.action.DOWNLOAD" ) )
        {
            // Adds a new file to the download queue/schedule

            // Load parameters
            String uri = intent.getStringExtra( "com.SelvoTro.extra.FROM_URI" );
            boolean overwrite = intent.getBooleanExtra( "com.SelvoTro.extra.OVERWRITE", false );
            boolean autoplay = intent.getBooleanExtra( "com.SelvoTro.extra.AUTOPLAY", false );

            PendingIntent autoplayIntent =
                    intent.getParcelableExtra( "com.SelvoTro.extra.AUTOPLAY_INTENT" );

            // Attempt to enqueue the given URI (the result
            // is ignored here)
            downloadFile( uri, overwrite, autoplay, autoplayIntent );
        } else

        if ( action.equals( "com.SelvoTro.AudioCache.action.DELETE" ) )
        {
            // Attempts to delete a file from the cache
            String key = intent.getStringExtra( "com.SelvoTro.extra.FROM_URI" );
            deleteCachedFile( key );
        }

        // do not restart after being killed
        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved( Intent rootIntent ) {
        super.onTaskRemoved( rootIntent );
    }

    @Override
    public boolean onUnbind ( Intent intent ) {
        // Returning true makes the system call onRebind when clients bind again after all have
        // unbound.
        return true;
    }



    // File Downloader Service receiver ====================================================

    /**
     * Receives download events from the FileDownloader
     * service and forwards them to listeners.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive( Context context, Intent intent )
        {
            // AUDIO_CACHE_FILENAME echoes the currentFileName that downloadFile or cancelDownload
            // put in the request. An event counts as the current caller's only while that name
            // still equals currentFileName. After a switch, an event is handled here only if the
            // current map contains its key.
            String action = intent.getAction();

            // get the caller's filename
            String filename = intent.getStringExtra("com.SelvoTro.extra.AUDIO_CACHE_FILENAME");

            // caller's cache (current) is indicated
            // by a filename that matches this
            // instance's currentFileName
            boolean isCurrentCaller = (filename != null
                    && filename.equals(currentFileName));

            if ( "com.SelvoTro.FileDownloader.broadcast.DOWNLOADING".equals( action ) ) {

                String key = intent.getStringExtra( "com.SelvoTro.extra.FROM_URI" );

                // verify that the caller is either
                // the current caller or the item is
                // in the current cache
                if (key != null && key.length() > 0 &&
                        (isCurrentCaller || currentCache.contains(key))) {

                    String path = intent.getStringExtra("com.SelvoTro.extra.TO_PATH");

                    // set status
                    currentCache.setStatus(key, CacheStatus.DOWNLOADING);

                    // add to pending download list
                    addPendingDownload(key);

                    // send an event to any subscribers
                    Intent notify = new Intent();

                    notify.setAction("com.SelvoTro.AudioCache.broadcast.DOWNLOADING");
                    notify.addCategory(Intent.CATEGORY_DEFAULT);
                    notify.putExtra("com.SelvoTro.extra.FROM_URI", key);
                    notify.putExtra("com.SelvoTro.extra.TO_PATH", path);
                    localBroadcastManager.sendBroadcast(notify);
                }
            }

            if ("com.SelvoTro.FileDownloader.broadcast.DOWNLOADED".equals( action )) {

                String key = intent.getStringExtra( "com.SelvoTro.extra.FROM_URI" );

                if (key != null && key.length() > 0) {

                    // verify that the caller is either
                    // the current caller or the item is
                    // in the current cache
                    if (isCurrentCaller || currentCache.contains(key)) {


                        /**
                         * Handle the event on the current cache.
                         */

                        String path = intent.getStringExtra("com.SelvoTro.extra.TO_PATH");

                        // set cached flag and status on current cache
                        currentCache.setFlag(key, true);
                        currentCache.setStatus(key, CacheStatus.DOWNLOADED);

                        // if Autoplay was specified, send the PendingIntent
                        // that will cause playback to commence
                        if (intent.getBooleanExtra("com.SelvoTro.extra.AUTOPLAY", false)) {

                            PendingIntent autoplayIntent =
                                    intent.getParcelableExtra("com.SelvoTro.extra.AUTOPLAY_INTENT");

                            if (autoplayIntent != null) {
                                // CanceledException is thrown when the PendingIntent's owner has
                                // cancelled it. It is ignored so the rest of the completion
                                // handling still runs.
                                try {
                                    autoplayIntent.send();
                                } catch (PendingIntent.CanceledException cex) {
                                    // ignore
                                }
                            }
                        }

                        // the foreground count is only reduced for
                        // the current caller or a pending download

                        boolean releaseForeground = false;

                        // Only events for the current file or a pending key lower foregroundCount,
                        // which downloadFile raises through startForegroundNotification.
                        if (isCurrentCaller ||
                                isPendingDownload(key)) {

                            // on-demand caching -- remove
                            // from pending download list
                            if (pendingDownloads != null) {
                                pendingDownloads.remove(key);

                                // pendingDownloads is kept null rather than empty, per the field's
                                // rule. isPendingDownload and addPendingDownload both accept null.
                                if (pendingDownloads.isEmpty()) {
                                    pendingDownloads = null;
                                }
                            }

                            releaseForeground = true;
                        }

                        // broadcast event
                        broadcastDownloaded(key, path);

                        // cancel foreground if necessary
                        if (releaseForeground) {

                            foregroundCount--;

                            // The count is clamped at zero so a surplus completion event cannot
                            // drive it negative. When the last outstanding download ends, the
                            // cache is saved if changed and stopForeground(true) removes the
                            // notification.
                            if (foregroundCount <= 0) {

                                foregroundCount = 0;

                                // save cache to disk if
                                // there have been changes
                                saveIfChanged();

                                // hide the notification
                                stopForeground(true);
                            }
                        }
                    }

                    /**
                     * For caches other than the current cache, the
                     * cache updater service is told of the file's download.
                     */

                    if (!isCurrentCaller) {

                        String path = intent.getStringExtra("com.SelvoTro.extra.TO_PATH");

                        if (filename != null && filename.length() > 0 &&
                                key != null && key.length() > 0 &&
                                path != null && path.length() > 0) {

                            // invoke the updater service with this intent
                            Intent updaterIntent = new Intent(
                                    "com.SelvoTro.AudioCacheUpdater.action.SET_DOWNLOADED",
                                    null,
                                    getApplicationContext(),
                                    AudioCacheUpdater.class);

                            // add the download event's intent parameters
                            if (intent != null) {
                                // Copies every extra of the download broadcast, including AUTOPLAY
                                // and AUTOPLAY_INTENT, so the updater can hand them back in its
                                // SAVED broadcast. The puts below run afterwards and replace any
                                // extras of the same name.
                                updaterIntent.putExtras(intent.getExtras());
                            }

                            // add the new metadata intent parameters
                            updaterIntent.putExtra("com.SelvoTro.extra.AUDIO_CACHE_FILENAME", filename);
                            updaterIntent.putExtra("com.SelvoTro.extra.KEY", key);
                            updaterIntent.putExtra("com.SelvoTro.extra.PATH", path);

                            // start the updater service in the background
                            android.support.v4.content.ContextCompat.startForegroundService(AudioCacheService.this, updaterIntent);
                        }
                    }
                }

            } else

            // download is in progress, update notification

            if ( "com.SelvoTro.FileDownloader.broadcast.PROGRESS".equals( action ) )
            {
                String key = intent.getStringExtra( "com.SelvoTro.extra.FROM_URI" );

                // verify that the caller is either
                // the current caller or the item is
                // in the current cache
                if (key != null && key.length() > 0 &&
                        (isCurrentCaller || currentCache.contains(key))) {

                    // Missing byte counts read as 0.
                    long progressBytes =
                            intent.getLongExtra( "com.SelvoTro.extra.PROGRESS_BYTES", 0 );

                    long totalBytes =
                            intent.getLongExtra( "com.SelvoTro.extra.TOTAL_BYTES", 0 );

                    String fileName =
                            intent.getStringExtra( "com.SelvoTro.extra.TO_PATH" );

                    Notification notify;

                    // A missing path gives empty content text. Otherwise only the last path
                    // segment is shown, e.g. "/data/files/rain.mp3" shows "rain.mp3". A backslash
                    // is searched for only when there is no forward slash.
                    if ( fileName == null ) fileName = "";
                    else {

                        // remove folder name from fileName
                        int slash = fileName.lastIndexOf( '/' );
                        if ( slash < 0 ) slash = fileName.lastIndexOf( '\\' );

                        if ( slash >= 0 ) {
                            fileName = fileName.substring( slash + 1 );
                        }
                    }

                    notify = getNotificationBuilder()
                            .setContentText( fileName )
                            .setProgress( ( int ) totalBytes, ( int ) progressBytes, false )
                            .build();

                    // re-display the notification
                    notificationManager.notify( R.id.audio_download_notification, notify );
                }

            } else

            // the download has been cancelled

            if ( "com.SelvoTro.FileDownloader.broadcast.CANCELLED".equals( action ) )
            {
                String key = intent.getStringExtra( "com.SelvoTro.extra.FROM_URI" );

                // verify that the caller is either
                // the current caller or the item is
                // in the current cache
                if (key != null && key.length() > 0 &&
                        (isCurrentCaller || currentCache.contains(key))) {

                    // mark the file's status as CANCELLED
                    currentCache.setStatus(key, CacheStatus.CANCELLED);

                    // work is done for the current caller
                    // or a pending download
                    if (isCurrentCaller ||
                            isPendingDownload(key)) {

                        // on-demand caching -- remove
                        // from pending download list
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(key);

                            if (pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }

                        foregroundCount--;

                        if (foregroundCount <= 0) {

                            foregroundCount = 0;

                            // save cache to disk if
                            // there have been changes
                            saveIfChanged();

                            // hide the notification
                            stopForeground(true);
                        }
                    }
                }

            } else

            // an error has occurred

            if ( "com.SelvoTro.FileDownloader.broadcast.ERROR".equals( action ) )
            {
                String key = intent.getStringExtra( "com.SelvoTro.extra.FROM_URI" );

                // verify that the caller is either
                // the current caller or the item is
                // in the current cache
                if (key != null && key.length() > 0 &&
                        (isCurrentCaller || currentCache.contains(key))) {

                    // mark the file's status as ERROR
                    currentCache.setStatus(key, CacheStatus.ERROR);

                    String message = intent.getStringExtra( "com.SelvoTro.extra.ERROR_MESSAGE" );

                    if (message != null && message.length() > 0) {

                        // send an error event to the queue
                        Intent notify = new Intent();

                        notify.setAction( "com.SelvoTro.AudioCache.broadcast.ERROR" );
                        notify.addCategory(Intent.CATEGORY_DEFAULT);
                        notify.putExtra( "com.SelvoTro.extra.FILE", message );
                        localBroadcastManager.sendBroadcast( notify );
                    } else {

                        // send an error event to the queue
                        broadcastError();
                    }


                    // work is done for the current caller
                    // or a pending download
                    if (isCurrentCaller ||
                            isPendingDownload(key)) {

                        // on-demand caching -- remove
                        // from pending download list
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(key);

                            if (pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }

                        foregroundCount--;

                        if (foregroundCount <= 0) {

                            foregroundCount = 0;

                            // save cache to disk if
                            // there have been changes
                            saveIfChanged();

                            // hide the notification
                            stopForeground(true);
                        }
                    }
                }
            }
        }
    }


    // Cache Saver Service receiver ============================================================

    /**
     * Receives per-file events from the Service
     * that manages saving the cache to the file system.
     */
    public class AudioCacheSaverReceiver extends BroadcastReceiver {

        @Override
        public void onReceive( Context context, Intent intent ) {

            String action = intent.getAction();

            if ( "com.SelvoTro.AudioCacheSaver.broadcast.SAVED".equals( action ) ) {

                String filename = intent.getStringExtra( "com.SelvoTro.extra.FILENAME" );

                // Broadcasts for any other filename are ignored. Only the save this instance
                // tracks updates lastSavedTime, clears the guard and starts a queued load.
                if ( filename != null &&
                     filename.equals(savingFileName) ) {

                    // mark the time in milliseconds that we
                    // last saved the cache to disk
                    lastSavedTime = System.currentTimeMillis();

                    // forward to audio cache broadcast
                    Intent cacheIntent = new Intent();

                    cacheIntent.setAction( "com.SelvoTro.AudioCache.broadcast.SAVED" );
                    cacheIntent.addCategory( Intent.CATEGORY_DEFAULT );
                    cacheIntent.putExtra( "com.SelvoTro.extra.FILENAME", filename );
                    localBroadcastManager.sendBroadcast( cacheIntent );

                    // clear the saving file name control
                    savingFileName = "";

                    // if queuedFileName is non-empty,
                    // start loading the file
                    if ( queuedFileName != null &&
                            queuedFileName.length() > 0) {

                        // load queued cache
                        loadFile( queuedFileName );

                        // clear queued file name
                        queuedFileName = "";
                    }
                }

            } else

            if ( "com.SelvoTro.AudioCacheSaver.broadcast.CANCELLED".equals( action ) ) {

                String filename = intent.getStringExtra( "com.SelvoTro.extra.FILENAME" );

                if ( filename != null &&
                        filename.equals(savingFileName) ) {

                    // forward to audio cache broadcast
                    broadcastCancelled( filename );

                    // clear the saving file name control
                    savingFileName = "";

                    // if queuedFileName is non-empty,
                    // start loading the file
                    if ( queuedFileName != null &&
                            queuedFileName.length() > 0) {

                        // load queued cache
                        loadFile( queuedFileName );

                        // clear queued file name
                        queuedFileName = "";
                    }
                }

            } else

            if ( "com.SelvoTro.AudioCacheSaver.broadcast.ERROR".equals( action ) ) {

                String filename = intent.getStringExtra( "com.SelvoTro.extra.FILENAME" );

                if ( filename != null &&
                        filename.equals(savingFileName) ) {

                    broadcastError();

                    // clear the saving file name control
                    savingFileName = "";

                    // if queuedFileName is non-empty,
                    // start loading the file
                    if ( queuedFileName != null &&
                            queuedFileName.length() > 0) {

                        // load queued cache
                        loadFile( queuedFileName );

                        // clear queued file name
                        queuedFileName = "";
                    }
                }
            }
        }
    }


    // Cache Loader Service receiver ===========================================================

    /**
     * Receives file events from the Service (asynchronous
     * task) that manages loading the cache from the file
     * system into an AudioCacheMap collection object.
     */
    public class AudioCacheLoaderReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if ("com.SelvoTro.AudioCacheLoader.broadcast.LOADED".equals(action)) {

                String filename = intent.getStringExtra( "com.SelvoTro.extra.FILENAME" );

                if ( filename != null &&
                     filename.length() > 0 ) {

                    boolean mergeAndDelete = intent.getBooleanExtra(
                            "com.SelvoTro.extra.MERGE_AND_DELETE",
                            false );

                    /**
                     * Merges the current cache into the loaded cache, makes it
                     * current and deletes the loaded file. Only done if the
                     * filename is non-empty and different from the current file.
                     */

                    if ( mergeAndDelete ) {

                        // Merge-and-delete: the loaded map absorbs the current cache and becomes
                        // current while currentFileName stays the same. It is therefore registered
                        // under currentFileName, and the loaded file's own registry entry and
                        // stored file are removed.
                        if (filename != null &&
                                filename.length() > 0 &&
                                !filename.equals(currentFileName)) {

                            AudioCacheMap cache = getCache(filename);

                            if (cache != null) {

                                // ensure that callbacks are assigned;
                                cache.deleteListener = deleteListener;
                                cache.statusListener = statusChangeListener;

                                // merge paths, etc., from the current cache
                                if (cache != currentCache && currentCache != null) {
                                    // merge paths into the new cache
                                    cache.mergeFrom(currentCache);
                                }

                                // replace current cache with the new cache
                                currentCache = cache;

                                // update registry
                                registerCache(currentFileName, currentCache);

                                // delete the merged cache file
                                // on a background thread

                                File file = getFileStreamPath(filename);
                                // getFileStreamPath resolves the name inside the app's private
                                // files directory.
                                final String path = file.getAbsolutePath();

                                if (file.exists()) {

                                    new FileDeleteTask(new FileDeleteCallback() {

                                        @Override
                                        public void onFileDeleted(boolean success) {
                                            // nothing to do here
                                        }

                                    }).execute(path);
                                }

                                // mark the filename in application settings
                                // as being "not found" so we don't repeatedly
                                // attempt to merge and delete it

                                markNotFound(AudioCacheService.this, filename);

                                // dereference the cache so it can be garbage collected.
                                if ( filename != null &&
                                        filename.length() > 0 &&
                                        cacheRegistry != null ) {
                                    cacheRegistry.remove( filename );
                                }

                                // Marks the merged result as modified, so the next saveIfChanged
                                // writes it under currentFileName.
                                lastModifiedTime = System.currentTimeMillis();
                                broadcastLoaded( filename );
                            }
                        }

                    } else {

                        /**
                         * Sets the cache as current and merges the current cache into it.
                         */

                        if ( filename.equals( currentFileName ) ) {

                            // merge the current cache into the new cache
                            switchCache( filename, true );

                            // clear queued flag
                            if (filename.equals(queuedFileName)) {
                                queuedFileName = "";
                            }

                            lastModifiedTime = System.currentTimeMillis();
                            broadcastLoaded(filename);

                            // clear the loading file name control
                            loadingFileName = "";
                        }
                    }
                }

            } else

            if ( "com.SelvoTro.AudioCacheLoader.broadcast.CANCELLED".equals( action ) ) {

                String filename = intent.getStringExtra( "com.SelvoTro.extra.FILENAME" );

                // Only the load this instance is tracking is reported as cancelled.
                if ( filename != null &&
                        filename.equals(loadingFileName) ) {

                    // forward to audio cache broadcast
                    broadcastCancelled( filename );

                    // clear the loading file name control
                    loadingFileName = "";
                }

            } else

            if ( "com.SelvoTro.AudioCacheLoader.broadcast.FILE_NOT_FOUND".equals( action ) ) {

                String filename = intent.getStringExtra( "com.SelvoTro.extra.FILENAME" );

                boolean mergeAndDelete = intent.getBooleanExtra(
                        "com.SelvoTro.extra.MERGE_AND_DELETE",
                        false );

                // For a merge-and-delete request, a missing file is recorded so that
                // mergeAndDeleteFile does not request it again. markNotFound ignores a null or
                // empty name.
                if ( mergeAndDelete ) {

                    // mark the filename in application settings
                    // as being "not found" so we don't repeatedly
                    // attempt to merge and delete it

                    markNotFound(AudioCacheService.this, filename);

                } else if ( filename != null &&
                        filename.equals(loadingFileName) ) {

                    // broadcast that the file isn't here

                    broadcastError();

                    // clear the loading file name control
                    loadingFileName = "";
                }

            } else

            if ( "com.SelvoTro.AudioCacheLoader.broadcast.ERROR".equals( action ) ) {

                String filename = intent.getStringExtra( "com.SelvoTro.extra.FILENAME" );

                boolean mergeAndDelete = intent.getBooleanExtra(
                        "com.SelvoTro.extra.MERGE_AND_DELETE",
                        false );

                // Errors from a merge-and-delete request are not reported.
                if (!mergeAndDelete &&
                        filename != null &&
                        filename.equals(loadingFileName)) {

                    broadcastError();

                    // clear the loading file name control
                    loadingFileName = "";
                }
            }
        }
    }

    /**
     * Receives events from the cache updater service.
     */
    public class AudioCacheUpdaterReceiver
            extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            // File saved by AudioCacheUpdater
            if ( "com.SelvoTro.AudioCacheUpdater.broadcast.SAVED".equals( action ) ) {

                // retrieve the key property
                // used to identify this file
                String key = intent.getStringExtra(
                        "com.SelvoTro.extra.KEY" );

                if (key != null && key.length() > 0) {

                    // retrieve the downloaded item's path
                    String path =
                            intent.getStringExtra("com.SelvoTro.extra.PATH");

                    boolean autoplay = intent.getBooleanExtra(
                            "com.SelvoTro.extra.AUTOPLAY",
                            false);

                    if ( autoplay ) {

                        // if Autoplay was specified, send the PendingIntent
                        // that will cause playback to commence

                        PendingIntent autoplayIntent =
                                intent.getParcelableExtra( "com.SelvoTro.extra.AUTOPLAY_INTENT" );

                        if ( autoplayIntent != null ) {
                            try {
                                autoplayIntent.send();
                            } catch (PendingIntent.CanceledException cex) {
                                // ignore
                            }
                        }
                    }

                    // Only a pending key lowers foregroundCount. DOWNLOADED is broadcast in both
                    // branches.
                    if (isPendingDownload( key )) {

                        // on-demand caching -- remove
                        // from pending download list
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(key);

                            if (pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }

                        broadcastDownloaded(key, path);

                        foregroundCount--;

                        if (foregroundCount <= 0) {

                            foregroundCount = 0;

                            // save cache to disk if
                            // there have been changes
                            saveIfChanged();

                            // hide the notification
                            stopForeground(true);
                        }

                    } else {

                        // not a pending download
                        broadcastDownloaded(key, path);
                    }
                }

            } else

            // Update cancelled, or an execution error occurred

            if ("com.SelvoTro.AudioCacheUpdater.broadcast.CANCELLED".equals( action ) ||
                    "com.SelvoTro.AudioCacheUpdater.broadcast.ERROR".equals( action ) ) {

                // retrieve the key property
                // used to identify this file
                String key = intent.getStringExtra(
                        "com.SelvoTro.extra.KEY" );

                if (key != null && key.length() > 0) {

                    // A cancelled or failed update sends no broadcast. Only a pending key releases
                    // its share of the foreground count.
                    if (isPendingDownload( key )) {

                        // on-demand caching -- remove
                        // from pending download list
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(key);

                            if (pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }

                        foregroundCount--;

                        if (foregroundCount <= 0) {

                            foregroundCount = 0;

                            // save cache to disk if
                            // there have been changes
                            saveIfChanged();

                            // hide the notification
                            stopForeground(true);
                        }

                    }
                }
            }
        }
    }
}
