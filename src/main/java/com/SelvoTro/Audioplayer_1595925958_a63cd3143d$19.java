package com.SelvoTro;

import android.widget.Toast;

final class Audioplayer_1595925958_a63cd3143d$19 implements Runnable
{
	final Audioplayer_1595925958_a63cd3143d this$0;
	
	Audioplayer_1595925958_a63cd3143d$19(Audioplayer_1595925958_a63cd3143d outerInst)
	{
		this.this$0 = outerInst;
	}
	
	@Override
	public final void run()
	{
		this.this$0.removeDialog(3);
		// Duration 1 is Toast.LENGTH_LONG.
		Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
	}
}
