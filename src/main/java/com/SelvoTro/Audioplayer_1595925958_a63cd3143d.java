/*
 * Adapts AudioplayerBase to one screen by forwarding the playlist hooks to static members of
 * Audioplayer_1595925958_a63cd3143d_PlaylistManager. The getters read the manager's static current
 * playlist, so the value survives this screen and any one instance of the service.
 */
package com.SelvoTro;

/**
 * The player screen driving {@link Audioplayer_1595925958_a63cd3143d_PlaylistManager}.
 */
public class Audioplayer_1595925958_a63cd3143d extends AudioplayerBase {
    /**
     * errorMessage returns this field unchanged, so it returns null until the field is assigned.
     */
    String errorMessage;
    String trackTitle;
    String trackArtist;
    String trackAlbum;
    String trackGenre;
    String trackComment;
    String trackFormat;
    boolean restartPending;

    /** Stores the track info for dialog 2. */
    void updateTrackInfo() {
        // The arguments are positional, with trackFormat in the sixth slot after trackComment.
        storeTrackInfo(trackTitle, trackArtist, trackAlbum, trackGenre, trackComment, trackFormat);
    }

    @Override
    protected Class<?> playlistManager() {
        return Audioplayer_1595925958_a63cd3143d_PlaylistManager.class;
    }

    @Override
    protected String playlistPrefix() {
        // This returns the same PREFIX that the manager uses to build its action and broadcast
        // names.
        return Audioplayer_1595925958_a63cd3143d_PlaylistManager.prefix();
    }

    @Override
    protected void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1595925958_a63cd3143d_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    protected Playlist currentPlaylist() {
        return Audioplayer_1595925958_a63cd3143d_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    protected int[] playlistArrays() {
        // The order is files, titles, descriptions, track types, which matches the order of the
        // manager's four resource-id extras.
        return new int[] {R.array.screen_a63cd3143d_files, R.array.screen_a63cd3143d_titles,
                R.array.screen_a63cd3143d_descriptions, R.array.screen_a63cd3143d_track_types};
    }

    @Override
    protected Callbacks.Listener createLoadListener(AudioItem item) {
        return new Audioplayer_1595925958_a63cd3143d$16(this, item);
    }

    @Override
    protected DialogListener createTrackInfoListener(AudioItem item) {
        return new Audioplayer_1595925958_a63cd3143d$17(this, item);
    }

    @Override
    protected Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new Audioplayer_1595925958_a63cd3143d$18(this, item);
    }

    @Override
    protected Runnable createTrackInfoErrorRunnable(AudioItem item) {
        // The item is dropped here, so this runnable is built from the screen alone.
        return new Audioplayer_1595925958_a63cd3143d$19(this);
    }

    @Override
    protected String errorMessage() {
        return errorMessage;
    }
}
