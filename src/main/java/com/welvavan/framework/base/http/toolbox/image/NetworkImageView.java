package com.welvavan.framework.base.http.toolbox.image;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.ColorInt;
import android.support.annotation.DimenRes;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welvavan.framework.AppContext;
import com.welvavan.framework.base.http.toolbox.error.VolleyError;
import com.welvavan.ImageLoader;
import com.welvavan.ImageLoader.ImageContainer;
import com.welvavan.ImageLoader.ImageListener;
import com.welvavan.framework.base.image.Config;
import com.welvavan.image.drawee.drawable.FadeDrawable;
import com.welvavan.image.drawee.drawable.ForwardingDrawable;
import com.welvavan.image.drawee.drawable.RootDrawable;
import com.welvavan.image.drawee.generic.RoundingParams;
import com.welvavan.image.drawee.generic.WrappingUtils;
import com.welvavan.logger.Logger;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.framework.base.widget.roundedImageView.RoundedDrawable;

/**
 * Handles fetching an image from a URL as well as the life-cycle of the associated request.
 */
public class NetworkImageView extends ImageView {

	private static final String TAG = "NetworkImageView";
	/**
	 * Field initializers run only after ImageView's constructor returns, so overrides that the
	 * super constructor calls (setImageDrawable, setImageResource, setScaleType) see config as
	 * null here; that is what the config null checks below guard against.
	 */
	private final Config config = new Config();
	private Handler mHandler;
	private Uri mUri;
	/** The image loader to use for this image. */
	private ImageLoader imageLoader;

	/** The current ImageContainer. (either in-flight or finished) */
	private ImageContainer imageContainer;

	/** Local copy of the ImageListener. */
	private ImageListener imageListener;

	/** Resource ID last set through setImageResource. */
	private int resourceId;

	// 只是ImageView
	protected final boolean justImageView;

	private View.OnTouchListener userTouchListener;

	private boolean bitmapSet;

	private boolean drawableSet;
	private RootDrawable outerDrawable;
	private FadeDrawable fadeLayers;
	private Drawable emptyDrawable;
	private ForwardingDrawable actualDrawableParent;
	private ColorDrawable transparentDrawable;
	private Drawable lastDrawable;
	private int placeholderIndex;
	private int actualImageIndex;
	private int failureIndex;
	private Object requestTag;

	public NetworkImageView(Context context) {
		super(context);
		initScaleType();
		initLayers();
		// This installs the wrapping listener even when the caller sets none.
		setOnTouchListener(null);
		mHandler = new Handler();
		justImageView = false;
	}

	public NetworkImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public NetworkImageView(Context context, AttributeSet attrs, int defStyle) {
		this(context, attrs, defStyle, false);
	}

	public NetworkImageView(Context context, AttributeSet attrs, int defStyleAttr, boolean just) {
		super(context, attrs, defStyleAttr);
		initScaleType();
		if (!just) {
			initLayers();
		}
		setOnTouchListener(null);
		mHandler = new Handler();
		this.justImageView = just;
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public NetworkImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initScaleType();
		initLayers();
		setOnTouchListener(null);
		mHandler = new Handler();
		justImageView = false;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mHandler == null) {
			mHandler = new Handler();
		}

