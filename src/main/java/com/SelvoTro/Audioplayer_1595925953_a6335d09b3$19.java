package com.SelvoTro;

import android.widget.Toast;

final class Audioplayer_1595925953_a6335d09b3$19
implements Runnable {
    final Audioplayer_1595925953_a6335d09b3 activity;

    Audioplayer_1595925953_a6335d09b3$19(Audioplayer_1595925953_a6335d09b3 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(AudioplayerBase.DIALOG_LOOKUP);
        // Only dismisses dialog 3 and shows a toast; track fields stay unchanged.
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
