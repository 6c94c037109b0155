package com.SelvoTro;

/**
 * Same as the dialog-result path, but with every tag field blank. Here refresh() runs before the
 * fields are set.
 */
final class Audioplayer_1595925960_822bc1b8c6$18
  implements Runnable
{
  @Override
  public final void run()
  {
    activity.removeDialog(AudioplayerBase.DIALOG_LOOKUP);
    activity.stopLookup();
    activity.refresh();
    activity.infoTitle = item.title;
    activity.infoArtist = "";
    activity.infoAlbum = "";
    activity.infoGenre = "";
    activity.infoComment = "";
    activity.infoPath = item.path;
    activity.updateTrackInfo();
    activity.trackInfoShown = true;
    activity.showDialog(AudioplayerBase.DIALOG_TRACK_INFO);
  }
  
  final Audioplayer_1595925960_822bc1b8c6 activity; final AudioItem item;
  Audioplayer_1595925960_822bc1b8c6$18(Audioplayer_1595925960_822bc1b8c6 activity, AudioItem item)
  {
    this.activity = activity;this.item = item;
  }
}
