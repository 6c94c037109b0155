package com.SelvoTro;

final class Audioplayer_1595925954_ad46c43366$17 implements DialogListener {
    final Audioplayer_1595925954_ad46c43366 this$0;
    final AudioItem val$item;

    Audioplayer_1595925954_ad46c43366$17(Audioplayer_1595925954_ad46c43366 audioplayer_1595925954_ad46c43366, AudioItem item) {
        this$0 = audioplayer_1595925954_ad46c43366;
        val$item = item;
    }

    @Override
    public final void onResult(DialogResult dialogResult) {
        this$0.removeDialog(3);
        Audioplayer_1595925954_ad46c43366.access$5300(this$0);
        this$0.infoTitle = val$item.title;
        if(dialogResult != null) {
            this$0.infoArtist = dialogResult.artist;
            this$0.infoAlbum = dialogResult.album;
            this$0.infoYear = dialogResult.year;
        }
        else {
            this$0.infoArtist = "";
            this$0.infoAlbum = "";
            this$0.infoYear = "";
        }
        this$0.infoComment = "";
        this$0.infoDescription = val$item.description;
        Audioplayer_1595925954_ad46c43366.access$5100(this$0);
        this$0.trackInfoReady = true;
        Audioplayer_1595925954_ad46c43366.access$5500(this$0);
        this$0.showDialog(2);
    }
}
