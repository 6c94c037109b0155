/*
 * Passes the outcome of loading one audio item to the player: a result goes to the player's
 * download handler along with the item, and an error may set the player's last error.
 */
package com.SelvoTro;

/**
 * Handles audio item loading outcome
 */
final class AudioItemDownloadListener implements Callbacks.Listener {
    final Audioplayer_1595925949_f5298b6d78 audioPlayer;
    final AudioItem item;

    AudioItemDownloadListener(Audioplayer_1595925949_f5298b6d78 audioplayer, AudioItem audioitem) {
        this.audioPlayer = audioplayer;
        this.item = audioitem;
    }

    @Override
    public final void onResult(LoadResult loadresult) {
        this.audioPlayer.handleDownloadResult(item, loadresult);
    }

    @Override
    public final void onError(String message, int errorCode) {
        // Only error codes -3 and -1 record the message
        if (errorCode == AudioLoader.NOT_FOUND || errorCode == AudioLoader.OFFLINE) {
            // Any other error code is dropped, so lastError keeps whatever it held before.
            this.audioPlayer.lastError = message;
        }
    }
}
