/*
 * Closes the activity's lookup dialog and tells the user, with a long toast, that track info could
 * not be obtained; no info fields change.
 */
package com.SelvoTro;

import android.widget.Toast;

final class Audioplayer_1595925952_d2149df8cf$19
  implements Runnable
{
  final Audioplayer_1595925952_d2149df8cf activity;

  Audioplayer_1595925952_d2149df8cf$19(Audioplayer_1595925952_d2149df8cf activity)
  {
    this.activity = activity;
  }

  @Override
  public final void run()
  {
    activity.removeDialog(AudioplayerBase.DIALOG_LOOKUP);
    // Dialog 3 is removed before the toast.
    Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
