/*
 * Collects a PayPal email plus first and last name and submits them through the gamification logic
 * when the cash-out button is tapped. Analytics events are sent at three points: when the views
 * are first set up, on a successful reply with id 1038, and on any network error. On success the
 * listener set through setPaypalListener is told and the screen closes through the activity's back
 * handling.
 */
package com.fenrolia.me.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fenrolia.me.R;
import com.fenrolia.me.logic.AnalyticsLogic;
import com.fenrolia.me.logic.AppManager;
import com.fenrolia.me.ui.UiUtils;

public class PayPalFragment extends BaseFragment implements View.OnClickListener
{
	// member variables
	private View _fragmentView;
	private EditText _paypalEditText;
	private TextView _cashoutButton;
	private TextView _cashTitle;
	/**
	 * Optional; notified only after a successful reply.
	 */
	private IPayPalSuccessful paypalListener;
	private EditText _paypalFirstNameEditText;
	private EditText _paypalLastNameEditText;
	// member variables

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);

		// The inflated view is reused on re-creation, so initViews, with its started event, and
		// initListeners run once per fragment instance.
		if (_fragmentView == null)
		{
			_fragmentView = inflater.inflate(R.layout.paypal_fragment_layout, container, false);

			initViews(_fragmentView);
			initListeners();
		}
		else
		{
			if (_fragmentView.getParent() != null)
			{
				((ViewGroup) _fragmentView.getParent()).removeView(_fragmentView);
			}
		}
		return _fragmentView;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		setActionBar(getString(R.string.fenrolia_cash), 1, Color.BLACK);
	}

	@Override
	public void onDestroy()
	{
		// Drops any pending messages and callbacks posted with this fragment as the token.
		_handler.removeCallbacksAndMessages(this);
		super.onDestroy();
	}

	@Override
	public void initViews(final View fragmentView)

	{
		AppManager.getInstance().getAnalyticsLogic().sendEvent(AnalyticsLogic.AnalyticsEvent.APPSFLYER_EVENT_PAYPAL_STARTED, null);

		_cashTitle = (TextView) fragmentView.findViewById(R.id.title);
		_cashoutButton = (TextView) fragmentView.findViewById(R.id.cashout_button);
		_paypalEditText = (EditText) fragmentView.findViewById(R.id.paypal_edit);
		_paypalFirstNameEditText = (EditText) fragmentView.findViewById(R.id.paypal_name);
		_paypalLastNameEditText = (EditText) fragmentView.findViewById(R.id.paypal_lastname);

		_paypalFirstNameEditText.setTypeface(AppManager.getInstance().getTypeFaceLight());
		_paypalLastNameEditText.setTypeface(AppManager.getInstance().getTypeFaceLight());

		_paypalEditText.setTypeface(AppManager.getInstance().getTypeFaceLight());
		_cashoutButton.setTypeface(AppManager.getInstance().getTypeFaceBold());
		_cashTitle.setTypeface(AppManager.getInstance().getTypeFaceLight());
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		// Clears the items already in the menu and adds none, so no options show while this screen
		// is up.
		menu.clear();

	}

	@Override
	public void initListeners()
	{
		_cashoutButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View view)
	{
		if (_cashoutButton.equals(_cashoutButton))
		{
			sendExternalReferrence();
		}
	}

	private void sendExternalReferrence()
	{
		// Only the email field has to be non-empty; the two name fields are sent even when blank.
		if (_paypalEditText.getText().toString() != null && !_paypalEditText.getText().toString().isEmpty())
		{
			// The fragment's _handler is passed along with the email, first name and last name, in
			// that order.
			AppManager.getInstance().getGamificationLogic()
					.sendPaypalExternalReferrence(_handler, _paypalEditText.getText().toString(),
							_paypalFirstNameEditText.getText().toString(), _paypalLastNameEditText.getText().toString());
		}
		else
		{
			// With an empty email nothing is sent; only the snack bar message appears.
			UiUtils.showStyledSnackBar("Please enter a valid mail address", _fragmentView);
		}
	}

	@Override
	public void onNetDataDone(Object payload, int id)
	{
		// The progress dialog is dismissed for every reply, including replies with other ids.
		dismissProgressDialog();
		// Only id 1038 counts as the PayPal result, and only while an activity is attached, since
		// getActivity is used to go back.
		if (id == 1038 && getActivity() != null)
		{

			AppManager.getInstance().getAnalyticsLogic().sendEvent(AnalyticsLogic.AnalyticsEvent.APPSFLYER_EVENT_PAYPAL_SUCCESS, null);

			UiUtils.showStyledSnackBar("Accounts conncted. You can now transfer to your account", _fragmentView);
			if (paypalListener != null)
			{
				paypalListener.paypalDone();
			}
			getActivity().onBackPressed();
		}
	}

	@Override
	public void onNetError(int errorCode, Object payload, int id)
	{
		// Every error, whatever its id, shows the same message and sends the failed event.
		dismissProgressDialog();
		UiUtils.showStyledSnackBar("Please enter valid PayPal full name and email address", _fragmentView);
		AppManager.getInstance().getAnalyticsLogic().sendEvent(AnalyticsLogic.AnalyticsEvent.APPSFLYER_EVENT_PAYPAL_FAILED, null);
	}

	@Override
	public void handleContainerMargins()
	{
		addContainerMargins();
	}

	public void setPaypalListener(IPayPalSuccessful listener)
	{
		paypalListener = listener;
	}

	/**
	 * Implemented by the screen that opens this fragment, to learn that the PayPal details were
	 * accepted.
	 */
	public interface IPayPalSuccessful
	{
		void paypalDone();
	}
}
