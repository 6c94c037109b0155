/*
 * Ties one player screen to its playlist manager, whose static accessors hold the current playlist
 * for every instance of this screen, and to four string-array resources. trackInfoFields supplies
 * six info fields on demand, onTrackInfoLoaded forwards to the inherited onItemLoaded, and
 * removeTrackDialog drops the track-info dialog by its DIALOG_TRACK_INFO id. errorMessage reports
 * the errorMessage field.
 */
package com.SelvoTro;

/**
 * A player screen, driving {@link Audioplayer_1595925957_6592db8082_PlaylistManager}.
 */
public class Audioplayer_1595925957_6592db8082 extends AudioplayerBase {
    String errorMessage;
    String infoName;
    String infoTitle;
    String infoArtist;
    String infoAlbum;
    String infoComment;
    String infoPath;
    boolean showingTrackInfo;

    /** Handles a loaded item. */
    void onTrackInfoLoaded(AudioItem item, LoadResult result) {
        onItemLoaded(item, result);
    }

    /** Removes dialog 2, so that it is made again with the new track info. */
    void removeTrackDialog() {
        removeDialog(DIALOG_TRACK_INFO);
    }

    @Override
    protected String[] trackInfoFields() {
        // Built afresh from the current field values on each call; order is name, title, artist,
        // album, comment, path.
        return new String[] {infoName, infoTitle, infoArtist, infoAlbum, infoComment, infoPath};
    }

    @Override
    protected Class<?> playlistManager() {
        return Audioplayer_1595925957_6592db8082_PlaylistManager.class;
    }

    @Override
    protected String playlistPrefix() {
        return Audioplayer_1595925957_6592db8082_PlaylistManager.getPrefix();
    }

    @Override
    protected void setCurrentPlaylist(Playlist playlist) {
        // Static call, so the playlist is not kept on this instance.
        Audioplayer_1595925957_6592db8082_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    protected Playlist currentPlaylist() {
        return Audioplayer_1595925957_6592db8082_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    protected int[] playlistArrays() {
        // Order is files, titles, descriptions, track types.
        return new int[] {R.array.screen_6592db8082_files, R.array.screen_6592db8082_titles,
                R.array.screen_6592db8082_descriptions, R.array.screen_6592db8082_track_types};
    }

    @Override
    protected Callbacks.Listener createLoadListener(AudioItem item) {
        return new Audioplayer_1595925957_6592db8082$16(this, item);
    }

    @Override
    protected DialogListener createTrackInfoListener(AudioItem item) {
        return new Audioplayer_1595925957_6592db8082$17(this, item);
    }

    @Override
    protected Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new Audioplayer_1595925957_6592db8082$18(this, item);
    }

    @Override
    protected Runnable createTrackInfoErrorRunnable(AudioItem item) {
        // Only the screen goes to $19; the item is not passed on.
        return new Audioplayer_1595925957_6592db8082$19(this);
    }

    @Override
    protected String errorMessage() {
        return errorMessage;
    }
}
