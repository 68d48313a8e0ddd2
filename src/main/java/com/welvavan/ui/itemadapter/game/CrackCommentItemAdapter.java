/*
 * Shows the comments on one game in a list, one GameCommentItem per row. The ArrayAdapter base
 * inflates each row and sets the nick view from the item's toString. getView then replaces that
 * text and fills the avatar, honor badge, time, body and any quoted reply. Colours come either
 * from the skin setter in applySkin or from colours passed to applyTheme, which getView applies
 * once that call has been made. Tapping a row opens a reply/report menu, and the report choice
 * opens a second complaint menu.
 */
package com.welvavan.ui.itemadapter.game;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.welvavan.ActivityLauncher;
import com.welvavan.data.UserBaseInfo;
import com.welvavan.data.UserManager;
import com.welvavan.data.game.GameCommentItem;
import com.welvavan.framework.base.image.Config;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.UriUtils;
import com.welvavan.framework.base.widget.dialog.MenuDialog;
import com.welvavan.image.drawee.drawable.RoundedColorDrawable;
import com.welvavan.module.profile.ProfileApi;
import com.welvavan.resources.R;
import com.welvavan.statistics.StatisticsManager;
import com.welvavan.utils.DateUtils;
import com.welvavan.utils.FormatUtils;
import com.welvavan.utils.ToastUtil;
import com.welvavan.utils.UtilsMenu;
import com.welvavan.widget.textview.EmojiTextView;
import com.skin.theme.GameItemListener;
import com.skin.theme.ThemeUtils;
import com.skin.theme.setter.ListViewSkinSetter;

import java.util.ArrayList;

public class CrackCommentItemAdapter extends ArrayAdapter<Object> implements GameItemListener {

    private Activity activity;
    /**
     * Game id and title, passed to openGameComment when replying.
     */
    private long id;
    private String title;
    /**
     * Passed to reportGameComment with each complaint.
     */
    private String uniqueTag;

    /**
     * These colours are read only after applyTheme sets themeApplied to true.
     */
    private int pressColor;
    private int primaryColor;
    private int secondaryColor;
    private int splitColor;
    private int quoteColor;
    private boolean themeApplied = false;
    /**
     * Kept so showMenu can skip opening a second menu while one is already showing.
     */
    private MenuDialog menuDialog = null;
    private MenuDialog complaintDialog = null;

