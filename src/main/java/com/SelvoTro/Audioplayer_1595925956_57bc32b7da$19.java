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
        outer.removeDialog(3);
        // Closes dialog 3; a duration of 1 is Toast.LENGTH_LONG.
        Toast.makeText(outer, R.string.unable_to_get_track_info, 1).show();
    }

    final Audioplayer_1595925956_57bc32b7da outer;
}
