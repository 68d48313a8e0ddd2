/*
 * Shows the device's APK groups in an expandable list and lets other code clear or read the user's
 * checked items. onCreate subscribes a handler to ShareEvent, and onDestroy unsubscribes it.
 * onCreateView shows a loading state, draws whatever groups ShareState already holds, then asks
 * ShareState to scan. When the scan posts APPS_LOADED, loadData(false) redraws the list or shows a
 * no-content message. clearSelection and getCheckedImages both walk the currently attached child
 * row views, reading up to four item slots per row.
 */
package com.welvavan.share.activity;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.logger.Logger;
import com.welvavan.share.event.ShareEvent;
import com.welvavan.share.util.AnimationHelper;
import com.welvavan.share.view.model.ApkInfo;
import com.welvavan.share.view.identity.ShareState;
import com.welvavan.share.view.view.ApkExpandableListAdapter;
import com.welvavan.share.view.view.BaseFragment;
import com.shareapp.ishare.R;

import java.util.ArrayList;
import java.util.List;

public class APPApksListFragment extends BaseFragment
{
    TextView noDataText;
    ImageView noDataImage;
    ProgressBar progressBar;
    ExpandableListView expandableList;
    AnimationHelper listHelper;
    ApkExpandableListAdapter adapter;
    LinearLayout noDataLayout;
    boolean hasLoaded = false;

    /**
     * Its annotated method is dispatched for the APPS_LOADED message while the handler is
     * registered. It passes false so that an empty result is shown as "no content" rather than as
     * a spinner.
     */
    private CallbackHandler recvAppInfoHandler = new CallbackHandler()
    {
        @EventNotifyCenter.MessageHandler(message = ShareEvent.APPS_LOADED)
        public void onRecvAppInfo()
        {
            Logger.info(this, "recv app info");
            loadData(false);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Registering here, before onCreateView calls scanApks, means a scan that finishes quickly
        // still has a listener.
        EventNotifyCenter.add(ShareEvent.class, recvAppInfoHandler);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.item_fragment_apk_list, container, false);
        expandableList = (ExpandableListView)view.findViewById(R.id.asset_grid);
        noDataText = (TextView)view.findViewById(R.id.no_data_text);
        progressBar = (ProgressBar)view.findViewById(R.id.load_progress_bar);
        noDataImage = (ImageView)view.findViewById(R.id.no_data_image);
        noDataLayout = (LinearLayout)view.findViewById(R.id.no_data_layout);

        // The helper survives view recreation, so only the first onCreateView of this fragment
        // instance builds it.
        if (listHelper == null)
        {
            listHelper = new AnimationHelper();
        }
        
        setHasOptionsMenu(true);

        // The views are looked up above, so the loading state and loadData can use them here. If
        // ShareState has no groups yet, loadData(true) keeps this spinner; otherwise it shows the
        // cached groups. The scan started next reports back through APPS_LOADED.
        showLoading();

        loadData(true);

        ShareState.getInstance().scanApks();
        return view;
    }

    /**
     * Shows the no-data area with the spinner and the loading text, and hides the list and the
     * empty image.
     */
    private void showLoading()
    {
        noDataLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        noDataImage.setVisibility(View.GONE);
        expandableList.setVisibility(View.GONE);

        noDataText.setText(getString(R.string.item_loading));
    }

    /**
     * Shows the no-data area with the image and the given text instead of the spinner, and hides
     * the list.
     */
    public void showEmptyMessage(String message)
    {
        noDataLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        expandableList.setVisibility(View.GONE);
        noDataImage.setVisibility(View.VISIBLE);
        noDataText.setText(message);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        EventNotifyCenter.remove(recvAppInfoHandler);
    }
    @Override
    public void clearSelection()
    {
        if (adapter != null)
        {
            // Every ApkInfo in every group is deselected first, so any row bound from the model
            // afterwards shows unchecked. The attached row views are then unchecked directly so
            // the screen matches at once.
            if (!StringUtils.isEmpty(adapter.getData()))
            {
                for (List<ApkInfo> appInfoList : adapter.getData())
                {
                    for (ApkInfo appInfo : appInfoList)
                    {
                        appInfo.setSelect(false);
                    }
                }
                if (expandableList != null && expandableList.getVisibility() == View.VISIBLE)
                {
                    int count = expandableList.getChildCount();
                    if (count > 0)
                    {
                        for (int i = 0; i < count; i++)
                        {
                            View view = expandableList.getChildAt(i);
                            Object object = view.getTag();
                            // Only child rows carry a ChildRowHolder tag; other attached views
                            // fail this check and are skipped. A slot whose layout is not visible
                            // is left untouched.
                            if(object instanceof ApkExpandableListAdapter.ChildRowHolder)
                            {
                                ApkExpandableListAdapter.ChildRowHolder itemHolder = (ApkExpandableListAdapter.ChildRowHolder)object;
                                if(itemHolder.itemLayout0.getVisibility() == View.VISIBLE)
                                {
                                    itemHolder.itemHolder0.checkBox.setChecked(false);
                                }
                                if(itemHolder.itemLayout1.getVisibility() == View.VISIBLE)
                                {
                                    itemHolder.itemHolder1.checkBox.setChecked(false);
                                }
                                if(itemHolder.itemLayout2.getVisibility() == View.VISIBLE)
                                {
                                    itemHolder.itemHolder2.checkBox.setChecked(false);
                                }
                                if(itemHolder.itemLayout3.getVisibility() == View.VISIBLE)
                                {
                                    itemHolder.itemHolder3.checkBox.setChecked(false);
                                }
                            }
                        }
                    }
                }
            }            
        }
    }

