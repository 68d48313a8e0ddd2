/*
 * Shows the detail tab for one app entry in a scroll view: system, language, category, author,
 * release notes, crack notes, a collapsible description, a horizontal screenshot strip and a grid
 * of similar apps. newInstance packs the id into the arguments, and onCreate reads it and
 * registers callbackHandler with EventNotifyCenter until onDestroy removes it. Incoming details
 * are filtered by success and matching appid, then passed to showDetail. showDetail always caches
 * the detail but fills views only once onCreateView has bound them, and onCreateView replays the
 * cached detail. Colors come from the theme in configureThemer, unless the detail asks for its own
 * colors through applyDetailColors.
 */
package com.welvavan.ui.game;

import com.skin.theme.ThemeDelegate;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welvavan.ActivityLauncher;
import com.welvavan.bbs.R;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.ColorUtils;
import com.welvavan.framework.base.utils.UriUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.framework.base.widget.hlistview.AdapterView;
import com.welvavan.framework.base.widget.hlistview.HListView;
import com.welvavan.logger.Logger;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.area.SubscribeDetail;
import com.welvavan.statistics.StatisticsManager;
import com.welvavan.ui.base.ScrollableFragment;
import com.welvavan.utils.FormatUtils;
import com.welvavan.widget.listview.GridViewNotScroll;
import com.skin.theme.setter.ListViewSkinSetter;
import com.tencent.matrix.trace.core.AppMethodBeat;

import java.util.ArrayList;
import java.util.List;

public class SubscribeDetailCuzFragment extends ScrollableFragment {

    public static final String TAG = "SubscribeDetailCuzFragment";
    public static final String TITLE = "详情";
    public static final String GAME_ID_KEY = "GAME_ID";
    public static final String GAME_DETAIL_KEY = "GAME_DETAIL";
    /**
     * Argument key for the statistics page name, which showDetail copies onto gameinfo.tongjiPage.
     */
    private static final String TONGJI_PAGE_KEY = "TONGJI_PAGE";

    /**
     * Id of the app this fragment shows; replies whose gameinfo.appid differs are ignored.
     */
    private long mGameId;
    private String mTongjiPage;
    private LayoutInflater mInflater;

    private ScrollView scrollView;
    private TextView versionLabel;
    private TextView systemValue;
    private TextView languageLabel;
    private TextView languageValue;
    private TextView cateLabel;
    private TextView cateValue;
    private TextView authorLabel;
    private TextView authorValue;
    private TextView notesDescValue;
    private TextView notesDescLabel;
    private RelativeLayout notesLayout;
    private TextView descLabel;
    private TextView crackDescValue;
    private RelativeLayout crackDescLayout;
    private RelativeLayout descLayout;
    private View splitItem1;
    private View splitItem2;
    private View splitItem3;
    private HListView photoWall;
    private GridViewNotScroll recommendGrid;
    private CheckedTextView descToggle;
    private View appLayout;
    private TextView recommendLabel;
    private View splitItem;
    private View splitItem4;
    private AvatarAdapter avatarAdapter;

    /**
     * Last detail received; kept even while the view does not exist so onCreateView can render it
     * later.
     */
    private SubscribeDetail subscribeDetail;

