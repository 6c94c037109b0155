/*
 * Load-callback listener for one item. A result goes to the activity's onItemLoaded, and an error
 * message is stored only for NOT_FOUND or OFFLINE.
 */
package com.SelvoTro;

final class Audioplayer_1595925960_822bc1b8c6$16
  implements Callbacks.Listener
{
  @Override
  public final void onResult(LoadResult result)
  {
    activity.onItemLoaded(item, result);
  }
  @Override
  public final void onError(String message, int status)
  {
    // Other statuses fall outside both cases and leave errorMessage as it was.
    switch (status)
    {
    case AudioLoader.NOT_FOUND: 
    case AudioLoader.OFFLINE: 
      activity.errorMessage = message;
    }
  }
  
  final Audioplayer_1595925960_822bc1b8c6 activity; final AudioItem item;
  Audioplayer_1595925960_822bc1b8c6$16(Audioplayer_1595925960_822bc1b8c6 activity, AudioItem item)
  {
    this.activity = activity;this.item = item;
  }
}
