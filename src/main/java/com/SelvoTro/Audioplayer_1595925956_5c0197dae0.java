/*
 * Ties one player screen to its playlist manager, whose static loaded-playlist accessors hold the
 * playlist for every instance of this screen, and to four string-array resources. updateTrackInfo
 * hands six track fields to the inherited storeTrackInfo, the factory methods build a fresh
 * callback object per call, and errorMessage reports lastErrorMessage.
 */
package com.SelvoTro;

/**
 * A player screen, driving {@link Audioplayer_1595925956_5c0197dae0_PlaylistManager}.
 */
public class Audioplayer_1595925956_5c0197dae0 extends AudioplayerBase {
    String lastErrorMessage;
    String trackTitle;
    String trackArtist;
    String trackAlbum;
    String trackGenre;
    String trackComment;
    String trackLocation;
    boolean showingTrackInfo;

    /** Stores the track info for dialog 2. */
    void updateTrackInfo() {
        // Positional order: title, artist, album, genre, comment, location.
        storeTrackInfo(trackTitle, trackArtist, trackAlbum, trackGenre, trackComment, trackLocation
);
    }

    @Override
    protected Class<?> playlistManager() {
        return Audioplayer_1595925956_5c0197dae0_PlaylistManager.class;
    }

    @Override
    protected String playlistPrefix() {
        return Audioplayer_1595925956_5c0197dae0_PlaylistManager.getPrefix();
    }

    @Override
    protected void setCurrentPlaylist(Playlist playlist) {
        // Static call, so the playlist lives in the manager class and not on this instance.
        Audioplayer_1595925956_5c0197dae0_PlaylistManager.setLoadedPlaylist(playlist);
    }

    @Override
    protected Playlist currentPlaylist() {
        return Audioplayer_1595925956_5c0197dae0_PlaylistManager.getLoadedPlaylist();
    }

    @Override
    protected int[] playlistArrays() {
        // Order is files, titles, descriptions, track types.
        return new int[] {R.array.screen_5c0197dae0_files, R.array.screen_5c0197dae0_titles,
                R.array.screen_5c0197dae0_descriptions, R.array.screen_5c0197dae0_track_types};
    }

    @Override
    protected Callbacks.Listener createLoadListener(AudioItem item) {
        return new Audioplayer_1595925956_5c0197dae0$16(this, item);
    }

    @Override
    protected DialogListener createTrackInfoListener(AudioItem item) {
        return new Audioplayer_1595925956_5c0197dae0$17(this, item);
    }

    @Override
    protected Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new Audioplayer_1595925956_5c0197dae0$18(this, item);
    }

    @Override
    protected Runnable createTrackInfoErrorRunnable(AudioItem item) {
        // Only the screen goes to $19; the item is not passed on.
        return new Audioplayer_1595925956_5c0197dae0$19(this);
    }

    @Override
    protected String errorMessage() {
        return lastErrorMessage;
    }
}
