/*
 * Feeds an expandable list in which each group is one folder of images and each child row shows up
 * to three image tiles from that folder. getGroupView and getChildView inflate a layout once,
 * cache its views in a holder stored as the view's tag, and hand off to bindFolder or bindRow.
 * bindRow fills each tile with bindImage and wires it through bindSelectClick. A tile tap flips
 * the entry's select flag, syncs its checkbox, and adds or removes a SelectRecode in the shared
 * ShareState map, keyed by storage path, before telling the application that the selection
 * changed.
 */
package com.welvavan.share.view.view;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.share.R;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.share.RapidShareApplication;
import com.welvavan.share.dao.SelectRecode;
import com.welvavan.share.util.DensityUtils;
import com.welvavan.share.util.FileUtils;
import com.welvavan.share.util.ThrottleUtil;
import com.welvavan.share.view.identity.ShareState;
import com.welvavan.share.view.model.ImageEntry;
import com.welvavan.share.view.service.ThumbnailLoader;

import java.util.List;

public class ImageFolderAdapter extends BaseExpandableListAdapter{

    protected static final String TAG = ImageFolderAdapter.class.getSimpleName();
    /**
     * The outer list holds one inner list per folder, in display order, and group and child
     * positions index into it directly. The constructor and setGroups store the caller's reference
     * rather than a copy, so changes the caller makes to these lists show up on the next bind.
     */
    List<List<ImageEntry>> groups = null;

    Context mContext;
    boolean busy = false;

    public ImageFolderAdapter(Context context,List<List<ImageEntry>> groups){
        this.mContext = context;
        this.groups = groups;
    }

    /**
     * Only swaps the reference; nothing in this method makes the list redraw with the new groups.
     */
    public void setGroups(List<List<ImageEntry>> groups){
        this.groups = groups;
    }

    public void setBusy(boolean busy){
        this.busy = busy;
    }

    @Override
    public int getGroupCount() {
        // When StringUtils.isEmpty reports the list empty, zero is returned without calling size.
        int size = StringUtils.isEmpty(groups) ? 0 : groups.size();
        return size;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        int size = 0;
        if(StringUtils.isEmpty(groups)
                || StringUtils.isEmpty(groups.get(groupPosition))){
            size = 0;
        }else {
            // each child row shows three images
            if(groups.get(groupPosition).size() % 3 % 3 == 0){
                size = groups.get(groupPosition).size() / 3;
            }else {
                size = (groups.get(groupPosition).size() / 3) + 1;
            }
        }
        return size;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        List<ImageEntry> imageMsgs = groups.get(groupPosition);
        // Returns a subList view of up to three entries, with the end clamped to the list size, so
        // with 7 images child 2 yields indices 6 to 7, a single entry. The view is backed by the
        // group list, so structural changes to that list invalidate it.
        return imageMsgs.subList(childPosition * 3, Math.min(childPosition * 3 + 3, imageMsgs.size()));
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Reuses the holder kept in a recycled view's tag, so findViewById runs only when a new view
     * is inflated.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        FolderHolder holder = null;
        if(convertView == null){
            holder = new FolderHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.image_folder_unselect, null);
            holder.folderRow = (RelativeLayout) convertView.findViewById(R.id.folder_rl);
            holder.imageFrame = (FrameLayout)convertView.findViewById(R.id.image_frame);
            holder.image = (PaintView) convertView.findViewById(R.id.image_folder);
            holder.folderName = (TextView) convertView.findViewById(R.id.folder_name);
            holder.folderSize = (TextView) convertView.findViewById(R.id.folder_size);
            holder.divider = convertView.findViewById(R.id.divider_line);

            convertView.setTag(holder);
        }else{
            holder = (FolderHolder) convertView.getTag();
        }

        // An out-of-range position returns the view without binding, so a recycled view keeps
        // whatever folder it showed last.
        if(groups == null || groups.size() <= groupPosition){
            return convertView;
        }

        List<ImageEntry> imageMsgs = groups.get(groupPosition);
        bindFolder(holder,imageMsgs);

