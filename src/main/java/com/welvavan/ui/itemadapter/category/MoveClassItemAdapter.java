/*
 * Renders a list of TopicCategory entries in which each row is either a section tag header or a
 * category entry, and opens a category only after a server-side access check. getView picks the
 * row form from the item's type. When the adapter is clickable, taps on a category row go through
 * checkAuthAndOpen, which queries the category limit endpoint and then shows login, a limit page,
 * or the category itself through openCategory. applySkin gives theme colours to the same view ids
 * that the row binders show and hide.
 */
package com.welvavan.ui.itemadapter.category;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.skin.theme.setter.ListViewSkinSetter;
import com.skin.theme.GameItemListener;
import com.welvavan.ActivityLauncher;
import com.welvavan.res.R;
import com.welvavan.data.category.TopicCategory;
import com.welvavan.framework.base.datasource.DataSource;
import com.welvavan.framework.base.datasource.DataSourceSubscriber;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.utils.AndroidVersion;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.http.CommonParams;
import com.welvavan.http.JsonRequestSource;
import com.welvavan.http.RequestFactory;
import com.welvavan.http.request.HttpRequest;
import com.welvavan.image.core.common.executors.DataExecutors;
import com.welvavan.module.ApiEndpoints;
import com.welvavan.ui.authentication.authlimitpage.bean.AuthenticationPlateLimitInfo;
import com.welvavan.utils.ToastUtil;

import java.util.ArrayList;

/**
 * 切换分区界面列表项
 */
public class MoveClassItemAdapter extends ArrayAdapter<Object> implements GameItemListener {

	/**
	 * Kept so that click callbacks, which run after construction, can launch screens and convert
	 * dip values.
	 */
	private Context ctx;
	private boolean clickable = true;
	/**
	 * Value of TopicCategory.type that marks a tag header row; any other value is bound as a
	 * category row.
	 */
	private final static int TYPE_TAG = 1;

	public MoveClassItemAdapter(Context context, ArrayList<Object> list, boolean clickable) {
		// The base adapter inflates listitem_moveclass, reuses convertView and writes the item's
		// toString into R.id.title; bindClassView overwrites that title for category rows.
		super(context, R.layout.listitem_moveclass, R.id.title, list);
		ctx = context;
		this.clickable = clickable;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		// Every item must be a TopicCategory despite the Object element type, or this cast throws.
		final TopicCategory data = (TopicCategory) getItem(position);

		// Both binders set the visibility of all four sections, so a recycled row never keeps the
		// other form's layout.
		if (TYPE_TAG == data.type) {
			bindTagView(v, data);
		} else {
			bindClassView(v, data);
		}
		
		return v;
	}
	
	private void bindTagView(View v, TopicCategory data) {
		v.findViewById(R.id.rly_tag).setVisibility(View.VISIBLE);
		v.findViewById(R.id.split_class_tag).setVisibility(View.VISIBLE);
		v.findViewById(R.id.rly_class).setVisibility(View.GONE);
		v.findViewById(R.id.split_class).setVisibility(View.GONE);
		
		TextView tagName = (TextView) v.findViewById(R.id.tag_title);
		tagName.setText(data.title);
	}

