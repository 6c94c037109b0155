/*
 * Supplies AudioplayerBase with everything tied to this one screen: the playlist manager class and
 * its action prefix, static access to that manager's current playlist, the four string array
 * resources for its tracks, and the objects that react to a track load and to track info. Each
 * hook either forwards to a static method or builds a new object bound to this screen, so no
 * playlist state is kept here.
 */
package com.SelvoTro;

/**
 * A player screen, driving {@link Audioplayer_1595925952_5ce6a4c18f_PlaylistManager}.
 */
public class Audioplayer_1595925952_5ce6a4c18f extends AudioplayerBase {
    String lastErrorMessage;
    String trackInfoName;
    String trackInfoArtist;
    String trackInfoAlbum;
    String trackInfoGenre;
    String trackInfoNotes;
    String trackInfoPath;
    boolean showingTrackInfo;

    /** Stores the track info for dialog 2. */
    void updateTrackInfo() {
        // Arguments are positional: storeTrackInfo receives these six fields in exactly this
        // order, and any field not yet assigned is passed as null.
        storeTrackInfo(trackInfoName, trackInfoArtist, trackInfoAlbum, trackInfoGenre,
                trackInfoNotes, trackInfoPath);
    }

    @Override
    protected Class<?> playlistManager() {
        return Audioplayer_1595925952_5ce6a4c18f_PlaylistManager.class;
    }

    @Override
    protected String playlistPrefix() {
        return Audioplayer_1595925952_5ce6a4c18f_PlaylistManager.getActionPrefix();
    }

    @Override
    protected void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1595925952_5ce6a4c18f_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    protected Playlist currentPlaylist() {
        return Audioplayer_1595925952_5ce6a4c18f_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    protected int[] playlistArrays() {
        return new int[] {R.array.screen_5ce6a4c18f_files, R.array.screen_5ce6a4c18f_titles,
                R.array.screen_5ce6a4c18f_descriptions, R.array.screen_5ce6a4c18f_track_types};
    }

    @Override
    protected Callbacks.Listener createLoadListener(AudioItem item) {
        return new Audioplayer_1595925952_5ce6a4c18f$16(this, item);
    }

    @Override
    protected DialogListener createTrackInfoListener(AudioItem item) {
        return new Audioplayer_1595925952_5ce6a4c18f$17(this, item);
    }

    @Override
    protected Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new Audioplayer_1595925952_5ce6a4c18f$18(this, item);
    }

    @Override
    protected Runnable createTrackInfoErrorRunnable(AudioItem item) {
        // The item argument is not passed on; the error runnable gets only this screen.
        return new Audioplayer_1595925952_5ce6a4c18f$19(this);
    }

    @Override
    protected String errorMessage() {
        return lastErrorMessage;
    }
}
