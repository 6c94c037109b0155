package com.SelvoTro;

final class TrackLoadListener implements TrackInfoLookup.Listener {
	final AudioplayerActivity owner;
	final AudioItem item;

	TrackLoadListener(AudioplayerActivity _owner, AudioItem _item) {
		owner = _owner;
		item = _item;
	}

	@Override
	public final void onResult(LoadResult result) {
		owner.onTrackInfoLoaded(item, result);
	}

	/**
	 * Only codes -3 and -1 record the message on the owner. Other failure codes are ignored.
	 */
	@Override
	public final void onFailure(String msg, int code) {
		if (code == -3) {
			owner.errorMessage = msg;
		}			
		else if (code == -1) {
			owner.errorMessage = msg;
		}
	}
}
