/*
 * Shows a read-only detail page for one topic under audit, identified by a post id and an audit
 * status that come from the launch intent or from saved state. onCreate registers callbackHandler
 * on the TopicEvents channel, shows the loading state and requests the audit item. The handler for
 * message 614 then fills the title, category, time, text and photo wall through bindDetail. When
 * the status is 6, the body is hidden and a delete button is shown instead; the result of its
 * request comes back on message 618. Tapping the copy area puts the displayed body text on the
 * clipboard.
 */
package com.welvavan.ui.bbs;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.skin.theme.ThemeUtils;
import com.welvavan.res.R;
import com.welvavan.data.topic.TopicItem;
import com.welvavan.data.topic.TopicItemOnAudit;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.ClipboardUtils;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.http.response.ResponseData;
import com.welvavan.module.SimpleBaseInfo;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.topic.TopicRequestManager;
import com.welvavan.ui.base.HTBaseActivity;
import com.welvavan.utils.DateUtils;
import com.welvavan.utils.RichTextUtils;
import com.welvavan.ActivityLauncher;
import com.welvavan.widget.photowall.PhotoWall;
import com.welvavan.widget.photowall.PhotoWall.Unit;
import com.welvavan.widget.textview.EmojiTextView;
import com.welvavan.widget.textview.HyperlinkTextView;

import java.util.List;

public class TopicDetailOnAuditActivity extends HTBaseActivity implements View.OnClickListener{
    public final static String postIdKey = "POST_ID";
    public final static String auditStatusKey = "TOPIC_AUDIT_STATUS";
    
    /**
     * Holds this instance so the anonymous handler can pass the activity to the ActivityLauncher
     * calls.
     */
    private TopicDetailOnAuditActivity activity;
    
    private RelativeLayout popoLayout;//复制正文
    private EmojiTextView titleText;
    private RelativeLayout classLayout;
    private TextView classText;
    private TextView publishTimeText;
    private ImageView imageIcon;
    private HyperlinkTextView contentText;
    private PhotoWall photoWall;
    
    private long postID;
    private int auditStatus;
    /**
     * Last result from message 614, stored even when it is null or carries no post.
     */
    private TopicItemOnAudit auditInfo;
    
    /**
     * Registered in onCreate and removed in onDestroy; its methods are tagged with the message ids
     * 614 and 618 that they handle.
     */
    private CallbackHandler callbackHandler = new CallbackHandler(){
        @EventNotifyCenter.MessageHandler(message = 614)
        public void onTopicDetail(boolean succ, TopicItemOnAudit info){
            // Loading is hidden whatever the outcome, and the view is bound only when both the
            // result and its post are non-null, so an empty reply leaves the fields as inflated.
            setLoadingVisible(false);
            auditInfo = info;
            if(info != null && info.post != null){
                bindDetail(info.post);
            }
        }
        
        @EventNotifyCenter.MessageHandler(message = 618)
        public void onRecDeleteResult(boolean succ, long post_id, SimpleBaseInfo info){
            // Re-enabled before the id check, so a result for another post still unlocks the
            // button that the click disabled.
            rightImageButton.setEnabled(true);
            if (postID != post_id) {
                return;
            }

            if (succ) {
                ActivityLauncher.showError(activity, "删帖成功！");
                // Broadcasts message 619 with this post id on TopicEvents before closing, so other
                // registered handlers can react to the deletion.
                EventNotifyCenter.notifyEvent(TopicEvents.class, 619, true, postID);
                finish();
            }
            else {
                // Falls back to a fixed retry text when no info came back.
                ActivityLauncher.showNotice(activity, info == null ? "操作失败，请重试" : info.msg);
            }
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_topic_on_audit);
        // Registering before the request at the end of onCreate is needed so that the 614 reply
        // has a handler listening when it arrives.
        EventNotifyCenter.add(TopicEvents.class, callbackHandler);
        
        // A fresh start reads from the intent, and a recreation reads the values stored by
        // onSaveInstanceState; either path gives 0 when the key is absent.
        if(savedInstanceState == null){
            postID = getIntent().getLongExtra(postIdKey, 0);
            auditStatus = getIntent().getIntExtra(auditStatusKey,0);
        }
        else{
            postID = savedInstanceState.getLong(postIdKey, 0);
            auditStatus = savedInstanceState.getInt(auditStatusKey, 0);
        }
        // Uses only the inherited title-bar and body views, and depends on auditStatus being set
        // above.
        initDeleteButton();
        
        init();
        
        setLoadingVisible(true);
        TopicRequestManager.getInstance().requestTopicAuditItem(postID);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        // Uses the same keys as the intent, so onCreate reads either source the same way.
        outState.putLong(postIdKey, postID);
        outState.putInt(auditStatusKey, auditStatus);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Unregisters the handler so events arriving after destruction no longer reach this
        // activity.
        EventNotifyCenter.remove(callbackHandler);
    }

    /**
     * Both network callbacks only hide the loading state; the topic data arrives through the event
     * handlers.
     */
    @Override
    public void onError(ResponseData response){
        setLoadingVisible(false);
    }

