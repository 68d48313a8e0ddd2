// Stand-in for the app's day/night theme library: the delegate of a screen. Its builder records
// (view or view id, attr) pairs, setters and theme-aware views; setTheme() switches the activity to
// the day or night style given and sets them all again from the new style.
package com.skin.theme;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.skin.theme.setter.ViewSetter;

import java.util.ArrayList;
import java.util.List;

public class ThemeDelegate
{
	private final ThemeBuilder builder;

	private ThemeDelegate(ThemeBuilder builder)
	{
		this.builder = builder;
	}

	public void setTheme(int themeId)
	{
		Activity activity = builder.getActivity();
		if (activity == null) {
			return;
		}
		activity.setTheme(themeId);
		builder.apply(activity.getTheme());
	}

	public static class ThemeBuilder
	{
		/** The activity or fragment whose views are themed. */
		private final Object host;
		/** view (or Integer view id), kind, attr, extra */
		private final List<Object[]> pairs = new ArrayList<>();
		private final List<ViewSetter> setters = new ArrayList<>();
		private final List<ThemeAware> awares = new ArrayList<>();

		public ThemeBuilder(Object host)
		{
			this.host = host;
		}

		Activity getActivity()
		{
			if (host instanceof android.support.v4.app.Fragment) {
				return ((android.support.v4.app.Fragment) host).getActivity();
			}
			if (host instanceof android.app.Fragment) {
				return ((android.app.Fragment) host).getActivity();
			}
			return (Activity) host;
		}

		private View find(Object target)
		{
			if (target instanceof View) {
				return (View) target;
			}
			View root = host instanceof android.support.v4.app.Fragment ? ((android.support.v4.app.Fragment) host).getView()
					: host instanceof android.app.Fragment ? ((android.app.Fragment) host).getView()
					: ((Activity) host).getWindow().getDecorView();
			return root == null ? null : root.findViewById((Integer) target);
		}

		void apply(Resources.Theme theme)
		{
			for (Object[] p : pairs) {
				ThemeUtils.apply(find(p[0]), theme, (Integer) p[1], (Integer) p[2], (Integer) p[3]);
			}
			for (ViewSetter setter : setters) {
				setter.apply(theme);
			}
			for (ThemeAware aware : awares) {
				aware.onThemeChanged();
			}
		}

		private ThemeBuilder put(Object target, int kind, int attr, int extra)
		{
			if (target != null) {
				pairs.add(new Object[]{target, kind, attr, extra});
			}
			return this;
		}

		public ThemeDelegate build()
		{
			return new ThemeDelegate(this);
		}

		public ThemeBuilder views()
		{
			return this;
		}

		public ThemeBuilder addSetter(ViewSetter setter)
		{
			setters.add(setter);
			return this;
		}

		public ThemeBuilder add(ViewSetter setter) { return addSetter(setter); }
		public ThemeBuilder addSkinSetter(ViewSetter setter) { return addSetter(setter); }
		public ThemeBuilder addViewSetter(ViewSetter setter) { return addSetter(setter); }

		/** The view names its own pairs now and is told after each switch. */
		public ThemeBuilder addView(ThemeAware view)
		{
			if (view != null) {
				awares.add(view);
				view.buildTheme(this);
			}
			return this;
		}

		public ThemeBuilder add(ThemeAware view) { return addView(view); }
		public ThemeBuilder addAware(ThemeAware view) { return addView(view); }
		public ThemeBuilder addThemeView(ThemeAware view) { return addView(view); }
		public ThemeBuilder addSkinView(ThemeAware view) { return addView(view); }
		public ThemeBuilder themeable(ThemeAware view) { return addView(view); }

		// Each target below is a view or a view id.
		public ThemeBuilder background(Object target, int attr) { return put(target, ThemeUtils.BACKGROUND, attr, 0); }
		public ThemeBuilder backgroundById(Object target, int attr) { return background(target, attr); }
		public ThemeBuilder backgroundRes(Object target, int attr) { return background(target, attr); }
		public ThemeBuilder backgroundResourceById(Object target, int attr) { return background(target, attr); }
		public ThemeBuilder backgroundColor(Object target, int attr) { return background(target, attr); }
		public ThemeBuilder backgroundColorById(Object target, int attr) { return background(target, attr); }
		public ThemeBuilder backgroundDrawable(Object target, int attr) { return background(target, attr); }
		public ThemeBuilder backgroundDrawableById(Object target, int attr) { return background(target, attr); }
		public ThemeBuilder viewBackground(Object target, int attr) { return background(target, attr); }
		public ThemeBuilder viewBackgroundColor(Object target, int attr) { return background(target, attr); }
		public ThemeBuilder viewBackgroundDrawable(Object target, int attr) { return background(target, attr); }
		public ThemeBuilder setBackground(Object target, int attr) { return background(target, attr); }
		public ThemeBuilder setBackgroundById(Object target, int attr) { return background(target, attr); }
		public ThemeBuilder setBackgroundAttr(Object target, int attr) { return background(target, attr); }
		public ThemeBuilder setBackgroundColor(Object target, int attr) { return background(target, attr); }
		public ThemeBuilder setBackgroundColorById(Object target, int attr) { return background(target, attr); }
		public ThemeBuilder setBackgroundDrawable(Object target, int attr) { return background(target, attr); }
		public ThemeBuilder setViewBackground(Object target, int attr) { return background(target, attr); }
		public ThemeBuilder themeView(Object target, int attr) { return background(target, attr); }
		public ThemeBuilder themeViewById(Object target, int attr) { return background(target, attr); }

