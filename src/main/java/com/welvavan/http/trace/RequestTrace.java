package com.welvavan.http.trace;

import android.support.annotation.Nullable;

import com.welvavan.http.request.HttpRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * What happened to one request: its DNS lookups, connection attempts and the response status,
 * headers or error. Written from OkHttp's threads, read for logs and error reports.
 */
public class RequestTrace {
	private final HttpRequest request;
	private final List<DnsResultEvent> dnsResults = new ArrayList<>();
	private final List<ConnectResultEvent> connectResults = new ArrayList<>();
	private final ResponseInfo responseInfo = new ResponseInfo();

	public RequestTrace(HttpRequest request) {
		this.request = request;
	}

	public synchronized void addDnsResult(DnsResultEvent event) {
		dnsResults.add(event);
	}

	public synchronized void addConnectResult(ConnectResultEvent event) {
		connectResults.add(event);
	}

	/**
	 * The IP of the last connection attempt, or null if none was made.
	 */
	@Nullable
	public synchronized String getIp() {
		for (int i = connectResults.size() - 1; i >= 0; i--) {
			String ip = connectResults.get(i).getIp();
			if (ip != null) {
				return ip;
			}
		}
		return null;
	}

	public ResponseInfo getResponseInfo() {
		return responseInfo;
	}

	public ResponseInfo getResponse() {
		return responseInfo;
	}

	@Override
	public synchronized String toString() {
		return "RequestTrace{" + request + ", " + dnsResults + ", " + connectResults + ", " + responseInfo + "}";
	}

	/**
	 * Status code (0 until a response arrives), headers and error of the response.
	 */
	public static class ResponseInfo {
		private volatile int statusCode;
		private volatile Map<String, String> headers;
		private volatile Throwable error;

		public int getStatusCode() {
			return statusCode;
		}

		public void setStatusCode(int statusCode) {
			this.statusCode = statusCode;
		}

		@Nullable
		public Map<String, String> getHeaders() {
			return headers;
		}

		public void setHeaders(Map<String, String> headers) {
			this.headers = headers;
		}

		@Nullable
		public Throwable getError() {
			return error;
		}

		public void setError(Throwable error) {
			this.error = error;
		}

		@Override
		public String toString() {
			return "response " + statusCode + " " + headers + (error != null ? " error " + error : "");
		}
	}
}
