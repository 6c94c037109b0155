/*
 * Closes the lookup dialog and shows a long toast with the unable-to-get-track-info string. It
 * changes no info field and opens no track-info dialog.
 */
package com.SelvoTro;

import android.widget.Toast;

final class Audioplayer_1595925959_aaa45a40e9$19 implements Runnable {
    final Audioplayer_1595925959_aaa45a40e9 outer;

    Audioplayer_1595925959_aaa45a40e9$19(Audioplayer_1595925959_aaa45a40e9 outer) {
        this.outer = outer;
    }

    @Override
    public final void run() {
        outer.removeDialog(AudioplayerBase.DIALOG_LOOKUP);
        Toast.makeText(outer, R.string.unable_to_get_track_info,
                Toast.LENGTH_LONG).show();
    }
}
