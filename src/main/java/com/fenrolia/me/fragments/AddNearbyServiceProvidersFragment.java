/*
 * Lists service providers near the last known location, fetched in pages of 20 within a fixed
 * search radius, and turns a tap on a provider into a request to add it by id. Requests and
 * replies both go through the _handler and the _serviceProviders list kept by the parent fragment,
 * which also decides when the initial and follow-up page methods run. The first request is
 * followed by a hint dialog that shows only when AppManager reports this class name as first-time.
 * The screen also clears the options menu and drops the floating button.
 */
package com.fenrolia.me.fragments;

import android.app.Dialog;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrolia.me.FenroliaApplication;
import com.fenrolia.me.R;
import com.fenrolia.me.communication.network.items.server.ServiceProvider;
import com.fenrolia.me.logic.AppManager;
import com.fenrolia.me.logic.Consts;
import com.fenrolia.me.ui.adapters.ServiceProvidesAdapter;

import java.util.ArrayList;

public class AddNearbyServiceProvidersFragment extends ServiceProvidersFragment
{
	@Override
	protected void getInitialProviders()
	{
		// The first page always starts at offset 0.
		AppManager.getInstance().getBusinessLogic()
		          .getNearByServiceProvide(_handler, 0, 20, AppManager.getInstance()
		                                                              .getLocationManager()
		                                                              .getLastKnownLocation(), Consts.NEARBY_SEARCH_RADIUS);
		showHintDialog();
	}

	@Override
	protected void getMoreProviders()
	{

		AppManager
			.getInstance().getBusinessLogic().getNearByServiceProvide(_handler, _serviceProviders.size() - _adapter.getExtraItemsCount(), 20, AppManager
			.getInstance().getLocationManager().getLastKnownLocation(), Consts.NEARBY_SEARCH_RADIUS);
	}
	@Override
	protected void createAdapter()
	{
		_adapter = new ServiceProvidesAdapter(getActivity(), _serviceProviders);
	}

	@Override
	protected void refreshAdapter()
	{
		_adapter.notifyDataSetChanged();
	}

	@Override
	protected void doClick(int position, AdapterView<?> parent)
	{
		Object serviceProvide = null;
		// Only results whose type string equals "ServiceProvider" carry a payload here; any other
		// type leaves it null.
		if (_serviceProviders.get(position).searchResultType.equals(ServiceProvider.class.getSimpleName()))
			serviceProvide = _serviceProviders.get(position).searchResultResult;

		// Any other result type, or a payload of another class, ends the tap without sending
		// anything.
		if (serviceProvide == null || !(serviceProvide instanceof ServiceProvider))
			return;

		// The add request takes a list of ids as strings, and this one holds just the tapped
		// provider's id.
		ArrayList<String> ids = new ArrayList<>();
		ids.add( "" + ((ServiceProvider)serviceProvide).getServiceProviderId());
		AppManager.getInstance().getBusinessLogic().addServiceProvideByIdRequest(_handler, ids);
	}

	@Override
	protected void setEmptyView()
	{
		// This runs only while the fragment is shown and both views exist; otherwise the list's
		// empty view is left as it was.
		if(isVisible() && _fragmentView != null && _providersListView != null)
		{
			TextView text = (TextView)_fragmentView.findViewById(R.id.empty_view);
			text.setText(R.string.no_results_nearby);
			_providersListView.setEmptyView(text);

		}
	}

	@Override
	protected void animateFloatingButton()
	{
		// Clearing the reference leaves this screen with no floating button to animate.
		_floatingActionButton = null;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		// Removing every item means this screen shows no menu options, including any added by
		// other fragments.
		menu.clear();
	}

	private void showHintDialog()
	{
		if (AppManager.getInstance().isFirstTime(getClass().getSimpleName()))
		{
			// When the fragment has no activity, no dialog is built.
			if(getActivity() == null)
				return;
			RelativeLayout invite = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.ask_sent_dialog_layout, null);
			final Dialog dialog = new Dialog(getActivity());
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			TextView title = (TextView) invite.findViewById(R.id.title);
			title.setTypeface(AppManager.getInstance().getTypeFaceBold());
			title.setText("Adding a business");
			TextView getHelp = (TextView) invite.findViewById(R.id.title_ask);
			getHelp.setText(R.string.nearby_hint);
			getHelp.setTypeface(AppManager.getInstance().getTypeFaceLight());
			getHelp.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			Button later = (Button) invite.findViewById(R.id.later_button);
			Button invites = (Button) invite.findViewById(R.id.recommend_button);
			later.setTypeface(AppManager.getInstance().getTypeFaceBold());
			later.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			// Hiding the second button leaves "later" as the only button, and it only dismisses.
			invites.setVisibility(View.GONE);
			later.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					dialog.dismiss();
				}
			});
			WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
			wmlp.copyFrom(dialog.getWindow().getAttributes());
			// For example, a 1080-pixel-wide screen gives 1080 × 0.98 = 1058.4, cast down to 1058.
			wmlp.width = (int)(FenroliaApplication._screenWidth * 0.98);
			wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			wmlp.dimAmount = 0.5f;
			dialog.setCancelable(true);
			dialog.setContentView(invite);
			// The back key can close the dialog, but a touch outside cannot.
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			// The copied size and dim settings are applied after show(), together with the
			// dim-behind flag.
			dialog.getWindow().setAttributes(wmlp);
			dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		}
	}

	@Override
	public void handleContainerMargins()
	{
		addContainerMargins();

	}
}
