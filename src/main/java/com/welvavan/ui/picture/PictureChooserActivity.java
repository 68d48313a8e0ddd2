/*
 * Hosts a picture picking fragment and a bottom bar with preview and confirm buttons, and returns
 * the chosen PictureUnit list to the caller in the KEY_CURRENT_SELECTED extra. The intent action
 * sets the mode: ACTION_MULTI_CHOICE builds the fragment in multi choice and any other action in
 * single choice, while ACTION_PICK finishes on the first clicked picture. The fragment reports
 * adds, removes and load completion through the PictureSelectorListener callbacks, which mark the
 * selection as changed and refresh the confirm button. Storage permission is requested on start
 * with request code 1, a grant makes the fragment load pictures, and preview results come back
 * under request code 538.
 */
package com.welvavan.ui.picture;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.welvavan.ActivityLauncher;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.module.picture.PictureUnit;
import com.welvavan.resource.R;
import com.welvavan.statistics.StatisticsManager;
import com.welvavan.ui.base.HTBaseThemeActivity;
import com.welvavan.utils.AppStorageUtils;
import com.skin.theme.ThemeDelegate;

import java.util.ArrayList;

/**
 * 选择图库中的图片
 */
public class PictureChooserActivity extends HTBaseThemeActivity implements PictureChooserFragment.PictureSelectorListener {
    private static final String TAG = "PictureChooserActivity";
    public static final String ACTION_MULTI_CHOICE = "com.welvavan.ACTION_MULTI_CHOICE";
    public static final String ACTION_PICK = "com.welvavan.ACTION_PICK";

    public static final String KEY_MAX_SELECTED = "EXTRA_MAX_SELECTED";
    public static final String KEY_FROM_PAGE = "EXTRA_FROM_PAGE";
    public static final String KEY_CURRENT_SELECTED = "EXTRA_CURRENT_SELECTED";
    public static final String KEY_SHOW_CAMERA = "EXTRA_SHOW_CAMERA";
    public static final String KEY_CONTAINS_GIF = "EXTRA_CONTAINS_GIF";
    public static final String KEY_ALLOW_EDIT_PICTURE = "EXTRA_ALLOW_EDIT_PICTURE";

    private Activity activity;

    private TextView okView;
    private TextView previewView;

    /**
     * The confirm button's enabled state follows this flag; it becomes true on any add or remove,
     * or when returning from preview with a non-empty selection.
     */
    private boolean selectionChanged;
    private boolean showCamera;

    private boolean containsGif;
    private boolean allowEditPicture = false;
    private int maxSelected = 8;
    private int fromPage = 0;

