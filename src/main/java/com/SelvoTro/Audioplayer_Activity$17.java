package com.SelvoTro;

final class Audioplayer_Activity$17 implements com.SelvoTro.DialogListener {
    
    final Audioplayer_Activity this$0;
    final AudioItem val$item;
    
    Audioplayer_Activity$17(Audioplayer_Activity activity, AudioItem audioitem) {
        super();
        this$0 = activity;
        val$item = audioitem;
    }
    
    @Override
    public final void onResult(DialogResult dialogresult) {
        // Dialog 3 is closed first. Title and description always come from the item. Artist, album
        // and genre come from the result when there is one.
        this$0.removeDialog(3);
        Audioplayer_Activity.access$5300(this$0);
        this$0.trackTitle = val$item.title;
        if (dialogresult != null) {
            this$0.trackArtist = dialogresult.artist;
            this$0.trackAlbum = dialogresult.album;
            this$0.trackGenre = dialogresult.genre;
        } else {
            // No result; leave the details blank
            this$0.trackArtist = "";
            this$0.trackAlbum = "";
            this$0.trackGenre = "";
        }
        this$0.trackNotes = "";
        this$0.trackDescription = val$item.description;
        Audioplayer_Activity.access$5100(this$0);
        // Dialog 2 is shown last, after every field and trackInfoReady have been set.
        this$0.trackInfoReady = true;
        Audioplayer_Activity.access$5500(this$0);
        this$0.showDialog(2);
    }
}
