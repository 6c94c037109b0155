/*
 * Ties one player screen to its playlist manager and to four string-array resources. The playlist
 * is kept by the manager's static shared-playlist accessors, so every instance of this screen sees
 * the same one. updateTrackInfo hands six track fields to the inherited storeTrackInfo, each
 * factory method builds a fresh callback object per call, and errorMessage reports
 * lastErrorMessage.
 */
package com.SelvoTro;

/**
 * A player screen, driving {@link Audioplayer_1595925956_57bc32b7da_PlaylistManager}.
 */
public class Audioplayer_1595925956_57bc32b7da extends AudioplayerBase {
    String lastErrorMessage;
    String trackInfoTitle;
    String trackInfoArtist;
    String trackInfoAlbum;
    String trackInfoYear;
    String trackInfoGenre;
    String trackInfoDescription;
    boolean trackInfoDialogShown;

    /** Stores the track info for dialog 2. */
    void updateTrackInfo() {
        // Positional order: title, artist, album, year, genre, description.
        storeTrackInfo(trackInfoTitle, trackInfoArtist, trackInfoAlbum, trackInfoYear,
                trackInfoGenre, trackInfoDescription);
    }

    @Override
    protected Class<?> playlistManager() {
        return Audioplayer_1595925956_57bc32b7da_PlaylistManager.class;
    }

    @Override
    protected String playlistPrefix() {
        return Audioplayer_1595925956_57bc32b7da_PlaylistManager.getActionPrefix();
    }

    @Override
    protected void setCurrentPlaylist(Playlist playlist) {
        // A static call, so the playlist is not stored on this screen instance.
        Audioplayer_1595925956_57bc32b7da_PlaylistManager.setSharedPlaylist(playlist);
    }

    @Override
    protected Playlist currentPlaylist() {
        return Audioplayer_1595925956_57bc32b7da_PlaylistManager.getSharedPlaylist();
    }

    @Override
    protected int[] playlistArrays() {
        // Order is files, titles, descriptions, track types.
        return new int[] {R.array.screen_57bc32b7da_files, R.array.screen_57bc32b7da_titles,
                R.array.screen_57bc32b7da_descriptions, R.array.screen_57bc32b7da_track_types};
    }

    @Override
    protected Callbacks.Listener createLoadListener(AudioItem item) {
        return new Audioplayer_1595925956_57bc32b7da$16(this, item);
    }

    @Override
    protected DialogListener createTrackInfoListener(AudioItem item) {
        return new Audioplayer_1595925956_57bc32b7da$17(this, item);
    }

    @Override
    protected Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new Audioplayer_1595925956_57bc32b7da$18(this, item);
    }

    @Override
    protected Runnable createTrackInfoErrorRunnable(AudioItem item) {
        // Only the screen goes to $19; the item is not passed on.
        return new Audioplayer_1595925956_57bc32b7da$19(this);
    }

    @Override
    protected String errorMessage() {
        return lastErrorMessage;
    }
}
