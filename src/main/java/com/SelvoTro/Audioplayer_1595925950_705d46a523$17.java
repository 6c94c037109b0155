/*
 * Dialog listener that closes the lookup dialog, stops the pending track-info request and fills
 * the activity's track fields from the item and the result's artist, album and genre.
 */
package com.SelvoTro;

final class Audioplayer_1595925950_705d46a523$17 implements DialogListener {
  final Audioplayer_1595925950_705d46a523 activity;
  final AudioItem item;
  
  Audioplayer_1595925950_705d46a523$17(Audioplayer_1595925950_705d46a523 activity, AudioItem item) {
    this.activity = activity;
    this.item=item;
  }
  
  @Override
  public final void onResult(DialogResult result) {
    activity.removeDialog(AudioplayerBase.DIALOG_LOOKUP);
    activity.cancelGetTrackInfo();
    activity.trackTitle = item.title;
    // A null result blanks the three lookup fields, while the title and description still come
    // from the item.
    if (result != null) {
      activity.trackPrimaryInfo = result.artist;
      activity.trackSecondaryInfo = result.album;
      activity.trackAdditionalInfo = result.genre;
    } else {
      activity.trackPrimaryInfo = "";
      activity.trackSecondaryInfo = "";
      activity.trackAdditionalInfo = "";
    }
    activity.trackExtraInfo = "";
    activity.trackDescription = item.description;
    // The fields are set and saved before showNotification and showDialog run.
    activity.savePreferences();
    activity.showTrackInfo = true;
    activity.showNotification();
    activity.showDialog(AudioplayerBase.DIALOG_TRACK_INFO);
  }

}
