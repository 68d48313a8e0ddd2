package com.welvavan.http.progress;

import android.os.SystemClock;

import com.welvavan.logger.Logger;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**
 * Wraps request bodies so that the bytes written are reported to a ProgressListener.
 */
public class ProgressBodyFactory {
	private static final String TAG = "ProgressBody";

	/**
	 * A listener that ignores every report.
	 */
	public static ProgressListener createEmptyListener() {
		return new ProgressListener() {
			@Override
			public void onStart(long totalBytes) {
			}

			@Override
			public void onProgress(long numBytes, long totalBytes, float percent, float speed) {
			}

			@Override
			public void onFinish() {
			}
		};
	}

	/**
	 * A listener that logs start, progress and end.
	 */
	public static ProgressListener defaultListener() {
		return new ProgressListener() {
			@Override
			public void onStart(long totalBytes) {
				Logger.d(TAG, "upload start, total " + totalBytes);
			}

			@Override
			public void onProgress(long numBytes, long totalBytes, float percent, float speed) {
				Logger.v(TAG, "upload " + numBytes + "/" + totalBytes + ", speed " + speed + " B/s");
			}

			@Override
			public void onFinish() {
				Logger.d(TAG, "upload finished");
			}
		};
	}

	public static RequestBody createProgressBody(final RequestBody body, final ProgressListener listener) {
		if (listener == null) {
			return body;
		}
		return new RequestBody() {
			@Override
			public MediaType contentType() {
				return body.contentType();
			}

			@Override
			public long contentLength() throws IOException {
				return body.contentLength();
			}

			@Override
			public void writeTo(BufferedSink sink) throws IOException {
				final long total = contentLength();
				final long startTime = SystemClock.elapsedRealtime();
				listener.onStart(total);
				Sink counting = new ForwardingSink(sink) {
					private long written;

					@Override
					public void write(Buffer source, long byteCount) throws IOException {
						super.write(source, byteCount);
						written += byteCount;
						long elapsed = Math.max(1, SystemClock.elapsedRealtime() - startTime);
						float percent = total > 0 ? (float) written / total : 0f;
						listener.onProgress(written, total, percent, written * 1000f / elapsed);
					}
				};
				BufferedSink buffered = Okio.buffer(counting);
				body.writeTo(buffered);
				buffered.flush();
				listener.onFinish();
			}
		};
	}
}
