/*
 * Renders leaderboard rows of users, each with a name, a points total, a rounded avatar and an
 * ordinal rank such as "2nd". The constructor reads the current user's id once from AppManager's
 * user details. getView compares each row's user against that id, showing "You" in an orange
 * constant color for the current user and the full name in black for everyone else. setRankText
 * formats either the rank supplied with the user's gamification data or the row position. Every
 * row uses a single layout, recycled through a ViewHolder stored as the view's tag.
 */
package com.fenrolia.me.ui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fenrolia.me.R;
import com.fenrolia.me.communication.network.items.server.User;
import com.fenrolia.me.fragments.LeaderboardFragment;
import com.fenrolia.me.logic.AppManager;
import com.fenrolia.me.logic.Consts;
import com.fenrolia.me.ui.DrawableCache;
import com.fenrolia.me.ui.UiUtils;
import com.fenrolia.me.views.AsyncImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LeaderboardListAdapter extends ArrayAdapter<User> {

    private LayoutInflater _li;
    private List<User> _list;
    private HashMap<Integer,Boolean> _mapToRemove ;
    private boolean _showFollowIndication = false;
    private LeaderboardFragment _fragment;
    private Integer _myId; //used to show my name differently from the other users


    public LeaderboardListAdapter(Context context, List<User> list,LeaderboardFragment fragment) {
        super(context, R.layout.friends_list_item,list);
        _list = list;
        _li =  LayoutInflater.from(context);
        // Created empty and handed out by getMap; no method in this class writes to it.
        _mapToRemove = new HashMap<Integer,Boolean>();
        _fragment = fragment;
        _myId = AppManager.getInstance().getUserDetails().getUserId();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        final User user = _list.get(position);

        if (convertView == null) {
            convertView = _li.inflate(R.layout.leaderboard_list_item, null);
            holder = new ViewHolder();
            holder.name = (TextView)convertView.findViewById(R.id.name);
            holder.position = (TextView)convertView.findViewById(R.id.position);
            holder.points = (TextView)convertView.findViewById(R.id.points);
            holder.image = (AsyncImageView)convertView.findViewById(R.id.image);

            holder.name.setTypeface(AppManager.getInstance().getTypeFaceBold());
            holder.points.setTypeface(AppManager.getInstance().getTypeFaceBold());
            holder.position.setTypeface(AppManager.getInstance().getTypeFaceBold());
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Null names become empty strings so the concatenation below never prints "null"; a first
        // name "Ann" with no last name shows as "Ann ".
        String first_name = user.getUserFirstName() == null ? "" : user.getUserFirstName();
        String last_name = user.getUserLastName() == null ? "" : user.getUserLastName();

        // equals is used because both ids are boxed Integers, and == would compare object
        // identity. _myId sits on the left, so it must be non-null.
        if(_myId.equals(user.getUserId())){
            holder.name.setText("You");
            // The color is set in both branches because a recycled row may still hold the orange
            // of the current user's row.
            holder.name.setTextColor(Consts.FENROLIA_ORANGE_COLOR);
        } else {
            holder.name.setText(first_name + " " + last_name);
            holder.name.setTextColor(Color.BLACK);
        }

        // Influencers get a verified badge on the right of the name. Otherwise every compound
        // drawable is cleared so a reused row drops a badge it showed before.
        if(user.isUserInfluencer())
        {
            holder.name.setCompoundDrawablePadding(UiUtils.getPxValue(4));
            holder.name.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.verified_user_indication, 0);
        }
        else {
            holder.name.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        // The points total is turned into a String by concatenation with an empty string.
        holder.points.setText(user.getUserGamification().getUserGamificationPoints()+"");

        // The avatar options are reapplied on every bind before loadImage, since the
        // AsyncImageView may last have been set up for a different user.
        holder.image.setUseOriginalSize(false);
        holder.image.setRoundedCorner(true);
        holder.image.setSampleSize(UiUtils.getPxValue(50));
        holder.image.setRemoteURI(user.getUserPhoto().getSmallPhoto());
        holder.image.setDefualImageRes(R.drawable.default_avatar);
        holder.image.setDrawInitials(user.getUserFirstName(),user.getUserLastName());
        holder.image.setIDrawableCache(DrawableCache.getInstance());
        holder.image.loadImage();

        setRankText(position, user, holder.position);

        return convertView;
    }

    /**
     * Uses the stored leaderboard rank when present and the list position otherwise, adding 1 in
     * both cases, so a stored rank of 0 shows as "1st".
     */
    private void setRankText(int position, User user, TextView holder) {
        // show the user's rank with its ordinal suffix
        int rank = (user.getUserGamification().getLeaderboardRank()!=null?user.getUserGamification().getLeaderboardRank():position)
            + 1;
        String indicator;
        // Teens take "th" regardless of last digit: 1→"1st", 2→"2nd", 3→"3rd", 11→"11th",
        // 12→"12th", 21→"21st", 112→"112th".
        if (rank%10 == 1 && rank%100 != 11){indicator = "st";}
        else if (rank%10 == 2 && rank%100 != 12){indicator = "nd";}
        else if (rank%10 == 3 && rank%100 != 13){indicator = "rd";}
        else {indicator = "th";}
        holder.setText(rank + indicator);
    }

    /**
     * Returns the adapter's own map, so changes made by the caller are seen here.
     */
    public Map<Integer,Boolean> getMap(){
        return _mapToRemove;
    }

    static class ViewHolder{
        AsyncImageView image;
        TextView name;
        TextView points;
        TextView position;
    }


}
