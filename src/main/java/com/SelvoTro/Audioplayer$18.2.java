package com.SelvoTro;

/**
 * Fills track info with only the item's title and description, leaving the other fields empty,
 * then shows dialog 2.
 */
final class Audioplayer$18 implements Runnable {
	final Audioplayer owner;
	final AudioItem item;

	Audioplayer$18(final Audioplayer audioplayer, final AudioItem item) {
		owner = audioplayer;
		this.item = item;
	}

	@Override
	public final void run() {
		owner.removeDialog(3);
		Audioplayer.access$5300(owner);
		Audioplayer.access$5500(owner);
		owner.trackInfoTitle = item.title;
		owner.trackInfoAuthor = "";
		owner.trackInfoSource = "";
		owner.trackInfoLicense = "";
		owner.trackInfoNotes = "";
		owner.trackInfoDescription = item.description;
		Audioplayer.access$5100(owner);
		owner.trackInfoReady = true;
		owner.showDialog(2);
	}
}
