package com.SelvoTro;

/**
 * A player screen, driving {@link Audioplayer_1595925952_5ce6a4c18f_PlaylistManager}.
 */
public class Audioplayer_1595925952_5ce6a4c18f extends AudioplayerBase {
    String lastErrorMessage;
    String trackInfoName;
    String trackInfoAuthor;
    String trackInfoDescription;
    String trackInfoSource;
    String trackInfoNotes;
    String trackInfoPath;
    boolean showingTrackInfo;

    /** Handles a loaded item. */
    static void access$3300(Audioplayer_1595925952_5ce6a4c18f screen, AudioItem item,
            LoadResult result) {
        screen.onItemLoaded(item, result);
    }

    /** Stores the track info for dialog 2. */
    static void access$5100(Audioplayer_1595925952_5ce6a4c18f screen) {
        screen.storeTrackInfo(screen.trackInfoName, screen.trackInfoAuthor,
                screen.trackInfoDescription, screen.trackInfoSource, screen.trackInfoNotes,
                screen.trackInfoPath);
    }

    /** Stops the lookup and closes its progress. */
    static void access$5300(Audioplayer_1595925952_5ce6a4c18f screen) {
        screen.stopLookup();
    }

    /** Refreshes the screen. */
    static void access$5500(Audioplayer_1595925952_5ce6a4c18f screen) {
        screen.refresh();
    }

    @Override
    protected Class<?> playlistManager() {
        return Audioplayer_1595925952_5ce6a4c18f_PlaylistManager.class;
    }

    @Override
    protected String playlistPrefix() {
        return Audioplayer_1595925952_5ce6a4c18f_PlaylistManager.getActionPrefix();
    }

    @Override
    protected void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1595925952_5ce6a4c18f_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    protected Playlist currentPlaylist() {
        return Audioplayer_1595925952_5ce6a4c18f_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    protected int[] playlistArrays() {
        return new int[] {R.array.screen_5ce6a4c18f_files, R.array.screen_5ce6a4c18f_titles,
                R.array.screen_5ce6a4c18f_descriptions, R.array.screen_5ce6a4c18f_track_types};
    }

    @Override
    protected Callbacks.Listener createLoadListener(AudioItem item) {
        return new Audioplayer_1595925952_5ce6a4c18f$16(this, item);
    }

    @Override
    protected DialogListener createTrackInfoListener(AudioItem item) {
        return new Audioplayer_1595925952_5ce6a4c18f$17(this, item);
    }

    @Override
    protected Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new Audioplayer_1595925952_5ce6a4c18f$18(this, item);
    }

    @Override
    protected Runnable createTrackInfoErrorRunnable(AudioItem item) {
        return new Audioplayer_1595925952_5ce6a4c18f$19(this);
    }

    @Override
    protected String errorMessage() {
        return lastErrorMessage;
    }
}
