/*
 * Downloads one URL over HttpURLConnection into one target file on the instance's own
 * single-thread executor. download submits a task that connects through connectFollowingRedirects
 * and copies the body in 8 KB chunks, reporting the running byte total to a DownloadCallback.
 * Afterwards it picks onSuccess or onFailure from the byte count. cancel sets a volatile flag that
 * the copy loop checks after each read, and shuts the executor down.
 */
package com.welvavan.share.translate.download.client;

import android.net.Uri;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FileDownloader {

    /**
     * Volatile so that a cancel from another thread is seen by the copy loop on the executor
     * thread.
     */
    private volatile boolean mCancel = false;
    /**
     * Each downloader owns its executor, so its transfers run one at a time and do not share a
     * thread with other downloaders.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Uri mUri;
    private final File targetFile;

    private static final int ZERO_VALUE = 0;
    private static final int CONNECT_TIMEOUT_MS = 10000;
    private static final int READ_TIMEOUT_MS = 10000;
    public static final int HTTP_TEMPORARY_REDIRECT = 307;
    public static final int HTTP_PERMANENT_REDIRECT = 308;

    FileDownloader(Uri uri, File targetFile) {
        this.mUri = uri;
        this.targetFile = targetFile;
    }

    /**
     * Uses 10 s connect and read timeouts. A 2xx response returns the open connection for the
     * caller to read. Any other status is disconnected and turned into an IOException. A redirect
     * recurses with redirectCount reduced by one, but a count of zero always throws. Because
     * download passes ZERO_VALUE, every redirect response ends the transfer with an error.
     */
    private HttpURLConnection connectFollowingRedirects(Uri uri, final int redirectCount) throws IOException {
        HttpURLConnection conn = openConnection(uri);
        conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
        conn.setReadTimeout(READ_TIMEOUT_MS);
        // Reading the status code is what sends the request and waits for the headers.
        int responseCode = conn.getResponseCode();
        if (!isSuccessCode(responseCode)) {
            if (isRedirectCode(responseCode)) {
                String location = conn.getHeaderField("Location");
                conn.disconnect();
                Uri nextUri = location == null ? null : Uri.parse(location);
                String originalScheme = uri.getScheme();
                if (redirectCount <= 0 || nextUri == null || nextUri.getScheme().equals(originalScheme)) {
                    String message = redirectCount == 0 ? formatMessage("URL %s follows too many redirects", uri.toString())
                            : formatMessage("URL %s returned %d without a valid redirect", uri.toString(), responseCode);
                    throw new IOException(message);
                }
                return connectFollowingRedirects(nextUri, redirectCount - 1);
            }
            conn.disconnect();
            throw new IOException(String.format("Image URL %s returned HTTP code %d", uri.toString(), responseCode));
        }
        return conn;
    }

    private static String formatMessage(String format, Object... args) {
        return String.format(Locale.getDefault(), format, args);
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    static HttpURLConnection openConnection(Uri uri) throws IOException {
        URL url = new URL(uri.toString());
        return (HttpURLConnection) url.openConnection();
    }

    private static boolean isSuccessCode(int statusCode) {
        return statusCode >= 200 && statusCode < 300;
    }

    /**
     * Treats 300, 301, 302, 303, 307 and 308 as redirects.
     */
    private static boolean isRedirectCode(int statusCode) {
        switch (statusCode) {
            case HttpURLConnection.HTTP_MULT_CHOICE:
            case HttpURLConnection.HTTP_MOVED_PERM:
            case HttpURLConnection.HTTP_MOVED_TEMP:
            case HttpURLConnection.HTTP_SEE_OTHER:
            case HTTP_TEMPORARY_REDIRECT:
            case HTTP_PERMANENT_REDIRECT:
                return true;
        }
        return false;
    }

    void download(final DownloadCallback callback) {
        executor.submit(new Runnable() {

            @Override
            public void run() {

                HttpURLConnection conn = null;
                InputStream inputStream = null;
                FileOutputStream outputStream = null;
                try {
                    conn = connectFollowingRedirects(mUri, ZERO_VALUE);
                    inputStream = conn.getInputStream();
                    outputStream = new FileOutputStream(
                            targetFile);
                    // -1 when the server sends no usable length; the success check below depends
                    // on that case.
                    final int contentLength = conn.getContentLength();

                    int progress = 0;

                    // transfer bytes
                    byte[] buffer = new byte[8192];

                    int temp = -1;

                    // read returns -1 at end of stream. A zero-length read writes and reports
                    // nothing.
                    while ((temp = inputStream.read(buffer)) >= 0) {

                        // Checked after each read, so the chunk just read is dropped when a cancel
                        // or interrupt is seen.
                        if (Thread.currentThread().isInterrupted() || mCancel) {
                            break;
                        }

                        if (temp > ZERO_VALUE) {
                            progress += temp;

                            outputStream.write(buffer, ZERO_VALUE, temp);

                            if (callback != null) {
                                callback.onProgress(progress, contentLength);
                            }
                        }
                    }

                    // Closed before the callback so the file is complete when onSuccess runs; the
                    // second close in finally then has no further effect.
                    outputStream.close();

                    if (callback != null) {
                        // Success needs the byte count to match the length, for example 1000 of
                        // 1000. With an unknown length (-1), success needs no cancel and no
                        // interrupt. A cancel with a known length leaves the count short, for
                        // example 600 of 1000, and fails.
                        if (progress == contentLength || (contentLength < ZERO_VALUE && !mCancel
                                && !Thread.currentThread().isInterrupted())) {
                            callback.onSuccess();
                        } else {
                            callback.onFailure(new IOException("unexpected progress or interrupted"));
                        }
                    }

                } catch (Throwable error) {
                    // Receives any throwable from connecting, copying or the callbacks above.
                    if (callback != null) {
                        callback.onFailure(error);
                    }
                } finally {
                    closeQuietly(inputStream);
                    closeQuietly(outputStream);
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
    }

    /**
     * The running task is not stopped by shutdown; it ends at the next flag check in the loop. Any
     * later download call on this instance is rejected by the shut-down executor.
     */
    void cancel() {
        mCancel = true;
        executor.shutdown();
    }

    interface DownloadCallback {
        void onSuccess();

        void onFailure(Throwable error);

        void onProgress(long currSize, long totalSize);
    }
}
