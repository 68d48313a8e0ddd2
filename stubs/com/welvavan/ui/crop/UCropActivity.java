// Stand-in for the uCrop cropping screen copied into the app: shows the input picture under a crop
// frame (kept to the given aspect ratio unless free-style) that is moved by dragging inside it and
// resized by dragging a corner; "完成" writes the framed part as JPEG to the output uri and returns
// it (EXTRA_OUTPUT_URI, and its file path as EXTRA_OUTPUT_PATH).
package com.welvavan.ui.crop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.InputStream;
import java.io.OutputStream;

public class UCropActivity extends Activity
{
	private static final int MAX_SIDE = 2048;

	private Uri outputUri;
	private Bitmap bitmap;
	private CropView cropView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		Uri inputUri = intent.getParcelableExtra("EXTRA_INPUT_URI");
		outputUri = intent.getParcelableExtra("EXTRA_OUTPUT_URI");
		boolean freeStyle = intent.getBooleanExtra("EXTRA_FREE_STYLE_CROP", false);
		float ratioX = intent.getFloatExtra("EXTRA_ASPECT_RATIO_X", 0);
		float ratioY = intent.getFloatExtra("EXTRA_ASPECT_RATIO_Y", 0);
		bitmap = inputUri == null ? null : decode(inputUri);
		if (bitmap == null || outputUri == null) {
			Toast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT).show();
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		float ratio = !freeStyle && ratioX > 0 && ratioY > 0 ? ratioX / ratioY : 0;
		cropView = new CropView(this, bitmap, ratio);

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.BLACK);
		root.addView(cropView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		LinearLayout bar = new LinearLayout(this);
		bar.addView(button("取消", new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				setResult(RESULT_CANCELED);
				finish();
			}
		}), new LinearLayout.LayoutParams(0, FrameLayout.LayoutParams.MATCH_PARENT, 1));
		bar.addView(button("完成", new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				save();
			}
		}), new LinearLayout.LayoutParams(0, FrameLayout.LayoutParams.MATCH_PARENT, 1));
		root.addView(bar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				(int) (52 * getResources().getDisplayMetrics().density)));
		setContentView(root);
	}

	private TextView button(String text, View.OnClickListener listener)
	{
		TextView view = new TextView(this);
		view.setText(text);
		view.setTextColor(Color.WHITE);
		view.setTextSize(16);
		view.setGravity(Gravity.CENTER);
		view.setOnClickListener(listener);
		return view;
	}

	private Bitmap decode(Uri uri)
	{
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			try (InputStream in = getContentResolver().openInputStream(uri)) {
				BitmapFactory.decodeStream(in, null, options);
			}
			int sample = 1;
			while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
				sample *= 2;
			}
			options = new BitmapFactory.Options();
			options.inSampleSize = sample;
			try (InputStream in = getContentResolver().openInputStream(uri)) {
				return BitmapFactory.decodeStream(in, null, options);
			}
		} catch (Exception e) {
			return null;
		}
	}

	private void save()
	{
		Rect rect = cropView.getCropRectInBitmap();
		if (rect.width() <= 0 || rect.height() <= 0) {
			return;
		}
		Bitmap cropped = Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.width(), rect.height());
		try (OutputStream out = getContentResolver().openOutputStream(outputUri)) {
			cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (Exception e) {
			Toast.makeText(this, "图片保存失败", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent data = new Intent();
		data.putExtra("EXTRA_OUTPUT_URI", outputUri);
		data.putExtra("EXTRA_OUTPUT_PATH", outputUri.getPath());
		setResult(RESULT_OK, data);
		finish();
	}

	/** The picture fitted to the view, with the crop frame over it. */
	private static class CropView extends View
	{
		private final Bitmap bitmap;
		private final float ratio;
		private final RectF imageRect = new RectF();
		private final RectF frame = new RectF();
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final float touchSlop;
		private int corner = -1;
		private boolean moving;
		private float lastX;
		private float lastY;

		CropView(Context context, Bitmap bitmap, float ratio)
		{
			super(context);
			this.bitmap = bitmap;
			this.ratio = ratio;
			touchSlop = 24 * context.getResources().getDisplayMetrics().density;
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh)
		{
			float scale = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
			float bw = bitmap.getWidth() * scale;
			float bh = bitmap.getHeight() * scale;
			imageRect.set((w - bw) / 2, (h - bh) / 2, (w + bw) / 2, (h + bh) / 2);
			float fw = bw * 0.8f;
			float fh = ratio > 0 ? fw / ratio : bh * 0.8f;
			if (fh > bh * 0.8f) {
				fh = bh * 0.8f;
				fw = ratio > 0 ? fh * ratio : fw;
			}
			frame.set(imageRect.centerX() - fw / 2, imageRect.centerY() - fh / 2,
					imageRect.centerX() + fw / 2, imageRect.centerY() + fh / 2);
		}

		Rect getCropRectInBitmap()
		{
			float scale = bitmap.getWidth() / imageRect.width();
			int left = Math.max(0, Math.round((frame.left - imageRect.left) * scale));
			int top = Math.max(0, Math.round((frame.top - imageRect.top) * scale));
			int right = Math.min(bitmap.getWidth(), Math.round((frame.right - imageRect.left) * scale));
			int bottom = Math.min(bitmap.getHeight(), Math.round((frame.bottom - imageRect.top) * scale));
			return new Rect(left, top, right, bottom);
		}

		@Override
		protected void onDraw(Canvas canvas)
		{
			canvas.drawBitmap(bitmap, null, imageRect, null);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(0x99000000);
			canvas.drawRect(0, 0, getWidth(), frame.top, paint);
			canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), paint);
			canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
			canvas.drawRect(frame.right, frame.top, getWidth(), frame.bottom, paint);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
			paint.setColor(Color.WHITE);
			canvas.drawRect(frame, paint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event)
		{
			float x = event.getX();
			float y = event.getY();
			switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					corner = findCorner(x, y);
					moving = corner < 0 && frame.contains(x, y);
					lastX = x;
					lastY = y;
					return corner >= 0 || moving;
				case MotionEvent.ACTION_MOVE:
					if (moving) {
						float dx = Math.max(imageRect.left - frame.left, Math.min(x - lastX, imageRect.right - frame.right));
						float dy = Math.max(imageRect.top - frame.top, Math.min(y - lastY, imageRect.bottom - frame.bottom));
						frame.offset(dx, dy);
					} else if (corner >= 0) {
						resize(x, y);
					}
					lastX = x;
					lastY = y;
					invalidate();
					return true;
				default:
					corner = -1;
					moving = false;
					return true;
			}
		}

		/** 0 top-left, 1 top-right, 2 bottom-right, 3 bottom-left, -1 none. */
		private int findCorner(float x, float y)
		{
			float[][] points = {{frame.left, frame.top}, {frame.right, frame.top}, {frame.right, frame.bottom}, {frame.left, frame.bottom}};
			for (int i = 0; i < points.length; i++) {
				if (Math.abs(points[i][0] - x) < touchSlop && Math.abs(points[i][1] - y) < touchSlop) {
					return i;
				}
			}
			return -1;
		}

		private void resize(float x, float y)
		{
			float min = touchSlop * 2;
			// The corner opposite the dragged one stays put.
			float fixedX = (corner == 0 || corner == 3) ? frame.right : frame.left;
			float fixedY = (corner == 0 || corner == 1) ? frame.bottom : frame.top;
			x = Math.max(imageRect.left, Math.min(x, imageRect.right));
			y = Math.max(imageRect.top, Math.min(y, imageRect.bottom));
			float w = Math.max(min, Math.abs(x - fixedX));
			float h = Math.max(min, Math.abs(y - fixedY));
			if (ratio > 0) {
				h = w / ratio;
				float maxH = (corner == 0 || corner == 1) ? fixedY - imageRect.top : imageRect.bottom - fixedY;
				if (h > maxH) {
					h = maxH;
					w = h * ratio;
				}
			}
			float left = (corner == 0 || corner == 3) ? fixedX - w : fixedX;
			float top = (corner == 0 || corner == 1) ? fixedY - h : fixedY;
			frame.set(left, top, left + w, top + h);
		}
	}
}
