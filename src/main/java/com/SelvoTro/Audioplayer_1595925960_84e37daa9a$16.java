/*
 * Passes each track load result to the activity's handleTrackLoaded along with the item it was
 * built for, and keeps only not-found or offline error messages in the activity's errorMessage.
 */
package com.SelvoTro;

final class Audioplayer_1595925960_84e37daa9a$16 implements Callbacks.Listener {
	final Audioplayer_1595925960_84e37daa9a activity;
	final AudioItem item;

	Audioplayer_1595925960_84e37daa9a$16(Audioplayer_1595925960_84e37daa9a audioTracksListActivity,
			AudioItem item) {
		this.activity = audioTracksListActivity;
		this.item = item;
	}

	@Override
	public final void onResult(LoadResult result) {
		activity.handleTrackLoaded(item, result);
	}

	/** Sets the error message for the error codes -3 and -1 */
	@Override
	public final void onError(String message, int code) {
		// Any other error code leaves errorMessage unchanged.
		if ((code == AudioLoader.NOT_FOUND) || (code == AudioLoader.OFFLINE)) {
			activity.errorMessage = message;
		}				
	}
}
