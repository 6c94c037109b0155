/*
 * Handles the lookup dialog's result by closing that dialog and stopping the lookup. It then
 * copies the metadata into the player and opens the track-info dialog.
 */
package com.SelvoTro;

final class AudioPlayerActivity$17 implements DialogListener {
	final AudioItem audioitem;
	final AudioPlayerActivity player;

	AudioPlayerActivity$17(AudioPlayerActivity player, AudioItem audioitem) {
		this.player = player;
		this.audioitem = audioitem;
	}

	@Override
	public void onResult(DialogResult dialogresult) {
		player.removeDialog(AudioplayerBase.DIALOG_LOOKUP);
		player.stopLookup();
		player.trackTitle = audioitem.title;
		// A null result still opens the track-info dialog, showing the item's title and path with
		// artist, album and genre blank.
		if (dialogresult != null) {
			player.trackArtist = dialogresult.artist;
			player.trackAlbum = dialogresult.album;
			player.trackGenre = dialogresult.genre;
		} else {
			player.trackArtist = "";
			player.trackAlbum = "";
			player.trackGenre = "";
		}
		player.trackComment = "";
		player.trackPath = audioitem.path;
		player.updateTrackInfo();
		player.showTrackInfo = true;
		player.refresh();
		player.showDialog(AudioplayerBase.DIALOG_TRACK_INFO);
	}
}
