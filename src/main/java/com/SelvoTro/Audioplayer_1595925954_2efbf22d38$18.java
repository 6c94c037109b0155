/*
 * Fallback path that shows track info without any lookup data: it closes the lookup dialog, resets
 * track state and shows the track info dialog with only the title and path from the audio item,
 * leaving every other info field empty.
 */
package com.SelvoTro;

final class Audioplayer_1595925954_2efbf22d38$18 implements Runnable {

	final Audioplayer_1595925954_2efbf22d38 activity;
	
	final AudioItem audioItem;

	Audioplayer_1595925954_2efbf22d38$18(Audioplayer_1595925954_2efbf22d38 audioplayer_1595925954_2efbf22d38, AudioItem audioItem1) {
		this.activity = audioplayer_1595925954_2efbf22d38;
		this.audioItem = audioItem1;
	}
	
	@Override
	public final void run() {
		this.activity.removeDialog(AudioplayerBase.DIALOG_LOOKUP);
		Audioplayer_1595925954_2efbf22d38.clearTrackState(this.activity);
		// Unlike the dialog listener path, prepareDialog runs here before the info fields are
		// filled.
		Audioplayer_1595925954_2efbf22d38.prepareDialog(this.activity);
		this.activity.infoTitle = audioItem.title;
		this.activity.infoArtist = "";
		this.activity.infoAlbum = "";
		this.activity.infoGenre = "";
		this.activity.infoComment = "";
		this.activity.infoPath = audioItem.path;
		Audioplayer_1595925954_2efbf22d38.updateTrackView(this.activity);
		this.activity.infoAvailable = true;
		this.activity.showDialog(AudioplayerBase.DIALOG_TRACK_INFO);
	}
}
