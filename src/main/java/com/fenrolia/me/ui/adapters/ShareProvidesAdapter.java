/*
 * Groups service providers under first-level categories and shows them as an expandable list, with
 * a checkbox on each category row and on each provider row. The constructor calls buildList once,
 * placing each provider under the category of one of its headings. Checkbox state is kept in one
 * inverted map: the key is "c" plus the category id for a group and the provider id as a string
 * for a child, and a true value means unchecked, so a missing key reads as checked. Both row
 * listeners write that map and call notifyDataSetChanged, and getList reads the unchecked provider
 * ids back out.
 */
package com.fenrolia.me.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.fenrolia.me.R;
import com.fenrolia.me.communication.network.items.server.CategoryFirstLevel;
import com.fenrolia.me.communication.network.items.server.CategoryHeading;
import com.fenrolia.me.communication.network.items.server.ServiceProvider;
import com.fenrolia.me.logic.AppManager;
import com.fenrolia.me.views.AnimatedExpandableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ShareProvidesAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {

	private ArrayList<ExpandableListItem> _list;
	private LayoutInflater _li;
	/**
	 * Shared by group and child rows. Entries are only ever put, never removed, so once a row has
	 * been toggled it keeps an explicit true or false.
	 */
	private HashMap<String, Boolean> _unSelectedMap;

	public ShareProvidesAdapter(Context c, ArrayList<ServiceProvider> list) {
		// The groups are built once here from fresh lists, so later changes to the caller's list
		// do not reach the adapter.
		_list = buildList(list);
		_unSelectedMap = new HashMap<String, Boolean>();
		_li = LayoutInflater.from(c);

	}

	@Override
	public int getGroupCount() {
		return _list.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return _list.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return _list.get(groupPosition).getProviders().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// A category with a null id maps to 0, so several such groups can share id 0; hasStableIds
		// returns false.
		return (_list.get(groupPosition).get_cat().getCategoryFirstLevelId() == null) ? 0
				: _list.get(groupPosition).get_cat().getCategoryFirstLevelId();
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return _list.get(groupPosition).getProviders().get(childPosition).getServiceProviderId();
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		final CategoryFirstLevel cat = _list.get(groupPosition).get_cat();

		ViewHolder viewHolder;
		if (null == convertView) {
			convertView = _li.inflate(R.layout.share_category_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.text = (TextView) convertView.findViewById(R.id.grid_text);
			viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.check_box);
			viewHolder.text.setTypeface(AppManager.getInstance().getTypeFaceRegular());
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Example: a category named "food" with 3 providers is shown as "FOOD  (3)".
		String catName = (cat.getCategoryFirstLevelName() == null) ? "" : cat.getCategoryFirstLevelName().toUpperCase();
		if ((_list.get(groupPosition) != null) && (_list.get(groupPosition)._providers != null))
			catName += "  (" + _list.get(groupPosition)._providers.size() + ")";
		viewHolder.text.setText(catName);
		// The old listener is removed before the recycled checkbox is restored, so setChecked
		// cannot fire the listener bound for another group and rewrite that group's entries.
		viewHolder.checkBox.setOnCheckedChangeListener(null);
		Boolean iSelected = _unSelectedMap.get("c" + cat.getCategoryFirstLevelId());
		// Only an explicit true in the map shows the category unchecked; a missing key or false
		// shows it checked.
		viewHolder.checkBox.setChecked((iSelected == null) || (iSelected == false));
		viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				changeCategorySelection(isChecked, groupPosition);
			}
		});
		return convertView;
	}

	/**
	 * Writes the inverse of the checkbox to the category key and to every provider in it. Example:
	 * unchecking category 7 with providers 12 and 15 stores "c7", "12" and "15" as true, and
	 * checking it again sets all three to false.
	 */
	private void changeCategorySelection(boolean bChecked, int catIndex) {
		CategoryFirstLevel cat = _list.get(catIndex).get_cat();
		_unSelectedMap.put("c" + cat.getCategoryFirstLevelId(), !bChecked);
		// Overwrites any choice made earlier on a single provider in this group.
		for (ServiceProvider provider : _list.get(catIndex).getProviders())
			_unSelectedMap.put(provider.getServiceProviderId() + "", !bChecked);
		notifyDataSetChanged();
	}

	@Override
	public View getRealChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		final ServiceProvider item = _list.get(groupPosition).getProviders().get(childPosition);
		ViewHolder vh;
		if (convertView == null) {
			convertView = _li.inflate(R.layout.share_list_item, null);
			vh = new ViewHolder();
			vh.name = (TextView) convertView.findViewById(R.id.grid_text);
			vh.checkBox = (CheckBox) convertView.findViewById(R.id.check_box);
			vh.name.setTypeface(AppManager.getInstance().getTypeFaceLight());
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		vh.checkBox.setOnCheckedChangeListener(null);
		// The key is the bare id string, the same form that changeCategorySelection writes and
		// that getList returns.
		Boolean iSelected = _unSelectedMap.get(item.getServiceProviderId() + "");
		vh.checkBox.setChecked(iSelected == null || iSelected == false);
		vh.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Stores the inverse of the box. The category's own "c" entry is left alone, so
				// the group checkbox does not follow its children.
				if (isChecked == false)
					_unSelectedMap.put(item.getServiceProviderId() + "", true);
				else if (isChecked)
					_unSelectedMap.put(item.getServiceProviderId() + "", false);
				notifyDataSetChanged();
			}
		});
		vh.name.setText(item.getServiceProviderName());
		return convertView;
	}

	/**
	 * Returns the provider ids whose stored value is true, meaning unchecked, and skips the "c"
	 * category keys. The result is empty until something is unchecked, and its order follows
	 * HashMap iteration.
	 */
	public ArrayList<String> getList() {
		ArrayList<String> list = new ArrayList<String>();
		Iterator<Map.Entry<String, Boolean>> it = _unSelectedMap.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry e = (Map.Entry) it.next();
			if (!((String) e.getKey()).startsWith("c") && (Boolean) e.getValue())
				list.add((String) e.getKey());
		}
		return list;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public int getRealChildrenCount(int groupPosition) {
		return _list.get(groupPosition).getProviders().size();
	}

	/**
	 * Providers with a null or empty heading list are left out. Two providers share a group only
	 * when their CategoryFirstLevel keys are equal under equals and hashCode.
	 */
	private ArrayList<ExpandableListItem> buildList(ArrayList<ServiceProvider> list) {
		HashMap<CategoryFirstLevel, ArrayList<ServiceProvider>> map = new HashMap<CategoryFirstLevel, ArrayList<ServiceProvider>>();

		ArrayList<ExpandableListItem> final_list = new ArrayList<ShareProvidesAdapter.ExpandableListItem>();

		for (ServiceProvider sp : list) {
			if (sp.getServiceProviderCategoryHeadings() == null)
				continue;
			// Group each provider under the first heading with the lowest relevancy value
			CategoryHeading max_ratio_category = null;
			// Trace: relevancies 3, 1, 1 pick the first heading, then the second (1 < 3), and skip
			// the third (1 >= 1), so the second wins. A null relevancy on the heading being tested
			// counts as 0.
			for (CategoryHeading ch : sp.getServiceProviderCategoryHeadings()) {
				if (max_ratio_category != null) {
					Integer relevancy = ch.getCategoryHeadingsRelevancy();
					int relevancyOrZero = (relevancy == null) ? 0 : relevancy;
					if (relevancyOrZero >= max_ratio_category.getCategoryHeadingsRelevancy())
						continue;
				}
				max_ratio_category = ch;
			}
			if ((sp.getServiceProviderCategoryHeadings() == null) || (sp.getServiceProviderCategoryHeadings().isEmpty()))
				continue;
			// The group list is created the first time a category is seen, and later providers are
			// appended to it in input order.
			if (map.containsKey(max_ratio_category.getCategoryFirstLevel()))
				map.get(max_ratio_category.getCategoryFirstLevel()).add(sp);
			else {
				if (max_ratio_category != null) {
					map.put(max_ratio_category.getCategoryFirstLevel(), new ArrayList<ServiceProvider>());
					map.get(max_ratio_category.getCategoryFirstLevel()).add(sp);
				}
			}
		}
		// One group per map entry. Group order follows HashMap iteration, not the order of the
		// input.
		Iterator<Map.Entry<CategoryFirstLevel, ArrayList<ServiceProvider>>> it = map.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry e = (Map.Entry) it.next();
			final_list.add(new ExpandableListItem((CategoryFirstLevel) e.getKey(), (ArrayList<ServiceProvider>) e
					.getValue()));
		}
		return final_list;
	}

	private static class ExpandableListItem {
		private CategoryFirstLevel _cat;
		private ArrayList<ServiceProvider> _providers;

		public CategoryFirstLevel get_cat() {
			return _cat;
		}

		public void setCat(CategoryFirstLevel cat) {
			this._cat = cat;
		}

		public ArrayList<ServiceProvider> getProviders() {
			return _providers;
		}

		public void setProviders(ArrayList<ServiceProvider> names) {
			this._providers = names;
		}

		public ExpandableListItem(CategoryFirstLevel cat, ArrayList<ServiceProvider> providers) {
			this._cat = cat;
			this._providers = providers;
		}
	}

	/**
	 * One holder type serves both row kinds: group rows fill text, child rows fill name, and both
	 * fill checkBox.
	 */
	static class ViewHolder {
		TextView name;
		TextView text;
		CheckBox checkBox;
	}
}
