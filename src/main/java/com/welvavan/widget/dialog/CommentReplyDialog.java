/*
 * Shows a bottom comment-input dialog with a text field, an emoji face panel and a send button;
 * sending and text changes are handed to a CommentInputListener, and the dialog does not post
 * anything itself. Whether the soft keyboard is up is inferred from size changes of the content
 * container compared with the screen height and kept in keyboardShown. That flag keeps the
 * keyboard and face panel from both staying open: the keyboard appearing hides the panel, and
 * opening the panel hides the keyboard. Emoji insertion is limited by emoji count and total
 * length. showDialog and dismissSafely skip the window call when the host Activity is finishing.
 */
package com.welvavan.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.skin.theme.ThemeUtils;
import com.welvavan.resource.R;
import com.welvavan.framework.base.utils.AndroidVersion;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.framework.base.widget.ResizeRelativeLayout;
import com.welvavan.utils.ToastUtil;
import com.welvavan.widget.emoInput.EmojiParser;
import com.welvavan.widget.emoInput.FacePanelData;
import com.welvavan.widget.emoInput.FacePanelItem;
import com.welvavan.widget.emoInput.FacePanelView;
import com.welvavan.widget.emoInput.ThemedFacePanelView;
import com.welvavan.widget.textview.spannable.SpEditText;

public class CommentReplyDialog extends Dialog implements FacePanelView.FaceSelectListener {

    /**
     * Enforced only when inserting emojis in onFaceSelected; typed text is not checked here.
     */
    private static final int MAX_COMMENT_LENGTH = 500;

    /**
     * Read once at construction and used as the baseline for detecting the keyboard.
     */
    private int screenHeight;

    /**
     * Set by onLayoutResized and read by toggleFacePanel to decide whether to hide the keyboard.
     */
    private boolean keyboardShown = false;

    /**
     * Kept so show and dismiss can check whether a host Activity is finishing.
     */
    private Context mContext;

    private CommentInputListener callback;

    private ResizeRelativeLayout contentContainer;
    private View shadowView;
    private ImageView emotionButton;
    private TextView sendButton;
    private ThemedFacePanelView facePanel;
    private SpEditText commentInput;

    public CommentReplyDialog(@NonNull Context context) {
        super(context, ThemeUtils.getDialogTheme());
        mContext = context;
        // All views and listeners are set up here, so the setter methods work before the dialog is
        // shown.
        init();
    }

    private void init() {
        screenHeight = DensityUtils.getScreenHeight(mContext);
        setContentView(R.layout.dialog_game_comment_reply);

        bindViews();
        setupListeners();
        configureWindow();
    }

    private void bindViews() {
        contentContainer = (ResizeRelativeLayout) findViewById(R.id.content_container);
        shadowView = findViewById(R.id.shadow_part);
        commentInput = (SpEditText) findViewById(R.id.edt_comment_content);
        emotionButton = (ImageView) findViewById(R.id.iv_emotion);
        sendButton = (TextView) findViewById(R.id.tv_send_comment);
        facePanel = (ThemedFacePanelView) findViewById(R.id.facepanel);
    }

