/*
 * Downloads encoded images for the image pipeline over HttpURLConnection on a fixed-size thread
 * pool. fetch hands each FetchState to the executor and registers a cancellation hook on its
 * producer context. The worker opens the URI through openConnection, which follows a limited chain
 * of redirects that change the scheme, then passes the response stream and its declared length to
 * the pipeline callback. Every opened connection records its status code in one shared field, and
 * getExtraMap reports that field.
 */
package com.welvavan;

import android.net.Uri;

import com.welvavan.framework.base.utils.Marker;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.image.base.imagepipeline.image.EncodedImage;
import com.welvavan.image.pipeline.producers.BaseNetworkFetcher;
import com.welvavan.image.pipeline.producers.BaseProducerContextCallbacks;
import com.welvavan.image.pipeline.producers.Consumer;
import com.welvavan.image.pipeline.producers.FetchState;
import com.welvavan.image.pipeline.producers.NetworkFetcher;
import com.welvavan.image.pipeline.producers.ProducerContext;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.annotation.Nullable;

public class NetworkImageFetcher extends BaseNetworkFetcher<FetchState> {
    /**
     * Redirect budget for the first openConnection call. Each followed redirect lowers it by one,
     * so calls run with 5, 4, 3, 2 and 1 and can follow five hops; a redirect seen at 0 fails the
     * request.
     */
    private static final int MAX_REDIRECTS = 5;
    private static final int THREAD_COUNT = 3;
    private static final int CONNECT_TIMEOUT_MS = 10000;
    private static final int READ_TIMEOUT_MS = 10000;
    /**
     * Redirect codes that HttpURLConnection has no constants for; isRedirectCode treats them like
     * 301 to 303.
     */
    public static final int HTTP_TEMPORARY_REDIRECT = 307;
    public static final int HTTP_PERMANENT_REDIRECT = 308;
    /**
     * Written by every openConnection call on any pool thread, so it holds the status of whichever
     * connection this instance opened last, not necessarily that of the FetchState later passed to
     * getExtraMap.
     */
    private int lastResponseCode;
    private final ExecutorService executor;

    public NetworkImageFetcher() {
        // The default pool of THREAD_COUNT threads bounds how many downloads run at once; further
        // fetches wait in the executor's queue.
        this(Executors.newFixedThreadPool(THREAD_COUNT));
    }

    @Marker
    NetworkImageFetcher(ExecutorService executor) {
        this.executor = executor;
    }

    @Override
    public FetchState createFetchState(Consumer<EncodedImage> consumer, ProducerContext context) {
        return new FetchState(consumer, context);
    }

    @Override
    public void fetch(final FetchState fetchState, final NetworkFetcher.Callback callback) {
        // The download runs on the executor, so fetch returns at once without waiting for it.
        final Future<?> future = executor.submit(new Runnable() {
            @Override
            public void run() {
                fetchFromNetwork(fetchState, callback);
            }
        });
        fetchState.getContext().addCallbacks(new BaseProducerContextCallbacks() {
            @Override
            public void onCancellationRequested() {
                // cancel(false) never interrupts a download that is already running; the callback
                // hears of the cancellation only when cancel returns true, that is, when the task
                // had not yet completed.
                if (future.cancel(false)) {
                    callback.onCancellation();
                }
            }
        });
    }

