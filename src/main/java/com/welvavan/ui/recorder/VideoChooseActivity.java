/*
 * Hosts VideoChooserFragment as the screen's content, asks for storage permission if it is
 * missing, and starts VideoLoader when that permission is granted. When a child screen finishes
 * with request code 518 and result code 519, its data is passed back with result code 265 and this
 * activity closes.
 */
package com.welvavan.ui.recorder;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.media.scanner.VideoLoader;
import com.welvavan.resources.R;
import com.welvavan.ui.base.BaseActivity;
import com.welvavan.utils.AppStorageUtils;

public class VideoChooseActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fragment_holder);

        VideoChooserFragment fragment = VideoChooserFragment.newInstance();

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content,fragment)
                .commitAllowingStateLoss();

        if (!AppStorageUtils.hasStoragePermission(this)) {
            // Request code 1 is matched in onRequestPermissionsResult, which loads the videos once
            // permission is granted.
            AppStorageUtils.requestStoragePermission(this, getString(R.string.scan_video_rw_permission_tip), 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The length check makes sure a result came back before grantResults[0] is read; this
        // class calls loadVideos only after a grant.
        if (requestCode == 1 && StringUtils.length(grantResults) > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            VideoLoader.getInstance().loadVideos(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only this exact pair of codes is forwarded; any other result leaves the activity open.
        if(requestCode == 518 && resultCode == 519)
        {
            setResult(265,data);
            finish();
        }
    }
}
