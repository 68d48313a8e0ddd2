package com.welvavan.ui.recorder;

import android.content.Intent;
import android.os.Bundle;

import com.welvavan.resources.R;
import com.welvavan.ui.base.BaseActivity;

/**
 * Hosts the chooser fragment and passes a finished choice back to this activity's caller.
 */
public class VideoChooseActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fragment_holder);

        VideoChooserFragment fragment = VideoChooserFragment.newInstance();

        // Allowing state loss stops the commit from throwing if state was already saved.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content,fragment)
                .commitAllowingStateLoss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only this request/result pair forwards the returned intent, with result code 265, and
        // closes the screen. Any other result leaves it open.
        if(requestCode == 518 && resultCode == 519)
        {
            setResult(265,data);
            finish();
        }
    }
}
