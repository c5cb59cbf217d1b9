/*
 * Shows a location-based live feed in a pull-to-refresh list with a parallax city image, a
 * floating ask button and a header row that opens a photo picker. getData requests the first page
 * near the device's location, and getMoreEvents requests further pages when the list is scrolled
 * to its end. Every network reply arrives in onNetDataDone (or onNetError), keyed by request code,
 * and chains the next request: a feed page (1068) leads to broadcast recommendations (1073), which
 * leads to poll answers (1090). Screens opened from here (ask, photo post, broadcast details,
 * tour) call back through the listener interfaces, and those callbacks insert items at the top of
 * _liveList or change the adapter's broadcast and poll maps in place. The _loading, _loadingMore
 * and _reachedEnd flags, together with the inherited _handler, hold the paging state that these
 * methods share.
 */
package com.fenrolia.me.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.transition.TransitionInflater;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenrolia.me.R;
import com.fenrolia.me.activities.MainActivity;
import com.fenrolia.me.communication.network.items.FenroliaGamificationRank;
import com.fenrolia.me.communication.network.items.BroadcastFriendResponse;
import com.fenrolia.me.communication.network.items.SearchResult;
import com.fenrolia.me.communication.network.items.server.Broadcast;
import com.fenrolia.me.communication.network.items.server.ServiceProvider;
import com.fenrolia.me.communication.network.items.server.Shoutout;
import com.fenrolia.me.communication.network.items.server.polls.Poll;
import com.fenrolia.me.communication.network.items.server.polls.PollAnswer;
import com.fenrolia.me.logic.AppManager;
import com.fenrolia.me.logic.Consts;
import com.fenrolia.me.ui.UiUtils;
import com.fenrolia.me.ui.adapters.LiveAdapter;
import com.fenrolia.me.views.ParallaxListView;
import com.melnykov.fab.FloatingActionButton;
import com.fenrolia.me.views.tooltip.ToolTipView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Registers itself as the listener for its child screens, so each child reports back by calling
 * one of the callback methods below on this same instance.
 */