    private void setupListeners() {
        shadowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissSafely();
            }
        });

        contentContainer.setOnSizeChangedListener(new ResizeRelativeLayout.OnSizeChangedListener() {
            @Override
            public void onSizeChanged(int w, int h, int oldw, int oldh) {
                onLayoutResized(w, h, oldw, oldh);
            }
        });

        emotionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFacePanel();
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands over the live Editable; the dialog neither clears the text nor closes
                // itself after sending.
                if (callback != null) {
                    callback.onSend(commentInput.getText());
                }
            }
        });

        commentInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideFacePanel();
            }
        });

        // Hides the panel when the finger lifts and returns false, so the EditText still handles
        // the touch itself (cursor, keyboard).
        commentInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        hideFacePanel();
                        break;
                }
                return false;
            }
        });

        commentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (callback != null) {
                    callback.afterTextChanged(s);
                }
            }
        });

        facePanel.setFaceSelectListener(this);
    }

    /**
     * From API 30, the window wraps its content at the bottom and resizes for the keyboard; below
     * that, it fills the screen height. Width is full in both cases.
     */
    private void configureWindow() {
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();

        if (AndroidVersion.isAtLeastApi30()) {
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
            window.setGravity(Gravity.BOTTOM);
        } else {
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        }

        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Focuses the field as soon as the window exists, so the delayed keyboard request in
        // showDialog has a target.
        commentInput.requestFocus();
    }

    private void onLayoutResized(int w, int h, int oldw, int oldh) {
        // Skips the first layout (oldh 0), a zero height and unchanged heights.
        if (h == 0 || oldh == 0 || h == oldh) {
            return;
        }

        // a layout shrunk by more than 320px means the soft keyboard is up
        int diffHeight = screenHeight - h;
        if (diffHeight > 320) {
            // Hides the panel only on the change from hidden to shown. Example: with screenHeight
            // 2000 and h 1200, diff is 800, so keyboardShown becomes true; a later h of 1900 gives
            // 100 and resets it.
            if (!keyboardShown) {
                keyboardShown = true;
                // Posted so the hide runs after the current layout pass rather than inside
                // onSizeChanged.
                facePanel.post(new Runnable() {
                    @Override
                    public void run() {
                        hideFacePanel();
                    }
                });
            }
        } else {
            keyboardShown = false;
        }
    }

    private void toggleFacePanel() {
        if (facePanel.getVisibility() == View.GONE) {
            // The panel appears 150 later, while the keyboard is hidden at once, giving the
            // keyboard time to go before the panel takes its place.
            facePanel.postDelayed(new Runnable() {
                @Override
                public void run() {
                    facePanel.setVisibility(View.VISIBLE);
                }
            }, 150);
            if (keyboardShown) {
                DensityUtils.hideKeyboard(commentInput);
            }
        } else {
            facePanel.setVisibility(View.GONE);
        }
    }

    private void hideFacePanel() {
        if (facePanel.getVisibility() == View.VISIBLE) {
            facePanel.setVisibility(View.GONE);
        }
    }

    public void showDialog() {
        if (mContext instanceof Activity) {
            if (!((Activity) mContext).isFinishing()) {
                super.show();
            }
        } else {
            super.show();
        }
        // The keyboard request is scheduled 300 later even when show was skipped for a finishing
        // Activity.
        DensityUtils.showKeyboardDelayed(commentInput, 300L);
    }

    public void dismissSafely() {
        // Recent emojis are saved on every call, even when the dismiss itself is skipped.
        FacePanelData.getInstance().saveRecentEmotionToSharedPref();
        if (mContext instanceof Activity) {
            if (!((Activity) mContext).isFinishing()) {
                super.dismiss();
            }
        } else {
            super.dismiss();
        }
    }

    public void setContentText(String content) {
        commentInput.setText(content);
        if (!StringUtils.isEmpty(content)) {
            // Moves the cursor to the end of the new text; a null or empty value leaves selection
            // alone.
            commentInput.setSelection(StringUtils.length(content));
        }
    }

    public void setContentEditable(Editable editable) {
        commentInput.setText(editable);
        if (!StringUtils.isEmpty(editable)) {
            commentInput.setSelection(StringUtils.length(editable));
        }
    }

    public void setHintText(String hint) {
        commentInput.setHint(hint);
    }

    public void setCallback(CommentInputListener callbackListener) {
        this.callback = callbackListener;
    }

    @Override
    public void onFaceSelected(FacePanelItem faceItem) {
        if ("[删除]".equals(faceItem.text)) {
            KeyEvent delEvent = new KeyEvent(KeyEvent.ACTION_DOWN,
                    KeyEvent.KEYCODE_DEL);
            // A span-aware delete is tried first; only if it removes nothing is a plain DEL key
            // press fed to the field.
            boolean isDeleteSpData = commentInput.deleteSpData();
            if (!isDeleteSpData) {
                commentInput.onKeyDown(KeyEvent.KEYCODE_DEL, delEvent);
            }
        } else {
            // The limits are checked on the current text plus the item, regardless of where
            // insertSpan places it, since only counts and length matter.
            String text = commentInput.getText().toString() + faceItem.text;
            // Insertion is checked on the would-be text. The result must hold at most 15 emojis
            // and at most 500 chars, e.g. a 4-char item on 497 chars makes 501 and is rejected.
            if (EmojiParser.getInstance().countEmoji(text) <= 15) {
                if (text.length() <= MAX_COMMENT_LENGTH) {
                    commentInput.insertSpan(faceItem.text, false, 0, null);
                } else {
                    ToastUtil.showShortToast("输入该表情将超出字数范围");
                }
            } else {
                ToastUtil.showShortToast("一次最多发送15个表情噢～");
            }
        }
    }

    /**
     * Implemented by the host to send the comment and to react to each edit.
     */
    public interface CommentInputListener {
        void onSend(Editable editable);
        void afterTextChanged(Editable s);
    }

}
