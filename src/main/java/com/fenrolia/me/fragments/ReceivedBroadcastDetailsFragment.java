/*
 * Shows one received ask together with the service provider suggested for it, and lets the user
 * either recommend that provider or add a comment on it. The notification comes in through the
 * arguments bundle. initViews picks the mode from whether a suggested provider exists, and when
 * none does it opens RecommendOtherServiceProvidersFragment straight away. On every resume a
 * clickable provider header is attached to the comments list and the comments are requested. All
 * server replies arrive in onNetDataDone or onNetError keyed by request id, and the loaded
 * comments trigger a follow-up thanked-responses lookup. Outcomes of sending a comment or
 * recommendation are pushed to an optional IOnRecommendationSent listener.
 */
package com.fenrolia.me.fragments;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrolia.me.R;
import com.fenrolia.me.activities.BaseActivity;
import com.fenrolia.me.communication.BaseResponse;
import com.fenrolia.me.communication.network.items.BroadcastFriendResponse;
import com.fenrolia.me.communication.network.items.BroadcastNotification;
import com.fenrolia.me.communication.network.items.BroadcastNotificationResponse;
import com.fenrolia.me.communication.network.items.server.Broadcast;
import com.fenrolia.me.communication.network.items.server.ServiceProvider;
import com.fenrolia.me.communication.network.items.server.User;
import com.fenrolia.me.logic.AnalyticsLogic;
import com.fenrolia.me.logic.AppManager;
import com.fenrolia.me.logic.Consts;
import com.fenrolia.me.ui.DrawableCache;
import com.fenrolia.me.ui.UiUtils;
import com.fenrolia.me.ui.adapters.AskCommentsListAdapter;
import com.fenrolia.me.ui.adapters.ServiceProvidesAdapter;
import com.fenrolia.me.views.AsyncImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Fragment that routes all its network calls through the inherited _handler and handles their
 * replies by request id; it also handles clicks on the recommend button.
 */