    @Override
    public void onSuccess(ResponseData response){
        setLoadingVisible(false);
    }
    
    
    private void initDeleteButton(){
        downloadLayout.setVisibility(View.GONE);
        // Status 6 swaps the body for the delete button; every other value, including the default
        // 0, shows the body and hides the button.
        if(6 == auditStatus){
            bodyView.setVisibility(View.GONE);
            rightImageButton.setVisibility(View.VISIBLE);
        }else{
            bodyView.setVisibility(View.VISIBLE);
            rightImageButton.setVisibility(View.GONE);
        }
        rightImageButton.setImageResource(ThemeUtils.getResourceId(this, R.attr.icon_topic_delete));
        rightImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stays disabled until the 618 result arrives, which blocks repeated delete
                // requests for the same post.
                rightImageButton.setEnabled(false);
                TopicRequestManager.getInstance().requestTopicStatus(postID);
            }
        });
    }
    
    private void init(){
        popoLayout = (RelativeLayout) findViewById(R.id.rly_popo);
        popoLayout.setOnClickListener(this);
        titleText = (EmojiTextView) findViewById(R.id.title);
        classLayout = (RelativeLayout) findViewById(R.id.rly_class);
        classText = (TextView) findViewById(R.id.tv_class);
        publishTimeText = (TextView) findViewById(R.id.publish_time);
        imageIcon = (ImageView) findViewById(R.id.iv_tu);
        contentText = (HyperlinkTextView) findViewById(R.id.content);
        photoWall = (PhotoWall) findViewById(R.id.photoWall);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.rly_popo){
            copyContent();
        }
    }
    
    /**
     * Fills the header fields only; bindDetail sets the body text and the photos.
     */
    private void bindTopic(TopicItem data){
        titleText.setText(data.getTitle());
        
        // With no category, the class row keeps the visibility it has in the layout.
        if(data.getCategory() != null){
            classLayout = (RelativeLayout) findViewById(R.id.rly_class);
            classLayout.setVisibility(View.VISIBLE);
            classText = (TextView) findViewById(R.id.tv_class);
            classText.setText(data.getCategory().getTitle());
        }
        
        publishTimeText.setText("发帖时间："+DateUtils.formatTime(data.getCreateTime()));
        publishTimeText.setVisibility(View.VISIBLE);
        
        // The small image icon marks posts with at least one image.
        if(!StringUtils.isEmptyList(data.getImages())){
            imageIcon.setVisibility(View.VISIBLE);
        }
        else{
            imageIcon.setVisibility(View.GONE);
        }
        
    }
    
    private void bindDetail(TopicItem data){
        bindTopic(data);
        // A rich value of 0 shows the detail as it is; any other value shows the text that
        // RichTextUtils extracts from it.
        contentText.setText(data.getRich() == 0 ? data.getDetail() : RichTextUtils.extractTextFromDetail(data.getDetail()));
        List<String> images = data.getImages();
        bindImages(photoWall, images);
    }
    
    private void bindImages(PhotoWall photoWall, List<String> images){
        photoWall.setReadOnly(true);
        if(!StringUtils.isEmptyList(images)){
            // Cleared first so that binding again does not add to photos already on the wall.
            photoWall.clearPhotos();
            photoWall.setVisibility(View.VISIBLE);
            // Sized before the photos are added, with the maximum photo count taken from the same
            // list size.
            layoutPhotoWall(photoWall, images.size());
            for(String url : images){
                Unit un = new Unit();
                un.setUrl(url);
                photoWall.replaceLastPhoto(un);
            }
        }
        else{
            photoWall.setVisibility(View.GONE);
        }
    }
    
    /**
     * Each cell is a quarter of the screen width. On a 1080 px screen a cell is 270 px: 2 images
     * give a 540 px wall with 2 columns, 4 images a 540 px 2 by 2 grid, and 7 images an 810 px
     * wall with 3 columns.
     */
    private void layoutPhotoWall(PhotoWall photoWall, int size) {
        int scw = DensityUtils.getScreenWidth(photoWall.getContext());
        int nitemW = scw / 4;
        if (size < 4) {
            photoWall.getLayoutParams().width = nitemW * size;
            photoWall.setMaxPhotoNum(size);
            photoWall.setNumColumns(size);
        }
        else if (size == 4) {
            photoWall.getLayoutParams().width = nitemW * 2;
            photoWall.setMaxPhotoNum(size);
            photoWall.setNumColumns(2);
        }
        else {
            photoWall.getLayoutParams().width = nitemW * 3;
            photoWall.setMaxPhotoNum(size);
            photoWall.setNumColumns(3);
        }
    }
    
    
    private void copyContent(){
        final String txt = contentText.getText().toString();
        // Copies nothing and shows no message when the body is empty.
        if (txt == null || txt.length() == 0) {
            return;
        }

        ClipboardUtils.copyText(txt);
        ActivityLauncher.showMessage(activity, "正文已经复制到粘贴板");

    }
    
}
