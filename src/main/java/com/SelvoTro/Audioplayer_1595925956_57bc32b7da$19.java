/*
 * Runnable that closes the outer object's lookup dialog and tells the user, with a long toast,
 * that track info could not be fetched.
 */
package com.SelvoTro;

import android.widget.Toast;

final class Audioplayer_1595925956_57bc32b7da$19
    implements Runnable
{

    Audioplayer_1595925956_57bc32b7da$19(Audioplayer_1595925956_57bc32b7da audioplayer_1595925956_57bc32b7da)
    {
        outer = audioplayer_1595925956_57bc32b7da;
    }

    @Override
    public final void run()
    {
        outer.removeDialog(AudioplayerBase.DIALOG_LOOKUP);
        // Closes dialog 3.
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Audioplayer_1595925956_57bc32b7da outer;
}