    private ArrayList<PictureUnit> selectedUnits;
    private PictureChooserFragment fragment;
    private String mAction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_picture_chooser);

        Intent intent = getIntent();
        mAction = intent.getAction();

        // Every option comes from the intent; missing extras read as 0 or false.
        maxSelected = intent.getIntExtra(KEY_MAX_SELECTED, 0);
        fromPage = intent.getIntExtra(KEY_FROM_PAGE, 0);
        showCamera = intent.getBooleanExtra(KEY_SHOW_CAMERA, false);
        containsGif = intent.getBooleanExtra(KEY_CONTAINS_GIF, false);
        allowEditPicture = intent.getBooleanExtra(KEY_ALLOW_EDIT_PICTURE, false);

        // Null when the caller passed no selection, so it is replaced by an empty list that
        // updateConfirmButton can size.
        selectedUnits = intent.getParcelableArrayListExtra(KEY_CURRENT_SELECTED);
        if (selectedUnits == null) {
            selectedUnits = new ArrayList<>();
        }

        FragmentManager fm = getSupportFragmentManager();
        // After recreation the fragment manager restores the existing fragment, so a new one is
        // built only on the first start.
        fragment = (PictureChooserFragment) fm.findFragmentById(R.id.fragment_container);
        if (fragment == null) {
            // 1: multi choice, 0: single choice
            int choiceMode;
            if (ACTION_MULTI_CHOICE.equals(mAction)) {
                choiceMode = 1;
            } else{
                choiceMode = 0;
            }
            fragment = PictureChooserFragment.newInstance(choiceMode, maxSelected, showCamera, containsGif, selectedUnits, fromPage, allowEditPicture);
            // commitAllowingStateLoss lets the add go through even after state has been saved, at
            // the cost of that transaction not being kept in the saved state.
            fm.beginTransaction().add(R.id.fragment_container, fragment).commitAllowingStateLoss();
        }

        previewView = (TextView) findViewById(R.id.tv_preview);
        previewView.setOnClickListener(clickListener);
        okView = (TextView) findViewById(R.id.btn_ok);
        okView.setOnClickListener(clickListener);

        if (!AppStorageUtils.hasStoragePermission(this)) {
            AppStorageUtils.requestStoragePermission(activity, getString(R.string.scan_picture_rw_permission_tip), 1);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is forwarded to the fragment first, including ones for requests it did not
        // start.
        fragment.onActivityResult(requestCode, resultCode, data);
        // 538: request code of the picture preview
        if (requestCode == 538) {
            // A confirmed preview finishes with the current selection; any other outcome refreshes
            // the button and the fragment's list.
            if (resultCode == Activity.RESULT_OK && data != null && data.getBooleanExtra("extra_is_confirm", false)) {
                confirm();
            } else {
                if (!StringUtils.isEmpty(selectedUnits)) {
                    // A non-empty selection after preview counts as a change so it can be
                    // confirmed.
                    selectionChanged = true;
                }
                updateConfirmButton();
                fragment.refreshAdapter();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is checked, matching the single permission request made with
        // code 1.
        if (requestCode == 1 && StringUtils.length(grantResults) > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            fragment.loadPictures();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPictureAdded(PictureUnit unit) {
        selectionChanged = true;
        updateConfirmButton();
    }

    @Override
    public void onPictureRemoved(PictureUnit unit) {
        selectionChanged = true;
        updateConfirmButton();
    }

    @Override
    public void onPictureClicked(PictureUnit unit) {
        // In pick mode one click returns a one-item list immediately; in other modes clicks do
        // nothing here.
        if (ACTION_PICK.equals(mAction) && unit != null) {//单选模式选中之后直接完成
            ArrayList<PictureUnit> selectedUnits = new ArrayList<>();
            selectedUnits.add(unit);
            Intent intent = new Intent();
            intent.putExtra(KEY_CURRENT_SELECTED, selectedUnits);
            setResult(Activity.RESULT_OK,intent);
            finish();
        }
    }

    @Override
    public void onPictureLoading() {
    }

    @Override
    public void onPictureLoaded() {
        // The fragment's list replaces the one read from the intent once loading finishes.
        selectedUnits = fragment.getSelectedPictures();
        refreshState();
    }

    @Override
    public void onMaxCountExceeded(int mMaxSelected) {
        // For a limit of 9 this shows "最多选择9张图片".
        ActivityLauncher.showNotice(this, String.format("最多选择%d张图片", mMaxSelected));
    }

    private void refreshState() {
        updateConfirmButton();
    }

    /**
     * With 3 selected the label reads "完成(3)" and the preview text turns white; with none it reads
     * "完成" and the preview text is greyed.
     */
    private void updateConfirmButton() {
        int selectedCount = selectedUnits.size();
        if (selectedCount <= 0) {
            okView.setText("完成");
            previewView.setTextColor(getResources().getColor(R.color.normal_text_color_tertiary));
        } else {
            previewView.setTextColor(getResources().getColor(R.color.white));
            okView.setText(String.format("完成(%d)", selectedCount));
            okView.setEnabled(true);
        }
        okView.setEnabled(selectionChanged);
    }

    private void confirm() {
        reportSubmitStatistic();
        Intent intent = new Intent();
        intent.putExtra(KEY_CURRENT_SELECTED, selectedUnits);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void reportSubmitStatistic() {
        // Only pages 1 and 2 send a submit event; any other value sends nothing.
        if (fromPage == 1) {
            StatisticsManager.getInstance().sendEvent("click_publish_topic_image_select_submit");
        } else if (fromPage == 2) {
            StatisticsManager.getInstance().sendEvent("click_reply_topic_select_image_finish");
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btn_back) {
                finish();
            } else if (id == R.id.btn_ok) {
                confirm();
            } else if (id == R.id.tv_preview) {
                if (StringUtils.isEmpty(selectedUnits)) {
                    return;
                }
                // Opens the preview at index 0 with request code 538, whose result
                // onActivityResult handles.
                ActivityLauncher.openPicturePreview(PictureChooserActivity.this, 538, 0, maxSelected, selectedUnits, true, allowEditPicture);
            }
        }
    };

    @Override
    protected void configureTheme(ThemeDelegate.ThemeBuilder builder) {
        super.configureTheme(builder);

        // Binds the backgrounds of the content, split line and bottom bar to theme attributes so
        // they follow the active skin.
        builder.backgroundColor(android.R.id.content, R.attr.backgroundDefault)
                .backgroundColor(R.id.split, R.attr.splitColor)
                .backgroundColor(R.id.bottom_bar, R.attr.backgroundDim);
    }
}
