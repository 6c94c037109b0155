/*
 * Closes the lookup dialog and shows a long toast saying track info could not be fetched, without
 * stopping the lookup or changing any info fields.
 */
package com.SelvoTro;

import android.widget.Toast;

final class Audioplayer_1595925949_3eeaca9cfb$19
  implements Runnable
{
  final Audioplayer_1595925949_3eeaca9cfb activity;

  Audioplayer_1595925949_3eeaca9cfb$19(Audioplayer_1595925949_3eeaca9cfb activity)
  {
    this.activity = activity;
  }

  @Override
  public final void run()
  {
    this.activity.removeDialog(AudioplayerBase.DIALOG_LOOKUP);
    Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
