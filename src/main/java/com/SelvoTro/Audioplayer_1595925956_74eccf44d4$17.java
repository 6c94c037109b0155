/*
 * Handles the dialog result for one AudioItem at the end of a track-info lookup: it closes the
 * lookup dialog and stops the timeout. It then fills the player's now-playing fields from the item
 * and the result, refreshes, and shows the track-info dialog.
 */
package com.SelvoTro;

final class Audioplayer_1595925956_74eccf44d4$17
implements DialogListener
{
	final Audioplayer_1595925956_74eccf44d4 audioplayer;
	final AudioItem item;

	Audioplayer_1595925956_74eccf44d4$17(Audioplayer_1595925956_74eccf44d4 audioplayer, AudioItem item) {
		this.audioplayer = audioplayer;
		this.item = item;
	}

	@Override
	public final void onResult(DialogResult extraInfoResult) {
		// Dialog 3 is shown while the track info loads
		audioplayer.removeDialog(AudioplayerBase.DIALOG_LOOKUP);

		audioplayer.cancelTrackInfoTimeout();

		audioplayer.nowPlayingTitle= item.title;
		// A null result blanks artist, album and genre, so the fields set for an earlier track are
		// not kept.
		if (extraInfoResult != null) {
			audioplayer.nowPlayingArtist= extraInfoResult.artist;
			audioplayer.nowPlayingAlbum= extraInfoResult.album;
			audioplayer.nowPlayingGenre= extraInfoResult.genre;
		}
		else {
			audioplayer.nowPlayingArtist= "";
			audioplayer.nowPlayingAlbum= "";
			audioplayer.nowPlayingGenre= "";
		}
		audioplayer.nowPlayingComment= "";
		audioplayer.nowPlayingDescription= item.description;

		audioplayer.updatePlayerStatusText();

		// Here trackInfoReady is set before refresh() is called; the fallback runnable
		// calls it first.
		audioplayer.trackInfoReady = true;
		audioplayer.refresh();

		audioplayer.showDialog(AudioplayerBase.DIALOG_TRACK_INFO);
	}
}
