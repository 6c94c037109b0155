/*
 * Player screen whose playlist hooks all point at
 * Audioplayer_1595925951_4f5f76d4b6_PlaylistManager: its static setter and getter, the prefix from
 * getPrefix, and four string-array resources for expansion. The listener and runnable factories
 * hand this screen, and usually the item, to the numbered $16 to $19 types, and updateTrackInfo
 * pushes the six info fields to storeTrackInfo.
 */
package com.SelvoTro;

/**
 * A player screen, driving {@link Audioplayer_1595925951_4f5f76d4b6_PlaylistManager}.
 */
public class Audioplayer_1595925951_4f5f76d4b6 extends AudioplayerBase {
    String errorMessage;
    String infoTitle;
    String infoArtist;
    String infoAlbum;
    String infoGenre;
    String infoComment;
    String infoPath;
    boolean infoReady;

    /** Stores the track info for dialog 2. */
    void updateTrackInfo() {
        // The argument order is title, artist, album, genre, comment, path; changing it changes
        // what the dialog shows in each slot.
        storeTrackInfo(infoTitle, infoArtist, infoAlbum, infoGenre, infoComment, infoPath);
    }

    @Override
    protected Class<?> playlistManager() {
        return Audioplayer_1595925951_4f5f76d4b6_PlaylistManager.class;
    }

    @Override
    protected String playlistPrefix() {
        // Returns "com.SelvoTro.Audioplayer_1595925951_4f5f76d4b6.PlaylistManager.", the start of
        // every action and broadcast name of that manager.
        return Audioplayer_1595925951_4f5f76d4b6_PlaylistManager.getPrefix();
    }

    @Override
    protected void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1595925951_4f5f76d4b6_PlaylistManager.setPlaylist(playlist);
    }

    @Override
    protected Playlist currentPlaylist() {
        return Audioplayer_1595925951_4f5f76d4b6_PlaylistManager.getPlaylist();
    }

    @Override
    protected int[] playlistArrays() {
        // The order files, titles, descriptions, track types matches the order in which the
        // manager passes the arrays to expand.
        return new int[] {R.array.screen_4f5f76d4b6_files, R.array.screen_4f5f76d4b6_titles,
                R.array.screen_4f5f76d4b6_descriptions, R.array.screen_4f5f76d4b6_track_types};
    }

    @Override
    protected Callbacks.Listener createLoadListener(AudioItem item) {
        return new Audioplayer_1595925951_4f5f76d4b6$16(this, item);
    }

    @Override
    protected DialogListener createTrackInfoListener(AudioItem item) {
        return new Audioplayer_1595925951_4f5f76d4b6$17(this, item);
    }

    @Override
    protected Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new Audioplayer_1595925951_4f5f76d4b6$18(this, item);
    }

    @Override
    protected Runnable createTrackInfoErrorRunnable(AudioItem item) {
        // Only the screen is passed on; the item argument is not used.
        return new Audioplayer_1595925951_4f5f76d4b6$19(this);
    }

    @Override
    protected String errorMessage() {
        return errorMessage;
    }
}
