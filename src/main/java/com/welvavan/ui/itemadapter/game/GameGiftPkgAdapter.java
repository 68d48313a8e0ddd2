/*
 * Lists a game's gift packages and drives claiming them. getView binds each GiftPkgInfo to a row
 * whose claim button reflects the gift's flags. A tap on that button passes several checks (a
 * claim already running, network, login for SDK gifts); receiveGift then records selectedGift and
 * asks ResourceRequester for a code, passing mTag. showDialog must run before showGiftCode
 * delivers the code, because showGiftCode writes into the view that showDialog looks up and reads
 * selectedGift. After setColorScheme, every later bind overrides themed colors with the fixed
 * ones.
 */
package com.welvavan.ui.itemadapter.game;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.skin.theme.GameItemListener;
import com.skin.theme.ThemeUtils;
import com.skin.theme.setter.ListViewSkinSetter;
import com.welvavan.res.R;
import com.welvavan.data.UserManager;
import com.welvavan.framework.base.utils.ClipboardUtils;
import com.welvavan.framework.base.utils.NetworkUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.logger.Logger;
import com.welvavan.module.area.GameDetail;
import com.welvavan.module.area.GiftPkgInfo;
import com.welvavan.module.home.ResourceRequester;
import com.welvavan.statistics.StatisticsManager;
import com.welvavan.utils.DrawableUtils;
import com.welvavan.ActivityLauncher;

import java.util.ArrayList;
import java.util.List;

public class GameGiftPkgAdapter extends BaseAdapter implements GameItemListener {

    /**
     * Passed as the tag of every gift code request made by receiveGift.
     */
    private final String mTag;
    private Context mContext;
    private LayoutInflater mInflater;

    private GameDetail gameDetail;
    private String tongjiPage;
    private String resourceSearchKey;
    private int mAppBookChannel;

    /**
     * Assigned by showDialog and written by showGiftCode; giftCode stays null from a new request
     * until its code arrives.
     */
    private TextView codeTextView;
    private String giftCode;
    private GiftPkgInfo selectedGift;

    private GiftReceiveListener giftReceiveListener;

    private ArrayList<GiftPkgInfo> giftList = new ArrayList<>();

    private boolean receiving;

    /**
     * Becomes true in setColorScheme and is never reset, so from then on bindView applies the
     * fixed colors to every row.
     */
    private boolean colorsSet = false;
    private int colorBackground;
    private int colorPrimary;
    private int colorSecondary;
    private int colorSplit;
    private int colorQuote;

