package com.SelvoTro;

import android.widget.Toast;

final class Audioplayer_1595925952_d2149df8cf$19
  implements Runnable
{
  final Audioplayer_1595925952_d2149df8cf this_0;

  Audioplayer_1595925952_d2149df8cf$19(Audioplayer_1595925952_d2149df8cf activity)
  {
    this_0 = activity;
  }

  @Override
  public final void run()
  {
    this_0.removeDialog(3);
    // Dialog 3 is removed before the toast. The 1 is Toast.LENGTH_LONG.
    Toast.makeText(this.this_0, R.string.unable_to_get_track_info, 1).show();
  }
}
