/*
 * Shows a menu-style dialog whose grid lists app upgrades, each row with logo, title, version
 * change, size, description and a download button. Items accumulate in menuItems, which is the
 * same list object the adapter reads. show inflates a new layout each time, applies day or night
 * colors and the optional title, and wires the cancel button. It then hands the view to
 * DialogHelper and keeps the returned Dialog for dismiss. A download click passes its item, the
 * whole list and this dialog to the caller's ItemActionListener.
 */
package com.welvavan.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvavan.res.R;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.utils.AndroidApkPackage;
import com.welvavan.framework.base.widget.dialog.DialogHelper;
import com.welvavan.module.UpgradeDbInfo;
import com.welvavan.ui.itemadapter.game.AbstractGameDownloadItemAdapter;
import com.welvavan.utils.FormatUtils;
import com.welvavan.ActivityLauncher;
import com.welvavan.widget.progressbar.StateProgressBar;
import com.welvavan.widget.textview.EmojiTextView;

import java.util.ArrayList;
import java.util.List;

public class MultiUpgradeDialog {
    // current context
    private Context mContext;

    // dialog assist
    private MultiUpgradeDialogAdapter adapter = null;
    /**
     * Holds every item added so far; the adapter keeps a reference to this same list rather than
     * its own copy.
     */
    private ArrayList<Object> menuItems = new ArrayList<>();
    /**
     * Decides at show time whether the grid is displayed; it reflects only whether the most recent
     * constructor or addItems argument was non-null.
     */
    private boolean hasItems = true;
    private boolean nightMode;
    private Dialog dialog;
    /**
     * Column count passed to the grid; the shorter constructor uses 1.
     */
    private int columnNum;

    // dialog control
    protected GridView gridView;
    private TextView titleText;
    private View titleDivider;
    private TextView cancelButton;

    public MultiUpgradeDialog(Context context, ArrayList<Object> menuItemList, MultiUpgradeDialogAdapter.ItemActionListener listener,
        boolean nightMode, int columnNum) {
        this.mContext = context;
        this.columnNum = columnNum;
        this.nightMode = nightMode;

        adapter = new MultiUpgradeDialogAdapter(this, mContext, listener);

        // With a null list, the adapter's items stay null, so getCount reports 0.
        if (menuItemList == null) {
            hasItems = false;
        } else {
            // The elements are copied into menuItems, so later adds or removes on the caller's
            // list do not change the dialog's contents.
            menuItems.addAll(menuItemList);
            adapter.setItems(menuItems);
        }
    }

    public MultiUpgradeDialog(Context context, MultiUpgradeDialogAdapter.ItemActionListener listener, boolean nightMode) {
        this(context, null, listener, nightMode, 1);
    }

    /**
     * Items accumulate across calls with no duplicate check. A null argument adds nothing but
     * still sets hasItems to false, which hides the grid on the next show. setItems runs every
     * time, which also attaches menuItems to the adapter when the constructor received null.
     */
    public void addItems(List<Object> menuItemList) {
        if (menuItemList != null) {
            hasItems = true;
        } else {
            hasItems = false;
        }

        if (menuItemList != null) {
            menuItems.addAll(menuItemList);
        }
        adapter.setItems(menuItems);
    }

    /**
     * Inflates a new view on every call. The view fields and dialog always refer to the most recent
     * call.
     */
    public void show(Object item, String title) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View topicAdornView = inflater.inflate(R.layout.layout_common_menu_dialog, null, false);

        gridView = (GridView) topicAdornView.findViewById(R.id.lvComPopDlgItemList);
        titleText = (TextView) topicAdornView.findViewById(R.id.tvComPopDlgResName);
        titleDivider = (View) topicAdornView.findViewById(R.id.tvComPopDlgResNameLine);
        cancelButton = (TextView) topicAdornView.findViewById(R.id.tvComPopDlgBtnCancel);

        // Without items, the grid is hidden and no adapter is attached to it.
        if (!hasItems) {
            gridView.setVisibility(View.GONE);
        } else {
            gridView.setNumColumns(columnNum);
            gridView.setAdapter(adapter);
        }

