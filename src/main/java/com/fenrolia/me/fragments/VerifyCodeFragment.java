/*
 * Collects the one-time code that confirms a phone number during registration, either typed by the
 * user or read from an incoming SMS, and submits it with the name and phone details passed in the
 * fragment arguments. onCreate reads those arguments and registers a one-shot SMS receiver. When a
 * matching message arrives, the code is written into the edit field and the continue button is
 * clicked in code, which runs the same submit path as a manual tap. Requests go through the
 * registration logic with the shared _handler, and results come back to onNetDataDone or
 * onNetError, which close the progress dialog and either move on to the categories screen or show
 * a snackbar.
 */
package com.fenrolia.me.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.design.widget.Snackbar;
import android.telephony.SmsMessage;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fenrolia.me.FenroliaApplication;
import com.fenrolia.me.R;
import com.fenrolia.me.activities.MainActivity;
import com.fenrolia.me.logic.AnalyticsLogic;
import com.fenrolia.me.logic.AppManager;
import com.fenrolia.me.logic.Consts;
import com.fenrolia.me.logic.FacebookLogic;
import com.fenrolia.me.ui.DialogUtils;
import com.fenrolia.me.ui.TypefaceSpan;

public class VerifyCodeFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Registration details copied from the fragment arguments in onCreate and sent unchanged with
     * every auth and resend request.
     */
    private String _firstName;
    private String _lastName;
    private String _countryCode;
    private String _phoneNumber;

    private Button _continueButton;
    private Button _resendButton;
    private Button _cantAccessButton;
    private EditText _firstEditText;
    private TextView _title;

    /**
     * Inflated once and kept across onCreateView calls, so the views and listeners bound in
     * initViews survive the fragment's view being recreated.
     */
    private View _fragmentView;

    /**
     * The SMS receiver currently registered. Each receiver unregisters itself after its first SMS
     * broadcast, and listenForAuthSms replaces it with a fresh one.
     */
    private BroadcastReceiver _registrationSMSReceiver;
    /**
     * Action of the platform broadcast sent when an SMS arrives. It is used both for the intent
     * filter and to recheck the action inside onReceive.
     */
    private final String ACTION = "android.provider.Telephony.SMS_RECEIVED";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // A view can have only one parent, so a cached view still attached to an old container is
        // detached first. Otherwise, adding it to the new container would throw
        // IllegalStateException.
        if (_fragmentView == null) {
            _fragmentView = inflater.inflate(R.layout.code_verification_layout, container, false);
            initViews(_fragmentView);
            initListeners();
        } else if (_fragmentView.getParent() != null) {
            ((ViewGroup) _fragmentView.getParent()).removeView(_fragmentView);
        }

        getActionBar().hide();

        return _fragmentView;
    }

    @Override
    public void initViews(View parentView) {
        _continueButton = (Button) parentView.findViewById(R.id.continue_button);
        _resendButton = (Button) parentView.findViewById(R.id.resend_button);
        _cantAccessButton = (Button) parentView.findViewById(R.id.cant_access_button);
        _firstEditText = (EditText) parentView.findViewById(R.id.first_edit);
        _title = (TextView) parentView.findViewById(R.id.code_title);
        _title.setTypeface(AppManager.getInstance().getTypeFaceBold());
        _continueButton.setTypeface(AppManager.getInstance().getTypeFaceLight());
        _resendButton.setTypeface(AppManager.getInstance().getTypeFaceLight());
        _cantAccessButton.setTypeface(AppManager.getInstance().getTypeFaceLight());
        _firstEditText.setTypeface(AppManager.getInstance().getTypeFaceRegular());
        TextView subTitleTextView = (TextView) parentView.findViewById(R.id.subtitle);
        subTitleTextView.setTypeface(AppManager.getInstance().getTypeFaceLight());

        initEdits();

        // Opens the keyboard half a second later (uptime plus 500 ms) rather than at once. The
        // fragment is the token, so removeCallbacksAndMessages(this) in onPause drops this
        // runnable if the user leaves first.
        _handler.postAtTime(new Runnable() {
            @Override
            public void run() {
                showKeyboard(_firstEditText);
            }
        }, this, SystemClock.uptimeMillis() + 500);

        _firstEditText.requestFocus();

        // The listener removes itself on the first layout pass, so container margins are stripped
        // once here after layout. onResume and handleContainerMargins repeat the removal later.
        _firstEditText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                _firstEditText.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                removeContainerMargins();
            }
        });
    }

    private void initEdits() {
        _firstEditText.setCursorVisible(false);

        // The keyboard's Go action submits the code like the continue button. Returning true marks
        // the action as handled, and any other action falls through to default handling.
        _firstEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    // send register request
                    sendAuthRequest();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void initListeners() {
        _continueButton.setOnClickListener(this);
        _resendButton.setOnClickListener(this);
        _cantAccessButton.setOnClickListener(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
    }

    /**
     * Dispatches on which view was clicked. setCode reaches the continue branch through
     * performClick.
     */
    @Override
    public void onClick(View v) {
        if (v.equals(_resendButton)) {
            resendCodeRequest();
        } else if (v.equals(_cantAccessButton)) {
            AppManager.getInstance().openCantAccessEmail(getActivity(), _phoneNumber);
        } else if (v.equals(_continueButton)) {
            sendAuthRequest();
        }
    }

    private void sendAuthRequest() {
        // At least four characters must be entered before a request is sent; for example, "228"
        // leads to the enter-code dialog instead. That dialog is built only while the fragment is
        // visible, so a click while it is hidden does nothing.
        if ((_firstEditText.getText() != null) && (_firstEditText.getText().toString().length() >= 4)) {
            // show progress.
            showProgressDialog();

            // send request
            AppManager.getInstance().getRegistrationLogic().sendAuthUserRequest(_handler, _firstName, _lastName, _countryCode, _phoneNumber, _firstEditText.getText().toString());
        } else if (isVisible()) {
            DialogUtils.buildMessageDialog(getString(R.string.app_name), getString(R.string.enter_code), getActivity()).show();
        }
    }

    private void resendCodeRequest() {
        // The SMS receiver is registered again before asking for a new code. The previous receiver
        // unregisters itself after one SMS and onPause also removes it, so the reply SMS would
        // otherwise go unread.
        listenForAuthSms();

        AppManager.getInstance().getRegistrationLogic().resendAuthUserRequest(_handler, _firstName, _lastName, _countryCode, _phoneNumber, _firstEditText.getText().toString());
    }

    @Override
    public void onResume() {
        super.onResume();
        removeContainerMargins();
        ((MainActivity) getBaseActivity()).setNotificationBarColor(Consts.FENROLIA_ORANGE_COLOR);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null here. A missing key leaves its field null, and that null
        // is sent as is with later requests.
        _firstName = getArguments().getString("EXTRA_FIRST_NAME");
        _lastName = getArguments().getString("EXTRA_LAST_NAME");
        _countryCode = getArguments().getString("EXTRA_COUNTRY_CODE");
        _phoneNumber = getArguments().getString("EXTRA_PHONE_NUMBER");

        // Listening starts in onCreate, before any view exists. setCode later needs
        // _firstEditText, which initViews fills once the view is created.
        listenForAuthSms();
    }

    @Override
    public void onPause() {
        // Cancels the delayed keyboard and navigation runnables posted with this fragment as
        // token. The SMS receiver is unregistered too, and onResume does not register it again, so
        // after a pause only the resend button restarts SMS reading.
        _handler.removeCallbacksAndMessages(this);

        if (_registrationSMSReceiver != null) {
            try {
                getActivity().unregisterReceiver(_registrationSMSReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onNetDataDone(Object data, int requestId) {
        // Request id 1001 leads to the next screen, 1039 shows a new-code confirmation, and any
        // other id just closes the progress dialog.
        if (requestId == 1001) {

            // Reference and analytics calls run only while the fragment is attached. When it is
            // detached, only the progress dialog is closed.
            if(isAdded()) {
                FacebookLogic.getInstance().sendExternalFacebookReference();
                AppManager.getInstance().getTwitterLogic().sendExternalTwitterReference();
                AppManager.getInstance().getAnalyticsLogic().sendEvent(AnalyticsLogic.AnalyticsEvent.APPSFLYER_EVENT_REGISTRATION_COMPLETE, null);


                // Navigation waits 600 ms of uptime. Because the fragment is the token, pausing
                // before then cancels both the dialog dismissal and the switch to the categories
                // screen.
                _handler.postAtTime(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        ((MainActivity) getBaseActivity()).openCategoriesFragment();
                    }
                }, this, SystemClock.uptimeMillis() + 600);
            } else {
                dismissProgressDialog();
            }

        } else if (requestId == 1039) {

            dismissProgressDialog();

            if(isAdded()) {
                String snackbarText = getString(R.string.new_code);
                Spannable spannableTitle = new SpannableString(snackbarText);
                // Bold typeface and 1.15x size span the whole message, from index 0 to its length.
                spannableTitle.setSpan(new TypefaceSpan(FenroliaApplication._context, "ProximaNova-Bold.ttf"), 0, snackbarText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableTitle.setSpan(new RelativeSizeSpan(1.15f), 0, snackbarText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // set size

                Snackbar snackbar = Snackbar.make(_fragmentView, spannableTitle, Snackbar.LENGTH_LONG);
                snackbar.show();
            }
        } else {
            dismissProgressDialog();
        }
    }

    @Override
    public void onNetError(int errorCode, Object error, int requestId) {
        // Any failed request, whatever its id, reports the wrong-code message. When the fragment
        // is not attached, nothing is shown and the progress dialog is not dismissed here.
        if(isAdded()) {
            dismissProgressDialog();
            String snackbarText = getString(R.string.wrong_code);
            Spannable spannableTitle = new SpannableString(snackbarText);
            spannableTitle.setSpan(new TypefaceSpan(FenroliaApplication._context, "ProximaNova-Bold.ttf"), 0, snackbarText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableTitle.setSpan(new RelativeSizeSpan(1.15f), 0, snackbarText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // set size

            // build snack and show it
            Snackbar snackbar = Snackbar.make(_fragmentView, spannableTitle, Snackbar.LENGTH_LONG);
            snackbar.show();
        }
    }

    @Override
    public void handleContainerMargins() {
        removeContainerMargins();
    }

    private void listenForAuthSms() {
        /**********************************************************************
         * Read SMS
         *********************************************************************/
        if (_registrationSMSReceiver != null) {
            try {
                getActivity().unregisterReceiver(_registrationSMSReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        _registrationSMSReceiver =
                new BroadcastReceiver() {

                    @Override
                    public void onReceive(Context context, Intent intent) {
                        if (intent.getAction().equals(ACTION)) {
                            Bundle bundle = intent.getExtras();
                            SmsMessage[] messages = null;
                            String message = "";
                            if (bundle != null) {
                                Object[] pdus = (Object[]) bundle.get("pdus");
                                // Every PDU is decoded, but message keeps only the body of the
                                // last one, so a code split across several parts is read from the
                                // final part alone.
                                messages = new SmsMessage[pdus.length];

                                for (int i = 0; i < messages.length; i++) {
                                    messages[i] =
                                            SmsMessage.createFromPdu((byte[]) pdus[i]);

                                    message = messages[i].getMessageBody().toString();
                                }

                                if (message != null && !"".equals(message)) {
                                    try {
                                        // your code is 2288.\n- Fenrolia
                                        int start = message.indexOf("code is ");
                                        if (start >= 0) {
                                            start += 8;
                                            String code = message.substring(start, start + 4);
                                            setCode(code);
                                            // Stops the SMS broadcast from reaching lower-priority
                                            // receivers when it is delivered as an ordered
                                            // broadcast.
                                            this.abortBroadcast();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            // Runs for every SMS_RECEIVED broadcast, matched or not, so each
                            // receiver handles at most one message before unregistering itself.
                            try {
                                getActivity().unregisterReceiver(_registrationSMSReceiver);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                };

        IntentFilter intentFilter = new IntentFilter(ACTION);
        // Requiring BROADCAST_SMS means only a sender holding that permission, such as the system
        // telephony stack, can deliver to this receiver.
        getActivity().registerReceiver(_registrationSMSReceiver, intentFilter, android.Manifest.permission.BROADCAST_SMS, null);
    }


    /**
     * Fills the field and clicks continue, so the SMS path goes through sendAuthRequest and its
     * four-character check exactly like a manual tap.
     */
    private void setCode(String code) {
        _firstEditText.setText(code);
        _continueButton.performClick();
    }

}
