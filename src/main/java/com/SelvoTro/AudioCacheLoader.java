/*
 * Reads a stored audio cache on a worker thread, registers the map only after the whole read
 * succeeds, and reports the outcome in the action name of one local broadcast. The request's
 * MERGE_AND_DELETE flag is only copied into the reply unchanged.
 */
package com.SelvoTro;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;

/**
 * Reads the app's private file FILENAME into a new AudioCacheMap, registers it under that name,
 * and broadcasts LOADED, FILE_NOT_FOUND, CANCELLED (no file name) or ERROR with FILENAME and
 * MERGE_AND_DELETE.
 */
public class AudioCacheLoader extends IntentService {

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra("com.SelvoTro.extra.FILENAME");
        // Starts as LOADED and is overwritten by the first branch that applies, so the broadcast
        // action carries exactly one event name.
        String event = "LOADED";

        try {
            if (filename == null || filename.length() == 0) {
                event = "CANCELLED";
            } else {
                // The map gets the default limit and no delete listener. If the file holds more
                // entries than that limit, the read evicts the excess, and the files of evicted
                // cached entries are still deleted with no one told.
                AudioCacheMap cache = new AudioCacheMap(AudioCacheService.defaultCacheSize(), null);
                cache.readFrom(openFileInput(filename));
                AudioCacheService.registerCache(filename, cache);
            }
        } catch (FileNotFoundException e) {
            event = "FILE_NOT_FOUND";
        } catch (Exception e) {
            // Other failures, such as a corrupt stream or an unknown class, give ERROR, and
            // registerCache is then never reached.
            event = "ERROR";
        }

        Intent result = new Intent("com.SelvoTro.AudioCacheLoader.broadcast." + event);
        result.addCategory(Intent.CATEGORY_DEFAULT);
        // FILENAME is echoed as received, even when it is null or empty.
        result.putExtra("com.SelvoTro.extra.FILENAME", filename);
        result.putExtra("com.SelvoTro.extra.MERGE_AND_DELETE",
                intent.getBooleanExtra("com.SelvoTro.extra.MERGE_AND_DELETE", false));
        LocalBroadcastManager.getInstance(this).sendBroadcast(result);
    }
}
