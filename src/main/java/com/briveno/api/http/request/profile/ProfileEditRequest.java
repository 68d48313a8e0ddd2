/*
 * Sends the user's edited profile fields (nick, gender, birthday, avatar_fid) as POST pairs to the
 * user info update endpoint. Callers fill the fields through the setters before the request runs,
 * and parseResponse sets no data on the response.
 */
package com.briveno.api.http.request.profile;

import com.briveno.api.http.AsyncHttpRequest;
import com.briveno.api.http.BaseResponse;

import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑用户资料
 */
public class ProfileEditRequest extends AsyncHttpRequest {
	
	// 参数列表
	private String nick;
	private int gender;
	private long birthday;
	private String avatar_fid;
	
	
	@Override
	public String getRequestURL() {
		return String.format(Locale.getDefault(), "%s/user/info/update", 
				HOST);
	}

	@Override
	public void setRequestPostValue(List<NameValuePair> nvps) {
		nvps.add(new BasicNameValuePair("nick", nick));
		// Numeric fields go out as decimal text, so an unset gender or birthday is sent as "0". An
		// unset nick or avatar_fid is sent with a null value.
		nvps.add(new BasicNameValuePair("gender", Integer.toString(gender)));
		nvps.add(new BasicNameValuePair("birthday", Long.toString(birthday)));
		nvps.add(new BasicNameValuePair("avatar_fid", avatar_fid));
	}

	@Override
	public void parseResponse(BaseResponse response, JSONObject jobj) throws JSONException {
		// 状态
		jobj.optInt("status");
    }


	public String getNick() {
		return nick;
	}


	public void setNick(String nick) {
		this.nick = nick;
	}


	public int getGender() {
		return gender;
	}


	public void setGender(int gender) {
		this.gender = gender;
	}


	public long getBirthday() {
		return birthday;
	}


	public void setBirthday(long birthday) {
		this.birthday = birthday;
	}


	public String getAvatar_fid() {
		return avatar_fid;
	}


	public void setAvatar_fid(String avatar_fid) {
		this.avatar_fid = avatar_fid;
	}

}
