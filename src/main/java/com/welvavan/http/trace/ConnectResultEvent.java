package com.welvavan.http.trace;

import android.support.annotation.Nullable;

import java.net.InetSocketAddress;
import java.net.Proxy;

import okhttp3.Protocol;

/**
 * The outcome of one connection attempt of a request: where to, through which proxy, the protocol
 * agreed and the error, if any.
 */
public class ConnectResultEvent {
	public final InetSocketAddress address;
	@Nullable
	public final Proxy proxy;
	@Nullable
	public final Protocol protocol;
	@Nullable
	public final Throwable error;

	public ConnectResultEvent(InetSocketAddress address, @Nullable Proxy proxy, @Nullable Protocol protocol,
			@Nullable Throwable error) {
		this.address = address;
		this.proxy = proxy;
		this.protocol = protocol;
		this.error = error;
	}

	/**
	 * The IP address connected to, or null if unknown.
	 */
	@Nullable
	public String getIp() {
		if (address == null || address.getAddress() == null) {
			return null;
		}
		return address.getAddress().getHostAddress();
	}

	@Override
	public String toString() {
		return "connect " + address + " proxy " + proxy + " protocol " + protocol + (error != null ? " error " + error : "");
	}
}
