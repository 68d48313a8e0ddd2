/*
 * Backs the navigation menu list and carries out the navigation a chosen entry asks for. The
 * constructor reads three parallel resource arrays: titles, link URIs and icon ids. getView and
 * getItemViewType use the link at each position to choose between a category header and a menu
 * row. updateContent compares a chosen URI with the fixed URIs built below. Four of them start
 * other screens, while the home URI shows HomeFragment in R.id.content and records it in
 * currentUri and currentContentFragmentTag, which later calls use to hide the previous fragment.
 */
package com.briveno.ui.MainActivity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.briveno.R;
import com.briveno.api.data.Session;
import com.briveno.ui.MainActivity.fragment.HomeFragment;
import com.briveno.utils.UIHelper;

public class ActionsAdapter extends BaseAdapter {

	private static final String SETTINGS_SCHEME = "settings";

	private static final String SETTINGS_AUTHORITY = "settings";
	private static final String PROFILE_AUTHORITY = "profile";
	private static final String MESSAGE_AUTHORITY = "message";
	private static final String VIDEO_AUTHORITY = "video";
	private static final String ARTICLE_AUTHORITY = "article";
	private static final String ARTICLE_SCHEME = "settings";
	private static final String VIDEO_SCHEME = "settings";
	private static final String MESSAGE_SCHEME = "settings";
	private static final String PROFILE_SCHEME = "settings";

	public static final String STATE_URI = "state:uri";

	public static final String STATE_FRAGMENT_TAG = "state:fragment_tag";

	/**
	 * Three view types are declared, but getView inflates only two layouts. Category rows get
	 * category_list_item, while settings rows and site rows share listitem_nav_menu.
	 */
	private static final int VIEW_TYPES_COUNT = 3;

	private static final int VIEW_TYPE_CATEGORY = 0;

	private static final int VIEW_TYPE_SETTINGS = 1;

	private static final int VIEW_TYPE_SITES = 2;
	
	public static final Uri ARTICLE_URI = new Uri.Builder().scheme(ARTICLE_SCHEME).authority(ARTICLE_AUTHORITY).build();
	public static final Uri VIDEO_URI = new Uri.Builder().scheme(VIDEO_SCHEME).authority(VIDEO_AUTHORITY).build();
	public static final Uri MESSAGE_URI = new Uri.Builder().scheme(MESSAGE_SCHEME).authority(MESSAGE_AUTHORITY).build();
	public static final Uri PROFILE_URI = new Uri.Builder().scheme(PROFILE_SCHEME).authority(PROFILE_AUTHORITY).build();
	public static final Uri SETTINGS_URI = new Uri.Builder().scheme(SETTINGS_SCHEME).authority(SETTINGS_AUTHORITY).build();
	
	private final LayoutInflater mInflater;

	private final String[] mTitles;

	private final String[] mUrls;

	private final int[] mIcons;

