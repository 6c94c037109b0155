/*
 * Player screen that plugs its own playlist manager and array resources into AudioplayerBase.
 * Every playlist override goes to static members of
 * Audioplayer_1595925960_b32fcf385b_PlaylistManager, so the current playlist is held there and not
 * in this instance. The create* overrides build a new callback object for each request, giving it
 * this screen and, except for the error runnable, the item. The package-private methods pass calls
 * on to base-class helpers, using the track fields held here.
 */
package com.SelvoTro;

/**
 * The player screen driving {@link Audioplayer_1595925960_b32fcf385b_PlaylistManager}.
 */
public class Audioplayer_1595925960_b32fcf385b extends AudioplayerBase {
    /**
     * Returned by errorMessage(); null until something assigns it.
     */
    String lastStatusMessage;
    String trackName;
    String trackArtist;
    String trackAlbum;
    String trackGenre;
    String trackComment;
    String trackPath;
    boolean trackSelected;

    /** Handles a loaded item. */
    void handleLoadResult(AudioItem item, LoadResult result) {
        onItemLoaded(item, result);
    }

    /** Stops the lookup and closes its progress. */
    void stopTrackInfoLookup() {
        stopLookup();
    }

    /** Updates the track info that dialog 2 shows. */
    void updateTrackInfoViews() {
        // Passes the six fields in this fixed order with trackPath last; the other screen passes
        // its description in that slot.
        storeTrackInfo(trackName, trackArtist, trackAlbum, trackGenre, trackComment, trackPath);
    }

    /** Refreshes the screen and its track list. */
    void refreshTrackList() {
        // Refreshes first, then reads the playlist again from the manager at that moment and shows
        // it.
        refresh();
        showPlaylist(currentPlaylist());
    }

    @Override
    protected Class<?> playlistManager() {
        return Audioplayer_1595925960_b32fcf385b_PlaylistManager.class;
    }

    @Override
    protected String playlistPrefix() {
        return Audioplayer_1595925960_b32fcf385b_PlaylistManager.getActionPrefix();
    }

    @Override
    protected void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1595925960_b32fcf385b_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    protected Playlist currentPlaylist() {
        return Audioplayer_1595925960_b32fcf385b_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    protected int[] playlistArrays() {
        // Four array resources in the order files, titles, descriptions, track types, which is the
        // order of PlaylistExpander.expand's parameters.
        return new int[] {R.array.screen_b32fcf385b_files, R.array.screen_b32fcf385b_titles,
                R.array.screen_b32fcf385b_descriptions, R.array.screen_b32fcf385b_track_types};
    }

    @Override
    protected Callbacks.Listener createLoadListener(AudioItem item) {
        return new Audioplayer_1595925960_b32fcf385b$16(this, item);
    }

    @Override
    protected DialogListener createTrackInfoListener(AudioItem item) {
        return new Audioplayer_1595925960_b32fcf385b$17(this, item);
    }

    @Override
    protected Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new Audioplayer_1595925960_b32fcf385b$18(this, item);
    }

    @Override
    protected Runnable createTrackInfoErrorRunnable(AudioItem item) {
        // Unlike the other factories, the error runnable is built without the item.
        return new Audioplayer_1595925960_b32fcf385b$19(this);
    }

    @Override
    protected String errorMessage() {
        return lastStatusMessage;
    }
}
