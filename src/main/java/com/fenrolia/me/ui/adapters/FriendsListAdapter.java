/*
 * Lists friends with a follow checkbox next to each. getView binds the name, an influencer mark
 * and a rounded avatar, then sets the checkbox from the user's server value or from a choice made
 * earlier in this adapter, kept in _mapToRemove by user id. Toggling the checkbox records the
 * choice, asks FriendsFragment to send the follow request, and on checking also updates the user
 * item and refreshes the list. getMap hands the recorded choices to callers, and the checkbox
 * shows only after setShowFollowIndication(true) and never on the current user's own row.
 */
package com.fenrolia.me.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.fenrolia.me.R;
import com.fenrolia.me.communication.network.items.server.User;
import com.fenrolia.me.fragments.FriendsFragment;
import com.fenrolia.me.logic.AppManager;
import com.fenrolia.me.ui.DrawableCache;
import com.fenrolia.me.ui.UiUtils;
import com.fenrolia.me.views.AsyncImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adapter to the friend list
 */
public class FriendsListAdapter extends ArrayAdapter<User> {
    private List<User> _list;
    private LayoutInflater _li;
    /**
     * Maps a user id to the last checkbox state the user chose; once present it overrides the
     * user's server value when the row is rebound.
     */
    private HashMap<Integer, Boolean> _mapToRemove;
    private Integer _myId;
    private FriendsFragment _fragment;
    private boolean _showFollowIndication;

    public FriendsListAdapter(Context context, List<User> items, FriendsFragment f) {
        super(context, R.layout.friends_list_item, items);
        this._list = items;
        this._li = LayoutInflater.from(context);
        this._mapToRemove = new HashMap<>();
        this._fragment = f;
        // The current user's id, read once, hides the checkbox on that user's own row.
        this._myId = AppManager.getInstance().getUserDetails().getUserId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final User item = this._list.get(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = _li.inflate(R.layout.friends_list_item, null);
            holder = new ViewHolder();
            holder.text = (TextView) convertView.findViewById(R.id.name);
            holder.followCheckBox = (CheckBox) convertView.findViewById(R.id.check_box_follow);
            holder.image = (AsyncImageView) convertView.findViewById(R.id.image);
            holder.text.setTypeface(AppManager.getInstance().getTypeFaceLight());
            convertView.setTag(holder);


        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final String firstName = item.getUserFirstName() == null ? "" : item.getUserFirstName();
        final String lastName = item.getUserLastName() == null ? "" : item.getUserLastName();
        // A missing name part becomes empty, so a user with only a first name shows that name
        // followed by a space.
        holder.text.setText(firstName+" "+lastName);
        if (item.isUserInfluencer()) {
            holder.text.setCompoundDrawablePadding(UiUtils.getPxValue(4));
            // Influencers get the verified drawable at the end of the name with a small gap;
            // others have any drawable cleared, which a recycled view may still carry.
            holder.text.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.verified_user_indication, 0);
        } else {
            holder.text.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        holder.image.setUseOriginalSize(false);
        holder.image.setRoundedCorner(true);
        holder.image.setSampleSize(UiUtils.getPxValue(50));
        holder.image.setRemoteURI(item.getUserPhoto().getSmallPhoto());
        holder.image.setDefualImageRes(R.drawable.default_avatar);
        holder.image.setDrawInitials(item.getUserFirstName(), item.getUserLastName());
        holder.image.setIDrawableCache(DrawableCache.getInstance());
        holder.image.loadImage();


        // The old listener is removed before setChecked so binding a recycled view does not fire
        // the listener of the row it showed before.
        holder.followCheckBox.setOnCheckedChangeListener(null);
        boolean flag;
        final boolean userChoice = item.getUserFriendsFollowingEnabled() == null ? false : item.getUserFriendsFollowingEnabled().booleanValue();
        // Pending users show a disabled, faded, checked box and get no listener, so their state
        // cannot be toggled.
        if (item.isPending()) {
            holder.followCheckBox.setEnabled(false);
            flag = true;
            holder.followCheckBox.setChecked(flag);
            holder.followCheckBox.setAlpha(0.3f);

        } else {
            holder.followCheckBox.setEnabled(true);
            holder.followCheckBox.setAlpha(1.0f);

            if (!this._mapToRemove.containsKey(item.getUserId())) {
                flag = userChoice;
            } else {
                flag = this._mapToRemove.get(item.getUserId());
            }
            holder.followCheckBox.setChecked(flag);

            holder.followCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    _mapToRemove.put(item.getUserId(), isChecked);
                    _fragment.sendFollowRequest(isChecked, item);
                    // Only checking updates the item and redraws; unchecking is recorded in the
                    // map and sent, but leaves the item's flag as it was.
                    if (isChecked) {
                        item.setUserFriendsFollowingEnabled(true);
                        FriendsListAdapter.this.notifyDataSetChanged();
                    }

                }
            });
        }


        // _showFollowIndication defaults to false, so the checkbox stays hidden until the setter
        // is called with true.
        if (!_myId.equals(item.getUserId()) && _showFollowIndication) {
            holder.followCheckBox.setVisibility(View.VISIBLE);
        } else {
            holder.followCheckBox.setVisibility(View.GONE);
        }

        return convertView;
    }

    static class ViewHolder {
        TextView text;
        CheckBox followCheckBox;
        AsyncImageView image;

    }

    public Map<Integer, Boolean> getMap() {
        return this._mapToRemove;
    }

    public void setShowFollowIndication(boolean showFollowIndication) {
        this._showFollowIndication = showFollowIndication;
    }
}
