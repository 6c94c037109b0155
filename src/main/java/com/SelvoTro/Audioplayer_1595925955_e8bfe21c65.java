/*
 * Ties one player screen to its own playlist manager class and to four string-array resources, and
 * adds static entry points that take the screen as an argument and forward to inherited instance
 * methods. The playlist is held by static methods of the manager class, so setCurrentPlaylist and
 * currentPlaylist work on state shared by every instance of this screen. Each factory method
 * builds a fresh callback object per call, and errorMessage reports lastMessage.
 */
package com.SelvoTro;

/**
 * A player screen, driving {@link Audioplayer_1595925955_e8bfe21c65_PlaylistManager}.
 */
public class Audioplayer_1595925955_e8bfe21c65 extends AudioplayerBase {
    String lastMessage;
    String trackTitle;
    String infoTitle;
    String infoArtist;
    String infoAlbum;
    String infoNote;
    String trackPath;
    boolean trackInfoAvailable;

    /** Handles a loaded item. */
    static void onAudioLoaded(Audioplayer_1595925955_e8bfe21c65 audioplayer,
            AudioItem item, LoadResult result) {
        // The item and result pass to onItemLoaded unchanged.
        audioplayer.onItemLoaded(item, result);
    }

    /** Stores the track info for dialog 2 and shows the current track. */
    static void storeLocalizedTrackAndShowIt(Audioplayer_1595925955_e8bfe21c65 audioplayer) {
        // Arguments are positional: trackTitle, infoTitle, infoArtist, infoAlbum, infoNote,
        // trackPath; swapping two fields swaps what storeTrackInfo gets. refresh runs only after
        // they are stored.
        audioplayer.storeTrackInfo(audioplayer.trackTitle, audioplayer.infoTitle,
                audioplayer.infoArtist, audioplayer.infoAlbum, audioplayer.infoNote,
                audioplayer.trackPath);
        audioplayer.refresh();
    }

    /** Stops the lookup and closes its progress. */
    static void cancelProgressCallback(Audioplayer_1595925955_e8bfe21c65 audioplayer) {
        audioplayer.stopLookup();
    }

    /** Stops the lookup and refreshes the screen. */
    static void cancelLoadingLocalizedTrack(Audioplayer_1595925955_e8bfe21c65 audioplayer) {
        audioplayer.stopLookup();
        // Same as cancelProgressCallback, plus a refresh after the lookup stops.
        audioplayer.refresh();
    }

    @Override
    protected Class<?> playlistManager() {
        return Audioplayer_1595925955_e8bfe21c65_PlaylistManager.class;
    }

    @Override
    protected String playlistPrefix() {
        return Audioplayer_1595925955_e8bfe21c65_PlaylistManager.getActionPrefix();
    }

    @Override
    protected void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1595925955_e8bfe21c65_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    protected Playlist currentPlaylist() {
        return Audioplayer_1595925955_e8bfe21c65_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    protected int[] playlistArrays() {
        // Order is files, titles, descriptions, track types.
        return new int[] {R.array.screen_e8bfe21c65_files, R.array.screen_e8bfe21c65_titles,
                R.array.screen_e8bfe21c65_descriptions, R.array.screen_e8bfe21c65_track_types};
    }

    @Override
    protected Callbacks.Listener createLoadListener(AudioItem item) {
        return new Audioplayer_1595925955_e8bfe21c65$16(this, item);
    }

    @Override
    protected DialogListener createTrackInfoListener(AudioItem item) {
        return new Audioplayer_1595925955_e8bfe21c65$17(this, item);
    }

    @Override
    protected Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new Audioplayer_1595925955_e8bfe21c65$18(this, item);
    }

    @Override
    protected Runnable createTrackInfoErrorRunnable(AudioItem item) {
        // Only the screen goes to $19; the item argument is not passed on.
        return new Audioplayer_1595925955_e8bfe21c65$19(this);
    }

    @Override
    protected String errorMessage() {
        return lastMessage;
    }
}
