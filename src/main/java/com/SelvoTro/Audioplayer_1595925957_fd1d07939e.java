/*
 * Ties one player screen to the playlist manager shown with it and to four string-array resources.
 * setCurrentPlaylist and currentPlaylist use the manager's static field, which its EXPAND and SAVE
 * actions work on. updateTrackInfo hands six edit fields to the inherited storeTrackInfo, and
 * errorMessage reports lastErrorMessage.
 */
package com.SelvoTro;

/**
 * A player screen, driving {@link Audioplayer_1595925957_fd1d07939e_PlaylistManager}.
 */
public class Audioplayer_1595925957_fd1d07939e extends AudioplayerBase {
    String lastErrorMessage;
    String editName;
    String editArtist;
    String editAlbum;
    String editGenre;
    String editComment;
    String editLocation;
    boolean editing;

    /** Stores the track info for dialog 2. */
    void updateTrackInfo() {
        // Positional order: name, artist, album, genre, comment, location.
        storeTrackInfo(editName, editArtist, editAlbum, editGenre, editComment, editLocation);
    }

    @Override
    protected Class<?> playlistManager() {
        return Audioplayer_1595925957_fd1d07939e_PlaylistManager.class;
    }

    @Override
    protected String playlistPrefix() {
        // This is the prefix that every action and broadcast name of that manager begins with.
        return Audioplayer_1595925957_fd1d07939e_PlaylistManager.getActionPrefix();
    }

    @Override
    protected void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1595925957_fd1d07939e_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    protected Playlist currentPlaylist() {
        return Audioplayer_1595925957_fd1d07939e_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    protected int[] playlistArrays() {
        // Same order as the FILES, TITLES, DESCRIPTIONS and TRACK_TYPES resource-id extras that
        // the manager's EXPAND reads.
        return new int[] {R.array.screen_fd1d07939e_files, R.array.screen_fd1d07939e_titles,
                R.array.screen_fd1d07939e_descriptions, R.array.screen_fd1d07939e_track_types};
    }

    @Override
    protected Callbacks.Listener createLoadListener(AudioItem item) {
        return new Audioplayer_1595925957_fd1d07939e$16(this, item);
    }

    @Override
    protected DialogListener createTrackInfoListener(AudioItem item) {
        return new Audioplayer_1595925957_fd1d07939e$17(this, item);
    }

    @Override
    protected Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new Audioplayer_1595925957_fd1d07939e$18(this, item);
    }

    @Override
    protected Runnable createTrackInfoErrorRunnable(AudioItem item) {
        // Only the screen goes to $19; the item is not passed on.
        return new Audioplayer_1595925957_fd1d07939e$19(this);
    }

    @Override
    protected String errorMessage() {
        return lastErrorMessage;
    }
}
