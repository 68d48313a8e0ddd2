package com.welvavan.widget.listview;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the app's RecyclerView adapters: row inflation and an item click listener for
 * subclasses to call.
 */
public abstract class BaseListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
	protected OnItemClickListener itemClickListener;

	public void setOnItemClickListener(OnItemClickListener listener)
	{
		itemClickListener = listener;
	}

	/** The row layout inflated for the parent, not attached to it. */
	protected View inflateView(int layoutId, ViewGroup parent)
	{
		return LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
	}

	public interface OnItemClickListener
	{
		void onItemClick(int position);
	}
}
