/*
 * A player screen that binds AudioplayerBase to the 822bc1b8c6 playlist manager. Its hooks route
 * the current playlist through that manager's setLoadedPlaylist and getLoadedPlaylist, and
 * updateTrackInfo passes the info fields to storeTrackInfo.
 */
package com.SelvoTro;

/**
 * The player screen driving {@link Audioplayer_1595925960_822bc1b8c6_PlaylistManager}.
 */
public class Audioplayer_1595925960_822bc1b8c6 extends AudioplayerBase {
    /**
     * errorMessage returns this field unchanged, so it is null until assigned.
     */
    String errorMessage;
    String infoTitle;
    String infoArtist;
    String infoAlbum;
    String infoGenre;
    String infoComment;
    String infoPath;
    boolean trackInfoShown;

    /** Stores the track info for dialog 2. */
    void updateTrackInfo() {
        // infoGenre fills the fourth slot and infoPath the sixth, the same layout as the
        // e2b671737d screen except for the last field.
        storeTrackInfo(infoTitle, infoArtist, infoAlbum, infoGenre, infoComment, infoPath);
    }

    @Override
    protected Class<?> playlistManager() {
        return Audioplayer_1595925960_822bc1b8c6_PlaylistManager.class;
    }

    @Override
    protected String playlistPrefix() {
        // This manager's getter is getPrefix, and its value serves as the screen's playlist
        // prefix.
        return Audioplayer_1595925960_822bc1b8c6_PlaylistManager.getPrefix();
    }

    @Override
    protected void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1595925960_822bc1b8c6_PlaylistManager.setLoadedPlaylist(playlist);
    }

    @Override
    protected Playlist currentPlaylist() {
        return Audioplayer_1595925960_822bc1b8c6_PlaylistManager.getLoadedPlaylist();
    }

    @Override
    protected int[] playlistArrays() {
        return new int[] {R.array.screen_822bc1b8c6_files, R.array.screen_822bc1b8c6_titles,
                R.array.screen_822bc1b8c6_descriptions, R.array.screen_822bc1b8c6_track_types};
    }

    @Override
    protected Callbacks.Listener createLoadListener(AudioItem item) {
        return new Audioplayer_1595925960_822bc1b8c6$16(this, item);
    }

    @Override
    protected DialogListener createTrackInfoListener(AudioItem item) {
        return new Audioplayer_1595925960_822bc1b8c6$17(this, item);
    }

    @Override
    protected Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new Audioplayer_1595925960_822bc1b8c6$18(this, item);
    }

    @Override
    protected Runnable createTrackInfoErrorRunnable(AudioItem item) {
        // Built from the screen alone, unlike the other three factories, which also receive the
        // item.
        return new Audioplayer_1595925960_822bc1b8c6$19(this);
    }

    @Override
    protected String errorMessage() {
        return errorMessage;
    }
}
