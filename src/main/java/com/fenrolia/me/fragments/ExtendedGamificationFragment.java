/*
 * Shows the user's gamification rank screen. On first view creation it inflates and caches the
 * layout and requests the ranks list through `_handler`. When the ranks arrive, `onNetDataDone`
 * fills the points text, adds a header for the current rank and sets the list adapter. Half a
 * second later it slides the points bubble down toward the current rank's row and scrolls the list
 * there. While resumed, eight star images twinkle through an endlessly repeating animator set, and
 * the action bar shows a centered logo with a white back arrow; `onPause` cancels the pending
 * slide, the stars and the back arrow.
 */
package com.fenrolia.me.fragments;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrolia.me.FenroliaApplication;
import com.fenrolia.me.R;
import com.fenrolia.me.communication.network.items.FenroliaGamificationRank;
import com.fenrolia.me.logic.AnalyticsLogic;
import com.fenrolia.me.logic.AppManager;
import com.fenrolia.me.logic.Consts;
import com.fenrolia.me.ui.UiUtils;
import com.fenrolia.me.ui.adapters.ExtendedGamificationListAdapter;

import java.util.ArrayList;

public class ExtendedGamificationFragment extends BaseFragment {

	/**
	 * Inflated once and kept for the fragment's life, so `initViews` and the ranks request run
	 * only on the first `onCreateView`; later calls reuse this view.
	 */
	private View _fragmentView;
	
	/**
	 * Header row built lazily in `addHeader` and reused, so repeated rank callbacks restyle one
	 * view instead of inflating new ones.
	 */
	private View _header;

	private ListView _listView;

	private RelativeLayout _pointsWrapper;
	private TextView _totalPointsText;
	private TextView _pointsText;
	/**
	 * Current rank read from the gamification logic when ranks arrive; `setRank`, `addHeader` and
	 * the bar animation treat null as "no rank yet".
	 */
	private FenroliaGamificationRank _rank;
	
