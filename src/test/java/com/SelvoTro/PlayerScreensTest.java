/*
 * Runs the track info flow over every activity in the manifest that extends AudioplayerBase, using
 * AudioplayerTest's helpers with one shared AndroidSystem. For each screen it first expects a
 * dialog with the registered title and artist and no toast. It then makes the metadata lookup for
 * the same track throw and expects the unable_to_get_track_info toast. The number of screens
 * visited must equal SCREENS, so adding or removing a player screen in the manifest fails the test
 * until the constant matches.
 */
package com.SelvoTro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/**
 * The track info job of every player screen in the manifest, each through its own listener
 * classes and fields.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerScreensTest {
    /**
     * Number of AudioplayerBase activities the manifest is expected to declare.
     */
    static final int SCREENS = 33;

    @Test
    public void everyScreenShowsTrackInfoAndToastsAFailedLookup() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        AndroidSystem system = new AndroidSystem();
        system.bind(AudioCacheService.class);
        int screens = 0;
        // GET_ACTIVITIES fills the activities array from the manifest. Each entry's name is loaded
        // as a class to test whether it is a player screen.
        for (ActivityInfo activity : context.getPackageManager().getPackageInfo(
                context.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
            Class<?> type = Class.forName(activity.name);
            if (!AudioplayerBase.class.isAssignableFrom(type)) {
                continue;
            }
            screens++;
            // Clears the metadata, exceptions and toasts left by the previous screen, so each
            // screen is judged on its own.
            ShadowMediaMetadataRetriever.reset();
            ShadowToast.reset();
            @SuppressWarnings("unchecked")
            ActivityController<? extends AudioplayerBase> controller =
                    AudioplayerTest.start(system, (Class<? extends AudioplayerBase>) type);
            String location = AudioplayerTest.TONE_A;
            ShadowMediaMetadataRetriever.addMetadata(location, MediaMetadataRetriever.METADATA_KEY_TITLE, "Track 1");
            ShadowMediaMetadataRetriever.addMetadata(location, MediaMetadataRetriever.METADATA_KEY_ARTIST, "The Tones");
            AudioplayerTest.choose(system, controller.get(), 0);
            String info = AudioplayerTest.text(AudioplayerTest.awaitTrackInfo(system));
            // The screen's type and the dialog text go into the failure message, so a failure
            // names the screen.
            assertTrue(type + ": " + info, info.contains("Track 1") && info.contains("The Tones"));
            assertNull(ShadowToast.getTextOfLatestToast());

            // The same location now throws on lookup. Choosing it again must end in the toast,
            // which is awaited because the lookup runs asynchronously.
            ShadowMediaMetadataRetriever.addException(
                    org.robolectric.shadows.util.DataSource.toDataSource(location), new IllegalArgumentException());
            AudioplayerTest.choose(system, controller.get(), 0);
            system.await(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(type.getName(), context.getString(R.string.unable_to_get_track_info),
                    ShadowToast.getTextOfLatestToast());
            // Each screen is destroyed before the next is built. The shared system is shut down
            // only after the loop.
            controller.destroy();
        }
        system.shutdown();
        assertEquals(SCREENS, screens);
    }
}
