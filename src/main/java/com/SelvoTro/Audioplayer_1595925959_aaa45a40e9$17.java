/*
 * Handles the lookup dialog's result for one audio item. It closes the lookup dialog, stops the
 * lookup, and fills the outer instance's info fields: title and path always come from the item,
 * and artist, album and genre come from the result or are blank when it is null. It then refreshes
 * the views, marks track info as shown, stops playback and opens the track-info dialog.
 */
package com.SelvoTro;

final class Audioplayer_1595925959_aaa45a40e9$17 implements DialogListener {
    final Audioplayer_1595925959_aaa45a40e9 outer;
    final AudioItem item;

    Audioplayer_1595925959_aaa45a40e9$17(Audioplayer_1595925959_aaa45a40e9 outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onResult(DialogResult result) {
        outer.removeDialog(AudioplayerBase.DIALOG_LOOKUP);
        outer.stopLookup();

        outer.infoTitle = item.title;
        if (result != null) {
            outer.infoArtist = result.artist;
            outer.infoAlbum = result.album;
            outer.infoGenre = result.genre;
        }
        else {
            outer.infoArtist = "";
            outer.infoAlbum = "";
            outer.infoGenre = "";
        }
        // The comment field is blank on both paths, because the lookup result supplies no comment.
        outer.infoComment = "";
        outer.infoUrl = item.path;

        Audioplayer_1595925959_aaa45a40e9.updatePlaybackViews(outer);
        outer.trackInfoShown = true;
        Audioplayer_1595925959_aaa45a40e9.stopPlayback(outer);
        outer.showDialog(AudioplayerBase.DIALOG_TRACK_INFO);
    }
}
