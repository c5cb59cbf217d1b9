/*
 * Runs the first-time welcome flow: a welcome panel with a get-started button, and a four-box code
 * panel that starts hidden, both over an animated cover image. onCreate inflates the layout and
 * calls initViews, which ends with initEdits, and then initListeners. initEdits wires the boxes so
 * that each typed character goes into one shared StringBuilder. The continue button compares that
 * builder with a fixed string, and both buttons open SocialSignupActivity for a result; any result
 * that comes back finishes this activity. The location manager is connected in onResume and
 * disconnected in onPause.
 */
package com.fenrolia.me.activities;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrolia.me.R;
import com.fenrolia.me.logic.AppManager;
import com.fenrolia.me.ui.FenroliaTransitionGenerator;
import com.facebook.FacebookSdk;
import com.flaviofaria.kenburnsview.KenBurnsView;

public class FTUEActivity extends BaseActivity implements View.OnClickListener {

  private Button _getStartedButton;
  private TextView _welcomeTitle;
  private TextView _welcomeSubtitle;
  private RelativeLayout _welcomeLayout;
  private TextView _codeTitle;
  private TextView _codeSubTitle;
  private Button _codeContinueButton;
  private RelativeLayout _codeWrapper;
  private EditText _codeEditText1;
  private EditText _codeEditText2;
  private EditText _codeEditText3;
  private EditText _codeEditText4;

  /**
   * Holds the characters entered so far, one per box in box order. Each watcher uses its length to
   * decide whether its own box is the next one to fill. initEdits creates it empty.
   */
  private StringBuilder _verificationStringBuilder;

  private KenBurnsView _coverStaticImage;

