package com.SelvoTro;

/**
 * Fallback for one item that keeps only its title and path, leaves every tag empty, then shows
 * dialog 2.
 */
final class Audioplayer_1595925953_a6335d09b3$18
implements Runnable {
    final AudioItem val$item;
    final Audioplayer_1595925953_a6335d09b3 this$0;

    Audioplayer_1595925953_a6335d09b3$18(Audioplayer_1595925953_a6335d09b3 activity, AudioItem item) {
        this.this$0 = activity;
        this.val$item = item;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        Audioplayer_1595925953_a6335d09b3.access$5300(this.this$0);
        Audioplayer_1595925953_a6335d09b3.access$5500(this.this$0);
        this.this$0.trackTitle = this.val$item.title;
        this.this$0.trackAlbum = "";
        this.this$0.trackArtist = "";
        this.this$0.trackGenre = "";
        this.this$0.trackComment = "";
        this.this$0.trackPath = this.val$item.path;
        Audioplayer_1595925953_a6335d09b3.access$5100(this.this$0);
        // The ready flag follows the field assignments, as in the dialog listener.
        this.this$0.trackInfoReady = true;
        this.this$0.showDialog(2);
    }
}
