/*
 * Search screen whose title bar holds a text field, a search icon and a back button, with the
 * field's hint taken from an Intent extra. Typing updates the clear button and, from two trimmed
 * characters on, records the keyword. The search icon or the keyboard search action runs doSearch,
 * which falls back to the hint when the field is empty. A retry on the loading layout runs reload,
 * which copies the hint into the field when no keyword is stored yet. applyTheme runs at creation
 * and again on theme or dress-up changes.
 */
package com.welvavan.ui.profile.edit;

import com.skin.theme.ThemeDelegate;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvavan.ActivityLauncher;
import com.welvavan.bbs.R;
import com.welvavan.data.theme.HlxTheme;
import com.welvavan.framework.base.image.Config;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.FileUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.image.core.common.util.ImageUtils;
import com.welvavan.module.TopicEvents;
import com.welvavan.ui.base.BaseLoadingLayout;
import com.welvavan.ui.base.HTBaseThemeActivity;
import com.welvavan.utils.ThemeDressUp;
import com.welvavan.widget.ThemeTitleBar;
import com.skin.theme.ThemeUtils;

public class ProfileItemSearchActivity extends HTBaseThemeActivity {
	private ListView listView;

	static public final String HINT_KEY = "hint";
	static public final int TYPE_DEFAULT = 0;
	static public final int TYPE_MOVIE = 1;
	static public final int TYPE_MUSIC = 2;
	static public final int TYPE_BOOK = 3;

	private EditText searchEdit;
	private ImageView clearButton;
	private ImageView searchButton;
	private BaseLoadingLayout loadingLayout;
	private ThemeTitleBar titleBar;
	private ImageButton backButton;
	private String searchKeyword;
	private int mType;

