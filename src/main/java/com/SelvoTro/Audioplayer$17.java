/*
 * Handles the lookup dialog's answer for one item. It closes the dialog and stops the lookup,
 * fills the activity's track info fields from the answer, and then opens the track-info dialog.
 */
package com.SelvoTro;

final class Audioplayer$17 implements DialogListener {
	final Audioplayer activity;
	final AudioItem item;

	Audioplayer$17(Audioplayer audioplayer, AudioItem audioItem) {
		activity = audioplayer;
		item = audioItem;
	}

	@Override
	public final void onResult(DialogResult dialogResult) {
		activity.removeDialog(AudioplayerBase.DIALOG_LOOKUP);
		activity.stopLookup();
		activity.trackInfoFile = item.path;
		// A null result still opens the dialog, with empty title, artist and album.
		if (dialogResult != null) {
			activity.trackInfoTitle = dialogResult.title;
			activity.trackInfoArtist = dialogResult.artist;
			activity.trackInfoAlbum = dialogResult.album;
		} else {
			activity.trackInfoTitle = "";
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
		}
		activity.trackInfoComment = "";
		activity.trackInfoDescription = item.description;
		activity.updateTrackInfo();
		// The ready flag is set after updateTrackInfo and before refresh, so refresh already sees
		// it as true.
		activity.trackInfoReady = true;
		activity.refresh();
		activity.showDialog(AudioplayerBase.DIALOG_TRACK_INFO);
	}
}
