/*
 * Lists third-level categories in the same row layout as second-level content rows, reusing views
 * through a holder kept in each row's tag. Every row shows its name and hides the category image
 * and the live icon. A lock appears only for categories that are explicitly not discoverable, and
 * tapping it shows a toast explaining the privacy rule.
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

import com.fenrolia.me.R;
import com.fenrolia.me.communication.network.items.server.CategoryThirdLevel;
import com.fenrolia.me.fragments.CategoriesSecondListFragment;
import com.fenrolia.me.logic.AppManager;

import java.util.ArrayList;

public class CategoriesThirdListAdapter extends ArrayAdapter<CategoryThirdLevel> {

	/**
	 * Holds the toast currently showing, so a new tap on any lock cancels it before the next one
	 * appears instead of queuing long toasts.
	 */
	protected Toast _toastPrivacy;

	private ArrayList<CategoryThirdLevel> _list;

	static class ViewHolder {
		TextView text;
		ImageView lock;
		ImageView category;
		ImageView live;
	}

	private LayoutInflater _li;
	private CategoriesSecondListFragment _fragment;

	public CategoriesThirdListAdapter(Context context, ArrayList<CategoryThirdLevel> list, CategoriesSecondListFragment fragment) {
		super(context, R.layout.category_list_item, list);

		_list = list;
		_li = LayoutInflater.from(context);
		_fragment = fragment;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final CategoryThirdLevel item = _list.get(position);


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

			// A null discoverable flag counts as discoverable, so only an explicit false shows the
			// lock.
			if (item.isCategoryThirdLevelDiscoverable()== null ||item.isCategoryThirdLevelDiscoverable() ) {
				holder.lock.setVisibility(View.GONE);
			} else {
				holder.lock.setVisibility(View.VISIBLE);
			}

			// always hide!
			holder.live.setVisibility(View.GONE);

			// The category image is hidden on every bind, so the layout's image slot never shows
			// for third-level rows.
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

			holder.text.setText(item.getCategoryThirdLevelName());
		

		return convertView;
	}

}
