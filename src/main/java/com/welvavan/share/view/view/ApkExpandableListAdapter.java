/*
 * Shows app packages in an expandable list where each group is one list of ApkInfo and each child
 * row draws up to four of them side by side. setData copies groups into the adapter's own list,
 * and getGroupView and getChildView bind every title and row from that list on demand. Clicking a
 * cell flips the item's selection and resolves its APK path. It then either stores a single-file
 * record or, when the package has a matching obb or data directory, gathers those directories plus
 * the APK into zip entries and stores one combined record. Both paths write into the shared
 * ShareState selection map keyed by package name and then notify the application.
 */
package com.welvavan.share.view.view;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.PathUtil;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.logger.Logger;
import com.welvavan.share.R;
import com.welvavan.share.RapidShareApplication;
import com.welvavan.share.dao.SelectRecode;
import com.welvavan.share.util.compressor.zip.ZipMetadata;
import com.welvavan.share.util.compressor.zip.Zippee;
import com.welvavan.share.util.FileUtils;
import com.welvavan.share.util.ThrottleUtil;
import com.welvavan.share.view.model.ApkInfo;
import com.welvavan.share.view.identity.ShareState;
import com.welvavan.share.view.service.ThumbnailLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class ApkExpandableListAdapter extends BaseExpandableListAdapter {
	
	protected static final String TAG = ApkExpandableListAdapter.class.getSimpleName();
	
	/**
	 * The adapter's own outer list. setData replaces its contents, so the caller's outer list is
	 * not shared, though the inner lists are the same objects the caller passed.
	 */
	private List<List<ApkInfo>> groups = new ArrayList<List<ApkInfo>>();

	/**
	 * Scratch fields that each loop pass of getPositionForSection overwrites with the checked
	 * group's first spell and its lowercased first character.
	 */
	String sectionKey;
	char sectionChar;
	
	Context mContext;
	
	/**
	 * Binds the initial data at once, so a null list leaves the adapter empty.
	 */
	public ApkExpandableListAdapter(Context context, List<List<ApkInfo>> data) {
		mContext = context;
    	setData(data);
	}
	
    /**
     * A null argument is ignored and keeps the current groups; otherwise the old groups are
     * cleared before the new ones are added, then the list is told to redraw.
     */
    public void setData(List<List<ApkInfo>> data)
	{
		if (data != null)
		{
			groups.clear();
			groups.addAll(data);
			notifyDataSetChanged();
		}
	}

    /**
     * Returns the live internal list, so changes made through it bypass notifyDataSetChanged.
     */
    public List<List<ApkInfo>> getData()
	{
		return groups;
	}
	
	@Override
	public int getGroupCount() {
		return groups.size();
	}

	/**
	 * Rows needed to show a group four per row, rounded up: 9 items give 9/4 = 2 full rows plus 1
	 * for the remainder, so 3; 8 items give exactly 2.
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		if ((groups.get(groupPosition).size() % 4) % 4 == 0){
			return groups.get(groupPosition).size()/4;
		}else{
			return groups.get(groupPosition).size()/4 + 1;
		}
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	/**
	 * The child is the slice of up to four items for that row; for 10 items, row 2 spans indexes 8
	 * to min(12, 10) = 10, so two items. The result is a subList view backed by the group list.
	 */
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		List<ApkInfo> items = groups.get(groupPosition);
		return items.subList(childPosition * 4, Math.min(childPosition * 4 + 4, items.size()));
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/**
	 * Ids are positions, so a child id is only unique within its group.
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	/**
	 * Inflates the group header once per recycled view and caches its views in a GroupHolder tag;
	 * the title is only rebound when the position is inside the current groups.
	 */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GroupHolder holder;
		
        if (convertView == null) {
        	convertView = LayoutInflater.from(mContext).inflate(R.layout.item_apk_expand_group, null);

            holder = new GroupHolder();
            
            holder.titleText = (TextView) convertView.findViewById(R.id.title);
            holder.otherTitleLayout = (LinearLayout) convertView.findViewById(R.id.other_title_layout);
            
            convertView.setTag(holder);
        }
        else {
            holder = (GroupHolder) convertView.getTag();
        }
        
        if (groups != null && groups.size() > groupPosition) {
        	bindGroupTitle(holder, groups.get(groupPosition));
        }
        
        convertView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		
		return convertView;
	}
	
	protected class GroupHolder {
		TextView titleText;
		LinearLayout otherTitleLayout;
	}
	
	/**
	 * An empty group, or one whose first item is null, returns without touching the text, so a
	 * recycled header keeps whatever title it showed before. Otherwise the title is the fixed
	 * label followed by the item count in parentheses, e.g. a group of 12 ends in " (12)".
	 */
	public void bindGroupTitle(GroupHolder holder, List<ApkInfo> itemList) {
		int count = itemList.size();
		String title;
		
		if (count <= 0 || itemList.get(0) == null) {
			return;
		}
		
		title = "\u672c\u5730\u5e94\u7528";
		holder.titleText.setText(title + " (" + count + ")");
		
	}

	/**
	 * Each child view is a row of four cells. On first inflation every cell's views are found once
	 * and kept in a ChildRowHolder, and recycled rows reuse them.
	 */
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		ChildRowHolder holder;
		
		if (convertView == null) {
    		convertView = LayoutInflater.from(mContext).inflate(R.layout.item_apk_expandlist, null);
            
            holder = new ChildRowHolder();
            
            holder.rowLayout = (LinearLayout) convertView.findViewById(R.id.layout);
            
            holder.itemHolder0 = new ItemHolder();
            holder.itemLayout0 = (LinearLayout) convertView.findViewById(R.id.layout_1);
            bindItemViews(holder.itemLayout0, holder.itemHolder0);
            
            holder.itemHolder1 = new ItemHolder();
            holder.itemLayout1 = (LinearLayout) convertView.findViewById(R.id.layout_2);
            bindItemViews(holder.itemLayout1, holder.itemHolder1);
            
            holder.itemHolder2 = new ItemHolder();
            holder.itemLayout2 = (LinearLayout) convertView.findViewById(R.id.layout_3);
            bindItemViews(holder.itemLayout2, holder.itemHolder2);
            
            holder.itemHolder3 = new ItemHolder();
            holder.itemLayout3 = (LinearLayout) convertView.findViewById(R.id.layout_4);
            bindItemViews(holder.itemLayout3, holder.itemHolder3);
 
            convertView.setTag(holder);
        } 
        else {
            holder = (ChildRowHolder) convertView.getTag();
        }
		
		if (groups != null && groups.size() > groupPosition) {
			bindChildRow(holder, groupPosition, childPosition);
        }
		
		return convertView;
	}
	
	/**
	 * Cached views for one cell of a row.
	 */
	public class ItemHolder {
        public RelativeLayout imageContainer;
        public PaintView iconView;
        public CheckBox checkBox;
        public TextView nameText;
    }

    /**
     * Cached views for one row of four cells; groupIndex and childIndex record which row was last
     * bound.
     */
    public class ChildRowHolder {
        public LinearLayout rowLayout;
        public int groupIndex;				// 组索引
        public int childIndex;				// 子项索引

        public LinearLayout itemLayout0;
        public ItemHolder itemHolder0;
        public LinearLayout itemLayout1;
        public ItemHolder itemHolder1;
        public LinearLayout itemLayout2;
        public ItemHolder itemHolder2;
        public LinearLayout itemLayout3;
        public ItemHolder itemHolder3;
    }

    /**
     * Looks up a cell's views inside that cell's own layout, since all four cells use the same
     * child ids.
     */
    private void bindItemViews(View view, ItemHolder holder) {
        holder.imageContainer = (RelativeLayout) view.findViewById(R.id.image_container);
        holder.nameText = (TextView) view.findViewById(R.id.apkname);
        holder.iconView = (PaintView) view.findViewById(R.id.image);
        holder.checkBox = (CheckBox)view.findViewById(R.id.select_chechbox);
    }
    
    /**
     * Cell k of row r shows item r*4 + k when that index is below the group size. With 10 items,
     * row 2 shows items 8 and 9 in cells 0 and 1, and cells 2 and 3 are hidden.
     */
    public void bindChildRow(ChildRowHolder holder, int groupPosition, int childPosition) {
    	
    	if (groups == null || groupPosition >= groups.size() || groups.get(groupPosition) == null) {
			return;
		}
    	
    	holder.groupIndex = groupPosition;
        holder.childIndex = childPosition;
        List<ApkInfo> itemList = groups.get(groupPosition);
        int count = itemList.size();
        
        holder.rowLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
        
        // 确定左侧布局
        if (childPosition*4 < count){
        	holder.itemLayout0.setVisibility(View.VISIBLE);
        	// Binding and the click listener take the same item, so the checkbox the listener
        	// updates belongs to this cell.
        	bindApkItem(holder.itemHolder0, itemList.get(childPosition*4));
        	setItemClickListener(holder.itemHolder0, itemList.get(childPosition*4), holder.itemLayout0);
        }else{
        	// INVISIBLE rather than GONE keeps the empty cell's space, so filled cells keep the
        	// same width as in full rows. The click listener is swapped for an empty one so a
        	// recycled cell stops acting on the item it showed before.
        	holder.itemLayout0.setVisibility(View.INVISIBLE);
        	holder.itemLayout0.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}
			});
        }
        
        // 确定第二列布局
        if (childPosition*4+1 < count){
        	holder.itemLayout1.setVisibility(View.VISIBLE);
        	bindApkItem(holder.itemHolder1, itemList.get(childPosition*4+1));
        	setItemClickListener(holder.itemHolder1, itemList.get(childPosition*4+1), holder.itemLayout1);
        }else{
        	holder.itemLayout1.setVisibility(View.INVISIBLE);
        	holder.itemLayout1.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}
			});
        }
        
        // 确定第三列布局
        if (childPosition*4+2 < count){
        	holder.itemLayout2.setVisibility(View.VISIBLE);
        	bindApkItem(holder.itemHolder2, itemList.get(childPosition*4+2));
        	setItemClickListener(holder.itemHolder2, itemList.get(childPosition*4+2), holder.itemLayout2);
        }else{
        	holder.itemLayout2.setVisibility(View.INVISIBLE);
        	holder.itemLayout2.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}
			});
        }
        
        // 确定第四列布局
        if (childPosition*4+3 < count){
        	holder.itemLayout3.setVisibility(View.VISIBLE);
        	bindApkItem(holder.itemHolder3, itemList.get(childPosition*4+3));
        	setItemClickListener(holder.itemHolder3, itemList.get(childPosition*4+3), holder.itemLayout3);
        }else{
        	holder.itemLayout3.setVisibility(View.INVISIBLE);
        	holder.itemLayout3.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}
			});
        }
    }
    
    public void bindApkItem(final ItemHolder holder, final ApkInfo apkMsg){
    	// Syncs the checkbox with the item's stored flag, since a recycled cell may still show
    	// another item's state.
    	if (apkMsg.isSelect()) {
  	      holder.checkBox.setChecked(true);
  	      } else {
  	      holder.checkBox.setChecked(false);
  	      }
    	holder.nameText.setText(apkMsg.getApkName());
    	
    	// The thumbnail key joins package name and APK path with "===" so the loader receives
    	// both.
    	String imagePathUri = ThumbnailLoader.buildUri(apkMsg.getPackageName() + "===" + apkMsg.getApkPath(), 4);
		// Cell side is a quarter of the screen width after 60dp is taken off. On a 1080px screen
		// at density 3, (1080 - 180) / 4 = 225px, used for both width and height so the image area
		// is square.
		int width = (DensityUtils.getScreenWidth(mContext) - DensityUtils.dipToPx(mContext, 60)) / 4;
		ViewGroup.LayoutParams imageParams = holder.imageContainer.getLayoutParams();
		imageParams.width = width;
		imageParams.height = width;
		holder.imageContainer.setLayoutParams(imageParams);
		// The same resource serves as placeholder while loading and on error, and the image is
		// cropped to fill the square.
		holder.iconView.setUri(Uri.parse(imagePathUri))
		.applyScaleType(ImageView.ScaleType.CENTER_CROP)
		.setPlaceHolderResId(FileUtils.getLoadingIconRes(1))
		.setErrorResId(FileUtils.getLoadingIconRes(1))
		.tagIgnored(mContext).loadImage();
    }
    
    /**
     * Fields shared by all click listeners and overwritten on every click; they only carry the
     * latest package lookup.
     */
    ApplicationInfo  applicationInfo = null;
	PackageManager  packageManager = null;
    /**
     * Tags the cell layout with the package name. Each click first toggles the item's selection
     * and checkbox, then updates the selection records to match. Clicks refused by
     * ThrottleUtil.tryAcquireDownload are dropped before any change.
     */
    public void setItemClickListener(final ItemHolder holder, final ApkInfo apkMsg, final LinearLayout layout) {
    	layout.setTag(apkMsg.getPackageName());
    	layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!ThrottleUtil.tryAcquireDownload()) {
					return;
				}
				apkMsg.setSelect(!apkMsg.isSelect());
				if (apkMsg.isSelect()) {
	  		      holder.checkBox.setChecked(true);
	  		      } else {
	  		      holder.checkBox.setChecked(false);
	  		      }
				String filePath = "";
				try {
		    		// Installed apps take the APK path from the package manager, others the stored
		    		// path; if the lookup throws, the error is logged and a new selection is undone.
		    		if(!apkMsg.isUnInstall()){
						packageManager = RapidShareApplication.getInstance().getContext().getPackageManager();
						applicationInfo = packageManager.getApplicationInfo(apkMsg.getPackageName(), 0);
						filePath = applicationInfo.sourceDir;
		    		}else{
		    			filePath = apkMsg.getApkPath();
		    		}
				} catch (Exception e) {
					Logger.e(this,e.getMessage());
					// When the failed click was a deselect, execution continues with an empty
					// path; the removal below only needs the package name.
					if (apkMsg.isSelect()) {
						apkMsg.setSelect(false);
						holder.checkBox.setChecked(false);
						return;
					}
				}
				Logger.d(TAG, "filePath:" + filePath );
				
				// 判断 是否只需保存apk文件，如有obb data文件 压缩成zip保存
				if(hasExpansionFile(apkMsg)){
					collectZipFiles(apkMsg,filePath);
				}else{
					// Single-APK record. The map is keyed by package name, so reselecting replaces
					// the earlier record and deselecting removes it.
					SelectRecode recode = new SelectRecode();
					recode.setFileType(1);
					recode.setStoragePath(filePath);
					recode.setApkPkgName(apkMsg.getPackageName());
					recode.setFileName(apkMsg.getApkName());
					recode.setFromFilePosition(1);
					recode.setFileSize(apkMsg.getSize());
					
					if(apkMsg.isSelect()){
						ShareState.getInstance().getSelectRecodes().put(recode.getApkPkgName(), recode);
					}else{
						ShareState.getInstance().getSelectRecodes().remove(recode.getApkPkgName());
					}
					RapidShareApplication.getInstance().notifySelectChanged();
				}
			}
		});
	}
    /**
     * Returns true when either the obb or the data directory holds an entry named exactly the
     * package name. The obb directory is created if missing; a missing or unreadable data
     * directory counts as having no entries.
     */
    private boolean hasExpansionFile(ApkInfo apkMsg){
    	String packName = apkMsg.getPackageName();
    	File obbFile = new File(PathUtil.getObbPath());
    	File dataFile = new File(PathUtil.getDataPath());
    	List<File> obbLists = null;
    	List<File> dataLists = null;
    	if(!obbFile.exists()){
    		obbFile.mkdirs();
    	}
    	if (!StringUtils.isArrayEmpty(obbFile.listFiles())) {
    		obbLists = Arrays.asList(obbFile.listFiles());
		}
    	if (!StringUtils.isArrayEmpty(dataFile.listFiles())) {
    		dataLists = Arrays.asList(dataFile.listFiles());
		}
		if(!StringUtils.isListEmpty(obbLists)){
			for(File ob : obbLists){
				if(ob.getName().equals(packName)){
					return true;
				}
			}
		}
		if(!StringUtils.isListEmpty(dataLists)){
			for(File obs : dataLists){
				if(obs.getName().equals(packName)){
					return true;
				}
			}
		}
    	return false;
    }
    /**
     * Builds zip entries in a fixed order: the package's data directory if present, its obb
     * directory if present, then the APK itself last. Names in one directory are unique, so each
     * listing adds at most one entry.
     */
    private void collectZipFiles(ApkInfo apkMsg,String filePath) {
    	String dataPath = PathUtil.getDataPath();
    	String obbPath = PathUtil.getObbPath();
		File dataFile = new File(dataPath);
		File obbFile = new File(obbPath);
		List<File> dataLists = null;
		List<File> obbLists = null;
		File[] list1 = dataFile.listFiles();
		if(StringUtils.isArrayEmpty(list1)){
			dataLists = new ArrayList<File>();
			
		}else{
			dataLists = Arrays.asList(list1);
		}
		if (obbFile != null && obbFile.exists()) {
			File[] list2 = obbFile.listFiles();
			if(list2 == null){
				obbLists = new ArrayList<File>();
			}else{
				obbLists = Arrays.asList(list2);
			}
		}else{
			obbLists = new ArrayList<File>();
		}
		ArrayList<Zippee> zipFiles = new ArrayList<Zippee>();
		if(dataLists != null && dataLists.size() > 0){
			for(File file : dataLists){
				String path;
				if(file.getName().equals(apkMsg.getPackageName())){
					path = dataPath + File.separator + apkMsg.getPackageName();
					Zippee zipe = new Zippee();
					ZipMetadata zm = new ZipMetadata();
					// Data entries use "data" as both root and secondary directory with "Android"
					// as destination; obb entries below mirror this with "obb".
					zm.zipRootName = "data";
					zm.secondaryDir = "data";
					zm.desPath = "Android";
					zipe.file = path;
					zipe.metadata = zm;
					zipFiles.add(zipe);
				}
			}
		}
		if(obbLists != null && obbLists.size() > 0){
			for(File file : obbLists){
				String existFile;
				if(file.getName().equals(apkMsg.getPackageName())){
					existFile = obbPath + File.separator + apkMsg.getPackageName();
					Zippee zipe = new Zippee();
					ZipMetadata zm = new ZipMetadata();
					zm.zipRootName = "obb";
					zm.secondaryDir = "obb";
					zm.desPath = "Android";
					zipe.file = existFile;
					zipe.metadata = zm;
					zipFiles.add(zipe);
				}
			}
		}
		// add apk
		Zippee zip = new Zippee();
		ZipMetadata zm = new ZipMetadata();
		// The APK entry keeps its own file name and goes to appshare/downloads under the package
		// name, with no secondary directory.
		zm.zipRootName = new File(filePath).getName();
		zm.secondaryDir = null;
		zm.desPath = "appshare/downloads" + File.separator + apkMsg.getPackageName();
		zip.file = filePath;
		zip.metadata = zm;
		zipFiles.add(zip);
		// record selection
		recordSelection(apkMsg, zipFiles);
	}
	/**
	 * Builds a type 8 record whose size is the sum of the file sizes under every collected entry,
	 * then adds or removes it by package name to match the app's selection.
	 */
	public void recordSelection(ApkInfo apkMsg, ArrayList<Zippee> zipFiles) {
		SelectRecode recode = new SelectRecode();
		recode.setFileType(8);
		recode.setFromFilePosition(8);
		recode.setFileName(apkMsg.getApkName());
		recode.setApkPkgName(apkMsg.getPackageName());
		// Directories are sized recursively via contentSize. For example, a 40 MB APK plus an obb
		// folder holding 100 MB and 20 MB files gives a 160 MB record.
		long total = 0;
		for (Zippee zippee : zipFiles) {
			File file = new File(zippee.file);
			long fileSize = contentSize(file);
			total += fileSize;
		}
		recode.setFileSize(total);
		recode.zipFiles.addAll(zipFiles);
		if(apkMsg.isSelect()){
			ShareState.getInstance().getSelectRecodes().put(apkMsg.getPackageName(), recode);
		}else{
			ShareState.getInstance().getSelectRecodes().remove(apkMsg.getPackageName());
		}
		RapidShareApplication.getInstance().notifySelectChanged();
		
	}

	/**
	 * A plain file returns its length. A directory sums its files at every depth, and a directory
	 * whose listing is null counts as 0. A missing path is not a directory, so it gets
	 * File.length(), which is 0.
	 */
	private static long contentSize(File file) {
		if (!file.isDirectory()) {
			return file.length();
		}
		long size = 0;
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += contentSize(child);
			}
		}
		return size;
	}
    /**
     * Maps a section character to a flat list position counting each group's header row plus its
     * child rows. With groups of 8 and 5 items, the first takes 1 + 2 = 3 positions, so a match on
     * the second group returns 3. Returns -1 when no group's first spell starts, in lower case,
     * with the section character.
     */
    public int getPositionForSection(int section) {
		int l = groups.size();
		for (int i = 0, n = 0; i < l; i++) {
			sectionKey = groups.get(i).get(0).getSpell();
			sectionChar = sectionKey.toLowerCase().charAt(0);
			if (sectionChar == section) {
				return n;
			}
			if((groups.get(i).size() % 4) % 4 == 0){
				n+=groups.get(i).size()/4+1;
			}else{
				n+=groups.get(i).size()/4+2;
			}
		}
		return -1;
	}

	/**
	 * Every child row is selectable; the per-cell click listeners do the actual selecting.
	 */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
