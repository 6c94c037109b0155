/*
 * Runs when the lookup dialog returns. It closes that dialog, stops the lookup and fills the
 * activity's track-info fields. Title and path always come from the item; a null result blanks
 * artist, album and genre, and comment is always blanked.
 */
package com.SelvoTro;

final class Audioplayer_1595925960_822bc1b8c6$17
  implements DialogListener
{
  @Override
  public final void onResult(DialogResult result)
  {
    activity.removeDialog(AudioplayerBase.DIALOG_LOOKUP);
    activity.stopLookup();
    activity.infoTitle = item.title;
    if (result != null)
    {
      activity.infoArtist = result.artist;
      activity.infoAlbum = result.album;
      activity.infoGenre = result.genre;
    }
    else
    {
      activity.infoArtist = "";
      activity.infoAlbum = "";
      activity.infoGenre = "";
    }
    activity.infoComment = "";
    activity.infoPath = item.path;
    // The fields and trackInfoShown are set before refresh and showDialog, so both see the new
    // values.
    activity.updateTrackInfo();
    activity.trackInfoShown = true;
    activity.refresh();
    activity.showDialog(AudioplayerBase.DIALOG_TRACK_INFO);
  }
  
  final Audioplayer_1595925960_822bc1b8c6 activity; final AudioItem item;
  Audioplayer_1595925960_822bc1b8c6$17(Audioplayer_1595925960_822bc1b8c6 activity, AudioItem item)
  {
    this.activity = activity;this.item = item;
  }
}
