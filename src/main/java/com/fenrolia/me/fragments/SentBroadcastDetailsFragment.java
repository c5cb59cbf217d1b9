/*
 * Shows one sent broadcast's details and a paged list of the friends it went to. When the view is
 * first built, initViews reads the broadcast id from the arguments and requests both the broadcast
 * details and the first 20 friends. Every result comes back through onNetDataDone, keyed by
 * request id: 1035 for the details, 1037 for a friends page and 1071 for ending the broadcast.
 * Scrolling to the last row requests the next page, starting at the number of friends already
 * held, until a short page marks the end. The scroll listener and the response handler share
 * _loadingMore and _reachedEnd, which keep page requests one at a time and stop them at the end.
 */
package com.fenrolia.me.fragments;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenrolia.me.R;
import com.fenrolia.me.activities.MainActivity;
import com.fenrolia.me.communication.network.items.BroadcastFriendResponse;
import com.fenrolia.me.communication.network.items.server.Broadcast;
import com.fenrolia.me.logic.AppManager;
import com.fenrolia.me.logic.Consts;
import com.fenrolia.me.ui.UiUtils;
import com.fenrolia.me.ui.adapters.BroadcastFriendsListAdapter;

import java.util.ArrayList;
import java.util.Collection;

/**
 * 
 * This fragment shows the details of a sent broadcast and the friends it was
 * sent to
 * 
 */

