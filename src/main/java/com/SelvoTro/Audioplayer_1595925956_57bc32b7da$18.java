package com.SelvoTro;

final class Audioplayer_1595925956_57bc32b7da$18
    implements Runnable
{

    Audioplayer_1595925956_57bc32b7da$18(Audioplayer_1595925956_57bc32b7da audioplayer_1595925956_57bc32b7da, AudioItem audioitem)
    {
        outer = audioplayer_1595925956_57bc32b7da;
        item = audioitem;
    }

    @Override
    public final void run()
    {
        outer.removeDialog(3);
        Audioplayer_1595925956_57bc32b7da.access$5300(outer);
        Audioplayer_1595925956_57bc32b7da.access$5500(outer);
        outer.trackInfoTitle = item.title;
        outer.trackInfoArtist = "";
        outer.trackInfoAlbum = "";
        outer.trackInfoYear = "";
        outer.trackInfoGenre = "";
        outer.trackInfoDescription = item.description;
        Audioplayer_1595925956_57bc32b7da.access$5100(outer);
        outer.trackInfoDialogShown = true;
        outer.showDialog(2);
    }

    final Audioplayer_1595925956_57bc32b7da outer;
    final AudioItem item;
}
