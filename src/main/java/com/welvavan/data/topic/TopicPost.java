/*
 * Holds the content of a new topic post and turns it into a signed HTTP POST request.
 * TopicPostBuilder collects the fields, with empty lists and NORMAL type as defaults, and build
 * passes them to the private constructor. buildRequest picks an endpoint and a type flag from
 * postType, signs six encoded values through SignUtils, and adds the raw fields along with the
 * device identifiers. The built post holds the builder's own list objects, so later list additions
 * on that builder also show up in the post.
 */
package com.welvavan.data.topic;

import com.welvavan.data.UserBaseInfo;
import com.welvavan.data.UserManager;
import com.welvavan.framework.base.utils.ClipboardUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.http.CommonParams;
import com.welvavan.http.request.HttpRequest;
import com.welvavan.module.ApiEndpoints;
import com.welvavan.login.DeviceIdentifier;
import com.welvavan.utils.SignUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TopicPost {

    public static final int POST_TYPE_HYBRID = 0;
    public static final int POST_TYPE_NORMAL = 1;
    public static final int POST_TYPE_HYBRID_GAME = 4;
    public static final int POST_TYPE_NORMAL_GAME = 3;
    public static final int POST_TYPE_VIDEO = 5;

    private String title;
    private String detail;
    private long catId;
    private long tagId;
    private long draftId;
    private String patcha;
    private String voice;
    private List<String> images;
    private List<UserBaseInfo> remindUsers;
    private double longitude;
    private double latitude;
    private String recommendTopics;
    private String remindTopics;
    private int postType;

    /**
     * Stores the lists by reference, without copying them.
     */
    private TopicPost(String title, String detail, long catId, long tagId, long draftId, String patcha,
            String voice, List<String> images, List<UserBaseInfo> remindUsers, double longitude,
            double latitude, String recommendTopics, String remindTopics,int postType) {
        this.title = title;
        this.detail = detail;
        this.catId = catId;
        this.tagId = tagId;
        this.draftId = draftId;
        this.patcha = patcha;
        this.voice = voice;
        this.images = images;
        this.remindUsers = remindUsers;
        this.longitude = longitude;
        this.latitude = latitude;
        this.recommendTopics = recommendTopics;
        this.remindTopics = remindTopics;
        this.postType = postType;
    }

    public String getTitle() {
        return title;
    }

    public String getDetail() {
        return detail;
    }

    public long getCatId() {
        return catId;
    }

    public long getTagId() {
        return tagId;
    }

    public long getDraftId() {
        return draftId;
    }

    public String getPatcha() {
        return patcha;
    }

    public String getVoice() {
        return voice;
    }

    /**
     * Joins the image ids with a comma after each one, so ["a","b"] gives "a,b,", and an empty
     * list gives "".
     */
    public String getImagesString() {
        StringBuilder marginImages = new StringBuilder();
        if (StringUtils.isNotEmpty(images)) {
            for (String fid : images) {
                marginImages.append(fid);
                marginImages.append(",");
            }
        }
        return marginImages.toString();
    }

    /**
     * Joins the reminded users' userID values in the same trailing-comma form as getImagesString.
     */
    public String getRemindUsersString() {
        StringBuilder marginUsers = new StringBuilder();
        if (StringUtils.isNotEmpty(remindUsers)) {
            for (UserBaseInfo info : remindUsers) {
                marginUsers.append(info.userID);
                marginUsers.append(",");
            }
        }
        return marginUsers.toString();
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public String getRecommendTopics() {
        return recommendTopics;
    }

    public String getRemindTopics() {
        return remindTopics;
    }

    public int getPostType() {
        return postType;
    }

    /**
     * Builds the create-post request; the post fields are read through the getters, so the joined
     * strings are rebuilt on each call.
     */
    public HttpRequest buildRequest() {
        String url = ApiEndpoints.postCreateUrl;
        // Types 0, 3 and 4 post to the alternate URL, while 1 and 5 and any other value keep the
        // default URL.
        if (postType == TopicPost.POST_TYPE_HYBRID
                || postType == TopicPost.POST_TYPE_NORMAL_GAME
                || postType == TopicPost.POST_TYPE_HYBRID_GAME) {
            url = ApiEndpoints.postCreateAltUrl;
        }
        // The type parameter is 1 only for video posts and 0 for every other type.
        int type = 0;
        if (postType == TopicPost.POST_TYPE_VIDEO) {
            type = 1;
        }
        // Only these six values, each passed through toParamValue, feed the signature; the other
        // parameters are sent unsigned and in raw form.
        Map<String, String> encodeMap = new HashMap<>();
        encodeMap.put("title", StringUtils.toParamValue(getTitle()));
        encodeMap.put("detail", StringUtils.toParamValue(getDetail()));
        encodeMap.put("images", StringUtils.toParamValue(getImagesString()));
        encodeMap.put("device_code", StringUtils.toParamValue(ClipboardUtils.getDeviceId()));
        encodeMap.put("_key", StringUtils.toParamValue(UserManager.getInstance().getToken()));
        encodeMap.put("voice", StringUtils.toParamValue(getVoice()));
        HttpRequest.HttpRequestBuilder builder = CommonParams.buildCommonParams().setUrl(url).usePost()
                .addParam("draft_id", String.valueOf(getDraftId()))
                .addParam("cat_id", String.valueOf(getCatId()))
                .addParam("tag_id", String.valueOf(getTagId()))
                .addParam("type", String.valueOf(type))
                .addParam("title", getTitle())
                .addParam("detail", getDetail())
                .addParam("patcha", getPatcha())
                .addParam("voice", getVoice())
                .addParam("lng", String.valueOf(getLongitude()))
                .addParam("lat", String.valueOf(getLatitude()))
                .addParam("images", getImagesString())
                .addParam("user_ids", getRemindUsersString())
                .addParam("recommendTopics", getRecommendTopics())
                .addParam("remindTopics", getRemindTopics())
                .addParam("sign", SignUtils.sign(encodeMap))
                .addParam("hlx_imei", DeviceIdentifier.getInstance().getImei())
                .addParam("hlx_android_id", DeviceIdentifier.getInstance().getAndroidId())
                .addParam("hlx_oaid", DeviceIdentifier.getInstance().getOaid());
        // Matches only when the alternate URL was chosen above. The raw postType is then sent as
        // is_app_link, so a type 4 post sends "4".
        if (url == ApiEndpoints.postCreateAltUrl) {
            builder.addParam("is_app_link", String.valueOf(postType));
        }
        return builder.build();
    }

    public static class TopicPostBuilder {

        private String title;
        private String detail;
        private long catId;
        private long tagId;
        private long draftId;
        private String patcha;
        private String voice;
        /**
         * Starts empty, so a built post never receives a null images or remindUsers list.
         */
        private List<String> images = new ArrayList<>();
        private List<UserBaseInfo> remindUsers = new ArrayList<>();
        private double longitude;
        private double latitude;
        private String recommendTopics;
        private String remindTopics;
        /**
         * A post stays NORMAL unless setPostType is called.
         */
        private int postType = TopicPost.POST_TYPE_NORMAL;

        public static TopicPostBuilder create() {
            return new TopicPostBuilder();
        }

        public TopicPostBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public TopicPostBuilder setDetail(String detail) {
            this.detail = detail;
            return this;
        }

        public TopicPostBuilder setCatId(long catId) {
            this.catId = catId;
            return this;
        }

        public TopicPostBuilder setTagId(long tagId) {
            this.tagId = tagId;
            return this;
        }

        public TopicPostBuilder setDraftId(long draftId) {
            this.draftId = draftId;
            return this;
        }

        public TopicPostBuilder setPatcha(String patcha) {
            this.patcha = patcha;
            return this;
        }

        public TopicPostBuilder setVoice(String voice) {
            this.voice = voice;
            return this;
        }

        /**
         * Appends rather than replaces, so two calls accumulate both lists; an empty argument
         * leaves the list unchanged.
         */
        public TopicPostBuilder setImages(List<String> images) {
            if (StringUtils.isNotEmpty(images)) {
                this.images.addAll(images);
            }
            return this;
        }

        /**
         * Appends in the same way as setImages, so repeated calls add more reminded users.
         */
        public TopicPostBuilder setRemindUsers(List<UserBaseInfo> remindUsers) {
            if (StringUtils.isNotEmpty(remindUsers)) {
                this.remindUsers.addAll(remindUsers);
            }
            return this;
        }

        public TopicPostBuilder setLongitude(double longitude) {
            this.longitude = longitude;
            return this;
        }

        public TopicPostBuilder setLatitude(double latitude) {
            this.latitude = latitude;
            return this;
        }

        public TopicPostBuilder setRecommendTopics(String recommendTopics) {
            this.recommendTopics = recommendTopics;
            return this;
        }

        public TopicPostBuilder setRemindTopics(String remindTopics) {
            this.remindTopics = remindTopics;
            return this;
        }

        public TopicPostBuilder setPostType(int postType) {
            this.postType = postType;
            return this;
        }

        /**
         * Passes the builder's lists directly, so further calls to setImages or setRemindUsers on
         * this builder also change the built post.
         */
        public TopicPost build() {
            return new TopicPost(title, detail, catId, tagId, draftId, patcha, voice, images, remindUsers,
                    longitude, latitude, recommendTopics, remindTopics,postType);
        }
    }
}
