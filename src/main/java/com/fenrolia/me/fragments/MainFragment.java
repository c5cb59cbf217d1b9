/*
 * Hosts four tab pages (live, discover, activity and profile) in a ViewPager tied to a TabLayout,
 * with a header button and a location indicator. The pager adapter creates the page fragments and
 * records each one by its class simple name, so getFragmentAtIndex can find the current instance.
 * onPageSelected uses that lookup to make the newly selected page reload. The offscreen limit
 * starts at 0 and is raised to 3 on the first page change. The indicator switches between mock and
 * actual location through AppManager's location manager and can show a one-time tooltip, which the
 * back button dismisses first.
 */
package com.fenrolia.me.fragments;

import android.app.Fragment;
import android.app.FragmentManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenrolia.me.R;
import com.fenrolia.me.activities.MainActivity;
import com.fenrolia.me.logic.AppManager;
import com.fenrolia.me.ui.UiUtils;
import com.fenrolia.me.ui.adapters.FragmentStatePagerAdapter;
import com.fenrolia.me.views.tooltip.ToolTip;
import com.fenrolia.me.views.tooltip.ToolTipView;

import java.util.HashMap;

public class MainFragment extends BaseFragment implements View.OnClickListener {

  private View _fragmentView;

  private TabLayout _tabLayout;
  private ViewPager _inboxViewPager;
  private ImageView _searchButton;
  private MainFragmentsAdapter _inboxPagerAdapter;
  private ImageView _newYorkIndication;
  private ToolTipView _toolTipView;

  public MainFragment() {
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    // The view is inflated once and reused, as in the other fragments. Turning off child clipping
    // on the container and the root lets child views draw outside their bounds.
    if (_fragmentView == null) {
      _fragmentView = inflater.inflate(R.layout.main_fragment_layout, container, false);
      container.setClipChildren(false);
      ((ViewGroup) _fragmentView).setClipChildren(false);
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
    ((MainActivity) getActivity()).setNotificationBarColor(Color.BLACK);
    getActionBar().hide();
    getActionBar().setDisplayHomeAsUpEnabled(true);
    getActionBar().setHomeButtonEnabled(true);
  }

  @Override
  public void onDestroy() {
    _handler.removeCallbacksAndMessages(this);
    super.onDestroy();
  }

  @Override
  public void initViews(View fragmentView) {

    _inboxViewPager = (ViewPager) fragmentView.findViewById(R.id.inbox_pager);
    _inboxViewPager.bringToFront();
    _searchButton = (ImageView) fragmentView.findViewById(R.id.search);
    _newYorkIndication = (ImageView) fragmentView.findViewById(R.id.new_york);
    //get the fragment manager depending on the api level
    FragmentManager fragmentManager = (android.os.Build.VERSION.SDK_INT > 17) ? getChildFragmentManager() : getFragmentManager();

    _inboxPagerAdapter = new MainFragmentsAdapter(fragmentManager);
    _inboxViewPager.setAdapter(_inboxPagerAdapter);
    _inboxViewPager.setOffscreenPageLimit(0);
    _tabLayout = (TabLayout) fragmentView.findViewById(R.id.inbox_tabs);
    _inboxViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(_tabLayout));
    _tabLayout.setupWithViewPager(_inboxViewPager);
    // Icons and descriptions are set by tab index. Tab 0 starts with its selected drawable, which
    // is replaced by a selector on the first page change.
    for (int i = 0; i < _tabLayout.getTabCount(); i++) {
      switch (i) {
        case 0: {
          _tabLayout.getTabAt(i).setIcon(R.drawable.tab_live_selected);
          _tabLayout.getTabAt(i).setContentDescription(R.string.live_live);
          break;
        }
        case 1: {
          _tabLayout.getTabAt(i).setIcon(R.drawable.tab_discover_selector);
          _tabLayout.getTabAt(i).setContentDescription(R.string.discover);
          break;
        }
        case 2: {
          _tabLayout.getTabAt(i).setIcon(R.drawable.tab_activity_selector);
          _tabLayout.getTabAt(i).setContentDescription(R.string.activity);
          break;
        }
        case 3: {
          _tabLayout.getTabAt(i).setIcon(R.drawable.tab_profile_selector);
          _tabLayout.getTabAt(i).setContentDescription(R.string.my_profile);
          break;
        }
      }
    }

    _inboxViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      // One-shot flag for this listener, used to switch the tab 0 icon and widen the offscreen
      // limit.
      boolean _firstTime = true;

      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

      }

