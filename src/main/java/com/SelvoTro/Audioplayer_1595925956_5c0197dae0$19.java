package com.SelvoTro;

import android.widget.Toast;

final class Audioplayer_1595925956_5c0197dae0$19 implements Runnable {
    final /* synthetic */ Audioplayer_1595925956_5c0197dae0 this$0;

    Audioplayer_1595925956_5c0197dae0$19(Audioplayer_1595925956_5c0197dae0 this$0) {
        this.this$0 = this$0;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        // 1 is Toast.LENGTH_LONG. Dialog 3 is closed before the message appears.
        Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