    public CrackCommentItemAdapter(Activity context, ArrayList<Object> objects, long gId, String gTitle, String game_tag) {
        // With a resource and a text view id, ArrayAdapter inflates listitem_crack_comment itself
        // and writes the item's toString into R.id.nick. getView overwrites that text.
        super(context, R.layout.listitem_crack_comment, R.id.nick, objects);
        this.activity = context;
        this.id = gId;
        this.title = gTitle;
        this.uniqueTag = game_tag;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rootView = super.getView(position, convertView, parent);
        // Every item in the list must be a GameCommentItem, or this cast throws
        // ClassCastException.
        final GameCommentItem data = (GameCommentItem) getItem(position);

        View itemView = rootView.findViewById(R.id.rly_comment);
        itemView.setOnClickListener(new View.OnClickListener() { //设置菜单
            @Override
            public void onClick(View v) {
                if (data != null) {
                    showMenu(data);
                }
            }
        });

        PaintView avatar = (PaintView)rootView.findViewById(R.id.avatar);
        // The avatar is loaded at FORMAT_80, cropped to a circle, with a placeholder for the
        // current day or night mode.
        avatar.setUriWithFormat(UriUtils.parseUrl(data.getUserInfo().getAvatar()), Config.NetFormat.FORMAT_80)
                .setCircle()
                .setPlaceHolderResId(ThemeUtils.isDayMode() ?
                        R.drawable.place_holder_normal :
                        R.drawable.place_holder_night_normal)
                .loadImage();
        avatar.setOnClickListener(new View.OnClickListener() { //打开详情
            @Override
            public void onClick(View view) {
                ActivityLauncher.openProfileDetailById(activity, data.getUserInfo().getUserID());
                // Only the avatar tap logs a statistics event; the nick tap below opens the same
                // profile without logging.
                StatisticsManager.getInstance().logEvent("click_app_detail_tab_comment_user_avatar");
            }
        });

        EmojiTextView title = (EmojiTextView)rootView.findViewById(R.id.nick);
        title.setText(FormatUtils.truncate(data.getUserInfo().nick, 12));
        title.setOnClickListener(new View.OnClickListener() { //打开详情
            @Override
            public void onClick(View view) {
                ActivityLauncher.openProfileDetailById(activity, data.getUserInfo().getUserID());
            }
        });

        bindHonor(rootView, data.getUserInfo());

        TextView publish_time = (TextView)rootView.findViewById(R.id.publish_time);
        publish_time.setText(DateUtils.formatTime(data.getCreateTime()));
        TextView detail = (TextView)rootView.findViewById(R.id.detail);
        detail.setText(data.getDetail());
        View retContainer = rootView.findViewById(R.id.ll_return_container);
        EmojiTextView retAuthor = (EmojiTextView)rootView.findViewById(R.id.retauthor);
        EmojiTextView retcontent = (EmojiTextView)rootView.findViewById(R.id.retcontent);
        View split = rootView.findViewById(R.id.split_item);
        if (data.getRefComment() != null) {
            retContainer.setVisibility(View.VISIBLE);

            // The quoted author is cut to 10 and the quoted text to 50 through
            // FormatUtils.truncate; the nick above uses a limit of 12.
            retAuthor.setText("回复: " + FormatUtils.truncate(data.getRefComment().getNick(), 10));
            String szRetText = data.getRefComment().getText();
            if (data.getRefComment().getState() == 2) { // 评论被删除
                szRetText = "此评论已经删除"; // 提示评论被删除
            }
            retcontent.setText(FormatUtils.truncate(szRetText, 50));
        } else {
            retContainer.setVisibility(View.GONE);
        }

        // Once applyTheme has run, each bind overwrites the skin colours. Because themeApplied is
        // never reset, recycled rows keep getting the passed colours.
        if (themeApplied) {
            RoundedColorDrawable roundedBackground = new RoundedColorDrawable(DensityUtils.dipToPx(activity, 3), quoteColor);
            retContainer.setBackgroundDrawable(roundedBackground);
            title.setTextColor(primaryColor);
            publish_time.setTextColor(secondaryColor);
            detail.setTextColor(secondaryColor);
            retAuthor.setTextColor(secondaryColor);
            retcontent.setTextColor(secondaryColor);
            split.setBackgroundColor(splitColor);
            // StateListDrawable uses the first state set that matches. The pressed entry must
            // therefore come first, and the empty set, which matches every state, comes last as a
            // transparent fallback.
            StateListDrawable stateListDrawable = new StateListDrawable();
            stateListDrawable.addState(new int[] {android.R.attr.state_pressed},
                    new ColorDrawable(pressColor));
            stateListDrawable.addState(new int[]{}, new ColorDrawable(0));
            itemView.setBackgroundDrawable(stateListDrawable);
        }

        return rootView;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void bindHonor(View rootView, final UserBaseInfo user) {
        TextView tv_honor = (TextView) rootView.findViewById(R.id.tv_honor);
        // An identity colour of 0 means no honor, so the badge is hidden. Otherwise the background
        // must be a GradientDrawable. mutate gives this view its own copy, so recolouring one
        // badge does not recolour others sharing the drawable.
        if (user.getIdentityColor() != 0) {
            tv_honor.setText(user.getIdentityTitle());
            tv_honor.setVisibility(View.VISIBLE);
            GradientDrawable bgShape = (GradientDrawable) tv_honor.getBackground().mutate();
            bgShape.setColor(user.getIdentityColor());
        } else {
            tv_honor.setVisibility(View.GONE);
        }
    }

    @Override
    public void applySkin(ListViewSkinSetter setter) {
        // A null setter is ignored. Otherwise theme attributes are bound to the row's view ids for
        // the skin system to apply.
        if (setter != null) {
            setter.bindBackgroundDrawable(R.id.rly_comment, R.attr.listSelector)
                    .bindBackgroundColor(R.id.split_item, R.attr.splitColor)
                    .bindTextColor(R.id.detail, R.attr.textColorPrimaryNew)
                    .bindBackgroundDrawable(R.id.ll_return_container, R.attr.backgroundTopicReply)
                    .bindBrightness(R.id.avatar, R.attr.valBrightness)
                    .bindTextColor(R.id.nick, R.attr.textColorPrimaryNew);
        }
    }

    /**
     * Stores the five colours and redraws the visible rows so getView applies them at once.
     */
    public void applyTheme(int pressColor, int colorPrimary, int colorSecondary, int colorSplit, int colorQuote) {
        this.pressColor = pressColor;
        this.primaryColor = colorPrimary;
        this.secondaryColor = colorSecondary;
        this.splitColor = colorSplit;
        this.quoteColor = colorQuote;
        themeApplied = true;
        notifyDataSetChanged();
    }

    private void showMenu(final GameCommentItem data) {
        // A new menu is built only when none exists or the last one is closed, so rapid taps do
        // not stack dialogs. Each new listener captures the comment tapped.
        if (menuDialog == null || !menuDialog.isShowing()) {
            MenuDialog.OnItemSelectedListener menuListener = new MenuDialog.OnItemSelectedListener() {
                @Override
                public void onItemSelected(int index) {
                    menuDialog.dismiss();
                    if (index == UtilsMenu.MENU_VALUE.REPLY.ordinal()) { // 点击回复
                        // Replying is refused when the comment's author id equals the logged-in
                        // user's id. Otherwise the game comment screen opens with the game and the
                        // comment being answered.
                        if (UserManager.getInstance().getUserid() == data.getUserInfo().getUserID()) {
                            ToastUtil.show(activity, "亲，不能回复自己！");
                        } else {
                            ActivityLauncher.openGameComment(activity, id, title, data);
                        }
                    } else if (index == UtilsMenu.MENU_VALUE.REPORT_COMMENT.ordinal()) {
                        showReportMenu(data);
                    }
                }
            };
            this.menuDialog = UtilsMenu.createCommentMenu(activity, menuListener);
            menuDialog.createDialog(null);
        }
    }

    private void showReportMenu(final GameCommentItem data) {
        // Built fresh on each report. The CUSTOM choice opens the report screen with the comment
        // id, and any other index is sent as the complaint reason together with uniqueTag.
        MenuDialog.OnItemSelectedListener menuListener = new MenuDialog.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                complaintDialog.dismiss();
                if (index == UtilsMenu.COMPLAINT_VALUE.CUSTOM.Value()) {
                    ActivityLauncher.openBbsReport(activity, data.getCommentID(), 7);
                } else {
                    ProfileApi.getInstance().reportGameComment(uniqueTag, data.getCommentID(), index);
                }
            }
        };
        complaintDialog = UtilsMenu.createComplaintMenu(activity, false, menuListener);
        complaintDialog.createDialog(null);
    }
}
