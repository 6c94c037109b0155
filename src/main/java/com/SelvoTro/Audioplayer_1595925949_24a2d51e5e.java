/*
 * Ties one player screen to its own playlist manager service. Each override hands the base class a
 * piece of that manager: its class, its action prefix, the static getter and setter for the
 * current playlist, and this screen's four resource array ids. The four factory methods build the
 * objects the base class asks for, and each one gets the screen itself as its first constructor
 * argument.
 */
package com.SelvoTro;

/**
 * A player screen, driving {@link Audioplayer_1595925949_24a2d51e5e_PlaylistManager}.
 */
public class Audioplayer_1595925949_24a2d51e5e extends AudioplayerBase {
    /**
     * Returned by errorMessage(). Nothing in this class assigns it, so it stays null until code
     * outside the class sets it.
     */
    String lastErrorMessage;
    String infoTitle;
    String infoArtist;
    String infoAlbum;
    String infoYear;
    String infoComment;
    String infoPath;
    boolean infoReady;

    /** Stores the track info for dialog 2. */
    void updateTrackInfo() {
        // The six fields always go in this order. Swapping two of them would store each value in
        // the wrong slot.
        storeTrackInfo(infoTitle, infoArtist, infoAlbum, infoYear, infoComment, infoPath);
    }

    @Override
    protected Class<?> playlistManager() {
        return Audioplayer_1595925949_24a2d51e5e_PlaylistManager.class;
    }

    @Override
    protected String playlistPrefix() {
        return Audioplayer_1595925949_24a2d51e5e_PlaylistManager.getActionPrefix();
    }

    @Override
    protected void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1595925949_24a2d51e5e_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    protected Playlist currentPlaylist() {
        return Audioplayer_1595925949_24a2d51e5e_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    protected int[] playlistArrays() {
        // Keep the order files, titles, descriptions, track types, since callers read the ids by
        // position.
        return new int[] {R.array.screen_24a2d51e5e_files,
                R.array.screen_24a2d51e5e_titles,
                R.array.screen_24a2d51e5e_descriptions,
                R.array.screen_24a2d51e5e_track_types};
    }

    @Override
    protected Callbacks.Listener createLoadListener(AudioItem item) {
        // A new listener is built for every item, and it holds both the screen and that item.
        return new Audioplayer_1595925949_24a2d51e5e$16(this, item);
    }

    @Override
    protected DialogListener createTrackInfoListener(AudioItem item) {
        return new Audioplayer_1595925949_24a2d51e5e$17(this, item);
    }

    @Override
    protected Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new Audioplayer_1595925949_24a2d51e5e$18(this, item);
    }

    @Override
    protected Runnable createTrackInfoErrorRunnable(AudioItem item) {
        // Unlike the three factories above, this one does not pass the item on. Only the screen
        // reaches the runnable.
        return new Audioplayer_1595925949_24a2d51e5e$19(this);
    }

    @Override
    protected String errorMessage() {
        return lastErrorMessage;
    }
}
