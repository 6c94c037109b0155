package com.SelvoTro;

/**
 * Same as the dialog-result path, but with every tag field blank. Here access$5500 runs before the
 * fields are set.
 */
final class Audioplayer_1595925960_822bc1b8c6$18
  implements Runnable
{
  @Override
  public final void run()
  {
    activity.removeDialog(3);
    Audioplayer_1595925960_822bc1b8c6.access$5300(activity);
    Audioplayer_1595925960_822bc1b8c6.access$5500(activity);
    activity.infoTitle = item.title;
    activity.infoArtist = "";
    activity.infoAlbum = "";
    activity.infoGenre = "";
    activity.infoComment = "";
    activity.infoPath = item.path;
    Audioplayer_1595925960_822bc1b8c6.access$5100(activity);
    activity.trackInfoShown = true;
    activity.showDialog(2);
  }
  
  final Audioplayer_1595925960_822bc1b8c6 activity; final AudioItem item;
  Audioplayer_1595925960_822bc1b8c6$18(Audioplayer_1595925960_822bc1b8c6 activity, AudioItem item)
  {
    this.activity = activity;this.item = item;
  }
}
