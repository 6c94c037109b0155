package com.SelvoTro;

/**
 * Dialog listener for one item that fills the activity's track fields from the dialog result and
 * then shows dialog 2.
 */
final class Audioplayer_1595925953_a6335d09b3$17
implements DialogListener {
    final AudioItem val$item;
    final Audioplayer_1595925953_a6335d09b3 this$0;

    Audioplayer_1595925953_a6335d09b3$17(Audioplayer_1595925953_a6335d09b3 activity, AudioItem item) {
        this.this$0 = activity;
        this.val$item = item;
    }

    @Override
    public final void onResult(DialogResult dialogResult) {
        this.this$0.removeDialog(3);
        Audioplayer_1595925953_a6335d09b3.access$5300(this.this$0);
        this.this$0.trackTitle = this.val$item.title;
        if (dialogResult != null) {
            this.this$0.trackAlbum = dialogResult.album;
            this.this$0.trackArtist = dialogResult.artist;
            this.this$0.trackGenre = dialogResult.genre;
        } else {
            this.this$0.trackAlbum = "";
            this.this$0.trackArtist = "";
            this.this$0.trackGenre = "";
        }
        this.this$0.trackComment = "";
        this.this$0.trackPath = this.val$item.path;
        Audioplayer_1595925953_a6335d09b3.access$5100(this.this$0);
        // trackInfoReady is set only after every track field has been assigned.
        this.this$0.trackInfoReady = true;
        Audioplayer_1595925953_a6335d09b3.access$5500(this.this$0);
        this.this$0.showDialog(2);
    }
}