    public GameGiftPkgAdapter(String tag, Activity context) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(this.mContext);
        this.mTag = tag;
    }

    @Override
    public int getCount() {
        return StringUtils.isListEmpty(giftList) ? 0 : giftList.size();
    }

    @Override
    public Object getItem(int position) {
        return giftList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GiftPkgInfo item = (GiftPkgInfo) getItem(position);
        View view = null;
        GiftViewHolder holder = null;
        if (convertView == null) {
            holder = new GiftViewHolder();
            view = mInflater.inflate(R.layout.item_game_gift_package_new, null);
            holder.giftNameView = (TextView) view.findViewById(R.id.tv_gift_name);
            holder.remainView = (TextView) view.findViewById(R.id.tv_gift_remain);
            holder.contentView = (TextView) view.findViewById(R.id.tv_gift_content);
            holder.conditionView = (TextView) view.findViewById(R.id.tv_gift_gain_condition);
            holder.receiveButton = (Button) view.findViewById(R.id.receive_gift_pkg);
            holder.splitView = view.findViewById(R.id.split_item);
            holder.itemGiftView = view.findViewById(R.id.item_gift);
            holder.leftView = (TextView) view.findViewById(R.id.tv_gift_left);
            holder.rightView = (TextView) view.findViewById(R.id.tv_gift_right);

            view.setTag(holder);
        } else {
            view = convertView;
            holder = (GiftViewHolder) view.getTag();
        }

        bindView(holder, item);

        return view;
    }

    /**
     * The button state is chosen in priority order: already claimed, condition not met, sold out
     * (limited count with remain 0), otherwise claimable. For example, a gift with remain 0 that
     * the user already holds shows already_obtain, not brought_up.
     */
    private void bindView(GiftViewHolder holder, final GiftPkgInfo giftPkgInfo) {
        holder.giftNameView.setText(giftPkgInfo.giftName);
        // Unlimited gifts hide the remaining count and the two labels around it.
        if (giftPkgInfo.giftCountIsUnlimited()) {
            holder.remainView.setVisibility(View.GONE);
            holder.leftView.setVisibility(View.GONE);
            holder.rightView.setVisibility(View.GONE);
        } else {
            holder.remainView.setVisibility(View.VISIBLE);
            holder.leftView.setVisibility(View.VISIBLE);
            holder.rightView.setVisibility(View.VISIBLE);
            holder.remainView.setText(String.valueOf(giftPkgInfo.giftRemain));
        }
        if (giftPkgInfo.isGottenGift()) {
            holder.receiveButton.setText(mContext.getString(R.string.already_obtain));
            holder.receiveButton.setTextColor(ThemeUtils.getColor(mContext, R.attr.textColorTertiaryNew));
            holder.receiveButton.setBackgroundResource(ThemeUtils.getDrawableRes(mContext, R.attr.bgPrimaryGrey16dp));
        } else if(giftPkgInfo.isNotMeetConditionToGetGift()) {
            holder.receiveButton.setText(mContext.getString(R.string.game_gift_not_meet_condition));
            holder.receiveButton.setTextColor(ThemeUtils.getColor(mContext, R.attr.textColorTertiaryNew));
            holder.receiveButton.setBackgroundResource(ThemeUtils.getDrawableRes(mContext, R.attr.bgPrimaryGrey16dp));
        } else if (!giftPkgInfo.giftCountIsUnlimited() && giftPkgInfo.giftRemain == 0) {
            holder.receiveButton.setText(mContext.getString(R.string.brought_up));
            holder.receiveButton.setTextColor(ThemeUtils.getColor(mContext, R.attr.textColorTertiaryNew));
            holder.receiveButton.setBackgroundResource(ThemeUtils.getDrawableRes(mContext, R.attr.bgPrimaryGrey16dp));
        } else {
            holder.receiveButton.setText(mContext.getString(R.string.obtain));
            holder.receiveButton.setTextColor(ThemeUtils.getColor(mContext, R.attr.normalPrimaryGreen));
            holder.receiveButton.setBackgroundResource(ThemeUtils.getDrawableRes(mContext, R.attr.bgPrimaryGreen16dp));
        }
        holder.contentView.setText(giftPkgInfo.giftNotice);
        // The condition line appears only for SDK gifts that carry a non-empty condition, and is
        // shown after a fixed label.
        if (giftPkgInfo.isSdkGift() && StringUtils.isNotEmpty(giftPkgInfo.condition)) {
            holder.conditionView.setVisibility(View.VISIBLE);
            holder.conditionView.setText("领取条件：" + giftPkgInfo.condition);
        } else {
            holder.conditionView.setVisibility(View.GONE);
        }
        // The tag carries this row's gift, so the single shared onReceiveClickListener can tell
        // which gift was tapped.
        holder.receiveButton.setTag(giftPkgInfo);
        holder.receiveButton.setOnClickListener(onReceiveClickListener);
        // A new listener on each bind keeps the captured giftPkgInfo in line with the row
        // currently shown.
        holder.itemGiftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityLauncher.openGameGiftDetail(mContext, gameDetail, giftPkgInfo, tongjiPage, resourceSearchKey, mAppBookChannel);
                StatisticsManager.getInstance().reportEvent("item_game_gift_list");
            }
        });
        // Runs after the state-based styling above, so once colors are set the button text is
        // always colorPrimary and the state-specific text colors are overwritten.
        if (colorsSet) {
            holder.giftNameView.setTextColor(colorPrimary);
            holder.remainView.setTextColor(colorSecondary);
            holder.leftView.setTextColor(colorSecondary);
            holder.rightView.setTextColor(colorSecondary);
            holder.contentView.setTextColor(colorSecondary);
            holder.conditionView.setTextColor(colorSecondary);
            holder.receiveButton.setTextColor(colorPrimary);
            holder.splitView.setBackgroundColor(colorSplit);
            Drawable drawableBg = DrawableUtils.createSelectorDrawable(mContext, colorBackground, colorQuote, colorPrimary, 16);
            holder.receiveButton.setBackgroundDrawable(drawableBg);

            // StateListDrawable uses the first state that matches, so the pressed entry must come
            // before the empty state set, which matches every state.
            StateListDrawable stateListDrawable = new StateListDrawable();
            stateListDrawable.addState(new int[] {android.R.attr.state_pressed}, new ColorDrawable(colorQuote));
            stateListDrawable.addState(new int[] {}, new ColorDrawable(Color.TRANSPARENT));
            holder.itemGiftView.setBackgroundDrawable(stateListDrawable);
        }
    }

    /** While true (a claim request is running), taps on claim buttons are ignored. */
    public void setReceiving(boolean receiving) {
        this.receiving = receiving;
    }

    public void setAppBookChannel(int appBookChannel) {
        this.mAppBookChannel = appBookChannel;
    }

    public void setGameDetail(GameDetail gameDetail) {
        this.gameDetail = gameDetail;
    }

    public void setStatParams(String tongjiPage, String resourceSearchKey) {
        this.tongjiPage = tongjiPage;
        this.resourceSearchKey = resourceSearchKey;
    }

    /**
     * One listener instance is shared by every claim button; the gift comes from the view tag set
     * in bindView.
     */
    private View.OnClickListener onReceiveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            GiftPkgInfo giftInfo = (GiftPkgInfo) v.getTag();
            // The receiving check comes before all others, so taps during a running claim are
            // dropped silently.
            if (receiving) {
                return;
            }
            if (giftInfo == null) {
                Logger.e(this, "receive giftPakage error, gift info is NULL");
                return;
            }
            if (!NetworkUtils.isNetworkAvailable(mContext)) {
                ActivityLauncher.showNotice(mContext, "当前没有网络，请先设置网络");
                return;
            }
            // SDK gifts need a logged-in user: without one, only the login screen opens, with no
            // request, statistics or listener call.
            if (giftInfo.isSdkGift()) { //盒子领取的时候，sdk有礼包，需要登录
                if (!UserManager.getInstance().isLogin()) {
                    ActivityLauncher.openLoginGate(mContext);
                } else {
                    receiveGift(giftInfo);
                    StatisticsManager.getInstance().reportListEvent("obtain_game_gift_in_list");
                    StatisticsManager.getInstance().reportEvent("obtain_game_gift");
                    // The listener is notified as soon as the request is sent, before any code has
                    // arrived.
                    if (giftReceiveListener != null) {
                        giftReceiveListener.onGiftReceived(giftInfo);
                    }
                }
            } else {
                receiveGift(giftInfo);
                StatisticsManager.getInstance().reportListEvent("obtain_game_gift_in_list");
                StatisticsManager.getInstance().reportEvent("obtain_game_gift");
                if (giftReceiveListener != null) {
                    giftReceiveListener.onGiftReceived(giftInfo);
                }
            }
        }
    };

    /**
     * Clearing giftCode makes the dialog's copy button show the loading message until showGiftCode
     * supplies the new code.
     */
    private void receiveGift(GiftPkgInfo giftPkgInfo) {
        selectedGift = giftPkgInfo;
        giftCode = null;
        ResourceRequester.getInstance().requestGiftCode(mTag, ClipboardUtils.getDeviceId(), giftPkgInfo.id, giftPkgInfo.giftChannel);
    }

    /**
     * Builds a new dialog on every call and repoints codeTextView at it; sections for the obtain
     * method and the related post are hidden when selectedGift lacks them.
     */
    public void showDialog() {
        final Dialog dialog = new Dialog(mContext, ThemeUtils.getDialogStyle());
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View layout = inflater.inflate(R.layout.dialog_gift_receive, null);
        codeTextView = (TextView) layout.findViewById(R.id.tv_vericode);

        dialog.setContentView(layout);
        dialog.show();

        if (selectedGift != null && !StringUtils.isEmpty(selectedGift
                .giftDetail)) {
            TextView obtainWay = (TextView) layout.findViewById(R.id.tv_obtain_way);
            obtainWay.setText(selectedGift.giftDetail);
        } else {
            layout.findViewById(R.id.ll_obtain_way).setVisibility(View.GONE);
        }

        // A positive postId shows an underlined link; postLinkTitle replaces the layout's default
        // text only when non-empty.
        if (selectedGift != null && selectedGift.postId > 0) {
            TextView tvJumpTip = (TextView) layout.findViewById(R.id.tv_gift_detail);
            tvJumpTip.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

            if (!StringUtils.isEmpty(selectedGift.postLinkTitle)) {
                tvJumpTip.setText(selectedGift.postLinkTitle);
            }

            tvJumpTip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    // Reads selectedGift when tapped, so a newer claim made before the tap changes
                    // which post opens.
                    ActivityLauncher.openTopicDetail(mContext, selectedGift.postId, selectedGift.relevanceTopicIsVideo());
                }
            });
        } else {
            layout.findViewById(R.id.ll_detail).setVisibility(View.GONE);
        }

        layout.findViewById(R.id.tv_copy_vericode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty or null code shows a loading message; otherwise the trimmed code is
                // copied.
                if (StringUtils.isEmpty(giftCode)) {
                    ActivityLauncher.showMessage(mContext, "礼包码加载中...");
                } else {
                    ClipboardUtils.copyToClipboard(giftCode.trim());
                    StatisticsManager.getInstance().reportEvent("copy_game_gift_vericode");
                    ActivityLauncher.showMessage(mContext, "复制成功");
                }
            }
        });
        layout.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Needs showDialog to have run first and selectedGift to be set. With isGet 1 the code is
     * shown as given; otherwise "0" is replaced by a no-codes-left message, e.g. isGet 0 with "0"
     * shows the message, while isGet 1 with "0" shows "0".
     */
    public void showGiftCode(String giftCode) {
        this.giftCode = giftCode;
        if (selectedGift.isGet == 1) {
            codeTextView.setText(giftCode);
        } else {
            if (giftCode.equals("0")) {
                codeTextView.setText("礼包激活码没有了！");
            } else {
                codeTextView.setText(giftCode);
            }
        }
    }

    /**
     * Appends to the current list unless clear is true; a null or empty list only clears, if
     * asked, and refreshes.
     */
    public void setGiftList(List<GiftPkgInfo> infos, boolean clear) {
        if (clear) {
            giftList.clear();
        }
        if (!StringUtils.isListEmpty(infos)) {
            giftList.addAll(infos);
        }
        notifyDataSetChanged();
    }

    @Override
    public void applySkin(ListViewSkinSetter setter) {
        // Maps row view ids to theme attributes for the skin system; this is separate from the
        // fixed colors of setColorScheme.
        setter.background(R.id.item_gift, R.attr.listSelector)
            .backgroundColor(R.id.split_item, R.attr.splitColor)
            .textColor(R.id.tv_gift_name, R.attr.textColorPrimaryNew)
            .textColor(R.id.tv_gift_remain, R.attr.normalPrimaryGreen)
            .textColor(R.id.receive_gift_pkg, R.attr.normalPrimaryGreen)
            .background(R.id.receive_gift_pkg, R.attr.drawableDownButtonGreen);
    }

    /**
     * Stores five fixed colors and redraws; colorQuote serves as the pressed color for both the
     * button and the whole row.
     */
    public void setColorScheme(int colorBackground, int colorPrimary, int colorSecondary, int colorSplit,
                               int colorQuote) {
        this.colorBackground = colorBackground;
        this.colorPrimary = colorPrimary;
        this.colorSecondary = colorSecondary;
        this.colorSplit = colorSplit;
        this.colorQuote = colorQuote;
        colorsSet = true;
        notifyDataSetChanged();
    }

    private static class GiftViewHolder {
        TextView giftNameView;
        TextView remainView;
        TextView contentView;
        TextView conditionView;
        Button receiveButton;
        View splitView;
        View itemGiftView;
        TextView leftView;
        TextView rightView;
    }

    public void setGiftReceiveListener(GiftReceiveListener giftReceiveListener) {
        this.giftReceiveListener = giftReceiveListener;
    }

    /**
     * Called after a claim request has been sent, both for SDK gifts with a logged-in user and for
     * non-SDK gifts.
     */
    public interface GiftReceiveListener {
        void onGiftReceived(GiftPkgInfo giftPkgInfo);
    }
}
