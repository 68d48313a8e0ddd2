package com.welvavan.widget.x5web;

import android.content.Context;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.welvavan.widget.webview.WebViewCompat;

/**
 * Pull-to-refresh around the app's web view: pulling down while the page is at its top refreshes.
 */
public class PullToRefreshX5WebView extends PullToRefreshBase<WebViewCompat>
{
	public PullToRefreshX5WebView(Context context)
	{
		super(context);
	}

	public PullToRefreshX5WebView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	public Orientation getPullToRefreshScrollDirection()
	{
		return Orientation.VERTICAL;
	}

	@Override
	protected WebViewCompat createRefreshableView(Context context, AttributeSet attrs)
	{
		return new WebViewCompat(context);
	}

	@Override
	protected boolean isReadyForPullStart()
	{
		return getRefreshableView().getWebScrollY() == 0;
	}

	@Override
	protected boolean isReadyForPullEnd()
	{
		WebViewCompat web = getRefreshableView();
		return web.getWebScrollY() + web.getHeight() >= Math.floor(web.getContentHeight() * web.getScale()) - 1;
	}
}
