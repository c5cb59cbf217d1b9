/*
 * Lists service provider search results. Each row shows the name, rank, address with distance,
 * categories, a favorite mark, a recommender count and friend avatars. The four-argument
 * constructor may insert one invite row at the top of the given list when no provider in it has
 * friends. getItemViewType recognizes that row by its FRIENDS_INVITE type string, and
 * getExtraItemsCount reports how many rows were inserted, so callers can offset positions. The
 * user's last known location is read once per adapter and used for every distance. The static
 * handleCategories builds a provider's category line from its headings.
 */
package com.fenrolia.me.ui.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrolia.me.FenroliaApplication;
import com.fenrolia.me.R;
import com.fenrolia.me.communication.network.items.SearchResult;
import com.fenrolia.me.communication.network.items.server.CategoryHeading;
import com.fenrolia.me.communication.network.items.server.ServiceProvider;
import com.fenrolia.me.fragments.ServiceProvidersFragment;
import com.fenrolia.me.logic.AppManager;
import com.fenrolia.me.logic.BusinessLogic;
import com.fenrolia.me.logic.Consts;
import com.fenrolia.me.ui.DrawableCache;
import com.fenrolia.me.ui.UiUtils;
import com.fenrolia.me.views.AsyncImageView;

import java.util.ArrayList;

public class ServiceProvidesAdapter extends ArrayAdapter<SearchResult<?>>
{
	/**
	 * Number of rows inserted ahead of the caller's data: 0 or 1.
	 */
	private int							_extraItemsCount	= 0;
		
	private ArrayList<SearchResult<?>>	_list;
	private LayoutInflater	_li;
	
	/**
	 * Captured when the adapter is built and may be null, in which case no distance is shown.
	 */
	private Location _location;
	private static final int	TYPE_CONTENT		= 0;
	private static final int	TYPE_FRIENDS_INVITE		= 1;
	
	/**
	 * Type string that marks the inserted invite row.
	 */
	public static final String FRIENDS_INVITE = "FRIENDS_INVITE";
	/**
	 * Sentinel meaning some provider already has friends, so no invite row is needed.
	 */
	private static final int ALREADY_HAVE = 99999;
	/**
	 * The last toast shown, kept so that a new tap can cancel it before showing another.
	 */
	protected Toast	_toast;
	/**
	 * Only the four-argument constructor sets this; while it is null, tapping the count shows
	 * nothing.
	 */
	private Context _context;
	
	/**
	 * Unlike the other constructor, this one neither sets _context nor adds an invite row.
	 */
	public ServiceProvidesAdapter(Context context, ArrayList<SearchResult<?>> list)
	{
		super(context, R.layout.service_providers_list_item, list);
		_list = list;
		_li = LayoutInflater.from(context);
		_location = AppManager.getInstance().getLocationManager().getLastKnownLocation();
	}
	
	public ServiceProvidesAdapter(Context context, ArrayList<SearchResult<?>> list, BusinessLogic.ISearchTerm term, ServiceProvidersFragment fragment)
	{
		super(context, R.layout.service_providers_list_item, list);
		_list = list;
		_li = LayoutInflater.from(context);
		_location = AppManager.getInstance().getLocationManager().getLastKnownLocation();
		_context = context;
		// This runs after super has received the same list, so the inserted row also becomes the
		// adapter's item 0.
		addInviteViewIfNeeded();
	}

