/*
 * Handles the result of the track lookup dialog for one audio item: it closes the lookup dialog,
 * stops the lookup, fills the activity's info fields and opens the track info dialog.
 */
package com.SelvoTro;

final class Audioplayer_1595925950_429ccb9b0f$17 implements DialogListener {

	final Audioplayer_1595925950_429ccb9b0f activity;

	final AudioItem audioItem;

	Audioplayer_1595925950_429ccb9b0f$17(Audioplayer_1595925950_429ccb9b0f audioplayer_1595925950_429ccb9b0f, AudioItem audioItem) {
		this.activity = audioplayer_1595925950_429ccb9b0f;
		this.audioItem = audioItem;
	}

	@Override
	public final void onResult(DialogResult dialogResult) {
		this.activity.removeDialog(AudioplayerBase.DIALOG_LOOKUP);
		this.activity.stopLookup();
		this.activity.infoTitle = this.audioItem.title;
		// A null result still opens the dialog, with title and path taken from the audio item and
		// artist, album and genre set to empty strings.
		if (dialogResult != null) {
			this.activity.infoArtist = dialogResult.artist;
			this.activity.infoAlbum = dialogResult.album;
			this.activity.infoGenre = dialogResult.genre;
		} else {
			this.activity.infoArtist = "";
			this.activity.infoAlbum = "";
			this.activity.infoGenre = "";
		}
		this.activity.infoComment = "";
		this.activity.infoPath = this.audioItem.path;
		this.activity.updateTrackInfo();
		this.activity.infoAvailable = true;
		// Unlike the Runnable without metadata, this calls refresh() only after the fields are
		// filled and infoAvailable is set.
		this.activity.refresh();
		this.activity.showDialog(AudioplayerBase.DIALOG_TRACK_INFO);
	}
}
