/*
 * Runnable for one item that closes the lookup dialog, stops the lookup and shows the track info
 * dialog with only the item's title and description filled in.
 */
package com.SelvoTro;

final class Audioplayer_1595925959_e2b671737d$18 implements Runnable {
    final Audioplayer_1595925959_e2b671737d owner;
    final AudioItem item;

    Audioplayer_1595925959_e2b671737d$18(Audioplayer_1595925959_e2b671737d owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void run() {
        // Same as the dialog callback's null case, but refresh() runs before the fields are
        // filled instead of after.
        this.owner.removeDialog(AudioplayerBase.DIALOG_LOOKUP);
        this.owner.stopLookup();
        this.owner.refresh();
        this.owner.trackTitle = this.item.title;
        this.owner.trackArtist = "";
        this.owner.trackAlbum = "";
        this.owner.trackGenre = "";
        this.owner.trackComment = "";
        this.owner.trackDescription = this.item.description;
        // updateTrackInfo runs after all fields are set and before the dialog is shown.
        this.owner.updateTrackInfo();
        this.owner.showTrackInfo = true;
        this.owner.showDialog(AudioplayerBase.DIALOG_TRACK_INFO);
    }
}
