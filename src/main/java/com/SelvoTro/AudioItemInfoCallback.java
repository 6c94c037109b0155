/*
 * Fills the player's track info for one item when a lookup answers, then replaces the lookup
 * dialog with the track info dialog. Old info is cleared before any field is set, and the view is
 * updated, info marked ready and the player refreshed before the dialog shows.
 */
package com.SelvoTro;

/**
 * Handles track info retrieval
 */
final class AudioItemInfoCallback implements DialogListener {
    final Audioplayer_1595925949_f5298b6d78 audioPlayer;
    final AudioItem item;

    AudioItemInfoCallback(Audioplayer_1595925949_f5298b6d78 audioplayer, AudioItem audioitem) {
        this.audioPlayer = audioplayer;
        this.item = audioitem;
    }

    @Override
    public final void onResult(DialogResult result) {
        this.audioPlayer.removeDialog(AudioplayerBase.DIALOG_LOOKUP);
        this.audioPlayer.clearTrackInfo();
        this.audioPlayer.trackName = this.item.title;

        // A null result still shows the dialog, with empty artist, album and genre; the title and
        // path always come from the item.
        if (null != result) {
            this.audioPlayer.trackArtist = result.artist;
            this.audioPlayer.trackAlbum = result.album;
            this.audioPlayer.trackGenre = result.genre;
        } else {
            this.audioPlayer.trackArtist = "";
            this.audioPlayer.trackAlbum = "";
            this.audioPlayer.trackGenre = "";
        }

        this.audioPlayer.trackComment = "";
        this.audioPlayer.trackUrl = this.item.path;
        this.audioPlayer.updateTrackView();
        this.audioPlayer.infoReady = true;
        this.audioPlayer.refresh();
        this.audioPlayer.showDialog(AudioplayerBase.DIALOG_TRACK_INFO);
    }
}
