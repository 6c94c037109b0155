/*
 * Closes the lookup dialog and shows a long toast with the unable_to_get_track_info string,
 * leaving the activity's track fields unchanged.
 */
package com.SelvoTro;

import android.widget.Toast;

final class Audioplayer_1595925958_90101ec05b$19 implements Runnable {
  final Audioplayer_1595925958_90101ec05b activity;

  Audioplayer_1595925958_90101ec05b$19(final Audioplayer_1595925958_90101ec05b activity) {
    this.activity = activity;
  }

  @Override
  public final void run() {
    activity.removeDialog(AudioplayerBase.DIALOG_LOOKUP);
    Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
