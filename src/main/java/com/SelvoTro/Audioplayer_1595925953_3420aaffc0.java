/*
 * Connects AudioplayerBase to Audioplayer_1595925953_3420aaffc0_PlaylistManager and to this
 * screen's string array resources. It builds named listener and runnable objects for track loading
 * and track info. It also exposes three package-level entry points, onTrackLoaded, updateTrackInfo
 * and dismissLoading, and each of them forwards to a single base-class method.
 */
package com.SelvoTro;

/**
 * A player screen, driving {@link Audioplayer_1595925953_3420aaffc0_PlaylistManager}.
 */
public class Audioplayer_1595925953_3420aaffc0 extends AudioplayerBase {
    String lastErrorMessage;
    String infoTitle;
    String infoArtist;
    String infoAlbum;
    String infoGenre;
    String infoComment;
    String infoDescription;
    boolean showTrackInfo;

    /** Handles a loaded track. */
    void onTrackLoaded(AudioItem item, LoadResult result) {
        // Forwards straight to onItemLoaded with the same item and result and adds nothing of its
        // own.
        onItemLoaded(item, result);
    }

    /** Stores the track info that dialog 2 shows. */
    void updateTrackInfo() {
        // Arguments are positional: storeTrackInfo receives these six fields in this order, with
        // null for any field not yet assigned.
        storeTrackInfo(infoTitle, infoArtist, infoAlbum, infoGenre, infoComment, infoDescription);
    }

    /** Stops the lookup and closes its progress. */
    void dismissLoading() {
        // Only stopLookup is called; no field on this screen is reset.
        stopLookup();
    }

    @Override
    protected Class<?> playlistManager() {
        return Audioplayer_1595925953_3420aaffc0_PlaylistManager.class;
    }

    @Override
    protected String playlistPrefix() {
        return Audioplayer_1595925953_3420aaffc0_PlaylistManager.getActionPrefix();
    }

    @Override
    protected void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1595925953_3420aaffc0_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    protected Playlist currentPlaylist() {
        return Audioplayer_1595925953_3420aaffc0_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    protected int[] playlistArrays() {
        return new int[] {R.array.screen_3420aaffc0_files,
                R.array.screen_3420aaffc0_titles,
                R.array.screen_3420aaffc0_descriptions,
                R.array.screen_3420aaffc0_track_types};
    }

    @Override
    protected Callbacks.Listener createLoadListener(AudioItem item) {
        return new TrackLoadListener(this, item);
    }

    @Override
    protected DialogListener createTrackInfoListener(AudioItem item) {
        return new TrackInfoListener(this, item);
    }

    @Override
    protected Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new ResetTrackRunnable(this, item);
    }

    @Override
    protected Runnable createTrackInfoErrorRunnable(AudioItem item) {
        // The item is dropped; the error runnable receives only this screen.
        return new TrackInfoErrorRunnable(this);
    }

    @Override
    protected String errorMessage() {
        return lastErrorMessage;
    }
}
