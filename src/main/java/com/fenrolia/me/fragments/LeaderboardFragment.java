/*
 * Shows a paged leaderboard of users in a list, with pull-to-refresh and loading more rows on
 * scroll. The first request asks for 20 users from offset 0. Each reply arrives in onNetDataDone:
 * the first batch creates the adapter, and later batches are appended to the same list. Reaching
 * the last row asks for the next 20 starting at the current list size. _loadingMore blocks
 * overlapping requests, and _reachedEnd stops paging once a batch holds fewer than 20 users. A
 * non-selectable header row opens a rules page, and tapping another user's row opens that user's
 * profile.
 */
package com.fenrolia.me.fragments;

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
import com.fenrolia.me.activities.BaseActivity;
import com.fenrolia.me.communication.network.items.server.User;
import com.fenrolia.me.logic.AppManager;
import com.fenrolia.me.logic.Consts;
import com.fenrolia.me.ui.UiUtils;
import com.fenrolia.me.ui.adapters.LeaderboardListAdapter;

import java.util.ArrayList;
import java.util.Collection;

public class LeaderboardFragment extends BaseFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {


  private View _header;
  private ListView _inboxListView;
  /**
   * Set when a next-page request is sent; onNetDataDone and onNetError clear it again.
   */
  protected boolean _loadingMore;
  /**
   * Set when a batch comes back with fewer than 20 users; getData clears it when paging restarts
   * from offset 0.
   */
  protected boolean _reachedEnd;
  private LeaderboardListAdapter _leaderboardAdapter;
  /**
   * Null until the first successful reply; after that the same object backs the adapter, so every
   * clear or append is followed by notifyDataSetChanged.
   */
  private ArrayList<User> _leaderboardList;
  private ProgressBar _progressBar;
  private View _fragmentView;
  private SwipeRefreshLayout _swipeLayout;
  private ArrayList<String> _types;

  public LeaderboardFragment() {
  }


  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    // The inflated view is kept and reused so the list, adapter and data survive view recreation;
    // it must first be detached from its old parent, because Android refuses to add a view that
    // already has one.
    if (_fragmentView == null) {
      _fragmentView = inflater.inflate(R.layout.inbox_page_layout, container, false);
      initViews(_fragmentView);
      initListeners();
    } else {
      ViewGroup parent = (ViewGroup) _fragmentView.getParent();
      if (parent != null) {
        parent.removeView(_fragmentView);
      }
    }

