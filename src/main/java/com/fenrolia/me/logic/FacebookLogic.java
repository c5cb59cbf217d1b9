/*
 * Singleton that signs the user in through the Facebook SDK, caches their profile and avatar,
 * shares links and builds the external-reference payload for the backend. init() must run first:
 * it registers this object as the LoginManager callback, and the caller must pass activity results
 * to the returned CallbackManager for onSuccess, onCancel and onError to fire.
 * loginWithPublishPermissions stores its listener in _fragment and asks for the missing
 * permission. Each onSuccess calls it again, so permission requests chain until the token is
 * complete. The completion branch, onCancel and onError each clear _fragment. User details are
 * cached through FilesManager under Consts.FACEBOOK_USER_DETAILS, and getUserDetails fills that
 * cache on a background thread.
 */
package com.fenrolia.me.logic;

import android.app.Fragment;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.fenrolia.me.FenroliaApplication;
import com.fenrolia.me.activities.BaseActivity;
import com.fenrolia.me.communication.BaseResponse;
import com.fenrolia.me.communication.network.items.outgoing.ExternalReferenceJson;
import com.fenrolia.me.communication.network.items.outgoing.ExternalReferenceSourceJson;
import com.fenrolia.me.communication.network.items.outgoing.ExternalReferenceUserExternalReferences;
import com.fenrolia.me.ui.UiUtils;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

import java.io.Serializable;

/**
 * Implements FacebookCallback so that LoginManager results come back to this shared instance.
 */
public class FacebookLogic extends BaseLogic implements FacebookCallback<LoginResult> {
	/**
	 * Created lazily on the first getInstance call and kept for the life of the process.
	 */
	private static FacebookLogic _instace;
	private ProfileTracker _profileTracker;
	/**
	 * Listener for the login in progress; a second login call replaces it, so only one caller is
	 * notified.
	 */
	private IOnFacebookLoginComplete _fragment;
	/**
	 * Created once, so repeated init calls hand back and register the same manager.
	 */
	private CallbackManager _manager;

	private FacebookLogic(){

	}

	public static FacebookLogic getInstance(){
		if (_instace == null){
			_instace = new FacebookLogic();
		}

		return _instace;
	}

	/**
	 * Cached details win: if the file exists the listener gets them at once, even when accesToken
	 * is null. With no cache and no token nothing happens and the listener is never called. A
	 * non-null listener is cast to BaseActivity to show a progress dialog, so it must be one.
	 */
	public void getUserDetails(AccessToken accesToken , final IOnFacebookDetailsArrived listener){
		FacebookUserDetails details = (FacebookUserDetails) getFilesManager().load(Consts.FACEBOOK_USER_DETAILS);

		if (accesToken != null && details == null){
			if (listener != null){
				((BaseActivity) listener).showProgressDialog();
			}

			Profile mProfile = Profile.getCurrentProfile();
			// Right after login the SDK may not have loaded the profile yet, so a tracker waits
			// for it to arrive.
			if (mProfile == null){
				_profileTracker = new ProfileTracker() {
					@Override
					protected void onCurrentProfileChanged(Profile oldProfile, Profile profile) {
						// Stopping first means this callback handles only the first profile
						// change.
						stopTracking();
						if (profile == null){
							profile = oldProfile;
						}

						// With neither profile available the method returns and the listener is
						// never notified.
						if (profile == null){
							return;
						}

						String userId = profile.getId();
						String userName = profile.getName();
						String avatarRemoteUrl = "https://graph.facebook.com/" + userId + "/picture?width=9999";

						// The constructor stores the full name as the first name; the next line
						// overwrites it with the real first name.
						final FacebookUserDetails details = new FacebookUserDetails(userName, userId, avatarRemoteUrl);
						details.setUserFirstName(profile.getFirstName());
						details.setUserLastName(profile.getLastName());

						// The save and the download do file and network I/O, which Android does
						// not allow on the main thread, so they run here. detailsArrived is
						// therefore called from this worker thread.
						Thread thread = new Thread(new Runnable() {

							@Override
							public void run() {
								// The local path is set before saving so that the cached copy
								// already points at the avatar file.
								details.setAvatarLocalPath(AppManager.getInstance().getUserImagePath());

								//saves the details locally
								getFilesManager().save(Consts.FACEBOOK_USER_DETAILS, details);

								//download the image from Facebook
								getFilesManager().downloadFile(avatarRemoteUrl, AppManager.getInstance().getUserImagePath(), false);

								//reset avatar to show the new one
								UiUtils.resetAvatar();

								// downloadFile's result is not checked, so this flag is set
								// whether or not the image arrived.
								AppManager.getInstance().setHasUserImage(true);

								if (listener != null){
									listener.detailsArrived(details);
								}
							}
						});
						thread.start();

						Log.i("FacebookLogic", "FB user details - ID:  " + userId + "  Name: " + userName);
					}
				};
				
				_profileTracker.startTracking();
			}
			else{
				// The profile is already loaded, so the same steps as the tracker path run at
				// once.
				String userId = mProfile.getId();
				String userName = mProfile.getName();
				String avatarRemoteUrl = "https://graph.facebook.com/" + userId + "/picture?width=9999";

				final FacebookUserDetails newDetails = new FacebookUserDetails(userName, userId, avatarRemoteUrl);
				newDetails.setUserFirstName(mProfile.getFirstName());
				newDetails.setUserLastName(mProfile.getLastName());

				Thread thread = new Thread(new Runnable() {

					@Override
					public void run() {
						newDetails.setAvatarLocalPath(AppManager.getInstance().getUserImagePath());

						//saves the details locally
						getFilesManager().save(Consts.FACEBOOK_USER_DETAILS, newDetails);

						//download the image from Facebook
						getFilesManager().downloadFile(avatarRemoteUrl, AppManager.getInstance().getUserImagePath(), false);

						//reset avatar to show the new one
						UiUtils.resetAvatar();

						AppManager.getInstance().setHasUserImage(true);

						if (listener != null){
							listener.detailsArrived(newDetails);
						}
					}
				});
				thread.start();
			}
		}
		else if (details != null){
			if (listener != null){
				listener.detailsArrived(details);
			}
		}
	}

