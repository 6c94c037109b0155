/*
 * Dialog listener that closes the lookup dialog, fills the player's track-info fields from the
 * lookup result and the item, then opens the track-info dialog.
 */
package com.SelvoTro;

final class Audioplayer_1595925949_24a2d51e5e$17 implements DialogListener {
    final Audioplayer_1595925949_24a2d51e5e player;
    final AudioItem item;
    Audioplayer_1595925949_24a2d51e5e$17(final Audioplayer_1595925949_24a2d51e5e audioplayer, final AudioItem audioitem) {
        player = audioplayer;
        item = audioitem;
    }

    @Override
    public final void onResult(final DialogResult result) {
        player.removeDialog(AudioplayerBase.DIALOG_LOOKUP);
        player.stopLookup();
        player.infoTitle = item.title;
        // A null result sets artist, album and year to empty strings, so values from an earlier
        // lookup are overwritten.
        if (result != null) {
            player.infoArtist = result.artist;
            player.infoAlbum = result.album;
            player.infoYear = result.year;
        } else {
            player.infoArtist = "";
            player.infoAlbum = "";
            player.infoYear = "";
        }
        player.infoComment = "";
        player.infoPath = item.path;
        player.updateTrackInfo();
        // infoReady is set after updateTrackInfo and before refresh and the dialog.
        player.infoReady = true;
        player.refresh();
        player.showDialog(AudioplayerBase.DIALOG_TRACK_INFO);
    }
}
