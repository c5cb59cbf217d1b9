/*
 * Runs the sign-up screen. It collects a full name, a country dial code, a phone number, an
 * optional invite code and an optional avatar, then starts registration. On creation it fills in
 * details from saved Facebook or Twitter data and picks a default dial code from the SIM country.
 * Pressing Continue, or Go on the phone keyboard, calls sendRegisterRequest. That method validates
 * the input, shows progress, and either registers the user or first asks for an anonymous token.
 * Replies arrive in onNetDataDone and onNetError: request id 1009 re-runs registration, and
 * request id 1000 opens VerifyCodeFragment.
 */
package com.fenrolia.me.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrolia.me.FenroliaApplication;
import com.fenrolia.me.R;
import com.fenrolia.me.activities.MainActivity;
import com.fenrolia.me.activities.SocialSignupActivity;
import com.fenrolia.me.communication.BaseResponse;
import com.fenrolia.me.communication.network.items.RegisterServerResponse;
import com.fenrolia.me.communication.network.items.outgoing.ExternalReferenceJson;
import com.fenrolia.me.logic.AnalyticsLogic;
import com.fenrolia.me.logic.AppManager;
import com.fenrolia.me.logic.Consts;
import com.fenrolia.me.logic.FacebookLogic;
import com.fenrolia.me.logic.TwitterLogic;
import com.fenrolia.me.logic.items.CountryCodeItem;
import com.fenrolia.me.ui.DialogUtils;
import com.fenrolia.me.ui.UiUtils;
import com.fenrolia.me.ui.adapters.CountriesAdapter;

import java.util.ArrayList;

public class CreateAccountFragment extends BaseFragment implements View.OnClickListener {
	
	/**
	 * Kept across onCreateView calls so the same inflated view, with whatever the user has typed,
	 * is handed back each time instead of a fresh one.
	 */
	private View _fragmentView;
	private ImageView _addImageButton;
	private ImageView _cameraButon;
	private Button _continueButton;
	private TextView _termAndConditions;
	private EditText _firstNameEditText;
	private EditText _phoneNumberEditText;
	private AutoCompleteTextView _countryCodeEditText;
	/**
	 * Dial code without the leading "+", set by initDefaultCountryValue or by a dropdown pick.
	 * This value is what gets sent, not the text shown in the country field.
	 */
	protected String _dialCode;
	private EditText _inviteCodeEditText;
	/**
	 * Request code passed to the image chooser; onActivityResult handles only results that carry
	 * it.
	 */
	private final static int SELECT_PHOTO = 112233;
	/**
	 * True only while onNetDataDone re-runs sendRegisterRequest after request id 1009, so the
	 * referral-code analytics event is not sent a second time.
	 */
	private boolean _tokenRetry;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		// initViews and initListeners run only on the first inflate; on later calls the cached
		// view is detached from its old parent, because a view cannot be added to a second parent.
		if (_fragmentView == null) {
			_fragmentView = inflater.inflate(R.layout.create_account_layout, container, false);
			initViews(_fragmentView);
			initListeners();
		} else {
			// reuse the existing view, detaching it from its old parent
			ViewGroup parent = (ViewGroup) _fragmentView.getParent();
			if (parent != null) {
				parent.removeView(_fragmentView);
			}
		}
		
		// Runs on every onCreateView, unlike the view setup above.
		initActionBar();
		
