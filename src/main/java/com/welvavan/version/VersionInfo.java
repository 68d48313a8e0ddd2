package com.welvavan.version;

import com.welvavan.framework.base.utils.StringUtils;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * A published version of the app: its package, version, download urls (full package, rpk, patch)
 * and release notes. Read from the version check answer; the older update file names some fields
 * differently (versionCode, updateFlag, message, address).
 */
public class VersionInfo implements Parcelable {

	public String packname;
	public String name;
	public long versioncode;
	public String versionname;
	public String url;
	public String newRpkUrl;
	public String patchurl;
	public long apksize;
	public String content;
	/** 0 is an update the app offers itself. */
	public int updateType;
	/** 1 asks to show the update dialog (older update file). */
	public int updateFlag;

	public VersionInfo() {
	}

	public VersionInfo(JSONObject json) {
		if (json == null) {
			return;
		}
		packname = json.optString("packname", null);
		name = json.optString("name", null);
		versioncode = json.optLong("versioncode", json.optLong("versionCode", 0));
		versionname = json.optString("versionname", json.optString("version", null));
		url = json.optString("url", json.optString("address", null));
		newRpkUrl = json.optString("newRpkUrl", null);
		patchurl = json.optString("patchurl", null);
		apksize = json.optLong("apksize", 0);
		content = json.optString("content", json.optString("message", null));
		updateType = json.optInt("updateType", 0);
		updateFlag = json.optInt("updateFlag", 0);
	}

	protected VersionInfo(Parcel in) {
		packname = in.readString();
		name = in.readString();
		versioncode = in.readLong();
		versionname = in.readString();
		url = in.readString();
		newRpkUrl = in.readString();
		patchurl = in.readString();
		apksize = in.readLong();
		content = in.readString();
		updateType = in.readInt();
		updateFlag = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(packname);
		dest.writeString(name);
		dest.writeLong(versioncode);
		dest.writeString(versionname);
		dest.writeString(url);
		dest.writeString(newRpkUrl);
		dest.writeString(patchurl);
		dest.writeLong(apksize);
		dest.writeString(content);
		dest.writeInt(updateType);
		dest.writeInt(updateFlag);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<VersionInfo> CREATOR = new Creator<VersionInfo>() {
		@Override
		public VersionInfo createFromParcel(Parcel in) {
			return new VersionInfo(in);
		}

		@Override
		public VersionInfo[] newArray(int size) {
			return new VersionInfo[size];
		}
	};

	public int getVersionCode() {
		return (int) versioncode;
	}

	public int getUpdateFlag() {
		return updateFlag;
	}

	/** The release notes. */
	public String getMessage() {
		return content;
	}

	/** The download address. */
	public String getAddress() {
		return url;
	}

	public String getNewVersion() {
		return versionname;
	}

	/**
	 * True when the key is one of this version's download urls.
	 */
	public boolean match(String key) {
		return !StringUtils.isEmpty(key) && (key.equals(url) || key.equals(newRpkUrl) || key.equals(patchurl));
	}

	@Override
	public String toString() {
		return "VersionInfo{packname='" + packname + "', versioncode=" + versioncode + ", versionname='" + versionname
				+ "', url='" + url + "', newRpkUrl='" + newRpkUrl + "'}";
	}
}
