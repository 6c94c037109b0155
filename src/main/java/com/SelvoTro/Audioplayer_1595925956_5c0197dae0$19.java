/*
 * Runs when track information can't be obtained for the current lookup: it removes the lookup
 * dialog and shows a long toast built from the unable_to_get_track_info string.
 */
package com.SelvoTro;

import android.widget.Toast;

final class Audioplayer_1595925956_5c0197dae0$19 implements Runnable {
    final /* synthetic */ Audioplayer_1595925956_5c0197dae0 activity;

    Audioplayer_1595925956_5c0197dae0$19(Audioplayer_1595925956_5c0197dae0 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(AudioplayerBase.DIALOG_LOOKUP);
        // Dialog 3 is closed before the message appears.
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
