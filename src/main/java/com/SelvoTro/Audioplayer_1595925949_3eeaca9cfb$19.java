package com.SelvoTro;

import android.widget.Toast;

final class Audioplayer_1595925949_3eeaca9cfb$19
  implements Runnable
{
  final Audioplayer_1595925949_3eeaca9cfb this$0;

  Audioplayer_1595925949_3eeaca9cfb$19(Audioplayer_1595925949_3eeaca9cfb paramActivity)
  {
    this.this$0 = paramActivity;
  }

  @Override
  public final void run()
  {
    this.this$0.removeDialog(3);
    // Shown after dialog 3 is dismissed, for the long Toast duration (1).
    Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
  }
}
