/*
 * Listener bound to one activity and one audio item: a load result goes to the activity's
 * handleLoadResult together with that item, and an error message is stored on the activity only
 * for the NOT_FOUND and OFFLINE codes.
 */
package com.SelvoTro;

final class Audioplayer_1595925954_2efbf22d38$16 implements Callbacks.Listener {
	
	final Audioplayer_1595925954_2efbf22d38 activity;
	
	final AudioItem audioItem;
	
	Audioplayer_1595925954_2efbf22d38$16(Audioplayer_1595925954_2efbf22d38 audioplayer_1595925954_2efbf22d38, AudioItem audioItem1) {
		this.activity = audioplayer_1595925954_2efbf22d38;
		this.audioItem = audioItem1;
	}
	
	@Override
	public final void onResult(LoadResult result) {
		Audioplayer_1595925954_2efbf22d38.handleLoadResult(this.activity, audioItem, result);
	}
	
	@Override
	public final void onError(String message, int code) {
		// Other codes are dropped, which leaves any earlier lastErrorMessage in place.
		if (code == AudioLoader.NOT_FOUND || 
				code == AudioLoader.OFFLINE) {
			this.activity.lastErrorMessage = message;
		}
	}
	
}
