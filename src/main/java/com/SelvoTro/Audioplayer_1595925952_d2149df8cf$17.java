/*
 * Handles the lookup dialog's result for one item. It closes the lookup and fills the activity's
 * track-info fields from the result, then refreshes and opens the track-info dialog.
 */
package com.SelvoTro;

final class Audioplayer_1595925952_d2149df8cf$17 implements DialogListener {
  final Audioplayer_1595925952_d2149df8cf activity;
  final AudioItem item;

  Audioplayer_1595925952_d2149df8cf$17(final Audioplayer_1595925952_d2149df8cf activity, final AudioItem audioItem) {
    this.activity = activity;
    item = audioItem;
  }

  @Override
  public final void onResult(final DialogResult dialogResult) {
    activity.removeDialog(AudioplayerBase.DIALOG_LOOKUP);
    activity.stopLookup();
    activity.infoLabel = item.title;
    if (dialogResult != null) {
      activity.infoPrimaryText = dialogResult.artist;
      activity.infoSecondaryText = dialogResult.album;
      activity.infoExtraText = dialogResult.genre;
    } else {
        activity.infoPrimaryText = "";
        activity.infoSecondaryText = "";
        activity.infoExtraText = "";
    }
    activity.infoNote = "";
    activity.infoDetails = item.description;
    activity.updateTrackInfo();
    activity.trackInfoShown = true;
    activity.refresh();
    activity.showDialog(AudioplayerBase.DIALOG_TRACK_INFO);
  }
}
