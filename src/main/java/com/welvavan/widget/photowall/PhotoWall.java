/*
 * Shows a non-scrolling grid of photos, each a remote URL or a local file, with an add tile held
 * as a placeholder entry in the same list. refreshPhotos keeps that placeholder, identified by id
 * NO_ID, at the end while the list has fewer than maxPhotoNum entries, and every list change
 * passes through it before the adapter is notified. Each item view is tagged with its position,
 * which tap and long-press handlers read to open the full-screen preview or to delete that entry.
 */
package com.welvavan.widget.photowall;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.skin.theme.ThemeUtils;
import com.welvavan.res.R;
import com.welvavan.framework.base.image.Config;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.utils.BitmapUtils;
import com.welvavan.framework.base.utils.UriUtils;
import com.welvavan.statistics.StatisticsManager;
import com.welvavan.widget.dialog.MenuDialog;
import com.welvavan.widget.dialog.MenuItem2;
import com.welvavan.widget.listview.GridViewNotScroll;
import com.welvavan.widget.photoView.ImageViewProvider;
import com.welvavan.widget.photoView.preview.PhotoPreview;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 照片墙
 */
public class PhotoWall extends GridViewNotScroll {

	private Context context;
	private List<Unit> photos;
	private PhotoAdapter adapter;
	/**
	 * Passed to the preview together with complaintId; both are set by setComplaint.
	 */
	private int complaintType;
	/**
	 * Counts every entry, the placeholder included: with 3, [A, B] gets a placeholder but [A, B,
	 * C] does not.
	 */
	private int maxPhotoNum = 1;
	private long complaintId;
	private boolean readOnly = false;
	private AddPhotoClickListener addPhotoListener;
	/**
	 * Corner radius for loaded images; for local files a radius of 0 is replaced by 5.
	 */
	private int radius = 0;
	/**
	 * Sets the size used by both loading paths and by the low-resolution preview URLs.
	 */
	private Config.NetFormat imageFormat = Config.NetFormat.FORMAT_160;
	/**
	 * Id that marks the add placeholder, so real photos need ids other than this.
	 */
	public static final long NO_ID = -1l;
	/**
	 * tongji用,填写page值
	 */
	private String tongjiPage;

	private class PhotoAdapter extends BaseAdapter {
		@Override
		public Object getItem(int position) {
			return getPhoto(position);
		}

		@Override
		public int getCount() {
			return photos.size();
		}