	/**
	 * Returns null when nothing is cached or the file cannot be deserialized.
	 */
	public FacebookUserDetails getUserDetails(){
		return (FacebookUserDetails) getFilesManager().load(Consts.FACEBOOK_USER_DETAILS);
	}

	/**
	 * After this, the next getUserDetails call fetches the profile and avatar again.
	 */
	public void deleteUserDetails(){
		getFilesManager().delete(Consts.FACEBOOK_USER_DETAILS);
	}

	/**
	 * Checks the token in three stages. It asks for publish permission if publish_actions is
	 * missing, then for read permission if user_friends is missing, and otherwise finishes. For
	 * example, a token holding publish_actions but not user_friends takes the second branch, and
	 * the resulting onSuccess re-enters here and reaches completion. The listener must be an
	 * android.app.Fragment for the login branches.
	 */
	public void loginWithPublishPermissions(IOnFacebookLoginComplete listener){
		initializeSDK();

		_fragment = listener;

		// A token with a null permission set skips the publish_actions check, so only a null,
		// expired or user-less token triggers this branch.
		if (AccessToken.getCurrentAccessToken() == null ||
				AccessToken.getCurrentAccessToken().isExpired() ||
				(AccessToken.getCurrentAccessToken().getPermissions() != null && !AccessToken.getCurrentAccessToken().getPermissions().contains("publish_actions")) ||
				AccessToken.getCurrentAccessToken().getUserId() == null){

			Log.i("FacebookLogic", "Log in");
			LoginManager.getInstance().logInWithPublishPermissions((Fragment) listener, Consts.PERMISSIONS_PUBLISH);
		}
		else if (AccessToken.getCurrentAccessToken().getPermissions() != null && !AccessToken.getCurrentAccessToken().getPermissions().contains("user_friends")){
			LoginManager.getInstance().logInWithReadPermissions((Fragment) listener, Consts.PERMISSIONS_FRIENDS);
		}
		else{
			// Completion: old images are removed, the listener is told, details are fetched with
			// no listener (so no dialog), and the token is reported to the backend.
			if (AccessToken.getCurrentAccessToken() != null){
				UiUtils.deleteOldImages();
				if (_fragment != null){
					_fragment.loginSeccessfull();
				}
				getUserDetails(AccessToken.getCurrentAccessToken(), null);
				AppManager.getInstance().getBusinessLogic().sendExternalReference(null, AccessToken.getCurrentAccessToken().getUserId(), AccessToken.getCurrentAccessToken().getToken(), "Facebook");
			}

			// Cleared so that a later cancel or error cannot notify a listener whose login has
			// already finished.
			_fragment = null;
		}
	}

	/**
	 * Posts straight through ShareApi with the current token, without a dialog. The outcome is
	 * only logged, so callers never learn whether the post succeeded.
	 */
	public void shareLink(String url, String message){
		initializeSDK();

		ShareLinkContent linkContent = new ShareLinkContent.Builder()
		.setContentUrl(Uri.parse(url))
		.build();

		ShareApi shareApi = new ShareApi(linkContent);
		shareApi.setMessage(message);
		shareApi.share(new FacebookCallback<Sharer.Result>() {

			@Override
			public void onSuccess(Sharer.Result result) {
				Log.i("FacebookLogic", "onSuccess");
			}

			@Override
			public void onError(FacebookException error) {
				Log.i("FacebookLogic", "onError");
			}

			@Override
			public void onCancel() {
				Log.i("FacebookLogic", "OnCancel");
			}
		});
	}

