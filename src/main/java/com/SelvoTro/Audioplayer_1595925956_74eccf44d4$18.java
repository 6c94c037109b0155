/*
 * Fallback Runnable for one AudioItem: it closes the lookup dialog and stops the timeout. It calls
 * refresh() before setting the now-playing fields from the item alone, with artist, album, genre
 * and comment blank, then marks track info ready and shows the track-info dialog.
 */
package com.SelvoTro;

final class Audioplayer_1595925956_74eccf44d4$18 implements Runnable
{
	final Audioplayer_1595925956_74eccf44d4 audioplayer;
	final AudioItem item;

	Audioplayer_1595925956_74eccf44d4$18(Audioplayer_1595925956_74eccf44d4 audioplayer, AudioItem item) {
		this.audioplayer = audioplayer;
		this.item = item;
	}

	@Override
	public final void run() {
		// Dialog 3 is shown while the track info loads
		audioplayer.removeDialog(AudioplayerBase.DIALOG_LOOKUP);

		audioplayer.cancelTrackInfoTimeout();

		audioplayer.refresh();

		audioplayer.nowPlayingTitle= item.title;
		audioplayer.nowPlayingArtist= "";
		audioplayer.nowPlayingAlbum= "";
		audioplayer.nowPlayingGenre= "";
		audioplayer.nowPlayingComment= "";
		audioplayer.nowPlayingDescription= item.description;

		audioplayer.updatePlayerStatusText();

		audioplayer.trackInfoReady = true;
		audioplayer.showDialog(AudioplayerBase.DIALOG_TRACK_INFO);
	}
}
