/*
 * Runnable that closes the lookup dialog, stops the lookup and shows the track info dialog for one
 * AudioItem, filled only with the item's title and description and with the other fields blank.
 */
package com.SelvoTro;

final class Audioplayer_1595925954_ad46c43366$18 implements Runnable {
    final Audioplayer_1595925954_ad46c43366 activity;
    final AudioItem item;

    Audioplayer_1595925954_ad46c43366$18(Audioplayer_1595925954_ad46c43366 audioplayer_1595925954_ad46c43366, AudioItem item) {
        activity = audioplayer_1595925954_ad46c43366;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(AudioplayerBase.DIALOG_LOOKUP);
        activity.stopLookup();
        // Here refresh runs before the info fields are filled; trackInfoReady is still set before
        // showDialog.
        activity.refresh();
        activity.infoTitle = item.title;
        activity.infoArtist = "";
        activity.infoAlbum = "";
        activity.infoYear = "";
        activity.infoComment = "";
        activity.infoDescription = item.description;
        activity.updateTrackInfo();
        activity.trackInfoReady = true;
        activity.showDialog(AudioplayerBase.DIALOG_TRACK_INFO);
    }
}
