/*
 * Shows one business profile: it takes a provider object or id from the fragment arguments, asks
 * the business logic for the full record, and in parallel requests opening hours, comments,
 * external references, directions and photos. Every reply comes back through onNetDataDone, which
 * dispatches on the request type and fills the matching views, while onNetError clears the loading
 * flag and falls back where needed. External references trigger a second round of like-count
 * requests, whose replies drive the social, price, photo, delivery and menu sections. Comments
 * page in twenty at a time as the list scrolls, and the user can add or delete their own comments,
 * toggle favorite, share, and open maps, phone, email or web pages.
 */
package com.fenrolia.me.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.ShareActionProvider;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrolia.me.FenroliaApplication;
import com.fenrolia.me.R;
import com.fenrolia.me.activities.BaseActivity;
import com.fenrolia.me.communication.network.items.AddCommentServerResponse;
import com.fenrolia.me.communication.network.items.DirectionsItem;
import com.fenrolia.me.communication.network.items.DirectionsWrapper;
import com.fenrolia.me.communication.network.items.ExternalReference;
import com.fenrolia.me.communication.network.items.ExternalReferencesServerResponse;
import com.fenrolia.me.communication.network.items.FacebookBusinessDetailsObject;
import com.fenrolia.me.communication.network.items.FoursquareBusinessDetailsObject;
import com.fenrolia.me.communication.network.items.RemoveCommentServerResponse;
import com.fenrolia.me.communication.network.items.ServiceProviderOpeningHours;
import com.fenrolia.me.communication.network.items.ServiceProviderPhoto;
import com.fenrolia.me.communication.network.items.outgoing.ExternalReferenceJson;
import com.fenrolia.me.communication.network.items.outgoing.ExternalReferenceSourceJson;
import com.fenrolia.me.communication.network.items.server.CategoryHeading;
import com.fenrolia.me.communication.network.items.server.Comment;
import com.fenrolia.me.communication.network.items.server.ServiceProvider;
import com.fenrolia.me.communication.network.items.server.User;
import com.fenrolia.me.logic.AnalyticsLogic;
import com.fenrolia.me.logic.AppManager;
import com.fenrolia.me.logic.Consts;
import com.fenrolia.me.logic.FacebookLogic;
import com.fenrolia.me.logic.TwitterLogic;
import com.fenrolia.me.ui.DialogUtils;
import com.fenrolia.me.ui.DrawableCache;
import com.fenrolia.me.ui.RoundedBackgroundColorSpan;
import com.fenrolia.me.ui.TypefaceSpan;
import com.fenrolia.me.ui.UiUtils;
import com.fenrolia.me.ui.adapters.CommentsListAdapter;
import com.fenrolia.me.views.AsyncImageView;
import com.fenrolia.me.views.BusinessProfileScrollView;
import com.facebook.CallbackManager;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Manages the service provider profile.
 */
@SuppressLint("NewApi")
public class ServiceProviderProfileFragment extends BaseFragment implements View.OnClickListener, DialogUtils.IReportDialogListener, FacebookLogic.IOnFacebookLoginComplete, TwitterLogic.IOnDetailsArrived {

	/**
	 * Remove comment context menu id.
	 */
	private static final int	ID_REMOVE_COMMENT			= 12;
	/**
	 * List of the comments.
	 */
	private ArrayList<Comment>	_commentsList;
	/**
	 * List of the provider comments.
	 */
	private ListView			_commentsListView;
	/**
	 * The provider title.
	 */
	private TextView			_titleTextView;
	/**
	 * Provider address.
	 */
	private TextView			_businessAddressView;
	/**
	 * Provider display phone.
	 */
	private TextView			_phoneTextView;
	/**
	 * Favorite button.
	 */
	private TextView			_favoriteTextView;
	/**
	 * Friends layout.
	 */
	private LinearLayout		_friendsLayout;
	/**
	 * Recommendations title.
	 */
	private TextView			_favsTitle;
	/**
	 * No friends text.
	 */
	private TextView			_noFriendsText;
	/**
	 * The provider we use.
	 */
	private ServiceProvider		_provider;
	/**
	 * Suggest a correction button.
	 */
	private TextView			_suggestEditText;
	/**
	 * Categories title.
	 */
	private TextView			_categoriesTitle;
	/**
	 * Categories details.
	 */
	private TextView			_categoriesDetails;
	/**
	 * Facebook like counter.
	 */
	private TextView			_facebookLikeCount;
	/**
	 * Foursquare like counter.
	 */
	private TextView			_foursquareLikeCount;
	/**
	 * Additional info text.
	 */
	private TextView			_moreInfoText;
	/**
	 * Social title.
	 */
	private TextView			_socialTitle;
	/**
	 * Business title.
	 */
	private TextView			_businessInfoTitle;
	/**
	 * Opening hours details.
	 */
	private TextView			_openingHoursDetails;
	/**
	 * Website address.
	 */
	private TextView			_websiteText;
	/**
	 * Email address.
	 */
	private TextView			_emailText;
	/**
	 * Opentable button.
	 */
	private TextView			_openTableButton;
	/**
	 * Seamless button.
	 */
	private TextView			_seamlessButton;
	/**
	 * Delivery URL for seamless button.
	 */
	private String				_orderDeliveryURL;
	/**
	 * Opentable link url.
	 */
	private String				_opentableLink;
	/**
	 * Book a table URL.
	 */
	private String				_bookTableUrl;
	/**
	 * Uber there link.
	 */
	private TextView			_uberThereText;
	/**
	 * The business image.
	 */
	private AsyncImageView		_businessImage;
	/**
	 * Price text.
	 */
	private TextView			_priceText;
	/**
	 * Business menu URL.
	 */
	private String				_singlePlatformURL;
	/**
	 * Restaurants menu text link.
	 */
	private TextView			_menuText;

	/**
	 * Comments photo.
	 */
	private AsyncImageView		_myCommentAvatar;
	/**
	 * Comment button.
	 */
	private Button				_commentButton;
	/**
	 * Comment edit text field.
	 */
	private EditText			_commentEditText;
	/**
	 * Map fragment.
	 */
	private MapFragment			_mapFragment;
	/**
	 * Google map.
	 */
	protected GoogleMap			_googleMap;
	/**
	 * Bounds of the favorite drawable.
	 */
	private Rect				_drawableBounds;
	/**
	 * Business address as string.
	 */
	private String				_address;
	/**
	 * Footer view for foursquare connect image.
	 */
	private ImageView			_footer;
	/**
	 * Business facebook ID.
	 */
	private String				_facebookId;
	/**
	 * Business foursquare place ID.
	 */
	private String				_foursquareId;
	/**
	 * Business singleplatform ID.
	 */
	private String				_singlePlatforId;
	/**
	 * Business email address.
	 */
	private String				_emailAddress;
	/**
	 * Business web address.
	 */
	private String				_websiteAddress;
	/**
	 * Foursquare token.
	 */
	private String				_foursquareToken;
	/**
	 * Facebook token.
	 */
	private String				_facebookToken;
	/**
	 * No more comments left in server.
	 */
	protected boolean			_reachedEnd;
	/**
	 * Are we loading more comments ?
	 */
	protected boolean			_loadingMore;
	/**
	 * The main fragment view.
	 */
	private View				_fragmentView;
	/**
	 * Comment adapter.
	 */
	private CommentsListAdapter	_adapter;
	/**
	 * The main scroll view.
	 */
	private BusinessProfileScrollView _scrollView;
	/**
	 * Facebook service provider details object.
	 */
	private FacebookBusinessDetailsObject _facebookDetails;
	/**
	 * Foursquare service provider details object.
	 */
	private FoursquareBusinessDetailsObject _foursquareDetails;

	/**
	 * Photos container layout.
	 */
	private LinearLayout	_photosContainer;
	/**
	 * Service provider photos.
	 */
	private ArrayList<ServiceProviderPhoto> _photos;
	/**
	 * Service provider photos URLs.
	 */
	private ArrayList<String>	_photosURLS;
	/**
	 * Twitter checkbox.
	 */
	private CheckBox			_twitterCheckBox;
	/**
	 * Cover layout height.
	 */
	protected int		_coverLayoutHeight;
	/**
	 * Directions container layout.
	 */
	private LinearLayout			_directionsContainer;
	/**
	 * Driving text directions.
	 */
	private TextView			_drivingDirections;
	/**
	 * Walking text directions.
	 */
	private TextView			_walkingDirections;
	/**
	 * Transit text directions.
	 */
	private TextView			_transitDirections;
	/**
	 * Bike text directions.
	 */
	private TextView			_bikeDirections;
	/**
	 * Optional comment text from the "post add to favorites" dialog.
	 */
	protected String		_commentText;
	/**
	 * Twitter login success flag.
	 */
	private boolean			_twitterLoginSuccess;
	/**
	 * Facebook login success flag.
	 */
	private boolean			_facebookLoginSuccess;
	/**
	 * Facebook callback manager.
	 */
	private CallbackManager	_callbackManager;
	/**
	 * Toast reference.
	 */
	private Toast			_toast;
	/**
	 * Added the foursquare photos.
	 */
	private boolean			_addedFSPhotos;
	/**
	 * Business first category name.
	 */
	private String			_catFirstName;
	/**
	 * The categories as string.
	 */
	private String			_styledCatText;
	/**
	 * Provider ID.
	 */
	private int				_providerID;
	/**
	 * Show animation ?
	 */
	private boolean			_animate;

	/**
	 * Reads the arguments before any view exists. The inverted EXTRA_DONT_ANIMATE flag also
	 * decides whether the provider is refetched, because getRemoteProvider returns at once when
	 * _animate is false. The two tokens are cached here for the like-count requests in
	 * getSocialData. The callback manager must exist before onActivityResult forwards login
	 * results to it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_provider = (ServiceProvider) getArguments().getSerializable("EXTRA_BUSINESS");
		_providerID = getArguments().getInt("EXTRA_BUSINESS_ID");
		_animate = !getArguments().getBoolean("EXTRA_DONT_ANIMATE");
		_foursquareToken = AppManager.getInstance().getExternalReferenceToken("Foursquare");
		_facebookToken = AppManager.getInstance().getExternalReferenceToken("Facebook");
		_callbackManager = FacebookLogic.getInstance().init();
		getRemoteProvider();
	}

	/**
	 * Requests the full provider record only in the animated path; with EXTRA_DONT_ANIMATE set,
	 * initViews shows the passed provider as it is. The provider object's id wins over the
	 * EXTRA_BUSINESS_ID argument when both exist. The progress dialog opened here is closed in
	 * setData, which runs on both the details reply and its error.
	 */
	public void getRemoteProvider() {
		if(!_animate) return;
		showProgressDialog();
		if (_provider != null) {
			AppManager.getInstance().getBusinessLogic().getServiceProvideByIdRequest(_handler, _provider.getServiceProviderId());
		} else {
			AppManager.getInstance().getBusinessLogic().getServiceProvideByIdRequest(_handler, _providerID);
		}
	}

