package com.SelvoTro;

final class TrackInfoDialogListener implements DialogListener {
	final AudioplayerActivity owner;
	final AudioItem item;
	TrackInfoDialogListener(AudioplayerActivity _owner, AudioItem _item) {
		owner = _owner;
		item = _item;
	}
	/**
	 * The owner is reset before any field is filled, so the order matters. A null result leaves
	 * artist, album and genre as empty strings.
	 */
	@Override
	public final void onDialogResult(DialogResult result) {
		owner.removeDialog(3);
		owner.reset();
		owner.trackTitle = item.title;
		if (result != null) {
			owner.trackArtist = result.artist;
			owner.trackAlbum = result.album;
			owner.trackGenre = result.genre;
		}
		else {
			owner.trackArtist = "";
			owner.trackAlbum = "";
			owner.trackGenre = "";
		}
		owner.trackNote = "";
		owner.trackUrl = item.url;
		owner.populateTrackStorage();
		owner.ready = true;
		owner.setVolumeControlStream();
		owner.showDialog(2);
	}
}
