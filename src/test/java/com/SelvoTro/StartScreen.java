/*
 * Runs one player screen the way a user meets it and prints what it shows. The screen name and
 * track number come from system properties. The activity is started through AudioplayerTest with
 * AudioCacheService bound on AndroidSystem, then the test chooses a track. It then waits twice:
 * first for a location or a message, and then, only if a location was set, for a track-info dialog
 * or a toast.
 */
package com.SelvoTro;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * Starts a player screen as its users meet it and prints what it shows:
 * {@code mvn -q test -Dtest=StartScreen [-Dscreen=Audioplayer] [-Dtrack=1]}. Robolectric hosts
 * the app; {@link AndroidSystem} does the system's part (it runs each started service), and the
 * media player takes every location as one second of audio.
 */
@RunWith(RobolectricTestRunner.class)
public class StartScreen {

    @Test
    public void start() throws Exception {
        String screen = System.getProperty("screen", "Audioplayer");
        // The track number counts from 1, so the default 1 reaches choose as index 0; a
        // non-numeric value throws NumberFormatException.
        int track = Integer.parseInt(System.getProperty("track", "1"));
        // The player reports a duration of 1000 ms and a preparation delay of 0 for every data
        // source.
        ShadowMediaPlayer.setMediaInfoProvider(
                (DataSource source) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        AndroidSystem system = new AndroidSystem();
        system.bind(AudioCacheService.class);

        @SuppressWarnings("unchecked")
        Class<? extends AudioplayerBase> type =
                (Class<? extends AudioplayerBase>) Class.forName("com.SelvoTro." + screen);
        AudioplayerBase activity = AudioplayerTest.start(system, type).get();

        System.out.println("Screen: " + ((TextView) activity.findViewById(R.id.screen_title)).getText());
        for (int i = 0; i < activity.tracks.size(); i++) {
            System.out.println("  " + (i + 1) + ". " + activity.tracks.get(i).title);
        }
        System.out.println("Choosing track " + track);
        AudioplayerTest.choose(system, activity, track - 1);
        // The wait ends once a location is set or the message view holds non-empty text.
        system.await(() -> activity.currentLocation != null
                || !((TextView) activity.findViewById(R.id.message)).getText().toString().isEmpty());
        System.out.println(((TextView) activity.findViewById(R.id.current_track)).getText());
        System.out.println(((TextView) activity.findViewById(R.id.message)).getText());
        // With no location, the printed message is the only outcome, so there is no dialog or
        // toast to wait for.
        if (activity.currentLocation == null) {
            return;
        }
        // Whichever of the two appears is printed, and the dialog is checked first.
        system.await(() -> AudioplayerTest.trackInfo() != null || ShadowToast.getTextOfLatestToast() != null);
        System.out.println("Plays: " + activity.currentLocation);
        if (AudioplayerTest.trackInfo() != null) {
            System.out.println("Track info dialog: " + AudioplayerTest.text(AudioplayerTest.trackInfo()));
        } else {
            System.out.println(ShadowToast.getTextOfLatestToast());
        }
    }
}
