package com.welvavan.widget.textview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.briveno.R;
import com.skin.theme.ThemeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A text view showing the chosen item of a short list (item id, title); a tap drops the list down
 * under it, the chosen one in green. Picking an item shows its title and tells the listener its id.
 */
public class FilterCheckedTextView extends TextView
{
	private final List<Pair<Integer, String>> items = new ArrayList<>();
	private int selectedId;
	private OnItemSelectedListener listener;
	private boolean checked;

	public FilterCheckedTextView(Context context)
	{
		this(context, null);
	}

	public FilterCheckedTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showItems();
			}
		});
	}

	public void setItems(List<Pair<Integer, String>> items)
	{
		this.items.clear();
		if (items != null) {
			this.items.addAll(items);
		}
	}

	public void setSelectedItem(int id)
	{
		selectedId = id;
		for (Pair<Integer, String> item : items) {
			if (item.first == id) {
				setText(item.second);
				break;
			}
		}
	}

	public int getSelectedItem()
	{
		return selectedId;
	}

	/** The checked state (list shown) drives state_checked drawables such as the spinner arrow. */
	public void setChecked(boolean checked)
	{
		if (this.checked != checked) {
			this.checked = checked;
			refreshDrawableState();
		}
	}

	public boolean isChecked()
	{
		return checked;
	}

	@Override
	protected int[] onCreateDrawableState(int extraSpace)
	{
		int[] state = super.onCreateDrawableState(extraSpace + 1);
		if (checked) {
			mergeDrawableStates(state, new int[]{android.R.attr.state_checked});
		}
		return state;
	}

	public void setOnItemSelectedListener(OnItemSelectedListener listener)
	{
		this.listener = listener;
	}

	/** Lays the items out side by side instead of one under the other. */
	protected boolean isHorizontal()
	{
		return false;
	}

	protected void onItemPicked(int id)
	{
		if (listener != null) {
			listener.onItemSelected(id);
		}
	}

	private void showItems()
	{
		if (items.isEmpty()) {
			return;
		}
		LinearLayout box = new LinearLayout(getContext());
		box.setOrientation(isHorizontal() ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
		box.setBackgroundColor(ThemeUtils.getColor(getContext(), R.attr.normalBackgroundSecondary));
		final PopupWindow popup = new PopupWindow(box, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		int pad = (int) (12 * getResources().getDisplayMetrics().density);
		for (final Pair<Integer, String> item : items) {
			TextView view = new TextView(getContext());
			view.setText(item.second);
			view.setGravity(Gravity.CENTER);
			view.setPadding(pad, pad, pad, pad);
			view.setTextColor(item.first == selectedId ? Color.parseColor("#19D469")
					: ThemeUtils.getColor(getContext(), R.attr.textColorPrimaryNew));
			view.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					popup.dismiss();
					selectedId = item.first;
					setText(item.second);
					onItemPicked(item.first);
				}
			});
			box.addView(view);
		}
		popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popup.setOutsideTouchable(true);
		popup.setOnDismissListener(new PopupWindow.OnDismissListener()
		{
			@Override
			public void onDismiss()
			{
				setChecked(false);
			}
		});
		setChecked(true);
		popup.showAsDropDown(this);
	}

	public interface OnItemSelectedListener
	{
		void onItemSelected(int id);
	}
}
