/*
 * Queued HTTP downloader: each non-CANCEL intent runs on the IntentService worker, streaming the
 * response into a local file and broadcasting its progress. Cancelling goes through the shared
 * cancelled set. onStartCommand runs on the main thread as soon as an intent arrives and marks the
 * URI. The running download's read loop checks that mark between chunks. The failure path or the
 * queued CANCEL intent then clears it. Every broadcast carries all the extras of its request, so
 * receivers can match it by FROM_URI or TO_PATH.
 */
package com.SelvoTro;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Downloads FROM_URI over HTTP(S) to TO_PATH, one request at a time, and broadcasts
 * DOWNLOADING, PROGRESS, DOWNLOADED, CANCELLED or ERROR with the request's extras.
 * The CANCEL action stops the download of its FROM_URI.
 */
public class FileDownloader extends IntentService {

    private static final String CANCEL = "com.SelvoTro.FileDownloader.action.CANCEL";

    private static final String BROADCAST = "com.SelvoTro.FileDownloader.broadcast.";

    private static final String FROM_URI = "com.SelvoTro.extra.FROM_URI";

    /** URIs whose download is to stop; marked on arrival, before the CANCEL intent queues. */
    private final Set<String> cancelled = ConcurrentHashMap.newKeySet();

    public FileDownloader() {
        super("FileDownloader");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Marking here matters: the worker is busy with the download being cancelled, so the
        // CANCEL intent reaches onHandleIntent only after that download has ended.
        if (intent != null && CANCEL.equals(intent.getAction())) {
            cancelled.add(intent.getStringExtra(FROM_URI));
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String uri = intent.getStringExtra(FROM_URI);

        // the download it was sent for has ended by now
        if (CANCEL.equals(intent.getAction())) {
            // Drops a mark that no download used, so a later download of the same URI is not
            // cancelled at its first chunk.
            cancelled.remove(uri);
            return;
        }

        String path = intent.getStringExtra("com.SelvoTro.extra.TO_PATH");
        // Sent before connecting, so receivers hear of the request even when the connection fails.
        broadcast(intent, "DOWNLOADING");
        HttpURLConnection connection = null;

        try {
            connection = (HttpURLConnection) new URL(uri).openConnection();
            connection.setRequestProperty("Accept",
                    intent.getStringExtra("com.SelvoTro.extra.ACCEPT_HEADER"));

            // Any status but 200 fails; a 404, for example, becomes an IOException whose message
            // starts "HTTP 404" and travels in the ERROR broadcast.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " "
                        + connection.getResponseMessage());
            }

            String type = connection.getContentType();
            ArrayList<String> unacceptable = intent.getStringArrayListExtra(
                    "com.SelvoTro.extra.UNACCEPTABLE_MIME_TYPES");

            // Compares only the lowercased media type, so "Text/HTML; charset=utf-8" is checked as
            // "text/html"; with no header or no list, the check is skipped.
            if (type != null && unacceptable != null
                    && unacceptable.contains(type.split(";")[0].trim().toLowerCase())) {
                throw new IOException("Unacceptable content type " + type);
            }

            // This is -1 when the server sends no length, and it is broadcast unchanged.
            long total = connection.getContentLength();
            long done = 0;
            // Starting at 0 means the first chunk always sends a PROGRESS broadcast.
            long shown = 0;
            byte[] buffer = new byte[8192];

            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(path)) {

                for (int n; (n = in.read(buffer)) > 0; ) {

                    // Checked before each write, so a cancel takes effect at the next chunk of up
                    // to 8192 bytes; a read that is blocked on the network is not interrupted.
                    if (cancelled.contains(uri)) {
                        throw new IOException("Cancelled");
                    }

                    out.write(buffer, 0, n);
                    done += n;

                    // progress at most twice a second
                    if (System.currentTimeMillis() - shown >= 500) {
                        shown = System.currentTimeMillis();
                        broadcast(new Intent(intent)
                                .putExtra("com.SelvoTro.extra.PROGRESS_BYTES", done)
                                .putExtra("com.SelvoTro.extra.TOTAL_BYTES", total), "PROGRESS");
                    }
                }
            }

            broadcast(intent, "DOWNLOADED");

        } catch (IOException | RuntimeException e) {

            // Removes the partial file on every failure, cancels included.
            new File(path).delete();

            // remove() returns true only when the URI was marked, so this one call both tells a
            // cancel from a failure and clears the mark.
            if (cancelled.remove(uri)) {
                broadcast(intent, "CANCELLED");
            } else {
                // Copies the request so that the original intent is left unchanged; the message
                // may be null for exceptions that have none.
                broadcast(new Intent(intent).putExtra("com.SelvoTro.extra.ERROR_MESSAGE",
                        e.getMessage()), "ERROR");
            }

        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** Broadcasts the event with every extra of the request. */
    private void broadcast(Intent request, String event) {
        // The action is the BROADCAST prefix followed by the event name, and the intent also
        // carries CATEGORY_DEFAULT, which receivers' filters must accept.
        Intent intent = new Intent(BROADCAST + event);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtras(request);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
