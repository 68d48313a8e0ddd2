/*
 * Fetches category sections with GameCateRequest and shows them in a pull-to-refresh list through
 * GameCateListAdapter. This fragment is the request's LoadingCallback, so onStart, onError and
 * onSuccess switch between the loading and tip views, and onSuccess rebuilds the rows. Rows are
 * kept twice: itemList feeds the adapter, while tableList is a parcelable copy that
 * onSaveInstanceState stores with createViewFlag and loadTimes and onCreate restores.
 * Page-selection and scroll-complete callbacks use loadTimes and createViewFlag to choose between
 * a network reload and replaying tableList.
 */
package com.welvavan.ui.game;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welvavan.ActivityLauncher;
import com.welvavan.statistics.StatisticsManager;
import com.welvavan.bbs.R;
import com.welvavan.data.TableListParc;
import com.welvavan.data.game.GameCateType;
import com.welvavan.data.game.GameCateItem;
import com.welvavan.framework.base.widget.pager.PagerFragment;
import com.welvavan.http.response.ResponseData;
import com.welvavan.http.response.LoadingCallback;
import com.welvavan.http.game.GameCateRequest;
import com.welvavan.ui.itemadapter.game.GameCateListAdapter;
import com.welvavan.utils.ErrorMessageUtils;
import com.briveno.widget.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class ResourceCateFragment extends PagerFragment implements LoadingCallback
{

    private static final String KEY_CONTENT = "ResourceCateFragment:tableList";
    private static final String KEY_CREATE_VIEW = "ResourceCateFragment:creatView";
    private static final String KEY_LOAD_TIMES = "ResourceCateFragment:loadTimes";

    /**
     * Mirror of itemList that survives saved instance state; loadCachedData copies it back into
     * itemList.
     */
    private TableListParc tableList;
    private ArrayList<Object> itemList;

    /**
     * Lets the anonymous refresh listener call loadMore and reload.
     */
    private ResourceCateFragment self;

    private GameCateRequest request;
    private GameCateListAdapter cateAdapter = null;

    /**
     * Stays true until the first scroll completion after a successful load; later scroll
     * completions replay tableList instead of reloading.
     */
    private boolean createViewFlag = true;
    /**
     * Counts successful type-0 loads; zero means nothing has loaded yet, which loadFirstPage and
     * onPageScrollComplete check.
     */
    private int loadTimes = 0;

    private PullToRefreshListView pullListView;
    private View view;

    public static ResourceCateFragment newInstance()
    {
        ResourceCateFragment fragment = new ResourceCateFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        self = this;
        tableList = new TableListParc();
        createViewFlag = true;
        loadTimes = 0;
        // State is restored only when the content key is present; otherwise the defaults set just
        // above stand.
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_CONTENT))
        {
            tableList = savedInstanceState.getParcelable(KEY_CONTENT);
	        createViewFlag = savedInstanceState.getBoolean(KEY_CREATE_VIEW);
            loadTimes = savedInstanceState.getInt(KEY_LOAD_TIMES);
        }
        request = new GameCateRequest();
        request.setCallback(this);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.include_resource_fragment, container, false);
        view.findViewById(R.id.tv_load).setVisibility(View.VISIBLE);
        view.findViewById(R.id.tv_tip).setVisibility(View.GONE);

        pullListView = (PullToRefreshListView) view.findViewById(R.id.listViewData);

        // itemList and view are created here, so the request callbacks that use them rely on
        // onCreateView having run first.
        itemList = new ArrayList<Object>();
        cateAdapter = new GameCateListAdapter(view.getContext(), itemList);
        pullListView.setAdapter(cateAdapter);

        // Both pull directions run the same request, because loadMore and reload each only call
        // execute.
        pullListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener2()
        {

            @Override
            public void onPullUpToRefresh()
            {
                self.loadMore();
            }

            @Override
            public void onPullDownToRefresh()
            {
                self.reload();
            }
        });
        
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        if (outState == null)
        {
            return;
        }

        super.onSaveInstanceState(outState);
        outState.putParcelable(KEY_CONTENT, tableList);
        outState.putBoolean(KEY_CREATE_VIEW, createViewFlag);
	    outState.putInt(KEY_LOAD_TIMES, loadTimes);
    }

    @Override
    public void onStart(ResponseData response)
    {
        // The loading text shows only while there are no rows; with rows present, the existing
        // list stays visible and both hints are hidden.
        if (itemList.isEmpty())
        {
            view.findViewById(R.id.tv_load).setVisibility(View.VISIBLE);
            view.findViewById(R.id.tv_tip).setVisibility(View.GONE);
        }
        else
        {
            view.findViewById(R.id.tv_load).setVisibility(View.GONE);
            view.findViewById(R.id.tv_tip).setVisibility(View.GONE);
        }
    }

    @Override
    public void onError(ResponseData response)
    {
        // Ends the pull animation, then shows the tip view in place of the loading text.
        if (pullListView != null)
            pullListView.onRefreshComplete();

        view.findViewById(R.id.tv_load).setVisibility(View.GONE);
        view.findViewById(R.id.tv_tip).setVisibility(View.VISIBLE);
    }

    @Override
    public void onSuccess(ResponseData response)
    {
        view.findViewById(R.id.tv_load).setVisibility(View.GONE);
        view.findViewById(R.id.tv_tip).setVisibility(View.GONE);

        // Only status 1 with request type 0 changes the rows; any other status shows an error tip
        // built by ErrorMessageUtils, and status 1 with another type only ends the refresh.
        if (response.getStatus() == 1)
        {
            if (response.getRequestType() == 0)
            {
                // A pull from the start clears the rows first; they are cleared again below only
                // when a payload arrives, so a null payload after a pull-down leaves the list
                // empty, while other modes keep the old rows.
                if (pullListView.getCurrentMode() == PullToRefreshListView.Mode.PULL_FROM_START)
                {
                    tableList.clear();
                    itemList.clear();
                    pullListView.onRefreshComplete();
                }
                // After any type-0 success the list is marked as having nothing more to load.
                pullListView.setHasMore(false);
                GameCateItem gameCateItem = (GameCateItem) response.getData();
                if (gameCateItem != null)
                {
                    tableList.clear();
                    itemList.clear();
                    List<GameCateType> ringTypeList = gameCateItem.getRingTypeList();
                    List<GameCateType> cateTypeList = gameCateItem.getCateTypeList();
                    List<GameCateType> specialTypeList = gameCateItem.getSpecialTypeList();

                    // each section starts with a title row and a spacer, and is padded to an even count
                    if (ringTypeList != null && !ringTypeList.isEmpty())
                    {
                        itemList.add(new GameCateType(-1, "铃声分类"));
                        itemList.add(new GameCateType(-2, null));

                    	tableList.add(new GameCateType(-1, "铃声分类"));
                    	tableList.add(new GameCateType(-2, null));
                    }
                    // Padding mutates the response's own list: for example, 5 ring types get one
                    // -3 filler, giving 6 items after the two header rows. An empty list gets no
                    // header and no filler, and a null list is skipped entirely.
                    if (ringTypeList != null && ringTypeList.size() % 2 == 1)
                    {
                        ringTypeList.add(new GameCateType(-3, null));
                    }

                    if (ringTypeList != null)
                    {
                        tableList.addAll(ringTypeList);
                        itemList.addAll(ringTypeList);
                    }

                    if (cateTypeList != null && !cateTypeList.isEmpty())
                    {
                        itemList.add(new GameCateType(-1, "游戏分类"));
                        itemList.add(new GameCateType(-2, null));

                    	tableList.add(new GameCateType(-1, "游戏分类"));
                    	tableList.add(new GameCateType(-2, null));
                    }
                    if (cateTypeList != null && cateTypeList.size() % 2 == 1)
                    {
                        cateTypeList.add(new GameCateType(-3, null));
                    }
                    if (cateTypeList != null)
                    {
                        tableList.addAll(cateTypeList);
                        itemList.addAll(cateTypeList);
                    }

                    if (specialTypeList != null && !specialTypeList.isEmpty())
                    {
                        itemList.add(new GameCateType(-1, "特色分类"));
                        itemList.add(new GameCateType(-2, null));

                    	tableList.add(new GameCateType(-1, "特色分类"));
                    	tableList.add(new GameCateType(-2, null));
                    }
                    if (specialTypeList != null && specialTypeList.size() % 2 == 1)
                    {
                        specialTypeList.add(new GameCateType(-3, null));
                    }
                    if (specialTypeList != null)
                    {
                        tableList.addAll(specialTypeList);
                        itemList.addAll(specialTypeList);
                    }
                }
                cateAdapter.notifyDataSetChanged();

                // Incremented even when the payload is null, so a load counts as done regardless.
                loadTimes++;
            }
        }
        else
        {
            ActivityLauncher.showErrorTip(getActivity(), ErrorMessageUtils.getErrorText(response.getErrorCode(), response.getErrorMessage()));
        }
        // Ends the refresh on every path, including a non-1 status.
        pullListView.onRefreshComplete();
    }

    public void loadMore()
    {
        request.execute();
    }

    public void reload()
    {
        request.execute();
    }

    /**
     * Replays tableList into itemList and restores its has-more flag without a network call; when
     * nothing is cached, it falls back to running the request.
     */
    public void loadCachedData()
    {
        if (tableList != null && !tableList.isEmpty())
        {
            itemList.clear();
            itemList.addAll(tableList);
            pullListView.setHasMore(tableList.getHasMore());
            cateAdapter.notifyDataSetChanged();

            if (itemList.isEmpty())
            {
                view.findViewById(R.id.tv_load).setVisibility(View.GONE);
                view.findViewById(R.id.tv_tip).setVisibility(View.VISIBLE);
            }
        }
        else
        {
            request.execute();
        }
    }

    @Override
    public void onSelected(int position)
    {
        // Only the first selection loads, via loadFirstPage; later selections leave the work to
        // onPageScrollComplete.
        super.onSelected(position);
        loadFirstPage();
    }

    public void loadFirstPage()
    {
        if (loadTimes == 0)
        {
            reload();
        }
    }

    @Override
    public void onPageScrollComplete(int position)
    {
        // Nothing happens before a successful load. After one, say with loadTimes at 1, the first
        // completion reloads and clears createViewFlag, and later ones replay tableList; each of
        // these records a category view in StatisticsManager.
        if(loadTimes != 0) {
	        if(createViewFlag) {
		        createViewFlag = false;
		        reload();
	        } else {
	        	loadCachedData();
	        }

            StatisticsManager stat = StatisticsManager.getInstance();
            stat.recordResourceCateView();
        }
    }

}
