package com.welvavan.widget.photoView.preview;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Pair;
import android.view.View;

import com.welvavan.share.view.service.DcimLoader;
import com.welvavan.widget.photoView.PhotoDismissListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings of a photo preview. urlList holds the (image url, thumbnail url) pairs shown; it is made
 * from mActualUrls and mPhotoWithSuffixUrls when not given. Listeners, loader and drawables are not
 * kept across a parcel.
 */
public class PhotoConfig implements Parcelable {

    public List<Pair<String, String>> urlList = new ArrayList<>();
    public List<String> mActualUrls = new ArrayList<>();
    public List<String> mPhotoWithSuffixUrls = new ArrayList<>();
    public int defaultShowPosition;
    public int indicatorType;
    public int selectIndicatorColor = -1;
    public int normalIndicatorColor = -5592406;
    public int maxIndicatorDot = 9;
    /** Milliseconds before the progress bar shows: negative never, 0 at once. */
    public long delayShowProgressTime = 100;
    public Long animDuration;
    /** Null follows the host screen. */
    public Boolean fullScreen;
    public boolean openAnimStartHideOrShowStatusBar = true;
    public boolean exitAnimStartHideOrShowStatusBar = true;
    public Integer shapeTransformType;
    public int shapeCornerRadius;
    public boolean showThumbnailViewMask = true;
    public int mTargetWidth;
    public int mTargetHeight;
    public int mThumbWidth;
    public int mThumbHeight;
    public boolean mAdjustPictureSize = true;
    public String mStatisticsPage;
    public long mComplaintId;
    public long mComplaintType;
    public Integer progressColor;
    public Drawable progressDrawable;
    public DcimLoader imageLoader;
    public PhotoDismissListener onDismissListener;
    public View.OnLongClickListener onLongClickListener;

    public PhotoConfig() {
    }

    /**
     * Pairs each image url with the thumbnail url at the same position (null when missing).
     */
    public List<Pair<String, String>> getUrlWithThumbnail(List<String> actualUrls, List<String> thumbnailUrls) {
        List<Pair<String, String>> pairs = new ArrayList<>();
        int size = Math.max(actualUrls == null ? 0 : actualUrls.size(), thumbnailUrls == null ? 0 : thumbnailUrls.size());
        for (int i = 0; i < size; i++) {
            String actual = actualUrls != null && i < actualUrls.size() ? actualUrls.get(i) : null;
            String thumbnail = thumbnailUrls != null && i < thumbnailUrls.size() ? thumbnailUrls.get(i) : null;
            pairs.add(new Pair<>(actual, thumbnail));
        }
        return pairs;
    }

    /**
     * Copies every setting of other into this one.
     */
    public void apply(PhotoConfig other) {
        if (other == null || other == this) {
            return;
        }
        urlList = new ArrayList<>(other.urlList);
        mActualUrls = new ArrayList<>(other.mActualUrls);
        mPhotoWithSuffixUrls = new ArrayList<>(other.mPhotoWithSuffixUrls);
        defaultShowPosition = other.defaultShowPosition;
        indicatorType = other.indicatorType;
        selectIndicatorColor = other.selectIndicatorColor;
        normalIndicatorColor = other.normalIndicatorColor;
        maxIndicatorDot = other.maxIndicatorDot;
        delayShowProgressTime = other.delayShowProgressTime;
        animDuration = other.animDuration;
        fullScreen = other.fullScreen;
        openAnimStartHideOrShowStatusBar = other.openAnimStartHideOrShowStatusBar;
        exitAnimStartHideOrShowStatusBar = other.exitAnimStartHideOrShowStatusBar;
        shapeTransformType = other.shapeTransformType;
        shapeCornerRadius = other.shapeCornerRadius;
        showThumbnailViewMask = other.showThumbnailViewMask;
        mTargetWidth = other.mTargetWidth;
        mTargetHeight = other.mTargetHeight;
        mThumbWidth = other.mThumbWidth;
        mThumbHeight = other.mThumbHeight;
        mAdjustPictureSize = other.mAdjustPictureSize;
        mStatisticsPage = other.mStatisticsPage;
        mComplaintId = other.mComplaintId;
        mComplaintType = other.mComplaintType;
        progressColor = other.progressColor;
        progressDrawable = other.progressDrawable;
        imageLoader = other.imageLoader;
        onDismissListener = other.onDismissListener;
        onLongClickListener = other.onLongClickListener;
    }

