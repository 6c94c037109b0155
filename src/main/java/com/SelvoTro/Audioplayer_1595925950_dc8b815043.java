/*
 * Player screen that fills AudioplayerBase's hooks with
 * Audioplayer_1595925950_dc8b815043_PlaylistManager and its own resource arrays, and keeps six
 * info strings for the track-info dialog. Four static helpers take the screen as an argument and
 * work through its base methods: applyLoadResult forwards a load result, refreshTrackViews pushes
 * the info fields to storeTrackInfo, clearTrackFields stops the lookup and blanks the fields, and
 * dismissLoadingState refreshes the screen.
 */
package com.SelvoTro;

/**
 * A player screen, driving {@link Audioplayer_1595925950_dc8b815043_PlaylistManager}.
 */
public class Audioplayer_1595925950_dc8b815043 extends AudioplayerBase {
    String lastErrorMessage;
    String infoFileName;
    String infoTitle;
    String infoArtist;
    String infoAlbum;
    String infoComment;
    String infoLocation;
    boolean infoLoaded;

    /** Handles a loaded item. */
    static void applyLoadResult(Audioplayer_1595925950_dc8b815043 screen, AudioItem item,
            LoadResult result) {
        screen.onItemLoaded(item, result);
    }

    /** Updates the track info that dialog 2 shows. */
    static void refreshTrackViews(Audioplayer_1595925950_dc8b815043 screen) {
        // The argument order is title, artist, album, comment, file name, location, so the file
        // name goes fifth even though it is declared first.
        screen.storeTrackInfo(screen.infoTitle, screen.infoArtist, screen.infoAlbum,
                screen.infoComment, screen.infoFileName, screen.infoLocation);
    }

    /** Stops the lookup and blanks the track fields. */
    static void clearTrackFields(Audioplayer_1595925950_dc8b815043 screen) {
        screen.stopLookup();
        // Blanking to empty strings rather than null means a later refreshTrackViews stores six
        // empty strings.
        screen.infoFileName = "";
        screen.infoTitle = "";
        screen.infoArtist = "";
        screen.infoAlbum = "";
        screen.infoComment = "";
        screen.infoLocation = "";
    }

    /** Refreshes the screen once the loading is over. */
    static void dismissLoadingState(Audioplayer_1595925950_dc8b815043 screen) {
        screen.refresh();
    }

    @Override
    protected Class<?> playlistManager() {
        return Audioplayer_1595925950_dc8b815043_PlaylistManager.class;
    }

    @Override
    protected String playlistPrefix() {
        // Returns "com.SelvoTro.Audioplayer_1595925950_dc8b815043.PlaylistManager.", the start of
        // every action and broadcast name of that manager.
        return Audioplayer_1595925950_dc8b815043_PlaylistManager.getActionPrefix();
    }

    @Override
    protected void setCurrentPlaylist(Playlist playlist) {
        // Writes the manager's static shared playlist, which its EXPAND and SAVE requests then
        // use.
        Audioplayer_1595925950_dc8b815043_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    protected Playlist currentPlaylist() {
        return Audioplayer_1595925950_dc8b815043_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    protected int[] playlistArrays() {
        // The order files, titles, descriptions, track types matches the order in which the
        // manager passes the arrays to expand.
        return new int[] {R.array.screen_dc8b815043_files, R.array.screen_dc8b815043_titles,
                R.array.screen_dc8b815043_descriptions, R.array.screen_dc8b815043_track_types};
    }

    @Override
    protected Callbacks.Listener createLoadListener(AudioItem item) {
        return new Audioplayer_1595925950_dc8b815043$16(this, item);
    }

    @Override
    protected DialogListener createTrackInfoListener(AudioItem item) {
        return new Audioplayer_1595925950_dc8b815043$17(this, item);
    }

    @Override
    protected Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new Audioplayer_1595925950_dc8b815043$18(this, item);
    }

    @Override
    protected Runnable createTrackInfoErrorRunnable(AudioItem item) {
        // The item argument is not passed on.
        return new Audioplayer_1595925950_dc8b815043$19(this);
    }

    @Override
    protected String errorMessage() {
        return lastErrorMessage;
    }
}
