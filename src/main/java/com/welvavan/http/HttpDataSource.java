/*
 * An abstract data source that starts its OkHttp call as soon as it is constructed, reads the
 * whole response body as a string, and turns it into a T through the subclass's parseResponse.
 * Results and failures go to AbstractDataSource through setResult and setFailure. A RequestTrace
 * collects DNS and connect results from eventListener, along with the response status, headers and
 * error; most failure paths log that trace. Subclasses build the call in buildCall, and listener
 * events reach the trace only if that call uses eventListener.
 */
package com.welvavan.http;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.welvavan.framework.base.datasource.AbstractDataSource;
import com.welvavan.framework.base.exception.ResponseBodyLostException;
import com.welvavan.framework.base.exception.UnExpectedResponseCodeException;
import com.welvavan.http.request.HttpRequest;
import com.welvavan.http.trace.ConnectResultEvent;
import com.welvavan.http.trace.DnsResultEvent;
import com.welvavan.http.trace.RequestTrace;
import com.welvavan.logger.Logger;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.EventListener;
import okhttp3.Headers;
import okhttp3.Protocol;
import okhttp3.Response;

public abstract class HttpDataSource<R extends HttpRequest, T> extends AbstractDataSource<T> {

  /**
   * Created first in the constructor, because listener and response callbacks write into it once
   * the call is enqueued.
   */
  private final RequestTrace trace;

  /**
   * Records DNS and connect outcomes into trace; dnsStart is deliberately empty.
   */
  protected EventListener eventListener = new CallEventListener() {

    @Override
    public void dnsStart(Call call, String domainName) {
    }

    @Override
    public void dnsEnd(Call call, String domainName, @Nullable List<InetAddress> inetAddressList,
        @Nullable Throwable throwable) {
      DnsResultEvent dnsResult = new DnsResultEvent(domainName, inetAddressList, throwable);
      trace.addDnsResult(dnsResult);
    }

    @Override
    public void connectEnd(Call call, InetSocketAddress inetSocketAddress, @Nullable Proxy proxy,
        @Nullable Protocol protocol, @Nullable Throwable throwable) {
      ConnectResultEvent connectResult =
          new ConnectResultEvent(inetSocketAddress, proxy, protocol, throwable);
      trace.addConnectResult(connectResult);
    }
  };

  abstract Call buildCall(@NonNull R request);

  abstract T parseResponse(@NonNull String raw) throws Exception;

  /**
   * buildCall runs during super construction, before a subclass's own fields are assigned, and the
   * enqueued callback may fire on another thread before the subclass constructor finishes.
   * responseCallback is already non-null here, because field initializers run before this
   * constructor body.
   */
  protected HttpDataSource(R request) {
    trace = new RequestTrace(request);

    Call call = buildCall(request);
    call.enqueue(responseCallback);
  }

  private Callback responseCallback = new Callback() {

    @Override
    public void onFailure(Call call, IOException e) {

      // Transport failures are recorded and reported, but unlike the other error paths the trace
      // is not logged here.
      notifyError(e);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {

      // A cancelled call closes both the response and this data source without reporting a result
      // or an error.
      if (call.isCanceled()) {
        response.close();
        close();
        return;
      }

      // Status and headers go into the trace before the success check, so error responses are
      // traced too.
      onResponseHeaders(response);

      if (!response.isSuccessful()) {
        response.close();
        // For example, a 404 reply becomes UnExpectedResponseCodeException(404), and the body is
        // never read.
        notifyError(new UnExpectedResponseCodeException(response.code()));
        Logger.e(HttpDataSource.this, trace.toString());
        return;
      }

      if (response.body() == null) {
        notifyError(new ResponseBodyLostException("no response body"));
        Logger.e(HttpDataSource.this, trace.toString());
        return;
      }

      String rawString = null;
      try {
        // string() buffers the entire body in memory and closes it.
        rawString = response.body().string();
      } catch (IOException e) {
        notifyError(e);
        Logger.e(HttpDataSource.this, trace.toString());
        return;
      }

      T result = null;
      try {
        result = parseResponse(rawString);
      } catch (Exception e) {
        notifyError(e);
        Logger.e(HttpDataSource.this, trace.toString());
        return;
      }

      // Exactly one result is delivered per call, always marked as the last one.
      notifyResult(result, true);
    }
  };

  public RequestTrace getTrace() {
    return trace;
  }

  protected void notifyResult(@Nullable T result, boolean isLast) {
    if (super.setResult(result, isLast) && isLast) {
    }
  }

  protected void notifyError(Throwable throwable) {
    // The error is written to the trace before setFailure so a logged trace includes it.
    recordError(throwable);

    if (super.setFailure(throwable)) {
    }
  }

  protected void onResponseHeaders(@NonNull Response response) {
    int code = response.code();
    Headers headers = response.headers();

    Map<String, String> responseHeaders = new HashMap<>();
    for (String key : headers.names()) {
      // Headers.get returns the last value of a repeated header, so "Set-Cookie: a" followed by
      // "Set-Cookie: b" is stored as "b".
      responseHeaders.put(key, headers.get(key));
    }

    trace.getResponseInfo().setStatusCode(code);
    trace.getResponseInfo().setHeaders(responseHeaders);
  }

  protected void recordError(@NonNull Throwable throwable) {
    trace.getResponseInfo().setError(throwable);
  }

}
