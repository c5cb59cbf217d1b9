/*
 * Renders a mixed list of search results as rows of two kinds: a provider result gets the provider
 * row layout, and every other result type gets a category row with a title and a category image.
 * getItemViewType picks the kind from each result's searchResultType string, and getViewTypeCount
 * tells the list there are two kinds, so getView is only ever handed a recycled row of the same
 * kind. Each row keeps its child views in a holder stored as the row's tag. Each bind resets the
 * text, images, visibility and padding it touches, so a recycled row shows nothing of its previous
 * result.
 */
package com.fenrolia.me.ui.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrolia.me.R;
import com.fenrolia.me.communication.network.items.SearchResult;
import com.fenrolia.me.communication.network.items.server.CategoryFirstLevel;
import com.fenrolia.me.communication.network.items.server.CategoryHeading;
import com.fenrolia.me.communication.network.items.server.ServiceProvider;
import com.fenrolia.me.fragments.SearchFragment;
import com.fenrolia.me.logic.AppManager;
import com.fenrolia.me.logic.Consts;
import com.fenrolia.me.ui.DrawableCache;
import com.fenrolia.me.ui.UiUtils;
import com.fenrolia.me.views.AsyncImageView;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class SearchResultAdapter extends ArrayAdapter<SearchResult<?>>
{
	/**
	 * This is the same list given to the superclass, so positions here match the adapter's own
	 * item count and items.
	 */
	private ArrayList<SearchResult<?>> _list;
	private LayoutInflater _li;
	private SearchFragment _fragment;
	private String _searchQuery;
	
	/**
	 * These are the two view type ids, and they must stay within 0..getViewTypeCount()-1.
	 */
	private static final int	TYPE_CATEGORY		= 0;
	private static final int	TYPE_PROVIDER		= 1;
	
	public SearchResultAdapter(Context context, ArrayList<SearchResult<?>> list, String searchQuery, SearchFragment fragment)
	{
		super(context, R.layout.search_list_item, list);
		_list = list;
		_li = LayoutInflater.from(context);
		_searchQuery = searchQuery;
		_fragment = fragment;
	}
	
	@Override
	public int getViewTypeCount()
	{
		return 2;
	}

	@Override
	public int getItemViewType(int position)
	{
		// A type string equal to ServiceProvider's simple class name selects the provider row; any
		// other string, heading and first-level categories included, selects the category row.
		return _list.get(position).searchResultType.equals(ServiceProvider.class.getSimpleName()) ? TYPE_PROVIDER : TYPE_CATEGORY;
	}

	@SuppressLint("DefaultLocale")
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		final SearchResult<?> searchResult = _list.get(position);
		if (getItemViewType(position) == TYPE_CATEGORY)
		{
			ViewHolderCat holder;
			
			// A null convertView means there is no row to reuse. The holder cast in the else
			// branch holds only because the list recycles rows separately for each view type.
			if (convertView == null)
			{
				convertView = _li.inflate(R.layout.search_category_list_item, null);
				holder = new ViewHolderCat();
				holder.text = (TextView) convertView.findViewById(R.id.title);
				holder.imageCat = (ImageView) convertView.findViewById(R.id.cat_image);
				
				// The typeface is set once, at inflation, because a recycled row keeps it.
				holder.text.setTypeface(AppManager.getInstance().getTypeFaceLight());
				
				convertView.setTag(holder);

			}
			else
			{
				holder = (ViewHolderCat) convertView.getTag();
			}
			
			String title =  searchResult.searchResultTerm;
			
			
			holder.text.setText(title);
			// Any category result that is not a heading must be a CategoryFirstLevel, since it is
			// cast to one here.
			if (searchResult.searchResultType.equals(CategoryHeading.class.getSimpleName()))
			{
				// A heading without a first level clears imageCat, so a recycled row does not
				// keep the image it showed before.
				if (((CategoryHeading)searchResult.searchResultResult).getCategoryFirstLevel() != null)
				{
					holder.imageCat.setImageResource(UiUtils.getCategoryImageByName(((CategoryHeading)searchResult.searchResultResult).getCategoryFirstLevel().getCategoryFirstLevelName()));
				}
				else
				{
					holder.imageCat.setImageDrawable(null);
				}
			}
			else
			{
				holder.imageCat.setImageResource(UiUtils.getCategoryImageByName(((CategoryFirstLevel)searchResult.searchResultResult).getCategoryFirstLevelName()));
			}
				
		}
		else
		{
			ViewHolder holder;
			if (convertView == null)
			{
				convertView = _li.inflate(R.layout.service_providers_list_item, null);
				holder = new ViewHolder();
				
				holder.text = (TextView) convertView.findViewById(R.id.sp_name);
				holder.textCat = (TextView) convertView.findViewById(R.id.sp_cat);
				holder.contactsCount = (TextView) convertView.findViewById(R.id.like_count);
				holder.textAddress = (TextView) convertView.findViewById(R.id.sp_address);
				holder.rank = (TextView) convertView.findViewById(R.id.rank);
				
				holder.friend1 = (AsyncImageView) convertView.findViewById(R.id.friend_image_1);
				holder.friend2 = (AsyncImageView) convertView.findViewById(R.id.friend_image_2);
				holder.friend3 = (AsyncImageView) convertView.findViewById(R.id.friend_image_3);
				holder.friend4 = (AsyncImageView) convertView.findViewById(R.id.friend_image_4);
				holder.friend5 = (AsyncImageView) convertView.findViewById(R.id.friend_image_5);
				
				holder.businessImage = (AsyncImageView) convertView.findViewById(R.id.business_image);
				
				holder.imagesLayout = (LinearLayout) convertView.findViewById(R.id.friends_layout);
				holder.extraFriends = (TextView) convertView.findViewById(R.id.friends_more_count);
				holder.extraFriends.setTypeface(AppManager.getInstance().getTypeFaceLight());
				
				holder.text.setTypeface(AppManager.getInstance().getTypeFaceRegular());
				holder.textCat.setTypeface(AppManager.getInstance().getTypeFaceLight());
				holder.contactsCount.setTypeface(AppManager.getInstance().getTypeFaceRegular());
				holder.textAddress.setTypeface(AppManager.getInstance().getTypeFaceLight());
				
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder)convertView.getTag(); 
			}
			
			ServiceProvider searchResularResultAsSP = (ServiceProvider)searchResult.searchResultResult;
			
			boolean addressTextIsEmpty = false;
			// In this adapter a provider row never shows a rank, and never shows the category line
			// (textCat is hidden below).
			holder.rank.setVisibility(View.INVISIBLE);
			holder.businessImage.setUseOriginalSize(false);
			holder.businessImage.setRoundedCorner(true);
			holder.businessImage.setSampleSize(UiUtils.getPxValue(50));
			holder.businessImage.setRemoteURI(String.format(Consts.BUSINESS_PICTURE_PREFIX, 
										searchResularResultAsSP.getServiceProviderId(), 
										"Small"));
			holder.businessImage.setIDrawableCache(DrawableCache.getInstance());
			holder.businessImage.loadImage();
			
			// Missing address parts become empty strings, so the joined text never contains
			// "null".
			String streetNumberText = searchResularResultAsSP.getServiceProviderHouseNumber() == null ? "" : searchResularResultAsSP.getServiceProviderHouseNumber();
			String streetAddresText = searchResularResultAsSP.getServiceProviderStreetName() == null ? "" : searchResularResultAsSP.getServiceProviderStreetName();
			String cityText = searchResularResultAsSP.getServiceProviderCity() == null ? "" : searchResularResultAsSP.getServiceProviderCity();
			String stateText = searchResularResultAsSP.getServiceProviderState() == null ? "" : searchResularResultAsSP.getServiceProviderState();
			String addressText = streetNumberText + " " + streetAddresText + ", " + cityText + ", " + stateText;
			// Example: when every part is null the text is " , , "; removing commas and spaces
			// leaves "", so the address is hidden and the name gets a top padding of
			// getPxValue(10) instead. The else branch restores the visible address for recycled
			// rows.
			if (addressText.replace(",", "").replace(" ", "").equals(""))
			{
				holder.textAddress.setVisibility(View.GONE);
				addressTextIsEmpty = true;
			}
			else
			{
				holder.textAddress.setVisibility(View.VISIBLE);
				holder.textAddress.setText(addressText);
			}
			
			String nameText = searchResult.searchResultTerm;
			holder.text.setText(nameText);
			
			if (addressTextIsEmpty)
				holder.text.setPadding(0, UiUtils.getPxValue(10), 0, 0);
			else
				holder.text.setPadding(0, 0, 0, 0);
			
			searchResularResultAsSP.getServiceProviderAnonymousCount();
			holder.contactsCount.setVisibility(View.VISIBLE);
			// A count of zero is shown as blank text rather than "0".
			String anonymousCount = "" + searchResularResultAsSP.getServiceProviderAnonymousCount();
			if (anonymousCount.equals("0"))
				anonymousCount = "";
			holder.contactsCount.setText(anonymousCount);
			
			holder.textCat.setVisibility(View.GONE);
			
			// UiUtils builds the avatar views for the provider's listed friends inside
			// imagesLayout.
			UiUtils.buildFriendsAvatarsLayoutForProvider(holder.imagesLayout, 
					searchResularResultAsSP, 
					DrawableCache.getInstance());
			
			// This counts the friends beyond those in the list. A friends count of 7 with 3 listed
			// friends gives "+4". When either value is null, or the difference is not positive,
			// the label is hidden.
			int friendsMore = 0;
			if (searchResularResultAsSP.getServiceProviderUserFriendsCount() != null && searchResularResultAsSP.getServiceProviderUserFriends() != null)
				friendsMore = searchResularResultAsSP.getServiceProviderUserFriendsCount() - searchResularResultAsSP.getServiceProviderUserFriends().size();
			if (friendsMore > 0)
			{
				holder.extraFriends.setText("+" + friendsMore);
				holder.extraFriends.setVisibility(View.VISIBLE);
			}
			else
				holder.extraFriends.setVisibility(View.GONE);
			
		}
		
		
		
		return convertView;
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
		TextView textAddress;
		LinearLayout imagesLayout;
		AsyncImageView friend1;
		AsyncImageView friend2;
		AsyncImageView friend3;
		AsyncImageView friend4;
		AsyncImageView friend5;
		AsyncImageView businessImage;
	}
	
	/**
	 * Child views of a category row: its title and its category image.
	 */
	static class ViewHolderCat
	{
		TextView text;
		ImageView imageCat;
	}
	
	
}
