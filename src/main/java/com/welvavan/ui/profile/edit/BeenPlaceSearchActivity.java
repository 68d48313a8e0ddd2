/*
 * City search screen that queries ProfileApi with the typed key and shows paged results in a list.
 * Typing starts a search as soon as the trimmed text reaches two characters. The search icon and
 * the keyboard search action do the same, but warn when the key is shorter. Results arrive
 * asynchronously as event 1291 and are kept only when the tag matches this screen's request type.
 * The first page replaces placeData and the list, and later pages are appended as the list
 * scrolls. Tapping a city broadcasts event 1292 with its name and closes the screen. The title bar
 * is restyled from the dress-up theme or from the default theme attributes on creation and on
 * every theme change.
 */
package com.welvavan.ui.profile.edit;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.skin.theme.ThemeDelegate;
import com.skin.theme.ThemeUtils;
import com.welvavan.ActivityLauncher;
import com.welvavan.res.R;
import com.welvavan.data.profile.edit.BeenPlace;
import com.welvavan.data.theme.HlxTheme;
import com.welvavan.framework.base.image.Config;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.FileUtils;
import com.welvavan.framework.base.utils.NetworkUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.image.core.common.util.ImageUtils;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.profile.ProfileApi;
import com.welvavan.ui.base.HTBaseThemeActivity;
import com.welvavan.ui.itemadapter.profile.edit.CitySearchAdapter;
import com.welvavan.utils.LoadMoreScrollListener;
import com.welvavan.utils.ThemeDressUp;
import com.welvavan.widget.ThemeTitleBar;

/***
 * 去过的地方
 */
public class BeenPlaceSearchActivity extends HTBaseThemeActivity {

	private Context mContext;

	private final String TAG = "BeenPlaceSearchActivity";

	/**
	 * Size requested per call; the result handler also uses it as the threshold that separates the
	 * first page from later pages.
	 */
	private final int PAGE_SIZE = 20;
	/**
	 * Sent with every request and compared with the tag of each result, so results sent with other
	 * tags are ignored.
	 */
	private final int searchRequestType = 86;

	private ImageButton backButton;
	private EditText searchEdit;
	private ImageView clearButton;
	private ImageView searchButton;

	private ListView listView;
	private TextView noResourceTip;

	private CitySearchAdapter cityAdapter;
	private LoadMoreScrollListener loadMoreListener;

	/**
	 * Key of the current search; when empty, load-more does nothing.
	 */
	private String searchKey;
	/**
	 * Accumulated result for the current key, holding the next start offset and the more flag; it
	 * is null before the first page arrives and after a clear.
	 */
	private BeenPlace placeData;

