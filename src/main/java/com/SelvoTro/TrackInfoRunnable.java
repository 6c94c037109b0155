package com.SelvoTro;

	final class TrackInfoRunnable implements Runnable {
		private final Audioplayer owner;
		private final AudioItem item;
		
		TrackInfoRunnable(Audioplayer owner, AudioItem item) {
			this.owner = owner;
			this.item = item;
		}
		@Override
		public final void run() {
			// This is the fallback with no lookup result: only the title and url are filled, and
			// the other fields are cleared.
			owner.removeDialog(3);
			owner.stopTrackInfoLookup();
			owner.reinitializeUIControls();
			owner.infoTitle = item.title;
			owner.infoArtist = "";
			owner.infoAlbum = "";
			owner.infoTrack = "";
			owner.infoPictureUri = "";
			owner.infoUrl = item.url;
			owner.applyTrackInfo();
			owner.infoDialogPending = true;
			owner.showDialog(2);
		}
}
