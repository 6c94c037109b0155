/*
 * Runnable that closes the lookup dialog and tells the user, by a long toast, that track info
 * could not be obtained.
 */
package com.SelvoTro;

import android.widget.Toast;

final class Audioplayer_1595925959_cc0c7146dd$19 implements Runnable {
    final Audioplayer_1595925959_cc0c7146dd outer;

    Audioplayer_1595925959_cc0c7146dd$19(Audioplayer_1595925959_cc0c7146dd activity) {
        outer = activity;
    }

    @Override
    public final void run() {
        outer.removeDialog(AudioplayerBase.DIALOG_LOOKUP);
        Toast.makeText(outer, R.string.unable_to_get_track_info,
                Toast.LENGTH_LONG).show();
    }
}
