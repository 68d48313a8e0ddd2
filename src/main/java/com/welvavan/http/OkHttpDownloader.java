/*
 * Downloads a URL for a DownloadState with a blocking OkHttp call and hands the status, body
 * stream, headers and any error to the callback as a DownloadResult. When record.progress is
 * positive the request resumes with a Range header, and the total size comes from Content-Range;
 * otherwise it comes from Content-Length. checkContentLength rejects a response whose size is
 * unknown unless the body is chunked. Calls are kept in activeCalls by state: start removes and
 * cancels a state's call, and stop only removes it. Each request carries an EventListener that
 * forwards OkHttp call events to the state's channel listener.
 */
package com.welvavan.http;

import com.welvavan.controller.record.DownloadRecord;
import com.welvavan.controller.stream.channel.BaseChannelListener;
import com.welvavan.controller.stream.channel.OrderChannelContext;
import com.welvavan.controller.stream.download.DownloadController;
import com.welvavan.controller.stream.download.DownloadResult;
import com.welvavan.controller.stream.download.DownloadState;
import com.welvavan.framework.base.exception.ConnectFailureException;
import com.welvavan.framework.base.exception.InvalidContentLengthException;
import com.welvavan.framework.base.utils.ContentRange;
import com.welvavan.framework.base.utils.Preconditions;
import com.welvavan.logger.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttpDownloader implements DownloadController<DownloadState, DownloadResult> {

  private static final String TAG = "OkHttpDownloader";

  /**
   * Gives an open-ended range from the saved offset; progress 1024 yields "bytes=1024-".
   */
  private static final String RANGE_FORMAT = "bytes=%d-";

  public static final String HEADER_RANGE = "Range";
  public static final String HEADER_CONTENT_RANGE = "Content-Range";
  public static final String HEADER_CONTENT_LENGTH = "Content-Length";

  public static final int CONNECT_TIMEOUT_SECONDS = 15;
  public static final int READ_TIMEOUT_SECONDS = 25;
  public static final int WRITE_TIMEOUT_SECONDS = 15;

  /**
   * A concurrent map, so the put in startWithCallback and the removes in start and stop need no
   * further locking.
   */
  private Map<DownloadState, Call> activeCalls = new ConcurrentHashMap<>();

  /**
   * Blocks the calling thread in call.execute. When the context is already cancelled, only
   * onComplete is called; otherwise onResult is called exactly once, even on failure.
   */
  @Override
  public void startWithCallback(DownloadState state, DownloadCallback<DownloadResult> callback) {
    // The download timeouts apply to this client only; it shares the shared client's pool and
    // dispatcher.
    OkHttpClient client = OkHttpManager.getClient().newBuilder()
        .connectTimeout(CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
        .readTimeout(READ_TIMEOUT_SECONDS, TimeUnit.SECONDS)
        .writeTimeout(WRITE_TIMEOUT_SECONDS, TimeUnit.SECONDS)
        .build();

    DownloadRecord record = state.getRecord();
    long begin = record.progress;

    // A begin of 0 means a fresh download with no Range header.
    boolean resumeRequest = begin > 0;
    Request.Builder builder = new Request.Builder();
    if (resumeRequest) {
      builder.header(HEADER_RANGE, String.format(Locale.US, RANGE_FORMAT, begin));
    }

    // The per-state listener travels as the request tag keyed by EventListener.class.
    builder.url(state.getUrl())
        .tag(EventListener.class, createEventListener(state));

    Request request = builder.build();
    Call call = client.newCall(request);

    Throwable err;
    InputStream inStream = null;

    // The call is neither registered nor executed in this case.
    if (state.getContext().isCancelled()) {
      callback.onComplete();
    } else {
      {
        // Registered before execute so that start can cancel the call while this thread is blocked
        // in it; the entry is not removed in this method.
        activeCalls.put(state, call);

        err = null;

        // These defaults survive a connect failure, so the result then reports status 0, a null
        // stream, empty headers and totalBytes 0.
        int respStatus = 0;
        long totalBytes = 0;

        Map<String, String> responseHeaders = new HashMap<>();

        Response response = null;
        Throwable connectError = null;
        try {
          // An IOException here, including the one a cancel from start causes, is wrapped as
          // ConnectFailureException.
          response = call.execute();
        } catch (IOException e) {
          Logger.e(TAG, "connect failed", e);
          connectError = new ConnectFailureException(state.getUrl(), e);
        }

        if (connectError != null) {
          err = connectError;
          Logger.log(TAG, "connect to server failed", connectError);
        } else {
          Throwable checkContentErr = null;

          // The status code is not checked, so a non-2xx reply still goes through the size checks
          // and into the result.
          respStatus = response.code();
          if (response.body() != null) {
            // The response is left open, so this stream stays readable after it is passed in the
            // result.
            inStream = response.body().byteStream();
          }

          ContentRange contentRange = null;

          Headers headers = response.headers();
          for (String key : headers.names()) {
            responseHeaders.put(key, headers.get(key));
          }

          String headerValue;
          // On resume, a missing Content-Range header or one that fails to parse leaves totalBytes
          // at 0.
          if (resumeRequest) {
            headerValue = headers.get(HEADER_CONTENT_RANGE);
            if (headerValue != null) {
              try {
                contentRange = ContentRange.parse(headerValue);
              } catch (ContentRange.ParseContentRangeException ex) {
                Logger.e(TAG, "content range parse err " + headerValue, ex);
                checkContentErr = new InvalidContentLengthException(ex);
              }
            }

            if (contentRange != null) {
              totalBytes = contentRange.getTotal();
            }
          } else {
            // A missing Content-Length gives 0, which checkContentLength accepts only for a
            // chunked transfer.
            headerValue = headers.get(HEADER_CONTENT_LENGTH);
            if (headerValue == null)
              totalBytes = 0;
            else
              totalBytes = Long.parseLong(headerValue);
          }

          // Skipped when Content-Range parsing already failed, so that earlier error is the one
          // reported.
          if (checkContentErr == null) {
            try {
              checkContentLength(totalBytes, responseHeaders);
            } catch (InvalidContentLengthException e) {
              Logger.e(TAG, "content range invalid, total " + totalBytes + ", headers " + responseHeaders, e);
              checkContentErr = e;
            }
          } else {
            Logger.log(TAG, "something err happen", checkContentErr);
          }

          // err is null only when every size check passed.
          err = checkContentErr;
        }

        // begin is passed along so the consumer knows which offset the stream starts from.
        DownloadResult result = new DownloadResult(respStatus, inStream,
            responseHeaders, err, begin, totalBytes);
        callback.onResult(result);
      }
    }
  }

  /**
   * check if content length is valid
   */
  private void checkContentLength(long total, Map<String, String> responseHeaders)
      throws InvalidContentLengthException {

    // Examples: total 5000 passes whatever the encoding; total 0 with "Transfer-Encoding: chunked"
    // passes; total 0 without it throws.
    Preconditions.checkNotNull(responseHeaders);

    boolean isSetLen = total > 0;
    String usedTransEncoding = responseHeaders.get("Transfer-Encoding");
    boolean isChunkedEncoding = "chunked".equalsIgnoreCase(usedTransEncoding);

    if (!isSetLen && !isChunkedEncoding) {
      throw new InvalidContentLengthException("can't know size of download, giving up");
    }
  }

  /**
   * Removes the state's call and cancels it, which makes a blocked execute in startWithCallback
   * fail with a ConnectFailureException result.
   */
  @Override
  public void start(DownloadState state) {
    Call call = activeCalls.remove(state);

    if (call != null) {
      call.cancel();
    }
  }

  /**
   * Only drops the map entry; an executing call keeps running.
   */
  @Override
  public void stop(DownloadState state) {
    activeCalls.remove(state);
  }

  @Override
  public DownloadState createState(OrderChannelContext context, DownloadRecord record) {
    DownloadState state = new DownloadState(context, record);
    return state;
  }

  /**
   * The channel listener is read once, when the request is built. Each overridden event is
   * forwarded to one channelListener method, except connectionAcquired and connectionReleased,
   * which do nothing.
   */
  private EventListener createEventListener(final DownloadState state) {
    final BaseChannelListener channelListener = state.getContext().getChannelListener();

    return new CallEventListener() {

      @Override
      public void fetchStart(Call call) {
        channelListener.onReleased();
      }

      @Override
      public void dnsStart(Call call, String domainName) {
        channelListener.onDomainLookup(domainName);
      }

      @Override
      public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList, Throwable throwable) {
        channelListener.onDnsResult(domainName, inetAddressList, throwable);
      }

      @Override
      public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
        channelListener.onProxySelected(inetSocketAddress, proxy);
      }

      @Override
      public void secureConnectStart(Call call) {
        channelListener.onConnecting();
      }

      @Override
      public void secureConnectEnd(Call call, Handshake handshake, Throwable throwable) {
        channelListener.onProxyError(throwable);
      }

      @Override
      public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy,
          Protocol protocol, Throwable throwable) {
        // The protocol is passed as its string form, or null when the connection produced none.
        channelListener.onProxyResult(inetSocketAddress, proxy, protocol != null ? protocol.toString() : null,
            throwable);
      }

      @Override
      public void connectionAcquired(Call call, Connection connection) {
      }

      @Override
      public void connectionReleased(Call call, Connection connection) {
      }

      @Override
      public void requestHeadersStart(Call call) {
        channelListener.onConnected();
      }

      @Override
      public void requestHeadersEnd(Call call, Throwable throwable) {
        channelListener.onTlsError(throwable);
      }

      @Override
      public void requestBodyStart(Call call) {
        channelListener.onResolved();
      }

      @Override
      public void requestBodyEnd(Call call, Throwable throwable) {
        channelListener.onSocketError(throwable);
      }

      @Override
      public void responseHeadersStart(Call call) {
        channelListener.onClosed();
      }

      @Override
      public void responseHeadersEnd(Call call, Throwable throwable) {
        channelListener.onTimeoutError(throwable);
      }

      @Override
      public void responseBodyStart(Call call) {
        channelListener.onFlushed();
      }

      @Override
      public void responseBodyEnd(Call call, Throwable throwable) {
        channelListener.onReadError(throwable);
      }

      @Override
      public void fetchEnd(Call call, Throwable throwable) {
        channelListener.onWriteError(throwable);
      }
    };
  }

}
