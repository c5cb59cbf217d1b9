package com.fenrolia.me.activities;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.fenrolia.me.LocationService;
import com.fenrolia.me.R;
import com.fenrolia.me.communication.network.items.BroadcastNotification;
import com.fenrolia.me.communication.network.items.FollowingNotification;
import com.fenrolia.me.communication.network.items.NotificationUser;
import com.fenrolia.me.communication.network.items.server.Broadcast;
import com.fenrolia.me.fragments.AddNearbyServiceProvidersFragment;
import com.fenrolia.me.fragments.CreateAccountFragment;
import com.fenrolia.me.fragments.GameRulezFragment;
import com.fenrolia.me.fragments.InviteFragment;
import com.fenrolia.me.fragments.LiveBroadcastDetailsFragment;
import com.fenrolia.me.fragments.MainFragment;
import com.fenrolia.me.fragments.NavigationDrawerFragment;
import com.fenrolia.me.fragments.RecommendOtherServiceProvidersFragment;
import com.fenrolia.me.fragments.SecretSettingsFragment;
import com.fenrolia.me.fragments.SentBroadcastDetailsFragment;
import com.fenrolia.me.fragments.SettingsFragment;
import com.fenrolia.me.fragments.ShareContactsFragments;
import com.fenrolia.me.fragments.SyncContactsFragments;
import com.fenrolia.me.fragments.UserProfileFragment;
import com.fenrolia.me.logic.AppManager;
import com.google.gson.Gson;

/**
 * The app's shell: a toolbar over the fragment holder (R.id.frame1) and the navigation drawer.
 * Shows CreateAccountFragment until the user is logged in, then MainFragment, and opens the screen
 * that a push notification names.
 */
public class MainActivity extends BaseActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks, View.OnClickListener {

  // The drawer lists Live, Explore, Profile, Activity; MainFragment's tabs are Live, Discover,
  // Activity, Profile. The swap of the last two maps tabs back to drawer rows as well.
  private static final int[] DRAWER_TO_TAB = {0, 1, 3, 2};

