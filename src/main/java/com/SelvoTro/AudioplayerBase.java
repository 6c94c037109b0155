/*
 * Runs a player screen in a fixed sequence. onCreate registers for the manager's playlist
 * broadcasts, binds AudioCacheService and asks the manager to load the screen's saved playlist.
 * PLAYLIST_NOT_LOADED leads to expandPlaylist, while PLAYLIST_LOADED and PLAYLIST_EXPANDED refill
 * the list from the manager's current playlist. Tapping a row resolves the track through
 * AudioLoader, and onItemLoaded plays the result through AudioService and starts one track info
 * lookup behind dialog 3. The options menu sends download or delete requests for the current
 * remote track to the cache service.
 */
package com.SelvoTro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The screen logic that every player screen shares. A screen names its playlist manager, its
 * string arrays and the listener classes that fill its own track info fields; this class loads
 * the playlist through the manager (expanding it from the arrays when no saved one is loaded),
 * lists the tracks, plays a chosen track through {@link AudioService}, looks up its track info
 * behind dialog 3 and shows it in dialog 2, and downloads or deletes a track in the offline
 * cache.
 */
public abstract class AudioplayerBase extends Activity {
    /**
     * The extras prefix is the same for every screen, while actions and broadcasts use each
     * screen's own prefix.
     */
    static final String EXTRA_PREFIX = "com.SelvoTro.PlaylistManager.extra.";
    /**
     * Passed to setCurrentFile each time the cache service connects.
     */
    static final String AUDIO_CACHE_FILENAME = "audio_cache";
    static final int DIALOG_TRACK_INFO = 2;
    static final int DIALOG_LOOKUP = 3;

    /**
     * The adapter's backing list; showPlaylist refills it in place so the adapter keeps the same
     * reference.
     */
    final List<AudioItem> tracks = new ArrayList<>();
    AudioItem currentItem;
    /**
     * Where the current track actually plays from, which may be a cached file path rather than the
     * track's own location.
     */
    String currentLocation;
    /**
     * Null until binding completes and after a crash disconnect. AudioLoader then resolves without
     * the cache.
     */
    AudioCacheService audioCache;
    /**
     * At most one lookup is kept; onItemLoaded and stopLookup cancel the previous one before it is
     * replaced.
     */
    private TrackInfoLoader lookup;
    /**
     * Starts empty, so dialog 2 shows a blank message until info is stored.
     */
    private String[] trackInfo = new String[0];
    private TextView currentTrackView;
    private TextView messageView;
    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;

