/*
 * Plugs AudioplayerPlaylistManager, the screen_AudioplayerActivity arrays and the screen's $16 to
 * $19 classes into AudioplayerBase. It adds a direct entry into the play-and-lookup path and a
 * reset that stops the lookup and blanks the six info fields. updateTrackInfo sends those fields
 * on for dialog 2.
 */
package com.SelvoTro;

/**
 * A player screen, driving {@link AudioplayerPlaylistManager}.
 */
public class AudioplayerActivity extends AudioplayerBase {
    String lastErrorMessage;
    String trackTitle;
    String trackArtist;
    String trackAlbum;
    String trackGenre;
    String trackComment;
    String trackDescription;
    boolean showingTrackInfo;

    /** Handles a resolved track. */
    void onTrackResolved(AudioItem item, LoadResult result) {
        // Goes straight into the base class's path, which starts playback, replaces any running
        // lookup and opens the progress dialog.
        onItemLoaded(item, result);
    }

    /** Stores the track info that dialog 2 shows. */
    void updateTrackInfo() {
        // The line order in dialog 2 is title, artist, album, genre, comment, then description.
        storeTrackInfo(trackTitle, trackArtist, trackAlbum, trackGenre, trackComment,
                trackDescription);
    }

    /** Stops the lookup and blanks the track info. */
    void resetTrackInfo() {
        // The lookup is stopped and its progress dialog removed before the fields are cleared.
        stopLookup();
        // Only the fields are blanked; dialog 2 keeps showing the previously stored info until
        // updateTrackInfo runs again.
        trackTitle = trackArtist = trackAlbum = trackGenre = trackComment = trackDescription = "";
    }

    @Override
    protected Class<?> playlistManager() {
        return AudioplayerPlaylistManager.class;
    }

    @Override
    protected String playlistPrefix() {
        return AudioplayerPlaylistManager.getActionPrefix();
    }

    @Override
    protected void setCurrentPlaylist(Playlist playlist) {
        AudioplayerPlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    protected Playlist currentPlaylist() {
        return AudioplayerPlaylistManager.getCurrentPlaylist();
    }

    @Override
    protected int[] playlistArrays() {
        // The order must be files, titles, descriptions, then track types, because expandPlaylist
        // reads the entries by index.
        return new int[] {R.array.screen_AudioplayerActivity_files, R.array.screen_AudioplayerActivity_titles,
                R.array.screen_AudioplayerActivity_descriptions, R.array.screen_AudioplayerActivity_track_types};
    }

    @Override
    protected Callbacks.Listener createLoadListener(AudioItem item) {
        return new AudioplayerActivity$16(this, item);
    }

    @Override
    protected DialogListener createTrackInfoListener(AudioItem item) {
        return new AudioplayerActivity$17(this, item);
    }

    @Override
    protected Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new AudioplayerActivity$18(this, item);
    }

    @Override
    protected Runnable createTrackInfoErrorRunnable(AudioItem item) {
        // This class is given only the screen, not the track.
        return new AudioplayerActivity$19(this);
    }

    @Override
    protected String errorMessage() {
        return lastErrorMessage;
    }
}
