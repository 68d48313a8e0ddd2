/*
 * A RelativeLayout title bar that inflates a base layout holding three containers (title_left,
 * title_right and title_center) and places one optional view in each, either from layout
 * attributes or from the setters. Each slot keeps its current view in a field, so a replacement
 * first removes the old view from its container and then adds the new one. Every slot view is
 * centered vertically, and right-slot views are also given ALIGN_PARENT_RIGHT. Only the attribute
 * constructors set the inflater and inflate the containers, so they must run before any setter
 * inflates a layout resource or attaches a view.
 */
package com.welvavan.framework.base.widget.title;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.welvavan.ui.component.R;

public class TitleBar extends RelativeLayout {
	// left layout view
	private int leftLayoutRes;
	/**
	 * The view currently in the title_left container, or null; it is removed by reference when
	 * another view replaces it.
	 */
	protected View leftView;
	
	// right layout view
	private int rightLayoutRes;
	protected View rightView;
	
	// center layout view
	private int centerLayoutRes;
	protected View centerView;
	
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Holds -1 when the bg attribute is absent, and the background is then left unchanged.
	 */
	protected int backgroundRes;
	
	/**
	 * Creates the bar without reading attributes: the base layout is not inflated and mInflater
	 * stays unset, so the title_left, title_right and title_center containers are not present.
	 */
	public TitleBar(Context context) {
		super(context);
	}
	
	public TitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttributes(context, attrs, 0);
	}
	
	public TitleBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAttributes(context, attrs, defStyle);
	}
	
	private void initAttributes(Context context,
								AttributeSet attrs,
								int defStyle) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		// attachToRoot is true, so the three containers become children of this view, where the
		// attach methods look them up with findViewById; this must happen before the setters below
		// run.
		mInflater.inflate(R.layout.layout_title_bar_base, this, true);

		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.title_bar_style, defStyle, 0);
		// A missing attribute yields -1, which the later "> 0" checks treat as no resource.
		backgroundRes = ta.getResourceId(R.styleable.title_bar_style_bg, -1);
		int left = ta.getResourceId(R.styleable.title_bar_style_left, -1);
		int right = ta.getResourceId(R.styleable.title_bar_style_right, -1);
		int center = ta.getResourceId(R.styleable.title_bar_style_center, -1);
		// Layout attributes are applied left, right, then center, each only when its resource id
		// is positive.
		this.setLeftLayoutRes(left);
		this.setRightLayoutRes(right);
		this.setCenterLayoutRes(center);
		if (backgroundRes > 0) {
			this.setBackgroundResource(backgroundRes);
		}
		// Recycled only after every attribute has been read, since the TypedArray must not be used
		// afterwards.
		ta.recycle();
	}
	
	public int getLeftLayoutRes() {
		return leftLayoutRes;
	}
	
	/**
	 * Uses null params, so attachLeftView falls back to WRAP_CONTENT in both directions.
	 */
	public void setLeftLayoutRes(int leftLayout) {
		setLeftLayout(leftLayout, null);
	}
	
	public void setLeftLayout(int leftLayout, RelativeLayout.LayoutParams params) {
		// The id is recorded even when it is not positive, so getLeftLayoutRes can return -1 after
		// an absent attribute, while no view is inflated.
		leftLayoutRes = leftLayout;
		if (leftLayoutRes > 0) {
			// Inflated with a null root, so the layout's own XML layout params are dropped and the
			// params argument, or the WRAP_CONTENT default, applies instead.
			attachLeftView(mInflater.inflate(leftLayoutRes, null), params);
		}
	}

	public View getLeftView() {
		return leftView;
	}

	/**
	 * Always attaches with fresh WRAP_CONTENT params, replacing whatever params the view already
	 * carries.
	 */
	public void setLeftView(View leftView) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		attachLeftView(leftView, params);
	}
	
	public void attachLeftView(View leftView, RelativeLayout.LayoutParams params) {
		// A null view is ignored and the current left view stays in place.
		if (leftView != null) {
			if (this.leftView != null) {
				((ViewGroup) this.findViewById(R.id.title_left)).removeView(this.leftView);
			}
			this.leftView = leftView;

			if (params == null) {
				params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
			}
			// addRule mutates the params object, so a caller-supplied params instance gains
			// CENTER_VERTICAL as well.
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			((ViewGroup) this.findViewById(R.id.title_left)).addView(this.leftView, params);
		}
	}

	public int getRightLayoutRes() {
		return rightLayoutRes;
	}
	
	public void setRightLayoutRes(int rightLayout) {
		setRightLayout(rightLayout, null);
	}

	/**
	 * Same as setLeftLayout but for the title_right container; a non-positive id records the value
	 * and inflates nothing.
	 */
	public void setRightLayout(int rightLayout, RelativeLayout.LayoutParams params) {
		rightLayoutRes = rightLayout;
		if (rightLayoutRes > 0) {
			attachRightView(mInflater.inflate(rightLayoutRes, null), params);
		}
	}
	
	public View getRightView() {
		return rightView;
	}
	
	public void setRightView(View right) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		attachRightView(right, params);
	}
	
	public void attachRightView(View rightView, RelativeLayout.LayoutParams params) {
		if (rightView != null) {
			if (this.rightView != null) {
				((ViewGroup) this.findViewById(R.id.title_right)).removeView(this.rightView);
			}
			this.rightView = rightView;

			if (params == null) {
				params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
			}
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			// Added on top of CENTER_VERTICAL, so a right-slot view sits at the right edge of
			// title_right.
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			((ViewGroup) this.findViewById(R.id.title_right)).addView(this.rightView, params);
		}
	}

	public int getCenterLayoutRes() {
		return centerLayoutRes;
	}
	
	/**
	 * Unlike the left and right slots, there is no overload taking layout params; the inflated
	 * view always gets WRAP_CONTENT params.
	 */
	public void setCenterLayoutRes(int centerLayout) {
		centerLayoutRes = centerLayout;
		if (centerLayoutRes > 0) {
			setCenterView(mInflater.inflate(centerLayoutRes, null));
		}
	}

	public View getCenterView() {
		return centerView;
	}

	public void setCenterView(View center) {
		if (center != null) {
			if (this.centerView != null) {
				((ViewGroup) this.findViewById(R.id.title_center)).removeView(this.centerView);
			}

			this.centerView = center;
			// Fresh WRAP_CONTENT params are created on every call, so any params already on the
			// center view are replaced.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			((ViewGroup) this.findViewById(R.id.title_center)).addView(this.centerView, params);
		}
	}

}
