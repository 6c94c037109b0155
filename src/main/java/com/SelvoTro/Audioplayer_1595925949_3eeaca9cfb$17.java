/*
 * Dialog listener for one audio item: it closes the lookup dialog, stops the lookup, fills the
 * activity's track-info fields from the item and the dialog result, and then shows the track-info
 * dialog.
 */
package com.SelvoTro;

final class Audioplayer_1595925949_3eeaca9cfb$17
  implements DialogListener
{
  final Audioplayer_1595925949_3eeaca9cfb activity;
  final AudioItem item;

  Audioplayer_1595925949_3eeaca9cfb$17(Audioplayer_1595925949_3eeaca9cfb activity, AudioItem audioItem)
  {
    this.activity = activity;
    this.item = audioItem;
  }

  @Override
  public final void onResult(DialogResult dialogResult)
  {
    this.activity.removeDialog(AudioplayerBase.DIALOG_LOOKUP);
    this.activity.stopLookup();
    this.activity.infoTitle = this.item.title;
    // With no dialog result, artist, album and genre are reset to empty, so the previous track's
    // details never carry over.
    if (dialogResult != null)
    {
      this.activity.infoArtist = dialogResult.artist;
      this.activity.infoAlbum = dialogResult.album;
      this.activity.infoGenre = dialogResult.genre;
    }
    else
    {
      this.activity.infoArtist = "";
      this.activity.infoAlbum = "";
      this.activity.infoGenre = "";
    }
    // The comment is cleared in both cases, and the source is always the item's path.
    this.activity.infoComment = "";
    this.activity.infoSource = this.item.path;
    this.activity.updateTrackInfo();
    // The flag is set before refresh and showDialog, so both run with track info marked as
    // showing.
    this.activity.showingTrackInfo = true;
    this.activity.refresh();
    this.activity.showDialog(AudioplayerBase.DIALOG_TRACK_INFO);
  }
}
