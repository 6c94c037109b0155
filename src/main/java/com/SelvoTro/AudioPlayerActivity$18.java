package com.SelvoTro;

final class AudioPlayerActivity$18 implements Runnable {
	final AudioItem audioitem;
	final AudioPlayerActivity player;
		
	AudioPlayerActivity$18(AudioPlayerActivity player, AudioItem audioitem) {
		this.player = player;
		this.audioitem = audioitem;
	}

	@Override
	public void run() {
		player.removeDialog(AudioplayerBase.DIALOG_LOOKUP);
		player.stopLookup();
		// Unlike the dialog listener, refresh() runs here before the track fields are set. Only
		// title and path carry values; the other fields are blanked.
		player.refresh();
		player.trackTitle = audioitem.title;
		player.trackArtist = "";
		player.trackAlbum = "";
		player.trackGenre = "";
		player.trackComment = "";
		player.trackPath = audioitem.path;
		player.updateTrackInfo();
		player.showTrackInfo = true;
		player.showDialog(AudioplayerBase.DIALOG_TRACK_INFO);
	}
}
