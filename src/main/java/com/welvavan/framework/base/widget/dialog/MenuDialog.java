/*
 * Builds a bottom menu from a grid of MenuItem entries, an optional title, an optional special row
 * and a cancel button, styled for day or night mode. Items are gathered first, by a constructor
 * and addMenuItems, into one list shared with the adapter. createDialog then inflates the layout,
 * sets visibility and colours, and shows the menu through DialogHelper.showBottomDialog, keeping
 * the returned dialog. Tapping an item passes its index field to OnItemSelectedListener and
 * dismisses; cancel dismisses and then calls OnCancelListener. Until createDialog has run, dismiss
 * does nothing and isShowing reports false.
 */
package com.welvavan.framework.base.widget.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.ui.component.R;
import com.tencent.shadow.core.runtime.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

public class MenuDialog {

  /**
   * Set in createDialog and null before it.
   */
  protected GridView gridView;

  private View specItemLine;
  private TextView specItemView;

  private TextView titleView;
  private View titleLine;
  private TextView cancelButton;
  private MenuAdapter adapter = null;
  private Context mContext;
  /**
   * Own copy of the items; the adapter holds this same list, so later additions reach it. Each
   * element must be a MenuItem, since getView casts it.
   */
  private ArrayList<Object> menuItems = new ArrayList<>();
  private String specItemText = null;
  /**
   * Colour resource id, resolved in createDialog.
   */
  private int specItemColor;
  private View.OnClickListener specItemClickListener;
  /**
   * Null until createDialog stores the shown dialog; item and cancel clicks dismiss through it.
   */
  private ShadowDialog dialog;
  /**
   * Grid columns; the constructor without a count passes 1.
   */
  private int columnNum = 1;
  private OnCancelListener cancelListener;
  /**
   * False when constructed with, or last given, a null list; createDialog then hides the grid.
   */
  private boolean hasMenuItems = true;
  private boolean nightMode;

  public static class MenuItem {

    public String name;
    /**
     * Value reported to OnItemSelectedListener, independent of the item's grid position.
     */
    public int index;
    /**
     * 0 selects the day or night default; any other value is a colour resource id or a resolved
     * colour value.
     */
    public int color;

    public MenuItem(String name, int index, int color) {
      this.name = name;
      this.index = index;
      this.color = color;
    }
  }

  public MenuDialog(Context context, ArrayList<Object> menuItems, OnItemSelectedListener listener,
      final boolean nightMode, int columnNum) {
    mContext = context;
    this.columnNum = columnNum;
    this.nightMode = nightMode;

    adapter = new MenuAdapter(mContext, listener, this.nightMode);
    // A null list hides the grid, and the adapter then has no list and reports zero rows.
    if (menuItems == null) {
      this.hasMenuItems = false;
    } else {
      this.menuItems.addAll(menuItems);
      adapter.setItems(this.menuItems);
    }
  }

  public MenuDialog(Context context, ArrayList<Object> menuItems,
      OnItemSelectedListener listener,
      final boolean nightMode) {
    this(context, menuItems, listener, nightMode, 1);
  }

  public MenuDialog(Context context, OnItemSelectedListener listener,
      final boolean nightMode,
      int columnNum) {
    this(context, null, listener, nightMode, columnNum);
  }

  /**
   * Appends to the held list; a null list hides the grid and keeps the items held. The grid's
   * visibility is decided in createDialog, so call this before it.
   */
  public void addMenuItems(List<Object> objects) {
    if (objects != null) {
      this.hasMenuItems = true;
      menuItems.addAll(objects);
    } else {
      this.hasMenuItems = false;
    }
    adapter.setItems(menuItems);
  }

  public void setSpecItem(String specItemText, int specItemColor,
      View.OnClickListener listener) {
    this.specItemText = specItemText;
    this.specItemColor = specItemColor;
    this.specItemClickListener = listener;
  }

