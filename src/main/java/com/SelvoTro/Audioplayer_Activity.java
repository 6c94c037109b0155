/*
 * Second player screen with the same shape as Audioplayer_1595925960_b32fcf385b, bound to
 * Audioplayer_1595925948_8f0f00dc92_PlaylistManager and the screen_Audioplayer_Activity arrays.
 * Its playlist overrides all go through static members of that manager, and each create* override
 * builds a new callback object per request.
 */
package com.SelvoTro;

/**
 * A player screen, driving {@link Audioplayer_1595925948_8f0f00dc92_PlaylistManager}.
 */
public class Audioplayer_Activity extends AudioplayerBase {
    /**
     * Returned by errorMessage(); null until something assigns it.
     */
    String errorMessage;
    String trackTitle;
    String trackArtist;
    String trackAlbum;
    String trackGenre;
    String trackNotes;
    String trackDescription;
    boolean trackInfoReady;

    /** Stores the track info for dialog 2. */
    void updateTrackInfo() {
        // The sixth argument is trackDescription, in the slot where the other screen passes a
        // path.
        storeTrackInfo(trackTitle, trackArtist, trackAlbum, trackGenre, trackNotes, trackDescription
);
    }

    @Override
    protected Class<?> playlistManager() {
        return Audioplayer_1595925948_8f0f00dc92_PlaylistManager.class;
    }

    @Override
    protected String playlistPrefix() {
        return Audioplayer_1595925948_8f0f00dc92_PlaylistManager.getActionPrefix();
    }

    @Override
    protected void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1595925948_8f0f00dc92_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    protected Playlist currentPlaylist() {
        return Audioplayer_1595925948_8f0f00dc92_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    protected int[] playlistArrays() {
        // Same order as PlaylistExpander.expand's parameters: files, titles, descriptions, track
        // types.
        return new int[] {R.array.screen_Audioplayer_Activity_files,
                R.array.screen_Audioplayer_Activity_titles,
                R.array.screen_Audioplayer_Activity_descriptions,
                R.array.screen_Audioplayer_Activity_track_types};
    }

    @Override
    protected Callbacks.Listener createLoadListener(AudioItem item) {
        return new Audioplayer_Activity$16(this, item);
    }

    @Override
    protected DialogListener createTrackInfoListener(AudioItem item) {
        return new Audioplayer_Activity$17(this, item);
    }

    @Override
    protected Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new Audioplayer_Activity$18(this, item);
    }

    @Override
    protected Runnable createTrackInfoErrorRunnable(AudioItem item) {
        // The item is not passed on to the error runnable.
        return new Audioplayer_Activity$19(this);
    }

    @Override
    protected String errorMessage() {
        return errorMessage;
    }
}
