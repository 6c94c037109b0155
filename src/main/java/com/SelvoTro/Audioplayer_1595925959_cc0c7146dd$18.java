package com.SelvoTro;

final class Audioplayer_1595925959_cc0c7146dd$18 implements Runnable {
    final Audioplayer_1595925959_cc0c7146dd outer;
    final AudioItem item;

    Audioplayer_1595925959_cc0c7146dd$18(Audioplayer_1595925959_cc0c7146dd activity, AudioItem audioItem) {
        outer = activity;
        item = audioItem;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        Audioplayer_1595925959_cc0c7146dd.access$5300(outer);
        Audioplayer_1595925959_cc0c7146dd.access$5500(outer);
        outer.trackInfoTitle = item.title;
        outer.trackInfoArtist = "";
        outer.trackInfoAlbum = "";
        outer.trackInfoYear = "";
        outer.trackInfoComment = "";
        outer.trackInfoPath = item.path;
        Audioplayer_1595925959_cc0c7146dd.access$5100(outer);
        // Set before showDialog so dialog 2 opens in track-info mode.
        outer.showTrackInfo = true;
        outer.showDialog(2);
    }
}
