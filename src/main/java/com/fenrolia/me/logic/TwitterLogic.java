/*
 * Signs a user in to Twitter through OAuth and caches the resulting profile and tokens on disk.
 * connect either returns cached UserDetails at once, or fetches a request token on a worker thread
 * and shows an OAuthDialog. The dialog calls back into onComplete or onError, and these report to
 * the listener on the activity's UI thread. The request token, Twitter client, listener and
 * activity are instance state that connect sets and the callbacks read, so connect must run before
 * either callback. The cached details also feed the external-reference methods, which send or
 * build the token pair for the server.
 */
package com.fenrolia.me.logic;

import android.app.Activity;
import android.util.Log;

import com.fenrolia.me.communication.BaseResponse;
import com.fenrolia.me.communication.network.items.outgoing.ExternalReferenceJson;
import com.fenrolia.me.communication.network.items.outgoing.ExternalReferenceSourceJson;
import com.fenrolia.me.communication.network.items.outgoing.ExternalReferenceUserExternalReferences;
import com.fenrolia.me.ui.UiUtils;
import com.fenrolia.me.views.OAuthDialog;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

public class TwitterLogic extends BaseLogic   implements OAuthDialog.TwDialogListener {

	private final String TAG = getClass().getSimpleName();

	/**
	 * Set on the worker thread in connect and read by onComplete. It is exchanged for an access
	 * token, so it must come from the same twitter client that onComplete uses.
	 */
	private RequestToken requestToken;

	private Twitter twitter;
	private IOnDetailsArrived _listener;
	private Activity _activity;

