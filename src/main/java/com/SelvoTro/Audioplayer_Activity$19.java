/*
 * Runnable that closes the lookup dialog and shows a long toast saying the track info could not be
 * obtained.
 */
package com.SelvoTro;

import android.widget.Toast;

final class Audioplayer_Activity$19 implements Runnable {
    
    final Audioplayer_Activity activity;
    
    Audioplayer_Activity$19(Audioplayer_Activity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void run() {
        activity.removeDialog(AudioplayerBase.DIALOG_LOOKUP);
        Toast.makeText (activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
