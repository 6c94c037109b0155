package com.SelvoTro;

final class Audioplayer_1595925955_e8bfe21c65$17 implements DialogListener {

	final Audioplayer_1595925955_e8bfe21c65 this$0;
	final AudioItem val$item;

	Audioplayer_1595925955_e8bfe21c65$17(final Audioplayer_1595925955_e8bfe21c65 this$0,
			final AudioItem val$item) {
		this.this$0 = this$0;
		this.val$item = val$item;
	}

	@Override
	public final void onResult(DialogResult dialogResult) {

		// Dialog 3 and the progress callback are cleared before the track fields are filled in.
		// Dialog 2 is shown last.
		this$0.removeDialog(3);
		Audioplayer_1595925955_e8bfe21c65.cancelProgressCallback(this$0);
		this$0.trackTitle = val$item.title;
		if (dialogResult != null) {
			this$0.infoTitle = dialogResult.title;
			this$0.infoSubtitle = dialogResult.artist;
			this$0.infoDescription = dialogResult.album;
		} else
			this$0.infoTitle = this$0.infoSubtitle = this$0.infoDescription = "";
		this$0.infoNote = "";
		this$0.trackPath = val$item.path;
		Audioplayer_1595925955_e8bfe21c65.storeLocalizedTrackAndShowIt(this$0);
		// This is set only after storeLocalizedTrackAndShowIt has run with the new fields.
		this$0.trackInfoAvailable = true;
		Audioplayer_1595925955_e8bfe21c65.cancelLoadingLocalizedTrack(this$0);
		this$0.showDialog(2);
	}
}
