/*
 * Shows the device's pictures in a grid so the user can pick one or several, with a drop-down list
 * of albums that narrows the grid. onCreate reads the arguments into fields, and onActivityCreated
 * calls loadPictures. loadPictures either uses pictures PictureManager already holds or scans on a
 * background task and then posts showPictures to the main thread. showPictures builds the album
 * popup, fills the grid with all pictures and switches the ViewAnimator from loading to content.
 * The currentSelection list is handed to PictureAdapter and the preview screen, and picks are
 * reported to the host activity through PictureSelectorListener.
 */
package com.welvavan.ui.picture;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.view.MotionEventCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.skin.theme.ThemeDelegate.ThemeBuilder;
import com.welvavan.ActivityLauncher;
import com.welvavan.res.R;
import com.welvavan.framework.base.async.AsyncTaskCenter;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.FileUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.module.picture.PictureBucket;
import com.welvavan.module.picture.PictureManager;
import com.welvavan.module.picture.PictureUnit;
import com.welvavan.statistics.StatisticsManager;
import com.welvavan.ui.base.BaseThemeFragment;
import com.welvavan.ui.itemadapter.picture.PictureAdapter;
import com.welvavan.framework.base.utils.StringHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class PictureChooserFragment extends BaseThemeFragment {
	/**
	 * Single mode reports a tapped picture straight to the host; multi mode shows check indicators
	 * and opens the preview screen on tap.
	 */
	public static final int CHOICE_MODE_SINGLE = 0;
	public static final int CHOICE_MODE_MULTI = 1;

	private static final String KEY_CHOICE_MODE = "ARG_CHOICE_MODE";
	private static final String KEY_MAX_SELECTED_COUNT = "ARG_MAX_SELECTED_COUNT";
	private static final String KEY_SHOW_CAMERA = "ARG_SHOW_CAMERA";
	private static final String KEY_CURRENT_SELECTION = "ARG_CURRENT_SELECTION";
	private static final String KEY_CONTAINS_GIF = "ARG_CONTAINS_GIF";
	private static final String KEY_FROM_PAGE = "ARG_FROM_PAGE";//从什么页面进入发帖或者回复

	

	/**
	 * Packs every option into the arguments Bundle that onCreate reads back. onActivityResult
	 * calls size() on currentSelection, so callers pass a list here rather than null.
	 */
	public static PictureChooserFragment newInstance(int choiceMode, int maxSelectedCount,
                                                     boolean showCamera, boolean containsGif,
                                                     ArrayList<PictureUnit> currentSelection,
													 int fromPage, boolean allowEditpicture){
		PictureChooserFragment fragment = new PictureChooserFragment();
		Bundle args = new Bundle();
		args.putInt(KEY_CHOICE_MODE, choiceMode);
		args.putInt(KEY_MAX_SELECTED_COUNT, maxSelectedCount);
		args.putInt(KEY_FROM_PAGE, fromPage);
		args.putBoolean(KEY_SHOW_CAMERA, showCamera);
		args.putBoolean(KEY_CONTAINS_GIF, containsGif);
		args.putBoolean(KEY_ALLOW_EDIT_PICTURE, allowEditpicture);
		args.putParcelableArrayList(KEY_CURRENT_SELECTION, currentSelection);
		fragment.setArguments(args);
		return fragment;
	}

	private static final String KEY_ALLOW_EDIT_PICTURE = "ARG_ALLOW_EDIT_PICTURE";

	private int choiceMode;
	private int maxSelectedCount;
	private boolean showCamera;
	private boolean containsGif;

	private GridView gridView;
	private TextView bucketSpinnerText;
	private PopupWindow bucketPopup;
	private BucketAdapter bucketAdapter;
	private PictureAdapter pictureAdapter;
	private ViewAnimator animator;
	private ArrayList<PictureUnit> currentSelection;
	private PictureSelectorListener listener;
	private boolean allowEditPicture = false;//是否可编辑选中图片

	private int fromPage;

	/**
	 * -1 means the "all pictures" view rather than one album; BucketAdapter compares against it to
	 * place the check mark.
	 */
	private long selectedBucketId = -1;

	private Handler mHandler;

	/**
	 * Kept in a field so onDestroy can cancel the same Runnable instance that loadPictures handed
	 * to AsyncTaskCenter.
	 */
	private Runnable pictureScanTask = new Runnable() {
		@Override
		public void run() {
			PictureManager.getInstance().scanPictures();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A retained fragment keeps its fields across configuration changes, so the selection and
		// loaded state survive a rotation without onCreate running again.
		setRetainInstance(true);

		// Bound to the main looper so the scan callback can post UI work back onto the UI thread.
		mHandler = new Handler(Looper.getMainLooper());

		if (getArguments() != null) {
			Bundle args = getArguments();
			choiceMode = args.getInt(KEY_CHOICE_MODE);
			maxSelectedCount = args.getInt(KEY_MAX_SELECTED_COUNT);
			fromPage = args.getInt(KEY_FROM_PAGE);
			showCamera = args.getBoolean(KEY_SHOW_CAMERA);
			containsGif = args.getBoolean(KEY_CONTAINS_GIF, false);
			allowEditPicture = args.getBoolean(KEY_ALLOW_EDIT_PICTURE, false);
			currentSelection = args.getParcelableArrayList(KEY_CURRENT_SELECTION);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels a scan that may still be running.
		AsyncTaskCenter.getInstance().cancel(pictureScanTask);
		pictureScanTask = null;
		// Clearing the shared PictureManager cache makes the next chooser's loadPictures find it
		// empty and rescan.
		PictureManager.getInstance().clear();
		// Drops a pending showPictures post so it cannot run after the fragment is destroyed.
		mHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_picture_chooser, container, false);

		gridView = (GridView) view.findViewById(R.id.grid);
		bucketSpinnerText = (TextView) view.findViewById(R.id.text_spinner);
		animator = (ViewAnimator) view.findViewById(R.id.animator);

		view.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});

		initGridView();

		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		loadPictures();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Resolves the file written by the camera. An empty path or a missing file means nothing
		// usable came back, so the result is ignored.
		String mShotPath = StringHelper.getCameraResultPath(resultCode, requestCode, data, getActivity());
		if (!StringUtils.isEmpty(mShotPath) && FileUtils.exists(mShotPath)) {
			PictureUnit unit = new PictureUnit();
			// The id is derived from the path, so the same shot path always yields the same id.
			unit.id = mShotPath.hashCode();
			unit.localPath = mShotPath;
			// The new shot goes to the front of the grid even when the selection is already full.
			pictureAdapter.addPictureToFront(unit);

			// The shot is selected only under the limit. For example, with a maximum of 9 and 9
			// already chosen, the host gets onMaxCountExceeded(9) instead.
			if (currentSelection.size() < maxSelectedCount) {
				currentSelection.add(unit);
				if (listener != null) {
					listener.onPictureAdded(unit);
				}
			} else {
				if (listener != null) {
					listener.onMaxCountExceeded(maxSelectedCount);
				}
			}
		}
	}

	@Override
	public void onAttach(Activity context) {
		super.onAttach(context);
		try {
			// The host activity must implement the listener; otherwise attach fails with a message
			// naming the activity.
			listener = (PictureSelectorListener) context;
		} catch (ClassCastException e) {
			throw new ClassCastException(context.toString() + " must implement PictureSelectorListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared on detach, which is why every callback site checks for null.
		listener = null;
	}

	private void initGridView() {
		// onAttach runs before onCreateView, so the listener passed to the adapter below is
		// already set. Example: at a density of 3 on a 1080 px screen, 3 columns with 9 px gaps
		// give (1080 - 18) / 3 = 354 px cells.
		pictureAdapter = new PictureAdapter(getActivity(), showCamera, maxSelectedCount, currentSelection);
		int columnCount = calculateColumnCount();
		int spacing = DensityUtils.dipToPx(getContext(), 3) * (columnCount - 1);
		int itemSize = (DensityUtils.getScreenWidth(getContext()) - spacing) / columnCount;
		pictureAdapter.setItemSize(itemSize);
		pictureAdapter.setShowCheckIndicator(choiceMode == CHOICE_MODE_MULTI);
		pictureAdapter.setOnSelectListener(listener);
		pictureAdapter.setAllowEditPicture(allowEditPicture);

		gridView.setAdapter(pictureAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
				// With the camera enabled, position 0 is the camera cell and every picture sits
				// one position later.
				if (position == 0 && showCamera) {
					openCamera();
					trackTakePhotoClick();
				} else {
					if (choiceMode == CHOICE_MODE_MULTI) {
						// Shifts the index back past the camera cell, so grid position 5 becomes
						// picture 4 in the preview.
						int currentPosition = position;
						if (showCamera) {
							currentPosition -= 1;
						}
						ActivityLauncher.openPicturePreview(getActivity(), 538, currentPosition,
								maxSelectedCount, currentSelection, false, allowEditPicture);
					} else if (listener != null) {
						// In single mode the tapped picture goes straight to the host.
						listener.onPictureClicked((PictureUnit) adapterView.getAdapter().getItem(position));
					}
				}
			}
		});
	}

	/**
	 * Fits n columns of 108 dp with 3 dp gaps, where n*w + (n-1)*s <= W rearranges to (W + s) / (w
	 * + s). Example at density 3: (1080 + 9) / (324 + 9) = 3.
	 */
	private int calculateColumnCount() {
		int availableWidth = DensityUtils.getScreenWidth(getContext());
		int requestedHorizontalSpacing = DensityUtils.dipToPx(getContext(), 3);
		int requestedColumnWidth = DensityUtils.dipToPx(getContext(), 108);
		int numColums = (availableWidth + requestedHorizontalSpacing)
				/ (requestedColumnWidth + requestedHorizontalSpacing);
		return numColums;
	}

	/**
	 * Only fromPage values 1 and 2 send an event; any other value sends nothing.
	 */
	private void trackTakePhotoClick() {
		if (fromPage == 1) {
			StatisticsManager.getInstance().sendEvent("click_publish_topic_image_select_take_photo");
		} else if (fromPage == 2) {
			StatisticsManager.getInstance().sendEvent("click_reply_topic_select_image_take_photo");
		}
	}

	/**
	 * Runs on every showPictures call, building a fresh adapter that reads the bucket list
	 * PictureManager holds at that moment.
	 */
	private void initBucketPopup() {
		ListView bucketList = (ListView) LayoutInflater.from(getActivity()).
				inflate(R.layout.include_popup_list, null);
		bucketAdapter = new BucketAdapter(getActivity());
		bucketList.setAdapter(bucketAdapter);

		bucketSpinnerText.setText(R.string.all);
		bucketPopup = new PopupWindow(bucketList, ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dipToPx(getActivity(), 240));
		bucketPopup.setOutsideTouchable(true);
		bucketPopup.setFocusable(true);
		// The transparent background lets touches outside the popup dismiss it.
		bucketPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		bucketSpinnerText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				// ACTION_DOWN is consumed only while the popup is hidden. When it is showing,
				// returning false drops the rest of that gesture, so the tap that dismisses the
				// popup does not reopen it on ACTION_UP.
				boolean isHandled = true;
				int action = MotionEventCompat.getActionMasked(motionEvent);
				if (action == MotionEvent.ACTION_DOWN) {
					isHandled = !bucketPopup.isShowing();
				} else if (action == MotionEvent.ACTION_UP) {
					if (!bucketPopup.isShowing()) {
						bucketPopup.showAsDropDown(bucketSpinnerText);
						trackAllMenuClick();
					}
				}
				return isHandled;
			}
		});

		bucketList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// Row 0 is the "all" row, whose item is null, so it is handled apart from album
				// rows.
				if (position == 0) {
					showAllPictures();
					bucketSpinnerText.setText(R.string.all);
				} else {
					PictureBucket bucket = (PictureBucket) bucketAdapter.getItem(position);
					bucketSpinnerText.setText(bucket.bucketName);
					showBucket(bucket);
					trackOtherAlbumClick();
				}
				bucketPopup.dismiss();
			}
		});
	}

	private void trackAllMenuClick() {
		if (fromPage == 1) {
			StatisticsManager.getInstance().sendEvent("click_publish_topic_image_select_all_menu");
		} else if (fromPage == 2) {
			StatisticsManager.getInstance().sendEvent("click_reply_topic_select_image_take_photo_all_menu");
		}
	}

	private void trackOtherAlbumClick() {
		if (fromPage == 1) {
			StatisticsManager.getInstance().sendEvent("click_publish_topic_image_select_other_album");
		} else if (fromPage == 2) {
			StatisticsManager.getInstance().sendEvent("click_reply_topic_select_image_take_photo_other_album");
		}
	}

	private void openCamera() {
		StringHelper.takePhoto(getActivity());
	}

	/**
	 * Scans only when the PictureManager cache is empty; otherwise the cached pictures are shown
	 * at once. The listener hears onPictureLoading before the loading view appears.
	 */
	protected void loadPictures() {
		if (PictureManager.getInstance().isEmpty()) {
			if (listener != null) {
				listener.onPictureLoading();
			}
			showLoading();

			gridView.requestFocus();
			gridView.setSelection(0);

			AsyncTaskCenter.getInstance().execute3(pictureScanTask, new AsyncTaskCenter.Callback() {
				@Override
				public void onCallback() {
					// The callback is posted to the main-thread handler so showPictures touches
					// views on the UI thread. The activity check below skips the update once the
					// host is gone or finishing.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							if (getActivity() == null || getActivity().isFinishing()) {
								return;
							}
							showPictures();
						}
					});
				}
			});
		} else {
			showPictures();
		}
	}

	/**
	 * Child 0 of the animator is the loading view and child 1 is the grid content.
	 */
	private void showLoading() {
		animator.setDisplayedChild(0);
	}

	private void showPictures() {
		initBucketPopup();
		// When editing is allowed, copies each selected picture's edited path onto its match in
		// the scanned list, so the grid shows the edited version. Matching uses indexOf, so it
		// depends on PictureUnit equality, and the copy happens only while the edited file still
		// exists.
		if (allowEditPicture) {
			List<PictureUnit> pickerPics = PictureManager.getInstance().getAllPictures();
			for (PictureUnit pictureUnit : currentSelection) {
				int index = pickerPics.indexOf(pictureUnit);
				if (index >= 0 && FileUtils.exists(pictureUnit.editedLocalPath)) {
					pickerPics.get(index).editedLocalPath = pictureUnit.editedLocalPath;
				}
			}
		}
		showAllPictures();
		animator.setDisplayedChild(1);
		if (listener != null) {
			listener.onPictureLoaded();
		}
	}

	public void showAllPictures() {
		scrollGridToTop();
		pictureAdapter.setData(PictureManager.getInstance().getAllPictures(), true);
		// Resetting to -1 makes the popup check the "all" row and lets a later showBucket reload
		// any album.
		selectedBucketId = -1;
	}

	public void showBucket(PictureBucket bucket) {
		scrollGridToTop();
		// The grid still scrolls to the top, but a null bucket or the album already shown skips
		// the reload.
		if (bucket == null || bucket.bucketId == selectedBucketId) {
			return;
		}
		selectedBucketId = bucket.bucketId;
		pictureAdapter.setData(bucket.pictures, true);
	}

	private void scrollGridToTop() {
		// Posted so the selection applies after the adapter's new data has been laid out.
		gridView.post(new Runnable() {
			@Override
			public void run() {
				gridView.setSelection(0);
			}
		});
	}

	public ArrayList<PictureUnit> getSelectedPictures() {
		// Returns the fragment's own list rather than a copy.
		return currentSelection;
	}

	public void refreshAdapter() {
		// Redraws every cell, e.g. after selection state changes outside the grid.
		pictureAdapter.notifyDataSetChanged();
	}

	@Override
	protected void configureThemer(ThemeBuilder builder) {
		super.configureThemer(builder);
		// Maps view ids in the layout to theme attributes, so the title bar, back button, spinner
		// arrow and grid background follow the current skin.
		builder
				.backgroundDrawable(R.id.title_bar, R.attr.backgroundTitleBar)
				.compoundDrawable(R.id.btn_back, R.attr.drawableTitleBack, 1)
				.backgroundDrawable(R.id.btn_back, R.attr.backgroundTitleBarButton)
				.imageDrawable(R.id.iv_bottom_mark, R.attr.drawableMore)
				.rightDrawable(R.id.text_spinner, R.attr.drawableMore)
				.backgroundColor(R.id.grid, R.attr.normalBackgroundNew)
		;
	}

	/**
	 * Callbacks the host activity must implement; onAttach enforces this with a cast.
	 */
	public interface PictureSelectorListener {
		void onPictureLoading();

		void onPictureLoaded();

		void onPictureAdded(PictureUnit unit);

		void onPictureRemoved(PictureUnit unit);

		void onPictureClicked(PictureUnit unit);

		void onMaxCountExceeded(int maxCount);
	}


	/**
	 * Row 0 is the "all" row, and rows 1..n map to PictureManager buckets at position - 1. Counts
	 * and items are read live from PictureManager on every call.
	 */
	private class BucketAdapter extends BaseAdapter {

		private class ViewHolder {
			PaintView thumbnail;
			TextView titleText;
			ImageView checkIcon;
		}

		private Context mContext;
		private int thumbnailSize;
		private int spacing;

		public BucketAdapter(Context context) {
			this.mContext = context;
			// 40 dp square thumbnails with a 3 dp corner radius.
			thumbnailSize = DensityUtils.dipToPx(context, 40);
			spacing = DensityUtils.dipToPx(context, 3);
		}

		@Override
		public int getCount() {
			// One extra row for "all" ahead of the albums.
			return PictureManager.getInstance().getBucketCount() + 1;
		}

		@Override
		public Object getItem(int position) {
			return position == 0 ? null : PictureManager.getInstance().getBucketAt(position - 1);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(this.mContext).inflate(R.layout.item_pic_bucket, parent, false);
				holder.thumbnail = (PaintView) convertView.findViewById(R.id.icon);
				holder.titleText = (TextView) convertView.findViewById(R.id.text);
				holder.checkIcon = (ImageView) convertView.findViewById(R.id.iv_check);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			String thumbnailPath = null;
			if (position == 0) {
				// The "all" row uses the first picture as its thumbnail and shows the check only
				// when no album is selected and at least one picture exists.
				if (PictureManager.getInstance().getPicture(0) != null) {
					thumbnailPath = PictureManager.getInstance().getPicture(0).localPath;
					if (-1L == selectedBucketId) {
						holder.checkIcon.setVisibility(View.VISIBLE);
					} else {
						holder.checkIcon.setVisibility(View.GONE);
					}
				} else {
					holder.checkIcon.setVisibility(View.GONE);
				}
				holder.titleText.setText(mContext.getString(R.string.bucket_name_all,
						PictureManager.getInstance().getSize()));
			} else {
				PictureBucket bucket = (PictureBucket) getItem(position);
				// An album row takes its first picture as the thumbnail, so each bucket needs at
				// least one picture.
				thumbnailPath = bucket.pictures.get(0).localPath;
				holder.titleText.setText(mContext.getString(R.string.bucket_name, bucket.bucketName,
						bucket.getBucketSize()));
				if (bucket.bucketId == selectedBucketId) {
					holder.checkIcon.setVisibility(View.VISIBLE);
				} else {
					holder.checkIcon.setVisibility(View.GONE);
				}
			}

			// With no thumbnail path, the row shows the rounded placeholder instead of loading an
			// image.
			if (!StringUtils.isEmpty(thumbnailPath)) {
				File file = new File(thumbnailPath);
				holder.thumbnail
						.setResizeOptions(thumbnailSize, thumbnailSize)
						.applyScaleType(ImageView.ScaleType.CENTER_CROP)
						.tagIgnored(mContext)
						.setRadius(spacing)
						.setUri(Uri.fromFile(file))
						.loadImage();
			} else {
				Resources resource = mContext.getResources();
				holder.thumbnail.setImageDrawable(resource.getDrawable(R.drawable.ic_place_holder_radius_3dp));
			}
			return convertView;
		}
	}

}
