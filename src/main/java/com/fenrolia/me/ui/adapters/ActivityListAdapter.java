/*
 * Binds activity events into list rows. getItemViewType sends each event either to the parent
 * adapter's provider rows or to its own event row, and getView follows the same split. An event
 * row is built from four lookups: getOtherUser picks the person shown, getBroadcast the Ask, the
 * prize or payment gives the amount, and getTemplate gives the sentence, which
 * TextUtils.expandTemplate fills with them. The image, date and control buttons are then set again
 * on every bind. The current user's id is read once in the constructor and used to skip oneself
 * when choosing whom to show.
 */
package com.fenrolia.me.ui.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.fenrolia.me.R;
import com.fenrolia.me.communication.network.items.enums.ActivityEventAction;
import com.fenrolia.me.communication.network.items.server.ActivityEvent;
import com.fenrolia.me.communication.network.items.server.ActivityEventObject;
import com.fenrolia.me.communication.network.items.server.ActivityUserFriends;
import com.fenrolia.me.communication.network.items.server.Broadcast;
import com.fenrolia.me.communication.network.items.server.User;
import com.fenrolia.me.fragments.InboxPageFragment;
import com.fenrolia.me.logic.AppManager;
import com.fenrolia.me.logic.Consts;
import com.fenrolia.me.ui.DateUtils;
import com.fenrolia.me.ui.DrawableCache;
import com.fenrolia.me.ui.UiUtils;
import com.fenrolia.me.views.AsyncImageView;

import java.util.ArrayList;

/**
 * The activity list of the inbox, the cash history and a profile. Events on a service provider
 * keep the provider rows of RecentUserActivityListAdapter; every other event gets a row telling
 * who did what, with its controls: remove one's own Ask (when an IRemoveAsk is given and the list
 * is not a friend's), accept or ignore a follow request and cash out a prize (inbox only).
 */
public class ActivityListAdapter extends RecentUserActivityListAdapter {

	/**
	 * Must stay below the 3 that getViewTypeCount reports, as ListView needs every view type in
	 * the range 0 to count minus 1, and it keeps recycled event rows apart from the parent's rows
	 * by this value.
	 */
	private static final int TYPE_EVENT = 2;

	private LayoutInflater _li;
	private ArrayList<ActivityEvent> _list;
	/**
	 * When true, the Remove control is never offered.
	 */
	private boolean _friend;
	/**
	 * Null outside the inbox, which turns off the follow-request buttons and Cash out.
	 */
	private InboxPageFragment _inbox;
	private IRemoveAsk _removeAsk;
	/**
	 * Captured at construction; when null, getOtherUser treats every non-null candidate as another
	 * user.
	 */
	private Integer _myId;

	public interface IRemoveAsk {
		void removeAsk(int broadcastId);
	}

