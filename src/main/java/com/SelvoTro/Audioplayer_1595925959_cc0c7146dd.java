/*
 * A player screen that binds AudioplayerBase to its own playlist manager service and string-array
 * resources. The playlist hooks forward to static members of that manager, and updateTrackInfo
 * passes the track fields to storeTrackInfo in slot order.
 */
package com.SelvoTro;

/**
 * The player screen driving {@link Audioplayer_1595925959_cc0c7146dd_PlaylistManager}.
 */
public class Audioplayer_1595925959_cc0c7146dd extends AudioplayerBase {
    /**
     * errorMessage returns this field unchanged, so it is null until assigned.
     */
    String lastErrorMessage;
    String trackInfoTitle;
    String trackInfoArtist;
    String trackInfoAlbum;
    String trackInfoYear;
    String trackInfoComment;
    String trackInfoPath;
    boolean showTrackInfo;

    /** Stores the track info for dialog 2. */
    void updateTrackInfo() {
        // trackInfoYear fills the fourth slot, where the other screens pass a genre, and
        // trackInfoPath fills the sixth.
        storeTrackInfo(trackInfoTitle, trackInfoArtist, trackInfoAlbum, trackInfoYear,
                trackInfoComment, trackInfoPath);
    }

    @Override
    protected Class<?> playlistManager() {
        return Audioplayer_1595925959_cc0c7146dd_PlaylistManager.class;
    }

    @Override
    protected String playlistPrefix() {
        // This manager's getter is getActionPrefix, and whatever it returns serves as the screen's
        // playlist prefix.
        return Audioplayer_1595925959_cc0c7146dd_PlaylistManager.getActionPrefix();
    }

    @Override
    protected void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1595925959_cc0c7146dd_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    protected Playlist currentPlaylist() {
        return Audioplayer_1595925959_cc0c7146dd_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    protected int[] playlistArrays() {
        return new int[] {R.array.screen_cc0c7146dd_files, R.array.screen_cc0c7146dd_titles,
                R.array.screen_cc0c7146dd_descriptions, R.array.screen_cc0c7146dd_track_types};
    }

    @Override
    protected Callbacks.Listener createLoadListener(AudioItem item) {
        return new Audioplayer_1595925959_cc0c7146dd$16(this, item);
    }

    @Override
    protected DialogListener createTrackInfoListener(AudioItem item) {
        return new Audioplayer_1595925959_cc0c7146dd$17(this, item);
    }

    @Override
    protected Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new Audioplayer_1595925959_cc0c7146dd$18(this, item);
    }

    @Override
    protected Runnable createTrackInfoErrorRunnable(AudioItem item) {
        // Built from the screen alone, so the item is not passed on, unlike the other factories.
        return new Audioplayer_1595925959_cc0c7146dd$19(this);
    }

    @Override
    protected String errorMessage() {
        return lastErrorMessage;
    }
}
