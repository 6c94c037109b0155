/*
 * Binds a player screen to Audioplayer_1595925955_2bab39c0d5_PlaylistManager and holds the track
 * info the screen shows. The overrides hand AudioplayerBase the manager class, its action prefix,
 * the manager's static loaded playlist, four string-array resource ids, and listener or runnable
 * objects bound to this screen. Static helpers take a screen as their first argument and forward
 * to its inherited methods. The info fields feed storeTrackInfo and are reset together by
 * resetTrackState.
 */
package com.SelvoTro;

/**
 * A player screen, driving {@link Audioplayer_1595925955_2bab39c0d5_PlaylistManager}.
 */
public class Audioplayer_1595925955_2bab39c0d5 extends AudioplayerBase {
    String loadMessage;
    String infoTitle;
    String infoArtist;
    String infoAlbum;
    String infoGenre;
    String infoComment;
    String infoDescription;
    boolean showingTrackInfo;

    /** Handles a loaded item. */
    static void handleLoadResult(Audioplayer_1595925955_2bab39c0d5 audioplayer,
            AudioItem item, LoadResult result) {
        audioplayer.onItemLoaded(item, result);
    }

    /** Updates the track info that dialog 2 shows. */
    static void updateTrackViews(Audioplayer_1595925955_2bab39c0d5 audioplayer) {
        // Passed by position: title, artist, album, genre, comment, description, matching the
        // parameter order of storeTrackInfo.
        audioplayer.storeTrackInfo(audioplayer.infoTitle, audioplayer.infoArtist,
                audioplayer.infoAlbum, audioplayer.infoGenre, audioplayer.infoComment,
                audioplayer.infoDescription);
    }

    /** Stops the lookup, closes its progress and resets the track info. */
    static void resetTrackState(Audioplayer_1595925955_2bab39c0d5 audioplayer) {
        audioplayer.stopLookup();
        // stopLookup comes first; after it, all six fields share one empty string and
        // showingTrackInfo is cleared.
        audioplayer.infoTitle = audioplayer.infoArtist = audioplayer.infoAlbum =
                audioplayer.infoGenre = audioplayer.infoComment = audioplayer.infoDescription = "";
        audioplayer.showingTrackInfo = false;
    }

    /** Refreshes the screen. */
    static void prepareDialog(Audioplayer_1595925955_2bab39c0d5 audioplayer) {
        audioplayer.refresh();
    }

    @Override
    protected Class<?> playlistManager() {
        return Audioplayer_1595925955_2bab39c0d5_PlaylistManager.class;
    }

    @Override
    protected String playlistPrefix() {
        return Audioplayer_1595925955_2bab39c0d5_PlaylistManager.getActionPrefix();
    }

    @Override
    protected void setCurrentPlaylist(Playlist playlist) {
        // The manager keeps this in a static field, so it outlives any single service instance; a
        // later EXPAND request works on whatever was set here, without any broadcast or status
        // change.
        Audioplayer_1595925955_2bab39c0d5_PlaylistManager.setLoadedPlaylist(playlist);
    }

    @Override
    protected Playlist currentPlaylist() {
        return Audioplayer_1595925955_2bab39c0d5_PlaylistManager.getLoadedPlaylist();
    }

    @Override
    protected int[] playlistArrays() {
        // Returns files, titles, descriptions and track types in that order, the same order in
        // which the manager's EXPAND handling reads its four resource-id extras.
        return new int[] {R.array.screen_2bab39c0d5_files, R.array.screen_2bab39c0d5_titles,
                R.array.screen_2bab39c0d5_descriptions, R.array.screen_2bab39c0d5_track_types};
    }

    @Override
    protected Callbacks.Listener createLoadListener(AudioItem item) {
        return new Audioplayer_1595925955_2bab39c0d5$16(this, item);
    }

    @Override
    protected DialogListener createTrackInfoListener(AudioItem item) {
        return new Audioplayer_1595925955_2bab39c0d5$17(this, item);
    }

    @Override
    protected Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new Audioplayer_1595925955_2bab39c0d5$18(this, item);
    }

    @Override
    protected Runnable createTrackInfoErrorRunnable(AudioItem item) {
        // The item is not handed to the error runnable; the runnable gets only this screen.
        return new Audioplayer_1595925955_2bab39c0d5$19(this);
    }

    @Override
    protected String errorMessage() {
        // Null until assigned elsewhere, since this class never writes loadMessage.
        return loadMessage;
    }
}