public class LiveFragment extends BaseFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, AskFragment.IOnAskSent,
        PostPhotoFragment.IOnPhotoSent,ReceivedBroadcastDetailsFragment.IOnRecommendationSent, LiveFTUEFragment.IOnWizardComplete {
    /**
     * Kept across onCreateView calls so the inflated layout, list, adapter and headers are reused
     * instead of being rebuilt each time the fragment returns.
     */
    private View _fragmentView;
    private LiveAdapter _liveAdapter;
    /**
     * Second header row, below the spacer; a new one is inflated after every feed page and the old
     * one is removed first.
     */
    private View adPhotoHeader;

    private ParallaxListView _liveListView;
    /**
     * Page size for every feed request; a reply shorter than this marks the end of the feed.
     */
    private final int FEED_SIZE = 20;
    /**
     * Blocks overlapping first-page loads in getData; it is set only once a request has actually
     * been sent, and cleared by the 1068 reply, by any error, by updateData, onPause and
     * onDestroy.
     */
    private boolean _loading;
    private FloatingActionButton _floatingActionButton;
    private ImageView _cityImage;
    private ProgressBar _progressBar;
    private ArrayList<SearchResult<?>> _liveList;
    private SwipeRefreshLayout _swipeLayout;
    /**
     * True while a next-page request is outstanding, so onScroll does not fire a second one; any
     * reply or error clears it.
     */
    protected boolean _loadingMore;
    /**
     * Set once a page comes back short or empty, after which scrolling to the bottom no longer
     * asks for more.
     */
    protected boolean _reachedEnd;
    private ToolTipView _toolTipView;
    /**
     * Radius captured by getData and reused by getMoreEvents, so every page of one feed is queried
     * with the same radius.
     */
    private double _radius;
    /**
     * Transparent spacer that sits over the parallax image and routes touches on it to other
     * screens.
     */
    private View _header;
    /**
     * Request code that ties the gallery chooser started in openGalleryActivity to its result in
     * onActivityResult.
     */
    private static final int SELECT_PHOTO = 112233;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The layout is inflated and wired only once; later calls return the same view.
        if (_fragmentView == null) {
            _fragmentView = inflater.inflate(R.layout.live_layout, container, false);
            initViews(_fragmentView);
            initListeners();
        } else {
            // A view can have only one parent, so the retained view is detached from its previous
            // container before being returned for re-attachment.
            if (_fragmentView.getParent() != null) {
                ((ViewGroup) _fragmentView.getParent()).removeView(_fragmentView);
            }
        }

        return _fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only the gamification state is refreshed here; the feed itself is not reloaded on
        // resume.
        refreshGamificationStatus();
        // This resets the business logic's search radius, which is separate from _radius and does
        // not change the feed query.
        AppManager.getInstance().getBusinessLogic().setSearchRadius(Consts.DEFAULT_SEARCH_RADIUS);
        ((MainActivity) getActivity()).setNotificationBarColor(Color.BLACK);
        getActionBar().hide();

    }

    @Override
    public void onDestroy() {
        // Clearing _loading lets a recreated view load again; only handler messages posted with
        // this fragment as token are cancelled, so plain post() runnables still run.
        _loading = false;
        _handler.removeCallbacksAndMessages(this);
        super.onDestroy();
    }

    @Override
    public void initViews(View v) {
        _cityImage = (ImageView) v.findViewById(R.id.image);
        _liveListView = (ParallaxListView) v.findViewById(R.id.live_list);
        _progressBar = (ProgressBar) v.findViewById(R.id.loadmore_progressbar);

        _swipeLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_refresh);
        // The pull-to-refresh gesture calls onRefresh on this fragment.
        _swipeLayout.setColorSchemeColors(Consts.FENROLIA_ORANGE_COLOR);
        _swipeLayout.setOnRefreshListener(this);
        _floatingActionButton = (FloatingActionButton)v.findViewById(R.id.fab);
    }

    /**
     * The reply is delivered to onNetDataDone or onNetError through _handler.
     */
    public void refreshGamificationStatus() {
        AppManager.getInstance().getGamificationLogic().getGamificationRanks(_handler, -1);
    }

    /**
     * Runs after each feed page and rebuilds the header rows by count: the spacer is added only
     * when the list has no headers, and the photo row only when exactly one exists. First page: 0
     * headers, spacer added (1), photo row added (2); next page: old photo row removed (1), spacer
     * kept, new photo row added (2).
     */
    private void setParallexedHeader() {
        if (adPhotoHeader != null) {
            _liveListView.removeHeaderView(adPhotoHeader);
        }

        // The spacer is created once and kept; without an attached activity there is no context,
        // so nothing is built.
        if (_header == null && getActivity() != null) {
            _header = new View(getActivity());
        } else if (getActivity() == null) {
            return;
        }
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, UiUtils.getPxValue(100));
        params.width = AbsListView.LayoutParams.FILL_PARENT;
        params.height = UiUtils.getPxValue(100);
        _header.setLayoutParams(params);

        // touches in the top 100px open the gamification screen, lower ones the cash screen
        _header.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                    // Only the finger-up event navigates, and the listener returns true for every
                    // event, so touches on the spacer never reach the list's item click handling.
                    if (event.getAction()==MotionEvent.ACTION_UP)
                     {
                       if(getActivity()!=null)
                       {
                           // The spacer is 100px tall, so the else branch runs only when the
                           // finger is lifted at or below its bottom edge after moving.
                           if (event.getY() < UiUtils.getPxValue(100)) {
                               getBaseActivity().replaceFragmentContent(ExtendedGamificationFragment.class, true, R.animator.card_flip_left_in,R.animator.card_flip_left_out,R.animator.card_flip_right_in,R.animator.card_flip_right_out, null);
                           }
                           else
                           {
                               getBaseActivity().replaceFragmentContent(CashFragment.class, true, R.anim.anim_alpha2,R.anim.anim_alpha,R.anim.anim_alpha2,R.anim.anim_alpha, null);

                           }
                       }



                     }

                return true;
            }
        });



        // Guards against adding a second spacer when the existing one is still attached.
        if (_liveListView.getHeaderViewsCount() == 0) {
            _liveListView.addParallaxedHeaderView(_header, null, false);
        }


        // A fresh photo row is inflated on every call; the earlier one was removed at the top of
        // this method.
        adPhotoHeader = LayoutInflater.from(getActivity()).inflate(R.layout.add_photo_live_list_item, null);
        ((TextView) adPhotoHeader.findViewById(R.id.add_photo_text)).setTypeface(AppManager.getInstance().getTypeFaceRegular());
        adPhotoHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGalleryActivity();
            }
        });
        // Added only when the spacer is the sole header, which keeps the photo row in second
        // place.
        if (_liveListView.getHeaderViewsCount() == 1) {
            _liveListView.addHeaderView(adPhotoHeader, null, false);
        }


    }

    /**
     * Opens a system chooser for any image; the pick comes back to onActivityResult under
     * SELECT_PHOTO.
     */
    private void openGalleryActivity() {

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_PHOTO);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Handles only the gallery request and only when the result carries data.
        if (requestCode == SELECT_PHOTO && data != null) {

            // The picked image is handed to decodeUri with a fixed target file under FILES_DIR and
            // 1280 by 1280 bounds; a null path ends handling here.
            String imagePath = UiUtils.decodeUri(data.getData(), Consts.FILES_DIR + "images/temp_shoutout.jpeg", 1280, 1280, true);
            if (imagePath != null) {
                // If the fragment is no longer on screen, the picked photo is dropped without
                // opening the post screen.
                if (!isVisible()) {
                    return;
                }

                final Bundle bundle = new Bundle();
                if (imagePath != null && !imagePath.isEmpty()) {

                    bundle.putSerializable("EXTRA_IMAGE", imagePath);
                    PostPhotoFragment postPhotoFragment = new PostPhotoFragment();
                    postPhotoFragment.setPhotoSentListener(this);
                    // The post screen reports back through onPhotoSent, which puts the new
                    // shoutout at the top of the feed.
                    getBaseActivity().replaceFragmentContent(postPhotoFragment, true, R.anim.anim_alpha2, R.anim.anim_alpha, R.anim.anim_alpha2,R.anim.anim_alpha, bundle, null, null);
                }
            }
        }
    }




    /**
     * Reveals the ask button once, about a second after a new adapter is set; it skips when the
     * button is missing, already visible, or (on API 19+) not attached, because a circular reveal
     * cannot start on a detached view.
     */
    private void animateActionButton() {
        if (_floatingActionButton == null ||  (Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT && !_floatingActionButton.isAttachedToWindow())
                || _floatingActionButton.getVisibility()==View.VISIBLE) return;

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // The reveal is centred at (width/2, width/2) and grows from radius 0 to the full
            // width; for a 56px button that is centre (28, 28) and final radius 56, which covers
            // the whole square.
            Animator animator = ViewAnimationUtils.createCircularReveal(_floatingActionButton, _floatingActionButton.getWidth()/2, _floatingActionButton.getWidth()/2, 0, _floatingActionButton.getWidth());
            animator.setDuration(400);
            // Visibility is switched on in onAnimationStart, so the button stays hidden during the
            // one-second delay instead of flashing before the reveal.
            animator.setStartDelay(1000);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    _floatingActionButton.setVisibility(View.VISIBLE);
                }
            });
            animator.start();
        } else
        {
            // Before Lollipop the same delayed entrance is done as a 400ms fade from alpha 0 to 1.
            ObjectAnimator animator = ObjectAnimator.ofFloat(_floatingActionButton, View.ALPHA,
                    0.f, 1f);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    _floatingActionButton.setVisibility(View.VISIBLE);
                }
            });
            animator.setDuration(400);
            animator.setStartDelay(1000);
            animator.start();
        }


    }

    /**
     * Loads the first page of the feed. With showLoading true it is a full reload that clears the
     * list and the spacer and shows a progress dialog; with false the current items stay until the
     * reply arrives, and a swipe refresh clears them in onNetDataDone.
     */
    private synchronized void getData(boolean showLoading) {
        if (_loading) return;
        if (_liveListView != null) {
            _handler.post(new Runnable() {
                @Override
                public void run() {
                    // Hides any empty-state text while loading; setEmptyView puts it back once
                    // recommendations return.
                    if (_fragmentView.findViewById(R.id.empty_view)!=null) {
                        _fragmentView.findViewById(R.id.empty_view).setVisibility(View.GONE);
                    }
                }
            });
            _liveListView.setEmptyView(null);
        }
        // Cancels only messages queued with this fragment as token, such as the delayed scroll in
        // onAskSent.
        _handler.removeCallbacksAndMessages(this);
        // A new first page restarts paging, so both paging flags are reset.
        _loadingMore = false;
        _reachedEnd = false;
        if (_liveList != null && showLoading) {
            _liveList.clear();
            if (_header != null) {
                // The spacer is removed through the handler and set to null, so the next
                // setParallexedHeader builds a new one and, finding no headers, adds it again.
                _handler.post(new Runnable() {
                    @Override
                    public void run() {
                        _liveListView.removeHeaderView(_header);
                        _header = null;
                    }
                });
            }
        }

        if (showLoading) {
            _handler.post(new Runnable() {
                @Override
                public void run() {
                    if (getBaseActivity() != null) {
                        getBaseActivity().showProgressDialog();
                    }
                }
            });
        }

        // Uses the broadcast search radius from the app config when it is present, otherwise 20.
        double radius = (AppManager.getInstance().getAppConfig()!= null && AppManager.getInstance().getAppConfig().getApplicationConfigBroadcastSearchQueryRadius()!=null)? AppManager.getInstance().getAppConfig().getApplicationConfigBroadcastSearchQueryRadius() : 20d;
        _radius = radius;
        Location location = AppManager.getInstance().getLocationManager().getRealLastKnownLocation();

        // Without a known location no request is sent and _loading stays false, so a later call
        // can try again.
        if (location != null) {
            setCityImage();
            _loading = true;
            // Requests offset 0 and FEED_SIZE items; note that longitude is passed before
            // latitude.
            AppManager.getInstance().getLiveLogic().getLiveFeed(_handler, 0, FEED_SIZE, 0, location.getLongitude(), location.getLatitude(), _radius);
        }

    }

    /**
     * Picks the header image by a lowercase substring match on the city name; the first match wins
     * and anything unmatched, including a null city (turned into ""), falls back to the New York
     * image. Example: "Greater Boston Area" lowercases to contain "boston" and gets the Boston
     * image.
     */
    private void setCityImage() {
        _handler.post(new Runnable() {
            @Override
            public void run() {

                if (getBaseActivity() != null) {

                    String location = AppManager.getInstance().getLocationManager().getCity();
                    location = location == null ? "" : location;
                    if (location.toLowerCase().contains("new york")) {
                        _cityImage.setImageResource(R.drawable.ny_image);
                    } else if (location.toLowerCase().contains("tel aviv")) {
                        _cityImage.setImageResource(R.drawable.tlv_image);
                    } else if (location.toLowerCase().contains("san francisco")) {
                        _cityImage.setImageResource(R.drawable.sanfran_image);
                    } else if (location.toLowerCase().contains("miami")) {
                        _cityImage.setImageResource(R.drawable.miami_image);
                    } else if (location.toLowerCase().contains("los angeles")) {
                        _cityImage.setImageResource(R.drawable.la_image);
                    } else if (location.toLowerCase().contains("boston")) {
                        _cityImage.setImageResource(R.drawable.boston_image);
                    } else if (location.toLowerCase().contains("chicago")) {
                        _cityImage.setImageResource(R.drawable.chicago_image);
                    } else if (location.toLowerCase().contains("philadelphia")) {
                        _cityImage.setImageResource(R.drawable.philly_image);
                    } else {
                        _cityImage.setImageResource(R.drawable.ny_image);
                    }
                }
            }
        });
    }


    @Override
    public void onPause() {
        // Stops loading state and cancels token-tagged messages, so a delayed scroll or snackbar
        // from onAskSent or onPhotoSent does not run after the pause.
        _loading = false;
        _handler.removeCallbacksAndMessages(this);
        super.onPause();
    }

    @Override
    public void initListeners() {
        _liveListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            private boolean _visible = true;
            private int _scrollThreshold = getResources().getDimensionPixelOffset(R.dimen.fab_scroll_threshold);
            private int _previousFirstVisibleItem;
            private int _lastScrollY;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // Any change in scroll state, including the start of a drag, dismisses an open
                // tooltip.
                if (_toolTipView != null) {
                    _toolTipView.remove();
                    _toolTipView = null;
                }

            }

            @Override
            public void onScroll(final AbsListView absListView, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
                // totalItemCount includes the header rows, so with 2 headers and 20 items,
                // firstVisibleItem 15 plus visibleItemCount 7 equals 22 and triggers the next
                // page.
                if (totalItemCount == 0) return;

                // load the next page once the last item becomes visible
                if (totalItemCount!=0 && !_loadingMore && firstVisibleItem + visibleItemCount == totalItemCount && !_reachedEnd) {
                    loadMoreEvents(totalItemCount);
                }

            }
        });

        _liveListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header rows were added with null data, so positions that fall on headers yield
                // null here and are ignored.
                SearchResult<?> searchResult = (SearchResult<?>) parent.getItemAtPosition(position);
                if (searchResult != null) {
                    handleItemClick(searchResult, view, position, false);
                }
            }
        });

        _floatingActionButton.setOnClickListener(this);
    }

    /**
     * Routes a tapped feed item by its type string: "Broadcast" and "Shoutout" must match exactly,
     * any type containing "ServiceProvider" opens that provider, and other types do nothing.
     */
    private void handleItemClick(SearchResult<?> searchResult, View view, int position, boolean fromAsk) {
        if (getBaseActivity() != null) {
            if (searchResult.searchResultType.equals("Broadcast")) {
                ArrayList<View> views = new ArrayList<>();
                views.add(view);
                ArrayList<String> sharedElementNames = new ArrayList<>();
                // The shared element name "avatar" + position is also sent in the bundle, so the
                // details screen can take the same name; items reached from the ask flow get no
                // shared element.
                if (!fromAsk) sharedElementNames.add("avatar" + position);
                LiveBroadcastDetailsFragment receivedBroadcastDetailsFragment = new LiveBroadcastDetailsFragment();
                // Transition framework calls exist only from Lollipop on; older devices get only
                // the fade animations passed to replaceFragmentContent.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    setSharedElementReturnTransition(TransitionInflater.from(getActivity()).inflateTransition(R.transition.trans));
                    setExitTransition(TransitionInflater.from(getActivity()).inflateTransition(android.R.transition.fade));

                    receivedBroadcastDetailsFragment.setSharedElementEnterTransition(TransitionInflater.from(getActivity()).inflateTransition(R.transition.trans));
                    receivedBroadcastDetailsFragment.setEnterTransition(TransitionInflater.from(getActivity()).inflateTransition(android.R.transition.fade));

                }

                Bundle bundle = new Bundle();
                bundle.putString("avatar", "avatar" + position);
                bundle.putString("title", "title" + position);
                bundle.putBoolean("fromAsk", fromAsk);
                Broadcast broadcast = (Broadcast) searchResult.searchResultResult;
                // This changes the very broadcast object held in the feed list, not a separate
                // copy made here.
                broadcast.setBroadcastEnabledForUser(false);
                bundle.putSerializable("EXTRA_BROADCAST", broadcast);
                // Recommendations sent from the details screen come back through
                // onRecommendationSent.
                receivedBroadcastDetailsFragment.setIOnRecommendationSentListener(this);
                getBaseActivity().replaceFragmentContent(receivedBroadcastDetailsFragment, true, R.anim.anim_alpha2,R.anim.anim_alpha,R.anim.anim_alpha2,R.anim.anim_alpha, bundle, views, sharedElementNames);
            } else if (searchResult.searchResultType.contains("ServiceProvider")) {

                Bundle bundle = new Bundle();
                bundle.putSerializable("EXTRA_BUSINESS", (ServiceProvider) searchResult.searchResultResult);
                getBaseActivity().replaceFragmentContent(ServiceProviderProfileFragment.class, true, R.anim.anim_alpha2,R.anim.anim_alpha,R.anim.anim_alpha2,R.anim.anim_alpha, bundle);

            }else if (searchResult.searchResultType.equals("Shoutout")) {

                Bundle bundle = new Bundle();
                // A shoutout opens the profile of its attached service provider under the same key
                // that a provider item uses.
                bundle.putSerializable("EXTRA_BUSINESS", ((Shoutout) searchResult.searchResultResult).getServiceProvider());
                getBaseActivity().replaceFragmentContent(ServiceProviderProfileFragment.class, true, R.anim.anim_alpha2,R.anim.anim_alpha,R.anim.anim_alpha2,R.anim.anim_alpha, bundle);

            }
        }
    }

    /**
     * Starts the next page only when a first page exists and the end has not been reached; setting
     * _loadingMore blocks onScroll from repeating the request until a reply or error clears it.
     */
    protected void loadMoreEvents(final int totalItemCount) {
        if (_liveList == null || _liveList.isEmpty() || _reachedEnd) return;
        _loadingMore = true;
        _progressBar.setVisibility(View.VISIBLE);
        getMoreEvents();
    }

    private void getMoreEvents() {
        // The offset is the current list size, so after one full page the request asks for items
        // from 20 on; items inserted locally by onAskSent or onPhotoSent also count toward this
        // offset.
        final Location location = AppManager.getInstance().getLocationManager().getLastKnownLocation();
        AppManager.getInstance().getLiveLogic().getLiveFeed(_handler, _liveList.size(), FEED_SIZE, 0, location.getLongitude(), location.getLatitude(), _radius);
    }

    @Override
    public void onClick(View view) {

        // The ask button is the only view that registers this fragment as its click listener.
        if (view.equals(_floatingActionButton) && getBaseActivity() != null) {
            askButtonPressed();
        }
    }

    /**
     * Spins the ask button once and opens the ask screen when the spin ends, which is 240ms after
     * the tap.
     */
    private void askButtonPressed() {
        if (_toolTipView != null) {
            _toolTipView.remove();
            _toolTipView = null;
        }

        ObjectAnimator animator = ObjectAnimator.ofFloat(_floatingActionButton, View.ROTATION, 0, 360);
        animator.setDuration(240);//milliseconds
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The button stays disabled during the spin, so repeated taps cannot open several
                // ask screens.
                _floatingActionButton.setEnabled(false);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                _floatingActionButton.setEnabled(true);
                AskFragment askFragment = new AskFragment();
                // The ask screen reports a sent question through onAskSent.
                askFragment.setAskSentListener(LiveFragment.this);
                if (getBaseActivity() != null) {
                    getBaseActivity().replaceFragmentContent(askFragment, true, R.anim.anim_alpha2,R.anim.anim_alpha,R.anim.anim_alpha2,R.anim.anim_alpha, null, null, null);
                }
            }
        });
        animator.start();

    }

    @Override
    public void onNetDataDone(Object result, int request) {

        if (_swipeLayout != null) {
            if (_liveList != null && _swipeLayout.isRefreshing()) {
                _liveList.clear();
                if (_liveAdapter != null) {
                    _liveAdapter.notifyDataSetChanged();
                }
            }
            _swipeLayout.setRefreshing(false);
        }

        _progressBar.setVisibility(View.GONE);

        dismissProgressDialog();

        switch (request) {

            case 1068: // live feed page
                if (result != null) {
                    if (_liveList == null) {
                        // The first page's result list itself becomes _liveList, and later pages
                        // are appended to it.
                        _liveList = (ArrayList<SearchResult<?>>) result;
                    } else {
                        _liveList.addAll((ArrayList<SearchResult<?>>) result);
                    }
                    setParallexedHeader();
                    // Reads as (adapter exists and paging) or no activity: in that case the
                    // existing adapter is refreshed; otherwise a first load or refresh builds a
                    // new adapter, which also starts the button reveal.
                    if (_liveAdapter != null && _loadingMore || getActivity() == null) {
                        if (_liveAdapter != null) {
                            _liveAdapter.notifyDataSetChanged();
                        }
                    } else {
                        _liveAdapter = new LiveAdapter(getActivity(), _liveList, this);

                        _liveListView.setAdapter(_liveAdapter);
                        animateActionButton();
                    }
                    // A short page ends paging; for example, a reply of 13 items with FEED_SIZE 20
                    // sets _reachedEnd.
                    if (((ArrayList<SearchResult<?>>) result).isEmpty() || ((ArrayList<SearchResult<?>>) result).size() < FEED_SIZE) {
                        _reachedEnd = true;
                    }

                    // Starts the chain that fetches recommendations for the broadcasts now in the
                    // list.
                    getRecommendations();

                }

                // Cleared even when the result is null, so the next getData is not blocked.
                _loading = false;
                break;
            case 1073: // recommendations for the feed's broadcasts

                // Poll answers are requested only once recommendations have arrived and the
                // adapter exists; the empty view is set up in either case.
                if (_liveAdapter != null && result != null) {
                    getPolls();
                    _liveAdapter.setBroadcasts((ArrayList<Broadcast>) result);
                    _liveAdapter.notifyDataSetChanged();
                }
                setEmptyView();
                break;
            case 1090: // answers of the feed's polls

                if (_liveAdapter != null) {

                    // The result is passed to the adapter as a raw map; answerPoll later reads it
                    // through getPollsMap by poll id.
                    _liveAdapter.setPolls((HashMap) result);
                    _liveAdapter.notifyDataSetChanged();


                }


                break;
            // Success reply of the answer request sent by answerPoll; the local poll has already
            // been changed, so only a redraw is needed.
            case 1091:

                dismissProgressDialog();
                if (_liveAdapter != null) {
                    _liveAdapter.notifyDataSetChanged();
                }

                break;
            case 1084:
                // Opens the first-run tour, or the hint path, only while attached to an activity.
                if (getActivity() != null) {
                    openLiveTourFragment();
                }

                break;


        }
        // Every reply, whatever its code, clears the paging flag.
        _loadingMore = false;


    }

    /**
     * On the first run it loads the feed without a dialog and opens the tour wizard, which calls
     * wizardCompleted when finished; otherwise it goes straight to showHintDialog.
     */
    private void openLiveTourFragment() {
        if (AppManager.getInstance().isFirstTime("LiveFTUEFragment1")) {
            getData(false);
            LiveFTUEFragment wizard = new LiveFTUEFragment();
            wizard.setWizardCOmpleteListener(this);
            getBaseActivity().replaceFragmentContent(wizard, true, R.anim.anim_alpha2,R.anim.anim_alpha, R.anim.anim_alpha2,R.anim.anim_alpha, null, null, null);
        } else {
            showHintDialog();
        }
    }

    /**
     * The list is copied on the calling thread before the worker starts, so the loop never
     * iterates the live list while the UI changes it. Each broadcast is sent as a new object
     * carrying only its id, and the reply comes back as request 1073.
     */
    private void getRecommendations() {
        final ArrayList<SearchResult<?>> items = new ArrayList<SearchResult<?>>(_liveList);
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<Broadcast> broadcasts = new ArrayList<>();
                for (SearchResult searchResult : items) {
                    if ("Broadcast".equals(searchResult.searchResultType) && searchResult.searchResultResult != null) {
                        Broadcast broadcast = (Broadcast) searchResult.searchResultResult;
                        Broadcast broadcast1 = new Broadcast();
                        broadcast1.setBroadcastId(broadcast.getBroadcastId());
                        broadcasts.add(broadcast1);

                    }
                }
                AppManager.getInstance().getLiveLogic().getLiveFeedRecommendations(_handler, broadcasts);
            }
        }).start();
    }

    /**
     * Same snapshot approach for polls: each poll is sent as a new object carrying only its id,
     * and the answers come back as request 1090.
     */
    private void getPolls() {
        final ArrayList<SearchResult<?>> items = new ArrayList<SearchResult<?>>(_liveList);
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<Poll> polls = new ArrayList<>();
                for (SearchResult searchResult : items) {
                    if ("Poll".equals(searchResult.searchResultType) && searchResult.searchResultResult != null) {
                        Poll poll = (Poll) searchResult.searchResultResult;
                        Poll poll1 = new Poll();
                        poll1.setPollId(poll.getPollId());
                        polls.add(poll1);

                    }
                }
                AppManager.getInstance().getLiveLogic().getPollAnswers(_handler, polls);
            }
        }).start();
    }

    private void showHintDialog() {
        FenroliaGamificationRank fenroliaGamificationRank = AppManager.getInstance().getGamificationLogic().getCurrentRank();

        if (getActivity() == null || fenroliaGamificationRank == null)
            return;
    }

    /**
     * A back press first only closes an open tooltip; when no tooltip is showing, the back press
     * is handled normally.
     */
    @Override
    public boolean onBackPressed() {
        if (_toolTipView != null) {
            _toolTipView.remove();
            _toolTipView = null;
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    public void onNetError(int errorCode, Object result, int requestType) {
        _loading = false;
        if (_swipeLayout != null) {
            _swipeLayout.setRefreshing(false);
        }
        _loadingMore = false;
        _progressBar.setVisibility(View.GONE);
        dismissProgressDialog();
        switch (requestType) {
            case 1091:
                // A failed poll answer reloads the polls from the server after showing the
                // message.
                UiUtils.showStyledSnackBar("This poll has ended.", _fragmentView);
                getPolls();
        }

        switch (requestType) {

            // If recommendations fail, poll answers are still requested so poll items can show
            // their results.
            case 1073:
                getPolls();
                break;

        }
    }

    /**
     * Installs the welcome text as the list's empty view; it is shown only while the adapter has
     * no items, and is skipped when the fragment is hidden or its views are gone.
     */
    protected void setEmptyView() {


        if (!isVisible() || _fragmentView == null || _liveListView == null)
            return;

        TextView emptyTextView = (TextView) _fragmentView.findViewById(R.id.empty_view);
        emptyTextView.setTypeface(AppManager.getInstance().getTypeFaceLight());
        emptyTextView.setText(UiUtils.paintAndBoldText("Looks like you're the first person in your area to use Fenrolia.", Color.BLACK));
        emptyTextView.append("\n\nWelcome! While we aren't fully launched in your area you can still invite friends to use Fenrolia with you..");
        _liveListView.setEmptyView(emptyTextView);
    }

    @Override
    public void onRefresh() {

        // A swipe refresh reloads without the progress dialog; the old items are cleared when the
        // reply arrives.
        getData(false);

    }

    /**
     * Forces a full reload while visible: clearing _loading first stops getData's guard from
     * skipping the call even when a request is still outstanding.
     */
    public void updateData() {
        if (isVisible()) {
            _loading = false;
            _handler.removeCallbacksAndMessages(this);
            getData(true);
        }

    }


    @Override
    public void handleContainerMargins() {
        removeContainerMargins();
    }


    @Override
    public void onAskSent(Broadcast broadcast) {
        // Only public broadcasts are put into the feed; other types skip the insert but still run
        // the points popup and tooltip steps below.
        if (broadcast != null && "Public".equals(broadcast.getBroadcastType())) {
            SearchResult<Broadcast> searchResult = new SearchResult<>(null, null, "Broadcast", broadcast);
            _liveList = _liveList == null ? new ArrayList<SearchResult<?>>() : _liveList;
            _liveList.add(0, searchResult);
            if (_liveAdapter != null) {
                _liveAdapter.notifyDataSetChanged();
            }

            // The scroll to the top runs 60ms later, after the list has taken the new item, and is
            // tagged with this fragment so onPause or getData can cancel it.
            _handler.postAtTime(new Runnable() {
                @Override
                public void run() {
                    _liveListView.smoothScrollToPosition(0);
                }
            }, this, SystemClock.uptimeMillis() + 60);
        }
        // The points popup is shown based only on the "RECOMMENDED" first-time key, whether or not
        // a broadcast was inserted.
        if (AppManager.getInstance().isFirstTime("RECOMMENDED")) {
            UiUtils.showPointsPopup(50, null, getBaseActivity());
        }

        if (_toolTipView != null) {
            _toolTipView.remove();
            _toolTipView = null;
        }

    }

    @Override
    public void onRecommendationSent(BroadcastFriendResponse broadcastFriendResponse) {

        if (_liveList != null && _liveAdapter != null && _liveAdapter.getBroadcastMap() != null) {
            Broadcast broadcast = _liveAdapter.getBroadcastMap().get(broadcastFriendResponse.getBroadcastId());
            if (broadcast != null) {
                ArrayList<BroadcastFriendResponse> broadcastFriendResponses = broadcast.getUserFriendBroadcastses();
                // A broadcast may have no response list yet, so one is created and attached before
                // the insert.
                if (broadcastFriendResponses == null) {
                    broadcastFriendResponses = new ArrayList<>();
                    broadcast.setUserFriendBroadcastses(broadcastFriendResponses);
                }
                broadcastFriendResponses.add(0, broadcastFriendResponse);
            } else {
                broadcast = new Broadcast();
                ArrayList<BroadcastFriendResponse> broadcastFriendResponses = new ArrayList<>();
                broadcastFriendResponses.add(0, broadcastFriendResponse);
                broadcast.setUserFriendBroadcastses(broadcastFriendResponses);
                _liveAdapter.getBroadcastMap().put(broadcastFriendResponse.getBroadcastId(), broadcast);
            }

            _liveAdapter.notifyDataSetChanged();

        }
        else if (_liveAdapter != null && _liveAdapter.getBroadcastMap() == null) {
            Broadcast broadcast = new Broadcast();
            ArrayList<BroadcastFriendResponse> broadcastFriendResponses = new ArrayList<>();
            broadcastFriendResponses.add(broadcastFriendResponse);
            broadcast.setUserFriendBroadcastses(broadcastFriendResponses);
            ArrayList<Broadcast> broadcasts = new ArrayList<>();
            broadcasts.add(broadcast);
            _liveAdapter.setBroadcasts(broadcasts);

            _liveAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onCommentAdded(BroadcastFriendResponse broadcastFriendResponse) {
    }

    @Override
    public void onRecommendationUpvoted(int broadCastId, int providerId, String vote, String action) {

        if (_liveList != null && _liveAdapter != null && _liveAdapter.getBroadcastMap() != null) {
            Broadcast broadcast = _liveAdapter.getBroadcastMap().get(broadCastId);
            if (broadcast != null && broadcast.getUserFriendBroadcastses() != null) {

                for (BroadcastFriendResponse broadcastFriendResponse : broadcast.getUserFriendBroadcastses()) {
                    if (broadcastFriendResponse.getServiceProviderChosen() != null && broadcastFriendResponse.getServiceProviderChosen().getServiceProviderId() == providerId) {
                        if (action.equals("create")) {
                            if ("up".equals(vote)) {
                                broadcastFriendResponse.setThumbsUpCount(broadcastFriendResponse.getThumbsUpCount() + 1);
                                broadcastFriendResponse.setThumbsCount(broadcastFriendResponse.getThumbsCount() + 1);
                            } else {
                                broadcastFriendResponse.setThumbsDownCount(broadcastFriendResponse.getThumbsDownCount() + 1);
                                broadcastFriendResponse.setThumbsCount(broadcastFriendResponse.getThumbsCount() - 1);
                            }
                        } else if (action.equals("delete")) {
                            if ("up".equals(vote)) {
                                broadcastFriendResponse.setThumbsUpCount(broadcastFriendResponse.getThumbsUpCount() - 1);
                                broadcastFriendResponse.setThumbsCount(broadcastFriendResponse.getThumbsCount() - 1);
                            } else {
                                broadcastFriendResponse.setThumbsDownCount(broadcastFriendResponse.getThumbsDownCount() - 1);
                                broadcastFriendResponse.setThumbsCount(broadcastFriendResponse.getThumbsCount() + 1);
                            }
                        }
                        // Only one response per call is adjusted, even if several name the same
                        // provider.
                        break;
                    }
                }

                // The redraw runs only when the broadcast and its response list were found.
                _liveAdapter.notifyDataSetChanged();
            }
        }


    }

    @Override
    public void wizardCompleted() {
        // The button is shown without animation, so a later animateActionButton sees it visible
        // and does nothing.
        _floatingActionButton.setVisibility(View.VISIBLE);

        showHintDialog();
    }

    /**
     * Records the user's answer to a poll, both on the server and in the adapter's poll map, after
     * refusing unknown, expired or already answered polls with a message.
     */
    public void answerPoll(final String pollId, Integer answerId) {

        if (_liveAdapter != null && _liveAdapter.getPollsMap() != null && _liveAdapter.getPollsMap().containsKey(pollId)) {

            final Poll poll = _liveAdapter.getPollsMap().get(pollId);
            if (poll == null) return;
            if (poll.isExpired()) {
                UiUtils.showStyledSnackBar("This poll has ended", _fragmentView);
                return;
            }
            if (poll.getUserPollAnswer()!=null) {
                UiUtils.showStyledSnackBar("You already answered this poll", _fragmentView);
                return;
            }

            showProgressDialog();
            // The request goes out before the local change. Its success (1091) dismisses the
            // dialog and refreshes, and its failure shows the poll-ended message and reloads the
            // polls from the server, which undoes the local change.
            AppManager.getInstance().getLiveLogic().answerPoll(_handler, pollId, answerId);

            // update the local poll right away, without waiting for the server
            Poll.UserPollAnswer userPollAnswer = new Poll.UserPollAnswer();
            // Setting the user's answer makes the already-answered check above reject a second tap
            // on the same poll.
            userPollAnswer.answerId = answerId;
            poll.setUserPollAnswer(userPollAnswer);
            if (poll.getPollAnswers()!=null && poll.getPollAnswers().getPollAnswersList()!=null)
            {
               // The total is raised by one before the percentages, so every share is computed
               // against the new total.
               poll.getPollAnswers().setPollAnswersListTotalVotes(poll.getPollAnswers().getPollAnswersListTotalVotes()+1);

                for (PollAnswer pollAnswer : poll.getPollAnswers().getPollAnswersList()){
                    if (pollAnswer.getPollAnswerId().equals(answerId)) {
                        pollAnswer.setPollAnswerTotalVote(pollAnswer.getPollAnswerTotalVote()+1);

                    }
                    // Recomputes every answer's share, not only the chosen one. Example: A=2, B=1,
                    // total 3; answering B gives total 4 with B=2, so A and B each become 50%.
                    pollAnswer.setPollAnswerPercentage(((double)pollAnswer.getPollAnswerTotalVote()/(double) poll.getPollAnswers().getPollAnswersListTotalVotes())*100d);

                }
            }



            // The poll object was changed in place, so the map already holds the update; no redraw
            // is triggered here, and the 1091 reply or error path redraws.
            _liveAdapter.setShouldAnimate(true);
            _liveAdapter.getPollsMap().put(pollId, poll);


        }

    }

    @Override
    public void onPhotoSent(Shoutout shoutout) {

        if (shoutout != null) {
            SearchResult<Shoutout> searchResult = new SearchResult<>(null, null, "Shoutout", shoutout);
            _liveList = _liveList == null ? new ArrayList<SearchResult<?>>() : _liveList;
            _liveList.add(0, searchResult);
            if (_liveAdapter != null) {
                _liveAdapter.notifyDataSetChanged();
            }

            // The snackbar is queued for the next pass of the message loop, tagged with this
            // fragment so a pause before it runs cancels it.
            _handler.postAtTime(new Runnable() {
                @Override
                public void run() {
                    UiUtils.showStyledSnackBar("Photo posted successfully", _fragmentView);
                }
            }, this, SystemClock.uptimeMillis() + 0);
        }

        if (_toolTipView != null) {
            _toolTipView.remove();
            _toolTipView = null;
        }
    }


}