		return _fragmentView;
	}

	/**
	 * Hides the action bar and turns the notification bar dark gray; onResume runs after this and
	 * sets the bar to the orange brand color.
	 */
	public void initActionBar() {
		getActionBar().hide();
    	((MainActivity) getActivity()).setNotificationBarColor(Color.DKGRAY);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns true for every item, including ids it does not handle.
		switch (item.getItemId()) {
		case android.R.id.home: {
			onBackPressed();
		}
			break;
			
		case R.id.add_image: {
			openGalleryActivity();
		}
			break;
			
		default:
			break;
		}
		
		return true;
	}
	
	@Override
	public boolean onBackPressed() {
		// Back does not pop this fragment; it opens SocialSignupActivity with a fade and finishes
		// the hosting activity.
		Intent i = new Intent(getActivity(), SocialSignupActivity.class);
		startActivityForResult(i, 0);
		getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		getActivity().finish();
		
		return true;
		
	}

	@Override
	public void initViews(View view) {
		// Fires the registration-started analytics event each time the views are built, which
		// happens only on the first inflate.
		AppManager.getInstance().getAnalyticsLogic().sendEvent(AnalyticsLogic.AnalyticsEvent.APPSFLYER_EVENT_REGISTRATION_STARTED, null);
		
		_addImageButton = (ImageView) view.findViewById(R.id.avatar);
		_cameraButon = (ImageView) view.findViewById(R.id.camera);
		_continueButton = (Button) view.findViewById(R.id.continue_button);
		_firstNameEditText = (EditText) view.findViewById(R.id.firstname_edit);
		_phoneNumberEditText = (EditText) view.findViewById(R.id.phone_number_edit);
		_countryCodeEditText = (AutoCompleteTextView) view.findViewById(R.id.country_edit);
		_inviteCodeEditText = (EditText) view.findViewById(R.id.code_edit);
		_termAndConditions = (TextView) view.findViewById(R.id.terms_conditions);
		
		applyLinksToApproveText();
		
		setFonts(view);
		
		_countryCodeEditText.setDropDownWidth((int)(FenroliaApplication._screenWidth * 0.75));

		// Showing the dropdown on focus, and on click in onClick, is the only way the list
		// appears, because the threshold of 512 below stops typing from opening it.
		_countryCodeEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus)
					_countryCodeEditText.showDropDown();
			}
		});
		
		_countryCodeEditText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position is looked up in the same list the adapter was built from, and only
				// its dial code is kept.
				_dialCode = AppManager.getInstance().getCountryCodesList().get(position).getDial_code();
				_countryCodeEditText.setText("+" + AppManager.getInstance().getCountryCodesList().get(position).getDial_code());
			}
		});
		
		CountriesAdapter adapter = new CountriesAdapter(getActivity(), 
				AppManager.getInstance().getCountryCodesList());
		_countryCodeEditText.setAdapter(adapter);
		_countryCodeEditText.setThreshold(512);
		// Runs after the adapter is attached, so the default "+code" text is set on a field that
		// is already wired.
		initDefaultCountryValue();
		
		// Facebook details are tried first and Twitter details only if those are missing. With
		// neither, the name field gets focus and the keyboard opens 500 ms later; the runnable is
		// posted with this fragment as its token so onPause can cancel it.
		boolean facebookDetailsInitialized = initFacebookDetails();
		if (!facebookDetailsInitialized) {
			boolean twitterInitialized = initTwitterDetails();
			if (!twitterInitialized) {
				_handler.postAtTime(new Runnable() {
					@Override
					public void run() {
						showKeyboard(_firstNameEditText);
					}
				}, CreateAccountFragment.this, SystemClock.uptimeMillis() + 500);
				
				_firstNameEditText.requestFocus();
			}
		}

		// remove the container margins once the first layout pass is done
		_addImageButton.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				// The listener removes itself on its first call, so the margins are removed once,
				// after the first layout pass.
				_addImageButton.getViewTreeObserver().removeGlobalOnLayoutListener(this);

				removeContainerMargins();	
			}
		});
		
		// The IME Go action on the phone field behaves like tapping Continue and consumes the
		// event; any other action is left to the default handling.
		_phoneNumberEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				switch (actionId) {
				case EditorInfo.IME_ACTION_GO:
					_continueButton.performClick();
					return true;
				default:
					return false;
				}
			}
		});
		_phoneNumberEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s != null && s.toString().length() > 0 && s.toString().length() > 8) {

				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}
	
	/**
	 * Loads saved Twitter details. When they exist, focus moves to the phone field and the
	 * keyboard opens after 500 ms, and a rounded avatar is shown if one is cached. The name field
	 * is left as it is. Returns true in that case, so initViews skips focusing the name field.
	 */
	private boolean initTwitterDetails() {
		boolean detailsInitialized = false;
		
		TwitterLogic.UserDetails userDetails
			= (TwitterLogic.UserDetails) AppManager.getInstance().getFilesManager().load(Consts.TWITTER_USER_DETAILS);
		if (userDetails != null) {
			_phoneNumberEditText.requestFocus();	// in this case we are expecting Phone Number first
			_handler.postAtTime(new Runnable() {
				@Override
				public void run() {
					showKeyboard(_phoneNumberEditText);
				}
			}, CreateAccountFragment.this, SystemClock.uptimeMillis() + 500);
			
			String[] stringParts = userDetails.getUserName().split(" ");
			// FIXME not using First and Last name initialization!
			
			if (UiUtils.getUserAvatar() != null) {
				_addImageButton.setImageBitmap(UiUtils.getRoundedUserAvatar());
				_addImageButton.invalidate();
			}
			
			detailsInitialized = true;
		}
		
		return detailsInitialized;
	}

	/**
	 * Appends two links after the text already in the terms view: " ", the terms string, " and ",
	 * then the privacy string. Each link is drawn white and underlined and opens its URL through
	 * openURL.
	 */
	private void applyLinksToApproveText() {
		// Make and set active link #1
		SpannableString termsSpannableString = new SpannableString(getString(R.string.terms));
		ClickableSpan termsClickableSpan = new ClickableSpan() {

			@Override
			public void onClick(View widget) {
				openURL(Consts.TERMS_AND_CONDITIONS_URL);
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				ds.setColor(Color.WHITE);
				ds.setUnderlineText(true);
			}
		};
		
		// The span covers the whole string; the exclusive flags keep text appended next to it,
		// such as " and ", from joining the link.
		termsSpannableString.setSpan(termsClickableSpan, 0, termsSpannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		// Make and set active link #2
		SpannableString privacySpannableString = new SpannableString(getString(R.string.privacy));
		ClickableSpan privacyClickableSpan = new ClickableSpan() {

			@Override
			public void onClick(View widget) {
				openURL(Consts.PRIVACY_URL);
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				ds.setColor(Color.WHITE);
				ds.setUnderlineText(true);
			}
		};
		
		privacySpannableString.setSpan(privacyClickableSpan, 0, privacySpannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		_termAndConditions.append(" ");
		_termAndConditions.append(termsSpannableString);
		_termAndConditions.append(" and ");
		_termAndConditions.append(privacySpannableString);
		
		// Set text as hyper link
		_termAndConditions.setMovementMethod(LinkMovementMethod.getInstance());
	} 
	
	/**
	 * If no activity can handle the view intent, startActivity throws; the exception is caught and
	 * a short toast is shown instead.
	 */
	private void openURL(String url) {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW);
		browserIntent.setData(Uri.parse(url));
		try {
			startActivity(browserIntent);
		} catch (Exception e) {
			Toast.makeText(getActivity(), "No browser found", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}
	
	private void setFonts(View view) {
		_firstNameEditText.setTypeface(AppManager.getInstance().getTypeFaceLight());
		_phoneNumberEditText.setTypeface(AppManager.getInstance().getTypeFaceLight());
		_countryCodeEditText.setTypeface(AppManager.getInstance().getTypeFaceLight());
		_continueButton.setTypeface(AppManager.getInstance().getTypeFaceLight());
		_inviteCodeEditText.setTypeface(AppManager.getInstance().getTypeFaceLight());
		
		TextView termAndCondition = (TextView) view.findViewById(R.id.terms_conditions);
		termAndCondition.setTypeface(AppManager.getInstance().getTypeFaceLight());
	}
	
	/**
	 * Loads saved Facebook details. When they exist, the name field is filled as first name, a
	 * space, then last name, so that the split in sendRegisterRequest gets the parts back. For
	 * example, "Ana" and "Lima" become "Ana Lima", which splits to first "Ana" and last "Lima".
	 * Focus goes to the phone field, the cached avatar is shown, and the method returns true.
	 */
	private boolean initFacebookDetails() {
		boolean detailsInitialized = false;
		
		FacebookLogic.FacebookUserDetails userDetails
			= (FacebookLogic.FacebookUserDetails) AppManager.getInstance().getFilesManager().load(Consts.FACEBOOK_USER_DETAILS);
		if (userDetails != null) {
			_phoneNumberEditText.requestFocus();	// in this case we are expecting Phone Number first
			_handler.postAtTime(new Runnable() {
				@Override
				public void run() {
					showKeyboard(_phoneNumberEditText);
				}
			}, CreateAccountFragment.this, SystemClock.uptimeMillis() + 500);
			_firstNameEditText.setText(userDetails.getUserFirstName());
			_firstNameEditText.append(" " + userDetails.getUserLastName());
			
			if (UiUtils.getUserAvatar() != null) {
				_addImageButton.setImageBitmap(UiUtils.getRoundedUserAvatar());
				_addImageButton.invalidate();
			}
			
			detailsInitialized = true;
		}
		
		return detailsInitialized;
	}

	/**
	 * Matches the SIM country ISO against the known country codes. For example, a match with dial
	 * code "44" sets _dialCode to "44" and the field to "+44"; with no match both fall back to "1"
	 * and "+1".
	 */
	private void initDefaultCountryValue() {
        TelephonyManager tm = (TelephonyManager) FenroliaApplication._context
        		.getSystemService(Context.TELEPHONY_SERVICE);
        String countryIso = tm.getSimCountryIso();
        Log.e(getClass().getSimpleName(), "SIM country ISO: " + countryIso);
        CountryCodeItem matchingCountry = AppManager.getInstance().getCountryIndexByISO(countryIso);
        if (matchingCountry != null) {
        	_dialCode = matchingCountry.getDial_code();
        	_countryCodeEditText.setText("+" + matchingCountry.getDial_code());
        } else {
        	_dialCode = "1";	// fall back to +1
        	_countryCodeEditText.setText("+1");
        }
	}
	
	/**
	 * Clears the whole menu, so this screen shows no options menu items.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.clear();
	}

	@Override
	public void initListeners() {
		_cameraButon.setOnClickListener(this);
		_continueButton.setOnClickListener(this);
		_countryCodeEditText.setOnClickListener(this);
	}

	/**
	 * One listener serves the camera icon, the Continue button and the country field, telling them
	 * apart by identity.
	 */
	@Override
	public void onClick(View v) {
		if ( v.equals(_cameraButon) ) {
			openGalleryActivity();
		} else if ( v.equals(_continueButton) ) {
			sendRegisterRequest();
		} else if ( v.equals(_countryCodeEditText) ) {
			_countryCodeEditText.showDropDown();
		}
	}

	/**
	 * Opens a chooser for any image type; the pick comes back to onActivityResult under
	 * SELECT_PHOTO.
	 */
	private void openGalleryActivity() {
		Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
    	photoPickerIntent.setType("image/*");
    	startActivityForResult(Intent.createChooser(photoPickerIntent, "Select Picture"), SELECT_PHOTO);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The chosen image is decoded into the user image path within 1280 by 1280. Only when a
		// path comes back is the cached avatar reset, and the rounded avatar is redrawn 200 ms
		// later if the fragment is still visible. The user is also marked as having an image,
		// which later makes the category name "user".
		if (requestCode == SELECT_PHOTO) {
			if (data != null) {
				String selectedImagePath = UiUtils.decodeUri(data.getData(),
						AppManager.getInstance().getUserImagePath(),
						1280,
						1280,
						false);

				if (selectedImagePath != null) {
					UiUtils.resetAvatar();
					
					// refresh the avatar shortly after, if the fragment is still visible
					_handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (isVisible()) {
								_addImageButton.setImageBitmap(UiUtils.getRoundedUserAvatar());
								_addImageButton.postInvalidate();
								_addImageButton.requestLayout();
							}
						}
					}, 200);
					
					AppManager.getInstance().setHasUserImage(true);
				}
			}
		}
	}
	
	/**
	 * Splits the name field on single spaces and takes words 0 and 1 as first and last name. For
	 * example, "Ana Maria Lima" sends first "Ana" and last "Maria", while "Ana" alone gives an
	 * empty last name, which validateDate rejects.
	 */
	private void sendRegisterRequest() {
		String fullNameText = _firstNameEditText.getText().toString();
		String [] nameParts = fullNameText.split(" ");
		String firstName = null;
		String lastName = null;
		if (nameParts != null && nameParts.length > 0)	// prepare for errors...
			firstName = nameParts[0];
		else
			firstName = "";
		if (nameParts != null && nameParts.length > 1)
			lastName = nameParts[1];
		else
			lastName = "";
		
		String inviteCode = null;
		if (_inviteCodeEditText != null && _inviteCodeEditText.getText() != null)
			inviteCode = _inviteCodeEditText.getText().toString();
		
		String countryCode = _dialCode;
		String phoneNumber = _phoneNumberEditText.getText().toString();
		
		if (validateDate(firstName, lastName, countryCode, phoneNumber)) {
			// The referral analytics event is sent only for a non-empty invite code and only on
			// the first attempt, not on the re-run after a token reply.
			if (!inviteCode.isEmpty() && !_tokenRetry)
				AppManager.getInstance().getAnalyticsLogic().sendEvent(AnalyticsLogic.AnalyticsEvent.APPSFLYER_EVENT_REFERRAL_CODE_ENTERED, null);
			showProgressDialog();
			
			// With an anonymous token already held, the user is registered together with whichever
			// Facebook and Twitter references exist; either may be missing. Without a token, a
			// token is requested first, and its reply with request id 1009 re-enters this method.
			if (AppManager.getInstance().getRegistrationLogic().getAnonymousToken() != null) {
				FacebookLogic.FacebookUserDetails userDetails
				= (FacebookLogic.FacebookUserDetails) AppManager.getInstance().getFilesManager().load(Consts.FACEBOOK_USER_DETAILS);

				ArrayList<ExternalReferenceJson> refs = new ArrayList<ExternalReferenceJson>();
				ExternalReferenceJson fbRef = FacebookLogic.getInstance().getExternalFacebookReference();
				ExternalReferenceJson twRef = AppManager.getInstance().getTwitterLogic().getExternalTwitterReference();
				if (fbRef != null)
					refs.add(fbRef);
				if (twRef != null)
					refs.add(twRef);
				AppManager.getInstance().getRegistrationLogic().sendRegisterUserRequest(
						_handler, firstName, lastName, countryCode, phoneNumber, refs, inviteCode);
			} else
				AppManager.getInstance().getRegistrationLogic().sendAnonymousTokenRequest(_handler);
		}
	}
	
	/**
	 * Runs every check instead of stopping at the first failure, so each empty field is marked. A
	 * missing last name marks the shared name field. An empty dial code is marked without a
	 * snackbar.
	 */
	private boolean validateDate(String firstName, String lastName, String countryCode, String phoneNumber) {
		boolean isDataValid = true;
		
		if (firstName == null || "".equals(firstName)) {
			markError(_firstNameEditText);
			UiUtils.showStyledSnackBar("Please enter full name", _fragmentView);
			isDataValid = false;
		}
		if (lastName == null || "".equals(lastName)) {
			markError(_firstNameEditText);
			UiUtils.showStyledSnackBar("Please enter last name", _fragmentView);
			isDataValid = false;
		}
		if (countryCode == null || "".equals(countryCode)) {
			markError(_countryCodeEditText);
			isDataValid = false;
		}
		if (phoneNumber == null || "".equals(phoneNumber)) {
			markError(_phoneNumberEditText);
			UiUtils.showStyledSnackBar("Please enter a valid phone number", _fragmentView);
			isDataValid = false;
		}
		
		
		return isDataValid;
	}

	/**
	 * An empty field gets a black hint and a filled field gets black text; nothing here restores
	 * the colors afterwards.
	 */
	private void markError(EditText et) {
		if (et.getText().toString().isEmpty())
			et.setHintTextColor(Color.BLACK);
		else
			et.setTextColor(Color.BLACK);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Removing the margins again here covers returns to a view that has already been laid out,
		// when the one-time layout listener will not fire.
		removeContainerMargins();
		
		// Color the notification bar
    	((MainActivity) getBaseActivity()).setNotificationBarColor(Consts.FENROLIA_ORANGE_COLOR);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onPause() {
		// Removes only callbacks posted with this fragment as token, that is the delayed keyboard
		// runnables. The 200 ms avatar refresh is posted without a token and is not removed here.
		// This is done before super.onPause.
		_handler.removeCallbacksAndMessages(this);
		
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onNetDataDone(Object obj, int requestId) {
		// Request id 1000 closes the progress dialog and keyboard, then rebuilds first and last
		// name with the same single-space split used when sending. The bundle also carries the
		// dial code and phone number, and "user" or "default" depending on whether an avatar was
		// picked. The content is then replaced with VerifyCodeFragment.
		if (requestId == 1000) {
			dismissProgressDialog();
			dismissKeyboard();
			
			Bundle dataBundle = new Bundle();
			String fullNameInput = _firstNameEditText.getText().toString();
			String[] stringParts = null;
			if (fullNameInput != null)
				stringParts = fullNameInput.split(" ");
			dataBundle.putString("EXTRA_FIRST_NAME", (stringParts != null && stringParts.length > 0) ? stringParts[0] : "");
			String lastNameInput = (stringParts != null && stringParts.length > 1) ? stringParts[1] : "";
			dataBundle.putString("EXTRA_LAST_NAME", lastNameInput);
			dataBundle.putString("EXTRA_COUNTRY_CODE", _dialCode);
			dataBundle.putString("EXTRA_PHONE_NUMBER", _phoneNumberEditText.getText().toString());
			String categoryName = (AppManager.getInstance().hasUserImage()) ? "user" : "default";
			dataBundle.putString("EXTRA_CATEGORY_NAME_FIRST", categoryName);
			FacebookLogic.getInstance().refreshToken();
			getBaseActivity().replaceFragmentContent(VerifyCodeFragment.class, dataBundle);
		} else if (requestId  == 1009) {
			// The flag is set only around this synchronous re-call, so the repeated attempt does
			// not send the referral event again.
			_tokenRetry = true;
			sendRegisterRequest();
			_tokenRetry = false;
		}
	}

	@Override
	public void onNetError(int errorCode, Object obj, int requestId) {
		// The result object is cast to BaseResponse. The dialog shows the server's result message
		// when the register response carries one, and the wrong-number string otherwise. Its
		// single button only dismisses it.
		dismissProgressDialog();
		BaseResponse baseResponse = (BaseResponse) obj;
		RegisterServerResponse registerResponse = (RegisterServerResponse) baseResponse.getTargetObj();
		
		String errorMessage = getString(R.string.wrong_number);
		if (registerResponse != null && registerResponse.getServerResponseResult() != null)
			errorMessage = registerResponse.getServerResponseResult().getServerResponseResultMessage();
		Dialog builder = DialogUtils.createSignleButtonAlertDialog(getActivity(),
				getString(R.string.bad_signup), errorMessage, getString(R.string.retry),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.show();
	}

	@Override
	public void handleContainerMargins() {
		removeContainerMargins();
	}

}
