/*
 * Plays one location at a time. Every start command first releases the current player; PLAY then
 * builds a new MediaPlayer that prepares asynchronously and starts itself when ready, and any
 * other action just stops the service. The service also stops itself when a track completes or
 * setup fails. The static playlist field is written by the managers' callbacks and is volatile, so
 * other threads see the latest one.
 */
package com.SelvoTro;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.IBinder;

import java.io.IOException;

/**
 * The app's playback service. The playlist managers hand it each playlist they load and each
 * playlist they expand; it keeps the last one as the playlist it plays. Started with PLAY, it
 * plays the given location with a MediaPlayer until the track ends or STOP comes.
 */
public class AudioService extends Service {
    static final String ACTION_PLAY = "com.SelvoTro.AudioService.action.PLAY";
    static final String ACTION_STOP = "com.SelvoTro.AudioService.action.STOP";
    static final String EXTRA_LOCATION = "com.SelvoTro.AudioService.extra.LOCATION";

    static volatile Playlist playlist;

    MediaPlayer player;

    static void onPlaylistLoaded(Playlist loaded) {
        playlist = loaded;
    }

    static void onPlaylistExpanded(Playlist expanded) {
        playlist = expanded;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Releasing first means a new PLAY always replaces the previous track, and a STOP always
        // silences it.
        stopPlayer();
        if (intent != null && ACTION_PLAY.equals(intent.getAction())) {
            String location = intent.getStringExtra(EXTRA_LOCATION);
            player = new MediaPlayer();
            try {
                // An android.resource location needs the Context overload to resolve; other
                // strings are passed directly as a path or URL.
                if (location.startsWith("android.resource:")) {
                    player.setDataSource(this, Uri.parse(location));
                } else {
                    player.setDataSource(location);
                }
                // start runs only after asynchronous preparation finishes, so onStartCommand
                // returns without blocking.
                player.setOnPreparedListener(MediaPlayer::start);
                player.setOnCompletionListener(mp -> stopSelf());
                player.prepareAsync();
            } catch (IOException | RuntimeException e) {
                stopPlayer();
                stopSelf();
            }
        } else {
            stopSelf();
        }
        // Not sticky, so the system does not restart the service on its own after the process is
        // killed.
        return START_NOT_STICKY;
    }

    private void stopPlayer() {
        if (player != null) {
            player.release();
            // Cleared after release, so later calls skip the released player.
            player = null;
        }
    }

    @Override
    public void onDestroy() {
        stopPlayer();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
