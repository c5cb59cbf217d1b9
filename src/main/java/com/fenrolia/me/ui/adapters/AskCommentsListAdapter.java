/*
 * Lists the comments on a broadcast. Each BroadcastFriendResponse row shows the commenter's
 * avatar, name, message and date. The name gets a verified icon when the commenter is an
 * influencer. A Thank button appears only when setIsMe(true) has been called and the commenter is
 * not the current user. Thanked state comes from _thankedMap, which maps a service provider id to
 * the user ids already thanked. Tapping the button plays a pulse that switches it to "Thanked" and
 * reports the tap to the owning fragment. Both setters are only read in getView, so a change shows
 * when a row is next bound.
 */
package com.fenrolia.me.ui.adapters;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fenrolia.me.R;
import com.fenrolia.me.communication.network.items.BroadcastFriendResponse;
import com.fenrolia.me.communication.network.items.server.ServiceProvider;
import com.fenrolia.me.communication.network.items.server.User;
import com.fenrolia.me.fragments.ReceivedBroadcastDetailsFragment;
import com.fenrolia.me.logic.AppManager;
import com.fenrolia.me.logic.Consts;
import com.fenrolia.me.ui.DateUtils;
import com.fenrolia.me.ui.DrawableCache;
import com.fenrolia.me.ui.UiUtils;
import com.fenrolia.me.views.AsyncImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AskCommentsListAdapter extends ArrayAdapter<BroadcastFriendResponse> {

    private List<BroadcastFriendResponse> _list;
    private LayoutInflater _li;
    private Context _context;
    /**
     * The current user's id, read once from AppManager in the constructor and compared against
     * each commenter.
     */
    private Integer _myId;
    /**
     * Keyed by service provider id, each value lists the user ids already thanked for that
     * provider; null means no row shows as thanked.
     */
    private HashMap<Integer, ArrayList<Integer>> _thankedMap;

    static class ViewHolder {

        TextView userName;
        TextView comment;
        TextView date;
        AsyncImageView avatar;
        TextView thanks;

    }

    /**
     * Defaults to false, so Thank buttons stay hidden until setIsMe(true) is called.
     */
    private boolean _isMe;

    /**
     * May be null; thank taps are then ignored and no animation runs.
     */
    private ReceivedBroadcastDetailsFragment _liveBroadcastDetailsFragment;

    public AskCommentsListAdapter(Context c, List<BroadcastFriendResponse> items, ReceivedBroadcastDetailsFragment liveBroadcastDetailsFragment) {
        super(c, R.layout.broadcast_friend_list_comment_item, items);

        _list = items;
        _li = LayoutInflater.from(c);
        _context = c;
        _myId = AppManager.getInstance().getUserDetails().getUserId();
        _liveBroadcastDetailsFragment = liveBroadcastDetailsFragment;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final BroadcastFriendResponse item = _list.get(position);

        // Boxed Long; a null or 0 value hides the date further down.
        final Long time = item.getUserFriendBroadcastsCreatedAt();

        if (convertView == null) {
            convertView = _li.inflate(R.layout.broadcast_friend_list_comment_item, null);
            holder = new ViewHolder();

            holder.userName = (TextView) convertView.findViewById(R.id.comment_user_name);
            holder.date = (TextView) convertView.findViewById(R.id.date);
            holder.thanks = (TextView) convertView.findViewById(R.id.thanks_text);
            holder.avatar = (AsyncImageView) convertView.findViewById(R.id.comment_user_image);
            holder.comment = (TextView) convertView.findViewById(R.id.comment_user_comment);
            holder.userName.setTypeface(AppManager.getInstance().getTypeFaceBold());
            holder.date.setTypeface(AppManager.getInstance().getTypeFaceLight());
            holder.thanks.setTypeface(AppManager.getInstance().getTypeFaceLight());
            holder.comment.setTypeface(AppManager.getInstance().getTypeFaceLight());
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final User user = item.getUserFriendBroadcastsUser();
        String comment = item.getUserFriendBroadcastsMessage();

        // All avatar settings are applied on every bind, because a recycled view still holds the
        // previous commenter's settings. loadImage is called last, after this row's URI, default
        // image, initials and cache are set.
        holder.avatar.setUseOriginalSize(false);
        holder.avatar.setRoundedCorner(true);
        holder.avatar.setSampleSize(UiUtils.getPxValue(50));
        holder.avatar.setRemoteURI(user.getUserPhoto().getSmallPhoto());
        holder.avatar.setDefualImageRes(R.drawable.default_avatar);
        holder.avatar.setDrawInitials(user.getUserFirstName(), user.getUserLastName());
        holder.avatar.setIDrawableCache(DrawableCache.getInstance());
        holder.avatar.loadImage();

        holder.comment.setText(comment);

        // SET THE NAME AND THE LOGO
        Spannable convertedUserName = UiUtils.paintAndBoldText(user.getUserFirstName() + " " + user.getUserLastName() + " ", Color.BLACK);
        // The name ends with a space on purpose: the ImageSpan replaces that last character with
        // the verified drawable. For "Ann Lee " (length 8) the span covers index 7 only.
        if (user.isUserInfluencer()) {
            Drawable verified = _context.getResources().getDrawable(R.drawable.verified_user_indication);
            verified.setBounds(UiUtils.getPxValue(4), UiUtils.getPxValue(4), verified.getIntrinsicWidth(), verified.getIntrinsicHeight());
            convertedUserName.setSpan(new ImageSpan(verified, ImageSpan.ALIGN_BASELINE), convertedUserName.length() - 1, convertedUserName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        holder.userName.setText(convertedUserName);

        // THANK BUTTONS
        if (_isMe && user.getUserId().intValue() != _myId.intValue()) {
            holder.thanks.setVisibility(View.VISIBLE);
            // Fades the button's alpha to 1 after a 600 ms delay.
            final ObjectAnimator alpha = ObjectAnimator.ofFloat(holder.thanks, View.ALPHA, 1f);
            alpha.setStartDelay(600);
            alpha.start();
            if (isThanked(item.getServiceProviderChosen(), user)) {
                setThanked(holder.thanks);

            } else {
                setThank(holder.thanks);
            }
            // A new listener is set on every bind and captures this row's user and item. A
            // recycled button therefore never reports the tap for an earlier row.
            holder.thanks.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (_liveBroadcastDetailsFragment != null) {

                        // The animation switches the button to "Thanked" by itself. The fragment
                        // is called in the same tap, but nothing here waits for its result.
                        animateThankButton(v);
                        _liveBroadcastDetailsFragment.onThankButtonPressed(user.getUserId(), item.getServiceProviderChosen(), item.getUserFriendBroadcastsId());

                    }
                }
            });
        } else {
            // Hidden when the viewer is not the owner, or when the comment is the viewer's own.
            holder.thanks.setVisibility(View.GONE);
        }

        // SET THE DATE
        if (time != null && time != 0) {
            String date = DateUtils.getStyledTimeFull(time, true, false);
            holder.date.setVisibility(View.VISIBLE);
            holder.date.setText(date);
        } else {
            holder.date.setVisibility(View.GONE);
        }

        ((ViewGroup) convertView).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        // FOCUS_BLOCK_DESCENDANTS, set just above, stops children such as the clickable thanks
        // view from taking focus, so in a ListView the row still gets item clicks.
        return convertView;
    }

    private void setThank(TextView thanks) {
        thanks.setText("Thank");
        thanks.setTextColor(Consts.FENROLIA_ORANGE_COLOR);
        // Color 0 is transparent. This clears the thank_bg that setThanked may have left on a
        // recycled view.
        thanks.setBackgroundColor(0);
    }

    private void setThanked(final TextView v) {
        v.setText("Thanked");
        v.setTextColor(Color.WHITE);
        v.setBackgroundResource(R.drawable.thank_bg);
    }

    private void animateThankButton(final View v) {
        // Alpha and scale are reset to 1 first, so a repeated tap starts from rest rather than
        // from a half-finished pulse.
        v.setAlpha(1f);
        v.setScaleX(1f);
        v.setScaleY(1f);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(v, View.ALPHA, 1f, .5f);
        alpha.setDuration(220);
        // With one reverse repeat, alpha goes 1 to 0.5 and back, and scale goes 1 to 1.2 and back.
        // Each leg takes 220 ms, for 440 ms in total.
        alpha.setRepeatCount(1);
        alpha.setRepeatMode(ValueAnimator.REVERSE);
        PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat(View.SCALE_X, 1.2f);
        PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.2f);
        ObjectAnimator scaleAnimation = ObjectAnimator.ofPropertyValuesHolder(v, pvhX, pvhY);
        scaleAnimation.setRepeatCount(1);
        scaleAnimation.setRepeatMode(ValueAnimator.REVERSE);
        scaleAnimation.setDuration(220);
        scaleAnimation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationRepeat(Animator animation) {
                setThanked((TextView) v);
            }
        });
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(alpha, scaleAnimation);
        animatorSet.start();
    }

    private boolean isThanked(ServiceProvider serviceProviderChosen, User user) {
        // Returns false if the map, the provider or the user is null, or if the provider's id has
        // no entry. Otherwise it checks whether the user's id is in that provider's list, using
        // equals to compare values.
        if (_thankedMap != null && serviceProviderChosen != null && user != null) {
            ArrayList<Integer> users = _thankedMap.get(serviceProviderChosen.getServiceProviderId());
            if (users != null) {
                for (Integer userId : users)
                    if (userId.equals(user.getUserId())) {
                        return true;
                    }
            }
        }
        return false;
    }

    public void setIsMe(boolean isMe) {
        _isMe = isMe;
    }

    public void setThankedMap(HashMap<Integer, ArrayList<Integer>> thankedMap) {
        _thankedMap = thankedMap;
    }

}
