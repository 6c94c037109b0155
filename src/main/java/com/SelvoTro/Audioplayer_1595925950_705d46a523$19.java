package com.SelvoTro;

import android.widget.Toast;

final class Audioplayer_1595925950_705d46a523$19 implements Runnable {
  final Audioplayer_1595925950_705d46a523 this$0;
  
  Audioplayer_1595925950_705d46a523$19(Audioplayer_1595925950_705d46a523 activity) {
    this$0 = activity;
  }
  
  @Override
  public final void run() {
      this$0.removeDialog(3);
      // A duration of 1 equals Toast.LENGTH_LONG.
      Toast.makeText(this$0, R.string.unable_to_get_track_info, 1)
        .show();
  }

}