  /**
   * Each call inflates new views, applies visibility and day or night styling, and shows a fresh
   * dialog, replacing the stored reference.
   */
  public void createDialog(String resName) {
    View v = LayoutInflater.from(mContext).inflate(R.layout
        .layout_common_menu_dialog, null, false);
    gridView = (GridView) v.findViewById(R.id.lvComPopDlgItemList);
    specItemLine = v.findViewById(R.id.tvComPopDlgBtnSpecItemLine);
    specItemView = (TextView) v.findViewById(R.id.tvComPopDlgBtnSpecItem);
    titleView = (TextView) v.findViewById(R.id.tvComPopDlgResName);
    titleLine = v.findViewById(R.id.tvComPopDlgResNameLine);
    cancelButton = (TextView) v.findViewById(R.id.tvComPopDlgBtnCancel);

    // Columns and adapter are set only when the grid is shown.
    if (!hasMenuItems) {
      gridView.setVisibility(View.GONE);
    } else {
      gridView.setNumColumns(columnNum);
      gridView.setAdapter(adapter);
    }
    if (nightMode) {
      gridView.setBackgroundColor(mContext.getResources()
          .getColor(R.color.common_menu_dialog_divide_line_color_night));
      cancelButton.setBackgroundResource(R.drawable.bg_btn_common_menu_night);
      cancelButton.setTextColor(mContext.getResources()
          .getColor(R.color.common_menu_dialog_unfocus_text_color_night));
      titleView.setBackgroundResource(R.drawable.bg_btn_common_menu_night);
      titleView.setTextColor(mContext.getResources()
          .getColor(R.color.common_menu_dialog_focus_text_color_night));
      // Same view as titleLine, looked up again by id.
      v.findViewById(R.id.tvComPopDlgResNameLine)
          .setBackgroundResource(R.color.common_menu_dialog_divide_line_color_night);
      v.findViewById(R.id.tvComPopDlgBtnCancelLine)
          .setBackgroundResource(R.color.common_menu_dialog_divide_line_color_night);
    } else {
      gridView.setBackgroundColor(mContext.getResources()
          .getColor(R.color.common_menu_dialog_divide_line_color));
      cancelButton.setBackgroundResource(R.drawable.bg_btn_common_menu_day);
      cancelButton.setTextColor(mContext.getResources()
          .getColor(R.color.common_menu_dialog_unfocus_text_color_day));
      titleView.setBackgroundResource(R.drawable.bg_btn_common_menu_day);
      titleView.setTextColor(mContext.getResources()
          .getColor(R.color.common_menu_dialog_focus_text_color_day));
      v.findViewById(R.id.tvComPopDlgResNameLine)
          .setBackgroundResource(R.color.common_menu_dialog_divide_line_color);
      v.findViewById(R.id.tvComPopDlgBtnCancelLine)
          .setBackgroundResource(R.color.common_menu_dialog_divide_line_color);
    }
    if (StringUtils.isEmpty(resName)) {
      titleView.setVisibility(View.GONE);
      titleLine.setVisibility(View.GONE);
    } else {
      titleView.setVisibility(View.VISIBLE);
      titleLine.setVisibility(View.VISIBLE);
      titleView.setText(resName);
    }

    // The line above the special row shows only when the grid does, so it stays hidden when there
    // are no items.
    if (specItemText != null) {
      if (hasMenuItems) {
        specItemLine.setVisibility(View.VISIBLE);
      }
      specItemView.setVisibility(View.VISIBLE);
      specItemView.setOnClickListener(specItemClickListener);
      specItemView.setText(specItemText);
      // Unlike MenuItem.color, this value is always treated as a resource id.
      specItemView.setTextColor(mContext.getResources().getColor(specItemColor));
      specItemView.setBackgroundResource(nightMode ? R.drawable.bg_btn_common_menu_night
          : R.drawable.bg_btn_common_menu_day);
      int colorId = nightMode ? R.color.common_menu_dialog_divide_line_color_night
          : R.color.common_menu_dialog_divide_line_color;
      specItemLine.setBackgroundColor(mContext.getResources().getColor(colorId));
    }

    cancelButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Dismisses before notifying, so the listener runs with the dialog already closing.
        dialog.dismiss();
        if (cancelListener != null) {
          cancelListener.onCancel();
        }
      }
    });

    // Stored last; the click handlers read this field at click time, not when they are created.
    dialog = DialogHelper.showBottomDialog(v);
  }

  /**
   * Needs createDialog first, since titleView is set there. textSize uses the TextView default
   * unit, scaled pixels. A textColor of 0 keeps the current colour; other values are colour
   * values, not resource ids.
   */
  public void setTitleStyle(int textSize, int textColor) {
    titleView.setTextSize(textSize);
    if (textColor != 0) {
      titleView.setTextColor(textColor);
    }
  }

  public void dismiss() {
    if (dialog != null) {
      dialog.dismiss();
    }
  }

  public boolean isShowing() {
    // False before createDialog.
    return dialog != null ? dialog.isShowing() : false;
  }

  public void setCancelListener(OnCancelListener listener) {
    this.cancelListener = listener;
  }

  private class MenuAdapter extends BaseAdapter {

    private List<Object> items;
    private Context context;
    private OnItemSelectedListener itemListener;
    private boolean nightMode;

    public MenuAdapter(Context context, OnItemSelectedListener listener, boolean nightMode) {
      this.context = context;
      this.nightMode = nightMode;
      itemListener = listener;
    }

    /**
     * Keeps the reference rather than a copy.
     */
    public void setItems(List<Object> objects) {
      this.items = objects;
    }

    @Override
    public int getCount() {
      // With no list set, there are zero rows.
      return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
      return items.get(position);
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      View view = convertView;
      ViewHolder holder;

      // Only new rows inflate and cache their views in a tag; recycled rows reuse the holder, and
      // the day or night background set here stays with them.
      if (convertView == null) {
        view = LayoutInflater
            .from(context)
            .inflate(R.layout.layout_common_menu_dialog_item, parent, false);
        holder = new ViewHolder();
        holder.itemLayout = (RelativeLayout) view.findViewById(R.id.rlyComPopDlgItem);
        holder.itemName = (TextView) view.findViewById(R.id.tvComPopDlgItemItemName);
        holder.itemName.setBackgroundResource(nightMode ? R.drawable.bg_btn_common_menu_night
            : R.drawable.bg_btn_common_menu_day);
        view.setTag(holder);
      } else {
        holder = (ViewHolder) view.getTag();
      }
      MenuItem item = (MenuItem) getItem(position);
      bindView(view, holder, item);

      return view;
    }

    public void bindView(View view, ViewHolder holder, MenuItem item) {
      holder.itemName.setText(item.name);
      holder.itemName.setTag(item);
      // Tries the value as a resource id; when the lookup throws NotFoundException, the value is
      // used as a colour as is, e.g. 0xFF336699.
      if (item.color != 0) {
        int color = item.color;
        try {
          color = view.getResources().getColor(item.color);
        } catch (android.content.res.Resources.NotFoundException e) {
          // Callers also pass resolved colour values, which are no resource ids.
        }
        holder.itemName.setTextColor(color);
      } else if (nightMode) {
        holder.itemName.setTextColor(view.getResources()
            .getColor(R.color.common_menu_dialog_focus_text_color_night));
      } else {
        holder.itemName.setTextColor(view.getResources()
            .getColor(R.color.common_menu_dialog_focus_text_color_day));
      }

      // Rebound on every bind, and the item comes from the view's tag, so a recycled row reports
      // the item it now shows, by its index field rather than its position.
      holder.itemName.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          MenuItem item = (MenuItem) v.getTag();
          if (itemListener != null) {
            itemListener.onItemSelected(item.index);
          }
          dialog.dismiss();
        }
      });
    }

    class ViewHolder {
      RelativeLayout itemLayout;
      TextView itemName;
    }
  }

  public interface OnItemSelectedListener {

    void onItemSelected(int index);
  }

  public interface OnCancelListener {

    void onCancel();
  }
}
