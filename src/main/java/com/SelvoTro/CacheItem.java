/*
 * Mutable, serializable record of one cached audio file: where it lives, the state of its download
 * and whether the file is complete.
 */
package com.SelvoTro;

import java.io.Serializable;

/**
 * One entry of an AudioCacheMap: the local copy of a remote audio file.
 */
public class CacheItem implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Download state of an item.
     */
    public enum CacheStatus { READY, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR }

    /** Local path of the cached file ("" when none). */
    public String path = "";

    /** Path created for the item's download ("" when none). */
    public String tempPath = "";

    /**
     * Every new item starts as READY.
     */
    public CacheStatus status = CacheStatus.READY;

    /** Whether the file at path holds the downloaded file. */
    public boolean cached;

    public int progress;

    /** An item with empty properties. */
    public static CacheItem empty() {
        // Returns a new instance on each call, so a caller may change it without affecting others.
        return new CacheItem();
    }
}