	/**
	 * The running twinkle set, kept so it can be cancelled on pause and before a new one replaces
	 * it.
	 */
	private AnimatorSet _set;
	private ImageView _star1, _star2, _star3, _star4, _star5, _star6, _star7, _star8;
	private ArrayList<ImageView> _shiningStars;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		if (_fragmentView == null) {
			_fragmentView = inflater.inflate(R.layout.extended_gamification_layout, container, false);
			initViews(_fragmentView);
			initListeners();
		} else {
			// A view can have only one parent, so the cached view is detached from its previous
			// container before being returned for re-adding.
			if (_fragmentView.getParent() != null)
				((ViewGroup) _fragmentView.getParent()).removeView(_fragmentView);
		}
		return _fragmentView;
	}
	
	@Override
	public void onPause() {
		// Drops runnables posted with this fragment as token, which cancels a pending
		// `animateRanksBar` slide that has not yet run.
		_handler.removeCallbacksAndMessages(this);
		// Undoes the white back icon set by `setGamiActionBar`, so the next screen starts with its
		// own indicator.
		getActionBar().setHomeAsUpIndicator(null);
		stopStarsTwinkling();
		super.onPause();
	}

	@Override
	public void initViews(View view) {
		AppManager.getInstance().getAnalyticsLogic().sendEvent(AnalyticsLogic.AnalyticsEvent.APPSFLYER_EVENT_EXTENDED_GAMIFICATION_VIEW, null);
		_listView = (ListView) view.findViewById(R.id.live_view);
		
		_pointsWrapper = (RelativeLayout) view.findViewById(R.id.points_wrapper);
		_pointsText = (TextView) view.findViewById(R.id.rank_points);
		_totalPointsText = (TextView) view.findViewById(R.id.rank_total_points);
		_totalPointsText.setTypeface(AppManager.getInstance().getTypeFaceLight());
		_pointsText.setTypeface(AppManager.getInstance().getTypeFaceLight());
		
		_star1 = (ImageView) view.findViewById(R.id.shining_star1);
		_star2 = (ImageView) view.findViewById(R.id.shining_star2);
		_star3 = (ImageView) view.findViewById(R.id.shining_star3);
		_star4 = (ImageView) view.findViewById(R.id.shining_star4);
		_star5 = (ImageView) view.findViewById(R.id.shining_star5);
		_star6 = (ImageView) view.findViewById(R.id.shining_star6);
		_star7 = (ImageView) view.findViewById(R.id.shining_star7);
		_star8 = (ImageView) view.findViewById(R.id.shining_star8);
		
		// The ranks list is delivered asynchronously to `onNetDataDone` through `_handler`.
		AppManager.getInstance().getGamificationLogic().getGamificationRanks(_handler, -1);
		// Must follow the star lookups above. Until it runs, _shiningStars is null and
		// startStarsTwinkling returns without animating.
		initStars();
	}

	@Override
	public void initListeners() {
	}
	
	private void setRank() {
		if (_rank == null)
			return;
		// With a total of 500 and 120 points to display, the texts read "120" and "/500".
		_totalPointsText.setText("/" + _rank.getTotalOfPoints());
		_pointsText.setText("" + _rank.getMyPointsToDisplay());
	}
	
	private void initStars() {
		_shiningStars = new ArrayList<ImageView>();
		_shiningStars.add(_star1);
		_shiningStars.add(_star2);
		_shiningStars.add(_star3);
		_shiningStars.add(_star4);
		_shiningStars.add(_star5);
		_shiningStars.add(_star6);
		_shiningStars.add(_star7);
		_shiningStars.add(_star8);
	}
	
	private void startStarsTwinkling() {
		if (_shiningStars == null)
			return;
		ArrayList<Animator> animationList = new ArrayList<Animator>();
		stopStarsTwinkling();
		_set = new AnimatorSet();
		for (ImageView star : _shiningStars) {
			// Each star gets its own duration in [1100, 2100) ms, so the stars drift out of phase
			// instead of pulsing in unison.
			double duration = Math.random()*1000.0+1100.0;
			// Fades the star from invisible to opaque; with REVERSE and INFINITE repeats, it then
			// fades back and keeps cycling until the set is cancelled.
			ObjectAnimator alphaDecrese = ObjectAnimator.ofFloat(star,
					View.ALPHA,
					new float[] { 0.f, 1.f });
			alphaDecrese.setDuration((long) duration);
			alphaDecrese.setRepeatCount(ObjectAnimator.INFINITE);
			alphaDecrese.setRepeatMode(ObjectAnimator.REVERSE);
			animationList.add(alphaDecrese);
		}
		
		// Because every child repeats forever, the set never ends on its own; only
		// `stopStarsTwinkling` halts it.
		_set.playTogether(animationList);
		_set.start();
	}
	
	private void stopStarsTwinkling() {
		if (_set != null)
			_set.cancel();
	}

	@Override
	public void onResume() {
		super.onResume();
		setGamiActionBar();
		// Started on every resume, which follows every view creation too, since onPause stops it.
		// The previous animator set is cancelled inside, so sets do not stack.
		startStarsTwinkling();
	}
	private void setGamiActionBar() {
		setActionBar("", 1);
		getActionBar().setBackgroundDrawable(new ColorDrawable(
				Consts.FENROLIA_ORANGE_COLOR));
		ImageView logo = new ImageView(getActivity());
		logo.setImageResource(R.drawable.fenrolia_with_logo_small);
		ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
				ActionBar.LayoutParams.WRAP_CONTENT);
		logo.setScaleType(ImageView.ScaleType.CENTER);
		layoutParams.gravity = Gravity.CENTER;
		logo.setLayoutParams(layoutParams);
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setCustomView(logo, layoutParams);
		// The back drawable is tinted white with SRC_ATOP, which keeps its shape and replaces its
		// colors, so it reads on the orange bar.
		Drawable backIcon = getResources().getDrawable(R.drawable.back);
		backIcon.setColorFilter(0xFFFFFFFF, PorterDuff.Mode.SRC_ATOP);
		getActionBar().setHomeAsUpIndicator(backIcon);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Drops items added by other fragments or the activity, so only this screen's menu shows.
		menu.clear();
		inflater.inflate(R.menu.ext_gami_menu, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The help item opens `ExternalUrlWebViewFragment`, which reads exactly these two argument
		// keys for the page and its title.
		if (item.getItemId() == R.id.action_help) {
			Bundle bundle = new Bundle();
			bundle.putString("EXTRA_URL", "https://help.example/rules.html");
			bundle.putString("EXTRA_URL_TITLE", getString(R.string.rulez_title));
			getBaseActivity().replaceFragmentContent(ExternalUrlWebViewFragment.class, bundle);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onNetDataDone(Object data, int network) {
		// 1084: gamification ranks list loaded
		if (network == 1084
				&& data != null) {
			// The highlighted rank comes from the gamification logic, not from the list in `data`,
			// which only feeds the adapter.
			_rank = AppManager
					.getInstance()
					.getGamificationLogic()
					.getCurrentRank();
			setRank();
			addHeader();
			ExtendedGamificationListAdapter adapter = new ExtendedGamificationListAdapter(getActivity(), (ArrayList<FenroliaGamificationRank>) data);
			_listView.setAdapter(adapter);
			animateRanksBar();
		}
	}

	private void addHeader() {
		if (_rank == null)
			return;
		if (_header == null && getActivity() != null)
			_header = LayoutInflater.from(getActivity()).inflate(R.layout.extended_gami_item, null);
		
		((ImageView)_header.findViewById(R.id.background)).setImageResource(
				UiUtils.getResourceByName("rank_"+ _rank.getGamificationRankLevel() +"_header"));
		_header.findViewById(R.id.badge).setVisibility(View.GONE);
		_header.findViewById(R.id.rank_name).setVisibility(View.GONE);
		// The header is added only once, so repeated callbacks do not stack headers, and it is
		// added before `setAdapter` is called in `onNetDataDone`.
		if (_listView.getHeaderViewsCount() == 0)
			_listView.addHeaderView(_header, null, false);
	}
	

	private void animateRanksBar() {
		// Posted 500 ms ahead with this fragment as token, so `onPause` can cancel it; the delay
		// gives the list time to lay out rows whose height is measured below.
		_handler.postAtTime(new Runnable() {
			
			@Override
			public void run() {
				// Without a laid-out first row there is no row height to compute the offset from,
				// so the slide is skipped.
				if (_listView == null || _listView.getChildAt(0) == null)
					return;
				// The first child's height stands in for every row. For example, level 2 gives
				// `rankPosition` 3; with 100 px rows and a 60 px bubble the target is
				// 3*100+30=330. The cap is screen height minus 60 minus (int)(action bar
				// 112*2.6=291.2→291), which on a 1920 px screen is 1569, so the offset is 330.
				int rankPosition = _rank == null ? 0 : _rank.getGamificationRankLevel();
				rankPosition++;
				int offset = 
						Math.min(_listView.getChildAt(0).getHeight() * rankPosition + _pointsWrapper.getHeight()/2,
								FenroliaApplication._screenHeight
									- _pointsWrapper.getHeight()
									- (int)(getAbHeight()*2.6));
				
				ObjectAnimator positionAnimator = ObjectAnimator.ofFloat(
						_pointsWrapper, View.TRANSLATION_Y, new float[] { 0, offset });

				ObjectAnimator scaleUpAnimator = ObjectAnimator.ofFloat(
						_pointsWrapper, View.ALPHA, new float[] { .1f, 1f });

				AnimatorSet set = new AnimatorSet();
				set.playTogether(positionAnimator, scaleUpAnimator);
				// The overshoot interpolator carries the bubble slightly past its target before it
				// settles, while alpha rises from 0.1 to 1 over the same 720 ms.
				set.setInterpolator(new OvershootInterpolator());
				set.setDuration(720);
				set.start();
				_listView.smoothScrollToPosition(rankPosition);
			}
		}, this, SystemClock.uptimeMillis()+500);
	}

	@Override
	public void onNetError(int errorCode, Object errorInfo, int requestCode) {

	}
	
	@Override
	public void handleContainerMargins() {
		addContainerMargins();
	}

}
