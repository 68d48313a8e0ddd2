/*
 * Logs every request's URL, connection and headers at debug level before passing it on. An
 * IOException from the chain is logged and rethrown unchanged. A non-successful response, or one
 * without a body, is logged with its URL, elapsed time, headers and summary, and every response is
 * returned unmodified.
 */
package com.welvavan.http;

import com.welvavan.logger.Logger;

import java.io.IOException;
import java.util.Locale;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class LoggingInterceptor implements Interceptor {

  private static final String TAG = "OkHttpLoggingInterceptor";

  public LoggingInterceptor() {
  }

  @Override
  public Response intercept(Interceptor.Chain chain) throws IOException {
    Request request = chain.request();

    long t1 = System.nanoTime();
    // chain.connection() is null when the interceptor is registered as an application interceptor,
    // so "null" then appears in the log.
    Logger.d(TAG, String.format(Locale.getDefault(), "Sending request %s on %s%n%s",
        request.url(), chain.connection(), request.headers()));

    Response response = null;
    try {
      response = chain.proceed(request);
    } catch (IOException e) {
      Logger.e(TAG, String.format(Locale.getDefault(), "Failed proceed request for %s, exception %s",
          request.url(), e));

      throw e;
    }

    long t2 = System.nanoTime();

    if (!response.isSuccessful() || response.body() == null) {
      // Elapsed time is converted from nanoseconds, so 12,345,678 ns prints as "12.3ms".
      Logger.e(TAG, String.format(Locale.getDefault(), "Unexpected response for %s in %.1fms%n%s%n%s",
          response.request().url(), (t2 - t1) / 1e6d, response.headers(), response));

      return response;
    }

    return response;
  }

}
