/*
 * Closes the lookup dialog, stops the lookup and shows the track info dialog using only the item's
 * title and path, with album, artist, genre and comment left empty.
 */
package com.SelvoTro;

final class Audioplayer_1595925953_a6335d09b3$18
implements Runnable {
    final AudioItem item;
    final Audioplayer_1595925953_a6335d09b3 activity;

    Audioplayer_1595925953_a6335d09b3$18(Audioplayer_1595925953_a6335d09b3 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(AudioplayerBase.DIALOG_LOOKUP);
        this.activity.stopLookup();
        // Unlike the dialog listener, this calls refresh before the track fields are set and
        // before the ready flag is raised.
        this.activity.refresh();
        this.activity.trackTitle = this.item.title;
        this.activity.trackAlbum = "";
        this.activity.trackArtist = "";
        this.activity.trackGenre = "";
        this.activity.trackComment = "";
        this.activity.trackPath = this.item.path;
        this.activity.updateTrackInfo();
        this.activity.trackInfoReady = true;
        this.activity.showDialog(AudioplayerBase.DIALOG_TRACK_INFO);
    }
}
