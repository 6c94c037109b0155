/*
 * Runnable for showing track info without a lookup result: it closes the lookup dialog, stops the
 * lookup and fills track info from only the item's title and path, leaving the other fields empty.
 */
package com.SelvoTro;

final class Audioplayer_1595925949_24a2d51e5e$18 implements Runnable {
    final Audioplayer_1595925949_24a2d51e5e player;
    final AudioItem item;
    Audioplayer_1595925949_24a2d51e5e$18(final Audioplayer_1595925949_24a2d51e5e audioplayer, final AudioItem audioitem) {
        player = audioplayer;
        item = audioitem;
    }

    @Override
    public final void run() {
        player.removeDialog(AudioplayerBase.DIALOG_LOOKUP);
        player.stopLookup();
        player.refresh();
        player.infoTitle = item.title;
        player.infoArtist = "";
        player.infoAlbum = "";
        player.infoYear = "";
        player.infoComment = "";
        player.infoPath = item.path;
        player.updateTrackInfo();
        // Marked ready before the track-info dialog is opened.
        player.infoReady = true;
        player.showDialog(AudioplayerBase.DIALOG_TRACK_INFO);
    }
}
