/*
 * Player screen that plugs its own playlist manager, resource arrays and callback objects into the
 * hooks that AudioplayerBase calls, and keeps six track-info strings. The base class drives the
 * flow, and this class only answers its hook calls. Beyond the hooks it adds small helpers:
 * savePreferences writes the six strings to the screen's private preferences, showNotification
 * posts a now-playing notice, and the other two helpers forward straight to base methods.
 */
package com.SelvoTro;

import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

/**
 * A player screen, driving {@link Audioplayer_1595925950_705d46a523_PlaylistManager}.
 */
public class Audioplayer_1595925950_705d46a523 extends AudioplayerBase {
    String lastErrorMessage;
    String trackTitle;
    String trackPrimaryInfo;
    String trackSecondaryInfo;
    String trackAdditionalInfo;
    String trackExtraInfo;
    String trackDescription;
    boolean showTrackInfo;

    /** Handles a loaded item. */
    void handleResultFromStartButtonPressed(AudioItem item, LoadResult result) {
        onItemLoaded(item, result);
    }

    /** Persists the shown track info in the screen's preferences. */
    void savePreferences() {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a read through getPreferences right after already sees the new values. Each key is
        // the field's own name.
        getPreferences(MODE_PRIVATE).edit()
                .putString("trackTitle", trackTitle)
                .putString("trackPrimaryInfo", trackPrimaryInfo)
                .putString("trackSecondaryInfo", trackSecondaryInfo)
                .putString("trackAdditionalInfo", trackAdditionalInfo)
                .putString("trackExtraInfo", trackExtraInfo)
                .putString("trackDescription", trackDescription)
                .apply();
    }

    /** Stops the lookup and closes its progress. */
    void cancelGetTrackInfo() {
        stopLookup();
    }

    /** Refreshes the screen and posts a plain notification of the current track. */
    void showNotification() {
        refresh();
        // The fixed ID 1 means each call replaces the previous notification instead of adding
        // another. currentItem must be set before this runs, since its title is formatted into
        // R.string.now_playing.
        NotificationManagerCompat.from(this).notify(1,
                new NotificationCompat.Builder(this, "audio_cache")
                        .setSmallIcon(android.R.drawable.ic_media_play)
                        .setContentTitle(getString(R.string.now_playing, currentItem.title))
                        .build());
    }

    @Override
    protected String[] trackInfoFields() {
        // The order is fixed as title, primary, secondary, additional, extra, then description;
        // reordering changes which value the base class finds in each slot.
        return new String[] {trackTitle, trackPrimaryInfo, trackSecondaryInfo,
                trackAdditionalInfo, trackExtraInfo, trackDescription};
    }

    @Override
    protected Class<?> playlistManager() {
        return Audioplayer_1595925950_705d46a523_PlaylistManager.class;
    }

    @Override
    protected String playlistPrefix() {
        return Audioplayer_1595925950_705d46a523_PlaylistManager.getActionPrefix();
    }

    @Override
    protected void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1595925950_705d46a523_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    protected Playlist currentPlaylist() {
        return Audioplayer_1595925950_705d46a523_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    protected int[] playlistArrays() {
        // Four string-array resources in the order files, titles, descriptions, track types, the
        // same order in which the playlist managers pass arrays to the expander.
        return new int[] {R.array.screen_705d46a523_files, R.array.screen_705d46a523_titles,
                R.array.screen_705d46a523_descriptions, R.array.screen_705d46a523_track_types};
    }

    @Override
    protected Callbacks.Listener createLoadListener(AudioItem item) {
        // Each factory builds a new object per call, holding this screen and the item.
        return new Audioplayer_1595925950_705d46a523$16(this, item);
    }

    @Override
    protected DialogListener createTrackInfoListener(AudioItem item) {
        return new Audioplayer_1595925950_705d46a523$17(this, item);
    }

    @Override
    protected Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new Audioplayer_1595925950_705d46a523$18(this, item);
    }

    @Override
    protected Runnable createTrackInfoErrorRunnable(AudioItem item) {
        // Only the screen is passed on; the item argument is not used.
        return new Audioplayer_1595925950_705d46a523$19(this);
    }

    @Override
    protected String errorMessage() {
        return lastErrorMessage;
    }
}
