/*
 * Fallback for when no lookup data is available for one audio item. It closes the lookup dialog
 * and stops the lookup, then stops playback before the views refresh, which is earlier than the
 * dialog-result handler does it. Every info field except title and path is blanked before the
 * track-info dialog opens.
 */
package com.SelvoTro;

final class Audioplayer_1595925959_aaa45a40e9$18 implements Runnable {
    final Audioplayer_1595925959_aaa45a40e9 outer;
    final AudioItem item;

    Audioplayer_1595925959_aaa45a40e9$18(Audioplayer_1595925959_aaa45a40e9 outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void run() {
        outer.removeDialog(AudioplayerBase.DIALOG_LOOKUP);
        outer.stopLookup();
        Audioplayer_1595925959_aaa45a40e9.stopPlayback(outer);

        outer.infoTitle = item.title;
        outer.infoArtist = "";
        outer.infoAlbum = "";
        outer.infoGenre = "";
        outer.infoComment = "";
        outer.infoUrl = item.path;

        Audioplayer_1595925959_aaa45a40e9.updatePlaybackViews(outer);
        outer.trackInfoShown = true;
        outer.showDialog(AudioplayerBase.DIALOG_TRACK_INFO);
    }
}