      @Override
      public void onPageSelected(int position) {

        // Each selection resets the status bar and sets the header button's icon and tag to the
        // default; position 3 then overrides both with the settings icon.
        if (getActivity() != null)
          ((MainActivity) getActivity()).setNotificationBarColor(Color.BLACK);
        _searchButton.setImageResource(R.drawable.inbox_icon_new);
        // onClick reads this tag; any value other than setting_icon_new opens CashFragment.
        _searchButton.setTag(R.drawable.tab_search);
        if (_firstTime) {
          _firstTime = false;
          _tabLayout.getTabAt(0).setIcon(R.drawable.tab_live_selector);
          // A limit of 3 keeps all four pages alive around whichever page is shown.
          _inboxViewPager.setOffscreenPageLimit(3);
        }
        if (position == 0) {
          _newYorkIndication.setVisibility(View.VISIBLE);
          // The lookup returns null when the page has not been created or was destroyed;
          // instanceof is false for null, so no call is made.
          BaseFragment fragment = _inboxPagerAdapter.getFragmentAtIndex(position);
          if (fragment instanceof LiveFragment) {
            ((LiveFragment) fragment).refreshGamificationStatus();
          }
        }

        if (position == 1) {
          _newYorkIndication.setVisibility(View.VISIBLE);
          BaseFragment fragment = _inboxPagerAdapter.getFragmentAtIndex(position);
          if (fragment instanceof CategoriesGridFragment) {
            ((CategoriesGridFragment) fragment).getCategories();
          }

        }

        if (position == 2) {
          _newYorkIndication.setVisibility(View.GONE);
          BaseFragment fragment = _inboxPagerAdapter.getFragmentAtIndex(position);
          if (fragment instanceof InboxFragment) {
            ((InboxFragment) fragment).initViews(fragment.getView());
          }
        }

        if (position == 3) {
          _newYorkIndication.setVisibility(View.GONE);
          _searchButton.setImageResource(R.drawable.setting_icon_new);
          _searchButton.setTag(R.drawable.setting_icon_new);
          BaseFragment fragment = _inboxPagerAdapter.getFragmentAtIndex(position);
          if (fragment instanceof UserProfileFragment) {
            ((UserProfileFragment) fragment).getUserActivity();
            ((UserProfileFragment) fragment).initViews(fragment.getView());
          }
        }
      }