    /**
     * Back to the settings of a new config.
     */
    public void release() {
        apply(new PhotoConfig());
    }

    protected PhotoConfig(Parcel in) {
        in.readStringList(mActualUrls);
        in.readStringList(mPhotoWithSuffixUrls);
        defaultShowPosition = in.readInt();
        indicatorType = in.readInt();
        selectIndicatorColor = in.readInt();
        normalIndicatorColor = in.readInt();
        maxIndicatorDot = in.readInt();
        delayShowProgressTime = in.readLong();
        animDuration = (Long) in.readValue(Long.class.getClassLoader());
        fullScreen = (Boolean) in.readValue(Boolean.class.getClassLoader());
        openAnimStartHideOrShowStatusBar = in.readInt() != 0;
        exitAnimStartHideOrShowStatusBar = in.readInt() != 0;
        shapeTransformType = (Integer) in.readValue(Integer.class.getClassLoader());
        shapeCornerRadius = in.readInt();
        showThumbnailViewMask = in.readInt() != 0;
        mTargetWidth = in.readInt();
        mTargetHeight = in.readInt();
        mThumbWidth = in.readInt();
        mThumbHeight = in.readInt();
        mAdjustPictureSize = in.readInt() != 0;
        mStatisticsPage = in.readString();
        mComplaintId = in.readLong();
        mComplaintType = in.readLong();
        progressColor = (Integer) in.readValue(Integer.class.getClassLoader());
        urlList = getUrlWithThumbnail(mActualUrls, mPhotoWithSuffixUrls);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        boolean fromPairs = (mActualUrls == null || mActualUrls.isEmpty())
                && (mPhotoWithSuffixUrls == null || mPhotoWithSuffixUrls.isEmpty());
        out.writeStringList(fromPairs ? pairPart(urlList, true) : mActualUrls);
        out.writeStringList(fromPairs ? pairPart(urlList, false) : mPhotoWithSuffixUrls);
        out.writeInt(defaultShowPosition);
        out.writeInt(indicatorType);
        out.writeInt(selectIndicatorColor);
        out.writeInt(normalIndicatorColor);
        out.writeInt(maxIndicatorDot);
        out.writeLong(delayShowProgressTime);
        out.writeValue(animDuration);
        out.writeValue(fullScreen);
        out.writeInt(openAnimStartHideOrShowStatusBar ? 1 : 0);
        out.writeInt(exitAnimStartHideOrShowStatusBar ? 1 : 0);
        out.writeValue(shapeTransformType);
        out.writeInt(shapeCornerRadius);
        out.writeInt(showThumbnailViewMask ? 1 : 0);
        out.writeInt(mTargetWidth);
        out.writeInt(mTargetHeight);
        out.writeInt(mThumbWidth);
        out.writeInt(mThumbHeight);
        out.writeInt(mAdjustPictureSize ? 1 : 0);
        out.writeString(mStatisticsPage);
        out.writeLong(mComplaintId);
        out.writeLong(mComplaintType);
        out.writeValue(progressColor);
    }

    private static List<String> pairPart(List<Pair<String, String>> pairs, boolean first) {
        List<String> part = new ArrayList<>();
        if (pairs != null) {
            for (Pair<String, String> pair : pairs) {
                part.add(pair == null ? null : (first ? pair.first : pair.second));
            }
        }
        return part;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PhotoConfig> CREATOR = new Creator<PhotoConfig>() {
        @Override
        public PhotoConfig createFromParcel(Parcel in) {
            return new PhotoConfig(in);
        }

        @Override
        public PhotoConfig[] newArray(int size) {
            return new PhotoConfig[size];
        }
    };
}
