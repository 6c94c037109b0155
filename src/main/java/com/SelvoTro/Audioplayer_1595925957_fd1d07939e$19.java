/*
 * Closes the lookup dialog and shows a long toast saying the track info could not be got; unlike
 * the other lookup callbacks, it neither stops the lookup nor opens the track-info dialog.
 */
package com.SelvoTro;

import android.widget.Toast;

final class Audioplayer_1595925957_fd1d07939e$19
	implements Runnable
{
	Audioplayer_1595925957_fd1d07939e$19(Audioplayer_1595925957_fd1d07939e outer){
		this.outer = outer;
	}
	
	@Override
	public final void run()
	{
		outer.removeDialog(AudioplayerBase.DIALOG_LOOKUP);
		Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
	
	final Audioplayer_1595925957_fd1d07939e outer;
	

}
