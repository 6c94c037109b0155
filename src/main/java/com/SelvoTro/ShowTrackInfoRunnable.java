package com.SelvoTro;

final class ShowTrackInfoRunnable implements Runnable {
	final AudioplayerActivity owner;
	final AudioItem item;
	ShowTrackInfoRunnable(AudioplayerActivity _owner, AudioItem _item) {
		owner = _owner;
		item = _item;
	}
	/**
	 * Fills only title and URL. The other fields are blanked, and ready is set before dialog 2 is
	 * shown.
	 */
	@Override
	public final void run() {
		owner.removeDialog(3);
		owner.reset();
		owner.setVolumeControlStream();
		owner.trackTitle = item.title;
		owner.trackArtist = "";
		owner.trackAlbum = "";
		owner.trackGenre = "";
		owner.trackNote = "";
		owner.trackUrl = item.url;
		owner.populateTrackStorage();
		owner.ready = true;
		owner.showDialog(2);
	}
}