	private void bindClassView(View v, final TopicCategory data) {
		// Rows with categoryID 0, or whose getType() returns 3, have every section hidden, so they
		// stay in the list but show nothing.
		if (0 == data.categoryID || 3 == data.getType()) {
			v.findViewById(R.id.rly_tag).setVisibility(View.GONE);
			v.findViewById(R.id.split_class_tag).setVisibility(View.GONE);
			v.findViewById(R.id.rly_class).setVisibility(View.GONE);
			v.findViewById(R.id.split_class).setVisibility(View.GONE);
			return;
		}
		// 子类
		v.findViewById(R.id.rly_tag).setVisibility(View.GONE);
		v.findViewById(R.id.split_class_tag).setVisibility(View.GONE);
		v.findViewById(R.id.rly_class).setVisibility(View.VISIBLE);
		v.findViewById(R.id.split_class).setVisibility(View.VISIBLE);

		TextView categoryName = (TextView) v.findViewById(R.id.title);
		categoryName.setText(data.title);

		TextView categoryDesc = (TextView) v.findViewById(R.id.description);
		categoryDesc.setText(data.description);

		PaintView icon = (PaintView) v.findViewById(R.id.icon);
		// The corner radius is 6dp converted to pixels for the current display density.
		ActivityLauncher.loadImageRounded(icon, data.icon, ActivityLauncher.dipToPx(ctx, 6));

		ImageView iv_tu = (ImageView) v.findViewById(R.id.iv_tu);
		if (data.isGood == 1) {
			iv_tu.setVisibility(View.VISIBLE);
		} else {
			iv_tu.setVisibility(View.GONE);
		}

		// Only a clickable adapter hides the info button and attaches the tap handler; otherwise
		// the row's button visibility and listener are not touched here.
		if (clickable) {
			Button btn_info = (Button) v.findViewById(R.id.btn_info);
			btn_info.setVisibility(View.GONE);

			v.findViewById(R.id.rly_class).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					checkAuthAndOpen(data);
				}
			});
		}
	}

    /**
     * 鉴权检测，如果没有权限，跳转鉴权页面，有权限直接进入社区
     */
    private void checkAuthAndOpen(final TopicCategory data) {
        String url = ApiEndpoints.categoryLimitConfigUrl;
        // Sends cat_id as the decimal categoryID together with the common parameters, and the
        // result is delivered on the DataExecutors executor.
        HttpRequest request = CommonParams.buildCommonParams().addParam("cat_id", Long.toString(data.categoryID)).setUrl(url).build();
        JsonRequestSource<AuthenticationPlateLimitInfo> jsonRequest = RequestFactory.newJsonRequest(request, AuthenticationPlateLimitInfo.class);
        jsonRequest.subscribe(new DataSourceSubscriber<AuthenticationPlateLimitInfo>() {

            @Override
            protected void onNewResult(DataSource<AuthenticationPlateLimitInfo> dataSource) {
                AuthenticationPlateLimitInfo authInfo = dataSource.getResult();
                // Login takes priority over the limit page, and the category opens only when the
                // response succeeded and neither flag is set.
                if (authInfo != null && authInfo.isSucc()) {
                    if (authInfo.isNeedJumpLogin()) {
                        ActivityLauncher.openLoginGate(ctx);
                    } else if (authInfo.isNeedOpenLimitPage()) {
                        ActivityLauncher.openAuthenticationLimitTip(ctx, authInfo);
                    } else {
                        //放行
                        openCategory(data);
                    }
                } else {
                    // Default message for a missing result or a reported failure; a non-empty msg
                    // from the server replaces it.
                    String msg = "网络错误，跳转失败";
                    if (authInfo != null && StringUtils.isNotEmpty(authInfo.msg)) {
                        msg = authInfo.msg;
                    }
                    ToastUtil.showShortToast(msg);
                }
            }

            @Override
            protected void onFailure(DataSource<AuthenticationPlateLimitInfo> dataSource) {
                ToastUtil.showShortToast("网络错误，跳转失败");
            }
        }, DataExecutors.getExecutor());
    }

	private void openCategory(TopicCategory data) {
		// More than one tag on API 16 or later opens the software category screen, so two tags on
		// API 16 go there; one tag, or an older API, falls back to the topic list drawer.
		if (StringUtils.size(data.tags) > 1 && AndroidVersion.isAtLeastApi16()) {
			ActivityLauncher.openSoftwareCategory(ctx, data.categoryID);
		} else {
			ActivityLauncher.openTopicListDrawer(ctx, data.categoryID);
		}
	}


	@Override
	public void applySkin(ListViewSkinSetter setter) {
		// Maps row view ids to theme attributes: the tag section and both dividers get dim or
		// normal background colours, the texts get primary or secondary colours, and the two
		// images follow the theme brightness value.
		setter.backgroundColor(R.id.rly_tag, R.attr.backgroundDim).textColor(R.id.title,
				android.R.attr.textColorPrimary).textColor(R.id.tag_title, android.R.attr.textColorSecondary).textColor(
				R.id.description, android.R.attr.textColorSecondary).brightness(R.id.icon,
				R.attr.valBrightness).brightness(R.id.iv_tu, R.attr.valBrightness)
				.backgroundColor(R.id.split_class_tag, R.attr.splitColorDim).backgroundColor(
						R.id.split_class, R.attr.splitColor);
	}
}
