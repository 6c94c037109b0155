package com.SelvoTro;

import android.widget.Toast;

final class Audioplayer_1595925955_2bab39c0d5$19
    implements Runnable
{

    final Audioplayer_1595925955_2bab39c0d5 player;

    Audioplayer_1595925955_2bab39c0d5$19(Audioplayer_1595925955_2bab39c0d5 audioplayer)
    {
        player = audioplayer;
    }

    @Override
    public final void run()
    {
        player.removeDialog(3);
        // Duration 1 equals Toast.LENGTH_LONG.
        Toast.makeText(player, R.string.unable_to_get_track_info, 1).show();
    }
}
