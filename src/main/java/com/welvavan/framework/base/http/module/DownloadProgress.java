package com.welvavan.framework.base.http.module;

/**
 * Progress of one download as sent with NetworkEvents 258: bytes done, total bytes and the speed
 * in bytes per second.
 */
public class DownloadProgress {
	public long progress;
	public long total;
	public long speed;

	public DownloadProgress(long progress, long total, long speed) {
		this.progress = progress;
		this.total = total;
		this.speed = speed;
	}

	/**
	 * Percent done, 0 while the total is unknown.
	 */
	public int getPercent() {
		return total <= 0 ? 0 : (int) (progress * 100 / total);
	}

	@Override
	public String toString() {
		return "DownloadProgress{progress=" + progress + ", total=" + total + ", speed=" + speed + '}';
	}
}
