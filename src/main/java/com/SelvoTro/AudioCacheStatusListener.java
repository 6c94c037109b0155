/*
 * Receives status changes from AudioCacheMap.setStatus, under that map's lock.
 */
package com.SelvoTro;

import com.SelvoTro.CacheItem.CacheStatus;

/**
 * Told of every status change of an AudioCacheMap's items.
 */
public interface AudioCacheStatusListener {
    void onStatusChanged(String key, CacheStatus status);
}
