// Stand-in for the app's embedded image library: an ImageView that shows its drawee hierarchy
// (placeholder, image, failure image) and runs its controller while attached to a window.
package com.welvavan.image.drawee.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.welvavan.image.drawee.controller.AbstractDraweeControllerBuilder;
import com.welvavan.image.drawee.controller.DraweeController;
import com.welvavan.image.drawee.generic.GenericDraweeHierarchy;
import com.welvavan.image.drawee.generic.GenericDraweeHierarchyBuilder;
import com.welvavan.image.drawee.generic.GenericDraweeHierarchyInflater;
import com.welvavan.image.pipeline.request.ImageRequest;

public class SimpleDraweeView extends ImageView
{
	private GenericDraweeHierarchy hierarchy;
	private DraweeController controller;
	private float aspectRatio;
	private boolean attached;

	/**
	 * Builds no hierarchy: the subclass sets one.
	 */
	public SimpleDraweeView(Context context)
	{
		super(context);
	}

	public SimpleDraweeView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		inflateHierarchy(context, attrs);
	}

	public SimpleDraweeView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		inflateHierarchy(context, attrs);
	}

	public SimpleDraweeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
	{
		super(context, attrs, defStyleAttr, defStyleRes);
		inflateHierarchy(context, attrs);
	}

	protected void inflateHierarchy(Context context, AttributeSet attrs)
	{
		GenericDraweeHierarchyBuilder builder = GenericDraweeHierarchyInflater.inflateBuilder(context, attrs);
		setAspectRatio(builder.getDesiredAspectRatio());
		setHierarchy(builder.build());
	}

	public void setHierarchy(GenericDraweeHierarchy hierarchy)
	{
		this.hierarchy = hierarchy;
		super.setImageDrawable(hierarchy.getTopLevelDrawable());
		if (controller != null) {
			controller.setHierarchy(hierarchy, getResources());
		}
	}

	public GenericDraweeHierarchy getHierarchy()
	{
		return hierarchy;
	}

	public DraweeController getController()
	{
		return controller;
	}

	/**
	 * The previous controller lets go of its image; the new one loads while the view is attached.
	 */
	public void setController(DraweeController controller)
	{
		if (controller == this.controller) {
			return;
		}
		if (this.controller != null) {
			this.controller.onDetach();
		}
		this.controller = controller;
		if (controller != null) {
			controller.setHierarchy(hierarchy, getResources());
			if (attached) {
				controller.onAttach();
			}
		}
	}

	public AbstractDraweeControllerBuilder getControllerBuilder()
	{
		return new AbstractDraweeControllerBuilder();
	}

	/**
	 * Loads the uri through the pipeline; null shows the placeholder.
	 */
	@Override
	public void setImageURI(Uri uri)
	{
		setController(uri == null ? null : getControllerBuilder().setImageRequest(ImageRequest.fromUri(uri))
				.setOldController(controller).build());
		if (uri == null && hierarchy != null) {
			hierarchy.reset();
		}
	}

	/**
	 * Width over height; with a fixed width the height follows. 0 for none.
	 */
	public void setAspectRatio(float ratio)
	{
		if (ratio != aspectRatio) {
			aspectRatio = ratio;
			requestLayout();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (aspectRatio > 0 && MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) {
			setMeasuredDimension(getMeasuredWidth(), (int) (getMeasuredWidth() / aspectRatio));
		}
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		attached = true;
		if (controller != null) {
			controller.onAttach();
		}
	}

	@Override
	protected void onDetachedFromWindow()
	{
		attached = false;
		if (controller != null) {
			controller.onDetach();
		}
		super.onDetachedFromWindow();
	}
}
