package com.welvavan.http.trace;

import android.support.annotation.Nullable;

import java.net.InetAddress;
import java.util.List;

/**
 * The outcome of one DNS lookup of a request.
 */
public class DnsResultEvent {
	public final String domainName;
	@Nullable
	public final List<InetAddress> addresses;
	@Nullable
	public final Throwable error;

	public DnsResultEvent(String domainName, @Nullable List<InetAddress> addresses, @Nullable Throwable error) {
		this.domainName = domainName;
		this.addresses = addresses;
		this.error = error;
	}

	@Override
	public String toString() {
		return "dns " + domainName + " -> " + addresses + (error != null ? " error " + error : "");
	}
}
