/*
 * Plugs PlaylistManager, the playlist_* arrays and the screen's $16 to $19 classes into
 * AudioplayerBase. Its fields hold the kept load error returned by errorMessage, and the track
 * info that updateTrackInfo passes on for dialog 2.
 */
package com.SelvoTro;

/**
 * The launcher's player screen, driving {@link PlaylistManager}.
 */
public class Audioplayer extends AudioplayerBase {
    String lastErrorMessage;
    String trackInfoFile;
    String trackInfoTitle;
    String trackInfoArtist;
    String trackInfoAlbum;
    String trackInfoComment;
    String trackInfoDescription;
    boolean trackInfoReady;

    /** Stores the track info for dialog 2. */
    void updateTrackInfo() {
        // The dialog lines are title, artist, album, comment, description, then file: there is no
        // genre line, and the file comes last.
        storeTrackInfo(trackInfoTitle, trackInfoArtist, trackInfoAlbum, trackInfoComment,
                trackInfoDescription, trackInfoFile);
    }

    @Override
    protected Class<?> playlistManager() {
        return PlaylistManager.class;
    }

    @Override
    protected String playlistPrefix() {
        // This prefix must match the one PlaylistManager broadcasts with, or onCreate's filter
        // receives nothing.
        return PlaylistManager.getPrefix();
    }

    @Override
    protected void setCurrentPlaylist(Playlist playlist) {
        PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    protected Playlist currentPlaylist() {
        return PlaylistManager.getCurrentPlaylist();
    }

    @Override
    protected int[] playlistArrays() {
        // The order must be files, titles, descriptions, then track types, because expandPlaylist
        // reads the entries by index.
        return new int[] {R.array.playlist_files, R.array.playlist_titles,
                R.array.playlist_descriptions, R.array.playlist_track_types};
    }

    @Override
    protected Callbacks.Listener createLoadListener(AudioItem item) {
        // Each call makes a new listener bound to this screen and the chosen track.
        return new Audioplayer$16(this, item);
    }

    @Override
    protected DialogListener createTrackInfoListener(AudioItem item) {
        return new Audioplayer$17(this, item);
    }

    @Override
    protected Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new Audioplayer$18(this, item);
    }

    @Override
    protected Runnable createTrackInfoErrorRunnable(AudioItem item) {
        // This class is given only the screen, not the track.
        return new Audioplayer$19(this);
    }

    @Override
    protected String errorMessage() {
        return lastErrorMessage;
    }
}
