package com.SelvoTro;

final class Audioplayer_1595925954_2efbf22d38$17 implements DialogListener {

	final Audioplayer_1595925954_2efbf22d38 this$0;
	
	final AudioItem paramAudioItem;

	Audioplayer_1595925954_2efbf22d38$17(Audioplayer_1595925954_2efbf22d38 paramAudioplayer_1595925954_2efbf22d38, AudioItem paramAudioItem1) {
		this.this$0 = paramAudioplayer_1595925954_2efbf22d38;
		this.paramAudioItem = paramAudioItem1;
	}
	
	/**
	 * Fills the track info from the lookup result and shows dialog 2 after dismissing dialog 3. A
	 * null result leaves artist, album and genre empty rather than null.
	 */
	@Override
	public final void onResult(DialogResult result) {
		this.this$0.removeDialog(3);
		Audioplayer_1595925954_2efbf22d38.clearTrackState(this.this$0);
		this.this$0.infoTitle = paramAudioItem.title;
		if (result != null) {
			this.this$0.infoArtist = result.artist;
			this.this$0.infoAlbum = result.album;
			this.this$0.infoGenre = result.genre;
		} else {
			this.this$0.infoArtist = "";
			this.this$0.infoAlbum = "";
			this.this$0.infoGenre = "";
		}
		this.this$0.infoComment = "";
		this.this$0.infoPath = paramAudioItem.path;
		Audioplayer_1595925954_2efbf22d38.updateTrackView(this.this$0);
		this.this$0.infoAvailable = true;
		Audioplayer_1595925954_2efbf22d38.prepareDialog(this.this$0);
		this.this$0.showDialog(2);
	}
	
}