	private void addInviteViewIfNeeded()
	{
		_extraItemsCount = 0;
		//ask if current already has at least one service provider with friends
		int founFriendsForSP = -1;
		// The scan stops at the first provider result whose friends list is non-empty; results of
		// other types are skipped.
		if (_list != null && !_list.isEmpty())
		{
			for (int i = 0; i < _list.size(); i++)
			{
				if (_list.get(i).searchResultType.equals(ServiceProvider.class.getSimpleName()))
				{
					ServiceProvider sp = (ServiceProvider)_list.get(i).searchResultResult;
					if (sp.getServiceProviderUserFriends() != null && !sp.getServiceProviderUserFriends().isEmpty())
					{
						founFriendsForSP = ALREADY_HAVE;
						break;
					}
				}
			}
		}
		
		// A null or empty list gets no invite row, so an empty result stays empty. Example: three
		// providers, none with friends, become four rows, with the invite at position 0 and
		// _extraItemsCount set to 1.
		if (founFriendsForSP != ALREADY_HAVE && _list != null && !_list.isEmpty())
		{
			// The invite result carries no payload; only its type string matters.
			SearchResult<?> sr = new SearchResult<Void> (0.0f, "" , FRIENDS_INVITE, null);
			_list.add(0, sr);
			_extraItemsCount++;
		}
	}
	
	public int getExtraItemsCount()
	{
		return _extraItemsCount;
	}

	@Override
	public int getViewTypeCount()
	{
		return 2;
	}


	@Override
	public int getItemViewType(int position)
	{
		// Only the FRIENDS_INVITE type gives the invite view; every other result, provider or not,
		// uses the content view.
		if (_list.get(position).searchResultType.equals(FRIENDS_INVITE))
		{
			return TYPE_FRIENDS_INVITE;
		}
		else
		{
			return TYPE_CONTENT;
		}
	}

