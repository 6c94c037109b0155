/*
 * Runnable that closes the owner's lookup dialog and shows a long toast saying track info could
 * not be obtained, using the owner as the toast's context.
 */
package com.SelvoTro;

import android.widget.Toast;

final class Audioplayer_1595925959_e2b671737d$19 implements Runnable {
    final Audioplayer_1595925959_e2b671737d owner;

    Audioplayer_1595925959_e2b671737d$19(Audioplayer_1595925959_e2b671737d owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        this.owner.removeDialog(AudioplayerBase.DIALOG_LOOKUP);
        Toast.makeText(this.owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