	public ActivityListAdapter(Context context, ArrayList<ActivityEvent> list, boolean friend, InboxPageFragment inbox, IRemoveAsk removeAsk) {
		super(context, list, friend);
		_li = LayoutInflater.from(context);
		_list = list;
		_friend = friend;
		_inbox = inbox;
		_removeAsk = removeAsk;
		_myId = AppManager.getInstance().getUserDetails().getUserId();
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		ActivityEvent event = _list.get(position);
		// An event gets the event row only when it has a type and its object holds no service
		// provider, e.g. a follower event without a provider gets TYPE_EVENT, while any event with
		// a provider falls through to the parent. The event object itself is assumed non-null.
		if (event.getActivityEventType() != null && event.getAnalyticsEventObject().getActivityServiceProvider() == null)
			return TYPE_EVENT;
		return super.getItemViewType(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows of the parent's types are bound wholly by the parent, so past this point
		// convertView can only be a recycled event row.
		if (getItemViewType(position) != TYPE_EVENT)
			return super.getView(position, convertView, parent);

		final ActivityEvent event = _list.get(position);
		final ActivityEventObject object = event.getAnalyticsEventObject();
		final EventViewHolder holder;
		if (convertView == null) {
			convertView = _li.inflate(R.layout.activity_list_item, null);
			holder = new EventViewHolder();
			holder.image = (AsyncImageView) convertView.findViewById(R.id.image);
			holder.text = (TextView) convertView.findViewById(R.id.name);
			holder.date = (TextView) convertView.findViewById(R.id.date);
			holder.accept = (Button) convertView.findViewById(R.id.confirm_button);
			holder.ignore = (Button) convertView.findViewById(R.id.not_now_button);
			holder.action = (Button) convertView.findViewById(R.id.action_button);
			// The fonts do not depend on the event, so they are set once when the row is inflated.
			holder.text.setTypeface(AppManager.getInstance().getTypeFaceLight());
			holder.date.setTypeface(AppManager.getInstance().getTypeFaceLight());
			convertView.setTag(holder);
		} else {
			holder = (EventViewHolder) convertView.getTag();
		}

		// Name is "You" when no other user exists, otherwise that user's full name painted orange;
		// the category falls back to "an Ask" without a broadcast.
		User user = getOtherUser(event);
		Broadcast broadcast = getBroadcast(object);
		CharSequence name = user == null ? "You" : UiUtils.paintText(user.getUserFirstName() + " " + user.getUserLastName(), Consts.FENROLIA_ORANGE_COLOR);
		String category = broadcast == null ? "an Ask" : UiUtils.getCategoryNameFromBroadcast(broadcast);
		// A prize balance wins over a payment, e.g. a balance of 5.0 gives "5.00", a payment
		// amount is turned to text as it is, and with neither the amount is empty.
		String amount = event.getGamificationPrize() != null && event.getGamificationPrize().balance != null ? String.format("%.2f", event.getGamificationPrize().balance)
				: object.getActivityUserPayments() != null ? "" + object.getActivityUserPayments().userPaymentsAmount : "";
		// The type is non-null here, because only typed events reach TYPE_EVENT, so the switch in
		// getTemplate never receives null; expandTemplate puts the name into ^1 and keeps its
		// orange span.
		holder.text.setText(TextUtils.expandTemplate(getTemplate(event.getActivityEventType()), name, category, amount));

		// Shows the other user's avatar, otherwise the icon of the Ask's first-level category,
		// otherwise the cash badge; the category path needs both the heading and its first level
		// before it reads the name.
		if (user != null) {
			holder.image.setUseOriginalSize(false);
			holder.image.setRoundedCorner(true);
			holder.image.setSampleSize(UiUtils.getPxValue(50));
			holder.image.setRemoteURI(user.getUserPhoto() != null ? user.getUserPhoto().getSmallPhoto() : null);
			holder.image.setDefualImageRes(R.drawable.default_avatar);
			holder.image.setDrawInitials(user.getUserFirstName(), user.getUserLastName());
			holder.image.setIDrawableCache(DrawableCache.getInstance());
			holder.image.loadImage();
		} else if (broadcast != null && broadcast.getBroadcastCategoryHeading() != null && broadcast.getBroadcastCategoryHeading().getCategoryFirstLevel() != null) {
			holder.image.setImageResource(UiUtils.getCategoryImageByName(broadcast.getBroadcastCategoryHeading().getCategoryFirstLevel().getCategoryFirstLevelName()));
		} else {
			holder.image.setImageResource(R.drawable.cash_badge);
		}

		Long date = event.getAnalyticsEventCreatedAt();
		// Both null and 0 hide the date.
		if (date != null && date != 0) {
			holder.date.setVisibility(View.VISIBLE);
			holder.date.setText(DateUtils.getStyledTimeFull(date, true, false));
		} else
			holder.date.setVisibility(View.GONE);

		// Controls are set on every bind, since a recycled row may carry another event's.
		holder.accept.setVisibility(View.GONE);
		holder.ignore.setVisibility(View.GONE);
		holder.action.setVisibility(View.GONE);
		// Remove appears only for one's own sent Ask, on a list that is not a friend's, with a
		// callback and a known broadcast; the id goes into a final local so the listener can use
		// it.
		if (event.getActivityEventType() == ActivityEventAction.UserSentBroadcast && !_friend && _removeAsk != null && broadcast != null) {
			final int broadcastId = broadcast.getBroadcastId();
			holder.action.setText("Remove");
			holder.action.setVisibility(View.VISIBLE);
			holder.action.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					_removeAsk.removeAsk(broadcastId);
				}
			});
		} else if (event.getActivityEventType() == ActivityEventAction.FollowingRequestReceived && _inbox != null && object.getActivityUserFriends() != null) {
			// The answer names the request's two users as the request did: the asker follows me.
			final ActivityUserFriends friends = object.getActivityUserFriends();
			holder.accept.setVisibility(View.VISIBLE);
			holder.ignore.setVisibility(View.VISIBLE);
			View.OnClickListener respond = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// One listener serves both buttons and tells them apart by identity, so accept
					// is true only for the accept button; the friend user's id is passed before
					// the user's id.
					_inbox.respondToFollowRequest(v == holder.accept, friends.getUserIdFriendUser().getUserId(), friends.getUserIdUser().getUserId());
				}
			};
			holder.accept.setOnClickListener(respond);
			holder.ignore.setOnClickListener(respond);
		} else if (event.getGamificationPrize() != null && _inbox != null) {
			holder.action.setText("Cash out");
			holder.action.setVisibility(View.VISIBLE);
			holder.action.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					_inbox.withdraw();
				}
			});
		}
		return convertView;
	}

	/**
	 * The user the event is about other than me, or null when there is none.
	 */
	private User getOtherUser(ActivityEvent event) {
		ActivityEventObject object = event.getAnalyticsEventObject();
		ArrayList<User> users = new ArrayList<User>();
		if (object.getActivityUserFriends() != null) {
			users.add(object.getActivityUserFriends().getUserIdUser());
			users.add(object.getActivityUserFriends().getUserIdFriendUser());
		}
		users.add(object.getActivityUserFriend());
		users.add(event.getAnalyticsEventUser());
		if (object.getActivityUserBroadcastResponse() != null)
			users.add(object.getActivityUserBroadcastResponse().getUser());
		for (User user : users) {
			if (user != null && (_myId == null || !_myId.equals(user.getUserId())))
				return user;
		}
		return null;
	}

	/**
	 * The Ask the event belongs to, looked up as InboxPageFragment does when a row is opened.
	 */
	private Broadcast getBroadcast(ActivityEventObject object) {
		// The first non-null source wins, in this order, and thumbs count only when they carry
		// friend broadcasts.
		if (object.getActivityBroadcast() != null)
			return object.getActivityBroadcast();
		if (object.getActivityUserFriendBroadcasts() != null)
			return object.getActivityUserFriendBroadcasts().getUserFriendBroadcastsBroadcast();
		if (object.getActivityThumbs() != null && object.getActivityThumbs().getUserFriendBroadcasts() != null)
			return object.getActivityThumbs().getUserFriendBroadcasts().getUserFriendBroadcastsBroadcast();
		return null;
	}

	/**
	 * ^1 is the other user ("You" when there is none), ^2 the Ask's category, ^3 the cash amount.
	 */
	private String getTemplate(ActivityEventAction type) {
		// Several event types share one sentence; any type not listed reads as a business
		// recommendation.
		switch (type) {
			case UserSentBroadcast:
				return "You asked for ^2";
			case UserReceivedBroadcast:
				return "^1 asked for ^2";
			case FollowingRequestReceived:
				return "^1 wants to follow you";
			case FollowingRequestSent:
				return "You asked to follow ^1";
			case NewFollower:
				return "^1 started following you";
			case NewFollowing:
			case BulkNewFollowingFromAdderssBook:
			case BulkNewFollowingFromExternalReference:
				return "You started following ^1";
			case UserBroadcastResponse:
			case UserReceivedBroadcastAnswered:
			case UserSendBroadcastAnswered:
				return "^1 answered the Ask for ^2";
			case UserFriendBroadcastComment:
			case UserFriendBroadcastCommentParticipant:
				return "^1 commented on the Ask for ^2";
			case UserUpvotedRecommendation:
			case ThumbsRecommender:
			case ThumbsAsker:
			case ThumbsUser:
				return "^1 gave thumbs on the Ask for ^2";
			case Like:
			case LikeCount:
			case ShoutoutLike:
			case ShoutoutLikeCount:
				return "^1 liked a photo";
			case UserPayments:
				return "You cashed out $^3";
			case UserGamificationLottery:
				return "You won $^3 Fenrolia Cash";
			case UserGamificationUpgrade:
				return "You reached a new rank";
			case UserGamificationSuccessfulReferralAsker:
			case UserGamificationSuccessfulReferralRecommender:
			case UserRefferalCodeUsedOnRegistration:
				return "^1 joined with your invite code";
			case UserRegisteredWithRefferalCode:
				return "You joined with ^1's invite code";
			case UserCommentOnServiceProvider:
			case UserCommentOnServiceProviderUndiscoverable:
				return "^1 commented on a business";
			default:
				return "^1 recommended a business";
		}
	}

	/**
	 * Kept in the row's tag, so a recycled row skips the findViewById lookups.
	 */
	static class EventViewHolder {
		AsyncImageView image;
		TextView text;
		TextView date;
		Button accept;
		Button ignore;
		Button action;
	}
}
