/*
 * Handles the lookup dialog's result for one item. It closes the lookup dialog, stops the lookup,
 * fills the activity's track fields, then opens the track-info dialog. Title and location come
 * from the item; artist, album and genre come from the result, or are empty when the result is
 * null, and the comment is always cleared.
 */
package com.SelvoTro;

final class Audioplayer_1595925956_5c0197dae0$17 implements DialogListener {
    final /* synthetic */ Audioplayer_1595925956_5c0197dae0 activity;
    final /* synthetic */ AudioItem item;

    Audioplayer_1595925956_5c0197dae0$17(Audioplayer_1595925956_5c0197dae0 activity, AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override
    public final void onResult(DialogResult dialogResult) {
        this.activity.removeDialog(AudioplayerBase.DIALOG_LOOKUP);
        this.activity.stopLookup();
        this.activity.trackTitle = this.item.title;
        if (dialogResult != null) {
            this.activity.trackArtist = dialogResult.artist;
            this.activity.trackAlbum = dialogResult.album;
            this.activity.trackGenre = dialogResult.genre;
        } else {
            this.activity.trackArtist = "";
            this.activity.trackAlbum = "";
            this.activity.trackGenre = "";
        }
        this.activity.trackComment = "";
        this.activity.trackLocation = this.item.path;
        // updateTrackInfo runs only after every track field is set, and before the flag, refresh
        // and the dialog.
        this.activity.updateTrackInfo();
        this.activity.showingTrackInfo = true;
        this.activity.refresh();
        this.activity.showDialog(AudioplayerBase.DIALOG_TRACK_INFO);
    }
}
