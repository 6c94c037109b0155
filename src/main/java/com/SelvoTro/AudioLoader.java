/*
 * Resolves a track with three checks in order: a cached remote copy, then online streaming, then a
 * local file or raw resource. It reports through exactly one listener call, and that call runs
 * before load returns. A path without a scheme is joined to the base location setting, which falls
 * back to a string resource.
 */
package com.SelvoTro;

import android.content.Context;
import android.net.Uri;
import android.support.v7.preference.PreferenceManager;

import java.io.File;

/**
 * Resolves a track to where it plays from and tells a {@link Callbacks.Listener}: the cached file
 * when the current audio cache holds it, else the track's own location. A remote track wanted
 * while offline is reported with code -1, a track that is not there with code -3.
 */
final class AudioLoader {
    static final int OFFLINE = -1;
    static final int NOT_FOUND = -3;
    /** Setting that holds the base location of tracks given by a relative path. */
    static final String KEY_TRACK_BASE_URL = "track_base_url";

    private AudioLoader() {
    }

    /**
     * The track's own location: a path without a scheme is relative to the base location
     * setting.
     */
    static String location(Context context, AudioItem item) {
        if (Uri.parse(item.path).getScheme() != null) {
            return item.path;
        }
        String base = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(KEY_TRACK_BASE_URL, context.getString(R.string.track_base_url));
        // Puts exactly one slash between base and path: base "x/" or base "x" with path "a.mp3"
        // both give "x/a.mp3".
        return base.endsWith("/") ? base + item.path : base + "/" + item.path;
    }

    static boolean isRemote(String location) {
        // Only http and https count as remote; file, android.resource and plain paths go through
        // the local check.
        return location.startsWith("http://") || location.startsWith("https://");
    }

    static void load(Context context, AudioCacheController cache, AudioItem item,
                     Callbacks.Listener listener) {
        String location = location(context, item);
        if (isRemote(location)) {
            // The cached file must still exist on disk. A cached flag whose file has been removed
            // falls through to streaming, or to the offline error.
            if (cache != null && cache.isCached(location)
                    && new File(cache.getItemPath(location)).exists()) {
                listener.onResult(new LoadResult(cache.getItemPath(location), true));
            } else if (NetworkUtils.isConnected()) {
                listener.onResult(new LoadResult(location, false));
            } else {
                listener.onError(context.getString(R.string.track_offline, item.title), OFFLINE);
            }
        } else if (exists(context, location)) {
            listener.onResult(new LoadResult(location, false));
        } else {
            listener.onError(context.getString(R.string.track_not_found, item.title), NOT_FOUND);
        }
    }

    private static boolean exists(Context context, String location) {
        Uri uri = Uri.parse(location);
        if ("android.resource".equals(uri.getScheme())) {
            // A raw resource is present when its last path segment names a raw resource in this
            // package; getIdentifier returns 0 when none matches.
            return context.getResources().getIdentifier(uri.getLastPathSegment(), "raw",
                    context.getPackageName()) != 0;
        }
        // A plain path is checked as it is, while a URI with a scheme, such as file:, is checked
        // by its path component only.
        return new File(uri.getScheme() == null ? location : uri.getPath()).exists();
    }
}
