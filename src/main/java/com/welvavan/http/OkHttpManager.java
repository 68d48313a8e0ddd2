/*
 * Builds and holds the one OkHttpClient that the HTTP tasks send through. create must run first:
 * it turns an OkHttpConfig, filled in by chained setters, into a client and stores it in a static
 * field. That client has an optional disk cache, the platform trust manager and hostname check,
 * fixed interceptors, and the configured timeouts. getClient then returns the stored client, and
 * cancelByTag walks its dispatcher to cancel calls whose request tag matches. Later create calls
 * return the stored client and ignore their config.
 */
package com.welvavan.http;

import com.welvavan.framework.AppConfig;
import com.welvavan.framework.base.utils.FileUtils;
import com.welvavan.framework.base.utils.Preconditions;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.logger.Logger;

import java.io.File;
import java.net.Proxy;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.Dispatcher;
import okhttp3.Dns;
import okhttp3.OkHttpClient;

public class OkHttpManager {
	private static final String TAG = "OkHttpManager";

	private static OkHttpClient client;

	public static OkHttpClient create(OkHttpConfig config) {
		// Only the first call builds; a second call with different timeouts or cache still gets
		// the first client.
		if (client == null) {
			Cache cache = null;
			if (StringUtils.isNotEmpty(config.cacheDirectory)) {
				// A failure making the cache folder is logged, and the client is then built with
				// no cache instead of failing.
				try {
					File cacheDir = new File(config.cacheDirectory);
					FileUtils.makeDirs(cacheDir);
					cache = new Cache(cacheDir, config.cacheMaxSize);
				} catch (RuntimeException e) {
					Logger.error(TAG, "make cache directory failed", e);
				}
			}

			X509TrustManager trustManager = platformTrustManager();
			// In debuggable builds the proxy is left null, so OkHttp falls back to the system
			// proxy selector; other builds use NO_PROXY and connect directly. Without a config Dns
			// the system resolver is used.
			OkHttpClient.Builder builder = new OkHttpClient.Builder()
					.addInterceptor(new ConnectionCloseInterceptor())
					.addNetworkInterceptor(new LoggingInterceptor())
					.connectTimeout(config.connectTimeout, TimeUnit.SECONDS)
					.readTimeout(config.readTimeout, TimeUnit.SECONDS)
					.writeTimeout(config.writeTimeout, TimeUnit.SECONDS)
					.retryOnConnectionFailure(config.retryOnFailure)
					.eventListenerFactory(CallEventListener.FACTORY)
					.proxy(AppConfig.getInstance().isDebuggable() ? null : Proxy.NO_PROXY)
					.sslSocketFactory(createSslSocketFactory(trustManager), trustManager)
					.dns(config.dns == null ? Dns.SYSTEM : config.dns)
					.hostnameVerifier(new DefaultHostnameVerifier());

			if (cache != null) {
				builder.cache(cache);
			}

			client = builder.build();
		}
		return client;
	}

	public static OkHttpClient getClient() {
		// Fails the non-null check when create has not yet run.
		return Preconditions.checkNotNull(client);
	}

	/**
	 * Checks queued calls before running ones. The tag must be non-null since equals is called on
	 * it, and calls with no tag never match.
	 */
	public static void cancelByTag(Object tag) {
		Dispatcher dispatcher = getClient().dispatcher();
		for (Call call : dispatcher.queuedCalls()) {
			if (tag.equals(call.request().tag())) {
				call.cancel();
			}
		}
		for (Call call : dispatcher.runningCalls()) {
			if (tag.equals(call.request().tag())) {
				call.cancel();
			}
		}
	}

	/**
	 * The platform's default trust manager, which OkHttp needs beside the socket factory.
	 */
	private static X509TrustManager platformTrustManager() {
		try {
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// A null KeyStore makes the factory load the platform's default CA certificates.
			factory.init((KeyStore) null);
			for (TrustManager manager : factory.getTrustManagers()) {
				if (manager instanceof X509TrustManager) {
					return (X509TrustManager) manager;
				}
			}
		} catch (Exception e) {
			Logger.error(TAG, "no default trust manager", e);
		}
		// Reached both when init threw and when no X509TrustManager was listed, so create cannot
		// go on without one.
		throw new IllegalStateException("no default X509TrustManager");
	}

	private static SSLSocketFactory createSslSocketFactory(X509TrustManager trustManager) {
		SSLContext sc = null;
		SSLSocketFactory ssfFactory = null;
		try {
			sc = SSLContext.getInstance("TLS");
			// the platform's default trust manager: the default certificate checks apply
			sc.init(null, new TrustManager[]{trustManager}, new SecureRandom());
			ssfFactory = sc.getSocketFactory();
		} catch (Exception ignore) {
		}
		// Returns null when the TLS context could not be set up, since the exception is swallowed.
		return ssfFactory;
	}

	private static class DefaultHostnameVerifier implements HostnameVerifier {
		@Override
		public boolean verify(String s, SSLSession sslSession) {
			// Defers to the platform's default hostname check for each connection.
			return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
		}
	}

	/**
	 * Options for create; start with newBuilder and chain the setters, since the constructor is
	 * private.
	 */
	public static class OkHttpConfig {
		private int connectTimeout;
		private int readTimeout;
		private int writeTimeout;
		private boolean retryOnFailure;
		private Dns dns;

		private String cacheDirectory;
		private int cacheMaxSize;

		private OkHttpConfig() {
			// Defaults are 10 s connect and read with no retry. writeTimeout stays 0 unless
			// setTimeouts is called, and OkHttp treats 0 as no timeout. All values are seconds, as
			// create passes TimeUnit.SECONDS.
			connectTimeout = 10;
			readTimeout = 10;
			retryOnFailure = false;
		}

		public static OkHttpConfig newBuilder() {
			return new OkHttpConfig();
		}

		/**
		 * All three must be positive, in seconds.
		 */
		public OkHttpConfig setTimeouts(int connectTimeout, int readTimeout, int writeTimeout) {
			Preconditions.checkArgument(connectTimeout > 0);
			Preconditions.checkArgument(readTimeout > 0);
			Preconditions.checkArgument(writeTimeout > 0);

			this.connectTimeout = connectTimeout;
			this.readTimeout = readTimeout;
			this.writeTimeout = writeTimeout;

			return this;
		}

		public OkHttpConfig enableRetryOnFailure() {
			retryOnFailure = true;
			return this;
		}

		public OkHttpConfig setDns(Dns dns) {
			this.dns = dns;
			return this;
		}

		/**
		 * cacheMaxSize is the byte limit given to OkHttp's Cache. An empty directory string passes
		 * this check but makes create skip the cache.
		 */
		public OkHttpConfig setCache(String cacheDirectory, int cacheMaxSize) {
			this.cacheDirectory = Preconditions.checkNotNull(cacheDirectory);
			this.cacheMaxSize = cacheMaxSize;
			return this;
		}
	}
}
