/*
 * A press-and-hold recording control. A touch DOWN inside the inflated record image starts a
 * recording; sliding out marks it as not to be sent, sliding back restores that, and UP or CANCEL
 * ends it. Each transition goes first to the optional external listener and then to an internal
 * listener, which sets the recording flag and swaps between the pressed and idle images. A DOWN
 * within 500 ms of the last accepted DOWN, UP or CANCEL is ignored. lockAndCancel ends a recording
 * from code and swallows the rest of the gesture.
 */
package com.welvavan.widget;

import android.content.Context;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.welvavan.resources.R;

public class VideoRecorderButton extends RelativeLayout {

    public static final String TAG = "ImTouchVoiceButton";

    private RecordListener listener;

    private ImageView recordImage;

    private boolean recording;
    private boolean isPressed;
    private boolean isOutside;
    private boolean shouldSend;

    /**
     * Screen bounds of the record image, compared against raw event coordinates. It is filled on a
     * touch only while it is still empty.
     */
    private Rect buttonRect = new Rect();

    /**
     * Reports a press to both listeners without setting isPressed, so a later UP in onTouchEvent
     * reports no end for it.
     */
    public Runnable longPressRunnable = new Runnable() {

        @Override
        public void run() {
            if (listener != null) {
                listener.onRecordPressed();
            }
            internalListener.onRecordPressed();
        }
    };

    public VideoRecorderButton(Context context) {
        super(context);
        init();
    }

    public VideoRecorderButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VideoRecorderButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Attaches the layout to this view, so btn_video must exist in it.
        LayoutInflater.from(getContext()).inflate(R.layout.btn_video_recorder, this, true);
        recordImage = (ImageView) findViewById(R.id.btn_video);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    public void setRecordListener(RecordListener listener) {
        this.listener = listener;
    }

    /**
     * Elapsed-realtime of the last accepted DOWN or of any UP or CANCEL; the 500 ms debounce is
     * measured from it.
     */
    private long lastActionTime = 0L;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getActionMasked();

        // After lockAndCancel every event is swallowed until the gesture's UP or CANCEL, or the
        // next DOWN, clears the lock.
        if (action == MotionEvent.ACTION_DOWN) {
            isLocked = false;
        }
        if (isLocked) {
            switch (action) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    isLocked = false;
                    break;
            }
            return false;
        }

        float x = event.getRawX();
        float y = event.getRawY();
        if (buttonRect.isEmpty()) {
            recordImage.getGlobalVisibleRect(buttonRect);
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                final long now = SystemClock.elapsedRealtime();
                // Example: a DOWN 300 ms after the previous UP is dropped, yet the method still
                // returns true, so the gesture stays with this view and its UP resets the flags
                // without reporting an end.
                if (!buttonRect.contains((int) x, (int) y) || (now - lastActionTime <= 500)) {
                    break;
                }
                lastActionTime = now;
                if (listener != null) {
                    listener.onRecordPressed();
                }
                internalListener.onRecordPressed();
                isPressed = true;
                shouldSend = true;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only the first exit reports onSlideOut, and isOutside stops repeats while the
                // finger stays outside. Coming back in reports onSlideBack and makes the press
                // sendable again.
                if (!isOutside && isPressed && !buttonRect.contains((int) x, (int) y)) {
                    isOutside = true;
                    shouldSend = false;
                    if (listener != null) {
                        listener.onSlideOut();
                    }
                    internalListener.onSlideOut();
                } else if (buttonRect.contains((int) x, (int) y) && isOutside && !shouldSend) {
                    isOutside = false;
                    shouldSend = true;
                    if (listener != null) {
                        listener.onSlideBack();
                    }
                    internalListener.onSlideBack();
                }

                break;
            case MotionEvent.ACTION_UP:
                // The UP reports whether the finger ended inside the button; a DOWN that was
                // rejected reports nothing.
                lastActionTime = SystemClock.elapsedRealtime();
                if (isPressed) {
                    if (listener != null) {
                        listener.onRecordEnd(shouldSend);
                    }
                    internalListener.onRecordEnd(shouldSend);
                }
                isPressed = false;
                isOutside = false;
                shouldSend = false;
                break;
            // A cancel reports an unsent end for an accepted press and resets the flags.
            case MotionEvent.ACTION_CANCEL:
                if (isPressed) {
                    if (listener != null) {
                        listener.onRecordEnd(false);
                    }
                    internalListener.onRecordEnd(false);
                }
                isPressed = false;
                isOutside = false;
                shouldSend = false;
                lastActionTime = SystemClock.elapsedRealtime();
                break;
        }

        return true;
    }

    private boolean isLocked = false;

    /**
     * Resets the press flags and shows the idle image through the internal listener only, so the
     * external listener gets no onRecordEnd. The lock then drops the remaining events of the
     * gesture.
     */
    public void lockAndCancel() {
        isLocked = true;
        isPressed = false;
        isOutside = false;
        shouldSend = false;
        internalListener.onRecordEnd(true);
    }

    public boolean isRecording() {
        return recording;
    }

    /**
     * Keeps recording and the image in step with each reported state. It ignores shouldSend, since
     * every end restores the idle image.
     */
    private RecordListener internalListener = new RecordListener() {

        @Override
        public void onRecordPressed() {
            recording = true;
            recordImage.setImageResource(R.drawable.btn_touch_video_record_pressed);
        }

        @Override
        public void onRecordEnd(boolean shouldSend) {
            recording = false;
            recordImage.setImageResource(R.drawable.btn_touch_video_record);
        }

        @Override
        public void onSlideOut() {
            recording = false;
            recordImage.setImageResource(R.drawable.btn_touch_video_record);
        }

        @Override
        public void onSlideBack() {
            recording = true;
            recordImage.setImageResource(R.drawable.btn_touch_video_record_pressed);
        }

    };

    /**
     * Within one press, onSlideOut and onSlideBack can alternate any number of times before a
     * single onRecordEnd.
     */
    public interface RecordListener {

        void onRecordPressed();

        void onSlideOut();

        void onSlideBack();

        /**
         * @param shouldSend true: 当手指划上去时抬起,也算发送出; false:当手指划出button时就不发送了
         */
        void onRecordEnd(boolean shouldSend);
    }

}