	/**
	 * One listener serves the back, clear and search buttons, and it chooses the action by view
	 * id.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			int id = view.getId();
			if (id == R.id.ImageButtonLeft) {
				finish();
			} else if (id == R.id.imgClear) {
				clear();
			} else if (id == R.id.imgSearch) {
				doSearch();
			}
		}
	};

	private CallbackHandler callbackHandler = new CallbackHandler() {

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile_item_search);
		// Paired with the removal in onDestroy, so the handler is not left in the notify center
		// after the screen is gone.
		EventNotifyCenter.add(TopicEvents.class, callbackHandler);

		String hint = getIntent().getStringExtra(HINT_KEY);

		titleBar = (ThemeTitleBar) findViewById(R.id.title_bar);
		titleBar.setLeftLayoutRes(R.layout.home_left_btn);
		titleBar.setRightLayoutRes(R.layout.home_searchbar2);
		titleBar.findViewById(R.id.header_title).setVisibility(View.GONE);
		searchButton = (ImageView) titleBar.findViewById(R.id.imgSearch);
		searchButton.setVisibility(View.VISIBLE);
		searchButton.setOnClickListener(clickListener);
		backButton = (ImageButton) titleBar.findViewById(R.id.ImageButtonLeft);
		backButton.setVisibility(View.VISIBLE);
		backButton.setImageDrawable(ThemeUtils.getDrawable(this, R.attr.drawableTitleBack));
		backButton.setOnClickListener(clickListener);

		clearButton = (ImageView) findViewById(R.id.imgClear);
		clearButton.setOnClickListener(clickListener);

		searchEdit = (EditText) titleBar.findViewById(R.id.edtSearch);
		searchEdit.setHint(hint);
		searchEdit.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				String keyword = s.toString().trim();
				// For example, "ab" records the keyword and shows the clear button, "a" only shows
				// it, and an empty or all-space field hides it as INVISIBLE so the layout keeps
				// its space.
				if (keyword.length() >= 2) {
					clearButton.setVisibility(View.VISIBLE);
					onKeywordChanged(keyword);
				} else if (keyword.length() > 1) {
					clearButton.setVisibility(View.VISIBLE);
				} else if (keyword.length() > 0) {
					clearButton.setVisibility(View.VISIBLE);
				} else {
					clearButton.setVisibility(View.INVISIBLE);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			public void onTextChanged(CharSequence s, int start, int before,
										  int count) {}
		});
		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Returning true consumes the search action. Other actions return false so their
				// default handling still runs.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					doSearch();
					return true;
				}
				return false;
			}

		});
		loadingLayout = (BaseLoadingLayout) findViewById(R.id.base_loading_layout);
		loadingLayout.setRetryListener(new BaseLoadingLayout.OnRetryListener() {
			public void onRetryClick(View v) {
				reload();
			}
		});
		loadingLayout.setVisibility(View.VISIBLE);
		loadingLayout.showLoading();

		applyTheme();
	}

	private void applyTheme() {
		// With dress-up enabled, the title bar gets the dress-up image and icons. Otherwise
		// colors, drawables and button backgrounds are read from the current theme's attributes.
		if (ThemeDressUp.isThemeEnabled()) {
			HlxTheme theme = ThemeDressUp.getCurrentHlxTheme();
			applyTitleBarTheme(theme);

			backButton.setBackgroundResource(R.drawable.sl_title_bar_button);
			ThemeDressUp.setThemeIcon(this, backButton, R.drawable.ic_nav_back);

			searchButton.setBackgroundResource(R.drawable.sl_title_bar_button);
			ThemeDressUp.setThemeIcon(this, searchButton, R.drawable.ic_main_search);
		} else {
			titleBar.setBackgroundColor(ThemeUtils.getColor(this, R.attr.backgroundTitleBar));

			backButton.setImageDrawable(ThemeUtils.getDrawable(this, R.attr.drawableTitleBack));
			backButton.setBackgroundResource(ThemeUtils.getResourceId(this, R.attr.backgroundTitleBarButton));

			searchButton.setImageDrawable(ThemeUtils.getDrawable(this, R.attr.drawableTitleSearch));
			searchButton.setBackgroundResource(ThemeUtils.getResourceId(this, R.attr.backgroundTitleBarButton));
		}
	}

	private void applyTitleBarTheme(final HlxTheme theme) {
		final String bg = ThemeDressUp.getTitleBarImagePath(theme);
		// Only a background file that exists on disk is loaded; otherwise the title bar is left as
		// it is. errorHolder falls back to the theme's title bar background.
		if (FileUtils.exists(bg)) {
			Config option = Config.defaultConfig();
			option.errorHolder = ThemeUtils.getResourceId(this, R.attr.backgroundTitleBar);
			titleBar.setImage(ImageUtils.toUri(bg), option, new ThemeTitleBar.ImageListener() {
				public void onProgress(float progress) {}

				public void onFinalImage(Drawable drawable) {
					// Copies the title bar background to the status bar only once the image has
					// arrived, so both show the same picture.
					ThemeDressUp.setStatusBarBackground(ProfileItemSearchActivity.this, titleBar.getBackground());
				}

				public void onFailure() {}
			});
		}
	}

	public void clear() {
		// Clears the text and leftover spans before setText. Each change fires afterTextChanged,
		// which hides the clear button for the empty field.
		searchEdit.getEditableText().clear();
		searchEdit.getEditableText().clearSpans();
		searchEdit.setText("");
	}

	private void onKeywordChanged(String keyword) {
		searchKeyword = keyword;
	}

	private void doSearch() {
		String keyword = searchEdit.getText().toString().trim();

		// An empty field falls back to the trimmed hint, which skips the two-character check. A
		// one-character entry shows a toast and stops.
		if (StringUtils.isEmpty(keyword)) {
			keyword = searchEdit.getHint().toString().trim();
		} else if (keyword.length() < 2) {
			ActivityLauncher.showToast(this, "搜索条件必须大于两个字符");
			return;
		}
		setSearchKeyword(keyword);
	}

	private void setSearchKeyword(String keyword) {
		searchKeyword = keyword;

	}

	private void reload() {
		String hint = searchEdit.getHint().toString().trim();
		// The hint is used only when no keyword is stored, and the cursor is then placed after the
		// copied text. Because setText fires the watcher, a hint of two or more characters is also
		// recorded through onKeywordChanged.
		if (StringUtils.isEmpty(searchKeyword) && !StringUtils.isEmpty(hint)) {
			searchKeyword = hint;
			searchEdit.setText(hint);
			searchEdit.setSelection(hint.length());
		}
		if (!StringUtils.isEmpty(searchKeyword) && searchKeyword.length() >= 2) {

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventNotifyCenter.remove(callbackHandler);
	}

	@Override
	protected void onThemeApplied(int themeId) {
		super.onThemeApplied(themeId);

		applyTheme();
	}

	@Override
	protected void applyDressUp(ThemeDelegate.ThemeBuilder builder, HlxTheme theme) {
		super.applyDressUp(builder, theme);
		// applyTheme is re-run only when a dress-up theme is supplied; a null theme skips it.
		if (theme != null) {
			applyTheme();
		}
	}
}
