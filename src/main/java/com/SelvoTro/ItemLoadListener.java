package com.SelvoTro;

	final class ItemLoadListener implements Callbacks.Listener {
		private final Audioplayer owner;
		private final AudioItem i;

		ItemLoadListener(Audioplayer owner, AudioItem i) {
			this.owner = owner;
			this.i = i;
		}

		@Override
		public final void onItemLoaded(LoadResult e) {
			owner.handleItemLoaded(i, e);
		}

		@Override
		public final void onLoadError(String message, int error) {
			// Only error codes -3 and -1 record the message; other errors are ignored.
			if (error == -3 || error == -1) {
				owner.loadErrorMessage = message;
			}
		}
	}
