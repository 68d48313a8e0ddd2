/*
 * Inflates a title layout, fills its avatar and lets callers show or hide a ranking number. The
 * avatar is chosen once in the constructor: a logged-in user gets a circular, bordered network
 * avatar with a day or night placeholder, and anyone else gets an app icon. setRanking flips a
 * ViewSwitcher between its two children. buildTheme binds the avatar and two layout views to the
 * brightness attribute so the theme can adjust them.
 */
package com.welvavan.ui.bbs;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.skin.theme.ThemeAware;
import com.skin.theme.ThemeUtils;
import com.skin.theme.ThemeDelegate.ThemeBuilder;
import com.welvavan.ActivityLauncher;
import com.welvavan.resource.R;
import com.welvavan.data.UserManager;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.utils.UriUtils;

public class DarenRankingTitle extends LinearLayout implements ThemeAware {
	private TextView rankingView;
	private PaintView avatarView;
	private ViewSwitcher rankingSwitcher;

	public DarenRankingTitle(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.view_daren_title, this);

		rankingView = (TextView) findViewById(R.id.tv_ranking);

		avatarView = (PaintView) findViewById(R.id.iv_daren_avatar);
		// Login state is read only here, so a login or logout after construction does not change
		// the avatar.
		if (UserManager.getInstance().isLogin()) {
			avatarView.setUri(UriUtils.parseUrl(UserManager.getInstance().getAvatar()))
					.setPlaceHolderResId(ThemeUtils.isDayMode() ? R.drawable.place_holder_normal :
							R.drawable.place_holder_night_normal)
					.setCircle()
                    .setBorder(getResources().getColor(R.color.DarenBackground), 2.0F)
					.loadImage();
		} else {
			// The icon depends on ActivityLauncher.isGameToolsApp.
			if (ActivityLauncher.isGameToolsApp())
				avatarView.setImageResource(R.drawable.tool_app_icon);
			else
				avatarView.setImageResource(R.drawable.floor_app_icon);
		}

		rankingSwitcher = (ViewSwitcher) findViewById(R.id.switcher);
	}

	/**
	 * Any value of 0 or below shows child 0 and leaves rankingView's old text in place. For
	 * example, 5 shows child 1 with the text "5".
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
		// The avatar is bound by reference and the other two views by id, all to the same
		// brightness attribute.
		builder.bindView(avatarView, R.attr.valBrightness)
				.bindViewById(R.id.iv_title_background, R.attr.valBrightness)
				.bindViewById(R.id.iv_daren_ranking, R.attr.valBrightness);
		return builder;
	}

	@Override
	public void onThemeChanged() {
	}
}