    @Marker
    void fetchFromNetwork(final FetchState fetchState, final NetworkFetcher.Callback callback) {
        HttpURLConnection connection = null;
        try {
            connection = openConnection(fetchState.getUri(), MAX_REDIRECTS);
            if (connection != null) {
                // -1 means the length is unknown. It stays -1 when the header is missing, empty or
                // not an integer, e.g. "12a".
                int responseLength = -1;
                String lengthHeader = connection.getHeaderField("Content-Length");
                if (!StringUtils.isEmpty(lengthHeader)) {
                    try {
                        responseLength = Integer.parseInt(lengthHeader);
                    } catch (NumberFormatException nfe) {
                        // length stays unknown (-1)
                    }
                }
                // The stream is read through the still-open connection, and the finally block
                // disconnects it as soon as onResponse returns, so the callback has to consume the
                // stream before it returns.
                callback.onResponse(connection.getInputStream(), responseLength);
            }
        } catch (IOException e) {
            // Timeouts, bad status codes and failed redirects from openConnection all arrive here
            // as IOException.
            callback.onFailure(e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private HttpURLConnection openConnection(Uri uri, int maxRedirects) throws IOException {
        HttpURLConnection connection = createConnection(uri);
        // Timeouts must be set before getResponseCode, because that call sends the request and
        // waits for the status line.
        connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
        connection.setReadTimeout(READ_TIMEOUT_MS);
        lastResponseCode = connection.getResponseCode();
        if (!isSuccessCode(lastResponseCode)) {
            if (isRedirectCode(lastResponseCode)) {
                String nextUriString = connection.getHeaderField("Location");
                connection.disconnect();
                Uri nextUri = (nextUriString == null) ? null : Uri.parse(nextUriString);
                String originalScheme = uri.getScheme();
                // only redirects to another scheme are followed here
                if (maxRedirects <= 0 || nextUri == null || nextUri.getScheme().equals(originalScheme)) {
                    // Only an exhausted budget gives the too-many-redirects text. A missing
                    // Location header or a target with the same scheme, e.g. http to http, gets
                    // the status-code text.
                    String message = (maxRedirects == 0) ?
                            formatMessage("URL %s follows too many redirects", uri.toString()) :
                            formatMessage("URL %s returned %d without a valid redirect",
                                    uri.toString(),
                                    lastResponseCode);
                    throw new IOException(message);
                }
                // Recurses with one hop fewer. The first connection was already disconnected
                // above, and the redirected connection is returned up the chain unchanged.
                connection = openConnection(nextUri, maxRedirects - 1);
            } else {
                // Any other non-2xx code, e.g. 404, ends the fetch.
                connection.disconnect();
                throw new IOException(
                        String.format(
                                Locale.getDefault(),
                                "Image URL %s returned HTTP code %d",
                                uri.toString(),
                                lastResponseCode));
            }
        }
        return connection;
    }

    @Marker
    static HttpURLConnection createConnection(Uri uri) throws IOException {
        URL url = new URL(uri.toString());
        return (HttpURLConnection) url.openConnection();
    }

    private static boolean isSuccessCode(int responseCode) {
        // Accepts 200 through 299.
        return responseCode >= HttpURLConnection.HTTP_OK && responseCode < HttpURLConnection.HTTP_MULT_CHOICE;
    }

    private static boolean isRedirectCode(int responseCode) {
        // 300 Multiple Choices also counts as a redirect, so its Location header decides the
        // outcome.
        switch (responseCode) {
            case HttpURLConnection.HTTP_MOVED_PERM:
            case HttpURLConnection.HTTP_MOVED_TEMP:
            case HttpURLConnection.HTTP_SEE_OTHER:
            case HttpURLConnection.HTTP_MULT_CHOICE:
            case HTTP_TEMPORARY_REDIRECT:
            case HTTP_PERMANENT_REDIRECT:
                return true;
            default:
                return false;
        }
    }

    private static String formatMessage(String format, Object... args) {
        return String.format(Locale.getDefault(), format, args);
    }

    @Override
    @Nullable
    public Map<String, String> getExtraMap(FetchState fetchState, int byteSize) {
        // Describes the finished fetch; responsecode is read from the shared lastResponseCode
        // field.
        Map<String, String> extraMap = new HashMap<>();
        extraMap.put("id", String.valueOf(fetchState.getId()));
        extraMap.put("uri", fetchState.getUri().toString());
        extraMap.put("bytesize", String.valueOf(byteSize));
        extraMap.put("responsecode", String.valueOf(lastResponseCode));
        return extraMap;
    }
}
