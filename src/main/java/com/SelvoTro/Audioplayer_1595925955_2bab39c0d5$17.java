/*
 * Handles the lookup result for one item. It closes the lookup dialog, resets track state, fills
 * the player's info fields, refreshes the views and opens the track-info dialog.
 */
package com.SelvoTro;

final class Audioplayer_1595925955_2bab39c0d5$17 implements DialogListener {
    final Audioplayer_1595925955_2bab39c0d5      player;
    final AudioItem item;

    Audioplayer_1595925955_2bab39c0d5$17(Audioplayer_1595925955_2bab39c0d5 audioplayer, AudioItem audioitem) {
        player = audioplayer;
        item = audioitem;
    }

    @Override
    public final void onResult(DialogResult result) {
        player.removeDialog(AudioplayerBase.DIALOG_LOOKUP);
        Audioplayer_1595925955_2bab39c0d5.resetTrackState(player);
        player.infoTitle = item.title;
        // A null result blanks artist, album and genre instead of keeping values from an earlier
        // track. Title and description always come from the item.
        if (null != result) {
            player.infoArtist = result.artist;
            player.infoAlbum = result.album;
            player.infoGenre = result.genre;
        }
        else {
            player.infoArtist = "";
            player.infoAlbum = "";
            player.infoGenre = "";
        }
        player.infoComment = "";
        player.infoDescription = item.description;
        Audioplayer_1595925955_2bab39c0d5.updateTrackViews(player);
        player.showingTrackInfo = true;
        Audioplayer_1595925955_2bab39c0d5.prepareDialog(player);
        player.showDialog(AudioplayerBase.DIALOG_TRACK_INFO);
    }
}
