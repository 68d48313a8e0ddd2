package com.briveno.api.http.request;

import com.briveno.api.http.AsyncHttpRequest;
import com.briveno.api.http.BaseResponse;
import com.welvavan.data.HTUploadInfo;

import java.io.File;
import java.util.List;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传图片: posts the file as the part "file"; the data is the HTUploadInfo (fid, url) of the
 * reply. index tells the caller which of its photos this upload is.
 */
public class UploadImageRequest extends AsyncHttpRequest {

	private int index;
	private String filename;

	@Override
	public String getRequestURL() {
		return String.format(Locale.getDefault(), "%s/upload/image", HOST);
	}

	@Override
	public void setRequestPostValue(List<NameValuePair> nvps) {
	}

	@Override
	protected RequestBody createPostBody(List<NameValuePair> nvps) {
		File file = new File(filename);
		return new MultipartBody.Builder().setType(MultipartBody.FORM)
				.addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("image/*"), file))
				.build();
	}

	@Override
	public void parseResponse(BaseResponse response, JSONObject jobj) throws JSONException {
		if (1 != response.getStatus()) {
			throw new JSONException("upload refused: " + response.getError_msg());
		}
		response.setData(new HTUploadInfo(jobj));
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}
}
