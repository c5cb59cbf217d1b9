/*
 * Lists second-level categories under section headers, using two row layouts. The constructor
 * inserts header entries, marked by sort value -1, into the passed list and moves the "all" entry
 * (sort 5) to the top. getItemViewType reads that marker to choose the header or content layout.
 * Content rows show a lock for categories that are not discoverable, and tapping it explains the
 * privacy rule in a toast.
 */
package com.fenrolia.me.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrolia.me.FenroliaApplication;
import com.fenrolia.me.R;
import com.fenrolia.me.communication.network.items.server.CategorySecondLevel;
import com.fenrolia.me.fragments.CategoriesListFragment;
import com.fenrolia.me.logic.AppManager;
import com.fenrolia.me.ui.UiUtils;

import java.util.ArrayList;

public class CategoriesSecondListAdapter extends ArrayAdapter<CategorySecondLevel> {

	private static final int TYPE_HEADER = 0;
	private static final int TYPE_CONTENT = 1;
	/**
	 * Sort value of the "all" entry, which addHeaders moves to the top and getView shows with a
	 * category image.
	 */
	private static final int CATEGORY_ALL_INDEX = 5;
	/**
	 * One toast shared by every row, so a tap cancels any toast still showing before making a new
	 * one.
	 */
	private Toast _toastPrivacy;

	private ArrayList<CategorySecondLevel> _list;

	static class ViewHolder {
		TextView text;
		ImageView lock;
		ImageView category;
		ImageView live;
	}

	private LayoutInflater _li;
	private CategoriesListFragment _fragment;

	public CategoriesSecondListAdapter(Context context, ArrayList<CategorySecondLevel> list, CategoriesListFragment fragment) {
		super(context, R.layout.category_list_item, list);

		_list = list;
		// Headers go into the caller's list itself, which also backs the adapter, so they are in
		// place before anything is drawn.
		addHeaders();
		_li = LayoutInflater.from(context);
		_fragment = fragment;
	}

	private void addHeaders() {
		// An empty list gets no headers, and neither does a list whose first sort is null.
		if (_list != null && !_list.isEmpty() && _list.get(0).getCategorySecondLevelSort() != null) {
			// check the first category
			int first = _list.get(0).getCategorySecondLevelSort();
			// A trending header goes first only when the first entry's sort is 0 or 1.
			if (first == 0 || _list.get(0).getCategorySecondLevelSort() == 1) {
				CategorySecondLevel cat = new CategorySecondLevel(0, FenroliaApplication._context.getString(R.string.trending_header));
				cat.setCategorySecondLevelSort(-1); // header
				_list.add(0, cat);
			}

			// check the all
			int i = 1;
			// The search starts at index 1, skipping the trending header if one was added; an
			// "all" entry already at index 0 is left where it is.
			for (; i < _list.size(); i++) {
				CategorySecondLevel item = _list.get(i);
				if (item.getCategorySecondLevelSort() != null && item.getCategorySecondLevelSort() == CATEGORY_ALL_INDEX) {
					break;
				}
			}

			// if all is there
			if (i != _list.size()) {
				// The "other" header takes the all entry's old slot, and the all entry goes to the
				// top. For sorts [1, 2, 5, 3], adding the trending header gives [H, 1, 2, 5, 3],
				// the search stops at i = 3, and the result is [5, H, 1, 2, other, 3].
				CategorySecondLevel allItem = _list.get(i);
				_list.remove(i);
				CategorySecondLevel cat = new CategorySecondLevel(0, FenroliaApplication._context.getString(R.string.other_header));
				
				
				cat.setCategorySecondLevelSort(-1); // header
				_list.add(i, cat);
				_list.add(0, allItem);
			}

		}
	}

	@Override
	public int getItemViewType(int position) {
		// Entries with sort -1 are the headers from addHeaders; a null entry or a null sort falls
		// back to the content layout.
		if (_list != null && _list.get(position) != null) {
			CategorySecondLevel item = _list.get(position);
			if (item.getCategorySecondLevelSort() != null && item.getCategorySecondLevelSort() == -1)
				return TYPE_HEADER;
			else
				return TYPE_CONTENT;
		}
		return TYPE_CONTENT;
	}

	@Override
	public int getViewTypeCount() {
		// Must cover every value getItemViewType returns, here 0 and 1, so a recycled view always
		// comes from the same layout and its tag holds the matching holder.
		return 2; // 2 types, headers and items
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final CategorySecondLevel item = _list.get(position);

		int type = getItemViewType(position);

		if (type == TYPE_HEADER) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = _li.inflate(R.layout.service_providers_list_item_header, null);
				holder = new ViewHolder();
				holder.text = (TextView) convertView.findViewById(R.id.title);
				holder.text.setTypeface(AppManager.getInstance().getTypeFaceLight());

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// do your item formatting and display associated data
			holder.text.setText(item.getCategorySecondLevelName());
		} else {

			ViewHolder holder = null;
			if (convertView == null) {
				convertView = _li.inflate(R.layout.category_list_item, null);
				holder = new ViewHolder();
				holder.text = (TextView) convertView.findViewById(R.id.grid_text);
				holder.lock = (ImageView) convertView.findViewById(R.id.privacy_lock);
				holder.category = (ImageView) convertView.findViewById(R.id.category_image);
				holder.live = (ImageView) convertView.findViewById(R.id.live_search);
				holder.text.setTypeface(AppManager.getInstance().getTypeFaceLight());

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// A null discoverable flag counts as discoverable, so the lock shows only for an
			// explicit false.
			if (item.isCategorySecondLevelDiscoverable() == null || item.isCategorySecondLevelDiscoverable()) {
				holder.lock.setVisibility(View.GONE);
			} else {
				holder.lock.setVisibility(View.VISIBLE);
			}

			// always hide!
			holder.live.setVisibility(View.GONE);

			// show the category image if needed
			if (item.getCategorySecondLevelSort() != null && item.getCategorySecondLevelSort() == CATEGORY_ALL_INDEX) {
				holder.category.setVisibility(View.VISIBLE);
				// Only the all entry shows an image, looked up by its name with "All " removed, so
				// "All Food" is looked up as "Food".
				holder.category.setImageResource(UiUtils.getCategoryImageByName(item.getCategorySecondLevelName().replace("All ", "")));
			} else
				holder.category.setVisibility(View.GONE);

			// do your item formatting and display associated data
			holder.lock.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (_toastPrivacy != null)
						_toastPrivacy.cancel();
					_toastPrivacy = Toast.makeText(_li.getContext(),
							"This category is private. You can only see anonymous recommendations for businesses in this category.", Toast.LENGTH_LONG);
					_toastPrivacy.show();
				}
			});

			holder.live.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});

			holder.text.setText(item.getCategorySecondLevelName());
		}

		return convertView;
	}

}
