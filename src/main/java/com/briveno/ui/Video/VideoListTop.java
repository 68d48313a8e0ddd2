/*
 * Turns the checked button of a radio group into a sort code and reports it to a single registered
 * OnCatSelectChanged listener. The constructor attaches itself to the group with id RadioGroup
 * inside the given view. Each check change updates a shared CatSelData and passes it on.
 */
package com.briveno.ui.Video;

import android.view.View;
import android.widget.RadioGroup;

import com.briveno.R;

public class VideoListTop implements RadioGroup.OnCheckedChangeListener {
    /**
     * One instance is reused and handed to the listener on every change, so a listener that keeps
     * it will see later updates to the same object.
     */
    private CatSelData catSelData = new CatSelData();
    private OnCatSelectChanged onCatSelectChanged;

    public VideoListTop(View view) {
        RadioGroup rg = (RadioGroup) view.findViewById(R.id.RadioGroup);
        rg.setOnCheckedChangeListener(this);
    }

    public OnCatSelectChanged getOnCatSelectChanged() {
        return onCatSelectChanged;
    }

    public void setOnCatSelectChanged(OnCatSelectChanged onCatSelectChanged) {
        this.onCatSelectChanged = onCatSelectChanged;
    }

    public interface OnCatSelectChanged {
        void onChange(CatSelData data);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // sort: 1 = hot, 2 = new, 3 = good
        switch (checkedId) {
            case R.id.hot_video:
                catSelData.setSort(1);
                break;
            case R.id.new_video:
                catSelData.setSort(2);
                break;
            case R.id.good_video:
                catSelData.setSort(3);
                break;
            // An unknown id keeps the previous sort but still notifies the listener.
            default:
                break;
        }
        if (onCatSelectChanged != null) {
            onCatSelectChanged.onChange(catSelData);
        }
    }

    public class CatSelData {
        /**
         * Stays at 1 until a button is checked.
         */
        private int sort = 1;

        public int getSort() {
            return sort;
        }

        public void setSort(int sort) {
            this.sort = sort;
        }
    }

}
