/*
 * Ties a player screen to Audioplayer_Service_PlaylistManager and holds the six track-info strings
 * the screen shows. The overrides give AudioplayerBase fixed answers: the manager class and its
 * action prefix, the manager's static current playlist, four string-array resource ids, and
 * listener or runnable objects bound to this screen. updateTrackInfo is the only step that passes
 * the info fields on, which it does through the inherited storeTrackInfo.
 */
package com.SelvoTro;

/**
 * A player screen, driving {@link Audioplayer_Service_PlaylistManager}.
 */
public class Audioplayer_1595925954_ad46c43366 extends AudioplayerBase {
    String trackInfoError;
    String infoTitle;
    String infoArtist;
    String infoAlbum;
    String infoYear;
    String infoComment;
    String infoDescription;
    boolean trackInfoReady;

    /** Stores the track info for dialog 2. */
    void updateTrackInfo() {
        // The arguments are positional, so year fills the fourth slot and description the sixth;
        // swapping two fields swaps what is stored.
        storeTrackInfo(infoTitle, infoArtist, infoAlbum, infoYear, infoComment, infoDescription);
    }

    @Override
    protected Class<?> playlistManager() {
        return Audioplayer_Service_PlaylistManager.class;
    }

    @Override
    protected String playlistPrefix() {
        return Audioplayer_Service_PlaylistManager.getActionPrefix();
    }

    @Override
    protected void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_Service_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    protected Playlist currentPlaylist() {
        return Audioplayer_Service_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    protected int[] playlistArrays() {
        // The four ids are in the order files, titles, descriptions, track types.
        return new int[] {R.array.screen_ad46c43366_files,
                R.array.screen_ad46c43366_titles,
                R.array.screen_ad46c43366_descriptions,
                R.array.screen_ad46c43366_track_types};
    }

    @Override
    protected Callbacks.Listener createLoadListener(AudioItem item) {
        return new Audioplayer_1595925954_ad46c43366$16(this, item);
    }

    @Override
    protected DialogListener createTrackInfoListener(AudioItem item) {
        return new Audioplayer_1595925954_ad46c43366$17(this, item);
    }

    @Override
    protected Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new Audioplayer_1595925954_ad46c43366$18(this, item);
    }

    @Override
    protected Runnable createTrackInfoErrorRunnable(AudioItem item) {
        // The item is ignored here; the runnable is built from the screen alone.
        return new Audioplayer_1595925954_ad46c43366$19(this);
    }

    @Override
    protected String errorMessage() {
        // Null until something assigns trackInfoError, since this class never sets it.
        return trackInfoError;
    }
}
