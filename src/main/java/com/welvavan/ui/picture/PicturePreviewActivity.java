package com.welvavan.ui.picture;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvavan.ActivityLauncher;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.module.picture.PictureManager;
import com.welvavan.module.picture.PictureUnit;
import com.welvavan.res.R;
import com.welvavan.ui.base.HTBaseActivity;
import com.welvavan.FilePaths;
import com.welvavan.utils.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Full-size preview of pictures being chosen: the chooser's current pictures from "extra_position",
 * or only the chosen ones ("extra_bottom_preview"). The selection is the chooser's own list, shared
 * through selectedPictures, so a change here is seen there. Confirming returns "extra_is_confirm".
 */
public class PicturePreviewActivity extends HTBaseActivity {
    /** The chooser's selection, the same list object (set by ActivityLauncher.openPicturePreview). */
    public static ArrayList<PictureUnit> selectedPictures;

    private static final int REQUEST_EDIT = 545;
    private static final int RESULT_EDITED = 546;

    private List<PictureUnit> pictures;
    private ArrayList<PictureUnit> selection;
    private int maxSelect;
    private ViewPager viewPager;
    private TextView selectButton;
    private TextView confirmButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        maxSelect = intent.getIntExtra("extra_max_select_num", 9);
        selection = selectedPictures != null ? selectedPictures : new ArrayList<PictureUnit>();
        if (intent.getBooleanExtra("extra_bottom_preview", false)) {
            ArrayList<PictureUnit> list = intent.getParcelableArrayListExtra("extra_preview_select_list");
            pictures = new ArrayList<>(list != null ? list : selection);
        } else {
            pictures = new ArrayList<>(PictureManager.getInstance().getCurrentPictures());
        }
        if (pictures.isEmpty()) {
            finish();
            return;
        }
        setContentView(R.layout.activity_picture_preview_page);
        bodyView.setVisibility(View.GONE);
        downloadLayout.setVisibility(View.GONE);
        viewPager = (ViewPager) findViewById(R.id.vp_picture_preview);
        selectButton = (TextView) findViewById(R.id.tv_preview_select);
        confirmButton = (TextView) findViewById(R.id.tv_preview_confirm);
        View editButton = findViewById(R.id.tv_preview_edit);
        editButton.setVisibility(intent.getBooleanExtra("EXTRA_ALLOW_EDIT_PICTURE", false) ? View.VISIBLE : View.GONE);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PictureUnit unit = current();
                ActivityLauncher.openPictureEdit(PicturePreviewActivity.this, REQUEST_EDIT,
                        Uri.fromFile(new File(path(unit))), FilePaths.newTempFilePath());
            }
        });
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSelection();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selection.isEmpty()) {
                    selection.add(current());
                }
                close(true);
            }
        });
        viewPager.setAdapter(new PreviewAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateBar();
            }
        });
        int position = intent.getIntExtra("extra_position", 0);
        viewPager.setCurrentItem(Math.max(0, Math.min(position, pictures.size() - 1)));
        updateBar();
    }

    private PictureUnit current() {
        return pictures.get(viewPager.getCurrentItem());
    }

    private static String path(PictureUnit unit) {
        return unit.editedLocalPath != null ? unit.editedLocalPath : unit.localPath;
    }

    private void toggleSelection() {
        PictureUnit unit = current();
        if (selection.contains(unit)) {
            selection.remove(unit);
        } else if (selection.size() >= maxSelect) {
            ToastUtil.showShortToast("最多只能选择" + maxSelect + "张图片");
        } else {
            selection.add(unit);
        }
        updateBar();
    }

    private void updateBar() {
        setTitleText((viewPager.getCurrentItem() + 1) + "/" + pictures.size());
        selectButton.setSelected(selection.contains(current()));
        selectButton.setText(selection.contains(current()) ? "已选择" : "选择");
        confirmButton.setText(selection.isEmpty() ? "完成" : "完成(" + selection.size() + "/" + maxSelect + ")");
    }

    private void close(boolean confirm) {
        Intent data = new Intent();
        data.putExtra("extra_is_confirm", confirm);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onBackPressed() {
        close(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_EDIT && resultCode == RESULT_EDITED && data != null) {
            PictureUnit unit = current();
            unit.editedLocalPath = data.getStringExtra("EXTRA_PARAM_PATH");
            if (!selection.contains(unit) && selection.size() < maxSelect) {
                selection.add(unit);
            }
            viewPager.getAdapter().notifyDataSetChanged();
            updateBar();
        }
    }

    private class PreviewAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return pictures.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            PaintView view = new PaintView(container.getContext());
            container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            view.setUri(Uri.fromFile(new File(path(pictures.get(position))))).loadImage();
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
