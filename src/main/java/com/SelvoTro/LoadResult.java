/*
 * Immutable outcome of loading a track: the path to play and whether it is the cached copy.
 */
package com.SelvoTro;

/**
 * Where a loaded track plays from: its cached file, or its own location.
 */
final class LoadResult {
    final String path;
    final boolean cached;

    LoadResult(String path, boolean cached) {
        this.path = path;
        this.cached = cached;
    }
}
