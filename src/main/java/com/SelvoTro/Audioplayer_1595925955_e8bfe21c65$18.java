package com.SelvoTro;

final class Audioplayer_1595925955_e8bfe21c65$18 implements Runnable {

	final Audioplayer_1595925955_e8bfe21c65 this$0;
	final AudioItem val$item;

	Audioplayer_1595925955_e8bfe21c65$18(final Audioplayer_1595925955_e8bfe21c65 this$0,
			final AudioItem val$item) {
		this.this$0 = this$0;
		this.val$item = val$item;
	}

	@Override
	public final void run() {
		this$0.removeDialog(3);
		Audioplayer_1595925955_e8bfe21c65.cancelProgressCallback(this$0);
		Audioplayer_1595925955_e8bfe21c65.cancelLoadingLocalizedTrack(this$0);
		this$0.trackTitle = val$item.title;
		this$0.infoTitle = "";
		this$0.infoSubtitle = "";
		this$0.infoDescription = "";
		this$0.infoNote = "";
		this$0.trackPath = val$item.path;
		Audioplayer_1595925955_e8bfe21c65.storeLocalizedTrackAndShowIt(this$0);
		this$0.trackInfoAvailable = true;
		this$0.showDialog(2);
	}
}
