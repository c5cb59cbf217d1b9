/*
 * Shows a paged list of activity events fetched through the business logic, and answers every
 * network callback in one switch keyed by request code. getData starts a load at offset 0.
 * Scrolling to the last row calls getMoreEvents with an offset that counts both kept and
 * filtered-out events. onNetDataDone filters each page with cleanList, appends it, and sets
 * _reachedEnd when a page comes back short. _loadingMore, _reachedEnd and _removedItemsCount are
 * shared by the scroll listener and the response handler, and each getData resets them, while
 * removing an Ask and withdrawing cash send requests through the same _handler.
 */
package com.fenrolia.me.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenrolia.me.R;
import com.fenrolia.me.communication.network.items.FenroliaGamificationRank;
import com.fenrolia.me.communication.network.items.enums.ActivityEventAction;
import com.fenrolia.me.communication.network.items.server.ActivityEvent;
import com.fenrolia.me.communication.network.items.server.Broadcast;
import com.fenrolia.me.logic.AppManager;
import com.fenrolia.me.logic.Consts;
import com.fenrolia.me.ui.DialogUtils;
import com.fenrolia.me.ui.adapters.ActivityListAdapter;
import com.fenrolia.me.views.ActivityGamificationHeader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * Inbox of the user's recent activity events, loaded in pages of 20 with pull-to-refresh and
 * load-on-scroll, under a gamification header. It also handles removing an Ask and the Fenrolia Cash
 * withdraw flow, which may pass through PayPal first.
 */
public class InboxPageFragment extends BaseFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, ActivityListAdapter.IRemoveAsk, PayPalFragment.IPayPalSuccessful {

