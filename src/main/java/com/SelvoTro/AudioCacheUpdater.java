/*
 * Records a finished download in a named cache and saves that cache to storage. It uses the map
 * registered under the name when there is one; otherwise it reads the stored file into a temporary
 * map that is dropped after saving. The service runs in the foreground on Android O and later, and
 * the reply carries every extra of the request back.
 */
package com.SelvoTro;

import android.app.IntentService;
import android.app.Notification;
import android.content.Intent;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;

import com.SelvoTro.CacheItem.CacheStatus;

import java.io.FileNotFoundException;

/**
 * SET_DOWNLOADED: marks KEY downloaded at PATH in the cache AUDIO_CACHE_FILENAME, which is not
 * the current one (its registered map, else its stored file), and saves that cache. Broadcasts
 * SAVED, CANCELLED (the cache is neither registered nor stored) or ERROR with the request's
 * extras (KEY, PATH, AUTOPLAY, AUTOPLAY_INTENT).
 */
public class AudioCacheUpdater extends IntentService {

    public AudioCacheUpdater() {
        super("AudioCacheUpdater");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // started with startForegroundService
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(R.id.audio_download_notification, new Notification.Builder(this, "audio_cache")
                    .setSmallIcon(android.R.drawable.stat_sys_download_done).build());
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra("com.SelvoTro.extra.AUDIO_CACHE_FILENAME");
        String key = intent.getStringExtra("com.SelvoTro.extra.KEY");
        String event = "SAVED";

        try {
            AudioCacheMap cache = AudioCacheService.getCache(filename);

            if (cache == null) {
                // The temporary map has the default limit, so a stored file with more entries
                // loses its oldest ones, and their cached files are deleted.
                cache = new AudioCacheMap(AudioCacheService.defaultCacheSize(), null);
                cache.readFrom(openFileInput(filename));
            }

            cache.setPath(key, intent.getStringExtra("com.SelvoTro.extra.PATH"));
            // The status is set last, so a status listener on a registered map already sees the
            // new path and flag.
            cache.setFlag(key, true);
            cache.setStatus(key, CacheStatus.DOWNLOADED);
            cache.writeTo(openFileOutput(filename, MODE_PRIVATE));

        } catch (FileNotFoundException e) {
            // Any FileNotFoundException in the block ends as CANCELLED; the main case is no
            // registered map and no stored file.
            event = "CANCELLED";
        } catch (Exception e) {
            event = "ERROR";
        }

        Intent result = new Intent("com.SelvoTro.AudioCacheUpdater.broadcast." + event);
        result.addCategory(Intent.CATEGORY_DEFAULT);
        // Copies every extra of the request, AUDIO_CACHE_FILENAME included, so receivers get back
        // their own key, path and autoplay data.
        result.putExtras(intent);
        LocalBroadcastManager.getInstance(this).sendBroadcast(result);
    }
}
