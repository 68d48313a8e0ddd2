/*
 * Edits a list of visited place names shown as removable tags in a flow layout, with at most eight
 * entries. The list comes from the launching intent or the saved state. It grows when event 1292
 * delivers a city chosen on the search screen, which the add button opens. It shrinks through the
 * adapter's remove callback. refreshTitle keeps the count in the title and the empty tip in step
 * after each change, and the final list is broadcast as event 1293 when the activity is destroyed.
 */
package com.welvavan.ui.profile.edit;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.skin.theme.ThemeDelegate;
import com.welvavan.ActivityLauncher;
import com.welvavan.res.R;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.module.TopicEvents;
import com.welvavan.statistics.StatisticsManager;
import com.welvavan.ui.base.HTBaseActivity;
import com.welvavan.ui.component.swipebacklayout.SwipeBackLayout;
import com.welvavan.ui.itemadapter.profile.edit.BeenPlaceAdapter;
import com.welvavan.widget.profile.FlowTagLayout;

import java.util.ArrayList;

/***
 * 去过的地方
 */
public class BeenPlaceActivity extends HTBaseActivity {

	private Context mContext;

	private final String TAG = "BeenPlaceActivity";

	public static final String EXTRA_BEEN_LOCATION = "BEEN_LOCATION";

	private FlowTagLayout flowLayout;
	private TextView noResourceTip;
	private BeenPlaceAdapter adapter;

	/**
	 * Never null after onCreate; it is what gets saved into the state bundle and what is broadcast
	 * on destroy.
	 */
	private ArrayList<String> locations;

	/**
	 * Compared with == in the add handler, so once the list holds 8 places no further city is
	 * added.
	 */
	public final int maxCount = 8;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_been_place);
		mContext = this;

		// The handler field is set at construction, so it already exists here; it is unregistered
		// at the end of onDestroy.
		EventNotifyCenter.add(TopicEvents.class, callbackHandler);

		// Saved state wins over the intent so that edits made before a recreation are not lost.
		if (savedInstanceState == null) {
			locations = getIntent().getStringArrayListExtra(EXTRA_BEEN_LOCATION);
		} else {
			locations = savedInstanceState.getStringArrayList(EXTRA_BEEN_LOCATION);
		}
		// Falls back to an empty list so that the size, add and remove calls later never see null.
		if (locations == null) {
			locations = new ArrayList<>();
		}

		// initViews must run before initAdapter, because initAdapter uses flowLayout and
		// refreshTitle uses noResourceTip.
		initTitleBar();
		initViews();
		initAdapter();
	}

	private void initTitleBar() {
		bodyView.setVisibility(View.GONE);
		downloadLayout.setVisibility(View.GONE);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StatisticsManager.getInstance().trackEvent("click_been_places_edit_back");
				finish();
			}
		});

		rightButton.setVisibility(View.VISIBLE);
		rightButton.setText("添加");
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityLauncher.openBeenPlaceSearch(mContext);
				StatisticsManager.getInstance().trackEvent("click_been_places_edit_add");
			}
		});
	}

	private void initViews() {
		flowLayout = (FlowTagLayout) findViewById(R.id.flow_layout);
		noResourceTip = (TextView) findViewById(R.id.tv_no_resource_tip);
	}

	private void initAdapter() {
		adapter = new BeenPlaceAdapter(mContext);
		adapter.setOnRemoveListener(new BeenPlaceAdapter.OnRemoveListener() {
			@Override
			public void onRemove(int position, String title) {
				// The adapter drops the item by position and the list drops it by value; the value
				// is unique because adds reject duplicates.
				adapter.removeItem(position);
				locations.remove(title);
				refreshTitle();
			}
		});

		flowLayout.setSelectMode(0);
		flowLayout.setAdapter(adapter);
		adapter.setData(locations, true);
		getSwipeBackLayout().addSwipeListener(new SwipeBackLayout.SwipeBackListener() {
			@Override
			public void onEdgeTouch(int edgeFlag) {
				// Reports the same back event as the back button, but only for edge flag 1.
				if (edgeFlag == 1) {
					StatisticsManager.getInstance().trackEvent("click_been_places_edit_back");
				}
			}
			@Override
			public void onScrollOverThreshold() {
			}
			@Override
			public void onScrollStateChange(int position, float scrollPercent) {
			}
		});
		refreshTitle();
	}

	private void refreshTitle() {
		// For example, three places give the title "去过的地方( 3 )", and an empty list also shows the
		// no-resource tip.
		setTitleText("去过的地方( " + locations.size() + " )");
		noResourceTip.setVisibility(StringUtils.isEmpty(locations) ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onBackPressed() {
		StatisticsManager.getInstance().trackEvent("click_been_places_edit_back");
		finish();
	}

	@Override
	protected void onDestroy() {
		// Sent before the handler is removed and on every destroy, including one caused by
		// recreation, so receivers may get the list more than once.
		EventNotifyCenter.notifyEvent(TopicEvents.class, 1293, locations);
		super.onDestroy();
		EventNotifyCenter.remove(callbackHandler);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
		outState.putStringArrayList(EXTRA_BEEN_LOCATION, locations);
	}

	private CallbackHandler callbackHandler = new CallbackHandler() {
		@EventNotifyCenter.MessageHandler(message = 1292)
		public void onRecvAddCity(boolean isAdd, String city) {
			// When isAdd is false nothing changes, and only the title and tip are refreshed.
			if (isAdd) {
				if (locations.contains(city)) {
					ActivityLauncher.showMessage(mContext, "该城市已添加过");
				} else {
					// With 8 places already listed, a ninth city shows the limit message and
					// returns before refreshTitle runs.
					if (locations.size() == maxCount) {
						ActivityLauncher.showMessage(mContext, "最多可以添加" + maxCount + "个地方");
						return;
					}
					locations.add(city);
					// The whole list is handed to the adapter again after each add.
					adapter.setData(locations, true);
				}
			}
			refreshTitle();
		}
	};

	@Override
	protected void onThemeApplied(int themeId) {
		super.onThemeApplied(themeId);
		// Redraws the tags so they pick up the new theme colors, and is skipped while no adapter
		// exists.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void configureTheme(ThemeDelegate.ThemeBuilder builder) {
		super.configureTheme(builder);
		// Styles the empty tip's text color and its top-less compound icon from theme attributes.
		builder.textColor(R.id.tv_no_resource_tip, android.R.attr.textColorTertiary)
				.compoundDrawable(R.id.tv_no_resource_tip, R.attr.ic_been_place_empty, 0);
	}

}
