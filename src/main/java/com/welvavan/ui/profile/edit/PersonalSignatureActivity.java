/*
 * Edits a free-text field such as a signature or description, with an emoji face panel. The title,
 * initial content, hint and maximum length come from intent extras, and Save returns the raw text
 * under "RESULT_STRING" with RESULT_OK. Picking a face inserts its text token at the cursor,
 * re-parses the whole text into emoji images and restores the cursor. The panel is toggled by the
 * emotion button and hidden when a touch on the editor lifts. On destroy, the shared face data
 * saves its recent emotions.
 */
package com.welvavan.ui.profile.edit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.welvavan.resources.R;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.statistics.StatisticsManager;
import com.welvavan.ui.base.HTBaseActivity;
import com.welvavan.ui.component.swipebacklayout.SwipeBackLayout;
import com.welvavan.widget.emoInput.EmojiParser;
import com.welvavan.widget.emoInput.FacePanelData;
import com.welvavan.widget.emoInput.FacePanelItem;
import com.welvavan.widget.emoInput.FacePanelView;
import com.welvavan.widget.emoInput.ThemedFacePanelView;

public class PersonalSignatureActivity extends HTBaseActivity
        implements View.OnTouchListener, FacePanelView.FaceSelectListener {

    private static final String TAG = "PersonalSignatureActivity";

    /**
     * The four public constants are intent extra keys that callers set when starting this screen.
     */
    public static final String TITLE = "title";
    public static final String CONTENT = "content";
    public static final String HINT_KEY = "hint";
    public static final String MAX_LENGTH_KEY = "MAX_LENGTH";

    private EditText contentEditText;
    private ImageView emotionButton;
    /**
     * Starts hidden or shown per the layout; the emotion button toggles it and onTouch hides it.
     */
    protected ThemedFacePanelView facePanel;

    private int maxLength = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_description);

        String title = getIntent().getStringExtra(TITLE);
        String content = getIntent().getStringExtra(CONTENT);
        String hint = getIntent().getStringExtra(HINT_KEY);
        // Defaults to 0 when the extra is missing. The same value caps typing through the filter
        // and face insertion in onFaceSelected.
        maxLength = getIntent().getIntExtra(MAX_LENGTH_KEY, 0);

        setupTitleBar(title);
        initContentInput(content, hint);
    }

    private void setupTitleBar(String title) {
        bodyView.setVisibility(View.GONE);
        downloadLayout.setVisibility(View.GONE);
        setTitleText(title);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsManager.getInstance().logEvent("click_signature_edit_back");
                finish();
            }
        });

        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText(R.string.save);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsManager.getInstance().logEvent("click_signature_edit_save");
                String result = contentEditText.getText().toString();
                Intent intent = new Intent();
                intent.putExtra("RESULT_STRING", result);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });

    }

    private void initContentInput(String content, String hint) {
        contentEditText = (EditText) findViewById(R.id.content_text);
        contentEditText.setHint(hint);
        // Content equal to either placeholder resource string counts as empty, so only the hint
        // shows. The content extra must be present, since equals is called on it.
        if(!content.equals(getResources().getString(R.string.personalized_signature)) && !content.equals(getResources().getString(R.string.personal_description))) {
            // The face size is 22dp in pixels; onFaceSelected uses the same size, so prefilled and
            // inserted emoji render alike.
            int faceWidth = DensityUtils.dipToPx(PersonalSignatureActivity.this, 22);
            contentEditText.setText(EmojiParser.getInstance().parse(PersonalSignatureActivity.this, content, faceWidth, 0));
        }
        // Set after the initial text, so prefilled content longer than maxLength is not cut. Text
        // set later, as in onFaceSelected, does pass through the filter.
        contentEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        // The activity is the touch listener, see onTouch.
        contentEditText.setOnTouchListener(this);

        emotionButton = (ImageView) findViewById(R.id.img_emotion);
        emotionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden after either toggle, so closing the panel also leaves the
                // keyboard down.
                if (facePanel.getVisibility() == View.GONE) {
                    facePanel.setVisibility(View.VISIBLE);
                } else {
                    facePanel.setVisibility(View.GONE);
                }
                hideKeyboard();
            }
        });

        facePanel = (ThemedFacePanelView) findViewById(R.id.face_panel);
        facePanel.setFaceSelectListener(this);
        // An edge touch with flag 1 logs the same back event as the buttons; the swipe itself is
        // handled by the base layout.
        getSwipeBackLayout().addSwipeListener(new SwipeBackLayout.SwipeBackListener() {
            @Override
            public void onEdgeTouch(int edgeFlag) {
                if (edgeFlag == 1) {
                    StatisticsManager.getInstance().logEvent("click_signature_edit_back");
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
     * Any touch that lifts on the editor hides the face panel. Returning false lets the EditText
     * still handle the event, so cursor placement and the keyboard work as usual.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                facePanel.setVisibility(View.GONE);
                break;
        }
        return false;
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(contentEditText.getWindowToken(), 0);
    }

    /**
     * The delete item simulates a DEL key press, so deletion follows the EditText's normal key
     * handling at the cursor.
     */
    @Override
    public void onFaceSelected(FacePanelItem faceItem) {
        if ("[删除]".equals(faceItem.text)) {
            KeyEvent delEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
            contentEditText.onKeyDown(KeyEvent.KEYCODE_DEL, delEvent);
        } else {
            int selStart = contentEditText.getSelectionStart();
            String text = contentEditText.getText().toString();
            // The limit check counts raw token text, not rendered images. With maxLength 30, 26
            // chars of text and a 4-char token, the token fits (30 ≤ 30); with a 5-char token
            // nothing happens and no message is shown.
            if (text.length() + faceItem.text.length() <= maxLength) {
                contentEditText.getText().insert(selStart, faceItem.text);
                text = contentEditText.getText().toString();
                int faceWidth = DensityUtils.dipToPx(PersonalSignatureActivity.this, 22);
                // Replacing the whole text rebuilds the emoji spans for all tokens, and it passes
                // through the length filter. It also resets the cursor, so the selection is set
                // again below.
                contentEditText.setText(EmojiParser.getInstance().parse(contentEditText.getContext(), text, faceWidth, 0));
                // The cursor goes just after the inserted token, clamped to the text length. For
                // example, selStart 5 with a 4-char token puts it at 9.
                int length = selStart + faceItem.text.length();
                int selection = Math.min(length, text.length());
                contentEditText.setSelection(selection);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Recent emotions live in the FacePanelData singleton and are persisted only when this
        // screen is destroyed.
        FacePanelData.getInstance().saveRecentEmotionToSharedPref();
    }

    @Override
    public void onBackPressed() {
        StatisticsManager.getInstance().logEvent("click_signature_edit_back");
        finish();
    }
}
