/*
 * Listener bound to one activity and one audio item; it passes a load result to the activity and
 * keeps only certain error messages.
 */
package com.SelvoTro;

final class Audioplayer_1595925958_90101ec05b$16 implements Callbacks.Listener {
  final Audioplayer_1595925958_90101ec05b activity;
  final AudioItem item;

  Audioplayer_1595925958_90101ec05b$16(final Audioplayer_1595925958_90101ec05b activity, final AudioItem item) {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void onResult(final LoadResult loadResult) {
    activity.onItemLoaded(item, loadResult);
  }

  @Override
  public final void onError(final String message, final int code) {
    // Any other error code leaves trackInfoMessage as it was.
    if ((code == AudioLoader.NOT_FOUND) || (code == AudioLoader.OFFLINE)) {
      activity.trackInfoMessage = message;
    }
  }
}