  private View _fragmentHolder;
  private DrawerLayout _drawerLayout;
  private NavigationDrawerFragment _navigationDrawerFragment;
  private boolean _cityImageRequested;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.main_layout);
    initViews();
    initListeners();
    if (savedInstanceState != null) {
      return;
    }
    if (!AppManager.getInstance().isLoggedIn()) {
      replaceFragmentContent(CreateAccountFragment.class, null);
    } else {
      openMainFragment();
      openPushScreen(getIntent());
    }
  }

  @Override
  public void initViews() {
    setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
    _fragmentHolder = findViewById(R.id.frame1);
    _drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
    _navigationDrawerFragment = (NavigationDrawerFragment) getFragmentManager().findFragmentById(R.id.navigation_drawer);
    _navigationDrawerFragment.setUp(R.id.navigation_drawer, _drawerLayout);
    // The drawer acts on a row only when it differs from its position, so it takes the tab the
    // user reached with the tab bar or a swipe.
    _drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
      @Override
      public void onDrawerOpened(View drawerView) {
        ViewPager pager = (ViewPager) findViewById(R.id.inbox_pager);
        if (pager != null) {
          _navigationDrawerFragment.setPosition(DRAWER_TO_TAB[pager.getCurrentItem()]);
        }
      }
    });
  }

  /**
   * The drawer's rows for the screens that no other screen opens.
   */
  @Override
  public void initListeners() {
    findViewById(R.id.drawer_invite_code).setOnClickListener(this);
    findViewById(R.id.drawer_rules).setOnClickListener(this);
    findViewById(R.id.drawer_add_nearby).setOnClickListener(this);
    findViewById(R.id.drawer_server_host).setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
    _drawerLayout.closeDrawers();
    if (v.getId() == R.id.drawer_invite_code) {
      replaceFragmentContent(InviteFragment.class, null);
    } else if (v.getId() == R.id.drawer_rules) {
      replaceFragmentContent(GameRulezFragment.class, null);
    } else if (v.getId() == R.id.drawer_add_nearby) {
      // ServiceProvidersFragment, its base, reads its arguments.
      replaceFragmentContent(AddNearbyServiceProvidersFragment.class, new Bundle());
    } else if (v.getId() == R.id.drawer_server_host) {
      startActivity(new Intent(this, SecretSettingsFragment.class));
    }
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    openPushScreen(intent);
  }

  @Override
  protected void onResume() {
    super.onResume();
    AppManager.getInstance().getLocationManager().connect(this);
  }

  @Override
  public void onPause() {
    AppManager.getInstance().getLocationManager().disconnect();
    super.onPause();
  }

  public View getFragmentHolder() {
    return _fragmentHolder;
  }

  /**
   * Called when registration is done: the first time through the contacts screens (their buttons
   * call this again once the permission is stored), then home.
   */
  public void openCategoriesFragment() {
    clearBackStackAndAttachedFragments();
    if ("".equals(AppManager.getInstance().getPrefrences("PREF_CONTACTS_PERMISSION"))) {
      replaceFragmentContent(ShareContactsFragments.class, null);
      replaceFragmentContent(SyncContactsFragments.class, null);
    } else {
      openMainFragment();
    }
  }

  private void openMainFragment() {
    replaceFragmentContent(MainFragment.class, null);
    AppManager.getInstance().getGcmLogic().registerGcm();
    startService(new Intent(this, LocationService.class));
    AppManager.getInstance().getLocationManager().openDeviceGPS(this);
    AppManager.getInstance().getBusinessLogic().getAppConfigRequest(null);
    AppManager.getInstance().getAnalyticsLogic().sendFacebookInitEvent(this);
  }

  /**
   * Called by AppManager.locationArrived. The city image request (1052) needs the phone's fix, so
   * it is sent when the first one arrives, once.
   */
  public void sendCityImageRequest() {
    if (!_cityImageRequested) {
      _cityImageRequested = true;
      AppManager.getInstance().getBusinessLogic().getAppConfigLocationRequest(null);
    }
  }

  /**
   * Opens the screen of a push notification from GcmIntentService's intents, or answers a follow
   * request from its Accept / Ignore action.
   */
  private void openPushScreen(Intent intent) {
    Bundle extras = intent.getExtras();
    if (extras == null) {
      return;
    }
    if (extras.containsKey("EXTRA_NOTIFICATION_APPROVE")) {
      FollowingNotification notification = (FollowingNotification) extras.getSerializable("EXTRA_FOLLOW_NOTIFICATION");
      AppManager.getInstance().getBusinessLogic().respondToFollowRequest(null, extras.getBoolean("EXTRA_NOTIFICATION_APPROVE"),
          AppManager.getInstance().getUserDetails().getUserId(), notification.getNotificationUser().getUserId());
      ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(extras.getInt("EXTRA_NOTIFICATION_ID"));
      return;
    }
    String type = extras.getString("type");
    String object = extras.getString("object");
    Bundle args = new Bundle();
    if ("NewFollower".equals(type)) {
      args.putSerializable("EXTRA_USER", new Gson().fromJson(object, NotificationUser.class).getNotificationUser());
      replaceFragmentContent(UserProfileFragment.class, args);
    } else if ("BroadcastQuestion".equals(type)) {
      BroadcastNotification notification = new Gson().fromJson(object, BroadcastNotification.class);
      args.putInt("EXTRA_NOTIFICATION_RECOMMEND_BC_ID", notification.getBroadcastId());
      args.putSerializable("EXTRA_NOTIFICATION", notification);
      args.putInt("EXTRA_NOTIFICATION_ID", notification.getNotificationId());
      replaceFragmentContent(RecommendOtherServiceProvidersFragment.class, args);
    } else if ("UserBroadcastResponse".equals(type)) {
      // An answer to the user's own Ask opens its summary.
      args.putInt("EXTRA_BROADCAST", new Gson().fromJson(object, BroadcastNotification.class).getBroadcastId());
      replaceFragmentContent(SentBroadcastDetailsFragment.class, args);
    } else if (object != null) {
      Broadcast broadcast = new Broadcast();
      broadcast.setBroadcastId(new Gson().fromJson(object, BroadcastNotification.class).getBroadcastId());
      args.putSerializable("EXTRA_BROADCAST", broadcast);
      replaceFragmentContent(LiveBroadcastDetailsFragment.class, args);
    }
  }

  @Override
  public void onNavigationDrawerItemSelected(int position, Bundle args) {
    if (position == NavigationDrawerFragment.NavigationType.SETTINGS.ordinal()) {
      replaceFragmentContent(SettingsFragment.class, args);
      return;
    }
    getFragmentManager().popBackStackImmediate(MainFragment.class.getSimpleName(), 0);
    if (findViewById(R.id.inbox_pager) == null) {
      // Settings opened from the drawer took MainFragment's place: the row opens it again.
      replaceFragmentContent(MainFragment.class, args);
      getFragmentManager().executePendingTransactions();
    }
    ((ViewPager) findViewById(R.id.inbox_pager)).setCurrentItem(DRAWER_TO_TAB[position]);
  }
}
