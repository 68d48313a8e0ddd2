/*
 * Maps a user's role, gender and level to the colours, icons and visibility used to show that user
 * in the UI. Nick colour comes first from the user's own day or night colour string and falls back
 * to a role-based colour. Gender icons are loaded once into a shared static cache and reused by
 * every later call. Several public methods just forward to the private or lower-level ones, so the
 * role and gender rules live in one place each.
 */
package com.welvavan.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.welvavan.data.UserBaseInfo;
import com.welvavan.res.R;
import com.skin.theme.ThemeUtils;

import java.util.List;

public class UserDisplayHelper {

	/**
	 * Cache of the two gender icons, index 0 for gender 1 and index 1 for all others. It is filled
	 * on the first getGenderIcon call and shared across all contexts after that.
	 */
	private static Drawable[] genderDrawables = new Drawable[]{null,null};

	public static boolean containsUser(long userId, List<UserBaseInfo> users) {
		// Users are matched by id only, and the first match ends the scan.
		for (UserBaseInfo u : users) {
			if (userId == u.getUserID()) {
				return true;
			}
		}
		return false;
	}

	public static int getNickColor(Context context, UserBaseInfo user) {
		int color;
		try {
			// The string is chosen by the current theme mode. If it cannot be parsed as a colour,
			// the role and gender colour is used instead.
			color = Color.parseColor(ThemeUtils.isDayMode() ? user.nickColor : user.nightNickColor);
		} catch (Exception e) {
			color = getRoleNickColor(context, user.getRole(), user.getGender());
		}
		return color;
	}

	/**
	 * The nick colour of a role (0 plain, 1 admin red, 2 pink or blue by gender, 3 blue V).
	 */
	public static int getNickColor(Context context, int role, int gender) {
		return getRoleNickColor(context, role, gender);
	}

	public static Drawable getGenderDrawable(Context context, int gender) {
		return getGenderIcon(context, gender);
	}

	public static int getGenderColor(Context context, int gender) {
		return getGenderTextColor(context, gender);
	}

	public static int getLevelHuluResource(int level) {
		return getLevelIconRes(level);
	}

	private static int getRoleNickColor(Context context, int role, int gender) {
		// Resource ids are chosen first and only resolved to a colour at the end. A role outside 0
		// to 3 keeps the theme's primary text colour.
		int color = ThemeUtils.getAttrResourceId(context, android.R.attr.textColorPrimary);
		switch (role) {
			case 0:
				color = ThemeUtils.getAttrResourceId(context, android.R.attr.textColorPrimary);
				break;
			case 1:
				color = R.color.red_text_color;
				break;
			case 2:
				// In role 2, gender 1 gets pink and every other gender value gets blue.
				if (gender == 1) {
					color = R.color.pink_text_color;
				} else {
					color = R.color.blue_text_color;
				}
				break;
			case 3:
				color = R.color.user_role_lan_v;
				break;
		}
		return context.getResources().getColor(color);
	}

	public static void setRoleBadge(ImageView v, int role) {
		switch (role) {
			case 0:
				v.setVisibility(View.GONE);
				break;
			case 1:
				// Only role 1 shows a badge. Roles 0, 2 and 3 hide the view, and any other role
				// leaves its current visibility and image untouched.
				v.setImageResource(R.drawable.ic_role_admin);
				v.setVisibility(View.VISIBLE);
				break;
			case 2:
				v.setVisibility(View.GONE);
				break;
			case 3:
				v.setVisibility(View.GONE);
				break;
		}
	}

	public static void setRoleIconByUser(Context context, ImageView v, UserBaseInfo user) {
		setRoleIcon(context, v, user.getRole());
	}

	public static void setRoleIcon(Context context, ImageView v, int role) {
		switch (role) {
			case 0:
				v.setVisibility(View.GONE);
				break;
			case 1:
				// The VIP drawable is read from the current theme attribute, so it follows the
				// active skin. As in setRoleBadge, an unknown role changes nothing.
				v.setImageDrawable(ThemeUtils.getAttrDrawable(context, R.attr.drawableRoleVip));
				v.setVisibility(View.VISIBLE);
				break;
			case 2:
				v.setVisibility(View.GONE);
				break;
			case 3:
				v.setVisibility(View.GONE);
				break;
		}
	}

	public static Drawable getGenderIcon(Context context, int sexid) {
		// Both icons are loaded together, so checking slot 0 is enough to know that slot 1 is
		// filled too. Bounds are set to each icon's minimum size so the cached drawables can be
		// drawn without callers sizing them.
		if (genderDrawables[0] == null) {
			genderDrawables[0] = context.getResources().getDrawable(R.drawable.g_icon_girl);
			genderDrawables[0].setBounds(0, 0, genderDrawables[0].getMinimumWidth(), genderDrawables[0].getMinimumHeight());
			genderDrawables[1] = context.getResources().getDrawable(R.drawable.g_icon_boy);
			genderDrawables[1].setBounds(0, 0, genderDrawables[1].getMinimumWidth(), genderDrawables[1].getMinimumHeight());
		}
        return sexid == 1 ? genderDrawables[0] : genderDrawables[1];
	}

    public static int getLevelIconRes(int level) {
        // Levels 1 to 15 map to their own icon. Anything else, including 0, negative values and
        // values above 15, falls to the level-15 icon.
        int resid = R.drawable.hulu01;
        switch (level) {
            case 1:
                resid = R.drawable.hulu01;
                break;
            case 2:
                resid = R.drawable.hulu02;
                break;
            case 3:
                resid = R.drawable.hulu03;
                break;
            case 4:
                resid = R.drawable.hulu04;
                break;
            case 5:
                resid = R.drawable.hulu05;
                break;
            case 6:
                resid = R.drawable.hulu06;
                break;
            case 7:
                resid = R.drawable.hulu07;
                break;
            case 8:
                resid = R.drawable.hulu08;
                break;
            case 9:
                resid = R.drawable.hulu09;
                break;
            case 10:
                resid = R.drawable.hulu10;
                break;
            case 11:
                resid = R.drawable.hulu11;
                break;
            case 12:
                resid = R.drawable.hulu12;
                break;
            case 13:
                resid = R.drawable.hulu13;
                break;
            case 14:
                resid = R.drawable.hulu14;
                break;
            case 15:
                resid = R.drawable.hulu15;
                break;
            default:
                resid = R.drawable.hulu15;
                break;
        }
        return resid;
    }

    public static Drawable getGenderAvatar(Context context, int genderId) {
        // Both drawables are loaded on every call, and gender 1 picks the female one.
        // getGenderBackground below follows the same rule.
        Drawable female = context.getResources().getDrawable(R.drawable.user_female);
        Drawable male = context.getResources().getDrawable(R.drawable.user_male);
        Drawable targetDrawable = (genderId == 1) ? female : male;
        return targetDrawable;
    }

    public static int getGenderTextColor(Context context, int genderId) {
        // The colours come from theme attributes, so they change with the active skin. Gender 1
        // gets the female colour and any other value gets the male colour.
        int female = ThemeUtils.getColor(context, R.attr.textColorProfileFemale);
        int male = ThemeUtils.getColor(context, R.attr.textColorProfileMale);
        int target = (genderId == 1) ? female : male;
        return target;
    }

    public  static Drawable getGenderBackground(Context context, int genderId) {
        Drawable female = context.getResources().getDrawable(R.drawable.bg_gender_female);
        Drawable male = context.getResources().getDrawable(R.drawable.bg_gender_male);
        Drawable targetDrawable = (genderId == 1) ? female : male;
        return targetDrawable;
    }
}
