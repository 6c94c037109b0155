package com.SelvoTro;

import android.widget.Toast;

	final class TrackInfoErrorRunnable  implements Runnable {
		private final Audioplayer owner;

		TrackInfoErrorRunnable(Audioplayer owner) {
			this.owner = owner;
		}

		@Override
		public final void run() {
			// Only dismisses dialog 3 and shows a toast; no info dialog follows.
			owner.removeDialog(3);
			Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
		}
	}
