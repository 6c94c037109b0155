/*
 * A player screen that plugs one playlist manager service and its own four string-array resources
 * into AudioplayerBase through overrides. The playlist hooks forward to static members of the
 * manager class, so the screen and that service share one current playlist. updatePlaybackViews
 * hands the info fields to storeTrackInfo, and stopPlayback queues a stop with AudioService and
 * then refreshes.
 */
package com.SelvoTro;

import android.content.Intent;

/**
 * The player screen driving {@link Audioplayer_1595925959_aaa45a40e9_PlaylistManager}.
 */
public class Audioplayer_1595925959_aaa45a40e9 extends AudioplayerBase {
    /**
     * errorMessage returns this field unchanged, so it reads null until something in the package
     * assigns it.
     */
    String lastErrorMessage;
    String infoTitle;
    String infoArtist;
    String infoAlbum;
    String infoGenre;
    String infoComment;
    String infoUrl;
    boolean trackInfoShown;

    /** Handles a loaded item. */
    static void handleLoadResult(Audioplayer_1595925959_aaa45a40e9 audioplayer, AudioItem item,
            LoadResult result) {
        audioplayer.onItemLoaded(item, result);
    }

    /** Updates the track info that dialog 2 shows. */
    static void updatePlaybackViews(Audioplayer_1595925959_aaa45a40e9 audioplayer) {
        // The six values go in a fixed slot order: this screen puts infoGenre fourth and infoUrl
        // sixth, the slots where other screens pass a year, a path or a description.
        audioplayer.storeTrackInfo(audioplayer.infoTitle, audioplayer.infoArtist,
                audioplayer.infoAlbum, audioplayer.infoGenre, audioplayer.infoComment,
                audioplayer.infoUrl);
    }

    /** Stops the track that plays and refreshes the screen. */
    static void stopPlayback(Audioplayer_1595925959_aaa45a40e9 audioplayer) {
        audioplayer.startService(new Intent(AudioService.ACTION_STOP, null, audioplayer,
                AudioService.class));
        // startService returns before the service acts, so refresh may run while the track is
        // still stopping.
        audioplayer.refresh();
    }

    @Override
    protected Class<?> playlistManager() {
        return Audioplayer_1595925959_aaa45a40e9_PlaylistManager.class;
    }

    @Override
    protected String playlistPrefix() {
        return Audioplayer_1595925959_aaa45a40e9_PlaylistManager.getPackagePrefix();
    }

    @Override
    protected void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1595925959_aaa45a40e9_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    protected Playlist currentPlaylist() {
        return Audioplayer_1595925959_aaa45a40e9_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    protected int[] playlistArrays() {
        return new int[] {R.array.screen_aaa45a40e9_files, R.array.screen_aaa45a40e9_titles,
                R.array.screen_aaa45a40e9_descriptions, R.array.screen_aaa45a40e9_track_types};
    }

    @Override
    protected Callbacks.Listener createLoadListener(AudioItem item) {
        return new Audioplayer_1595925959_aaa45a40e9$16(this, item);
    }

    @Override
    protected DialogListener createTrackInfoListener(AudioItem item) {
        return new Audioplayer_1595925959_aaa45a40e9$17(this, item);
    }

    @Override
    protected Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new Audioplayer_1595925959_aaa45a40e9$18(this, item);
    }

    @Override
    protected Runnable createTrackInfoErrorRunnable(AudioItem item) {
        // Unlike the other three factories, this one is built from the screen alone and does not
        // receive the item.
        return new Audioplayer_1595925959_aaa45a40e9$19(this);
    }

    @Override
    protected String errorMessage() {
        return lastErrorMessage;
    }
}
