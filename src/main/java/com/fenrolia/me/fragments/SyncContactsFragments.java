/*
 * Shows a full-screen prompt asking to let the app read the device's contacts, with continue and
 * deny buttons. Continue saves the choice in preferences, shows a progress dialog and has the sync
 * logic send the contacts through _handler. A reply with request id 1003, or any error, leads to
 * changeScreen, which closes the dialog, notifies the IOnSyncComplete listener and goes back. Deny
 * saves the refusal and goes back without notifying. While shown, the action bar is hidden and the
 * container margins are removed.
 */
package com.fenrolia.me.fragments;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.fenrolia.me.R;
import com.fenrolia.me.logic.AppManager;
import com.fenrolia.me.logic.Consts;
import com.fenrolia.me.ui.UiUtils;
import com.fenrolia.me.views.HeartDrawView;

public class SyncContactsFragments extends BaseFragment implements View.OnClickListener, HeartDrawView.IFenroliaImageCallback {

    private View _fragmentView;
    private TextView _popupTitle;
    private Button _continueButton;
    private Button _denyButton;
    private TextView _titleText;
    private TextView _subTitleText;
    /**
     * Set when the 1003 reply arrives; a later continue tap then only goes back instead of syncing
     * again.
     */
    private boolean _synced;
    /**
     * Optional listener, set through setIOnSyncComplete and called from changeScreen after a
     * success or an error.
     */
    private IOnSyncComplete _listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (_fragmentView == null) {
            _fragmentView = inflater.inflate(R.layout.sync_contants_layout, container, false);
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
    public void initViews(View view) {
        _titleText = (TextView) view.findViewById(R.id.title);
        _subTitleText = (TextView) view.findViewById(R.id.subtitle);
        _continueButton = (Button) view.findViewById(R.id.popup_allow_button);
        _denyButton = (Button) view.findViewById(R.id.popup_deny_button);
        _popupTitle = (TextView) view.findViewById(R.id.popup_title);

        _popupTitle.setTypeface(AppManager.getInstance().getTypeFaceLight());
        _titleText.setTypeface(AppManager.getInstance().getTypeFaceBold());
        _subTitleText.setTypeface(AppManager.getInstance().getTypeFaceLight());
        _continueButton.setTypeface(AppManager.getInstance().getTypeFaceRegular());
        _denyButton.setTypeface(AppManager.getInstance().getTypeFaceRegular());

        // The question is built from three pieces so the app name in the middle can be painted
        // black apart from the rest.
        _popupTitle.setText("Allow ");
        _popupTitle.append(UiUtils.paintText("Fenrolia ", Color.BLACK));
        _popupTitle.append("to access this device's contacts?");

        // Index 0 of getCompoundDrawables is the left drawable. When present, it is tinted orange
        // with SRC_ATOP, which keeps its shape and replaces its colors.
        if (_popupTitle.getCompoundDrawables() != null && _popupTitle.getCompoundDrawables()[0] != null) {
            _popupTitle.getCompoundDrawables()[0].setColorFilter(Consts.FENROLIA_ORANGE_COLOR, PorterDuff.Mode.SRC_ATOP);
        }

    }

    @Override
    public void initListeners() {
        _continueButton.setOnClickListener(this);
        _denyButton.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The prompt fills the screen without action bar or margins; handleContainerMargins is
        // what adds the margins back.
        getActionBar().hide();
        removeContainerMargins();
    }

    @Override
    public void onNetDataDone(Object data, int requestId) {
        // Only request id 1003 counts as a finished sync.
        if (requestId == 1003) {
            _synced = true;
            changeScreen();
        }
    }

    private void changeScreen() {
        // Runs for success and error alike, so the listener hears of completion even when sending
        // failed. It needs the fragment attached, since getActivity is used to go back.
        dismissProgressDialog();

        if (_listener != null) {
            _listener.onSyncComplete();
        }
        getActivity().onBackPressed();
    }

    @Override
    public void onNetError(int errorCode, Object data, int requestId) {
        // An error ends the screen like a success but leaves _synced false.
        changeScreen();
    }

    @Override
    public boolean onBackPressed() {
        // Returning false leaves the back key to the default handling.
        return false;
    }

    @Override
    public void onClick(View v) {
        if (v.equals(_continueButton)) {
            if (_synced == false) {
                // call to save permission:
                AppManager.getInstance().savePrefrences("PREF_CONTACTS_PERMISSION", "true");
                // The progress dialog stays up until changeScreen dismisses it on the reply or an
                // error.
                changeStateToFinding();
                AppManager.getInstance().getSyncLogic().sendUserContacts(_handler);
            } else {
                // After a finished sync, continue only leaves the screen.
                getActivity().onBackPressed();
            }
        } else if (v.equals(_denyButton)) {
            // call to save permission:
            AppManager.getInstance().savePrefrences("PREF_CONTACTS_PERMISSION", "false");
            // Deny leaves without calling the listener.
            getActivity().onBackPressed();
        }
    }

    private void changeStateToFinding() {
        showProgressDialog();
    }

    @Override
    public void finished() {
    }

    @Override
    public void onAboutToFinish() {
    }

    @Override
    public void handleContainerMargins() {
        // Adds the base fragment's container margins back.
        addContainerMargins();
    }

    /**
     * Must be set before the sync ends for the listener to be notified.
     */
    public void setIOnSyncComplete(IOnSyncComplete _listener) {
        this._listener = _listener;
    }

    /**
     * Callback for whoever opened this screen, called once when the contacts request ends in
     * success or error.
     */
    public static interface IOnSyncComplete {
        void onSyncComplete();
    }
}
