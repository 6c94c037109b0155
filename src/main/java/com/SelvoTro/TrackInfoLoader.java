/*
 * Runs MediaMetadataRetriever on a shared background thread and posts the outcome to the main
 * looper through one of three callbacks: found with the metadata or null, noLookup for items of
 * type stream, or failed when reading throws. Every delivery goes through deliver(), so cancel()
 * suppresses any callback that has not yet run, though a lookup already underway still finishes.
 */
package com.SelvoTro;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Looks up a track's info off the UI thread and hands it, on the UI thread, to the screen's
 * listener: the info read from the track's metadata (null when it has none), the runnable for a
 * live stream, whose info cannot be looked up, or the runnable for a lookup that failed.
 */
final class TrackInfoLoader {
    static final String TYPE_STREAM = "stream";
    /**
     * One thread for all loaders, so lookups run one at a time in the order they were submitted.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile boolean cancelled;

    void start(Context context, AudioItem item, String location, DialogListener found,
               Runnable noLookup, Runnable failed) {
        // Streams skip the executor, but the callback is still posted, so it never runs inside
        // start() and cancel() can still suppress it.
        if (TYPE_STREAM.equals(item.type)) {
            deliver(noLookup);
            return;
        }
        // The background task holds the application context, not the caller's.
        Context appContext = context.getApplicationContext();
        EXECUTOR.execute(() -> {
            try {
                DialogResult result = read(appContext, location);
                deliver(() -> found.onResult(result));
            } catch (RuntimeException e) {
                deliver(failed);
            }
        });
    }

    void cancel() {
        cancelled = true;
    }

    private void deliver(Runnable runnable) {
        handler.post(() -> {
            // Checked on the main thread when the post runs, so a cancel that lands between
            // posting and running still drops the callback.
            if (!cancelled) {
                runnable.run();
            }
        });
    }

    /** A field the metadata lacks is blank. */
    private static String extract(MediaMetadataRetriever retriever, int key) {
        String value = retriever.extractMetadata(key);
        return value == null ? "" : value;
    }

    private static DialogResult read(Context context, String location) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (AudioLoader.isRemote(location)) {
                retriever.setDataSource(location, new HashMap<String, String>());
            } else if (location.startsWith("android.resource:")) {
                retriever.setDataSource(context, Uri.parse(location));
            } else {
                retriever.setDataSource(location);
            }
            DialogResult result = new DialogResult();
            result.title = extract(retriever, MediaMetadataRetriever.METADATA_KEY_TITLE);
            result.artist = extract(retriever, MediaMetadataRetriever.METADATA_KEY_ARTIST);
            result.album = extract(retriever, MediaMetadataRetriever.METADATA_KEY_ALBUM);
            result.genre = extract(retriever, MediaMetadataRetriever.METADATA_KEY_GENRE);
            result.year = extract(retriever, MediaMetadataRetriever.METADATA_KEY_YEAR);
            // A title of "Intro" alone, for example, makes the joined string non-empty and returns
            // a result; five blanks return null, the no-info case.
            boolean none = (result.title + result.artist + result.album + result.genre
                    + result.year).isEmpty();
            return none ? null : result;
        } finally {
            try {
                // release() declares IOException on newer platform levels.
                retriever.release();
            } catch (java.io.IOException ignored) {
                // nothing was held
            }
        }
    }
}
