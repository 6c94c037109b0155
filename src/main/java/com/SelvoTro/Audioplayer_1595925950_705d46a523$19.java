/*
 * Closes the lookup dialog and shows a long toast saying the track info could not be got, leaving
 * the stored track fields unchanged.
 */
package com.SelvoTro;

import android.widget.Toast;

final class Audioplayer_1595925950_705d46a523$19 implements Runnable {
  final Audioplayer_1595925950_705d46a523 activity;
  
  Audioplayer_1595925950_705d46a523$19(Audioplayer_1595925950_705d46a523 activity) {
    this.activity = activity;
  }
  
  @Override
  public final void run() {
      activity.removeDialog(AudioplayerBase.DIALOG_LOOKUP);
      Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG)
        .show();
  }

}