	@SuppressLint("DefaultLocale")
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		final SearchResult<?> searchResult = _list.get(position);
		

		
		if (getItemViewType(position) == TYPE_FRIENDS_INVITE)
		{
			InviteViewHolder holder;
			
			if (convertView == null)
			{
				convertView = _li.inflate(R.layout.service_providers_list_item_invite, null);
				holder = new InviteViewHolder();
				holder.text = (TextView) convertView.findViewById(R.id.title);
				
				holder.text.setTypeface(AppManager.getInstance().getTypeFaceLight());
				
				convertView.setTag(holder);

			}
			else
			{
				holder = (InviteViewHolder) convertView.getTag();
			}

			// The invite row always shows the same string resource, read through the application
			// context.
			holder.text.setText(FenroliaApplication._context.getString(R.string.no_favs));
		}
		else
		{
			ViewHolder holder;
			if (convertView == null)
			{
				convertView = _li.inflate(R.layout.service_providers_list_item, null);
				holder = new ViewHolder();
				
				holder.text = (TextView) convertView.findViewById(R.id.sp_name);
				holder.rank = (TextView) convertView.findViewById(R.id.rank);
				holder.textCat = (TextView) convertView.findViewById(R.id.sp_cat);
				holder.contactsCount = (TextView) convertView.findViewById(R.id.like_count);
				holder.textAddress = (TextView) convertView.findViewById(R.id.sp_address);
				holder.businessImage = (AsyncImageView) convertView.findViewById(R.id.business_image);
				holder.extraFriends = (TextView) convertView.findViewById(R.id.friends_more_count);
				holder.imagesLayout = (LinearLayout) convertView.findViewById(R.id.friends_layout);
				holder.favoriteIndicator = (ImageView) convertView.findViewById(R.id.favorite_indicator);
				
				holder.extraFriends.setTypeface(AppManager.getInstance().getTypeFaceLight());
				holder.text.setTypeface(AppManager.getInstance().getTypeFaceRegular());
				holder.rank.setTypeface(AppManager.getInstance().getTypeFaceLight());
				holder.textCat.setTypeface(AppManager.getInstance().getTypeFaceLight());
				holder.contactsCount.setTypeface(AppManager.getInstance().getTypeFaceLight());
				holder.textAddress.setTypeface(AppManager.getInstance().getTypeFaceLight());
				
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder)convertView.getTag(); 
			}
			// Content rows are bound only when the result is a provider.
			if (searchResult.searchResultType.equals(ServiceProvider.class.getSimpleName())) 
			{
				final ServiceProvider spObj = (ServiceProvider) searchResult.searchResultResult;
		
				// A distance is added only when the user's location and both provider coordinates
				// exist. The raw distance is divided by 1.61, rounded to two decimals and suffixed
				// with " Mi.": a raw value of 8.05 gives 5.0, so "5.0 Mi.". UiUtils joins it with
				// the address.
				String addressText = UiUtils.getAddressAndDistanceFromSP(spObj, 
																		_location != null &&
																			spObj.getServiceProviderLatitude() != null &&
																			spObj.getServiceProviderLongitude() != null
																				? (double)Math.round(AppManager.getInstance().getLocationManager().findDistanceBetweenGeoPoints(_location.getLatitude(), 
																																	_location.getLongitude(),
																																	spObj.getServiceProviderLatitude(),
																																	spObj.getServiceProviderLongitude()) / 1.61 * 100 ) / 100 + " Mi."
																				: "");
				holder.rank.setText("" + spObj.getServiceProviderRank());
				holder.text.setText(spObj.getServiceProviderName());
				holder.textAddress.setText(addressText);
			
					
				// A count of zero is shown as blank text.
				String anonymousCount = "" + spObj.getServiceProviderAnonymousCount();
				if (anonymousCount.equals("0"))
					anonymousCount = "";
				holder.contactsCount.setText(anonymousCount);
				
				// The flag is a Boolean that may be null, and null counts as not a favorite.
				if (spObj.serviceProviderIsFavorite != null && spObj.serviceProviderIsFavorite)
					holder.favoriteIndicator.setVisibility(View.VISIBLE);
				else
					holder.favoriteIndicator.setVisibility(View.GONE);
				
				// A final copy lets the click listener reach the holder. The listener is replaced
				// on every bind, so it always names the provider that is in this row now.
				final ViewHolder holder1 = holder;
				holder.contactsCount.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						// The count is read as currently displayed, which is blank when it was
						// zero.
						String text = holder1.contactsCount.getText().toString();
						if (_toast != null)
						{
							_toast.cancel();
						}
						if (_context == null)
							return;
						// Builds a centred custom toast: white bold text on the toast background,
						// with the count view's background drawable on its left.
						_toast = new Toast(_context);
						_toast.setGravity(Gravity.CENTER, 0, 0);
						TextView view = new TextView(_context);
						view.setCompoundDrawables(holder1.contactsCount.getBackground(), null, null, null);
						view.setCompoundDrawablePadding(UiUtils.getPxValue(12));
						view.setBackground(_context.getResources().getDrawable(R.drawable.toast_bg));
						view.setTextColor(Color.WHITE);
						view.setPadding(UiUtils.getPxValue(12), UiUtils.getPxValue(12), UiUtils.getPxValue(12), UiUtils.getPxValue(12));
						
						view.setText(text + " Fenrolia-ers recommend " + spObj.getServiceProviderName());
						view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
						view.setTypeface(AppManager.getInstance()
								.getTypeFaceBold());
						_toast.setView(view);
						
						_toast.show();
						
					}
				});
					
				handleCategories(holder.textCat, spObj);
					
					
				holder.businessImage.setUseOriginalSize(false);
				holder.businessImage.setRoundedCorner(true);
				holder.businessImage.setDefualImageRes(R.drawable.orange_circle);
				holder.businessImage.setSampleSize(UiUtils.getPxValue(50));
				// The picture address is the prefix format filled with the provider id and the
				// size "Small".
				holder.businessImage.setRemoteURI(String.format(Consts.BUSINESS_PICTURE_PREFIX, 
											spObj.getServiceProviderId(), 
											"Small"));
				holder.businessImage.setIDrawableCache(DrawableCache.getInstance());
				holder.businessImage.loadImage();
					
					
				UiUtils.buildFriendsAvatarsLayoutForProvider(holder.imagesLayout, 
					spObj, 
					DrawableCache.getInstance());
						
					
				// The overflow count: the friends count minus the listed friends, shown as "+n"
				// only when it is positive.
				int friendsMore = 0;
				if (spObj.getServiceProviderUserFriendsCount() != null && spObj.getServiceProviderUserFriends() != null)
					friendsMore = spObj.getServiceProviderUserFriendsCount() - spObj.getServiceProviderUserFriends().size();
				if (friendsMore > 0)
				{
					holder.extraFriends.setText("+" + friendsMore);
					holder.extraFriends.setVisibility(View.VISIBLE);
				}
				else
					holder.extraFriends.setVisibility(View.GONE);
					
			}
		}
		
		return convertView;
	}
	
	/**
	 * For each heading this takes the third-level name, or failing that the second-level name, and
	 * joins the results with commas. Null names, "non categorized" and "other" in any case are
	 * skipped, as is any name already in the text; that check is a substring test, so a name
	 * contained in an earlier one is skipped too. A comma follows each added name except at the
	 * last heading, and a trailing comma is trimmed. Example: third levels "Pizza", "other"
	 * (second level "Food") and null (second level "Pizza") give "Pizza, Food".
	 */
	public static void handleCategories(TextView textCat, ServiceProvider spObj)
	{
		if (spObj.getServiceProviderCategoryHeadings() != null && !spObj.getServiceProviderCategoryHeadings().isEmpty())
		{
			String cats = "";
			int it = 1;
			for (CategoryHeading cath : spObj.getServiceProviderCategoryHeadings())
			{
				boolean wasAdded = false;
				
				if (cath.getCategoryThirdLevel() != null && cath.getCategoryThirdLevel().getCategoryThirdLevelName() != null &&
						!"non categorized".equalsIgnoreCase(cath.getCategoryThirdLevel().getCategoryThirdLevelName()) &&
						!"other".equalsIgnoreCase(cath.getCategoryThirdLevel().getCategoryThirdLevelName()) && 
						!cats.contains(cath.getCategoryThirdLevel().getCategoryThirdLevelName()))
				{
					wasAdded = true;
					cats += cath.getCategoryThirdLevel().getCategoryThirdLevelName();
				}
				else if (cath.getCategorySecondLevel() != null && cath.getCategorySecondLevel().getCategorySecondLevelName() != null &&
						!"non categorized".equalsIgnoreCase(cath.getCategorySecondLevel().getCategorySecondLevelName()) &&
						!"other".equalsIgnoreCase(cath.getCategorySecondLevel().getCategorySecondLevelName()) &&
						!cats.contains(cath.getCategorySecondLevel().getCategorySecondLevelName()))
				{
					wasAdded = true;
					cats += cath.getCategorySecondLevel().getCategorySecondLevelName();
				}
				
				if (!(it == spObj.getServiceProviderCategoryHeadings().size()) && wasAdded)
				{
					cats += ", ";
				}
				it++;
			}
			if (cats.endsWith(", "))
			{
				cats = cats.substring(0, cats.length() - 2);
			}
			// An empty result hides the line but keeps its space, since INVISIBLE is used rather
			// than GONE.
			if (cats == null || "".equals(cats))
			{

				textCat.setVisibility(View.INVISIBLE);
				
			}
			else
			{
				textCat.setText(cats);
				textCat.setVisibility(View.VISIBLE);
			}
			
			
		}
		else
		{

			textCat.setVisibility(View.INVISIBLE);
		}
	}
	/**
	 * Child views of a provider row, found once at inflation and kept as the row's tag.
	 */
	static class ViewHolder
	{
		TextView text;
		TextView textCat;
		TextView contactsCount;
		TextView extraFriends;
		TextView rank;
		ImageView favoriteIndicator;
		TextView textAddress;
		LinearLayout imagesLayout;

		AsyncImageView businessImage;
	}
	
	/**
	 * Holds the single title view of the invite row.
	 */
	static class InviteViewHolder
	{
		TextView text;
	}
}
