/*
 * Fallback for one audio item when no lookup result is used: it closes the lookup dialog, stops
 * the lookup and shows track info holding only the item's title and path.
 */
package com.SelvoTro;

final class Audioplayer_1595925949_3eeaca9cfb$18
  implements Runnable
{
  final Audioplayer_1595925949_3eeaca9cfb activity;
  final AudioItem item;

  Audioplayer_1595925949_3eeaca9cfb$18(Audioplayer_1595925949_3eeaca9cfb activity, AudioItem audioItem)
  {
    this.activity = activity;
    this.item = audioItem;
  }

  @Override
  public final void run()
  {
    this.activity.removeDialog(AudioplayerBase.DIALOG_LOOKUP);
    this.activity.stopLookup();
    // Unlike the dialog-result listener, refresh runs here before the info fields and
    // showingTrackInfo are set.
    this.activity.refresh();
    this.activity.infoTitle = this.item.title;
    this.activity.infoArtist = "";
    this.activity.infoAlbum = "";
    this.activity.infoGenre = "";
    this.activity.infoComment = "";
    this.activity.infoSource = this.item.path;
    this.activity.updateTrackInfo();
    this.activity.showingTrackInfo = true;
    this.activity.showDialog(AudioplayerBase.DIALOG_TRACK_INFO);
  }
}
