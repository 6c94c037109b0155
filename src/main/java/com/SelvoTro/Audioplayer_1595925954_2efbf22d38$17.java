/*
 * Dialog listener that, when the lookup dialog returns, closes it, resets the activity's track
 * state and fills the track info fields from the audio item and the lookup result before showing
 * the track info dialog. A null result leaves artist, album and genre as empty strings, and the
 * comment field is cleared in every case.
 */
package com.SelvoTro;

final class Audioplayer_1595925954_2efbf22d38$17 implements DialogListener {

	final Audioplayer_1595925954_2efbf22d38 activity;
	
	final AudioItem audioItem;

	Audioplayer_1595925954_2efbf22d38$17(Audioplayer_1595925954_2efbf22d38 audioplayer_1595925954_2efbf22d38, AudioItem audioItem1) {
		this.activity = audioplayer_1595925954_2efbf22d38;
		this.audioItem = audioItem1;
	}
	
	@Override
	public final void onResult(DialogResult result) {
		// The lookup dialog is removed first, so it is gone before the track info dialog is shown.
		this.activity.removeDialog(AudioplayerBase.DIALOG_LOOKUP);
		Audioplayer_1595925954_2efbf22d38.clearTrackState(this.activity);
		this.activity.infoTitle = audioItem.title;
		if (result != null) {
			this.activity.infoArtist = result.artist;
			this.activity.infoAlbum = result.album;
			this.activity.infoGenre = result.genre;
		} else {
			this.activity.infoArtist = "";
			this.activity.infoAlbum = "";
			this.activity.infoGenre = "";
		}
		this.activity.infoComment = "";
		this.activity.infoPath = audioItem.path;
		Audioplayer_1595925954_2efbf22d38.updateTrackView(this.activity);
		this.activity.infoAvailable = true;
		Audioplayer_1595925954_2efbf22d38.prepareDialog(this.activity);
		this.activity.showDialog(AudioplayerBase.DIALOG_TRACK_INFO);
	}
	
}
