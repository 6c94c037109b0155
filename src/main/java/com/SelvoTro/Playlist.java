/*
 * Serializable playlist plus two workers. PlaylistLoader moves a playlist between Java
 * serialization and a private app file. PlaylistExpander builds a playlist from four parallel
 * string arrays and copies itself into a plain Playlist. Both workers keep volatile state flags,
 * so one thread can run them while another polls isPending, isRunning and the failure or cancel
 * state. Before reading, a loader must have load() called, because that call records the filename
 * that getPlaylist() opens.
 */
package com.SelvoTro;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * A playlist: its id, its name (the title a header passes to the expander), the metadata that
 * the playlist managers copy from a header to the playlist expanded from it, and its tracks.
 * Each manager copies its own few metadata fields; all of them are kept with the playlist.
 */
public class Playlist implements Serializable {
    private static final long serialVersionUID = 1L;

    public String id;
    public String name;
    public List<AudioItem> tracks = new ArrayList<>();

    public String album, annotation, artist, artwork, attributes, author, baseName, baseUrl;
    public String category, checkedTime, copyright, coverArt, coverImage, created, createdTime;
    public String creator, currentTrack, description, descriptions, encoding;
    public String expandBeyondMaxTracks, extras, files, flags, genre, image, imageName, imageUrl;
    public String info, infoUrl, linkUrl, location, loopPlaylist, loudness, meanLoudness;
    public String metadata, modifiedTime, notes, options, position, properties, repeat;
    public String repeatMode, settings, shuffle, shuffleMode, sourceFile, sourceFour, sourceOne;
    public String sourceThree, sourceTwo, sourceUrl, subtitle, syncedTime, tags, title, titles;
    public String trackTypes, version, volumePercent;

    /**
     * Keeps a playlist in a file of the app's private files. load() opens the file and gives its
     * last-modified time in timestamp, getPlaylist() then reads the playlist from it, and save()
     * writes the playlist the loader was made with. The worker thread runs these; the managers
     * read the states and set cancelState from the main thread.
     */
    public static class PlaylistLoader {
        public enum CancelState { NONE, CANCELLED }

        /**
         * Set from another thread; only isPending and isCancelled read it, and the I/O methods
         * never check it.
         */
        public volatile CancelState cancelState = CancelState.NONE;
        /**
         * Last-modified time in milliseconds of the file found by load(); it stays 0 until then.
         */
        public long timestamp;

        private final Playlist playlist;
        private String filename;
        /**
         * started stays true after the first call; running and failed describe only the latest
         * call.
         */
        private volatile boolean started, running, failed;

        public PlaylistLoader() {
            // This loader has no playlist, so it is for reading; only loaders made with a playlist
            // have one to save.
            this(null);
        }

        public PlaylistLoader(Playlist playlist) {
            this.playlist = playlist;
        }

        public void load(Context context, String filename) throws IOException {
            begin();
            try {
                File file = context.getFileStreamPath(filename);
                // A missing file fails here with FileNotFoundException and sets failed, like any
                // other I/O error.
                if (!file.exists()) {
                    throw new FileNotFoundException(file.getPath());
                }
                this.timestamp = file.lastModified();
                // Kept for getPlaylist(), which opens this name instead of taking one.
                this.filename = filename;
            } catch (IOException e) {
                failed = true;
                throw e;
            } finally {
                running = false;
            }
        }

        public Playlist getPlaylist(Context context) throws IOException {
            begin();
            try (ObjectInputStream in = new ObjectInputStream(context.openFileInput(filename))) {
                // A file holding another type fails the cast; both that and an unknown class are
                // reported as an InvalidObjectException naming the file.
                return (Playlist) in.readObject();
            } catch (ClassNotFoundException | ClassCastException e) {
                failed = true;
                throw new InvalidObjectException(filename + ": " + e);
            } catch (IOException e) {
                failed = true;
                throw e;
            } finally {
                running = false;
            }
        }

        public void save(Context context, String filename) throws IOException {
            begin();
            try (ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(filename, Context.MODE_PRIVATE))) {
                out.writeObject(playlist);
            } catch (IOException e) {
                failed = true;
                throw e;
            } finally {
                running = false;
            }
        }

        /**
         * Each call resets failed, so hasFailed() reports only the latest operation.
         */
        private void begin() {
            started = true;
            running = true;
            failed = false;
        }

        public boolean isPending() {
            // Pending only before any operation has started, and only while not cancelled.
            return !started && !isCancelled();
        }

        public boolean isRunning() {
            return running;
        }

        public boolean isCancelled() {
            return cancelState == CancelState.CANCELLED;
        }

        public boolean hasFailed() {
            return failed;
        }
    }

    /**
     * Builds the playlist a header expands to: the header's id and name, the metadata fields the
     * manager sets on it, and one track per entry of the four string arrays.
     */
    public static class PlaylistExpander extends Playlist {
        private static final long serialVersionUID = 1L;

        private volatile boolean started, running, cancelled;

        /**
         * Sets only id and name; expand() fills the tracks.
         */
        public PlaylistExpander(String id, String name) {
            this.id = id;
            this.name = name;
        }

        /**
         * Parallel arrays: files decides the count, and each other array must be at least as long,
         * or the loop throws ArrayIndexOutOfBoundsException; three files, for example, give three
         * tracks, each built from index i of every array.
         */
        public PlaylistExpander expand(String[] files, String[] titles, String[] descriptions, String[] trackTypes) {
            started = true;
            running = true;
            // A new list on each call, so expanding twice does not append to the earlier result.
            tracks = new ArrayList<>();
            // Cancel is checked before each item, so a cancelled expansion keeps the tracks
            // already added and still returns this.
            for (int i = 0; i < files.length && !cancelled; i++) {
                AudioItem item = new AudioItem();
                item.path = files[i];
                item.title = titles[i];
                item.description = descriptions[i];
                item.type = trackTypes[i];
                tracks.add(item);
            }
            running = false;
            return this;
        }

        /** A new Playlist with every field of this one. */
        public Playlist build() {
            Playlist playlist = new Playlist();
            try {
                // Reflection over the fields Playlist itself declares picks up every metadata
                // field, including any added later, and leaves out the expander's own flags.
                for (Field field : Playlist.class.getDeclaredFields()) {
                    if (!Modifier.isStatic(field.getModifiers())) {
                        // Copies references, so the result shares its tracks list with this
                        // expander.
                        field.set(playlist, field.get(this));
                    }
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            return playlist;
        }

        public void cancel() {
            cancelled = true;
        }

        public boolean isPending() {
            // Pending until expand() starts, and only while not cancelled; calling cancel() before
            // expand() makes expand() add no tracks.
            return !started && !cancelled;
        }

        public boolean isRunning() {
            return running;
        }

        public boolean isCancelled() {
            return cancelled;
        }
    }
}
