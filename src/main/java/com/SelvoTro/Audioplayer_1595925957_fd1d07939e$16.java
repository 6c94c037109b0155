package com.SelvoTro;

final class Audioplayer_1595925957_fd1d07939e$16 implements Callbacks.Listener
{
	final AudioItem item;
	
	Audioplayer_1595925957_fd1d07939e$16(Audioplayer_1595925957_fd1d07939e outer, AudioItem item)
	{
		this.outer = outer;
		this.item = item;
	}
	
	@Override
	public final void onResult(LoadResult result) {
		Audioplayer_1595925957_fd1d07939e.access$3300(outer, item, result);
	}
	
	@Override
	public final void onError(String tag, int id) {
		// Only ids -3 and -1 update outer.statusTag. Every other id is ignored.
		if (id == -3 || id == -1) {
			outer.statusTag = tag;
		}
	}
	
	final Audioplayer_1595925957_fd1d07939e outer;
	
}
