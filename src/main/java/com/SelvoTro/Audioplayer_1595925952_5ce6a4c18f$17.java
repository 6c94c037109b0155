/*
 * Handles the lookup dialog's result for one item: it closes the lookup dialog, stops the lookup,
 * fills the outer player's track-info fields from the item and the result, then shows the
 * track-info dialog.
 */
package com.SelvoTro;

final class Audioplayer_1595925952_5ce6a4c18f$17 implements DialogListener {
    
    final Audioplayer_1595925952_5ce6a4c18f outer;
    final AudioItem item;
    
    Audioplayer_1595925952_5ce6a4c18f$17(Audioplayer_1595925952_5ce6a4c18f audioplayer_1595925952_5ce6a4c18f,
            AudioItem audioitem)
    {
        outer = audioplayer_1595925952_5ce6a4c18f;
        item = audioitem;
    }
    
    @Override 
    public final void onResult(DialogResult dialogresult)
    {
        outer.removeDialog(AudioplayerBase.DIALOG_LOOKUP);
        outer.stopLookup();
        outer.trackInfoName = item.title;
        // With no result, artist, album and genre become empty strings, not null.
        if (dialogresult != null)
        {
            outer.trackInfoArtist = dialogresult.artist;
            outer.trackInfoAlbum = dialogresult.album;
            outer.trackInfoGenre = dialogresult.genre;
        }
        else
        {
            outer.trackInfoArtist = "";
            outer.trackInfoAlbum = "";
            outer.trackInfoGenre = "";
        }
        outer.trackInfoNotes = "";
        outer.trackInfoPath = item.path;
        // Called only after every track-info field has been set, so the update sees the complete
        // set, and before showingTrackInfo, the refresh and the dialog.
        outer.updateTrackInfo();
        outer.showingTrackInfo = true;
        outer.refresh();
        outer.showDialog(AudioplayerBase.DIALOG_TRACK_INFO);
    }
}
