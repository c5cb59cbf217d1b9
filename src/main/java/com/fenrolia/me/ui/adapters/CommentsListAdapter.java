/*
 * Displays comments with the author's name, text, date and avatar. The constructor records the
 * signed-in user's id so getView can label that user's own comments "You". Tapping a name opens
 * that author's profile through UiUtils, using the activity passed in. Each avatar is configured
 * with size, rounding, initials, a default image and the shared DrawableCache before loadImage is
 * called.
 */
package com.fenrolia.me.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fenrolia.me.R;
import com.fenrolia.me.activities.BaseActivity;
import com.fenrolia.me.communication.network.items.server.Comment;
import com.fenrolia.me.communication.network.items.server.User;
import com.fenrolia.me.logic.AppManager;
import com.fenrolia.me.ui.DateUtils;
import com.fenrolia.me.ui.DrawableCache;
import com.fenrolia.me.ui.UiUtils;
import com.fenrolia.me.views.AsyncImageView;

import java.util.List;

public class CommentsListAdapter extends ArrayAdapter<Comment> {

	private Activity _activity;

	private Integer _myId;

	static class ViewHolder {
		TextView name;
		TextView comment;
		TextView date;

		AsyncImageView image;

	}

	private List<Comment> _list;

	private LayoutInflater _li;

	public CommentsListAdapter(Context context, List<Comment> list, Activity act) {
		super(context, R.layout.comments_list_item, list);

		_list = list;
		_li = LayoutInflater.from(context);

		User user = AppManager.getInstance().getUserDetails();
		// With no signed-in user the id is 0, so "You" then appears only for an author whose id is
		// 0.
		_myId = (user == null) ? 0 : user.getUserId();

		_activity = act;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final Comment item = _list.get(position);

		ViewHolder holder = null;
		if (convertView == null) {
			convertView = _li.inflate(R.layout.comments_list_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.comment = (TextView) convertView.findViewById(R.id.comment);
			holder.date = (TextView) convertView.findViewById(R.id.date);
			
			holder.image = (AsyncImageView) convertView.findViewById(R.id.image);
			
			
			holder.name.setTypeface(AppManager.getInstance().getTypeFaceBold());
			holder.comment.setTypeface(AppManager.getInstance().getTypeFaceLight());
			holder.date.setTypeface(AppManager.getInstance().getTypeFaceLight());

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String first = "";
		String last = "";
		// Own comments read "You"; other authors use first and last name, with nulls turned into
		// empty strings. Because the two parts are joined with a space, "You" shows as "You " and
		// an author with no names shows as a single space.
		if (item != null && item.getCommentUser() != null && item.getCommentUser().getUserId() != null
				&& item.getCommentUser().getUserId().equals(_myId)) {
			first = "You";
		} else if (item != null && item.getCommentUser() != null) {
			first = item.getCommentUser().getUserFirstName() == null ? "" : item.getCommentUser().getUserFirstName();
			last = item.getCommentUser().getUserLastName() == null || item.getCommentUser().getUserLastName().isEmpty() ? "" : item
					.getCommentUser().getUserLastName();

		}

		if (holder == null || holder.name == null)
			return convertView;
		holder.name.setText(first + " " + last);

		holder.name.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				User user = item.getCommentUser();
				// The activity given to the constructor must be a BaseActivity, or the cast fails
				// when a name is tapped.
				UiUtils.openFriendFragment(user, (BaseActivity) _activity, _myId);

			}
		});
		holder.comment.setText(item.getCommentText());

		// Avatar settings are applied before loadImage so the load uses them. The URL comes from
		// the user's small photo, so a comment's user needs a photo object here.
		if (item.getCommentUser() != null) {
			holder.image.setUseOriginalSize(false);
			holder.image.setRoundedCorner(true);
			holder.image.setSampleSize(UiUtils.getPxValue(50));

			holder.image.setRemoteURI(item.getCommentUser().getUserPhoto().getSmallPhoto());
			holder.image.setDrawInitials(item.getCommentUser().getUserFirstName(), item.getCommentUser().getUserLastName());
			
			holder.image.setDefualImageRes(R.drawable.default_avatar);
			
			holder.image.setIDrawableCache(DrawableCache.getInstance());

			holder.image.loadImage();
		}

		// The date text comes from the comment's creation field, formatted by DateUtils.
		holder.date.setText(DateUtils.getStyledTimeFull(item.commentCreatedAt, true, false));
		
		return convertView;
	}

}
