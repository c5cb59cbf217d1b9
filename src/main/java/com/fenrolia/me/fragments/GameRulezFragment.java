/*
 * Shows a fixed explanation screen for the points and cash rules: two entries built in code,
 * listed under a header made from the layout's subtitle. It makes no network requests, so both net
 * callbacks are empty. initViews sends an analytics event and builds the list, and it runs only
 * when the view is first inflated, so both happen once per fragment instance. The action bar title
 * is set on every resume.
 */
package com.fenrolia.me.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrolia.me.R;
import com.fenrolia.me.communication.network.items.FenroliaGamificationRank;
import com.fenrolia.me.logic.AnalyticsLogic;
import com.fenrolia.me.logic.AppManager;
import com.fenrolia.me.ui.UiUtils;
import com.fenrolia.me.ui.adapters.GamificationRulezListAdapter;

import java.util.ArrayList;

public class GameRulezFragment extends BaseFragment
{
    /**
     * Cached so a returning user gets the same view, with its header and adapter already set up.
     */
    private View _fragmentView;
    private ArrayList<FenroliaGamificationRank> _rulez;
    private TextView _title;
    private ListView _listView;
    private TextView _subtitle;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        // Limits initViews and its analytics event to the first inflation; later calls reuse the
        // view.
        if (_fragmentView == null)
        {
            _fragmentView = inflater.inflate(R.layout.game_rulez_layout, container, false);
            initViews(_fragmentView);
            initListeners();
        }
        else
        {
            // Detaches the cached view from its former container so it can be attached again
            // without an IllegalStateException.
            if (_fragmentView.getParent() != null)
                ((ViewGroup) _fragmentView.getParent()).removeView(_fragmentView);
        }
        return _fragmentView;
    }

    @Override
    public void initViews(View view)
    {
        //Send analytics
        AppManager.getInstance().getAnalyticsLogic().sendEvent(AnalyticsLogic.AnalyticsEvent.APPSFLYER_EVENT_GAMIFICATION_RULEZ, null);

        _listView = (ListView) view.findViewById(R.id.live_view);
        _title = (TextView) view.findViewById(R.id.title);
        _subtitle = (TextView) view.findViewById(R.id.sub_title);

        //TypeFaces
        _title.setTypeface(AppManager.getInstance().getTypeFaceLight());
        _subtitle.setTypeface(AppManager.getInstance().getTypeFaceLight());

        initList();
    }

    private void initList()
    {
        // Each entry uses the rank type's fields to carry a drawable resource id and two strings,
        // not rank data.
        FenroliaGamificationRank points = new FenroliaGamificationRank();
        points.setMyPointsToDisplay(R.drawable.points_badge);
        points.setGamificationRankBadge(getString(R.string.points));
        points.setGamificationRankName(getString(R.string.rulez_points));

        FenroliaGamificationRank cash = new FenroliaGamificationRank();
        cash.setMyPointsToDisplay(R.drawable.cash_badge);
        cash.setGamificationRankBadge(getString(R.string.cash));
        cash.setGamificationRankName(getString(R.string.rulez_cash));

        // List order is the display order: points first, then cash.
        _rulez = new ArrayList<>();
        _rulez.add(points);
        _rulez.add(cash);

        //Move the subtitle into the list as its header, then set the adapter
        ((ViewGroup) _subtitle.getParent()).removeView(_subtitle);
        // Padding of 18, 8, 12 and 18 (left, top, right, bottom) goes through getPxValue.
        _subtitle.setPadding(UiUtils.getPxValue(18), UiUtils.getPxValue(8), UiUtils.getPxValue(12), UiUtils.getPxValue(18));
        // A ListView header needs AbsListView.LayoutParams; the params from its old layout parent
        // would fail when the list lays it out.
        _subtitle.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Added before setAdapter, since older Android versions throw if a header is added after
        // the adapter is set. The header takes position 0, so list positions run one ahead of
        // _rulez indexes.
        _listView.addHeaderView(_subtitle);

        _listView.setAdapter(new GamificationRulezListAdapter(getActivity(), _rulez));
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Set on each resume so the title is restored after coming back from another screen.
        setActionBar(getString(R.string.rulez_screen_title), 1, Color.BLACK);
    }

    @Override
    public void initListeners()
    {
        //No listeners here
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // This screen shows no options menu, so clear any inherited items
        menu.clear();
    }

    @Override
    public void onNetDataDone(Object data, int requestId)
    {
    }

    @Override
    public void onNetError(int error, Object data, int requestId)
    {
    }

    @Override
    public void handleContainerMargins()
    {
        // This screen keeps the container margins, unlike the inbox, which removes them.
        addContainerMargins();
    }
}
