/*
 * Plugs Audioplayer_1595925953_a6335d09b3_PlaylistManager into AudioplayerBase. The current
 * playlist lives in that manager's static field, so setCurrentPlaylist and currentPlaylist work
 * whether or not the service is running. The four resource ids cover the same kinds of data the
 * manager's EXPAND step reads: files, titles, descriptions and track types. The remaining hooks
 * build new objects bound to this screen and the given item.
 */
package com.SelvoTro;

/**
 * A player screen, driving {@link Audioplayer_1595925953_a6335d09b3_PlaylistManager}.
 */
public class Audioplayer_1595925953_a6335d09b3 extends AudioplayerBase {
    String errorMessage;
    String trackTitle;
    String trackAlbum;
    String trackArtist;
    String trackGenre;
    String trackComment;
    String trackPath;
    boolean trackInfoReady;

    /** Stores the track info for dialog 2. */
    void updateTrackInfo() {
        // Arguments are positional: storeTrackInfo receives title, album, artist, genre, comment
        // and path in that order.
        storeTrackInfo(trackTitle, trackAlbum, trackArtist, trackGenre, trackComment, trackPath);
    }

    @Override
    protected Class<?> playlistManager() {
        return Audioplayer_1595925953_a6335d09b3_PlaylistManager.class;
    }

    @Override
    protected String playlistPrefix() {
        return Audioplayer_1595925953_a6335d09b3_PlaylistManager.getActionPrefix();
    }

    @Override
    protected void setCurrentPlaylist(Playlist playlist) {
        // Replaces the playlist that the manager's next EXPAND or SAVE will work on.
        Audioplayer_1595925953_a6335d09b3_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    protected Playlist currentPlaylist() {
        return Audioplayer_1595925953_a6335d09b3_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    protected int[] playlistArrays() {
        return new int[] {R.array.screen_a6335d09b3_files, R.array.screen_a6335d09b3_titles,
                R.array.screen_a6335d09b3_descriptions, R.array.screen_a6335d09b3_track_types};
    }

    @Override
    protected Callbacks.Listener createLoadListener(AudioItem item) {
        return new Audioplayer_1595925953_a6335d09b3$16(this, item);
    }

    @Override
    protected DialogListener createTrackInfoListener(AudioItem item) {
        return new Audioplayer_1595925953_a6335d09b3$17(this, item);
    }

    @Override
    protected Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new Audioplayer_1595925953_a6335d09b3$18(this, item);
    }

    @Override
    protected Runnable createTrackInfoErrorRunnable(AudioItem item) {
        // Only this screen goes to the error runnable.
        return new Audioplayer_1595925953_a6335d09b3$19(this);
    }

    @Override
    protected String errorMessage() {
        return errorMessage;
    }
}
