package com.welvavan.ui.bbs;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.theme.core.ThemeAware;
import com.theme.core.ThemeUtils;
import com.theme.core.builder.ThemeBuilder;
import com.welvavan.ActivityLauncher;
import com.welvavan.resource.AppResources;
import com.welvavan.data.UserManager;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.utils.UriUtils;

/**
 * Header strip that shows the user's avatar and a ranking number, or an alternate view when there
 * is no ranking.
 */
public class DarenRankingTitle extends LinearLayout implements ThemeAware {
	private TextView rankingView;
	private PaintView avatarView;
	private ViewSwitcher rankingSwitcher;

	public DarenRankingTitle(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(AppResources.LayoutRes2.view_daren_title, this);

		rankingView = (TextView) findViewById(AppResources.IdRes2.tv_ranking);

		avatarView = (PaintView) findViewById(AppResources.IdRes2.iv_daren_avatar);
		// The avatar is chosen once, at construction; a later login or logout does not update it.
		if (UserManager.getInstance().isLogin()) {
			avatarView.setUri(UriUtils.parseUrl(UserManager.getInstance().getAvatar()))
					.setPlaceHolderResId(ThemeUtils.isDayMode() ? AppResources.DrawableRes2.place_holder_normal :
							AppResources.DrawableRes2.place_holder_night_normal)
					.setCircle()
                    .setBorder(getResources().getColor(AppResources.ColorRes.DarenBackground), 2.0F)
					.loadImage();
		} else {
			// Signed-out users see the app icon for the running app variant instead of an avatar.
			if (ActivityLauncher.isGameToolsApp())
				avatarView.setImageResource(AppResources.DrawableRes2.tool_app_icon);
			else
				avatarView.setImageResource(AppResources.DrawableRes2.floor_app_icon);
		}

		rankingSwitcher = (ViewSwitcher) findViewById(AppResources.IdRes2.switcher);
	}

	/**
	 * Any ranking above zero shows switcher child 1 with the number. Zero or a negative value
	 * shows child 0, and the old text is left in place.
	 */
	public void setRanking(long ranking) {
		if (ranking > 0) {
			rankingSwitcher.setDisplayedChild(1);
			rankingView.setText(String.valueOf(ranking));
		} else {
			rankingSwitcher.setDisplayedChild(0);
		}
	}

	@Override
	public ThemeBuilder buildTheme(ThemeBuilder builder) {
		// Ties the theme brightness attribute to the avatar and the two views looked up by id.
		builder.bindView(avatarView, AppResources.AttrRes2.valBrightness)
				.bindViewById(AppResources.IdRes2.iv_title_background, AppResources.AttrRes2.valBrightness)
				.bindViewById(AppResources.IdRes2.iv_daren_ranking, AppResources.AttrRes2.valBrightness);
		return builder;
	}

	@Override
	public void onThemeChanged() {
	}
}