        // Both branches give the grid a transparent background; they differ only in the button
        // drawables, the text colors and the two divider-line colors.
        if (nightMode) {
            gridView.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
            cancelButton.setBackgroundResource(R.drawable.bg_btn_common_menu_night);
            cancelButton.setTextColor(mContext.getResources().getColor(R.color.common_menu_dialog_unfocus_text_color_night));

            titleText.setBackgroundResource(R.drawable.bg_btn_common_menu_night);
            titleText.setTextColor(mContext.getResources().getColor(R.color.common_menu_dialog_focus_text_color_night));

            topicAdornView.findViewById(R.id.tvComPopDlgResNameLine)
                .setBackgroundResource(R.color.common_menu_dialog_divide_line_color_night);
            topicAdornView.findViewById(R.id.tvComPopDlgBtnCancelLine)
                .setBackgroundResource(R.color.common_menu_dialog_divide_line_color_night);
        } else {
            gridView.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
            cancelButton.setBackgroundResource(R.drawable.bg_btn_common_menu_day);
            cancelButton.setTextColor(mContext.getResources().getColor(R.color.common_menu_dialog_unfocus_text_color_day));

            titleText.setBackgroundResource(R.drawable.bg_btn_common_menu_day);
            titleText.setTextColor(mContext.getResources().getColor(R.color.common_menu_dialog_focus_text_color_day));

            topicAdornView.findViewById(R.id.tvComPopDlgResNameLine)
                .setBackgroundResource(R.color.common_menu_dialog_divide_line_color);
            topicAdornView.findViewById(R.id.tvComPopDlgBtnCancelLine)
                .setBackgroundResource(R.color.common_menu_dialog_divide_line_color);
        }

        // A null title hides both the title text and its divider line.
        if (title == null) {
            titleText.setVisibility(View.GONE);
            titleDivider.setVisibility(View.GONE);
        } else {
            titleText.setText(title);
        }

