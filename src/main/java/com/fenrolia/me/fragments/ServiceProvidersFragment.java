/*
 * Shows a paged list of search results for a category or search term, and lets the user open a
 * profile, share an invite, re-sort, or expand the floating button into a map. onCreate reads the
 * arguments; onCreateView inflates once and runs initViews, which calls getProviders, and then
 * initListeners. Subclasses supply getInitialProviders and getMoreProviders, whose results come
 * back through onNetDataDone or onNetError. _serviceProviders is the shared state: null means no
 * page is held yet, and the scroll listener appends pages until a short page sets _reachedEnd.
 * Sort and radius changes reset that state and fetch again from the first page.
 */
package com.fenrolia.me.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrolia.me.R;
import com.fenrolia.me.communication.BaseResponse;
import com.fenrolia.me.communication.network.items.SearchResult;
import com.fenrolia.me.communication.network.items.ShoutoutServerResponse;
import com.fenrolia.me.communication.network.items.server.ServiceProvider;
import com.fenrolia.me.logic.AppManager;
import com.fenrolia.me.logic.StringSearchTerm;
import com.fenrolia.me.logic.items.SerializableTriplet;
import com.fenrolia.me.ui.DialogUtils;
import com.fenrolia.me.ui.adapters.ServiceProvidesAdapter;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.util.ArrayList;

/**
 * A fragment to populate a list of providers according to type/subtype or search.
 * Uses the ServiceProvidesAdapter to contain data, inflate & bind view properly
 */
public abstract class ServiceProvidersFragment extends BaseFragment {
	
	protected View _fragmentView;
	protected ProgressBar _progressBar;
	protected ListView _providersListView;
	/**
	 * _loadingMore blocks a second page request while one is pending, and both network callbacks
	 * clear it. _reachedEnd stops paging once a page of fewer than 20 results arrives, and every
	 * re-sort resets it.
	 */
	protected boolean _loadingMore, _reachedEnd;
	/**
	 * Null until the first page arrives; getProviders decides whether to fetch by null, not by
	 * emptiness.
	 */
	protected ArrayList<SearchResult<?>> _serviceProviders;
	protected boolean _sortByDistance;
	protected boolean _openNow;
	protected SerializableTriplet<Integer, Integer, Integer> _categoriesIds;
	protected String _extraImage;
	protected FrameLayout _floatingActionButton;
	/**
	 * Set on the first tap of the floating button and cleared when its grow animation ends, so
	 * taps during the animation are ignored.
	 */
	protected boolean _animating;
	protected ArrayList<SearchResult<?>> _favoriteServiceProviders;
	protected ServiceProvidesAdapter _adapter;
	/**
	 * True only for a non-null, non-empty search term.
	 */
	protected boolean _isTermMode;
	protected String _city;
	protected String _searchTerm;
	protected String _categoryName;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The view is inflated once and reused when the fragment is shown again, so initViews,
		// initListeners and the first fetch run only on the first pass.
		if (_fragmentView == null) {
			_fragmentView = inflater.inflate(R.layout.service_providers_layout, container, false);
			initViews(_fragmentView);
			initListeners();
		} else {
			// A reused view may still sit in the container it had before, and Android refuses to
			// add a view that already has a parent, so it is detached first.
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
		setActionBar(_categoryName, 1, Color.BLACK);
	}

	/**
	 * Empty hook that subclasses may override; onNetDataDone calls it when the first page arrives
	 * while the fragment is visible.
	 */
	protected void animateFloatingButton() {
	}

	public void getProviders() {
		// With no list held, this shows the progress dialog and asks the subclass for the first
		// page. With a list held, the adapter already built from it is set on the list view again.
		if (_serviceProviders == null) {
			showProgressDialog();
			getInitialProviders();
		} else {
			_providersListView.setAdapter(_adapter);
		}
	}

