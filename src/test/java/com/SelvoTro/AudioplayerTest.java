package com.SelvoTro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.OutputStream;
import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class AudioplayerTest {
    static final String TONE_A = "android.resource://com.SelvoTro/raw/tone_a";

    private final Context context = RuntimeEnvironment.getApplication();
    private AndroidSystem system;
    private ActivityController<? extends AudioplayerBase> controller;

    @Before
    public void setUp() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        system = new AndroidSystem();
        system.bind(AudioCacheService.class);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.destroy();
        }
        system.shutdown();
    }

    /** Starts the screen and waits until it lists its tracks. */
    static <T extends AudioplayerBase> ActivityController<T> start(AndroidSystem system, Class<T> screen) {
        ActivityController<T> controller = Robolectric.buildActivity(screen).setup();
        RecyclerView list = controller.get().findViewById(R.id.tracks);
        system.await(() -> list.getAdapter().getItemCount() > 0);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return controller;
    }

    /** Chooses a listed track as the user does and runs what that starts. */
    static void choose(AndroidSystem system, AudioplayerBase screen, int position) {
        RecyclerView list = screen.findViewById(R.id.tracks);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        system.runStartedServices();
    }

    /** The track info dialog (2) once it shows. */
    static AlertDialog awaitTrackInfo(AndroidSystem system) {
        system.await(() -> trackInfo() != null);
        return trackInfo();
    }

    private static AlertDialog trackInfo() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        boolean shown = dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog) && dialog.isShowing();
        return shown ? (AlertDialog) dialog : null;
    }

    static String text(AlertDialog dialog) {
        return shadowOf(dialog).getTitle() + "\n" + shadowOf(dialog).getMessage();
    }

    private String playing() {
        AudioService service = system.service(AudioService.class.getName());
        assertTrue(service.player.isPlaying());
        return shadowOf(service.player).getDataSource().toString();
    }

    @Test
    public void expandsOnFirstStartLoadsOnTheNextAndPlaysATrackWithItsInfo() {
        controller = start(system, Audioplayer.class);
        assertTrue(system.started.stream().anyMatch(i -> PlaylistManager.ACTION_EXPAND.equals(i.getAction())));
        controller.destroy();
        system.started.clear();

        controller = start(system, Audioplayer.class);
        assertFalse(system.started.stream().anyMatch(i -> PlaylistManager.ACTION_EXPAND.equals(i.getAction())));
        assertEquals(3, controller.get().tracks.size());

        ShadowMediaMetadataRetriever.addMetadata(TONE_A, MediaMetadataRetriever.METADATA_KEY_TITLE, "Tone A");
        ShadowMediaMetadataRetriever.addMetadata(TONE_A, MediaMetadataRetriever.METADATA_KEY_ARTIST, "The Tones");
        choose(system, controller.get(), 0);
        AlertDialog info = awaitTrackInfo(system);

        assertEquals(DataSource.toDataSource(context, android.net.Uri.parse(TONE_A)).toString(), playing());
        assertEquals("Track 1\nTone A\nThe Tones\n\n\nThe first track\n" + TONE_A, text(info));
    }
}
