/*
 * Forwards the outcome of loading one AudioItem to the owning activity. A result goes to
 * onTrackResolved together with the item, and an error message is stored in lastErrorMessage for
 * the two codes checked and dropped for any other.
 */
package com.SelvoTro;

final class AudioplayerActivity$16 implements Callbacks.Listener {

    final AudioplayerActivity owner;
    final AudioItem item;

    AudioplayerActivity$16(AudioplayerActivity owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void onResult(final LoadResult resultCode) {
        owner.onTrackResolved(item, resultCode);
    }

    @Override
    public void onError(final String message, final int resultCode) {
        // only these two error codes keep their message
        if (resultCode == AudioLoader.NOT_FOUND || resultCode == AudioLoader.OFFLINE) {
            owner.lastErrorMessage = message;
        }
    }

}
