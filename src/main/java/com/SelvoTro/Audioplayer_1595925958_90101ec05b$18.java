/*
 * Closes the lookup dialog, stops the lookup and shows track info for one item from its title and
 * path alone, with artist, album, genre and comment left empty.
 */
package com.SelvoTro;

final class Audioplayer_1595925958_90101ec05b$18 implements Runnable {
  final Audioplayer_1595925958_90101ec05b activity;
  final AudioItem item;

  Audioplayer_1595925958_90101ec05b$18(final Audioplayer_1595925958_90101ec05b activity, final AudioItem item) {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void run() {
    activity.removeDialog(AudioplayerBase.DIALOG_LOOKUP);
    activity.stopLookup();
    // Here refresh runs before the track fields change; the dialog result handler calls it
    // afterwards.
    activity.refresh();
    activity.trackName = item.title;
    activity.trackArtist = "";
    activity.trackAlbum = "";
    activity.trackGenre = "";
    activity.trackComment = "";
    activity.trackPath = item.path;
    activity.updateTrackInfo();
    activity.trackInfoSet = true;
    activity.showDialog(AudioplayerBase.DIALOG_TRACK_INFO);
  }
}
