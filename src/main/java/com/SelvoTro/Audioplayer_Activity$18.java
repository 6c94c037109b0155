/*
 * Runnable that closes the lookup dialog and stops the lookup. It then shows the track-info dialog
 * with only the item's title and description filled in; artist, album, genre and notes are blank.
 */
package com.SelvoTro;

final class Audioplayer_Activity$18 implements Runnable {
    
    final Audioplayer_Activity activity;
    final AudioItem item;
    
    Audioplayer_Activity$18(Audioplayer_Activity activity, AudioItem audioitem) {
        this.activity = activity;
        item = audioitem;
    }
    
    @Override
    public final void run() {
        activity.removeDialog(AudioplayerBase.DIALOG_LOOKUP);
        activity.stopLookup();
        // Here refresh runs before the track fields are filled and before trackInfoReady is set.
        activity.refresh();
        activity.trackTitle = item.title;
        activity.trackArtist = "";
        activity.trackAlbum = "";
        activity.trackGenre = "";
        activity.trackNotes = "";
        activity.trackDescription = item.description;
        activity.updateTrackInfo();
        activity.trackInfoReady = true;
        activity.showDialog(AudioplayerBase.DIALOG_TRACK_INFO);
    }
}
