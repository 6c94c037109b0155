package com.SelvoTro;

final class AudioplayerActivity$16 implements Callbacks.Listener {
    final AudioplayerActivity player;
    final AudioItem item;

    AudioplayerActivity$16(AudioplayerActivity player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onTrackData(LoadResult result) {
        this.player.handleTrackData(this.item, result);
    }

    @Override
    public final void onError(String apiUrl, int message) {
        // Only codes -3 and -1 record the failing URL. Every other code is ignored here.
        if (message == -3 || message == -1) {
            this.player.failedApiUrl = apiUrl;
        }
    }
}
