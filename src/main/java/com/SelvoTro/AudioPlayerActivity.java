/*
 * Plugs Audioplayer_1595925950_3dd3f14929_PlaylistManager, the screen_AudioPlayerActivity arrays
 * and the screen's $16 to $19 classes into AudioplayerBase. Its fields hold the kept load error
 * returned by errorMessage, and the track info that updateTrackInfo passes on for dialog 2.
 */
package com.SelvoTro;

/**
 * A player screen, driving {@link Audioplayer_1595925950_3dd3f14929_PlaylistManager}.
 */
public class AudioPlayerActivity extends AudioplayerBase {
    String lastErrorMessage;
    String trackTitle;
    String trackArtist;
    String trackAlbum;
    String trackGenre;
    String trackComment;
    String trackPath;
    boolean showTrackInfo;

    /** Stores the track info for dialog 2. */
    void updateTrackInfo() {
        // The argument order is the line order in dialog 2: title, artist, album, genre, comment,
        // then path.
        storeTrackInfo(trackTitle, trackArtist, trackAlbum, trackGenre, trackComment, trackPath);
    }

    @Override
    protected Class<?> playlistManager() {
        return Audioplayer_1595925950_3dd3f14929_PlaylistManager.class;
    }

    @Override
    protected String playlistPrefix() {
        // This prefix must match the one the manager broadcasts with, or onCreate's filter
        // receives nothing.
        return Audioplayer_1595925950_3dd3f14929_PlaylistManager.getActionPrefix();
    }

    @Override
    protected void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1595925950_3dd3f14929_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    protected Playlist currentPlaylist() {
        return Audioplayer_1595925950_3dd3f14929_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    protected int[] playlistArrays() {
        // The order must be files, titles, descriptions, then track types, because expandPlaylist
        // reads the entries by index.
        return new int[] {R.array.screen_AudioPlayerActivity_files, R.array.screen_AudioPlayerActivity_titles,
                R.array.screen_AudioPlayerActivity_descriptions, R.array.screen_AudioPlayerActivity_track_types};
    }

    @Override
    protected Callbacks.Listener createLoadListener(AudioItem item) {
        // Each call makes a new listener bound to this screen and the chosen track.
        return new AudioPlayerActivity$16(this, item);
    }

    @Override
    protected DialogListener createTrackInfoListener(AudioItem item) {
        return new AudioPlayerActivity$17(this, item);
    }

    @Override
    protected Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new AudioPlayerActivity$18(this, item);
    }

    @Override
    protected Runnable createTrackInfoErrorRunnable(AudioItem item) {
        // This class is given only the screen, not the track.
        return new AudioPlayerActivity$19(this);
    }

    @Override
    protected String errorMessage() {
        // refresh shows null as an empty message.
        return lastErrorMessage;
    }
}