    /**
     * Builds the fragment with its arguments: the app id, the statistics page and a color resource
     * under "arg.Color", which this class never reads itself.
     */
    public static SubscribeDetailCuzFragment newInstance(long gameId, String page) {
        Bundle bundle = new Bundle();
        bundle.putLong(GAME_ID_KEY, gameId);
        bundle.putString(TONGJI_PAGE_KEY, page);
        bundle.putInt("arg.Color", R.color.act_person_gray);
        SubscribeDetailCuzFragment fragment = new SubscribeDetailCuzFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Receives detail replies for the message id in the annotation; it is registered in onCreate
     * and removed in onDestroy.
     */
    private CallbackHandler callbackHandler = new CallbackHandler() {

        @EventNotifyCenter.MessageHandler(message = 532)
        public void onRecvSubscribeDetail(boolean succ, SubscribeDetail detail) {
            // Failed calls, null payloads and payloads without gameinfo are logged and dropped, so
            // showDetail always gets a detail with gameinfo from here.
            if (!succ || detail == null || detail.gameinfo == null) {
                Logger.e(TAG, "onRecvSubscribeDetail no recv, detail = " + detail);
                return;
            }
            // Replies for other apps are ignored, so several of these fragments can listen at
            // once.
            if (detail.gameinfo.appid != mGameId) {
                Logger.d(TAG, "onRecvSubscribeDetail gameId not match");
                return;
            }

            showDetail(detail);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        com.welvavan.framework.base.notification.EventNotifyCenter.add(TopicEvents.class, callbackHandler);
        // After recreation the id comes from the saved state written in onSaveInstanceState; the
        // statistics page is always read from the arguments.
        if (savedInstanceState == null) {
            mGameId = getArguments().getLong(GAME_ID_KEY);
        } else {
            mGameId = savedInstanceState.getLong(GAME_ID_KEY);
        }
        mTongjiPage = getArguments().getString(TONGJI_PAGE_KEY);
        // The adapter is created here, before onCreateView attaches it to recommendGrid, so the
        // grid always has an adapter when it is bound.
        avatarAdapter = new AvatarAdapter(getActivity(), mGameId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        com.welvavan.framework.base.notification.EventNotifyCenter.remove(callbackHandler);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(GAME_ID_KEY, mGameId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mInflater = inflater;
        // The layout root is the ScrollView itself; it is kept in scrollView, and showDetail uses
        // it as the sign that the views are bound.
        View view = inflater.inflate(R.layout.fragment_subscribe_detail, container, false);
        scrollView = (ScrollView) view;
        versionLabel = (TextView) view.findViewById(R.id.column_version);
        systemValue = (TextView) view.findViewById(R.id.tv_system);
        languageLabel = (TextView) view.findViewById(R.id.column_language);
        languageValue = (TextView) view.findViewById(R.id.tv_language);
        cateLabel = (TextView) view.findViewById(R.id.tv_cate);
        // cateValue and cateLabel are first looked up with the same id; cateLabel is looked up
        // again below with its own id, and that later value is the one kept.
        cateValue = (TextView) view.findViewById(R.id.tv_cate);
        authorLabel = (TextView) view.findViewById(R.id.column_author);
        authorValue = (TextView) view.findViewById(R.id.tv_author);
        notesDescLabel = (TextView) view.findViewById(R.id.tv_column_notes_desc);
        notesDescValue = (TextView) view.findViewById(R.id.tv_notes_desc);
        notesLayout = (RelativeLayout) view.findViewById(R.id.rly_notes_desc);
        crackDescLayout = (RelativeLayout) view.findViewById(R.id.rly_crackdesc);
        languageLabel = (TextView) view.findViewById(R.id.column_language);
        cateLabel = (TextView) view.findViewById(R.id.column_cate);
        crackDescValue = (TextView) view.findViewById(R.id.tv_crackdesc);
        descLayout = (RelativeLayout) view.findViewById(R.id.rly_desc);
        descLabel = (TextView) view.findViewById(R.id.column_desc);
        descToggle = (CheckedTextView) view.findViewById(R.id.tv_desc);
        // The description starts collapsed. Each tap flips the checked state: checked shows every
        // line and logs a statistics event, unchecked limits the text to two lines.
        descToggle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                descToggle.toggle();
                if (descToggle.isChecked()) {
                    descToggle.setMaxLines(Integer.MAX_VALUE);
                    StatisticsManager.getInstance().logEvent("click_app_detail_desc_arrow");
                } else
                    descToggle.setMaxLines(2);
            }
        });
        photoWall = (HListView) view.findViewById(R.id.photoWall);
        appLayout = view.findViewById(R.id.app_layout);
        // The similar-apps section stays hidden until showSimilarApps finds at least one app to
        // show.
        appLayout.setVisibility(View.GONE);
        recommendLabel = (TextView) view.findViewById(R.id.app_recommend);
        recommendGrid = (GridViewNotScroll) view.findViewById(R.id.recommend_app_pager);
        recommendGrid.setAdapter(avatarAdapter);
        splitItem = view.findViewById(R.id.split_item);
        splitItem1 = view.findViewById(R.id.split_item1);
        splitItem2 = view.findViewById(R.id.split_item2);
        splitItem3 = view.findViewById(R.id.split_item3);
        splitItem4 = view.findViewById(R.id.split_item4);
        // Renders any detail that arrived before the view existed; showDetail returns at once if
        // none is cached.
        showDetail(subscribeDetail);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Caches the detail first, then fills the views only when both the view and a detail exist;
     * calling it before onCreateView just stores the value. Text fields are trimmed, and
     * whitespace-only values count as empty.
     */
    public void showDetail(SubscribeDetail detail) {
        this.subscribeDetail = detail;
        if (scrollView == null || subscribeDetail == null) {
            return;
        }

        // A value of 1 asks for server-provided colors that override the theme colors; any other
        // value leaves the themed colors in place.
        if (subscribeDetail.gameinfo.viewCustomized == 1) {
            applyDetailColors(detail);
        }

        // A missing system value is shown as the fixed text "未知" instead of hiding the row.
        if (!StringUtils.isTextEmpty(detail.gameinfo.system)
                && detail.gameinfo.system.trim().length() > 0) {
            systemValue.setText(detail.gameinfo.system.trim());
        } else {
            systemValue.setText("未知");
        }

        if (!StringUtils.isTextEmpty(detail.gameinfo.applanguage)
                && detail.gameinfo.applanguage.trim().length() > 0) {
            languageValue.setText(detail.gameinfo.applanguage.trim());
            languageValue.setVisibility(View.VISIBLE);
            languageLabel.setVisibility(View.VISIBLE);
        } else {
            languageValue.setVisibility(View.GONE);
            languageLabel.setVisibility(View.GONE);
        }

        // Category and author are only hidden here, never made visible again, so they stay hidden
        // if a later detail has a value.
        if (!StringUtils.isTextEmpty(detail.gameinfo.categoryname)
                && detail.gameinfo.categoryname.trim().length() > 0) {
            cateValue.setText(detail.gameinfo.categoryname.trim());
        } else {
            cateValue.setVisibility(View.GONE);
            cateLabel.setVisibility(View.GONE);
        }

        if (!StringUtils.isTextEmpty(detail.gameinfo.username)
                && detail.gameinfo.username.trim().length() > 0) {
            authorValue.setText(detail.gameinfo.username.trim());
            authorValue.setVisibility(View.VISIBLE);
        } else {
            authorValue.setVisibility(View.GONE);
        }

        // Release notes, crack notes and description are parsed as HTML; their layouts are only
        // switched to visible here, so without text they keep the visibility from the layout file.
        if (!StringUtils.isTextEmpty(detail.gameinfo.releaseNotes)) {
            notesLayout.setVisibility(View.VISIBLE);

            notesDescValue.setText(Html.fromHtml(detail.gameinfo.releaseNotes.trim()));
        }
        if (detail.gameinfo.appcrackdesc.trim().length() > 0) {
            crackDescLayout.setVisibility(View.VISIBLE);
            crackDescValue.setText(Html.fromHtml(detail.gameinfo.appcrackdesc.trim()));
        }
        // Whatever FormatUtils.extract360 returns for the crack notes is stored on
        // gameinfo.extract360, unless it is null; other code can then read it from the shared
        // detail object.
        String desc360 = FormatUtils.extract360(detail.gameinfo.appcrackdesc.trim());
        if (desc360 != null) {
            detail.gameinfo.extract360 = desc360;
        }
        if (detail.gameinfo.appdesc.trim().length() > 0) {
            descLayout.setVisibility(View.VISIBLE);
            descToggle.setText(Html.fromHtml(detail.gameinfo.appdesc.trim()));
        }

        List<String> imageresource = detail.gameinfo.imageresource;
        setupPhotoWall(photoWall, imageresource, detail.gameinfo.imageResourceDirection,
                detail.gameinfo.imageParams);
        detail.gameinfo.tongjiPage = mTongjiPage;

        // The current app id is passed as a string so it can be compared with the string appid of
        // each similar app and left out.
        showSimilarApps(detail.similarList, String.valueOf(detail.gameinfo.appid));
    }

    /**
     * Builds up to eight entries from the first eight similar apps, leaving out the one whose
     * appid equals exceptId; entries with a null appid are kept. If one was left out and the list
     * has a ninth, that ninth entry fills the gap. For example, with nine apps and a match at
     * index 3, seven are kept from indexes 0 to 7 and index 8 is added, giving eight.
     */
    private void showSimilarApps(List<SubscribeDetail.GameSimilarInfo> similarInfos, String exceptId) {
        List<SubscribeDetail.GameSimilarInfo> nSimilarInfo = new ArrayList<SubscribeDetail.GameSimilarInfo>();
        // Hidden first so that a detail with no similar apps clears a section shown for an earlier
        // detail.
        appLayout.setVisibility(View.GONE);
        if (similarInfos != null && similarInfos.size() > 0) {
            for (int i = 0; i < similarInfos.size() && i < 8; i++) {
                if (similarInfos.get(i).appid == null || !similarInfos.get(i).appid.equals(exceptId)) {
                    nSimilarInfo.add(similarInfos.get(i));
                }
            }
            if (nSimilarInfo.size() < 8 && similarInfos.size() > 8) {
                nSimilarInfo.add(similarInfos.get(8));
            }
            if (nSimilarInfo.size() > 0) {
                appLayout.setVisibility(View.VISIBLE);
                avatarAdapter.setItems(nSimilarInfo);
                avatarAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Shows the strip only when there are images. A new PhotoAdapter is created on each call, and
     * the item click listener is cleared because taps are handled by each photo's touch listener
     * instead.
     */
    private void setupPhotoWall(HListView photoWall, List<String> data, int orientation,
            String subtitleSuffix) {
        if (data.size() > 0) {
            photoWall.setVisibility(View.VISIBLE);
            PhotoAdapter photoAdapter = new PhotoAdapter(getActivity());
            photoWall.setAdapter(photoAdapter);
            photoAdapter.setData(data, orientation, subtitleSuffix);
            photoWall.setOnItemClickListener((AdapterView.OnItemClickListener) null);
        } else {
            photoWall.setVisibility(View.GONE);
        }
    }

    @Override
    public CharSequence getTitle(Resources resources) {
        return TITLE;
    }

    @Override
    public String getTabName() {
        return null;
    }

    /**
     * Reports vertical scrollability to the parent container. Below Ice Cream Sandwich it always
     * answers false, and it answers false before the view is created.
     */
    @Override
    public boolean canScrollVertically(int direction) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH ? false : scrollView != null
                && scrollView.canScrollVertically(direction);
    }

    /**
     * Continues a fling handed down by the parent by scrolling the inner view by the given offset;
     * nothing happens before the view exists.
     */
    @Override
    public void onFlingOver(int offset, long duration) {
        if (scrollView != null) {
            scrollView.smoothScrollBy(0, offset);
        }
    }

    /**
     * Binds each label, value and separator to theme attributes so they follow skin changes; the
     * grid's skin setter is bound to avatarAdapter so recommended items are restyled too.
     */
    @Override
    protected void configureThemer(ThemeDelegate.ThemeBuilder builder) {
        super.configureThemer(builder);

        ListViewSkinSetter recommendGridColorer = new ListViewSkinSetter(recommendGrid);
        recommendGridColorer.bindAdapter(avatarAdapter);

        builder.background(scrollView, R.attr.backgroundDefault).textColor(versionLabel, android.R.attr.textColorSecondary)
                .textColor(systemValue, android.R.attr.textColorSecondary)
                .textColor(languageLabel, android.R.attr.textColorSecondary)
                .textColor(languageValue, android.R.attr.textColorSecondary)
                .textColor(cateLabel, android.R.attr.textColorSecondary)
                .textColor(cateValue, android.R.attr.textColorSecondary)
                .textColor(authorLabel, android.R.attr.textColorSecondary)
                .textColor(authorValue, android.R.attr.textColorSecondary)
                .textColor(notesDescValue, android.R.attr.textColorSecondary)
                .textColor(notesDescLabel, android.R.attr.textColorSecondary)
                .textColor(descLabel, android.R.attr.textColorSecondary)
                .textColor(descToggle, android.R.attr.textColorSecondary)
                .textColor(recommendLabel, android.R.attr.textColorSecondary)
                .backgroundColor(R.id.split_item, R.attr.splitColor)
                .backgroundColor(R.id.split_item1, R.attr.splitColor)
                .backgroundColor(R.id.split_item2, R.attr.splitColor)
                .backgroundColor(R.id.split_item3, R.attr.splitColor)
                .backgroundColor(R.id.split_item4, R.attr.splitColor)
                .backgroundColor(R.id.split_footer, R.attr.splitColorDim);
    }

    /**
     * Applies server-provided colors directly to the views, over the themed ones. Labels and most
     * values get the first font color; release notes text and the description get the second. The
     * separators get the separator color, and the adapter gets the first font color for its items.
     */
    public void applyColors(int bgColor, int fontColor1st, int fontColor2nd, int separator,
            int backgroundColorQuote) {
        scrollView.setBackgroundColor(bgColor);
        versionLabel.setTextColor(fontColor1st);
        systemValue.setTextColor(fontColor1st);
        languageLabel.setTextColor(fontColor1st);
        languageValue.setTextColor(fontColor1st);
        cateLabel.setTextColor(fontColor1st);
        cateValue.setTextColor(fontColor1st);
        authorLabel.setTextColor(fontColor1st);
        authorValue.setTextColor(fontColor1st);
        crackDescValue.setTextColor(fontColor1st);
        notesDescValue.setTextColor(fontColor2nd);
        notesDescLabel.setTextColor(fontColor1st);
        descLabel.setTextColor(fontColor1st);
        descToggle.setTextColor(fontColor2nd);
        recommendLabel.setTextColor(fontColor1st);
        splitItem.setBackgroundColor(separator);
        splitItem1.setBackgroundColor(separator);
        splitItem2.setBackgroundColor(separator);
        splitItem3.setBackgroundColor(separator);
        splitItem4.setBackgroundColor(separator);
        avatarAdapter.setColorPrimary(fontColor1st);
    }

    /**
     * All five color strings must pass ColorUtils.isValidColor before any is parsed, since
     * Color.parseColor throws on bad input. If any one fails, none is applied and the values are
     * logged.
     */
    private void applyDetailColors(SubscribeDetail detail) {
        if (ColorUtils.isValidColor(detail.gameinfo.backgroundColor)
                && ColorUtils.isValidColor(detail.gameinfo.fontColor1st)
                && ColorUtils.isValidColor(detail.gameinfo.fontColor2nd)
                && ColorUtils.isValidColor(detail.gameinfo.separatorColor)
                && ColorUtils.isValidColor(detail.gameinfo.backgroundColorQuote)) {
            int bgColor = Color.parseColor(detail.gameinfo.backgroundColor);
            int fontColor1st = Color.parseColor(detail.gameinfo.fontColor1st);
            int fontColor2nd = Color.parseColor(detail.gameinfo.fontColor2nd);
            int separator = Color.parseColor(detail.gameinfo.separatorColor);
            int backgroundColorQuote = Color.parseColor(detail.gameinfo.backgroundColorQuote);
            applyColors(bgColor, fontColor1st, fontColor2nd, separator, backgroundColorQuote);
        } else {
            Logger
                    .w(TAG,
                            "invalid color backgroundColor(%s) fontColor1st(%s) fontColor2nd(%s) separatorColor(%s) backgroundColorQuote(%s)",
                            detail.gameinfo.backgroundColor, detail.gameinfo.fontColor1st,
                            detail.gameinfo.fontColor2nd, detail.gameinfo.separatorColor,
                            detail.gameinfo.backgroundColorQuote);
        }
    }

    /**
     * Feeds the screenshot strip. urls holds the raw addresses; imageUrls holds the sized
     * thumbnails shown and counted by getCount; imageUrlsWithSuffix holds the matching addresses
     * passed with them to the photo viewer.
     */
    private static class PhotoAdapter extends BaseAdapter {

        private int mOrientation;
        private Context mContext;
        private String subtitleSuffix;

        private ArrayList<String> urls = new ArrayList<String>();
        private ArrayList<String> imageUrls = new ArrayList<String>();
        private ArrayList<String> imageUrlsWithSuffix = new ArrayList<String>();

        public PhotoAdapter(Context context) {
            mContext = context;
        }

        /**
         * Replaces the raw list and the orientation and suffix settings, rebuilds the derived
         * lists when the input is not empty, then refreshes the strip.
         */
        public void setData(List<String> urlList, int orientation, String suffix) {
            urls.clear();
            mOrientation = orientation;
            subtitleSuffix = suffix;
            if (!StringUtils.isCollectionEmpty(urlList)) {
                urls.addAll(urlList);
                buildImageUrls();
            }
            notifyDataSetChanged();
        }

        /**
         * Orientation 1 means portrait shots: a raw "img" becomes "img_180x0.jpeg" and its viewer
         * address stays "img". Any other orientation gives "img_360x0.jpeg", and the viewer
         * address gets subtitleSuffix appended when that is not empty.
         */
        private void buildImageUrls() {
            if (StringUtils.isCollectionEmpty(urls)) {
                return;
            }
            for (String url : urls) {
                String subUrl;
                String subTitleUrl;
                if (mOrientation == 1) {
                    subUrl = String.format("%s_180x0.jpeg", url);
                    subTitleUrl = url;
                } else {
                    subUrl = String.format("%s_360x0.jpeg", url);
                    subTitleUrl = url + (StringUtils.isTextEmpty(subtitleSuffix) ? "" : subtitleSuffix);
                }
                imageUrlsWithSuffix.add(subTitleUrl);
                imageUrls.add(subUrl);
            }
        }

        @Override
        public int getCount() {
            return imageUrls.size();
        }

        @Override
        public Object getItem(int position) {
            return getUrl(position);
        }

        public String getUrl(int positon) {
            return imageUrls.get(positon);
        }

        /**
         * Every item reports id 0, so positions, not ids, identify screenshots.
         */
        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Uses the view holder pattern. Photo size is set only when a row is inflated, since the
         * orientation is fixed for the adapter's data. The image address and position tag are
         * reset on every bind, so recycled rows load the right image and report the right index.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = null;
            PhotoHolder holder = null;
            if (convertView == null) {
                // Inflated without a parent; the cast of the photo's layout params to
                // LinearLayout.LayoutParams relies on the photo's parent in item_detail_photo
                // being a LinearLayout.
                view = LayoutInflater.from(mContext).inflate(R.layout.item_detail_photo, null);
                holder = new PhotoHolder();

                holder.photo = (PaintView) view.findViewById(R.id.photo);

                LinearLayout.LayoutParams photoParams = (LinearLayout.LayoutParams) holder.photo
                        .getLayoutParams();
                // Portrait shots are a quarter of the screen wide and 1.7775 times as tall;
                // landscape shots are half the screen wide and 0.5625 times as tall. On a 1080 px
                // screen that gives 270x479 and 540x303 after truncation to int.
                if (mOrientation == 1) {
                    photoParams.width = (int) (DensityUtils.getScreenWidth(mContext) * 0.25);
                    photoParams.height = (int) (photoParams.width * 1.7775);// 16/9
                } else {
                    photoParams.width = (int) (DensityUtils.getScreenWidth(mContext) * 0.5);
                    photoParams.height = (int) (photoParams.width * 0.5625);// 9/16
                }
                holder.photo.setLayoutParams(photoParams);

                view.setTag(holder);
            } else {
                holder = (PhotoHolder) convertView.getTag();
                view = convertView;
            }

            String val = getUrl(position);
            // The placeholder follows day or night mode as checked at bind time.
            holder.photo
                    .setUri(UriUtils.toUri(val))
                    .setPlaceHolderResId(
                            com.skin.theme.ThemeUtils.isDayMode() ? R.drawable.place_holder_normal
                                    : R.drawable.place_holder_night_normal).loadImage();
            // The position stored here is what the touch listener reads to open the viewer at the
            // tapped image.
            holder.photo.setTag(position);
            holder.photo.setOnTouchListener(touchListener);
            return view;
        }

        /**
         * Shared by all photos. A press tints the drawable with a color filter in SRC_ATOP mode,
         * and a release opens the photo viewer at the tapped index. Returning true consumes the
         * whole gesture, so the later ACTION_UP still arrives here.
         */
        private View.OnTouchListener touchListener = new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ImageView view = (ImageView) v;
                int position = (Integer) view.getTag();
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    if (view.getDrawable() != null) {
                        view.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                        view.invalidate();
                    }
                    break;

                // With no break, release falls through into the cancel branch, so the press tint
                // is also cleared after the viewer is launched.
                case MotionEvent.ACTION_UP:
                    ActivityLauncher.openPhotoViewerWithComplaint(mContext, imageUrlsWithSuffix, imageUrls, "resource_detail", position, false, 0, 0L);
                    StatisticsManager.getInstance().logEvent("click_app_detail_picture_preview");

                case MotionEvent.ACTION_CANCEL:
                    if (view.getDrawable() != null) {
                        view.getDrawable().clearColorFilter();
                        view.invalidate();
                    }
                    break;
                }
                return true;
            }
        };

        /**
         * Caches the photo view per row, so recycled rows skip findViewById.
         */
        private class PhotoHolder {
            PaintView photo;
        }
    }

}
