package com.SelvoTro;

/**
 * Displays simple audio item info
 */
final class AudioItemDialogRunnable implements Runnable {
    final Audioplayer_1595925949_f5298b6d78 audioPlayer;
    final AudioItem item;

    AudioItemDialogRunnable(Audioplayer_1595925949_f5298b6d78 audioplayer, AudioItem audioitem) {
        this.audioPlayer = audioplayer;
        this.item = audioitem;
    }

    @Override
    public final void run() {
        // Fills the same fields as AudioItemInfoCallback does for a null result. Here, though,
        // refresh runs before the fields are set, not after.
        this.audioPlayer.removeDialog(AudioplayerBase.DIALOG_LOOKUP);
        this.audioPlayer.clearTrackInfo();
        this.audioPlayer.refresh();
        this.audioPlayer.trackName = this.item.title;
        this.audioPlayer.trackArtist = "";
        this.audioPlayer.trackAlbum = "";
        this.audioPlayer.trackGenre = "";
        this.audioPlayer.trackComment = "";
        this.audioPlayer.trackUrl = this.item.path;
        this.audioPlayer.updateTrackView();
        this.audioPlayer.infoReady = true;
        this.audioPlayer.showDialog(AudioplayerBase.DIALOG_TRACK_INFO);
    }
}
