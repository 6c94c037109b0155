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
		player.removeDialog(3);
		AudioPlayerActivity.access$5300(player);
		// Unlike the dialog listener, access$5500 runs here before the track fields are set. Only
		// title and path carry values; the other fields are blanked.
		AudioPlayerActivity.access$5500(player);
		player.trackTitle = audioitem.title;
		player.trackArtist = "";
		player.trackAlbum = "";
		player.trackGenre = "";
		player.trackComment = "";
		player.trackPath = audioitem.path;
		AudioPlayerActivity.access$5100(player);
		player.showTrackInfo = true;
		player.showDialog(2);
	}
}
