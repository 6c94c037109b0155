/*
 * Runnable that closes the lookup dialog and shows a long toast saying that track information
 * could not be found.
 */
package com.SelvoTro;

import android.widget.Toast;

final class Audioplayer_1595925954_ad46c43366$19 implements Runnable {
    final Audioplayer_1595925954_ad46c43366 activity;

    Audioplayer_1595925954_ad46c43366$19(Audioplayer_1595925954_ad46c43366 audioplayer_1595925954_ad46c43366) {
        activity = audioplayer_1595925954_ad46c43366;
    }

    @Override
    public final void run() {
        activity.removeDialog(AudioplayerBase.DIALOG_LOOKUP);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
