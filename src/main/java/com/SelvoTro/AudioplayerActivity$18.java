package com.SelvoTro;

final class AudioplayerActivity$18 implements Runnable {

    final AudioplayerActivity owner;
    final AudioItem item;

    AudioplayerActivity$18(AudioplayerActivity owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void run() {
        // This gives the same end state as a null dialog result, except that refresh()
        // runs before the track fields are filled.
        owner.removeDialog(AudioplayerBase.DIALOG_LOOKUP);
        owner.resetTrackInfo();
        owner.refresh();
        owner.trackTitle = item.title;
        owner.trackArtist = "";
        owner.trackAlbum = "";
        owner.trackGenre = "";
        owner.trackComment = "";
        owner.trackDescription = item.description;
        owner.updateTrackInfo();
        owner.showingTrackInfo = true;
        owner.showDialog(AudioplayerBase.DIALOG_TRACK_INFO);
    }

}
