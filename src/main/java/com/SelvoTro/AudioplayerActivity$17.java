/*
 * Handles the answer from the track lookup dialog. It closes that dialog, rebuilds the activity's
 * track fields from the item and the dialog result, and opens the track-info dialog. Title and
 * description always come from the item, and the comment is always cleared.
 */
package com.SelvoTro;

final class AudioplayerActivity$17 implements DialogListener {

    final AudioplayerActivity owner;
    final AudioItem item;

    AudioplayerActivity$17(AudioplayerActivity owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void onResult(final DialogResult result) {
        owner.removeDialog(AudioplayerBase.DIALOG_LOOKUP);
        owner.resetTrackInfo();
        owner.trackTitle = item.title;
        // A null result still shows the dialog, with artist, album and genre set to empty strings
        // instead of left over from an earlier track.
        if (result != null) {
            owner.trackArtist = result.artist;
            owner.trackAlbum = result.album;
            owner.trackGenre = result.genre;
        } else {
            owner.trackArtist = "";
            owner.trackAlbum = "";
            owner.trackGenre = "";
        }
        owner.trackComment = "";
        owner.trackDescription = item.description;
        owner.updateTrackInfo();
        owner.showingTrackInfo = true;
        owner.refresh();
        owner.showDialog(AudioplayerBase.DIALOG_TRACK_INFO);
    }

}
