/*
 * Custom view for painting a mosaic effect over a picture with a finger. It holds a base image and
 * a mosaic image that share one pixel space. Touches inside the shown image rectangle are
 * converted to image coordinates and recorded as paths, either mosaic strokes or eraser strokes
 * depending on the current type. After each change the mosaic layer is rebuilt from the strokes,
 * onDraw scales the base image and that layer into the rectangle computed in onLayout, and
 * getResultBitmap merges them at full size. The base image must be loaded before the mosaic image,
 * because loading a base resets everything, the mosaic image included.
 */
package com.welvavan.widget.picture.mosaic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.logger.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DrawMosaicView extends ViewGroup {
	public static final String TAG = "MosaicView";
	/**
	 * Marks that no touch point is recorded; real converted coordinates are never negative,
	 * because only touches inside imageRect are converted.
	 */
	private static final int NO_TOUCH = -100;

	private Context mContext;
	// 定义画笔
	private Paint mPaint;
	/**
	 * Applied in image-pixel space, so its thickness on screen scales with the display ratio.
	 */
	private int brushWidth;
	private static final int DEFAULT_BRUSH_WIDTH = 30;

	// 原始背景图
	private Bitmap baseBitmap;
	// 马赛克图片
	private Bitmap mosaicBitmap;

	/**
	 * Mosaic image masked by the strokes, the same size as the base image; updateResult rebuilds
	 * it and onDraw paints it over the base.
	 */
	private Bitmap mosaicLayer;// 最终布局

	// 图片原始宽度和高度，点击坐标转换到原始图片坐标
	private int imageWidth;
	private int imageHeight;

	/**
	 * Inset on each side used when fitting the image in onLayout; with ZERO_OFFSET it is zero, so
	 * the image may fill the view.
	 */
	private int padding;
	private static final int ZERO_OFFSET = 0;

	/**
	 * 马赛克的类型，马赛克还是橡皮
	 */
	private MosaicUtil.MosaicType mosaicType = MosaicUtil.MosaicType.MOSAIC;

	/**
	 * 显示图片的矩形区域
	 */
	private Rect imageRect;
	/**
	 * 当前点击（down、move过程）的坐标，显示过程为负
	 */
	private int touchX = NO_TOUCH;
	private int touchY = NO_TOUCH;
	/**
	 * 马赛克笔画集合
	 */
	private List<MosaicStroke> mosaicStrokes;
	/**
	 * 橡皮笔画集合
	 */
	private List<MosaicStroke> eraserStrokes;
	/**
	 * 当前笔画
	 */
	private MosaicStroke currentStroke;
	/**
	 * 标记是否有移动过
	 */
	private boolean moved = false;
	private DragListener dragListener;

	public DrawMosaicView(Context context) {
		super(context);
		mContext = context;

		init();
	}

	public DrawMosaicView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;

		init();
	}

	public void setDragListener(DragListener paintDrag) {
		this.dragListener = paintDrag;
	}

	private void init() {
		mosaicStrokes = new ArrayList<MosaicStroke>();
		eraserStrokes = new ArrayList<MosaicStroke>();
		padding = DensityUtils.dipToPx(getContext(), ZERO_OFFSET);
		brushWidth = DensityUtils.dipToPx(getContext(), DEFAULT_BRUSH_WIDTH);

		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(6);
		mPaint.setColor(0xFF2A5CAA);

		imageRect = new Rect();

		// A ViewGroup skips onDraw by default; this turns drawing on so the bitmaps get painted.
		setWillNotDraw(false);
		setMosaicType(MosaicUtil.MosaicType.MOSAIC);
	}

	public void setBrushWidth(int brushWidth) {
		this.brushWidth = brushWidth;
	}

	/**
	 * 设置马赛克类型
	 * 
	 * @param type
	 *            {@link MosaicUtil.MosaicType}
	 */
	public void setMosaicType(MosaicUtil.MosaicType type) {
		this.mosaicType = type;
	}

	/**
	 * 设置原始图背景
	 */
	public void loadBaseImage(String imgPath) {
		File file = new File(imgPath);
		// A missing file only logs and keeps the current images. An existing file first resets all
		// bitmaps and strokes, so a failed decode leaves the view empty.
		if (file != null && file.exists()) {
			this.reset();
			Bitmap bitmap = BitmapFactory.decodeFile(imgPath);
			if (bitmap == null) {
				Logger.w(TAG, "loadBaseImage bitmap = null " + imgPath);
				invalidate();
				return;
			}
			imageWidth = bitmap.getWidth();
			imageHeight = bitmap.getHeight();
			baseBitmap = bitmap;
			// The new image size requires a fresh layout so that onLayout recomputes imageRect.
			requestLayout();
			invalidate();
		} else {
			Logger.w(TAG, "setSrcPath invalid file path " + imgPath);
		}
	}

	/**
	 * 设置马赛克资源文件
	 */
	public void loadMosaicImage(String imgPath) {
		File file = new File(imgPath);
		// Unlike setMosaicBitmap, this keeps the existing strokes, which are then reapplied to the
		// new mosaic image. A missing file switches to eraser mode instead.
		if (file != null && file.exists()) {
			Bitmap bitmap = BitmapFactory.decodeFile(imgPath);
			if (bitmap != null) {
				setMosaicType(MosaicUtil.MosaicType.MOSAIC);
				if (mosaicBitmap != null)
					mosaicBitmap.recycle();

				mosaicBitmap = bitmap;
				// Before a base image sets the size, updateResult returns without building a
				// layer.
				updateResult();
				invalidate();
			} else {
				Logger.i("MosaicEditor", " setMosaicResource bitmap = null ");
			}
		} else {
			Logger.w(TAG, "setSrcPath invalid file path " + imgPath);
			setMosaicType(MosaicUtil.MosaicType.ERASER);
		}
	}

	/**
	 * 设置原始背景图---bitmap
	 */
	public void setBaseBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			Logger.e("MosaicEditor", "setMosaicBackgroundResource : bitmap == null");
			return;
		}
		// The view takes ownership of the bitmap: a later reset or load recycles it.
		reset();
		imageWidth = bitmap.getWidth();
		imageHeight = bitmap.getHeight();
		baseBitmap = bitmap;
		requestLayout();
		invalidate();
	}

	/**
	 * 设置马赛克资源文件---bitmap
	 */
	public void setMosaicBitmap(Bitmap bitmap) {
		setMosaicType(MosaicUtil.MosaicType.MOSAIC);
		// The old mosaic bitmap is recycled, so callers must not keep using it. A null bitmap is
		// accepted and gives a layer with no mosaic pixels.
		if (mosaicBitmap != null)
			mosaicBitmap.recycle();

		eraserStrokes.clear();
		mosaicStrokes.clear();

		mosaicBitmap = bitmap;
		updateResult();
		invalidate();
	}

	private Bitmap getBitmap(Bitmap bit) {
		// 创建一个长宽为imageWidth * imageHeight工作图
		Bitmap bitmap = Bitmap.createBitmap(imageWidth, imageHeight,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawBitmap(bit, 0, 0, null);
		canvas.save();
		return bitmap;
	}

	/**
	 * 清空所有笔画数据和结果图
	 */
	public void clear() {
		// Only the strokes and the layer are removed; the base and mosaic images stay, so drawing
		// can continue.
		mosaicStrokes.clear();
		eraserStrokes.clear();
		if (mosaicLayer != null) {
			mosaicLayer.recycle();
			mosaicLayer = null;
		}
		invalidate();
	}

	/**
	 * 重置
	 */
	public boolean reset() {
		// A zero size makes handleTouch, updateResult and onLayout skip their work until a new
		// base image is set.
		imageWidth = 0;
		imageHeight = 0;
		if (mosaicBitmap != null) {
			mosaicBitmap.recycle();
			mosaicBitmap = null;
		}
		if (baseBitmap != null) {
			baseBitmap.recycle();
			baseBitmap = null;
		}
		if (mosaicLayer != null) {
			mosaicLayer.recycle();
			mosaicLayer = null;
		}
		mosaicStrokes.clear();
		eraserStrokes.clear();

		return true;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Children still see the event, but their result is ignored; returning true keeps this
		// view receiving the whole gesture.
		super.dispatchTouchEvent(event);

		int action = event.getAction();
		int x = (int) event.getX();
		int y = (int) event.getY();

		handleTouch(action, x, y);
		return true;
	}

	private void handleTouch(int action, int x, int y) {
        // 点在图片外
        if (imageWidth <= ZERO_OFFSET || imageHeight <= ZERO_OFFSET || x < imageRect.left
                || x > imageRect.right || y < imageRect.top || y > imageRect.bottom) {
            if (action == MotionEvent.ACTION_DOWN) {
                if (dragListener != null)
                    dragListener.start();
            } else if ((action == MotionEvent.ACTION_UP) || (action == MotionEvent.ACTION_CANCEL)) {
                currentStroke = null;
                moved = false;
                touchX = NO_TOUCH;
                touchY = NO_TOUCH;
                if (dragListener != null)
                    dragListener.end();
            }
            return;
        }

        // 显示缩放比例
        float unitWidth = (float) (imageRect.right - imageRect.left) / imageWidth;
        int relX = (int) ((x - imageRect.left) / unitWidth);
        int relY = (int) ((y - imageRect.top) / unitWidth);
        if (action == MotionEvent.ACTION_DOWN) {
            if (dragListener != null)
                dragListener.start();

            touchX = relX;
            touchY = relY;
            moved = false;
        } else if (action == MotionEvent.ACTION_MOVE) {
            // A stroke begins only once the finger reaches a different image pixel, so a tap
            // without movement draws nothing.
            if ((touchX != relX) || (touchY != relY)) {
                moved = true;
            }
            // If the down happened outside the image, the first move inside becomes the starting
            // point.
            if ((touchX == NO_TOUCH) || (touchY == NO_TOUCH)) {
                touchX = relX;
                touchY = relY;
            }
            if (moved) {
                // Created on the first real move, so the stroke goes into the mosaic or eraser
                // list according to the type at that moment.
                if (currentStroke == null) {
                    startStroke(touchX, touchY);
                }
                currentStroke.path.lineTo(relX, relY);
                // The whole layer is rebuilt from every stroke on each move.
                updateResult();
                invalidate();
                if (dragListener != null)
                    dragListener.onDragMove();
            }
        } else if ((action == MotionEvent.ACTION_UP) || (action == MotionEvent.ACTION_CANCEL)) {
            currentStroke = null;
            if (dragListener != null)
                dragListener.end();

            moved = false;
            touchX = NO_TOUCH;
            touchY = NO_TOUCH;
        }
	}

	/**
	 * 开始画新的痕迹
	 */
	private void startStroke(int x, int y) {
		currentStroke = new MosaicStroke();
		currentStroke.path = new Path();
		currentStroke.path.moveTo(x, y);
		// Width is captured per stroke, so changing brushWidth later leaves earlier strokes
		// unchanged.
		currentStroke.strokeWidth = brushWidth;
		if (this.mosaicType == MosaicUtil.MosaicType.MOSAIC) {
			mosaicStrokes.add(currentStroke);
		} else {
			eraserStrokes.add(currentStroke);
		}
	}

	/**
	 * 更新结果图
	 */
	private void updateResult() {
		if (imageWidth <= ZERO_OFFSET || imageHeight <= ZERO_OFFSET) {
			return;
		}
		if (mosaicLayer != null) {
			mosaicLayer.recycle();
		}
		// Both bitmaps match the original image size, not the view, so strokes keep full
		// resolution.
		mosaicLayer = Bitmap.createBitmap(imageWidth, imageHeight,
				Bitmap.Config.ARGB_8888);
		Bitmap bmTouchLayer = Bitmap.createBitmap(imageWidth, imageHeight,
				Bitmap.Config.ARGB_8888);

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(true);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		CornerPathEffect cornerPath = new CornerPathEffect(10);
		paint.setPathEffect(cornerPath);
		paint.setStrokeWidth(brushWidth);
		paint.setColor(0xFF0000FF);

		// Mosaic strokes are painted opaque into a mask, where only their alpha matters for the
		// DST_IN step below.
		Canvas canvas = new Canvas(bmTouchLayer);
		for (MosaicStroke item : mosaicStrokes) {
			Path pathTemp = item.path;
			int drawWidth = item.strokeWidth;
			paint.setStrokeWidth(drawWidth);
			canvas.drawPath(pathTemp, paint);
		}

		// All eraser strokes are applied after all mosaic strokes, so an erased area stays clear
		// even when a later mosaic stroke crosses it.
		paint.setColor(0x00000000);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		for (MosaicStroke item : eraserStrokes) {
			Path pathTemp = item.path;
			int drawWidth = item.strokeWidth;
			paint.setStrokeWidth(drawWidth);
			canvas.drawPath(pathTemp, paint);
		}

		// The same canvas now draws onto the result layer; the mosaic image is placed at the
		// origin without scaling.
		canvas.setBitmap(mosaicLayer);
		canvas.drawARGB(0x00, 0x00, 0x00, 0x00);
		if (mosaicBitmap != null) {
			canvas.drawBitmap(mosaicBitmap, ZERO_OFFSET, ZERO_OFFSET, null);
		}

		paint.reset();
		paint.setAntiAlias(true);
		// DST_IN keeps mosaic pixels only where the mask has alpha, so unpainted areas stay
		// transparent and show the base image.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		canvas.drawBitmap(bmTouchLayer, 0, 0, paint);

		paint.setXfermode(null);
		canvas.save();
		bmTouchLayer.recycle();
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (baseBitmap != null) {
			// Both bitmaps share the image size and are scaled into the same rectangle, so they
			// line up.
			canvas.drawBitmap(baseBitmap, null, imageRect, null);
		}
		if (mosaicLayer != null) {
			canvas.drawBitmap(mosaicLayer, null, imageRect, null);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		// Without an image, imageRect keeps its previous bounds.
		if (imageWidth <= ZERO_OFFSET || imageHeight <= ZERO_OFFSET) {
			return;
		}

		int w = (right - left) - padding * 2;
		int h = (bottom - top) - padding * 2;

		float ratioW = w / (float) imageWidth;
		float ratioH = h / (float) imageHeight;
		// The smaller ratio fits the whole image while keeping its aspect. For example, a 1000x500
		// image in a 400x400 view gives 0.4, is shown at 400x200 and is placed 100 px from the
		// top.
		float ratio = ratioW < ratioH ? ratioW : ratioH;
		int imageNewWidth = (int) (imageWidth * ratio);
		int imageNewHeight = (int) (imageHeight * ratio);
		int imageStartLeft = ((right - left) - imageNewWidth) / 2;
		int imageStartTop = ((bottom - top) - imageNewHeight) / 2;
		int imageEndRight = imageStartLeft + imageNewWidth;
		int imageEndBottom = imageStartTop + imageNewHeight;
		imageRect.set(imageStartLeft, imageStartTop, imageEndRight,
				imageEndBottom);
	}

	/**
	 * 撤销
	 */
	public boolean undo() {
		// Only mosaic strokes are undone; eraser strokes are never removed here. Returns true only
		// while strokes remain, so undoing the last stroke returns false.
		boolean flag = false;
		if (mosaicStrokes.size() > ZERO_OFFSET) {
			mosaicStrokes.remove(mosaicStrokes.size() - 1);
			updateResult();
			invalidate();
			if (mosaicStrokes.size() > ZERO_OFFSET) {
				flag = true;
			} else {
				flag = false;
			}
		}
		return flag;
	}

	public boolean canUndo() {
		return mosaicStrokes.size() > ZERO_OFFSET;
	}

	/**
	 * 获取最终图片
	 */
	public Bitmap getResultBitmap() {
		Bitmap bitmap = null;
		// Returns null until a layer is built, for example after clear or reset.
		if (mosaicLayer == null) {
			return bitmap;
		}
		// 创建一个长宽为imageWidth * imageHeight工作图
		bitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawBitmap(baseBitmap, 0, 0, null);
		canvas.drawBitmap(mosaicLayer, 0, 0, null);
		canvas.save();

		return bitmap;
	}

	/**
	 * Size of the image as shown in view pixels, set by onLayout.
	 */
	public int getDisplayWidth() {
		return imageRect.right - imageRect.left;
	}

	public int getDisplayHeight() {
		return imageRect.bottom - imageRect.top;
	}

	/**
	 * 画笔拖动监听器，用于表明当前相处理拖动情况
	 */
	public interface DragListener {
		/**
		 * 画笔开始拖动
		 */
        void start();

		/**
		 * Called on up or cancel, whether or not the touch is inside the image.
		 */
		public void end();

		/**
		 * 画笔拖到过程中
		 */
		void onDragMove();
	}
}
