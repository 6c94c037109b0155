package com.SelvoTro;

final class Audioplayer_1595925956_5c0197dae0$18 implements Runnable {
    final /* synthetic */ Audioplayer_1595925956_5c0197dae0 this$0;
    final /* synthetic */ AudioItem val$item;

    Audioplayer_1595925956_5c0197dae0$18(Audioplayer_1595925956_5c0197dae0 this$0, AudioItem audioItem) {
        this.this$0 = this$0;
        this.val$item = audioItem;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        // Unlike the dialog-result callback, access$5500 runs here before the track fields are
        // filled.
        Audioplayer_1595925956_5c0197dae0.access$5300(this.this$0);
        Audioplayer_1595925956_5c0197dae0.access$5500(this.this$0);
        this.this$0.trackTitle = this.val$item.title;
        this.this$0.trackArtist = "";
        this.this$0.trackAlbum = "";
        this.this$0.trackGenre = "";
        this.this$0.trackComment = "";
        this.this$0.trackLocation = this.val$item.path;
        Audioplayer_1595925956_5c0197dae0.access$5100(this.this$0);
        this.this$0.showingTrackInfo = true;
        this.this$0.showDialog(2);
    }
}
