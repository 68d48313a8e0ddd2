package com.welvavan.ui.test;

import android.os.Bundle;
import android.os.Debug;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.welvavan.res.R;
import com.welvavan.ui.base.HTBaseActivity;

/**
 * Developer screen for performance checks: shows the process's memory and thread count, and can
 * block the main thread for two seconds to test jank and ANR monitoring.
 */
public class TestApmActivity extends HTBaseActivity {
    private TextView infoText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_apm_page);
        setTitleText("性能测试");
        infoText = (TextView) findViewById(R.id.tv_apm_info);
        findViewById(R.id.tv_apm_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInfo(0);
            }
        });
        findViewById(R.id.tv_apm_block).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long start = SystemClock.uptimeMillis();
                SystemClock.sleep(2000);
                showInfo(SystemClock.uptimeMillis() - start);
            }
        });
        showInfo(0);
    }

    private void showInfo(long blockedMillis) {
        Runtime runtime = Runtime.getRuntime();
        long usedKb = (runtime.totalMemory() - runtime.freeMemory()) / 1024;
        String text = "Java堆已用: " + usedKb + " KB / 上限 " + runtime.maxMemory() / 1024 + " KB"
                + "\nNative堆已用: " + Debug.getNativeHeapAllocatedSize() / 1024 + " KB"
                + "\n线程数: " + Thread.activeCount();
        if (blockedMillis > 0) {
            text += "\n主线程阻塞: " + blockedMillis + " ms";
        }
        infoText.setText(text);
    }
}
