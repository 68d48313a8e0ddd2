/*
 * Bottom-sheet dialog fragment for creating or editing a favorites group with a title, an
 * introduction and an optional cover picture. The mode and group id come in as arguments from
 * newInstance. In edit mode, building the view requests the group's current data, and the fields
 * are filled when the reply event arrives. Submitting first uploads a compressed copy of the
 * chosen picture, if there is one, through the LoadingCallback methods, then sends the create or
 * update request with the returned file id. Replies arrive as events on a handler registered in
 * onCreate and removed in onDestroyView. The submitting flag and the loading overlay block repeat
 * submits until an outcome resets them.
 */
package com.welvavan.widget.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.skin.theme.ThemeUtils;
import com.welvavan.ActivityLauncher;
import com.welvavan.FilePaths;
import com.welvavan.resources.R;
import com.welvavan.data.HTUploadInfo;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.FileUtils;
import com.welvavan.framework.base.utils.ImageUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.framework.base.utils.UriUtils;
import com.welvavan.http.response.LoadingCallback;
import com.welvavan.http.response.ResponseData;
import com.welvavan.http.other.UploadImageRequest;
import com.welvavan.module.SimpleBaseInfo;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.picture.PictureUnit;
import com.welvavan.module.profile.ProfileApi;
import com.welvavan.module.topic.PostFavorGroupCreateInfo;
import com.welvavan.utils.DrawableUtils;
import com.welvavan.utils.ToastUtil;

import java.io.File;
import java.util.List;

public class CollectGroupingDialog extends DialogFragment implements LoadingCallback {

    /**
     * Argument keys read back in onCreate; SHOW_CREATE_EDITOR holds a CreateEditorType state int,
     * not the enum.
     */
    public final static String SHOW_CREATE_EDITOR_KEY = "SHOW_CREATE_EDITOR";
    public final static String USER_GROUP_ID_KEY = "USER_GROUP_ID";
    /**
     * Keeps the picked picture across recreation so onCreateView can restore it.
     */
    private final static String DIALOG_PICTURE_UNIT_KEY = "DIALOG_PICTURE_UNIT";
    private View rootLayout;
    private ImageView exitIcon;
    private TextView createButton, titleText;
    private EditText groupTitleEdit, introEdit;
    private LinearLayout addPhotoLayout;
    private PaintView thumbnailView;
    private View loadingView;

    /**
     * Null until a picture is picked or restored; whether it is set decides if submit uploads
     * first.
     */
    private PictureUnit pictureUnit;
    private long groupId;
    /**
     * Set at submit time and sent with event 9753 after a successful create reply.
     */
    private String groupTitle;

    /**
     * Holds a CreateEditorType state value; missing arguments leave it 0, which matches CREATE.
     */
    private int mType;

    /**
     * Makes the delayed keyboard show happen only on the first resume.
     */
    private boolean firstResume = true;
    /**
     * Set and cleared only by setLoading; onSubmit refuses to start while it is true.
     */
    private boolean submitting = false;

    /*
     * 确定弹框的类型是创建类型：CREATE创建类型 ; EDITOR编辑类型
     */
    public enum CreateEditorType {
        /**
         * Modes are compared by their int state, because only the int travels in the arguments
         * bundle.
         */
        CREATE(0), EDITOR(1);

        public int state;

        CreateEditorType(int value) {
            state = value;
        }
    }

    private void fetchGroupInfo() {
        // Only edit mode needs existing data; the reply comes back later as event 9751 to the
        // callback handler.
        if (CreateEditorType.EDITOR.state == mType) {
            ProfileApi.getInstance().requestFavorGroupCreate(groupId);
        }
    }

    private void updateViews(){
        // The close icon is tinted dark in day mode and white otherwise.
        exitIcon.setImageDrawable(DrawableUtils.tintDrawable(exitIcon.getDrawable(),
                Color.parseColor(ThemeUtils.isDayMode()?"#323232":"#ffffff")));
        createButton.setText(CreateEditorType.CREATE.state == mType ? "创建" : "保存");
        titleText.setText(CreateEditorType.CREATE.state == mType ? "新建分组" : "编辑分组");

        // Only the top two corners get a 5 dp radius; the bottom edge stays square because the
        // window is pinned to the screen bottom in onStart.
        Drawable solidRectDrawable = DrawableUtils.createCornerRadiiDrawable(
                ThemeUtils.getColor(getContext(), R.attr.bgEditText), new float[]{
                        dipToPx(5), dipToPx(5), dipToPx(5), dipToPx(5),       //上两个角的半径
                        0, 0, 0, 0});            //下两个角的半径

        rootLayout.setBackgroundDrawable(solidRectDrawable);
    }

