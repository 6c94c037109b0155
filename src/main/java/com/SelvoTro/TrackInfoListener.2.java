package com.SelvoTro;

	final class TrackInfoListener implements DialogListener {
		private final Audioplayer owner;
		private final AudioItem item;

		TrackInfoListener(Audioplayer owner, AudioItem item) {
			this.owner = owner;
			this.item = item;
		}

		@Override
		public final void onInfoResult(final DialogResult dlgResult) {
			// Dialog 3 is dismissed and the lookup stopped before info dialog 2 is shown.
			owner.removeDialog(3);
			owner.stopTrackInfoLookup();
			owner.infoTitle = item.title;
			// Without a result the fields are cleared, so values from an earlier track are not
			// shown.
			if(dlgResult != null) {
				owner.infoArtist = dlgResult.artist;
				owner.infoAlbum = dlgResult.album;
				owner.infoTrack = dlgResult.track;
			}
			else {
				owner.infoArtist = "";
				owner.infoAlbum = "";
				owner.infoTrack = "";
			}
			owner.infoPictureUri = "";
			owner.infoUrl = item.url;

			owner.applyTrackInfo();
			owner.infoDialogPending = true;
			owner.reinitializeUIControls();
			owner.showDialog(2);
		}
	}
