/*
 * Forwards a track load result, with its item, to the activity's onTrackLoaded, and on an error
 * stores the message for the not-found and offline codes only.
 */
package com.SelvoTro;

final class TrackLoadListener implements Callbacks.Listener {

    final Audioplayer_1595925953_3420aaffc0 activity;
    final AudioItem item;

    TrackLoadListener(Audioplayer_1595925953_3420aaffc0 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

	@Override
	public final void onResult(LoadResult loadResult) {
		activity.onTrackLoaded(item, loadResult);
	}
	
	@Override
	public final void onError(String message, int code) {
		// Only codes -3 and -1 record the message. Any other code leaves lastErrorMessage unchanged.
		switch (code) {
		// NOT_FOUND falls through to the OFFLINE label, so both store the message.
		case AudioLoader.NOT_FOUND:
		case AudioLoader.OFFLINE:
			activity.lastErrorMessage = message;
		}
	}
}