    return _fragmentView;
  }

  @Override
  public void onResume() {
    super.onResume();
  }


  @Override
  public void onDestroy() {
    _handler.removeCallbacksAndMessages(this);
    super.onDestroy();
  }

  @Override
  public void initViews(View fragmentView) {

    _inboxListView = (ListView) fragmentView.findViewById(R.id.inbox_list);
    _progressBar = (ProgressBar) fragmentView.findViewById(R.id.loadmore_progressbar);
    _swipeLayout = (SwipeRefreshLayout) fragmentView.findViewById(R.id.swipe_refresh);
    _swipeLayout.setColorSchemeColors(Consts.FENROLIA_ORANGE_COLOR);
    _swipeLayout.setOnRefreshListener(this);
    // Runs once, since initViews is only called when the view is first inflated.
    getData(true);

  }

  /**
   * Resets paging and requests the first 20 from offset 0. With showProgress true, existing rows
   * and the header are removed at once; pull-to-refresh passes false, so old rows stay visible
   * until onNetDataDone clears them.
   */
  private void getData(boolean showProgress) {
    _loadingMore = false;
    _reachedEnd = false;
    if (_leaderboardList != null && showProgress) {
      try {
        _leaderboardList.clear();
        _inboxListView.removeHeaderView(_header);
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }
    AppManager.getInstance().getBusinessLogic().getLeaderBoard(_handler, 0, 20);
  }


  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public void initListeners() {
    _inboxListView.setOnScrollListener(new AbsListView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(AbsListView absListView, int i) {

      }

      @Override
      public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (totalItemCount == 0) {
          return;
        }
        if (totalItemCount != 0) {
          if (!_loadingMore) {
            // Triggers only when the last visible row is the last row, e.g. first 12 plus 9
            // visible equals a total of 21.
            if (firstVisibleItem + visibleItemCount == totalItemCount) {
              if (!_reachedEnd) {
                loadMoreEvents(totalItemCount);
              }
            }
          }
        }
      }
    });

    _inboxListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
        if (getBaseActivity() != null) {
          // The header was added as non-selectable, so clicks here come from user rows, and
          // getItemAtPosition accounts for the header offset.
          final User userClicked = (User) adapterView.getItemAtPosition(i);
          // Tapping your own row shows a snackbar instead of opening a profile.
          if (AppManager.getInstance().getUserDetails().getUserId().equals(userClicked.getUserId())) {
            UiUtils.showStyledSnackBar("Hi there! It's you! You can access your profile from the navigation menu", view);
          } else {
            Bundle argsPass = new Bundle();
            argsPass.putSerializable("EXTRA_USER", userClicked);
            ((BaseActivity) getActivity()).replaceFragmentContent(UserProfileFragment.class, argsPass);
          }
        }
      }
    });
  }


  protected void loadMoreEvents(int currentTotalItemCount) {
    // Paging needs a non-empty first batch, so no next-page request is sent before the initial
    // reply.
    if (_leaderboardList != null && !_leaderboardList.isEmpty()) {
      if (!_reachedEnd) {
        _loadingMore = true;
        _progressBar.setVisibility(View.VISIBLE);
        getMoreEvents();
      }
    }
  }


  private void getMoreEvents() {
    // The offset is the count already loaded, e.g. 40 users loaded requests users 40 to 59.
    AppManager.getInstance().getBusinessLogic().getLeaderBoard(_handler, _leaderboardList.size(), 20);
  }


  @Override
  public void onNetDataDone(Object response, int responseCode) {
    // During pull-to-refresh the old rows are cleared only now, so the fresh first page replaces
    // them instead of being appended.
    if (_swipeLayout != null) {
      if (_leaderboardList != null && _swipeLayout.isRefreshing()) {
        _leaderboardList.clear();
        _leaderboardAdapter.notifyDataSetChanged();
      }
      _swipeLayout.setRefreshing(false);
    }
    _progressBar.setVisibility(View.GONE);
    dismissProgressDialog();
    switch (responseCode) {
      case 1101:
        if (response != null && getActivity() != null) {
          // On the first batch, the reply list itself becomes the backing list shared with the
          // adapter.
          if (_leaderboardList == null) {
            _leaderboardList = (ArrayList<User>) response;
            _leaderboardAdapter = new LeaderboardListAdapter(getActivity(), _leaderboardList, this);
            addHeader();
            _inboxListView.setAdapter(_leaderboardAdapter);
          } else {
            // Appends at the end; addHeader puts the header back if getData(true) removed it.
            _leaderboardList.addAll(_leaderboardList.size(), (Collection) response);
            addHeader();
            _leaderboardAdapter.notifyDataSetChanged();
          }

          // A full batch of 20 may have more behind it; a batch of 13 marks the end.
          if (((Collection) response).isEmpty() || ((Collection) response).size() < 20) {
            _reachedEnd = true;
          }
        }
        setEmptyView();
        break;
    }
    // Cleared for every response code, so a later scroll can request again.
    _loadingMore = false;
  }

  /**
   * The header is inflated once and reused, and it is added only when the list has no header yet,
   * so repeated calls never duplicate it.
   */
  private void addHeader() {
    if (_header == null) {

      if(getActivity()!=null) {
        _header = LayoutInflater.from(getActivity()).inflate(R.layout.leaderboard_header_layout, null);
        // A fixed height of 72, converted by UiUtils.getPxValue, sets the header height.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, UiUtils.getPxValue(72));
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = UiUtils.getPxValue(72);
        _header.setLayoutParams(params);
        _header.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            Bundle argsPass = new Bundle();
            argsPass.putString("EXTRA_URL", "https://rules-site.example/rules.html");
            argsPass.putString("EXTRA_URL_TITLE", getString(R.string.rulez_title));
            getBaseActivity().replaceFragmentContent(ExternalUrlWebViewFragment.class, argsPass);
          }
        });
      }
    }
    TextView position =(TextView)_header.findViewById(R.id.position);
    position.setTypeface(AppManager.getInstance().getTypeFaceBold());
    if (_inboxListView.getHeaderViewsCount() == 0) {
      // With null data and isSelectable false, the header gets no item clicks; its own click
      // listener handles taps instead.
      _inboxListView.addHeaderView(_header, null, false);
    }
  }

  @Override
  public void onNetError(int errorCode, Object obj, int requestCode) {
    if (_swipeLayout != null) {
      _swipeLayout.setRefreshing(false);
    }
    _loadingMore = false;
    _progressBar.setVisibility(View.GONE);
    dismissProgressDialog();
  }


  protected void setEmptyView() {
    // The empty text is updated only while the fragment is visible, and it shows when there is no
    // list or the list is empty.
    if (isVisible()) {
      if (_fragmentView != null && _inboxListView != null) {
        TextView emptyText = (TextView) _fragmentView.findViewById(R.id.empty_view);
        if (_leaderboardList == null || _leaderboardList.isEmpty()) {
          emptyText.setVisibility(View.VISIBLE);
        } else {
          emptyText.setVisibility(View.GONE);
        }
      }
    }
  }

  @Override
  public void onClick(View v) {
  }

  @Override
  public void onRefresh() {
    // Refreshes without clearing first; onNetDataDone swaps in the new data.
    getData(false);
  }

  @Override
  public void handleContainerMargins() {
    removeContainerMargins();
  }
}
