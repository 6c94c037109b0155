/*
 * Closes the lookup dialog and loading indicator, then shows the track info dialog using only the
 * audio item's title and description, with the other info fields cleared.
 */
package com.SelvoTro;

final class ResetTrackRunnable implements Runnable {

	final Audioplayer_1595925953_3420aaffc0 activity;
	final AudioItem audioItem;

	ResetTrackRunnable(Audioplayer_1595925953_3420aaffc0 activity, AudioItem audioItem) {
		this.activity = activity;
		this.audioItem = audioItem;
	}
	
	@Override
	public final void run() {
		activity.removeDialog(AudioplayerBase.DIALOG_LOOKUP);
		activity.dismissLoading();
		activity.refresh();
        activity.infoTitle = audioItem.title;
        activity.infoArtist = "";
        activity.infoAlbum = "";
        activity.infoGenre = "";
        activity.infoComment = "";
        activity.infoDescription = audioItem.description;
        // Comes after all six info fields are set and before the dialog is shown.
        activity.updateTrackInfo();
        activity.showTrackInfo = true;
		activity.showDialog(AudioplayerBase.DIALOG_TRACK_INFO);
	}
}
