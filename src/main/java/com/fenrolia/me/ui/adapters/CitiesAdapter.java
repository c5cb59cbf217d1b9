/*
 * Shows place predictions as single-line rows of their description and supplies its own Filter.
 * The filter ignores the typed constraint. performFiltering returns the whole current list, and
 * publishResults reloads that list into the adapter and refreshes it, so the predictions already
 * in the list are shown unfiltered.
 */
package com.fenrolia.me.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.fenrolia.me.R;
import com.fenrolia.me.communication.UiHandler;
import com.fenrolia.me.logic.items.googlelocation.Prediction;

import java.util.ArrayList;
import java.util.List;

public class CitiesAdapter extends ArrayAdapter<Prediction> {

	protected UiHandler _handler;
	static class ViewHolder {
		TextView text;
		
	}

	private List<Prediction> _list;

	private LayoutInflater _li;

	public CitiesAdapter(Context context, List<Prediction> list) {
		super(context, R.layout.countries_item, list);

		_list = list;
		_li = LayoutInflater.from(context);

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Prediction item = _list.get(position);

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
		holder.text.setText(item.getDescription());

		return convertView;
	}

	@Override
	public Filter getFilter() {
		return _addresFilter;
	}

	Filter _addresFilter = new Filter() {

		@Override
		public String convertResultToString(Object resultValue) {
			// A chosen result becomes its description, the same text its row shows.
			return ((Prediction) (resultValue)).getDescription();
		}

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults filter = new FilterResults();
			// A null list yields empty results with count 0.
			if (_list != null) {
				filter.values = _list;
				filter.count = _list.size();
				return filter;
			}
			return new FilterResults();
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// A null or empty list leaves the shown rows unchanged.
			if (_list != null && _list.size() > 0) {
				// The list passed to the constructor also backs the adapter, so clear() empties it
				// too; copying it first keeps the predictions to add back.
				List<Prediction> items = new ArrayList<Prediction>(_list);
				clear();
				for (Prediction address : items) {
					add(address);
				}
				notifyDataSetChanged();
			}
		}
	};

	/**
	 * Reads the adapter's list directly by position, so the position must be within the current
	 * list size.
	 */
	public Prediction getAddressByPosition(int position) {
		return _list.get(position);
	}

}