	/**
	 * When details are cached, the whole flow is skipped: the listener is called synchronously on
	 * the caller's thread and no network request is made.
	 */
	public void connect(Activity context, IOnDetailsArrived listener) {
		_listener = listener;
		_activity = context;
		// A fresh client is built on every call and replaces any earlier one, so onComplete uses
		// the client that issued the current request token.
		buildTwitter();

		UserDetails details = (UserDetails) getFilesManager().load(Consts.TWITTER_USER_DETAILS);
		if (details != null) {
			_listener.detailsArrived(details);
			return;
		}
		
		// The token request is network I/O, so it runs off the UI thread; only the dialog is
		// created and shown back on the UI thread.
		Thread tThread = new Thread(new Runnable() {
			public void run() {
				try {
					// Uses the same callback string that is passed to the dialog through
					// setCallbackUrl below.
					requestToken = twitter.getOAuthRequestToken("twitterapp://connect");
					context.runOnUiThread(new Runnable() {
						public void run() {
							try {
								OAuthDialog dlg = new OAuthDialog(context, requestToken.getAuthenticationURL(), TwitterLogic.this);
								dlg.setCallbackUrl("twitterapp://connect");
								dlg.show();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				} catch (TwitterException e) {
					// If the token request fails, the listener gets null.
					e.printStackTrace();
					onError(e.getMessage());
				}
			}
		});

		tThread.start();
	}

	/**
	 * The client carries only the consumer key and secret; user credentials come later, from the
	 * access token obtained in onComplete.
	 */
	private void buildTwitter() {
		ConfigurationBuilder configurationBuilder = new ConfigurationBuilder();

		configurationBuilder.setOAuthConsumerKey(Consts.CONSUMER_KEY);
		configurationBuilder.setOAuthConsumerSecret(Consts.CONSUMER_SECRET);
		Configuration configuration = configurationBuilder.build();

		twitter = (new TwitterFactory(configuration)).getInstance();
	}

	/**
	 * value is parsed as the callback URL. Its verifier, together with requestToken, is exchanged
	 * for an access token on a worker thread. The profile is then loaded, saved and its avatar
	 * downloaded before the listener is told.
	 */
	@Override
	public void onComplete(final String value) {
		Thread fThread = new Thread(new Runnable() {
			public void run() {
				try {

					String verifier = getVerifier(value);

					AccessToken accessToken = twitter.getOAuthAccessToken(requestToken, verifier);

					// After getOAuthAccessToken the client is authorized, so getId and
					// getScreenName describe the signed-in user.
					User user = twitter.showUser(twitter.getId());
					String name = user.getName();
					// An empty or null display name falls back to the screen name, so the stored
					// name is the user's handle in that case.
					if (name == null || "".equals(name)) {
						name = twitter.getScreenName();
					}
					String url = user.getProfileImageURL().toString();

					// The same fallback is applied again here, and the numeric user ID is stored
					// as its decimal string.
					final UserDetails details = new UserDetails(name != null && !"".equals(name) ? name : twitter.getScreenName(), twitter.getId()+"", url, 
							UserDetails.USER_TYPE_TWITTER);
					details.setAccessToken(accessToken.getToken());
					details.setTokenSecret(accessToken.getTokenSecret());
					// The local avatar path is the app-wide user image path, the same path the
					// download below writes to.
					details.setAvatarLocalPath(AppManager.getInstance().getUserImagePath());

					// Details are saved before the avatar download. If the download throws, they
					// stay cached for the next connect, but the listener gets null this time.
					getFilesManager().save(Consts.TWITTER_USER_DETAILS, details);
					getFilesManager().downloadFile(url, AppManager.getInstance().getUserImagePath(), false);
					// Only after the file is written is the cached avatar reset and the app told
					// that a user image exists.
					UiUtils.resetAvatar();
					AppManager.getInstance().setHasUserImage(true);
					Log.i(TAG,"conncted! " + twitter.getScreenName() + " , UN: " + name +" , ID: " + twitter.getId() + " ,photo: " + user.getProfileImageURL().toString());

					// This code runs on the worker thread, so the listener is posted to the UI
					// thread.
					if (_listener != null) {
						_activity.runOnUiThread(new Runnable() {
							public void run() {
								_listener.detailsArrived(details);
							}});
					}

				} catch (Exception e) {
					// Any failure here, such as a bad verifier or a network error, goes to
					// onError, so the listener receives null.
					e.printStackTrace();
					onError(e.getMessage());
				}
			}
		});
		fThread.start();
	}

	/**
	 * Called by the dialog on cancel or failure, and by this class on errors. It answers the
	 * listener with null on the UI thread, using the activity and listener that connect stored.
	 */
	@Override
	public void onError(String value) {
		Log.i("Twitter", "Canceled or error");
		_activity.runOnUiThread(new Runnable() {
			public void run() {
				_listener.detailsArrived(null);
			}});
	}

	private String getVerifier(String data) {
		String verifier = "";
		try {
			// extract the verifier if it exists
			String v = data.replace("twitterapp", "http");

			URL url = new URL(v);
			String query = url.getQuery();

			String array[] = query.split("&");

			for (String parameter : array) {
				String v1[] = parameter.split("=");

				if (URLDecoder.decode(v1[0]).equals("oauth_verifier")) {
					verifier = URLDecoder.decode(v1[1]);
					break;
				}
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return verifier;
	}
	
	/**
	 * Serializable profile saved under Consts.TWITTER_USER_DETAILS. It holds the display name, ID,
	 * avatar URL and local path, the OAuth token pair and a user type.
	 */
	public static class UserDetails implements Serializable {
		
		/**
		 * Values for _userType; this class only creates Twitter details.
		 */
		public static final int USER_TYPE_FACEBOOK = 2;
		public static final int USER_TYPE_TWITTER = 1;
		
		/**
		 * Fixed so that saved copies keep deserializing; changing it makes existing cached details
		 * fail to load.
		 */
		private static final long serialVersionUID = 2436923456593783882L;
		
		private String _userName;
		private String _userID;
		private String _avatarRemoteUrl;
		private String _avatarLocalPath;
		private String _accessToken;
		private String _tokenSecret;
		private int _userType;
		
		/**
		 * The token pair and local avatar path start null; onComplete fills them in before saving.
		 */
		public UserDetails(String userName, String userID, 
				String avatarRemoteUrl, int type) {
			_userID = userID;
			_userName = userName;
			_avatarRemoteUrl = avatarRemoteUrl;
			_userType = type;
		}

		public String getUserID() {
			return _userID;
		}

		public void setUserID(String userID) {
			_userID = userID;
		}

		public String getUserName() {
			return _userName;
		}

		public void setUserName(String userName) {
			_userName = userName;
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

		public void setAvatarLocalPath(String avatarLocalPath) {
			_avatarLocalPath = avatarLocalPath;
		}

		public String getAccessToken() {
			return _accessToken;
		}

		public void setAccessToken(String accessToken) {
			_accessToken = accessToken;
		}

		public String getTokenSecret() {
			return _tokenSecret;
		}

		public void setTokenSecret(String tokenSecret) {
			_tokenSecret = tokenSecret;
		}

		public int getUserType() {
			return _userType;
		}

		public void setUserType(int userType) {
			_userType = userType;
		}
	}
	
	/**
	 * Receives the result of connect: cached or freshly fetched details, or null on cancel or
	 * error.
	 */
	public interface IOnDetailsArrived {
		void detailsArrived(UserDetails details);
	}

	@Override
	public void onNetDataDone(BaseResponse data, int requestCode) {
		// NOT FOR US
	}

	/**
	 * Sends the cached Twitter ID and credentials to the server as an external reference, and does
	 * nothing if no details are cached. The credential is the token and secret joined by "_", for
	 * example "tok_sec".
	 */
	public void sendExternalTwitterReference() {

		UserDetails details = (UserDetails) AppManager.getInstance().getFilesManager().load(Consts.TWITTER_USER_DETAILS);
		if (details != null) {
			AppManager.getInstance().getBusinessLogic().sendExternalReference(null, details.getUserID(), details.getAccessToken() + "_" + details.getTokenSecret(), "Twitter");
		}
	}

	/**
	 * Builds the same reference as a JSON item, with source "Twitter", instead of sending it;
	 * returns null when no details are cached.
	 */
	public ExternalReferenceJson getExternalTwitterReference() {

		UserDetails details = (UserDetails) AppManager.getInstance().getFilesManager().load(Consts.TWITTER_USER_DETAILS);
		if (details != null) {
			ExternalReferenceJson externalReferenceItem = new ExternalReferenceJson();
			externalReferenceItem.setExternalReferenceExternalId(details.getUserID());
			externalReferenceItem.setExternalReferenceExternalReferenceSource(new ExternalReferenceSourceJson("Twitter"));
			externalReferenceItem.setExternalReferenceUserExternalReferences(new ExternalReferenceUserExternalReferences(details.getAccessToken() + "_" + details.getTokenSecret()));
			return externalReferenceItem;
		}
		return null;
		
	}
}
