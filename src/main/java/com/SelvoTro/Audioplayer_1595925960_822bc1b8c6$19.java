package com.SelvoTro;

import android.widget.Toast;

final class Audioplayer_1595925960_822bc1b8c6$19
  implements Runnable
{
  @Override
  public final void run()
  {
    activity.removeDialog(3);
    // Duration 1 is Toast.LENGTH_LONG.
    Toast.makeText(activity, R.string.unable_to_get_track_info, 1).show();
  }
  
  final Audioplayer_1595925960_822bc1b8c6 activity;
  Audioplayer_1595925960_822bc1b8c6$19(Audioplayer_1595925960_822bc1b8c6 activity)
  {
    this.activity = activity;
  }
}
