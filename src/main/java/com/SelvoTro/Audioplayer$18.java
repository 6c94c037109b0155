/*
 * Closes the dialog and stops the lookup, then opens the track-info dialog for the item with blank
 * tag fields, keeping only its path and description.
 */
package com.SelvoTro;

final class Audioplayer$18 implements Runnable {
	final Audioplayer activity;
	final AudioItem item;

	Audioplayer$18(Audioplayer audioplayer, AudioItem audioItem) {
		activity = audioplayer;
		item = audioItem;
	}

	@Override
	public final void run() {
		activity.removeDialog(AudioplayerBase.DIALOG_LOOKUP);
		activity.stopLookup();
		// Unlike the dialog-result path, refresh runs before the fields are filled and before
		// trackInfoReady becomes true.
		activity.refresh();
		activity.trackInfoFile = item.path;
		activity.trackInfoTitle = "";
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoComment = "";
		activity.trackInfoDescription = item.description;
		activity.updateTrackInfo();
		activity.trackInfoReady = true;
		activity.showDialog(AudioplayerBase.DIALOG_TRACK_INFO);
	}
}
