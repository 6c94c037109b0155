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
        if (resultCode == -3 || resultCode == -1) {
            owner.lastErrorMessage = message;
        }
    }

}