	private ThemeTitleBar titleBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile_school_search);
		mContext = this;

		// Registered for the activity's whole life and removed in onDestroy.
		EventNotifyCenter.add(TopicEvents.class, callbackHandler);

		initTitleBar();
		initViews();
		initListeners();
		initAdapter();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventNotifyCenter.remove(callbackHandler);
	}

	private void initTitleBar() {
		titleBar = (ThemeTitleBar) findViewById(R.id.title_bar);
		titleBar.setLeftLayoutRes(R.layout.home_left_btn);
		titleBar.setRightLayoutRes(R.layout.home_searchbar2);

		View headerTitle = titleBar.findViewById(R.id.header_title);
		headerTitle.setVisibility(View.GONE);

		searchButton = (ImageView) titleBar.findViewById(R.id.imgSearch);
		searchButton.setVisibility(View.VISIBLE);
		searchButton.setOnClickListener(clickListener);

		backButton = (ImageButton) titleBar.findViewById(R.id.ImageButtonLeft);
		backButton.setVisibility(View.VISIBLE);
		backButton.setImageDrawable(ThemeUtils.getDrawable(this, R.attr.drawableTitleBack));
		backButton.setOnClickListener(clickListener);

		// The clear icon is looked up on the whole activity, unlike the other title bar views.
		clearButton = (ImageView) findViewById(R.id.imgClear);
		clearButton.setOnClickListener(clickListener);

		searchEdit = (EditText) titleBar.findViewById(R.id.edtSearch);
		searchEdit.setHint("搜索城市");
		searchEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// For example, "ab" searches at once, "a" only shows the clear icon, and an empty
				// box resets the key, the data and the list; each further keystroke at two or more
				// characters sends another request.
				String key = s.toString().trim();
				if (key.length() >= 2) {
					clearButton.setVisibility(View.VISIBLE);
					startSearch(key);
				} else if (key.length() > 0) {
					clearButton.setVisibility(View.VISIBLE);
				} else {
					clearButton.setVisibility(View.INVISIBLE);
					searchKey = "";
					placeData = null;
					cityAdapter.clearList();
				}
			}
		});
		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Returning true consumes the search action; any other action is left to the
				// default handling.
				if (EditorInfo.IME_ACTION_SEARCH == actionId) {
					doSearch();
					return true;
				}
				return false;
			}
		});
	}

	private void initViews() {
		listView = (ListView) findViewById(R.id.lv_fuzzy_list);
		noResourceTip = (TextView) findViewById(R.id.tv_no_resource_tip);
		loadMoreListener = new LoadMoreScrollListener(listView);

	}

	private void initListeners() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				BeenPlace.CityItem city = (BeenPlace.CityItem) parent.getAdapter().getItem(position);
				if (city != null) {
					// The first argument true marks this as an add for the list screen's 1292
					// handler.
					EventNotifyCenter.notifyEvent(TopicEvents.class, 1292, true, city.name);
					finish();
				}
			}

		});
		loadMoreListener.setOnLoadMoreListener(new LoadMoreScrollListener.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// Blocks paging when no search is active or no first page has arrived, which also
				// keeps requestNextPage from reading a null placeData.
				if (!StringUtils.isEmpty(searchKey) && placeData != null) {
					requestNextPage();
				}
			}

			@Override
			public boolean canLoadMore() {
				loadMoreListener.reset();
				// Paging continues only while the last result reported more > 0.
				return (placeData != null) && placeData.more > 0;
			}
		});
		listView.setOnScrollListener(loadMoreListener);
	}

	private void initAdapter() {
		cityAdapter = new CitySearchAdapter(mContext);
		listView.setAdapter(cityAdapter);
		// Runs after initTitleBar because it restyles backButton, searchButton and titleBar.
		applyTitleBarTheme();
	}

	private void requestSearch() {
		// A new search always starts at offset 0.
		ProfileApi.getInstance().requestSearchCity(searchRequestType, searchKey, 0, PAGE_SIZE);
	}

	private void requestNextPage() {
		// Continues from the start offset in the last merged result.
		ProfileApi.getInstance().requestSearchCity(searchRequestType, searchKey, placeData.start, PAGE_SIZE);
	}

	public void clear() {
		// Emptying the text also fires the TextWatcher's empty branch, and the explicit resets
		// below repeat that reset.
		searchEdit.getEditableText().clear();
		searchEdit.getEditableText().clearSpans();
		searchEdit.setText("");
		searchKey = "";
		placeData = null;
		cityAdapter.clearList();
	}

	private void startSearch(String key) {
		searchKey = key;
		requestSearch();
	}

	private void doSearch() {
		searchKey = searchEdit.getText().toString().trim();
		// For example, a one-character key such as "北" shows the minimum-length message and sends
		// nothing.
		if (searchKey.length() >= 2) {
			requestSearch();
		} else {
			ActivityLauncher.showMessage(this, "搜索条件必须大于两个字符");
		}
	}

	@Override
	protected void onThemeApplied(int themeId) {
		super.onThemeApplied(themeId);
		applyTitleBarTheme();
	}

	@Override
	protected void configureTheme(ThemeDelegate.ThemeBuilder builder) {
		super.configureTheme(builder);
	}

	@Override
	protected void applyDressUp(ThemeDelegate.ThemeBuilder builder, HlxTheme theme) {
		super.applyDressUp(builder, theme);
		if (theme != null) {
			applyTitleBarTheme();
		}
	}

	private void applyTitleBarTheme() {
		// Dress-up themes use their background image and themed icons; otherwise the title bar
		// takes its background and icons from the current theme's attributes.
		if (ThemeDressUp.isThemeEnabled()) {
			HlxTheme hlxTheme = ThemeDressUp.getCurrentHlxTheme();
			applyThemeBackground(hlxTheme);

			backButton.setBackgroundResource(R.drawable.sl_title_bar_button);
			ThemeDressUp.applyThemeDrawable(this, backButton, R.drawable.ic_nav_back);
			searchButton.setBackgroundResource(R.drawable.sl_title_bar_button);
			ThemeDressUp.applyThemeDrawable(this, searchButton, R.drawable.ic_main_search);
		} else {
			titleBar.setBackgroundResource(ThemeUtils.getResId(this, R.attr.backgroundTitleBar));

			// 左上角图标
			backButton.setImageDrawable(ThemeUtils.getDrawable(this, R.attr.drawableTitleBack));
			backButton.setBackgroundResource(ThemeUtils.getResId(this, R.attr.backgroundTitleBarButton));
			// 搜索图标
			searchButton.setImageDrawable(ThemeUtils.getDrawable(this, R.attr.drawableTitleSearch));
			searchButton.setBackgroundResource(ThemeUtils.getResId(this, R.attr.backgroundTitleBarButton));
		}
	}

	private void applyThemeBackground(HlxTheme hlxTheme) {
		String path = ThemeDressUp.findBackgroundImage0(hlxTheme);
		// Only when the theme's background image file exists; otherwise this method leaves the
		// title bar unchanged.
		if (FileUtils.exists(path)) {
			Config config = Config.defaultConfig();
			// If loading the image fails, the title bar shows the default title bar background
			// instead.
			config.errorHolder = ThemeUtils.getResId(this, R.attr.backgroundTitleBar);
			titleBar.setImage(ImageUtils.toUri(path), config, new ThemeTitleBar.ImageListener() {

				@Override
				public void onStart() {
				}

				@Override
				public void onProgress(float v) {
				}

				@Override
				public void onFinalImage(Drawable resource) {
					// Applies the brightness filter to the title bar's background once the final
					// image is set.
					ThemeDressUp.applyBrightnessFilter(mContext, titleBar.getBackground());
				}
			});
		}
	}

	private CallbackHandler callbackHandler = new CallbackHandler() {
		@EventNotifyCenter.MessageHandler(message = 1291)
		public void onRecvSearchCityResult(int tag, boolean succ, BeenPlace info) {
			if (searchRequestType == tag) {
				// Reset on every matching result, success or failure, so the list can ask for more
				// again.
				loadMoreListener.reset();
				if (succ && info != null) {
					// A result with start above 20 is treated as a later page; for example, start
					// 20 equals PAGE_SIZE and replaces the list, while start 40 is appended.
					if (info.start > PAGE_SIZE) {
						if (placeData == null) {
							// Drops a later page that arrives after a clear has set placeData to
							// null.
							return;
						}
						placeData.start = info.start;
						placeData.more = info.more;
						placeData.citys.addAll(info.citys);
						// placeData keeps the full merged list, but the adapter is given only the
						// new batch, with the false flag.
						cityAdapter.setData(info.citys, false);
					} else {
						placeData = info;
						cityAdapter.setData(info.citys, true);

						// The empty tip is updated only for first pages.
						if (StringUtils.isEmpty(info.citys)) {
							noResourceTip.setVisibility(View.VISIBLE);
						} else {
							noResourceTip.setVisibility(View.GONE);
						}
					}
				} else {
					// On failure, the server's message and the offline notice can both appear.
					if (info != null) {
						ActivityLauncher.showNotice(mContext, info.msg);
					}

					if (!NetworkUtils.isNetworkAvailable(mContext)) {
						ActivityLauncher.showNotice(mContext, "网络异常，请检查网络再试试");
					}
				}
			}
		}
	};

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final int id = v.getId();
			// One listener serves the back, clear and search icons, dispatching on the view id.
			if (id == R.id.ImageButtonLeft) {
				finish();
			} else if (id == R.id.imgClear) {
				clear();
			} else if (id == R.id.imgSearch) {
				doSearch();
			}
		}
	};

}
