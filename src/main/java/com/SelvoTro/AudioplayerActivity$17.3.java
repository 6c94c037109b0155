package com.SelvoTro;

final class AudioplayerActivity$17
    implements TrackInfoCallback
{
    final AudioplayerActivity this$0;
    final AudioItem val$item;

    /**
     * Removes dialog 3, fills the info fields from val$item and the loaded track info, then shows
     * dialog 2.
     */
    @Override
    public final void onTrackInfoLoaded(TrackInfo trackinfo)
    {
        this$0.removeDialog(3);
        AudioplayerActivity.access$5300(this$0);
        this$0.infoTitle = val$item.title;
        // Without track info, artist, album and year become empty strings rather than null.
        if (trackinfo != null)
        {
            this$0.infoArtist = trackinfo.artist;
            this$0.infoAlbum = trackinfo.album;
            this$0.infoYear = trackinfo.year;
        } else
        {
            this$0.infoArtist = "";
            this$0.infoAlbum = "";
            this$0.infoYear = "";
        }
        // The comment field is always blank here.
        this$0.infoComment = "";
        this$0.infoFileName = val$item.fileName;
        AudioplayerActivity.access$5100(this$0);
        this$0.showingTrackInfo = true;
        AudioplayerActivity.access$5500(this$0);
        this$0.showDialog(2);
    }

    AudioplayerActivity$17(AudioplayerActivity activity, AudioItem audioitem)
    {
        this$0 = activity;
        val$item = audioitem;
    }
}
