/*
 * A player screen that binds AudioplayerBase to the 84e37daa9a playlist manager and its string
 * arrays. Rather than calling storeTrackInfo, it supplies the info values through the
 * trackInfoFields override. Its small helpers forward a loaded item, a stop of the lookup and a
 * playlist listing to base-class methods.
 */
package com.SelvoTro;

/**
 * The player screen driving {@link Audioplayer_1595925960_84e37daa9a_PlaylistManager}.
 */
public class Audioplayer_1595925960_84e37daa9a extends AudioplayerBase {
    String errorMessage;
    String trackLink;
    String trackTitle;
    String trackArtist;
    String trackAlbum;
    String trackCopyright;
    String trackDuration;
    boolean dialogNeedsUpdate;

    /** Handles a loaded item. */
    void handleTrackLoaded(AudioItem item, LoadResult result) {
        onItemLoaded(item, result);
    }

    /** Stops the lookup and closes its progress. */
    void clearProgressState() {
        // Only stops the lookup through the base class; no field of this screen is reset.
        stopLookup();
    }

    /** Lists the tracks to choose from. */
    void enumerateSelections() {
        // Reads the playlist through the currentPlaylist hook at call time, so it lists whatever
        // the manager holds then.
        showPlaylist(currentPlaylist());
    }

    @Override
    protected String[] trackInfoFields() {
        return new String[] {trackTitle, trackArtist, trackAlbum, trackCopyright, trackLink};
    }

    @Override
    protected Class<?> playlistManager() {
        return Audioplayer_1595925960_84e37daa9a_PlaylistManager.class;
    }

    @Override
    protected String playlistPrefix() {
        return Audioplayer_1595925960_84e37daa9a_PlaylistManager.getActionPrefix();
    }

    @Override
    protected void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1595925960_84e37daa9a_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    protected Playlist currentPlaylist() {
        return Audioplayer_1595925960_84e37daa9a_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    protected int[] playlistArrays() {
        return new int[] {R.array.screen_84e37daa9a_files, R.array.screen_84e37daa9a_titles,
                R.array.screen_84e37daa9a_descriptions, R.array.screen_84e37daa9a_track_types};
    }

    @Override
    protected Callbacks.Listener createLoadListener(AudioItem item) {
        return new Audioplayer_1595925960_84e37daa9a$16(this, item);
    }

    @Override
    protected DialogListener createTrackInfoListener(AudioItem item) {
        return new Audioplayer_1595925960_84e37daa9a$17(this, item);
    }

    @Override
    protected Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new Audioplayer_1595925960_84e37daa9a$18(this, item);
    }

    @Override
    protected Runnable createTrackInfoErrorRunnable(AudioItem item) {
        // Built from the screen alone, so the item is not passed on.
        return new Audioplayer_1595925960_84e37daa9a$19(this);
    }

    @Override
    protected String errorMessage() {
        return errorMessage;
    }
}
