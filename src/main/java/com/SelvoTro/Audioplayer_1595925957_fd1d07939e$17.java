package com.SelvoTro;

final class Audioplayer_1595925957_fd1d07939e$17 implements DialogListener {

	final Audioplayer_1595925957_fd1d07939e outer;
	final AudioItem item;

	Audioplayer_1595925957_fd1d07939e$17(Audioplayer_1595925957_fd1d07939e outer, AudioItem item){
		this.outer = outer;
		this.item = item;
	}
	
	@Override
	public final void onResult(DialogResult result) {
		outer.removeDialog(3);
		Audioplayer_1595925957_fd1d07939e.access$5300(outer);
		// Name and location always come from the item. A null result still opens dialog 2, with
		// artist, album and genre left blank.
		outer.editName = item.title;
		if(result != null)
		{
			outer.editArtist = result.artist;
			outer.editAlbum = result.album;
			outer.editGenre = result.genre;
		} else
		{
			outer.editArtist = "";
			outer.editAlbum = "";
			outer.editGenre = "";
		}
		outer.editComment = "";
		outer.editLocation = item.path;
		Audioplayer_1595925957_fd1d07939e.access$5100(outer);
		outer.editing = true;
		Audioplayer_1595925957_fd1d07939e.access$5500(outer);
		outer.showDialog(2);
	}
}
