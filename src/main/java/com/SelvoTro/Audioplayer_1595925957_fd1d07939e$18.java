package com.SelvoTro;

final class Audioplayer_1595925957_fd1d07939e$18
	implements Runnable
{
	final AudioItem item;
	
	Audioplayer_1595925957_fd1d07939e$18(Audioplayer_1595925957_fd1d07939e outer, AudioItem item)
	{
		this.outer = outer;
		this.item = item;
	}
	
    @Override
    public final void run()
    {
    	// The same steps as the dialog-result path, except that access$5500 runs before the edit
    	// fields are filled, and only name and location are taken from the item.
    	outer.removeDialog(3);
		Audioplayer_1595925957_fd1d07939e.access$5300(outer);
		Audioplayer_1595925957_fd1d07939e.access$5500(outer);
 	   	outer.editName = item.title;
   		outer.editArtist = "";
   		outer.editAlbum = "";
   		outer.editGenre = "";
   		outer.editComment = "";
   		outer.editLocation = item.path;
		Audioplayer_1595925957_fd1d07939e.access$5100(outer);
		outer.editing = true;
		outer.showDialog(2);
	}  
	
	final Audioplayer_1595925957_fd1d07939e outer;
}
