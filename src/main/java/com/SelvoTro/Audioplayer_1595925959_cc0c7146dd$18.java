/*
 * Runnable that ends a lookup without a result: it closes the lookup dialog, stops the lookup and
 * opens the track info dialog with only the item's title and path filled in.
 */
package com.SelvoTro;

final class Audioplayer_1595925959_cc0c7146dd$18 implements Runnable {
    final Audioplayer_1595925959_cc0c7146dd outer;
    final AudioItem item;

    Audioplayer_1595925959_cc0c7146dd$18(Audioplayer_1595925959_cc0c7146dd activity, AudioItem audioItem) {
        outer = activity;
        item = audioItem;
    }

    @Override
    public final void run() {
        outer.removeDialog(AudioplayerBase.DIALOG_LOOKUP);
        outer.stopLookup();
        outer.refresh();
        outer.trackInfoTitle = item.title;
        outer.trackInfoArtist = "";
        outer.trackInfoAlbum = "";
        outer.trackInfoYear = "";
        outer.trackInfoComment = "";
        outer.trackInfoPath = item.path;
        // The blank fields are in place before updateTrackInfo, so no values from an earlier track
        // remain in the dialog.
        outer.updateTrackInfo();
        outer.showTrackInfo = true;
        outer.showDialog(AudioplayerBase.DIALOG_TRACK_INFO);
    }
}
