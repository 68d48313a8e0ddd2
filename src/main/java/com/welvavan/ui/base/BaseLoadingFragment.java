/*
 * Fragment base that wraps each subclass's layout in a title-bar page with a loading layout that
 * has four states: loading, error, empty and content. getLayoutInflater returns an inflater whose
 * root group comes from getContainer and whose container is loadingLayout. getContainer inflates
 * the page, wires the title bar, retry button and progress overlay, and applies the title-bar
 * theme. onViewCreated reapplies currentState to the layout. The LoadingCallback methods only
 * toggle the small progress overlay while content is shown.
 */
package com.welvavan.ui.base;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.skin.theme.ThemeDelegate;
import com.skin.theme.ThemeUtils;
import com.welvavan.ActivityLauncher;
import com.welvavan.app.R;
import com.welvavan.data.theme.HlxTheme;
import com.welvavan.data.UserManager;
import com.welvavan.framework.base.image.Config;
import com.welvavan.framework.base.utils.FileUtils;
import com.welvavan.framework.base.widget.title.TitleBar;
import com.welvavan.http.response.LoadingCallback;
import com.welvavan.http.response.ResponseData;
import com.welvavan.image.core.common.util.ImageUtils;
import com.welvavan.utils.ThemeDressUp;
import com.welvavan.widget.ThemeTitleBar;

/**
 * 带标题栏和加载/错误/空/内容四种状态布局的fragment
 */
abstract public class BaseLoadingFragment extends BaseThemeFragment implements LoadingCallback
{

	/**
	 * Values passed to BaseLoadingLayout.setState and compared with getState.
	 */
	public static final int STATE_LOADING = 0;
	public static final int STATE_ERROR = 1;
	public static final int STATE_EMPTY = 2;
	public static final int STATE_CONTENT = 3;

	private BaseLoadingLayout loadingLayout;
	public ThemeTitleBar titleBar;
	private View splitLine;
	private View loadingView;
	private TextView progressText;

	private RetryListener retryListener;
	// loadingLayout创建之前记录的状态，在onViewCreated中应用
	private int currentState = STATE_CONTENT;

	public void setRetryListener(RetryListener retryListener)
	{
		this.retryListener = retryListener;
	}

	/**
	 * fragment需要通过getLayoutInflater()获取一个inflater设置布局文件
	 * 这个inflater本身是继承系统的inflater的，会多出一个布局文件
	 */
	@Override
	public LayoutInflater getLayoutInflater(Bundle savedInstanceState)
	{
		// A new inflater is made per call. Its getContainer returns loadingLayout, which is only
		// set once createRootGroup has run getContainer.
		ContainerInflater inflater = new ContainerInflater(getContext())
		{
			@Override
			ViewGroup createRootGroup()
			{
				return BaseLoadingFragment.this.getContainer();
			}

			@Override
			ViewGroup getContainer()
			{
				return loadingLayout;
			}
		};
		return inflater;
	}

