// Stand-in for the app's day/night theme library: the static helper. It keeps the day or night mode in
// the app's preferences and reads colours, drawables and values from theme attributes.
package com.skin.theme;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.briveno.R;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.pref.PermissionResult;
import com.welvavan.utils.AppPreferences;

public class ThemeUtils
{
	public static final int DAY = 0;
	public static final int NIGHT = 1;

	/** Kinds of what an attribute sets on a view. */
	public static final int BACKGROUND = 0, TEXT_COLOR = 1, IMAGE = 2, BRIGHTNESS = 3, ATTR = 4, HINT_COLOR = 5,
			COMPOUND = 6, PROGRESS = 7;

	public static int getCurrentThemeMode()
	{
		return AppPreferences.getInstance().getThemeMode() == NIGHT ? NIGHT : DAY;
	}

	public static int getThemeMode()
	{
		return getCurrentThemeMode();
	}

	public static int getThemeId()
	{
		return getCurrentThemeMode();
	}

	public static boolean isNightMode()
	{
		return getCurrentThemeMode() == NIGHT;
	}

	public static boolean isNightTheme()
	{
		return isNightMode();
	}

	public static boolean isDarkTheme()
	{
		return isNightMode();
	}

	public static boolean isDayMode()
	{
		return !isNightMode();
	}

	public static boolean isSkinMode()
	{
		return isDayMode();
	}

	/** Saves the mode and tells the open screens (theme message 0), which switch their styles. */
	public static void setThemeMode(int mode)
	{
		AppPreferences.getInstance().setThemeMode(mode);
		EventNotifyCenter.notifyEvent(PermissionResult.class, 0, mode);
	}

	public static void toggleNightMode()
	{
		setThemeMode(isNightMode() ? DAY : NIGHT);
	}

	public static int getDialogTheme()
	{
		return isNightMode() ? R.style.HtDialog_Night : R.style.HtDialog;
	}

	public static int getDialogStyle()
	{
		return getDialogTheme();
	}

	public static int getAlertStyle()
	{
		return getDialogTheme();
	}

	public static int getMenuDialogTheme()
	{
		return getDialogTheme();
	}

	public static int getMenuDialogStyle()
	{
		return getDialogTheme();
	}

	/** The attribute's value in the theme, or null when the theme lacks it. */
	public static TypedValue resolve(Resources.Theme theme, int attr)
	{
		TypedValue value = new TypedValue();
		return theme != null && theme.resolveAttribute(attr, value, true) ? value : null;
	}

	private static boolean isColor(TypedValue value)
	{
		return value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT;
	}

	public static int getColor(Context context, int attr)
	{
		return getColor(context.getTheme(), attr);
	}

	public static int getColor(Resources.Theme theme, int attr)
	{
		TypedValue value = resolve(theme, attr);
		if (value == null) {
			return 0;
		}
		try {
			return isColor(value) || value.resourceId == 0 ? value.data : theme.getResources().getColor(value.resourceId, theme);
		} catch (Resources.NotFoundException e) {
			// The attribute points at something that is no colour, such as a drawable.
			return 0;
		}
	}

	public static int getAttrColor(Context context, int attr)
	{
		return getColor(context, attr);
	}

	public static int getThemeColor(Context context, int attr)
	{
		return getColor(context, attr);
	}

	public static int getColorFromAttr(Context context, int attr)
	{
		return getColor(context, attr);
	}

	public static int getTextColor(Context context, int attr)
	{
		return getColor(context, attr);
	}

	public static ColorStateList getColorStateList(Context context, int attr)
	{
		return getColorStateList(context.getTheme(), attr);
	}

	public static ColorStateList getColorStateList(Resources.Theme theme, int attr)
	{
		TypedValue value = resolve(theme, attr);
		if (value == null) {
			return null;
		}
		return isColor(value) || value.resourceId == 0 ? ColorStateList.valueOf(value.data)
				: theme.getResources().getColorStateList(value.resourceId, theme);
	}

	public static Drawable getDrawable(Context context, int attr)
	{
		return getDrawable(context.getTheme(), attr);
	}

	public static Drawable getDrawable(Resources.Theme theme, int attr)
	{
		TypedValue value = resolve(theme, attr);
		if (value == null) {
			return null;
		}
		return isColor(value) || value.resourceId == 0 ? new ColorDrawable(value.data)
				: theme.getResources().getDrawable(value.resourceId, theme);
	}

	public static Drawable getAttrDrawable(Context context, int attr)
	{
		return getDrawable(context, attr);
	}

	public static Drawable getThemeDrawable(Context context, int attr)
	{
		return getDrawable(context, attr);
	}

	public static Drawable getDrawableFromAttr(Context context, int attr)
	{
		return getDrawable(context, attr);
	}

	public static Drawable resolveThemeDrawable(Context context, int attr)
	{
		return getDrawable(context, attr);
	}

	/** The resource the attribute points at (drawable, colour, style...), or 0. */
	public static int getResourceId(Context context, int attr)
	{
		TypedValue value = resolve(context.getTheme(), attr);
		return value == null ? 0 : value.resourceId;
	}

