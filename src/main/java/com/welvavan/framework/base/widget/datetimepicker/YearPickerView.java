/*
 * Shows a scrollable list of years from the controller's minimum to its maximum inclusive, and
 * marks the controller's selected year with a circular indicator. The view registers itself as the
 * controller's date-change listener. Each change refreshes the rows and scrolls the selected year
 * toward the middle of the animator area. A tap first calls onYearPickerClicked, then moves the
 * indicator from the previously marked row to the tapped one. It then sends the year parsed from
 * the row's text to setYear.
 */
package com.welvavan.framework.base.widget.datetimepicker;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welvavan.ui.component.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 日期选择，年份选择组件
 */
public class YearPickerView extends ListView implements AdapterView.OnItemClickListener,
        DatePickerDialog.OnDateChangedListener {
  private YearAdapter adapter;
  private final DatePickerController controller;
  /**
   * Height of the area the list is centred within; with yearLabelHeight it fixes the scroll offset
   * used by centerOnYear.
   */
  private int animatorHeight = 0;
  private int yearLabelHeight = 0;
  /**
   * Row last drawn with the indicator, set by getView and onItemClick so that a later tap can
   * clear it.
   */
  private TextViewWithCircularIndicator selectedView;

  public YearPickerView(Context context, DatePickerController controller) {
    super(context);
    this.controller = controller;
    this.controller.registerOnDateChangedListener(this);
    setLayoutParams(new ViewGroup.LayoutParams(
        LayoutParams.MATCH_PARENT,
        LayoutParams.WRAP_CONTENT));
    Resources res = context.getResources();
    animatorHeight = res.getDimensionPixelOffset(R.dimen.date_picker_view_animator_height);
    yearLabelHeight = res.getDimensionPixelOffset(R.dimen.year_label_height);

    setVerticalFadingEdgeEnabled(true);
    setFadingEdgeLength(yearLabelHeight / 3);
    // The adapter is built here and must exist before onDateChanged runs below.
    init(context);
    setOnItemClickListener(this);
    setSelector(new StateListDrawable());
    setDividerHeight(0);
    onDateChanged();
  }

  private class YearAdapter extends ArrayAdapter<String> {
    public YearAdapter(Context context, int resource, List<String> years) {
      super(context, resource, years);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      TextViewWithCircularIndicator v =
          (TextViewWithCircularIndicator) super.getView(position, convertView, parent);
      v.requestLayout();
      final int year = parseYear(v);
      boolean selected = controller.getSelectedDay().year == year;
      v.drawIndicator(selected);
      if (selected) {
        selectedView = v;
      }
      return v;
    }
  }

  public int getFirstChildTop() {
    View c = getChildAt(0);
    return (c != null) ? c.getTop() : 0;
  }

  @Override
  public void onDateChanged() {
    adapter.notifyDataSetChanged();
    // Rows start at the minimum year, so the position is the offset from it: minimum 1900 and
    // selected 2000 give row 100.
    centerOnYear(controller.getSelectedDay().year - controller.getMinYear());
  }

  private static int parseYear(TextView view) {
    return Integer.valueOf(view.getText().toString());
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    controller.onYearPickerClicked();
    TextViewWithCircularIndicator clickedView = (TextViewWithCircularIndicator) view;
    if (clickedView != null) {
      if (clickedView != selectedView) {
        if (selectedView != null) {
          selectedView.drawIndicator(false);
          selectedView.requestLayout();
        }
        clickedView.drawIndicator(true);
        clickedView.requestLayout();
        selectedView = clickedView;
      }
      controller.setYear(parseYear(clickedView));
      adapter.notifyDataSetChanged();
    }
  }

  private void init(Context context) {
    List<String> yearStrings = new ArrayList<String>();
    for (int year = controller.getMinYear(); year <= controller.getMaxYear(); year++) {
      yearStrings.add(String.format(Locale.getDefault(), "%d", year));
    }
    adapter = new YearAdapter(context, R.layout.year_label_text_view, yearStrings);
    setAdapter(adapter);
  }

  public void centerOnYear(int position) {
    // The offset puts the row's middle at the area's middle; with 500 and 60 px, 250 - 30 = 220 px
    // from the top.
    scrollToPositionWithOffset(position, animatorHeight / 2 - yearLabelHeight / 2);
  }

  public void scrollToPositionWithOffset(final int position, final int offset) {
    // Posted so the selection is applied later on the UI thread, after the current call and any
    // pending adapter change.
    post(new Runnable() {
      @Override
      public void run() {
        setSelectionFromTop(position, offset);
        requestLayout();
      }
    });
  }
}
