/*
 * Fills a grid of first-level categories, each cell showing the category name and an image. The
 * constructor passes the list to UiUtils.buildCategoriesImages before any cell is drawn. getView
 * reuses cells through a holder stored in the view's tag.
 */
package com.fenrolia.me.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrolia.me.R;
import com.fenrolia.me.communication.network.items.server.CategoryFirstLevel;
import com.fenrolia.me.logic.AppManager;
import com.fenrolia.me.ui.UiUtils;

import java.util.ArrayList;

public class CategoriesGridAdapter extends ArrayAdapter<CategoryFirstLevel> {

	private ArrayList<CategoryFirstLevel> _list;

	static class ViewHolder {
		TextView text;
		ImageView image;
	}

	private LayoutInflater _li;

	public CategoriesGridAdapter(Context context, ArrayList<CategoryFirstLevel> list) {
		super(context, R.layout.category_grid_item, list);

		_list = list;
		_li = LayoutInflater.from(context);
		
		UiUtils.buildCategoriesImages(_list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		CategoryFirstLevel item = _list.get(position);

		ViewHolder holder = null;
		if (convertView == null) {
			convertView = _li.inflate(R.layout.category_grid_item, null);
			holder = new ViewHolder();
			holder.text = (TextView) convertView.findViewById(R.id.grid_text);
			holder.image = (ImageView) convertView.findViewById(R.id.category_image);
			// The light typeface is set once at inflation and stays on the view when it is
			// recycled.
			holder.text.setTypeface(AppManager.getInstance().getTypeFaceLight());

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The image is looked up by the cell's position, not by the item, so reordering the list
		// changes which image a category shows.
		holder.image.setImageResource(UiUtils.getCategoryImageByIndex(position));
		// do your item formatting and display associated data
		holder.text.setText(item.getCategoryFirstLevelName());

		return convertView;
	}

}
