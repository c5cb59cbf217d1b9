/*
 * Shows category headings as rows with a display name and a first-level category icon. getView
 * builds a row only when no recycled one is offered, keeps the row's views in a holder stored in
 * its tag, then sets the name through UiUtils and picks the icon by the first-level category name.
 * getCount returns zero for a null list, so the list shows empty rather than failing in the base
 * count.
 */
package com.fenrolia.me.ui.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrolia.me.R;
import com.fenrolia.me.communication.network.items.server.CategoryHeading;
import com.fenrolia.me.logic.AppManager;
import com.fenrolia.me.ui.UiUtils;

import java.util.ArrayList;

public class AskTrendingAdapter extends ArrayAdapter<CategoryHeading> {

	static class ViewHolderCat {
		TextView text;
		ImageView imageCat;
	}

	private ArrayList<CategoryHeading> _list;

	private LayoutInflater _li;
	private String _searchQuery;

	public AskTrendingAdapter(Context context, ArrayList<CategoryHeading> list,String searchQuery) {
		super(context, R.layout.search_list_item, list);

		_list = list;
		_li = LayoutInflater.from(context);
		_searchQuery=searchQuery;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		CategoryHeading item = _list.get(position);

		ViewHolderCat holder = null;
		// Typeface, the 15sp text size and the padding are set only when the row is created,
		// because they stay on the view when it is reused for another heading.
		if (convertView == null) {
			convertView = _li.inflate(R.layout.search_category_list_item, null);
			convertView.setPadding(UiUtils.getPxValue(18), UiUtils.getPxValue(1), UiUtils.getPxValue(12), UiUtils.getPxValue(1));
			holder = new ViewHolderCat();
			holder.text = (TextView) convertView.findViewById(R.id.title);
			holder.imageCat = (ImageView) convertView.findViewById(R.id.cat_image);
			holder.text.setTypeface(AppManager.getInstance().getTypeFaceLight());
			holder.text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolderCat) convertView.getTag();
		}

		// do your item formatting and display associated data
		String name = UiUtils.getCategoryNameFromHeading(item);
		holder.text.setText(name);
		
		// A reused row still holds the previous heading's icon, so headings without a first-level
		// category clear the image explicitly.
		if (item.getCategoryFirstLevel() != null) {
			holder.imageCat.setImageResource(UiUtils.getCategoryImageByName(item.getCategoryFirstLevel().getCategoryFirstLevelName()));
		} else {
			holder.imageCat.setImageDrawable(null);
		}

		return convertView;
	}

	@Override
	public int getCount() {
		if (_list == null)
			return 0;
		else
			return super.getCount();
	}

}
