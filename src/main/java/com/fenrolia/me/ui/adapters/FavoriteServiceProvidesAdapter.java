/*
 * Shows favourite service providers in an animated expandable list, grouped under first-level
 * categories. The constructor runs buildList once to turn the flat provider list into
 * ExpandableListItem groups, and every count, id and view method then reads that grouped list.
 * Group rows show the category name; child rows show the provider's picture, address, category
 * text and, in the friend variant, the anonymous count and friend avatars. removeProvider and
 * close change the grouped list in place, so the caller must notify the list afterwards for the
 * change to appear.
 */
package com.fenrolia.me.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrolia.me.R;
import com.fenrolia.me.communication.network.items.server.CategoryFirstLevel;
import com.fenrolia.me.communication.network.items.server.CategoryHeading;
import com.fenrolia.me.communication.network.items.server.ServiceProvider;
import com.fenrolia.me.logic.AppManager;
import com.fenrolia.me.logic.Consts;
import com.fenrolia.me.ui.DrawableCache;
import com.fenrolia.me.ui.UiUtils;
import com.fenrolia.me.views.AnimatedExpandableListView;
import com.fenrolia.me.views.AsyncImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Adapter for service providers list, grouped by categories
 */
public class FavoriteServiceProvidesAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {
    /**
     * Protected field; no code in this class reads or writes it.
     */
    protected Toast _toastPrivacy;
    private ArrayList<ExpandableListItem> _list;
    private LayoutInflater _li;
    /**
     * Fixed at construction with no setter, so the visibility choices made from it in
     * getRealChildView are the same for every row of one adapter.
     */
    private boolean _friend;

    /**
     * Leaves _friend false, giving the non-friend layout for every row.
     */
    public FavoriteServiceProvidesAdapter(Context context, ArrayList<ServiceProvider> items) {
        this._list = buildList(items);
        this._li = LayoutInflater.from(context);
    }

    public FavoriteServiceProvidesAdapter(Context context, ArrayList<ServiceProvider> items, boolean isFriend) {
        this._list = buildList(items);
        this._li = LayoutInflater.from(context);
        _friend = isFriend;
    }

    @Override
    public int getGroupCount() {
        return _list.size();
    }

    @Override
    public int getRealChildrenCount(int groupPosition) {
        return _list.get(groupPosition).getProviders().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return _list.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return _list.get(groupPosition).getProviders().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Categories without an id all get group id 0.
        return _list.get(groupPosition).get_cat().getCategoryFirstLevelId() == null ? 0 : _list.get(groupPosition).get_cat().getCategoryFirstLevelId().intValue();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return _list.get(groupPosition).getProviders().get(childPosition).getServiceProviderId().intValue();
    }