	/**
	 * mTitles and mIcons are read at the same positions as mUrls, and getCount uses the length of
	 * mUrls, so both arrays need at least as many entries as the links array. A missing icon entry
	 * reads as resource id 0.
	 */
	public ActionsAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		Resources res = context.getResources();
		mTitles = res.getStringArray(R.array.actions_names);
		mUrls = res.getStringArray(R.array.actions_links);
		TypedArray iconsArray = res.obtainTypedArray(R.array.actions_icons);
		int count = iconsArray.length();
		mIcons = new int[count];
		for (int i = 0; i < count; i++) {
			mIcons[i] = iconsArray.getResourceId(i, 0);
		}
		// The TypedArray is recycled once its ids have been copied into mIcons, and it must not be
		// used afterwards.
		iconsArray.recycle();
	}

	@Override
	public int getCount() {
		return mUrls.length;
	}

	@Override
	public Uri getItem(int position) {
		return Uri.parse(mUrls[position]);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("DefaultLocale")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		if (convertView == null) {
			if (type == VIEW_TYPE_CATEGORY) {
				convertView = mInflater.inflate(R.layout.category_list_item, parent, false);
			} else {
				convertView = mInflater.inflate(R.layout.listitem_nav_menu, parent, false);
			}
		}
		// Menu rows show an icon and a title, while category headers show only the title in upper
		// case.
		if (type != VIEW_TYPE_CATEGORY) {
			ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
			TextView text = (TextView) convertView.findViewById(R.id.title);
			icon.setImageResource(mIcons[position]);
			text.setText(mTitles[position]);
		} else {
			TextView text = (TextView) convertView.findViewById(R.id.title);
			text.setText(mTitles[position].toUpperCase());
		}
		return convertView;
	}

	@Override
	public int getViewTypeCount() {
		return VIEW_TYPES_COUNT;
	}

	@Override
	public int getItemViewType(int position) {
		Uri uri = Uri.parse(mUrls[position]);
		String scheme = uri.getScheme();
		return "category".equals(scheme) ? VIEW_TYPE_CATEGORY : SETTINGS_SCHEME.equals(scheme) ? VIEW_TYPE_SETTINGS
				: VIEW_TYPE_SITES;
	}

	@Override
	public boolean isEnabled(int position) {
		// Category headers cannot be selected.
		return getItemViewType(position) != VIEW_TYPE_CATEGORY;
	}

	/**
	 * The adapter starts at the home URI with no fragment tag recorded.
	 */
	private Uri currentUri = HomeFragment.HOME_URI;
	
	private String currentContentFragmentTag = null;

	/**
	 * Updates content appropriate to specified URI, returned from
	 * {@link #getItem(int)}
	 * 
	 * @param uri
	 *            URI of fragment to show in content area
	 */
	public void updateContent(Uri uri, FragmentActivity context) {
		if (ARTICLE_URI.equals(uri)) {
			UIHelper.startArticleMain(context);
		} else if (VIDEO_URI.equals(uri)) {
			UIHelper.startVideoHome(context);
		} else if (MESSAGE_URI.equals(uri)) {
			UIHelper.startMessageHistory(context);
		} else if (PROFILE_URI.equals(uri)) {
			UIHelper.startProfile(context,Session.sharedSession().getUserid());
		} else {
			
			// The settings URI starts the settings screen and then still falls through to the
			// fragment code below.
			if (SETTINGS_URI.equals(uri)) {
				UIHelper.startSettings(context);
			}
			
			FragmentManager fm = context.getSupportFragmentManager();
			FragmentTransaction tr = fm.beginTransaction();
			
			// The previous content fragment is queued for hiding only when the URI changes. The
			// transaction is committed only in the home branch below.
			if (!currentUri.equals(uri)) {
			Fragment currentFragment = fm.findFragmentByTag(currentContentFragmentTag);
				if (currentFragment != null) {
					tr.hide(currentFragment);
				}
			}
			
			if (HomeFragment.HOME_URI.equals(uri)) {
				String tag = HomeFragment.TAG;
				HomeFragment foundFragment = (HomeFragment) fm.findFragmentByTag(tag);
				Fragment fragment = foundFragment != null ? foundFragment : new HomeFragment();
				// A HomeFragment that is already added is simply shown again. Otherwise replace
				// puts it in R.id.content under its tag, so findFragmentByTag finds it the next
				// time.
				if (fragment.isAdded()) {
					tr.show(fragment);
				} else {
					tr.replace(R.id.content, fragment, tag);
				}
				tr.commit();
				currentUri = uri;
				
				currentContentFragmentTag = tag;
			} 
		}
	}

	public Uri getCurrentUri() {
		return currentUri;
	}

	/**
	 * Changing this value changes whether the next updateContent call hides the current fragment.
	 */
	public void setCurrentUri(Uri currentUri) {
		this.currentUri = currentUri;
	}

}
