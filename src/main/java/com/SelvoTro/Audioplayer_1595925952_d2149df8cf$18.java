/*
 * Closes the lookup for one item and opens the track-info dialog showing only the item's title and
 * description, with no artist, album or genre.
 */
package com.SelvoTro;

final class Audioplayer_1595925952_d2149df8cf$18 implements Runnable {
  final Audioplayer_1595925952_d2149df8cf activity;
  final AudioItem item;

  Audioplayer_1595925952_d2149df8cf$18(final Audioplayer_1595925952_d2149df8cf audioplayer_1595925952_d2149df8cf, final AudioItem audioItem) {
    activity = audioplayer_1595925952_d2149df8cf;
    item = audioItem;
  }

  @Override
  public final void run() {
    activity.removeDialog(AudioplayerBase.DIALOG_LOOKUP);
    activity.stopLookup();
    activity.refresh();
    activity.infoLabel = item.title;
    // The artist, album, genre and note fields are always cleared, so nothing from a previous
    // track remains.
    activity.infoPrimaryText = "";
    activity.infoSecondaryText = "";
    activity.infoExtraText = "";
    activity.infoNote = "";
    activity.infoDetails = item.description;
    activity.updateTrackInfo();
    activity.trackInfoShown = true;
    activity.showDialog(AudioplayerBase.DIALOG_TRACK_INFO);
  }
}
