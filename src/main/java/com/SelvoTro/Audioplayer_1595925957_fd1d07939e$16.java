/*
 * Callback for one AudioItem's load: a result goes to the outer object's onItemLoaded together
 * with the item, and errors are filtered by code.
 */
package com.SelvoTro;

final class Audioplayer_1595925957_fd1d07939e$16 implements Callbacks.Listener
{
	/**
	 * Kept so onItemLoaded learns which item a result belongs to.
	 */
	final AudioItem item;
	
	Audioplayer_1595925957_fd1d07939e$16(Audioplayer_1595925957_fd1d07939e outer, AudioItem item)
	{
		this.outer = outer;
		this.item = item;
	}
	
	@Override
	public final void onResult(LoadResult result) {
		outer.onItemLoaded(item, result);
	}
	
	@Override
	public final void onError(String message, int code) {
		// Only codes -3 and -1 update outer.lastErrorMessage. Every other code is ignored.
		if (code == AudioLoader.NOT_FOUND || code == AudioLoader.OFFLINE) {
			outer.lastErrorMessage = message;
		}
	}
	
	final Audioplayer_1595925957_fd1d07939e outer;
	
}
