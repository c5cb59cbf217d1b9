/*
 * Builds four activity events in memory and renders them through ActivityListAdapter inside a bare
 * activity. The events are a follow request from another user, a sent ask, a lottery prize with a
 * balance of 12.5, and a comment on another user's recommendation. With an inbox and the flag
 * false, the prize row formats the balance and its action button calls the inbox's withdraw. The
 * comment row names the event's user. With the flag true and no inbox, every row hides both the
 * action and confirm buttons.
 */
package com.fenrolia.me.ui.adapters;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenrolia.me.R;
import com.fenrolia.me.communication.network.items.BroadcastFriendResponse;
import com.fenrolia.me.communication.network.items.enums.ActivityEventAction;
import com.fenrolia.me.communication.network.items.server.ActivityEvent;
import com.fenrolia.me.communication.network.items.server.ActivityEventObject;
import com.fenrolia.me.communication.network.items.server.ActivityUserFriends;
import com.fenrolia.me.communication.network.items.server.Broadcast;
import com.fenrolia.me.communication.network.items.server.User;
import com.fenrolia.me.fragments.InboxPageFragment;
import com.fenrolia.me.logic.AppManager;
import com.fenrolia.me.logic.Consts;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityListAdapterTest {

	/**
	 * Overrides withdraw only to count calls. The fragment is never attached, so the adapter must
	 * call withdraw without needing a view.
	 */
	public static class Inbox extends InboxPageFragment {
		int withdrawals;

		@Override
		public void withdraw() {
			withdrawals++;
		}
	}

	private static User user(int id, String first, String last) {
		User user = new User();
		user.setUserId(id);
		user.setUserFirstName(first);
		user.setUserLastName(last);
		return user;
	}

	private static ActivityEvent event(ActivityEventAction type, ActivityEventObject object) {
		ActivityEvent event = new ActivityEvent();
		event.setActivityEventType(type);
		event.setAnalyticsEventObject(object);
		return event;
	}

	/**
	 * A prize row's cash-out (no job test has a prize in the activity list), the writer of a comment on another's
	 * recommendation (no job test signs in as the asker after others answered), and the lists that offer no controls.
	 */
	@Test
	public void myPrizeRowCashesOutAndAFriendsProfileOrTheCashHistoryOffersNoControls() {
		// User 1 is saved under USER_FILENAME before any adapter is built, and the same object is
		// the friend side of the follow request.
		User me = user(1, "Me", "Myself");
		AppManager.getInstance().getFilesManager().save(Consts.USER_FILENAME, me);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FrameLayout parent = new FrameLayout(activity);

		ActivityEventObject request = new ActivityEventObject();
		ActivityUserFriends friends = new ActivityUserFriends();
		friends.setUserIdUser(user(2, "Dana", "Levi"));
		friends.setUserIdFriendUser(me);
		request.setActivityUserFriends(friends);
		ActivityEventObject ask = new ActivityEventObject();
		Broadcast broadcast = new Broadcast();
		broadcast.setBroadcastId(9);
		ask.setActivityBroadcast(broadcast);
		ActivityEvent prize = event(ActivityEventAction.UserGamificationLottery, new ActivityEventObject());
		// GamificationPrize is an inner class of ActivityEvent, so it is created through the event
		// instance. The balance 12.5 must render with two decimals, as "$12.50".
		prize.setGamificationPrize(prize.new GamificationPrize());
		prize.getGamificationPrize().balance = 12.5;
		ArrayList<ActivityEvent> list = new ArrayList<ActivityEvent>();
		list.add(event(ActivityEventAction.FollowingRequestReceived, request));
		list.add(event(ActivityEventAction.UserSentBroadcast, ask));
		list.add(prize);
		ActivityEventObject comment = new ActivityEventObject();
		comment.setActivityUserBroadcastResponse(new BroadcastFriendResponse());
		comment.getActivityUserBroadcastResponse().setUser(user(3, "Kofi", "Mensah"));
		ActivityEvent commented = event(ActivityEventAction.UserFriendBroadcastComment, comment);
		// The event's own user, 4, is the commenter, while the response's user, 3, wrote the
		// recommendation; the row text must use user 4.
		commented.setAnalyticsEventUser(user(4, "Lucia", "Moreno"));
		list.add(commented);

		Inbox inbox = new Inbox();
		ActivityListAdapter adapter = new ActivityListAdapter(activity, list, false, inbox, null);
		// Position 2 is the prize row, because the list order is request, ask, prize, comment.
		View prizeRow = adapter.getView(2, null, parent);
		assertEquals("You won $12.50 Fenrolia Cash", ((TextView) prizeRow.findViewById(R.id.name)).getText().toString());
		prizeRow.findViewById(R.id.action_button).performClick();
		assertEquals(1, inbox.withdrawals);
		// A comment on Kofi's recommendation names its writer, not the recommender.
		assertEquals("Lucia Moreno commented on the Ask for an Ask", ((TextView) adapter.getView(3, null, parent).findViewById(R.id.name)).getText().toString());

		// A friend's profile offers no removal; the cash history (no inbox) no answers or cash out.
		ActivityListAdapter friendsList = new ActivityListAdapter(activity, list, true, null, broadcastId -> {
		});
		// Every one of the four event types is checked with the flag true, a null inbox and a
		// listener that does nothing.
		for (int i = 0; i < list.size(); i++) {
			View row = friendsList.getView(i, null, parent);
			assertEquals(View.GONE, row.findViewById(R.id.action_button).getVisibility());
			assertEquals(View.GONE, row.findViewById(R.id.confirm_button).getVisibility());
		}
	}
}
