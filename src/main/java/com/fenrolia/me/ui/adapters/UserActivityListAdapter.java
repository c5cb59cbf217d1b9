/*
 * Shows a feed of user activity events in two row layouts, chosen by whether
 * AnalyticsEventAction.isFriend is true for the event's action. Declaring two view types lets
 * ListView pass back only a recycled view of the same layout, which the tag cast in getView
 * depends on. Follow events show the user's name in orange and load the user's avatar;
 * service-provider events show the provider's name and an image picked from its category; other
 * events get blank text and no image. The date line shows only for a non-null, non-zero timestamp.
 */
package com.fenrolia.me.ui.adapters;

import android.content.Context;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fenrolia.me.R;
import com.fenrolia.me.communication.network.items.enums.AnalyticsEventAction;
import com.fenrolia.me.communication.network.items.server.ServiceProvider;
import com.fenrolia.me.communication.network.items.server.User;
import com.fenrolia.me.communication.network.items.server.UserActivityEvent;
import com.fenrolia.me.logic.AppManager;
import com.fenrolia.me.logic.Consts;
import com.fenrolia.me.ui.DateUtils;
import com.fenrolia.me.ui.DrawableCache;
import com.fenrolia.me.ui.UiUtils;
import com.fenrolia.me.views.AsyncImageView;

import java.util.List;

public class UserActivityListAdapter extends ArrayAdapter<UserActivityEvent<?>> {
	/**
	 * Type values must stay within 0 to getViewTypeCount() - 1, as ListView requires.
	 */
	private static final int FRIEND_TYPE = 0;
	private static final int FAVORITE_TYPE = 1;

	/**
	 * The same list object that is passed to the ArrayAdapter superclass, read directly by
	 * position.
	 */
	private List<UserActivityEvent<?>> _list;
	private LayoutInflater _li;

	public UserActivityListAdapter(Context context, List<UserActivityEvent<?>> list) {
		super(context, R.layout.user_activity_list_item, list);
		this._list = list;
		_li = LayoutInflater.from(context);
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		UserActivityEvent<?> item = _list.get(position);
		if (AnalyticsEventAction.isFriend(item.getUserActivityEventAnalyticsEventAction()))
			return FRIEND_TYPE;
		else
			return FAVORITE_TYPE;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final UserActivityEvent<?> item = _list.get(position);
		ViewHolder vh;
		// Both branches build the same holder; they differ only in the layout they inflate.
		if (getItemViewType(position) == FRIEND_TYPE) {
			if (convertView == null) {
				convertView = _li.inflate(R.layout.user_activity_friends_list_item, null);
				vh = new ViewHolder();
				vh.text = (TextView) convertView.findViewById(R.id.name);
				vh.date = (TextView) convertView.findViewById(R.id.date);
				vh.image = (AsyncImageView) convertView.findViewById(R.id.image);
				vh.text.setTypeface(AppManager.getInstance().getTypeFaceLight());
				vh.date.setTypeface(AppManager.getInstance().getTypeFaceLight());
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
		} else {
			if (convertView == null) {
				convertView = _li.inflate(R.layout.user_activity_list_item, null);
				vh = new ViewHolder();
				vh.text = (TextView) convertView.findViewById(R.id.name);
				vh.date = (TextView) convertView.findViewById(R.id.date);
				vh.image = (AsyncImageView) convertView.findViewById(R.id.image);
				vh.text.setTypeface(AppManager.getInstance().getTypeFaceLight());
				vh.date.setTypeface(AppManager.getInstance().getTypeFaceLight());
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
		}
		if (AnalyticsEventAction.isFriend(item.getUserActivityEventAnalyticsEventAction())) {
			// For a follow action, the event object must be a User, or this cast throws.
			User user = (User) item.getUserActivityEventObject();
			Spannable spanString = UiUtils.paintText(user.getUserFirstName() + " " + user.getUserLastName(),	Consts.FENROLIA_ORANGE_COLOR);
			// The literal ends with a space and another one is appended, so the name follows after
			// two spaces.
			vh.text.setText("Started following ");
			vh.text.append(" ");
			vh.text.append(spanString);
			// The avatar settings are all applied before loadImage, so the request is made with
			// them; sample size comes from UiUtils.getPxValue(50).
			vh.image.setUseOriginalSize(false);
			vh.image.setRoundedCorner(true);
			vh.image.setSampleSize(UiUtils.getPxValue(50));
			vh.image.setRemoteURI(user.getUserPhoto().getSmallPhoto());
			vh.image.setDefualImageRes(R.drawable.default_avatar);
			vh.image.setDrawInitials(user.getUserFirstName(), user.getUserLastName());
			vh.image.setIDrawableCache(DrawableCache.getInstance());
			vh.image.loadImage();
		} else if (AnalyticsEventAction.isServiceProvider(item.getUserActivityEventAnalyticsEventAction())) {
			// For a service-provider action, the event object must be a ServiceProvider.
			ServiceProvider serviceProvider = (ServiceProvider) item.getUserActivityEventObject();
			Spannable spanString = UiUtils.paintText(serviceProvider.getServiceProviderName(), Consts.FENROLIA_ORANGE_COLOR);
			vh.text.setText("Favorited ");
			vh.text.append(" ");
			vh.text.append(spanString);
			// Only the first heading's first-level category picks the image. If any link in that
			// chain is null, the image is cleared in this call.
			if (serviceProvider.getServiceProviderCategoryHeadings() != null && !serviceProvider.getServiceProviderCategoryHeadings().isEmpty() && serviceProvider.getServiceProviderCategoryHeadings().get(0) != null && serviceProvider.getServiceProviderCategoryHeadings().get(0).getCategoryFirstLevel() != null) {
				vh.image.setImageResource(UiUtils.getCategoryImageByName(serviceProvider.getServiceProviderCategoryHeadings().get(0).getCategoryFirstLevel().getCategoryFirstLevelName()));
			} else {
				vh.image.setImageDrawable(null);
			}
		} else {
			// Clearing text and image keeps a recycled row from showing the previous event's
			// content.
			vh.text.setText("");
			vh.image.setImageDrawable(null);
		}
		Long date = item.getUserActivityEventCreatedAt();
		// Visibility is set in both branches because recycled rows keep it. GONE also removes the
		// date's space from the layout.
		if (date != null && date != 0) {
			vh.date.setVisibility(View.VISIBLE);
			vh.date.setText(DateUtils.getStyledTimeFull(date, true, false));
		} else
			vh.date.setVisibility(View.GONE);
		return convertView;
	}

	static class ViewHolder {
		TextView text;
		AsyncImageView image;
		TextView date;
	}
}
