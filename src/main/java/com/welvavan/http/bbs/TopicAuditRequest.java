package com.welvavan.http.bbs;

import com.welvavan.http.request.HttpParam;
import com.welvavan.http.response.ApiConstants;
import com.welvavan.http.response.ResponseData;

import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Sends a moderator's decision on a post awaiting audit: opt 1 passes it, opt 2 denies it. Only the
 * answer's status matters.
 */
public class TopicAuditRequest extends ApiConstants {
    private long postId;
    private int opt;

    @Override
    public String getUrl() {
        return String.format(Locale.getDefault(), "%s/postaudit/audit%s", BASE_URL, PATH_ANDROID_2_1);
    }

    @Override
    public void parseResponse(ResponseData response, JSONObject json) {
    }

    @Override
    public void fillParams(List<HttpParam> params) {
        params.add(new HttpParam("post_id", String.valueOf(postId)));
        params.add(new HttpParam("opt", String.valueOf(opt)));
    }

    public void setPostId(long postId) {
        this.postId = postId;
    }

    public void setOpt(int opt) {
        this.opt = opt;
    }
}
