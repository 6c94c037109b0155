/*
 * Ties one player screen to its playlist manager, whose static loaded-playlist accessors hold the
 * playlist shared by every instance of this screen, and to four string-array resources. Instead of
 * pushing track info with storeTrackInfo, it overrides trackInfoFields, so the six now-playing
 * fields are read only when they are asked for. Three small methods forward to the inherited
 * onItemLoaded, refresh and stopLookup, and errorMessage reports lastErrorMessage.
 */
package com.SelvoTro;

/**
 * A player screen, driving {@link Audioplayer_1595925956_74eccf44d4_PlaylistManager}.
 */
public class Audioplayer_1595925956_74eccf44d4 extends AudioplayerBase {
    String lastErrorMessage;
    String nowPlayingTitle;
    String nowPlayingArtist;
    String nowPlayingAlbum;
    String nowPlayingGenre;
    String nowPlayingComment;
    String nowPlayingDescription;
    boolean trackInfoReady;

    /** Handles a loaded item. */
    void loadPlaylistTrackInfoResult(AudioItem item, LoadResult result) {
        onItemLoaded(item, result);
    }

    /** Shows the current track and the kept load error. */
    void updatePlayerStatusText() {
        refresh();
    }

    /** Stops the lookup and closes its progress. */
    void cancelTrackInfoTimeout() {
        stopLookup();
    }

    @Override
    protected String[] trackInfoFields() {
        // A new array is built from the fields' values at call time, so later changes show up on
        // the next call. Order: title, artist, album, genre, comment, description.
        return new String[] {nowPlayingTitle, nowPlayingArtist, nowPlayingAlbum, nowPlayingGenre,
                nowPlayingComment, nowPlayingDescription};
    }

    @Override
    protected Class<?> playlistManager() {
        return Audioplayer_1595925956_74eccf44d4_PlaylistManager.class;
    }

    @Override
    protected String playlistPrefix() {
        return Audioplayer_1595925956_74eccf44d4_PlaylistManager.getPrefix();
    }

    @Override
    protected void setCurrentPlaylist(Playlist playlist) {
        // Static call, so the playlist is not kept on this instance.
        Audioplayer_1595925956_74eccf44d4_PlaylistManager.setLoadedPlaylist(playlist);
    }

    @Override
    protected Playlist currentPlaylist() {
        return Audioplayer_1595925956_74eccf44d4_PlaylistManager.getLoadedPlaylist();
    }

    @Override
    protected int[] playlistArrays() {
        // Order is files, titles, descriptions, track types.
        return new int[] {R.array.screen_74eccf44d4_files, R.array.screen_74eccf44d4_titles,
                R.array.screen_74eccf44d4_descriptions, R.array.screen_74eccf44d4_track_types};
    }

    @Override
    protected Callbacks.Listener createLoadListener(AudioItem item) {
        return new Audioplayer_1595925956_74eccf44d4$16(this, item);
    }

    @Override
    protected DialogListener createTrackInfoListener(AudioItem item) {
        return new Audioplayer_1595925956_74eccf44d4$17(this, item);
    }

    @Override
    protected Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new Audioplayer_1595925956_74eccf44d4$18(this, item);
    }

    @Override
    protected Runnable createTrackInfoErrorRunnable(AudioItem item) {
        // Only the screen goes to $19; the item is not passed on.
        return new Audioplayer_1595925956_74eccf44d4$19(this);
    }

    @Override
    protected String errorMessage() {
        return lastErrorMessage;
    }
}
