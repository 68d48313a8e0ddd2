/*
 * Backs a picture-chooser grid that may start with a camera cell at position 0, which shifts every
 * picture index by one. getView sizes each cell as a square of itemSize and loads the picture,
 * using an edited copy when editing is allowed. toggleSelection adds or removes units in a
 * selection list the caller owns and reports each change to the listener. setData and
 * addPictureToFront also push the same units into PictureManager so its lists stay in step with
 * the grid.
 */
package com.welvavan.ui.itemadapter.picture;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.skin.theme.ThemeUtils;
import com.welvavan.resources.R;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.utils.FileUtils;
import com.welvavan.logger.Logger;
import com.welvavan.module.picture.PictureManager;
import com.welvavan.module.picture.PictureUnit;
import com.welvavan.ui.picture.PictureChooserFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PictureAdapter extends BaseAdapter {

	private static final int VIEW_TYPE_CAMERA = 0;
	private static final int VIEW_TYPE_PICTURE = 1;
	public static final String TAG = "PictureAdapter";
	private boolean showCamera = false;
	private boolean allowEditPicture=false;
	/**
	 * Upper bound on the size of selectedUnits; at zero every add is refused.
	 */
	private final int maxSelection;
	/**
	 * The caller's list, held by reference, so selections made here are visible to the caller.
	 */
	private final ArrayList<PictureUnit> selectedUnits;
	private boolean showCheckIndicator;

	private Context mContext;
	private LayoutInflater mInflater;
	private List<PictureUnit> pictureUnits=new ArrayList<>();

	/**
	 * Cell edge in pixels; until setItemSize gives a positive value, picture cells load no image.
	 */
	private int itemSize;


	public PictureAdapter(Context context, boolean showCamera, int maxSelection,@NonNull ArrayList<PictureUnit> currentSelection) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		this.showCamera = showCamera;
		this.maxSelection = maxSelection;
		selectedUnits = currentSelection;
	}

	@Override
	public int getItemViewType(int position) {
		return showCamera && position == 0 ? VIEW_TYPE_CAMERA : VIEW_TYPE_PICTURE;
	}

	@Override
	public int getViewTypeCount() {
		return showCamera ? 2 : 1;
	}

	@Override
	public int getCount() {
		int count = 0;
		if (pictureUnits != null) {
			count = pictureUnits.size();
		}

		if (showCamera) {
			count += 1;
		}

		return count;
	}

	@Override
	public Object getItem(int position) {
		// Subtracts one when the camera cell leads, so position 0 maps to index -1; this must not
		// be called for the camera cell.
		int index=position-(showCamera?1:0);
		return pictureUnits.get(index);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final View view;
		if (showCamera && position == 0) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_grid_camera, parent, false);
			}
			AbsListView.LayoutParams params = (AbsListView.LayoutParams) convertView.getLayoutParams();
			// Recycled cells keep their old params, so width and height are rewritten whenever the
			// height differs from itemSize.
			if (params.height != itemSize ) {
				params.width = itemSize;
				params.height = itemSize;
			}
			view = convertView;
		} else {
			PictureHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_pic_grid, parent, false);
				holder = new PictureHolder();
				holder.image = (PaintView) convertView.findViewById(R.id.image);
				holder.checkImage = (ImageView) convertView.findViewById(R.id.check_image);
				convertView.setTag(holder);
			} else {
				holder = (PictureHolder) convertView.getTag();
			}

			AbsListView.LayoutParams params = (AbsListView.LayoutParams) convertView.getLayoutParams();
			if (params.height != itemSize) {
				params.width = itemSize;
				params.height = itemSize;
			}

			final PictureUnit unit=(PictureUnit)getItem(position);
			final Uri uri;
			// The edited file is used only when editing is allowed and the file exists; otherwise
			// the original local path is used.
			if(allowEditPicture&& FileUtils.pathExists(unit.editedLocalPath)){
				uri=Uri.fromFile(new File(unit.editedLocalPath));
			}else{
				uri=Uri.fromFile(new File(unit.localPath));
			}
			if (itemSize > 0) {
				// Loads a static 320x320 decode, center-cropped into the cell, with a day or night
				// placeholder from the current theme.
				holder.image.setPlaceHolderResId(ThemeUtils.isDayMode() ? R.drawable.place_holder_normal
						: R.drawable.place_holder_night_normal).applyScaleType(ImageView.ScaleType.CENTER_CROP)
						.setResizeOptions(320, 320).setUri(uri)
						.setForceStatic().tagIgnored(mContext).loadImage();
			} else {
				Logger.e(TAG, "item size is invalid");
			}
			if(showCheckIndicator) {
				if (selectedUnits.contains(unit)) {
					holder.checkImage.setImageResource(R.drawable.icon_picture_choose_selected);
				} else {
					holder.checkImage.setImageResource(R.drawable.icon_picture_choose_unselect);
				}
			}else{
				// Hidden when indicators are off, though the tap listener below is still attached.
				holder.checkImage.setVisibility(View.GONE);
			}
			holder.checkImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					toggleSelection(position);
				}
			});
			view = convertView;
		}
		return view;
	}

	public void setItemSize(int mItemSize) {
		itemSize = mItemSize;
		notifyDataSetChanged();
	}

	public void setData(List<PictureUnit> data, boolean clear) {
		// PictureManager receives the same data and clear flag before the adapter's own list is
		// updated.
		PictureManager.getInstance().setPictures(data, clear);

		if (clear) {
			pictureUnits.clear();
		}
		pictureUnits.addAll(data);
		notifyDataSetChanged();
	}

	public void setShowCheckIndicator(boolean showCheckIndicator) {
		this.showCheckIndicator = showCheckIndicator;
	}

	private PictureChooserFragment.PictureSelectorListener listener;

	public void setOnSelectListener(PictureChooserFragment.PictureSelectorListener listener) {
		this.listener = listener;
	}

	public void toggleSelection(int position ) {
		// The camera cell cannot be selected; picture positions map to units through getItem.
		if(!showCamera ||position!=0){
			PictureUnit unit=(PictureUnit)getItem(position);
			// A unit that is already selected is removed and reported, whatever the count.
			if(selectedUnits.remove(unit)){
				if(listener!=null){
					listener.onPictureRemoved(unit);
				}
				notifyDataSetChanged();
				return;
			}
			// With maxSelection 9 and nine units selected, a tenth tap reports
			// onMaxCountExceeded(9) and returns without refreshing the grid.
			if (selectedUnits.size() < maxSelection){
				selectedUnits.add(unit);
				if(listener!=null){
					listener.onPictureAdded(unit);
				}
			}else{
				if(listener!=null){
					listener.onMaxCountExceeded(maxSelection);
				}
				return;
			}
			notifyDataSetChanged();
		}
	}

	public void setAllowEditPicture(boolean allowEditPicture) {
		this.allowEditPicture = allowEditPicture;
	}

	public void addPictureToFront(PictureUnit unit){
		// Inserts at the front of both PictureManager lists and the local list, so the new picture
		// comes first, just after the camera cell when that is shown.
		PictureManager.getInstance().getAllPictures().add(0,unit);
		PictureManager.getInstance().getCurrentPictures().add(0,unit);
		pictureUnits.add(0,unit);
		notifyDataSetChanged();
	}

	static class PictureHolder {
		public PaintView image;
		public ImageView checkImage;
	}
}
