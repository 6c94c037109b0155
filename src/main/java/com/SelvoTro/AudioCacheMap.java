/*
 * Keeps per-URI cache records in a LinkedHashMap in access order, so every get and put moves a key
 * to the newest end. Once the size passes the limit, the put that caused it evicts the least
 * recently used key. Eviction deletes that entry's file when it is cached and tells the delete
 * listener. The public accessors are synchronized on the map, so listener callbacks run while the
 * lock is held. writeTo and readFrom store and restore the whole map with Java object streams.
 */
package com.SelvoTro;

import com.SelvoTro.CacheItem.CacheStatus;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * In-memory audio cache: CacheItems by key (the remote URI), holding at most the number of
 * entries it is built with. The least recently used entry is dropped first, and its cached
 * file is deleted.
 */
public class AudioCacheMap {

    /**
     * Told when the map drops an entry and deletes its cached file.
     */
    public interface CacheDeleteListener {
        void onCacheDeleted(String key, String path, boolean removedFromDisk);
    }

    /** A map that holds nothing. */
    public static final AudioCacheMap EMPTY = new AudioCacheMap(0, null);

    /**
     * Called from setStatus while this map's lock is held.
     */
    public AudioCacheStatusListener statusListener;

    /**
     * Called from dropped during a put, also under this map's lock. When it is null, evictions
     * still delete files but report nothing.
     */
    public CacheDeleteListener deleteListener;

    private final Map<String, CacheItem> items;

    public AudioCacheMap(final int maxSize, CacheDeleteListener deleteListener) {
        this.deleteListener = deleteListener;
        // The third argument, true, orders entries by access instead of insertion, which makes the
        // eldest entry the least recently used one. 16 and 0.75 are the usual capacity and load
        // factor.
        items = new LinkedHashMap<String, CacheItem>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<String, CacheItem> eldest) {
                // Runs after each insert. With maxSize 3, adding a fourth key makes the size 4, so
                // the eldest entry goes to dropped and is removed, leaving 3.
                if (size() <= maxSize) return false;
                dropped(eldest.getKey(), eldest.getValue());
                return true;
            }
        };
    }

    private void dropped(String key, CacheItem item) {
        // Only entries flagged cached with a non-empty path have a file to remove; any other entry
        // simply leaves the map.
        if (item.cached && item.path.length() > 0) {
            File file = new File(item.path);
            file.delete();
            if (deleteListener != null) {
                // The last argument is true only if the file is gone after the delete attempt, so
                // a failed delete is reported, not thrown.
                deleteListener.onCacheDeleted(key, item.path, !file.exists());
            }
        }
    }

    /** The item of the key, added when missing. */
    private CacheItem item(String key) {
        // Uses get, so even this lookup refreshes the key's place in the eviction order.
        CacheItem item = items.get(key);
        if (item == null) {
            item = new CacheItem();
            // Adding the entry may evict the least recently used other key when the map is full.
            items.put(key, item);
        }
        return item;
    }

    public synchronized boolean contains(String key) {
        // containsKey is not an access, so a presence check leaves the eviction order unchanged.
        return items.containsKey(key);
    }

    /** The item of the key, or an empty item when there is none. */
    public synchronized CacheItem getItem(String key) {
        CacheItem item = items.get(key);
        // A missing key is not added here, unlike the setters, which create their entry through
        // item().
        return item != null ? item : CacheItem.empty();
    }

    public synchronized boolean isCached(String key) {
        return getItem(key).cached;
    }

    public synchronized String getPath(String key) {
        return getItem(key).path;
    }

    public synchronized void setPath(String key, String path) {
        item(key).path = path;
    }

    public synchronized String getTempPath(String key) {
        return getItem(key).tempPath;
    }

    /** Makes a new file path in the cache directory for the item's download. */
    public synchronized String createTempPath(String key) {
        // A random name gives each call its own file. Calling again replaces the stored temp path,
        // but the directory itself is not created.
        String path = new File(getDirectory(), UUID.randomUUID().toString()).getPath();
        item(key).tempPath = path;
        return path;
    }

    public synchronized CacheStatus getStatus(String key) {
        return getItem(key).status;
    }

    public synchronized void setStatus(String key, CacheStatus status) {
        CacheItem item = item(key);
        // Setting the status it already has fires no callback.
        if (item.status != status) {
            item.status = status;
            if (statusListener != null) {
                statusListener.onStatusChanged(key, status);
            }
        }
    }

    public synchronized void setFlag(String key, boolean cached) {
        item(key).cached = cached;
    }

    public synchronized void setProgress(String key, int progress) {
        item(key).progress = progress;
    }

    public synchronized void setProgressAndStatus(String key, int progress, CacheStatus status) {
        // Progress is set first, so a status listener that reads the item already sees the new
        // progress.
        setProgress(key, progress);
        setStatus(key, status);
    }

    /** The folder of the cached files, in the app's cache folder (java.io.tmpdir). */
    public String getDirectory() {
        // Built anew on each call, without locking.
        return new File(System.getProperty("java.io.tmpdir"), "audio_cache").getAbsolutePath();
    }

    /**
     * Takes the other map's entries, except where only this map's entry is cached.
     */
    public synchronized void mergeFrom(AudioCacheMap other) {
        synchronized (other) {
            for (Map.Entry<String, CacheItem> entry : other.items.entrySet()) {
                CacheItem mine = items.get(entry.getKey());
                // For a key in both maps, the other map's entry wins unless only this one is
                // cached. For example, mine cached and theirs not keeps mine, while both cached
                // takes theirs. The same CacheItem object then sits in both maps, and each put may
                // evict.
                if (mine == null || !mine.cached || entry.getValue().cached) {
                    items.put(entry.getKey(), entry.getValue());
                }
            }
        }
    }

    /** Writes the entries to the stream and closes it. */
    synchronized void writeTo(OutputStream stream) throws IOException {
        try (ObjectOutputStream out = new ObjectOutputStream(stream)) {
            // A plain LinkedHashMap copy is written, so neither the anonymous subclass nor its
            // limit is serialized. The entries go out from least to most recently used.
            out.writeObject(new LinkedHashMap<>(items));
        }
    }

    /** Adds the entries written by writeTo, and closes the stream. */
    @SuppressWarnings("unchecked")
    synchronized void readFrom(InputStream stream) throws IOException, ClassNotFoundException {
        try (ObjectInputStream in = new ObjectInputStream(stream)) {
            // Each inserted entry is checked against this map's limit, so reading in more than
            // maxSize entries evicts as it goes.
            items.putAll((Map<String, CacheItem>) in.readObject());
        }
    }
}
