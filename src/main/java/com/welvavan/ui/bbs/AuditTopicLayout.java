/*
 * Moderation screen that shows one pending forum post at a time and lets the user skip it, approve
 * it or reject it. Two requests share this layout as their callback and are told apart by request
 * type. Type 1 fetches a post to review, and type 2 sends the audit decision. When an audit
 * succeeds, the views are cleared, postId is reset to 0 and a new fetch starts, so each approve or
 * deny leads straight into the next post. onStart disables the three buttons and each response
 * re-enables them, so the buttons cannot be pressed between a request starting and its reply. The
 * host activity owns the progress indicator that setLoadingState toggles.
 */
package com.welvavan.ui.bbs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.skin.theme.ThemeAware;
import com.skin.theme.ThemeDelegate;
import com.skin.theme.ThemeUtils;
import com.skin.theme.setter.ListViewSkinSetter;
import com.welvavan.ActivityLauncher;
import com.welvavan.resources.R;
import com.welvavan.data.topic.TopicItem;
import com.welvavan.framework.base.image.Config;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.utils.ClipboardUtils;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.framework.base.utils.Toasts;
import com.welvavan.framework.base.utils.UriUtils;
import com.welvavan.http.bbs.TopicAuditRequest;
import com.welvavan.http.bbs.TopicListRequest;
import com.welvavan.http.response.LoadingCallback;
import com.welvavan.http.response.ResponseData;
import com.welvavan.ui.base.BaseLoadingLayout;
import com.welvavan.utils.DateUtils;
import com.welvavan.utils.ErrorMessageUtils;
import com.welvavan.utils.FormatUtils;
import com.welvavan.utils.UtilsMenu;
import com.welvavan.widget.dialog.MenuDialog;
import com.welvavan.widget.dialog.MenuItem2;
import com.welvavan.widget.photowall.PhotoWall;
import com.welvavan.widget.textview.EmojiTextView;
import com.welvavan.widget.textview.HyperlinkTextView;

import java.util.List;

public class AuditTopicLayout extends BaseLoadingLayout implements View.OnClickListener,ThemeAware,LoadingCallback {

    /**
     * Host activity, used to open the author's profile and to show or hide the progress indicator.
     */
    private AuditTopicActivity activity;
    private Button jumpButton;
    private Button passButton;
    private Button denyButton;

    private EmojiTextView titleView;
    private RelativeLayout popoLayout;
    private TextView classView;
    private TextView publishTimeView;
    private ImageView imageIconView;
    private HyperlinkTextView contentView;
    private PhotoWall photoWall;
    private PaintView avatarView;
    private EmojiTextView nickView;

    private TopicListRequest topicListRequest;
    private TopicAuditRequest topicAuditRequest;

    /**
     * Id of the post currently shown, or 0 when none is loaded. It is also the id sent with every
     * list request: skip sends the current id, and a successful audit resets it to 0 before
     * refetching.
     */
    private long postId = 0;
    private MenuDialog menuDialog = null;
    public AuditTopicLayout(AuditTopicActivity context) {
        super(context);
        this.activity = context;
    }

    @Override
    protected void initAttributes(Context context, AttributeSet attrs) {
        super.initAttributes(context, attrs);

        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.include_auidt_topic, this, false);
        addView(v);

        //初始化控件
        jumpButton = (Button)findViewById(R.id.btn_jump);
        jumpButton.setOnClickListener(this);
        passButton = (Button)findViewById(R.id.btn_pass);
        passButton.setOnClickListener(this);
        denyButton = (Button)findViewById(R.id.btn_deny);
        denyButton.setOnClickListener(this);

        popoLayout = (RelativeLayout)findViewById(R.id.rly_popo);