	/**
	 * Every public entry point that touches the SDK calls this first; it initializes the SDK once
	 * with the application context.
	 */
	private void initializeSDK(){
		if (!FacebookSdk.isInitialized()){
			FacebookSdk.sdkInitialize(FenroliaApplication._context);
		}
	}

	public CallbackManager init(){
		initializeSDK();

		if (_manager == null){
			_manager = CallbackManager.Factory.create();
		}

		// Registered on every call, so LoginManager's callback always points at this instance.
		LoginManager.getInstance().registerCallback(_manager, this);

		return _manager;
	}


	@Override
	public void onCancel() {
		if (_fragment != null){
			_fragment.loginFailed();
		}
		_fragment = null;

		// Toast creation is wrapped so that an exception from it, such as a call off a Looper
		// thread, cannot escape the SDK callback.
		try{
			Toast.makeText(FenroliaApplication._context, "Please grant the requested permissions in order to post to Facebook", Toast.LENGTH_LONG).show();
		}
		catch(Exception ex){
			ex.printStackTrace();
		}

		Log.i("FacebookLogic", "OnCancel");
	}

	@Override
	public void onError(FacebookException exception) {
		if (_fragment != null){
			_fragment.loginFailed();
		}
		_fragment = null;

		try{
			Toast.makeText(FenroliaApplication._context, "Login error. Please try again", Toast.LENGTH_SHORT).show();
		}
		catch(Exception ex){
			ex.printStackTrace();
		}

		Log.i("FacebookLogic", "onError");
	}

	@Override
	public void onSuccess(LoginResult result) {
		loginWithPublishPermissions(_fragment);

		Log.i("FacebookLogic", "onSuccess");	
	}

	/**
	 * Sends the same reference as the completion branch; without a token nothing is sent.
	 */
	public void sendExternalFacebookReference(){
		if (AccessToken.getCurrentAccessToken() != null){
			AppManager.getInstance().getBusinessLogic().sendExternalReference(null, AccessToken.getCurrentAccessToken().getUserId(), AccessToken.getCurrentAccessToken().getToken(), "Facebook");
		}
	}

	public void refreshToken(){
		// Asynchronous; the refreshed token becomes the SDK's current token later, and nothing
		// here waits for it.
		AccessToken.refreshCurrentAccessTokenAsync();
	}

	/**
	 * Packs the user ID, source "Facebook" and token into the backend JSON; returns null when
	 * there is no token.
	 */
	public ExternalReferenceJson getExternalFacebookReference(){
		if (AccessToken.getCurrentAccessToken() != null){
			ExternalReferenceJson external = new ExternalReferenceJson();
			external.setExternalReferenceExternalId(AccessToken.getCurrentAccessToken().getUserId());
			external.setExternalReferenceExternalReferenceSource(new ExternalReferenceSourceJson("Facebook"));
			external.setExternalReferenceUserExternalReferences(new ExternalReferenceUserExternalReferences(AccessToken.getCurrentAccessToken().getToken()));
			return external;
		}

		return null;
	}

	/**
	 * This class sends no network requests of its own, so there is nothing to handle.
	 */
	@Override
	public void onNetDataDone(BaseResponse response, int requestCode) {
	}

	public interface IOnFacebookLoginComplete{
		public void loginSeccessfull();
		public void loginFailed();
	}

	public interface IOnFacebookDetailsArrived{
		public void detailsArrived(FacebookUserDetails details);
	}

	/**
	 * Serializable because FilesManager stores it with Java object serialization.
	 */
	public static class FacebookUserDetails implements Serializable{
		/**
		 * Changing this value makes load() fail on files saved earlier; it then returns null and
		 * the details are fetched again.
		 */
		private static final long serialVersionUID = 7751298562621281008L;
		private String _userID;
		private String _userFirstName;
		private String _userLastName;
		private String _avatarRemoteUrl;
		private String _avatarLocalPath;

		public FacebookUserDetails(String userName, String userID, String avatarUrl) {
			_userID = userID;
			_userFirstName = userName;
			_avatarRemoteUrl = avatarUrl;
		}

		public String getUserID() {
			return _userID;
		}
		public void setUserID(String userID) {
			_userID = userID;
		}
		public String getUserFirstName() {
			return _userFirstName;
		}
		public void setUserFirstName(String userName) {
			_userFirstName = userName;
		}
		public String getAvatarUrl() {
			return _avatarRemoteUrl;
		}
		public void setAvatarUrl(String avatarUrl) {
			_avatarRemoteUrl = avatarUrl;
		}
		public String getAvatarLocalPath() {
			return _avatarLocalPath;
		}
		public void setAvatarLocalPath(String avatarPath) {
			_avatarLocalPath = avatarPath;
		}
		public String getUserLastName() {
			return _userLastName;
		}
		public void setUserLastName(String userLastName) {
			_userLastName = userLastName;
		}
	}
}
