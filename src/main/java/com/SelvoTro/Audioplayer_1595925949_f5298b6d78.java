/*
 * Wires this player screen to the f5298b6d78 playlist manager, which keeps the current playlist in
 * a static field that currentPlaylist and setCurrentPlaylist reach. Playback results come in
 * through handleDownloadResult, which passes them to the base class. The track-info fields are
 * either stored in one call or blanked after the lookup is stopped. The factories return named
 * listener and runnable classes, each built with this screen as its first argument.
 */
package com.SelvoTro;

/**
 * A player screen, driving {@link Audioplayer_1595925949_f5298b6d78_PlaylistManager}.
 */
public class Audioplayer_1595925949_f5298b6d78 extends AudioplayerBase {
    String lastError;
    String trackName;
    String trackArtist;
    String trackAlbum;
    String trackGenre;
    String trackComment;
    String trackUrl;
    boolean infoReady;

    /** Handles a loaded item. */
    void handleDownloadResult(AudioItem item, LoadResult result) {
        // The result goes straight to onItemLoaded, and no field of this class changes.
        onItemLoaded(item, result);
    }

    /** Stores the track info that dialog 2 shows. */
    void updateTrackView() {
        storeTrackInfo(trackName, trackArtist, trackAlbum, trackGenre, trackComment, trackUrl);
    }

    /** Stops the lookup and blanks the track info. */
    void clearTrackInfo() {
        // The lookup is stopped before the fields are blanked.
        stopLookup();
        // All six fields get the empty string, not null, so a later updateTrackView stores empty
        // strings. infoReady is left unchanged.
        trackName = trackArtist = trackAlbum = trackGenre = trackComment = trackUrl = "";
    }

    @Override
    protected Class<?> playlistManager() {
        return Audioplayer_1595925949_f5298b6d78_PlaylistManager.class;
    }

    @Override
    protected String playlistPrefix() {
        return Audioplayer_1595925949_f5298b6d78_PlaylistManager.getActionPrefix();
    }

    @Override
    protected void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1595925949_f5298b6d78_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    protected Playlist currentPlaylist() {
        return Audioplayer_1595925949_f5298b6d78_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    protected int[] playlistArrays() {
        // The order files, titles, descriptions, track types matches the four resource-id extras
        // that the manager's expand action reads.
        return new int[] {R.array.screen_f5298b6d78_files,
                R.array.screen_f5298b6d78_titles,
                R.array.screen_f5298b6d78_descriptions,
                R.array.screen_f5298b6d78_track_types};
    }

    @Override
    protected Callbacks.Listener createLoadListener(AudioItem item) {
        // A new listener is created for each item, bound to both the screen and that item.
        return new AudioItemDownloadListener(this, item);
    }

    @Override
    protected DialogListener createTrackInfoListener(AudioItem item) {
        return new AudioItemInfoCallback(this, item);
    }

    @Override
    protected Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new AudioItemDialogRunnable(this, item);
    }

    @Override
    protected Runnable createTrackInfoErrorRunnable(AudioItem item) {
        // The item parameter is not used here. Only the screen goes to the runnable.
        return new TrackInfoErrorRunnable(this);
    }

    @Override
    protected String errorMessage() {
        return lastError;
    }
}