    private int dipToPx(int dip) {
        return DensityUtils.dipToPx(getContext(), dip);
    }

    private void fillGroupInfo(PostFavorGroupCreateInfo createInfo) {
        groupTitleEdit.setText(createInfo.groupTitle);
        groupTitleEdit.requestFocus();
        // Puts the cursor after the title text; createInfo.groupTitle must be non-null here or
        // length() throws.
        groupTitleEdit.setSelection(createInfo.groupTitle.length());

        introEdit.setText(createInfo.groupContext);

        thumbnailView.setUri(UriUtils.parseUrl(createInfo.imageUrl))
                .setPlaceHolderResId(R.drawable.ic_deft_photo_)
                .setErrorResId(R.drawable.ic_deft_photo_)
                .setRadius(DensityUtils.dipToPx(getContext(), 3))
                .loadImage();
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog() is null when the fragment is not shown as a dialog, and window setup is
        // skipped then.
        if (getDialog() != null) {
            Window window = getDialog().getWindow();
            window.setBackgroundDrawable(new ColorDrawable(0));
            window.setGravity(Gravity.BOTTOM);

            // Uses the activity's visible display frame, so the sheet's height excludes the system
            // bars and any keyboard showing at start.
            int windowHeight = getVisibleHeight(getActivity());

            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, windowHeight);
            window.setWindowAnimations(R.style.DialogAnimation);

            WindowManager.LayoutParams lp = window.getAttributes();
            // Dims the content behind the dialog to 0.7; the change only takes effect once written
            // back with setAttributes.
            lp.dimAmount = 0.7f;

            window.setAttributes(lp);
        }
    }

    private int getVisibleHeight(Activity activity) {
        Rect rect = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        return rect.height();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (firstResume) {
            // The 500 ms delay lets the dialog window appear before the keyboard is requested for
            // the title field.
            DensityUtils.showKeyboardDelayed(groupTitleEdit, 500L);
            firstResume = false;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Both fields are asked, since focus may be in either when the dialog closes.
        DensityUtils.hideKeyboard(groupTitleEdit);
        DensityUtils.hideKeyboard(introEdit);
        super.onDismiss(dialog);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with RESULT_OK is handled, and only the first picture in the
        // returned list is used.
        if (requestCode == 1
                && resultCode == Activity.RESULT_OK) {
            List<PictureUnit> pictureUnits = data.getParcelableArrayListExtra("EXTRA_CURRENT_SELECTED");

            setPicture(pictureUnits.get(0));
        }
    }

    private void setPicture(PictureUnit unit) {
        // A null unit, as from a saved state with no picture, leaves the current picture and
        // thumbnail as they were.
        if (unit != null) {
            pictureUnit = unit;
            Uri uri;
            // Prefers the edited copy when it exists on disk, else the original path;
            // getCompressedFile picks the file in the same order for upload.
            if (FileUtils.isPathExist(unit.editedLocalPath)) {
                uri = UriUtils.fileUri(new File(unit.editedLocalPath));
            } else {
                uri = UriUtils.fileUri(new File(unit.localPath));
            }

            thumbnailView.setUri(uri)
                    .setPlaceHolderResId(R.drawable.ic_deft_photo_)
                    .setErrorResId(R.drawable.ic_deft_photo_)
                    .setRadius(DensityUtils.dipToPx(getContext(), 3))
                    .loadImage();
        }
    }


    /**
     * Arguments set here survive fragment recreation, unlike constructor parameters.
     */
    public static CollectGroupingDialog newInstance(CreateEditorType type, long groupId) {
        CollectGroupingDialog collectGroupingDialog = new CollectGroupingDialog();

        Bundle bundle = new Bundle();
        bundle.putLong(USER_GROUP_ID_KEY, groupId);
        bundle.putInt(SHOW_CREATE_EDITOR_KEY, type.state);

        collectGroupingDialog.setArguments(bundle);

        return collectGroupingDialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, ThemeUtils.getDialogTheme());
        // Registered here and removed in onDestroyView.
        EventNotifyCenter.add(TopicEvents.class, callbackHandler);

        if (getArguments() != null) {
            groupId = getArguments().getLong(USER_GROUP_ID_KEY);
            mType = getArguments().getInt(SHOW_CREATE_EDITOR_KEY);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Null is stored when no picture was chosen; on restore, setPicture then ignores it.
        outState.putParcelable(DIALOG_PICTURE_UNIT_KEY, pictureUnit);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        EventNotifyCenter.remove(callbackHandler);
        if (groupTitleEdit != null) {
            groupTitleEdit.removeTextChangedListener(null);
        }
        if (introEdit != null) {
            introEdit.removeTextChangedListener(null);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_collection_post_layout, container, false);

        bindViews(view);
        // Restoring must follow bindViews because setPicture draws into thumbnailView.
        if (savedInstanceState != null) {
            pictureUnit = savedInstanceState.getParcelable(DIALOG_PICTURE_UNIT_KEY);
            setPicture(pictureUnit);
        }
        // Started after views are bound, since the reply event writes into the title, introduction
        // and thumbnail views.
        fetchGroupInfo();
        updateViews();
        bindListeners();
        return view;
    }

    private void bindListeners() {
        exitIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Each watcher marks its field with an error once the text passes 32 characters; the text
        // itself is left as typed.
        groupTitleEdit.addTextChangedListener(new MaxLengthWatcher(groupTitleEdit));

        introEdit.addTextChangedListener(new MaxLengthWatcher(introEdit));

        addPhotoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPicker();
            }
        });

        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSubmit();
            }
        });
    }

    private void onSubmit() {
        // A tap while a submit is pending returns here and does nothing.
        if (submitting) {
            return;
        }

        setLoading(true);
        // With a picture, the submit continues in onSuccess after the upload; without one, the
        // group is sent at once with a null file id.
        if (pictureUnit != null) {
            uploadImage();
        } else {
            submitGroup(null);
        }
    }

    private void setLoading(boolean status) {
        if (status) {
            addPhotoLayout.setEnabled(false);
            // Both fields lose focusability while loading so they can't be edited; the reset path
            // clears focus and makes them focusable by touch again.
            groupTitleEdit.setFocusable(false);
            introEdit.setFocusable(false);
            DensityUtils.hideKeyboard(getDialog().getWindow().getDecorView());
        } else {
            addPhotoLayout.setEnabled(true);
            groupTitleEdit.clearFocus();
            introEdit.clearFocus();
            groupTitleEdit.setFocusableInTouchMode(true);
            introEdit.setFocusableInTouchMode(true);
        }

        // The flag and overlay are always set together, so the overlay shows exactly when onSubmit
        // will ignore taps.
        submitting = status;
        loadingView.setVisibility(status ? View.VISIBLE : View.GONE);
    }

    private void uploadImage() {
        File compressFile = getCompressedFile();
        // If there is no compressed file, the submit ends with a toast and the form is unlocked,
        // since no callback will come.
        if (FileUtils.isFileExist(compressFile)) {
            UploadImageRequest request = new UploadImageRequest();
            // Request type 1 is the value onSuccess checks before treating a response as this
            // upload; the other values are passed as they stand.
            request.setUseType(5);
            request.setRequestType(1);
            request.setIndex(0);
            request.setFilePath(compressFile.getAbsolutePath());
            request.setCallback(this);
            request.upload();
        } else {
            ToastUtil.showShortToastIn(getContext(), "图片上传失败，图片不存在");
            setLoading(false);
        }
    }

    private File getCompressedFile() {
        File file;
        if (FileUtils.isPathExist(pictureUnit.editedLocalPath)) {
            file = new File(pictureUnit.editedLocalPath);
        } else {
            file = new File(pictureUnit.localPath);
        }
        // Compresses into a fresh temporary path on each call; uploadImage checks that the result
        // exists before uploading.
        return ImageUtils.compressImage(file, new File(FilePaths.newTempFilePath()));
    }

    private void openPicker() {
        ActivityLauncher.openMultiPictureChooserFull(getActivity(), 1, 1,
                null, 1, false, false);
    }

    private class MaxLengthWatcher implements TextWatcher {

        private EditText editText;

        public MaxLengthWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The same 32-character limit applies to the title and the introduction, since both
            // use this class.
            int mMax = 32;
            if (s.length() > mMax) {
                editText.setError("已经超出" + mMax + "个字符");
            }
        }
    }

    private void bindViews(View view) {
        rootLayout = view.findViewById(R.id.ll_post_collect);
        exitIcon = (ImageView) view.findViewById(R.id.img_exit_icon);
        createButton = (TextView) view.findViewById(R.id.tv_create_dialog);
        groupTitleEdit = (EditText) view.findViewById(R.id.edt_group_title_dialog);
        introEdit = (EditText) view.findViewById(R.id.edt_group_introduction);
        addPhotoLayout = (LinearLayout) view.findViewById(R.id.ll_add_photo);
        thumbnailView = (PaintView) view.findViewById(R.id.img_thumbnail);
        loadingView = view.findViewById(R.id.loading);
        titleText = (TextView) view.findViewById(R.id.tv_group_dialog);
    }

    @Override
    public void onStart(ResponseData data) {

    }

    @Override
    public void onError(ResponseData data) {
        setLoading(false);
        // Unlocks the form, then shows the response's error message when it has one, or a fixed
        // network-failure notice.
        ActivityLauncher.showNotice(getActivity(),
                !StringUtils.isEmpty(data.getErrorMsg()) ? data.getErrorMsg() : "上传图片失败\n网络错误");

    }

    @Override
    public void onSuccess(ResponseData data) {
        // Only responses with request type 1 move on to submitGroup; others are ignored here.
        if (data.getRequestType() == 1) {
            HTUploadInfo info = (HTUploadInfo) data.getData();
            submitGroup(info.getFid());
        }
    }

    private void submitGroup(String fid) {
        // Both fields are trimmed, so a title of only spaces fails the check below.
        groupTitle = groupTitleEdit.getText().toString().trim();
        String content = introEdit.getText().toString().trim();

        // This branch unlocks the form itself, because no request is sent and no reply event will
        // follow.
        if (groupTitle.trim().length() < 1) {
            setLoading(false);
            ToastUtil.showShortToastIn(getActivity(), "标题不能少于1个字符");
        } else if (CreateEditorType.CREATE.state == mType) {
            ProfileApi.getInstance().createFavorGroup(groupTitle, content, fid);
        } else if (CreateEditorType.EDITOR.state == mType) {
            ProfileApi.getInstance().updateFavorGroup(groupTitle, content, fid, groupId);
        }
    }

    /**
     * Each method is bound to the event number in its MessageHandler annotation and receives the
     * values that event carries.
     */
    private CallbackHandler callbackHandler = new CallbackHandler() {

        //创建分组请求
        @EventNotifyCenter.MessageHandler(message = 9746)
        public void onRecvCratePostGroupData(boolean isSucc, SimpleBaseInfo resultInfo) {
            // On success the dialog closes and event 9753 is posted with the submitted title. On
            // failure the reply's message, or a generic retry string when the reply is null, is
            // shown and the dialog stays open; either way the form is unlocked.
            if (isSucc) {
                dismiss();
                EventNotifyCenter.notifyEventUiThread(TopicEvents.class, 9753,
                        groupTitle);
            } else {
                String str = (resultInfo == null ? getResources().getString(
                        R.string.loading_failed_please_retry) : resultInfo.msg);
                ActivityLauncher.showNotice(getActivity(), str);
            }
            setLoading(false);
        }

        //获取编辑信息呢请求返回
        @EventNotifyCenter.MessageHandler(message = 9751)
        public void onRecvCreateInfoGroupData(boolean isSucc, PostFavorGroupCreateInfo createInfo) {
            // On failure a notice is shown and the fields stay as they were.
            if (isSucc) {
                fillGroupInfo(createInfo);
            } else {
                String str = (createInfo == null ? getResources().getString(
                        R.string.loading_failed_please_retry) : createInfo.msg);
                ActivityLauncher.showNotice(getActivity(), str);
            }
        }
    };
}
