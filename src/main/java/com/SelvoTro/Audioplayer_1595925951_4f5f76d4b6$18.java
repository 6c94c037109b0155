/*
 * Runnable that ends the lookup for one AudioItem and shows track info built from only the item's
 * title and path, other fields blank.
 */
package com.SelvoTro;

final class Audioplayer_1595925951_4f5f76d4b6$18 implements Runnable {
	final Audioplayer_1595925951_4f5f76d4b6 outer;
	final AudioItem item;

	Audioplayer_1595925951_4f5f76d4b6$18(Audioplayer_1595925951_4f5f76d4b6 outer, AudioItem item) {
		this.outer = outer;
		this.item = item;
	}

    @Override
    public final void run() {
    	outer.removeDialog(AudioplayerBase.DIALOG_LOOKUP);
        outer.stopLookup();
        
        outer.refresh();
        outer.infoTitle = item.title;
        outer.infoArtist = "";
        outer.infoAlbum = "";
        outer.infoGenre = "";
        outer.infoComment = "";
        outer.infoPath = item.path;
        outer.updateTrackInfo();
       
        // Marks info ready only after the fields are filled and updateTrackInfo has run.
        outer.infoReady = true;
        outer.showDialog(AudioplayerBase.DIALOG_TRACK_INFO);
    }
}
