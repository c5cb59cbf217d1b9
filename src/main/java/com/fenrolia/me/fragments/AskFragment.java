/*
 * Drives the screen where the user composes an Ask. The user types a query, and after a 500 ms
 * pause an autocomplete request goes out. Its reply, like every other network reply here, comes
 * back through onNetDataDone, keyed by request code. Picking a category, or an autocomplete hit
 * that is an existing Broadcast, fills the shared _broadcast and swaps the suggestion list for the
 * comment and continue layout. Location, scope and friend changes arrive through the listener
 * callbacks. The continue button then sends _broadcast, and on success the IOnAskSent listener is
 * told. Delayed UI work is posted on _handler with this fragment as token, so
 * removeCallbacksAndMessages(this) cancels it in one call.
 */
package com.fenrolia.me.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Address;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrolia.me.FenroliaApplication;
import com.fenrolia.me.R;
import com.fenrolia.me.activities.BaseActivity;
import com.fenrolia.me.activities.MainActivity;
import com.fenrolia.me.communication.network.items.SearchResult;
import com.fenrolia.me.communication.network.items.outgoing.ExternalReferenceJson;
import com.fenrolia.me.communication.network.items.server.Broadcast;
import com.fenrolia.me.communication.network.items.server.CategoryHeading;
import com.fenrolia.me.communication.network.items.server.User;
import com.fenrolia.me.logic.AnalyticsLogic;
import com.fenrolia.me.logic.AppManager;
import com.fenrolia.me.logic.Consts;
import com.fenrolia.me.logic.FacebookLogic;
import com.fenrolia.me.logic.TwitterLogic;
import com.fenrolia.me.logic.items.googlelocation.AddressComponent;
import com.fenrolia.me.logic.items.googlelocation.GoogleLocationCoordinate;
import com.fenrolia.me.ui.DialogUtils;
import com.fenrolia.me.ui.DrawableCache;
import com.fenrolia.me.ui.TypefaceSpan;
import com.fenrolia.me.ui.UiUtils;
import com.fenrolia.me.ui.adapters.AskAutocompleteAdapter;
import com.fenrolia.me.ui.adapters.AskTrendingAdapter;
import com.fenrolia.me.views.AsyncImageView;
import com.fenrolia.me.views.tooltip.ToolTip;
import com.fenrolia.me.views.tooltip.ToolTipView;
import com.facebook.CallbackManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Serves as its own click listener for the five views wired in initListeners. It is also the
 * callback target of the change-location and choose-friends fragments it opens, and of the Twitter
 * and Facebook logic.
 */
