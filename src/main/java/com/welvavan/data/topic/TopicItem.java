package com.welvavan.data.topic;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

import com.welvavan.data.JsonParcels;
import com.welvavan.data.UserBaseInfo;
import com.welvavan.data.category.TopicCategory;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.logger.Logger;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * A forum post: author, board, text (rich 1: detail is rich text), images or video (voice holds
 * the VideoInfo JSON), counts and list flags, the app fields of an app post (postType 2), linked
 * games and topics, reminded topics and the score list. postTopicLocalUrl is the local file of a
 * post still being published. A post whose text comes AES-encrypted has encrypt 1 and its key in
 * encryptKey (see decryptTopicItemWithAES).
 */
public class TopicItem implements Parcelable, Serializable {
    private static final long serialVersionUID = 1L;
    private static final String TAG = "TopicItem";

    private long postID;
    private String title;
    private String detail;
    private String voice;
    private List<String> images = new ArrayList<>();
    private List<String> screenshots = new ArrayList<>();
    private UserBaseInfo user;
    private TopicCategory category;
    private String categoryName;
    private long createTime;
    private long activeTime;
    private int commentCount;
    private long hit;
    private int praise;
    private int state;
    private int status;
    private int line;
    private int rich;
    private boolean notice;
    private boolean weight;
    private boolean good;
    private boolean postTop;
    private boolean authention;
    private boolean remindListShow;
    private String appVersion;
    private String appSize;
    private String appSystem;
    private String appUrl;
    private String appLogo;
    private String appIntroduce;
    private String appLanguage;
    private int appOrientation;
    private int appPost;
    private long tagID;
    private List<RecommendTopic> recommendTopics = new ArrayList<>();
    private ArrayList<RemindTopic> remindTopics = new ArrayList<>();
    private List<ScoreItem> scoreList = new ArrayList<>();
    private int scoreCount;
    private int score;
    private String scoreTxt = "";
    private String postTopicLocalUrl;
    private int encrypt;
    private String encryptKey;
    public int postType;
    public List<RecommendGameInfo> appLinks = new ArrayList<>();

    public long getPostID() {
        return postID;
    }

    public void setPostID(long postID) {
        this.postID = postID;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getVoice() {
        return voice;
    }

    public void setVoice(String voice) {
        this.voice = voice;
    }

    public List<String> getImages() {
        return images;
    }

    public List<String> getScreenshots() {
        return screenshots;
    }

    public void setScreenshots(List<String> screenshots) {
        this.screenshots = screenshots;
    }

    public UserBaseInfo getUserInfo() {
        return user;
    }

    public void setUserInfo(UserBaseInfo user) {
        this.user = user;
    }

    public TopicCategory getCategory() {
        return category;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getActiveTime() {
        return activeTime;
    }

    public void setActiveTime(long activeTime) {
        this.activeTime = activeTime;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public long getHit() {
        return hit;
    }

    public void setHit(long hit) {
        this.hit = hit;
    }

    public int getPraise() {
        return praise;
    }

    public void setPraise(int praise) {
        this.praise = praise;
    }

    public int getState() {
        return state;
    }

    public int getStatus() {
        return status;
    }

    public int getLine() {
        return line;
    }

    public void setLine(int line) {
        this.line = line;
    }

    public int getRich() {
        return rich;
    }

    public boolean isRich() {
        return rich == 1;
    }

    public boolean isNotice() {
        return notice;
    }

    public void setNotice(boolean notice) {
        this.notice = notice;
    }

    public boolean isWeight() {
        return weight;
    }

    public boolean isGood() {
        return good;
    }

    public boolean isPostTop() {
        return postTop;
    }

    public boolean isAuthention() {
        return authention;
    }

    public boolean isRemindListShow() {
        return remindListShow;
    }

    /**
     * An animated post: one of its images, or an image of its rich text, is a gif.
     */
    public boolean isGif() {
        if (images != null) {
            for (String image : images) {
                if (image != null && image.toLowerCase().endsWith(".gif")) {
                    return true;
                }
            }
        }
        return isRich() && detail != null && detail.toLowerCase().contains(".gif");
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getAppSize() {
        return appSize;
    }

    public void setAppSize(String appSize) {
        this.appSize = appSize;
    }

    public String getAppSystem() {
        return appSystem;
    }

    public void setAppSystem(String appSystem) {
        this.appSystem = appSystem;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public void setAppUrl(String appUrl) {
        this.appUrl = appUrl;
    }

    public String getAppLogo() {
        return appLogo;
    }

    public void setAppLogo(String appLogo) {
        this.appLogo = appLogo;
    }

    public String getAppIntroduce() {
        return appIntroduce;
    }

    public void setAppIntroduce(String appIntroduce) {
        this.appIntroduce = appIntroduce;
    }

    public String getAppLanguage() {
        return appLanguage;
    }

    public void setAppLanguage(String appLanguage) {
        this.appLanguage = appLanguage;
    }

    public int getAppOrientation() {
        return appOrientation;
    }

    public int getAppPost() {
        return appPost;
    }

    public long getTagID() {
        return tagID;
    }

    public void setTagID(long tagID) {
        this.tagID = tagID;
    }

    public List<RecommendTopic> getRecommendTopics() {
        return recommendTopics;
    }

    public void setRecommendTopics(List<RecommendTopic> recommendTopics) {
        this.recommendTopics = recommendTopics;
    }

    public ArrayList<RemindTopic> getRemindTopics() {
        return remindTopics;
    }

    public void setRemindTopics(ArrayList<RemindTopic> remindTopics) {
        this.remindTopics = remindTopics;
    }

    public List<ScoreItem> getScoreList() {
        return scoreList;
    }

    public int getScoreCount() {
        return scoreCount;
    }

    public int getScore() {
        return score;
    }

    public String getScoreTxt() {
        return scoreTxt == null ? "" : scoreTxt;
    }

    public String getPostTopicLocalUrl() {
        return postTopicLocalUrl;
    }

    public void setPostTopicLocalUrl(String postTopicLocalUrl) {
        this.postTopicLocalUrl = postTopicLocalUrl;
    }

    /**
     * Turns an encrypted post (encrypt 1) back into plain text: title, detail and voice are
     * Base64 of AES/ECB/PKCS5Padding ciphertext under the Base64 key in encryptKey. A post that
     * cannot be decrypted keeps its text as it came.
     */
    public void decryptTopicItemWithAES() {
        if (encrypt != 1 || StringUtils.isEmpty(encryptKey)) {
            return;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Base64.decode(encryptKey, Base64.DEFAULT), "AES"));
            String plainTitle = decrypt(cipher, title);
            String plainDetail = decrypt(cipher, detail);
            String plainVoice = decrypt(cipher, voice);
            title = plainTitle;
            detail = plainDetail;
            voice = plainVoice;
            encrypt = 0;
        } catch (Exception e) {
            Logger.e(TAG, "decrypt post " + postID + " failed " + e);
        }
    }

    private static String decrypt(Cipher cipher, String text) throws Exception {
        if (StringUtils.isEmpty(text)) {
            return text;
        }
        return new String(cipher.doFinal(Base64.decode(text, Base64.DEFAULT)), StandardCharsets.UTF_8);
    }

    private Object writeReplace() {
        return new JsonParcels.Serialized(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        JsonParcels.write(dest, this);
    }

    public static final Creator<TopicItem> CREATOR = JsonParcels.creator(TopicItem.class);
}
