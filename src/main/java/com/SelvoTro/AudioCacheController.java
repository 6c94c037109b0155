/*
 * Declares the per-key calls that a caller makes on the audio cache, identified by the remote URI:
 * it reads an item's state and paths, updates progress, status and the cached flag, and asks for a
 * download. AudioLoader.load uses isCached and getItemPath.
 */
package com.SelvoTro;

import android.app.PendingIntent;

import com.SelvoTro.CacheItem.CacheStatus;

/**
 * Item calls of the audio cache, implemented by AudioCacheService.
 */
public interface AudioCacheController {

    void setItemProgress(String key, int progress);

    void setItemProgressAndStatus(String key, int progress, CacheStatus status);

    void setItemStatus(String key, CacheStatus status);

    void setItemFlag(String key, boolean cached);

    boolean downloadFile(String uri, boolean overwrite, boolean autoplay, PendingIntent autoplayIntent);

    String getCacheDirectory();

    CacheItem getItem(String key);

    boolean containsItem(String key);

    boolean isCached(String key);

    String getItemPath(String key);

    String getItemTempPath(String key);
}