        //初始化帖子详情相关的view
        titleView = (EmojiTextView)findViewById(R.id.title);
        classView = (TextView)findViewById(R.id.tv_class);
        publishTimeView = (TextView)findViewById(R.id.publish_time);
        imageIconView = (ImageView)findViewById(R.id.iv_tu);
        contentView = (HyperlinkTextView)findViewById(R.id.content);
        photoWall = (PhotoWall)findViewById(R.id.photoWall);
        avatarView = (PaintView)findViewById(R.id.pv_avater);
        nickView = (EmojiTextView)findViewById(R.id.tv_nick);

        popoLayout.setOnClickListener(this);

        topicListRequest = new TopicListRequest();
        topicListRequest.setRequestType(1);
        topicListRequest.setPostId(0);
        topicListRequest.setCallback(this);
        topicListRequest.execute();
        // Puts the base layout into the loading state that the callbacks later read through
        // getState() to choose between the error page and a toast.
        showLoading();

        topicAuditRequest = new TopicAuditRequest();
        topicAuditRequest.setRequestType(2);
        topicAuditRequest.setCallback(this);

    }

    @Override
    protected void onRetry() {
        super.onRetry();
        topicListRequest.setPostId(postId);
        topicListRequest.execute();
    }

    @Override
    public void onStart(ResponseData response) {
        disableButtons();
    }

    @Override
    public void onError(ResponseData response) {
        enableButtons();
        if(response.getRequestType() == 1 && this.getState() == 0)
        {
            showError();
        }
        else
        {
            setLoadingState(false);
            showMessage("网络错误", 1000);
        }
    }

    @Override
    public void onSuccess(ResponseData response) {
        enableButtons();
        setLoadingState(false);
        // Status 1 counts as success. Any other status falls to the else branch, where the
        // progress has already been hidden at the top of this method.
        if(response.getStatus() == 1)
        {
            if(response.getRequestType() == 1)
            {
                showContent();
                TopicItem data = (TopicItem)response.getData();
                // A successful fetch with no data means nothing is left to review. postId goes
                // back to 0, so a later pass or deny press only fetches again.
                if(data != null)
                {
                    postId = data.getPostID();
                    showTopic(data);
                }
                else
                {
                    postId = 0;
                    showMessage("没有需要待审核的帖子了", 2000);
                }

            }
            else if(response.getRequestType() == 2)
            {
                // The audit was accepted. The old post is cleared and the next one is fetched with
                // id 0, and the progress is shown again until that fetch replies.
                clearTopicViews();
                postId = 0;
                topicListRequest.setPostId(postId);
                topicListRequest.execute();
                showMessage("审核成功", 3000);
                setLoadingState(true);
            }
        }
        else
        {
            // Same split as onError. Only a type 1 failure in state 0 shows the error page;
            // otherwise a notice shows the message mapped from the server's error code and text.
            if(response.getRequestType() == 1 && this.getState() == 0)
            {
                showError();
            }
            else
            {
                ActivityLauncher.showNotice(getContext(), ErrorMessageUtils.getErrorMessage(response.getErrorCode(), response.getErrorMsg()));
            }

        }
    }

    private void clearTopicViews()
    {
        titleView.setText("");
        classView.setVisibility(View.INVISIBLE);
        publishTimeView.setVisibility(View.INVISIBLE);
        imageIconView.setVisibility(View.GONE);
        avatarView.setVisibility(View.INVISIBLE);
        nickView.setText("");
        contentView.setText("");
        photoWall.setVisibility(View.GONE);
    }

    /**
     * Fills the header. classView is made visible only when a category exists; otherwise it keeps
     * its previous visibility, which is INVISIBLE after clearTopicViews.
     */
    private void bindTopic(TopicItem data) {
        titleView.setText(data.getTitle());
        if (data.getCategory() != null) {
            classView.setVisibility(View.VISIBLE);
            classView.setText(data.getCategory().getTitle());
        }
        publishTimeView.setText("发帖时间：" + DateUtils.formatTime(data.getCreateTime()));
        publishTimeView.setVisibility(View.VISIBLE);
        if (!StringUtils.isEmpty(data.getImages())) {
            imageIconView.setVisibility(View.VISIBLE);
        }
        else {
            imageIconView.setVisibility(View.GONE);
        }
    }

    private void showTopic(final TopicItem data)
    {
        bindTopic(data);
        avatarView.setVisibility(VISIBLE);
        // The placeholder is chosen from the day or night mode at bind time and is not swapped if
        // the theme changes later.
        avatarView.setUriWithFormat(UriUtils.parseUrl(data.getUserInfo().avatar), Config.NetFormat.FORMAT_80)
                .setPlaceHolderResId(ThemeUtils.isDayMode() ? R.drawable.place_holder_normal: R.drawable.place_holder_night_normal)
                .setCircle()
                .loadImage();
        // The listener captures this post's data, so it is replaced each time a new post is shown.
        avatarView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.openProfileDetailById(activity, data.getUserInfo().userID);
            }
        });

        nickView.setText(FormatUtils.formatNick(data.getUserInfo().nick));

        //赋值帖子内容部分
        contentView.setText(data.getDetail());

        //相册显示
        List<String> images = data.getImages();
        bindImages(photoWall, images);
    }

    /**
     * Shows the post's images in a read-only grid. The wall is cleared before the URLs are added
     * one by one through replaceLastPhoto. When StringUtils.isEmpty reports the list empty, the
     * wall is hidden instead.
     */
    private void bindImages(PhotoWall photoWall, List<String> images) {
        photoWall.setReadOnly(true);

        if (!StringUtils.isEmpty(images)) {
            photoWall.clearPhotos();
            photoWall.setVisibility(VISIBLE);
            setPhotoWallColumns(photoWall, images.size());

            for (String url : images) {
                PhotoWall.Unit un = new PhotoWall.Unit();
                un.setUrl(url);
                photoWall.replaceLastPhoto(un);
            }
        } else {
            photoWall.setVisibility(GONE);
        }
    }

    /**
     * Sizes the grid from the image count, with each cell a quarter of the screen width. For
     * example, on a 1080 px screen a cell is 270 px: 3 images give 3 columns and 810 px, 4 images
     * give a 2x2 grid of 540 px, and 7 images give 3 columns of 810 px. The caller only passes a
     * non-empty count.
     */
    private void setPhotoWallColumns(PhotoWall photoWall, int size) {
        int scw = DensityUtils.getScreenWidth(photoWall.getContext());
        int nitemW = scw / 4;

        if (size < 4) {
            photoWall.getLayoutParams().width = nitemW * size;
            photoWall.setMaxPhotoNum(size);
            photoWall.setNumColumns(size);
        } else if (size == 4) {
            photoWall.getLayoutParams().width = nitemW * 2;
            photoWall.setMaxPhotoNum(size);
            photoWall.setNumColumns(2);
        } else {
            photoWall.getLayoutParams().width = nitemW * 3;
            photoWall.setMaxPhotoNum(size);
            photoWall.setNumColumns(3);
        }
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // Skip sends the current post id with the list request rather than 0, then clears the
        // views and shows progress.
        if(id == R.id.btn_jump)
        {
            clearTopicViews();
            topicListRequest.setPostId(postId);
            topicListRequest.execute();
            setLoadingState(true);
        }
        else if(id == R.id.btn_pass)
        {
            // With no post loaded there is nothing to audit, so pass and deny fall back to
            // fetching a post.
            if(postId != 0)
            {
                topicAuditRequest.setPostId(postId);
                // Opt 1 is sent by the pass button and opt 2 by the deny button.
                topicAuditRequest.setOpt(1);
                topicAuditRequest.execute();
                setLoadingState(true);
            }
            else
            {
                clearTopicViews();
                topicListRequest.setPostId(postId);
                topicListRequest.execute();
                setLoadingState(true);
            }
        }
        else if(id == R.id.btn_deny)
        {
            if(postId != 0)
            {
                topicAuditRequest.setPostId(postId);
                topicAuditRequest.setOpt(2);
                topicAuditRequest.execute();
                setLoadingState(true);
            }
            else
            {
                clearTopicViews();
                topicListRequest.setPostId(postId);
                topicListRequest.execute();
                setLoadingState(true);
            }
        }
        else if(id == R.id.rly_popo)
        {
            menuDialog = UtilsMenu.createCopyMenu(getContext());
            menuDialog.show();
            menuDialog.setMenuItemClickListener(new MenuDialog.MenuItemClickListener() {
                @Override
                public void onMenuItemClick(MenuItem2 item) {
                    UtilsMenu.MENU_VALUE value = (UtilsMenu.MENU_VALUE)item.getTag();
                    switch (value) {
                        case COPY_TEXT:
                            copyContent();
                            break;
                    }
                    menuDialog.dismiss();
                }
            });
        }
    }

    public void showToast(final String text) {
        final Toast toast = Toasts.makeText(getContext(), text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.BOTTOM, 0, 200);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setText(text);
        toast.show();
    }

    /**
     * The duration argument is not used; every message appears as a short toast near the bottom of
     * the screen.
     */
    private void showMessage(final String msg, final long millsec) {
        showToast(msg);
    }

    public void disableButtons()
    {
        jumpButton.setEnabled(false);
        passButton.setEnabled(false);
        denyButton.setEnabled(false);
        jumpButton.setClickable(false);
        passButton.setClickable(false);
        denyButton.setClickable(false);
    }

    public void enableButtons()
    {
        jumpButton.setEnabled(true);
        passButton.setEnabled(true);
        denyButton.setEnabled(true);
        jumpButton.setClickable(true);
        passButton.setClickable(true);
        denyButton.setClickable(true);
    }

    /**
     * Copies the post body to the clipboard only when it has text.
     */
    private void copyContent() {
        String txt = contentView.getText().toString();
        if (txt != null && txt.length() != 0) {
            ClipboardUtils.copyText(txt);
        }
    }

    /**
     * Toggles the host activity's progress indicator, which is separate from the base layout's
     * loading and error states.
     */
    private void setLoadingState(boolean show)
    {
        activity.showLoadingProgress(show);
    }

    @Override
    public void onThemeChanged() {

    }

    @Override
    public ThemeDelegate.ThemeBuilder buildTheme(ThemeDelegate.ThemeBuilder builder) {
        ListViewSkinSetter setter = new ListViewSkinSetter(this);
        setter.background(R.id.rly_title, R.attr.backgroundAuditTopicTitle)
                .textColor(R.id.title, android.R.attr.textColorPrimary)
                .textColor(R.id.publish_time, android.R.attr.textColorPrimaryInverse)
                .background(R.id.tv_class, R.attr.backgroundTopicClass)
                .background(R.id.rly_popo, R.attr.backgroundAuditTopic)
                .textColor(R.id.content, android.R.attr.textColorSecondary)
                .backgroundColor(R.id.split_bottom, R.attr.splitColorDim)
                .backgroundColor(R.id.bottom_bar, R.attr.backgroundDim)
                .textColor(R.id.btn_jump,R.attr.textColorJump)
                .textColor(R.id.btn_pass,R.attr.textColorPass)
                .textColor(R.id.btn_deny,R.attr.textColorDeny)
                .background(R.id.btn_jump,R.attr.backgroundButtonJump)
                .background(R.id.btn_pass,R.attr.backgroundButtonPass)
                .background(R.id.btn_deny,R.attr.backgroundButtonDeny)
                .textColor(R.id.tv_nick, R.attr.normalTextColorPrimary)
                .brightness(R.id.pv_avater, R.attr.valBrightness)
                .backgroundColor(R.id.split, R.attr.splitColor);
        builder.addSetter(setter);
        return builder;
    }
}
