/*
 * Runs when no lookup result is used: closes the lookup dialog, cancels the request and opens the
 * track-info dialog with only the item's title and description, every other field blank.
 */
package com.SelvoTro;

final class Audioplayer_1595925950_705d46a523$18 implements Runnable {
  final Audioplayer_1595925950_705d46a523 activity;
  final AudioItem item;
  
  Audioplayer_1595925950_705d46a523$18(Audioplayer_1595925950_705d46a523 activity, AudioItem item) {
    this.activity = activity;
    this.item = item;
  }
  
  @Override
  public final void run() {
	activity.removeDialog(AudioplayerBase.DIALOG_LOOKUP);
	activity.cancelGetTrackInfo();
	activity.showNotification();
	activity.trackTitle = item.title;
	activity.trackPrimaryInfo = "";
	activity.trackSecondaryInfo = "";
	activity.trackAdditionalInfo = "";
	activity.trackExtraInfo = "";
	activity.trackDescription = item.description;
	// The cleared fields are saved before the dialog opens.
	activity.savePreferences();
	activity.showTrackInfo = true;
	activity.showDialog(AudioplayerBase.DIALOG_TRACK_INFO);
  }

}
