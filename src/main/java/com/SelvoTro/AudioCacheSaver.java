/*
 * Saves a registered in-memory cache to the app's private storage on a worker thread and reports
 * SAVED, CANCELLED or ERROR by local broadcast. On Android O and later, onCreate promotes the
 * service to the foreground with a minimal notification, as a service started with
 * startForegroundService must.
 */
package com.SelvoTro;

import android.app.IntentService;
import android.app.Notification;
import android.content.Intent;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Writes the cache registered under FILENAME to the app's private file of that name, and
 * broadcasts SAVED, CANCELLED (no cache is registered under the name) or ERROR with FILENAME.
 */
public class AudioCacheSaver extends IntentService {

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // started with startForegroundService
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Uses the same notification id and channel as AudioCacheUpdater.
            startForeground(R.id.audio_download_notification, new Notification.Builder(this, "audio_cache")
                    .setSmallIcon(android.R.drawable.stat_sys_download_done).build());
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra("com.SelvoTro.extra.FILENAME");
        AudioCacheMap cache = AudioCacheService.getCache(filename);
        String event = "SAVED";

        try {
            // When no map is registered, nothing is opened or written, so any existing file keeps
            // its contents.
            if (cache == null) {
                event = "CANCELLED";
            } else {
                // MODE_PRIVATE replaces any earlier contents, and writeTo closes the stream when
                // it finishes.
                cache.writeTo(openFileOutput(filename, MODE_PRIVATE));
            }
        } catch (Exception e) {
            // Every failure, whether in opening or in serializing, becomes ERROR.
            event = "ERROR";
        }

        Intent result = new Intent("com.SelvoTro.AudioCacheSaver.broadcast." + event);
        result.addCategory(Intent.CATEGORY_DEFAULT);
        result.putExtra("com.SelvoTro.extra.FILENAME", filename);
        LocalBroadcastManager.getInstance(this).sendBroadcast(result);
    }
}
