/*
 * Shows a list of additional information about one service provider. onCreate takes the provider,
 * serialized under "EXTRA_PROVIDER" in the arguments. Its name titles the action bar, and its id
 * drives a single additional-info request when the view is first built. Response 1053 fills the
 * list through a new adapter, and response 1012 replaces the held provider. The options menu is
 * cleared, so this screen shows no actions.
 */
package com.fenrolia.me.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrolia.me.R;
import com.fenrolia.me.communication.network.items.AdditionalInfoName;
import com.fenrolia.me.communication.network.items.server.ServiceProvider;
import com.fenrolia.me.logic.AppManager;
import com.fenrolia.me.ui.adapters.AdditionalInfoListAdapter;

import java.util.ArrayList;

/**
 * 
 * This fragment's purpose is to show additional information about the
 * specified service provider
 * 
 */

public class ServiceProviderMoreInfoFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Inflated once and reused, so the loaded list survives a return to this fragment; a kept view
	 * is detached from its old parent before it is returned.
	 */
	private View _fragmentView;

	private ListView _additionalInformationListView;

	private ServiceProvider _provider;
	private AdditionalInfoListAdapter _adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must be set before onCreateView and onResume, since both dereference _provider.
		_provider = (ServiceProvider) getArguments().getSerializable("EXTRA_PROVIDER");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		if (_fragmentView == null) {
			_fragmentView = inflater.inflate(R.layout.service_provider_more_info_layout, container, false);
			// Setting a listener makes the root clickable, so it consumes touches on itself
			// instead of passing them to views behind it.
			_fragmentView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

				}
			});
			initViews(_fragmentView);
			initListeners();
		} else {
			if (_fragmentView.getParent() != null) {
				((ViewGroup) _fragmentView.getParent()).removeView(_fragmentView);
			}
		}
		return _fragmentView;
	}

	@Override
	public void onResume() {
		super.onResume();

		setActionBar(_provider.getServiceProviderName(), 1, Color.BLACK);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
		// Clearing removes items added by other fragments, leaving this screen with no menu
		// actions.
		menu.clear();
	}

	@Override
	public void initViews(View v) {
		_additionalInformationListView = (ListView) v.findViewById(R.id.items_list);

		getExtendedBusinessData();
	}

	/**
	 * get the extended data about the business
	 */
	private void getExtendedBusinessData() {
		// Dismissed when the response or error arrives.
		showProgressDialog();
		int businessId = _provider.getServiceProviderId();

		AppManager.getInstance().getBusinessLogic().getServiceProviderAdditionalInformation(_handler, businessId);
	}

	@Override
	public void onDestroy() {

		_handler.removeCallbacksAndMessages(this);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void initListeners() {

	}

	@Override
	public void onNetDataDone(Object data, int requestId) {

		dismissProgressDialog();

		switch (requestId) {
		case 1012:
			// Later uses of _provider, such as the action bar title in onResume, then read the
			// replaced object.
			_provider = (ServiceProvider) data;
			break;
		case 1053:
			// The view is kept across returns, so results that arrive while the fragment is hidden
			// fill it too.
			if (getActivity() != null) {
				// The payload is cast to a list of AdditionalInfoName; a null payload still
				// reaches setAdditionalInfo.
				ArrayList<AdditionalInfoName> aInfo = (ArrayList<AdditionalInfoName>) data;

				setAdditionalInfo(aInfo);

			}
			break;
		}

	}

	private void setAdditionalInfo(ArrayList<AdditionalInfoName> aInfo) {
		// A null list keeps any existing adapter, but the empty view is still attached.
		if (aInfo != null) {
			_adapter = new AdditionalInfoListAdapter(getActivity(), aInfo);
			_additionalInformationListView.setAdapter(_adapter);
		}

		setEmptyView();
	}

	@Override
	public void onNetError(int errorCode, Object msgObj, int requestId) {
		dismissProgressDialog();

	}

	/**
	 * Set the empty view for the additional information list
	 */
	protected void setEmptyView() {
		// Skipped while the fragment is not visible or before its views exist, so results arriving
		// while it is hidden do not attach the empty view.
		if (!isVisible() || _fragmentView == null || _additionalInformationListView == null) {
			return;
		}

		TextView emptyView = (TextView) _fragmentView.findViewById(R.id.empty_view);
		emptyView.setTypeface(AppManager.getInstance().getTypeFaceLight());
		_additionalInformationListView.setEmptyView(emptyView);
	}

	@Override
	public void handleContainerMargins() {
		addContainerMargins();
	}
}
