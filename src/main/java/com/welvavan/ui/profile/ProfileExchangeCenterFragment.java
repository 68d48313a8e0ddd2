/*
 * Shows three pages in a ViewPager under a tab strip: two GiftLayout pages for gift types 0 and 1,
 * and a rules page. Each onCreateView builds the pages and starts two GiftRequests. Both report
 * back to this fragment as LoadingCallback, and onSuccess routes each result to its layout by
 * request type 0 or 1. The rules text comes from the type 0 result. A receiver registered in
 * onCreate and unregistered in onDestroy calls reloadGifts, which runs both requests again.
 */
package com.welvavan.ui.profile;

import android.content.BroadcastReceiver;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvavan.ActivityLauncher;
import com.welvavan.bbs.R;
import com.welvavan.data.profile.ProductList;
import com.welvavan.http.response.ResponseData;
import com.welvavan.http.response.LoadingCallback;
import com.welvavan.service.DownloadService;
import com.welvavan.ui.base.BaseFragment;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.utils.ErrorMessageUtils;
import com.welvavan.widget.viewpager.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

/**
 * 兑换中心的显示
 *
 */
public class ProfileExchangeCenterFragment extends BaseFragment implements
		LoadingCallback 

{
	
	/**
	 * Both request objects are created once with the fragment and reused by every load, including
	 * reloads from the receiver.
	 */
	com.welvavan.http.profile.GiftRequest huluRequest = new com.welvavan.http.profile.GiftRequest();
	private com.welvavan.http.profile.GiftRequest contributionRequest = new com.welvavan.http.profile.GiftRequest();
	
	private GiftLayout huluLayout = null;
	private GiftLayout contributionLayout = null;
	private View rulesView = null;
	
	private int currentPageIndex = 0;
	
	private View loadingView;

	private ViewPager viewPager;
	private PagerSlidingTabStrip tabStrip;
	
	private ArrayList<View> pages;
	
	public static ProfileExchangeCenterFragment newInstance() {
		return new ProfileExchangeCenterFragment();
	}

	/**
	 * The receiver is given this fragment so that it can call reloadGifts.
	 */
	private BroadcastReceiver receiver = new ExchangeCenterReceiver(this);
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		DownloadService.registerReceiver(receiver);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		

		DownloadService.unregisterReceiver(receiver);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_profile_exchange, container,
				false);

		// initViews must run before loadData because the request callbacks write into the layouts,
		// rulesView and loadingView that it creates.
		initViews(v);
		
		loadData();
		
		return v;
	}

	/**
	 * first time loading
	 */
	/** Called by ExchangeCenterReceiver. */
	void reloadGifts() {
		loadData();
	}

	private void loadData() {
		// The request type is what onSuccess reads back through getRequestType: 0 goes to the
		// first gift page and 1 to the second.
		huluRequest.setRequestType(0);
		huluRequest.setGiftType(0);
		huluRequest.setListener(this);
		huluRequest.execute();
		
		contributionRequest.setRequestType(1);
		contributionRequest.setGiftType(1);
		contributionRequest.setListener(this);
		contributionRequest.execute();
	}


	private void initViews(View root) {
		
		viewPager = (ViewPager) root.findViewById(R.id.vpListView);
		tabStrip = (PagerSlidingTabStrip) root.findViewById(R.id.homeTabs);

		tabStrip.setTextSize(DensityUtils.dipToPx(getActivity(), 15));
		tabStrip.setTextColor(com.skin.theme.ThemeUtils.getColor(getActivity(), android.R.attr.textColorSecondary));
		tabStrip.setIndicatorColor(com.skin.theme.ThemeUtils.getColor(getActivity(), R.attr.textColorGreen));
	    tabStrip.setShouldExpand(true);
	    tabStrip.setUnderlineColor(getResources().getColor(R.color.bg_gray));
	    tabStrip.setTextBold(true);
		
		pages = new ArrayList<View>();
		
		// add hulu page
		huluLayout = new GiftLayout(getActivity(), 0);
		contributionLayout = new GiftLayout(getActivity(), 1);
		// The page order (type 0, type 1, rules) must match the order of the pager adapter's three
		// titles, since both are read by the same position.
		pages.add(huluLayout);
		pages.add(contributionLayout);
		
		// add rule page
		rulesView = LayoutInflater.from(getActivity()).inflate(R.layout.include_video_detail_intro, null);
		pages.add(rulesView);

		viewPager.setAdapter(new ExchangeCenterPagerAdapter(this, pages));
		
		tabStrip.setViewPager(viewPager);
		viewPager.setCurrentItem(currentPageIndex);

		loadingView = root.findViewById(R.id.loading);
	}

	private void setLoading(boolean isLoading) {
		// Both requests share this one view, so the first request to finish hides it. For example,
		// if both start and type 0 then succeeds, the view is gone while type 1 is still pending.
		loadingView.setVisibility(isLoading ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onStart(ResponseData response) {
		setLoading(true);
	}

	@Override
	public void onError(ResponseData response) {
		setLoading(false);
		
		ActivityLauncher.showToast(getActivity(), "访问错误");
	}

	@Override
	public void onSuccess(ResponseData response) {
		setLoading(false);
		
		// Status 1 is the success case; any other status shows a toast built from the response
		// code and message.
		if (response.getStatus() == 1) {
			// A successful response whose type is neither 0 nor 1 changes nothing.
			if (response.getRequestType() == 0) { // hulu gifts
				ProductList product = (ProductList) response.getData();
				
				showHuluList(product);
			}
			else if (response.getRequestType() == 1) { // contribution gifts
				ProductList product = (ProductList) response.getData();
				showContributionList(product);
			}
		} else {
			ActivityLauncher.showToast(getActivity(),
					ErrorMessageUtils.getMessage(response.getCode(), response.getMsg()));
		}
		
		
	}
	
	private void showHuluList(ProductList list) {
		// add rule text data
		TextView ruleText = (TextView) rulesView.findViewById(R.id.vdetail_info);
		// The rules page text is set only from the type 0 response.
		ruleText.setText(list.getRuleText());
		
		// show list
		huluLayout.setGifts(list);
		// User info is passed on only when the response includes a user.
		if (list.getUser() != null) {
			huluLayout.setUserInfo(list);
		}
		
		// refreshGifts runs after the setters so that the page shows the data just stored.
		huluLayout.refreshGifts();
	}
	
	private void showContributionList(ProductList list) {
		contributionLayout.setGifts(list);
		if (list.getUser() != null) {
			contributionLayout.setUserInfo(list);
		}
		
		contributionLayout.refreshGifts();
	}

	private static class ExchangeCenterPagerAdapter extends PagerAdapter
	{

		final ProfileExchangeCenterFragment fragment;
		/**
		 * Titles are indexed by pager position and there are exactly three, one for each page that
		 * initViews adds.
		 */
		private final String pageTitles[] = new String[] { "\u846b\u82a6", "\u8d21\u732e\u503c", "\u89c4\u5219" };

		public List<View> views;

		public ExchangeCenterPagerAdapter(ProfileExchangeCenterFragment fragment, List<View> views)
		{
			this.fragment = fragment;
			this.views = views;
		}

		/**
		 * Removing the view only detaches it; it stays in views, so instantiateItem can add the
		 * same instance again later.
		 */
		@Override
		public void destroyItem(View container, int position, Object object)
		{
			((ViewPager) container).removeView(views.get(position));

		}

		@Override
		public int getCount()
		{
			return views.size();
		}

		@Override
		public Object instantiateItem(View container, int position)
		{
			((ViewPager) container).addView(views.get(position), 0);
			// The page view itself is returned as the key, which is why isViewFromObject can
			// compare by identity.
			return views.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{

			return view == object;
		}
		
		@Override
		public CharSequence getPageTitle(int position)
		{
			return pageTitles[position];
		}
	}

}
