/*
 * Handles the lookup dialog's result for one AudioItem: closes the lookup dialog, stops the
 * lookup, fills the activity's track info fields and opens the track info dialog.
 */
package com.SelvoTro;

final class Audioplayer_1595925954_ad46c43366$17 implements DialogListener {
    final Audioplayer_1595925954_ad46c43366 activity;
    final AudioItem item;

    Audioplayer_1595925954_ad46c43366$17(Audioplayer_1595925954_ad46c43366 audioplayer_1595925954_ad46c43366, AudioItem item) {
        activity = audioplayer_1595925954_ad46c43366;
        this.item = item;
    }

    @Override
    public final void onResult(DialogResult dialogResult) {
        activity.removeDialog(AudioplayerBase.DIALOG_LOOKUP);
        activity.stopLookup();
        activity.infoTitle = item.title;
        // With no dialog result, artist, album and year are set to empty strings so earlier values
        // do not stay; title and description always come from the item.
        if(dialogResult != null) {
            activity.infoArtist = dialogResult.artist;
            activity.infoAlbum = dialogResult.album;
            activity.infoYear = dialogResult.year;
        }
        else {
            activity.infoArtist = "";
            activity.infoAlbum = "";
            activity.infoYear = "";
        }
        activity.infoComment = "";
        activity.infoDescription = item.description;
        // The fields are set before updateTrackInfo and trackInfoReady is set before showDialog,
        // so the dialog shows this item's data.
        activity.updateTrackInfo();
        activity.trackInfoReady = true;
        activity.refresh();
        activity.showDialog(AudioplayerBase.DIALOG_TRACK_INFO);
    }
}
