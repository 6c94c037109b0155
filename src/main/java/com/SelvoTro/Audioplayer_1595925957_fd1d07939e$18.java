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
    	// The same steps as the dialog-result path, except that refresh() runs before the edit
    	// fields are filled, and only name and location are taken from the item.
    	outer.removeDialog(AudioplayerBase.DIALOG_LOOKUP);
		outer.stopLookup();
		outer.refresh();
 	   	outer.editName = item.title;
   		outer.editArtist = "";
   		outer.editAlbum = "";
   		outer.editGenre = "";
   		outer.editComment = "";
   		outer.editLocation = item.path;
		outer.updateTrackInfo();
		outer.editing = true;
		outer.showDialog(AudioplayerBase.DIALOG_TRACK_INFO);
	}  
	
	final Audioplayer_1595925957_fd1d07939e outer;
}
