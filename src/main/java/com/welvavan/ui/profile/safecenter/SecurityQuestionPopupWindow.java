package com.welvavan.ui.profile.safecenter;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.PopupWindow;

import com.skin.theme.ThemeUtils;
import com.welvavan.data.profile.safecenter.SecurityQuestion;
import com.welvavan.res.R;
import com.welvavan.widget.listview.BaseListAdapter;

import java.util.List;

/**
 * The drop-down list of security questions under the question field; picking one reports its
 * place and closes the list.
 */
public class SecurityQuestionPopupWindow extends PopupWindow {

    public interface PopupCallback {
        void onQuestionSelected(int position);

        void onDismiss();
    }

    public SecurityQuestionPopupWindow(Activity activity, int width, int height, List<SecurityQuestion> questions,
            final PopupCallback callback) {
        super(activity);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        SecurityQuestionAdapter adapter = new SecurityQuestionAdapter(questions);
        adapter.setOnItemClickListener(new BaseListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                callback.onQuestionSelected(position);
                dismiss();
            }
        });
        list.setAdapter(adapter);
        setContentView(list);
        setWidth(width);
        setHeight(height);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(ThemeUtils.getColor(activity, R.attr.backgroundDefault)));
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                callback.onDismiss();
            }
        });
    }
}
