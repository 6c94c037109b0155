/*
 * Handles the lookup dialog's answer for one audio item: it closes the lookup dialog, stops the
 * lookup, fills the activity's track fields and then shows the track info dialog.
 */
package com.SelvoTro;

final class Audioplayer_1595925958_90101ec05b$17 implements DialogListener {
  final Audioplayer_1595925958_90101ec05b activity;
  final AudioItem item;

  Audioplayer_1595925958_90101ec05b$17(final Audioplayer_1595925958_90101ec05b activity, final AudioItem item) {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void onResult(final DialogResult dialogResult) {
    activity.removeDialog(AudioplayerBase.DIALOG_LOOKUP);
    activity.stopLookup();
    activity.trackName = item.title;
    // A null result still leads to the dialog, with artist, album and genre blanked to empty
    // strings.
    if (dialogResult != null) {
      activity.trackArtist = dialogResult.artist;
      activity.trackAlbum = dialogResult.album;
      activity.trackGenre = dialogResult.genre;
    } else {
      activity.trackArtist = "";
      activity.trackAlbum = "";
      activity.trackGenre = "";
    }
    activity.trackComment = "";
    activity.trackPath = item.path;
    activity.updateTrackInfo();
    activity.trackInfoSet = true;
    activity.refresh();
    activity.showDialog(AudioplayerBase.DIALOG_TRACK_INFO);
  }
}
