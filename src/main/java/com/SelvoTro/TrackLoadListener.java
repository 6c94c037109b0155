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
	public final void onError(String pathname, int event) {
		// Only events -3 and -1 record the path. Any other event leaves trackPath unchanged.
		switch (event) {
		case -3:
		case -1:
			activity.trackPath = pathname;
		}
	}
}
