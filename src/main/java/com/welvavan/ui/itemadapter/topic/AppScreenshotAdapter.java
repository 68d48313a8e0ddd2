package com.welvavan.ui.itemadapter.topic;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.skin.theme.ThemeUtils;
import com.welvavan.ActivityLauncher;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.module.picture.PictureUnit;
import com.welvavan.res.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The screenshots of an app post, in a row: each with a delete mark, then an add cell (picture
 * chooser, request 537) while fewer than the maximum. All screenshots must share one orientation
 * (portrait or landscape); a listener hears when that stops or starts holding.
 */
public class AppScreenshotAdapter extends BaseAdapter {
    public static final int ORIENTATION_PORTRAIT = 0;
    public static final int ORIENTATION_LANDSCAPE = 1;
    private static final int REQUEST_PICK_SCREENSHOTS = 537;

    public interface OnSizeLegalityListener {
        void onSizeLegalityChanged(boolean illegal);
    }

    private final Activity activity;
    private final ArrayList<PictureUnit> photos = new ArrayList<>();
    private int maxCount = 8;
    private int orientation = ORIENTATION_PORTRAIT;
    private int urlOrientation = ORIENTATION_PORTRAIT;
    private boolean illegal;
    private OnSizeLegalityListener legalityListener;

    public AppScreenshotAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setData(List<PictureUnit> data) {
        List<PictureUnit> copy = data == null ? null : new ArrayList<>(data);
        photos.clear();
        if (copy != null) {
            photos.addAll(copy);
        }
        checkSizes();
        notifyDataSetChanged();
    }

    public List<PictureUnit> getPhotos() {
        return photos;
    }

    public List<PictureUnit> getScreenshots() {
        return photos;
    }

    public List<PictureUnit> getPhotoList() {
        return photos;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
        notifyDataSetChanged();
    }

    public void setMaxScreenshots(int maxCount) {
        setMaxCount(maxCount);
    }

    /** The orientation of screenshots whose size is not known (those given as urls). */
    public void setOrientation(int orientation) {
        this.orientation = orientation;
        this.urlOrientation = orientation;
        checkSizes();
    }

    public int getOrientation() {
        return orientation;
    }

    public boolean hasIllegalSize() {
        return illegal;
    }

    public boolean hasInvalidScreenshotSize() {
        return illegal;
    }

    public boolean hasInvalidSize() {
        return illegal;
    }

    public void setSizeLegalityListener(OnSizeLegalityListener listener) {
        legalityListener = listener;
    }

    /** The first screenshot sets the orientation (urls take the one given); one of the other kind is illegal. */
    private void checkSizes() {
        int first = -1;
        boolean mixed = false;
        for (PictureUnit unit : photos) {
            readSize(unit);
            String path = unit.editedLocalPath != null ? unit.editedLocalPath : unit.localPath;
            int kind;
            if (unit.width > 0 && unit.height > 0) {
                kind = unit.width > unit.height ? ORIENTATION_LANDSCAPE : ORIENTATION_PORTRAIT;
            } else if (!StringUtils.isNotEmpty(path)) {
                kind = urlOrientation;
            } else {
                continue;
            }
            if (first < 0) {
                first = kind;
            } else if (kind != first) {
                mixed = true;
            }
        }
        if (first >= 0) {
            orientation = first;
        }
        if (mixed != illegal) {
            illegal = mixed;
            if (legalityListener != null) {
                legalityListener.onSizeLegalityChanged(illegal);
            }
        }
    }

    private static void readSize(PictureUnit unit) {
        String path = unit.editedLocalPath != null ? unit.editedLocalPath : unit.localPath;
        if ((unit.width <= 0 || unit.height <= 0) && StringUtils.isNotEmpty(path)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            unit.width = options.outWidth;
            unit.height = options.outHeight;
        }
    }

    private boolean showsAddCell() {
        return photos.size() < maxCount;
    }

    @Override
    public int getCount() {
        return photos.size() + (showsAddCell() ? 1 : 0);
    }

    @Override
    public Object getItem(int position) {
        return position < photos.size() ? photos.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(activity).inflate(R.layout.item_app_screenshot_cell, parent, false);
        PaintView picture = (PaintView) view.findViewById(R.id.iv_app_screenshot);
        ImageView delete = (ImageView) view.findViewById(R.id.iv_app_screenshot_delete);
        if (position >= photos.size()) {
            picture.setImageDrawable(ThemeUtils.getDrawable(activity, R.attr.publish_topic_add_picture));
            delete.setVisibility(View.GONE);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityLauncher.openMultiPictureChooser(activity, REQUEST_PICK_SCREENSHOTS, maxCount, photos, 0);
                }
            });
            return view;
        }
        PictureUnit unit = photos.get(position);
        String path = unit.editedLocalPath != null ? unit.editedLocalPath : unit.localPath;
        picture.setUri(StringUtils.isNotEmpty(path) ? Uri.fromFile(new File(path)) : Uri.parse(unit.url)).loadImage();
        delete.setVisibility(View.VISIBLE);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photos.remove(position);
                checkSizes();
                notifyDataSetChanged();
            }
        });
        view.setOnClickListener(null);
        return view;
    }
}