  // life cycle functions
  @Override
  public void onCreate(Bundle savedInstanceState) {
    getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.WHITE));
    super.onCreate(savedInstanceState);
    FacebookSdk.sdkInitialize(getApplicationContext());
    setContentView(R.layout.ftue_layout);
    // initViews must run before initListeners, because the listeners are attached to buttons that
    // initViews looks up; in the other order both button fields are still null.
    initViews();
    initListeners();

  }

  @Override
  public void initViews() {
    // welcome screen
    _welcomeLayout = (RelativeLayout) findViewById(R.id.welcome_wrapper);
    _welcomeTitle = (TextView) findViewById(R.id.welcome_title);
    _welcomeSubtitle = (TextView) findViewById(R.id.welcome_subtitle);
    _getStartedButton = (Button) findViewById(R.id.get_started_button);

    // code screen
    _codeWrapper = (RelativeLayout) findViewById(R.id.code_wrapper);
    _codeTitle = (TextView) findViewById(R.id.code_title);
    _codeSubTitle = (TextView) findViewById(R.id.code_subtitle);
    _codeContinueButton = (Button) findViewById(R.id.code_continue_button);
    _codeEditText1 = (EditText) findViewById(R.id.first_edit);
    _codeEditText2 = (EditText) findViewById(R.id.second_edit);
    _codeEditText3 = (EditText) findViewById(R.id.third_edit);
    _codeEditText4 = (EditText) findViewById(R.id.fourth_edit);

    // Typefaces come from the AppManager singleton: regular for titles, buttons and code boxes,
    // light for the two subtitles.
    _codeTitle.setTypeface(AppManager.getInstance().getTypeFaceRegular());
    _codeSubTitle.setTypeface(AppManager.getInstance().getTypeFaceLight());
    _codeContinueButton.setTypeface(AppManager.getInstance().getTypeFaceRegular());
    _codeEditText1.setTypeface(AppManager.getInstance().getTypeFaceRegular());
    _codeEditText2.setTypeface(AppManager.getInstance().getTypeFaceRegular());
    _codeEditText3.setTypeface(AppManager.getInstance().getTypeFaceRegular());
    _codeEditText4.setTypeface(AppManager.getInstance().getTypeFaceRegular());


    _getStartedButton.setTypeface(AppManager.getInstance().getTypeFaceRegular());
    _welcomeTitle.setTypeface(AppManager.getInstance().getTypeFaceRegular());
    _welcomeSubtitle.setTypeface(AppManager.getInstance().getTypeFaceLight());

    // The cover view gets a FenroliaTransitionGenerator and is resumed, so its animation runs
    // while the welcome panel is shown.
    _coverStaticImage = (KenBurnsView) findViewById(R.id.bg_image1);
    FenroliaTransitionGenerator fenroliaTransitionGenerator = new FenroliaTransitionGenerator();
    _coverStaticImage.setTransitionGenerator(fenroliaTransitionGenerator);
    _coverStaticImage.setVisibility(View.VISIBLE);
    _coverStaticImage.resume();

    // The screen opens on the welcome panel; the code panel stays GONE here.
    _codeWrapper.setVisibility(View.GONE);
    _welcomeLayout.setVisibility(View.VISIBLE);

    // Called last, after all four boxes are assigned, because each box's watcher reaches into its
    // neighbours.
    initEdits();
  }

  @Override
  public void initListeners() {
    _getStartedButton.setOnClickListener(this);
    _codeContinueButton.setOnClickListener(this);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Connect here and disconnect in onPause, so the connection is held only while the activity is
    // in the foreground.
    AppManager.getInstance().getLocationManager().connect(null);
  }

  @Override
  public void onPause() {
    AppManager.getInstance().getLocationManager().disconnect();
    super.onPause();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // The request code and result are ignored: returning from any activity started here finishes
    // this one.
    super.onActivityResult(requestCode, resultCode, data);
    finish();
  }

  @Override
  public void onClick(View v) {
    if (v.equals(_getStartedButton)) {
      openSocialSignupActivity();
    } else if (v.equals(_codeContinueButton)) {
      // The whole builder is compared, so fewer than four characters, or the right characters in
      // the wrong boxes, never match and the toast is shown instead.
      String code = _verificationStringBuilder.toString();
      if (code != null && "2436".equals(code)) {
        openSocialSignupActivity();
      } else {
        Toast.makeText(this, "Please make sure you have a valid code, or contact Fenrolia again to get a new code", Toast.LENGTH_LONG).show();
      }
    }
  }

  private void openSocialSignupActivity() {
    Intent socialSignupIntent = new Intent(this, SocialSignupActivity.class);
    // Request code 1 has no meaning of its own, since onActivityResult finishes on every result.
    startActivityForResult(socialSignupIntent, 1);
    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
  }

  public void openSignupFragment() {
    // This activity finishes right after launching MainActivity.
    Intent i = new Intent(this, MainActivity.class);
    startActivityForResult(i, 123);
    finish();
  }

  /**
   * Box n (counting from 1) appends when the builder holds n-1 characters and the box holds one,
   * then moves focus on. Before any change it deletes index n-1 if the length is exactly n, and
   * after the change it refocuses if the length is n-1. Example: typing 2 in box 1 skips the
   * delete (length 0), appends to give "2" and focuses box 2. Clearing box 1 again deletes index 0
   * to leave "" and refocuses box 1.
   */
  private void initEdits() {
    _verificationStringBuilder = new StringBuilder();
    _codeEditText1.setCursorVisible(false);
    _codeEditText2.setCursorVisible(false);
    _codeEditText3.setCursorVisible(false);
    _codeEditText4.setCursorVisible(false);
    _codeEditText1.addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Editing box 1 while the builder holds two or more characters neither deletes nor
        // appends, so the builder keeps its earlier first character.
        if (_verificationStringBuilder.length() == 0 & _codeEditText1.length() == 1) {
          _verificationStringBuilder.append(s);
          _codeEditText1.clearFocus();
          _codeEditText2.requestFocus();
          _codeEditText2.setCursorVisible(false);
        }
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Only a builder of exactly one character is trimmed, so that a retyped first box
        // replaces, rather than adds to, the stored character.
        if (_verificationStringBuilder.length() == 1) {
          _verificationStringBuilder.deleteCharAt(0);
        }
      }

      @Override
      public void afterTextChanged(Editable s) {
        if (_verificationStringBuilder.length() == 0) {
          _codeEditText1.requestFocus();
        }
      }
    });

    _codeEditText2.addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (_verificationStringBuilder.length() == 1 & _codeEditText2.length() == 1) {
          _verificationStringBuilder.append(s);
          _codeEditText2.clearFocus();
          _codeEditText3.requestFocus();
        }
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        if (_verificationStringBuilder.length() == 2) {
          _verificationStringBuilder.deleteCharAt(1);
        }
      }

      @Override
      public void afterTextChanged(Editable s) {
        // With "24" stored, clearing box 2 deletes index 1 in beforeTextChanged, leaving "2". The
        // length is then 1, so focus returns to box 1 rather than staying on box 2.
        if (_verificationStringBuilder.length() == 1) {
          _codeEditText1.requestFocus();
        }
      }
    });

    _codeEditText3.addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (_verificationStringBuilder.length() == 2 & _codeEditText3.length() == 1) {
          _verificationStringBuilder.append(s);
          _codeEditText3.clearFocus();
          _codeEditText4.requestFocus();
          _codeEditText4.setCursorVisible(false);
        }
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        if (_verificationStringBuilder.length() == 3) {
          _verificationStringBuilder.deleteCharAt(2);
        }
      }

      @Override
      public void afterTextChanged(Editable s) {
        if (_verificationStringBuilder.length() == 2) {
          _codeEditText2.requestFocus();
        }
      }
    });

    _codeEditText4.addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // On the fourth character the code is complete, so focus stays here and the keyboard is
        // hidden through BaseActivity.dismissKeyboard.
        if (_verificationStringBuilder.length() == 3 & _codeEditText4.length() == 1) {
          _verificationStringBuilder.append(s);
          _codeEditText4.setCursorVisible(false);
          dismissKeyboard();
        }
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // A builder of four characters drops its last one before box 4 changes, so retyping box 4
        // replaces the final character.
        if (_verificationStringBuilder.length() == 4) {
          _verificationStringBuilder.deleteCharAt(3);
        }
      }

      @Override
      public void afterTextChanged(Editable s) {
        if (_verificationStringBuilder.length() == 3) {
          _codeEditText3.requestFocus();
        }
      }
    });
  }

}