	public static int getAttrResourceId(Context context, int attr)
	{
		return getResourceId(context, attr);
	}

	public static int getAttrResId(Context context, int attr)
	{
		return getResourceId(context, attr);
	}

	public static int getResId(Context context, int attr)
	{
		return getResourceId(context, attr);
	}

	public static int getThemeResId(Context context, int attr)
	{
		return getResourceId(context, attr);
	}

	public static int getThemedResId(Context context, int attr)
	{
		return getResourceId(context, attr);
	}

	public static int getThemeResource(Context context, int attr)
	{
		return getResourceId(context, attr);
	}

	public static int resolveThemeResource(Context context, int attr)
	{
		return getResourceId(context, attr);
	}

	public static int getThemeBackgroundRes(Context context, int attr)
	{
		return getResourceId(context, attr);
	}

	public static int getDrawableRes(Context context, int attr)
	{
		return getResourceId(context, attr);
	}

	public static int getResourceIdFromAttr(Context context, int attr)
	{
		return getResourceId(context, attr);
	}

	public static int getColorResId(Context context, int attr)
	{
		return getResourceId(context, attr);
	}

	public static int resolveAttr(Context context, int attr)
	{
		return getResourceId(context, attr);
	}

	public static int resolveAttribute(Context context, int attr)
	{
		return getResourceId(context, attr);
	}

	/** A plain integer attribute such as valBrightness, or 0. */
	public static int getAttrInt(Resources.Theme theme, int attr)
	{
		TypedValue value = resolve(theme, attr);
		return value == null ? 0 : value.type == TypedValue.TYPE_FLOAT ? (int) value.getFloat() : value.data;
	}

	public static int getAttrInt(Context context, int attr)
	{
		return getAttrInt(context.getTheme(), attr);
	}

	public static int getAttrValue(Context context, int attr)
	{
		return getAttrInt(context, attr);
	}

	public static int getInteger(Context context, int attr)
	{
		return getAttrInt(context, attr);
	}

	public static float getFloat(Context context, int attr)
	{
		TypedValue value = resolve(context.getTheme(), attr);
		return value == null ? 0 : value.type == TypedValue.TYPE_FLOAT ? value.getFloat() : value.data;
	}

	/** Sets what the attribute holds in the theme on the view, as the kind says. */
	public static void apply(View view, Resources.Theme theme, int kind, int attr, int extra)
	{
		TypedValue value = view == null ? null : resolve(theme, attr);
		if (value == null) {
			return;
		}
		try {
			boolean color = isColor(value) || value.resourceId == 0
					|| "color".equals(theme.getResources().getResourceTypeName(value.resourceId));
			if (kind == ATTR) {
				kind = color && view instanceof TextView ? TEXT_COLOR : BACKGROUND;
			}
			if (kind == TEXT_COLOR || kind == HINT_COLOR) {
				if (view instanceof TextView) {
					ColorStateList colors = getColorStateList(theme, attr);
					if (kind == TEXT_COLOR) {
						((TextView) view).setTextColor(colors);
					} else {
						((TextView) view).setHintTextColor(colors);
					}
				}
				return;
			}
			if (kind == BRIGHTNESS) {
				int b = getAttrInt(theme, attr);
				ColorMatrixColorFilter filter = new ColorMatrixColorFilter(new ColorMatrix(new float[]{1, 0, 0, 0, b,
						0, 1, 0, 0, b, 0, 0, 1, 0, b, 0, 0, 0, 1, 0}));
				if (view instanceof ImageView) {
					((ImageView) view).setColorFilter(b == 0 ? null : filter);
				} else if (view.getBackground() != null) {
					view.getBackground().mutate().setColorFilter(b == 0 ? null : filter);
				}
				return;
			}
			Drawable d = getDrawable(theme, attr);
			if (kind == IMAGE && view instanceof ImageView) {
				((ImageView) view).setImageDrawable(d);
			} else if (kind == IMAGE && view instanceof CompoundButton) {
				((CompoundButton) view).setButtonDrawable(d);
			} else if (kind == COMPOUND && view instanceof TextView) {
				// Positions as callers give them: 0 top, 1 left, 2 right, 3 bottom.
				Drawable[] ds = ((TextView) view).getCompoundDrawables();
				ds[extra == 0 ? 1 : extra == 1 ? 0 : extra] = d;
				((TextView) view).setCompoundDrawablesWithIntrinsicBounds(ds[0], ds[1], ds[2], ds[3]);
			} else if (kind == PROGRESS && view instanceof ProgressBar) {
				if (extra != 0) {
					d.setBounds(0, 0, extra & 0xffff, extra >>> 16);
				}
				((ProgressBar) view).setIndeterminateDrawable(d);
			} else if (color) {
				view.setBackgroundColor(getColor(theme, attr));
			} else {
				view.setBackground(d);
			}
		} catch (Resources.NotFoundException e) {
			// An attribute without a usable value leaves the view as it is.
		}
	}
}
