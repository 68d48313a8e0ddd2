/*
 * Holds six alternative addresses for one CDN resource plus the speed and encoded ints, carried as
 * a Parcelable; contains and isCdnBackupsEmpty both scan the same six strings and ignore the two
 * ints.
 */
package com.welvavan.module;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.framework.base.utils.StringUtils;

/**
 * CDN单个资源链接
 */
public class CdnSegmentUrl implements Parcelable {
	public int speed;
	public int encoded;
	public String url0;
	public String url1;
	public String url2;
	public String url3;
	public String url4;
	public String freeCdnUrl;

	public static final Creator<CdnSegmentUrl> CREATOR = new Creator<CdnSegmentUrl>() {
		@Override
		public CdnSegmentUrl createFromParcel(Parcel source) {
			return new CdnSegmentUrl(source);
		}

		@Override
		public CdnSegmentUrl[] newArray(int size) {
			return new CdnSegmentUrl[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order here is the read order in the Parcel constructor: two ints, then the six
		// strings.
		dest.writeInt(this.speed);
		dest.writeInt(this.encoded);
		dest.writeString(this.url0);
		dest.writeString(this.url1);
		dest.writeString(this.url2);
		dest.writeString(this.url3);
		dest.writeString(this.url4);
		dest.writeString(this.freeCdnUrl);
	}

	protected CdnSegmentUrl(Parcel in) {
		speed = in.readInt();
		encoded = in.readInt();
		url0 = in.readString();
		url1 = in.readString();
		url2 = in.readString();
		url3 = in.readString();
		url4 = in.readString();
		freeCdnUrl = in.readString();
	}

	public CdnSegmentUrl() {
	}

	/**
	 * Compares the argument with each of the six address fields through StringUtils.equal and
	 * returns true on the first match; a null argument returns false at once.
	 */
	public boolean contains(String url) {
		if (url == null) {
			return false;
		}
		return StringUtils.equal(url, url0) || StringUtils.equal(url, url1) || StringUtils.equal(url, url2)
				|| StringUtils.equal(url, url3) || StringUtils.equal(url, url4) || StringUtils.equal(url, freeCdnUrl);
	}

	/**
	 * True only when all six address fields are empty by StringUtils.isEmpty; a single non-empty
	 * field makes it false.
	 */
	public boolean isCdnBackupsEmpty() {
		return StringUtils.isEmpty(url0) && StringUtils.isEmpty(url1) && StringUtils.isEmpty(url2) && StringUtils.isEmpty(url3)
				&& StringUtils.isEmpty(url4) && StringUtils.isEmpty(freeCdnUrl);
	}
}
