/*
 * Lets the user link Facebook or Twitter before registering, or skip, and then replaces itself
 * with MainActivity. A Facebook tap starts a login whose result comes back through
 * onActivityResult into the callback manager and then to onSuccess, which asks FacebookLogic for
 * the profile. A Twitter tap goes through TwitterLogic instead. Either detailsArrived, or the skip
 * button, ends in openMainActivity.
 */
package com.fenrolia.me.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.fenrolia.me.R;
import com.fenrolia.me.logic.AppManager;
import com.fenrolia.me.logic.Consts;
import com.fenrolia.me.logic.FacebookLogic;
import com.fenrolia.me.logic.TwitterLogic;

/**
 * The social connect screen before registration: Facebook or Twitter fill in the account details
 * (saved by FacebookLogic and TwitterLogic), or the user skips; then MainActivity shows the account
 * form.
 */
public class SocialSignupActivity extends BaseActivity implements View.OnClickListener,
    FacebookLogic.IOnFacebookDetailsArrived, TwitterLogic.IOnDetailsArrived, FacebookCallback<LoginResult> {

  private View _facebookButton;
  private View _twitterButton;
  private View _skipButton;
  private CallbackManager _callbackManager;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.social_signup_layout);
    // init hands back the CallbackManager that onActivityResult feeds, so it has to exist before
    // the callback is registered and before any login starts.
    _callbackManager = FacebookLogic.getInstance().init();
    // FacebookLogic's own callback goes on to ask a fragment for publish permissions: this screen
    // takes the login result itself.
    LoginManager.getInstance().registerCallback(_callbackManager, this);
    initViews();
    initListeners();
  }

  @Override
  public void initViews() {
    _facebookButton = findViewById(R.id.facebook_button);
    _twitterButton = findViewById(R.id.twitter_button);
    _skipButton = findViewById(R.id.skip_button);
  }

  @Override
  public void initListeners() {
    _facebookButton.setOnClickListener(this);
    _twitterButton.setOnClickListener(this);
    _skipButton.setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
    if (v.equals(_facebookButton)) {
      // The login asks for read permissions only; its result returns through onActivityResult.
      LoginManager.getInstance().logInWithReadPermissions(this, Consts.PERMISSIONS_FRIENDS);
    } else if (v.equals(_twitterButton)) {
      AppManager.getInstance().getTwitterLogic().connect(this, this);
    } else {
      // Any other clicked view, which on this screen is only the skip button, moves on with no
      // social details.
      openMainActivity();
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Without this forward the Facebook login result never reaches onSuccess, onCancel or onError.
    _callbackManager.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onSuccess(LoginResult result) {
    // The profile is fetched with the new access token, and its arrival calls the Facebook
    // detailsArrived below.
    FacebookLogic.getInstance().getUserDetails(result.getAccessToken(), this);
  }

  @Override
  public void onCancel() {
    FacebookLogic.getInstance().onCancel();
  }

  @Override
  public void onError(FacebookException error) {
    FacebookLogic.getInstance().onError(error);
  }

  @Override
  public void detailsArrived(FacebookLogic.FacebookUserDetails details) {
    openMainActivity();
  }

  @Override
  public void detailsArrived(TwitterLogic.UserDetails details) {
    // Twitter answers null when the user cancels: the screen stays.
    if (details != null) {
      openMainActivity();
    }
  }

  private void openMainActivity() {
    // Posted to the UI thread so the dialog and the screen switch run there, whichever thread the
    // details callbacks arrive on.
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        dismissProgressDialog();
        startActivity(new Intent(SocialSignupActivity.this, MainActivity.class));
        // Finishing removes this screen, so pressing back in MainActivity does not return to it.
        finish();
      }
    });
  }
}
