// Stand-in for the renamed copy of a rounded image view library: here an avatar view on the app's
// NetworkImageView (so avatars load into it by url), drawn as a circle.
package com.welvavan.framework.base.widget.roundedImageView;

import android.content.Context;
import android.util.AttributeSet;

import com.welvavan.framework.base.http.toolbox.image.NetworkImageView;

public class RoundedImageView extends NetworkImageView {

    public RoundedImageView(Context context) {
        super(context);
        setCircular();
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCircular();
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setCircular();
    }
}
