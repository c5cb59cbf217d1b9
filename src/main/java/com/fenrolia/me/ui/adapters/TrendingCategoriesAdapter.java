/*
 * RecyclerView adapter that shows each CategoryHeading as a single TextView row in the light
 * typeface, with the label from UiUtils.getCategoryNameFromHeading. Clicks go to an optional
 * IOnCategoryClicked set through setOnItemClickListener; while none is set, clicks do nothing. The
 * list is held by reference, so the caller must notify the adapter after changing it.
 */
package com.fenrolia.me.ui.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrolia.me.R;
import com.fenrolia.me.communication.network.items.server.CategoryHeading;
import com.fenrolia.me.logic.AppManager;
import com.fenrolia.me.ui.UiUtils;

import java.util.ArrayList;

public class TrendingCategoriesAdapter extends RecyclerView.Adapter<TrendingCategoriesAdapter.ViewHolder>{

	private ArrayList<CategoryHeading> _list;
	private IOnCategoryClicked listener;

	public TrendingCategoriesAdapter(ArrayList<CategoryHeading> list) {
		this._list = list;
	}

	@Override
	public int getItemCount() {
		return _list.size();
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, final int position) {
		holder.categoryText.setText(UiUtils.getCategoryNameFromHeading(_list.get(position)));
		// A new listener is made on every bind and captures the bind-time position. If the list
		// changes without a rebind, the click reports the heading that is then at that index.
		holder.categoryText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null)
					listener.onCategoryClicked(_list.get(position));
			}
		});
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// create a new view
		TextView v = (TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.trending_category_list_item,
				parent, false);
		// Set once per created holder rather than on every bind, since holders are reused.
		v.setTypeface(AppManager.getInstance().getTypeFaceLight());
		ViewHolder vh = new ViewHolder(v);
		return vh;
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {
		public TextView categoryText;

		public ViewHolder(TextView v) {
			super(v);
			categoryText = v;
		}
	}
	/**
	 * The field is read at click time, so a listener set after binding still receives clicks from
	 * rows already on screen.
	 */
	public void setOnItemClickListener(IOnCategoryClicked listener) {
		this.listener = listener;
	}
	public interface IOnCategoryClicked {
		public void onCategoryClicked(CategoryHeading cat);
	}

}