		// This reloads mUri after reattach, using the target size from config.
		if (config != null && mUri != null) {
			// If the view was bound to an image URL, draw that image.
			loadImage(false, mUri, config.width, config.height);
		}
	}

	/**
	 * Sets the default image resource ID to be used for this view until the attempt to load it completes.
	 */
	@Deprecated
	public void setDefaultImageResId(int defaultImage) {
		this.config.placeHolder = defaultImage;
	}

	/**
	 * Sets the error image resource ID to be used for this view in the event that the image requested fails to load.
	 */
	@Deprecated
	public void setErrorImageResId(int errorImage) {
		this.config.errorHolder = errorImage;
	}

	/**
	 * Loads the image for the view if it isn't already loaded.
	 * 
	 * @param isInLayoutPass
	 *            True if this was invoked from a layout pass, false otherwise.
	 * @param targetW
	 *            the target w
	 * @param targetH
	 *            the target h
	 */
	void loadImage(final boolean isInLayoutPass, final Uri uri, int targetW, int targetH) {
		// A target of 0 falls back to the view's current size.
		int width = targetW != 0 ? targetW : getWidth();
		int height = targetH != 0 ? targetH : getHeight();
		boolean isFullyWrapContent = false;
		boolean isWidthWrapContent = false;
		boolean isHeightWrapContent = false;
		if (getLayoutParams() != null) {
			isWidthWrapContent = getLayoutParams().width == ViewGroup.LayoutParams.WRAP_CONTENT;
			isHeightWrapContent = getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT;
		}
		isFullyWrapContent = isWidthWrapContent && isHeightWrapContent;

		// if the view's bounds aren't known yet, hold off on loading the image.
		if (width == 0 && height == 0 && !isFullyWrapContent) {
			return;
		}

		// if the URL to be loaded in this view is empty, cancel any old requests and clear the
		// currently loaded image.
		if (mUri == null) {
			if (imageContainer != null) {
				imageContainer.cancel();
				imageContainer = null;
			}
			showPlaceholderIfUnset();
			return;
		}

		// if there was an old request in this view, check if it needs to be canceled.
		if (imageContainer != null && imageContainer.getUri() != null) {
			// onLayout calls this on every pass. The same-URI check makes repeat calls free, so a
			// new request starts only when mUri changes or imageContainer was cleared.
			if (imageContainer.getUri().equals(mUri)) {
				// if the request is from the same URL, return.
				return;
			} else {
				// if there is a pre-existing request, cancel it if it's fetching a different URL.
				imageContainer.cancel();
				if (mHandler != null) {
					// This drops posted replies for the cancelled request so they cannot land
					// after the placeholder.
					mHandler.removeCallbacksAndMessages(null);
				}
				showPlaceholder();
			}
		}

		// The pre-existing content of this view didn't match the current URL. Load the new one from the
		// network.
		if (isWidthWrapContent) {
			width = 0;
		}
		if (isHeightWrapContent) {
			height = 0;
		}
		// update the ImageContainer to be the new bitmap container.
		ImageContainer newContainer = imageLoader.get(mUri, new ImageListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// Clearing the container makes the next layout pass retry the same URI instead of
				// returning early.
				imageContainer = null;
				// With no error resource the current layers stay as they are.
				if (config.errorHolder != 0) {
					showFailure();
				}
				if (imageListener != null) {
					imageListener.onErrorResponse(error);
				}
			}

			@Override
			public void onResponse(final ImageContainer response, boolean isImmediate) {
				// If this was an immediate response that was delivered inside
				// of a layout
				// pass do not set the image immediately as it will trigger a
				// requestLayout
				// inside of a layout. Instead, defer setting the image by
				// posting back to
				// the main thread.
				if (uri != null) {
					// A reply for a URI that is no longer mUri is dropped, so a slow earlier
					// request cannot overwrite a newer one.
					if (!uri.equals(mUri)) {
						// 防止url改变之前ImageContainer还没返回
						return;
					}
				}
				// An immediate reply during a layout pass is posted back because setting the image
				// there would call requestLayout inside layout. A non-immediate reply while the
				// loader is paused for requestTag is also posted, and it re-posts on every handler
				// turn until the pause ends.
				boolean shouldPost = (isImmediate && isInLayoutPass)
						|| (!isImmediate && imageLoader.isRequestPaused(requestTag));
				if (shouldPost) {
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							onResponse(response, false);
						}
					});
					return;
				}

				if (response.getBitmap() != null) {
					// Only the exact class takes the internal path, which fades in unless the
					// reply was immediate. Subclasses go through setImageBitmap so their override
					// runs; that path marks bitmapSet and never fades.
					if (NetworkImageView.class.equals(NetworkImageView.this.getClass())) {
						NetworkImageView.this.setBitmapInternal(response.getBitmap(), isImmediate);
					} else {
						setImageBitmap(response.getBitmap());
					}
					if (imageListener != null) {
						imageListener.onResponse(response, isImmediate);
					}
				} else if (config.placeHolder != 0) {
					showPlaceholder();
				}
			}

			@Override
			public void onProgress(long total, long progress) {
				if (imageListener != null) {
					imageListener.onProgress(total, progress);
				}
			}
		}, width, height);

		// update the imageContainer to be the current imageContainer
		imageContainer = newContainer;

		// The loader may return no container. The placeholder is then shown, and the next layout
		// pass retries.
		if (imageContainer == null) {
			showPlaceholder();
		}
	}

	private void showPlaceholderIfUnset() {
		// If the caller set a bitmap, drawable or resource directly, it is kept when the URI
		// becomes empty.
		if (!bitmapSet && resourceId <= 0 && !drawableSet) {
			showPlaceholder();
		}
	}

	private void initLayers() {
		if (outerDrawable != null) {
			return;
		}

		// create the placeholders
		int numLayers = 0;
		// The placeholder is built before the src drawable is re-applied, so that drawable serves
		// both as the placeholder and as the actual image.
		Drawable placeHolderDrawable = createPlaceholderBranch(true);
		placeholderIndex = numLayers++;
		Drawable actualImageDrawable = createActualImageBranch();
		actualImageIndex = numLayers++;
		// The layer order is placeholder 0, actual 1, failure 2. The failure slot stays null until
		// ensureFailureLayer fills it.
		failureIndex = numLayers++;
		Drawable[] layers = new Drawable[numLayers];
		layers[placeholderIndex] = placeHolderDrawable;
		layers[actualImageIndex] = actualImageDrawable;
		fadeLayers = new FadeDrawable(layers);
		// The fade duration is read only here, during construction. A later setFadeDuration only
		// updates config.
		fadeLayers.setFadeDuration(config.fadeDuration);
		outerDrawable = new RootDrawable(fadeLayers);
		outerDrawable.mutate();
		resetToPlaceholder();
		Drawable src = null;
		// A drawable given by the super constructor (for example an XML src) left drawableSet
		// true, because that field has no initializer. It is mutated so its shared constant state
		// is not altered, then re-applied as the actual image once the layer stack is installed.
		if (drawableSet) {
			src = getDrawable();
			src.mutate();
		}
		// This calls super so that the override does not put outerDrawable inside its own
		// actual-image layer.
		super.setImageDrawable(outerDrawable);
		if (src != null) {
			lastDrawable = src;
			setDrawableInternal(src);
		} else if (resourceId > 0) {
			setImageResource(resourceId);
		}
	}

	/**
	 * Creates a branch in the fade-in heirarchy for the actual image, backed by an empty drawable.
	 * 
	 * @return the top-level parent drawable branch
	 */
	private Drawable createActualImageBranch() {
		emptyDrawable = new ColorDrawable(0);
		actualDrawableParent = new ForwardingDrawable(emptyDrawable);
		Drawable actualImageBranch = actualDrawableParent;
		return WrappingUtils.maybeWrapWithScaleType(actualImageBranch, config.scaleType);
	}

	/** Returns the cached copy of an empty drawable. */
	private Drawable getEmptyDrawable() {
		if (transparentDrawable == null) {
			transparentDrawable = new ColorDrawable(0);
		}
		return transparentDrawable;
	}

	/**
	 * Creates a branch in the fade-in heirarchy for the placeholder.
	 * 
	 * @return the top-level parent drawable branch
	 */
	private Drawable createPlaceholderBranch(boolean init) {
		// The current drawable is used as the placeholder only on the first build from initLayers.
		// Rebuilds use placeHolder or the empty drawable.
		Drawable placeholderImageBranch = null;
		if (getDrawable() != null && init) {
			placeholderImageBranch = getDrawable();
		}
		if (placeholderImageBranch == null) {
			if (config.placeHolder > 0) {
				placeholderImageBranch = getResources().getDrawable(config.placeHolder);
			}
			if (placeholderImageBranch == null) {
				placeholderImageBranch = getEmptyDrawable();
			}
		}
		placeholderImageBranch = applyRounding(placeholderImageBranch);
		return WrappingUtils.maybeWrapWithScaleType(placeholderImageBranch, config.scaleType);
	}

	/**
	 * Creates the failure layer from the failure drawable if it isn't set yet.
	 */
	private void ensureFailureLayer() {
		// The failure layer is built once. A later setErrorResId does not replace an existing
		// failure layer.
		if (fadeLayers.getDrawable(failureIndex) == null) {
			fadeLayers.setDrawable(failureIndex, createFailureBranch());
		}
	}

	/**
	 * Creates a branch in the fade-in heirarchy for the failure case.
	 * 
	 * @return the top-level parent drawable branch
	 */
	private Drawable createFailureBranch() {
		Drawable failureImageBranch = null;
		if (config.errorHolder > 0) {
			failureImageBranch = getResources().getDrawable(config.errorHolder);
		}
		if (failureImageBranch == null) {
			failureImageBranch = getEmptyDrawable();
		}
		failureImageBranch = applyRounding(failureImageBranch);
		return WrappingUtils.maybeWrapWithScaleType(failureImageBranch, config.scaleType);
	}

	/** Shows the error image and updates the view. */
	private void showFailure() {
		if (justImageView) {
			super.setImageResource(config.errorHolder);
		} else {
			ensureFailureLayer();
			fadeLayers.beginBatch();
			hideAllLayers();
			if (fadeLayers.getDrawable(failureIndex) != null) {
				showLayer(failureIndex);
			} else {
				showLayer(placeholderIndex);
			}
			fadeLayers.endBatch();
		}
	}

	/** Sets the place holder image resource and updates the view. */
	private void showPlaceholder() {
		if (justImageView) {
			super.setImageResource(config.placeHolder);
		} else {
			fadeLayers.beginBatch();
			hideAllLayers();
			showLayer(placeholderIndex);
			// The placeholder switches without a fade animation.
			fadeLayers.finishFade();
			fadeLayers.endBatch();
		}
	}

	private void initScaleType() {
		// This keeps the scale type from the XML attributes, since the layer branches are built
		// with config.scaleType.
		config.scaleType = getScaleType();
		setBrightness(config.brightness);
	}

	@Override
	public void setImageBitmap(Bitmap bitmap) {
		bitmapSet = true;
		setBitmapInternal(bitmap, true);
	}

	private void setBitmapInternal(Bitmap bitmap, boolean immediate) {
		if (justImageView) {
			super.setImageBitmap(bitmap);
		} else {
			resourceId = 0;
			drawableSet = false;
			BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), bitmap);
			Drawable result = applyRounding(bitmapDrawable);
			if (result != null) {
				result.mutate();
				actualDrawableParent.setDrawable(result);
				fadeLayers.beginBatch();
				hideAllLayers();
				showLayer(actualImageIndex);
				// Immediate replies, usually from cache, skip the fade.
				if (immediate) {
					fadeLayers.finishFade();
				}
				fadeLayers.endBatch();
			}
		}
	}

	@Override
	public void setImageResource(int resourceId) {
		if (config == null || justImageView) {
			Logger.warn(TAG, "net imageview not init setImageResource, mJustImageView " + justImageView);
			super.setImageResource(resourceId);
			return;
		}

		bitmapSet = false;
		drawableSet = false;
		// Repeating the current resource id changes nothing visible, but it still clears bitmapSet
		// and drawableSet.
		if (this.resourceId != resourceId) {
			this.resourceId = resourceId;
			Drawable drawable = loadResourceDrawable();
			if (drawable != null) {
				drawable = applyRounding(drawable);
				drawable.mutate();
				actualDrawableParent.setDrawable(drawable);
				showActualLayer();
			}
		}
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		drawableSet = true;
		setDrawableInternal(drawable);
	}

	protected void setDrawableInternal(Drawable drawable) {
		if (config == null || justImageView) {
			Logger.warn(TAG, "net imageview not init setImageDrawable, mJustImageView " + justImageView);
			super.setImageDrawable(drawable);
			return;
		}

		// A null drawable becomes the transparent empty drawable, so the layer never holds null.
		if (drawable == null) {
			drawable = emptyDrawable;
		}
		bitmapSet = false;
		resourceId = 0;
		// A RoundedDrawable is used as it is, without rounding or mutating it again.
		if (drawable instanceof RoundedDrawable) {
			actualDrawableParent.setDrawable(drawable);
			showActualLayer();
		} else {
			drawable = applyRounding(drawable);
			drawable.mutate();
			actualDrawableParent.setDrawable(drawable);
			showActualLayer();
		}
	}

	private Drawable applyRounding(Drawable drawable) {
		return WrappingUtils.applyRounding(config.roundingParams, getResources(), drawable);
	}

	@Override
	public void setScaleType(ImageView.ScaleType scaleType) {
		super.setScaleType(scaleType);
		if (config != null) {
			config.scaleType = scaleType;
		}
	}

	private void showActualLayer() {
		fadeLayers.beginBatch();
		hideAllLayers();
		showLayer(actualImageIndex);
		fadeLayers.finishFade();
		fadeLayers.endBatch();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		// This runs on every layout pass and relies on the early returns in loadImage.
		loadImage(true, mUri, 0, 0);
	}

	@Override
	protected void onDetachedFromWindow() {
		if (imageContainer != null) {
			// If the view was bound to an image request, cancel it and clear
			// out the image from the view.
			imageContainer.cancel();
			setImageBitmap(null);
			// also clear out the container so we can reload the image if
			// necessary.
			imageContainer = null;
		}
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
			// onAttachedToWindow recreates the handler.
			mHandler = null;
		}
		// This clears the view so that on reattach it starts from the placeholder. imageContainer
		// is already null, so onAttachedToWindow's loadImage is not skipped as a same-URI request.
		resetActualDrawable();
		resetToPlaceholder();
		if (imageLoader != null) {
			imageLoader.cancelRequest(requestTag);
		}
		requestTag = null;
		super.onDetachedFromWindow();
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// This applies only to a drawable re-applied in initLayers when both sides are
		// wrap_content. The bitmap's pixel size is written into the layout params, so later passes
		// no longer see wrap_content, either here or in loadImage. The fields are written
		// directly, so the size applies on the next layout.
		if (lastDrawable != null && getLayoutParams().width == ViewGroup.LayoutParams.WRAP_CONTENT
				&& getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT) {
			if (lastDrawable instanceof StateListDrawable) {
				if (lastDrawable.getCurrent() != null && lastDrawable.getCurrent() instanceof BitmapDrawable) {
					getLayoutParams().height = ((BitmapDrawable) lastDrawable.getCurrent()).getBitmap().getHeight();
					getLayoutParams().width = ((BitmapDrawable) lastDrawable.getCurrent()).getBitmap().getWidth();
				}
			} else if (lastDrawable instanceof BitmapDrawable) {
				getLayoutParams().height = ((BitmapDrawable) lastDrawable).getBitmap().getHeight();
				getLayoutParams().width = ((BitmapDrawable) lastDrawable).getBitmap().getWidth();
			} else if (lastDrawable instanceof RoundedDrawable) {
				getLayoutParams().height = ((RoundedDrawable) lastDrawable).getBitmap().getHeight();
				getLayoutParams().width = ((RoundedDrawable) lastDrawable).getBitmap().getWidth();
			}
		}
	}

	private void resetToPlaceholder() {
		if (fadeLayers != null) {
			fadeLayers.beginBatch();
			fadeLayers.reset();
			hideAllLayers();
			showLayer(placeholderIndex);
			fadeLayers.finishFade();
			fadeLayers.endBatch();
		}
	}

	private void resetActualDrawable() {
		if (actualDrawableParent != null) {
			actualDrawableParent.setDrawable(emptyDrawable);
		}
	}

	private void hideAllLayers() {
		hideLayer(placeholderIndex);
		hideLayer(actualImageIndex);
		hideLayer(failureIndex);
	}

	// -------- layer management helpers --------

	private void showLayer(int index) {
		// A negative index is skipped, so an index that was never assigned is not passed to
		// fadeLayers.
		if (index >= 0) {
			fadeLayers.showLayer(index);
		}
	}

	private void hideLayer(int index) {
		if (index >= 0) {
			fadeLayers.hideLayer(index);
		}
	}

	/*
	 * Consumes ACTION_DOWN when ImageTouchHelper asks for it, otherwise forwards to the listener set by the caller.
	 */
	@Override
	public void setOnTouchListener(final View.OnTouchListener l) {
		userTouchListener = l;
		View.OnTouchListener listener = new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// ACTION_DOWN is consumed when ImageTouchHelper asks for it, and the caller's
				// listener does not see that event. All other events go to the caller's listener.
				if (event.getActionMasked() == MotionEvent.ACTION_DOWN && ImageTouchHelper.shouldConsume(NetworkImageView.this)) {
					return true;
				} else if (userTouchListener != null){
					return userTouchListener.onTouch(v, event);
				}
				return false;
			}
		};
		super.setOnTouchListener(listener);
	}

	public void setResource(int ind) {
		// The current request is cancelled and forgotten before the resource is shown. mUri is
		// kept, so a later loadImage with it set starts a new request.
		if (imageContainer != null) {
			imageContainer.cancel();
			setImageBitmap(null);
			// also clear out the container so we can reload the image if
			// necessary.
			imageContainer = null;
		}
		setImageResource(ind);
	}

	/**
	 * Loads the drawable for the current resource ID, or returns null if there is none.
	 */
	private Drawable loadResourceDrawable() {
		Resources rsrc = getResources();
		Drawable drawable = null;
		if (rsrc != null && resourceId != 0) {
			try {
				drawable = rsrc.getDrawable(resourceId);
			} catch (Exception ignored) {
				// ignore exception and keep imageDrawable == null
				resourceId = 0;
			}
		}
		return drawable;
	}

	public Uri getUri() {
		return mUri;
	}

	public ImageLoader getImageLoader() {
		return imageLoader;
	}

	/**
	 * Sets URL of the image that should be loaded into this view. Note that calling this will immediately either set the
	 * cached image (if available) or the default image specified by {@link Config#placeHolder} on the view.
	 * 
	 * NOTE: If applicable, {@link #setDefaultImageResId(int)} and {@link #setErrorImageResId(int)} should be called
	 * prior to calling this function.
	 * 
	 * @param url
	 *            The URL that should be loaded into this ImageView.
	 * @param imageLoader
	 *            ImageLoader that will be used to make the request.
	 * @deprecated
	 */
	@Deprecated
	public void setImageUrl(String url, ImageLoader imageLoader) {
		// An empty url gives a null URI, which cancels the current request in loadImage.
		mUri = StringUtils.isEmpty(url) ? null : Uri.parse(url);
		this.imageLoader = imageLoader;
		// The URL has potentially changed. See if we need to load it.
		loadImage(false, mUri, 0, 0);
	}

	/**
	 * Sets URL and listenner of the image that should be loaded into this view. Note that calling this will immediately
	 * either set the cached image (if available) or the default image specified by
	 * {@link Config#placeHolder} on the view.
	 * 
	 * NOTE: If applicable, {@link #setDefaultImageResId(int)} and {@link #setErrorImageResId(int)} should be called
	 * prior to calling this function.
	 * 
	 * @param url
	 *            The URL that should be loaded into this ImageView.
	 * @param imageLoader
	 *            ImageLoader that will be used to make the request.
	 * @deprecated
	 */
	@Deprecated
	public void setImageUrlWithListener(String url, ImageLoader imageLoader, ImageLoader.ImageListener listener) {
		mUri = StringUtils.isEmpty(url) ? null : Uri.parse(url);
		this.imageLoader = imageLoader;
		this.imageListener = listener;
		// The URL has potentially changed. See if we need to load it.
		loadImage(false, mUri, 0, 0);
	}

	/**
	 * Loads the 160x160 variant of the image at the given URL.
	 */
	@Deprecated
	public void setImageUrl160(String url, ImageLoader imageLoader) {
		// The suffix is added before the emptiness check in setImageUrl. An empty url gives
		// "_160x160.jpeg" and a null url gives "null_160x160.jpeg", so neither clears the URI.
		url = String.format("%s_160x160.jpeg", url);
		setImageUrl(url, imageLoader);
	}

	/**
	 * Loads the 80x80 variant of the image at the given URL.
	 */
	@Deprecated
	public void setImageUrl80(String url, ImageLoader imageLoader) {
		url = String.format("%s_80x80.jpeg", url);
		setImageUrl(url, imageLoader);
	}

	public NetworkImageView loadUri(Uri uri) {
		return loadUriWithFormat(uri, null);
	}

	/**
	 * This only stores the URI and clears the direct-content flags. Loading starts at the next
	 * layout, on attach or in setImageLoader.
	 */
	public NetworkImageView loadUriWithFormat(Uri uri, Config.NetFormat format) {
		mUri = uri;
		resourceId = 0;
		bitmapSet = false;
		drawableSet = false;
		if (config.scaleType == null) {
			config.scaleType = getScaleType();
		}
		if (format != null && mUri != null) {
			if (format == Config.NetFormat.FORMAT_80) {
				// A suffix is appended to the whole string. For example "a/b.png" becomes
				// "a/b.png_80x80.jpeg".
				mUri = Uri.parse(String.format("%s_80x80.jpeg", mUri.toString()));
			} else if (format == Config.NetFormat.FORMAT_160) {
				mUri = Uri.parse(String.format("%s_160x160.jpeg", mUri.toString()));
			}
		}
		return this;
	}

	private boolean ensureRoundingParams() {
		boolean changed = false;
		// Rounding params start with eight zero radii. The method returns true only when it
		// creates them, so the placeholder is rebuilt only on the first rounding call.
		if (config != null && config.roundingParams == null) {
			config.roundingParams = new RoundingParams();
			config.roundingParams.setCornerRadii(new float[8]);
			changed = true;
		}
		return changed;
	}

	public NetworkImageView setImageListener(ImageListener listener) {
		imageListener = listener;
		return this;
	}

	public NetworkImageView setTargetSize(int w, int h) {
		this.config.width = w;
		this.config.height = h;
		return this;
	}

	public NetworkImageView setTargetSizeDp(int w, int h) {
		// dp values are converted with the application context, not this view's context.
		this.config.width = DensityUtils.dipToPx(AppContext.getInstance().getAppContext(), w);
		this.config.height = DensityUtils.dipToPx(AppContext.getInstance().getAppContext(), h);
		return this;
	}

	public NetworkImageView setTargetSizeRes(@DimenRes int w, @DimenRes int p) {
		this.config.width = AppContext.getInstance().getAppContext().getResources().getDimensionPixelSize(w);
		this.config.height = AppContext.getInstance().getAppContext().getResources().getDimensionPixelSize(p);
		return this;
	}

	public NetworkImageView setDisplayScaleType(ImageView.ScaleType scaleType) {
		if (this.config.scaleType != scaleType) {
			this.config.scaleType = scaleType;
			setScaleType(scaleType);
			// createActualImageBranch makes a new empty parent, so the image already shown is
			// moved into it.
			Drawable actual = actualDrawableParent.getCurrent();
			fadeLayers.setDrawable(placeholderIndex, createPlaceholderBranch(false));
			fadeLayers.setDrawable(actualImageIndex, createActualImageBranch());
			actualDrawableParent.setDrawable(actual);
		}
		return this;
	}

	public NetworkImageView setPlaceholderResId(int resId) {
		if (resId != config.placeHolder) {
			config.placeHolder = resId;
			fadeLayers.setDrawable(placeholderIndex, createPlaceholderBranch(false));
		}
		return this;
	}

	public NetworkImageView setErrorResId(int resId) {
		if (resId != config.errorHolder) {
			config.errorHolder = resId;
		}
		return this;
	}

	public NetworkImageView setCircular() {
		boolean changed = ensureRoundingParams();
		config.roundingParams.setCircle(true);
		if (changed) {
			fadeLayers.setDrawable(placeholderIndex, createPlaceholderBranch(false));
		}
		return this;
	}

	public NetworkImageView setTopRightRadius(float radius) {
		boolean changed = ensureRoundingParams();
		// getCornerRadii holds two floats per corner. Entries 0, 2, 4 and 6 are the first of each
		// pair and are passed back as the four corners, with one replaced by radius.
		config.roundingParams.setCornerRadii(config.roundingParams.getCornerRadii()[0], radius,
				config.roundingParams.getCornerRadii()[4], config.roundingParams.getCornerRadii()[6]);
		if (changed) {
			fadeLayers.setDrawable(placeholderIndex, createPlaceholderBranch(false));
		}
		return this;
	}

	public NetworkImageView setTopLeftRadius(float radius) {
		boolean changed = ensureRoundingParams();
		config.roundingParams.setCornerRadii(radius, config.roundingParams.getCornerRadii()[2],
				config.roundingParams.getCornerRadii()[4], config.roundingParams.getCornerRadii()[6]);
		if (changed) {
			fadeLayers.setDrawable(placeholderIndex, createPlaceholderBranch(false));
		}
		return this;
	}

	public NetworkImageView setBottomRightRadius(float radius) {
		boolean changed = ensureRoundingParams();
		config.roundingParams.setCornerRadii(config.roundingParams.getCornerRadii()[0],
				config.roundingParams.getCornerRadii()[2], radius, config.roundingParams.getCornerRadii()[6]);
		if (changed) {
			fadeLayers.setDrawable(placeholderIndex, createPlaceholderBranch(false));
		}
		return this;
	}

	public NetworkImageView setBottomLeftRadius(float radius) {
		boolean changed = ensureRoundingParams();
		config.roundingParams.setCornerRadii(config.roundingParams.getCornerRadii()[0],
				config.roundingParams.getCornerRadii()[2], config.roundingParams.getCornerRadii()[4], radius);
		if (changed) {
			fadeLayers.setDrawable(placeholderIndex, createPlaceholderBranch(false));
		}
		return this;
	}

	public NetworkImageView setCornerRadius(float radius) {
		boolean changed = ensureRoundingParams();
		config.roundingParams.setCornerRadius(radius);
		if (changed) {
			fadeLayers.setDrawable(placeholderIndex, createPlaceholderBranch(false));
		}
		return this;
	}

	public NetworkImageView setCornerRadiusRes(@DimenRes int resId) {
		float size = 0;
		try {
			size = getResources().getDimension(resId);
		} catch (Resources.NotFoundException e) {
			return this;
		}
		boolean changed = ensureRoundingParams();
		config.roundingParams.setCornerRadius(size);
		if (changed) {
			fadeLayers.setDrawable(placeholderIndex, createPlaceholderBranch(false));
		}
		return this;
	}

	public NetworkImageView setBorder(@ColorInt int color, float width) {
		boolean changed = ensureRoundingParams();
		config.roundingParams.setBorder(color, width);
		if (changed) {
			fadeLayers.setDrawable(placeholderIndex, createPlaceholderBranch(false));
		}
		return this;
	}

	public NetworkImageView setFadeDuration(int fadeDuration) {
		this.config.fadeDuration = fadeDuration;
		return this;
	}

	public NetworkImageView setRequestTag(Object tag) {
		requestTag = tag;
		return this;
	}

	public NetworkImageView setBrightness(int brightness) {
		ColorMatrix cMatrix = new ColorMatrix();
		// This adds brightness to the R, G and B offsets and leaves alpha alone. With brightness
		// 20, the colour (100,100,100) becomes (120,120,120), and results are clamped to 0..255.
		cMatrix.set(new float[] { 1, 0, 0, 0, brightness, 0, 1, 0, 0, brightness, 0, 0, 1, 0, brightness, 0, 0, 0, 1,
				0 });
		setColorFilter(new ColorMatrixColorFilter(cMatrix));
		return this;
	}

	/**
	 * @param imageLoader
	 *            the image loader to set
	 */
	public void setImageLoader(ImageLoader imageLoader) {
		this.imageLoader = imageLoader;
		loadImage(false, mUri, config.width, config.height);
	}
}