      @Override
      public void onPageScrollStateChanged(int i) {

      }
    });
    // When arguments are present the indicator is set up at once; otherwise this waits for
    // addressArrived.
    if (getArguments() != null) {
      setMockLocationState();
    }
  }


  @Override
  public void onPause() {
    _handler.removeCallbacksAndMessages(this);
    super.onPause();
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    // Empties the menu so this screen shows no option items.
    menu.clear();

  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    if (id == R.id.action_search) {
      getBaseActivity().replaceFragmentContent(SearchFragment.class, true, R.anim.anim_alpha2, R.anim.anim_alpha, R.anim.anim_alpha2, R.anim.anim_alpha, null);
      return true;
    }
    return super.onOptionsItemSelected(item);
  }


  /**
   * Runs setMockLocationState through _handler, so the update runs on that handler's looper rather
   * than the caller's thread.
   */
  public void addressArrived() {
    _handler.post(new Runnable() {
      @Override
      public void run() {
        setMockLocationState();
      }
    });
  }

  /**
   * Updates the mock / actual location indicator icon
   */
  private void setMockLocationState() {
    // Skipped until the fragment is attached and initViews has found the indicator.
    if (getActivity() != null && _newYorkIndication != null) {
      // The icon shows the current mode: a small centered icon for actual location, and a
      // fit-centered image for mock location.
      if (!AppManager.getInstance().getLocationManager().isUsingMockLocation()) {
        _newYorkIndication.setScaleType(ImageView.ScaleType.CENTER);
        _newYorkIndication.setImageResource(R.drawable.ask_current_location_small);
        _newYorkIndication.setVisibility(View.VISIBLE);
      } else {
        _newYorkIndication.setScaleType(ImageView.ScaleType.FIT_CENTER);
        _newYorkIndication.setImageResource(R.drawable.new_york_4);
        _newYorkIndication.setVisibility(View.VISIBLE);
      }
      // The tooltip appears only while AppManager.isFirstTime reports "LOCATION_HINT" as
      // first-time.
      if (getActivity() != null && AppManager.getInstance().isFirstTime("LOCATION_HINT")) {
          ToolTip toolTip = new ToolTip.Builder()
              .withText("Tap to change city")
              .withBackgroundColor(Color.BLACK)
              .withTextColor(Color.WHITE)
              .withTextSize(UiUtils.getPxValue(12))
              .withPadding(UiUtils.getPxValue(12), UiUtils.getPxValue(12), UiUtils.getPxValue(12), UiUtils.getPxValue(12))
              .withCornerRadius(24.0F)
              .withTypeface(AppManager.getInstance().getTypeFaceLight())
              .build();
          // The tooltip is anchored below the indicator inside the root view. It is kept in
          // _toolTipView so onBackPressed can remove it.
          _toolTipView = new ToolTipView.Builder(getActivity())
              .withAnchor(_newYorkIndication)
              .withToolTip(toolTip)
              .withGravity(Gravity.BOTTOM)
              .withParent((ViewGroup) _fragmentView)
              .build();
          _toolTipView.show();
      }
      // Each tap switches between mock and actual location, updates the icon to match, and then
      // calls AppManager.locationArrived with the host activity.
      _newYorkIndication.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          if (AppManager.getInstance().getLocationManager().isUsingMockLocation()) {
            AppManager.getInstance().getLocationManager().useActualLocation();
            _newYorkIndication.setScaleType(ImageView.ScaleType.CENTER);
            _newYorkIndication.setImageResource(R.drawable.ask_current_location_small);
          } else {
            AppManager.getInstance().getLocationManager().useMockLocation();
            _newYorkIndication.setScaleType(ImageView.ScaleType.FIT_CENTER);
            _newYorkIndication.setImageResource(R.drawable.new_york_4);
          }
          AppManager.getInstance().locationArrived((MainActivity) getActivity());
        }
      });
    }
  }

  /**
   * Dismisses the location tooltip if it is shown
   */
  @Override
  public boolean onBackPressed() {
    // While the tooltip is showing, back removes it and consumes the press; the next press goes to
    // the base class.
    if (_toolTipView != null) {
      _toolTipView.remove();
      _toolTipView = null;
      return true;
    }
    return super.onBackPressed();
  }

  @Override
  public void onNetDataDone(Object response, int responseCode) {

  }

  @Override
  public void onNetError(int errorCode, Object obj, int requestCode) {

  }

  /**
   * Returns null before initViews has created the adapter.
   */
  public BaseFragment getFragmentAtIndex(int index) {
    if (_inboxPagerAdapter != null) {
      return _inboxPagerAdapter.getFragmentAtIndex(index);
    }
    return null;
  }

  @Override
  public void initListeners() {
    _searchButton.setOnClickListener(this);
  }

  @Override
  public void onClick(View view) {
    if (view.equals(_searchButton)) {
      // The tag equals setting_icon_new only after page 3 was selected. A null tag, before any
      // page change, falls through to CashFragment.
      if (view.getTag() != null && (Integer) view.getTag() == R.drawable.setting_icon_new) {
        getBaseActivity().replaceFragmentContent(SettingsFragment.class, null);
      } else {
        getBaseActivity().replaceFragmentContent(CashFragment.class, true, R.anim.slide_in_top, R.anim.anim_alpha,
            R.anim.anim_alpha2, R.anim.slide_out_bottom, null);
      }
    }
  }

  @Override
  public void handleContainerMargins() {
    removeContainerMargins();
  }

  public class MainFragmentsAdapter extends FragmentStatePagerAdapter {

    /**
     * Keyed by class simple name. Each position maps to a distinct class, so there is at most one
     * entry per page type and four in all.
     */
    private HashMap<String, BaseFragment> _fragmentsMap = new HashMap<>();
    public MainFragmentsAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public Fragment getItem(int position) {
      BaseFragment fragment = null;
      //getting the tab type
      switch (position) {
        case 0:
          fragment = new LiveFragment();
          break;
        case 1:
          fragment = new CategoriesGridFragment();
          break;
        case 2:
          fragment = new InboxFragment();
          break;
        case 3:
          fragment = new UserProfileFragment();
          break;
        default:
          fragment = new LiveFragment();
      }
      addToMap(fragment);
      return fragment;
    }

    @Override
    public int getCount() {
      return 4;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
      super.destroyItem(container, position, object);
      // Dropping the entry on destroy makes getFragmentAtIndex return null for pages that no
      // longer exist.
      _fragmentsMap.remove(object.getClass().getSimpleName());
    }

    /**
     * Stores the fragment by class name, replacing any previous entry
     *
     * @param fragment
     */
    private void addToMap(BaseFragment fragment) {
      if (_fragmentsMap != null) {
        _fragmentsMap.remove(fragment.getClass().getSimpleName());
      }
      _fragmentsMap.put(fragment.getClass().getSimpleName(), fragment);
    }

    /**
     * Maps positions to class names with the same table as getItem, so unknown positions resolve
     * to the live page, as in getItem.
     */
    public BaseFragment getFragmentAtIndex(int position) {
      String fragmentName = null;
      switch (position) {
        case 0:
          fragmentName = LiveFragment.class.getSimpleName();
          break;
        case 1:
          fragmentName = CategoriesGridFragment.class.getSimpleName();
          break;
        case 2:
          fragmentName = InboxFragment.class.getSimpleName();
          break;
        case 3:
          fragmentName = UserProfileFragment.class.getSimpleName();
          break;
        default:
          fragmentName = LiveFragment.class.getSimpleName();
      }
      if (fragmentName != null && !fragmentName.isEmpty() && _fragmentsMap != null) {
        return _fragmentsMap.get(fragmentName);
      }
      return null;
    }
  }

}
