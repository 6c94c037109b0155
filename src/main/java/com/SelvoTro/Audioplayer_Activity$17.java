/*
 * Dialog listener that closes the lookup dialog and stops the lookup. It then fills the activity's
 * track fields from the item and the dialog result, marks the info ready, refreshes, and opens the
 * track-info dialog.
 */
package com.SelvoTro;

final class Audioplayer_Activity$17 implements com.SelvoTro.DialogListener {
    
    final Audioplayer_Activity activity;
    final AudioItem item;
    
    Audioplayer_Activity$17(Audioplayer_Activity activity, AudioItem audioitem) {
        this.activity = activity;
        item = audioitem;
    }
    
    @Override
    public final void onResult(DialogResult dialogresult) {
        activity.removeDialog(AudioplayerBase.DIALOG_LOOKUP);
        activity.stopLookup();
        activity.trackTitle = item.title;
        if (dialogresult != null) {
            activity.trackArtist = dialogresult.artist;
            activity.trackAlbum = dialogresult.album;
            activity.trackGenre = dialogresult.genre;
        } else {
            // No result; leave the details blank
            activity.trackArtist = "";
            activity.trackAlbum = "";
            activity.trackGenre = "";
        }
        activity.trackNotes = "";
        activity.trackDescription = item.description;
        // Every track field is assigned before updateTrackInfo runs, and trackInfoReady is set
        // before refresh and showDialog.
        activity.updateTrackInfo();
        activity.trackInfoReady = true;
        activity.refresh();
        activity.showDialog(AudioplayerBase.DIALOG_TRACK_INFO);
    }
}
