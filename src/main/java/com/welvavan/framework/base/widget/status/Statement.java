package com.welvavan.framework.base.widget.status;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * How a status page looks: background colour, image and its size (dp), and a subtitle with its
 * size (sp) and colour. Resource ids; 0 leaves a part at its default.
 */
public abstract class Statement implements Parcelable {
    public int background;
    public int generalImg;
    public Size gerneralImgSize;
    public int generalSubtitle;
    public int generalSubtitleSize;
    public int generalSubtitleColor;

    protected Statement() {
    }

    protected Statement(Parcel in) {
        background = in.readInt();
        generalImg = in.readInt();
        if (in.readInt() == 1) {
            gerneralImgSize = new Size(in.readInt(), in.readInt());
        }
        generalSubtitle = in.readInt();
        generalSubtitleSize = in.readInt();
        generalSubtitleColor = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(background);
        dest.writeInt(generalImg);
        dest.writeInt(gerneralImgSize != null ? 1 : 0);
        if (gerneralImgSize != null) {
            dest.writeInt(gerneralImgSize.width);
            dest.writeInt(gerneralImgSize.height);
        }
        dest.writeInt(generalSubtitle);
        dest.writeInt(generalSubtitleSize);
        dest.writeInt(generalSubtitleColor);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** Width and height in dp. */
    public static class Size {
        public final int width;
        public final int height;

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }
}
