package com.briveno.widget;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welvavan.widget.NetImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of the photos attached to a post, then an add cell while fewer than the maximum are
 * there. Tapping a photo takes it off; tapping the add cell asks the listener for a photo.
 */
public class PhotoWall extends LinearLayout implements View.OnClickListener {

	public interface OnAddPhotoClickListener {
		void onAddPhotoClick();
	}

	/**
	 * One photo: a local file still to upload, or an uploaded one (url and file id).
	 */
	public static class Unit {
		private int id;
		private String url;
		private String fid;
		private String localPath;

		public int getId() {
			return id;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public String getFid() {
			return fid;
		}

		public void setFid(String fid) {
			this.fid = fid;
		}

		public String getLocalPath() {
			return localPath;
		}

		public void setLocalPath(String localPath) {
			this.localPath = localPath;
		}
	}

	private final List<Unit> photos = new ArrayList<Unit>();
	private final ImageView addCell;
	private final int cellSize;
	private int maxPhotoNum = 4;
	private int nextId;
	private OnAddPhotoClickListener addPhotoClickListener;

	public PhotoWall(Context context) {
		this(context, null);
	}

	public PhotoWall(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		cellSize = (int) (64 * getResources().getDisplayMetrics().density);
		addCell = new ImageView(context);
		addCell.setImageResource(android.R.drawable.ic_input_add);
		addCell.setScaleType(ImageView.ScaleType.CENTER);
		addCell.setOnClickListener(this);
		refresh();
	}

	public void addPhoto(Unit unit) {
		if (photos.size() < maxPhotoNum) {
			unit.id = nextId++;
			photos.add(unit);
			refresh();
		}
	}

	public List<Unit> getPhotos() {
		return photos;
	}

	public void setMaxPhotoNum(int maxPhotoNum) {
		this.maxPhotoNum = maxPhotoNum;
		refresh();
	}

	public void setAddPhotoClickListener(OnAddPhotoClickListener listener) {
		this.addPhotoClickListener = listener;
	}

	private void refresh() {
		removeAllViews();
		for (Unit unit : photos) {
			ImageView cell;
			if (unit.localPath != null) {
				cell = new ImageView(getContext());
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(unit.localPath, opts);
				opts.inSampleSize = Math.max(1, Math.min(opts.outWidth, opts.outHeight) / cellSize);
				opts.inJustDecodeBounds = false;
				cell.setImageBitmap(BitmapFactory.decodeFile(unit.localPath, opts));
			} else {
				NetImageView net = new NetImageView(getContext());
				net.loadImage(unit.url);
				cell = net;
			}
			cell.setScaleType(ImageView.ScaleType.CENTER_CROP);
			cell.setTag(unit);
			cell.setOnClickListener(this);
			addCell(cell);
		}
		if (photos.size() < maxPhotoNum) {
			addCell(addCell);
		}
	}

	private void addCell(View cell) {
		LayoutParams lp = new LayoutParams(cellSize, cellSize);
		lp.rightMargin = cellSize / 8;
		addView(cell, lp);
	}

	@Override
	public void onClick(View v) {
		if (v == addCell) {
			if (addPhotoClickListener != null) {
				addPhotoClickListener.onAddPhotoClick();
			}
		} else {
			photos.remove(v.getTag());
			refresh();
		}
	}
}
