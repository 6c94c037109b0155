/*
 * Adapts AudioplayerBase to one screen. Every override either forwards to a static member of
 * Audioplayer_1595925958_90101ec05b_PlaylistManager or returns this screen's ids, listeners and
 * error text. The playlist these overrides read and write is held by the manager, so the screen
 * keeps no copy of its own.
 */
package com.SelvoTro;

/**
 * The player screen driving {@link Audioplayer_1595925958_90101ec05b_PlaylistManager}.
 */
public class Audioplayer_1595925958_90101ec05b extends AudioplayerBase {
    /**
     * Returned as-is by errorMessage, which therefore returns null until something assigns this
     * field.
     */
    String trackInfoMessage;
    String trackName;
    String trackArtist;
    String trackAlbum;
    String trackGenre;
    String trackComment;
    String trackPath;
    boolean trackInfoSet;

    /** Stores the track info for dialog 2. */
    void updateTrackInfo() {
        // The arguments are positional, and trackPath fills the last slot, so the order here must
        // match storeTrackInfo's parameters.
        storeTrackInfo(trackName, trackArtist, trackAlbum, trackGenre, trackComment, trackPath);
    }

    @Override
    protected Class<?> playlistManager() {
        return Audioplayer_1595925958_90101ec05b_PlaylistManager.class;
    }

    @Override
    protected String playlistPrefix() {
        return Audioplayer_1595925958_90101ec05b_PlaylistManager.getPrefix();
    }

    @Override
    protected void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1595925958_90101ec05b_PlaylistManager.setLoadedPlaylist(playlist);
    }

    @Override
    protected Playlist currentPlaylist() {
        return Audioplayer_1595925958_90101ec05b_PlaylistManager.getLoadedPlaylist();
    }

    @Override
    protected int[] playlistArrays() {
        // The four ids come in the order files, titles, descriptions, track types.
        return new int[] {R.array.screen_90101ec05b_files, R.array.screen_90101ec05b_titles,
                R.array.screen_90101ec05b_descriptions, R.array.screen_90101ec05b_track_types};
    }

    @Override
    protected Callbacks.Listener createLoadListener(AudioItem item) {
        return new Audioplayer_1595925958_90101ec05b$16(this, item);
    }

    @Override
    protected DialogListener createTrackInfoListener(AudioItem item) {
        return new Audioplayer_1595925958_90101ec05b$17(this, item);
    }

    @Override
    protected Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new Audioplayer_1595925958_90101ec05b$18(this, item);
    }

    @Override
    protected Runnable createTrackInfoErrorRunnable(AudioItem item) {
        // Unlike the three factories above, this one does not pass the item on, so the runnable
        // receives only this screen.
        return new Audioplayer_1595925958_90101ec05b$19(this);
    }

    @Override
    protected String errorMessage() {
        return trackInfoMessage;
    }
}