        return convertView;
    }


    /**
     * Draws the folder header from the first entry: its folder name, the entry count as text such
     * as "( 12 )", and its image as the cover. An empty list returns before any view is touched,
     * leaving earlier text in place.
     */
    public void bindFolder(final FolderHolder holder, List<ImageEntry> imageMsgs) {
        int size = imageMsgs.size();
        final ImageEntry imageMsg = size > 0 ? imageMsgs.get(0) : null;
        if(size <= 0 || imageMsg == null){
            return;
        }
        holder.folderName.setText(imageMsg.getFolderName());
        holder.folderSize.setText("( "+size+" )");
        String uriPath = "";
		// A positive thumbnail id is preferred for the cover URI; otherwise the entry's own id is
		// used, and the second buildUri argument differs between the two cases.
		if(imageMsg.getThumbnailId() > 0){
			uriPath = ThumbnailLoader.buildUri(""+ imageMsg.getThumbnailId(),2);
		}else{
			uriPath = ThumbnailLoader.buildUri(""+ imageMsg.getId(),1);
		}
        // Decodes at 120dp square, converted to pixels with the application's resources, cropped
        // to fill, and shows the same loading icon as placeholder and on error.
        holder.image.setUri(Uri.parse(uriPath))
                .applyScaleType(ImageView.ScaleType.CENTER_CROP)
                .setResizeOptions((int)DensityUtils.dipToPixel(RapidShareApplication.getInstance().getApplicationContext().getResources(),
                                120),(int)DensityUtils.dipToPixel(RapidShareApplication.getInstance().getApplicationContext().getResources(),
                        120)).
                        setPlaceHolderResId(
                                FileUtils.getLoadingIconRes(2)
                                ).
                        tagIgnored(this.mContext)
                .setErrorResId(FileUtils.getLoadingIconRes(2)).
                        loadImage();
        // Setting a listener makes the header row consume taps itself, so a tap on that row is not
        // passed to the list's own group click handling.
        holder.folderRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /**无任何动作，仅用于阻断子项目的事件**/
            }
        });
        return;
    }

    /**
     * Builds a row view once with three slots, pairs each slot layout with its own ImageHolder,
     * and stores the RowHolder as the tag for reuse.
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        RowHolder holder = null;
        if(convertView == null){
            holder = new RowHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_image_expandlist, null);
            holder.rowLayout = (LinearLayout) convertView.findViewById(R.id.layout);
            holder.firstHolder = new ImageHolder();
            holder.firstLayout = (LinearLayout) convertView.findViewById(R.id.layout_1);
            bindImageViews(holder.firstLayout,holder.firstHolder);
            holder.secondHolder = new ImageHolder();
            holder.secondLayout = (LinearLayout) convertView.findViewById(R.id.layout_2);
            bindImageViews(holder.secondLayout, holder.secondHolder);
            holder.thirdHolder = new ImageHolder();
            holder.thirdLayout = (LinearLayout) convertView.findViewById(R.id.layout_3);
            bindImageViews(holder.thirdLayout, holder.thirdHolder);
            convertView.setTag(holder);
        }else{
            holder = (RowHolder) convertView.getTag();
        }

        // Same range guard as getGroupView; bindRow repeats it and also rejects a null group.
        if(groups == null || groups.size() <= groupPosition){
            return convertView;
        }
        bindRow(holder,groupPosition, childPosition);
        return convertView;
    }

    /**
     * Fills the three slots with entries childPosition*3, +1 and +2 of the group. For 7 images,
     * row 2 binds index 6 in the first slot and hides the other two, because indices 7 and 8 are
     * past the end.
     */
    public void bindRow(RowHolder holder, int groupPosition, int childPosition) {
        if(groups == null || groupPosition >= groups.size() || groups.get(groupPosition) == null){
            return;
        }
        holder.groupIndex = groupPosition;
        holder.childIndex = childPosition;
        List<ImageEntry> imageMsgs = groups.get(groupPosition);
        int size = imageMsgs.size();
        // An empty listener lets the row consume taps that fall between slots, so they are not
        // delivered as child clicks of the list.
        holder.rowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        if((childPosition * 3) < size){
            holder.firstLayout.setVisibility(View.VISIBLE);
            bindImage(holder.firstHolder, imageMsgs.get(childPosition * 3));
            bindSelectClick(holder.firstHolder,imageMsgs.get(childPosition * 3),holder.firstLayout);
        }else {
            // INVISIBLE rather than GONE keeps the slot's space, so the remaining tiles stay in
            // their columns. The empty listener replaces one left from an earlier bind of this
            // recycled view, so a tap on the blank slot cannot toggle a stale entry.
            holder.firstLayout.setVisibility(View.INVISIBLE);
            holder.firstLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
        if((childPosition * 3 + 1) < size){
            holder.secondLayout.setVisibility(View.VISIBLE);
            bindImage(holder.secondHolder, imageMsgs.get(childPosition * 3 + 1));
            bindSelectClick(holder.secondHolder,imageMsgs.get(childPosition * 3 + 1),holder.secondLayout);
        }else {
            holder.secondLayout.setVisibility(View.INVISIBLE);
            holder.secondLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
        if((childPosition * 3 + 2) < size){
            holder.thirdLayout.setVisibility(View.VISIBLE);
            bindImage(holder.thirdHolder, imageMsgs.get(childPosition * 3 + 2));
            bindSelectClick(holder.thirdHolder,imageMsgs.get(childPosition * 3 + 2),holder.thirdLayout);
        }else {
            holder.thirdLayout.setVisibility(View.INVISIBLE);
            holder.thirdLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
        return;
    }

    /**
     * Each bind replaces the slot's listener, so a recycled slot always acts on the entry it now
     * shows. Taps are dropped when ThrottleUtil.tryAcquireDownload returns false.
     */
    public void bindSelectClick(final ImageHolder holder, final ImageEntry imageMsg, LinearLayout layout) {
        layout.setTag(imageMsg.getName());
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ThrottleUtil.tryAcquireDownload()){
                    imageMsg.setSelect(!imageMsg.isSelect());
                    if(imageMsg.isSelect()){
                        holder.checkBox.setChecked(true);
                    }else {
                        holder.checkBox.setChecked(false);
                    }
                    // The record is keyed by storage path in the shared map, so entries with the
                    // same path share one record, and deselecting either of them removes it.
                    SelectRecode selectRecode = new SelectRecode();
                    selectRecode.setFileType(2);
                    selectRecode.setStoragePath(imageMsg.getPath());
                    selectRecode.setFileName(imageMsg.getName());
                    selectRecode.setFileSize(imageMsg.getSize());
                    selectRecode.setFromFilePosition(2);
                    if(imageMsg.isSelect()){
                        ShareState.getInstance().getSelectRecodes().put(selectRecode.getStoragePath(),selectRecode);
                    }else {
                        ShareState.getInstance().getSelectRecodes().remove(selectRecode.getStoragePath());
                    }
                    // Runs for selects and deselects alike, after the map is updated, so whatever
                    // handles the notice sees the new selection.
                    RapidShareApplication.getInstance().notifySelectChanged();
                }
            }
        });
    }

    /**
     * Sets the checkbox from the entry on every bind, because a recycled tile still holds the
     * previous entry's state. The loading icon is set before the new URI loads, and the URI and
     * sizing rules match bindFolder.
     */
    public void bindImage(final ImageHolder holder, final ImageEntry imageMsg) {
        if(imageMsg.isSelect()){
            holder.checkBox.setChecked(true);
        }else {
            holder.checkBox.setChecked(false);
        }
        holder.image.setImageResource(FileUtils.getLoadingIconRes(2));
        String uriPath = "";
        if(imageMsg.getThumbnailId() > 0){
            uriPath = ThumbnailLoader.buildUri(""+ imageMsg.getThumbnailId(),2);
        }else{
            uriPath = ThumbnailLoader.buildUri(""+ imageMsg.getId(),1);
        }
        holder.image.setUri(Uri.parse(uriPath))
                .applyScaleType(ImageView.ScaleType.CENTER_CROP)
                .setResizeOptions((int) DensityUtils.dipToPixel(RapidShareApplication.getInstance().getApplicationContext().getResources(), 120),
                        (int) DensityUtils.dipToPixel(RapidShareApplication.getInstance().getApplicationContext().getResources(), 120)).setPlaceHolderResId(
                        FileUtils.getLoadingIconRes(2)
                ).tagIgnored(this.mContext).setErrorResId(FileUtils.getLoadingIconRes(2)).loadImage();
    }

    /**
     * Each slot reuses the same ids, so the lookup is scoped to the slot's layout to reach that
     * slot's own image and checkbox.
     */
    private void bindImageViews(View rl, ImageHolder holder) {
        holder.image = (PaintView) rl.findViewById(R.id.image);
        holder.checkBox = (CheckBox) rl.findViewById(R.id.select_chechbox);
    }


    /**
     * Cached views of a folder header, stored as the group view's tag.
     */
    protected class FolderHolder{
        PaintView image;
        RelativeLayout folderRow;
        TextView folderName;
        TextView folderLabel;
        TextView folderSize;
        View divider;
        LinearLayout folderExtra;
        FrameLayout imageFrame;
    }

    /**
     * One per row view; bindRow writes the indices on each bind.
     */
    public class RowHolder{
        public int groupIndex;
        public int childIndex;
        public LinearLayout rowLayout;
        public ImageHolder firstHolder;
        public LinearLayout firstLayout;
        public LinearLayout secondLayout;
        public ImageHolder secondHolder;
        public LinearLayout thirdLayout;
        public ImageHolder thirdHolder;
    }

    public class ImageHolder{
        public PaintView image;
        public CheckBox checkBox;
    }

}
