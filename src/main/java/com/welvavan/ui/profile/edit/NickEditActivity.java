/*
 * Lets the user edit a nickname and hands the accepted value back to the caller. The original
 * nickname arrives in the ORIGIN_NICK_KEY extra and fills the input, and the clear button shows
 * only while the trimmed text is non-empty. Save runs validateNick, and only valid input returns
 * RESULT_OK with the text under "RESULT_STRING". The back button, system back and an edge swipe
 * with flag 1 all log the same back event; the two back paths finish without setting a result.
 */
package com.welvavan.ui.profile.edit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.welvavan.ActivityLauncher;
import com.welvavan.resources.R;
import com.welvavan.statistics.StatisticsManager;
import com.welvavan.ui.base.HTBaseActivity;
import com.welvavan.ui.component.swipebacklayout.SwipeBackLayout;

/**
 * 昵称编辑界面
 */
public class NickEditActivity extends HTBaseActivity {

    /**
     * Intent extra key the caller uses to pass the current nickname; a missing extra gives null.
     */
    public static final String ORIGIN_NICK_KEY = "ORIGIN_NICK";

    private EditText nickInput;
    private ImageView clearButton;

    /**
     * The layout must be set before the init methods look up views. The save handler reads
     * nickInput, which initNickInput assigns later; this works because the handler only runs on a
     * click after onCreate returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nick_edit);

        String originNick = getIntent().getStringExtra(ORIGIN_NICK_KEY);

        initTitleBar();
        initNickInput(originNick);
    }

    private void initTitleBar() {
        // bodyView, downloadLayout and the title bar buttons come from HTBaseActivity; the first
        // two are hidden because this screen uses only the title bar and its own layout.
        bodyView.setVisibility(View.GONE);
        downloadLayout.setVisibility(View.GONE);
        setTitleText("修改昵称");

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsManager.getInstance().logEvent("click_nickname_edit_back");
                finish();
            }
        });

        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText(R.string.save);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The untrimmed text is validated and returned, so trailing spaces are kept in the
                // result. Leading spaces make the regex check in validateNick fail.
                String nick = nickInput.getText().toString();
                if (validateNick(nick)) {
                    StatisticsManager.getInstance().logEvent("click_nickname_edit_save");
                    // A result is set only on this path, after validation passes; an invalid
                    // nickname leaves the screen open with a toast.
                    Intent data = new Intent();
                    data.putExtra("RESULT_STRING", nick);
                    setResult(Activity.RESULT_OK, data);
                    finish();
                }
            }
        });
    }

    private void initNickInput(String originNick) {
        clearButton = (ImageView) findViewById(R.id.clear);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the editable and its spans, then sets empty text; the text change runs
                // the watcher, which hides the clear button.
                nickInput.getEditableText().clear();
                nickInput.getEditableText().clearSpans();
                nickInput.setText("");

            }
        });

        nickInput = (EditText) findViewById(R.id.nick_edit);
        nickInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimming keeps the clear button hidden for whitespace-only input, although that
                // text is still in the field.
                String nick = s.toString().trim();
                if (nick.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.INVISIBLE);
                }
            }
        });
        // Must come after the watcher is attached and clearButton is found, so the clear button
        // reflects the original nickname from the start.
        nickInput.setText(originNick);

        getSwipeBackLayout().addSwipeListener(new SwipeBackLayout.SwipeBackListener() {
            @Override
            public void onEdgeTouch(int edgeFlag) {
                if (edgeFlag == 1) {
                    StatisticsManager.getInstance().logEvent("click_nickname_edit_back");
                }
            }

            @Override
            public void onScrollStateChange(int state, float scrollPercent) {

            }

            @Override
            public void onScrollOverThreshold() {

            }
        });
    }

    /**
     * Finishes without calling super, so the back key only logs and closes, with no result set.
     */
    @Override
    public void onBackPressed() {
        StatisticsManager.getInstance().logEvent("click_nickname_edit_back");
        finish();
    }

    /**
     * The length checks use the trimmed text, and the pattern check uses the raw text. "ab"
     * passes: its trimmed length is 2, 'a' matches the first class and ".+" matches "b". " ab"
     * also has a trimmed length of 2 but fails the pattern on its leading space. A trimmed length
     * of 9 stops at the upper-bound toast.
     */
    private boolean validateNick(String nick) {
        boolean valid = true;
        if (nick.trim().length() < 2) {
            ActivityLauncher.showToast(this, "昵称不能小于2个字符");
            valid = false;
        } else if (nick.trim().length() > 8) {
            ActivityLauncher.showToast(this, "昵称不能大于8个字符");
            valid = false;
        } else {
            // Requires the whole string to be a digit, ASCII letter or a character in
            // U+4E00–U+9FA5, followed by at least one more character. By default "." does not
            // match a line break.
            String regx = "[0-9a-zA-Z\u4E00-\u9FA5].+";
            if (!nick.matches(regx)) {
                ActivityLauncher.showToast(this, "昵称第一个字符不能为符号，表情。");
                valid = false;
            }
        }
        return valid;
    }
}
