/*
 * Plugs this screen's own playlist manager, resources and listener objects into AudioplayerBase.
 * Every hook either forwards to a static method of
 * Audioplayer_1595925952_d2149df8cf_PlaylistManager or builds a new object bound to this screen.
 * Unlike the sibling screens, the current playlist is read and written through that manager's
 * setLoadedPlaylist and getLoadedPlaylist, so the base class's setCurrentPlaylist and
 * currentPlaylist map onto those names here.
 */
package com.SelvoTro;

/**
 * A player screen, driving {@link Audioplayer_1595925952_d2149df8cf_PlaylistManager}.
 */
public class Audioplayer_1595925952_d2149df8cf extends AudioplayerBase {
    String lastErrorMessage;
    String infoLabel;
    String infoPrimaryText;
    String infoSecondaryText;
    String infoExtraText;
    String infoNote;
    String infoDetails;
    boolean trackInfoShown;

    /** Stores the track info for dialog 2. */
    void updateTrackInfo() {
        // Arguments are positional: storeTrackInfo receives these six fields in exactly this
        // order, and any field still unassigned is null.
        storeTrackInfo(infoLabel, infoPrimaryText, infoSecondaryText, infoExtraText, infoNote,
                infoDetails);
    }

    @Override
    protected Class<?> playlistManager() {
        return Audioplayer_1595925952_d2149df8cf_PlaylistManager.class;
    }

    @Override
    protected String playlistPrefix() {
        return Audioplayer_1595925952_d2149df8cf_PlaylistManager.getActionPrefix();
    }

    @Override
    protected void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1595925952_d2149df8cf_PlaylistManager.setLoadedPlaylist(playlist);
    }

    @Override
    protected Playlist currentPlaylist() {
        return Audioplayer_1595925952_d2149df8cf_PlaylistManager.getLoadedPlaylist();
    }

    @Override
    protected int[] playlistArrays() {
        return new int[] {R.array.screen_d2149df8cf_files, R.array.screen_d2149df8cf_titles,
                R.array.screen_d2149df8cf_descriptions, R.array.screen_d2149df8cf_track_types};
    }

    @Override
    protected Callbacks.Listener createLoadListener(AudioItem item) {
        return new Audioplayer_1595925952_d2149df8cf$16(this, item);
    }

    @Override
    protected DialogListener createTrackInfoListener(AudioItem item) {
        return new Audioplayer_1595925952_d2149df8cf$17(this, item);
    }

    @Override
    protected Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new Audioplayer_1595925952_d2149df8cf$18(this, item);
    }

    @Override
    protected Runnable createTrackInfoErrorRunnable(AudioItem item) {
        // Only this screen is handed to the error runnable; the item argument is not passed on.
        return new Audioplayer_1595925952_d2149df8cf$19(this);
    }

    @Override
    protected String errorMessage() {
        return lastErrorMessage;
    }
}
