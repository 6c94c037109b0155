package com.SelvoTro;

import android.widget.Toast;

final class Audioplayer_1595925955_e8bfe21c65$19 implements Runnable {

	final Audioplayer_1595925955_e8bfe21c65 this$0;

	Audioplayer_1595925955_e8bfe21c65$19(final Audioplayer_1595925955_e8bfe21c65 this$0) {
		this.this$0 = this$0;
	}

	@Override
	public final void run() {
		// Dialog 3 is removed first so it doesn't stay open behind the toast.
		this$0.removeDialog(3);
		// A duration of 1 equals Toast.LENGTH_LONG.
		Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
	}
}