public class AskFragment extends BaseFragment implements View.OnClickListener, TwitterLogic.IOnDetailsArrived, FacebookLogic.IOnFacebookLoginComplete, ChangeAskLocationFragment.IOnLocationChanged, ChooseAskFriendsFragment.IOnFriendsSelected {
    /**
     * Written into the broadcast by sendBroadcast. With the value "Participants", sending is
     * refused while no friends list has been chosen; with the default "Public" it proceeds without
     * one.
     */
    protected String                       _broadcastType      = "Public";
    protected ToolTipView                  _toolTipView;
    private EditText                       _askEditText;
    private EditText                       _commentEditText;
    /**
     * The ask being composed. Null means nothing is selected: sendBroadcast shows a toast instead
     * of sending, and clearing the query or tapping the ask field resets it to null.
     */
    private Broadcast                      _broadcast;
    private Button                         _continueButton;
    private ListView                       _friendsList;
    private AskTrendingAdapter             _trendingAdapter;
    private AskAutocompleteAdapter         _adapter;
    private View                           _trendingHeaderView;
    /**
     * The three category level ids only change when the chosen heading carries that level. They
     * are passed to SearchFragment from the post-broadcast dialog.
     */
    private int                            _thirdCat;
    private int                            _firstCat;
    private int                            _secondCat;
    private String                         _categoryName;
    /**
     * Coordinates and place id copied into the broadcast on send. It starts at the last known
     * device location and is replaced by the two locationChanged callbacks or by an existing
     * broadcast's location.
     */
    private Address                        _currentLocation;
    private TextView                       _autocompleteSelectedText;
    private TextView                       _locationText;
    private TextView                       _changeLocationText;
    private TextView                       _lookingForText;
    private CallbackManager                _callbackManager;
    /**
     * True while the first autocomplete result is an existing Broadcast rather than a category.
     * The continue handler uses it to decide whether to take that broadcast's own coordinates.
     */
    private boolean                        showingWithAsk;
    private AsyncImageView                 _avatar;
    /**
     * Either "neighbourhood" or null, set by the coordinate-based locationChanged. It is only
     * written into the broadcast when non-null.
     */
    private String                         _scope;
    /**
     * Last non-null autocomplete reply. A null reply leaves the previous list in place.
     */
    private ArrayList<SearchResult<?>>     _categoriesSuggestions;
    private ArrayList<CategoryHeading>     _trendingCategories;
    /**
     * Friends chosen in ChooseAskFriendsFragment. It stays null until a non-null list arrives, and
     * then becomes the broadcast's user list.
     */
    private ArrayList<User>                _fullFriendsList;
    /**
     * Kept across onCreateView calls so returning from a child fragment reuses the same views and
     * their state instead of inflating again.
     */
    private View                           _fragmentView;
    private String                         _currentSearchQuery;
    /**
     * Set when a category is picked, so a debounced autocomplete still pending does not fire for
     * text the pick just replaced. Every text change clears it again.
     */
    private boolean                        _searching;
    private IOnAskSent                     _askSentListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Facebook callback manager is needed by onActivityResult to forward login results.
        _callbackManager = FacebookLogic.getInstance().init();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Only the first call inflates and wires the views. Later calls detach the cached view
        // from its old parent, because a view can have only one parent before it is returned
        // again.
        if (_fragmentView == null) {
            _fragmentView = inflater.inflate(R.layout.ask_fragment_layout, container, false);
            initViews(_fragmentView);
            initListeners();
        } else if (_fragmentView.getParent() != null) {
            ((ViewGroup) _fragmentView.getParent()).removeView(_fragmentView);
        }
        return _fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resize mode lets the comment field and continue button stay above the keyboard; onPause
        // switches back to pan mode.
        if (getActivity() != null)
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Sets the action bar title to the ask_friends string on each resume, passing 1 and black
        // to setActionBar.
        setActionBar(getString(R.string.ask_friends), 1, Color.BLACK);
    }

    @Override
    public void onDestroy() {
        // Cancels every runnable posted with this fragment as token: the keyboard focus, the
        // max-lines measurement and the debounced autocomplete.
        _handler.removeCallbacksAndMessages(this);
        super.onDestroy();
    }

    @Override
    public void initViews(View v) {
        _askEditText = (EditText) v.findViewById(R.id.title);
        _commentEditText = (EditText) v.findViewById(R.id.comment);
        _autocompleteSelectedText = (TextView) v.findViewById(R.id.autocomplete_text);
        _continueButton = (Button) v.findViewById(R.id.continue_button);
        _friendsList = (ListView) v.findViewById(R.id.friends_list);
        _avatar = (AsyncImageView) v.findViewById(R.id.avatar);
        _locationText = (TextView) v.findViewById(R.id.location_text);
        _lookingForText = (TextView) v.findViewById(R.id.looking_for_text);
        _changeLocationText = (TextView) v.findViewById(R.id.change_location_text);
        // A scrolling movement method lets a long comment scroll inside the field rather than grow
        // the layout.
        _commentEditText.setVerticalScrollBarEnabled(true);
        _commentEditText.setMovementMethod(new ScrollingMovementMethod());
        _changeLocationText.setTypeface(AppManager.getInstance().getTypeFaceLight());
        _autocompleteSelectedText.setTypeface(AppManager.getInstance().getTypeFaceLight());
        _askEditText.setTypeface(AppManager.getInstance().getTypeFaceLight());
        _commentEditText.setTypeface(AppManager.getInstance().getTypeFaceLight());
        _locationText.setTypeface(AppManager.getInstance().getTypeFaceLight());
        _lookingForText.setTypeface(AppManager.getInstance().getTypeFaceBold());
        _continueButton.setTypeface(AppManager.getInstance().getTypeFaceBold());
        _avatar.setRemoteURI(AppManager.getInstance().getUserDetails().getUserPhoto().getSmallPhoto());
        _avatar.setUseOriginalSize(false);
        _avatar.setSampleSize(UiUtils.getPxValue(50));
        _avatar.setRoundedCorner(true);
        _avatar.setDefualImageRes(R.drawable.default_avatar);
        _avatar.setIDrawableCache(DrawableCache.getInstance());
        _avatar.loadImage();
        _lookingForText.setText(AppManager.getInstance().getUserName(null));
        _locationText.setText(AppManager.getInstance().getLocationManager().getCity());
        _changeLocationText.setText(AppManager.getInstance().getLocationManager().getStringAddress());
        // The Address is only a holder for coordinates and a place id; Locale.US does not affect
        // what is sent.
        _currentLocation = new Address(Locale.US);
        _currentLocation.setLongitude(AppManager.getInstance().getLocationManager().getLastKnownLocation().getLongitude());
        _currentLocation.setLatitude(AppManager.getInstance().getLocationManager().getLastKnownLocation().getLatitude());
        // The trending reply is handled in onNetDataDone under code 1077, which shows it only if
        // the fragment is visible by then.
        AppManager.getInstance().getLiveLogic().getTrendingAsks(_handler);
        // Starts in search mode: suggestion list visible, and the ask field focused with the
        // keyboard after the 500 ms delay.
        hideWhoLayout();
    }

    /**
     * Each selection starts a fresh Broadcast holding only the heading. Location, note, users,
     * radius and type are filled in later by sendBroadcast.
     */
    private void prepareBroadcast(CategoryHeading categoryHeading) {
        _broadcast = new Broadcast();
        _broadcast.setBroadcastCategoryHeading(categoryHeading);
        setDataRemote();
    }

    /**
     * Switches to the comment layout and focuses the comment field. It does nothing while no
     * broadcast exists, which matters when the 1030 reply is empty.
     */
    private void setDataRemote() {
        if (_broadcast == null)
            return;

        showWhoLayout(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears any menu items so this screen shows no options menu.
        menu.clear();
    }

    @Override
    public void initListeners() {
        // The list holds SearchResult items from the autocomplete adapter or CategoryHeading items
        // from the trending adapter. Any other item type, including a header whose item is null,
        // is ignored.
        _friendsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> list, View view, int position, long id) {
                Object item = list.getItemAtPosition(position);
                if (item instanceof SearchResult<?>)
                    selectCategory(((SearchResult<?>) item));
                else if (item instanceof CategoryHeading)
                    selectCategory((CategoryHeading) item);
            }
        });
        _askEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit re-enables autocomplete. Because this also runs for programmatic
                // setText calls, selectCategory has to set _searching back to true after clearing
                // the field.
                _searching = false;
                onQueryTextChange(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // All five views share onClick, which tells them apart by identity.
        _continueButton.setOnClickListener(this);
        _changeLocationText.setOnClickListener(this);
        _autocompleteSelectedText.setOnClickListener(this);
        _askEditText.setOnClickListener(this);
        _lookingForText.setOnClickListener(this);
    }

    /**
     * Only results that wrap a CategoryHeading can be selected. A result wrapping anything else is
     * ignored and leaves the current selection as it is.
     */
    private void selectCategory(SearchResult<?> item) {
        if (item.searchResultResult instanceof CategoryHeading)
            selectCategory(((CategoryHeading) item.searchResultResult));
    }

    private void selectCategory(CategoryHeading item) {
        setCategoryName(item);
        // Levels that are missing keep the id from an earlier selection. For example, picking a
        // two-level heading after a three-level one leaves the old third-level id in _thirdCat.
        if (item.getCategoryThirdLevel() != null && item.getCategoryThirdLevel().getCategoryThirdLevelId() != null)
            _thirdCat = item.getCategoryThirdLevel().getCategoryThirdLevelId();
        if (item.getCategorySecondLevel() != null && item.getCategorySecondLevel().getCategorySecondLevelId() != null)
            _secondCat = item.getCategorySecondLevel().getCategorySecondLevelId();
        if (item.getCategoryFirstLevel() != null)
            _firstCat = item.getCategoryFirstLevel().getCategoryFirstLevelId();
        _askEditText.setVisibility(View.INVISIBLE);
        // Clearing the text runs the watcher at once. It sets _searching to false and, through
        // onQueryTextChange with an empty query, nulls _broadcast and shows trending. That is why
        // _searching is set and the broadcast prepared only after this line.
        _askEditText.setText("");
        _autocompleteSelectedText.setTextColor(Color.BLACK);
        _autocompleteSelectedText.setText(_categoryName);
        _searching = true;
        prepareBroadcast(item);
    }

    private void setCategoryName(CategoryHeading item) {
        _categoryName = UiUtils.getCategoryNameFromHeading(item);
    }

    @Override
    public void onClick(View v) {
        // Tapping the ask field or the completion text discards the current selection and returns
        // to search mode, with trending shown only once it has loaded.
        if (v.equals(_askEditText) || v.equals(_autocompleteSelectedText)) {
            _broadcast = null;
            _autocompleteSelectedText.setText("");
            _askEditText.setVisibility(View.VISIBLE);
            _askEditText.requestFocus();
            if (_trendingCategories != null) {
                hideWhoLayout();
                showTrending();
            }
            showKeyboard(_askEditText);
        } else if (v.equals(_changeLocationText)) {
            // Each branch opens a child fragment that reports back through one of this class's
            // listener methods.
            if (getBaseActivity() == null)
                return;
            ChangeAskLocationFragment changeLocationFragment = new ChangeAskLocationFragment();
            changeLocationFragment.setOnLocationChangedListener(this);
            getBaseActivity().replaceFragmentContent(changeLocationFragment, null);
        } else if (v.equals(_lookingForText) && getBaseActivity() != null) {
            ChooseAskFriendsFragment chooseFriendsFragment = new ChooseAskFriendsFragment();
            chooseFriendsFragment.setOnFriendsSelectedListener(this);
            getBaseActivity().replaceFragmentContent(chooseFriendsFragment, null);
        } else if (v.equals(_continueButton)) {
            // An existing broadcast from autocomplete carries its own place. Its coordinates
            // replace the current location unless its latitude is null or exactly 0, which counts
            // as unset.
            if (showingWithAsk && _broadcast != null && _broadcast.getBroadcastLatitude() != null && _broadcast.getBroadcastLatitude() != 0) {
                _currentLocation = new Address(Locale.US);
                _currentLocation.setLatitude(_broadcast.getBroadcastLatitude());
                _currentLocation.setLongitude(_broadcast.getBroadcastLongitude());
                _currentLocation.setFeatureName(_broadcast.getPlaceId());
            }
            // The button is not disabled here. sendBroadcast and the reply handlers re-enable it
            // on each path.
            sendBroadcast();
        }

    }

    // Counts live searches per day; returns true once the daily limit is hit
    private boolean limitReached() {

        // The key joins the year and the day of year to a fixed suffix, so each day gets its own
        // counter.
        int day = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        String prefName = "" + Calendar.getInstance().get(Calendar.YEAR) + day + "PREF_LIVE_SEARCH_COUNTER";
        int count = AppManager.getInstance().getIntPrefrences(prefName);
        // If the stored count starts at 0, the first four calls return false and raise it to 4.
        // Every later call that day returns true without writing.
        if (count == 4) {
            return true;
        }
        AppManager.getInstance().savePrefrences(prefName, count + 1);
        return false;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onNetDataDone(Object data, int requestTypeCode) {
        // Every reply, whatever its code, re-enables continue and closes the progress dialog shown
        // by sendBroadcast.
        _continueButton.setEnabled(true);
        dismissProgressDialog();

        switch (requestTypeCode) {
            case 1031: // broadcast sent

                ArrayList<Broadcast> list = (ArrayList<Broadcast>) data;
                if (list != null && !list.isEmpty()) {
                    // A null first element keeps the broadcast that was sent. The listener gets
                    // whichever one results, and the screen then closes through back navigation
                    // even when the list was empty.
                    _broadcast = list.get(0) == null ? _broadcast : list.get(0);
                    if (_broadcast != null && _askSentListener != null)
                        _askSentListener.onAskSent(_broadcast);
                }
                if (getActivity() != null)
                    getActivity().onBackPressed();
                break;

            case 1030: // broadcast info
                Broadcast broadcast = (Broadcast) data;
                if (broadcast != null) {
                    _broadcast = broadcast;
                    _broadcast.getBroadcastUsers();
                    setDataRemote();
                }
                break;

            case 1051: // ask autocomplete

                // Reset before each reply is examined, so the button label and location choice
                // follow the newest result only.
                showingWithAsk = false;
                _continueButton.setText("Ask");
                if (data != null)
                    _categoriesSuggestions = (ArrayList<SearchResult<?>>) data;

                // Stale replies are dropped when the fragment is hidden or the query has been
                // emptied meanwhile. This keeps the trending list from being overwritten.
                if (isVisible())
                    if (_categoriesSuggestions != null && _currentSearchQuery != null && !"".equals(_currentSearchQuery)) {
                        if (_trendingHeaderView != null)
                            _friendsList.removeHeaderView(_trendingHeaderView);

                        // When the top hit is an existing Broadcast, the screen switches to that
                        // ask: the list is emptied, the comment layout is shown without moving
                        // focus, and the label, location text and note come from it.
                        if (!_categoriesSuggestions.isEmpty() && "Broadcast".equals(_categoriesSuggestions.get(0).searchResultType)) {
                            showingWithAsk = true;
                        }
                        if (showingWithAsk) {
                            _broadcast = (Broadcast) _categoriesSuggestions.get(0).searchResultResult;
                            if (_broadcast != null)
                                showWhoLayout(false);

                            // An adapter over an empty list clears the visible suggestions while
                            // keeping the query for highlighting.
                            _adapter = new AskAutocompleteAdapter(getActivity(), new ArrayList<SearchResult<?>>(), _currentSearchQuery);
                            _friendsList.setAdapter(_adapter);
                            _continueButton.setText("Ask for " + UiUtils.getCategoryNameFromBroadcast(_broadcast) + "!");
                            if (_broadcast != null && _broadcast.getBroadcastLocation() != null && _broadcast.getBroadcastLocation().getDisplayName() != null)
                                _changeLocationText.setText(_broadcast.getBroadcastLocation().getDisplayName());

                            _commentEditText.setText(_broadcast.getBroadcastNote());
                        } else {
                            _broadcast = null;
                            // With no existing ask, the suggestions become the list, any earlier
                            // broadcast is dropped, and the screen returns to search mode.
                            _adapter = new AskAutocompleteAdapter(getActivity(), _categoriesSuggestions, _currentSearchQuery);
                            _friendsList.setAdapter(_adapter);
                            hideWhoLayout();
                            if (!_categoriesSuggestions.isEmpty() && _categoriesSuggestions.get(0).searchResultResult instanceof CategoryHeading) {
                                setCategoryName((CategoryHeading) _categoriesSuggestions.get(0).searchResultResult);
                                // Inline completion: for the query "Piz" and a first category
                                // named "Pizza", the grey "Pizza" fades in behind the typed text.
                                // The match is case-sensitive, so "piz" shows nothing.
                                if (_categoryName.startsWith(_currentSearchQuery)) {

                                    ObjectAnimator alph = ObjectAnimator.ofFloat(_autocompleteSelectedText, View.ALPHA, 0f, 1f);

                                    alph.addListener(new AnimatorListenerAdapter() {

                                        @Override
                                        public void onAnimationStart(Animator animation) {
                                            _autocompleteSelectedText.setTextColor(Color.parseColor("#bbbbbb"));
                                            _autocompleteSelectedText.setText(_categoryName);
                                        }
                                    });
                                    alph.start();
                                }
                            }
                        }
                    }
                break;

            case 1077: // trending categories
                if (data != null)
                    _trendingCategories = (ArrayList<CategoryHeading>) data;
                // Trending only replaces the list when visible. Otherwise it is kept for the next
                // showTrending call.
                if (isVisible())
                    if (_trendingCategories != null)
                        showTrending();
                break;
            default:
                break;
        }

    }

    private void showTrending() {
        if (_trendingCategories == null) {
            hideWhoLayout();
            return;
        }
        // Removing before adding keeps exactly one header when this runs repeatedly. The header
        // view itself is inflated once and reused.
        _friendsList.removeHeaderView(_trendingHeaderView);
        if (_trendingHeaderView == null) {
            _trendingHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.favorite_category_list_item, null);
            _trendingHeaderView.setPadding(0, 0, 0, 0);
            TextView headerText = (TextView) _trendingHeaderView.findViewById(R.id.grid_text);
            headerText.setTypeface(AppManager.getInstance().getTypeFaceLight());
            headerText.setText("Trending Categories");
            headerText.setTextColor(Consts.FENROLIA_ORANGE_COLOR);
            _trendingHeaderView.findViewById(R.id.category_lock).setVisibility(View.GONE);
        }
        _friendsList.addHeaderView(_trendingHeaderView);
        // The trending list is rebuilt on each call from the stored categories, with an empty
        // highlight string.
        _trendingAdapter = new AskTrendingAdapter(getActivity(), _trendingCategories == null ? new ArrayList<CategoryHeading>() : _trendingCategories, "");
        _friendsList.setAdapter(_trendingAdapter);
        // Also posts the delayed focus and keyboard for the ask field.
        hideWhoLayout();
    }

    /**
     * Builds a confirmation dialog from the sent broadcast. The headline is the number of users,
     * or "None" when it has none, in orange bold, followed by the live_subtitle text formatted
     * with the category name and the current address.
     */
    private void showPostBroadcastDialog() {
        if (getActivity() == null)
            return;
        if (_broadcast == null)
            return;
        RelativeLayout rl = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.ask_sent_dialog_layout, null);
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        int size = 0;
        // A null user list counts as zero, giving "None".
        if (_broadcast.getBroadcastUsers() != null)
            size = _broadcast.getBroadcastUsers().size();
        CharSequence txt = UiUtils.paintText((size > 0 ? size : "None") + "", Consts.FENROLIA_ORANGE_COLOR);
        TypefaceSpan span = new TypefaceSpan(FenroliaApplication._context, "ProximaNova-Bold.ttf");
        ((Spannable) txt).setSpan(span, 0, txt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView title = (TextView) rl.findViewById(R.id.title);
        title.setTypeface(AppManager.getInstance().getTypeFaceBold());
        TextView titleAsk = (TextView) rl.findViewById(R.id.title_ask);
        titleAsk.setText(txt);
        titleAsk.append(" ");
        titleAsk.append(String.format(getString(R.string.live_subtitle), _categoryName));
        titleAsk.setTypeface(AppManager.getInstance().getTypeFaceLight());
        titleAsk.append(" " + AppManager.getInstance().getLocationManager().getStringAddress());
        Button laterButton = (Button) rl.findViewById(R.id.later_button);
        Button recommendButton = (Button) rl.findViewById(R.id.recommend_button);
        laterButton.setTypeface(AppManager.getInstance().getTypeFaceLight());
        recommendButton.setTypeface(AppManager.getInstance().getTypeFaceLight());
        laterButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.dismiss();
                getActivity().onBackPressed();
            }
        });
        recommendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.dismiss();
                ((MainActivity) getActivity()).clearBackStackAndAttachedFragments();
                // The activity is captured now so the delayed runnable does not need this fragment
                // to still be attached.
                final BaseActivity act = getBaseActivity();
                // Posted without the fragment token, so removeCallbacksAndMessages(this) in
                // onPause or onDestroy does not cancel it.
                _handler.postAtTime(new Runnable() {

                    @Override
                    public void run() {
                        Bundle data = new Bundle();
                        data.putInt("EXTRA_CATEGORY_ID", _firstCat);
                        data.putInt("EXTRA_CAT_ID_2", _secondCat);
                        data.putInt("EXTRA_CAT_ID_3", _thirdCat);
                        data.putString("EXTRA_CATEGORY_NAME", _categoryName);
                        data.putString("EXTRA_CATEGORY_NAME_FIRST", "resource");
                        act.replaceFragmentContent(SearchFragment.class, true, R.anim.anim_alpha2, R.anim.anim_alpha, R.anim.anim_alpha2, R.anim.anim_alpha, data);
                    }
                }, SystemClock.uptimeMillis() + 500);
            }

        });
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        // Dialog width is 98% of the screen: a 1080 px screen gives 1058 px after truncation.
        lp.width = (int) (FenroliaApplication._screenWidth * 0.98);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.dimAmount = 0.5f;

        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCancelable(false);
        dialog.setContentView(rl);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // The layout attributes and dim flag are applied to the window after show.
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    /**
     * Returns early when AppManager reports it is not the first time for this class's simple name.
     * The layout is reused from the sent dialog, with the second button hidden.
     */
    private void showHintDialog() {
        if (AppManager.getInstance().isFirstTime(this.getClass().getSimpleName()) == false)
            return;
        if (getActivity() == null)
            return;
        RelativeLayout rl = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.ask_sent_dialog_layout, null);
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        TextView title = (TextView) rl.findViewById(R.id.title);
        title.setTypeface(AppManager.getInstance().getTypeFaceBold());
        title.setText("What is Ask?");
        TextView titleAsk = (TextView) rl.findViewById(R.id.title_ask);
        titleAsk.setText(R.string.ask_hint);
        titleAsk.setTypeface(AppManager.getInstance().getTypeFaceLight());
        titleAsk.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        Button btn1 = (Button) rl.findViewById(R.id.later_button);
        Button btn2 = (Button) rl.findViewById(R.id.recommend_button);
        btn1.setTypeface(AppManager.getInstance().getTypeFaceBold());
        btn1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        btn2.setVisibility(View.GONE);
        btn1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = (int) (FenroliaApplication._screenWidth * 0.98);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.dimAmount = 0.5f;

        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Back dismisses this hint, but a touch outside does not.
        dialog.setCancelable(true);
        dialog.setContentView(rl);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    /**
     * On any failure continue is re-enabled and progress dismissed; nothing else is reset, so the
     * user can retry.
     */
    @Override
    public void onNetError(int errorCode, Object data, int requestTypeCode) {
        _continueButton.setEnabled(true);
        dismissProgressDialog();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to the Facebook SDK; any exception is printed and swallowed.
        try {
            _callbackManager.onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Search mode: the suggestion list is shown at once, while focus and keyboard follow 500 ms
     * later under the fragment token.
     */
    private void hideWhoLayout() {
        _friendsList.setVisibility(View.VISIBLE);
        _handler.postAtTime(new Runnable() {

            @Override
            public void run() {
                _askEditText.requestFocus();
                showKeyboard(_askEditText);
            }
        }, this, SystemClock.uptimeMillis() + 500);
    }

    /**
     * Comment mode: it hides the suggestions and shows continue. Focus moves to the comment field
     * only when asked, but the keyboard is requested for it either way.
     */
    private void showWhoLayout(boolean showKeyboard) {
        _friendsList.setVisibility(View.GONE);
        _continueButton.setVisibility(View.VISIBLE);
        if (showKeyboard)
            _commentEditText.requestFocus();
        showKeyboard(_commentEditText);
        // The tooltip on the change-location text is shown only while AppManager reports a first
        // time for the SHOWLOCATIONHINT key.
        if (AppManager.getInstance().isFirstTime("SHOWLOCATIONHINT")) {

            ToolTip toolTip = new ToolTip.Builder()
                    .withText("Tap to change Ask location")
                    .withBackgroundColor(Color.BLACK)
                    .withTextColor(Color.WHITE)
                    .withTextSize(UiUtils.getPxValue(12))
                    .withPadding(UiUtils.getPxValue(12), UiUtils.getPxValue(12), UiUtils.getPxValue(12),
                            UiUtils.getPxValue(12)).withCornerRadius(24.0f)
                    .withTypeface(AppManager.getInstance().getTypeFaceLight()).build();

            _toolTipView = new ToolTipView.Builder(getActivity()).withAnchor(_changeLocationText).withToolTip(toolTip)
                    .withGravity(Gravity.BOTTOM).build();

            _toolTipView.show();
        }
    }

    /**
     * After 500 ms, caps the comment field to the lines that fit between its top and the continue
     * button. For example, a 600 px gap with 50 px lines allows 12 lines.
     */
    private void setMaxLines() {
        _handler.postAtTime(new Runnable() {

            @Override
            public void run() {
                setHintLeftmostToolTip();

                int[] coords = new int[2];
                _commentEditText.getLocationOnScreen(coords);

                int[] coordsButton = new int[2];
                _continueButton.getLocationOnScreen(coordsButton);

                int diffY = coordsButton[1] - coords[1];
                int lineHeight = _commentEditText.getLineHeight();

                int lines = diffY / lineHeight;
                _commentEditText.setMaxLines(lines);
                Log.i("AskFragment", "Max Comment Lines: " + lines);

            }

            private void setHintLeftmostToolTip() {
                int[] searchWasLocation = new int[2];
                int searchWasLeft = searchWasLocation[0];
                int edgesToolTip = UiUtils.getPxValue(4);
            }
        }, this, SystemClock.uptimeMillis() + 500);
    }

    @Override
    public boolean onBackPressed() {

        return super.onBackPressed();
    }

    @Override
    public void onPause() {
        // Returns the window to pan mode set aside in onResume, cancels pending tokened runnables
        // and hides the keyboard before pausing.
        if (getActivity() != null)
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        _handler.removeCallbacksAndMessages(this);
        dismissKeyboard();
        super.onPause();
    }

    /**
     * Debounces autocomplete. Each call cancels the pending request, so typing "p", "pi", "piz"
     * within 500 ms sends a single request for "piz". It always returns true.
     */
    public boolean onQueryTextChange(String query) {
        Log.i(getClass().getSimpleName(), "new query: " + query + "  old query: " + _currentSearchQuery);
        _handler.removeCallbacksAndMessages(this);
        // A repeated query returns early. The pending request was already cancelled above, so no
        // request follows from this call.
        if (query != null && query.equals(_currentSearchQuery))
            return true;
        _autocompleteSelectedText.setText("");
        _currentSearchQuery = query;
        // An empty query returns to trending and drops any selected or matched broadcast.
        if (query == null || "".equals(query)) {
            _broadcast = null;
            hideWhoLayout();
            showTrending();
            return true;
        }
        // Debounce autocomplete requests while the user is typing
        _handler.postAtTime(new Runnable() {

            @Override
            public void run() {
                // The request uses the trimmed query, while _currentSearchQuery keeps spaces for
                // the later prefix check. It is skipped if a category was picked during the wait.
                if (getActivity() != null && _currentSearchQuery != null)
                    if (!_searching)
                        AppManager.getInstance().getBusinessLogic()
                                .askAutocompleteRequest(_handler, _currentSearchQuery.trim(),
                                        AppManager.getInstance().getLocationManager().getLastKnownLocation());
            }
        }, this, SystemClock.uptimeMillis() + 500);
        return true;
    }

    private void showLimitDialog() {

        // Shown only while visible; both buttons just dismiss, and the dialog cannot be cancelled
        // by back or an outside touch.
        if (!isVisible()) {
            return;
        }

        Dialog d = DialogUtils.buildShortMessageDialog(getString(R.string.live_limit_text), getString(R.string.live_limit_title), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (getActivity() == null) {
                    return;
                }
                dialog.dismiss();

            }
        }, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (getActivity() == null) {
                    return;
                }
                dialog.dismiss();

            }
        }, getActivity());
        d.setCancelable(false);
        d.setCanceledOnTouchOutside(false);
        d.show();
    }

    private void sendBroadcast() {
        // With no selection, continue is re-enabled and a toast asks for a category.
        if (_broadcast == null) {
            _continueButton.setEnabled(true);
            Toast.makeText(getActivity(), "Please select a category to ask", Toast.LENGTH_SHORT).show();
            return;
        }
        // Chosen friends are attached when present. Without them, only the "Participants" type
        // stops the send.
        if (_broadcast != null && _fullFriendsList != null) {
            _broadcast.setBroadcastUsers(_fullFriendsList);
        }else if("Participants".equals(_broadcastType)){
            Toast.makeText(getActivity(), "Please select participants or social networks to Ask", Toast.LENGTH_SHORT).show();
            return;
        }
        // From here the send is committed. The progress dialog and button state are cleared by
        // onNetDataDone or onNetError.
        showProgressDialog();
        _broadcast.setBroadcastUsers(_fullFriendsList);
        ArrayList<ExternalReferenceJson> extRefsList = new ArrayList<ExternalReferenceJson>();
        if (extRefsList != null && !extRefsList.isEmpty())
            _broadcast.setBroadcastExternalReferenceSources(extRefsList);

        // Radius comes from the app config when loaded, otherwise from
        // Consts.DEFAULT_SEARCH_RADIUS.
        _broadcast
                .setBroadcastRadius(AppManager.getInstance().getAppConfig() == null ? Consts.DEFAULT_SEARCH_RADIUS : AppManager.getInstance().getAppConfig().getApplicationConfigBroadcastSearchQueryRadius().doubleValue());
        _broadcast.setBroadcastType(_broadcastType);
        _broadcast.setBroadcastNote(_commentEditText.getText().toString());
        if (_currentLocation != null) {
            _broadcast.setBroadcastLatitude(_currentLocation.getLatitude());
            _broadcast.setBroadcastLongitude(_currentLocation.getLongitude());
            _broadcast.setPlaceId(_currentLocation.getFeatureName());
        }
        if (_scope != null)
            _broadcast.setBroadcastScope(_scope);
        AppManager.getInstance().getAnalyticsLogic().sendEvent(AnalyticsLogic.AnalyticsEvent.APPSFLYER_EVENT_ASK_SENT, null);
        // The reply arrives through _handler in onNetDataDone, where code 1031 notifies the
        // listener and closes the screen.
        AppManager.getInstance().getLiveLogic().sendBroadcast(_handler, _broadcast);
    }

    @Override
    public void detailsArrived(TwitterLogic.UserDetails details) {
        AppManager.getInstance().getTwitterLogic().sendExternalTwitterReference();
    }

    @Override
    public void loginFailed() {
    }

    @Override
    public void loginSeccessfull() {
    }

    /**
     * A null address falls back to the last known device location and leaves the displayed
     * location text unchanged.
     */
    @Override
    public void locationChanged(Address location) {
        _currentLocation = location;
        if (location == null) {
            _currentLocation = new Address(Locale.US);
            _currentLocation.setLatitude(AppManager.getInstance().getLocationManager().getLastKnownLocation().getLatitude());
            _currentLocation.setLongitude(AppManager.getInstance().getLocationManager().getLastKnownLocation().getLongitude());
        } else {
            String part1 = "", part2 = "";
            if (location.getSubLocality() != null)
                part1 = location.getSubLocality();
            else if (location.getLocality() != null)
                part1 = location.getLocality();
            if (location.getAddressLine(1) != null)
                part2 = location.getAddressLine(1).replaceAll("\\d", "");

            _changeLocationText.setText(part1 + ", " + part2);
        }
    }

    /**
     * A null list keeps the earlier selection rather than clearing it.
     */
    @Override
    public void friendsSelected(ArrayList<User> friends) {
        if (friends != null) {
            _fullFriendsList = friends;
        }
    }

    /**
     * Scope defaults to "neighbourhood" and is cleared when the first address component has a type
     * containing "locality", which also matches "sublocality". Any exception in that lookup leaves
     * the default.
     */
    @Override
    public void locationChanged(GoogleLocationCoordinate coordinate, String name) {
        _scope = "neighbourhood";
        try {
            AddressComponent comp = coordinate.getResults().get(0).getAddress_components().get(0);
            for (String types : comp.getTypes()) {
                if (types.toLowerCase().contains("locality")) {
                    _scope = null;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Without usable geometry it falls back to the last known device location and returns,
        // leaving the displayed text as it was.
        if (coordinate == null || coordinate.getResults() == null || coordinate.getResults().isEmpty() || coordinate.getResults().get(0) == null
                || coordinate.getResults().get(0).getGeometry() == null || coordinate.getResults().get(0).getGeometry().getLocation() == null) {
            _currentLocation = new Address(Locale.US);
            _currentLocation.setLatitude(AppManager.getInstance().getLocationManager().getLastKnownLocation().getLatitude());
            _currentLocation.setLongitude(AppManager.getInstance().getLocationManager().getLastKnownLocation().getLongitude());
            return;
        }
        _currentLocation = new Address(Locale.US);
        _currentLocation.setLatitude(coordinate.getResults().get(0).getGeometry().getLocation().getLat());
        _currentLocation.setLongitude(coordinate.getResults().get(0).getGeometry().getLocation().getLng());
        _currentLocation.setFeatureName(coordinate.getResults().get(0).getPlaceId());
        // A null name is replaced by the result's formatted address for display.
        if (name == null)
            name = coordinate.getResults().get(0).getFormatted_address();
        _changeLocationText.setText(name);
    }

    @Override
    public void handleContainerMargins() {
        addContainerMargins();
    }

    public IOnAskSent getAskSentListener() {
        return _askSentListener;
    }

    public void setAskSentListener(IOnAskSent askSentListener) {
        this._askSentListener = askSentListener;
    }

    /**
     * Implemented by the owner that opens this screen; onAskSent fires once per successful send,
     * with the broadcast the server returned or the one that was sent.
     */
    public static interface IOnAskSent {
        public void onAskSent(Broadcast broadcast);
    }
}
