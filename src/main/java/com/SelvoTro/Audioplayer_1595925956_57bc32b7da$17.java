/*
 * Handles the answer of the lookup dialog for one item: it closes the lookup dialog, stops the
 * lookup, fills the outer object's track info fields and then shows the track info dialog. Title
 * and description always come from the item, and artist, album and year from the dialog result.
 */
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
        outer.removeDialog(AudioplayerBase.DIALOG_LOOKUP);
        outer.stopLookup();
        outer.trackInfoTitle = item.title;
        // A null result leaves artist, album and year as empty strings rather than null.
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
        // Genre is never taken from the result.
        outer.trackInfoGenre = "";
        outer.trackInfoDescription = item.description;
        outer.updateTrackInfo();
        outer.trackInfoDialogShown = true;
        outer.refresh();
        outer.showDialog(AudioplayerBase.DIALOG_TRACK_INFO);
    }

    final Audioplayer_1595925956_57bc32b7da outer;
    final AudioItem item;
}
