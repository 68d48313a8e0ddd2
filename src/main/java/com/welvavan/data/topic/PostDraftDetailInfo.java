package com.welvavan.data.topic;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.data.JsonParcels;
import com.welvavan.data.UserBaseInfo;
import com.welvavan.data.category.TopicCategory;

import java.util.ArrayList;
import java.util.List;

/**
 * A saved post draft being edited again: the same parts as a post (postType, board and tag,
 * text, images or video, app fields, linked games and topics, reminded users and topics).
 */
public class PostDraftDetailInfo implements Parcelable {
    public int postType;
    public long tagID;
    public TopicCategory category;
    public List<RecommendGameInfo> appLinks = new ArrayList<>();
    private long categoryID;
    private String title;
    private String detail;
    private String voice;
    private List<String> images = new ArrayList<>();
    private String appLogo;
    private String appVersion;
    private String appSize;
    private String appSystem;
    private String appUrl;
    private String appLanguage;
    private String appIntroduce;
    private int appOrientation;
    private List<String> appScreenshots = new ArrayList<>();
    private List<RecommendTopic> recommendTopics = new ArrayList<>();
    private ArrayList<RemindTopic> remindTopics = new ArrayList<>();
    private List<UserBaseInfo> remindUsers = new ArrayList<>();

    public long getCategoryID() {
        return categoryID;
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

    public List<String> getImages() {
        return images;
    }

    public String getAppLogo() {
        return appLogo;
    }

    public void setAppLogo(String appLogo) {
        this.appLogo = appLogo;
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

    public String getAppLanguage() {
        return appLanguage;
    }

    public void setAppLanguage(String appLanguage) {
        this.appLanguage = appLanguage;
    }

    public String getAppIntroduce() {
        return appIntroduce;
    }

    public void setAppIntroduce(String appIntroduce) {
        this.appIntroduce = appIntroduce;
    }

    public int getAppOrientation() {
        return appOrientation;
    }

    public List<String> getAppScreenshots() {
        return appScreenshots;
    }

    public void setAppScreenshots(List<String> appScreenshots) {
        this.appScreenshots = appScreenshots;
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

    public List<UserBaseInfo> getRemindUsers() {
        return remindUsers;
    }

    public void setRemindUsers(List<UserBaseInfo> remindUsers) {
        this.remindUsers = remindUsers;
    }

    public void setTagID(long tagID) {
        this.tagID = tagID;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        JsonParcels.write(dest, this);
    }

    public static final Creator<PostDraftDetailInfo> CREATOR = JsonParcels.creator(PostDraftDetailInfo.class);
}
