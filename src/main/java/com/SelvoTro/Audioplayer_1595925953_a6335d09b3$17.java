/*
 * Runs when the lookup dialog returns a result for one AudioItem. It removes the lookup dialog,
 * stops the lookup, fills the activity's track fields and shows the track info dialog.
 */
package com.SelvoTro;

final class Audioplayer_1595925953_a6335d09b3$17
implements DialogListener {
    final AudioItem item;
    final Audioplayer_1595925953_a6335d09b3 activity;

    Audioplayer_1595925953_a6335d09b3$17(Audioplayer_1595925953_a6335d09b3 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onResult(DialogResult dialogResult) {
        this.activity.removeDialog(AudioplayerBase.DIALOG_LOOKUP);
        this.activity.stopLookup();
        this.activity.trackTitle = this.item.title;
        // A null result leaves album, artist and genre empty. Title and path always come from the
        // item, and the comment is always cleared.
        if (dialogResult != null) {
            this.activity.trackAlbum = dialogResult.album;
            this.activity.trackArtist = dialogResult.artist;
            this.activity.trackGenre = dialogResult.genre;
        } else {
            this.activity.trackAlbum = "";
            this.activity.trackArtist = "";
            this.activity.trackGenre = "";
        }
        this.activity.trackComment = "";
        this.activity.trackPath = this.item.path;
        // updateTrackInfo runs and the ready flag is raised before refresh and showDialog, so both
        // see the new fields.
        this.activity.updateTrackInfo();
        this.activity.trackInfoReady = true;
        this.activity.refresh();
        this.activity.showDialog(AudioplayerBase.DIALOG_TRACK_INFO);
    }
}
