/*
 * Dialog callback that closes the lookup dialog, stops the lookup, fills the activity's track info
 * fields from the lookup result and then opens the track info dialog.
 */
package com.SelvoTro;

final class Audioplayer_1595925959_cc0c7146dd$17 implements DialogListener {
    final Audioplayer_1595925959_cc0c7146dd outer;
    final AudioItem item;

    Audioplayer_1595925959_cc0c7146dd$17(Audioplayer_1595925959_cc0c7146dd activity, AudioItem audioItem) {
        outer = activity;
        item = audioItem;
    }

    @Override
    public final void onResult(DialogResult result) {
        outer.removeDialog(AudioplayerBase.DIALOG_LOOKUP);
        outer.stopLookup();
        outer.trackInfoTitle = item.title;
        if (null != result) {
            outer.trackInfoArtist = result.artist;
            outer.trackInfoAlbum = result.album;
            outer.trackInfoYear = result.year;
        } else {
            // Set defaults for a new dialog when the result is null
            outer.trackInfoArtist = "";
            outer.trackInfoAlbum = "";
            outer.trackInfoYear = "";
        }
        // Title, path and the blank comment come from the item or are fixed; only artist, album
        // and year come from the result.
        outer.trackInfoComment = "";
        outer.trackInfoPath = item.path;

        // All fields are set before updateTrackInfo and showDialog, so the dialog opens with the
        // new values.
        outer.updateTrackInfo();
        outer.showTrackInfo = true;
        outer.refresh();
        outer.showDialog(AudioplayerBase.DIALOG_TRACK_INFO);
    }
}
