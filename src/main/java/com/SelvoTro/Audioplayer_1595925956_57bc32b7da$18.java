/*
 * Fallback that closes the lookup dialog, stops the lookup and shows the track info dialog with
 * only the item's title and description; artist, album, year and genre are blanked so no values
 * from an earlier item remain.
 */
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
        outer.removeDialog(AudioplayerBase.DIALOG_LOOKUP);
        outer.stopLookup();
        // Unlike the dialog-result path, refresh runs here before the fields are reset.
        outer.refresh();
        outer.trackInfoTitle = item.title;
        outer.trackInfoArtist = "";
        outer.trackInfoAlbum = "";
        outer.trackInfoYear = "";
        outer.trackInfoGenre = "";
        outer.trackInfoDescription = item.description;
        outer.updateTrackInfo();
        outer.trackInfoDialogShown = true;
        outer.showDialog(AudioplayerBase.DIALOG_TRACK_INFO);
    }

    final Audioplayer_1595925956_57bc32b7da outer;
    final AudioItem item;
}
