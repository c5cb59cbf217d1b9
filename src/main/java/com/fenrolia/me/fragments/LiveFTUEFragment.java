/*
 * Shows the Live tab's first-run carousel. onCreateView inflates the layout, then initViews finds
 * the pager, dot row and button and sets the adapter and page transformer, and only after that
 * initListeners attaches the page and click listeners, since those listeners use the fields
 * initViews fills. Paging keeps one dot selected, and the OK button goes through the activity's
 * back press, so it takes the same path as the Back key into onBackPressed. The network callbacks
 * do nothing.
 */
package com.fenrolia.me.fragments;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.fenrolia.me.R;
import com.fenrolia.me.logic.AppManager;
import com.fenrolia.me.ui.FTUEPagerTransformer;
import com.fenrolia.me.ui.adapters.FTUEAdapter;
import com.fenrolia.me.views.IndicatorViewPager;

/**
 * First-run tour of the Live tab: the welcome carousel pages with a dot for each page. "Got it" or
 * Back closes it and reports wizardCompleted to the listener.
 */
public class LiveFTUEFragment extends BaseFragment {

	private View _fragmentView;
	private IndicatorViewPager _pager;
	private LinearLayout _indicator;
	private Button _okButton;
	private IOnWizardComplete _listener;

	public interface IOnWizardComplete {
		void wizardCompleted();
	}

	/**
	 * The listener may stay unset; onBackPressed then skips the report and still returns false.
	 */
	public void setWizardCOmpleteListener(IOnWizardComplete listener) {
		_listener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		_fragmentView = inflater.inflate(R.layout.live_ftue_layout, container, false);
		initViews(_fragmentView);
		initListeners();
		return _fragmentView;
	}

	@Override
	public void initViews(View fragmentView) {
		_pager = (IndicatorViewPager) fragmentView.findViewById(R.id.pager);
		_indicator = (LinearLayout) fragmentView.findViewById(R.id.indicator);
		_okButton = (Button) fragmentView.findViewById(R.id.ok_button);
		_okButton.setTypeface(AppManager.getInstance().getTypeFaceRegular());

		FTUEAdapter adapter = new FTUEAdapter(getActivity());
		_pager.setAdapter(adapter);
		_pager.setPageTransformer(false, new FTUEPagerTransformer());
		// The dot row is built from the adapter's page count, so a change in the number of pages
		// changes the number of dots with it.
		_pager.initIndicator(adapter.getCount(), _indicator, -1);
	}

	@Override
	public void initListeners() {
		_pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Selects only the dot whose index equals the new page, e.g. position 2 of 4 dots
				// leaves dots 0, 1 and 3 unselected.
				for (int i = 0; i < _indicator.getChildCount(); i++) {
					_indicator.getChildAt(i).setSelected(i == position);
				}
			}
		});
		_okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Calls the activity's back press instead of closing the fragment here, so the
				// button and the Back key share one completion path.
				getActivity().onBackPressed();
			}
		});
	}

	/**
	 * Closing the tour in any way completes it; the activity then pops it.
	 */
	@Override
	public boolean onBackPressed() {
		if (_listener != null) {
			_listener.wizardCompleted();
		}
		return false;
	}

	@Override
	public void onNetDataDone(Object result, int requestId) {
	}

	@Override
	public void onNetError(int errorCode, Object errorResult, int requestId) {
	}

	@Override
	public void handleContainerMargins() {
		removeContainerMargins();
	}
}
