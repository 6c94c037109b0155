/*
 * Plugs Audioplayer_1595925953_945fdb345c_PlaylistManager, this screen's four string array
 * resources and its load and track info objects into AudioplayerBase. Every hook forwards to a
 * static method of that manager or builds a new object bound to this screen. The prefix comes from
 * the manager's getPrefix, and the error text comes from the lastMessage field.
 */
package com.SelvoTro;

/**
 * A player screen, driving {@link Audioplayer_1595925953_945fdb345c_PlaylistManager}.
 */
public class Audioplayer_1595925953_945fdb345c extends AudioplayerBase {
    String lastMessage;
    String trackName;
    String trackTitle;
    String trackArtist;
    String trackAlbum;
    String trackComment;
    String trackPath;
    boolean trackInfoLoaded;

    /** Stores the track info for dialog 2. */
    void updateTrackInfo() {
        // Arguments are positional: storeTrackInfo receives these six fields in this order, with
        // null for any field not yet assigned.
        storeTrackInfo(trackName, trackTitle, trackArtist, trackAlbum, trackComment, trackPath);
    }

    @Override
    protected Class<?> playlistManager() {
        return Audioplayer_1595925953_945fdb345c_PlaylistManager.class;
    }

    @Override
    protected String playlistPrefix() {
        return Audioplayer_1595925953_945fdb345c_PlaylistManager.getPrefix();
    }

    @Override
    protected void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1595925953_945fdb345c_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    protected Playlist currentPlaylist() {
        return Audioplayer_1595925953_945fdb345c_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    protected int[] playlistArrays() {
        return new int[] {R.array.screen_945fdb345c_files, R.array.screen_945fdb345c_titles,
                R.array.screen_945fdb345c_descriptions, R.array.screen_945fdb345c_track_types};
    }

    @Override
    protected Callbacks.Listener createLoadListener(AudioItem item) {
        return new Audioplayer_1595925953_945fdb345c$16(this, item);
    }

    @Override
    protected DialogListener createTrackInfoListener(AudioItem item) {
        return new Audioplayer_1595925953_945fdb345c$17(this, item);
    }

    @Override
    protected Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new Audioplayer_1595925953_945fdb345c$18(this, item);
    }

    @Override
    protected Runnable createTrackInfoErrorRunnable(AudioItem item) {
        // Only this screen is handed to the error runnable; the item argument is not passed on.
        return new Audioplayer_1595925953_945fdb345c$19(this);
    }

    @Override
    protected String errorMessage() {
        // Null until something assigns lastMessage.
        return lastMessage;
    }
}
