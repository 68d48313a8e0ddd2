package com.welvavan.http;

import android.support.annotation.Nullable;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;

import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Per-request OkHttp listener. A request carries it as its EventListener tag, and the client's
 * FACTORY hands it the events of that call. The events are passed on in the app's form: a start
 * and an end of the whole fetch, and each step's end with its error or null.
 */
public abstract class CallEventListener extends EventListener {

	/**
	 * Gives each call the listener its request carries, or none.
	 */
	public static final EventListener.Factory FACTORY = new EventListener.Factory() {
		@Override
		public EventListener create(Call call) {
			EventListener listener = call.request().tag(EventListener.class);
			return listener != null ? listener : EventListener.NONE;
		}
	};

	public void fetchStart(Call call) {
	}

	public void fetchEnd(Call call, @Nullable Throwable throwable) {
	}

	public void dnsEnd(Call call, String domainName, @Nullable List<InetAddress> inetAddressList,
			@Nullable Throwable throwable) {
	}

	public void connectEnd(Call call, InetSocketAddress inetSocketAddress, @Nullable Proxy proxy,
			@Nullable Protocol protocol, @Nullable Throwable throwable) {
	}

	public void secureConnectEnd(Call call, @Nullable Handshake handshake, @Nullable Throwable throwable) {
	}

	public void requestHeadersEnd(Call call, @Nullable Throwable throwable) {
	}

	public void requestBodyEnd(Call call, @Nullable Throwable throwable) {
	}

	public void responseHeadersEnd(Call call, @Nullable Throwable throwable) {
	}

	public void responseBodyEnd(Call call, @Nullable Throwable throwable) {
	}

	@Override
	public final void callStart(Call call) {
		fetchStart(call);
	}

	@Override
	public final void callEnd(Call call) {
		fetchEnd(call, null);
	}

	@Override
	public final void callFailed(Call call, IOException ioe) {
		fetchEnd(call, ioe);
	}

	@Override
	public final void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {
		dnsEnd(call, domainName, inetAddressList, null);
	}

	@Override
	public final void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy,
			@Nullable Protocol protocol) {
		connectEnd(call, inetSocketAddress, proxy, protocol, null);
	}

	@Override
	public final void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy,
			@Nullable Protocol protocol, IOException ioe) {
		connectEnd(call, inetSocketAddress, proxy, protocol, ioe);
	}

	@Override
	public final void secureConnectEnd(Call call, @Nullable Handshake handshake) {
		secureConnectEnd(call, handshake, null);
	}

	@Override
	public final void requestHeadersEnd(Call call, Request request) {
		requestHeadersEnd(call, (Throwable) null);
	}

	@Override
	public final void requestBodyEnd(Call call, long byteCount) {
		requestBodyEnd(call, (Throwable) null);
	}

	@Override
	public final void requestFailed(Call call, IOException ioe) {
		requestBodyEnd(call, ioe);
	}

	@Override
	public final void responseHeadersEnd(Call call, Response response) {
		responseHeadersEnd(call, (Throwable) null);
	}

	@Override
	public final void responseBodyEnd(Call call, long byteCount) {
		responseBodyEnd(call, (Throwable) null);
	}

	@Override
	public final void responseFailed(Call call, IOException ioe) {
		responseBodyEnd(call, ioe);
	}
}
