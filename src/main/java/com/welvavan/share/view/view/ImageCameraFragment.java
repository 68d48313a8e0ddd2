/*
 * Shows the image folders held by ShareState in an expandable sticky-header list with up to three
 * images per row, plus a loading or empty state. onCreate registers a handler for
 * ShareEvent.IMAGES_LOADED. onCreateView binds the views, shows loading, draws any data ShareState
 * already has and then starts a scan; the loaded event later calls refreshData(false). Tapping a
 * header expands or collapses every group at once and keeps the adapter's expanded flag in step.
 * Selection is read from the checkboxes of attached row views, and clearing selection also resets
 * the ImageRow flags.
 */
package com.welvavan.share.view.view;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.share.event.ShareEvent;
import com.welvavan.share.view.identity.ShareState;
import com.welvavan.share.view.service.DcimLoader.ImageRow;
import com.shareapp.ishare.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import se.emilsjolander.stickylistheaders.ExpandableStickyListHeadersListView;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class ImageCameraFragment extends BaseFragment {
	protected ExpandableStickyListHeadersListView listView;
	ImageStickListAdapter stickListAdapter;
	LinearLayout noDataLayout;
	TextView noDataText;
	ProgressBar progressBar;
	ImageView noDataImage;
	Context mContext;
	
	/**
	 * Called by EventNotifyCenter when images are loaded; passing false makes an empty result show
	 * the no-content state instead of the spinner.
	 */
	private CallbackHandler imageInfoHandler = new CallbackHandler() {
		@EventNotifyCenter.MessageHandler(message = ShareEvent.IMAGES_LOADED)
		public void onRecvImageInfo() {
			refreshData(false);
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and removed in onDestroy, so the handler lives for the whole fragment
		// lifetime.
		EventNotifyCenter.add(ShareEvent.class, imageInfoHandler);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contextView = inflater.inflate(					
				R.layout.image_camera_gridview, container, false);
		mContext = contextView.getContext();
		listView = (ExpandableStickyListHeadersListView) contextView.findViewById(R.id.list);
		stickListAdapter = new ImageStickListAdapter(mContext);
		setupListView();
		noDataText = (TextView) contextView.findViewById(R.id.no_data_text);
		noDataLayout = (LinearLayout) contextView.findViewById(R.id.no_data_layout);
		progressBar = (ProgressBar) contextView.findViewById(R.id.load_progress_bar);
		noDataImage = (ImageView) contextView.findViewById(R.id.no_data_image);
		// If ShareState already holds folders, refreshData(true) replaces the loading state at
		// once; otherwise loading stays until the event.
		showLoading();
		refreshData(true);
		// The scan starts only after every view is bound, because the refresh it triggers writes
		// to those views.
		ShareState.getInstance().scanImages(mContext);
		return contextView;
	}
	
	private void showLoading(){
		noDataLayout.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.VISIBLE);
		noDataImage.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);
		noDataText.setText(getString(R.string.item_loading));
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		EventNotifyCenter.remove(imageInfoHandler);
	}
		
	@Override
	public void clearSelection() {
		// An empty adapter skips all clearing; the first slot of a row is always reset, while
		// second and third may be null on a short row.
		if(stickListAdapter != null && stickListAdapter.getCount() > 0){
			for(ImageRow heightLine : stickListAdapter.getImageLines()){
				heightLine.first.setSelect(false);
				if( heightLine.second != null)
					heightLine.second.setSelect(false);
				if( heightLine.third != null)
					heightLine.third.setSelect(false);
			}
			
			//根据checkbox状态关闭选择环境
			if(listView != null && listView.getVisibility() == View.VISIBLE){
				// Only views attached to the list are visited; rows off screen are covered only by
				// the ImageRow flags reset above.
				int count = listView.getChildCount();
				if(count > 0){
					for(int i = 0; i < count; i++){
						View view = listView.getChildAt(i);
						Object tag = view.getTag();
						if(tag instanceof ImageStickListAdapter.ItemHolder){
							ImageStickListAdapter.ItemHolder itemholder = (ImageStickListAdapter.ItemHolder)tag;
							// Hidden slots belong to a row's empty positions and are skipped.
							if(itemholder.firstView.getVisibility() == View.VISIBLE){
								itemholder.firstItem.checkBox.setChecked(false);
							}
							if(itemholder.secondView.getVisibility() == View.VISIBLE){
								itemholder.secondItem.checkBox.setChecked(false);
							}
							if(itemholder.thirdView.getVisibility() == View.VISIBLE){
								itemholder.thirdItem.checkBox.setChecked(false);
							}
						}						
					}
				}
			}
			stickListAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public boolean isSelectMode() {
		// Always false, whatever checkboxes are ticked.
		return false;
	}
	
	@Override
	public void setVisibleToUser(boolean isVisibleToUser) {
		
	}

	@Override
	public List<ImageView> getCheckedImages() {
		// Null rather than an empty list is returned when visibleToUser is false, the list is
		// hidden or no children are attached. setVisibleToUser is empty here, so the flag changes
		// only if other code writes the public field.
		List<ImageView> checkedImages = null;
		if (visibleToUser 
				&& listView != null
				&& listView.getVisibility() == View.VISIBLE) {
			int count = listView.getChildCount();

			if (count > 0) {
				checkedImages = new ArrayList<ImageView>();
				for (int i = 0; i < count; i++) {
					View view = listView.getChildAt(i);
					Object tag = view.getTag();
					if (tag instanceof ImageStickListAdapter.ItemHolder) {
						ImageStickListAdapter.ItemHolder itemholder = (ImageStickListAdapter.ItemHolder) tag;
						// Results follow on-screen row order, then first, second and third slot
						// within a row.
						if (itemholder.firstView.getVisibility() == View.VISIBLE
								&& itemholder.firstItem.checkBox.isChecked()) {
							checkedImages.add(itemholder.firstItem.imageView);
						}
						if (itemholder.secondView.getVisibility() == View.VISIBLE
								&& itemholder.secondItem.checkBox.isChecked()) {
							checkedImages.add(itemholder.secondItem.imageView);
						}
						if (itemholder.thirdView.getVisibility() == View.VISIBLE
								&& itemholder.thirdItem.checkBox.isChecked()) {
							checkedImages.add(itemholder.thirdItem.imageView);
						}
					}
				}
			}
		}
		return checkedImages;
	}
	
	@Override
	public void onTrimMemory(int level) {
		
	}

	private void setupListView() {
		listView.setAdapter(stickListAdapter);
		// Collapses the headers of whatever the new adapter holds before refreshData gives it
		// data.
		setAllHeadersCollapsed(true);
		// 点击标题时展开或收起该分组
		listView.setOnHeaderClickListener(new StickyListHeadersListView.OnHeaderClickListener() {
			
		@Override
        public void onHeaderClick(StickyListHeadersListView l, View header,
        		int itemPosition, long headerId,
				boolean currentlySticky) {
			// Expanding a collapsed header opens every group and jumps to that item's position in
			// the expanded layout.
			if (listView.isHeaderCollapsed(headerId))
            {
                setAllHeadersCollapsed(false);
                stickListAdapter.setExpanded(true);
                listView.setSelection(stickListAdapter.getExpandedPosition(itemPosition));
            }
            else
            {
                // Read before setExpanded(false) changes the adapter's mode, so the position still
                // refers to the expanded layout.
                int section = stickListAdapter.getSectionPosition(itemPosition);
                setAllHeadersCollapsed(true);
                stickListAdapter.setExpanded(false);
                listView.setSelection(section);
            }
        	}
		});
	}

	/** Collapses (or expands) the group of every header the adapter has now. */
	private void setAllHeadersCollapsed(boolean collapsed) {
		// Runs per item, not per header, so a header shared by several items is collapsed or
		// expanded once for each of them.
		for (int i = 0; i < stickListAdapter.getCount(); i++) {
			long headerId = stickListAdapter.getHeaderId(i);
			if (collapsed) {
				listView.collapse(headerId);
			} else {
				listView.expand(headerId);
			}
		}
	}

	private void refreshData(boolean createView){
		Map<String, List<ImageRow>> data = ShareState.getInstance().getImageFolders();
		// With createView true the scan has not run yet, so loading stays; with false the scan
		// found nothing, so the empty image and text appear.
		if(StringUtils.isEmpty(data)){
			if(createView){
				showLoading();				
			}else{
				noDataLayout.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
				progressBar.setVisibility(View.GONE);
				noDataImage.setVisibility(View.VISIBLE);
				noDataText.setText(getString(R.string.file_no_content));
			}
		}else{
			noDataLayout.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);		
			// The adapter takes the folder map, and the notify redraws rows with it.
			stickListAdapter.setData(data);
			stickListAdapter.notifyDataSetChanged();
		}
	}
}
