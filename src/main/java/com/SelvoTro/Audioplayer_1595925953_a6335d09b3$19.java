package com.SelvoTro;

import android.widget.Toast;

final class Audioplayer_1595925953_a6335d09b3$19
implements Runnable {
    final Audioplayer_1595925953_a6335d09b3 this$0;

    Audioplayer_1595925953_a6335d09b3$19(Audioplayer_1595925953_a6335d09b3 activity) {
        this.this$0 = activity;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        // Only dismisses dialog 3 and shows a toast; track fields stay unchanged. Duration 1 is
        // Toast.LENGTH_LONG.
        Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