        // dialog is assigned only after this listener is installed. A click can only arrive once the
        // dialog is on screen, and by then dialog is set.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // DialogHelper builds and shows the dialog from the inflated view; the returned Dialog is
        // what dismiss() and the cancel button close.
        dialog = DialogHelper.showCustomView(topicAdornView);
    }

    /**
     * Does nothing until show has stored a dialog; after several shows, it closes only the most
     * recent one.
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Adapter over the shared item list. Each item is cast to UpgradeDbInfo when bound, so the
     * list may hold only that type or null.
     */
    public static class MultiUpgradeDialogAdapter extends BaseAdapter {

        private List<Object> items;
        private Context context;
        private MultiUpgradeDialog dialog;
        private ItemActionListener listener;

        public interface ItemActionListener {
            /**
             * Called from a row's download button with the clicked item, the whole item list and
             * the owning dialog, so the receiver can act on the item and dismiss the dialog.
             */
            public void onItemAction(Object item, List<Object> items, MultiUpgradeDialog dialog);
        }

        public MultiUpgradeDialogAdapter(MultiUpgradeDialog dialog, Context context, ItemActionListener listener) {
            this.dialog = dialog;
            this.context = context;
            this.listener = listener;
        }

        /**
         * Stores the reference, not a copy, so the caller's list and the adapter share one object.
         */
        public void setItems(List<Object> objects) {
            this.items = objects;
        }

        @Override
        public int getCount() {
            // A null list counts as empty.
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Row ids are plain positions, so an id does not stay tied to an item when the list
            // changes.
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {

            final ViewHolder holder;

            // Recycled rows reuse the ViewHolder stored in the tag, so the findViewById lookups
            // run only once per inflated row.
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.listitem_upgrade_task, null);
                holder = new ViewHolder();

                holder.avatarView = (PaintView) view.findViewById(R.id.avatar);
                holder.nickText = (EmojiTextView) view.findViewById(R.id.nick);
                holder.versionText = (TextView) view.findViewById(R.id.tv_version);
                holder.sizeText = (TextView) view.findViewById(R.id.size);
                holder.progressSizeText = (TextView) view.findViewById(R.id.DownlistItemProgSize);
                holder.stateText = (TextView) view.findViewById(R.id.DownlistItemState);
                holder.progressBar = (StateProgressBar) view.findViewById(R.id.DownlistItemProgress);
                holder.downloadButton = (Button) view.findViewById(R.id.btn_download);
                holder.descLayout = (LinearLayout) view.findViewById(R.id.ll_game_desc);
                holder.progressLayout = (RelativeLayout) view.findViewById(R.id.rly_progress);
                holder.upgradeInfoView = (CheckedTextView) view.findViewById(R.id.tv_upgrade_info);
                holder.arrowView = (ImageView) view.findViewById(R.id.iv_arrow);
                holder.crackDescText = (TextView) view.findViewById(R.id.tv_crackdesc);
                holder.optionsLayout = (LinearLayout) view.findViewById(R.id.ll_upgrade_options);
                holder.detailLayout = (RelativeLayout) view.findViewById(R.id.rly_upgrade_detail);
                holder.openLayout = (RelativeLayout) view.findViewById(R.id.rly_upgrade_open);
                holder.ignoreLayout = (RelativeLayout) view.findViewById(R.id.rly_upgrade_ignore);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // The cast throws for any item that is not an UpgradeDbInfo.
            bindView(holder, (UpgradeDbInfo)getItem(i));

            return view;
        }
        
        public void bindView(ViewHolder holder, final UpgradeDbInfo data) {
            // A null item leaves the row unbound, so a recycled row keeps whatever the previous
            // item set.
            if (data == null) {
                return;
            }
            
            ActivityLauncher.loadImageRounded(holder.avatarView, data.applogo,
                ActivityLauncher.dipToPx(context, 5));

            holder.nickText.setText(data.apptitle);
            // Shows the version name that AndroidApkPackage reports for the installed package,
            // then "->" and the offered version, as in 1.2->1.3. setSelected(true) is what a
            // TextView with marquee ellipsizing needs in order to scroll.
            holder.versionText.setText(AndroidApkPackage.getVersionName(context, data.packname) + "->" + data.appversion);
            holder.versionText.setSelected(true);
            holder.sizeText.setText(data.appsize + " MB");
            
            // The item travels on the button's tag, and the click handler reads it back from the
            // clicked view; a click does nothing when no listener was given.
            holder.downloadButton.setTag(data);
            holder.downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UpgradeDbInfo _tmpItem = (UpgradeDbInfo) v.getTag();
                    if(listener != null) {
                        listener.onItemAction(_tmpItem, items, dialog);
                    }
                }
            });

            holder.downloadButton.setBackgroundDrawable(AbstractGameDownloadItemAdapter.createButtonBackground(
                    context,
                    context.getResources().getColor(R.color.home_gdown_state_green)));
            
            // These rows never show the upgrade-info toggle, the arrow or the options strip, so
            // all three are hidden on every bind, including on recycled rows.
            holder.upgradeInfoView.setVisibility(View.GONE);
            holder.arrowView.setVisibility(View.GONE);
            holder.optionsLayout.setVisibility(View.GONE);
            
            holder.crackDescText.setVisibility(View.VISIBLE);
            // Whitespace-only descriptions count as missing and fall back to the upgrade_desc_none
            // string. Otherwise, the trimmed text goes through FormatUtils.truncate with a limit
            // of 100 and is parsed as HTML before the prefix is added.
            if(data.appcrackdesc != null && data.appcrackdesc.trim().length() > 0){
                String crackDesc = FormatUtils.truncate(data.appcrackdesc.trim(), 100);
                holder.crackDescText.setText("版本说明："+Html.fromHtml(crackDesc));
            } else {
                holder.crackDescText.setText("版本说明："+context.getResources().getString(R.string.upgrade_desc_none));
            }
        }

        /**
         * Row views looked up once when the row is inflated and kept in that row's tag.
         */
        static class ViewHolder {
            public PaintView avatarView;
            public EmojiTextView nickText;
            public TextView versionText;
            public TextView sizeText;
            public StateProgressBar progressBar;
            public TextView stateText;
            public TextView progressSizeText;
            public Button downloadButton;
            public LinearLayout descLayout;
            public RelativeLayout progressLayout;
            public CheckedTextView upgradeInfoView;
            public ImageView arrowView;
            public LinearLayout optionsLayout;
            public RelativeLayout detailLayout;
            public RelativeLayout openLayout;
            public RelativeLayout ignoreLayout;
            public TextView crackDescText;
        }
    }
}
