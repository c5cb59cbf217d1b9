/*
 * Hosts a two-tab inbox in a ViewPager: a "My Activity" page and a weekly leaderboard. The layout
 * is inflated once and reused. Each resume hides the action bar, turns the status bar black and
 * clears the app's notifications. initViews builds the pager, adapter and tabs only while the
 * pager field is null, so repeated calls keep the same pages. The inner adapter maps position 0 to
 * the activity page and position 1 to the leaderboard, with styled tab titles.
 */
package com.fenrolia.me.fragments;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenrolia.me.FenroliaApplication;
import com.fenrolia.me.R;
import com.fenrolia.me.activities.MainActivity;
import com.fenrolia.me.ui.TypefaceSpan;
import com.fenrolia.me.ui.adapters.FragmentStatePagerAdapter;

public class InboxFragment extends BaseFragment
{
    private TabLayout _tabLayout;

    /**
     * Cached across view re-creation, like the other screens, so the pager and its pages persist.
     */
    private View _fragmentView;
    private ViewPager _inboxViewPager;
    private InboxPagerAdapter _inboxPagerAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        if (_fragmentView == null)
        {
            _fragmentView = inflater.inflate(R.layout.inbox_layout, container, false);
            initListeners();
        }
        else
        {
            // Detaches the reused view from its old container before it is returned, since a view
            // can have only one parent.
            if (_fragmentView.getParent() != null)
                ((ViewGroup) _fragmentView.getParent()).removeView(_fragmentView);
        }

        return _fragmentView;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Hidden on every resume because the tabs take the place of the action bar here.
        this.getActionBar().hide();
        ((MainActivity) getActivity()).setNotificationBarColor(Color.BLACK);
        //Cancel notifications
        NotificationManager notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        // cancelAll removes every notification this app has shown, because opening the inbox
        // counts as seeing them.
        notificationManager.cancelAll();
    }

    @Override
    public void onDestroy()
    {
        // Removes pending callbacks and messages on the shared handler whose token is this
        // fragment, before the fragment goes away.
        _handler.removeCallbacksAndMessages(this);
        super.onDestroy();
    }

    @Override
    public void initViews(View view)
    {
        View rootView = _fragmentView;

        // Guard so the adapter and tab wiring are built only once.
        if (_inboxViewPager == null)
        {
            _inboxViewPager = (ViewPager) rootView.findViewById(R.id.inbox_pager);
            // On API 18 and up, the pages are nested under this fragment's child manager; on older
            // versions they go on the activity's manager.
            FragmentManager fragmentManager = Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1 ?
                    getChildFragmentManager() : getFragmentManager();
            _inboxPagerAdapter = new InboxPagerAdapter(fragmentManager);
            _inboxViewPager.setAdapter(_inboxPagerAdapter);

            _tabLayout = (TabLayout) rootView.findViewById(R.id.inbox_tabs);
            // This listener moves the tab indicator as the user swipes; setupWithViewPager also
            // fills the tabs from getPageTitle and switches pages when a tab is tapped.
            _inboxViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(_tabLayout));
            _tabLayout.setupWithViewPager(_inboxViewPager);
            // Opens on the first tab, the activity page.
            _tabLayout.getTabAt(0).select();
        }
    }

    @Override
    public void handleContainerMargins()
    {
        // Margins are removed so the tabs and pager fill the container.
        removeContainerMargins();
    }

    @Override
    public void initListeners()
    {

    }

    @Override
    public void onNetDataDone(Object data, int requestId)
    {
    }

    @Override
    public void onNetError(int error, Object data, int requestId)
    {
    }

    /**
     * Pager Adapter
     */
    public class InboxPagerAdapter extends FragmentStatePagerAdapter
    {

        public InboxPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public Fragment getItem(int i)
        {
            Fragment toReturn;
            // Position 0 is the activity page; any other position, which with a count of 2 can
            // only be 1, is the leaderboard.
            if (i == 0)
            {
                toReturn = new InboxPageFragment();
            }
            else
            {
                toReturn = new LeaderboardFragment();
            }
            return toReturn;
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            SpannableString toReturn;
            // Title positions match getItem: 1 is the leaderboard and anything else is the
            // activity page.
            if (position == 1)
            {
                toReturn = new SpannableString("Weekly Leaderboard");
            }
            else
            {
                toReturn = new SpannableString("My Activity");
            }
            // Applies the font file across the whole title, using the static application context
            // because this inner adapter has no activity of its own.
            TypefaceSpan highlightSpan = new TypefaceSpan(FenroliaApplication._context, "ProximaNova-Regular.ttf");
            toReturn.setSpan(highlightSpan, 0, toReturn.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            RelativeSizeSpan relativeSize = new RelativeSizeSpan(0.9f);
            // Scales the title text to 90% of the tab's normal size.
            toReturn.setSpan(relativeSize, 0, toReturn.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            return toReturn;
        }

        @Override
        public int getCount()
        {
            // Fixes the pager at two pages, so only positions 0 and 1 are ever requested.
            return 2;
        }
    }
}