    private View _fragmentView;
    private ListView _inboxListView;
    /**
     * Stays null until the first page arrives; that first response list becomes the adapter's
     * backing list, so later appends and removals change what the adapter shows.
     */
    private ArrayList<ActivityEvent> _activityList;
    private boolean _receivedActivity;
    private ActivityListAdapter _activityAdapter;
    private SwipeRefreshLayout _swipeLayout;
    private ArrayList<String> _types;
    /**
     * True while a next-page request is out, which stops onScroll from sending another; it is
     * cleared on every response and every error.
     */
    protected boolean _loadingMore;
    /**
     * Set once a page comes back short, after which scrolling no longer requests more.
     */
    protected boolean _reachedEnd;
    /**
     * Counts events dropped by cleanList since the last getData; it is added to the list size to
     * form the server offset, so filtered events are not fetched again.
     */
    private int _removedItemsCount;
    private ActivityGamificationHeader _header;
    private ProgressBar _progressBar;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The view is inflated and wired only once per fragment instance, so the first load in
        // initViews also runs once and a returning user sees the cached list.
        if (_fragmentView == null) {
            _fragmentView = inflater.inflate(R.layout.inbox_page_layout, container, false);
            initViews(_fragmentView);
            initListeners();
        } else {
            // Detach the cached view from its old parent before reusing it
            if (_fragmentView.getParent() != null)
                ((ViewGroup) _fragmentView.getParent()).removeView(_fragmentView);
        }
        return _fragmentView;
    }


    @Override
    public void onResume() {
        super.onResume();

    }



    @Override
    public void onDestroy() {
        // Removes queued callbacks and messages whose token is this fragment, so no late reply
        // reaches a destroyed fragment.
        _handler.removeCallbacksAndMessages(this);
        super.onDestroy();
    }

    @Override
    public void initViews(View view) {
        _inboxListView = (ListView) view.findViewById(R.id.inbox_list);
        _progressBar = (ProgressBar) view.findViewById(R.id.loadmore_progressbar);

        _swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
        _swipeLayout.setColorSchemeColors(Consts.FENROLIA_ORANGE_COLOR);
        _swipeLayout.setOnRefreshListener(this);

        // The first page is requested as soon as the views exist; because initViews runs only on
        // first inflation, this request is not repeated.
        getData(true);



    }

    /**
     * Resets paging state and asks for the first 20 events from offset 0. With reset, the current
     * rows and the header are removed now and a blocking progress dialog is shown. Without it
     * (pull-to-refresh), the old rows stay on screen until onNetDataDone clears them, because the
     * swipe layout is still refreshing.
     */
    private void getData(boolean reset) {
        _loadingMore = false;
        _removedItemsCount = 0;
        _reachedEnd = false;
        if (_activityList != null && reset) {
            try {
                _activityList.clear();
                // The header is attached again by addHeader when the response comes in.
                _inboxListView.removeHeaderView(_header);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        _removedItemsCount = 0;
        if (reset) showProgressDialog();
        AppManager.getInstance().getBusinessLogic().getUserRecentActivityRequest(_handler,0, 20, 0, null);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

    }


    @Override
    public void initListeners() {

        _inboxListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (totalItemCount == 0) {
                    return;
                }
                if (totalItemCount != 0) {
                    // Fires when the last row, header included, comes into view and no page
                    // request is pending; onScroll runs many times per scroll, so _loadingMore is
                    // what keeps a single request in flight.
                    if (!_loadingMore && ((firstVisibleItem + visibleItemCount) == totalItemCount)) {
                        if (!_reachedEnd) {
                            loadMoreEvents(totalItemCount);
                        }
                    }
                }
            }
        });

        _inboxListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (getBaseActivity() == null) {
                    return;
                }
                Bundle args = new Bundle();
                // The position counts the header, which was added with null data, so tapping the
                // header yields null and returns below.
                ActivityEvent activityEvent = (ActivityEvent) _inboxListView.getItemAtPosition(position);
                Broadcast broadcastToOpen = null;
                if (activityEvent == null || activityEvent.getAnalyticsEventObject() == null)
                    return;
                // The broadcast to open is chosen in order: the event's own broadcast, then the
                // one under its user-friend broadcasts, then the one under its thumbs; where only
                // an id is known, a bare Broadcast carrying that id is built.
                broadcastToOpen = activityEvent.getAnalyticsEventObject().getActivityBroadcast();

                if (broadcastToOpen == null && activityEvent.getAnalyticsEventObject().getActivityUserFriendBroadcasts() != null) {
                    broadcastToOpen = activityEvent.getAnalyticsEventObject().getActivityUserFriendBroadcasts().getUserFriendBroadcastsBroadcast();
                    if (broadcastToOpen == null) {
                        broadcastToOpen = new Broadcast();
                        broadcastToOpen.setBroadcastId(activityEvent.getAnalyticsEventObject().getActivityUserFriendBroadcasts().getBroadcastId());
                    }
                } else if (broadcastToOpen == null && activityEvent.getAnalyticsEventObject().getActivityThumbs() != null && activityEvent.getAnalyticsEventObject().getActivityThumbs().getUserFriendBroadcasts() != null) {
                    broadcastToOpen = activityEvent.getAnalyticsEventObject().getActivityThumbs().getUserFriendBroadcasts().getUserFriendBroadcastsBroadcast();
                    if (broadcastToOpen == null) {
                        broadcastToOpen = new Broadcast();
                        broadcastToOpen.setBroadcastId(activityEvent.getAnalyticsEventObject().getActivityThumbs().getUserFriendBroadcasts().getBroadcastId());
                    }
                }
                // An id of 0 means nothing usable was found, so the tap does nothing.
                if (broadcastToOpen != null && broadcastToOpen.getBroadcastId() != 0) {
                    args.putSerializable("EXTRA_BROADCAST", broadcastToOpen);
                    getBaseActivity().replaceFragmentContent(LiveBroadcastDetailsFragment.class, args);
                }
            }
        });


    }


    /**
     * Does nothing before the first page is in (list null or empty), so scrolling cannot start
     * paging ahead of getData.
     */
    protected void loadMoreEvents(int firstVisibleItem) {
        if (_activityList != null && !_activityList.isEmpty()) {
            if (!_reachedEnd) {
                _loadingMore = true;
                _progressBar.setVisibility(View.VISIBLE);
                getMoreEvents();
            }
        }
    }

    private void getMoreEvents() {
        // Offset = kept rows + filtered rows. Example: the first page returns 20 events and
        // cleanList drops 3, so 17 rows are shown, _removedItemsCount is 3, and the next request
        // starts at 20.
        AppManager.getInstance().getBusinessLogic().getUserRecentActivityRequest(_handler, _activityList.size() + _removedItemsCount,
                20, 0, null);
    }


    @Override
    public void onNetDataDone(Object response, int requestCode) {

        if (_swipeLayout != null) {

            // A pull-to-refresh reload is answered here: the old rows are cleared just before the
            // new first page is appended, so the refresh replaces the list rather than duplicating
            // it.
            if (_activityList != null && _swipeLayout.isRefreshing()) {
                _activityList.clear();
                _activityAdapter.notifyDataSetChanged();
            }
            _swipeLayout.setRefreshing(false);
        }
        _progressBar.setVisibility(View.GONE);

        dismissProgressDialog();
        int removedItems = 0;
        switch (requestCode) {
            // Both codes carry a page of events; the first page creates the adapter and header,
            // and later pages are cleaned and appended at the end.
            case 1066:
            case 1081:
                _receivedActivity = true;
                if (response != null && getActivity() != null) {
                  if (_activityList == null) {
                        _activityList = (ArrayList<ActivityEvent>) response;
                        // cleanList edits the response in place, so the list handed to the adapter
                        // already lacks the filtered events.
                        removedItems = cleanList(_activityList);
                        _activityAdapter = new ActivityListAdapter(getActivity(), _activityList, false, this, this);
                        addHeader();
                        _inboxListView.setAdapter(_activityAdapter);
                    } else {
                        removedItems = cleanList((ArrayList<ActivityEvent>) response);
                        _activityList.addAll(_activityList.size(), (Collection<? extends ActivityEvent>) response);
                        addHeader();

                        _activityAdapter.notifyDataSetChanged();
                    }
                    // A page is short when fewer than 20 events would have come back before
                    // filtering. Example: 15 returned and 2 dropped leaves 13, and 13 < 18 ends
                    // paging; 20 returned and 3 dropped leaves 17, and 17 < 17 is false, so paging
                    // goes on.
                    if ((((Collection<ActivityEvent>) response).isEmpty()) || (((Collection<ActivityEvent>) response).size() < 20 - removedItems)) {
                        _reachedEnd = true;
                    }
                }
                setEmptyView();
                break;
            // These events are inserted at the front of the list rather than appended.
            case 1070:
                if (_activityList == null) {
                    _activityList = (ArrayList<ActivityEvent>) response;


                    _activityAdapter = new ActivityListAdapter(getActivity(), _activityList, false, this, this);
                    addHeader();
                    _inboxListView.setAdapter(_activityAdapter);
                } else {
                    _activityList.addAll(0, (Collection<? extends ActivityEvent>) response);
                    _activityAdapter.notifyDataSetChanged();
                }
                break;
            // Reloads the whole list from offset 0, with the progress dialog.
            case 1061:
                getData(true);
                break;
            // Removes the UserSentBroadcast event whose broadcast id matches the returned
            // broadcast.
            case 1082:
                if (response != null) {
                    updateLocal((Broadcast) response);
                }
                break;
            // Opens the PayPal screen; its paypalDone callback runs withdraw again.
            case 1086:
                openPayPalFragment();
                break;
            case 1087:
                if (getActivity() != null) {
                    DialogUtils.createSignleButtonAlertDialog(getActivity(), "Fenrolia Cash", "Your request to withdraw Fenrolia Cash was successful.\n Please allow up to 24 hours for the transaction to complete.", "Cool!", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
                }
                break;

        }
        // Cleared after every response, so an unrelated or empty reply also unblocks paging.
        _loadingMore = false;

    }

    /**
     * Builds the header once and refreshes its rank from the gamification logic on each call; it
     * is attached only while the list has no header view, so repeated calls never stack it.
     */
    private void addHeader() {
        if (_header == null && getActivity() != null) {
            _header = new ActivityGamificationHeader(getActivity());
        }


        _header.setMode(0);
        _header.setRank(AppManager.getInstance().getGamificationLogic().getCurrentRank(), this);
        _header.setPointsText(0, 0);

        if (_inboxListView.getHeaderViewsCount() == 0) {
            _inboxListView.addHeaderView(_header, null, false);
        }
    }

    /**
     * Removes in place any event lacking an analytics object or a type, and any follow-request
     * event whose user-friend record has a non-null approved flag. Each removal increments both
     * the per-page count returned here and the running _removedItemsCount used for offsets.
     */
    private int cleanList(ArrayList<ActivityEvent> activityList) {
        Iterator<ActivityEvent> iter = activityList.iterator();
        int i = 0;
        while (iter.hasNext()) {

            ActivityEvent activityEvent = iter.next();
            if (activityEvent.getAnalyticsEventObject() == null || activityEvent.getActivityEventType() == null) {
                iter.remove();
                _removedItemsCount++;
                i++;
            }
            // An event removed above has a null type or a null analytics object, so this test
            // cannot match it and the iterator is never asked to remove the same element twice.
            if (ActivityEventAction.FollowingRequestReceived.equals(activityEvent.getActivityEventType()) && activityEvent.getAnalyticsEventObject() != null &&
                    activityEvent.getAnalyticsEventObject().getActivityUserFriends() != null &&
                    activityEvent.getAnalyticsEventObject().getActivityUserFriends().getUserFriendsApprovedEnabled() != null) {
                iter.remove();
                _removedItemsCount++;
                i++;

            }

        }
        return i;
    }

    @Override
    public void onClick(View v) {


    }


    @Override
    public void onNetError(int errorCode, Object errorMessage, int requestCode) {

        // Only the refresh spinner is stopped; the rows already shown are kept, because clearing
        // happens only when a response succeeds.
        if (_swipeLayout != null) {
            _swipeLayout.setRefreshing(false);
        }

        switch (requestCode) {
            // A failed withdraw request is reported as an already pending transfer or a balance
            // under the minimum.
            case 1087:
                if (getActivity() == null) {
                    return;
                }
                DialogUtils.createSignleButtonAlertDialog(getActivity(), "Fenrolia Cash", String.format("You have already requested to transfer your Fenrolia Cash or you have less than $%d", Consts.MINIMUM_WITHDRAW_AMOUNT), "OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
        }
        // Clears the paging flag so the next scroll can retry the page that failed.
        _loadingMore = false;
        _progressBar.setVisibility(View.GONE);
        dismissProgressDialog();


    }


    protected void setEmptyView() {

        // While hidden, or before the views exist, the empty view is left as it is.
        if (!isVisible() || _fragmentView == null || _inboxListView == null) {
            return;
        }
        TextView emptyView = (TextView) _fragmentView.findViewById(R.id.empty_view);

        if (_activityList == null || _activityList.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }

    }

    @Override
    public void onRefresh() {
        // Passes false so the current rows stay visible under the refresh spinner.
        getData(false);
    }

    /**
     * Shows a progress dialog and sends the answer through _handler; the reply then comes back to
     * onNetDataDone or onNetError.
     */
    public void respondToFollowRequest(boolean isAccept, Integer userId, Integer friendId) {
        showProgressDialog();
        AppManager.getInstance().getBusinessLogic().respondToFollowRequest(_handler, isAccept, userId, friendId);

    }

    /**
     * The inbox drops the container margins, while InviteFragment adds them.
     */
    @Override
    public void handleContainerMargins() {
        removeContainerMargins();
    }


    /**
     * Asks the user to confirm first; only on confirm is a progress dialog shown and the removal
     * sent through _handler.
     */
    @Override
    public void removeAsk(final int broadcastId) {

        if (getActivity() == null) {
            return;
        }
        DialogUtils.buildShortMessageDialog("Are you sure you want to remove this Ask?", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                showProgressDialog();
                AppManager.getInstance().getLiveLogic().removeAsk(_handler, broadcastId);
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        }, getActivity()).show();
    }

    /**
     * Finds the first UserSentBroadcast event whose broadcast id equals the given one and removes
     * it from the backing list, then redraws the adapter and updates the empty view. If nothing
     * matches, the list is unchanged but is still redrawn.
     */
    private void updateLocal(Broadcast broadcast) {
        if (_activityList == null) return;
        ActivityEvent eventToRemove =  null;
        for (ActivityEvent activityEvent : _activityList) {
            if (activityEvent != null && activityEvent.getAnalyticsEventObject() != null && activityEvent.getActivityEventType().equals(ActivityEventAction.UserSentBroadcast) ) {
                Broadcast actBroadcast = activityEvent.getAnalyticsEventObject().getActivityBroadcast();
                if (actBroadcast != null && actBroadcast.getBroadcastId() != null && actBroadcast.getBroadcastId().equals(broadcast.getBroadcastId())) {
                    eventToRemove = activityEvent;
                    break;
                }
            }
        }
        if (eventToRemove != null) {
            _activityList.remove(eventToRemove);
        }

        if (_activityAdapter != null) {
            _activityAdapter.notifyDataSetChanged();
            setEmptyView();
        }
    }

    /**
     * Checks the balance locally first. With no rank, or a balance under MINIMUM_WITHDRAW_AMOUNT,
     * it shows only a dialog and sends no request; otherwise it shows the progress dialog and
     * sends the withdraw request through _handler.
     */
    public void withdraw () {
        FenroliaGamificationRank gamificationRank = AppManager.getInstance().getGamificationLogic().getCurrentRank();
        if (gamificationRank == null || gamificationRank.getUserGamificationBalance() < Consts.MINIMUM_WITHDRAW_AMOUNT) {
            DialogUtils.createSignleButtonAlertDialog(getActivity(), "Fenrolia Cash", String.format("The minimal amount to transfer is $%d.\nGo on, get engaged to earn more Fenrolia Cash!",
                    Consts.MINIMUM_WITHDRAW_AMOUNT), "OK", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).show();
        } else {
            showProgressDialog();
            AppManager.getInstance().getGamificationLogic().withdraw(_handler);
        }
    }

    private void openPayPalFragment() {
        // Registers this fragment as the listener, so a successful PayPal step comes back through
        // paypalDone.
        PayPalFragment payPalFragment = new PayPalFragment();
        payPalFragment.setPaypalListener(this);
        getBaseActivity().replaceFragmentContent(payPalFragment, null);
    }

    /**
     * Retries the withdraw after PayPal succeeds, which runs the balance check again.
     */
    @Override
    public void paypalDone() {
        withdraw();
    }
}
