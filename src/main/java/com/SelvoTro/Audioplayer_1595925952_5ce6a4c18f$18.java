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
        // Fills only name and path. Author, description, source and notes are all set to empty
        // strings before dialog 2 is shown.
        outer.removeDialog(3);
        Audioplayer_1595925952_5ce6a4c18f.access$5300(outer);
        Audioplayer_1595925952_5ce6a4c18f.access$5500(outer);
        outer.trackInfoName = item.title;
        String s = "";
        outer.trackInfoAuthor = s;
        outer.trackInfoDescription = s;
        outer.trackInfoSource = s;
        outer.trackInfoNotes = s;
        outer.trackInfoPath = item.path;
        Audioplayer_1595925952_5ce6a4c18f.access$5100(outer);
        outer.showingTrackInfo = true;
        outer.showDialog(2);
    }
}
