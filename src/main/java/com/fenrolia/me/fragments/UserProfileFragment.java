/*
 * Shows a profile screen either for the signed-in user or for another user passed in the
 * arguments, as a list of recent activity below a header with counts, rank, age, bio and avatar.
 * onCreate picks the mode from the arguments. initViews then either fills the header from cached
 * own details or sends requests for the other user's details and activity. Every reply comes back
 * through onNetDataDone, keyed by request code, which rebuilds the header with setUserData or
 * fills the list. Follow, unfollow and notification toggles change flags on the shared _user, and
 * onNetError puts the follow flag back when a request fails. Delayed work is posted to _handler
 * with this fragment as token, so onPause and onDestroy can drop it.
 */
package com.fenrolia.me.fragments;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.app.ActionBar;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrolia.me.R;
import com.fenrolia.me.activities.BaseActivity;
import com.fenrolia.me.activities.MainActivity;
import com.fenrolia.me.communication.network.items.UserFriendsServerResponse;
import com.fenrolia.me.communication.network.items.enums.ActivityEventAction;
import com.fenrolia.me.communication.network.items.server.ActivityEvent;
import com.fenrolia.me.communication.network.items.server.Broadcast;
import com.fenrolia.me.communication.network.items.server.User;
import com.fenrolia.me.logic.AppManager;
import com.fenrolia.me.logic.Consts;
import com.fenrolia.me.ui.DateUtils;
import com.fenrolia.me.ui.DialogUtils;
import com.fenrolia.me.ui.DrawableCache;
import com.fenrolia.me.ui.UiUtils;
import com.fenrolia.me.ui.adapters.ActivityListAdapter;
import com.fenrolia.me.views.AsyncImageView;
import com.fenrolia.me.views.tooltip.ToolTipView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

/**
 * User profile fragment
 *
 */
public class UserProfileFragment extends BaseFragment implements View.OnClickListener, SyncContactsFragments.IOnSyncComplete, ActivityListAdapter.IRemoveAsk {

    /**
     * Header views below are looked up again from _header on each setUserData call, so they always
     * refer to the header currently attached to the list.
     */
    private TextView _cashTextView;
    private TextView _recommendedText;
    private TextView _reputationText;
    private TextView _ageText;
    private TextView _recentAsksText;
    private TextView _recentAsksTitle;
    private TextView _followersText;
    private TextView _followingText;
    private TextView _userName;
    private TextView _userRank;
    private TextView _websiteText;
    private TextView _bioText;
    private ImageView _gamificationBackground;
    private RelativeLayout _userNameWrapper;
    /**
     * Id of the other user, taken from the EXTRA_USER argument; it stays null on the own profile.
     */
    private Integer _userId;
    private ImageView _followImageView;
    private AsyncImageView _avatarImageView;
    private ProgressBar _progressBar;
    private ToolTipView _toolTipView;
    /**
     * _loadingMore makes the next activity reply append to _list instead of replacing it, and is
     * cleared on every activity reply and every error; _reachedEnd is set once a page comes back
     * shorter than expected.
     */
    protected boolean _reachedEnd, _loadingMore;
    protected String _nonRestString;

    /**
     * The user being shown: cached own details, or the reply to a details request. Its following
     * and notification flags are also changed locally by the follow and notification actions.
     */
    private User _user;

    /**
     * Indicates if this fragment is for a friend or it's the current user
     */
    private boolean _friend;
    /**
     * Whether the header was inflated while the user had an image; setUserData compares it with
     * AppManager.hasUserImage to decide whether to inflate a fresh header.
     */
    private boolean _hasImage;
    /**
     * Activity events shown in the list, after cleanList has dropped incomplete and already
     * answered entries; null until the first activity reply.
     */
    private ArrayList<ActivityEvent> _list;
    private ActivityListAdapter _activityAdapter;
    private ListView _activityListView;
    /**
     * Header inflated from user_details_layout and added once to the activity list; it is replaced
     * only when the user gains an image.
     */
    private View _header;
    /**
     * Running total of events dropped by cleanList since initViews reset it. The end-of-list check
     * uses the per-call count that cleanList returns, not this total.
     */
    private int _removedItemsCount;
    /**
     * Last toast shown by onClick, kept so that a new toast cancels the previous one and onPause
     * can cancel it.
     */
    private Toast _toast;
    /**
     * Root view inflated once and reused by onCreateView whenever the view is recreated, so the
     * header and list survive a return from the back stack.
     */
    private View _fragmentView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Any serializable User under EXTRA_USER switches the fragment to friend mode. Only
            // its id is kept; the full record is fetched again in initViews.
            if (getArguments().getSerializable("EXTRA_USER") != null) {
                _userId = ((User) getArguments().getSerializable("EXTRA_USER")).getUserId();
                _friend = true;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The first call inflates and wires the layout. Later calls reuse the cached root,
        // detaching it from its old parent first, because a view that already has a parent cannot
        // be added to another container.
        if (_fragmentView == null) {
            _fragmentView = inflater.inflate(R.layout.user_profile_layout, container, false);
            initViews(_fragmentView);
            initListeners();
        } else if (_fragmentView.getParent() != null) {
            ((ViewGroup)_fragmentView.getParent()).removeView(_fragmentView);
        }
        return _fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        setActionBar();
    }