public class ReceivedBroadcastDetailsFragment extends BaseFragment implements
		View.OnClickListener {
	/**
	 * Inflated once and cached, so returning from the back stack reuses the same view tree and its
	 * list, adapter and header.
	 */
	private View _fragmentView;
	private BroadcastNotification _notification;
	private Button _recommendButton;
	private EditText _commentEditText;
	/**
	 * True when the notification has no suggested provider; it decides whether a click recommends
	 * or comments, and whether onResume focuses the comment box.
	 */
	private boolean _recommending;
	private ListView _commentsListView;
	private AskCommentsListAdapter _adapter;
	/**
	 * Comments for the suggested provider from reply 1075; it is the same list object handed to
	 * _adapter, so appending to it in reply 1080 and notifying shows the new comment.
	 */
	private ArrayList<BroadcastFriendResponse> _broadcastFriends;
	/**
	 * Optional; when null, added comments and sent recommendations are not reported anywhere.
	 */
	private IOnRecommendationSent _recomendationSentListener;
	/**
	 * Provider header row, built once in setBroadcastMetaData and re-attached to the list on each
	 * resume.
	 */
	private View _header;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The cached view is reused; a view can have only one parent, so it is detached from the
		// old container first, or returning it would make the framework throw
		// IllegalStateException when adding it again.
		if (_fragmentView == null) {
			_fragmentView = inflater.inflate(
					R.layout.recieved_broadcasts_layout, container, false);
			initViews(_fragmentView);
			initListeners();
		} else {
			if (_fragmentView.getParent() != null) {
				((ViewGroup) _fragmentView.getParent())
						.removeView(_fragmentView);
			}
		}
		return _fragmentView;
	}

	@Override
	public void initViews(View fragmentView) {
		_recommendButton = (Button) fragmentView
				.findViewById(R.id.recommend_button);
		_commentEditText = (EditText) fragmentView
				.findViewById(R.id.add_comment_edit_text);
		_commentsListView = (ListView) fragmentView
				.findViewById(R.id.list_view);
		_commentEditText.setTypeface(AppManager.getInstance()
				.getTypeFaceLight());
		_recommendButton.setTypeface(AppManager.getInstance()
				.getTypeFaceBold());
		// Requires the "EXTRA_NOTIFICATION" argument; without it the later getUserFriendBroadcasts
		// call throws.
		_notification = (BroadcastNotification) getArguments()
				.getSerializable("EXTRA_NOTIFICATION");
		// A missing friend-broadcast record or a missing suggested provider both mean there is
		// nothing to comment on, so the fragment enters recommending mode.
		if (_notification.getUserFriendBroadcasts() == null
				|| _notification.getUserFriendBroadcasts()
						.getServiceProviderSuggested() == null) {
			_recommending = true;
		} else {
			_recommending = false;
		}
		// Does nothing unless recommending mode was just chosen.
		recommendOther();

	}

	@Override
	public void onResume() {
		super.onResume();
		if (getActivity() != null) {
			// ADJUST_RESIZE shrinks the window above the keyboard while the comment box is in use;
			// onPause switches back to ADJUST_PAN.
			getActivity().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		}
		setActionBar(getString(R.string.add_a_comment),
				1, Color.BLACK);
		// Runs on every resume, so the header is re-attached and the comments are fetched again
		// each time.
		setBroadcastMetaData();
		if (!_recommending) {
			// Posted with this fragment as the token so that removeCallbacksAndMessages(this) in
			// onPause and onDestroy cancels it if the fragment leaves within the 500 ms delay.
			_handler.postAtTime(new Runnable() {

				@Override
				public void run() {
					_commentEditText.requestFocus();
					// The box always gets focus, but the keyboard opens only when the caller
					// passed "EXTRA_SHOW_KEYBOARD" as true.
					if (getArguments() != null && getArguments().getBoolean("EXTRA_SHOW_KEYBOARD")) {
						showKeyboard(_commentEditText);
					}

				}
			}, this, SystemClock.uptimeMillis() + 500);
		}
	}

	@Override
	public void onPause() {
		// Drops the delayed focus runnable before the view can go away.
		_handler.removeCallbacksAndMessages(this);
		if (getActivity() != null) {
			getActivity().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		}
		super.onPause();
	}

	@Override
	public void onDestroy() {
		_handler.removeCallbacksAndMessages(this);
		super.onDestroy();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.clear();
	}

	@Override
	public void initListeners() {
		_recommendButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.equals(_recommendButton)) {
			dismissKeyboard();
			// The same button serves both modes; _recommending, fixed in initViews, picks the
			// action.
			if (_recommending) {
				recommendProvider();
			} else {
				addComment();
			}
		}
	}

	private void addComment() {
		// Empty text stops here, before any analytics event, dialog or request.
		if (_commentEditText.getText().toString() == null
				|| _commentEditText.getText().toString().isEmpty()) {
			UiUtils.showStyledSnackBar("Please add a comment first",
					_fragmentView);
			return;
		}

        AppManager.getInstance().getAnalyticsLogic()
                .sendEvent(AnalyticsLogic.AnalyticsEvent.APPSFLYER_EVENT_COMMENT_ADDED, null);
		showProgressDialog();
		// Stays disabled until reply 1080 or onNetError re-enables it, which blocks double
		// submission.
		_recommendButton.setEnabled(false);
		// The comment is tied to the suggested provider's id; that provider is present whenever
		// this path runs, because _recommending is false only when it exists.
		AppManager
				.getInstance()
				.getLiveLogic()
				.addCommentForAsk(
						_handler,
						_notification.getBroadcast().getBroadcastId(),
						_notification.getUserFriendBroadcasts()
								.getServiceProviderSuggested()
								.getServiceProviderId(),
						_commentEditText.getText().toString());
	}

	private void recommendOther() {

		// Forwards the broadcast's category ids (up to three levels, each added only when that
		// level is present), the first-level name, the broadcast and the notification so the next
		// screen can offer other providers.
		if (_recommending) {
			Broadcast broadcast = _notification.getBroadcast();
			Bundle bundle = new Bundle();

			if (broadcast != null
					&& broadcast.getBroadcastCategoryHeading() != null
					&& broadcast.getBroadcastCategoryHeading()
							.getCategoryFirstLevel() != null) {
				bundle.putInt(
						"EXTRA_CATEGORY_ID",
						broadcast.getBroadcastCategoryHeading()
								.getCategoryFirstLevel()
								.getCategoryFirstLevelId());
			}

			if (broadcast != null
					&& broadcast.getBroadcastCategoryHeading() != null
					&& broadcast.getBroadcastCategoryHeading()
							.getCategorySecondLevel() != null) {
				bundle.putInt(
						"EXTRA_CAT_ID_2",
						broadcast.getBroadcastCategoryHeading()
								.getCategorySecondLevel()
								.getCategorySecondLevelId());
			}

			if (broadcast != null
					&& broadcast.getBroadcastCategoryHeading() != null
					&& broadcast.getBroadcastCategoryHeading()
							.getCategoryThirdLevel() != null) {
				bundle.putInt(
						"EXTRA_CAT_ID_3",
						broadcast.getBroadcastCategoryHeading()
								.getCategoryThirdLevel()
								.getCategoryThirdLevelId());
			}

			if (broadcast != null
					&& broadcast.getBroadcastCategoryHeading() != null
					&& broadcast.getBroadcastCategoryHeading()
							.getCategoryFirstLevel() != null) {
				bundle.putString("EXTRA_CATEGORY_NAME", broadcast
						.getBroadcastCategoryHeading().getCategoryFirstLevel()
						.getCategoryFirstLevelName());
			}

			bundle.putString("EXTRA_CATEGORY_NAME_FIRST", "resource");
			bundle.putSerializable("EXTRA_BROADCAST", broadcast);
			bundle.putSerializable("EXTRA_NOTIFICATION", _notification);
			bundle.putString("EXTRA_FIRST_NAME", "");
			getBaseActivity().replaceFragmentContent(
					RecommendOtherServiceProvidersFragment.class, true,
					R.anim.anim_alpha2, R.anim.anim_alpha, R.anim.anim_alpha2,
					R.anim.anim_alpha, bundle);
		}
	}

	private void recommendProvider() {
        AppManager.getInstance().getAnalyticsLogic()
                .sendEvent(AnalyticsLogic.AnalyticsEvent.APPSFLYER_EVENT_ASK_ANSWERED, null);
		showProgressDialog();
		// The suggested provider object is the one sent, but its id may be overwritten below.
		ServiceProvider sp = _notification.getUserFriendBroadcasts()
				.getServiceProviderSuggested();
		// A non-zero chosen id wins. For example, suggested id 12 and chosen id 40 make sp carry
		// 40, and the recommendation goes out for provider 40; the change is made on the same
		// object the notification holds.
		if (_notification.getUserFriendBroadcasts()
				.getServiceProviderIdChosen() != 0) {
			sp.setServiceProviderId(_notification.getUserFriendBroadcasts()
					.getServiceProviderIdChosen());

		}
		_notification.getUserFriendBroadcasts().setServiceProviderChosen(sp);
		// Stays null when the box is empty, so the recommendation is sent without a message.
		String comment = null;
		if (_commentEditText != null
				&& _commentEditText.getText().toString() != null
				&& !_commentEditText.getText().toString().isEmpty()) {
			comment = _commentEditText.getText().toString();
            AppManager.getInstance().getAnalyticsLogic()
                    .sendEvent(AnalyticsLogic.AnalyticsEvent.APPSFLYER_EVENT_COMMENT_ADDED, null);
			// Stored on the notification so notifyListener can later build the single comment
			// entry for the listener.
			_notification.getUserFriendBroadcasts().setUserFriendBroadcastsMessage(comment);
		}
		AppManager
				.getInstance()
				.getLiveLogic()
				.sendRecommendation(_handler,
						_notification.getBroadcastId(),
						sp.getServiceProviderId(),
						_notification.getUserId(), comment);
	}

	@Override
	public void onNetDataDone(Object obj, int requestId) {
		// Dismissed for every reply, including ones whose request did not show a dialog.
		dismissProgressDialog();
		switch (requestId) {
		// comments grouped by service provider
		case 1075:
			if (obj != null) {
				// Keys are provider ids, values are that provider's comment responses.
				HashMap<Integer, ArrayList<BroadcastFriendResponse>> map = (HashMap<Integer, ArrayList<BroadcastFriendResponse>>) obj;
				ServiceProvider provider = _notification
						.getUserFriendBroadcasts()
						.getServiceProviderSuggested();
				// Key 0 is used when there is no suggested provider. If no entry matches,
				// _broadcastFriends stays null, the adapter gets an empty list, and reply 1080
				// will not append to it.
				_broadcastFriends = map.get(provider != null ? provider
						.getServiceProviderId() : 0);
				ArrayList<BroadcastNotification> notifications = createThankMap(map);
				// The thanks lookup is requested only when at least one non-null response exists.
				if (!notifications.isEmpty()) {
					AppManager.getInstance().getLiveLogic()
							.getThankedResponses(_handler, notifications);
				}

				// A fresh adapter is built on each load, replacing any earlier one.
				_adapter = new AskCommentsListAdapter(getActivity(),
						_broadcastFriends == null ? new ArrayList<BroadcastFriendResponse>()
								: _broadcastFriends, this);
				_commentsListView.setAdapter(_adapter);
			}
			break;

		// comment added
		case 1080:
			if (_recommendButton != null) {
				_recommendButton.setEnabled(true);
			}
			dismissKeyboard();
			// The new comment is built locally from the current user, the current time and the
			// text still in the box; it must be read here before the box is cleared below.
			BroadcastFriendResponse response = new BroadcastFriendResponse();
			response.setUserFriendBroadcastsCreatedAt(System
					.currentTimeMillis());
			response.setUserFriendBroadcastsUser(AppManager.getInstance()
					.getUserDetails());
			response.setUserFriendBroadcastsMessage(_commentEditText.getText()
					.toString());
			//the service provider recced by suggester is the same as the one on the comment
			response.setServiceProviderChosen(_notification.getUserFriendBroadcasts().getServiceProviderSuggested());
			// The comment is appended only when comments were loaded into an adapter; otherwise it
			// is still passed to the listener.
			if (_broadcastFriends != null && _adapter != null) {
				_broadcastFriends.add(response);
				_adapter.notifyDataSetChanged();
			}
			_commentEditText.clearComposingText();
			_commentEditText.setText("");

			if (_recomendationSentListener != null) {
				_recomendationSentListener.onCommentAdded(response);
			}
			dismissKeyboard();
			break;

		// recommendation sent
		case 1032:
			// Records the notification, keyed by its id as a string, as answered at the current
			// time.
			AppManager
					.getInstance()
					.getLiveLogic()
					.setAnsweredBroadcast(
							_notification.getNotificationId() + "",
							System.currentTimeMillis());
			notifyListener();
			// Leaves the screen only after the listener has been told.
			if (getActivity() != null) {
				getActivity().onBackPressed();
			}
			break;
		// thanked responses
		case 1078:
			if (obj != null) {
				// Groups thanked users by provider. For example, replies (sp 7, user 3), (sp 7,
				// user 9) and (sp 2, user 3) give {7: [3, 9], 2: [3]}, and repeated pairs are
				// kept.
				HashMap<Integer, ArrayList<Integer>> mapThanks = new HashMap<Integer, ArrayList<Integer>>();
				ArrayList<BroadcastNotification> thanks = (ArrayList<BroadcastNotification>) obj;
				for (BroadcastNotification notification : thanks) {
					int spId = notification.getServiceProviderId();
					int userId = notification.getUserId();
					if (!mapThanks.containsKey(spId)) {
						mapThanks.put(spId, new ArrayList<Integer>());
					}
					mapThanks.get(spId).add(userId);
				}
				// _adapter is created in reply 1075 before this lookup is requested.
				_adapter.setThankedMap(mapThanks);
			}
			if (_adapter != null) {
				// True only when the broadcast owner is the current user. Comparing intValue
				// avoids comparing Integer references, which would not match for equal ids outside
				// the small cached range.
				_adapter.setIsMe(_notification != null && _notification.getBroadcast() != null
						&& _notification.getBroadcast().getBroadcastUser() != null
						&& _notification.getBroadcast().getBroadcastUser()
						.getUserId() != null
						&& AppManager.getInstance().getUserDetails()
						.getUserId()
						.intValue() == _notification.getBroadcast()
						.getBroadcastUser().getUserId().intValue());
				_adapter.notifyDataSetChanged();
			}

			break;
		}
	}

	/**
	 * Builds the response the listener receives for a sent recommendation: broadcast id, the
	 * provider (with any id override from recommendProvider), the current user with the current
	 * gamification rank, and, if a message was stored, a comment count of 1 and a one-item comment
	 * list. Nothing is sent without a listener or a suggested provider.
	 */
	private void notifyListener() {
		if (_recomendationSentListener != null) {
			BroadcastFriendResponse resp = new BroadcastFriendResponse();
            ServiceProvider sp =  _notification.getUserFriendBroadcasts()
                    .getServiceProviderSuggested();
            if (sp != null) {
				resp.setBroadcastId(_notification.getBroadcastId());

                resp.setServiceProviderChosen(sp);
				User user = AppManager.getInstance().getUserDetails();
				user.setGamificationRank(AppManager.getInstance()
						.getGamificationLogic().getCurrentRank());

				resp.setUserFriendBroadcastsUser(user);
				resp.setServiceProviderIdChosen(_notification
						.getUserFriendBroadcasts()
						.getServiceProviderSuggested().getServiceProviderId());
				resp.setUserId(AppManager.getInstance().getUserDetails()
						.getUserId());
				if (_notification.getUserFriendBroadcasts()
						.getUserFriendBroadcastsMessage() != null) {
					resp.setUserFriendBroadcastsServiceProviderCommentCount(1);
					ArrayList<BroadcastFriendResponse> comments = new ArrayList<>();

					BroadcastFriendResponse comment = new BroadcastFriendResponse();
					comment.setUserFriendBroadcastsUser(AppManager.getInstance().getUserDetails());
					comment.setUserFriendBroadcastsMessage(_notification
							.getUserFriendBroadcasts()
							.getUserFriendBroadcastsMessage());
					comments.add(comment);
					resp.setUserFriendBroadcastsUserFriendBroadcastses(comments);
				}

				_recomendationSentListener.onRecommendationSent(resp);
			}
		}
	}

	/**
	 * Pops two back-stack entries: this fragment, then the one on top after that. Each pop is
	 * paired with its own remove transaction committed with state loss allowed. Exceptions from
	 * popBackStackImmediate are printed and do not stop the second step.
	 */
	private void returnToLiveFeed() {
		// pop the last fragment
		BaseActivity activity = getBaseActivity();
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		try {
			getFragmentManager().popBackStackImmediate();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (this != null) {
			ft.remove(this);
		}
		ft.commitAllowingStateLoss();

		// now pop the fragment with the ask that was launched to answer it
		ft = getFragmentManager().beginTransaction();

		// The tag is the simple class name of the activity's top back-stack fragment, looked up
		// before the second pop.
		Fragment fragmentWithAsk = getFragmentManager().findFragmentByTag(
				activity.getTopBackstackFragment().getClass().getSimpleName());
		try {
			getFragmentManager().popBackStackImmediate();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (fragmentWithAsk != null) {
			ft.remove(fragmentWithAsk);
		}
		ft.commitAllowingStateLoss();

	}

	private void setBroadcastMetaData() {

		// Requires the notification, its broadcast, its friend-broadcast record and an attached
		// activity. A missing suggested provider returns before both the header and the comments
		// request.
		if (_notification != null && _notification.getBroadcast() != null
				&& _notification.getUserFriendBroadcasts() != null
				&& getActivity() != null) {
			final ServiceProvider provider = _notification
					.getUserFriendBroadcasts().getServiceProviderSuggested();
			if (provider == null) {
				return;
			}
			// The header is built only once; later calls skip straight to re-attaching it and
			// requesting the comments.
			if (_header == null) {
				_header = LayoutInflater.from(getActivity()).inflate(
						R.layout.service_providers_list_item, null);
				TextView serviceProviderNameTextView = (TextView) _header
						.findViewById(R.id.sp_name);
				TextView serviceProviderRankTextView = (TextView) _header
						.findViewById(R.id.rank);
				TextView serviceProviderCategoryTextView = (TextView) _header
						.findViewById(R.id.sp_cat);
				TextView serviceProviderClapsTextView = (TextView) _header
						.findViewById(R.id.like_count);
				TextView serviceProviderAddressTextView = (TextView) _header
						.findViewById(R.id.sp_address);
				AsyncImageView serviceProviderImage = (AsyncImageView) _header
						.findViewById(R.id.business_image);
				TextView serviceProviderFriendsMoreNumber = (TextView) _header
						.findViewById(R.id.friends_more_count);
				LinearLayout serviceProviderFriendsLayout = (LinearLayout) _header
						.findViewById(R.id.friends_layout);
				ImageView favoritesImage = (ImageView) _header.findViewById(R.id.favorite_indicator);
				serviceProviderFriendsMoreNumber.setTypeface(AppManager
						.getInstance().getTypeFaceLight());

				serviceProviderNameTextView.setTypeface(AppManager.getInstance()
						.getTypeFaceRegular());

				serviceProviderRankTextView.setTypeface(AppManager.getInstance()
						.getTypeFaceLight());
				serviceProviderCategoryTextView.setTypeface(AppManager
						.getInstance().getTypeFaceLight());
				serviceProviderClapsTextView.setTypeface(AppManager.getInstance()
						.getTypeFaceLight());
				serviceProviderAddressTextView.setTypeface(AppManager
						.getInstance().getTypeFaceLight());

				// Rank is filled in below but the row stays hidden.
				serviceProviderRankTextView.setVisibility(View.GONE);

				Location lastKnown = AppManager.getInstance()
						.getLocationManager().getLastKnownLocation();

				// Worked example: a distance of 8.05 divided by 1.61 gives 5.0, times 100 gives
				// 500, rounded and divided by 100 gives 5.0, shown as "5.0 Mi.". With no known
				// location or provider coordinates the distance part is empty.
				String address = UiUtils.getAddressAndDistanceFromSP(provider,
						lastKnown != null
								&& provider.getServiceProviderLatitude() != null
								&& provider.getServiceProviderLongitude() != null ?

						// distance divided by 1.61 for miles, rounded to two decimals
                                Math.round(AppManager
										.getInstance()
										.getLocationManager()
										.findDistanceBetweenGeoPoints(
												lastKnown.getLatitude(),
												lastKnown.getLongitude(),
												provider.getServiceProviderLatitude()
														.doubleValue(),
												provider.getServiceProviderLongitude()
														.doubleValue()) / 1.61 * 100.0) / 100.0

						+ " Mi."

						: "");

				serviceProviderRankTextView
						.setText(provider.getServiceProviderRank() + "");
				serviceProviderNameTextView.setText(provider
						.getServiceProviderName());
				serviceProviderAddressTextView.setText(address);

				String clapsCoount = provider.getServiceProviderAnonymousCount()
						+ "";
				// A zero count is shown as blank rather than "0".
				if (clapsCoount.equals("0")) {
					clapsCoount = "";
				}
				serviceProviderClapsTextView.setText(clapsCoount);

                // A null or false favorite flag both hide the indicator.
                if (provider.serviceProviderIsFavorite == null || provider.serviceProviderIsFavorite == false) {
                    favoritesImage.setVisibility(View.GONE);
                } else {
                    favoritesImage.setVisibility(View.VISIBLE);
                }

				ServiceProvidesAdapter.handleCategories(
						serviceProviderCategoryTextView, provider);
				serviceProviderImage.setUseOriginalSize(false);
				serviceProviderImage.setRoundedCorner(true);
				serviceProviderImage.setSampleSize(UiUtils.getPxValue(50));
				serviceProviderImage.setRemoteURI(String.format(
						Consts.BUSINESS_PICTURE_PREFIX,
						provider.getServiceProviderId(), "Small"));

				serviceProviderImage.setIDrawableCache(DrawableCache
						.getInstance());
				serviceProviderImage.loadImage();
				UiUtils.buildFriendsAvatarsLayoutForProvider(
						serviceProviderFriendsLayout, provider,
						DrawableCache.getInstance());

				// Friends not shown as avatars. For example, a count of 7 with 3 listed friends
				// shows "+4". If either value is missing the result is 0, and any result of 0 or
				// less hides the label.
				int more_result = (provider.getServiceProviderUserFriendsCount() != null
						&& provider.getServiceProviderUserFriends() != null ?
						(provider.getServiceProviderUserFriendsCount().intValue()
						- provider.getServiceProviderUserFriends().size()) : 0);
				if (more_result > 0) {
					serviceProviderFriendsMoreNumber.setText("+" + more_result);
					serviceProviderFriendsMoreNumber.setVisibility(View.VISIBLE);
				} else {
					serviceProviderFriendsMoreNumber.setVisibility(View.GONE);
				}

			}
			if (_header != null && _commentsListView != null) {
				// Removing before adding keeps repeated resumes from stacking the same header more
				// than once.
				if (_commentsListView.getHeaderViewsCount() != 0) {
					_commentsListView.removeHeaderView(_header);
				}
				// The click handler captures the current provider and opens its profile.
				_header.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Bundle bundle = new Bundle();
						bundle.putSerializable("EXTRA_BUSINESS", provider);
						getBaseActivity()
								.replaceFragmentContent(
										ServiceProviderProfileFragment.class,
										true, R.anim.anim_alpha2,
										R.anim.anim_alpha, R.anim.anim_alpha2,
										R.anim.anim_alpha, bundle);
					}
				});
				_commentsListView.addHeaderView(_header);
			}

			// A single request entry for the suggested provider, asking from offset 0 with size
			// 12, alongside the broadcast id and the 0 and 15 arguments of the call.
			ArrayList<BroadcastFriendResponse> frs = new ArrayList<BroadcastFriendResponse>();
			BroadcastFriendResponse br = new BroadcastFriendResponse();
			br.setServiceProviderIdChosen(provider.getServiceProviderId());
			br.setBroadcastId(_notification.getBroadcast().getBroadcastId());
			br.setUserFriendBroadcastsFrom(0);
			br.setUserFriendBroadcastsSize(12);
			frs.add(br);
			AppManager
					.getInstance()
					.getLiveLogic()
					.getLiveBroadcastCommentsForClusteredResponses(
							_handler,
							frs,
							_notification.getBroadcast().getBroadcastId(), 0,
							15);

		}

	}

	@Override
	public void onNetError(int errorType, Object obj, int requestId) {
		// Any failure re-enables the button and closes the dialog, so the user can retry.
		if (_recommendButton != null) {
			_recommendButton.setEnabled(true);
		}
		dismissProgressDialog();
		// Only recommendation failures that carry a server target object get specific text: a
		// message containing "user is blocked" (matched case-insensitively) shows an account
		// toast, and any other message shows the already-answered snackbar. The return skips the
		// generic message.
		if (requestId == 1032) {
			if (obj != null) {
				BaseResponse response;
				try {
					response = (BaseResponse) obj;
					if (response.getTargetObj() != null) {
						BroadcastNotificationResponse broadcastResponse = (BroadcastNotificationResponse) response
								.getTargetObj();
						if (broadcastResponse.getServerResponseResult() != null
								&& broadcastResponse
										.getServerResponseResult()
										.getServerResponseResultMessage()
										.toLowerCase()
										.contains("user is blocked")) {
							Toast.makeText(
									getActivity(),
									"Oops. It looks like something's up with your account. Please contact support@app.example to resolve the issue.",
									Toast.LENGTH_LONG).show();
						} else {
							UiUtils.showStyledSnackBar(
									"This business was already recommended, or you already answered this Ask",
									_fragmentView);
						}
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		UiUtils.showStyledSnackBar(
				"Ops, something went wrong. Please try again later.", _fragmentView);

	}

	@Override
	public void handleContainerMargins() {
		addContainerMargins();
	}

	/**
	 * creates the list of notifications that need a check for 'did I thank'
	 */
	private ArrayList<BroadcastNotification> createThankMap(
			HashMap<Integer, ArrayList<BroadcastFriendResponse>> broadcastListByProvider) {
		// One entry per non-null response, carrying the map key as provider id, this broadcast's
		// id, the response id and, when a user is present, its id. For example, {7: [a, b], 2:
		// [null]} yields two entries. Null lists are skipped.
		ArrayList<BroadcastNotification> thanks = new ArrayList<BroadcastNotification>();

		Iterator<Map.Entry<Integer, ArrayList<BroadcastFriendResponse>>> iterator = broadcastListByProvider
				.entrySet().iterator();
		Map.Entry<Integer, ArrayList<BroadcastFriendResponse>> broadcastList;
		BroadcastNotification notif;
		while (iterator.hasNext()) {
			broadcastList = iterator.next();
			if (broadcastList.getValue() != null) {
				for (BroadcastFriendResponse response : broadcastList
						.getValue()) {

					if (response == null) {
						continue;
					}
					notif = new BroadcastNotification();
					notif.setServiceProviderId(broadcastList.getKey());
					notif.setBroadcastId(_notification.getBroadcast()
							.getBroadcastId());
					notif.setUserFriendBroadcastsId(response
							.getUserFriendBroadcastsId());
					if (response.getUserFriendBroadcastsUser() != null) {
						notif.setUserId(response.getUserFriendBroadcastsUser()
								.getUserId());
					}
					thanks.add(notif);
				}
			}
		}

		return thanks;

	}

	public void onThankButtonPressed(Integer thankeeUser,
			ServiceProvider serviceProvider, int position) {
		// Silently ignored when the provider, activity, notification or broadcast is missing.
		if (serviceProvider == null || getActivity() == null || _notification == null || _notification.getBroadcast() == null) {
			return;
		}
        AppManager.getInstance().getAnalyticsLogic()
                .sendEvent(AnalyticsLogic.AnalyticsEvent.APPSFLYER_EVENT_COMMENT_THANKED, null);
		// The list position is passed along unchanged with the broadcast, provider and thanked
		// user ids.
		AppManager
				.getInstance()
				.getLiveLogic()
				.thankResponse(_handler,
						_notification.getBroadcast().getBroadcastId(),
						serviceProvider.getServiceProviderId(),
						thankeeUser, position);

	}

	public void setIOnRecommendationSentListener(
			IOnRecommendationSent recomendationSentListener) {
		_recomendationSentListener = recomendationSentListener;

	}

	/**
	 * This fragment calls onCommentAdded after reply 1080 and onRecommendationSent after reply
	 * 1032.
	 */
	public static interface IOnRecommendationSent {
		public void onCommentAdded(BroadcastFriendResponse response);

		public void onRecommendationSent(BroadcastFriendResponse response);

		public void onRecommendationUpvoted(int broadcastId, int isUpvoted, String commentId, String commentMessage);
	}

}
