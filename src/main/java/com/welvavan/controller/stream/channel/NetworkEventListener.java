/*
 * Declares package-private callbacks for the network stages of a request: DNS lookup, proxy
 * choice, connecting, TLS, and socket, timeout, read and write errors. The err and list parameters
 * may be null. Both notify listeners in this package give every method with these signatures an
 * empty body.
 */
package com.welvavan.controller.stream.channel;

import android.support.annotation.Nullable;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;

interface NetworkEventListener {

    void onDomainLookup(String hostName);

    void onDnsResult(String hostName, @Nullable List<InetAddress> inetAddressList, @Nullable Throwable err);

    void onReleased();

    void onProxySelected(InetSocketAddress address, Proxy proxy);

    void onProxyResult(
            InetSocketAddress address, @Nullable Proxy proxy, @Nullable String protocol, @Nullable Throwable err);

    void onProxyError(@Nullable Throwable err);

    void onConnecting();

    void onConnected();

    void onTlsError(@Nullable Throwable err);

    void onResolved();

    void onSocketError(@Nullable Throwable err);

    void onClosed();

    void onFlushed();

    void onTimeoutError(@Nullable Throwable err);

    void onReadError(@Nullable Throwable err);

    void onWriteError(@Nullable Throwable err);
}
