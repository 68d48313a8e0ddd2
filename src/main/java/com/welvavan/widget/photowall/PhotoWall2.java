/*
 * Shows a vertical widget with a selection count text above either a horizontal row or a grid of
 * chosen photos. Each photo is drawn in a PaintView, with an optional add cell at the end and
 * optional delete buttons. XML attributes read in init set the limit, cell size and mode, and one
 * of two adapters drives whichever view is visible. Both adapters read the same photos list.
 * Picking, cropping and activity results go through a lazily created PhotoSelector, which reports
 * back through onPhotosSelected. Most list changes end in updateSelectionText, which notifies the
 * count listener and decides whether the add cell is shown.
 */
package com.welvavan.widget.photowall;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.skin.theme.ThemeUtils;
import com.welvavan.res.R;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.UriUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.framework.base.utils.FileUtils;
import com.welvavan.framework.base.widget.hlistview.HListView;
import com.welvavan.module.picture.PictureUnit;
import com.welvavan.widget.photowall.select.PhotoSelectCallback;
import com.welvavan.widget.photowall.select.PhotoSelector;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoWall2 extends LinearLayout implements PhotoSelectCallback {
	
	/**
	 * Used when inGridMode is false; the grid view below is used when it is true, and init shows
	 * only one of them.
	 */
	protected HListView horizontalList;
	protected PhotoGridAdapter gridAdapter;
	protected GridView gridView;
	
	protected PhotoListAdapter listAdapter;
	
	private Context mContext;
	/**
	 * Upper bound on photos; defaults to 8 and is enforced by the truncation in onPhotosSelected
	 * and replacePhotos and by the check in addPhoto.
	 */
	private int maxSelection;
	/**
	 * Cell size in pixels, floored at 80dp in init; in grid mode the first layout pass recomputes
	 * both values from the widget width.
	 */
	private int photoWidth;
	private int photoHeight;
	
	private int gridColumns;
	private float gridRatio;
	
	/**
	 * Whether the adapters append the add cell right now; updateSelectionText turns it off while
	 * the list is full.
	 */
	private boolean enableAdd = true;
	private boolean enableDel = true;
	/**
	 * Remembers whether adding is permitted at all, separate from enableAdd, so that the add cell
	 * can reappear after the count drops below the limit.
	 */
	private boolean addAllowed = true;
	/**
	 * The one list shared by both adapters and handed to the picker; adapters hold this same
	 * reference, so it is changed in place and never reassigned.
	 */
	protected ArrayList<PictureUnit> photos = new ArrayList<PictureUnit>();
	private TextView selectionText;
	private boolean mShowText = true;
	
	private boolean inGridMode = false;
	
	private PhotoSelector picker;
	
	private PhotoActionListener actionListener;

	private SelectionCountListener selectionListener;
	
	public PhotoWall2(Context context) {
		super(context);
		init(context, null);
	}

	public PhotoWall2(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public PhotoWall2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}
	
	@NonNull
	public PhotoSelector getPicker() {
		// Created on first use so the selector gets the photos list and this callback; every
		// picker-related method goes through here and never touches the field directly.
		if (picker == null) {
			picker = PhotoSelector.create(getContext(), photos, this);
		}
		return picker;
	}
	
	private void init(Context context, AttributeSet attrs) {
		mContext = context;
		
		setOrientation(VERTICAL);
		// 80dp in pixels serves as both the default and the minimum for photoWidth and
		// photoHeight.
		int mDefaultPhotoSize = DensityUtils.dipToPx(context, 80);
		// The layout must be inflated into this view before any findViewById call below.
		LayoutInflater.from(context).inflate(R.layout.photo_wall2, this, true);
		selectionText = (TextView) findViewById(R.id.text_selection);
		
		// Attributes are read before the list and grid are set up, because those steps use
		// gridColumns and the photo sizes.
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.PhotoWall2, 0, 0);
		try {
			maxSelection = a.getInteger(R.styleable.PhotoWall2_maxSelection, 8);
			photoWidth = a.getDimensionPixelSize(R.styleable.PhotoWall2_photoWidth, mDefaultPhotoSize);
			photoHeight = a.getDimensionPixelOffset(R.styleable.PhotoWall2_photoHeight, mDefaultPhotoSize);
			enableAdd = a.getBoolean(R.styleable.PhotoWall2_enableAdd, true);
			addAllowed = enableAdd;
			mShowText = a.getBoolean(R.styleable.PhotoWall2_showPhotoText, true);
			// A smaller size given in XML is raised to 80dp, so, for example, photoWidth="60dp"
			// still yields an 80dp cell.
			photoWidth = Math.max(photoWidth, mDefaultPhotoSize);
			photoHeight = Math.max(photoHeight, mDefaultPhotoSize);

			inGridMode = a.getBoolean(R.styleable.PhotoWall2_gridMode, false);
			gridRatio = a.getFloat(R.styleable.PhotoWall2_gridRatio, 1.66f);
			gridColumns = a.getInteger(R.styleable.PhotoWall2_gridColumnsCount, 3);
		} finally {
			// Runs even if an attribute lookup throws, so the TypedArray is always returned to the
			// pool.
			a.recycle();
		}
		
		initListView(context);
		
		initGridView(context);
		
		if (inGridMode) {
			gridView.setVisibility(View.VISIBLE);
			horizontalList.setVisibility(View.GONE);
		} else {
			gridView.setVisibility(View.GONE);
			horizontalList.setVisibility(View.VISIBLE);
		}
		
		if (mShowText) {
			selectionText.setText(context.getString(R.string.photo_selection, 0, maxSelection));
		} else {
			selectionText.setVisibility(View.GONE);
		}

	}

	private void initGridView(Context context) {
		gridView = (GridView) findViewById(R.id.grid_album);
		gridView.setNumColumns(gridColumns);
		
		gridAdapter = new PhotoGridAdapter(context, photos);
		gridView.setAdapter(gridAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The add cell is the last position only while enableAdd is true; with 2 photos
				// and adding on, position 2 is the add cell.
				if (enableAdd && position == gridAdapter.getCount() - 1) {
					if (actionListener != null)
						actionListener.onAddClick();
				} else {
					if (actionListener != null) {
						PictureUnit unit = (PictureUnit) parent.getAdapter().getItem(position);
						// the add item is the last cell, so photo positions start at 0
						actionListener.onPhotoClick(unit, position);
					}
				}
			}
		});
		
		gridView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
					@Override
					public void onGlobalLayout() {
						if (inGridMode) {
							// Runs once the widget has a measured width, since the width is still
							// zero during init. For example, a width of 1080px with 3 columns at
							// density 3 gives 360 - 72 = 288px wide, and a gridRatio of 1.66 makes
							// it 478px tall.
							photoWidth = getMeasuredWidth() / gridColumns - DensityUtils.dipToPx(mContext, 24);
							photoHeight = (int) (photoWidth * gridRatio);
							// Rebinds the cells so getView applies the new size to each one.
							gridAdapter.notifyDataSetChanged();
							// The listener is removed only after a pass in grid mode, so in list
							// mode it stays registered and does nothing.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
								gridView.getViewTreeObserver().removeOnGlobalLayoutListener(
										this);
							} else {
								gridView.getViewTreeObserver().removeGlobalOnLayoutListener(
										this);
							}
						}
					}
		});
	}

	private void initListView(Context context) {
		horizontalList = (HListView) findViewById(R.id.hlist);
		
		listAdapter = new PhotoListAdapter(context, photos);
		horizontalList.setAdapter(listAdapter);
		horizontalList.setOnItemClickListener(new com.welvavan.framework.base.widget.hlistview.AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(com.welvavan.framework.base.widget.hlistview.AdapterView<?> parent, View view, int position, long id) {
				if (enableAdd && position == listAdapter.getCount() - 1) {
					if (actionListener != null)
						actionListener.onAddClick();
				} else {
					if (actionListener != null) {
						PictureUnit unit = (PictureUnit) parent.getAdapter().getItem(position);
						actionListener.onPhotoClick(unit, position);
					}
				}
			}
		});
		
		horizontalList.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
					@Override
					public void onGlobalLayout() {
						// Sizes the row to one photo height once, on the first layout pass, and
						// then unregisters itself.
						int height = photoHeight;
						LayoutParams lp = (LayoutParams) horizontalList.getLayoutParams();
						lp.height = height;
						horizontalList.setLayoutParams(lp);
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
							horizontalList
									.getViewTreeObserver()
									.removeOnGlobalLayoutListener(this);
						} else {
							horizontalList
									.getViewTreeObserver()
									.removeGlobalOnLayoutListener(this);
						}
					}
		});
	}

	public boolean isAllowContainsGif() {
		return getPicker().getGifAllowed();
	}

	public void setAllowContainsGif(boolean allowContainsGif) {
		getPicker().setGifAllowed(allowContainsGif);
	}

	public boolean isAllowPictureEdit() {
		return getPicker().getEditEnabled();
	}
	
	public void setAllowPictureEdit(boolean allowPictureEdit) {
		getPicker().setEditEnabled(allowPictureEdit);
	}

	public void launchPicker(int fromPage) {
		getPicker().openPictureSelector(fromPage, maxSelection);
	}
	
	public void editPhoto(PictureUnit unit, int position) {
		getPicker().cropPicture(unit, position);
	}
	
	public void updatePhoto(PictureUnit unit, int position) {
		getPicker().editPicture(unit, position);
	}
	
	private class PhotoGridAdapter extends BaseAdapter {
		
		private final List<PictureUnit> data;
		
		private Context context;
		
		public PhotoGridAdapter(Context context, List<PictureUnit> data) {
			this.context = context;
			this.data = data;
		}
		
		@Override
		public int getCount() {
			// One extra slot for the add cell when enableAdd is true; for example, 3 photos give a
			// count of 4.
			return data.size() + (enableAdd ? 1 : 0);
		}
		
		@Override
		public int getViewTypeCount() {
			return 2;
		}
		
		@Override
		public int getItemViewType(int position) {
			// Type 1 is the add cell and type 0 is a photo, which matches the count of 2 returned
			// by getViewTypeCount.
			return (enableAdd && position == getCount() - 1) ? 1 : 0;
		}
		
		@Override
		public Object getItem(int position) {
			// Returns null for the add cell, so callers that cast the item to PictureUnit must
			// first exclude the last position.
			return (enableAdd && position == getCount() - 1) ?
					null : data.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (getItemViewType(position) == 1) {
				// A new add view is inflated on every call, and convertView is ignored for this
				// type.
				ImageView imageView = (ImageView) LayoutInflater.from(context).inflate(
						R.layout.item_photo_grid_add, parent, false);
				imageView.setImageDrawable(ThemeUtils.getAttrDrawable(context, R.attr.drawablePhotoAdd));
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				convertView = imageView;
			} else {
				PhotoHolder holder;
				if (convertView == null) {
					holder = new PhotoHolder();
					convertView = LayoutInflater.from(context).inflate(
							R.layout.item_photo_grid, parent, false);
					holder.image = (PaintView) convertView.findViewById(R.id.image);
					holder.deleteButton = (ImageView) convertView.findViewById(R.id.btn_delete);
					convertView.setTag(holder);
				} else {
					holder = (PhotoHolder) convertView.getTag();
				}
				
				PictureUnit unit = (PictureUnit) getItem(position);
				// A local file takes priority over the remote url; if neither is available,
				// nothing new is loaded into the reused view.
				if (FileUtils.exists(unit.localPath)) {
					File imageFile = new File(unit.localPath);
					loadFileInto(imageFile, holder.image);
				} else if (!StringUtils.isEmpty(unit.url)) {
					loadUrlInto(unit.url, holder.image);
				}
				
				if (enableDel) {
					holder.deleteButton.setVisibility(View.VISIBLE);
					// The position stored in the tag is what deleteClickListener reads to know
					// which photo to remove.
					holder.deleteButton.setTag(position);
					holder.deleteButton.setOnClickListener(deleteClickListener);
				} else {
					holder.deleteButton.setVisibility(View.GONE);
				}
			}
			// The cast relies on the cell having been inflated with the grid as parent, which
			// gives it AbsListView layout params; the size is reapplied on every bind, so the
			// recomputed grid size reaches recycled cells.
			AbsListView.LayoutParams lp = (AbsListView.LayoutParams) convertView.getLayoutParams();
			lp.width = photoWidth;
			lp.height = photoHeight;
			convertView.setLayoutParams(lp);
			return convertView;
		}
	}

	private class PhotoListAdapter extends BaseAdapter {
		
		private final List<PictureUnit> data;
		private Context context;
		
		public PhotoListAdapter(Context context, List<PictureUnit> data) {
			this.context = context;
			this.data = data;
		}
		
		@Override
		public int getItemViewType(int position) {
			return (enableAdd && position == getCount() - 1) ? 1 : 0;
		}
		
		@Override
		public int getViewTypeCount() {
			return 2;
		}
		
		@Override
		public int getCount() {
			// Guards against a null data list, unlike the grid adapter; the add cell is still
			// counted in that case.
			return (data == null ? 0 : data.size()) + (enableAdd ? 1 : 0);
		}
		
		@Override
		public Object getItem(int position) {
			return (enableAdd && position == getCount() - 1)
					? null : data.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (getItemViewType(position) == 1) {
				// Unlike the grid, the add view is reused, and its size is set only when it is
				// first inflated.
				if (convertView == null) {
					convertView = LayoutInflater.from(mContext).inflate(
							R.layout.footer_photo_add, parent, false);
					View imageAdd = convertView.findViewById(R.id.image_add);
					FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) imageAdd.getLayoutParams();
					lp.width = photoWidth;
					lp.height = photoHeight;
					imageAdd.setLayoutParams(lp);
				}
			} else {
				PhotoHolder holder;
				if (convertView == null) {
					holder = new PhotoHolder();
					convertView = LayoutInflater.from(context).inflate(
							R.layout.item_photo_list, parent, false);
					holder.image = (PaintView) convertView.findViewById(R.id.image);
					// Photo cells are sized only at inflation, so a later change to photoWidth or
					// photoHeight reaches only newly created cells.
					holder.image.setForceStatic();
					holder.deleteView = convertView.findViewById(R.id.btn_delete);
					convertView.setTag(holder);
					FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) holder.image.getLayoutParams();
					lp.width = photoWidth;
					lp.height = photoHeight;
					holder.image.setLayoutParams(lp);
				} else {
					holder = (PhotoHolder) convertView.getTag();
				}
				
				PictureUnit unit = (PictureUnit) getItem(position);
				
				// The edited copy is shown only while the picker allows editing and the file
				// exists; otherwise it falls back to the local file and then to the url.
				if (getPicker().getEditEnabled() && FileUtils.exists(unit.editedLocalPath)) {
					File imageFile = new File(unit.editedLocalPath);
					loadFileInto(imageFile, holder.image);
				} else if (FileUtils.exists(unit.localPath)) {
					File imageFile = new File(unit.localPath);
					loadFileInto(imageFile, holder.image);
				} else if (!StringUtils.isEmpty(unit.url)) {
					loadUrlInto(unit.url, holder.image);
				}

				if (enableDel) {
					holder.deleteView.setVisibility(View.VISIBLE);
					holder.deleteView.setTag(position);
					holder.deleteView.setOnClickListener(deleteClickListener);
				} else {
					holder.deleteView.setVisibility(View.GONE);
				}
			}
			return convertView;
		}
	}
	
	/**
	 * One holder type serves both adapters: the grid fills deleteButton and the list fills
	 * deleteView.
	 */
	static class PhotoHolder {
		PaintView image;
		ImageView deleteButton;
		View deleteView;
	}
	
	private void removePhoto(int position) {
		// The position comes from the delete button's tag, so it matches the list only if the
		// adapter was refreshed after the last change.
		photos.remove(position);
		if (!inGridMode) {
			listAdapter.notifyDataSetChanged();
		}
		updateSelectionText();
	}

	/**
	 * 图片选择的回调方法
	 *
	 * @param photo
	 * @param clear 是否清空之前的图片
	 */
	@Override
	public void onPhotosSelected(List<PictureUnit> photo, boolean clear) {
		if (clear) {
			photos.clear();
		}
	    // For example, with a limit of 8, 6 existing photos plus 4 new ones make 10. The loop then
	    // removes indices 9 and 8, dropping the newest additions.
	    photos.addAll(photo);

	    if (StringUtils.sizeOf(photos) > maxSelection) {
	      for (int i=StringUtils.sizeOf(photos)-1; i>=maxSelection; --i) {
	        photos.remove(i);
	      }
	    }

		updateSelectionText();
		if (!inGridMode) {
			listAdapter.notifyDataSetChanged();
		} else {
			gridAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Same steps as onPhotosSelected, but callable directly without going through the picker.
	 */
	public void replacePhotos(List<PictureUnit> photo, boolean clear) {
		if (clear) {
			photos.clear();
		}
		photos.addAll(photo);

		if (StringUtils.sizeOf(photos) > maxSelection) {
			for (int i=StringUtils.sizeOf(photos)-1; i>=maxSelection; --i) {
				photos.remove(i);
			}
		}

		updateSelectionText();
		if (!inGridMode) {
			listAdapter.notifyDataSetChanged();
		} else {
			gridAdapter.notifyDataSetChanged();
		}
	}
	
    public void addPhoto(PictureUnit pn) {
    	if (pn == null) {
    		return;
    	}
    	// When the list is already full, the photo is dropped without any notice.
    	if (photos.size() < maxSelection) {
    		photos.add(pn);
        	updateSelectionText();
        	if (!inGridMode) {
        		listAdapter.notifyDataSetChanged();
    		} else {
    			gridAdapter.notifyDataSetChanged();
    		}
    	}
    }
    
    public int getPhotoCount() {
    	// Counts the shared list, so it can differ from getPhotos, which asks the picker.
    	return photos == null ? 0 : photos.size();
    }
	
    public List<PictureUnit> getPhotos() {
    	return getPicker().getSelectedPhotos();
    }
    

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
    	return getPicker().onActivityResult(requestCode, resultCode, data);
    }
	
    private OnClickListener deleteClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The tag is an Integer set in getView; parsing its string form means a non-numeric
			// tag is ignored instead of crashing.
			Object object = v.getTag();
			if (object != null) {
				try {
					int pos = Integer.parseInt(object.toString());
					removePhoto(pos);
				} catch (NumberFormatException e) {
					// do nothing
				}
			}
		}
	};
    
    private void updateSelectionText() {
    	if (mShowText) {
    		// The two format arguments are the current count and the remaining room; for example,
    		// 3 of 8 gives 3 and 5.
    		selectionText.setText(getContext().getString(R.string.photo_selection, 
    	    		photos.size(), maxSelection - photos.size()));
    	}
    	if (selectionListener != null) {
    		selectionListener.onSelectionCountChanged(photos.size());
    	}

		// The add cell exists only while adding is allowed and the count is under the limit. Every
		// count change therefore also re-evaluates enableAdd and refreshes the adapter.
		boolean allowed = addAllowed;
		if (allowed && getPhotoCount() < maxSelection) {
			setEnableAdd(true);
		} else {
			setEnableAdd(false);
		}
		addAllowed = allowed;
    }
    
    /** Whether photos can be added and deleted here. */
    public void setEditable(boolean editable) {
    	// setEnableAdd also sets addAllowed, so passing false turns off adding until it is enabled
    	// again.
    	setEnableDel(editable);
    	setEnableAdd(editable);
    }

    public void setEnableDel(boolean val) {
    	enableDel = val;
		if (!inGridMode) {
			listAdapter.notifyDataSetChanged();
		} else {
			gridAdapter.notifyDataSetChanged();
		}
    }
    
    public void setEnableAdd(boolean enableAdd) {
    	this.enableAdd = enableAdd;
    	addAllowed = enableAdd;
		// Only the visible view's adapter is refreshed; the hidden one picks up the change when it
		// is next bound.
		if (!inGridMode) {
			listAdapter.notifyDataSetChanged();
		} else {
			gridAdapter.notifyDataSetChanged();
		}
    }
    
    public void setShowText(boolean show) {
    	// Changes only visibility; the text itself is rewritten on the next count change.
    	mShowText = show;
    	if (show) {
    		selectionText.setVisibility(View.VISIBLE);
    	} else {
    		selectionText.setVisibility(View.GONE);
    	}
    }
    
    public void setMaxSelection(int maxSelection) {
    	// Only stores the limit; existing photos, the text and the add cell stay as they are until
    	// the next count change.
    	this.maxSelection = maxSelection;
    }
    
    private void loadUrlInto(String url, PaintView imageView) {
   	 		// Loads a remote image with a themed placeholder, resized to the current cell size;
   	 		// the corner radius comes from a dimension resource, whereas file loads use a fixed
   	 		// 5dp.
   	 		imageView.setPlaceHolderResId(ThemeUtils.isDayMode() ? R.drawable.place_holder_normal : R.drawable.place_holder_night_normal)
        			.applyScaleType(ImageView.ScaleType.CENTER_CROP)
        			.setResizeOptions(photoWidth, photoHeight)
        			.setRadiusResId(R.dimen.indicator_internal_padding)
                    .setUri(UriUtils.parseUrl(url))
                    .setBorder(mContext.getResources().getColor(R.color.category_gray), DensityUtils.convertDpToPixel(1.0f, mContext))
                    .tagIgnored(mContext)
                    .loadImage();
	}
	
	 private void loadFileInto(File localFile, PaintView imageView) {
		 imageView.setPlaceHolderResId(ThemeUtils.isDayMode() ? R.drawable.place_holder_normal : R.drawable.place_holder_night_normal)
	 			.applyScaleType(ImageView.ScaleType.CENTER_CROP)
	 			.setResizeOptions(photoWidth, photoHeight)
	 			.setRadius(DensityUtils.dipToPx(mContext, 5))
                .setUri(UriUtils.fileUri(localFile))
                .setBorder(mContext.getResources().getColor(R.color.category_gray), DensityUtils.convertDpToPixel(1.0f, mContext))
                .tagIgnored(mContext)
                .loadImage();
    }
    
    @Override
	protected Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();
		SavedState ss = new SavedState(superState);
		// Stores a reference to the live list; it is copied into the parcel only when
		// writeToParcel runs.
		ss.photo = photos;
		ss.showText = mShowText;
		ss.enableDel = enableDel;
		ss.enableAdd = enableAdd;
		ss.albumsColumn = gridColumns;
		ss.inGridMode = inGridMode;
		ss.gridRatio = gridRatio;
		return ss;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		SavedState ss = (SavedState) state;
		super.onRestoreInstanceState(ss.getSuperState());
		// Runs before the flags below are restored, so the add-cell state it computes is then
		// replaced by the saved enableAdd, and its refresh uses the mode in effect before restore.
		replacePhotos(ss.photo, true);
		mShowText = ss.showText;
		enableAdd = ss.enableAdd;
		enableDel = ss.enableDel;
		gridColumns = ss.albumsColumn;
		inGridMode = ss.inGridMode;
		gridRatio = ss.gridRatio;
	}
	
	public void setTextGravity(int gravity) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) selectionText.getLayoutParams();
		lp.gravity = gravity;
		selectionText.setLayoutParams(lp);
	}
	
	public ArrayList<PictureUnit> getPhotoList() {
		return photos;
	}
	
	public void clear() {
			// Refreshes both adapters but does not update the count text, the count listener or
			// the add cell.
			photos.clear();
			listAdapter.notifyDataSetChanged();
			gridAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void notifyDataSetChanged() {
		if (!inGridMode) {
			listAdapter.notifyDataSetChanged();
		} else {
			gridAdapter.notifyDataSetChanged();
		}
	}

	public void removePhotoByFid(String fid) {
		if (photos != null) {
			// Removes only the first photo whose fid matches and then returns; a null fid throws a
			// NullPointerException on the equals call.
			for (int i=0; i<photos.size(); i++) {
				PictureUnit unit = photos.get(i);
				if (fid.equals(unit.fid)) {
					photos.remove(i);
					listAdapter.notifyDataSetChanged();
					gridAdapter.notifyDataSetChanged();
					updateSelectionText();
					return;
				}
			}
		}
	}

	public void setActionListener(PhotoActionListener listener) {
		this.actionListener = listener;
	}
	
	public void setSelectionListener(SelectionCountListener listener) {
		this.selectionListener = listener;
	}

	/**
	 * onAddClick fires for the last cell while enableAdd is true; every other click passes the
	 * photo and its adapter position.
	 */
	public static interface PhotoActionListener {
		void onPhotoClick(PictureUnit pn, int position);
		void onAddClick();
	}
	
	public static interface SelectionCountListener {
		void onSelectionCountChanged(int selectionCount);
	}

	protected static class SavedState extends View.BaseSavedState {

		ArrayList<PictureUnit> photo = new ArrayList<PictureUnit>();

		boolean showText;

		boolean enableAdd;

		boolean enableDel;
		
		boolean inGridMode;
		
		int albumsColumn;
		
		float gridRatio;

		/**
		 * Fields are read in exactly the order writeToParcel writes them; changing one side
		 * without the other corrupts the restored state.
		 */
		private SavedState(Parcel in) {
			super(in);
			// Fills the list already created at field initialization, which readTypedList requires
			// to be non-null.
			in.readTypedList(photo, PictureUnit.CREATOR);
			showText = in.readInt() != 0;
			enableAdd = in.readInt() != 0;
			enableDel = in.readInt() != 0;
			albumsColumn = in.readInt();
			gridRatio = in.readFloat();
			inGridMode = in.readInt() != 0;
		}

		public SavedState(Parcelable superState) {
			super(superState);
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			out.writeTypedList(photo);
			out.writeInt(showText ? 1 : 0);
			out.writeInt(enableAdd ? 1 : 0);
			out.writeInt(enableDel ? 1 : 0);
			// albumsColumn and gridRatio are written before inGridMode, and the constructor above
			// reads them in the same order.
			out.writeInt(albumsColumn);
			out.writeFloat(gridRatio);
			out.writeInt(inGridMode ? 1 : 0);
		}

		@SuppressWarnings("unused")
		public static final Parcelable.Creator<SavedState> CREATOR
				= new Parcelable.Creator<SavedState>() {
			public SavedState createFromParcel(Parcel in) {
				return new SavedState(in);
			}

			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}
		};
	}

}