    /**
     * This fragment always reports that it is not in select mode.
     */
    @Override
    public boolean isSelectMode()
    {
        return false;
    }
    

    /**
     * The flag is ignored here; getCheckedImages reads the inherited visibleToUser field, which
     * this override does not change.
     */
    @Override
    public void setVisibleToUser(boolean isVisibleToUser)
    {
        // do nothing
    }

    @Override
    public List<ImageView> getCheckedImages()
    {
        // The result is null, not an empty list, when visibleToUser is false, the list is hidden,
        // or it has no attached children. Otherwise a list is returned, which may be empty. Only
        // rows currently attached to the list are scanned, so checked items scrolled out of view
        // are not returned.
        List<ImageView> images = null;
        if(visibleToUser)
        {
            if (expandableList != null && expandableList.getVisibility() == View.VISIBLE)
            {
                int count = expandableList.getChildCount();
                if (count > 0)
                {
                    images = new ArrayList<ImageView>();
                    // Icons are added row by row, slot 0 to 3. For example, if row A has slots 0
                    // and 2 checked and row B has slot 1 checked, the result is [A0, A2, B1].
                    for (int i = 0; i < count; i++)
                    {
                        View view = expandableList.getChildAt(i);
                        Object object = view.getTag();
                        if(object instanceof ApkExpandableListAdapter.ChildRowHolder)
                        {
                            ApkExpandableListAdapter.ChildRowHolder itemHolder = (ApkExpandableListAdapter.ChildRowHolder)object;
                            if(itemHolder.itemLayout0.getVisibility() == View.VISIBLE)
                            {
                                if(itemHolder.itemHolder0.checkBox.isChecked())
                                {
                                    images.add(itemHolder.itemHolder0.iconView);
                                }
                            }
                            if(itemHolder.itemLayout1.getVisibility() == View.VISIBLE)
                            {
                                if(itemHolder.itemHolder1.checkBox.isChecked())
                                {
                                    images.add(itemHolder.itemHolder1.iconView);
                                }
                            }
                            if(itemHolder.itemLayout2.getVisibility() == View.VISIBLE)
                            {
                                if(itemHolder.itemHolder2.checkBox.isChecked())
                                {
                                    images.add(itemHolder.itemHolder2.iconView);
                                }
                            }
                            if(itemHolder.itemLayout3.getVisibility() == View.VISIBLE)
                            {
                                if(itemHolder.itemHolder3.checkBox.isChecked())
                                {
                                    images.add(itemHolder.itemHolder3.iconView);
                                }
                            }
                        }
                    }
                }
            }
        }
        return images;
    }

    @Override
    public void onTrimMemory(int level)
    {
        
    }

    /**
     * isFirst decides what an empty result means. On the first call the scan may still be running,
     * so the spinner stays. From the APPS_LOADED handler the scan has finished, so the no-content
     * message is shown.
     */
    private void loadData(boolean isFirst)
    {
        List<List<ApkInfo>> appInfoList = ShareState.getInstance().getApkGroups();
        if(StringUtils.isEmpty(appInfoList))
        {
            if(isFirst)
            {
                showLoading();
            }
            else
            {
                showEmptyMessage(getString(R.string.file_no_content));
            }
        }
        else
        {
            // Data is present, so the list replaces the loading or empty area.
            noDataLayout.setVisibility(View.GONE);
            expandableList.setVisibility(View.VISIBLE);
            // The existing adapter is kept and given the new list only when it is bound to this
            // list view and its group count matches the size of the new list. Otherwise a new
            // adapter is built and setupAdapter rebinds the list, so every group is expanded again.
            if (adapter != null && expandableList.getExpandableListAdapter() == adapter
                    && adapter.getGroupCount() == appInfoList.size())
            {
                // For example, if the bound adapter has 3 groups and the new data has 3, only the
                // data is swapped. If the new data has 4, a new adapter is built and all four
                // groups are expanded.
                adapter.setData(appInfoList);
            }
            else
            {
                adapter = new ApkExpandableListAdapter(getContext(), appInfoList);
                setupAdapter();
            }            
        }
    }
    
    /**
     * Binds the adapter, expands every group and keeps groups from collapsing.
     */
    @SuppressLint("NewApi")
    private void setupAdapter()
    {
        expandableList.setAdapter(adapter);        
        // This is the size of the list just handed to the new adapter, so each group is expanded
        // once.
        int mLength = adapter.getData().size();
        for (int i = 0; i < mLength; i++)
        {
            // The two-argument expandGroup, called with no animation, is used only at API 11 and
            // above; older releases get the one-argument form. The SuppressLint annotation covers
            // this runtime-guarded call.
            if (Build.VERSION.SDK_INT >= 11)
            {
                expandableList.expandGroup(i, false);
            }
            else
            {
                expandableList.expandGroup(i);
            }
        }
        expandableList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener()
        {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id)
            {
                // Returning true consumes every group-header click, so the list's default expand
                // and collapse never runs.
                return true;
            }
        });

        // The animation plays each time a new adapter is bound, but not when loadData only swaps
        // data into the existing adapter.
        if (listHelper != null)
            listHelper.animate(expandableList, 500L, 0L);
    }
    
}
