/*
 * Shows the user's cash balance, a paged feed of recent cash-related activity and a withdraw
 * action. The inflated view is cached in _fragmentView and reused across view re-creation, and
 * getData resets paging state before asking for the rank and the first page of 20 events. Every
 * reply arrives in onNetDataDone or onNetError keyed by a request or status code, and scrolling to
 * the list's end asks for the next page through loadMoreEvents. Withdrawal shows a progress dialog
 * and sends the request. One reply code opens PayPalFragment instead, whose paypalDone callback
 * retries the withdrawal.
 */
package com.fenrolia.me.fragments;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenrolia.me.R;
import com.fenrolia.me.communication.network.items.FenroliaGamificationRank;
import com.fenrolia.me.communication.network.items.enums.ActivityEventAction;
import com.fenrolia.me.communication.network.items.server.ActivityEvent;
import com.fenrolia.me.logic.AnalyticsLogic;
import com.fenrolia.me.logic.AppManager;
import com.fenrolia.me.logic.Consts;
import com.fenrolia.me.ui.DialogUtils;
import com.fenrolia.me.ui.adapters.ActivityListAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class CashFragment extends BaseFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener,
		PayPalFragment.IPayPalSuccessful {

	/**
	 * Inflated once and kept across onCreateView calls, so views and list state survive
	 * re-creation.
	 */
	private View _fragmentView;

	private ListView _inboxListView;

	private ActivityListAdapter _activityAdapter;

	/**
	 * Backing list shared with _activityAdapter; null means no page has arrived since the last
	 * reset, so the next activity reply builds a new adapter.
	 */
	private ArrayList<ActivityEvent> _activityList;

	private TextView _cashTitle,
			_cashAmount,
			_cashoutButton;

	private ProgressBar _progressBar;

	private SwipeRefreshLayout _swipeLayout;

	/**
	 * Blocks further page requests from onScroll until a reply or error clears it.
	 */
	protected boolean _loadingMore;
	protected boolean _reachedEnd;
	/**
	 * Count of server items dropped by cleanList, added to the list size so the next page offset
	 * still matches the server's position.
	 */
	private int _removedItemsCount;
	private Button _footer;
	private FenroliaGamificationRank _rank;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		if (_fragmentView == null) {
			_fragmentView = inflater.inflate(R.layout.cash_fragment_layout, container, false);
			initViews(_fragmentView);
			initListeners();
		} else {
			// A view can have only one parent, so the cached view is detached from its old
			// container before being returned again.
			if (_fragmentView.getParent() != null) {
				((ViewGroup) _fragmentView.getParent()).removeView(_fragmentView);
			}
		}
		return _fragmentView;
	}

	@Override
	public void onResume() {
		super.onResume();
		setActionBar(getString(R.string.fenrolia_cash), 1, Color.BLACK);
	}

	@Override
	public void onDestroy() {
		// Removes only handler work posted with this fragment as its token, so no reply is handled
		// after destruction.
		_handler.removeCallbacksAndMessages(this);
		super.onDestroy();
	}

	@Override
	public void initViews(View view) {
		AppManager.getInstance().getAnalyticsLogic()
				.sendEvent(AnalyticsLogic.AnalyticsEvent.APPSFLYER_EVENT_CASH_SCREEN, null);

		_inboxListView = (ListView) view.findViewById(R.id.inbox_list);

		_cashTitle = (TextView) view.findViewById(R.id.title);
		_cashAmount = (TextView) view.findViewById(R.id.cash_amount);
		_cashoutButton = (TextView) view.findViewById(R.id.cashout_button);

		_progressBar = (ProgressBar) view.findViewById(R.id.loadmore_progressbar);

		_swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
		_swipeLayout.setColorSchemeColors(Consts.FENROLIA_ORANGE_COLOR);
		_swipeLayout.setOnRefreshListener(this);

		_cashoutButton.setTypeface(AppManager.getInstance().getTypeFaceBold());
		_cashAmount.setTypeface(AppManager.getInstance().getTypeFaceLight());
		_cashTitle.setTypeface(AppManager.getInstance().getTypeFaceLight());

		getData(true);
	}

	/**
	 * Resets paging and drops the current list so the next activity reply starts a fresh adapter;
	 * used both on first load and on pull-to-refresh.
	 */
	private void getData(boolean showProgress) {
		_loadingMore = false;
		_removedItemsCount = 0;
		_reachedEnd = false;
		if (_activityList != null) {
			_activityList = null;
		}
		_removedItemsCount = 0;
		// An invisible button is kept as a list footer, acting as blank space after the last row.
		if (_footer == null) {
			_footer = new Button(getActivity());
			_footer.setBackgroundResource(R.drawable.recommend_button_shadowed);
			_footer.setOnClickListener(null);
			_footer.setVisibility(View.INVISIBLE);
		}
		if (_inboxListView != null) {
			// Removing before re-adding keeps a single footer when a refresh calls this method
			// again.
			if (_inboxListView.getFooterViewsCount() != 0) {
				_inboxListView.removeFooterView(_footer);
			}
			_inboxListView.addFooterView(_footer);
		}

		ArrayList<String> relatedObjects = new ArrayList<String>();
		relatedObjects.add("UserPayments");
		relatedObjects.add("UserGamificationLottery");

		if (showProgress) {
			showProgressDialog();
		}

		// Sends two requests on the same handler; their replies can arrive in either order, and
		// each one dismisses the progress dialog.
		AppManager.getInstance().getGamificationLogic().getGamificationRanks(_handler, -1);
		AppManager.getInstance().getBusinessLogic()
				.getUserRecentActivityRequest(_handler, 0, 20, 0, relatedObjects);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.clear();
		inflater.inflate(R.menu.cash_gami_menu, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
			case R.id.action_help: {
				Bundle bundle = new Bundle();
				bundle.putString("EXTRA_URL", "https://help.example/rules.html");
				bundle.putString("EXTRA_URL_TITLE", getString(R.string.rulez_title));
				getBaseActivity().replaceFragmentContent(ExternalUrlWebViewFragment.class, bundle);
				return true;
			}
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void initListeners() {
		_inboxListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(final AbsListView view, final int scrollState) {
			}

			@Override
			public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount,
					final int totalItemCount) {
				if (totalItemCount == 0) {
					return;
				}

				// for loading more
				if (totalItemCount != 0 && !_loadingMore && firstVisibleItem + visibleItemCount == totalItemCount
						&& !_reachedEnd) {
					loadMoreEvents(totalItemCount);
				}
			}
		});

		_cashoutButton.setOnClickListener(this);
	}

	protected void loadMoreEvents(final int totalItemCount) {
		// Nothing to page from until the first page is shown, and nothing more once the end was
		// reached.
		if (_activityList == null || _activityList.isEmpty() || _reachedEnd) {
			return;
		}
		_loadingMore = true;
		_progressBar.setVisibility(View.VISIBLE);
		getMoreEvents();
	}

	private void getMoreEvents() {
		ArrayList<String> relatedObjects = new ArrayList<String>();
		relatedObjects.add("UserPayments");
		relatedObjects.add("UserGamificationLottery");

		// Offset counts removed items too: with 18 kept and 2 dropped the next page starts at 20.
		// The page size comes from the app manager, not the fixed 20 of the first request.
		AppManager.getInstance().getBusinessLogic()
				.getUserRecentActivityRequest(_handler, _activityList.size() + _removedItemsCount,
						AppManager.getInstance().getUserProfileRecentFavoritesSize(), 0, relatedObjects);
	}

	@Override
	public void onClick(View v) {
		if (v.equals(_cashoutButton)) {
			withdraw();
		}
	}

	private void withdraw() {
		showProgressDialog();
		AppManager.getInstance().getGamificationLogic().withdraw(_handler);
	}

	@Override
	public void onNetDataDone(Object data, int request) {
		// During a pull-to-refresh an existing list is emptied so rows from before the refresh are
		// not shown with the new ones.
		if (_swipeLayout != null) {
			if (_activityList != null && _swipeLayout.isRefreshing()) {
				_activityList.clear();
				_activityAdapter.notifyDataSetChanged();
			}
			_swipeLayout.setRefreshing(false);
		}
		_progressBar.setVisibility(View.GONE);
		dismissProgressDialog();

		switch (request) {
			case 1066:
			// Activity pages: the first reply becomes the adapter's list, later ones are cleaned
			// in place and appended.
			case 1081: {
				if (data != null && getActivity() != null) {
					int removed = 0;
					if (_activityList == null) {
						_activityList = (ArrayList<ActivityEvent>) data;
						removed = cleanList(_activityList);
						_activityAdapter = new ActivityListAdapter(getActivity(), _activityList, false, null, null);
						_inboxListView.setAdapter(_activityAdapter);
					} else {
						removed = cleanList((ArrayList<ActivityEvent>) data);
						_activityList.addAll(_activityList.size(), (Collection<? extends ActivityEvent>) data);
						_activityAdapter.notifyDataSetChanged();
					}
					// A short page marks the end. With 20 asked and 3 dropped, 16 remaining items
					// is below 17, so _reachedEnd is set; an empty page also ends paging.
					if (((Collection<? extends ActivityEvent>) data).isEmpty()
							|| ((Collection<? extends ActivityEvent>) data).size() < 20 - removed) {
						_reachedEnd = true;
					}
				}
			}
			break;
			case 1084: {
				if (getActivity() != null) {
					_rank = AppManager.getInstance().getGamificationLogic().getCurrentRank();
					// With no rank the balance shows as "$0"; otherwise it is formatted to two
					// decimals.
					_cashAmount.setText("$" + (_rank == null ? "0"
							: (String.format("%.2f", _rank.getUserGamificationBalance()))));
				}
			}
			break;
			case 1087: {
				if (getActivity() != null) {
					DialogUtils
							.createSignleButtonAlertDialog(
									getActivity(),
									"Fenrolia Cash",
									"Your request to withdraw Fenrolia Cash was successful.\n Please allow up to 24 hours for the transaction to complete.",
									"Cool!",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(final DialogInterface dialog, final int arg1) {
											dialog.dismiss();
										}
									}).show();

				}
			}
			break;
			case 1086: {
				openPayPalFragment();
			}
			break;
			default:
				break;
		}

		// Cleared after every reply type, which also lets paging resume after a rank or withdrawal
		// reply.
		_loadingMore = false;
	}

	private void openPayPalFragment() {
		PayPalFragment paypal = new PayPalFragment();
		paypal.setPaypalListener(this);
		getBaseActivity().replaceFragmentContent(paypal, null);
	}

	/**
	 * Drops events in place and returns how many went. An event goes if it lacks its analytics
	 * object or type, or if it is a received following request whose friendship carries an
	 * approved flag. The second check needs both fields non-null, so one event cannot be removed
	 * twice.
	 */
	private int cleanList(final ArrayList<ActivityEvent> acticityList) {
		int removed = 0;
		Iterator<ActivityEvent> it = acticityList.iterator();
		while (it.hasNext()) {
			ActivityEvent activity = it.next();
			if (activity.getAnalyticsEventObject() == null || activity.getActivityEventType() == null) {
				it.remove();
				_removedItemsCount++;
				removed++;
			}

			if (ActivityEventAction.FollowingRequestReceived.equals(activity.getActivityEventType())
					&& activity.getAnalyticsEventObject() != null
					&& activity.getAnalyticsEventObject().getActivityUserFriends() != null) {
				if (activity.getAnalyticsEventObject().getActivityUserFriends().getUserFriendsApprovedEnabled() != null) {
					it.remove();
					_removedItemsCount++;
					removed++;
				}
			}
		}
		return removed;
	}

	@Override
	public void onNetError(final int request, final Object dataRequested, final int statusCode) {
		if (_swipeLayout != null) {
			_swipeLayout.setRefreshing(false);
		}
		_loadingMore = false;
		_progressBar.setVisibility(View.GONE);
		dismissProgressDialog();
		switch (statusCode) {
			// On the failure status for withdrawal, a dialog says a transfer is already pending or
			// the balance is below the minimum.
			case 1087: {
				if (getActivity() == null) {
					return;
				}
				DialogUtils
						.createSignleButtonAlertDialog(
								getActivity(),
								"Fenrolia Cash",
								String.format(
										"You have already requested to transfer your Fenrolia Cash or you have less than $%d",
										Consts.MINIMUM_WITHDRAW_AMOUNT),
								"OK",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(final DialogInterface dialog, final int arg1) {
										dialog.dismiss();
									}
								}).show();
			}
			break;

			default:

				break;
		}
	}

	protected void setEmptyView() {
		if (!isVisible() || _fragmentView == null || _inboxListView == null) {
			return;
		}
		TextView emptyView = (TextView) _fragmentView.findViewById(R.id.empty_view);
		_inboxListView.setEmptyView(emptyView);
	}

	@Override
	public void onRefresh() {
		getData(false);
	}

	@Override
	public void handleContainerMargins() {
		addContainerMargins();
	}

	/**
	 * Called by PayPalFragment once PayPal setup succeeds, so the withdrawal is sent again.
	 */
	@Override
	public void paypalDone() {
		withdraw();
	}
}