    @Override
    public boolean hasStableIds() {
        // Ids are not reported stable, since removeProvider can change what a position holds.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        final CategoryFirstLevel item = _list.get(groupPosition).get_cat();
        ViewHolder holder;
        if (convertView == null) {
            convertView = _li.inflate(R.layout.favorite_category_list_item, null);
            holder = new ViewHolder();
            holder.text = (TextView) convertView.findViewById(R.id.grid_text);
            holder.text.setTypeface(AppManager.getInstance().getTypeFaceRegular());
            holder.lock = (ImageView) convertView.findViewById(R.id.category_lock);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final String name = item.getCategoryFirstLevelName() == null ? "" : item.getCategoryFirstLevelName();

        holder.text.setText(name);

        // The lock icon is hidden on every bind, whatever the group's locked flag is.
        holder.lock.setVisibility(View.GONE);

        return convertView;
    }

    /**
     * Groups each provider under the first-level category of its heading with the smallest
     * relevancy value, so a provider with headings of relevancy 3 (category X) and 1 (category Y)
     * lands in Y; on a tie the earlier heading wins because the comparison is strict.
     */
    private ArrayList<ExpandableListItem> buildList(ArrayList<ServiceProvider> list) {
        HashMap<CategoryFirstLevel, ArrayList<ServiceProvider>> tempMap = new HashMap<>();
        final ArrayList<ExpandableListItem> items = new ArrayList<>();

        for (ServiceProvider provider : list) {
            CategoryHeading item = null;
            if (provider.getServiceProviderCategoryHeadings() != null) {
                for (CategoryHeading current : provider.getServiceProviderCategoryHeadings()) {
                    if (item == null || current.getCategoryHeadingsRelevancy() < item.getCategoryHeadingsRelevancy()) {
                        item = current;
                    }
                }
            }


            // Providers with a null or empty heading list leave item null and fall through to the
            // else branch, where the null check drops them, so they appear in no group.
            if (provider.getServiceProviderCategoryHeadings() != null && !provider.getServiceProviderCategoryHeadings().isEmpty()
                    && (tempMap.containsKey(item.getCategoryFirstLevel()))) {
                tempMap.get(item.getCategoryFirstLevel()).add(provider);
            } else {
                if (item != null) {
                    tempMap.put(item.getCategoryFirstLevel(), new ArrayList<ServiceProvider>());
                    tempMap.get(item.getCategoryFirstLevel()).add(provider);
                }
            }

        }
        // Groups come out in HashMap iteration order, so the order of categories on screen does
        // not follow the input order.
        for (Map.Entry<CategoryFirstLevel, ArrayList<ServiceProvider>> item : tempMap.entrySet()) {
            items.add(new ExpandableListItem(item.getKey(), item.getValue()));

        }


        return items;
    }

    @Override
    public View getRealChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        final ServiceProvider item = _list.get(groupPosition).getProviders().get(childPosition);
        ViewHolder holder;
        if (convertView == null) {
            convertView = _li.inflate(R.layout.service_providers_list_item, null);
            holder = new ViewHolder();
            holder.text = (TextView) convertView.findViewById(R.id.sp_name);
            holder.textCat = (TextView) convertView.findViewById(R.id.sp_cat);
            holder.rank = (TextView) convertView.findViewById(R.id.rank);
            holder.contactsCount = (TextView) convertView.findViewById(R.id.like_count);
            holder.textAddress = (TextView) convertView.findViewById(R.id.sp_address);
            holder.friend1 = (AsyncImageView) convertView.findViewById(R.id.friend_image_1);
            holder.friend2 = (AsyncImageView) convertView.findViewById(R.id.friend_image_2);
            holder.friend3 = (AsyncImageView) convertView.findViewById(R.id.friend_image_3);
            holder.friend4 = (AsyncImageView) convertView.findViewById(R.id.friend_image_4);
            holder.friend5 = (AsyncImageView) convertView.findViewById(R.id.friend_image_5);
            holder.businessImage = (AsyncImageView) convertView.findViewById(R.id.business_image);
            holder.imagesLayout = (LinearLayout) convertView.findViewById(R.id.friends_layout);
            holder.lock = (ImageView) convertView.findViewById(R.id.privacy_lock);
            holder.extraFriends = (TextView) convertView.findViewById(R.id.friends_more_count);
            holder.favoriteIndicator = (ImageView) convertView.findViewById(R.id.favorite_indicator);

            holder.extraFriends.setTypeface(AppManager.getInstance().getTypeFaceLight());
            holder.text.setTypeface(AppManager.getInstance().getTypeFaceRegular());
            holder.textCat.setTypeface(AppManager.getInstance().getTypeFaceLight());
            holder.contactsCount.setTypeface(AppManager.getInstance().getTypeFaceRegular());
            holder.textAddress.setTypeface(AppManager.getInstance().getTypeFaceLight());

            holder.favoriteIndicator.setVisibility(View.GONE);

            convertView.setTag(holder);


        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Rank and lock are hidden on every bind since the same holder can be reused for any
        // provider.
        holder.rank.setVisibility(View.INVISIBLE);
        holder.lock.setVisibility(View.GONE);


        holder.businessImage.setUseOriginalSize(false);
        holder.businessImage.setDefualImageRes(R.drawable.orange_circle);
        holder.businessImage.setRoundedCorner(true);
        holder.businessImage.setSampleSize(UiUtils.getPxValue(50));
        // The picture URL is built by formatting BUSINESS_PICTURE_PREFIX with the provider id and
        // the size "Small".
        holder.businessImage.setRemoteURI(String.format(Consts.BUSINESS_PICTURE_PREFIX, item.getServiceProviderId(), "Small"));
        holder.businessImage.setIDrawableCache(DrawableCache.getInstance());
        holder.businessImage.loadImage();

        // Null parts become empty strings but their separators stay, so a provider with only a
        // city "Springfield" gets " , Springfield, ".
        final String address = (item.getServiceProviderHouseNumber() == null ? "" : item.getServiceProviderHouseNumber()) + " "
                + (item.getServiceProviderStreetName() == null ? "" : item.getServiceProviderStreetName()) + ", "
                + (item.getServiceProviderCity() == null ? "" : item.getServiceProviderCity()) + ", "
                + (item.getServiceProviderState() == null ? "" : item.getServiceProviderState());

        holder.text.setText(item.getServiceProviderName());
        holder.textAddress.setText(address);
        if (!_friend) {
            holder.contactsCount.setVisibility(View.INVISIBLE);
        } else {
            // A count of 0 is shown as a blank rather than "0".
            String likes = "" + item.getServiceProviderAnonymousCount();
            if (likes.equals("0")) {
                likes = "";
            }
            holder.contactsCount.setText(likes);
        }
        ServiceProvidesAdapter.handleCategories(holder.textCat, item);


        if (_friend) {
            UiUtils.buildFriendsAvatarsLayoutForProvider(holder.imagesLayout, item, DrawableCache.getInstance());
        } else {
            holder.imagesLayout.setVisibility(View.GONE);

        }

        //Handling the friends Count
        int extra;

        // Extra friends are the total count minus the avatars delivered, so a count of 7 with 5
        // friends listed shows "+2"; a missing count or list gives 0 and hides the label.
        if (item.getServiceProviderUserFriendsCount() != null && item.getServiceProviderUserFriends() != null) {
            extra = item.getServiceProviderUserFriendsCount().intValue() - item.getServiceProviderUserFriends().size();
        } else {
            extra = 0;
        }
        if (extra > 0) {
            holder.extraFriends.setText("+" + extra);
            holder.extraFriends.setVisibility(View.VISIBLE);
        } else {
            holder.extraFriends.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Removes the first provider with the same id as the given one
     */
    public void removeProvider(ServiceProvider item) {
        // The label lets the match in the inner loop end both loops, so at most one provider is
        // removed across all groups.
        if (item != null && _list != null) {
            outer:
            for (ExpandableListItem start : _list) {
                if (start.getProviders() != null) {
                    for (Iterator<ServiceProvider> it = start.getProviders().iterator(); it.hasNext(); ) {
                        ServiceProvider current = it.next();
                        // A provider with a null id never matches, and an argument with a null id
                        // removes nothing.
                        if (current.getServiceProviderId() != null && current.getServiceProviderId().equals(item.getServiceProviderId())) {
                            // Removing through the iterator avoids a
                            // ConcurrentModificationException while looping; a group emptied this
                            // way stays in the list with no children.
                            it.remove();
                            break outer;

                        }
                    }
                }

            }
        }
    }

    /**
     * Clears all data
     */
    public void close() {
        // After this getGroupCount returns 0.
        _list.clear();
    }

    /**
     * One holder type serves both row kinds: group rows fill only text and lock, child rows fill
     * the rest.
     */
    static class ViewHolder {
        TextView text;
        TextView textCat;
        TextView rank;
        TextView contactsCount;
        TextView textAddress;
        AsyncImageView friend1;
        AsyncImageView friend2;
        AsyncImageView friend3;
        AsyncImageView friend4;
        AsyncImageView friend5;
        AsyncImageView businessImage;
        ImageView lock;
        TextView extraFriends;
        LinearLayout imagesLayout;
        ImageView favoriteIndicator;


    }

    /**
     * Indicate a category and all it's service providers.
     * A category is locked only if ALL service providers of it are not discoverable.
     */
    private static class ExpandableListItem {
        private boolean _locked = true;
        private CategoryFirstLevel _cat;
        private ArrayList<ServiceProvider> _providers;

        public CategoryFirstLevel get_cat() {
            return _cat;
        }

        public void setCat(CategoryFirstLevel cat) {
            this._cat = cat;
        }

        public ArrayList<ServiceProvider> getProviders() {
            return _providers;
        }

        public boolean isLocked() {
            return _locked;
        }

        public void setLocked(boolean locked) {
            this._locked = locked;
        }

        public void setProviders(ArrayList<ServiceProvider> providers) {
            this._providers = providers;
        }

        /**
         * _locked starts true and flips to false at the first provider whose discoverable flag is
         * true; a null flag counts as not discoverable, and an empty provider list stays locked.
         */
        public ExpandableListItem(CategoryFirstLevel cat, ArrayList<ServiceProvider> providers) {
            for (ServiceProvider item : providers) {
                if (item.getServiceProviderDiscoverable() != null && item.getServiceProviderDiscoverable() == true) {
                    _locked = false;
                    break;
                }
            }
            this._cat = cat;
            this._providers = providers;

        }

    }

}
