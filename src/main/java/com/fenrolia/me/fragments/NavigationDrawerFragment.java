/*
 * Builds the side drawer: a list of destinations derived from NavigationType, a header with the
 * user's avatar and name, and separate settings and invite links. The host activity must implement
 * NavigationDrawerCallbacks, checked in onAttach, and call setUp with its DrawerLayout, which
 * creates the action bar toggle that opens and closes the drawer. Choosing an entry goes through
 * selectItem, which records _selectedPosition, checks the row, closes the drawer and reports the
 * position to the activity in a Bundle. The selected position survives re-creation through the
 * saved instance state.
 */
package com.fenrolia.me.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrolia.me.FenroliaApplication;
import com.fenrolia.me.R;
import com.fenrolia.me.logic.AppManager;
import com.fenrolia.me.logic.items.DrawerMenuItem;
import com.fenrolia.me.ui.UiUtils;
import com.fenrolia.me.ui.adapters.DrawerMenuAdapter;
import com.fenrolia.me.views.AsyncImageView;

import java.util.ArrayList;

/**
 * Fragment use for managing interactions for and presentation of a navigation
 * drawer.
 */

public class NavigationDrawerFragment extends Fragment implements View.OnClickListener

{

    /**
     * Declaration order matters: onCreateView adds rows in this order and positions are treated as
     * ordinals, so LIVE is row 0 through ACTIVITY at row 3, while SETTINGS (ordinal 4) gets no row
     * and is reached only through the settings text.
     */
    public enum NavigationType
    {
        LIVE,
        EXPLORE,
        PROFILE,
        ACTIVITY,
        SETTINGS;
    }

    /**
     * Remember the position of the selected item.
     */
    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";

    /**
     * Null until setUp runs; onConfigurationChanged and onOptionsItemSelected use it.
     */
    private ActionBarDrawerToggle _drawerToggle;

    private DrawerLayout _drawerLayout;
    private ListView _drawerListView;
    private View _fragmentContainerView;
    private TextView _settingsText;
    private TextView _inviteText;
    private TextView _userName;
    /**
     * Index of the checked row; restored in onCreate and compared in selectItem to decide whether
     * the activity is notified.
     */
    private int _selectedPosition = 0;

    protected boolean _fromSavedInstanceState;
    private AsyncImageView _profileImage;

    private RelativeLayout _drawerHeader;

    private View _view;

    private DrawerMenuAdapter _listAdapter;

    private int _actionBarSize;

    /**
     * Set in onAttach and cleared in onDetach, so selections made while detached reach no
     * activity.
     */
    private NavigationDrawerCallbacks _mainActivity;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Select either the default item (0) or the last selected item.
        if (savedInstanceState != null)
        {
            // getInt returns 0 when the key is absent, which matches the default row.
            _selectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
            _fromSavedInstanceState = true;
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Indicate that this fragment would like to influence the set of actions
        // in the action bar.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        final ArrayList<DrawerMenuItem> menuItems = new ArrayList<DrawerMenuItem>();

        // values() follows declaration order and null entries are skipped, so list positions equal
        // enum ordinals for every type that has a row.
        for (NavigationType navigationType : NavigationType.values())
        {
            DrawerMenuItem drawerMenuItem = getDrawerMenuItem(navigationType);

            if (drawerMenuItem != null)
            {
                menuItems.add(drawerMenuItem);
            }
        }

        _view = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);

        _userName = (TextView) _view.findViewById(R.id.user_name);
        _userName.setTypeface(AppManager.getInstance().getTypeFaceBold());

        // Has to follow the lookup of _userName, since setUserName writes into that view.
        setUserName();

        this._listAdapter = new DrawerMenuAdapter(getActivity(), R.layout.menu_list_item, menuItems);

        _drawerListView = (ListView) _view.findViewById(R.id.menu_list);
        _settingsText = (TextView) _view.findViewById(R.id.settings);
        _inviteText = (TextView) _view.findViewById(R.id.invite);
        _inviteText.setTypeface(AppManager.getInstance().getTypeFaceRegular());
        _settingsText.setTypeface(AppManager.getInstance().getTypeFaceRegular());

        _drawerListView.setAdapter(this._listAdapter);
        // Restores the check mark for the saved position before any click happens.
        _drawerListView.setItemChecked(_selectedPosition, true);

        _drawerHeader = (RelativeLayout) _view.findViewById(R.id.header);
        _drawerHeader.setOnClickListener(NavigationDrawerFragment.this);

        initViewItems();

        initListeners();

