/*
 * Closes the lookup dialog and shows a long toast saying that track info could not be fetched.
 */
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
        player.removeDialog(AudioplayerBase.DIALOG_LOOKUP);
        Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