		public ThemeBuilder textColor(Object target, int attr) { return put(target, ThemeUtils.TEXT_COLOR, attr, 0); }
		public ThemeBuilder textColorById(Object target, int attr) { return textColor(target, attr); }
		public ThemeBuilder textViewTextColor(Object target, int attr) { return textColor(target, attr); }
		public ThemeBuilder viewTextColor(Object target, int attr) { return textColor(target, attr); }
		public ThemeBuilder setTextColor(Object target, int attr) { return textColor(target, attr); }
		public ThemeBuilder setTextColorAttr(Object target, int attr) { return textColor(target, attr); }
		public ThemeBuilder setTextColorById(Object target, int attr) { return textColor(target, attr); }

		/** Image of an image view (button of a check box). */
		public ThemeBuilder imageDrawable(Object target, int attr) { return put(target, ThemeUtils.IMAGE, attr, 0); }
		public ThemeBuilder imageDrawableById(Object target, int attr) { return imageDrawable(target, attr); }
		public ThemeBuilder imageById(Object target, int attr) { return imageDrawable(target, attr); }
		public ThemeBuilder imageSrc(Object target, int attr) { return imageDrawable(target, attr); }
		public ThemeBuilder imageResource(Object target, int attr) { return imageDrawable(target, attr); }
		public ThemeBuilder imageDrawableAttr(Object target, int attr) { return imageDrawable(target, attr); }
		public ThemeBuilder setImageDrawable(Object target, int attr) { return imageDrawable(target, attr); }
		public ThemeBuilder drawable(Object target, int attr) { return imageDrawable(target, attr); }
		public ThemeBuilder setDrawableAttr(Object target, int attr) { return imageDrawable(target, attr); }

		public ThemeBuilder imageBrightness(Object target, int attr) { return put(target, ThemeUtils.BRIGHTNESS, attr, 0); }
		public ThemeBuilder brightness(Object target, int attr) { return imageBrightness(target, attr); }
		public ThemeBuilder bindView(Object target, int attr) { return imageBrightness(target, attr); }
		public ThemeBuilder bindViewById(Object target, int attr) { return imageBrightness(target, attr); }
		public ThemeBuilder brightnessById(Object target, int attr) { return imageBrightness(target, attr); }

		/** Drawable of a text view at position 0 top, 1 left, 2 right or 3 bottom. */
		public ThemeBuilder compoundDrawable(Object target, int attr, int position)
		{
			return put(target, ThemeUtils.COMPOUND, attr, position);
		}

		public ThemeBuilder setCompoundDrawable(Object target, int attr, int position) { return compoundDrawable(target, attr, position); }
		public ThemeBuilder setCompoundDrawables(Object target, int attr, int position) { return compoundDrawable(target, attr, position); }
		public ThemeBuilder drawableAttr(Object target, int attr, int position) { return compoundDrawable(target, attr, position); }
		public ThemeBuilder textDrawable(Object target, int attr, int position) { return compoundDrawable(target, attr, position); }
		public ThemeBuilder setDrawableAttr(Object target, int attr, int position) { return compoundDrawable(target, attr, position); }
		public ThemeBuilder setAttrForView(Object target, int attr, int position) { return compoundDrawable(target, attr, position); }
		public ThemeBuilder compoundDrawableById(Object target, int attr, int position) { return compoundDrawable(target, attr, position); }
		public ThemeBuilder setCompoundDrawableById(Object target, int attr, int position) { return compoundDrawable(target, attr, position); }
		public ThemeBuilder rightDrawable(Object target, int attr) { return compoundDrawable(target, attr, 2); }

		/** Text colour on a text view given a colour, background otherwise. */
		public ThemeBuilder attr(Object target, int attr) { return put(target, ThemeUtils.ATTR, attr, 0); }
		public ThemeBuilder attrById(Object target, int attr) { return attr(target, attr); }
		public ThemeBuilder setAttr(Object target, int attr) { return attr(target, attr); }
		public ThemeBuilder imageAttrById(Object target, int attr) { return attr(target, attr); }
		/** A view's style attr: an image view's icon, else as attr (a text view's colour, another view's background). */
		public ThemeBuilder viewStyle(Object target, int attr)
		{
			return target instanceof ImageView ? imageDrawable(target, attr) : attr(target, attr);
		}

		/** Progress drawable of the given size. */
		public ThemeBuilder setDrawable(ProgressBar target, int attr, int width, int height)
		{
			return put(target, ThemeUtils.PROGRESS, attr, width | height << 16);
		}
	}
}
