/*
 * Callback bound to one AudioItem: a successful result is handed, with that item, to the player's
 * loadPlaylistTrackInfoResult, while an error only updates the player's lastErrorMessage for the
 * two AudioLoader codes tested.
 */
package com.SelvoTro;

final class Audioplayer_1595925956_74eccf44d4$16
implements Callbacks.Listener
{
	final Audioplayer_1595925956_74eccf44d4 audioplayer;
	final AudioItem item;

	Audioplayer_1595925956_74eccf44d4$16(Audioplayer_1595925956_74eccf44d4 audioplayer, AudioItem item) {
		this.audioplayer = audioplayer;
		this.item = item;
	}

	@Override
	public final void onResult(final LoadResult result) {
		audioplayer.loadPlaylistTrackInfoResult(item, result);
	}

	@Override
	public final void onError(String message, int code) {
		// Only codes -3 and -1 record the message; any other code keeps the previous
		// value.
		if (code == AudioLoader.NOT_FOUND
				|| code == AudioLoader.OFFLINE) {
			audioplayer.lastErrorMessage = message;
		}
	}
}
