package com.SelvoTro;

final class AudioplayerActivity$17 implements DialogListener {
    final AudioplayerActivity player;
    final AudioItem item;

    AudioplayerActivity$17(AudioplayerActivity player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    /**
     * Dismisses dialog 3 and shows dialog 2. With a null result, artist, album and genre are
     * cleared to empty strings. The comment is always cleared.
     */
    @Override
    public final void onTrackInfo(DialogResult result) {
        this.player.removeDialog(3);
        this.player.hideLoadingViews();
        this.player.infoTitle = this.item.title;
        if (result != null) {
            this.player.infoArtist = result.artist;
            this.player.infoAlbum = result.album;
            this.player.infoGenre = result.genre;
        } else {
            this.player.infoArtist = "";
            this.player.infoAlbum = "";
            this.player.infoGenre = "";
        }
        this.player.infoComment = "";
        this.player.infoDescription = this.item.description;
        this.player.updateTrackInfoViews();
        this.player.trackInfoShown = true;
        this.player.refreshViews();
        this.player.showDialog(2);
    }
}