	/**
	 * Inflates and wires the layout only once. The same view object stays in _fragmentView and is
	 * returned again whenever the fragment's view is recreated. A view can have only one parent,
	 * so before reuse it is detached from the parent it still holds; otherwise adding it again
	 * would throw.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		if (_fragmentView == null) {
			_fragmentView = inflater.inflate(R.layout.service_provider_profile_layout, container, false);
			// Registering a listener, even an empty one, makes the root clickable, so touches on
			// empty parts of the profile are consumed here and do not reach whatever lies beneath
			// the fragment.
			_fragmentView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});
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
	public void onResume() {
		super.onResume();
		// Applies when the profile already has an address and a map, but the map fragment is not
		// attached. The fragment is then removed, put back into the map container, and the map is
		// set up again for the stored address. The inner null check repeats the outer condition.
		if (_address != null && _mapFragment != null && _googleMap != null && !_mapFragment.isAdded()) {
			if (_googleMap != null) {
				_googleMap.clear();
			}
			FragmentManager chilFragmentManager = getFragmentManager();
			chilFragmentManager.beginTransaction().remove(_mapFragment).commitAllowingStateLoss();
			chilFragmentManager.beginTransaction().replace(R.id.map_contianer, _mapFragment).commitAllowingStateLoss();
			doMap(_address);
		}
		// Reapplies the flag stored on the provider to the button text and drawable without a
		// toast, because showToast is false.
		if (_provider != null && _provider.serviceProviderIsFavorite != null) {
			setFavoriteState(_provider.serviceProviderIsFavorite, false);
		}
		if (_scrollView != null) {
			_scrollView.scrollBy(1, 1);
		}
		// setActionBar does nothing until handleCategoryData has set _catFirstName. A resume that
		// comes before the details arrive therefore leaves the title unchanged.
		setActionBar();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clearing first drops any items already in the menu, so only the share item remains. The
		// share intent is built when the menu is created. If _provider is still null at that
		// moment, the intent carries no text until the menu is created again.
		menu.clear();
		inflater.inflate(R.menu.share, menu);
		// Fetch and store ShareActionProvider
		MenuItem item = menu.findItem(R.id.action_share);
		ShareActionProvider mShareActionProvider = new ShareActionProvider(getActivity());
		mShareActionProvider.setShareHistoryFileName("share_history.xml");
		mShareActionProvider.setShareIntent(shareProvider());
		MenuItemCompat.setActionProvider(item, mShareActionProvider);
		item.expandActionView();
		// Returning false leaves the click to the share action provider, which shows its own
		// chooser.
		item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem menu) {
				return false;
			}
		});
	}

	/**
	 * Create the share intent.
	 * 
	 * @return Intent.
	 */
	private Intent shareProvider() {
		// With no provider the intent holds only ACTION_SEND, with no type and no extras. With
		// one, the subject names the business and the body holds a fixed line plus the store link
		// from Consts.
		Intent intent = new Intent(Intent.ACTION_SEND);
		if (_provider != null) {
			intent.putExtra(Intent.EXTRA_SUBJECT, "I recommend " + _provider.getServiceProviderName());
			intent.putExtra(Intent.EXTRA_TEXT, "I am sharing this business via Spotlist:\n" + Consts.PLAY_STORE_URL);
			intent.setType("text/plain");
		}
		return intent;
	}

	@Override
	@SuppressLint("NewApi")
	public void initViews(View v) {
		// The root stays hidden until setData finishes. setData then either reveals it with an
		// animation or makes it visible directly.
		_fragmentView.setVisibility(View.GONE);
		_scrollView = (BusinessProfileScrollView) v.findViewById(R.id.provider_scroll);
		_businessImage = (AsyncImageView) v.findViewById(R.id.business_image);
		_titleTextView = (TextView) v.findViewById(R.id.title_text);
		_businessAddressView = (TextView) v.findViewById(R.id.address);
		_phoneTextView = (TextView) v.findViewById(R.id.phone_text);
		_favoriteTextView = (TextView) v.findViewById(R.id.favorite_text);
		_friendsLayout = (LinearLayout) v.findViewById(R.id.friends_images_layout);
		_favsTitle = (TextView) v.findViewById(R.id.title);
		_seamlessButton = (TextView) v.findViewById(R.id.seamlessButton);
		_openTableButton = (TextView) v.findViewById(R.id.openTableButton);
		_seamlessButton.setVisibility(View.GONE);
		_openTableButton.setVisibility(View.GONE);
		_myCommentAvatar = (AsyncImageView) v.findViewById(R.id.comments_avatar);
		// The current user's avatar beside the comment box loads only when user details exist;
		// otherwise the view keeps its layout default. It is rounded, sampled at getPxValue(50)
		// and falls back to the default avatar.
		if (AppManager.getInstance().getUserDetails() != null) {
			_myCommentAvatar.setRemoteURI(AppManager.getInstance().getUserDetails().getUserPhoto().getSmallPhoto());
			_myCommentAvatar.setUseOriginalSize(false);
			_myCommentAvatar.setSampleSize(UiUtils.getPxValue(50));
			_myCommentAvatar.setRoundedCorner(true);
			_myCommentAvatar.setDefualImageRes(R.drawable.default_avatar);
			// Don't try to get drawable cache if we are not added to
			// activity.
			if (getActivity() != null) {
				_myCommentAvatar.setIDrawableCache(DrawableCache.getInstance());
			}
			_myCommentAvatar.loadImage();
		}
		_commentsListView = (ListView) v.findViewById(R.id.comments_list);
		_photosContainer = (LinearLayout) v.findViewById(R.id.photos_container);
		_directionsContainer = (LinearLayout) v.findViewById(R.id.directions_wrapper);
		_drivingDirections = (TextView) v.findViewById(R.id.driving_text);
		_walkingDirections = (TextView) v.findViewById(R.id.walking_text);
		_transitDirections = (TextView) v.findViewById(R.id.transit_text);
		_bikeDirections = (TextView) v.findViewById(R.id.bike_text);
		_commentButton = (Button) v.findViewById(R.id.comment_button);
		_commentEditText = (EditText) v.findViewById(R.id.add_comment_edittext);
		_openingHoursDetails = (TextView) v.findViewById(R.id.hours_details);
		_websiteText = (TextView) v.findViewById(R.id.website_title);
		_emailText = (TextView) v.findViewById(R.id.email_title);
		_menuText = (TextView) v.findViewById(R.id.menu_title);
		_uberThereText = (TextView) v.findViewById(R.id.uber_there_text);
		_priceText = (TextView) v.findViewById(R.id.price_text);
		_categoriesTitle = (TextView) v.findViewById(R.id.categories_title);
		_categoriesDetails = (TextView) v.findViewById(R.id.categories_details);
		_facebookLikeCount = (TextView) v.findViewById(R.id.facebook_title);
		_foursquareLikeCount = (TextView) v.findViewById(R.id.fs_title);
		_moreInfoText = (TextView) v.findViewById(R.id.additional_info_text);
		_socialTitle = (TextView) v.findViewById(R.id.social_title);
		_businessInfoTitle = (TextView) v.findViewById(R.id.business_info);
		_suggestEditText = (TextView) v.findViewById(R.id.edit_title);
		// Reuses the map fragment held by AppManager. A fragment instance can be attached only
		// once, so a fresh MapFragment is made when that one is already added. The remove followed
		// by replace puts it into the map container, and commitAllowingStateLoss lets this run
		// even after state has been saved.
		_mapFragment = AppManager.getInstance().getMapFragment();
		if (_mapFragment.isAdded()) {
			_mapFragment = MapFragment.newInstance();
		}
		FragmentManager chilFragmentManager = getFragmentManager();
		chilFragmentManager.beginTransaction().remove(_mapFragment).commitAllowingStateLoss();
		chilFragmentManager.beginTransaction().replace(R.id.map_contianer, _mapFragment).commitAllowingStateLoss();
		_noFriendsText = (TextView) v.findViewById(R.id.no_friends);
		setFonts();
		
		// The non-animated path sends no details request (see getRemoteProvider), so the passed
		// provider is displayed right away.
		if(!_animate) {
			setData();
		}
		// A null list only makes the photo strip visible. Thumbnails come later through setPhotos
		// and populateSocialData.
		buildProviderImages(null);
		// These requests go out whether or not the details request was sent. They use
		// getServiceProviderId, so they also work when only EXTRA_BUSINESS_ID was passed.
		getExtendedBusinessData();
	}

	/**
	 * Foursquare addition to the comments list.
	 */
	private void addFoursquareFooter() {
		// A detached fragment has no context for the image view, so nothing is added. A non-zero
		// footer count means the attribution image is already present, which keeps it to one. The
		// adapter is created and set again after addFooterView, using a new empty list when no
		// comments have loaded yet, so _adapter exists for later notifications.
		if (getActivity() == null) {
			return;
		}
		if (_commentsListView != null && _commentsListView.getFooterViewsCount() != 0) {
			// Already added.
			return;
		}
		_footer = new ImageView(getActivity());
		_footer.setImageResource(R.drawable.powerd_fs);
		_commentsListView.addFooterView(_footer);
		_adapter = new CommentsListAdapter(getActivity(), _commentsList == null ? new ArrayList<Comment>() : _commentsList, getActivity());
		_commentsListView.setAdapter(_adapter);
	}

	/**
	 * Hide non-relevant restaurants views.
	 * Some of the layout's content are relevant only to restaurants.
	 * If we don't have Restaurants 1st level we will hide those views.
	 */
	private void hideNonRelevantRestaurantsViews() {
		// Only the menu link is hidden. It is called when the main category's first level is not
		// restaurants and when no single-platform id exists. populateSocialData can show the link
		// again from Foursquare menu data.
		_menuText.setVisibility(View.GONE);
	}

