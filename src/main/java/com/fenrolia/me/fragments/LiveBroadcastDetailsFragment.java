/*
 * Shows one live Ask (a Broadcast) as a list: a header with the asker, text, date and a small map,
 * then the clustered replies, an optional sponsored reply, and a trailing row of suggested
 * providers. initViews reads the Broadcast from the arguments and requests its details and an ad.
 * onNetDataDone routes each result by request id: the details result leads to the clustered
 * responses request, and that result leads to the per-reply comments request. _broadcastFriends is
 * the shared list that the adapter, the map markers, the thumbs, thank and comment handlers and
 * the suggestions row all read and change in place before calling notifyDataSetChanged. Delayed
 * tasks are posted with the fragment as token so onDestroy can drop them.
 */
package com.fenrolia.me.fragments;

import android.animation.ObjectAnimator;
import android.app.FragmentManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ClipDrawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrolia.me.R;
import com.fenrolia.me.activities.BaseActivity;
import com.fenrolia.me.communication.UiCallback;
import com.fenrolia.me.communication.network.items.BroadcastFriendResponse;
import com.fenrolia.me.communication.network.items.BroadcastNotification;
import com.fenrolia.me.communication.network.items.SearchResult;
import com.fenrolia.me.communication.network.items.server.Advertisement;
import com.fenrolia.me.communication.network.items.server.Broadcast;
import com.fenrolia.me.communication.network.items.server.ServiceProvider;
import com.fenrolia.me.communication.network.items.server.User;
import com.fenrolia.me.logic.AnalyticsLogic;
import com.fenrolia.me.logic.AppManager;
import com.fenrolia.me.logic.Consts;
import com.fenrolia.me.ui.DateUtils;
import com.fenrolia.me.ui.DrawableCache;
import com.fenrolia.me.ui.UiUtils;
import com.fenrolia.me.ui.adapters.BroadcastFriendsListAdapter;
import com.fenrolia.me.views.AsyncImageView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class LiveBroadcastDetailsFragment extends BaseFragment implements View.OnClickListener,
		ReceivedBroadcastDetailsFragment.IOnRecommendationSent {

	private ListView _recommendationsListView;
	/**
	 * Inflated once by setBroadcastMetaData and reused as the list header on every later call.
	 */
	private View _header;
	/**
	 * Invisible, click-less button that setBroadcastMetaData adds as the list footer.
	 */
	private Button _footer;
	private Broadcast _broadcast;
	private BroadcastFriendsListAdapter _friendsAdapter;
	private ArrayList<BroadcastFriendResponse> _broadcastFriends;
	/**
	 * Created when clustered responses arrive, or lazily by openCommentsScreen; carries the
	 * broadcast id and the provider picked in the recommend screen, and is handed to that screen
	 * inside a BroadcastNotification.
	 */
	private BroadcastFriendResponse _broadcastAnsweredSuggested;
	protected boolean _loadingMore;
	/**
	 * Set once the first page holds fewer than 20 entries, or after onRecommendationSent builds
	 * the list itself; loadMorePostResults requests nothing once it is set.
	 */
	protected boolean _reachedEnd;
	private View _fragmentView;
	private ProgressBar _progressBar;
	private MapFragment _mapFragment;
	private GoogleMap _googleMap;
	private FrameLayout _mapContainer;
	private Button _recommendButton;
	private ImageView _hintImage;
	/**
	 * Zero means no avatar has been picked yet; once picked it stays, so anonymous askers keep the
	 * same image when the header is redrawn.
	 */
	private int _anonymousAvatar;
	/**
	 * A wrapper whose only content is its suggested-providers list; addSuggestions appends it as
	 * the last row, and loops over _broadcastFriends skip it by checking getSuggestedProviders.
	 */
	private BroadcastFriendResponse _suggestions;
	/**
	 * When non-null, list position 1 is the sponsored row and reply positions shift down by one.
	 */
	private Advertisement _ad;
	private ReceivedBroadcastDetailsFragment.IOnRecommendationSent _recomendationSentListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// The inflated view is kept across view recreation, so initViews and initListeners, and
		// the requests initViews fires, run only on the first inflate.
		if (_fragmentView == null) {
			_fragmentView = inflater.inflate(R.layout.live_broadcast_layout, container, false);
			initViews(_fragmentView);
			initListeners();
		} else {
			// A view can have only one parent, so a cached view still attached to an old container
			// is detached before it is returned.
			if (_fragmentView.getParent() != null) {
				((ViewGroup) _fragmentView.getParent()).removeView(_fragmentView);
			}
		}
		return _fragmentView;
	}

	@Override
	public void initViews(View fragmentView) {
		_recommendButton = (Button) fragmentView.findViewById(R.id.recommend_button);
		_recommendationsListView = (ListView) fragmentView.findViewById(R.id.friends_list);
		_progressBar = (ProgressBar) fragmentView.findViewById(R.id.loadmore_progressbar);
		_hintImage = (ImageView) fragmentView.findViewById(R.id.hint);

		_recommendButton.setTypeface(AppManager.getInstance().getTypeFaceBold());

		// getArguments must be non-null here; the fragment expects to be created with an
		// EXTRA_BROADCAST argument.
		_broadcast = (Broadcast) getArguments().getSerializable("EXTRA_BROADCAST");
		// Without a broadcast id nothing can be requested, so the header and both requests are
		// skipped and the list stays empty.
		if (_broadcast == null || _broadcast.getBroadcastId() == null) return;

		setBroadcastMetaData();
		AppManager.getInstance().getLiveLogic().getOutgoingBroadcastDetails(_handler, _broadcast.getBroadcastId());
		AppManager.getInstance().getLiveLogic().getAdForBroadcast(_handler, _broadcast);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each resume drops a provider picked earlier, so the next openLiveRecommendFragment
		// passes the wrapper without a suggested provider.
		if (_broadcastAnsweredSuggested != null) _broadcastAnsweredSuggested.setServiceProviderSuggested(null);
		setActionBar(getString(R.string.ask_fenrolia), 1, Color.BLACK);
		// Runs only when a map was obtained before but its fragment is no longer attached; the old
		// map is cleared, the fragment is put back into the header container, and doMap sets up a
		// map again.
		if (_mapFragment != null && _googleMap != null && !_mapFragment.isAdded()) {
			if (_googleMap != null) _googleMap.clear();
			FragmentManager fm = getFragmentManager();
			fm.beginTransaction().remove(_mapFragment).commitAllowingStateLoss();
			fm.beginTransaction().replace(R.id.map_contianer, _mapFragment).commitAllowingStateLoss();
			doMap();
		}
	}

	@Override
	public void onPause() {
		dismissProgressDialog();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// Removes only callbacks posted with this fragment as token, which are the delayed
		// suggestion requests and the delayed button reveal.
		_handler.removeCallbacksAndMessages(this);
		if (_googleMap != null) {
			_googleMap.clear();
			_googleMap = null;
		}
		// The fragment manager may throw while the fragment is being torn down, so removal of the
		// map fragment is best effort and failures are only printed.
		try {
			if (_mapFragment != null && _mapFragment.isAdded()) {
				getFragmentManager().beginTransaction().remove(_mapFragment).commitAllowingStateLoss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clears every item in the menu, including ones added by the activity or other fragments.
		menu.clear();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_map) {
			openMapFragment();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Needs _broadcastFriends to be non-null. Each real reply's chosen provider is wrapped in a
	 * SearchResult with a zero score and an empty string, and the reply's thumbs count is copied
	 * into the provider's anonymous count before the list is passed to MapResultsFragment.
	 */
	private void openMapFragment() {
		Bundle args = new Bundle();
		ArrayList<SearchResult<ServiceProvider>> serviceProviders = new ArrayList<SearchResult<ServiceProvider>>();
		for (BroadcastFriendResponse bfr : _broadcastFriends) {
			// Skips the suggestions row, which has no chosen provider of its own.
			if (bfr != null && bfr.getSuggestedProviders() != null) continue;
			SearchResult<ServiceProvider> sr = new SearchResult<ServiceProvider>(0f, "",
					ServiceProvider.class.getSimpleName(), bfr.getServiceProviderChosen());
			sr.searchResultResult
					.setServiceProviderAnonymousCount(bfr.getThumbsCount());
			serviceProviders.add(sr);
		}
		args.putSerializable("EXTRA_PROVIDER", serviceProviders);
		args.putString("EXTRA_CATEGORY_NAME", "Ask Fenrolia");
		if (getActivity() != null) getBaseActivity().replaceFragmentContent(MapResultsFragment.class, true, R.anim.anim_alpha2, R.anim.anim_alpha, R.anim.anim_alpha2, R.anim.anim_alpha, args);
	}

	@Override
	public void initListeners() {
		_recommendButton.setOnClickListener(this);
		_hintImage.setOnClickListener(this);

		_recommendationsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// With an ad present, the sponsored reply sits right below the header
				if (_ad != null && position == 1) {
					Bundle args = new Bundle();
					args.putInt("EXTRA_BUSINESS_ID", _ad.getServiceProvider()
							.getServiceProviderId());
					getBaseActivity().replaceFragmentContent(
							ServiceProviderProfileFragment.class, true,
							R.anim.anim_alpha2, R.anim.anim_alpha, R.anim.anim_alpha2,
							R.anim.anim_alpha, args);
					AppManager.getInstance().getLiveLogic().sponsoredReplyClicked(_handler, _ad, _broadcast);
				} else {

					// The header occupies position 0 and ListView's getItemAtPosition accounts for
					// it; the ad row is removed here, so with an ad, tapping position 3 looks up
					// position 2, and without one position 3 is looked up as is.
					BroadcastFriendResponse item = (BroadcastFriendResponse) parent
							.getItemAtPosition(position - (_ad == null ? 0 : 1));
					// Header and footer rows were added without data, so their item is null and
					// the tap is ignored.
					if (item == null) return;
					Bundle extra = new Bundle();

					// Rows without a chosen provider open nothing.
					if (item.getServiceProviderChosen() != null && getActivity() != null) {
						extra.putInt("EXTRA_BUSINESS_ID",
								item.getServiceProviderChosen().getServiceProviderId());
						getBaseActivity().replaceFragmentContent(
								ServiceProviderProfileFragment.class, true,
								R.anim.anim_alpha2, R.anim.anim_alpha, R.anim.anim_alpha2,
								R.anim.anim_alpha, extra);
					}
				}

			}
		});
	}

	/**
	 * Paging starts only after a first non-empty page and before the end is reached; the progress
	 * bar is shown while the next page is fetched.
	 */
	protected void loadMorePostResults(int firstVisibleItem) {
		if (_broadcastFriends != null && !_broadcastFriends.isEmpty() && !_reachedEnd) {
			_loadingMore = true;
			_progressBar.setVisibility(View.VISIBLE);
			getMoreFriends();
		}
	}

	/**
	 * The current list size is the offset, with a page size of 20; with 20 entries loaded, the
	 * next request starts at offset 20.
	 */
	private void getMoreFriends() {
		AppManager.getInstance().getLiveLogic()
				.getBroadcastFriends(_handler, _broadcast.getBroadcastId(), _broadcastFriends.size(), 20);
	}

	@Override
	public void onClick(View v) {
		if (v.equals(_recommendButton)) {
			openLiveRecommendFragment();
		} else if (v.equals(_hintImage)) {
			dismissHint();
		}
	}

	/**
	 * Reverses showHint: the hint is disabled first so a second tap does nothing, the container
	 * margins are restored before the action bar reappears, and the recommend button comes back.
	 */
	private void dismissHint() {
		_hintImage.setEnabled(false);
		if (getActionBar() != null) {
			addContainerMargins();
			getActionBar().show();
		}
		_hintImage.setVisibility(View.GONE);
		_recommendButton.setEnabled(true);
		_recommendButton.setVisibility(View.VISIBLE);

	}

	private void openLiveRecommendFragment() {
		// Only an explicit false blocks the user; a null enabled-for-user flag lets the recommend
		// screen open.
		if (_broadcast != null && _broadcast.getBroadcastEnabledForUser() != null && !_broadcast.getBroadcastEnabledForUser()) {
			Toast.makeText(getActivity(),
					"This Ask has expired or it has been answered by the required number of users.",
					Toast.LENGTH_LONG).show();
			return;
		}
		final Bundle extra = new Bundle();
		BroadcastNotification notification = new BroadcastNotification();
		notification.setUserFriendBroadcasts(_broadcastAnsweredSuggested);
		notification.setBroadcast(_broadcast);
		notification.setBroadcastId(_broadcast.getBroadcastId());
		notification.setUserId(AppManager.getInstance().getUserDetails().getUserId());
		notification.setNotificationUser(_broadcast.getBroadcastUser());
		extra.putSerializable("EXTRA_NOTIFICATION", notification);
		ReceivedBroadcastDetailsFragment rbdf = new ReceivedBroadcastDetailsFragment();
		// Registering this fragment means onRecommendationSent and onCommentAdded come back here
		// from the recommend screen.
		rbdf.setIOnRecommendationSentListener(this);
		getBaseActivity().replaceFragmentContent(rbdf, true,
				R.anim.anim_alpha2, R.anim.anim_alpha, R.anim.anim_alpha2,
				R.anim.anim_alpha, extra, null, null);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onNetDataDone(Object data, int requestId) {
		// The progress dialog is dismissed for every request id, including ones no case handles.
		dismissProgressDialog();
		switch (requestId) {
			// broadcast details
			case 1035: {
				if (data != null && getActivity() != null) {
					// The server copy replaces the one from the arguments.
					_broadcast = (Broadcast) data;

					// Clustered responses are requested only while the list has never been loaded;
					// onRecommendationSent re-requests details after a new recommendation, and
					// this check keeps that from reloading the list over the inserted entry.
					if (_broadcastFriends == null) {
						AppManager.getInstance().getLiveLogic()
								.getLiveBroadcastClusteredResponses(_handler, _broadcast.getBroadcastId());
					}
					checkIfYouRecommended();
					getSuggestions();
				}
			} break;
			// clustered responses
			case 1074: {
				if (data != null && getActivity() != null) {
					// A fresh wrapper is made on each load, so any provider set earlier through
					// request 1069 is discarded.
					_broadcastAnsweredSuggested = new BroadcastFriendResponse();
					_broadcastAnsweredSuggested.setBroadcastId(_broadcast.getBroadcastId());
					_broadcastFriends = (ArrayList<BroadcastFriendResponse>) data;
					getActivity().invalidateOptionsMenu();
					if (_broadcastFriends != null) {
						// Null entries are removed before the adapter or any loop sees the list,
						// since later loops dereference every entry.
						removeBadItems();
						_fragmentView.findViewById(R.id.empty_view).setVisibility(View.GONE);
						AppManager.getInstance().getLiveLogic()
								.getLiveBroadcastCommentsForClusteredResponses(_handler, _broadcastFriends, _broadcastAnsweredSuggested.getBroadcastId(), 0, 3);
						_friendsAdapter = new BroadcastFriendsListAdapter(getActivity(),
								_broadcastFriends, this, _broadcast.getBroadcastId());
						_friendsAdapter.setIsMe(_broadcast != null
								&& _broadcast.getBroadcastUser() != null
								&& _broadcast.getBroadcastUser().getUserId() != null
								&& AppManager.getInstance().getUserDetails().getUserId()
								.intValue() == _broadcast.getBroadcastUser().getUserId()
								.intValue());
						_friendsAdapter.setAd(_ad);
						_recommendationsListView.setAdapter(_friendsAdapter);
						// A short first page means there is no more to fetch; for example 7
						// entries sets _reachedEnd, while exactly 20 leaves paging on.
						if (_broadcastFriends.isEmpty() || _broadcastFriends.size() < 20) _reachedEnd = true;
					}
				} else {
					setEmptyView();
				}
				// These run whether or not data arrived. addSuggestions goes before setRecsCount
				// because the count subtracts the suggestions row: 5 replies plus the suggestions
				// row shows 5.
				addSuggestions();
				setBroadcastMetaData();
				setRecsCount();
				doMap();
			} break;
			// comments per clustered response
			case 1075: {
				if (data != null && getActivity() != null) {
					// Keyed by chosen provider id; a reply whose id has no key gets a null comment
					// list.
					HashMap<Integer, ArrayList<BroadcastFriendResponse>> map = (HashMap<Integer, ArrayList<BroadcastFriendResponse>>) data;
					for (BroadcastFriendResponse bfr : _broadcastFriends) {
						bfr.setUserFriendBroadcastsUserFriendBroadcastses(map.get(bfr.getServiceProviderIdChosen()));
					}
					if (_friendsAdapter != null) {
						_fragmentView.findViewById(R.id.empty_view).setVisibility(View.GONE);
						_friendsAdapter.notifyDataSetChanged();
					}
					// Only shows the empty text and swaps in an empty adapter when there are no
					// entries; with entries it just sets up the text.
					setEmptyView();
				}
			} break;
			// my own suggestion for this broadcast
			case 1069: {
				// Ignored until request 1074 has created the wrapper.
				if (data == null || _broadcastAnsweredSuggested == null || getActivity() == null) return;
				BroadcastFriendResponse response = (BroadcastFriendResponse) data;
				_broadcastAnsweredSuggested.setServiceProviderSuggested(response
						.getServiceProviderSuggested());
			} break;
			// suggested providers
			case 1088: {
				if (data != null) {
					final ArrayList<ServiceProvider> psps = (ArrayList<ServiceProvider>) data;
					// An empty suggestion list leaves _suggestions null, so no suggestions row is
					// added.
					if (!psps.isEmpty() && getActivity() != null) {
						_suggestions = new BroadcastFriendResponse();
						_suggestions.setSuggestedProviders(psps);
						addSuggestions();
					}
				}

			} break;
			// advertisement
			case 1095: {
				if (data != null && getActivity() != null) {
					_ad = (Advertisement) data;
					// If no adapter exists yet, the ad is applied when one is created by request
					// 1074, addSuggestions or setEmptyView.
					if (_friendsAdapter != null) {
						_friendsAdapter.setAd(_ad);
						_friendsAdapter.notifyDataSetChanged();
					}
				}
			} break;
			// thanked responses
			case 1078: {
				if (data != null && getActivity() != null) {
					// Groups thanked user ids by provider id: notifications (provider 4, user 9)
					// and (provider 4, user 11) give {4: [9, 11]}.
					final HashMap<Integer, ArrayList<Integer>> map = new HashMap<Integer, ArrayList<Integer>>();
					for (BroadcastNotification bn : (ArrayList<BroadcastNotification>) data) {
						int spId = bn.getServiceProviderId();
						int uId = bn.getUserId();
						if (!map.containsKey(spId)) map.put(spId, new ArrayList<Integer>());
						map.get(spId).add(uId);
					}
					_friendsAdapter.setThankedMap(map);
				}
				if (_friendsAdapter != null) {
					// isMe is recomputed from the current broadcast and user before the list is
					// redrawn.
					_friendsAdapter.setIsMe(_broadcast != null
							&& _broadcast.getBroadcastUser() != null
							&& _broadcast.getBroadcastUser().getUserId() != null
							&& AppManager.getInstance().getUserDetails().getUserId().intValue() == _broadcast.getBroadcastUser().getUserId()
							.intValue());
					_friendsAdapter.notifyDataSetChanged();
				}
			} break;
		}
	}

	private void getSuggestions() {
		// Suggestions are fetched at most once per fragment.
		if (_suggestions != null) return;
		// When opened from the ask flow the request waits 5000 ms, otherwise it is posted to run
		// at once; the fragment token lets onDestroy cancel it.
		boolean fromAsk = getArguments() != null ? getArguments().getBoolean("fromAsk") : false;
		_handler.postAtTime(new Runnable() {
			public void run() {
				AppManager.getInstance().getLiveLogic().getAskSuggestions(_handler, _broadcast.getBroadcastId());
			}
		}, this, SystemClock.uptimeMillis() + (fromAsk ? 5000 : 0));
	}

	private void setRecsCount() {
		// Does nothing until the list has loaded and the header exists.
		if (_broadcastFriends == null || _header == null) return;
		TextView replies = (TextView) _header.findViewById(R.id.replies_image);
		replies.setVisibility(View.VISIBLE);
		replies.setText(_suggestions == null ? _broadcastFriends.size() + "" : _broadcastFriends.size() - 1 + "");
	}

	private void addSuggestions() {
		// Nothing to add, or the suggestions row is already last; both request 1074 and request
		// 1088 call this, and the check stops the row from being added twice.
		if (_suggestions == null || _broadcastFriends != null && !_broadcastFriends.isEmpty() && _broadcastFriends.get(_broadcastFriends.size() - 1).equals(_suggestions)) return;
		// With an adapter over a non-empty list the row is appended in place; otherwise the list
		// is created if needed and a new adapter is built, which also covers the empty adapter
		// installed by setEmptyView.
		if (_friendsAdapter != null && _broadcastFriends != null
				&& !_broadcastFriends.isEmpty() && !_broadcastFriends.get(_broadcastFriends.size() - 1).equals(_suggestions)) {
			_broadcastFriends.add(_broadcastFriends.size(), _suggestions);
			_friendsAdapter.notifyDataSetChanged();
		} else {
			if (getActivity() == null) return;
			_broadcastFriends = _broadcastFriends == null ? new ArrayList<BroadcastFriendResponse>() : _broadcastFriends;
			_broadcastFriends.add(_broadcastFriends.size(), _suggestions);
			_friendsAdapter = new BroadcastFriendsListAdapter(getActivity(), _broadcastFriends, this, _broadcast.getBroadcastId());
			_friendsAdapter.setIsMe(_broadcast == null || _broadcast.getBroadcastUser() == null
					|| _broadcast.getBroadcastUser().getUserId() == null
					|| AppManager.getInstance().getUserDetails().getUserId().intValue() != _broadcast.getBroadcastUser().getUserId().intValue() ? false : true);
			_friendsAdapter.setAd(_ad);
			_recommendationsListView.setAdapter(_friendsAdapter);
		}
	}

	@SuppressWarnings("unused")
	private void showHint() {
		// Never shown to the asker; otherwise shown only when AppManager reports the first visit
		// for this class name, hiding the recommend button, margins and action bar until
		// dismissHint undoes it.
		User user = _broadcast.getBroadcastUser();
		int myId = AppManager.getInstance().getUserDetails() == null ? 0 : AppManager.getInstance()
				.getUserDetails().getUserId();
		if (myId == user.getUserId()) return;
		if (AppManager.getInstance().isFirstTime(getClass().getSimpleName())) {
			_recommendButton.setVisibility(View.GONE);
			_hintImage.setVisibility(View.VISIBLE);
			if (getActionBar() != null) {
				removeContainerMargins();
				getActionBar().hide();
			}
		} else {
			_hintImage.setVisibility(View.GONE);
		}
	}

	private void removeBadItems() {
		// Removal goes through the iterator so the list can shrink during traversal without a
		// ConcurrentModificationException.
		Iterator<BroadcastFriendResponse> iterator = _broadcastFriends.iterator();
		while (iterator.hasNext()) {
			BroadcastFriendResponse bfr = iterator.next();
			if (bfr == null) iterator.remove();
		}
	}

	private void checkIfYouRecommended() {
		User broadcastUser = _broadcast.getBroadcastUser();
		int myId = AppManager.getInstance().getUserDetails().getUserId();
		// The button is hidden when the broadcast is explicitly closed for this user or the user
		// is the asker; otherwise it is revealed after one second, and only if the fragment is
		// still attached.
		if (Boolean.FALSE.equals(_broadcast.getBroadcastEnabledForUser()) || broadcastUser.getUserId() == myId) {
			_recommendationsListView.requestLayout();
			_recommendButton.setEnabled(false);
			_recommendButton.setVisibility(View.GONE);
		} else {
			_handler.postAtTime(new Runnable() {
				public void run() {
					if (getActivity() == null) return;
					_recommendButton.setVisibility(View.VISIBLE);
					_recommendButton.setEnabled(true);
				}
			}, this, SystemClock.uptimeMillis() + 1000L);
		}
	}

	private void setBroadcastMetaData() {
		if (_broadcast == null || getActivity() == null) return;
		// Header and footer are built once; later calls only refresh their contents.
		if (_header == null) {
			_header = LayoutInflater.from(getActivity()).inflate(R.layout.ask_response_header_item, null);
			// Starts fully transparent so the fade-in at the end of this method runs once, on the
			// first call.
			_header.setAlpha(0);
			_footer = new Button(getActivity());
			_footer.setBackgroundResource(R.drawable.recommend_button_shadowed);
			_footer.setOnClickListener(null);
			_footer.setVisibility(View.INVISIBLE);
			_mapContainer = (FrameLayout) _header.findViewById(R.id.map_contianer);
		}

		TextView dateTextView = (TextView) _header.findViewById(R.id.date_text);
		TextView repliesTextView = (TextView) _header.findViewById(R.id.replies_image);
		AsyncImageView askImage = (AsyncImageView) _header.findViewById(R.id.image);
		TextView commentTextView = (TextView) _header.findViewById(R.id.comment_text);
		TextView mainTextView = (TextView) _header.findViewById(R.id.title_text);
		TextView nameTextView = (TextView) _header.findViewById(R.id.name);

		// On API 21 and above, the header takes its shared-element transition name from the
		// "avatar" argument.
		if (Build.VERSION.SDK_INT >= 21) _header.setTransitionName(getArguments().getString("avatar"));

		repliesTextView.setTypeface(AppManager.getInstance().getTypeFaceLight());
		mainTextView.setTypeface(AppManager.getInstance().getTypeFaceLight());
		commentTextView.setTypeface(AppManager.getInstance().getTypeFaceLight());
		dateTextView.setTypeface(AppManager.getInstance().getTypeFaceLight());
		nameTextView.setTypeface(AppManager.getInstance().getTypeFaceBold());
		User user = _broadcast.getBroadcastUser();
		Long millis = _broadcast.getBroadcastCreatedAt();

		if (user != null) {
			// Anonymous web askers get a random built-in avatar and a non-clickable generic line
			// instead of a name.
			if ("AnonymousWeb".equals(user.getUserType())) {
				if (_anonymousAvatar == 0) _anonymousAvatar = UiUtils.getRandomUserAvatar();
				askImage.setImageResource(_anonymousAvatar);
				askImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				nameTextView.setOnClickListener(null);
				nameTextView.setText("Help this person find");
			} else {

				askImage.setUseOriginalSize(false);
				askImage.setRoundedCorner(true);
				askImage.setSampleSize(UiUtils.getPxValue(50));
				askImage.setRemoteURI(user.getUserPhoto().getSmallPhoto());
				askImage.setDefualImageRes(R.drawable.default_avatar);
				askImage.setIDrawableCache(DrawableCache.getInstance());
				askImage.setDrawInitials(user.getUserFirstName(), user.getUserLastName());
				askImage.loadImage();

				String uiName = user.getUserFirstName();

				// The last name is appended only when present and non-empty, so a first name alone
				// shows without a trailing space.
				if (user.getUserLastName() != null && !user.getUserLastName().isEmpty()) uiName += " " + user.getUserLastName();

				nameTextView.setText(UiUtils.paintAndBoldText(uiName, Color.BLACK));

				nameTextView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						UiUtils.openFriendFragment(user, (BaseActivity) getActivity(), AppManager
								.getInstance().getUserDetails().getUserId());
					}
				});
				if (user.isUserInfluencer()) {
					nameTextView.setCompoundDrawablePadding(UiUtils.getPxValue(4));
					nameTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.verified_user_indication, 0);
				} else {
					nameTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				}
			}
		}

		if (_broadcast.getBroadcastNote() != null && !_broadcast.getBroadcastNote().isEmpty()) {
			commentTextView.setVisibility(View.VISIBLE);
			commentTextView.setText(_broadcast.getBroadcastNote());
		} else {
			commentTextView.setVisibility(View.GONE);
		}

		mainTextView.setText(UiUtils.paintText(UiUtils.getCategoryNameFromBroadcast(_broadcast), Consts.FENROLIA_ORANGE_COLOR));

		String location = UiUtils.getShortLocationFromBroadcast(_broadcast);
		// The location's display name is preferred; the short location from UiUtils is used only
		// when there is no non-empty display name.
		if (_broadcast.getBroadcastLocation() != null && _broadcast.getBroadcastLocation().getDisplayName() != null && !_broadcast.getBroadcastLocation().getDisplayName().isEmpty()) {
			mainTextView.append(" in ");
			mainTextView.append(_broadcast.getBroadcastLocation().getDisplayName());
		} else if (location != null && !location.isEmpty()) {
			mainTextView.append(" in ");
			mainTextView.append(location);
		}

		// A null or zero creation time hides the date line.
		if (millis == null || millis == 0) {
			dateTextView.setVisibility(View.GONE);
		} else {
			String timeAgo = DateUtils.getStyledTimeFull(millis, false, false);
			dateTextView.setVisibility(View.VISIBLE);
			// A "now" result gets no " ago" suffix.
			if (timeAgo.equals("now")) {
				dateTextView.setText("Asked " + timeAgo);
			} else {
				dateTextView.setText("Asked " + timeAgo + " ago");
			}
		}

		if (_header != null && _recommendationsListView != null) {
			// Any existing header is removed before re-adding, so repeated calls never stack
			// copies of the same header; the footer is handled the same way.
			if (_recommendationsListView.getHeaderViewsCount() != 0) _recommendationsListView.removeHeaderView(_header);
			_recommendationsListView.addHeaderView(_header);
		}

		if (_recommendationsListView != null) {
			if (_recommendationsListView.getFooterViewsCount() != 0) _recommendationsListView.removeFooterView(_footer);
			_recommendationsListView.addFooterView(_footer);
		}

		// Later calls find alpha 1 and skip the animation.
		if (_header.getAlpha() == 0) {
			ObjectAnimator animator = ObjectAnimator.ofFloat(_header, View.ALPHA, 1);
			animator.setStartDelay(60);
			animator.start();
		}
	}

	/**
	 * Clears the map and adds one pin per reply whose chosen provider is set, skipping the
	 * suggestions row.
	 */
	private void initMarkers() {
		if (_googleMap == null) return;
		_googleMap.clear();
		// The click handler is set before the list check, so tapping the map opens the full map
		// screen even before replies have loaded.
		_googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
			@Override
			public void onMapClick(LatLng latLng) {
				openMapFragment();
			}
		});
		if (_broadcastFriends == null || getActivity() == null) return;
		// The pin bitmap is decoded once, copied as a mutable ARGB_8888 bitmap and reused for
		// every marker.
		BitmapDescriptor bdm = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.business_map_pin).copy(Bitmap.Config.ARGB_8888, true));
		for (BroadcastFriendResponse bfr : _broadcastFriends) {
			if (bfr != null && bfr.getSuggestedProviders() != null) continue;
			ServiceProvider sp = bfr.getServiceProviderChosen();
			if (sp == null) continue;
			LatLng latLng = new LatLng(sp.getServiceProviderLatitude(), sp.getServiceProviderLongitude());
			MarkerOptions marker = new MarkerOptions().position(latLng);
			marker.icon(bdm);
			_googleMap.addMarker(marker);
		}
	}

	private void doMap() {
		// Uses the map fragment held by AppManager, but a fragment can be added only once, so an
		// already attached one is replaced by a new instance.
		_mapFragment = AppManager.getInstance().getMapFragment();
		if (_mapFragment.isAdded()) _mapFragment = MapFragment.newInstance();
		FragmentManager fm = getFragmentManager();
		// Without a fragment manager, the map is not attached and no map is requested.
		if (fm == null) return;
		fm.beginTransaction().remove(_mapFragment).commitAllowingStateLoss();
		fm.beginTransaction().replace(R.id.map_contianer, _mapFragment).commitAllowingStateLoss();
		_mapFragment.getMapAsync(new OnMapReadyCallback() {
			@Override
			public void onMapReady(GoogleMap googleMap) {
				if (getActivity() == null) return;
				_googleMap = googleMap;
				// Buildings, indoor maps, traffic and all gestures are turned off, leaving a
				// static preview that only reacts to clicks.
				_googleMap.setBuildingsEnabled(false);
				_googleMap.setIndoorEnabled(false);
				_googleMap.setTrafficEnabled(false);
				_googleMap.getUiSettings().setRotateGesturesEnabled(false);
				_googleMap.getUiSettings().setScrollGesturesEnabled(false);
				_googleMap.getUiSettings().setZoomGesturesEnabled(false);
				_googleMap.setMyLocationEnabled(false);
				Location lastLocation = AppManager.getInstance().getLocationManager()
						.getLastKnownLocation();
				LatLng myLatLng = new LatLng(lastLocation.getLatitude(),
						lastLocation.getLongitude());
				// The camera first jumps to the device's last known location, then animates to the
				// broadcast's own point.
				_googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(myLatLng, 15.9f));
				MarkerOptions marker = new MarkerOptions().position(myLatLng);
				marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.black_map_pin));
				_googleMap.addMarker(marker);

				initMarkers();

				if (_broadcast == null) return;
				// A town-level location gets a wider zoom, shifted slightly south
				boolean sameName = _broadcast.getBroadcastLocation() != null && _broadcast.getBroadcastLocation().getDisplayName() != null ? _broadcast.getBroadcastLocation()
						.getDisplayName()
						.equals(_broadcast.getBroadcastLocation().getTown())
						: false;
				// Missing broadcast coordinates fall back to the last known location. A town-level
				// place shifts south by 0.014 degrees and uses zoom 12.8 instead of 14.4: latitude
				// 32.0800 becomes 32.0660.
				LatLng coordinates = new LatLng(_broadcast.getLatitude() == null ? AppManager.getInstance()
						.getLocationManager()
						.getLastKnownLocation()
						.getLatitude() : _broadcast.getLatitude() - (sameName ? 0.014 : 0f),
						_broadcast.getLongitude() == null ? AppManager.getInstance()
								.getLocationManager()
								.getLastKnownLocation()
								.getLongitude() : _broadcast.getLongitude());
				_googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(coordinates, sameName ? 12.8f : 14.4f));
			}
		});
	}

	@Override
	public void onNetError(int errorCode, Object errorData, int requestId) {
		dismissProgressDialog();

		switch (requestId) {
			case 1074:
			case 1035: {
				// On failure the header is still drawn from the broadcast passed in the arguments.
				setBroadcastMetaData();
				if (requestId == 1035) {
					// A failed details request still goes on to request clustered responses and
					// suggestions, as the success path does.
					AppManager.getInstance().getLiveLogic()
							.getLiveBroadcastClusteredResponses(_handler, _broadcast.getBroadcastId());
					boolean fromAsk = getArguments() != null ? getArguments().getBoolean("fromAsk") : false;
					_handler.postAtTime(new Runnable() {
						public void run() {
							AppManager.getInstance().getLiveLogic().getAskSuggestions(_handler, _broadcast.getBroadcastId());
						}
					}, this, SystemClock.uptimeMillis() + (fromAsk ? 5000 : 0));
				}
			} break;
			default: {
				// For any other failed request the list is only redrawn.
				if (_friendsAdapter != null) _friendsAdapter.notifyDataSetChanged();
			} break;
		}
	}

	protected void setEmptyView() {
		// Does nothing while the fragment is not visible or its views are missing.
		if (!isVisible() || _fragmentView == null || _recommendationsListView == null) return;
		TextView emptyViewText = (TextView) _fragmentView.findViewById(R.id.empty_view);
		emptyViewText.setTypeface(AppManager.getInstance().getTypeFaceLight());

		if (_broadcast == null || _broadcast.getBroadcastUser() == null) {
			emptyViewText.setText("There aren't any responses yet. We'll let your know as they arrive.");
			emptyViewText.append("\nYou can also search for businesses in the meantime.");
		} else {
			User broadcastUser = _broadcast.getBroadcastUser();
			int myId = AppManager.getInstance().getUserDetails() == null ? 0 : AppManager.getInstance()
					.getUserDetails().getUserId();
			// A viewer who is not the asker is invited to recommend; the asker, or anyone when the
			// asker is unknown, sees the waiting text. A missing user counts as id 0.
			if (myId != broadcastUser.getUserId()) {
				emptyViewText.setText("You're the first one here!" + "\n" + "Recommend your favorite business.");
			} else {
				emptyViewText.setText("There aren't any responses yet. We'll let your know as they arrive.");
				emptyViewText.append("\nYou can also search for businesses in the meantime.");
			}
		}

		// With no adapter or no entries, an empty adapter is installed and the text is shown.
		if (_friendsAdapter == null || _broadcastFriends == null || _broadcastFriends.isEmpty()) {
			emptyViewText.setVisibility(View.VISIBLE);
			_friendsAdapter = new BroadcastFriendsListAdapter(getActivity(),
					new ArrayList<BroadcastFriendResponse>(), this, _broadcast.getBroadcastId());
			_friendsAdapter.setIsMe(_broadcast != null
					&& _broadcast.getBroadcastUser() != null
					&& _broadcast.getBroadcastUser().getUserId() != null
					&& AppManager.getInstance().getUserDetails().getUserId().intValue() == _broadcast.getBroadcastUser().getUserId().intValue());
			_friendsAdapter.setAd(_ad);
			_recommendationsListView.setAdapter(_friendsAdapter);
		}
	}

	/**
	 * The count view is disabled until this press is fully handled, and every path below,
	 * including both network callbacks, enables it again.
	 */
	public void upvoteBttonPressed(final int serviceProviderId, final TextView upvoteCount, final String thumbsType, boolean isThank) {
		upvoteCount.setEnabled(false);
		User broadcastUser = _broadcast.getBroadcastUser();
		int myId = AppManager.getInstance().getUserDetails().getUserId();

		BroadcastFriendResponse selectedRecommendation = null;
		// Finds the first reply whose chosen provider id matches.
		for (BroadcastFriendResponse bfr2 : _broadcastFriends) {
			if (bfr2.getServiceProviderIdChosen() == serviceProviderId) {
				selectedRecommendation = bfr2;
				break;
			}
		}
		// Pressing the opposite thumb to one already given is refused; the user must remove the
		// existing thumb first.
		if ((selectedRecommendation.getUserThumbsDown() != null && selectedRecommendation.getUserThumbsDown() && "up".equals(thumbsType)) || (selectedRecommendation.getUserThumbsUp() != null && selectedRecommendation.getUserThumbsUp() && "down".equals(thumbsType))) {
			upvoteCount.setEnabled(true);
			Toast.makeText(getActivity(), String.format("You already gave thumbs %s for this recommendation. You can remove it and try again.", "up".equals(thumbsType) ? "down" : "up"), Toast.LENGTH_LONG).show();
		} else if ((selectedRecommendation.getUserThumbsDown() != null && selectedRecommendation.getUserThumbsDown() && "down".equals(thumbsType)) || (selectedRecommendation.getUserThumbsUp() != null && selectedRecommendation.getUserThumbsUp() && "up".equals(thumbsType))) {
			// Same thumb pressed again: remove it
			final BroadcastFriendResponse finalSelectedRecommendation = selectedRecommendation;
			// Network callbacks switch to the UI thread before touching views, and do nothing once
			// the fragment is detached.
			AppManager.getInstance().getLiveLogic().thumbsRecommendation(new UiCallback() {
				@Override
				public void onNetDataDone(Object data, int requestCode) {
					if (getActivity() == null) return;
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if ("up".equals(thumbsType)) {
								// A thumbs up of 4 by this user becomes 3 and the user leaves the
								// thumbs-up list; a thumbs down only lowers its count.
								finalSelectedRecommendation.setThumbsUpCount(finalSelectedRecommendation.getThumbsUpCount() - 1);
								finalSelectedRecommendation.getThumbsUp().remove(AppManager.getInstance().getUserDetails());
								finalSelectedRecommendation.setUserThumbsUp(false);
								upvoteCount.setText(finalSelectedRecommendation.getThumbsUpCount() + "");
							} else {
								finalSelectedRecommendation.setThumbsDownCount(finalSelectedRecommendation.getThumbsDownCount() - 1);
								finalSelectedRecommendation.setUserThumbsDown(false);
								upvoteCount.setText(finalSelectedRecommendation.getThumbsDownCount() + "");
							}
							upvoteCount.setSelected(false);
							// The outer listener hears of the removal with action "delete".
							if (_recomendationSentListener != null) _recomendationSentListener.onRecommendationUpvoted(_broadcast.getBroadcastId(), serviceProviderId, thumbsType, "delete");
							upvoteCount.setEnabled(true);
						}
					});
				}

				@Override
				public void onNetError(int errorCode, Object errorData, int requestCode) {
					if (getActivity() == null) return;
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							upvoteCount.setEnabled(true);
						}
					});
				}
			}, _broadcast.getBroadcastId(), serviceProviderId, myId, thumbsType, "delete");
		} else if (broadcastUser != null && broadcastUser.getUserId() != null && myId == broadcastUser.getUserId() && !selectedRecommendation.isThanked()) {
			upvoteCount.setEnabled(true);
			UiUtils.showStyledSnackBar("You cannot recommend your own Ask..", _fragmentView);
		} else if (myId == selectedRecommendation.getUserFriendBroadcastsUser().getUserId()) {
			upvoteCount.setEnabled(true);
			UiUtils.showStyledSnackBar("You cannot give thumbs to your own recommendation..", _fragmentView);
		} else {
			AppManager.getInstance().getAnalyticsLogic().sendEvent("up".equals(thumbsType) ? AnalyticsLogic.AnalyticsEvent.APPSFLYER_EVENT_ASK_THUMBED_UP : AnalyticsLogic.AnalyticsEvent.APPSFLYER_EVENT_ASK_THUMBED_DOWN, null);
			final BroadcastFriendResponse finalSelectedRecommendation = selectedRecommendation;
			AppManager.getInstance().getLiveLogic().thumbsRecommendation(new UiCallback() {
				@Override
				public void onNetDataDone(Object data, int requestCode) {
					if (getActivity() == null) return;
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							upvoteCount.setEnabled(true);
							if ("up".equals(thumbsType)) {
								// On success the count goes up by one, the view is pulsed and
								// selected, and the outer listener hears "create".
								finalSelectedRecommendation.setThumbsUpCount(finalSelectedRecommendation.getThumbsUpCount() + 1);
								finalSelectedRecommendation.getThumbsUp().add(AppManager.getInstance().getUserDetails());
								finalSelectedRecommendation.setUserThumbsUp(true);
								upvoteCount.setText(finalSelectedRecommendation.getThumbsUpCount() + "");
							} else {
								finalSelectedRecommendation.setThumbsDownCount(finalSelectedRecommendation.getThumbsDownCount() + 1);
								finalSelectedRecommendation.setUserThumbsDown(true);
								upvoteCount.setText(finalSelectedRecommendation.getThumbsDownCount() + "");
							}
							UiUtils.pulseView(upvoteCount);
							upvoteCount.setSelected(true);
							if (_recomendationSentListener != null) _recomendationSentListener.onRecommendationUpvoted(_broadcast.getBroadcastId(), serviceProviderId, thumbsType, "create");
						}
					});
				}

				@Override
				public void onNetError(int errorCode, Object errorData, int requestCode) {
					if (getActivity() == null) return;
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							upvoteCount.setEnabled(true);
							// When the press came from a thank, a failed request still leaves the
							// view selected and pulsed.
							if (isThank) {
								UiUtils.pulseView(upvoteCount);
								upvoteCount.setSelected(true);
							} else {
								UiUtils.showStyledSnackBar("You already gave thumbs for this Ask.", _fragmentView);
							}
						}
					});
				}
			}, _broadcast.getBroadcastId(), serviceProviderId, myId, thumbsType, "create");
		}
	}

	@SuppressWarnings("unused")
	private void animateUpvoteButton(final TextView upvoteCount, ImageView ripple) {
		upvoteCount.setBackgroundResource(R.drawable.upvote_animation);
		final ClipDrawable clipDrawable = (ClipDrawable) upvoteCount.getBackground();
		clipDrawable.setLevel(0);
		ripple.setBackgroundResource(R.drawable.upvote_animation_ripple);
		final AnimationDrawable rippleAnimation = (AnimationDrawable) ripple.getBackground();
		rippleAnimation.start();

		new Thread(new Runnable() {
			int	animationLevel	= 0;

			@Override
			public void run() {
				while (animationLevel < 10000) {
					animationLevel += 800;
					_handler.post(new Runnable() {
						@Override
						public void run() {
							if (getActivity() == null) return;
							clipDrawable.setLevel(animationLevel);
						}
					});
					try {
						Thread.sleep(16);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				_handler.post(new Runnable() {
					@Override
					public void run() {
						if (getActivity() == null || _friendsAdapter == null) return;
						upvoteCount.setSelected(false);
						_friendsAdapter.notifyDataSetChanged();
					}
				});
			}
		}).start();
	}

	public void openFriendsFragment(BroadcastFriendResponse brr) {
		Bundle extra = new Bundle();
		// The broadcast id is stamped on the response before it is passed on under the
		// EXTRA_BROADCAST key.
		brr.setBroadcastId(_broadcast.getBroadcastId());
		extra.putSerializable("EXTRA_BROADCAST", brr);
		getBaseActivity().replaceFragmentContent(BroadcastFriendsFragment.class, extra);
	}

	@Override
	public void handleContainerMargins() {
		addContainerMargins();
	}

	public void openCommentsScreen(ServiceProvider sp, boolean hideKeyboard) {
		// Unlike openLiveRecommendFragment, this checks the broadcast's general enabled flag; only
		// an explicit false blocks.
		if (_broadcast != null && _broadcast.getBroadcastEnabled() != null && !_broadcast.getBroadcastEnabled()) {
			Toast.makeText(getActivity(), "This Ask has expired or it has been answered by the required number of users.", Toast.LENGTH_LONG).show();
			return;
		}
		final Bundle extra = new Bundle();
		BroadcastNotification notification = new BroadcastNotification();
		// Reuses the wrapper when it exists so its broadcast id and list are kept; only the chosen
		// provider is replaced.
		_broadcastAnsweredSuggested = _broadcastAnsweredSuggested == null ? new BroadcastFriendResponse() : _broadcastAnsweredSuggested;
		_broadcastAnsweredSuggested.setServiceProviderSuggested(sp);
		notification.setUserFriendBroadcasts(_broadcastAnsweredSuggested);
		notification.setBroadcast(_broadcast);
		notification.setBroadcastId(_broadcast.getBroadcastId());
		notification.setUserId(AppManager.getInstance().getUserDetails().getUserId());
		notification.setNotificationUser(_broadcast.getBroadcastUser());
		extra.putSerializable("EXTRA_NOTIFICATION", notification);
		// The keyboard is shown unless the caller asks to hide it.
		extra.putBoolean("EXTRA_SHOW_KEYBOARD", !hideKeyboard);
		ReceivedBroadcastDetailsFragment rbdf = new ReceivedBroadcastDetailsFragment();
		rbdf.setIOnRecommendationSentListener(this);
		getBaseActivity().replaceFragmentContent(rbdf, true,
				R.anim.anim_alpha2, R.anim.anim_alpha, R.anim.anim_alpha2,
				R.anim.anim_alpha, extra, null, null);
	}

	/**
	 * An outer listener that receives the recommendation-sent and upvote events handled here.
	 */
	public void setIOnRecommendationSentListener(ReceivedBroadcastDetailsFragment.IOnRecommendationSent listener) {
		_recomendationSentListener = listener;
	}

	@Override
	public void onRecommendationSent(BroadcastFriendResponse recommendation) {
		// With a loaded list, the new recommendation goes to the top and is forwarded to the outer
		// listener.
		if (recommendation != null && _friendsAdapter != null && _broadcastFriends != null) {
			_broadcastFriends.add(0, recommendation);
			_friendsAdapter.notifyDataSetChanged();
			if (_recomendationSentListener != null) _recomendationSentListener.onRecommendationSent(recommendation);
		} else if (_friendsAdapter == null || (_broadcastFriends == null && recommendation != null)) {
			_broadcastFriends = new ArrayList<BroadcastFriendResponse>();
			_broadcastFriends.add(recommendation);
			_friendsAdapter = new BroadcastFriendsListAdapter(getActivity(), _broadcastFriends, this, _broadcast.getBroadcastId());
			_friendsAdapter.setIsMe(_broadcast != null
					&& _broadcast.getBroadcastUser() != null
					&& _broadcast.getBroadcastUser().getUserId() != null
					&& AppManager.getInstance().getUserDetails().getUserId().intValue() == _broadcast.getBroadcastUser().getUserId()
					.intValue());
			_recommendationsListView.setAdapter(_friendsAdapter);
			_fragmentView.findViewById(R.id.empty_view).setVisibility(View.GONE);
			if (_broadcastAnsweredSuggested == null) {
				_broadcastAnsweredSuggested = new BroadcastFriendResponse();
				_broadcastAnsweredSuggested.setBroadcastId(_broadcast.getBroadcastId());
				_broadcastAnsweredSuggested.setUserFriendBroadcastses(_broadcastFriends);
			}
			if (_recomendationSentListener != null) _recomendationSentListener.onRecommendationSent(recommendation);
			_reachedEnd = true;
		}
		// Details are always re-requested; request 1035 then refreshes the header state but leaves
		// the list alone because it is now non-null.
		AppManager.getInstance().getLiveLogic().getOutgoingBroadcastDetails(_handler, _broadcast.getBroadcastId());
	}

	public void onThankButtonPressed(Integer uId, ServiceProvider serviceProvider, int userFriendBroadcastsId) {
		// Needs _broadcastFriends to be non-null once these checks pass.
		if (serviceProvider == null || getActivity() == null || _broadcast == null) return;
		AppManager.getInstance().getAnalyticsLogic().sendEvent(AnalyticsLogic.AnalyticsEvent.APPSFLYER_EVENT_RECOMMENDATION_THANKED, null);
		AppManager.getInstance()
				.getLiveLogic()
				.thankResponse(_handler, _broadcast.getBroadcastId(), serviceProvider.getServiceProviderId(), uId, userFriendBroadcastsId);
		// Only the first reply with the matching provider id is marked thanked locally; the list
		// is not redrawn here.
		for (BroadcastFriendResponse bfr : _broadcastFriends) {
			if (bfr.getServiceProviderIdChosen() == serviceProvider.getServiceProviderId().intValue()) {
				bfr.setThanked(true);
				break;
			}
		}
	}

	@SuppressWarnings("unused")
	private ArrayList<BroadcastNotification> createThankMap(ArrayList<BroadcastFriendResponse> broadcastFriendses) {
		ArrayList<BroadcastNotification> map = new ArrayList<BroadcastNotification>();
		for (BroadcastFriendResponse bfr : broadcastFriendses) {
			if (bfr == null || bfr.getSuggestedProviders() != null) continue;
			BroadcastNotification bn = new BroadcastNotification();
			bn.setServiceProviderId(bfr.getServiceProviderIdChosen());
			bn.setBroadcastId(_broadcast.getBroadcastId());
			for (User u : bfr.getUserFriendBroadcastsUsers()) {
				if (!u.isOriginalRecommender()) continue;
				if (u.getUserFriendBroadcasts() == null) continue;
				bn.setUserId(u.getUserId() == null ? 0 : u.getUserId());
				bn.setUserFriendBroadcastsId(u.getUserFriendBroadcasts().getUserFriendBroadcastsId());
			}
			map.add(bn);
		}
		return map;
	}

	@Override
	public void onCommentAdded(BroadcastFriendResponse comment) {
		// Adds the comment to the first reply with the same chosen provider id, starting a comment
		// list when it has none; the list is redrawn even when no reply matched.
		if (comment == null || _friendsAdapter == null || _broadcastFriends == null) return;
		for (BroadcastFriendResponse bfr : _broadcastFriends) {
			if (bfr.getServiceProviderChosen() != null && bfr.getServiceProviderChosen().getServiceProviderId().intValue() == comment.getServiceProviderChosen()
					.getServiceProviderId()
					.intValue()) {
				if (bfr.getUserFriendBroadcastsUserFriendBroadcastses() != null) bfr.getUserFriendBroadcastsUserFriendBroadcastses().add(comment);
				else {
					ArrayList<BroadcastFriendResponse> bfrs = new ArrayList<BroadcastFriendResponse>();
					bfrs.add(comment);
					bfr.setUserFriendBroadcastsUserFriendBroadcastses(bfrs);
				}
				break;
			}
		}
		_friendsAdapter.notifyDataSetChanged();
	}

	@Override
	public void onRecommendationUpvoted(int broadcastId, int senderId, String vote, String action) {}

	/**
	 * Passes the whole provider object under EXTRA_BUSINESS, whereas list taps pass only its id
	 * under EXTRA_BUSINESS_ID.
	 */
	public void openProvider(ServiceProvider sp) {
		if (sp == null) return;
		Bundle args = new Bundle();
		args.putSerializable("EXTRA_BUSINESS", sp);
		getBaseActivity().replaceFragmentContent(ServiceProviderProfileFragment.class, true,
				R.anim.anim_alpha2, R.anim.anim_alpha, R.anim.anim_alpha2, R.anim.anim_alpha,
				args);
	}

	public void addToList() {
		// Shows only a snackbar message; no list is changed.
		UiUtils.showStyledSnackBar("Coming soon. Stay tuned!", _fragmentView);
	}
}
