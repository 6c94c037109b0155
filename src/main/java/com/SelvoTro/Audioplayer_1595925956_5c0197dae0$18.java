/*
 * Fallback for one item without lookup details: it closes the lookup dialog, stops the lookup and
 * shows the track-info dialog. The dialog has only the item's title and path; the artist, album,
 * genre and comment fields are empty.
 */
package com.SelvoTro;

final class Audioplayer_1595925956_5c0197dae0$18 implements Runnable {
    final /* synthetic */ Audioplayer_1595925956_5c0197dae0 activity;
    final /* synthetic */ AudioItem item;

    Audioplayer_1595925956_5c0197dae0$18(Audioplayer_1595925956_5c0197dae0 activity, AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(AudioplayerBase.DIALOG_LOOKUP);
        // Unlike the dialog-result callback, refresh() runs here before the track fields are
        // filled.
        this.activity.stopLookup();
        this.activity.refresh();
        this.activity.trackTitle = this.item.title;
        this.activity.trackArtist = "";
        this.activity.trackAlbum = "";
        this.activity.trackGenre = "";
        this.activity.trackComment = "";
        this.activity.trackLocation = this.item.path;
        this.activity.updateTrackInfo();
        // The flag is set before showDialog, but after refresh has already run.
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(AudioplayerBase.DIALOG_TRACK_INFO);
    }
}
