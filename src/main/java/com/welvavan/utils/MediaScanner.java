/*
 * Queues files for the platform media scanner over one shared MediaScannerConnection. scanFile
 * records each path and scans it at once if the connection is up. The client's connect callback
 * scans everything still queued, and each completion callback drops queued entries by path. The
 * pendingScans list is the lock for all of this state. reset drops the connection, so the next
 * scanFile opens a new one.
 */
package com.welvavan.utils;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Pair;

import com.welvavan.framework.AppConfig;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.logger.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MediaScanner {

    private static final String TAG = "MediaScanner";

    private static class InstanceHolder {
        static final MediaScanner INSTANCE = new MediaScanner();
    }
    public static MediaScanner getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Field initializers run before this body, so scannerClient already exists when the connection
     * is built.
     */
    private MediaScanner() {
        connection = new MediaScannerConnection(AppConfig.getInstance().getAppContext(), scannerClient);
        connection.connect();
    }

    private List<Pair<String, String>> pendingScans = new ArrayList<>();
    private boolean connected = false;

    private ScannerClient scannerClient = new ScannerClient();

    private MediaScannerConnection connection;

    public void scanFile(String path, String mimeType) {
        if (StringUtils.isEmpty(path))
            return;

        synchronized (pendingScans) {
            if (connection == null) {
                scannerClient = new ScannerClient();
                connection = new MediaScannerConnection(AppConfig.getInstance().getAppContext(), scannerClient);
                connection.connect();
            }
            // The entry stays queued until onScanCompleted reports its path, so a scan requested
            // before connecting, or cut off by reset, is replayed when a connection comes up.
            pendingScans.add(new Pair<>(path, mimeType));
            if (connected) {
                connection.scanFile(path, mimeType);
            }
        }
    }

    public void reset() {
        synchronized (pendingScans) {
            connected = false;
            scannerClient = null;

            if (connection != null) {
                connection.disconnect();
                connection = null;
            }
        }
    }

    class ScannerClient implements MediaScannerConnection.MediaScannerConnectionClient {

        @Override
        public void onMediaScannerConnected() {
            synchronized (pendingScans) {
                connected = true;
                // Every queued entry is sent, including ones already sent by scanFile, so a path
                // can be scanned more than once.
                for (Pair<String, String> p : pendingScans) {
                    connection.scanFile(p.first, p.second);
                }
            }
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            Logger.i(TAG, "onScanCompleted path " + path + ", uri " + uri);
            synchronized (pendingScans) {
                Iterator<Pair<String, String>> it = pendingScans.iterator();
                while (it.hasNext()) {
                    Pair<String, String> p = it.next();
                    // Matches by path only, so a single completion clears every queued entry for
                    // that file, whatever its MIME type.
                    if (p.first.equals(path)) {
                        it.remove();
                    }
                }
            }
        }
    }
}
