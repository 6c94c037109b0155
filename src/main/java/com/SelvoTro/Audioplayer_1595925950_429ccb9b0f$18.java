/*
 * Shows track info for one audio item when no lookup metadata is available: it closes the lookup
 * dialog, stops the lookup and refreshes, then fills only title and path from the item, blanks the
 * other fields and opens the track info dialog.
 */
package com.SelvoTro;

final class Audioplayer_1595925950_429ccb9b0f$18 implements Runnable {

	final Audioplayer_1595925950_429ccb9b0f activity;

	final AudioItem audioItem;

	Audioplayer_1595925950_429ccb9b0f$18(Audioplayer_1595925950_429ccb9b0f audioplayer_1595925950_429ccb9b0f, AudioItem audioItem) {
		this.activity = audioplayer_1595925950_429ccb9b0f;
		this.audioItem = audioItem;
	}

	@Override
	public final void run() {
		this.activity.removeDialog(AudioplayerBase.DIALOG_LOOKUP);
		this.activity.stopLookup();
		this.activity.refresh();
		this.activity.infoTitle = this.audioItem.title;
		this.activity.infoArtist = "";
		this.activity.infoAlbum = "";
		this.activity.infoGenre = "";
		this.activity.infoComment = "";
		this.activity.infoPath = this.audioItem.path;
		this.activity.updateTrackInfo();
		this.activity.infoAvailable = true;
		this.activity.showDialog(AudioplayerBase.DIALOG_TRACK_INFO);
	}
}