    private void setActionBar() {
        ActionBar actionBar = this.getActionBar();

        if (actionBar == null) {
            return;
        }

        // The bar is hidden for every profile and shown again only for another user's profile. Its
        // title uses the first name once _user is loaded and a generic title before that.
        actionBar.hide();

        if (_friend) {
            if (!actionBar.isShowing()) {
                actionBar.show();
            }

            if (_user != null) {
                setActionBar(_user.getUserFirstName() + "'s Profile ", 1, Color.BLACK);
            } else {
                setActionBar("Friend Profile ", 1, Color.BLACK);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is cleared each time so items from other screens do not remain; only the own
        // profile gets the main menu.
        menu.clear();
        if (!_friend) {
            inflater.inflate(R.menu.main, menu);
        }
    }

    /**
     * if there's an active tooltip - remove it and don't pop the backstack, else - regular operation/
     */
    @Override
    public boolean onBackPressed() {
        if (_toolTipView != null) {
            _toolTipView.remove();
            _toolTipView = null;
            return true;
        } else {
            return super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_settings) {
            getBaseActivity().replaceFragmentContent(SettingsFragment.class, true, R.anim.anim_alpha2, R.anim.anim_alpha, R.anim.anim_alpha2, R.anim.anim_alpha, null);
        } else {
            //Notifications settings change item clicked
            if (item.getItemId() == R.id.action_notifications_settings) {
                // The request carries the current user id, the friend's id and the inverse of the
                // friend's current notification flag. _user itself is flipped only when the 1054
                // reply arrives in onNetDataDone, so a failed request leaves the local flag
                // unchanged.
                showProgressDialog();
                ArrayList<User> list = new ArrayList<User>();
                User user = new User();
                user.setUserId(AppManager.getInstance().getUserDetails().getUserId());
                user.setUserIdFriend(_user.getUserId());
                //Reverse the boolean value
                user.setUserNotificationSettingsNotificationEnabled(!_user.isUserNotificationSettingsNotificationEnabled());
                list.add(user);
                //Send req and get callback to onNetDataDone
                AppManager.getInstance().getBusinessLogic().changeFriendsNotificationsSettings(_handler, list);
                return true;
            }
            ////follow/unfollow item clicked
            else if (item.getItemId() == R.id.action_follow) {
                changeFollowingState();
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Change the state of follow or following another Fenrolia user.
     */
    private void changeFollowingState() {

        // Builds a one-element list holding the current user id and the target's id, then sends an
        // unfollow or a follow request depending on the target's current flag.
        ArrayList<User> list = new ArrayList<User>();
        User user = new User();
        //The user's general details
        user.setUserId(AppManager.getInstance().getUserDetails().getUserId());
        // Falls back to the own cached details when no profile has loaded yet, and gives up if
        // those are missing too.
        if (_user == null) {
            _user = AppManager.getInstance().getUserDetails();
        }
        if (_user == null) {
            return;
        }
        user.setUserIdFriend(_user.getUserId());
        list.add(user);
        //Unfollow
        if ((_user.getUserFriendsFollowingEnabled() != null && _user.getUserFriendsFollowingEnabled())) {
            // The flag on _user changes before the request returns, so the header can be redrawn
            // at once; onNetError sets it back on failure. Example: following is true, so false is
            // sent, and a failed 1060 sets it to true again.
            showProgressDialog();
            user.setUserFriendsFollowingEnabled(false);
            _user.setUserFriendsFollowingEnabled(false);
            AppManager.getInstance().getBusinessLogic().unfollowUser(_handler, list);
        }
        //Follow
        else {
            // For a pending request, only a snackbar is shown and nothing is sent, so the flag
            // stays false.
            if (_user.isPending()) {
                UiUtils.showStyledSnackBar(getString(R.string.follow_pending), _fragmentView);
            } else {
                showProgressDialog();
                user.setUserFriendsFollowingEnabled(true);
                _user.setUserFriendsFollowingEnabled(true);
                AppManager.getInstance().getBusinessLogic().followUser(_handler, list);
            }
        }
    }

    @Override
    public void initViews(View rootView) {
        // The passed view is replaced by the cached root, so all lookups run against
        // _fragmentView.
        rootView = _fragmentView;
        _activityListView = (ListView) rootView.findViewById(R.id.activity_list);
        _progressBar = (ProgressBar) rootView.findViewById(R.id.loadmore_progressbar);
        _removedItemsCount = 0;
        // The own profile is drawn straight from cached details, and only while the list has no
        // header yet, so reusing the root does not rebuild the header.
        if (_friend == false) {
            _user = AppManager.getInstance().getUserDetails();
            //Show the details of the user
            if (_activityListView.getHeaderViewsCount() == 0) {
                setUserData();
            }
        } else {
            //get friend activity by id if this is not the current user
            ArrayList<String> filterList = new ArrayList<String>();
            // Only sent-broadcast events are requested, with arguments 0 and 50 for this user's
            // id; the 50 matches the 50 in the end-of-list check in onNetDataDone. The user
            // details request that follows answers separately.
            filterList.add("UserSentBroadcast");
            AppManager.getInstance().getBusinessLogic().getUserRecentActivityRequest(_handler, 0, 50, _userId, filterList);
            showProgressDialog();
            //Get user data:
            AppManager.getInstance().getRegistrationLogic().getUserFriend(_handler, _userId + "");
        }
    }

    /**
     * Get current user details and activity
     */
    protected void getUserActivity() {
        // Uses the same filter as initViews but passes 0 as the user id, and also refreshes the
        // own details; both replies arrive in onNetDataDone.
        ArrayList<String> filterList = new ArrayList<String>();
        filterList.add("UserSentBroadcast");

        AppManager.getInstance().getRegistrationLogic().getUser(_handler);
        AppManager.getInstance().getBusinessLogic().getUserRecentActivityRequest(_handler, 0, 50, 0, filterList);
    }

    @Override
    public void onDestroy() {
        // Drops only the messages and callbacks posted with this fragment as token, such as the
        // delayed refresh from onSyncComplete, so none of them run after destruction.
        _handler.removeCallbacksAndMessages(this);
        System.gc();
        super.onDestroy();
    }


    /**
     * Set user/friend data
     */

    public void setUserData() {

        // hasUserImage is read before the null check so it can be compared with _hasImage below.
        boolean showProfilePhoto = AppManager.getInstance().hasUserImage();
        if (_user == null) {
            return;
        }
        int rankLevel = _user.getUserGamification() == null ? 0 : _user.getUserGamification().getUserGamificationRankLevel();
        // True only when the user now has an image but the header was built without one. The old
        // header is removed from the list and dropped, so a new one is inflated next.
        if (showProfilePhoto != _hasImage && _hasImage == false) {
            if (_activityListView.getHeaderViewsCount() != 0) {
                _activityListView.removeHeaderView(_header);
            }
            _header = null;
        }
        if (_header == null) {
            // Inflated without a parent; it joins the list through addHeaderView further down.
            _header = LayoutInflater.from(getActivity()).inflate(R.layout.user_details_layout, null);
            _hasImage = AppManager.getInstance().hasUserImage();
        }
        _recommendedText = (TextView) _header.findViewById(R.id.recommendtions);
        _followersText = (TextView) _header.findViewById(R.id.followers);
        _followingText = (TextView) _header.findViewById(R.id.following);
        _cashTextView = (TextView) _header.findViewById(R.id.cash_amount);
        _userName = (TextView) _header.findViewById(R.id.user_name);
        _websiteText = (TextView) _header.findViewById(R.id.web_site);
        _bioText = (TextView) _header.findViewById(R.id.bio);
        _recentAsksTitle = (TextView) _header.findViewById(R.id.recent_asks_title);
        _recentAsksText = (TextView) _header.findViewById(R.id.recent_asks_number);
        _userRank = (TextView) _header.findViewById(R.id.user_rank_text);
        _ageText = (TextView) _header.findViewById(R.id.age_text);
        _reputationText = (TextView) _header.findViewById(R.id.reputation_text);
        _avatarImageView = (AsyncImageView) _header.findViewById(R.id.avatar);
        _gamificationBackground = (ImageView) _header.findViewById(R.id.gamification_background);
        _followImageView = (ImageView) _header.findViewById(R.id.follow_button);
        _userNameWrapper = (RelativeLayout) _header.findViewById(R.id.user_name_layout);

        _ageText.setTypeface(AppManager.getInstance().getTypeFaceLight());
        _reputationText.setTypeface(AppManager.getInstance().getTypeFaceLight());
        _userName.setTypeface(AppManager.getInstance().getTypeFaceBold());
        _followersText.setTypeface(AppManager.getInstance().getTypeFaceLight());
        _followingText.setTypeface(AppManager.getInstance().getTypeFaceLight());
        _recommendedText.setTypeface(AppManager.getInstance().getTypeFaceLight());
        _cashTextView.setTypeface(AppManager.getInstance().getTypeFaceLight());
        _websiteText.setTypeface(AppManager.getInstance().getTypeFaceLight());
        _bioText.setTypeface(AppManager.getInstance().getTypeFaceLight());
        _recentAsksTitle.setTypeface(AppManager.getInstance().getTypeFaceLight());
        _recentAsksText.setTypeface(AppManager.getInstance().getTypeFaceLight());
        _userRank.setTypeface(AppManager.getInstance().getTypeFaceLight());

        _userName.setText(AppManager.getInstance().getUserName(_user));
        _gamificationBackground.setBackgroundColor(Color.TRANSPARENT);
        // The header background image is chosen by name from the rank level, which is 0 when
        // gamification data is missing.
        _gamificationBackground.setImageResource(UiUtils.getResourceByName("activity_gamification_header_" + rankLevel));
        //set counts
        _recommendedText.setText(_user.getUserServiceProvidersCount() + "");
        _followersText.setText(_user.getUserFollowersCount() + "");
        _followingText.setText(_user.getUserFollowingCount() + "");

        // Each counter shares one TextView with its label: the number at normal size, then the
        // label on a new line at 0.6 relative size.
        _recommendedText.append(UiUtils.setTextSize("\nRecommended", 0.6f));
        _followersText.append(UiUtils.setTextSize("\nFollowers", 0.6f));
        _followingText.append(UiUtils.setTextSize("\nFollowing", 0.6f));

        // All three counters go to onClick, which tells them apart by view identity.
        _recommendedText.setOnClickListener(this);
        _followersText.setOnClickListener(this);
        _followingText.setOnClickListener(this);

        // This guard keeps the header from being added twice when setUserData runs again for a
        // later reply.
        if (_activityListView.getHeaderViewsCount() == 0) {
            _activityListView.addHeaderView(_header);
        }
        //Reputation text
        Drawable drawable = getActivity().getResources().getDrawable(R.drawable.points_badge);
        // The badge is drawn at half its intrinsic width and height, starting
        // UiUtils.getPxValue(2) down from the top.
        drawable.setBounds(0, UiUtils.getPxValue(2), drawable.getIntrinsicWidth() / 2, drawable.getIntrinsicHeight() / 2);
        ImageSpan image = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
        // Two leading spaces: the badge image replaces the first character and the 1.5 size span
        // covers the rest. For 120 points the text is "  120"; the image sits on index 0 and "
        // 120" is enlarged.
        Spannable points = UiUtils.paintText("  " + (_user.getUserGamification() == null ? 0 : _user.getUserGamification().getUserGamificationPoints()), Color.BLACK);
        points.setSpan(image, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        points.setSpan(new RelativeSizeSpan(1.5f), 1, points.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        _reputationText.setText(points);
        // The second line is the rank name for the gamification level, using 0 when gamification
        // data is missing.
        _reputationText.append("\n" + AppManager.getInstance().getGamificationLogic().getRanNameByLevel(_user.getUserGamification() == null ? 0 : _user.getUserGamification().getUserGamificationRankLevel()));

        //Age text
        Date birthDate = new Date(_user.getUserCreatedAt());
        // Age is the day difference from DateUtils.getDateDiff between now and the creation time.
        // Exactly 1 gives "1 Day"; any other value, 0 included, uses "Days".
        int days = DateUtils.getDateDiff(new Date(), birthDate, Calendar.DATE);
        Spannable ageText = UiUtils.paintText(days == 1 ? days + " Day" : days + " Days", Color.BLACK);
        ageText.setSpan(new RelativeSizeSpan(1.4f), 0, ageText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        _ageText.setText(ageText);
        _ageText.append("\nFenrolia age");
        if (_user.isUserInfluencer()) {
            // For influencers a trailing space is added to the name and covered by the verified
            // image span, so the badge follows the name directly.
            Spannable username = UiUtils.paintText(_userName.getText().toString() + " ", Color.BLACK);
            Drawable approve = getActivity().getResources().getDrawable(R.drawable.verified_user_indication);
            approve.setBounds(UiUtils.getPxValue(4), UiUtils.getPxValue(4), approve.getIntrinsicWidth(), approve.getIntrinsicHeight());
            username.setSpan(new ImageSpan(approve, ImageSpan.ALIGN_BASELINE), username.length() - 1, username.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            _userName.setText(username);
        }

        // Another user's profile shows the follow button, which flips the follow state and redraws
        // it at once; the cash view is removed there.
        if (_friend) {
            _followImageView.setVisibility(View.VISIBLE);
            _followImageView.bringToFront();
            _cashTextView.setVisibility(View.GONE);
            setHeaderFollowingState();
            //Change to Friend text
            _recentAsksTitle.setText(_user.getUserFirstName() + "'s recent Asks");
            _followImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeFollowingState();
                    setHeaderFollowingState();
                }
            });
        } else {
            _followImageView.setVisibility(View.GONE);
            _cashTextView.setVisibility(View.VISIBLE);
            //Header change to "Your recent Asks" if it's the current user
            _recentAsksTitle.setText("Your recent Asks");
            // The own profile shows the balance from the current rank as "$ " at 0.6 size followed
            // by the amount at double size, but only when a current rank exists.
            if (AppManager.getInstance().getGamificationLogic().getCurrentRank() != null) {
                _cashTextView.setText(UiUtils.setTextSize("$ ", 0.6f));
                _cashTextView.append(UiUtils.setTextSize(AppManager.getInstance().getGamificationLogic().getCurrentRank().getUserGamificationBalance() + "", 2f));
            }

            _cashTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getBaseActivity() != null) {
                        getBaseActivity().replaceFragmentContent(CashFragment.class, true, R.anim.anim_alpha2, R.anim.anim_alpha, R.anim.anim_alpha2, R.anim.anim_alpha, null);
                    }

                }
            });
        }


        // The bio shows only when it is present and non-empty; otherwise the view is removed from
        // the layout.
        if (_user.getUserBiography() != null && _user.getUserBiography().userBiographyText != null && !_user.getUserBiography().userBiographyText.isEmpty()) {
            _bioText.setVisibility(View.VISIBLE);
            _bioText.setText(_user.getUserBiography().userBiographyText);
        } else {
            _bioText.setVisibility(View.GONE);
        }


        // Only the first key of the social link map is shown, and the value stored under that key
        // is the address opened on tap.
        if (_user.getUserSocialLinks() != null && _user.getUserSocialLinks().socialLinks != null && !_user.getUserSocialLinks().socialLinks.isEmpty()) {
            _websiteText.setVisibility(View.VISIBLE);
            //Currently just the first link
            _websiteText.setText(_user.getUserSocialLinks().socialLinks.firstKey());
            _websiteText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getBaseActivity() != null) {
                        Bundle args = new Bundle();
                        String url = _user.getUserSocialLinks().socialLinks.get(_user.getUserSocialLinks().socialLinks.firstKey());
                        url = (url != null ? url : "");
                        url = (!url.startsWith("http") ? "http://" + url : url);
                        args.putString("EXTRA_URL", url);
                        args.putString("EXTRA_URL_TITLE", _websiteText.getText().toString());
                        getBaseActivity().replaceFragmentContent(ExternalUrlWebViewFragment.class, args);
                    }

                }
            });
        } else {
            _websiteText.setVisibility(View.GONE);
        }

        // Influencers with a non-empty title show that title under the name; everyone else shows
        // the rank name for their level.
        if (_user.isUserInfluencer() && (_user.getUserTitle() != null && _user.getUserTitle().userTitleText != null && !_user.getUserTitle().userTitleText.isEmpty())) {
            _userRank.setText(_user.getUserTitle().userTitleText);
        } else {
            _userRank.setText(AppManager.getInstance().getGamificationLogic().getRanNameByLevel(rankLevel));
        }

        // The count comes from the cleaned list, or 0 before the activity reply; onNetDataDone
        // updates it again when activity arrives.
        _recentAsksText.setText((_list == null ? "0" : _list.size()) + " Asks sent");


        // With a photo, the large image is loaded with rounded corners and no padding.
        if (_user.hasPhoto()) {
            _avatarImageView.setPadding(0, 0, 0, 0);
            _avatarImageView.setRemoteURI(_user.getUserPhoto().getLargePhoto());
            _avatarImageView.setRoundedCorner(true);
        } else {
            // Without a photo, the rank image is shown instead, flat and with top padding, and the
            // parent's background and padding are cleared.
            if (_avatarImageView.getParent() != null) {
                ((View)_avatarImageView.getParent()).setBackgroundColor(Color.TRANSPARENT);
                ((View)_avatarImageView.getParent()).setPadding(0, 0, 0, 0);
            }
            ViewTreeObserver viewTreeObserver = _avatarImageView.getViewTreeObserver();
            // Runs at the next global layout: it zeroes the parent's vertical margins and makes
            // the avatar a UiUtils.getPxValue(184) square, then unregisters so it runs once. The
            // cast requires the parent to sit inside a LinearLayout.
            ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    ((LinearLayout.LayoutParams) ((View)_avatarImageView.getParent()).getLayoutParams()).topMargin = 0;
                    ((LinearLayout.LayoutParams) ((View)_avatarImageView.getParent()).getLayoutParams()).bottomMargin = 0;
                    _avatarImageView.getLayoutParams().height = UiUtils.getPxValue(184);
                    _avatarImageView.getLayoutParams().width = UiUtils.getPxValue(184);
                    ((View) _avatarImageView.getParent()).requestLayout();
                    _avatarImageView.requestLayout();
                    _avatarImageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                }
            };
            viewTreeObserver.addOnGlobalLayoutListener(listener);
            _avatarImageView.setPadding(0, UiUtils.getPxValue(18), 0, 0);
            _avatarImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // The rank image is chosen by level, using 0 when gamification data is missing.
            _avatarImageView.setRemoteURI(AppManager.getInstance().getGamificationLogic().getRankImageByLevel(_user.getUserGamification() == null ? 0 : _user.getUserGamification().getGamificationRankLevel()));
            _avatarImageView.setRoundedCorner(false);
        }
        // These settings apply to both branches and are all in place before loadImage starts the
        // fetch.
        _avatarImageView.setUseOriginalSize(false);
        _avatarImageView.setSampleSize(UiUtils.getPxValue(64));
        _avatarImageView.setDefualImageRes(R.drawable.default_avatar);

        if (getActivity() != null) {
            _avatarImageView.setIDrawableCache(DrawableCache.getInstance());
        }

        _avatarImageView.loadImage();
        // Called again so the friend title picks up the first name now that _user is loaded.
        setActionBar();

        // Until showActivity installs the real adapter, the list gets an adapter over an empty
        // list, so the header appears on its own.
        if (_list == null || _activityAdapter == null) {
            _activityListView.setAdapter(new ActivityListAdapter(getActivity(), new ArrayList<ActivityEvent>(), _friend, null, this));
        }
    }

    private void setHeaderFollowingState() {
        // When following, the follow icon is shown on a green background; any other value, null
        // included, shows the unfollow icon on the app's orange. mutate keeps the white filter off
        // the drawable shared through resources.
        if (_user.getUserFriendsFollowingEnabled() != null && _user.getUserFriendsFollowingEnabled()) {
            Drawable follow = getActivity().getResources().getDrawable(R.drawable.new_follow_icon).mutate();
            follow.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            _followImageView.setImageDrawable(follow);
            _followImageView.setBackgroundColor(Color.parseColor("#00D38D"));
        } else {
            Drawable unfollow = getActivity().getResources().getDrawable(R.drawable.new_unfollow_icon).mutate();
            unfollow.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            _followImageView.setImageDrawable(unfollow);
            _followImageView.setBackgroundColor(Consts.FENROLIA_ORANGE_COLOR);
        }
    }

    /**
     * Init all listeners
     */
    @Override
    public void initListeners() {
        //List item clicked
        _activityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (getBaseActivity() != null) {

                    Bundle args = new Bundle();
                    // Positions include the header row, so getItemAtPosition is used rather than
                    // indexing _list; the header was added without data, so tapping it yields null
                    // and is ignored.
                    ActivityEvent key = (ActivityEvent) (_activityListView.getItemAtPosition(position));
                    if (key == null) {
                        return;
                    }
                    // Only sent or received broadcast events that carry a broadcast open the
                    // details screen; other event types do nothing.
                    switch (key.getActivityEventType()) {
                        case UserSentBroadcast:
                        case UserReceivedBroadcast:
                            if (key.getAnalyticsEventObject().getActivityBroadcast() != null) {
                                args.putSerializable("EXTRA_BROADCAST", key.getAnalyticsEventObject().getActivityBroadcast());
                                getBaseActivity().replaceFragmentContent(LiveBroadcastDetailsFragment.class, args);
                            }
                            break;
                        default:
                            break;
                    }
                }

            }
        });
    }

    @Override
    public void onNetDataDone(Object data, int requestCode) {

        // The spinner and dialog are cleared for every reply, whichever request it answers.
        _progressBar.setVisibility(View.GONE);
        dismissProgressDialog();
        //A broadcast was removed - drop it from the local list
        if (requestCode == 1082 && data != null) {
            updateLocal((Broadcast) data);
        }
        //Get user details done successfully either own profile OR a friend profile
        if ((requestCode == 1015 || requestCode == 1022)) {
            // Both 1015 and 1022 carry a User; a null payload leaves the current header as it is.
            User user = (User) data;
            if (user != null) {
                _user = user;
                setUserData();
            }
        }
        //Recent activity of the user
        else if (requestCode == 1066) {
            _activityListView.setVisibility(View.VISIBLE);
            if (data != null) {
                int removed = 0;
                // While loading more, the new page is cleaned and appended, and the existing
                // adapter is notified. Otherwise the payload becomes the list and a new adapter is
                // built.
                if (_list != null && _loadingMore) {
                    removed = cleanList((ArrayList<ActivityEvent>) data);
                    _list.addAll((Collection<? extends ActivityEvent>) data);
                    _activityAdapter.notifyDataSetChanged();
                } else {
                    _list = (ArrayList<ActivityEvent>) data;
                    removed = cleanList(_list);
                    showActivity();
                }
                //update the recentAsks box
                if(_recentAsksText != null){
                    _recentAsksText.setText((_list == null ? "0" : _list.size()) + " Asks sent");
                }

                _loadingMore = false;
                // cleanList has already removed entries from data, so its size is compared with 50
                // minus the removed count. For example, 45 events with 2 dropped leaves 43, which
                // is below 48, so paging ends; 50 events with 3 dropped leaves 47, which is not
                // below 47.
                if (((Collection) data).isEmpty() || (((Collection) data).size() < (50 - removed))) {
                    _reachedEnd = true;
                }
            }
        }
        //Change notification settings of a specific friend
        else if (requestCode == 1054) {

            UserFriendsServerResponse response = (UserFriendsServerResponse) data;
            if (response != null) {
                //The request was successful - change the settings localy (and reverse the boolean value)
                _user.setUserNotificationSettingsNotificationEnabled(!_user.isUserNotificationSettingsNotificationEnabled());
                Toast.makeText(getActivity(), "Notifications settings changed successfully", Toast.LENGTH_SHORT).show();
            }
        }
        //Follow another user request done
        else if (requestCode == 1057) {
            // 1057 sets following to true whatever the payload is. 1060 clears it only when there
            // is a non-null response, but shows its toast either way.
            Toast.makeText(getActivity(), "You are now following " + _user.getUserFirstName(), Toast.LENGTH_SHORT).show();
            _user.setUserFriendsFollowingEnabled(true);
        }
        //Unfollow another user request done
        else if (requestCode == 1060) {

            UserFriendsServerResponse response = (UserFriendsServerResponse) data;
            if (response != null) {
                //The request was successful - change the settings localy
                _user.setUserFriendsFollowingEnabled(false);
            }
            Toast.makeText(getActivity(), "You stopped following " + _user.getUserFirstName(), Toast.LENGTH_SHORT).show();
        }

    }


    protected String getRankByCategoryAndValue(String category, int value) {
        // Values 1 to 3 give Veteran and 4 to 6 give Star; everything else, 0 and negatives
        // included, gives Superstar.
        if (value > 0 && value <= 3) {
            return " Veteran";
        } else if (value > 3 && value <= 6) {
            return " Star " + new String(Character.toChars(11088));
        }

        return " Superstar " + new String(Character.toChars(127775));
    }


    private int cleanList(ArrayList<ActivityEvent> list) {
        // Removes through the iterator so the list can shrink during the walk. The two conditions
        // cannot both hold for one event: the first needs a null object or type, the second a
        // non-null object and the FollowingRequestReceived type, so remove runs at most once per
        // element. Returns the count for this call and adds the same amount to _removedItemsCount.
        Iterator<ActivityEvent> it = list.iterator();
        int counter = 0;
        while (it.hasNext()) {
            ActivityEvent event = it.next();
            if (event.getAnalyticsEventObject() == null || event.getActivityEventType() == null) {
                it.remove();
                _removedItemsCount++;
                counter++;
            }
            //Following requests that were already answered are removed as well
            if (ActivityEventAction.FollowingRequestReceived.equals(event.getActivityEventType()) && event.getAnalyticsEventObject() != null && event.getAnalyticsEventObject().getActivityUserFriends() != null && event.getAnalyticsEventObject().getActivityUserFriends().getUserFriendsApprovedEnabled() != null) {
                it.remove();
                _removedItemsCount++;
                counter++;
            }
        }
        return counter;
    }

    /**
     * display the activity
     */
    private void showActivity() {
        // Without an attached activity nothing is built, and the empty adapter from setUserData
        // stays in place.
        if (getActivity() != null) {
            _activityAdapter = new ActivityListAdapter(getActivity(), this._list, _friend, null, this);
            this._activityListView.setAdapter(_activityAdapter);
        }
    }

    protected void setEmptyView() {
        // Runs only while the fragment is visible and its views exist.
        if (isVisible() && _fragmentView != null && _activityListView != null) {
            TextView emptyView = (TextView) _fragmentView.findViewById(R.id.empty_view);
            emptyView.setTypeface(AppManager.getInstance().getTypeFaceLight());
            // A friend whose following flag is explicitly false gets the not-authorized message; a
            // null flag falls through to the generic message.
            if (!_friend) {
                emptyView.setText(R.string.no_activity);
            } else if (_user != null && _user.getUserFriendsFollowingEnabled() != null && _user.getUserFriendsFollowingEnabled() == false) {
                //Not authorized
                emptyView.setText(String.format(getString(R.string.not_auth_activity), _user.getUserFirstName()));
            } else {
                //Means authorized but no activity (extra step way)
                emptyView.setText(R.string.no_activity);
            }
            // The empty view shows while there is no adapter or no cleaned events, and is hidden
            // otherwise.
            if (_activityAdapter == null || _list == null || _list.isEmpty()) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onNetError(int errorCode, Object data, int requestType) {
        _progressBar.setVisibility(View.GONE);
        _loadingMore = false;
        dismissProgressDialog();
        // A failed follow or unfollow restores the previous local following flag.
        if (_user != null && (requestType == 1057 || requestType == 1060)) {
            _user.setUserFriendsFollowingEnabled(requestType == 1060);
            if (_friend && _followImageView != null) {
                setHeaderFollowingState();
            }
        }
    }

    /**
     * OnClick action when clicking on the recommended or followers or following TextView
     */
    @Override
    public void onClick(View v) {
        //if clicking the Recommended list
        if (v.equals(_recommendedText) && _friend == true) {
            //if not following - there's nothing available - show toast
            if (_user == null || (_user.getUserFriendsFollowingEnabled() != null && _user.getUserFriendsFollowingEnabled()) == false) {
                // On another profile, the recommended list opens only when following is true;
                // otherwise a single toast replaces any earlier one.
                if (_toast != null) {
                    _toast.cancel();
                }
                _toast = Toast.makeText(getActivity(), String.format(getString(R.string.cant_access_friends), _user.getUserFirstName()), Toast.LENGTH_SHORT);
                _toast.show();
                return;
            }
            Bundle args = new Bundle();
            args.putInt("EXTRA_FRIEND_ID", _user.getUserId());
            args.putString("EXTRA_FRIEND_NAME", _user.getUserFirstName());
            // On a friend profile, EXTRA_CATEGORY_NAME_FIRST carries the avatar's remote URI.
            args.putString("EXTRA_CATEGORY_NAME_FIRST", (_friend ? _avatarImageView.getRemoteURI() : "user"));
            ((BaseActivity) getActivity()).replaceFragmentContent(FriendFavoriteServiceProvidersFragment.class, args);
        } else if (v.equals(_recommendedText)) {
            Bundle arguments = new Bundle();
            //Special case - the default image and not a real one yet (no pic uplodaded)
            arguments.putString("EXTRA_CATEGORY_NAME_FIRST", (AppManager.getInstance().hasUserImage() == false ? "default" : (_friend ? _avatarImageView.getRemoteURI() : "user")));
            ((BaseActivity) getActivity()).replaceFragmentContent(FavoriteServiceProvidersFragment.class, true, R.anim.anim_alpha2, R.anim.anim_alpha, R.anim.anim_alpha2, R.anim.anim_alpha, arguments);
        }
        //clicking on the followers/following list
        else if (v.equals(_followersText) || v.equals(_followingText)) {
            if (_friend == true) {
                if (_user == null || (_user.getUserFriendsFollowingEnabled() == null || _user.getUserFriendsFollowingEnabled() == false)) {
                    if (_toast != null) {
                        _toast.cancel();
                    }
                    _toast = Toast.makeText(getActivity(), String.format(getString(R.string.cant_access_friends), _user.getUserFirstName()), Toast.LENGTH_SHORT);
                    _toast.show();
                    return;
                }
                Bundle args = new Bundle();
                args.putInt("EXTRA_FRIEND_ID", _user.getUserId());
                args.putString("EXTRA_FRIEND_NAME", _user.getUserFirstName());
                // EXTRA_FOLLOWERS is true for the followers view and false for the following view.
                args.putBoolean("EXTRA_FOLLOWERS", (v.getId() == R.id.followers));
                args.putString("EXTRA_CATEGORY_NAME_FIRST", (_friend ? _avatarImageView.getRemoteURI() : "user"));
                ((BaseActivity) getActivity()).replaceFragmentContent(FriendsFragment.class, true, R.anim.anim_alpha2, R.anim.anim_alpha, R.anim.anim_alpha2, R.anim.anim_alpha, args);
            } else {
                Bundle args = new Bundle();
                args.putBoolean("EXTRA_FOLLOWERS", (v.getId() == R.id.followers));
                //Special case - the default image and not a real one yet (no pic uplodaded)
                args.putString("EXTRA_CATEGORY_NAME_FIRST", (AppManager.getInstance().hasUserImage() == false ? "default" : (_friend ? _avatarImageView.getRemoteURI() : "user")));
                ((BaseActivity) getActivity()).replaceFragmentContent(FriendsFragment.class, true, R.anim.anim_alpha2, R.anim.anim_alpha, R.anim.anim_alpha2, R.anim.anim_alpha, args);
            }
        }
    }

    @Override
    public void onPause() {
        // Clears token-posted work, including a refresh from onSyncComplete still waiting out its
        // 5 seconds. The cast requires the host activity to be a MainActivity.
        _handler.removeCallbacksAndMessages(this);
        ((MainActivity) getActivity()).setNotificationBarColor(Color.BLACK);
        if (_toast != null) {
            _toast.cancel();
        }
        super.onPause();
    }

    /**
     * property to set if the element is a friend (need extra margins and isn't the current user)
     */
    @Override
    public void handleContainerMargins() {
        // Only another user's profile gets the extra container margins.
        if (_friend) {
            addContainerMargins();
        } else {
            removeContainerMargins();
        }
    }

    /**
     * new contacts were uploaded - update the user data
     */
    @Override
    public void onSyncComplete() {
        if (_friend == false) {
            // Own profile only. A refresh of the user details is posted 5000 ms later on the
            // uptime clock, with this fragment as token so onPause or onDestroy can cancel it; the
            // reply then rebuilds the header through onNetDataDone.
            _handler.postAtTime(new Runnable() {
                @Override
                public void run() {
                    AppManager.getInstance().getRegistrationLogic().getUser(_handler);
                }
            }, this, SystemClock.uptimeMillis() + 5000);
        }
    }

    @Override
    public void removeAsk(final int broadcastId) {
        if (getActivity() != null) {
            // Only the positive button of the confirmation sends the removal; its reply reaches
            // updateLocal through the 1082 branch of onNetDataDone.
            DialogUtils.buildShortMessageDialog("Are you sure you want to remove this Ask?", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            showProgressDialog();
                            AppManager.getInstance().getLiveLogic().removeAsk(_handler, broadcastId);
                        }
                    },
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }


                    }, getActivity()).show();
        }
    }

    /**
     * Remove the given broadcast from the local list
     *
     * @param data
     */
    private void updateLocal(Broadcast data) {
        if (_list != null) {
            // Finds the first event whose broadcast id equals the removed one and removes it after
            // the loop, since removing from an ArrayList inside a for-each would throw
            // ConcurrentModificationException. The adapter is notified even when nothing matched.
            ActivityEvent toRemove = null;
            for (ActivityEvent broadcast : _list) {
                if (broadcast == null || broadcast.getAnalyticsEventObject() == null) {
                    continue;
                }
                Broadcast br = broadcast.getAnalyticsEventObject().getActivityBroadcast();
                if (br != null && br.getBroadcastId() != null && br.getBroadcastId().equals(data.getBroadcastId())) {
                    toRemove = broadcast;
                    break;
                }
            }
            if (toRemove != null) {
                _list.remove(toRemove);
            }
            if (_activityAdapter != null) {
                _activityAdapter.notifyDataSetChanged();
            }
        }

    }


}
