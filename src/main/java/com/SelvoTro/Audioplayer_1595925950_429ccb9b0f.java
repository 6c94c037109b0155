/*
 * Hooks this player screen up to the 429ccb9b0f playlist manager. This manager's accessors are
 * named getPackagePrefix, setLoadedPlaylist and getLoadedPlaylist, and the overrides map the
 * base-class hooks onto them. The screen keeps the track-info fields and the error text, and it
 * builds the numbered listener and runnable classes with itself as their first argument.
 */
package com.SelvoTro;

/**
 * A player screen, driving {@link Audioplayer_1595925950_429ccb9b0f_PlaylistManager}.
 */
public class Audioplayer_1595925950_429ccb9b0f extends AudioplayerBase {
    /**
     * Nothing in this class assigns it, so errorMessage() returns null until code outside the
     * class sets it.
     */
    String errorMessage;
    String infoTitle;
    String infoArtist;
    String infoAlbum;
    String infoGenre;
    String infoComment;
    String infoPath;
    boolean infoAvailable;

    /** Stores the track info for dialog 2. */
    void updateTrackInfo() {
        // The fields go in a fixed order with genre fourth and path last, and reordering them
        // shifts every stored value.
        storeTrackInfo(infoTitle, infoArtist, infoAlbum, infoGenre, infoComment, infoPath);
    }

    @Override
    protected Class<?> playlistManager() {
        return Audioplayer_1595925950_429ccb9b0f_PlaylistManager.class;
    }

    @Override
    protected String playlistPrefix() {
        // The screen's playlistPrefix hook is filled from the manager's getPackagePrefix.
        return Audioplayer_1595925950_429ccb9b0f_PlaylistManager.getPackagePrefix();
    }

    @Override
    protected void setCurrentPlaylist(Playlist playlist) {
        // The base class's setCurrentPlaylist maps to setLoadedPlaylist here, and currentPlaylist
        // maps to getLoadedPlaylist below.
        Audioplayer_1595925950_429ccb9b0f_PlaylistManager.setLoadedPlaylist(playlist);
    }

    @Override
    protected Playlist currentPlaylist() {
        return Audioplayer_1595925950_429ccb9b0f_PlaylistManager.getLoadedPlaylist();
    }

    @Override
    protected int[] playlistArrays() {
        // The four ids are read by position: files, titles, descriptions, then track types.
        return new int[] {R.array.screen_429ccb9b0f_files, R.array.screen_429ccb9b0f_titles,
                R.array.screen_429ccb9b0f_descriptions, R.array.screen_429ccb9b0f_track_types};
    }

    @Override
    protected Callbacks.Listener createLoadListener(AudioItem item) {
        return new Audioplayer_1595925950_429ccb9b0f$16(this, item);
    }

    @Override
    protected DialogListener createTrackInfoListener(AudioItem item) {
        return new Audioplayer_1595925950_429ccb9b0f$17(this, item);
    }

    @Override
    protected Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new Audioplayer_1595925950_429ccb9b0f$18(this, item);
    }

    @Override
    protected Runnable createTrackInfoErrorRunnable(AudioItem item) {
        // Only the screen is passed on, and the item is dropped.
        return new Audioplayer_1595925950_429ccb9b0f$19(this);
    }

    @Override
    protected String errorMessage() {
        return errorMessage;
    }
}