	private ViewGroup getContainer()
	{
		// Order matters: titleBar and splitLine are set before onTitleBarCreated and
		// setSplitLineVisible, loadingLayout before its retry listener, loadingView before
		// progressText, and all of them before applyTitleBarTheme.
		View view = LayoutInflater.from(getContext()).inflate(R.layout.include_app_loading_title_page, null, false);
		titleBar = (ThemeTitleBar)view.findViewById(R.id.title_bar);
		splitLine = view.findViewById(R.id.split_top);
		onTitleBarCreated(titleBar);
		setSplitLineVisible(false);

		loadingLayout = (BaseLoadingLayout)view.findViewById(R.id.loading_layout);
		// Retry calls onRetry first, which calls showLoading by default, and then the optional
		// external listener.
		loadingLayout.findViewById(R.id.retry_view).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onRetry();
				if (retryListener != null) {
					retryListener.onRetryClicked(v);
				}
			}
		});

		loadingView = view.findViewById(R.id.loading);
		// The progress overlay starts hidden, and LoadingCallback.onStart shows it.
		loadingView.setVisibility(View.GONE);
		progressText = (TextView)loadingView.findViewById(R.id.progressTxt);
		applyTitleBarTheme();
		return (ViewGroup)view;
	}

	/**
	 * 根据当前主题设置标题栏背景
	 */
	private void applyTitleBarTheme() {
		// With a dress-up theme active, the title bar gets that theme's background image;
		// otherwise it gets the backgroundTitleBar attribute. onTitleBarThemeApplied runs in both
		// cases.
		if (ThemeDressUp.isThemeEnabled()) {
			HlxTheme hlxTheme = ThemeDressUp.getCurrentHlxTheme();
			applyTheme(hlxTheme);
		} else {
			titleBar.setBackgroundResource(ThemeUtils.resolveAttr(getActivity(), R.attr.backgroundTitleBar));
		}
		onTitleBarThemeApplied();
	}

	private void applyTheme(HlxTheme hlxTheme) {
		String path = ThemeDressUp.findBackgroundImage0(hlxTheme);
		// Nothing changes if the theme's background file is not on disk. A failed load shows
		// backgroundTitleBar as the error placeholder.
		if (FileUtils.exists(path)) {
			Config config = Config.defaultConfig();
			config.errorHolder = ThemeUtils.resolveAttr(getActivity(), R.attr.backgroundTitleBar);
			titleBar.setImage(
					ImageUtils.toUri(path),
					config,
					new ThemeTitleBar.ImageListener() {

						@Override
						public void onProgress(float progress) {
							// do nothing
						}

						@Override
						public void onFailure() {
							// do nothing
						}

						@Override
						public void onFinalImage(Drawable drawable) {
							// In night mode the loaded image is dimmed. Otherwise the loaded
							// image is used as the background.
							if (UserManager.getInstance().isNightMode()) {
								ThemeDressUp.applyBrightnessFilter(getActivity(), titleBar.getBackground());
							} else {
								titleBar.setBackgroundDrawable(drawable);
							}
						}
					});
		}
	}

	protected void onTitleBarThemeApplied() {
		// do nothing
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		// Brings the layout in line with currentState, which is STATE_CONTENT unless a show method
		// has already changed it.
		if(loadingLayout.getState() != currentState){
			loadingLayout.setState(currentState);
		}
	}

	protected void onTitleBarCreated(TitleBar titleBar)
	{

	}

	public void setTitleBarVisible(boolean visible)
	{
		if (titleBar != null) {
			titleBar.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	/** Shows or hides the back button of the title bar's left layout, where it has one. */
	public void setTitleBackVisible(boolean visible)
	{
		View back = (titleBar != null) ? titleBar.findViewById(R.id.sys_header_back) : null;
		if (back != null) {
			back.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	/** Asks the page to reload its data, e.g. on a refresh broadcast. */
	protected void onResumeRefresh()
	{
	}

	public void setSplitLineVisible(boolean visible)
	{
		if (splitLine != null) {
			splitLine.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	public void showLoading()
	{
		// Each show method does nothing before the page is inflated or when the layout is already
		// in that state. Showing the full loading state hides the small overlay.
		if ((loadingLayout != null) && (getState() != STATE_LOADING)) {
			currentState = STATE_LOADING;
			setLoadingVisible(false);
			loadingLayout.setState(STATE_LOADING);
		}
	}

	public void setLoadingVisible(boolean visible)
	{
		if (visible) {
			loadingView.setVisibility(View.VISIBLE);
		} else {
			loadingView.setVisibility(View.GONE);
		}
	}

	public void setProgressText(@StringRes int resource)
	{
		progressText.setText(resource);
	}

	public void showError()
	{
		if ((loadingLayout != null) && (getState() != STATE_ERROR)) {
			currentState = STATE_ERROR;
			loadingLayout.setState(STATE_ERROR);
			setLoadingVisible(false);
		}
	}

	public void showErrorMessage(String message)
	{
		loadingLayout.showErrorMessage(message);
	}

	public void showContent()
	{
		// Content is applied only when loadingLayout holds exactly four children; otherwise the
		// call is ignored and the state stays as it was.
		if ((loadingLayout != null) && (getState() != STATE_CONTENT) && (loadingLayout.getChildCount()==4)) {
			currentState = STATE_CONTENT;
			loadingLayout.setState(STATE_CONTENT);
			setLoadingVisible(false);
		}
	}

	public void showEmpty()
	{
		if ((loadingLayout != null) && (getState() != STATE_EMPTY)) {
			currentState = STATE_EMPTY;
			// The empty view is fetched again on every switch into the empty state. getEmptyView
			// returns null by default.
			loadingLayout.setEmptyView(getEmptyView());
			loadingLayout.setState(STATE_EMPTY);
			setLoadingVisible(false);
		}
	}

	public int getState()
	{
		// Reads the layout directly, so this must not be called before getContainer has run.
		return loadingLayout.getState();
	}

	protected void onRetry()
	{
		showLoading();
	}

	protected View getEmptyView()
	{
		return null;
	}

	@Override
	public void onStart(ResponseData response)
	{
		// The overlay shows only over displayed content. Other states are left to the page layout.
		if (getState() == STATE_CONTENT) {
			setLoadingVisible(true);
		}
	}

	@Override
	public void onError(ResponseData response)
	{
		// An error while content is shown produces a notice and keeps the content rather than
		// switching to STATE_ERROR.
		if (getState() == STATE_CONTENT) {
			setLoadingVisible(false);
			ActivityLauncher.showNotice(getContext(),"访问错误");
		}
	}

	@Override
	public void onSuccess(ResponseData response)
	{
		setLoadingVisible(false);
	}

	public TitleBar getTitleBar()
	{
		return titleBar;
	}

	@Override
	protected void configureThemer(ThemeDelegate.ThemeBuilder builder) {
		super.configureThemer(builder);
		// Registers the loading layout, title bar and split line with their theme attributes, so
		// theme switches restyle them.
		builder.addView(loadingLayout)
				.backgroundDrawable(titleBar, R.attr.backgroundTitleBar)
				.backgroundColor(splitLine, R.attr.splitColorDim);
	}

	@Override
	protected void onThemeApplied(int themeId) {
		super.onThemeApplied(themeId);
		// After the themer restyles the views, applyTitleBarTheme chooses the title bar background
		// again.
		applyTitleBarTheme();
	}

	@Override
	protected void onThemeDressUp(HlxTheme hlxTheme) {
		// A null dress-up theme is ignored.
		if (hlxTheme != null) {
			applyTitleBarTheme();
		}
	}


	public interface RetryListener
	{
		public void onRetryClicked(View view);
	}
}
