package com.SelvoTro;

final class Audioplayer_1595925956_57bc32b7da$17
    implements DialogListener
{

    Audioplayer_1595925956_57bc32b7da$17(Audioplayer_1595925956_57bc32b7da audioplayer_1595925956_57bc32b7da, AudioItem audioitem)
    {
        outer = audioplayer_1595925956_57bc32b7da;
        item = audioitem;
    }

    @Override
    public final void onResult(DialogResult dialogresult)
    {
        outer.removeDialog(3);
        Audioplayer_1595925956_57bc32b7da.access$5300(outer);
        outer.trackInfoTitle = item.title;
        if(dialogresult != null)
        {
            outer.trackInfoArtist = dialogresult.artist;
            outer.trackInfoAlbum = dialogresult.album;
            outer.trackInfoYear = dialogresult.year;
        } else
        {
            outer.trackInfoArtist = "";
            outer.trackInfoAlbum = "";
            outer.trackInfoYear = "";
        }
        outer.trackInfoGenre = "";
        outer.trackInfoDescription = item.description;
        Audioplayer_1595925956_57bc32b7da.access$5100(outer);
        // Set before showDialog(2) is called.
        outer.trackInfoDialogShown = true;
        Audioplayer_1595925956_57bc32b7da.access$5500(outer);
        outer.showDialog(2);
    }

    final Audioplayer_1595925956_57bc32b7da outer;
    final AudioItem item;
}
