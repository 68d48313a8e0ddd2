/*
 * Keeps at most one RadioButton checked among the RadioButtons in a FlexboxLayout, the way a
 * RadioGroup does, and reports the checked id to an OnCheckedListener. A HierarchyChangeDelegate
 * installed on the superclass gives each direct RadioButton child an id and the shared
 * CheckedChangeHandler. addView and onFinishInflate pick up buttons that are already checked,
 * while check and clearCheck change the selection from code. All of these paths share checkedId,
 * and updatingChecked guards it against changes the layout makes itself.
 */
package com.welvavan.widget.radio;

import android.content.Context;
import android.support.annotation.IdRes;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.google.android.flexbox.FlexboxLayout;

import java.util.concurrent.atomic.AtomicInteger;

public class RadioFlexboxLayout extends FlexboxLayout {
    private static final String LOG_TAG = RadioFlexboxLayout.class.getSimpleName();

    /**
     * Id of the checked button, or -1 when none is checked; every change passes through
     * updateCheckedId, which notifies the listener.
     */
    private int checkedId = -1;

    // set while this layout changes check states itself, so the child listener ignores those changes
    private boolean updatingChecked = false;

    private CompoundButton.OnCheckedChangeListener checkedChangeListener;
    private OnCheckedListener checkedListener;
    private HierarchyChangeDelegate hierarchyListener;

    public RadioFlexboxLayout(Context context) {
        this(context, null);
    }

    public RadioFlexboxLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    private void init() {
        checkedChangeListener = new CheckedChangeHandler();
        hierarchyListener = new HierarchyChangeDelegate();
        // Installed through super because the override below only stores a caller's listener
        // inside the delegate, which keeps the delegate attached.
        super.setOnHierarchyChangeListener(hierarchyListener);
    }

    @Override
    public void setOnHierarchyChangeListener(OnHierarchyChangeListener listener) {
        hierarchyListener.mOnHierarchyChangeListener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // A checkedId set by addView during inflation is applied again once all children exist,
        // and the listener is told that id.
        if (checkedId != -1) {
            updatingChecked = true;
            setChildChecked(checkedId, true);
            updatingChecked = false;
            updateCheckedId(checkedId);
        }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (child instanceof RadioButton) {
            final RadioButton button = (RadioButton) child;
            // Runs before super.addView: with button 5 checked, adding checked button 7 unchecks 5
            // under updatingChecked and makes 7 the checkedId.
            if (button.isChecked()) {
                updatingChecked = true;
                if (checkedId != -1) {
                    setChildChecked(checkedId, false);
                }
                updatingChecked = false;
                updateCheckedId(button.getId());
            }
        }

        super.addView(child, index, params);
    }

    public void check(@IdRes int id) {
        // don't even bother
        if (id != -1 && id == checkedId) {
            return;
        }

        if (checkedId != -1) {
            setChildChecked(checkedId, false);
        }

        if (id != -1) {
            setChildChecked(id, true);
        }
        updateCheckedId(id);
    }

    private void updateCheckedId(@IdRes int id) {
        checkedId = id;
        if (checkedListener != null) {
            checkedListener.onCheckedChanged(this, checkedId);
        }
    }

    private void setChildChecked(int id, boolean checked) {
        // findViewById searches this layout and its descendants; an id that is missing or not a
        // RadioButton is ignored.
        final View checkedView = findViewById(id);
        if (checkedView != null && checkedView instanceof RadioButton) {
            ((RadioButton) checkedView).setChecked(checked);
        }
    }

    @IdRes
    public int getCheckedRadioButtonId() {
        return checkedId;
    }

    public void clearCheck() {
        check(-1);
    }

    public void setOnCheckedListener(OnCheckedListener listener) {
        checkedListener = listener;
    }

    /** {@inheritDoc} */
    @Override
    public CharSequence getAccessibilityClassName() {
        return RadioFlexboxLayout.class.getName();
    }

    private class CheckedChangeHandler implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Changes made by the layout itself are ignored, so unchecking the old button here
            // does not re-enter this handler.
            if (updatingChecked)
                return;
            updatingChecked = true;
            if (checkedId != -1) {
                setChildChecked(checkedId, false);
            }
            updatingChecked = false;
            final int id = buttonView.getId();
            updateCheckedId(id);
        }
    }

    private class HierarchyChangeDelegate implements OnHierarchyChangeListener {
        private OnHierarchyChangeListener mOnHierarchyChangeListener;

        @Override
        public void onChildViewAdded(View parent, View child) {
            // Only direct RadioButton children are wired; deeper descendants get no id or handler.
            if (parent == RadioFlexboxLayout.this && child instanceof RadioButton) {
                int id = child.getId();
                // generates an id if it's missing
                if (id == View.NO_ID) {
                    // checkedId and findViewById both need an id, so a button without one gets a
                    // generated id.
                    id = generateId();
                    child.setId(id);
                }
                ((RadioButton) child).setOnCheckedChangeListener(checkedChangeListener);
            }

            if (mOnHierarchyChangeListener != null) {
                mOnHierarchyChangeListener.onChildViewAdded(parent, child);
            }
        }

        @Override
        public void onChildViewRemoved(View parent, View child) {
            if (parent == RadioFlexboxLayout.this && child instanceof RadioButton) {
                ((RadioButton) child).setOnCheckedChangeListener(null);
            }

            if (mOnHierarchyChangeListener != null) {
                mOnHierarchyChangeListener.onChildViewRemoved(parent, child);
            }
        }
    }

    public interface OnCheckedListener {
        void onCheckedChanged(RadioFlexboxLayout group, @IdRes int checkedId);
    }

    /**
     * Static, so the counter for generated ids is shared by all instances in the process.
     */
    private static final AtomicInteger nextGeneratedId = new AtomicInteger(1);

    /**
     * Returns the current counter value and advances it with compareAndSet, retrying if another
     * thread moved it first; when the counter holds 0x00FFFFFF that value is returned and 1 is
     * stored, so results stay between 1 and 0x00FFFFFF.
     */
    private int generateId() {
        for (;;) {
            final int result = nextGeneratedId.get();
            int newValue = result + 1;
            if (newValue > 0x00FFFFFF)
                newValue = 1; // Roll over to 1, not 0.
            if (nextGeneratedId.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }
}