    private final BroadcastReceiver playlistReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Actions are matched by suffix because each manager has its own prefix; the filter in
            // onCreate admits only this screen's prefix.
            if (action.endsWith(".PLAYLIST_NOT_LOADED")) {
                expandPlaylist();
            } else if (action.endsWith(".PLAYLIST_LOADED") || action.endsWith(".PLAYLIST_EXPANDED")) {
                // The playlist is read from the manager, not from the broadcast.
                showPlaylist(currentPlaylist());
            }
        }
    };

    private final ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            @SuppressWarnings("unchecked")
            ServiceBinder<AudioCacheService> binder = (ServiceBinder<AudioCacheService>) service;
            audioCache = binder.getService();
            // Runs on every connection, so the current cache file is set again after a reconnect.
            audioCache.setCurrentFile(AUDIO_CACHE_FILENAME);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            audioCache = null;
        }
    };

    // Hooks of each screen ======================================================================

    /** The screen's playlist manager. */
    protected abstract Class<?> playlistManager();

    /** The manager's action and broadcast prefix, "com.SelvoTro.&lt;screen&gt;.PlaylistManager.". */
    protected abstract String playlistPrefix();

    /** Sets the manager's current playlist, through the manager's own setter. */
    protected abstract void setCurrentPlaylist(Playlist playlist);

    /** The playlist the manager loaded or expanded last. */
    protected abstract Playlist currentPlaylist();

    /** The ids of the arrays of files, titles, descriptions and track types, in that order. */
    protected abstract int[] playlistArrays();

    /** The screen's $16: told where the track plays from, or a load error. */
    protected abstract Callbacks.Listener createLoadListener(AudioItem item);

    /** The screen's $17: told the info looked up for the track. */
    protected abstract DialogListener createTrackInfoListener(AudioItem item);

    /** The screen's $18: run when the track's info cannot be looked up. */
    protected abstract Runnable createNoTrackInfoRunnable(AudioItem item);

    /** The screen's $19: run when the lookup failed. */
    protected abstract Runnable createTrackInfoErrorRunnable(AudioItem item);

    /** The load error message the screen's $16 kept. */
    protected abstract String errorMessage();

    // Screen ===================================================================================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audioplayer);
        ((TextView) findViewById(R.id.screen_title)).setText(getTitle());
        currentTrackView = findViewById(R.id.current_track);
        messageView = findViewById(R.id.message);
        RecyclerView list = findViewById(R.id.tracks);
        list.setLayoutManager(new ColumnGridLayoutManager(this, 2));
        adapter = new TrackAdapter();
        list.setAdapter(adapter);

        IntentFilter filter = new IntentFilter();
        // The receiver is registered before the LOAD request below, so no reply is sent before it
        // is listening.
        filter.addAction(playlistPrefix() + "broadcast.PLAYLIST_LOADED");
        filter.addAction(playlistPrefix() + "broadcast.PLAYLIST_NOT_LOADED");
        filter.addAction(playlistPrefix() + "broadcast.PLAYLIST_EXPANDED");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(this).registerReceiver(playlistReceiver, filter);
        // Binding is asynchronous, so tracks chosen before onServiceConnected resolve without the
        // cache.
        bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);

        Intent load = new Intent(playlistPrefix() + "action.LOAD", null, this, playlistManager());
        // The saved playlist is named after the screen class, for example "Audioplayer.playlist".
        load.putExtra(EXTRA_PREFIX + "FILENAME", playlistFilename());
        startService(load);
    }

    @Override
    protected void onDestroy() {
        stopLookup();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(playlistReceiver);
        // Unbinding does not call onServiceDisconnected, so audioCache keeps its last value after
        // this.
        unbindService(cacheConnection);
        super.onDestroy();
    }

    String playlistFilename() {
        return getClass().getSimpleName() + ".playlist";
    }

    /** Sets a header as the manager's current playlist and asks for it to be expanded. */
    void expandPlaylist() {
        // The header holds only id, name and title and is made the manager's current playlist
        // before the EXPAND request is sent.
        Playlist header = new Playlist();
        header.id = getClass().getSimpleName();
        header.name = getTitle().toString();
        header.title = header.name;
        setCurrentPlaylist(header);
        int[] arrays = playlistArrays();
        Intent expand = new Intent(playlistPrefix() + "action.EXPAND", null, this, playlistManager());
        expand.putExtra(EXTRA_PREFIX + "FILENAME", playlistFilename());
        // The array ids are taken by position: files, titles, descriptions, then track types.
        expand.putExtra(EXTRA_PREFIX + "FILES_RES_ID", arrays[0]);
        expand.putExtra(EXTRA_PREFIX + "TITLES_RES_ID", arrays[1]);
        expand.putExtra(EXTRA_PREFIX + "DESCRIPTIONS_RES_ID", arrays[2]);
        expand.putExtra(EXTRA_PREFIX + "TRACK_TYPES_RES_ID", arrays[3]);
        // Uses the same file name as LOAD, together with the save flag.
        expand.putExtra(EXTRA_PREFIX + "SAVE_AFTER_EXPANDING", true);
        startService(expand);
    }

    void showPlaylist(Playlist playlist) {
        // The list is cleared even for a null playlist, which then shows as empty.
        tracks.clear();
        if (playlist != null) {
            tracks.addAll(playlist.tracks);
        }
        adapter.notifyDataSetChanged();
    }

    /** Loads the chosen track through the screen's $16. */
    void chooseTrack(AudioItem item) {
        // AudioLoader calls the listener before returning, so the refresh below already shows any
        // error that the listener kept.
        AudioLoader.load(this, audioCache, item, createLoadListener(item));
        refresh();
    }

    /** A loaded track: plays it and looks up its track info. */
    void onItemLoaded(AudioItem item, LoadResult result) {
        currentItem = item;
        // Keeps the path actually played, which may be the cached file.
        currentLocation = result.path;
        Intent play = new Intent(AudioService.ACTION_PLAY, null, this, AudioService.class);
        play.putExtra(AudioService.EXTRA_LOCATION, result.path);
        // AudioService releases whatever is playing on every start, so this replaces the previous
        // track.
        startService(play);
        refresh();
        // Cancels the previous lookup and removes its dialog before opening a new one, so only one
        // lookup and one progress dialog exist.
        stopLookup();
        showDialog(DIALOG_LOOKUP);
        lookup = new TrackInfoLoader();
        lookup.start(this, item, result.path, createTrackInfoListener(item),
                createNoTrackInfoRunnable(item), createTrackInfoErrorRunnable(item));
    }

    /** Stops the track info lookup and closes its progress. */
    void stopLookup() {
        if (lookup != null) {
            lookup.cancel();
            lookup = null;
        }
        removeDialog(DIALOG_LOOKUP);
    }

    /** Stores the track info that dialog 2 shows, a line a field. */
    void storeTrackInfo(String... fields) {
        // The array is kept as given, not copied.
        trackInfo = fields;
    }

    /**
     * The fields dialog 2 shows: those last stored, unless the screen gives its own.
     */
    protected String[] trackInfoFields() {
        return trackInfo;
    }

    /** Shows the current track and the kept load error. */
    void refresh() {
        // Empty when nothing has been played yet.
        currentTrackView.setText(currentItem == null ? ""
                : getString(R.string.now_playing, currentItem.title));
        String message = errorMessage();
        messageView.setText(message == null ? "" : message);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == DIALOG_TRACK_INFO) {
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info)
                    .setMessage("")
                    .setPositiveButton(android.R.string.ok, null)
                    .create();
            // Filled on every show, with the track and fields of that moment.
            dialog.setOnShowListener(shown -> {
                // Falls back to the generic title when no track has been chosen.
                dialog.setTitle(currentItem == null ? getString(R.string.track_info) : currentItem.title);
                // Each field becomes one line of the message.
                dialog.setMessage(TextUtils.join("\n", trackInfoFields()));
            });
            return dialog;
        }
        if (id == DIALOG_LOOKUP) {
            ProgressDialog progress = new ProgressDialog(this);
            progress.setMessage(getString(R.string.looking_up_track_info));
            // Indeterminate, because the lookup reports no progress.
            progress.setIndeterminate(true);
            return progress;
        }
        return super.onCreateDialog(id);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.player, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        if (id == R.id.menu_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        }
        // Both items need a current track. For a local track nothing is sent, but the menu item
        // still counts as handled.
        if ((id == R.id.menu_download || id == R.id.menu_delete) && currentItem != null) {
            String location = AudioLoader.location(this, currentItem);
            // Only remote locations are cached, matching the check in AudioLoader.load.
            if (AudioLoader.isRemote(location)) {
                Intent intent = new Intent(id == R.id.menu_download
                        ? "com.SelvoTro.AudioCache.action.DOWNLOAD"
                        : "com.SelvoTro.AudioCache.action.DELETE", null, this, AudioCacheService.class);
                // The cache key is the full resolved location, the same string that AudioLoader
                // passes to isCached.
                intent.putExtra("com.SelvoTro.extra.FROM_URI", location);
                startService(intent);
            }
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    private final class TrackAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView row = new TextView(parent.getContext());
            // Padding is in pixels, not density-independent units.
            row.setPadding(16, 16, 16, 16);
            return new RecyclerView.ViewHolder(row) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            AudioItem item = tracks.get(position);
            ((TextView) holder.itemView).setText(item.title);
            // The click uses the item bound at this position, so a recycled row chooses its new
            // track.
            holder.itemView.setOnClickListener((View v) -> chooseTrack(item));
        }

        @Override
        public int getItemCount() {
            return tracks.size();
        }
    }
}
