package com.SelvoTro;

import android.widget.Toast;

final class Audioplayer_1595925954_ad46c43366$19 implements Runnable {
    final Audioplayer_1595925954_ad46c43366 this$0;

    Audioplayer_1595925954_ad46c43366$19(Audioplayer_1595925954_ad46c43366 audioplayer_1595925954_ad46c43366) {
        this$0 = audioplayer_1595925954_ad46c43366;
    }

    @Override
    public final void run() {
        this$0.removeDialog(3);
        Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
