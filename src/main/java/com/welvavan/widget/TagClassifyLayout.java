/*
 * Shows a row of tag radio buttons plus an optional "show all" row, inflated from
 * include_classify. populateTags adds one RadioButton per tag and uses the tag id as the button's
 * view id, so the group's checked-id callback reports tag ids directly. The "show all" row starts
 * an activity of the class given to setShowAllTarget, which must be set before populateTags is
 * called with showAll true. applyTagStyles restyles the buttons and has an effect only after
 * population.
 */
package com.welvavan.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.skin.theme.ThemeUtils;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.res.R;

import java.util.ArrayList;

/**
 * 分类标签控件
 * 包括可点击的分类按钮和“显示全部”按钮
 */
public class TagClassifyLayout extends LinearLayout {

	public interface OnTagSelectedListener {
		/**
		 * 当选择tag
		 *
		 * @param tagId 所选择tag的 id
		 */
		void onTagSelected(long tagId);
	}

	private Button headerButton = null;
	private RelativeLayout showAllLayout = null;
	private RadioGroup tagRadioGroup;
	private Class showAllTarget = null;
	private Context ctx;
	/**
	 * Set by the first populateTags call, even when no buttons result.
	 */
	private boolean initialized = false;

	private OnTagSelectedListener onTagSelectedListener;

	public TagClassifyLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TagClassifyLayout(Context context) {
		this(context, null);
	}

	/**
	 * 初始化
	 */
	private void init(Context context) {
		ctx = context;
		LayoutInflater.from(context).inflate(R.layout.include_classify, this);
	}

	/**
	 * 设置“显示全部”按钮的跳转目标
	 *
	 * @param cls 跳转目标
	 */
	public void setShowAllTarget(Class cls) {
		showAllTarget = cls;
	}

	/**
	 * 获取是否已经显示
	 *
	 * @return 是否已经显示
	 */
	public boolean isInitialized() {
		return initialized;
	}

	/**
	 * 设置标签显示
	 *
	 * @param titles 标签名
	 * @param tags   标签ID
	 */
	public void setTags(ArrayList<String> titles, ArrayList<Long> tags) {
		// Never shows the "show all" row.
		populateTags(titles, tags, false);
	}

	/**
	 * 根据输入标签，显示分类按钮
	 *
	 * @param titles  标签名
	 * @param tags    标签ID
	 * @param showAll 是否显示“显示全部”
	 */
	public void populateTags(ArrayList<String> titles, ArrayList<Long> tags, boolean showAll) {
		initialized = true;
		tagRadioGroup = (RadioGroup) findViewById(R.id.cat_radios);
		LayoutInflater inflater = LayoutInflater.from(getContext());
		// Bounded by the shorter list: 5 titles with 3 ids give 3 buttons. Buttons are appended to
		// whatever the group already holds.
		for (int i = 0; i < tags.size() && i < titles.size(); i++) {
			// Inflated without a parent, so addView gives the button the group's default layout
			// params.
			RadioButton btn = (RadioButton) inflater.inflate(R.layout.view_board_tag_radio, null);
			// The id is narrowed to int, and onTagSelected receives that narrowed value widened
			// back to long: 4294967297L arrives as 1.
			btn.setId(tags.get(i).intValue());
			btn.setText(titles.get(i));

			tagRadioGroup.addView(btn);

			// Checked before the change listener is installed below, so the initial selection does
			// not trigger onTagSelected.
			if (i == 0) {
				btn.setChecked(true);
			}
		}
		tagRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (onTagSelectedListener != null) {
					onTagSelectedListener.onTagSelected(checkedId);
				}
			}
		});
		// Requires both the flag and a target; the activity is started from the constructor's
		// context with a bare explicit intent.
		if (showAll && showAllTarget != null) {
			showAllLayout = (RelativeLayout) findViewById(R.id.ly_show_all);
			showAllLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent in = new Intent();
					in.setClass(ctx, showAllTarget);
					ctx.startActivity(in);
				}
			});
			showAllLayout.setVisibility(VISIBLE);
		}
	}

	public OnTagSelectedListener getOnTagSelectedListener() {
		return onTagSelectedListener;
	}

	/**
	 * 设置标签选择回调
	 * @param onTagSelected 标签选择回调接口
	 */
	public void setOnTagSelectedListener(OnTagSelectedListener onTagSelected) {
		this.onTagSelectedListener = onTagSelected;
	}

	/**
	 * 应用标签样式皮肤
	 */
	public void applyTagStyles() {
		// Does nothing before populateTags or when there are no buttons.
		if (tagRadioGroup == null || tagRadioGroup.getChildCount() <= 0) {
			return;
		}

		final int paddingVer = DensityUtils.dipToPx(getContext(), 8);
		final int paddingHor = DensityUtils.dipToPx(getContext(), 16);
		// Padding (16dp horizontal, 8dp vertical, converted to pixels) is set after the
		// background, because setting a background resource can replace the view's padding.
		for (int i = 0; i < tagRadioGroup.getChildCount(); i++) {
			RadioButton button = (RadioButton) tagRadioGroup.getChildAt(i);
			button.setBackgroundResource(ThemeUtils.getResourceIdFromAttr(getContext(), R.attr.backgroundTopicTag));
			button.setTextColor(ThemeUtils.getColorStateList(getContext(), R.attr.textColorTopicTag));
			button.setPadding(paddingHor, paddingVer, paddingHor, paddingVer);
		}
	}
}