		public Unit getPhoto(int position) {
			if (photos.size() == 0)
				return null;

			return photos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			PaintView iv;
			if (convertView == null) {
				// The item's PaintView is stored as the root's tag so recycled views skip
				// findViewById.
				convertView = LayoutInflater.from(context).inflate(R.layout.include_photos_item, null);
				iv = (PaintView) convertView.findViewById(R.id.avatar_imageview);
				convertView.setTag(iv);
			} else {
				iv = (PaintView) convertView.getTag();
			}

			Unit photo = getPhoto(position);

			// This position is what the click and long-click handlers and the preview start index
			// read back.
			iv.setTag(position);

			if (photo.getId() == NO_ID) {
				iv.setImageResource(R.drawable.icon_add_image);
				iv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (addPhotoListener != null) {
							addPhotoListener.onAddClick();
						}
					}
				});
				// Clears a long-click listener that a recycled photo view may still carry.
				iv.setOnLongClickListener(null);
			} else {
				if (photo.getUrl() != null) {
					
					iv.setUriWithFormat(UriUtils.parseUrl(photo.getUrl()), imageFormat)
					.setRadius(radius)
					.setPlaceHolderResId(R.drawable.ic_place_holder_radius_3dp)
					.setErrorResId(ThemeUtils.isDayMode() ? R.drawable.ic_err_holder_radius_3dp
									: R.drawable.ic_err_holder_radius_3dp_night).loadImage();
				} else if (photo.getLocalPath() != null) {
					File imgFile = new File(photo.getLocalPath());
					if (imgFile.exists()) {
						Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
						// Local files are scaled to the format size and then rounded; each
						// intermediate bitmap is recycled once its successor exists.
						final Bitmap newBitMap = Bitmap.createScaledBitmap(myBitmap, imageFormat.width,imageFormat.height, true);
						myBitmap.recycle();
						final Bitmap roundBitmap = BitmapUtils.toRoundCorner(newBitMap,(radius==0)?5.0f:radius);
						newBitMap.recycle();
						iv.setImageBitmap(roundBitmap);
					}
				}

				iv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						onPhotoClick(v);
					}
				});

				iv.setOnLongClickListener(new OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						// In read-only mode the long press is still consumed, so no click follows
						// it.
						if (!readOnly) {
							onPhotoLongClick(v);
						}
						return true;
					}
				});
			}

			return convertView;
		}
	}

	public PhotoWall(Context context) {
		super(context);
		init(context);
	}

	public PhotoWall(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		photos = new ArrayList<Unit>();
		// Order matters: photos must exist before the adapter counts it, and the adapter must
		// exist before refreshPhotos notifies it.
		initAdapter();
		refreshPhotos();
	}

	public void setComplaint(int type, long id) {
		complaintType = type;
		complaintId = id;
	}

	/**
	 * Replaces the final entry, usually the placeholder, then re-adds a placeholder if room
	 * remains: with max 3, [A, +] becomes [A, B, +]; with max 2 it stays [A, B].
	 */
	public void replaceLastPhoto(Unit photo) {
		int last = 0;
		if (photos.size() > 0)
			last = photos.size() - 1;

		photos.set(last, photo);
		refreshPhotos();
	}

	public void clearPhotos() {
		photos.clear();
		refreshPhotos();
	}

	public void resetPhotos() {
		photos.clear();
		// Unlike clearPhotos, this also installs a new adapter before refreshing.
		adapter = new PhotoAdapter();
		setAdapter(adapter);
		refreshPhotos();
	}

	public void refreshPhotos() {
		if (photos.size() < maxPhotoNum) {
			if (photos.size() == 0) { // init add photo
				Unit addUnit = new Unit();
				addUnit.setId(NO_ID);
				photos.add(addUnit);
			} else {
				Unit last = photos.get(photos.size() - 1);
				// Prevents a second placeholder when refresh runs repeatedly.
				if (last.getId() != NO_ID) { // older add once
					Unit addUnit = new Unit();
					addUnit.setId(NO_ID);
					photos.add(addUnit);
				}
			}
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Returns the live list with the placeholder included; changes made through it show only after
	 * refreshPhotos.
	 */
	public List<Unit> getPhotos() {
		return photos;
	}

	private void onPhotoClick(View v) {
		ArrayList<String> paths = new ArrayList<String>();
		ArrayList<String> lowResolutionUrls = new ArrayList<String>();
		
		// The placeholder has neither URL nor path, so it is left out of both lists.
		for (Unit photo : photos) {
			if (photo.getUrl() != null) {
				// The thumbnail URL appends the format size: with width and height 160, URL u
				// becomes u_160x160.jpeg; local paths serve as both thumbnail and full image.
				String lowResolutionUrl = String.format(Locale.US, "%s_%dx%d.jpeg", photo.getUrl(), imageFormat.width, imageFormat.height);
				lowResolutionUrls.add(lowResolutionUrl);
				paths.add(photo.getUrl());
			} else if (photo.getLocalPath() != null) {
				lowResolutionUrls.add(photo.getLocalPath());
				paths.add(photo.getLocalPath());
			}
		}
		
		trackPreview();
		
		// The tapped item's position is the start index, which matches the preview lists while the
		// placeholder sits last.
		PhotoPreview.from((FragmentActivity) context)
		        .setIndicatorType(0)
				.setSelectIndicatorColor(-1163714)
				.setNormalIndicatorColor(-13020000)
				.setAnimDuration(200L)
				.setFullScreen(true)
				.setStatisticsPage("topic_detail")
				.setComplaint(complaintId,complaintType)
				.setThumbSize(imageFormat.width, imageFormat.height)
				.setActualUrls(paths)
				.setPhotoWithSuffixUrls(lowResolutionUrls)
				.setDefaultShowPosition((Integer) v.getTag()) // 当前图片的索引
				.build()
				.showWithThumbnailFinder(new ImageViewProvider() {
					@Override
					public View getImageView(int index) {
						// Returns the grid child at that index so the preview can locate the
						// source thumbnail, or null when that child is absent.
						View view = getChildAt(index);
						return view != null ? view.findViewById(R.id.avatar_imageview) : null;
					}
				});
	}
	
	private void trackPreview() { 
		// Only the page value "topic_detail" emits this tracking event.
		if (tongjiPage != null && tongjiPage.equals("topic_detail")) {
			StatisticsManager.getInstance().trackEvent("click_topic_detail_picture_preview");
		}
	}

	private void onPhotoLongClick(View v) {
		List<MenuItem2> menuList = new ArrayList<MenuItem2>();
		menuList.add(new MenuItem2(Integer.valueOf(1), "删除该图片"));
		
		final MenuDialog dialogMenu = new MenuDialog(context, "选择操作");
		dialogMenu.setMenuItems(menuList);
		
		// Captured at long-press time and used later, when the menu item is chosen.
		final int index = (Integer) v.getTag();
		dialogMenu.setMenuItemClickListener(new MenuDialog.MenuItemClickListener() {
			@Override
			public void onMenuItemClick(MenuItem2 menuItem) {
				// Item 1 is the single delete entry; removing from a full list reopens a slot, so
				// with max 3, deleting B from [A, B, C] gives [A, C, +].
				if ((Integer) menuItem.getTag() == 1) {
					dialogMenu.dismiss();
					photos.remove(index);
					refreshPhotos();
				}
			}
		});

		dialogMenu.show();
	}

	private void initAdapter() {
		adapter = new PhotoAdapter();
		setAdapter(adapter);
	}

	public AddPhotoClickListener getAddPhotoListener() {
		return addPhotoListener;
	}

	public void setAddPhotoListener(AddPhotoClickListener addPhotoListener) {
		this.addPhotoListener = addPhotoListener;
	}

	public void setImageFormat(Config.NetFormat format) {
		this.imageFormat = format;
	}

	public int getMaxPhotoNum() {
		return maxPhotoNum;
	}

	public void setMaxPhotoNum(int maxPhotoNum) {
		this.maxPhotoNum = maxPhotoNum;
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	public void setTongjiPage(String tongjiPage) {
		this.tongjiPage = tongjiPage;
	}
	
	public void setRadius(int radius){
		this.radius = radius;
	}

	public static class Unit implements Parcelable {
		public Unit() {
		}

		/**
		 * Fields are read in the same order writeToParcel writes them: id, fid, url, localPath.
		 */
		public Unit(Parcel source) {
			id = source.readLong();
			fid = source.readString();
			url = source.readString();
			localPath = source.readString();
		}

		private long id;
		private String fid;
		private String url;
		private String localPath;

		public long getId() {
			return id;
		}

		public void setId(long id) {
			this.id = id;
		}

		public String getFid() {
			return fid;
		}

		public void setFid(String fid) {
			this.fid = fid;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public String getLocalPath() {
			return localPath;
		}

		public void setLocalPath(String localPath) {
			this.localPath = localPath;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeLong(id);
			dest.writeString(fid);
			dest.writeString(url);
			dest.writeString(localPath);
		}

		public static final Parcelable.Creator<Unit> CREATOR = new Parcelable.Creator<Unit>() {
			public Unit createFromParcel(Parcel source) {
				return new Unit(source);
			}

			public Unit[] newArray(int size) {
				return new Unit[size];
			}
		};
	}

	public static interface AddPhotoClickListener {
		void onAddClick();
	}
}
