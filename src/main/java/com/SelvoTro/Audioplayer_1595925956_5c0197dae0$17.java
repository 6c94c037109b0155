package com.SelvoTro;

final class Audioplayer_1595925956_5c0197dae0$17 implements DialogListener {
    final /* synthetic */ Audioplayer_1595925956_5c0197dae0 this$0;
    final /* synthetic */ AudioItem val$item;

    Audioplayer_1595925956_5c0197dae0$17(Audioplayer_1595925956_5c0197dae0 this$0, AudioItem audioItem) {
        this.this$0 = this$0;
        this.val$item = audioItem;
    }

    @Override
    public final void onResult(DialogResult dialogResult) {
        this.this$0.removeDialog(3);
        Audioplayer_1595925956_5c0197dae0.access$5300(this.this$0);
        // Title and location always come from the item. Only artist, album and genre depend on the
        // dialog result.
        this.this$0.trackTitle = this.val$item.title;
        if (dialogResult != null) {
            this.this$0.trackArtist = dialogResult.artist;
            this.this$0.trackAlbum = dialogResult.album;
            this.this$0.trackGenre = dialogResult.genre;
        } else {
            this.this$0.trackArtist = "";
            this.this$0.trackAlbum = "";
            this.this$0.trackGenre = "";
        }
        this.this$0.trackComment = "";
        this.this$0.trackLocation = this.val$item.path;
        Audioplayer_1595925956_5c0197dae0.access$5100(this.this$0);
        // Set before dialog 2 is shown.
        this.this$0.showingTrackInfo = true;
        Audioplayer_1595925956_5c0197dae0.access$5500(this.this$0);
        this.this$0.showDialog(2);
    }
}
