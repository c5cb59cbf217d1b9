/*
 * Shows the user's referral code and shares an invitation carrying it by email, SMS or a social
 * share. initViews logs a screen analytics event, styles the text views and requests the code, and
 * the response fills _codeText, which every share button reads. Until the code is set, any share
 * tap requests it again instead of sharing, so the code text acts as the readiness flag between
 * the network reply and the buttons.
 */
package com.fenrolia.me.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.fenrolia.me.R;
import com.fenrolia.me.communication.network.items.outgoing.RegisterUserJson;
import com.fenrolia.me.logic.AnalyticsLogic;
import com.fenrolia.me.logic.AppManager;

public class InviteFragment extends BaseFragment implements View.OnClickListener{

    private View _fragmentView;
    private TextView _title;
    private TextView _subtitle;
    private TextView _codeText;
    private TextView _codeTitle;
    private Button _socialButton;
    private Button _textButton;
    private Button _emailButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated only once per instance, so the screen event and the code request in initViews
        // do not repeat when the cached view is reused.
        if (_fragmentView == null) {
            _fragmentView = inflater.inflate(R.layout.invite_layout, container, false);
            initViews(_fragmentView);
            initListeners();
        } else {
            // Detach the cached view from its old parent before reusing it
            if (_fragmentView.getParent() != null)
                ((ViewGroup) _fragmentView.getParent()).removeView(_fragmentView);
        }
        return _fragmentView;
    }

    @Override
    public void initViews(View view) {
        // Logged with no parameters when the view is first built; the share taps log the same
        // event with the channel used.
        AppManager.getInstance().getAnalyticsLogic().sendEvent(AnalyticsLogic.AnalyticsEvent.APPSFLYER_EVENT_MY_CODE_SCREEN,null);
        _title = (TextView) view.findViewById(R.id.title);
        _subtitle = (TextView) view.findViewById(R.id.sub_title);
        _codeText = (TextView) view.findViewById(R.id.code_text);
        _codeTitle = (TextView) view.findViewById(R.id.code_title);
        _socialButton = (Button) view.findViewById(R.id.social_button);
        _textButton = (Button) view.findViewById(R.id.text_button);
        _emailButton = (Button) view.findViewById(R.id.email_button);

        _socialButton.setTypeface(AppManager.getInstance().getTypeFaceLight());
        _emailButton.setTypeface(AppManager.getInstance().getTypeFaceLight());
        _textButton.setTypeface(AppManager.getInstance().getTypeFaceLight());
        _codeTitle.setTypeface(AppManager.getInstance().getTypeFaceLight());
        _codeText.setTypeface(AppManager.getInstance().getTypeFaceLight());
        _title.setTypeface(AppManager.getInstance().getTypeFaceLight());
        _subtitle.setTypeface(AppManager.getInstance().getTypeFaceLight());


        // The progress dialog stays up until onNetDataDone or onNetError dismisses it.
        showProgressDialog();
        AppManager.getInstance().getRegistrationLogic().getMyReferralCode(_handler);
    }

    @Override
    public void onResume() {
        super.onResume();
        setActionBar(getString(R.string.invite_earn), 1, -16777216);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears all items, so no options carried over from another screen appear here.
        menu.clear();
    }

    @Override
    public void initListeners() {
        _socialButton.setOnClickListener(this);
        _textButton.setOnClickListener(this);
        _emailButton.setOnClickListener(this);
    }


    @Override
    public void onNetDataDone(Object response, int requestCode) {
        dismissProgressDialog();
        switch (requestCode) {
            // The code is shown only if the reply is not null and the fragment is still attached;
            // otherwise _codeText stays empty and the next tap requests it again.
            case 1085:
                RegisterUserJson.UserRefferalCodeId userRefferalCodeId = (RegisterUserJson.UserRefferalCodeId) response;
                if (userRefferalCodeId != null) {
                    String code = userRefferalCodeId.userRefferalCodeId;
                    if (getActivity() == null) {
                        return;
                    }
                    _codeText.setText(code);
                    _codeText.setVisibility(View.VISIBLE);
                }
        }
    }


    @Override
    public void onNetError(int errorCode, Object errorMessage, int requestCode) {
        // On failure the code is left unset; a share tap then requests the code again.
        dismissProgressDialog();
    }


    /**
     * Unlike the inbox, this screen keeps the container margins.
     */
    @Override
    public void handleContainerMargins() {
        addContainerMargins();
    }

    @Override
    public void onClick(View v) {
        // An empty code means the request has not succeeded yet, so a tap requests it again and
        // shares nothing.
        if (TextUtils.isEmpty(_codeText.getText())) {
            showProgressDialog();
            AppManager.getInstance().getRegistrationLogic().getMyReferralCode(_handler);
            return;
        }
        // Each channel logs the screen event with a "with" pair naming the channel, then sends the
        // same invitation text built around the current code.
        if (v.equals(_emailButton)) {
            AppManager.getInstance().getAnalyticsLogic().sendEvent(AnalyticsLogic.AnalyticsEvent.APPSFLYER_EVENT_MY_CODE_SCREEN, new Pair<>("with", "EMAIL"));
            AppManager.getInstance().sendGeneralEmail(getActivity(), "", "Join me on Fenrolia!", "Check out Fenrolia, a rewarding way to share and discover local businesses! " +
                    "Sign up with my code: " + _codeText.getText().toString() + " to earn $5. It's easy and fun!\nwww.invite.example");
        } else if (v.equals(_textButton)) {
            AppManager.getInstance().getAnalyticsLogic().sendEvent(AnalyticsLogic.AnalyticsEvent.APPSFLYER_EVENT_MY_CODE_SCREEN, new Pair<>("with", "SMS"));
            AppManager.getInstance().sendGeneralSMS(getActivity(), null, "Check out Fenrolia, a rewarding way to share and discover local businesses! " +
                    "Sign up with my code: " + _codeText.getText().toString() + " to earn $5. It's easy and fun!\nwww.invite.example");
        } else if (v.equals(_socialButton)) {
            AppManager.getInstance().getAnalyticsLogic().sendEvent(AnalyticsLogic.AnalyticsEvent.APPSFLYER_EVENT_MY_CODE_SCREEN, new Pair<>("with", "SOCIAL"));
            AppManager.getInstance().socialShare(getActivity(), "Join me on Fenrolia!", "Check out Fenrolia, a rewarding way to share and discover local businesses! " +
                    "Sign up with my code: " + _codeText.getText().toString() + " to earn $5. It's easy and fun!\nwww.invite.example");
        }
    }

}
