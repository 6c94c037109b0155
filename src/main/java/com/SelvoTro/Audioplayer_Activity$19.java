package com.SelvoTro;

import android.widget.Toast;

/**
 * Failure path: closes dialog 3 and shows a long toast. No track fields are set.
 */
final class Audioplayer_Activity$19 implements Runnable {
    
    final Audioplayer_Activity this$0;
    
    Audioplayer_Activity$19(Audioplayer_Activity activity) {
        super();
        this$0 = activity;
    }
    
    @Override
    public final void run() {
        this$0.removeDialog(3);
        Toast.makeText (this$0, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
