package com.SelvoTro;

final class AudioplayerActivity$18 implements Runnable {
    final AudioplayerActivity player;
    final AudioItem item;

    AudioplayerActivity$18(AudioplayerActivity player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    /**
     * Same display as the null-result path of the track-info listener, except that refreshViews
     * runs before the info fields are set.
     */
    @Override
    public final void run() {
        this.player.removeDialog(3);
        this.player.hideLoadingViews();
        this.player.refreshViews();
        this.player.infoTitle = this.item.title;
        this.player.infoArtist = "";
        this.player.infoAlbum = "";
        this.player.infoGenre = "";
        this.player.infoComment = "";
        this.player.infoDescription = this.item.description;
        this.player.updateTrackInfoViews();
        this.player.trackInfoShown = true;
        this.player.showDialog(2);
    }
}
