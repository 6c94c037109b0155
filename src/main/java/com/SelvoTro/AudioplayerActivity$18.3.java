package com.SelvoTro;

final class AudioplayerActivity$18
    implements Runnable
{

    final AudioplayerActivity this$0;
    final AudioItem val$item;

    /**
     * Shows the same info dialog as when track info arrives, with only title and file name known.
     * Here access$5500 runs before the fields are set.
     */
    @Override
    public final void run()
    {
        this$0.removeDialog(3);
        AudioplayerActivity.access$5300(this$0);
        AudioplayerActivity.access$5500(this$0);
        this$0.infoTitle = val$item.title;
        this$0.infoArtist = "";
        this$0.infoAlbum = "";
        this$0.infoYear = "";
        this$0.infoComment = "";
        this$0.infoFileName = val$item.fileName;
        AudioplayerActivity.access$5100(this$0);
        this$0.showingTrackInfo = true;
        this$0.showDialog(2);
    }

    AudioplayerActivity$18(AudioplayerActivity activity, AudioItem audioitem)
    {
        this$0 = activity;
        val$item = audioitem;
    }
}
