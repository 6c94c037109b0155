package com.SelvoTro;

import android.widget.Toast;

final class Audioplayer_1595925954_2efbf22d38$19 implements Runnable {

	final Audioplayer_1595925954_2efbf22d38 this$0;

	Audioplayer_1595925954_2efbf22d38$19(Audioplayer_1595925954_2efbf22d38 paramAudioplayer_1595925954_2efbf22d38) {
		this.this$0 = paramAudioplayer_1595925954_2efbf22d38;
	}
	
	@Override
	public final void run() {
		this.this$0.removeDialog(3);
		Toast.makeText(this.this$0,
				R.string.unable_to_get_track_info,
				Toast.LENGTH_LONG).show();
	}
}
