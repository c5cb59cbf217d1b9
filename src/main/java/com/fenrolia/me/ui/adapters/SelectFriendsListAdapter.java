/*
 * Shows users as rows with a name, an avatar and a checkbox, and keeps each user's checked state
 * by user id so that row recycling does not lose it. Every user starts checked. An id is recorded
 * only once its box changes, and getMap hands that live map to the caller, which must treat a
 * missing id as checked.
 */
package com.fenrolia.me.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.fenrolia.me.R;
import com.fenrolia.me.communication.network.items.server.User;
import com.fenrolia.me.logic.AppManager;
import com.fenrolia.me.ui.DrawableCache;
import com.fenrolia.me.ui.UiUtils;
import com.fenrolia.me.views.AsyncImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectFriendsListAdapter extends ArrayAdapter<User>
{

	private List<User> _list;
	private LayoutInflater _li;
	/**
	 * Maps user id to checked state; an id that is absent was never toggled and is shown checked.
	 */
	private HashMap<Integer, Boolean> _mapToRemove;

	public SelectFriendsListAdapter(Context context, List<User> list)
	{
		super(context, R.layout.ask_select_friends_list_item, list);
		_list = list;
		_li = LayoutInflater.from(context);
		_mapToRemove = new HashMap<Integer, Boolean>();

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		final User user = _list.get(position);
		ViewHolder holder;
		if (convertView == null)
		{
			convertView = _li.inflate(R.layout.ask_select_friends_list_item, null);
			holder = new ViewHolder();

			holder.text = (TextView) convertView.findViewById(R.id.name);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.check_box_address);
			holder.image = (AsyncImageView) convertView.findViewById(R.id.image);

			holder.text.setTypeface(AppManager.getInstance().getTypeFaceLight());

			holder.checkBox.setTypeface(AppManager.getInstance().getTypeFaceLight());

			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		// A null name part becomes empty, so a user with only a first name shows that name
		// followed by a space.
		String firstName = user.getUserFirstName() == null ? "" : user.getUserFirstName();
		String lastName = user.getUserLastName() == null ? "" : user.getUserLastName();
		holder.text.setText(firstName + " " + lastName);

		int userId = user.getUserIdFictional() != null ? user.getUserIdFictional() : user.getUserId();

		holder.image.setUseOriginalSize(false);
		holder.image.setRoundedCorner(true);
		holder.image.setSampleSize(UiUtils.getPxValue(50));
		holder.image.setRemoteURI(user.getUserPhoto().getSmallPhoto());
		// A default avatar and the user's initials are set alongside the remote photo; the names
		// are passed as they are, nulls included.
		holder.image.setDefualImageRes(R.drawable.default_avatar);
		holder.image.setDrawInitials(user.getUserFirstName(), user.getUserLastName());
		holder.image.setIDrawableCache(DrawableCache.getInstance());
		holder.image.loadImage();

		// The listener is replaced before setChecked because setChecked fires it. On a recycled
		// row the previous listener would otherwise store this row's state under the previous
		// user's id. With the current user's listener in place first, the call only writes back
		// the value just read.
		holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				_mapToRemove.put(user.getUserId(), isChecked);
			}
		});
		// Absent from the map means checked, so the first display of any user shows a ticked box.
		boolean containsUser = true;
		if (_mapToRemove.containsKey(user.getUserId()))
			containsUser = _mapToRemove.get(user.getUserId());

		holder.checkBox.setChecked(containsUser);

		return convertView;
	}

	/**
	 * Returns the adapter's own map rather than a copy, so later toggles appear in it.
	 */
	public Map<Integer, Boolean> getMap()
	{

		return _mapToRemove;
	}

	static class ViewHolder
	{

		TextView text;
		AsyncImageView image;
		CheckBox checkBox;
	}

}
