/*
 * Lookup-failure callback: it closes the lookup dialog and shows a long toast with the
 * unable_to_get_track_info string, leaving the info fields unchanged.
 */
package com.SelvoTro;

import android.widget.Toast;

final class Audioplayer_1595925960_822bc1b8c6$19
  implements Runnable
{
  @Override
  public final void run()
  {
    activity.removeDialog(AudioplayerBase.DIALOG_LOOKUP);
    Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
  
  final Audioplayer_1595925960_822bc1b8c6 activity;
  Audioplayer_1595925960_822bc1b8c6$19(Audioplayer_1595925960_822bc1b8c6 activity)
  {
    this.activity = activity;
  }
}
