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
        // Dialog 3 is removed before dialog 2 is shown. When result is null, artist, album and
        // genre are cleared rather than left from an earlier track.
        this.owner.removeDialog(3);
        Audioplayer_1595925959_e2b671737d.access$5300(this.owner);
        this.owner.trackTitle = this.item.title;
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
        // Runs only after every track field is filled.
        Audioplayer_1595925959_e2b671737d.access$5100(this.owner);
        this.owner.showTrackInfo = true;
        Audioplayer_1595925959_e2b671737d.access$5500(this.owner);
        this.owner.showDialog(2);
    }
}