	/**
	 * Setting up the category layout.
	 */
	private void setCategoriesLayout() {
		// The text is cleared first, so repeated calls do not add duplicate tags. Each
		// comma-separated name is trimmed, stripped of newlines and appended as its own span, with
		// a rounded background and the regular typeface, followed by three spaces. For example
		// "Cafe, Bakery" yields the tags Cafe and Bakery.
		if (_styledCatText == null || _styledCatText.isEmpty()) {
			return;
		}
		String[] array = _styledCatText.split(",");
		if (array == null || array.length == 0) {
			return;
		}
		_categoriesDetails.setText("");
		for (String str : array) {
			str = str.trim().replace("\n", "");
			SpannableString spannable = new SpannableString(str);
			spannable.setSpan(new RoundedBackgroundColorSpan(Consts.FENROLIA_ORANGE_COLOR, Color.WHITE), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spannable.setSpan(new TypefaceSpan(FenroliaApplication._context, "ProximaNova-Regular.ttf"), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			_categoriesDetails.append(spannable);
			_categoriesDetails.append("   ");
		}
	}

	/**
	 * Set up intent to third party app - Uber.
	 */
	private void uberThere() {
		// Detects the ride app by asking the package manager for its package info;
		// NameNotFoundException means it is absent. When installed, a deep link asks for pickup at
		// the current location and drop-off at the provider's latitude and longitude. Otherwise a
		// toast explains the fallback and the sign-up page opens in a viewer.
		boolean appinstalled;
		try {
			getActivity().getPackageManager().getPackageInfo("com.ubercab", PackageManager.GET_ACTIVITIES);
			appinstalled = true;
		} catch (PackageManager.NameNotFoundException e) {
			appinstalled = false;
		}
		if (appinstalled) {
			String uriString = "uber://?action=setPickup&pickup=my_location&client_id=YOUR_UBER_CLIENT_ID&dropoff[latitude]=" + _provider.getServiceProviderLatitude() + "&dropoff[longitude]=" + _provider.getServiceProviderLongitude();
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(uriString));
			startActivity(intent);
		} else {
			Toast.makeText(getActivity(), "Uber app is not installed. Going to Uber website", Toast.LENGTH_LONG).show();
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("https://m.uber.com/sign-up?client_id=YOUR_UBER_CLIENT_ID"));
			startActivity(intent);
		}
	}

	/**
	 * Get remaining business data.
	 */
	private void getExtendedBusinessData() {
		// Comments and photos ask for the first page, at offset 0 with 20 items. The comments page
		// size must match the 20 in getMoreComments and the end test in onNetDataDone. The id is
		// passed as a string for comments and as an int for the other requests.
		int id = getServiceProviderId();
		AppManager.getInstance().getBusinessLogic().getServiceProviderOpeningHours(_handler, id);
		AppManager.getInstance().getBusinessLogic().getCommentsForServiceProvider(_handler, id + "", 0, 20);
		AppManager.getInstance().getBusinessLogic().getExternalReferencesRequest(_handler, id);
		AppManager.getInstance().getBusinessLogic().getDirectionsRequest(_handler, id);
		AppManager.getInstance().getBusinessLogic().getServiceProviderPhotosRequest(_handler, id, 0, 20);
	}

	/**
	 * Set fonts of the fragment views.
	 */
	private void setFonts() {
		// Applies the app's light or bold typeface to the text views found in initViews. The
		// category views are set twice, so the later light calls decide their final typeface.
		_uberThereText.setTypeface(AppManager.getInstance().getTypeFaceLight());
		_titleTextView.setTypeface(AppManager.getInstance().getTypeFaceBold());
		_businessAddressView.setTypeface(AppManager.getInstance().getTypeFaceLight());
		_phoneTextView.setTypeface(AppManager.getInstance().getTypeFaceLight());
		_favoriteTextView.setTypeface(AppManager.getInstance().getTypeFaceLight());
		_favsTitle.setTypeface(AppManager.getInstance().getTypeFaceLight());
		_suggestEditText.setTypeface(AppManager.getInstance().getTypeFaceLight());
		_categoriesTitle.setTypeface(AppManager.getInstance().getTypeFaceLight());
		_categoriesDetails.setTypeface(AppManager.getInstance().getTypeFaceBold());
		_menuText.setTypeface(AppManager.getInstance().getTypeFaceLight());
		_websiteText.setTypeface(AppManager.getInstance().getTypeFaceLight());
		_emailText.setTypeface(AppManager.getInstance().getTypeFaceLight());
		_openingHoursDetails.setTypeface(AppManager.getInstance().getTypeFaceLight());
		_facebookLikeCount.setTypeface(AppManager.getInstance().getTypeFaceLight());
		_foursquareLikeCount.setTypeface(AppManager.getInstance().getTypeFaceLight());
		_categoriesTitle.setTypeface(AppManager.getInstance().getTypeFaceLight());
		_categoriesDetails.setTypeface(AppManager.getInstance().getTypeFaceLight());
		_commentButton.setTypeface(AppManager.getInstance().getTypeFaceBold());
		_commentEditText.setTypeface(AppManager.getInstance().getTypeFaceLight());
		_priceText.setTypeface(AppManager.getInstance().getTypeFaceLight());
		_moreInfoText.setTypeface(AppManager.getInstance().getTypeFaceLight());
		_socialTitle.setTypeface(AppManager.getInstance().getTypeFaceLight());
		_businessInfoTitle.setTypeface(AppManager.getInstance().getTypeFaceLight());
		_drivingDirections.setTypeface(AppManager.getInstance().getTypeFaceLight());
		_walkingDirections.setTypeface(AppManager.getInstance().getTypeFaceLight());
		_transitDirections.setTypeface(AppManager.getInstance().getTypeFaceLight());
		_bikeDirections.setTypeface(AppManager.getInstance().getTypeFaceLight());
		_openTableButton.setTypeface(AppManager.getInstance().getTypeFaceLight());
		_seamlessButton.setTypeface(AppManager.getInstance().getTypeFaceLight());
	}

	/**
	 * Display the business images.
	 * 
	 * @param list
	 *            List of URLs.
	 */
	private void buildProviderImages(final ArrayList<String> list) {
		// The strip is made visible even for a null or empty list, but it is rebuilt only when
		// URLs exist. Old thumbnails are removed, and each URL gets a square view sized
		// getPxValue(100) with a getPxValue(6) right gap. Callers pass the whole accumulated
		// _photosURLS, so rebuilding from scratch keeps each photo once.
		_photosContainer.setVisibility(View.VISIBLE);
		if (list == null || list.isEmpty()) {
			return;
		}
		_photosContainer.removeAllViews();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(UiUtils.getPxValue(100), UiUtils.getPxValue(100));
		params.rightMargin = UiUtils.getPxValue(6);
		for (String url : list) {
			// Stops mid-loop when the fragment has detached, because each new view needs the
			// activity as its context.
			if (getActivity() == null) {
				return;
			}
			AsyncImageView image = new AsyncImageView(getActivity());
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			_photosContainer.addView(image, params);
			loadImage(url, image, UiUtils.getPxValue(50), false);
			image.setOnClickListener(new View.OnClickListener() {
				// This field is initialised when the listener is created, right after addView, so
				// it captures this thumbnail's index in the strip. For the third image the child
				// count is 3 and the position is 2, which the gallery uses as its start index into
				// the same list.
				int	position	= _photosContainer.getChildCount() - 1;

				@Override
				public void onClick(View v) {
					if (getActivity() == null) {
						return;
					}
					Bundle args = new Bundle();
					args.putSerializable("EXTRA_IMAGES_LIST", list);
					args.putInt("EXTRA_IMAGES_POSITION", position);
					args.putString("EXTRA_BUSINESS", _provider.getServiceProviderName());
					getBaseActivity().replaceFragmentContent(PhotoGalleryFragment.class, true, R.anim.gallery_in, R.anim.gallery_provider_out, R.anim.gallery_provider_in, R.anim.gallery_out, args);
				}
			});
		}
	}

