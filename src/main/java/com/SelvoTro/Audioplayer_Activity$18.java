package com.SelvoTro;

/**
 * Fallback with no details available: only the item's title and description are filled, and the
 * other fields are blank.
 */
final class Audioplayer_Activity$18 implements Runnable {
    
    final Audioplayer_Activity this$0;
    final AudioItem val$item;
    
    Audioplayer_Activity$18(Audioplayer_Activity activity, AudioItem audioitem) {
        super();
        this$0 = activity;
        val$item = audioitem;
    }
    
    @Override
    public final void run() {
        this$0.removeDialog(3);
        Audioplayer_Activity.access$5300(this$0);
        Audioplayer_Activity.access$5500(this$0);
        this$0.trackTitle = val$item.title;
        this$0.trackArtist = "";
        this$0.trackAlbum = "";
        this$0.trackGenre = "";
        this$0.trackNotes = "";
        this$0.trackDescription = val$item.description;
        Audioplayer_Activity.access$5100(this$0);
        this$0.trackInfoReady = true;
        this$0.showDialog(2);
    }
}
