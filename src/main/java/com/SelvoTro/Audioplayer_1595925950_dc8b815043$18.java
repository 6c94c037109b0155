/*
 * Runnable that closes the lookup dialog and shows track info in which only the item's path is
 * filled in, as file name and location, and every text field is empty. It ends the loading state
 * before setting the fields, whereas the dialog callback does so afterwards.
 */
package com.SelvoTro;

final class Audioplayer_1595925950_dc8b815043$18 implements Runnable {
	Audioplayer_1595925950_dc8b815043$18(
			final Audioplayer_1595925950_dc8b815043 owner,
			final AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void run() {
		owner.removeDialog(AudioplayerBase.DIALOG_LOOKUP);
		Audioplayer_1595925950_dc8b815043.clearTrackFields(owner);
		Audioplayer_1595925950_dc8b815043.dismissLoadingState(owner);

		owner.infoFileName = item.path;
		owner.infoTitle = "";
		owner.infoArtist = "";
		owner.infoAlbum = "";
		owner.infoComment = "";
		owner.infoLocation = item.path;

		Audioplayer_1595925950_dc8b815043.refreshTrackViews(owner);

		owner.infoLoaded = true;
		owner.showDialog(AudioplayerBase.DIALOG_TRACK_INFO);
	}

	final Audioplayer_1595925950_dc8b815043 owner;
	final AudioItem item;
}
