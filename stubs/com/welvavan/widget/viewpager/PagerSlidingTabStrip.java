// Stand-in for the renamed copy of a sliding tab strip library (tabs for a ViewPager): one text tab
// per page title in a horizontal scroller, an indicator under the current tab that follows the
// pager's scrolling, an underline, dividers, and the app's style options. It themes itself.
package com.welvavan.widget.viewpager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briveno.R;
import com.skin.theme.ThemeAware;
import com.skin.theme.ThemeDelegate;
import com.skin.theme.ThemeUtils;

public class PagerSlidingTabStrip extends HorizontalScrollView implements ThemeAware
{
	private final LinearLayout tabsContainer;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final PageListener pageListener = new PageListener();
	private ViewPager pager;
	private ViewPager.OnPageChangeListener delegateListener;
	private OnTabClickListener tabClickListener;
	private OnTabSelectedListener tabSelectedListener;
	private IndicatorPaddingProvider paddingProvider;
	private int currentPosition;
	private float currentOffset;
	private int selectedPosition;
	private int textColor;
	private int selectedTextColor;
	private boolean selectedColorSet;
	private int textSize;
	private int selectedTextSize;
	private boolean allCaps = true;
	private boolean textBold;
	private boolean selectedTextBold;
	private boolean highlightSelected;
	private boolean textCentered = true;
	private boolean shouldExpand;
	private boolean smoothScroll = true;
	private int indicatorColor = 0xFF19D469;
	private int indicatorHeight;
	private int indicatorWidth;
	private boolean indicatorFitText;
	private int indicatorPadding;
	private int indicatorOffset;
	private float indicatorRadius;
	private boolean roundIndicator;
	private boolean indicatorVisible = true;
	private int underlineColor;
	private int underlineHeight;
	private boolean showUnderline = true;
	private int dividerColor;
	private int dividerWidth;
	private int dividerPadding;
	private int tabPadding;
	private int tabSpacing;
	private int tabMinWidth;
	private int tabBackgroundColor;
	private boolean tabBackgroundSet;
	private int tabGravity;
	private int roundRectPaddingH;
	private int roundRectPaddingV;
	private int roundRectRadius;
	private Paint roundRectPaint;