        return _view;
    }

    private void initListeners()
    {
        // swallow touches so they do not reach the views behind the drawer
        _view.setOnTouchListener(new View.OnTouchListener()
        {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1)
            {
                return true;
            }
        });

        _inviteText.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                share();

            }


        });

        _settingsText.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // SETTINGS has no list row, so this passes ordinal 4 as the position; selectItem
                // still marks it in the list and forwards 4 to the activity.
                selectItem(NavigationType.SETTINGS.ordinal(), true);
            }
        });

        _drawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // List positions equal NavigationType ordinals, so the activity receives the same
                // numbering for list taps and the settings link.
                selectItem(position, true);

            }
        });

    }

    private void share()
    {
        Intent share = new Intent(Intent.ACTION_SEND);
        // Html.fromHtml turns the link string resources into plain text for the text/plain share.
        String androidText = Html.fromHtml(getString(R.string.share_url)).toString();
        String iphoneText = Html.fromHtml(getString(R.string.share_url_ios)).toString();
        // The message is share_text followed directly by two labelled lines, one per platform
        // link.
        String totalText = this.getString(R.string.share_text) + "Android: " + androidText + "\n" + "iPhone: "
                + iphoneText;

        share.putExtra(Intent.EXTRA_TEXT, totalText);
        share.setType("text/plain");
        // The intent is started directly, without wrapping it in a chooser.
        startActivity(share);
    }

    private void setUserName()
    {
        // Only the first space becomes a line break, so "First Middle Last" shows as "First" over
        // "Middle Last"; a name with no space stays on one line.
        _userName.setText(AppManager.getInstance().getUserName(null).replaceFirst(" ", "\n"));
    }

    private DrawerMenuItem getDrawerMenuItem(NavigationType navigationType)
    {

        DrawerMenuItem drawerMenuItem = null;
        // SETTINGS falls through to default and returns the null from above, which is how
        // onCreateView leaves it out of the list.
        switch (navigationType)
        {
            case LIVE:
            {
                return new DrawerMenuItem(R.drawable.ic_live_black, getResources().getString(R.string.live_live));
            }
            case ACTIVITY:
                return new DrawerMenuItem(R.drawable.activity, getResources().getString(R.string.activity));

            case PROFILE:
                return new DrawerMenuItem(R.drawable.ic_profile, getResources().getString(R.string.my_profile));
            case EXPLORE:
                return new DrawerMenuItem(R.drawable.ic_discover, getResources().getString(R.string.explore));

            case SETTINGS:

            default:
                break;

        }
        return drawerMenuItem;
    }

    public void initViewItems()
    {
        this._profileImage = (AsyncImageView) _view.findViewById(R.id.menu_profile_image);

        this._profileImage.setImageBitmap(UiUtils.getUserAvatar());
        this._profileImage.invalidate();
        this._profileImage.setOnClickListener(this);
    }

    public void setAvatar()
    {
        this.setUserName();
        // resetAvatar runs before getUserAvatar, so the image shown is read after the reset; the
        // name label is refreshed first.
        UiUtils.resetAvatar();
        this._profileImage.setImageBitmap(UiUtils.getUserAvatar());
        this._profileImage.invalidate();
    }

    public void resetProfileInformationUI()
    {
        // Shows the launcher icon in place of the avatar; the name label is left unchanged.
        this._profileImage.setImageResource(R.drawable.ic_launcher);
    }

    public boolean isDrawerOpen()
    {
        // False until setUp has supplied a drawer layout.
        return _drawerLayout != null && _drawerLayout.isDrawerOpen(_fragmentContainerView);
    }

    public DrawerLayout getDrawerLayout()
    {
        return _drawerLayout;
    }

    public ActionBarDrawerToggle getDrawerTOggle()
    {
        return _drawerToggle;
    }

    protected void dismissKeyboard()
    {
        // Any exception while hiding the keyboard is swallowed, so the drawer callbacks that call
        // this never fail on it.
        try
        {
            InputMethodManager imm;
            // Nothing to hide when the fragment is detached or no view has focus.
            View v = (getActivity() == null) ? null : getActivity().getCurrentFocus();
            if (v == null)
            {
                return;
            }

            imm = (InputMethodManager) FenroliaApplication._context.getSystemService(Context.INPUT_METHOD_SERVICE);

            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
        }
        catch (Exception e)
        {
        }

    }

    /**
     * Users of this fragment must call this method to set up the navigation
     * drawer interactions.
     *
     * @param fragmentId
     *            The android:id of this fragment in its activity's layout.
     * @param drawerLayout
     *            The DrawerLayout containing this fragment's UI.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout)
    {
        // Needs the fragment attached to an AppCompatActivity, since getActivity and the support
        // action bar are used here.
        _fragmentContainerView = getActivity().findViewById(fragmentId);
        _drawerLayout = drawerLayout;

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        // ActionBarDrawerToggle ties together the the proper interactions
        // between the navigation drawer and the action bar app icon.
        _drawerToggle = new ActionBarDrawerToggle(getActivity(), /* host Activity */ _drawerLayout,/* DrawerLayout object */
        R.string.navigation_drawer_open, /* "open drawer" description for accessibility */
        R.string.navigation_drawer_close
        /* "close drawer" description for accessibility */
        )
        {
            // Both drawer callbacks hide the keyboard first, then rebuild the options menu only
            // while the fragment is still added to an activity.
            @Override
            public void onDrawerClosed(View drawerView)
            {
                super.onDrawerClosed(drawerView);
                dismissKeyboard();
                if (!isAdded())
                {
                    return;
                }

                if (getActivity() != null)
                {
                    getActivity().invalidateOptionsMenu(); // calls onPrepareOptionsMenu()
                }
            }

            @Override
            public void onDrawerOpened(View drawerView)
            {
                super.onDrawerOpened(drawerView);

                dismissKeyboard();
                if (!isAdded())
                {
                    return;
                }

                if (getActivity() != null)
                {
                    getActivity().invalidateOptionsMenu(); // calls onPrepareOptionsMenu()
                }
            }
        };

        // syncState runs later through the layout's message queue rather than inside setUp itself.
        _drawerLayout.post(new Runnable()
        {
            @Override
            public void run()
            {
                _drawerToggle.syncState();
            }
        });

        // Registers the toggle so the open and close overrides above receive the drawer's events.
        _drawerLayout.setDrawerListener(_drawerToggle);
    }

    private void selectItem(int position, boolean shouldUpdateItem)
    {
        int oldSelectedPosition = _selectedPosition;
        _selectedPosition = position;
        if (_drawerListView != null)
        {
            _drawerListView.setItemChecked(position, true);
        }
        if (_drawerLayout != null)
        {
            _drawerLayout.closeDrawer(_fragmentContainerView);
        }

        // With shouldUpdateItem false the activity is always told; with true it is told only when
        // the position changed. For example, tapping row 2 while row 2 is selected just closes the
        // drawer, while selectItemInNavigation(2) still calls the activity.
        if (_mainActivity != null && (!shouldUpdateItem || shouldUpdateItem && oldSelectedPosition != _selectedPosition))
        {

            changeFragment(position);
        }

    }

    /**
     * Updates the stored position only: the list check mark stays and the activity is not called,
     * but later taps compare against this value.
     */
    public void setPosition(int item)
    {
        _selectedPosition = item;
    }

    private void changeFragment(int position)
    {
        // The bundle repeats the position under "section_number" and sets "menu_item_select" to
        // true for the receiving activity.
        Bundle b = new Bundle();
        b.putInt("section_number", position);
        b.putBoolean("menu_item_select", true);
        _mainActivity.onNavigationDrawerItemSelected(position, b);
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        try
        {
            // A host that does not implement the callbacks fails here with a clear message instead
            // of at first use.
            _mainActivity = (NavigationDrawerCallbacks) activity;
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Cleared so selectItem stops calling an activity that is gone.
        _mainActivity = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Saved so onCreate can restore the checked row after re-creation.
        outState.putInt(STATE_SELECTED_POSITION, _selectedPosition);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // Forward the new configuration the drawer toggle component.
        _drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Lets the toggle handle the home icon that opens or closes the drawer; other items go to
        // the default handling.
        if (_drawerToggle.onOptionsItemSelected(item))
        {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private ActionBar getActionBar()
    {
        // Assumes the host is an AppCompatActivity; any other activity type throws
        // ClassCastException here.
        return ((AppCompatActivity) getActivity()).getSupportActionBar();
    }

    /**
     * Callbacks interface that all activities using this fragment must
     * implement.
     */
    public static interface NavigationDrawerCallbacks
    {
        /**
         * Called when an item in the navigation drawer is selected.
         */
        void onNavigationDrawerItemSelected(int position, Bundle args);
    }

    @Override
    public void onClick(View v)
    {
        if (v.equals(_profileImage))
        {

        }

        if (v.equals(_drawerHeader))
        {

        }

    }

    /**
     * Programmatic selection: always notifies the activity, even when the position is unchanged.
     */
    public void selectItemInNavigation(int position)
    {
        selectItem(position, false);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

    }

    public void addMargins()
    {

    }

    public void removeMargins()
    {

    }

}
