/*
 * Lists countries as rows of name and dial code. A row is inflated only when no recycled one is
 * offered, and its text view is kept in a holder stored in the tag.
 */
package com.fenrolia.me.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fenrolia.me.R;
import com.fenrolia.me.logic.items.CountryCodeItem;

import java.util.ArrayList;

public class CountriesAdapter extends ArrayAdapter<CountryCodeItem> {

	static class ViewHolder {
		TextView text;
	}

	private ArrayList<CountryCodeItem> _list;

	private LayoutInflater _li;

	public CountriesAdapter(Context context, ArrayList<CountryCodeItem> list) {
		super(context, R.layout.countries_item, list);

		_list = list;
		_li = LayoutInflater.from(context);

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Row text joins name and dial code with " - ", so a name "France" with dial code "+33"
		// shows "France - +33".
		CountryCodeItem item = _list.get(position);

		ViewHolder holder = null;
		if (convertView == null) {
			convertView = _li.inflate(R.layout.countries_item, null);
			holder = new ViewHolder();
			holder.text = (TextView) convertView.findViewById(R.id.text);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// do your item formatting and display associated data
		holder.text.setText(item.getName()+" - "+item.getDial_code());

		return convertView;
	}

}
