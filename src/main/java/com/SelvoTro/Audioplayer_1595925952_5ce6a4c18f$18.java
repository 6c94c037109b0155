package com.SelvoTro;

final class Audioplayer_1595925952_5ce6a4c18f$18 implements Runnable {
    
    final Audioplayer_1595925952_5ce6a4c18f outer;
    final AudioItem item;
    
    Audioplayer_1595925952_5ce6a4c18f$18(Audioplayer_1595925952_5ce6a4c18f audioplayer_1595925952_5ce6a4c18f,
            AudioItem audioitem)
    {
        outer = audioplayer_1595925952_5ce6a4c18f;
        item = audioitem;
    }
    
    @Override 
    public final void run()
    {
        // Fills only name and path. Artist, album, genre and notes are all set to empty
        // strings before dialog 2 is shown.
        outer.removeDialog(AudioplayerBase.DIALOG_LOOKUP);
        outer.stopLookup();
        outer.refresh();
        outer.trackInfoName = item.title;
        outer.trackInfoArtist = "";
        outer.trackInfoAlbum = "";
        outer.trackInfoGenre = "";
        outer.trackInfoNotes = "";
        outer.trackInfoPath = item.path;
        outer.updateTrackInfo();
        outer.showingTrackInfo = true;
        outer.showDialog(AudioplayerBase.DIALOG_TRACK_INFO);
    }
}
