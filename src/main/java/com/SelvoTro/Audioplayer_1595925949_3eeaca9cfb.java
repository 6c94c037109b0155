/*
 * Connects this player screen to its dedicated playlist manager by forwarding the base-class hooks
 * to that manager's static members and to this screen's resource arrays. The playlist itself lives
 * in the manager, so the screen only keeps the track-info fields and the error text. The listener
 * and runnable objects that the base class requests are constructed here with this screen as their
 * first argument.
 */
package com.SelvoTro;

/**
 * A player screen, driving {@link Audioplayer_1595925949_3eeaca9cfb_PlaylistManager}.
 */
public class Audioplayer_1595925949_3eeaca9cfb extends AudioplayerBase {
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
    String infoSource;
    boolean showingTrackInfo;

    /** Stores the track info for dialog 2. */
    void updateTrackInfo() {
        // The fourth and sixth slots get genre and source here. The value order must stay the same
        // from call to call.
        storeTrackInfo(infoTitle, infoArtist, infoAlbum, infoGenre, infoComment, infoSource);
    }

    @Override
    protected Class<?> playlistManager() {
        return Audioplayer_1595925949_3eeaca9cfb_PlaylistManager.class;
    }

    @Override
    protected String playlistPrefix() {
        // The prefix comes from the manager, so this screen and its service use one source for
        // action names.
        return Audioplayer_1595925949_3eeaca9cfb_PlaylistManager.getActionPrefix();
    }

    @Override
    protected void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1595925949_3eeaca9cfb_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    protected Playlist currentPlaylist() {
        return Audioplayer_1595925949_3eeaca9cfb_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    protected int[] playlistArrays() {
        // These are read by position: files, titles, descriptions, then track types.
        return new int[] {R.array.screen_3eeaca9cfb_files,
                R.array.screen_3eeaca9cfb_titles,
                R.array.screen_3eeaca9cfb_descriptions,
                R.array.screen_3eeaca9cfb_track_types};
    }

    @Override
    protected Callbacks.Listener createLoadListener(AudioItem item) {
        // Each call builds a fresh listener bound to the screen and the given item.
        return new Audioplayer_1595925949_3eeaca9cfb$16(this, item);
    }

    @Override
    protected DialogListener createTrackInfoListener(AudioItem item) {
        return new Audioplayer_1595925949_3eeaca9cfb$17(this, item);
    }

    @Override
    protected Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new Audioplayer_1595925949_3eeaca9cfb$18(this, item);
    }

    @Override
    protected Runnable createTrackInfoErrorRunnable(AudioItem item) {
        // Only the screen is handed over. The item parameter is not used.
        return new Audioplayer_1595925949_3eeaca9cfb$19(this);
    }

    @Override
    protected String errorMessage() {
        return errorMessage;
    }
}
