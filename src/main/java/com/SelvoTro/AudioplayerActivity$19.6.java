package com.SelvoTro;

import android.widget.Toast;

final class AudioplayerActivity$19
  implements Runnable
{
	final AudioplayerActivity this$0;

	AudioplayerActivity$19(AudioplayerActivity paramActivity)
	{
		this.this$0 = paramActivity;
	}

	@Override
	public final void run()
	{
		// Only dismisses dialog 3 and shows a long toast; no playback state changes.
		this.this$0.removeDialog(3);
		Toast.makeText(this.this$0, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