	public PagerSlidingTabStrip(Context context)
	{
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setFillViewport(true);
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);
		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		float density = getResources().getDisplayMetrics().density;
		indicatorHeight = (int) (3 * density);
		underlineHeight = (int) (1 * density);
		dividerPadding = (int) (12 * density);
		tabPadding = (int) (12 * density);
		textSize = (int) (14 * density);
		readThemeColors();
		dividerColor = underlineColor;
	}

	private void readThemeColors()
	{
		textColor = ThemeUtils.getColor(getContext(), R.attr.textColorSecondaryNew);
		underlineColor = ThemeUtils.getColor(getContext(), R.attr.splitColorDimNew);
	}

	@Override
	public ThemeDelegate.ThemeBuilder buildTheme(ThemeDelegate.ThemeBuilder builder)
	{
		return builder;
	}

	@Override
	public void onThemeChanged()
	{
		refreshTheme();
	}

	/** Takes the tab text and underline colours of the current day/night theme and redraws. */
	public void refreshTheme()
	{
		readThemeColors();
		updateTabStyles();
	}

	public void setViewPager(ViewPager pager)
	{
		this.pager = pager;
		if (pager.getAdapter() == null) {
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}
		pager.removeOnPageChangeListener(pageListener);
		pager.addOnPageChangeListener(pageListener);
		currentPosition = selectedPosition = pager.getCurrentItem();
		notifyDataSetChanged();
	}

	/** Rebuilds the tabs from the pager adapter's page titles. */
	public void notifyDataSetChanged()
	{
		tabsContainer.removeAllViews();
		int count = pager.getAdapter().getCount();
		for (int i = 0; i < count; i++) {
			CharSequence title = pager.getAdapter().getPageTitle(i);
			addTab(i, title == null ? "" : title.toString());
		}
		updateTabStyles();
	}

	private void addTab(final int position, String title)
	{
		TextView tab = new TextView(getContext());
		tab.setText(title);
		tab.setSingleLine();
		tab.setFocusable(true);
		tab.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (tabClickListener != null) {
					tabClickListener.onTabClick(position);
				}
				if (pager != null) {
					pager.setCurrentItem(position, smoothScroll);
				}
			}
		});
		tabsContainer.addView(tab);
	}

	/** Applies the text, padding, size and background options to every tab. */
	public void updateTabStyles()
	{
		tabsContainer.setGravity(tabGravity == 1 ? Gravity.CENTER_HORIZONTAL : Gravity.START);
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			TextView tab = (TextView) tabsContainer.getChildAt(i);
			LinearLayout.LayoutParams lp = shouldExpand
					? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
					: new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			lp.leftMargin = i > 0 ? tabSpacing : 0;
			tab.setLayoutParams(lp);
			tab.setPadding(tabPadding, 0, tabPadding, 0);
			tab.setGravity(textCentered ? Gravity.CENTER : Gravity.START | Gravity.CENTER_VERTICAL);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, i == selectedPosition && selectedTextSize > 0 ? selectedTextSize : textSize);
			tab.setAllCaps(allCaps);
			boolean selected = i == selectedPosition;
			tab.setTypeface(Typeface.DEFAULT, textBold || (selected && selectedTextBold) ? Typeface.BOLD : Typeface.NORMAL);
			// Tabs that keep their own width widen the minimum by their text: it is the room beside it.
			tab.setMinWidth(shouldExpand ? tabMinWidth
					: tabMinWidth + (int) tab.getPaint().measureText(tab.getText().toString()));
			tab.setTextColor(!selected ? textColor : selectedColorSet ? selectedTextColor
					: highlightSelected ? indicatorColor : textColor);
			tab.setSelected(selected);
			if (tabBackgroundSet) {
				tab.setBackgroundColor(tabBackgroundColor);
			}
		}
		invalidate();
	}

	/** The tab view of a page, null past the last. */
	protected TextView getTab(int position)
	{
		return (TextView) tabsContainer.getChildAt(position);
	}

	public void setTabTitle(int position, String title)
	{
		if (position >= 0 && position < tabsContainer.getChildCount()) {
			((TextView) tabsContainer.getChildAt(position)).setText(title);
		}
	}

	public void setSelectedTabIndex(int index)
	{
		if (pager != null) {
			pager.setCurrentItem(index, false);
		} else {
			currentPosition = selectedPosition = index;
		}
	}

	private void scrollToChild(int position, int offset)
	{
		View tab = tabsContainer.getChildAt(position);
		if (tab != null) {
			scrollTo(tab.getLeft() + offset - (getWidth() - tab.getWidth()) / 2, 0);
		}
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		if (isInEditMode() || tabsContainer.getChildCount() == 0) {
			return;
		}
		int height = getHeight();
		if (showUnderline && underlineHeight > 0) {
			paint.setColor(underlineColor);
			canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, paint);
		}
		if (dividerWidth > 0) {
			paint.setColor(dividerColor);
			for (int i = 0; i < tabsContainer.getChildCount() - 1; i++) {
				View tab = tabsContainer.getChildAt(i);
				canvas.drawRect(tab.getRight(), dividerPadding, tab.getRight() + dividerWidth, height - dividerPadding, paint);
			}
		}
		RectF current = tabRect(currentPosition);
		View next = tabsContainer.getChildAt(currentPosition + 1);
		if (currentOffset > 0f && next != null) {
			RectF nextRect = tabRect(currentPosition + 1);
			current.left += (nextRect.left - current.left) * currentOffset;
			current.right += (nextRect.right - current.right) * currentOffset;
		}
		if (roundRectPaint != null) {
			RectF r = tabRect(selectedPosition);
			TextView tab = (TextView) tabsContainer.getChildAt(selectedPosition);
			if (tab != null) {
				float textTop = (height - tab.getTextSize()) / 2;
				canvas.drawRoundRect(r.left - roundRectPaddingH, textTop - roundRectPaddingV, r.right + roundRectPaddingH,
						height - textTop + roundRectPaddingV, roundRectRadius, roundRectRadius, roundRectPaint);
			}
		}
		if (indicatorVisible && indicatorHeight > 0) {
			paint.setColor(indicatorColor);
			float bottom = height - indicatorOffset;
			float radius = roundIndicator ? indicatorHeight / 2f : indicatorRadius;
			canvas.drawRoundRect(current.left, bottom - indicatorHeight, current.right, bottom, radius, radius, paint);
		}
	}

	/** Where the indicator goes under a tab: the tab less its padding, the text, or a fixed width. */
	private RectF tabRect(int position)
	{
		TextView tab = (TextView) tabsContainer.getChildAt(position);
		if (tab == null) {
			return new RectF();
		}
		float left = tab.getLeft();
		float right = tab.getRight();
		if (indicatorFitText || indicatorWidth > 0 || roundRectPaint != null) {
			float width = indicatorWidth > 0 && !indicatorFitText && roundRectPaint == null ? indicatorWidth
					: tab.getPaint().measureText(tab.getText().toString());
			float center = (left + right) / 2;
			left = center - width / 2;
			right = center + width / 2;
		}
		int padding = paddingProvider != null ? paddingProvider.getIndicatorPadding() : indicatorPadding;
		return new RectF(left + padding, 0, right - padding, 0);
	}

	private class PageListener implements ViewPager.OnPageChangeListener
	{
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
		{
			currentPosition = position;
			currentOffset = positionOffset;
			View tab = tabsContainer.getChildAt(position);
			scrollToChild(position, tab == null ? 0 : (int) (positionOffset * tab.getWidth()));
			invalidate();
			if (delegateListener != null) {
				delegateListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state)
		{
			if (state == ViewPager.SCROLL_STATE_IDLE && pager != null) {
				scrollToChild(pager.getCurrentItem(), 0);
			}
			if (delegateListener != null) {
				delegateListener.onPageScrollStateChanged(state);
			}
		}

		@Override
		public void onPageSelected(int position)
		{
			selectedPosition = position;
			updateTabStyles();
			if (tabSelectedListener != null) {
				tabSelectedListener.onTabSelected(position);
			}
			if (delegateListener != null) {
				delegateListener.onPageSelected(position);
			}
		}
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener)
	{
		delegateListener = listener;
	}

	public void setOnTabClickListener(OnTabClickListener listener)
	{
		tabClickListener = listener;
	}

	public void setOnTabSelectedListener(OnTabSelectedListener listener)
	{
		tabSelectedListener = listener;
	}

	public void setIndicatorPaddingProvider(IndicatorPaddingProvider provider)
	{
		paddingProvider = provider;
		invalidate();
	}

	public void setTextColor(int color)
	{
		textColor = color;
		updateTabStyles();
	}

	public void setTextColorResource(int resId)
	{
		setTextColor(getResources().getColor(resId));
	}

	public void setSelectedTextColor(int color)
	{
		selectedTextColor = color;
		selectedColorSet = true;
		updateTabStyles();
	}

	public void setSelectedTextColorResource(int resId)
	{
		setSelectedTextColor(getResources().getColor(resId));
	}

	/** Text size in pixels. */
	public void setTextSize(int px)
	{
		textSize = px;
		updateTabStyles();
	}

	/** Text size in pixels of the current tab. */
	public void setSelectedTextSize(int px)
	{
		selectedTextSize = px;
		updateTabStyles();
	}

	public void setAllCaps(boolean allCaps)
	{
		this.allCaps = allCaps;
		updateTabStyles();
	}

	public void setTextBold(boolean bold)
	{
		textBold = bold;
		updateTabStyles();
	}

	public void setSelectedTextBold(boolean bold)
	{
		selectedTextBold = bold;
		updateTabStyles();
	}

	/** Without a selected text colour, the current tab's text takes the indicator colour. */
	public void setHighlightSelectedTab(boolean highlight)
	{
		highlightSelected = highlight;
		updateTabStyles();
	}

	public void setTextCentered(boolean centered)
	{
		textCentered = centered;
		updateTabStyles();
	}

	/** Tabs share the whole width equally instead of taking their text's width. */
	public void setShouldExpand(boolean expand)
	{
		shouldExpand = expand;
		updateTabStyles();
	}

	/** Tabs keep their own width and scroll when wider than the strip. */
	public void setAllowOverflow(boolean allow)
	{
		setShouldExpand(!allow);
	}

	/** 1: tabs narrower than the strip are centred in it. */
	public void setTabGravity(int gravity)
	{
		tabGravity = gravity;
		updateTabStyles();
	}

	/** Whether a tap on a tab scrolls the pager to its page smoothly. */
	public void setSmoothScroll(boolean smooth)
	{
		smoothScroll = smooth;
	}

	public void setIndicatorColor(int color)
	{
		indicatorColor = color;
		updateTabStyles();
	}

	public void setIndicatorColorResource(int resId)
	{
		setIndicatorColor(getResources().getColor(resId));
	}

	public void setIndicatorHeight(int px)
	{
		indicatorHeight = px;
		invalidate();
	}

	/** A fixed indicator width, centred under the tab. */
	public void setIndicatorWidth(int px)
	{
		indicatorWidth = px;
		invalidate();
	}

	/** The indicator as wide as the tab's text. */
	public void setIndicatorFitText(boolean fit)
	{
		indicatorFitText = fit;
		invalidate();
	}

	/** Inset of the indicator from each side of its tab. */
	public void setIndicatorPadding(int px)
	{
		indicatorPadding = px;
		invalidate();
	}

	/** Lifts the indicator this far above the strip's bottom. */
	public void setIndicatorOffset(int px)
	{
		indicatorOffset = px;
		invalidate();
	}

	public void setIndicatorRadius(int px)
	{
		indicatorRadius = px;
		invalidate();
	}

	/** Fully round ends for the indicator. */
	public void setRoundIndicator(boolean round)
	{
		roundIndicator = round;
		invalidate();
	}

	public void setIndicatorVisible(boolean visible)
	{
		indicatorVisible = visible;
		invalidate();
	}

	public void setUnderlineColor(int color)
	{
		underlineColor = color;
		invalidate();
	}

	public void setUnderlineColorResource(int resId)
	{
		setUnderlineColor(getResources().getColor(resId));
	}

	public void setUnderlineHeight(int px)
	{
		underlineHeight = px;
		invalidate();
	}

	public void setShowUnderline(boolean show)
	{
		showUnderline = show;
		invalidate();
	}

	public void setDividerColor(int color)
	{
		dividerColor = color;
		invalidate();
	}

	public void setDividerWidth(int px)
	{
		dividerWidth = px;
		invalidate();
	}

	/** Space above and below the dividers between tabs. */
	public void setDividerPadding(int px)
	{
		dividerPadding = px;
		invalidate();
	}

	/** Left and right padding of each tab. */
	public void setTabPadding(int px)
	{
		tabPadding = px;
		updateTabStyles();
	}

	public void setTabSpacing(int px)
	{
		tabSpacing = px;
		updateTabStyles();
	}

	/** The tabs' minimum width; where they keep their own width, the room beside each one's text. */
	public void setTabMinWidth(int px)
	{
		tabMinWidth = px;
		updateTabStyles();
	}

	public void setTabBackground(int color)
	{
		tabBackgroundColor = color;
		tabBackgroundSet = true;
		updateTabStyles();
	}

	/** Outlines the current tab's text with a round rectangle drawn with the paint. */
	public void setTabRoundRect(int paddingHorizontal, int paddingVertical, int radius, Paint paint)
	{
		roundRectPaddingH = paddingHorizontal;
		roundRectPaddingV = paddingVertical;
		roundRectRadius = radius;
		roundRectPaint = paint;
		invalidate();
	}

	public interface OnTabClickListener
	{
		void onTabClick(int position);
	}

	public interface OnTabSelectedListener
	{
		void onTabSelected(int position);
	}

	public interface IndicatorPaddingProvider
	{
		int getIndicatorPadding();
	}
}