	@Override
	public void onDestroy() {
		// Drops every runnable posted with this fragment as the token, such as list resizing and
		// the scroll reset, so none runs after destroy. The map is cleared, and the map fragment
		// is removed so that a later profile's initViews finds it unattached and can reuse it.
		_handler.removeCallbacksAndMessages(this);
		if (_googleMap != null) {
			_googleMap.clear();
			_googleMap = null;
		}
		try {
			FragmentManager manager = getFragmentManager();
			manager.beginTransaction().remove(_mapFragment).commitAllowingStateLoss();
			// Emptying the root view group releases the child views held by the cached
			// _fragmentView.
			if (_fragmentView != null) {
				((ViewGroup) _fragmentView).removeAllViews();
			}
			if(_provider != null) {
				_provider = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.runFinalization();
		System.gc();
		super.onDestroy();
	}

	/**
	 * Sets the height of inner list view.
	 * 
	 * @param listView
	 *            The list view.
	 */
	public void setListViewHeightBasedOnChildren(final ListView listView) {
		// Gives the list an explicit height equal to its summed row heights, so all rows show at
		// full length and the list does not scroll within a window of its own. The work is posted
		// with this fragment as the token, so onDestroy and the arrival of a new comments page can
		// cancel a pending run.
		_handler.postAtTime(new Runnable() {

			@Override
			public void run() {
				if (getActivity() == null) {
					return;
				}
				ListAdapter listAdapter = listView.getAdapter();
				if (listAdapter == null) {
					return;
				}
				int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
				int totalHeight = 0;
				View view = null;

				// Each position is measured with the previous row view passed back as the convert
				// view. A row whose measuring throws is printed and adds nothing to the total.
				for (int i = 0; i < listAdapter.getCount(); i++) {
					try {
						view = listAdapter.getView(i, view, listView);
						view.setLayoutParams(new AbsListView.LayoutParams(desiredWidth, AbsListView.LayoutParams.WRAP_CONTENT));
						view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
						totalHeight += view.getMeasuredHeight();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Extra room is added on top of the rows. When a footer exists, the last measured
				// height counts once more, and it then counts twice more in every case; dividers
				// count between adjacent positions. For three measured positions of 100 px, a
				// footer and 2 px dividers: 300 + 100 + 200 = 600, plus 2 × 2 = 604 px.
				if (view != null) {
					if (listView.getFooterViewsCount() > 0) {
						totalHeight += view.getMeasuredHeight();
					}
					totalHeight += view.getMeasuredHeight() + view.getMeasuredHeight();
					// The cast requires the list's layout params to be LinearLayout params, that
					// is, its parent in the layout must be a LinearLayout; otherwise a
					// ClassCastException is thrown inside the posted runnable.
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) listView.getLayoutParams();
					params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
					listView.setLayoutParams(params);
					listView.requestLayout();
					if (_fragmentView != null) {
						_fragmentView.requestLayout();
					}
				}
			}
		}, this, 320);
	}

	/**
	 * Set the business data.
	 */
	private void setData() {
		// If we got here then we are done loading.
		dismissProgressDialog();
		// The dialog is closed before this check, so it also closes when setData bails out. That
		// happens when the fragment is detached, or when no provider is known, such as a failed
		// details request made with an id only.
		if (isAdded() == false || _provider == null) {
			return;
		}
		_businessImage.setUseOriginalSize(false);
		_businessImage.setRoundedCorner(true);
		_businessImage.setSampleSize(UiUtils.getPxValue(50));
		// The small variant of the business picture is built from Consts.BUSINESS_PICTURE_PREFIX
		// and the provider id.
		_businessImage.setRemoteURI(String.format(Consts.BUSINESS_PICTURE_PREFIX, _provider.getServiceProviderId(), "Small"));
		_businessImage.setIDrawableCache(DrawableCache.getInstance());
		_businessImage.loadImage();
		_titleTextView.setVisibility(View.VISIBLE);
		String title = _provider.getServiceProviderName();
		_titleTextView.setText(title);
		// getCompoundDrawables returns left, top, right and bottom, so index 1 is the top icon,
		// whose bounds are captured here. setCompoundDrawables uses each drawable's own bounds, so
		// the swapped favorite icons need these to keep the same size. setFavoriteState reads the
		// same field; before setData runs, it changes only the text.
		if (_favoriteTextView.getCompoundDrawables() != null && _favoriteTextView.getCompoundDrawables().length > 1) {
			_drawableBounds = _favoriteTextView.getCompoundDrawables()[1].getBounds();
		}
		if (_provider.getServiceProviderIsFavorite() != null && _provider.getServiceProviderIsFavorite()) {
			if (_drawableBounds != null) {
				Drawable drawable = getResources().getDrawable(R.drawable.new_remove_to_favs);
				drawable.setBounds(_drawableBounds);
				_favoriteTextView.setCompoundDrawables(null, drawable, null, null);
			}
			_favoriteTextView.setText(getString(R.string.remove_fav));
		} else {
			if (_drawableBounds != null) {
				Drawable drawable = getResources().getDrawable(R.drawable.new_add_to_favs);
				drawable.setBounds(_drawableBounds);
				_favoriteTextView.setCompoundDrawables(null, drawable, null, null);
			}
			_favoriteTextView.setText(getString(R.string.add_fav));
		}
		_favoriteTextView.requestLayout();
		// handleCategoryData must run before setActionBar, because it sets the _catFirstName that
		// the title reads.
		handleCategoryData();
		setActionBar();
		// The address is kept in _address so that onResume can rebuild the map for it later.
		_address = UiUtils.getAddressAndDistanceFromSP(_provider, null);
		doMap(_address);
		_businessAddressView.setText(_address);
		buildFriendsLayout();
		if (_animate) {
			// On Lollipop and later, the hidden root is revealed by a circle growing from the
			// screen centre to a radius of the screen height over 800 ms. Earlier versions fade it
			// in over 400 ms after a 180 ms delay. The view turns visible only when the fade
			// starts, so it is not seen at full opacity during the delay.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				_fragmentView.setVisibility(View.VISIBLE);
				Animator anim = ViewAnimationUtils.createCircularReveal(_fragmentView, FenroliaApplication._screenWidth / 2, FenroliaApplication._screenHeight / 2, 0, FenroliaApplication._screenHeight);
				anim.setDuration(800);
				anim.start();
			} else {
				ObjectAnimator animator = ObjectAnimator.ofFloat(_fragmentView, View.ALPHA, new float[] { 0.0f, 1.0f });
				animator.addListener(new AnimatorListenerAdapter() {

					@Override
					public void onAnimationStart(Animator animation) {
						_fragmentView.setVisibility(View.VISIBLE);
					}

				});
				animator.setDuration(400);
				animator.setStartDelay(180);
				animator.start();
			}
		} else {
			_fragmentView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Handle category headings.
	 * 
	 * @return Always null.
	 */
	public String handleCategoryData() {
		// The heading with the largest original recommendation count becomes the main one; the
		// first heading wins ties because the test is strictly greater. With more than one
		// heading, ", " follows every name, the last included. For headings whose names resolve to
		// Cafe (count 3) and Bakery (count 7), the text becomes "Cafe, Bakery, " and Bakery is the
		// main heading.
		String categories = "";
		if (_provider.getServiceProviderCategoryHeadings() != null) {
			if (!_provider.getServiceProviderCategoryHeadings().isEmpty()) {
				CategoryHeading cHeading = null;
				for (CategoryHeading heading : _provider.getServiceProviderCategoryHeadings()) {
					if (cHeading == null) {
						cHeading = heading;
					}
					if (heading.getCategoryHeadingOriginalRecommendationCount() > cHeading.getCategoryHeadingOriginalRecommendationCount()) {
						cHeading = heading;
					}
					categories += UiUtils.getCategoryNameFromHeading(heading);
					if (1 != _provider.getServiceProviderCategoryHeadings().size()) {
						categories += ", ";
					}
				}
				// The main heading's name becomes _catFirstName, which is the action bar title and
				// is passed to the friends, more-info and web screens. A first level named
				// anything other than restaurants, in any case, hides the menu link.
				if (cHeading.getCategoryFirstLevel() != null) {
					_catFirstName = UiUtils.getCategoryNameFromHeading(cHeading);
					if (cHeading.getCategoryFirstLevel() != null && !cHeading.getCategoryFirstLevel().getCategoryFirstLevelName().equalsIgnoreCase("restaurants")) {
						hideNonRelevantRestaurantsViews();
					}
				}
			}
		}
		// Occurrences of Other are cut from the joined text. When nothing but blanks remains, the
		// main heading's name is shown alone. A single heading named Other leaves empty text, so
		// the main heading's name, Other, is shown anyway.
		categories = categories.replace("Other, ", "").replace("Other", "");
		_styledCatText = categories.trim().isEmpty() ? _catFirstName : categories;
		setCategoriesLayout();
		return null;
	}

	/**
	 * The following breaks roughly to three flows:
	 * 1. We have people the current user follows who recommend the business, together with the total count of those we follow.
	 * 2. No followed people recommend the business and the anonymous count is zero.
	 * 3. No followed people recommend the business, only the anonymous count.
	 */
	public void buildFriendsLayout() {
		// The layout is rebuilt from scratch on each call. Each followed recommender listed by the
		// server gets a square avatar of getPxValue(42) with a getPxValue(12) right gap, with
		// their initials set on the view.
		_friendsLayout.removeAllViews();
		if (_provider.getServiceProviderUserFriends() != null && _provider.getServiceProviderUserFriends().size() > 0) {
			_favsTitle.setVisibility(View.VISIBLE);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(UiUtils.getPxValue(42), UiUtils.getPxValue(42));
			params.rightMargin = UiUtils.getPxValue(12);
			for (User user : _provider.getServiceProviderUserFriends()) {
				String url = user.getUserPhoto().getSmallPhoto();
				AsyncImageView imageView = new AsyncImageView(getActivity());
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				_friendsLayout.addView(imageView, params);
				imageView.setDrawInitials(user.getUserFirstName(), user.getUserLastName());
				loadImage(url, imageView, UiUtils.getPxValue(20), true);
			}
			_friendsLayout.setVisibility(View.VISIBLE);
			int totalFollowersCount = 0;
			if (_provider.getServiceProviderUserFriendsCount() != null) {
				totalFollowersCount = _provider.getServiceProviderUserFriendsCount();
			}
			// The bubble counts followed recommenders whom the server did not list. With 3 listed
			// and a total of 8, others is 5 and "+5" is added. A missing total counts as 0, so
			// others is negative and no bubble appears.
			int others = totalFollowersCount - _provider.getServiceProviderUserFriends().size();
			if (others > 0) {
				LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(UiUtils.getPxValue(42), UiUtils.getPxValue(42));
				TextView otherLikes = new TextView(getActivity());
				otherLikes.setTextColor(Color.parseColor("#B9B9B9"));
				otherLikes.setText("+" + others);
				otherLikes.setBackgroundResource(R.drawable.gray_circle);
				otherLikes.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
				otherLikes.setGravity(Gravity.CENTER);
				otherLikes.setTypeface(AppManager.getInstance().getTypeFaceLight());
				_friendsLayout.addView(otherLikes, listParams);
			}
			// In this branch the title pairs the anonymous count, as the number of recommenders,
			// with the full followed total; both numbers are painted black.
			_favsTitle.setText(UiUtils.paintText(_provider.getServiceProviderAnonymousCount() + "", Color.BLACK));
			_favsTitle.append(" People recommend, ");
			_favsTitle.append(UiUtils.paintText(totalFollowersCount + "", Color.BLACK));
			_favsTitle.append(" you follow");
			return;
		}
		if (_provider.getServiceProviderAnonymousCount() == 0) {
			_favsTitle.setText("This business has no recommendations.");
		} else {
			_favsTitle.setText(UiUtils.paintText(_provider.getServiceProviderAnonymousCount() + "", Color.BLACK));
			_favsTitle.append(" People recommend, none you follow");
		}
	}

	/**
	 * General loading image sequence.
	 * 
	 * @param uri
	 *            URI reference.
	 * @param image
	 *            Image view.
	 * @param samplingSize
	 *            Size of sampling.
	 * @param isAvatar
	 *            This is an avatar picture ?
	 */
	private void loadImage(String uri, AsyncImageView image, int samplingSize, boolean isAvatar) {
		// Shared setup for thumbnails and avatars. Avatars get rounded corners and the default
		// avatar image, while photos stay square with no default. Callers pass getPxValue(50) for
		// photos and getPxValue(20) for avatars as the sample size, and loading goes through the
		// shared DrawableCache.
		image.setRemoteURI(uri);
		image.setRoundedCorner(isAvatar);

		image.setUseOriginalSize(false);
		image.setSampleSize(samplingSize);
		if (isAvatar) {
			image.setDefualImageRes(R.drawable.default_avatar);
		}
		image.setIDrawableCache(DrawableCache.getInstance());
		image.loadImage();
	}

	/**
	 * Set up the businesses Google Map.
	 * 
	 * @param url
	 *            Business address.
	 */
	private void doMap(final String url) {
		// The map arrives asynchronously, and the callback stores it in _googleMap, which onResume
		// and onDestroy check. Without both coordinates, no pin is drawn and no tap handler is
		// set. Buildings, indoor maps, traffic, and the rotate, scroll and zoom gestures are
		// turned off, so the map acts as a fixed preview and a tap opens the full maps app.
		_mapFragment.getMapAsync(new OnMapReadyCallback() {

			@Override
			public void onMapReady(GoogleMap mapReference) {
				_googleMap = mapReference;
				if (_provider.getServiceProviderLatitude() == null || _provider.getServiceProviderLongitude() == null || _googleMap == null) {
					return;
				}
				_googleMap.setBuildingsEnabled(false);
				_googleMap.setIndoorEnabled(false);
				_googleMap.setTrafficEnabled(false);
				_googleMap.getUiSettings().setRotateGesturesEnabled(false);
				_googleMap.getUiSettings().setScrollGesturesEnabled(false);
				_googleMap.getUiSettings().setZoomGesturesEnabled(false);

				final LatLng provider = new LatLng(_provider.getServiceProviderLatitude(), _provider.getServiceProviderLongitude());
				// Centres the camera on the business at zoom 15 and places the black pin there.
				_googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(provider, 15));
				final MarkerOptions options = new MarkerOptions().position(provider);
				options.icon(BitmapDescriptorFactory.fromResource(R.drawable.black_map_pin));
				_googleMap.addMarker(options);
				_googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {

					@Override
					public void onMapClick(LatLng arg0) {
						if (getActivity() == null) {
							return;
						}
						// The geo URI centres at zoom 15.5 and labels the query point with the
						// business name in parentheses. setPackage limits the intent to Google
						// Maps, and the resolveActivity check skips the launch when nothing can
						// handle it, which avoids ActivityNotFoundException.
						Uri gmmIntentUri = Uri.parse("geo:" + provider.latitude + "," + provider.longitude + "?z=15.5&q=" + provider.latitude + "," + provider.longitude + "(" + _provider.getServiceProviderName() + ")");
						Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
						mapIntent.setPackage("com.google.android.apps.maps");
						if (mapIntent.resolveActivity(FenroliaApplication._context.getPackageManager()) != null) {
							startActivity(mapIntent);
						}
					}
				});
			}
		});
	}

	@Override
	public void initListeners() {
		// These views all route to onClick below, which tells them apart by comparing them with
		// these fields.
		_uberThereText.setOnClickListener(this);
		_favoriteTextView.setOnClickListener(this);
		_phoneTextView.setOnClickListener(this);
		_friendsLayout.setOnClickListener(this);
		_suggestEditText.setOnClickListener(this);
		_emailText.setOnClickListener(this);
		_websiteText.setOnClickListener(this);
		_commentButton.setOnClickListener(this);
		_menuText.setOnClickListener(this);
		_seamlessButton.setOnClickListener(this);
		_openTableButton.setOnClickListener(this);
		_moreInfoText.setOnClickListener(this);
		_drivingDirections.setOnClickListener(this);
		_walkingDirections.setOnClickListener(this);
		_bikeDirections.setOnClickListener(this);
		_transitDirections.setOnClickListener(this);
		_commentsListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Loads the next page when the last row, footer included in the count, becomes
				// visible, no page is in flight, and the server has not run out. _loadingMore is
				// set in loadMorePostResults and cleared by any reply or error, not only the
				// comments reply.
				if (totalItemCount == 0) {
					return;
				}
				if (totalItemCount != 0 && !_loadingMore) {
					if (firstVisibleItem + visibleItemCount == totalItemCount) {
						if (!_reachedEnd) {
							loadMorePostResults(totalItemCount);
						}
					}
				}
			}
		});
		// The keyboard's send action posts the comment the same way as the button. Returning true
		// marks the action as handled, so the keyboard does no default processing.
		_commentEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEND) {
					addComment();
					return true;
				}
				return false;
			}
		});
		// After registration, a long press on a comment row calls onCreateContextMenu.
		registerForContextMenu(_commentsListView);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// The remove item is offered only for a comment whose author id equals the logged-in
		// user's id. A null item, a comment without an author, or no logged-in user gets no menu
		// at all.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		Comment comment = (Comment) _commentsListView.getItemAtPosition(info.position);
		if (comment == null || comment.getCommentUser() == null || AppManager.getInstance().getUserDetails() == null || !AppManager.getInstance().getUserDetails().getUserId().equals(comment.getCommentUser().getUserId())) {
			return;
		}
		menu.add(Menu.NONE, ID_REMOVE_COMMENT, 1, "" + getString(R.string.remove_comment));
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Other items go to the default handling. The comment is looked up again by its position,
		// and its author is checked once more before the server request is sent.
		if (item.getItemId() != ID_REMOVE_COMMENT || getActivity() == null) {
			return super.onContextItemSelected(item);
		}
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		Comment comment = (Comment) _commentsListView.getItemAtPosition(info.position);
		if (comment == null) {
			return true;
		}
		if (comment.getCommentUser() == null || !AppManager.getInstance().getUserDetails().getUserId().equals(comment.getCommentUser().getUserId())) {
			return true;
		}
		removeComment(comment);
		return true;
	}

	/**
	 * Remove the specified comment.
	 * 
	 * @param comment
	 *            The comment to remove.
	 */
	private void removeComment(Comment comment) {
		// The comment is tagged with this provider's id before it is sent. The local list changes
		// only when the removal reply arrives and removeCommentLocaly runs.
		comment.setServiceProviderId(getServiceProviderId());
		AppManager.getInstance().getBusinessLogic().removeCommentsForServiceProvider(_handler, getServiceProviderId(), comment);
	}

	/**
	 * Load more comments.
	 * 
	 * @param count
	 *            Current count.
	 */
	protected void loadMorePostResults(int count) {
		// Nothing is fetched before the first page has arrived, when that page was empty, or after
		// the end was reached. The offset for the next page comes from the loaded list size in
		// getMoreComments.
		if (_commentsList == null || _commentsList.isEmpty() || _reachedEnd) {
			return;
		}
		_loadingMore = true;
		getMoreComments();
	}

	/**
	 * Load more comments from the server.
	 */
	private void getMoreComments() {
		int id = getServiceProviderId();
		// The offset is the number of comments already held. After 20 have loaded, the next
		// request starts at 20 and asks for another 20.
		AppManager.getInstance().getBusinessLogic().getCommentsForServiceProvider(_handler, id + "", _commentsList.size(), 20);
	}

	/**
	 * Sets the main action bar title.
	 */
	public void setActionBar() {
		// The main category name becomes the title, with the extra arguments 1 and black. Without
		// a name, the bar is left as it is.
		if (_catFirstName == null || _catFirstName.isEmpty()) {
			return;
		}
		setActionBar(_catFirstName, 1, Color.BLACK);
	}

	@Override
	public void onNetDataDone(Object obj, int requestType) {
		// Every reply clears the paging flag, related to comments or not. Replies that arrive
		// after the fragment has left its activity are dropped.
		_loadingMore = false;
		if (getActivity() == null) {
			return;
		}
		if (requestType == 1083) {
			// Provider photos.
			if (obj == null) {
				return;
			}
			// The photos reply is cast unchecked to a list of ServiceProviderPhoto.
			_photos = (ArrayList<ServiceProviderPhoto>) obj;
			setPhotos();
		} else if (requestType == 1012) {
			// Provider details.
			if (obj != null) {
				// A null reply keeps the provider passed in the arguments. setData still runs, so
				// the progress dialog closes.
				_provider = (ServiceProvider) obj;
			}
			setData();
			// For a provider whose country reads il or israel in any case, the profile closes
			// itself. The back stack is popped at once, and this fragment is removed in a
			// transaction committed even after state has been saved. A failure to pop is printed
			// and ignored.
			if (_provider != null && _provider.getServiceProviderCountry() != null && getActivity() != null) {
				if (_provider.getServiceProviderCountry().equalsIgnoreCase("il") || _provider.getServiceProviderCountry().equalsIgnoreCase("israel")) {
					FragmentManager fragmentManager = getFragmentManager();
					FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
					try {
						fragmentManager.popBackStackImmediate();
					} catch(Exception e) {
						e.printStackTrace();
					}
					if (this != null) {
						fragmentTransaction.remove(this);
					}
					fragmentTransaction.commitAllowingStateLoss();
				}
			}
		} else if (requestType == 1072) {
			// Directions.
			if (obj != null) {
				setDirectionsView((DirectionsWrapper) obj);
			} else if (_directionsContainer != null) {
				_directionsContainer.setVisibility(View.GONE);
			}
		} else if (requestType == 1013) {
			// Added to favorites.
			if (isAdded()) {
				// Favorite replies update the button only while the fragment is attached, because
				// setFavoriteState reads resources. Only the removal path shows a toast.
				setFavoriteState(true, true);
			}
		} else if (requestType == 1011) {
			// Removed from favorites.
			if (isAdded()) {
				setFavoriteState(false, true);
			}
		} else if (requestType == 1041) {
			// Opening hours.
			if (isAdded() && obj != null) {
				// A null reply shows the no-hours text; createOpeningHours does the same for an
				// empty list.
				createOpeningHours((ArrayList<ServiceProviderOpeningHours>) obj);
			} else if (isAdded()) {
				_openingHoursDetails.setText(getString(R.string.no_hours));
			}
		} else if (requestType == 1042) {
			// Facebook details.
			if (obj != null) {
				// The Facebook and Foursquare replies can arrive in either order. Each stores its
				// object, then repopulates every social section from whichever objects are
				// present.
				_facebookDetails = (FacebookBusinessDetailsObject) obj;
				populateSocialData();
			}
		} else if (requestType == 1043) {
			// Foursquare details.
			if (obj != null) {
				_foursquareDetails = (FoursquareBusinessDetailsObject) obj;
				populateSocialData();
			}
		} else if (requestType == 1045) {
			// Comment added.
			AddCommentServerResponse response = (AddCommentServerResponse) obj;
			handleAddCommentResponse(response);
		} else if(requestType == 1048) {
			// Comment removed.
			RemoveCommentServerResponse response = (RemoveCommentServerResponse) obj;
			// The reply object is not inspected. The user's comment is dropped from the local list
			// whenever this type arrives.
			removeCommentLocaly();
		} else if (requestType == 1044) {
			// Comments page.
			_handler.removeCallbacksAndMessages(this);
			// Any pending height or scroll runnable from an earlier page was cancelled just above,
			// before new ones are scheduled.
			if (obj == null) {
				return;
			}
			// The first page becomes the list itself and gets a fresh adapter. Later pages are
			// appended and the existing adapter is notified. Null entries are removed in both
			// paths.
			if (_commentsList == null) {
				_commentsList = (ArrayList<Comment>) obj;
				if (_commentsList.isEmpty() == false) {
					Iterator<Comment> iterator = _commentsList.iterator();
					while (iterator.hasNext()) {
						Comment temp = iterator.next();
						if(temp == null) {
							iterator.remove();
						}
					}
				}
				_adapter = new CommentsListAdapter(getActivity(), _commentsList, getActivity());
				_commentsListView.setAdapter(_adapter);
			} else {
				_commentsList.addAll((ArrayList<Comment>) obj);
				if (_commentsList.isEmpty() == false) {
					Iterator<Comment> iterator = _commentsList.iterator();
					while (iterator.hasNext()) {
						Comment temp = iterator.next();
						if(temp == null) {
							iterator.remove();
						}
					}
				}
				_adapter.notifyDataSetChanged();
			}
			ArrayList<Comment> list = (ArrayList<Comment>) obj;
			// A page shorter than 20 means the server has nothing more. With pages of 20 and then
			// 7, paging stops after the second page. A full final page costs one more request,
			// which returns empty and sets the flag.
			if (list.isEmpty() || list.size() < 20) {
				// We reached the end of the list.
				_reachedEnd = true;
			}
			if (_commentsList != null && !_commentsList.isEmpty()) {
				setListViewHeightBasedOnChildren(_commentsListView);
			}
			// Scrolls the outer scroll view back to the top after the list has been resized. It is
			// posted with the fragment token, so it can be cancelled.
			_handler.postAtTime(new Runnable() {

				@Override
				public void run() {
					if (getActivity() != null) {
						_scrollView.scrollTo(0, 0);
					}
				}
			}, this, 100);
			// Tapping a row does nothing; only the long-press context menu acts on rows.
			_commentsListView.setOnItemClickListener(null);
		} else if (requestType == 1047) {
			// External references.
			handleExternalReferencesResponse((ExternalReferencesServerResponse) obj);
		}
	}

	/**
	 * Populate the provider images with pictures.
	 */
	private void setPhotos() {
		// Photos without an id are skipped. The rest become original-size URLs built from
		// Consts.PICTURE_PREFIX and are appended to _photosURLS, which may already hold Foursquare
		// photos. The strip is then rebuilt from the whole list.
		if (_photos == null) {
			return;
		}
		ArrayList<String> temp = new ArrayList<String>();
		for (ServiceProviderPhoto photo : _photos) {
			if (photo.getPhotoId() == null) {
				continue;
			}
			temp.add(String.format(Consts.PICTURE_PREFIX, photo.getPhotoId(), "Original"));
		}
		if (_photosURLS == null) {
			_photosURLS = new ArrayList<String>();
		}
		_photosURLS.addAll(temp);
		buildProviderImages(_photosURLS);
	}

	/**
	 * Directions visualization.
	 * 
	 * @param directions
	 *            Directions object from the server.
	 */
	private void setDirectionsView(DirectionsWrapper directions) {
		// Each estimate fills the text for its travel type, matched exactly and case-sensitively.
		// Unknown types are ignored, and types absent from the reply keep their layout text.
		if (directions.getDirectionsEstimatedTimeArrivals() == null) {
			return;
		}
		for (DirectionsItem item : directions.getDirectionsEstimatedTimeArrivals()) {
			if (item.getEstimatedTimeArrivalType().equals("Walking")) {
				if (_walkingDirections != null) {
					_walkingDirections.setText(item.getEstimatedTimeArrivalTimestampReadable());
				}
			} else if (item.getEstimatedTimeArrivalType().equals("Driving")) {
				if (_drivingDirections != null) {
					_drivingDirections.setText(item.getEstimatedTimeArrivalTimestampReadable());
				}
			} else if (item.getEstimatedTimeArrivalType().equals("Bicycling")) {
				if (_bikeDirections != null) {
					_bikeDirections.setText(item.getEstimatedTimeArrivalTimestampReadable());
				}
			} else if (item.getEstimatedTimeArrivalType().equals("Transit")) {
				if (_transitDirections != null) {
					_transitDirections.setText(item.getEstimatedTimeArrivalTimestampReadable());
				}
			}
		}
	}

	/**
	 * Remove the comment from the list.
	 */
	private void removeCommentLocaly() {
		// Without a logged-in user, nothing changes, not even the list height.
		if (AppManager.getInstance().getUserDetails() == null) {
			return;
		}
		int id = AppManager.getInstance().getUserDetails().getUserId();
		if (_commentsList != null) {
			Iterator<Comment> iterator = _commentsList.iterator();
			while (iterator.hasNext()) {
				Comment comment = iterator.next();
				if (comment.getCommentUser() == null) {
					continue;
				}
				// Removes the first comment, in list order, whose author id equals the current
				// user's id, then stops.
				if (comment.getCommentUser().getUserId() == id) {
					iterator.remove();
					break;
				}
			}
			if (_adapter != null && getActivity() != null) {
				_adapter.notifyDataSetChanged();
				UiUtils.showStyledSnackBar(getString(R.string.comment_removed), _fragmentView);
			}
		}
		// The height is recomputed after the removal, so the list shrinks by the removed row.
		setListViewHeightBasedOnChildren(_commentsListView);
	}

	/**
	 * Handle all of external references.
	 * 
	 * @param response
	 *            External references holder.
	 */
	private void handleExternalReferencesResponse(ExternalReferencesServerResponse response) {
		// Each reference is routed by its source name to one field, and a later reference from the
		// same source overwrites the earlier one; for Foursquare the first id seen is kept. The
		// code after the loop also runs for a null or failed response, so the social requests and
		// the website and email visibility are still decided.
		if (response != null && response.getServerResponseResult() != null) {
			ArrayList<ExternalReference> references = response.getServerResponseObject();
			if (references != null) {
				for (ExternalReference r : references) {
					if (r == null) {
						continue;
					}
					if ("Facebook".equals(r.externalReferenceExternalReferenceSource.externalReferenceSourceName)) {
						_facebookId = r.externalReferenceExternalId;
					} else if ("Foursquare".equals(r.externalReferenceExternalReferenceSource.externalReferenceSourceName)) {
						_foursquareId = _foursquareId == null ? r.externalReferenceExternalId : _foursquareId;
					} else if ("Singleplatform".equals(r.externalReferenceExternalReferenceSource.externalReferenceSourceName)) {
						_singlePlatforId = r.externalReferenceExternalId;
					} else if ("Email".equals(r.externalReferenceExternalReferenceSource.externalReferenceSourceName)) {
						_emailAddress = r.externalReferenceExternalId;
					} else if ("Website".equals(r.externalReferenceExternalReferenceSource.externalReferenceSourceName)) {
						_websiteAddress = r.externalReferenceExternalId;
					} else if ("Opentable".equals(r.externalReferenceExternalReferenceSource.externalReferenceSourceName)) {
						// An id containing ?rid= is split at that marker. For "abc?rid=123" the
						// parts are abc and 123, which build the mobile restaurant path with abc
						// and then 123, plus rid=123. Other ids are appended to the main site
						// path.
						if (r.externalReferenceExternalId.contains("?rid=")) {
							String[] array = r.externalReferenceExternalId.split("\\?rid=");
							if (array == null || array.length < 2) {
								_opentableLink = String.format("http://www.opentable.com/%s?refId=%s", r.externalReferenceExternalId, "OPENTABLE_REF_ID");
							} else {
								String businessPath = array[1];
								_opentableLink = String.format("http://m.opentable.com/restaurants/%s/%s?rid=%s&refId=%s", array[0], businessPath, businessPath, "OPENTABLE_REF_ID");
							}
						} else {
							_opentableLink = String.format("http://www.opentable.com/%s?refId=%s", r.externalReferenceExternalId, "OPENTABLE_REF_ID");
						}
					}
				}
			}
		}
		// getSocialData runs after the loop so that every id from this response is known.
		getSocialData();
		if (_websiteAddress == null || "".equals(_websiteAddress)) {
			_websiteText.setVisibility(View.GONE);
		} else {
			_websiteText.setText(_websiteAddress);
		}
		if (_emailAddress == null || "".equals(_emailAddress)) {
			_emailText.setVisibility(View.GONE);
		} else {
			_emailText.setText(_emailAddress);
		}
	}

	/**
	 * Get social data from the server.
	 */
	private void getSocialData() {
		// Besides sending requests, this sets view state. The reservation button appears once a
		// link exists, and the menu link is enabled with a URL built from the single-platform id,
		// or hidden when that id is missing. Like counts are requested only for ids that exist,
		// and their replies go to onNetDataDone.
		if (_opentableLink != null && !"".equals(_opentableLink)) {
			// OpenTable reservations.
			_openTableButton.setVisibility(View.VISIBLE);
		}
		if (_facebookId != null && !"".equals(_facebookId)) {
			// Get Facebook data.
			AppManager.getInstance().getBusinessLogic().getFacebookLikeCountRequest(_handler, _facebookId + "", _facebookToken + "");
		}
		if (_foursquareId != null && !"".equals(_foursquareId)) {
			AppManager.getInstance().getBusinessLogic().getFoursquareLikeCountRequest(_handler, _foursquareId + "", _foursquareToken + "");
		}
		if (_singlePlatforId != null && !"".equals(_singlePlatforId)) {
			_menuText.setEnabled(true);
			_menuText.setAlpha(1f);
			_menuText.setVisibility(View.VISIBLE);
			_singlePlatformURL = String.format("http://m.singlepage.com/%s/menu", _singlePlatforId);
		} else {
			hideNonRelevantRestaurantsViews();
		}
	}

	/**
	 * Handle the add comment response.
	 * 
	 * @param response
	 *            Add comment server response.
	 */
	private void handleAddCommentResponse(AddCommentServerResponse response) {
		// Server result codes are mapped to snack bar messages. An unknown code shows nothing, but
		// the input is still reset below.
		if (response == null || response.getServerResponseResult() == null) {
			UiUtils.showStyledSnackBar(getString(R.string.somethine_wrong), _fragmentView);
		} else if ("COMMENT_ALREADY_EXIST".equals(response.getServerResponseResult().getServerResponseResultCode())) {
			UiUtils.showStyledSnackBar(getString(R.string.comment_exist), _fragmentView);
		} else if ("COMMENT_PROVIDER_NOT_FAVORITE".equals(response.getServerResponseResult().getServerResponseResultCode())) {
			UiUtils.showStyledSnackBar(getString(R.string.comment_fav), _fragmentView);
		} else if ("FAILED".equals(response.getServerResponseResult().getServerResponseResultCode())) {
			UiUtils.showStyledSnackBar(getString(R.string.somethine_wrong), _fragmentView);
		} else if ("SUCCESS".equals(response.getServerResponseResult().getServerResponseResultCode())) {
			UiUtils.showStyledSnackBar(getString(R.string.comment_added), _fragmentView);
			// On success the new comment is built locally rather than fetched again. Its text is
			// the dialog's text when it was posted from there, otherwise the box text; it carries
			// the current user and the current time and goes to the front of the list.
			if (_commentEditText != null) {
				Comment comment = new Comment();
				comment.setCommentText(_commentText == null ? _commentEditText.getText().toString() : _commentText);
				comment.setCommentUser(AppManager.getInstance().getUserDetails());
				comment.commentCreatedAt = System.currentTimeMillis();
				if (_commentsList == null && getActivity() != null) {
					_commentsList = new ArrayList<Comment>();
					_commentsList.add(0, comment);
				} else if (_adapter != null && getActivity() != null) {
					_commentsList.add(0, comment);
					// An existing footer is detached and attached again before the adapter is
					// replaced below.
					if (_commentsListView.getFooterViewsCount() != 0 && _footer != null) {
						_commentsListView.removeFooterView(_footer);
					}
					if (_footer != null) {
						_commentsListView.addFooterView(_footer);
					}
				}
				_adapter = new CommentsListAdapter(getActivity(), _commentsList, getActivity());
				_commentsListView.setAdapter(_adapter);
				setListViewHeightBasedOnChildren(_commentsListView);
			}
		}
		// These run for every outcome: the keyboard is closed, the button that addComment disabled
		// is enabled again, and the box is cleared.
		dismissKeyboard();
		_commentButton.setEnabled(true);
		if (_commentEditText != null) {
			_commentEditText.setText("");
		}
	}

	/**
	 * Gets the id of the service provider.
	 * 
	 * @return ID of the service provider.
	 */
	private int getServiceProviderId() {
		// Falls back to the EXTRA_BUSINESS_ID argument when no provider object exists, as when the
		// profile was opened by id alone. onDestroy sets _provider to null, so calls after that
		// get the argument id.
		return _provider != null ? _provider.getServiceProviderId() : _providerID;
	}

	/**
	 * Populate the business social data.
	 */
	private void populateSocialData() {
		// Runs for both the Facebook and the Foursquare reply. Each section is therefore guarded
		// against nulls and recomputed from whichever objects have arrived.
		if (_facebookDetails != null) {
			_facebookLikeCount.setText(UiUtils.paintText(_facebookDetails.getFan_count() + "", Color.BLACK));
			_facebookLikeCount.append(" Facebook likes");
		}
		if (_foursquareDetails != null && _foursquareDetails.getResponse() != null && _foursquareDetails.getResponse().getVenue() != null && _foursquareDetails.getResponse().getVenue().getStats() != null) {
			// Showing the check-in count also adds the attribution footer to the comments list.
			_foursquareLikeCount.setText(UiUtils.paintText(_foursquareDetails.getResponse().getVenue().getStats().getCheckinsCount() + "", Color.BLACK));
			_foursquareLikeCount.append(" Foursquare checkins");
			addFoursquareFooter();
		}
		if (_foursquareDetails != null && _foursquareDetails.getResponse() != null && _foursquareDetails.getResponse().getVenue() != null && _foursquareDetails.getResponse().getVenue().getPrice() != null) {
			// A tier of n gives n dollar signs, so 3 gives "$$$". Zero or less leaves the text
			// empty, and the price stays hidden. The price fades in from transparent and becomes
			// visible when the animation starts.
			int tier = _foursquareDetails.getResponse().getVenue().getPrice().getTier();
			String msg = "";
			for (int i = 0; i < tier; i++) {
				msg += "$";
			}
			if (!"".equals(msg)) {
				ObjectAnimator animator = ObjectAnimator.ofFloat(_priceText, View.ALPHA, new float[] { 0.0f, 1.0f });
				animator.addListener(new AnimatorListenerAdapter() {

					@Override
					public void onAnimationStart(Animator animation) {
						_priceText.setAlpha(0.0f);
						_priceText.setVisibility(View.VISIBLE);
					}
				});
				_priceText.setText(msg + "");
				animator.start();
			}
		}
		// Foursquare photos are added to the strip only once, guarded by _addedFSPhotos, because
		// this method can run twice. When the first group has no items, or the photos were already
		// added, the strip is only kept visible.
		if (_foursquareDetails != null && _foursquareDetails.getResponse() != null && _foursquareDetails.getResponse().getVenue() != null && _foursquareDetails.getResponse().getVenue().getPhotos() != null && _foursquareDetails.getResponse().getVenue().getPhotos().getGroups() != null && !_foursquareDetails.getResponse().getVenue().getPhotos().getGroups().isEmpty() && _foursquareDetails.getResponse().getVenue().getPhotos().getGroups().get(0).getItems() != null && _addedFSPhotos == false) {
			ArrayList<String> fsUrls = convertFoursquarePhotos();
			if (_photosURLS == null) {
				_photosURLS = new ArrayList<String>();
			}
			_addedFSPhotos = true;
			_photosURLS.addAll(fsUrls);
			buildProviderImages(_photosURLS);
		} else {
			buildProviderImages(null);
		}
		if (_foursquareDetails != null && _foursquareDetails.getResponse() != null && _foursquareDetails.getResponse().getVenue() != null && _foursquareDetails.getResponse().getVenue().getDelivery() != null && _foursquareDetails.getResponse().getVenue().getDelivery().getUrl() != null) {
			_orderDeliveryURL = _foursquareDetails.getResponse().getVenue().getDelivery().getUrl();
			_seamlessButton.setVisibility(View.VISIBLE);
		}
		// Foursquare's mobile menu URL is used only when no single-platform menu URL has been set.
		if (_singlePlatformURL == null && _foursquareDetails != null && _foursquareDetails.getResponse() != null && _foursquareDetails.getResponse().getVenue() != null && _foursquareDetails.getResponse().getVenue().getMenu() != null) {
			_menuText.setEnabled(true);
			_menuText.setAlpha(1f);
			_menuText.setVisibility(View.VISIBLE);
			_singlePlatformURL = _foursquareDetails.getResponse().getVenue().getMenu().getMobileUrl();
		}
	}

	/**
	 * Converts fourquare photos to our photos data set.
	 * 
	 * @return Array of URLs.
	 */
	private ArrayList<String> convertFoursquarePhotos() {
		// Only public photos from the first group are used. Each URL is the prefix, then width x
		// height, then the suffix, so a 300 by 400 photo yields the prefix, "300x400" and the
		// suffix.
		ArrayList<String> result = new ArrayList<String>();
		for (FoursquareBusinessDetailsObject.FoursquarePhoto photo : _foursquareDetails.getResponse().getVenue().getPhotos().getGroups().get(0).getItems()) {
			if ("public".equals(photo.getVisibility()) == false) {
				continue;
			}
			result.add(photo.getPrefix() + photo.getWidth() + "x" + photo.getHeight() + photo.getSuffix());
		}
		return result;
	}

	/**
	 * Set the opening hours data.
	 * 
	 * @param openingHours
	 *            List of the data.
	 */
	private void createOpeningHours(ArrayList<ServiceProviderOpeningHours> openingHours) {
		// The display text is built by UiUtils.createOpeningHoursString.
		if (openingHours == null || openingHours.isEmpty()) {
			_openingHoursDetails.setText(getString(R.string.no_hours));
			return;
		}
		String hoursString = UiUtils.createOpeningHoursString(openingHours);
		_openingHoursDetails.setText(hoursString);
	}

	/**
	 * Set the business is-favorite state.
	 * 
	 * @param isFavorite
	 *            Is favorite ?
	 * @param showToast
	 *            Show toast.
	 */
	private void setFavoriteState(boolean isFavorite, boolean showToast) {
		// The flag is written into the provider, so the next click sends the opposite request and
		// onResume can restore the button. The drawable swap needs the bounds captured in setData.
		// Only a removal shows a toast; any pending toast is cancelled first, so repeated taps do
		// not queue toasts.
		if (_provider == null) {
			return;
		}
		_provider.serviceProviderIsFavorite = isFavorite;
		if (_provider.getServiceProviderIsFavorite() != null && _provider.getServiceProviderIsFavorite()) {
			if (_drawableBounds != null) {
				Drawable drawable = getResources().getDrawable(R.drawable.new_remove_to_favs);
				drawable.setBounds(_drawableBounds);
				_favoriteTextView.setCompoundDrawables(null, drawable, null, null);
			}
			_favoriteTextView.setText(getString(R.string.remove_fav));
		} else {
			if (_drawableBounds != null) {
				Drawable drawable = getResources().getDrawable(R.drawable.new_add_to_favs);
				drawable.setBounds(_drawableBounds);
				_favoriteTextView.setCompoundDrawables(null, drawable, null, null);
			}
			_favoriteTextView.setText(getString(R.string.add_fav));
		}
		_favoriteTextView.requestLayout();
		if (showToast) {
			if (!isFavorite) {
				if (_toast != null) {
					_toast.cancel();
				}
				_toast = Toast.makeText(getActivity(), getString(R.string.provider_removed), Toast.LENGTH_SHORT);
				_toast.show();
			}
		}
	}

	@Override
	public void onNetError(int statusCode, Object obj, int requestType) {
		// For every type, an error clears the paging flag and closes the dialog. A failed details
		// request still shows the passed provider, if there is one, and a failed directions
		// request hides that block; other failures leave their views unchanged.
		_loadingMore = false;
		dismissProgressDialog();
		if (requestType == 1012) {
			setData();
		} else if (requestType == 1072) {
			if (_directionsContainer != null) {
				_directionsContainer.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The report dialog's title divider is looked up by its resource name and made
		// transparent. When the divider is missing, the resulting exception is printed and
		// ignored.
		if (v.equals(_suggestEditText)) {
			Dialog dialog = DialogUtils.createReportMistakeDialog(getActivity(), this, _provider);
			dialog.show();
			int dividerID = dialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
			try {
				View divider = dialog.findViewById(dividerID);
				divider.setBackgroundColor(Color.TRANSPARENT);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (v.equals(_favoriteTextView)) {
			// Toggles using the flag held in the provider: a favorite gets a remove request,
			// anything else an add request, each with a one-item id list. The button changes only
			// when the reply arrives.
			if (_provider.getServiceProviderIsFavorite() != null && _provider.getServiceProviderIsFavorite()) {
				ArrayList<String> list = new ArrayList<String>();
				list.add("" + _provider.getServiceProviderId());
				AppManager.getInstance().getBusinessLogic().removeServiceProvidersRequest(_handler, list);
			} else {
				ArrayList<String> list = new ArrayList<String>();
				list.add("" + _provider.getServiceProviderId());
				AppManager.getInstance().getBusinessLogic().addServiceProvideByIdRequest(_handler, list);
			}
		} else if (v.equals(_phoneTextView)) {
			if (_provider == null || _provider.getServiceProviderPhoneNumbers() == null || _provider.getServiceProviderPhoneNumbers().isEmpty()) {
				UiUtils.showStyledSnackBar("This business has no phone number", _fragmentView);
				return;
			}
			// ACTION_DIAL opens the dialer with the first listed number filled in and does not
			// place the call, so no call permission is needed.
			Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + _provider.getServiceProviderPhoneNumbers().get(0).getPhoneNumberNumber()));
			startActivity(callIntent);
		} else if (v.equals(_emailText)) {
			// The email and website views stay visible only when handleExternalReferencesResponse
			// found a value for them.
			AppManager.getInstance().sendGeneralEmail(getActivity(), _emailAddress + "");
		} else if (v.equals(_websiteText)) {
			openURL(_websiteAddress + "", "");
		} else if (v.equals(_commentButton)) {
			addComment();
		} else if (v.equals(_friendsLayout)) {
			if (_provider.getServiceProviderUserFriends() == null || _provider.getServiceProviderUserFriends().isEmpty()) {
				return;
			}
			Bundle args = new Bundle();
			args.putString("EXTRA_PROVIDER", _provider.getServiceProviderName());
			args.putInt("EXTRA_SIZE", _provider.getServiceProviderUserFriendsCount() + 1);
			args.putInt("EXTRA_BUSINESS_ID", _provider.getServiceProviderId());
			args.putString("EXTRA_CATEGORY_NAME_FIRST", _catFirstName);
			((BaseActivity) getActivity()).replaceFragmentContent(ServiceProviderFriendsFragment.class, true, R.anim.anim_alpha2, R.anim.anim_alpha, R.anim.anim_alpha2, R.anim.anim_alpha, args);
		} else if (v.equals(_menuText)) {
			if (_singlePlatformURL == null || "".equals(_singlePlatformURL)) {
				return;
			}
			openURL(_singlePlatformURL, "'s Menu");
		} else if (v.equals(_seamlessButton)) {
			openURL(_orderDeliveryURL, "");
		} else if (v.equals(_openTableButton)) {
			if (_opentableLink == null || "".equals(_opentableLink)) {
				return;
			}
			AppManager.getInstance().getAnalyticsLogic().sendEvent(AnalyticsLogic.AnalyticsEvent.APPSFLYER_EVENT_OPENTABLE_CLICKED, null);
			// Links in the mobile rid form open in an external viewer through ACTION_VIEW; all
			// other links load in the in-app web view fragment.
			if (_opentableLink.contains("rid=")) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(_opentableLink));
				startActivity(intent);
			} else {
				openURL(_opentableLink, "");
			}
		} else if (v.equals(_moreInfoText)) {
			if (getBaseActivity() == null) {
				return;
			}
			Bundle args = new Bundle();
			args.putSerializable("EXTRA_PROVIDER", _provider);
			args.putString("EXTRA_CATEGORY_NAME_FIRST", _catFirstName);
			getBaseActivity().replaceFragmentContent(ServiceProviderMoreInfoFragment.class, true, R.anim.anim_alpha2, R.anim.anim_alpha, R.anim.anim_alpha2, R.anim.anim_alpha, args);
		} else if (v.equals(_uberThereText)) {
			uberThere();
		} else if (v.equals(_drivingDirections)) {
			// Each directions button passes its own mode value to openMapsNavigation: d, w,
			// transit or b.
			openMapsNavigation("d");
		} else if (v.equals(_walkingDirections)) {
			openMapsNavigation("w");
		} else if (v.equals(_transitDirections)) {
			openMapsNavigation("transit");
		} else if (v.equals(_bikeDirections)) {
			openMapsNavigation("b");
		}
	}

	/**
	 * Open the default maps app to have navigation to the businesses location.
	 * 
	 * @param mode
	 *            Transportation mode walk / bike / car / transit.
	 */
	private void openMapsNavigation(String mode) {
		// Builds a navigation URI to the business coordinates with the given mode and limits it to
		// Google Maps. When nothing can resolve the intent, the tap does nothing.
		if (getActivity() == null) {
			return;
		}
		Uri gmmIntentUri = Uri.parse("google.navigation:q=" + _provider.getServiceProviderLatitude() + "," + _provider.getServiceProviderLongitude() + "&mode=" + mode);
		Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
		mapIntent.setPackage("com.google.android.apps.maps");
		if(mapIntent.resolveActivity(getActivity().getPackageManager()) != null) {
			startActivity(mapIntent);
		}
	}

	/**
	 * Post the comment text.
	 */
	private void addComment() {
		// The button stays disabled while the request is in flight and is enabled again by
		// handleAddCommentResponse; empty text re-enables it at once. The success handler reads
		// the box text again, so the box must not be cleared before the reply arrives.
		dismissKeyboard();
		_commentButton.setEnabled(false);
		if (_commentEditText.getText().toString() == null || _commentEditText.getText().toString().isEmpty()) {
			UiUtils.showStyledSnackBar("Please insert a comment", _fragmentView);
			_commentButton.setEnabled(true);
			return;
		}
		int id = getServiceProviderId();
		AppManager.getInstance().getBusinessLogic().addCommentsForServiceProvider(_handler, id, _commentEditText.getText().toString());
	}

	/**
	 * Open a specific URL in the WebView fragment.
	 * 
	 * @param url
	 *            The url string.
	 * @param suffix
	 *            Optional title suffix.
	 */
	private void openURL(String url, String suffix) {
		// The title is the business name plus the suffix, for example the name followed by "'s
		// Menu" for the menu link.
		if (getBaseActivity() == null) {
			return;
		}
		Bundle args = new Bundle();
		args.putString("EXTRA_URL", url);
		args.putString("EXTRA_CATEGORY_NAME_FIRST", _catFirstName);
		args.putString("EXTRA_URL_TITLE", _provider.getServiceProviderName() + suffix);
		getBaseActivity().replaceFragmentContent(ExternalUrlWebViewFragment.class, args);
	}

	@Override
	public void onDialogClick(boolean addressChk, boolean nameChk, boolean phoneChk, ServiceProvider provider) {
		// Passes the report dialog's choices on to an email built by AppManager. The argument
		// order there is address, phone, name, unlike the order of this callback.
		AppManager.getInstance().sendReportMistakeEmail(getActivity(), provider, addressChk, phoneChk, nameChk);
	}

	/**
	 * Show the post add to favorites dialog.
	 */
	private void showPostAddToFavoritesDialog() {
		// The dialog is shown only when AppManager reports this provider id as seen for the first
		// time, and only while the fragment is attached.
		if (AppManager.getInstance().isFirstTime(getServiceProviderId() + "") == false) {
			return;
		}
		if (getActivity() == null) {
			return;
		}
		RelativeLayout layout = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.post_add_to_favorites_dialog_layout, null);
		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		TextView titleText = (TextView) layout.findViewById(R.id.title);
		titleText.setTypeface(AppManager.getInstance().getTypeFaceBold());
		TextView askTitle = (TextView) layout.findViewById(R.id.title_ask);
		askTitle.setTypeface(AppManager.getInstance().getTypeFaceLight());
		askTitle.setText(String.format(getString(R.string.post_add_text), _provider.getServiceProviderName()));
		Button confirmButton = (Button) layout.findViewById(R.id.confirm_button);
		confirmButton.setTypeface(AppManager.getInstance().getTypeFaceBold());
		final EditText commentEdit = (EditText) layout.findViewById(R.id.comment_edit);
		commentEdit.setTypeface(AppManager.getInstance().getTypeFaceBold());
		final CheckBox privacyLock = (CheckBox) layout.findViewById(R.id.privacy_lock);
		// Checking the privacy box only explains its effect in a toast; the request itself is sent
		// on confirm.
		privacyLock.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					Toast.makeText(getActivity(), "This business will be private and others could not see you recommend it.", Toast.LENGTH_SHORT).show();
				}
			}
		});
		final CheckBox facebookCheckBox = (CheckBox) layout.findViewById(R.id.check_box_facebook);
		facebookCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					// Checking the box starts a login with publish permissions. The result returns
					// through onActivityResult into the callback manager, and success is reported
					// through loginSeccessfull.
					FacebookLogic.getInstance().loginWithPublishPermissions(ServiceProviderProfileFragment.this);
				}
			}
		});
		// The Twitter box is kept in a field because detailsArrived unchecks it when the login
		// fails.
		_twitterCheckBox = (CheckBox) layout.findViewById(R.id.check_box_twitter);
		_twitterCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					AppManager.getInstance().getTwitterLogic().connect(getActivity(), ServiceProviderProfileFragment.this);
				}
			}
		});
		confirmButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A non-empty comment is posted and kept in _commentText, so the success handler
				// and the social share use it. A checked privacy box sends an undiscover request
				// with no handler, so its reply is not processed here. Sharing goes only to
				// networks whose box is checked and whose login has already succeeded.
				int id = getServiceProviderId();
				if (commentEdit != null && !commentEdit.getText().toString().isEmpty()) {
					_commentText = commentEdit.getText().toString();
					AppManager.getInstance().getBusinessLogic().addCommentsForServiceProvider(_handler, id, commentEdit.getText().toString());
				}
				if (privacyLock.isChecked()) {
					ArrayList<String> list = new ArrayList<String>();
					list.add(id + "");
					AppManager.getInstance().getBusinessLogic().undiscoverServiceProvidersRequest(null, list);
				}
				shareOnFacebookIfNeeded(_twitterCheckBox.isChecked(), facebookCheckBox.isChecked());
				dialog.dismiss();
			}

		});
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.copyFrom(dialog.getWindow().getAttributes());
		// The dialog takes 94% of the screen width, for example 1015 px on a 1080 px screen. It
		// wraps its height and dims what is behind it by half, and these attributes are applied
		// after show().
		params.width = (int) (FenroliaApplication._screenWidth * 0.94);
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.dimAmount = 0.5f;
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		dialog.setCancelable(true);
		dialog.setContentView(layout);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		dialog.getWindow().setAttributes(params);
		dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}

	/**
	 * Share provider on people's social networks.
	 * 
	 * @param twitter
	 *            Twitter flag.
	 * @param facebook
	 *            Facebook flag.
	 */
	protected void shareOnFacebookIfNeeded(boolean twitter, boolean facebook) {
		// One request is built for each network that is both checked and logged in. With Twitter
		// checked but its details not yet arrived, only Facebook is shared; with neither, nothing
		// is sent. The comment text, when there is one, goes with each request.
		ArrayList<ExternalReferenceJson> requests = new ArrayList<ExternalReferenceJson>();
		if (twitter && _twitterLoginSuccess) {
			ExternalReferenceJson temp = new ExternalReferenceJson();
			if (_commentText != null) {
				temp.setServiceProviderUserExternalReferencesText(_commentText);
			}
			temp.setServiceProviderUserExternalReferencesExternalReferenceSource(new ExternalReferenceSourceJson("Twitter"));
			temp.setServiceProviderId(getServiceProviderId());
			temp.setUserId(AppManager.getInstance().getUserDetails().getUserId());
			requests.add(temp);
		}
		if (facebook && _facebookLoginSuccess) {
			ExternalReferenceJson temp = new ExternalReferenceJson();
			if (_commentText != null) {
				temp.setServiceProviderUserExternalReferencesText(_commentText);
			}
			temp.setServiceProviderUserExternalReferencesExternalReferenceSource(new ExternalReferenceSourceJson("Facebook"));
			temp.setServiceProviderId(getServiceProviderId());
			temp.setUserId(AppManager.getInstance().getUserDetails().getUserId());
			requests.add(temp);
		}
		if (requests == null || requests.isEmpty()) {
			return;
		}
		AppManager.getInstance().getBusinessLogic().shareProviderOnSocialNetworks(_handler, requests);
	}

	@Override
	public void loginSeccessfull() {
		// Only success is recorded. After a failed Facebook login the flag stays false, so
		// confirming simply skips Facebook even if its box is still checked.
		_facebookLoginSuccess = true;
	}

	@Override
	public void loginFailed() {
	}

	@Override
	public void detailsArrived(TwitterLogic.UserDetails details) {
		// Non-null details mean the Twitter login worked, so the reference is sent and sharing is
		// allowed. On failure the box is unchecked; its listener ignores unchecking, so no new
		// login starts.
		if (details != null) {
			AppManager.getInstance().getTwitterLogic().sendExternalTwitterReference();
			_twitterLoginSuccess = true;
		} else {
			if (getActivity() != null) {
				Toast.makeText(getActivity(), "Twitter login failed", Toast.LENGTH_LONG).show();
			}
			if (_twitterCheckBox != null) {
				_twitterCheckBox.setChecked(false);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// The Facebook SDK receives its login result only through this call into the callback
		// manager. An exception there is printed and does not affect the base class handling that
		// ran first.
		super.onActivityResult(requestCode, resultCode, intent);
		try {
			_callbackManager.onActivityResult(requestCode, resultCode, intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void handleContainerMargins() {
		addContainerMargins();
	}
}
