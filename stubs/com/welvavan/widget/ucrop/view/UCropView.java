// Stand-in for the renamed copy of an image cropping library's crop view: the movable picture with
// the crop frame laid over it.
package com.welvavan.widget.ucrop.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class UCropView extends FrameLayout
{
	private final GestureCropImageView cropImageView;
	private final OverlayView overlayView;

	public UCropView(Context context)
	{
		this(context, null);
	}

	public UCropView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		cropImageView = new GestureCropImageView(context);
		overlayView = new OverlayView(context);
		addView(cropImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(overlayView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		cropImageView.setOverlay(overlayView);
	}

	public GestureCropImageView getCropImageView()
	{
		return cropImageView;
	}

	public OverlayView getOverlayView()
	{
		return overlayView;
	}
}
