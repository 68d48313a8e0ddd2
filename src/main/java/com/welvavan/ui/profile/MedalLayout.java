/*
 * Shows a user's medals in two grids: one entry for each medal type the user has earned and one
 * for each type with nothing earned. setMedalData sorts the incoming list by level and then stably
 * by type, splits it into runs of equal type, and refills the two lists that the grid adapters
 * read, hiding any section that comes out empty. Tapping a medal opens a description dialog, where
 * other levels of the same type can be browsed by tapping a strip or by swiping. Closing the
 * dialog after the "show" checkbox changed reports the change through OnVisibilityChangeListener
 * and replaces the edited entry in the obtained grid.
 */
package com.welvavan.ui.profile;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvavan.ActivityLauncher;
import com.welvavan.bbs.R;
import com.welvavan.data.profile.MedalItemInfo;
import com.welvavan.data.profile.MedalListInfo;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.UriUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.framework.base.widget.dialog.CustomDialog;
import com.welvavan.ui.base.BaseLoadingLayout;
import com.skin.theme.ThemeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MedalLayout extends BaseLoadingLayout {

    /**
     * Cached from getContext() in init and used for inflating and density math here and in the
     * inner classes.
     */
    private Context mContext;

    /**
     * Holds the full sorted list from the last setMedalData call; the dialog re-sorts it by level
     * and scans it for medals of the same type.
     */
    private List<MedalItemInfo> allMedals = new ArrayList<>();

    /**
     * These are the same list instances the two adapters hold, so they are cleared and refilled in
     * place; assigning new lists would leave the grids reading the old ones.
     */
    private List<MedalItemInfo> obtainedMedals = new ArrayList<>();
    private List<MedalItemInfo> notObtainedMedals = new ArrayList<>();

    private MedalAdapter obtainedAdapter = new MedalAdapter(obtainedMedals);
    private MedalAdapter notObtainedAdapter = new MedalAdapter(notObtainedMedals);

    private TextView obtainedTitle, notObtainedTitle;
    private GridView obtainedGrid, notObtainedGrid;

    /**
     * Kept only so onDetachedFromWindow can dismiss the most recently opened dialog.
     */
    private MedalDescDialog descDialog;
    private OnVisibilityChangeListener visibilityListener;

    /**
     * Picked once at construction, so the _night drawables are used only if ThemeUtils.isNightMode() was true when
     * the view was created.
     */
    private final int obtainedIcon;
    private final int notObtainedIcon;

    public MedalLayout(Context context) {
        super(context);
        obtainedIcon = ThemeUtils.isNightMode() ? R.drawable.medal_ic_obtained_night : R.drawable.medal_ic_obtained;
        notObtainedIcon = ThemeUtils.isNightMode() ? R.drawable.medal_ic_not_obtained_night : R.drawable.medal_ic_not_obtained;
        init();
    }

    public MedalLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        obtainedIcon = ThemeUtils.isNightMode() ? R.drawable.medal_ic_obtained_night : R.drawable.medal_ic_obtained;
        notObtainedIcon = ThemeUtils.isNightMode() ? R.drawable.medal_ic_not_obtained_night : R.drawable.medal_ic_not_obtained;
        init();
    }

    private void init() {
        this.mContext = getContext();

        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Passing this as root attaches the inflated layout, so its views become children of this
        // view.
        View view = inflater.inflate(R.layout.include_medal_layout, this);

        bindViews(view);
        applyTheme(view);
    }

    private void bindViews(View parent) {
        obtainedGrid = (GridView) parent.findViewById(R.id.medal_gv_obtained);
        notObtainedGrid = (GridView) parent.findViewById(R.id.medal_gv_not_obtained);

        obtainedTitle = (TextView) parent.findViewById(R.id.medal_tv_obtained);
        notObtainedTitle = (TextView) parent.findViewById(R.id.medal_tv_not_obtained);
    }

    private void applyTheme(View parent) {

        // Screen width minus 20dp and three 108dp cells, shared by the two gaps between cells;
        // e.g. a 360px screen at density 1 gives (360 - 20 - 324) / 2 = 8px.
        int spacing = (DensityUtils.getScreenWidth(mContext) - DensityUtils.dipToPx(mContext, 20) - DensityUtils.dipToPx(mContext, 108) * 3) / 2;

        obtainedGrid.setHorizontalSpacing(spacing);
        notObtainedGrid.setHorizontalSpacing(spacing);

        obtainedGrid.setAdapter(obtainedAdapter);
        notObtainedGrid.setAdapter(notObtainedAdapter);

        if (ThemeUtils.isNightMode()) {
            int textColor = Color.parseColor("#bdbdbd");
            obtainedTitle.setTextColor(textColor);
            notObtainedTitle.setTextColor(textColor);

            int titleBgColor = Color.parseColor("#323232");
            obtainedTitle.setBackgroundColor(titleBgColor);
            notObtainedTitle.setBackgroundColor(titleBgColor);

            View scrollView = parent.findViewById(R.id.medal_sv_container);
            scrollView.setBackgroundColor(Color.parseColor("#3E3E3E"));
        }
    }

    public void setVisibilityListener(OnVisibilityChangeListener visibilityListener) {
        this.visibilityListener = visibilityListener;
    }

    /**
     * data.getMedal() must not be null, since addAll would throw; an empty list hides both
     * sections.
     */
    public void setMedalData(MedalListInfo data) {
        allMedals.clear();

        allMedals.addAll(data.getMedal());
        // Collections.sort is stable, so sorting by level and then by type leaves types ascending
        // with levels ascending inside each type, e.g. (type 2, lvl 2), (type 1, lvl 1), (type 2,
        // lvl 1) becomes (1,1), (2,1), (2,2).
        Collections.sort(allMedals, new MedalLevelComparator());
        Collections.sort(allMedals, new MedalTypeComparator());

        List<List<MedalItemInfo>> grouped = groupByType(allMedals);

        // A run with at least one obtained level goes only to the obtained list and a run with
        // none goes only to the other, so each run appears in exactly one grid.
        List<MedalItemInfo> obtainedInfos = pickObtainedMedals(grouped);
        List<MedalItemInfo> notObtainedInfos = pickNotObtainedMedals(grouped);

        obtainedMedals.clear();
        notObtainedMedals.clear();

        obtainedMedals.addAll(obtainedInfos);
        notObtainedMedals.addAll(notObtainedInfos);

        // An empty section hides both its grid and its title; a filled one shows them again.
        if (obtainedInfos.size() == 0) {
            obtainedGrid.setVisibility(GONE);
            obtainedTitle.setVisibility(GONE);
        } else {
            obtainedGrid.setVisibility(VISIBLE);
            obtainedTitle.setVisibility(VISIBLE);
            obtainedAdapter.notifyDataSetChanged();
        }

        if (notObtainedInfos.size() == 0) {
            notObtainedGrid.setVisibility(GONE);
            notObtainedTitle.setVisibility(GONE);
        } else {
            notObtainedGrid.setVisibility(VISIBLE);
            notObtainedTitle.setVisibility(VISIBLE);
            notObtainedAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Splits a type-sorted list into runs of adjacent equal types; type 0 never joins a neighbour,
     * so types [0, 0, 2, 2, 3] give [[0], [0], [2, 2], [3]].
     */
    private List<List<MedalItemInfo>> groupByType(List<MedalItemInfo> medals) {
        List<List<MedalItemInfo>> grouped = new ArrayList<>();

        if (medals.size() == 0) {
            return grouped;
        }

        List<MedalItemInfo> current = new ArrayList<>();
        current.add(medals.get(0));
        for (int i = 1; i < medals.size(); i++) {
            // Compares only with the previous element, so the result depends on the list already
            // being sorted by type.
            if (medals.get(i).medalType == medals.get(i - 1).medalType && medals.get(i).medalType != 0) {
                current.add(medals.get(i));
            } else {
                grouped.add(current);
                current = new ArrayList<>();
                current.add(medals.get(i));
            }
        }

        grouped.add(current);

        return grouped;
    }

    /**
     * Keeps the last obtained medal of each run; since runs ascend by level, that is the highest
     * obtained level, e.g. levels 1, 2, 3 with 1 and 2 obtained yield level 2.
     */
    private List<MedalItemInfo> pickObtainedMedals(List<List<MedalItemInfo>> grouped) {
        List<MedalItemInfo> obtainedMedals = new ArrayList<>();

        for (int i = 0; i < grouped.size(); ++i) {
            if (grouped.get(i).size() == 0) {
                continue;
            }

            MedalItemInfo obtained = null;
            for (int j = 0; j < grouped.get(i).size(); ++j) {
                if (grouped.get(i).get(j).hasIntegral()) {
                    obtained = grouped.get(i).get(j);
                }
            }

            if (obtained != null) {
                obtainedMedals.add(obtained);
            }
        }

        return obtainedMedals;
    }

    /**
     * For a run with nothing obtained, its first entry, the lowest level, stands for the whole
     * type.
     */
    private List<MedalItemInfo> pickNotObtainedMedals(List<List<MedalItemInfo>> grouped) {
        List<MedalItemInfo> notObtainedMedals = new ArrayList<>();

        for (int i = 0; i < grouped.size(); ++i) {
            if (grouped.get(i).size() == 0) {
                continue;
            }

            boolean allNotObtained = true;
            for (int j = 0; j < grouped.get(i).size(); ++j) {
                if (grouped.get(i).get(j).hasIntegral()) {
                    allNotObtained = false;
                    break;
                }
            }

            if (allNotObtained) {
                notObtainedMedals.add(grouped.get(i).get(0));
            }
        }

        return notObtainedMedals;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Dismissing here keeps the dialog from outliving the window this view was attached to,
        // and dropping the reference lets it be collected.
        super.onDetachedFromWindow();
        if (descDialog != null) {
            descDialog.dismiss();
            descDialog = null;
        }
    }

    /**
     * A medal with an empty description opens nothing. Each call builds a fresh dialog and
     * overwrites descDialog.
     */
    private void showMedalDesc(MedalItemInfo medal) {
        if (StringUtils.isEmpty(medal.getDesc())) {
            return;
        }

        descDialog = new MedalDescDialog(medal);
        descDialog.show();
    }

    // 勋章类型不同 -> 比较类别 || 其余保持原样
    private class MedalTypeComparator implements Comparator<MedalItemInfo> {

        @Override
        public int compare(MedalItemInfo medal, MedalItemInfo afterMedal) {
            return compareType(medal, afterMedal);
        }

        /**
         * Equal types, or a null on either side, compare as 0 so the stable sort keeps their
         * order; otherwise the sign of the difference gives ascending type.
         */
        public int compareType(MedalItemInfo beforeMedal, MedalItemInfo afterMedal) {
            return (beforeMedal == null || afterMedal == null || beforeMedal.medalType == afterMedal.medalType)
                    ? 0
                    : Integer.signum(beforeMedal.medalType - afterMedal.medalType);
        }

    }

    // 同一勋章 -> 保持原样 || 其余比较等级
    private class MedalLevelComparator implements Comparator<MedalItemInfo> {

        @Override
        public int compare(MedalItemInfo medal, MedalItemInfo afterMedal) {
            return compareLevel(medal, afterMedal);
        }

        /**
         * Orders by level, ascending, across all types, so the stable type sort that follows keeps
         * each type's levels in order. The same instance or null counts as equal.
         */
        public int compareLevel(MedalItemInfo beforeMedal, MedalItemInfo afterMedal) {
            // Equal levels of different medals also give 0, keeping their incoming order.
            return (beforeMedal == null || afterMedal == null || beforeMedal == afterMedal) ? 0
                            : Integer.signum(beforeMedal.medalLevel - afterMedal.medalLevel);
        }

    }

    /**
     * Reads the list it is given directly, so changes the outer class makes show after
     * notifyDataSetChanged.
     */
    private class MedalAdapter extends BaseAdapter {

        private List<MedalItemInfo> medals;

        private MedalAdapter(List<MedalItemInfo> medals) {
            this.medals = medals;
        }

        @Override
        public int getCount() {
            return medals.size();
        }

        public MedalItemInfo getMedalItem(int position) {
            return medals.get(position);
        }

        @Override
        public Object getItem(int position) {
            return getMedalItem(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            return super.getItemViewType(position);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final MedalItemInfo medal = medals.get(position);

            final MedalViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_medal, parent, false);

                holder = new MedalViewHolder();
                holder.imageContainer = (FrameLayout) convertView.findViewById(R.id.medal_fl_image_container);
                holder.medalImage = (PaintView) convertView.findViewById(R.id.medal_pv_medal);
                holder.nameView = (TextView) convertView.findViewById(R.id.medal_tv_name);

                convertView.setTag(holder);
            } else {
                holder = (MedalViewHolder) convertView.getTag();
            }

            // Only night mode sets colours here; day styling comes from the item layout.
            if (ThemeUtils.isNightMode()) {
                holder.imageContainer.setBackgroundResource(R.drawable.medal_item_bg_night);
                holder.nameView.setTextColor(Color.parseColor("#969696"));
            }

            ActivityLauncher.loadImage(holder.medalImage, medal.getIcon());

            holder.nameView.setText(medal.getName());

            // The listener is set again on every bind, so a recycled view opens the dialog for the
            // medal now at this position.
            holder.imageContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMedalDesc(medal);
                }
            });

            return convertView;
        }

        class MedalViewHolder {

            FrameLayout imageContainer;
            PaintView medalImage;
            TextView nameView;

        }

    }

    // 勋章描述 dialog
    private class MedalDescDialog {

        /**
         * Thresholds for onFling: horizontal distance in pixels and horizontal velocity in pixels
         * per second.
         */
        private static final int SWIPE_VELOCITY = 200;
        private static final int SWIPE_DISTANCE = 120;

        private MedalItemInfo medal;

        /**
         * Position in relatedItems of the highlighted medal; it starts at medalLevel - 1, which
         * matches the list position when the type's levels run 1, 2, 3 without gaps.
         */
        private int selectedIndex;
        private List<RelatedMedalItem> relatedItems = new ArrayList<>();

        private RelatedMedalAdapter relatedAdapter;

        private View mContentView;
        private Dialog mDialog;

        private ImageView closeButton;
        private TextView nameView;
        private FrameLayout medalContainer;
        private PaintView medalImage;
        private ImageView obtainedIcon;
        private TextView descView;

        private View showContainer;
        private CheckBox showCheckBox;
        private TextView showLabel;

        private RecyclerView relatedList;

        /**
         * The order matters: relatedItems must be filled before setupDialog and setupListeners
         * check its size, and the views must be found before bindMedal writes to them.
         */
        private MedalDescDialog(MedalItemInfo medal) {
            this.medal = medal;

            collectRelated();
            initDialogViews();
            setupDialog();
            setupListeners();
        }

        private void show() {
            mDialog.show();
        }

        private void dismiss() {
            mDialog.dismiss();
        }

        private void collectRelated() {
            // Re-sorts the shared allMedals by level only, so same-type entries are collected in
            // ascending level; allMedals itself stays in this order until the next setMedalData.
            Collections.sort(allMedals, new MedalLevelComparator());

            selectedIndex = this.medal.medalLevel - 1;
            // Type 0 medals get no related entries, so the strip and swiping stay off for them.
            if (this.medal.medalType != 0) {
                for (MedalItemInfo info : allMedals) {
                    if (info.medalType == this.medal.medalType) {
                        // Only the entry whose GUID matches the opened medal starts selected.
                        relatedItems.add(new RelatedMedalItem(info, info.getGUID() == this.medal.getGUID()));
                    }
                }
            }
        }

        private void initDialogViews() {
            mContentView = View.inflate(mContext, R.layout.dialog_medal_desc, null);

            closeButton = (ImageView) mContentView.findViewById(R.id.medal_iv_close);
            nameView = (TextView) mContentView.findViewById(R.id.medal_tv_name);
            medalContainer = (FrameLayout) mContentView.findViewById(R.id.medal_fl_medal_container);
            medalImage = (PaintView) mContentView.findViewById(R.id.medal_pv_medal);
            obtainedIcon = (ImageView) mContentView.findViewById(R.id.medal_iv_is_obtained);
            showCheckBox = (CheckBox) mContentView.findViewById(R.id.medal_cb_is_show);
            showLabel = (TextView) mContentView.findViewById(R.id.medal_tv_show);
            descView = (TextView) mContentView.findViewById(R.id.medal_tv_desc);
            showContainer = mContentView.findViewById(R.id.medal_ll_is_show);
            relatedList = (RecyclerView) mContentView.findViewById(R.id.medal_rv_related_medals);
        }

        private void setupDialog() {
            mDialog = new CustomDialog(mContentView, false);

            if (ThemeUtils.isNightMode()) {
                nameView.setTextColor(Color.parseColor("#dbdbdb"));
                showLabel.setTextColor(Color.parseColor("#969696"));
                descView.setTextColor(Color.parseColor("#11b657"));
            }

            bindMedal(medal);
            setupRelatedList();
        }

        private void bindMedal(MedalItemInfo medal) {
            ActivityLauncher.loadImage(medalImage, medal.getIcon());

            nameView.setText(medal.getName());
            descView.setText(medal.getDesc());

            // The show option appears only while the opened medal is displayed, and only if it is
            // obtained.
            showContainer.setVisibility((medal.getGUID() == this.medal.getGUID() && medal.hasIntegral()) ? VISIBLE : GONE);

            // MedalLayout.this is needed because this class's ImageView field obtainedIcon hides
            // the outer drawable id of the same name.
            obtainedIcon.setImageResource(medal.hasIntegral() ? MedalLayout.this.obtainedIcon : notObtainedIcon);

            // The checkbox is set only from the medal the dialog was opened for: checked when it is
            // obtained and currently visible. A related medal switched to leaves it as it is, so
            // closing reports only a change the user made.
            if (medal.getGUID() == this.medal.getGUID()) {
                showCheckBox.setChecked(medal.hasIntegral() && medal.isMedalVisible());
            }
        }

        private void setupRelatedList() {
            // With one or no related medal the strip is hidden and no adapter is created; the
            // swipe handler is set up only under the same size check, so switchMedal never runs
            // without an adapter.
            if (relatedItems.size() <= 1) {
                relatedList.setVisibility(View.GONE);
                return;
            }

            relatedAdapter = new RelatedMedalAdapter(relatedItems, new OnRelatedMedalClickListener() {
                @Override
                public void onRelatedMedalClick(int position) {
                    // Moves the highlight from the old entry to the clicked one, redraws the
                    // strip, then shows the clicked medal in the main area.
                    relatedItems.get(selectedIndex).selected = false;
                    relatedItems.get(position).selected = true;
                    relatedAdapter.notifyDataSetChanged();

                    selectedIndex = position;
                    bindMedal(relatedItems.get(position).medal);
                }
            });

            LinearLayoutManager lm = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);

            // Must be set before setAdapter, since RecyclerView rejects the call once the adapter
            // has observers; the ids come from getItemId, based on medal GUIDs.
            relatedAdapter.setHasStableIds(true);

            relatedList.setAdapter(relatedAdapter);
            relatedList.setLayoutManager(lm);
            relatedList.setHasFixedSize(true);

            // Without change animations, moving the highlight through notifyDataSetChanged redraws
            // the items without a cross-fade.
            SimpleItemAnimator animator = (SimpleItemAnimator) relatedList.getItemAnimator();
            animator.setSupportsChangeAnimations(false);
        }

        @SuppressLint("ClickableViewAccessibility")
        private void setupListeners() {
            // Captured once when the dialog is built and compared with the checkbox when it
            // closes.
            final boolean obtained = medal.hasIntegral();
            final boolean initiallyVisible = medal.isMedalVisible();

            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (obtained) {
                        // The callback and grid update run only for an obtained opened medal whose
                        // checkbox differs from its starting state, and only when a listener is
                        // set.
                        boolean visibilityChanged = initiallyVisible != showCheckBox.isChecked();
                        if (visibilityChanged && visibilityListener != null) {
                            visibilityListener.onVisibilityChanged(medal.getGUID(), showCheckBox.isChecked());

                            // Looks up the grid entry by GUID, since the grid may hold a different
                            // instance from the one the dialog was opened with.
                            MedalItemInfo old = null;
                            for (MedalItemInfo info : obtainedMedals) {
                                if (info.getGUID() == medal.getGUID()) {
                                    old = info;
                                    break;
                                }
                            }
                            if (old != null) {
                                // The rebuilt entry takes the old one's position, keeping grid
                                // order; isView is 1 when checked and 2 when not.
                                MedalItemInfo newInfo = new MedalItemInfo(old);
                                newInfo.isView = showCheckBox.isChecked() ? 1 : 2;
                                int pos = obtainedMedals.indexOf(old);
                                obtainedMedals.remove(old);
                                obtainedMedals.add(pos, newInfo);

                                obtainedAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    mDialog.dismiss();
                }
            });

            if (relatedItems.size() > 1) {
                // The touch listener returns true to take the whole gesture, so the detector
                // receives the down event it needs before it can report a fling.
                final GestureDetector gestureDetector = new GestureDetector(new MedalFlingListener());
                medalContainer.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        gestureDetector.onTouchEvent(event);
                        return true;
                    }
                });
            }

        }

        private class MedalFlingListener extends GestureDetector.SimpleOnGestureListener {

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // A fling from x=400 to x=250 (150 > 120) at -800 px/s counts as a left swipe and
                // moves to the next, higher-level entry; the mirror case moves back.
                if (e1.getX() - e2.getX() > SWIPE_DISTANCE && Math.abs(velocityX) > SWIPE_VELOCITY) {
                    switchMedal(true);
                    return true;
                } else if (e2.getX() - e1.getX() > SWIPE_DISTANCE && Math.abs(velocityX) > SWIPE_VELOCITY) {
                    switchMedal(false);
                    return true;
                }

                return super.onFling(e1, e2, velocityX, velocityY);
            }

            /**
             * The index is clamped, so at the ends the same entry is reselected: with three
             * entries and selectedIndex 2, a left swipe gives 3, clamped back to 2.
             */
            private void switchMedal(boolean left) {
                relatedItems.get(selectedIndex).selected = false;
                selectedIndex = left ? selectedIndex + 1 : selectedIndex - 1;
                selectedIndex = Math.min(relatedItems.size() - 1, Math.max(0, selectedIndex));
                relatedItems.get(selectedIndex).selected = true;
                relatedAdapter.notifyDataSetChanged();

                bindMedal(relatedItems.get(selectedIndex).medal);
            }

        }

    }

    /**
     * Shares relatedItems with the dialog, which sets the selected flags; this adapter only draws
     * a highlight behind selected entries and forwards clicks.
     */
    private class RelatedMedalAdapter extends RecyclerView.Adapter {

        private final List<RelatedMedalItem> relatedItems;
        private OnRelatedMedalClickListener clickListener;

        private RelatedMedalAdapter(List<RelatedMedalItem> relatedItems, OnRelatedMedalClickListener clickListener) {
            this.relatedItems = relatedItems;
            this.clickListener = clickListener;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateItem(parent, viewType);
        }

        public RelatedMedalViewHolder inflateItem(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_related_medal, parent, false);
            return new RelatedMedalViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindRelatedMedal((RelatedMedalViewHolder) holder, position);
        }

        public void bindRelatedMedal(final RelatedMedalViewHolder holder, final int position) {
            if (relatedItems.get(position).selected) {
                holder.imageContainer.setBackgroundResource(ThemeUtils.isNightMode() ? R.drawable.bg_related_medal_night : R.drawable.bg_related_medal);
            } else {
                holder.imageContainer.setBackgroundColor(Color.TRANSPARENT);
            }

            // The highlight is painted at once on click, ahead of the redraw that the listener's
            // notifyDataSetChanged triggers.
            holder.medalImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the position captured at bind time, which stays correct because the
                    // list never changes while the dialog is open.
                    clickListener.onRelatedMedalClick(position);
                    holder.imageContainer.setBackgroundResource(ThemeUtils.isNightMode() ? R.drawable.bg_related_medal_night : R.drawable.bg_related_medal);
                }
            });

            holder.medalImage.setUri(UriUtils.getUri(relatedItems.get(position).medal.getIcon())).loadImage();
        }

        @Override
        public int getItemCount() {
            return relatedItems.size();
        }

        @Override
        public long getItemId(int position) {
            // Uses the medal GUID as the stable id; a position past the end falls back to the
            // position itself.
            return position >= relatedItems.size() ? position : relatedItems.get(position).medal.getGUID();
        }

        class RelatedMedalViewHolder extends RecyclerView.ViewHolder {

            FrameLayout imageContainer;
            PaintView medalImage;

            RelatedMedalViewHolder(View itemView) {
                super(itemView);

                imageContainer = (FrameLayout) itemView.findViewById(R.id.medal_fl_image_container);
                medalImage = (PaintView) itemView.findViewById(R.id.medal_pv_releated_medal);
            }
        }

    }

    /**
     * One entry for each same-type medal in the dialog strip, with its highlight flag.
     */
    private class RelatedMedalItem {

        MedalItemInfo medal;
        boolean selected;

        RelatedMedalItem(MedalItemInfo medal, boolean selected) {
            this.medal = medal;
            this.selected = selected;
        }

    }

    /**
     * Receives the medal's GUID and its new visible state when the dialog closes after the
     * checkbox changed.
     */
    interface OnVisibilityChangeListener {
        void onVisibilityChanged(int medalId, boolean visible);
    }

    interface OnRelatedMedalClickListener {
        void onRelatedMedalClick(int position);
    }

}
