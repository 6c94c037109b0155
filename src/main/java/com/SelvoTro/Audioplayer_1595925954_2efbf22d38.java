/*
 * Binds one player screen to its playlist manager and holds the track info the screen displays.
 * Each override answers a hook of AudioplayerBase with a fixed choice: the manager class, its
 * action prefix, the manager's static current playlist (read and written), four string-array
 * resource ids, and new listener or runnable objects bound to this screen. The static helpers take
 * a screen as their first argument and forward to its inherited methods. The info fields go to
 * storeTrackInfo and are reset together by clearTrackState.
 */
package com.SelvoTro;

/**
 * A player screen, driving {@link Audioplayer_1595925954_2efbf22d38_PlaylistManager}.
 */
public class Audioplayer_1595925954_2efbf22d38 extends AudioplayerBase {
    /**
     * This class only reads this field, through errorMessage, so it stays null until something
     * else assigns it.
     */
    String lastErrorMessage;
    String infoTitle;
    String infoArtist;
    String infoAlbum;
    String infoGenre;
    String infoComment;
    String infoPath;
    boolean infoAvailable;

    /** Handles a loaded item. */
    static void handleLoadResult(Audioplayer_1595925954_2efbf22d38 audioplayer,
            AudioItem item, LoadResult result) {
        audioplayer.onItemLoaded(item, result);
    }

    /** Updates the track info that dialog 2 shows. */
    static void updateTrackView(Audioplayer_1595925954_2efbf22d38 audioplayer) {
        // The six strings go to storeTrackInfo by position (title, artist, album, genre, comment,
        // path), so their order has to match its parameters.
        audioplayer.storeTrackInfo(audioplayer.infoTitle, audioplayer.infoArtist,
                audioplayer.infoAlbum, audioplayer.infoGenre, audioplayer.infoComment,
                audioplayer.infoPath);
    }

    /** Stops the lookup, closes its progress and clears the track info. */
    static void clearTrackState(Audioplayer_1595925954_2efbf22d38 audioplayer) {
        audioplayer.stopLookup();
        // stopLookup runs before the reset. The chained assignment gives all six fields the same
        // empty string, and infoAvailable is cleared along with them.
        audioplayer.infoTitle = audioplayer.infoArtist = audioplayer.infoAlbum =
                audioplayer.infoGenre = audioplayer.infoComment = audioplayer.infoPath = "";
        audioplayer.infoAvailable = false;
    }

    /** Refreshes the screen. */
    static void prepareDialog(Audioplayer_1595925954_2efbf22d38 audioplayer) {
        audioplayer.refresh();
    }

    @Override
    protected Class<?> playlistManager() {
        return Audioplayer_1595925954_2efbf22d38_PlaylistManager.class;
    }

    @Override
    protected String playlistPrefix() {
        return Audioplayer_1595925954_2efbf22d38_PlaylistManager.getActionPrefix();
    }

    @Override
    protected void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1595925954_2efbf22d38_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    protected Playlist currentPlaylist() {
        return Audioplayer_1595925954_2efbf22d38_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    protected int[] playlistArrays() {
        // Returns four ids in the order files, titles, descriptions, track types, each naming an
        // array that belongs only to this screen.
        return new int[] {R.array.screen_2efbf22d38_files, R.array.screen_2efbf22d38_titles,
                R.array.screen_2efbf22d38_descriptions, R.array.screen_2efbf22d38_track_types};
    }

    @Override
    protected Callbacks.Listener createLoadListener(AudioItem item) {
        return new Audioplayer_1595925954_2efbf22d38$16(this, item);
    }

    @Override
    protected DialogListener createTrackInfoListener(AudioItem item) {
        return new Audioplayer_1595925954_2efbf22d38$17(this, item);
    }

    @Override
    protected Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new Audioplayer_1595925954_2efbf22d38$18(this, item);
    }

    @Override
    protected Runnable createTrackInfoErrorRunnable(AudioItem item) {
        // Unlike the other three factories, this one does not pass the item on; the error runnable
        // receives only the screen.
        return new Audioplayer_1595925954_2efbf22d38$19(this);
    }

    @Override
    protected String errorMessage() {
        return lastErrorMessage;
    }
}
