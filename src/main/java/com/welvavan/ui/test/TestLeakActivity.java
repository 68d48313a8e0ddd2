package com.welvavan.ui.test;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welvavan.res.R;
import com.welvavan.ui.base.HTBaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Developer screen for leak detection: each tap keeps this activity in a static list, so it
 * outlives its own finish; the clear button lets the kept ones go.
 */
public class TestLeakActivity extends HTBaseActivity {
    private static final List<TestLeakActivity> leaked = new ArrayList<>();
    private TextView infoText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_leak_page);
        setTitleText("内存泄漏测试");
        infoText = (TextView) findViewById(R.id.tv_leak_info);
        findViewById(R.id.tv_leak_make).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leaked.add(TestLeakActivity.this);
                showCount();
            }
        });
        findViewById(R.id.tv_leak_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leaked.clear();
                showCount();
            }
        });
        showCount();
    }

    private void showCount() {
        infoText.setText("已泄漏的页面: " + leaked.size());
    }
}