	protected void doClick(int position, AdapterView<?> parent) {
		Bundle bundle = new Bundle();
		Object provider = null;
		// Only a result whose type string equals the simple class name of ServiceProvider and
		// whose payload is a ServiceProvider opens the profile. A "FRIENDS_INVITE" item opens a
		// plain-text share, and any other type does nothing.
		if (((SearchResult<?>) parent.getItemAtPosition(position)).searchResultType.equals(ServiceProvider.class.getSimpleName())) {
			provider = ((SearchResult<?>) parent.getItemAtPosition(position)).searchResultResult;
		}
		if (provider != null && provider instanceof ServiceProvider) {
			bundle.putSerializable("EXTRA_BUSINESS", (ServiceProvider) provider);
			getBaseActivity().replaceFragmentContent(ServiceProviderProfileFragment.class, true, R.anim.anim_alpha2, R.anim.anim_alpha, R.anim.anim_alpha2, R.anim.anim_alpha, bundle);
		} else if (((SearchResult<?>) parent.getItemAtPosition(position)).searchResultType.equals("FRIENDS_INVITE")) {
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text) + "Android: " + Html.fromHtml(getString(R.string.share_url)) + "\n" + "iPhone: " + Html.fromHtml(getString(R.string.share_url_ios)));
			shareIntent.setType("text/plain");
			startActivity(shareIntent);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Bundle.getInt yields 0 for a missing key, so absent category levels reach the triplet as
		// 0.
		int catId = getArguments().getInt("EXTRA_CATEGORY_ID");
		int catId2 = getArguments().getInt("EXTRA_CAT_ID_2");
		int catId3 = getArguments().getInt("EXTRA_CAT_ID_3");
		_searchTerm = getArguments().getString("EXTRA_TYPE_TERM");
		_isTermMode = (_searchTerm != null && !"".equals(_searchTerm));
		_categoryName = getArguments().getString("EXTRA_CATEGORY_NAME");
		_categoryName = (_categoryName == null) ? "" : _categoryName;
		_extraImage = getArguments().getString("EXTRA_CATEGORY_NAME_FIRST");
		_sortByDistance = false;
		_city = getArguments().getString("EXTRA_CATEGORY_CITY");
		// Without a city argument, the current address string from the location manager is used.
		_city = (_city == null) ? AppManager.getInstance().getLocationManager().getStringAddress() : _city;
		_categoriesIds = new SerializableTriplet<Integer, Integer, Integer>(catId, catId2, catId3);

	}

	@Override
	public void initViews(View view) {
		_progressBar = (ProgressBar) view.findViewById(R.id.loadmore_progressbar);
		_providersListView = (ListView) view.findViewById(R.id.items_list);
		_floatingActionButton = (FrameLayout) view.findViewById(R.id.map_button);
		// Every subclass except RecommendOtherServiceProvidersFragment shows the first-time hint
		// image.
		if (!(this instanceof  RecommendOtherServiceProvidersFragment)) {
			showHintItFirstTime(R.drawable.search_results_hint, _fragmentView);
		}
		// Runs after the views are found, because getProviders may set the adapter on the list
		// view.
		getProviders();
	}

	@Override
	public boolean onBackPressed() {
		return hintBackPressed();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Drops the handler's pending callbacks and messages posted with this fragment as token,
		// so none of them run while the fragment is paused.
		_handler.removeCallbacksAndMessages(this);
	}

	@Override
	public void initListeners() {
		_providersListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				doClick(position, parent);
			}
		});
		_floatingActionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (_animating) {
					return;
				}
				_animating = true;
				// Holds the button's starting size and margins, the loaded results and the
				// category labels for MapResultsFragment; it is final so the end listener can hand
				// it over.
				final Bundle bundle = new Bundle();
				bundle.putInt("EXTRA_WIDTH", _floatingActionButton.getWidth());
				bundle.putInt("EXTRA_HEIGHT", _floatingActionButton.getHeight());
				bundle.putInt("EXTRA_LEFTMARGIN", ((RelativeLayout.LayoutParams) _floatingActionButton.getLayoutParams()).leftMargin);
				bundle.putInt("EXTRA_TOPMARGIN", ((RelativeLayout.LayoutParams) _floatingActionButton.getLayoutParams()).topMargin);
				bundle.putInt("EXTRA_BOTTOMMARGIN", ((RelativeLayout.LayoutParams) _floatingActionButton.getLayoutParams()).bottomMargin);
				bundle.putInt("EXTRA_RIGHTMARGIN", ((RelativeLayout.LayoutParams) _floatingActionButton.getLayoutParams()).rightMargin);
				bundle.putSerializable("EXTRA_PROVIDER", _serviceProviders);
				bundle.putString("EXTRA_CATEGORY_NAME", _categoryName);
				bundle.putString("EXTRA_CATEGORY_NAME_FIRST", _extraImage);
				_floatingActionButton.setBackgroundColor(Color.WHITE);
				// Grow the button over the whole view, then show the map inside it
				ValueAnimator animator = ValueAnimator.ofPropertyValuesHolder(
						PropertyValuesHolder.ofInt("EXTRA_WIDTH", _floatingActionButton.getWidth(), _fragmentView.getWidth()),
						PropertyValuesHolder.ofInt("EXTRA_HEIGHT", _floatingActionButton.getHeight(), _fragmentView.getHeight()),
						PropertyValuesHolder.ofInt("EXTRA_LEFTMARGIN", (((RelativeLayout.LayoutParams) _floatingActionButton.getLayoutParams()).leftMargin), 0),
						PropertyValuesHolder.ofInt("EXTRA_TOPMARGIN", (((RelativeLayout.LayoutParams) _floatingActionButton.getLayoutParams()).topMargin), 0),
						PropertyValuesHolder.ofInt("EXTRA_BOTTOMMARGIN", (((RelativeLayout.LayoutParams) _floatingActionButton.getLayoutParams()).bottomMargin), 0),
						PropertyValuesHolder.ofInt("EXTRA_RIGHTMARGIN", (((RelativeLayout.LayoutParams) _floatingActionButton.getLayoutParams()).rightMargin), 0),
						PropertyValuesHolder.ofInt("alpha", 255, 0));
				// The update listener reads each holder back by name, so those names must match
				// the getAnimatedValue keys below. The alpha holder fades the map image background
				// from 255 to 0 over these 240 ms.
				animator.setDuration(240);
				animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						Integer width = (Integer) animation.getAnimatedValue("EXTRA_WIDTH");
						Integer height = (Integer) animation.getAnimatedValue("EXTRA_HEIGHT");
						Integer leftMargin = (Integer) animation.getAnimatedValue("EXTRA_LEFTMARGIN");
						Integer topMargin = (Integer) animation.getAnimatedValue("EXTRA_TOPMARGIN");
						Integer bottomMargin = (Integer) animation.getAnimatedValue("EXTRA_BOTTOMMARGIN");
						Integer rightMargin = (Integer) animation.getAnimatedValue("EXTRA_RIGHTMARGIN");
						Integer alpha = (Integer) animation.getAnimatedValue("alpha");
						// Each frame writes the interpolated size and margins into the button's
						// layout params, which take effect only after requestLayout.
						_floatingActionButton.getLayoutParams().width = width;
						_floatingActionButton.getLayoutParams().height = height;
						((RelativeLayout.LayoutParams) _floatingActionButton.getLayoutParams()).leftMargin = leftMargin;
						((RelativeLayout.LayoutParams) _floatingActionButton.getLayoutParams()).topMargin = topMargin;
						((RelativeLayout.LayoutParams) _floatingActionButton.getLayoutParams()).bottomMargin = bottomMargin;
						((RelativeLayout.LayoutParams) _floatingActionButton.getLayoutParams()).rightMargin = rightMargin;
						_floatingActionButton.findViewById(R.id.map_image).getBackground().setAlpha(alpha);
						_floatingActionButton.requestLayout();
					}
				});
				animator.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						// Cleared first, so the button can be tapped again even if the map
						// fragment cannot be created.
						_animating = false;
						if (getActivity() != null) {
							FragmentManager fm = getFragmentManager();
							BaseFragment fragment;
							// If reflective creation throws, the error is printed and no
							// transaction is made.
							try {
								fragment = MapResultsFragment.class.newInstance();
								fragment.setArguments(bundle);
								getBaseActivity().setCurrentFragment(fragment);
							} catch (Exception e) {
								e.printStackTrace();
								return;
							}
							FragmentTransaction ft = fm.beginTransaction();
							// The map fragment fills the expanded button container itself and goes
							// on the back stack. commitAllowingStateLoss lets the commit through
							// even if the activity state was saved during the animation.
							ft.replace(R.id.map_button, fragment, MapResultsFragment.class.getSimpleName());
							ft.addToBackStack(MapResultsFragment.class.getSimpleName()).commitAllowingStateLoss();
						}
					}
				});
				animator.start();
			}
		});
		_providersListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			// The threshold, in pixels, is how far the top row must move within the same row
			// before the button reacts. _visible records whether the button is shown, so each hide
			// or show animation starts only once.
			private int _scrollThreshold = getResources().getDimensionPixelOffset(R.dimen.fab_scroll_threshold);
			private int _lastScrollY;
			private int _previousFirstVisibleItem;
			private boolean _visible = true;
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				scrollStarted();
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// An empty list has no rows to measure and nothing to page.
				if (totalItemCount == 0) {
					return;
				}

				if (isSameRow(firstVisibleItem)) {
					int newScrollY = getTopItemScrollY();
					// Example: with an 8 px threshold, the top row moving from -10 to -30 gives a
					// delta of 20. Since -10 > -30, the list moved toward later rows and the
					// button hides; moving back from -30 to -10 shows it again.
					boolean isSignificantDelta = Math.abs(_lastScrollY - newScrollY) > _scrollThreshold;
					if (isSignificantDelta) {
						if (_lastScrollY > newScrollY) {
							if (_floatingActionButton != null) {
								if (_visible) {
									_visible = false;
									// Sliding the button down by its height plus its bottom margin
									// moves it fully off screen, e.g. 56 + 16 = 72 px.
									int translationY = _floatingActionButton.getHeight() + ((RelativeLayout.LayoutParams) _floatingActionButton.getLayoutParams()).bottomMargin;
									ViewPropertyAnimator.animate(_floatingActionButton).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(200).translationY(translationY);
								}
							}
						} else {
							if (_floatingActionButton != null) {
								if (!_visible) {
									_visible = true;
									ViewPropertyAnimator.animate(_floatingActionButton).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(200).translationY(0);
								}
							}
						}

					}
					_lastScrollY = newScrollY;
				} else {
					// When the first visible row changes, the row index alone gives the direction:
					// a higher index hides the button and a lower one shows it. Both trackers then
					// restart from the new row.
					if (firstVisibleItem > _previousFirstVisibleItem) {
						if (_floatingActionButton != null) {
							if (_visible) {
								_visible = false;
								int translationY = _floatingActionButton.getHeight() + ((RelativeLayout.LayoutParams) _floatingActionButton.getLayoutParams()).bottomMargin;
								ViewPropertyAnimator.animate(_floatingActionButton).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(200).translationY(translationY);
							}
						}
					} else {
						if (_floatingActionButton != null) {
							if (!_visible) {
								_visible = true;
								ViewPropertyAnimator.animate(_floatingActionButton).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(200).translationY(0);
							}
						}
					}

					_lastScrollY = getTopItemScrollY();
					_previousFirstVisibleItem = firstVisibleItem;

				}
				// Paging starts when the last visible row is the last item; for example, rows 15
				// to 19 shown out of 20 give 15 + 5 = 20.
				if (totalItemCount != 0 && !_loadingMore && firstVisibleItem + visibleItemCount == totalItemCount) {
					if (!_reachedEnd) {
						loadMorePostResults(totalItemCount);
					}
				}
			}

			private int getTopItemScrollY() {
				// With no child laid out yet, the offset is taken as 0.
				if (_providersListView == null || _providersListView.getChildAt(0) == null) {
					return 0;
				}

				View topChild = _providersListView.getChildAt(0);
				return topChild.getTop();
			}

			private boolean isSameRow(int firstVisibleItem) {
				return firstVisibleItem == _previousFirstVisibleItem;
			}
		});

	}

	/**
	 * Empty hook run on every scroll state change; subclasses may override it.
	 */
	protected void scrollStarted() {

	}


	protected void loadMorePostResults(int totalItemCount) {
		// Nothing is requested for an absent or empty list or once the end is reached.
		// _loadingMore keeps onScroll from asking again until a network callback clears it.
		if (_serviceProviders != null && !_serviceProviders.isEmpty() && !_reachedEnd) {
			_loadingMore = true;
			_progressBar.setVisibility(View.VISIBLE);
			getMoreProviders();
		}
	}

	protected abstract void getInitialProviders();
	protected abstract void getMoreProviders();


	@SuppressWarnings("unchecked")
	@Override
	public void onNetDataDone(Object output, int requestCode) {
		// Results and errors both hide the footer spinner and clear _loadingMore, so paging can
		// resume after either.
		_progressBar.setVisibility(View.GONE);
		_loadingMore = false;
		// The empty text is detached on every response and attached again only by setEmptyView
		// after a page result.
		if (_providersListView != null) {
			_providersListView.setEmptyView(null);
		}
		// These three request codes carry a page of results: the first page becomes the list and
		// later pages are appended to it.
		if (requestCode == 1008 || requestCode == 1016 || requestCode == 1025) {
			dismissProgressDialog();
			String country = AppManager.getInstance().getLocationManager().getCountry();
			boolean isIsrael = country != null && (country.equalsIgnoreCase("israel") || country.equalsIgnoreCase("il"));
			// No providers are listed for Israel
			if (isIsrael) {
				output = new ArrayList<SearchResult<?>>();
			}
			ArrayList<SearchResult<?>> providers = (ArrayList<SearchResult<?>>) output;
			if (providers != null) {
				// The first page is kept even when no activity is attached, but the adapter is
				// created and set only while one is.
				if (_serviceProviders == null) {
					_serviceProviders = providers;
					// The adapter is built while the fragment is attached, visible or not. The button
					// is animated only while it is visible.
					if (getActivity() != null) {
						createAdapter();
						if (isVisible())
							this.animateFloatingButton();
						_providersListView.setAdapter(_adapter);
					}
				} else {
					_serviceProviders.addAll(providers);
					refreshAdapter();
				}
				// A page of fewer than 20 results ends paging: a full page of 20 keeps it going,
				// while a page of 13 or 0 sets _reachedEnd.
				if (providers.isEmpty() || providers.size() < 20) {
					_reachedEnd = true;
				}
				setEmptyView();
			}
		} else if (requestCode == 1013) {
			// isAdded guards the toast and the back navigation, since both need the activity; a
			// success here leaves the current screen.
			if (isAdded()) {
				Toast.makeText(getActivity(), getString(R.string.business_added), Toast.LENGTH_SHORT).show();
				getActivity().onBackPressed();;
			}
		} else if (requestCode == 1032) {
			if (isAdded()) {
				Toast.makeText(getActivity(), "Recommendation was sent", Toast.LENGTH_SHORT).show();
				getActivity().onBackPressed();;
			}

		} else if (requestCode == 1019 || requestCode == 1020) {
			// These codes replace the favorites list and redraw the existing rows; getFavorites
			// hands that list to callers.
			ArrayList<SearchResult<?>> providers = (ArrayList<SearchResult<?>>) output;
			if (providers != null) {
				_favoriteServiceProviders = providers;
				if (_adapter != null) {
					_adapter.notifyDataSetChanged();
				}
			}
		}
	}

	protected void createAdapter() {
		// A null term passes the category triplet as the search key, and any non-null term, even
		// an empty one, passes a StringSearchTerm.
		_adapter = new ServiceProvidesAdapter(getActivity(), _serviceProviders, _searchTerm == null ? _categoriesIds : new StringSearchTerm(_searchTerm), this);
	}

	protected void refreshAdapter() {
		_adapter.notifyDataSetChanged();
	}

	public ArrayList<SearchResult<?>> getFavorites() {
		// Creates an empty list on the first call, so callers never receive null.
		_favoriteServiceProviders = (_favoriteServiceProviders == null) ? new ArrayList<SearchResult<?>>() : _favoriteServiceProviders;
		return _favoriteServiceProviders;
	}

	protected void setEmptyView() {
		// Only a visible fragment with its views in place gets the empty text, drawn in the light
		// typeface.
		if (isVisible() && _fragmentView != null && _providersListView != null) {
			TextView emptyTextView = (TextView) _fragmentView.findViewById(R.id.empty_view);
			emptyTextView.setTypeface(AppManager.getInstance().getTypeFaceLight());
			_providersListView.setEmptyView(emptyTextView);
		}
	}

	@Override
	public void onNetError(int errorCode, Object output, int requestCode) {
		_progressBar.setVisibility(View.GONE);
		_loadingMore = false;
		dismissProgressDialog();
		// Only code 1099 with an attached activity and a response object is examined. Only the
		// "FAILED_SHOUTOUT_LIMIT" result code shows the dialog, and a failed cast or null along
		// the call chain is caught and printed.
		if (requestCode == 1099 && getActivity() != null && output!=null ) {
			try {
				ShoutoutServerResponse shoutoutResponse = (ShoutoutServerResponse) ((BaseResponse) output).getTargetObj();
				if (shoutoutResponse.getServerResponseResult().getServerResponseResultCode().equals("FAILED_SHOUTOUT_LIMIT")) {
					DialogUtils.buildMessageDialog("Shoutout Limit reached", "Please try again in an hour.", getActivity()).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clearing first keeps items from an earlier inflation from piling up. The recommended
		// order starts checked, matching the false default of _sortByDistance.
		menu.clear();
		inflater.inflate(R.menu.providers_menu, menu);
		menu.findItem(R.id.action_sort).setCheckable(true);
		menu.findItem(R.id.action_sort_recommended).setCheckable(true);
		menu.findItem(R.id.action_sort_recommended).setChecked(true);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_sort) {
			// Each sort choice sets the two flags, then empties and redraws the current list
			// before nulling it and resetting _reachedEnd, so getProviders fetches a fresh first
			// page. Distance sets _sortByDistance, recommended clears both flags, and open now
			// sets _openNow.
			_openNow = false;
			_sortByDistance = true;
			if (_serviceProviders != null) {
				_serviceProviders.clear();
				if (_adapter != null) {
					_adapter.notifyDataSetChanged();
				}
			}
			_serviceProviders = null;
			_reachedEnd = false;
			item.setChecked(true);
			this.getProviders();

			return true;

		} else if (item.getItemId() == R.id.action_sort_recommended) {
			_openNow = false;
			_sortByDistance = false;
			if (_serviceProviders != null) {
				_serviceProviders.clear();
				if (_adapter != null) {
					_adapter.notifyDataSetChanged();
				}
			}
			_serviceProviders = null;
			_reachedEnd = false;
			item.setChecked(true);
			this.getProviders();
			return true;
		} else if (item.getItemId() == R.id.action_sort_open_now) {
			_openNow = true;
			_sortByDistance= false;
			if (_serviceProviders != null) {
				_serviceProviders.clear();
				if (_adapter != null) {
					_adapter.notifyDataSetChanged();
				}
			}
			_serviceProviders = null;
			_reachedEnd = false;
			item.setChecked(true);
			this.getProviders();
			return true;

		} else if (item.getItemId() == R.id.action_change_radius) {
			// The radius screen gets this fragment as its listener, so a change comes back through
			// radiusChanged.
			item.setChecked(false);
			Bundle bundle = new Bundle();
			MapSortFragment msf = new MapSortFragment();
			msf.setOnradiusChangedListener(this);
			getBaseActivity().replaceFragmentContent(msf, true, R.anim.anim_alpha2, R.anim.anim_alpha, R.anim.anim_alpha2, R.anim.anim_alpha, bundle, null, null);
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}

	}

	@Override
	public void handleContainerMargins() {
		// Delegates to the base class margin handling.
		addContainerMargins();
	}

	public void radiusChanged() {
		// Same reset as the sort choices, but with the sort flags left as they are, so the list
		// reloads from the first page.
		if (_serviceProviders != null) {
			_serviceProviders.clear();
			if (_adapter != null) {
				_adapter.notifyDataSetChanged();
			}
		}
		_serviceProviders = null;
		_reachedEnd = false;
		this.getProviders();
	}

}
