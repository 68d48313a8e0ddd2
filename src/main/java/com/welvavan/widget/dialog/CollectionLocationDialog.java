/*
 * Shows a small notice that a post was collected into a named group, as a strip near the bottom of
 * the screen that leaves the rest of the screen usable. The constructor inflates the layout;
 * onCreate then installs it, looks up the views, styles them and binds listeners, in that order.
 * onStart sizes and positions the window each time the dialog starts. When modification is
 * allowed, the modify button closes this notice and opens SelectPostGroupDialog for the same post.
 */
package com.welvavan.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.skin.theme.ThemeUtils;
import com.welvavan.res.R;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.utils.DrawableUtils;

public class CollectionLocationDialog extends Dialog {
    private final String groupTitle;
    private final long postId;
    private final FragmentManager fragmentManager;
    private final boolean allowModify;

    /**
     * Inflated once in the constructor with no parent and installed by onCreate, so its child
     * views can only be found after setContentView has run.
     */
    private final View view;
    private TextView locationText;
    private TextView modifyButton;
    private View tipLayout;

    public CollectionLocationDialog(@NonNull Context context, String groupTitle, FragmentManager supportFragmentManager, long postID, boolean isAllowModify) {
        super(context, ThemeUtils.getDialogStyle());
        view = LayoutInflater.from(context).inflate(R.layout.dialog_collection_location, null);
        this.groupTitle = groupTitle;
        this.fragmentManager = supportFragmentManager;
        this.postId = postID;
        this.allowModify = isAllowModify;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(view);
        // findViews must run before applyStyles and bindListeners, because both of them use
        // modifyButton and tipLayout.
        findViews();
        applyStyles();
        bindListeners();
    }

    private void bindListeners() {
        // consume every touch that reaches the decor view
        getWindow().getDecorView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        modifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses this notice first, then opens the group picker for the same post
                // through the fragment manager given to the constructor.
                dismiss();
                SelectPostGroupDialog dialog = SelectPostGroupDialog.createForPost(postId);
                dialog.show(fragmentManager, "selectPostGroupDialog");
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        // FLAG_NOT_TOUCH_MODAL lets touches outside the dialog's bounds reach the windows behind
        // it, and FLAG_WATCH_OUTSIDE_TOUCH still reports them to this window as outside events.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);


        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Width is the screen width less 24 dp; for example, a 1080 px screen at density 3 gives
        // 1080 - 72 = 1008 px.
        params.width = DensityUtils.getScreenWidth(getContext()) - DensityUtils.dipToPx(getContext(), 24);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // With bottom gravity, y lifts the window 55 dp above the bottom edge, and the zero dim
        // amount leaves the content behind it undarkened.
        params.y = DensityUtils.dipToPx(getContext(), 55);
        getWindow().setDimAmount(0.0f);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setAttributes(params);
    }

    private void applyStyles() {
        // When modification is not allowed, the button is removed from the layout, so its click
        // listener cannot be reached.
        modifyButton.setVisibility(allowModify? View.VISIBLE : View.GONE);

        Drawable dialogCollectionStyle = DrawableUtils.createSolidRoundRect(getContext(), 0, 3);
        view.setBackgroundDrawable(dialogCollectionStyle);

        Drawable modifyGroupStyle = DrawableUtils.createStrokeRoundRectPx(ThemeUtils.getColor(getContext(), R.attr.splitColorFifth), DensityUtils.dipToPxFloat(getContext(), 0.5f),
                ThemeUtils.getColor(getContext(), R.attr.bgEditText), DensityUtils.dipToPx(getContext(), 3));
        modifyButton.setBackgroundDrawable(modifyGroupStyle);

        Drawable bgTipDrawable = DrawableUtils.createSolidRoundRect(getContext(), ThemeUtils.getColor(getContext(), R.attr.bgEditText), DensityUtils.dipToPx(getContext(), 3));
        tipLayout.setBackgroundDrawable(bgTipDrawable);
    }

    private void findViews() {
        locationText = (TextView) findViewById(R.id.tv_collection_location);
        modifyButton = (TextView) findViewById(R.id.tv_modify_collection_location);
        tipLayout = findViewById(R.id.ll_tip_layout);
        // The label is a fixed prefix plus groupTitle; a null title is concatenated as the text
        // null.
        locationText.setText("已收藏至 " + groupTitle);
    }
}
