/*
 * Ends a failed track-info lookup: closes the lookup dialog and shows a long toast.
 */
package com.SelvoTro;

import android.widget.Toast;

final class Audioplayer_1595925958_a63cd3143d$19 implements Runnable
{
	final Audioplayer_1595925958_a63cd3143d activity;
	
	Audioplayer_1595925958_a63cd3143d$19(Audioplayer_1595925958_a63cd3143d outerInst)
	{
		this.activity = outerInst;
	}
	
	@Override
	public final void run()
	{
		// removeDialog drops the managed dialog, so a later lookup builds it afresh.
		this.activity.removeDialog(AudioplayerBase.DIALOG_LOOKUP);
		Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
