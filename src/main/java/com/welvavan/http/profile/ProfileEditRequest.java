package com.welvavan.http.profile;

import com.welvavan.http.request.HttpParam;
import com.welvavan.http.response.ApiConstants;
import com.welvavan.http.response.ResponseData;
import com.welvavan.module.ApiEndpoints;

import java.util.List;

import org.json.JSONObject;

/**
 * Saves the edited profile. Only the fields that were set are sent; the answer's status and msg
 * tell the outcome.
 */
public class ProfileEditRequest extends ApiConstants {
    private String nick;
    private Integer gender;
    private Integer hometownCityId;
    private String schoolName;
    private String schoolTime;
    private String beenLocations;
    private Long birthday;
    private String signature;
    private String photoIds;

    @Override
    public String getUrl() {
        return ApiEndpoints.userInfoUpdateUrl;
    }

    @Override
    public void parseResponse(ResponseData response, JSONObject json) {
    }

    @Override
    public void fillParams(List<HttpParam> params) {
        add(params, "nick", nick);
        add(params, "gender", gender);
        add(params, "hometown", hometownCityId);
        add(params, "school_name", schoolName);
        add(params, "school_time", schoolTime);
        add(params, "been_locations", beenLocations);
        add(params, "birthday", birthday);
        add(params, "signature", signature);
        add(params, "photo_ids", photoIds);
    }

    private static void add(List<HttpParam> params, String key, Object value) {
        if (value != null) {
            params.add(new HttpParam(key, String.valueOf(value)));
        }
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setHometownCityId(int hometownCityId) {
        this.hometownCityId = hometownCityId;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public void setSchoolTime(String schoolTime) {
        this.schoolTime = schoolTime;
    }

    public void setBeenLocations(String beenLocations) {
        this.beenLocations = beenLocations;
    }

    public void setBirthday(long birthday) {
        this.birthday = birthday;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setPhotoIds(String photoIds) {
        this.photoIds = photoIds;
    }
}