public class SentBroadcastDetailsFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Inflated once and then reused on later onCreateView calls, so the list and the fetched data
	 * survive a return to this fragment.
	 */
	private View _fragmentView;

	private ListView _friendsListView;
	private TextView _title;
	private TextView _summaryText;
	private TextView _comment;


	private BroadcastFriendsListAdapter _friendsAdapter;
	/**
	 * Holds every friend page received so far, in arrival order. It stays null until the first
	 * page arrives, and its size is the offset for the next page request.
	 */
	private ArrayList<BroadcastFriendResponse> _broadcastFriends;

	private Broadcast _broadcast;
	/**
	 * Set from the "EXTRA_BROADCAST" argument in getBroadcastData and stays 0 until then.
	 */
	private int _broadcastId = 0;
	/**
	 * True from a page request until its response or error arrives, so repeated onScroll calls
	 * while waiting send no duplicate request.
	 */
	protected boolean _loadingMore;
	/**
	 * Set once a page comes back with fewer than 20 items and never cleared, so no further pages
	 * are requested.
	 */
	protected boolean _reachedEnd;
	private ProgressBar _progressBar;
	private ImageView _catImage;
	/**
	 * Whether the server reports the broadcast as enabled; a null flag counts as false.
	 */
	private boolean _enabled;
	/**
	 * Set after the end request succeeds, so a second finish tap shows the already-finished
	 * message instead of sending again.
	 */
	private boolean _finished;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// A kept view must be detached from its old parent before it is returned, because a view
		// that already has a parent cannot be added to another one.
		if (_fragmentView == null) {
			_fragmentView = inflater.inflate(R.layout.sent_broadcasts_layout, container, false);
			initViews(_fragmentView);
			initListeners();
		} else {
			if (_fragmentView.getParent() != null) {
				((ViewGroup) _fragmentView.getParent()).removeView(_fragmentView);
			}
		}
		return _fragmentView;
	}

	
	@Override
	public void initViews(View v) {
		// Dismissed by the first response or error to arrive, in onNetDataDone or onNetError.
		showProgressDialog();

		_friendsListView = (ListView) v.findViewById(R.id.inbox_list);
		_progressBar = (ProgressBar) v.findViewById(R.id.loadmore_progressbar);
		_title = (TextView) v.findViewById(R.id.title);
		_summaryText = (TextView) v.findViewById(R.id.summary);
		_comment = (TextView) v.findViewById(R.id.comment);
		_catImage = (ImageView) v.findViewById(R.id.category_image);

		
		_title.setTypeface(AppManager.getInstance().getTypeFaceBold());
		_summaryText.setTypeface(AppManager.getInstance().getTypeFaceLight());
		_comment.setTypeface(AppManager.getInstance().getTypeFaceBold());
	
		// Must run before the friends request, because it sets _broadcastId; otherwise the request
		// would go out with id 0.
		getBroadcastData();

		// First page: offset 0, 20 items. This page size must match the size check in
		// onNetDataDone that detects the last page.
		AppManager.getInstance().getLiveLogic().getBroadcastFriends(_handler, _broadcastId, 0, 20);
	}


	@Override
	public void onResume() {
		super.onResume();

		setActionBar(getString(R.string.sent_broadcast), 1, -1);
		((MainActivity) getActivity()).setNotificationBarColor(Color.DKGRAY);
		getActionBar().setBackgroundDrawable(new ColorDrawable(Consts.FENROLIA_ORANGE_COLOR));
	}

	@Override
	public void onDestroy() {
		// Drops any queued callbacks and messages on the shared handler whose token is this
		// fragment.
		_handler.removeCallbacksAndMessages(this);
		super.onDestroy();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
		menu.clear();
		menuInflater.inflate(R.menu.sent_broadcast_menu, menu);
	}

	@Override
	public void initListeners() {
		_friendsListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (totalItemCount == 0) {
					return;
				}

				// Fires when the last row is on screen. For example, with the first visible row at
				// 15, 5 rows visible and 20 in total, 15 + 5 == 20, so the page at offset 20 is
				// requested.
				if (totalItemCount != 0 && !_loadingMore && ((firstVisibleItem + visibleItemCount) == totalItemCount) && !_reachedEnd) {
					loadMorePostResults(totalItemCount);
				}
			}
		});

		_friendsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only a row whose friend chose a service provider opens that provider's profile;
				// taps on other rows do nothing.
				if ((_broadcastFriends != null) && (_broadcastFriends.get(position) != null) && (_broadcastFriends.get(position).getServiceProviderChosen() != null)) {
					Bundle args = new Bundle();
					args.putInt("EXTRA_BUSINESS_ID", _broadcastFriends.get(position).getServiceProviderChosen().getServiceProviderId());
					getBaseActivity().replaceFragmentContent(ServiceProviderProfileFragment.class, true, R.anim.anim_alpha2, R.anim.anim_alpha, R.anim.anim_alpha2, R.anim.anim_alpha,
							args);
				}
			}
		});
	}

	protected void loadMorePostResults(int totalItemCount) {

		// Nothing to page from until a first page has arrived, and nothing more to fetch once the
		// end is reached.
		if (_broadcastFriends == null || _broadcastFriends.isEmpty() || _reachedEnd) {
			return;
		}

		_loadingMore = true;
		_progressBar.setVisibility(View.VISIBLE);
		getMoreFriends();
	}

	private void getMoreFriends() {
		// The offset is the count already held. For example, after two full pages the size is 40,
		// so the request starts at 40.
		AppManager.getInstance().getLiveLogic().getBroadcastFriends(_handler, _broadcastId, _broadcastFriends.size(), 20);
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onNetDataDone(Object data, int requestId) {
		// Any response clears the paging flag and hides the spinner, whichever request it answers.
		_loadingMore = false;
		_progressBar.setVisibility(View.GONE);
		dismissProgressDialog();

		switch (requestId) {
		case 1035:
			if (data != null) {
				_broadcast = (Broadcast) data;		
				_enabled = _broadcast != null && _broadcast.getBroadcastEnabled() != null && _broadcast.getBroadcastEnabled();

				refreshOptionsMenu();
				setBroadcastMetaData();
			}
			break;

		case 1037:
			if (data != null) {
				if (_broadcastFriends == null) {
					_broadcastFriends = (ArrayList<BroadcastFriendResponse>) data;
				} else {
					_broadcastFriends.addAll((ArrayList<BroadcastFriendResponse>) data);
				}
				// The adapter is rebuilt over the whole merged list, so the first visible position
				// is saved here and restored afterward to keep the user's place.
				int firstVisible = _friendsListView.getFirstVisiblePosition();
				_friendsAdapter = new BroadcastFriendsListAdapter(getActivity(), _broadcastFriends, null, 0);
				_friendsListView.setAdapter(_friendsAdapter);
				_friendsListView.setSelection(firstVisible);

				Collection<BroadcastFriendResponse> collection = (Collection<BroadcastFriendResponse>) data;
				// A page shorter than 20 means the server has no more. For example, a page of 13
				// sets _reachedEnd.
				if (collection.isEmpty() || collection.size() < 20) {
					_reachedEnd = true;
				}
			}

			// Runs even when data is null, so the empty view is still attached.
			setEmptyView();
			break;

		case 1071:
			// Blocks any further end request and refreshes the menu.
			_finished = true;
			refreshOptionsMenu();
			dismissProgressDialog();
			UiUtils.showStyledSnackBar("Successfully ended currect Ask", _fragmentView);
			break;
		}
	}

	/**
	 * Refresh the options menu
	 */
	private void refreshOptionsMenu() {
		if (getActivity() != null) {
			getActivity().invalidateOptionsMenu();
		}
	}

	/**
	 * Set the empty view for the friends list
	 */
	protected void setEmptyView() {
		// Skipped while the fragment is not visible or before its views exist.
		if (!isVisible() || _fragmentView == null || _friendsListView == null) {
			return;
		}

		TextView emptyView = (TextView) _fragmentView.findViewById(R.id.empty_view);
		_friendsListView.setEmptyView(emptyView);
	}

	
	/**
	 * get the broadcast data
	 */
	private void getBroadcastData() {
		
		Bundle args = getArguments();
		// Bundle.getInt returns 0 when the key is missing.
		_broadcastId = args.getInt("EXTRA_BROADCAST");

		AppManager.getInstance().getLiveLogic().getOutgoingBroadcastDetails(_handler, _broadcastId);
	}
	
	/**
	 * set the broadcast meta data
	 */
	private void setBroadcastMetaData() {
		
		if(_broadcast == null) {
			return;
		}
		
		if (_broadcast.getBroadcastCategoryHeading() != null && _broadcast.getBroadcastCategoryHeading().getCategoryFirstLevel() != null) {
			_catImage.setImageResource(UiUtils.getCategoryImageByName(_broadcast.getBroadcastCategoryHeading().getCategoryFirstLevel().getCategoryFirstLevelName()));
		}
		
		String catDetails = UiUtils.getCategoryNameFromBroadcast(_broadcast);
		// Builds " near " + neighbourhood (or suburb when neighbourhood is null) + ", " + city, or
		// an empty string when there is no location. For example, with a null neighbourhood,
		// suburb "Eastside" and city "Springfield", this gives " near Eastside, Springfield".
		String catLocation = (_broadcast.getBroadcastLocation() != null ? " near " + (_broadcast.getBroadcastLocation().getNeighbourhood() == null ? _broadcast.getBroadcastLocation().getSuburb() : _broadcast.getBroadcastLocation().getNeighbourhood())  + ", " + _broadcast.getBroadcastLocation().getCity(): "");
		String p = catDetails + " " + catLocation;
		_title.setText(p);
		// The sent count is the size of the user list, or 0 when that list is null.
		String sentTo = (_broadcast.getBroadcastUsers() == null ? 0 : _broadcast.getBroadcastUsers().size()) +"";
		String respondedTo = _broadcast.getBroadcastUsersAnswered()  +"";
		Spannable sentToSpannable = UiUtils.paintText(sentTo, Consts.FENROLIA_ORANGE_COLOR);
		Spannable respondedToSpannable = UiUtils.paintText(respondedTo, Consts.FENROLIA_ORANGE_COLOR);
		_summaryText.setText("Sent to ");
		_summaryText.append(sentToSpannable);
		_summaryText.append(" people, ");
		_summaryText.append(respondedToSpannable);
		_summaryText.append(" replies");
		_summaryText.setVisibility(View.GONE);
		// A non-empty note is shown wrapped in double quotes; a null or empty note hides the
		// comment view.
		if ((_broadcast.getBroadcastNote() != null) && (!_broadcast.getBroadcastNote().isEmpty())) {
			_comment.setText("\"" + _broadcast.getBroadcastNote() + "\"");
		} else {
			_comment.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onNetError(int errorCode, Object msgObj, int requestId) {
		// An error also clears the paging flag, so the next scroll to the bottom retries the same
		// offset.
		_loadingMore = false;
		_progressBar.setVisibility(View.GONE);
		dismissProgressDialog();

	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				getBaseActivity().onBackPressed();
				return true;
			case R.id.action_finish: {
				// The disable request is sent only while the broadcast is enabled and not yet
				// finished; its success returns as request 1071.
				if(_enabled && !_finished) {
					showProgressDialog();
					AppManager.getInstance().getBusinessLogic().disableBroadcastRequest(_handler, _broadcastId);
				} else {
					UiUtils.showStyledSnackBar("Ask has already been finished", _fragmentView);
				}
				
				return true;
			}
			
			default:
				return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	public void handleContainerMargins() {
		addContainerMargins();
	}

}
