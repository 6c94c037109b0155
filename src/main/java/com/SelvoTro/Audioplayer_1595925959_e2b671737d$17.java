/*
 * Dialog callback that ends a track lookup for one item: it closes the lookup dialog, stops the
 * lookup, fills the owner's track fields from the result, then refreshes and opens the track info
 * dialog.
 */
package com.SelvoTro;

final class Audioplayer_1595925959_e2b671737d$17 implements DialogListener {
    final Audioplayer_1595925959_e2b671737d owner;
    final AudioItem item;

    Audioplayer_1595925959_e2b671737d$17( Audioplayer_1595925959_e2b671737d owner, AudioItem item ) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onResult(DialogResult result) {
        this.owner.removeDialog(AudioplayerBase.DIALOG_LOOKUP);
        this.owner.stopLookup();
        this.owner.trackTitle = this.item.title;
        // A null result clears artist, album and genre to empty strings; title and description
        // always come from the item.
        if (result != null) {
            this.owner.trackArtist = result.artist;
            this.owner.trackAlbum = result.album;
            this.owner.trackGenre = result.genre;
        } else {
            this.owner.trackArtist = "";
            this.owner.trackAlbum = "";
            this.owner.trackGenre = "";
        }

        this.owner.trackComment = "";
        this.owner.trackDescription = this.item.description;
        this.owner.updateTrackInfo();
        this.owner.showTrackInfo = true;
        this.owner.refresh();
        this.owner.showDialog(AudioplayerBase.DIALOG_TRACK_INFO);
    }
}
