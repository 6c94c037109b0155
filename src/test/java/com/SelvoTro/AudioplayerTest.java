/*
 * Drives the player screens under Robolectric with an AndroidSystem that runs their bound and
 * started services, and checks playlist expansion, playback and the track info dialog. setUp gives
 * every ShadowMediaPlayer source media info and binds AudioCacheService before any screen exists.
 * tearDown destroys the last screen before it shuts the system down. The static helpers start,
 * choose, awaitTrackInfo, trackInfo and text are shared with PlayerScreensTest, which runs them
 * over every screen. Each test starts a screen, picks list positions the way a tap would, and then
 * waits through system.await for the asynchronous result before it asserts on the dialog, the
 * message view or the player's source.
 */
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
import android.support.v7.preference.PreferenceManager;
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
    /**
     * Location of the first listed track. Metadata and exceptions for it are registered with
     * ShadowMediaMetadataRetriever under exactly this string.
     */
    static final String TONE_A = "android.resource://com.SelvoTro/raw/tone_a";

    private final Context context = RuntimeEnvironment.getApplication();
    private AndroidSystem system;
    /**
     * Held in a field so tearDown can destroy whichever screen a test leaves open, including after
     * a failed assertion.
     */
    private ActivityController<? extends AudioplayerBase> controller;

    @Before
    public void setUp() {
        // ShadowMediaPlayer needs media info for each data source it is given. Here every source
        // gets a duration of 1000 ms and a preparation delay of 0.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        system = new AndroidSystem();
        // Bound before any screen is built, because the screens use audioCache.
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
        // setup runs create, start, resume and visible. Filling the list happens asynchronously
        // after that, which is why the next line awaits a non-empty adapter instead of asserting
        // at once.
        ActivityController<T> controller = Robolectric.buildActivity(screen).setup();
        RecyclerView list = controller.get().findViewById(R.id.tracks);
        system.await(() -> list.getAdapter().getItemCount() > 0);
        // The list is measured and laid out here at 1080 by 1920 px, so that
        // findViewHolderForAdapterPosition in choose has view holders to return.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return controller;
    }

    /** Closes the track info dialog, chooses a listed track as the user does and runs what that starts. */
    static void choose(AndroidSystem system, AudioplayerBase screen, int position) {
        // A dialog still showing from an earlier choice would make awaitTrackInfo return at once,
        // before the new track's info appears. That is why it is dismissed first.
        if (trackInfo() != null) {
            trackInfo().dismiss();
        }
        RecyclerView list = screen.findViewById(R.id.tracks);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // The click only starts service intents. Running them here is what reaches the player, so
        // playing() can be checked right after.
        system.runStartedServices();
    }

    /** The track info dialog (2) once it shows. */
    static AlertDialog awaitTrackInfo(AndroidSystem system) {
        system.await(() -> trackInfo() != null);
        return trackInfo();
    }

    /** The track info dialog (2) while it shows, else null. */
    static AlertDialog trackInfo() {
        // The latest dialog can be one that was already dismissed, and isShowing separates that
        // case to give null. ProgressDialog extends AlertDialog, so it is excluded explicitly to
        // skip any progress dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        boolean shown = dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog) && dialog.isShowing();
        return shown ? (AlertDialog) dialog : null;
    }

    /** The title and message that the dialog shows. */
    static String text(AlertDialog dialog) {
        // The title view's id is internal to the platform, so it is looked up by the name
        // alertTitle in the android package. The result is the title, a newline, then the message,
        // which is the shape the tests compare against.
        int title = dialog.getContext().getResources().getIdentifier("alertTitle", "id", "android");
        return ((TextView) dialog.findViewById(title)).getText() + "\n"
                + ((TextView) dialog.findViewById(android.R.id.message)).getText();
    }

    /**
     * Asserts first that the player is actually playing. Only then does it return the source the
     * shadow recorded, which the tests compare with DataSource.toDataSource of the expected
     * location.
     */
    private DataSource playing() {
        AudioService service = system.service(AudioService.class.getName());
        assertTrue(service.player.isPlaying());
        return shadowOf(service.player).getDataSource();
    }

    /**
     * The first start finds no saved playlist and sends ACTION_EXPAND. The second start loads the
     * saved playlist of three tracks without expanding again. The dialog for track 0 shows the
     * list title, the metadata title and artist, blank lines for empty metadata, then the
     * description and the location.
     */
    @Test
    public void expandsOnFirstStartLoadsOnTheNextAndPlaysATrackWithItsInfo() {
        controller = start(system, Audioplayer.class);
        assertTrue(system.started.stream().anyMatch(i -> PlaylistManager.ACTION_EXPAND.equals(i.getAction())));
        controller.destroy();
        // Cleared so the second start is judged only on the intents it sends itself.
        system.started.clear();

        controller = start(system, Audioplayer.class);
        assertFalse(system.started.stream().anyMatch(i -> PlaylistManager.ACTION_EXPAND.equals(i.getAction())));
        assertEquals(3, controller.get().tracks.size());

        // Registered before choose, because the metadata lookup happens once the track is chosen.
        ShadowMediaMetadataRetriever.addMetadata(TONE_A, MediaMetadataRetriever.METADATA_KEY_TITLE, "Tone A");
        ShadowMediaMetadataRetriever.addMetadata(TONE_A, MediaMetadataRetriever.METADATA_KEY_ARTIST, "The Tones");
        choose(system, controller.get(), 0);
        AlertDialog info = awaitTrackInfo(system);

        assertEquals(DataSource.toDataSource(context, android.net.Uri.parse(TONE_A)), playing());
        assertEquals("Track 1\nTone A\nThe Tones\n\n\nThe first track\n" + TONE_A, text(info));
    }

    /**
     * With no registered metadata the dialog keeps the track's own title and description and
     * leaves the metadata lines blank. For the stream, the lookup throws, yet the dialog still
     * shows, no toast appears and the stream plays.
     */
    @Test
    public void aTrackWithoutMetadataOrAStreamShowsItsTitleAndBlanks() {
        controller = start(system, Audioplayer.class);
        choose(system, controller.get(), 0);
        assertEquals("Track 1\n\n\n\n\nThe first track\n" + TONE_A, text(awaitTrackInfo(system)));

        // location turns the third track into the string the retriever is keyed on. Its value,
        // "stream", also ends the expected dialog text.
        String stream = AudioLoader.location(context, controller.get().tracks.get(2));
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(stream), new IllegalArgumentException());
        choose(system, controller.get(), 2);
        assertEquals("Live stream\n\n\n\n\nA live stream\nstream", text(awaitTrackInfo(system)));
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(DataSource.toDataSource(stream), playing());
    }

    @Test
    public void anOfflineOrMissingTrackShowsTheKeptMessageAndDoesNotPlay() {
        controller = start(system, Audioplayer.class);
        Audioplayer screen = (Audioplayer) controller.get();
        TextView message = screen.findViewById(R.id.message);
        // Without an active network, choosing track 2 shows track_offline in the message view
        // instead of playing it.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        choose(system, screen, 1);
        assertEquals(context.getString(R.string.track_offline, "Track 2"), message.getText().toString());

        // This track is in no list, so it is passed straight to chooseTrack. Its resource does not
        // exist, which gives track_not_found.
        AudioItem missing = new AudioItem();
        missing.title = "Gone";
        missing.path = "android.resource://com.SelvoTro/raw/gone";
        screen.chooseTrack(missing);
        assertEquals(context.getString(R.string.track_not_found, "Gone"), message.getText().toString());
        // Nothing was chosen for playback: currentLocation stays null and no ACTION_PLAY intent
        // was started.
        assertNull(screen.currentLocation);
        assertTrue(system.started.stream().noneMatch(i -> AudioService.ACTION_PLAY.equals(i.getAction())));
    }

    @Test
    public void aDownloadedTrackPlaysFromTheCacheUntilItsDownloadIsDeleted() throws Exception {
        // The body need not be real audio. The player is a shadow, and the test only compares the
        // cached file's bytes with these.
        byte[] audio = "not really audio".getBytes("UTF-8");
        // Port 0 lets the system pick a free port, which is read back through getAddress to build
        // the base URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/audio/tone_b.ogg", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "audio/ogg");
            exchange.sendResponseHeaders(200, audio.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(audio);
            }
        });
        server.start();
        try {
            // commit writes the base URL synchronously, so the screen started next reads it.
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString(AudioLoader.KEY_TRACK_BASE_URL,
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/audio/").commit();
            controller = start(system, Audioplayer.class);
            AudioplayerBase screen = controller.get();
            // location resolves track 2's relative path, tone_b.ogg, against the base URL, giving
            // the remote address the cache is keyed on.
            String remote = AudioLoader.location(context, screen.tracks.get(1));
            choose(system, screen, 1);
            assertEquals(remote, screen.currentLocation);

            // The download finishes asynchronously, so the test waits for isCached before choosing
            // the track again and expecting the cached file path.
            shadowOf(screen).clickMenuItem(R.id.menu_download);
            system.await(() -> screen.audioCache.isCached(remote));
            choose(system, screen, 1);
            String cached = screen.audioCache.getItemPath(remote);
            assertEquals(cached, screen.currentLocation);
            assertEquals(DataSource.toDataSource(cached), playing());
            assertEquals(new String(audio, "UTF-8"), new String(java.nio.file.Files.readAllBytes(
                    new java.io.File(cached).toPath()), "UTF-8"));

            // Once the download is deleted and no longer cached, choosing the track goes back to
            // the remote location.
            shadowOf(screen).clickMenuItem(R.id.menu_delete);
            system.await(() -> !screen.audioCache.isCached(remote));
            choose(system, screen, 1);
            assertEquals(remote, screen.currentLocation);
        } finally {
            // stop(0) closes the server without waiting, and it runs even when an assertion above
            // fails.
            server.stop(0);
        }
    }
}
