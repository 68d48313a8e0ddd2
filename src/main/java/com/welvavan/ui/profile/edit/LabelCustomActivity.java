/*
 * Lets the user type one custom label and returns it to the caller under the "custom_label" extra
 * on save. Save checks the length and the allowed characters first, and on failure shows a toast
 * and stays on the screen.
 */
package com.welvavan.ui.profile.edit;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.welvavan.res.R;
import com.welvavan.ui.base.HTBaseActivity;
import com.welvavan.ActivityLauncher;

/**
 * 自定义标签界面
 */
public class LabelCustomActivity extends HTBaseActivity {

    private EditText labelEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_label_custom);

        initHeader();
        initViews();
    }

    private void initHeader() {
        bodyView.setVisibility(View.GONE);
        downloadLayout.setVisibility(View.GONE);

        setTitleText("自定义标签");
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText(R.string.save);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String label = labelEditText.getText().toString();
                // Length counts UTF-16 chars, so 1 to 5 characters pass. "abcdef" (6) is rejected
                // here, before the character check.
                if (label.length() <= 0) {
                    ActivityLauncher.showToast(LabelCustomActivity.this, "请输入标签内容");
                    return;
                } else if (label.length() > 5) {
                    ActivityLauncher.showToast(LabelCustomActivity.this, "标签内容不能超过5个字符");
                    return;
                }
                if (!isValidLabel(label)) {
                    return;
                }

                Intent intent = new Intent();
                // Same key as LabelEditActivity.EXTRA_CUSTOM_LABEL.
                intent.putExtra("custom_label", label);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    private boolean isValidLabel(final String label) {
        // Allows only ASCII letters, digits, underscore and the common CJK ideograph range.
        // Spaces, punctuation and emoji all fail, e.g. "a b" or "a!".
        final String regx = "^[a-zA-Z0-9_\\u4e00-\\u9fa5]+$";
        boolean valid = true;
        // matches tests the whole string, so one bad character anywhere rejects the label.
        if (!label.matches(regx)) {
            ActivityLauncher.showErrorToast(this, "标签内容不能输入表情和符号");
            valid = false;
        }
        return valid;
    }

    private void initViews() {
        labelEditText = (EditText) findViewById(R.id.label_text);
    }
}
