/*
 * Builds the rows of a list that shows the friend responses to one broadcast. There are three row
 * kinds: an optional sponsored advertisement pinned at the top, recommendation rows, and
 * suggestion rows. getCount adds one slot when an ad is set, and getItemViewType and getView
 * subtract that slot again before indexing the backing list, so both must agree on the offset.
 * Each row kind has its own layout and a holder of cached child views kept in the view's tag, so a
 * recycled view is rebound field by field. Taps are forwarded to the owning
 * LiveBroadcastDetailsFragment. setAd, setIsMe and setThankedMap change adapter state that only
 * rows bound afterwards will reflect.
 */
package com.fenrolia.me.ui.adapters;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrolia.me.FenroliaApplication;
import com.fenrolia.me.R;
import com.fenrolia.me.activities.BaseActivity;
import com.fenrolia.me.communication.network.items.BroadcastFriendResponse;
import com.fenrolia.me.communication.network.items.server.Advertisement;
import com.fenrolia.me.communication.network.items.server.ServiceProvider;
import com.fenrolia.me.communication.network.items.server.User;
import com.fenrolia.me.fragments.ExternalUrlWebViewFragment;
import com.fenrolia.me.fragments.LiveBroadcastDetailsFragment;
import com.fenrolia.me.logic.AppManager;
import com.fenrolia.me.logic.Consts;
import com.fenrolia.me.ui.DateUtils;
import com.fenrolia.me.ui.DrawableCache;
import com.fenrolia.me.ui.UiUtils;
import com.fenrolia.me.views.AsyncImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class BroadcastFriendsListAdapter extends ArrayAdapter<BroadcastFriendResponse> {
    /**
     * View type ids must run from 0 to getViewTypeCount() - 1, because the list uses them to keep
     * a separate recycle pool for each layout.
     */
    private static final int TYPE_RECOMMENDATION = 0;
    private static final int TYPE_SUGGESTION = 1;
    private static final int TYPE_SPONSORED_REPLY = 2;
    /**
     * Compared against each commenter's user id when comment lines are coloured in getView.
     */
    private int _broadcastId;
    /**
     * The same list handed to the superclass, so super.getCount() counts exactly these items and
     * positions index into it after the ad offset is removed.
     */
    private List<BroadcastFriendResponse> _list;
    private LayoutInflater _li;
    private Context _context;
    private boolean _isMe;
    /**
     * Current user's id, or 0 when AppManager has no user details at construction time; used to
     * tell whether a recommender is the viewer.
     */
    private Integer _myId;
    private LiveBroadcastDetailsFragment _liveBroadcastDetailsFragment;
    /**
     * Maps a service provider id to the ids of users recorded against it; it stays null until
     * setThankedMap is called.
     */
    private HashMap<Integer, ArrayList<Integer>> _thankedMap;
    /**
     * When non-null, the ad takes position 0 and pushes every response down by one.
     */
    private Advertisement _ad;

    /**
     * Reads the current user id once here, so a later login or logout does not change _myId for
     * this adapter.
     */
    public BroadcastFriendsListAdapter(final Context context, List<BroadcastFriendResponse> list, LiveBroadcastDetailsFragment liveBroadcastDetailsFragment, int broadcastId) {
        super(context, R.layout.broadcast_friend_list_item, list);
        _list = list;
        _li = LayoutInflater.from(context);
        _context = context;
        _myId = AppManager.getInstance().getUserDetails() == null ? 0 : AppManager.getInstance().getUserDetails().getUserId();
        _liveBroadcastDetailsFragment = liveBroadcastDetailsFragment;
        _broadcastId = broadcastId;
    }

    /**
     * The sponsored type is only possible at position 0. Any other position maps to a list item,
     * whose type depends on whether it carries suggested providers.
     */
    @Override
    public int getItemViewType(int position) {
        // when an ad is set it occupies position 0, shifting the list items by one
        if (_ad != null && position == 0) {
            return TYPE_SPONSORED_REPLY;
        }
        // Example: with an ad set and position 3, this reads _list.get(2); without an ad it reads
        // _list.get(3).
        BroadcastFriendResponse broadcastFriendResponse = _list.get(position - (_ad == null ? 0 : 1));
        // Any non-null suggestion list marks a suggestion row, even an empty one, and getView then
        // leaves its three slots as they were.
        if (broadcastFriendResponse.getSuggestedProviders() != null)
            return TYPE_SUGGESTION;

        return TYPE_RECOMMENDATION;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of TYPE_ constants above; a smaller value would let
        // getItemViewType return an id outside the range the list accepts.
        return 3;
    }

    @Override
    public int getCount() {
        // Example: 5 responses plus an ad give 6 rows, and row 0 is the ad.
        return super.getCount() + (_ad != null ? 1 : 0);
    }

    /**
     * Dispatches on the row type. Each branch inflates its layout and builds its holder only when
     * no recycled view is passed in, then overwrites every field that varies per row. The list
     * only hands back a view of the same type, so the tag cast is correct.
     */
    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        // Computed once and reused for both branch tests so the ad offset is applied consistently.
        int viewType = getItemViewType(position);

        if (viewType == TYPE_SPONSORED_REPLY) {
            SponsoredReplyViewHolder holder;
            if (view == null) {
                // Typefaces are applied only here at inflation, since they never change per row
                // and recycled views keep them.
                view = _li.inflate(R.layout.sponsored_reply_list_item, null);

                holder = new SponsoredReplyViewHolder();
                holder.businessName = (TextView) view.findViewById(R.id.title);
                holder.agoText = (TextView) view.findViewById(R.id.subtitle);
                holder.adTitle = (TextView) view.findViewById(R.id.ad_title);
                holder.adMessage = (TextView) view.findViewById(R.id.business_comment);
                holder.sponsoredText = (TextView) view.findViewById(R.id.favs_text);
                holder.businessImage = (AsyncImageView) view.findViewById(R.id.business_image);
                holder.businessProfileImage = (AsyncImageView) view.findViewById(R.id.image);
                holder.progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
                holder.businessName.setTypeface(AppManager.getInstance().getTypeFaceBold());
                holder.agoText.setTypeface(AppManager.getInstance().getTypeFaceLight());
                holder.adMessage.setTypeface(AppManager.getInstance().getTypeFaceLight());
                holder.adTitle.setTypeface(AppManager.getInstance().getTypeFaceBold());
                holder.sponsoredText.setTypeface(AppManager.getInstance().getTypeFaceLight());

                view.setTag(holder);

            } else {
                holder = (SponsoredReplyViewHolder) view.getTag();
            }

            // Assumes the ad always has a service provider; the name, profile image and fallback
            // photo URL all come from it.
            holder.businessName.setText(_ad.getServiceProvider().getServiceProviderName());

            String dateText = DateUtils.getStyledTimeFull(_ad.getAdvertisementCreatedAt(), false, false);
            // A "now" result is shown bare; any other result gets " ago" appended.
            if (dateText.equals("now"))
                holder.agoText.setText(dateText);
            else
                holder.agoText.setText(dateText + " ago");

            holder.adTitle.setText(_ad.getAdvertisementName());

            String adComment = _ad.getAdvertisementMessage();

            // The message view is shown or hidden explicitly each time so a recycled row never
            // keeps an older ad's text or visibility.
            if (adComment != null && !adComment.isEmpty()) {
                holder.adMessage.setVisibility(View.VISIBLE);
                holder.adMessage.setText(adComment);
            } else {
                holder.adMessage.setVisibility(View.GONE);
            }

            // Builds the provider's picture URL from the format constant with the provider id and
            // the size word "Small"; the fallback for the large image below reuses this string.
            String profileUrl = String.format(Consts.BUSINESS_PICTURE_PREFIX, _ad.getServiceProvider().getServiceProviderId(), "Small");

            holder.businessProfileImage.setUseOriginalSize(false);
            holder.businessProfileImage.setRoundedCorner(true);
            // The decode sample size is 50 dp converted to pixels, which keeps the round avatar
            // small in memory.
            holder.businessProfileImage.setSampleSize(UiUtils.getPxValue(50));
            holder.businessProfileImage.setRemoteURI(profileUrl);
            holder.businessProfileImage.setDefualImageRes(R.drawable.trending_logo);
            holder.businessProfileImage.setIDrawableCache(DrawableCache.getInstance());
            holder.businessProfileImage.loadImage();

            // With exactly one photo link its href is used; otherwise the profile URL with "Small"
            // swapped for "Original" is used.
            String url = _ad.getPhoto() == null || _ad.getPhoto().links.size() != 1 ? profileUrl.replace("Small", "Original") : _ad.getPhoto().links.get(0).href;

            // With exactly two links, the one whose rel is "Original" is picked: the first if its
            // rel matches, otherwise the second. Example: links [Thumb, Original] give the second
            // href. Any other link count falls back to url from the previous line.
            String originalUrl = (_ad.getPhoto() == null || _ad.getPhoto().links.size() != 2) ? url : _ad.getPhoto().links.get(0).rel.equals("Original") ? _ad.getPhoto().links.get(0).href : _ad.getPhoto().links.get(1).href;

            holder.businessImage.setUseOriginalSize(false);
            holder.businessImage.setRoundedCorner(false);
            holder.businessImage.setSampleSize(UiUtils.getPxValue(FenroliaApplication._screenWidth / 2));
            holder.businessImage.setRemoteURI(originalUrl);
            // The progress bar is handed to the image view, which then controls it while the large
            // ad image loads.
            holder.businessImage.setProgressBar(holder.progressBar);
            holder.businessImage.setIDrawableCache(DrawableCache.getInstance());
            holder.businessImage.loadImage();
            return view;
        }

        if (viewType == TYPE_RECOMMENDATION) {

            // Uses the same ad offset as getItemViewType, so both resolve a position to the same
            // response.
            final BroadcastFriendResponse item = _list.get(position - (_ad == null ? 0 : 1));
            ViewHolder holder;
            if (view == null) {
                view = _li.inflate(R.layout.broadcast_friend_list_item, null);

                holder = new ViewHolder();
                holder.businessName = (TextView) view.findViewById(R.id.provider_name_text);
                holder.thumbsUpCount = (TextView) view.findViewById(R.id.thumbs_up_text);
                holder.thumbsDownCount = (TextView) view.findViewById(R.id.thumbs_down_text);
                holder.businessAddress = (TextView) view.findViewById(R.id.provider_address_text);
                holder.avatarsHolder = (RelativeLayout) view.findViewById(R.id.friends_layout);
                holder.commentsHolder = (TextView) view.findViewById(R.id.comments_layout);
                holder.addToList = (ImageView) view.findViewById(R.id.list_button);
                holder.commentCount = (TextView) view.findViewById(R.id.comment_button);
                holder.extraCount = (TextView) view.findViewById(R.id.friends_more_count);
                holder.originalRecommenderAvatar = (AsyncImageView) view.findViewById(R.id.original_recommender_avatar);
                holder.originalRecommenderBadge = (AsyncImageView) view.findViewById(R.id.original_recommender_badge);
                holder.originalRecommenderName = (TextView) view.findViewById(R.id.original_recommender_name);
                holder.originalRecommenderReputation = (TextView) view.findViewById(R.id.original_recommender_rep);

                holder.thumbsUpCount.setTypeface(AppManager.getInstance().getTypeFaceLight());
                holder.thumbsDownCount.setTypeface(AppManager.getInstance().getTypeFaceLight());
                holder.commentCount.setTypeface(AppManager.getInstance().getTypeFaceLight());
                holder.originalRecommenderReputation.setTypeface(AppManager.getInstance().getTypeFaceLight());
                holder.extraCount.setTypeface(AppManager.getInstance().getTypeFaceLight());
                holder.commentsHolder.setTypeface(AppManager.getInstance().getTypeFaceLight());
                holder.businessName.setTypeface(AppManager.getInstance().getProximaNovaLight());
                holder.businessAddress.setTypeface(AppManager.getInstance().getTypeFaceLight());
                holder.originalRecommenderName.setTypeface(AppManager.getInstance().getTypeFaceLight());

                view.setTag(holder);

            } else {
                holder = (ViewHolder) view.getTag();
            }

            // When no provider is chosen the name and address are left untouched, so a recycled
            // view keeps the previous row's text.
            if (item.getServiceProviderChosen() != null) {
                ServiceProvider sp = item.getServiceProviderChosen();
                holder.businessName.setText(sp.getServiceProviderName());
                // Null parts become empty strings but the separators stay. Example: only the city
                // "Austin" set gives " , Austin, ".
                String address = (sp.getServiceProviderHouseNumber() == null ? "" : sp.getServiceProviderHouseNumber()) + " " +
                        (sp.getServiceProviderStreetName() == null ? "" : sp.getServiceProviderStreetName()) + ", " +
                        (sp.getServiceProviderCity() == null ? "" : sp.getServiceProviderCity()) + ", " +
                        (sp.getServiceProviderState() == null ? "" : sp.getServiceProviderState());
                holder.businessAddress.setText(address);
            }

            // Count and selected state are set on every bind; the selected state drives the
            // highlighted look and must be reset to false for recycled rows.
            holder.thumbsDownCount.setText("" + item.getThumbsDownCount());

            // The flag is a nullable Boolean, so null counts as not voted instead of failing on
            // unboxing.
            if (item.getUserThumbsDown() != null && item.getUserThumbsDown()) {
                holder.thumbsDownCount.setSelected(true);
            } else {
                holder.thumbsDownCount.setSelected(false);
            }

            // This thumbs-up selection can be replaced below by the thanked state when the viewer
            // owns the list and someone else recommended.
            holder.thumbsUpCount.setText("" + item.getThumbsUpCount());

            if (item.getUserThumbsUp() != null && item.getUserThumbsUp()) {
                holder.thumbsUpCount.setSelected(true);
            } else {
                holder.thumbsUpCount.setSelected(false);
            }

            // A null comment count is shown as 0.
            holder.commentCount.setText("" + (item.getUserFriendBroadcastsServiceProviderCommentCount() == null ? 0 : item.getUserFriendBroadcastsServiceProviderCommentCount()));

            // The user who made this recommendation; when null, the avatar, name, reputation and
            // thank handling are skipped.
            final User originalRecommenderFinal = item.getUserFriendBroadcastsUser();

            if (originalRecommenderFinal != null) {

                holder.originalRecommenderAvatar.setUseOriginalSize(false);
                holder.originalRecommenderAvatar.setRoundedCorner(true);
                holder.originalRecommenderAvatar.setSampleSize(UiUtils.getPxValue(50));
                // Assumes a recommender always has a photo object; its small photo URL is loaded,
                // with the default avatar and initials drawn from first and last name used until
                // it arrives.
                holder.originalRecommenderAvatar.setRemoteURI(originalRecommenderFinal.getUserPhoto().getSmallPhoto());
                holder.originalRecommenderAvatar.setDefualImageRes(R.drawable.default_avatar);
                holder.originalRecommenderAvatar.setIDrawableCache(DrawableCache.getInstance());
                holder.originalRecommenderAvatar.setDrawInitials(originalRecommenderFinal.getUserFirstName(), originalRecommenderFinal.getUserLastName());
                holder.originalRecommenderAvatar.loadImage();

                // The badge view is always hidden in this row.
                holder.originalRecommenderBadge.setVisibility(View.GONE);

                // Missing gamification data counts as 0 points here and as rank level 0 in the
                // rank lookup below.
                int reputation = originalRecommenderFinal.getUserGamification() == null ? 0 : originalRecommenderFinal.getUserGamification().getUserGamificationPoints();

                // The points are painted in the app's orange, then a space and the rank name for
                // the level are appended. Example: 120 points give an orange "120" followed by the
                // rank name.
                holder.originalRecommenderReputation.setText(UiUtils.paintText(reputation + "", Consts.FENROLIA_ORANGE_COLOR));
                holder.originalRecommenderReputation.append(" " + AppManager.getInstance().getGamificationLogic().getRanNameByLevel(originalRecommenderFinal.getUserGamification() == null ? 0 : originalRecommenderFinal.getUserGamification().getUserGamificationRankLevel()));

                // The trailing space is deliberate; it is the one character the verified ImageSpan
                // replaces below.
                Spannable text = UiUtils.paintAndBoldText(AppManager.getInstance().getUserName(originalRecommenderFinal) + " ", Color.BLACK);

                if (originalRecommenderFinal.isUserInfluencer()) {
                    Drawable image = _context.getResources().getDrawable(R.drawable.verified_user_indication);
                    // The badge bounds are set in pixels from the drawable's intrinsic size, which
                    // ImageSpan needs before it can draw.
                    image.setBounds(UiUtils.getPxValue(4), UiUtils.getPxValue(4), image.getIntrinsicWidth(), image.getIntrinsicHeight());
                    ImageSpan span = new ImageSpan(image, ImageSpan.ALIGN_BASELINE);
                    // The span covers only the last character, the appended space, so the badge
                    // appears right after the name without hiding any letters.
                    text.setSpan(span, text.length() - 1, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.originalRecommenderName.setText(text);
                } else {
                    holder.originalRecommenderName.setText(text);
                }

                holder.originalRecommenderName.setOnClickListener(null);
                // A fresh listener is attached on every bind so a recycled row opens the
                // recommender of the current item, not of an earlier one.
                holder.originalRecommenderName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UiUtils.openFriendFragment(originalRecommenderFinal, (BaseActivity) _context, _myId);
                    }
                });

                // When _isMe is set and the recommender is someone else, the thumbs-up highlight
                // shows the item's thanked flag instead of the viewer's own vote.
                if (_isMe) {
                    if (originalRecommenderFinal.getUserId().intValue() != _myId.intValue()) {
                        if (item.isThanked()) {
                            holder.thumbsUpCount.setSelected(true);
                        } else {
                            holder.thumbsUpCount.setSelected(false);
                        }
                    }
                }
            }

            // A throwaway provider object that only carries the thumbs-up user list to the avatar
            // builder below.
            final ServiceProvider sp = new ServiceProvider();
            sp.setServiceProviderUserFriends(item.getThumbsUp());

            // Calls the fragment's addToList with no argument, so the tapped row's item is not
            // passed along.
            holder.addToList.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (_liveBroadcastDetailsFragment != null) {
                        _liveBroadcastDetailsFragment.addToList();
                    }
                }
            });

            final ViewHolder finalHolder = holder;

            // This one button has two modes. For an owner viewing someone else's recommendation it
            // sends a thank, at most while the item is not yet thanked, and pulses and selects the
            // button at once. In every other case it sends an "up" vote for the chosen provider
            // id.
            holder.thumbsUpCount.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (_liveBroadcastDetailsFragment != null) {
                        if (_isMe && originalRecommenderFinal != null && originalRecommenderFinal.getUserId().intValue() != _myId.intValue()) {
                            if (!item.isThanked()) {
                                _liveBroadcastDetailsFragment.onThankButtonPressed(originalRecommenderFinal.getUserId(),
                                        item.getServiceProviderChosen(), item.getUserFriendBroadcastsId());
                                UiUtils.pulseView(finalHolder.thumbsUpCount);
                                finalHolder.thumbsUpCount.setSelected(true);
                            }
                        } else {
                            _liveBroadcastDetailsFragment.upvoteBttonPressed(item.getServiceProviderIdChosen(), finalHolder.thumbsUpCount, "up", false);
                        }
                    }
                }
            });

            // Thumbs-down does nothing while _isMe is set; otherwise it sends a "down" vote
            // through the same fragment call as thumbs-up.
            holder.thumbsDownCount.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (_liveBroadcastDetailsFragment != null && !_isMe) {
                        _liveBroadcastDetailsFragment.upvoteBttonPressed(item.getServiceProviderIdChosen(), finalHolder.thumbsDownCount, "down", false);
                    }
                }
            });

            // Fills the avatar container from the thumbs-up users carried by sp.
            UiUtils.buildFriendsAvatarsLayoutForProvider(holder.avatarsHolder, sp, DrawableCache.getInstance());

            if (sp != null) {
                // The overflow count is the total thumbs-up count minus the users actually listed.
                // Example: a count of 7 with 3 users shows "+4". A null list gives 0, which hides
                // the label.
                int extraNumber = item.getThumbsUp() == null ? 0 : item.getThumbsUpCount() - item.getThumbsUp().size();
                if (extraNumber > 0) {
                    holder.extraCount.setVisibility(View.VISIBLE);
                    holder.extraCount.setText("+" + extraNumber);
                } else {
                    holder.extraCount.setVisibility(View.GONE);
                }
            }

            // Tapping the avatar strip hands the whole response to the fragment.
            holder.avatarsHolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (_liveBroadcastDetailsFragment != null) {
                        _liveBroadcastDetailsFragment.openFriendsFragment(item);
                    }
                }
            });

            // Cleared first because the loop only appends, and a recycled view would otherwise
            // keep the previous row's comments.
            holder.commentsHolder.setText("");

            // Replies are drawn into one TextView, one per line. Entries with no user or an empty
            // message are skipped, and the view is hidden when there are no replies at all.
            if (item.getUserFriendBroadcastsUserFriendBroadcastses() != null && !item.getUserFriendBroadcastsUserFriendBroadcastses().isEmpty()) {
                holder.commentsHolder.setVisibility(View.VISIBLE);

                Iterator<BroadcastFriendResponse> iter = item.getUserFriendBroadcastsUserFriendBroadcastses().iterator();
                // Makes sure only the recommender's first message appears without a name prefix;
                // any later message from the same user is shown with the name like everyone
                // else's.
                boolean originalRecommenderMessageWasSet = false;

                while (iter.hasNext()) {

                    BroadcastFriendResponse response = iter.next();

                    final User user = response.getUserFriendBroadcastsUser();
                    String message = response.getUserFriendBroadcastsMessage();

                    if (user != null && message != null && !message.isEmpty()) {

                        if (originalRecommenderFinal != null && user.getUserId().intValue() == originalRecommenderFinal.getUserId().intValue() && originalRecommenderMessageWasSet == false) {
                            holder.commentsHolder.append(message);
                            // A line break goes in only when the iterator has more entries, so the
                            // text does not end on a blank line after the last entry.
                            if (iter.hasNext()) {
                                holder.commentsHolder.append("\n");
                            }
                            originalRecommenderMessageWasSet = true;
                        } else {
                            int color = Color.BLACK;
                            // Commenters whose user id equals _broadcastId get their name in blue
                            // instead of black.
                            if (user.getUserId() == _broadcastId) {
                                color = Color.parseColor("#4986C6");
                            }
                            // The trailing space again leaves room for an optional verified badge
                            // span over the last character.
                            Spannable name = UiUtils.paintAndBoldText(user.getUserFirstName() + " " + user.getUserLastName() + " ", color);

                            final int finalColor = color;
                            // The clickable span covers the whole name, badge space included, and
                            // opens that commenter's profile. updateDrawState keeps the chosen
                            // colour and removes the underline ClickableSpan draws by default.
                            name.setSpan(new ClickableSpan() {
                                @Override
                                public void onClick(View widget) {
                                    if (_context != null) {
                                        // Reads the current user id at tap time instead of using
                                        // _myId from the constructor.
                                        int myId = AppManager.getInstance().getUserDetails().getUserId();
                                        UiUtils.openFriendFragment(user, (BaseActivity) _context, myId);
                                    }
                                }

                                @Override
                                public void updateDrawState(TextPaint ds) {
                                    ds.setColor(finalColor);
                                    ds.setUnderlineText(false);
                                }

                            }, 0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                            if (user.isUserInfluencer()) {
                                Drawable image = _context.getResources().getDrawable(R.drawable.verified_user_indication);
                                image.setBounds(UiUtils.getPxValue(4), UiUtils.getPxValue(4), image.getIntrinsicWidth(), image.getIntrinsicHeight());
                                ImageSpan span = new ImageSpan(image, ImageSpan.ALIGN_BASELINE);
                                name.setSpan(span, name.length() - 1, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }

                            // Each entry is the styled name, two spaces, then the plain message.
                            holder.commentsHolder.append(name);
                            holder.commentsHolder.append("  ");
                            holder.commentsHolder.append(message);

                            if (iter.hasNext()) {
                                holder.commentsHolder.append("\n");
                            }
                        }
                    }
                }

            } else {
                holder.commentsHolder.setVisibility(View.GONE);
            }

            // Opens the comments screen for the chosen provider; unlike the other handlers it does
            // not check the fragment for null.
            holder.commentCount.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    _liveBroadcastDetailsFragment.openCommentsScreen(item.getServiceProviderChosen(), false);
                }
            });

            ((ViewGroup) view).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        } else { //TYPE_SUGGESTION

            // Suggestion rows read their response with the same ad offset as the other types.
            final BroadcastFriendResponse item = _list.get(position - (_ad == null ? 0 : 1));
            SuggestionViewHolder holder;

            if (view == null) {
                view = _li.inflate(R.layout.ask_suggestions_list_item, null);

                holder = new SuggestionViewHolder();

                holder.businessName1 = (TextView) view.findViewById(R.id.name1);
                holder.businessName2 = (TextView) view.findViewById(R.id.name2);
                holder.businessName3 = (TextView) view.findViewById(R.id.name3);
                holder.businessAddress1 = (TextView) view.findViewById(R.id.address1);
                holder.businessAddress2 = (TextView) view.findViewById(R.id.address2);
                holder.businessAddress3 = (TextView) view.findViewById(R.id.address3);
                holder.title = (TextView) view.findViewById(R.id.title_text);
                holder.businessImage1 = (AsyncImageView) view.findViewById(R.id.image1);
                holder.businessImage2 = (AsyncImageView) view.findViewById(R.id.image2);
                holder.businessImage3 = (AsyncImageView) view.findViewById(R.id.image3);
                holder.businessWrapper1 = (LinearLayout) view.findViewById(R.id.text_wrapper1);
                holder.businessWrapper2 = (LinearLayout) view.findViewById(R.id.text_wrapper2);
                holder.businessWrapper3 = (LinearLayout) view.findViewById(R.id.text_wrapper3);
                holder.rulezButton = (Button) view.findViewById(R.id.rulez_button);

                holder.rulezButton.setTypeface(AppManager.getInstance().getTypeFaceLight());
                holder.title.setTypeface(AppManager.getInstance().getTypeFaceLight());
                holder.businessName1.setTypeface(AppManager.getInstance().getTypeFaceLight());
                holder.businessName2.setTypeface(AppManager.getInstance().getTypeFaceLight());
                holder.businessName3.setTypeface(AppManager.getInstance().getTypeFaceLight());
                holder.businessAddress1.setTypeface(AppManager.getInstance().getTypeFaceLight());
                holder.businessAddress2.setTypeface(AppManager.getInstance().getTypeFaceLight());
                holder.businessAddress3.setTypeface(AppManager.getInstance().getTypeFaceLight());

                view.setTag(holder);

            } else {
                holder = (SuggestionViewHolder) view.getTag();
            }

            // setText resets the button before the two appends, so rebinding a recycled row does
            // not repeat the label; the second part is bold and orange.
            holder.rulezButton.setText(R.string.live_hint_popup_notnow_text_1);
            holder.rulezButton.append(" ");
            holder.rulezButton.append(UiUtils.paintAndBoldText(_context.getString(R.string.live_hint_popup_notnow_text_2), Consts.FENROLIA_ORANGE_COLOR));
            holder.rulezButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The instanceof test guards the cast, since only a BaseActivity can swap in
                    // the web view fragment that receives the URL and title arguments.
                    if (_context != null && _context instanceof BaseActivity) {

                        Bundle args = new Bundle();
                        args.putString("EXTRA_URL", "https://app.example/rules.html");
                        args.putString("EXTRA_URL_TITLE", _context.getString(R.string.rulez_title));
                        ((BaseActivity) _context).replaceFragmentContent(ExternalUrlWebViewFragment.class, args);
                    }
                }
            });

            // Up to three providers are shown in fixed slots; any beyond the third are ignored.
            ArrayList<ServiceProvider> providers = item.getSuggestedProviders();

            if (providers != null && !providers.isEmpty()) {
                // Slot one is filled whenever the list is non-empty and is never hidden here.
                final ServiceProvider provider1 = providers.get(0);

                holder.businessName1.setText(provider1.getServiceProviderName());
                // The secondary line combines address and distance text built by UiUtils for the
                // provider.
                String distance = UiUtils.getAddressAndDistanceFromSP(provider1, null);
                holder.businessAddress1.setText(distance);

                holder.businessImage1.setUseOriginalSize(false);
                holder.businessImage1.setRoundedCorner(true);
                holder.businessImage1.setDefualImageRes(R.drawable.orange_circle);
                holder.businessImage1.setSampleSize(UiUtils.getPxValue(50));
                // Each slot loads the provider's "Small" picture through the shared drawable
                // cache, with an orange circle as the placeholder.
                holder.businessImage1.setRemoteURI(String.format(Consts.BUSINESS_PICTURE_PREFIX, provider1.getServiceProviderId(), "Small"));
                holder.businessImage1.setIDrawableCache(DrawableCache.getInstance());
                holder.businessImage1.loadImage();

                // Each slot's listener captures its own final provider so a tap opens the provider
                // shown in that slot.
                holder.businessWrapper1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (_liveBroadcastDetailsFragment != null) {
                            _liveBroadcastDetailsFragment.openProvider(provider1);
                        }
                    }
                });

                // Slots two and three are shown or hidden on every bind, so a recycled row with
                // more providers does not leave stale entries visible.
                if (providers.size() > 1) {
                    holder.businessImage2.setVisibility(View.VISIBLE);
                    holder.businessWrapper2.setVisibility(View.VISIBLE);

                    final ServiceProvider provider2 = providers.get(1);

                    holder.businessName2.setText(provider2.getServiceProviderName());
                    String distance2 = UiUtils.getAddressAndDistanceFromSP(provider2, null);
                    holder.businessAddress2.setText(distance2);

                    holder.businessImage2.setUseOriginalSize(false);
                    holder.businessImage2.setRoundedCorner(true);
                    holder.businessImage2.setDefualImageRes(R.drawable.orange_circle);
                    holder.businessImage2.setSampleSize(UiUtils.getPxValue(50));
                    holder.businessImage2.setRemoteURI(String.format(Consts.BUSINESS_PICTURE_PREFIX, provider2.getServiceProviderId(), "Small"));
                    holder.businessImage2.setIDrawableCache(DrawableCache.getInstance());
                    holder.businessImage2.loadImage();

                    holder.businessWrapper2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (_liveBroadcastDetailsFragment != null) {
                                _liveBroadcastDetailsFragment.openProvider(provider2);
                            }
                        }
                    });

                } else {
                    // Both the text wrapper and the image are hidden so the slot takes no space.
                    holder.businessWrapper2.setVisibility(View.GONE);
                    holder.businessImage2.setVisibility(View.GONE);
                }

                // Third slot, same pattern as the second; it needs at least three providers.
                if (providers.size() > 2) {
                    holder.businessWrapper3.setVisibility(View.VISIBLE);
                    holder.businessImage3.setVisibility(View.VISIBLE);

                    final ServiceProvider provider3 = providers.get(2);

                    holder.businessName3.setText(provider3.getServiceProviderName());
                    String distance3 = UiUtils.getAddressAndDistanceFromSP(provider3, null);
                    holder.businessAddress3.setText(distance3);

                    holder.businessImage3.setUseOriginalSize(false);
                    holder.businessImage3.setRoundedCorner(true);
                    holder.businessImage3.setDefualImageRes(R.drawable.orange_circle);
                    holder.businessImage3.setSampleSize(UiUtils.getPxValue(50));
                    holder.businessImage3.setRemoteURI(String.format(Consts.BUSINESS_PICTURE_PREFIX, provider3.getServiceProviderId(), "Small"));
                    holder.businessImage3.setIDrawableCache(DrawableCache.getInstance());
                    holder.businessImage3.loadImage();

                    holder.businessWrapper3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (_liveBroadcastDetailsFragment != null) {
                                _liveBroadcastDetailsFragment.openProvider(provider3);
                            }
                        }
                    });

                } else {
                    holder.businessWrapper3.setVisibility(View.GONE);
                    holder.businessImage3.setVisibility(View.GONE);
                }
            }
        }
        // Recommendation and suggestion rows return here; the sponsored branch has already
        // returned its view.
        return view;
    }

    private void setThank(TextView textView) {
        textView.setText("Thank");
        textView.setTextColor(Consts.FENROLIA_ORANGE_COLOR);
        textView.setBackgroundColor(Color.TRANSPARENT);
    }

    private void setThanked(TextView textView) {
        textView.setText("Thanked");
        textView.setTextColor(Color.WHITE);
        textView.setBackgroundResource(R.drawable.thank_bg);
    }

    private void animateThankButton(final View view) {

        view.setAlpha(1f);
        view.setScaleX(1f);
        view.setScaleY(1f);

        ObjectAnimator anim = ObjectAnimator.ofFloat(view, View.ALPHA, 1f, 0.5f);
        anim.setDuration(220);
        anim.setRepeatCount(1);
        anim.setRepeatMode(ObjectAnimator.REVERSE);

        ObjectAnimator animScale = ObjectAnimator.ofPropertyValuesHolder(view, PropertyValuesHolder.ofFloat(View.SCALE_X, 1.2f), PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.2f));
        animScale.setRepeatCount(1);
        animScale.setRepeatMode(ObjectAnimator.REVERSE);
        animScale.setDuration(220);
        animScale.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationRepeat(Animator animation) {
                setThanked((TextView) view);
            }
        });

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(anim, animScale);
        animatorSet.start();
    }


    private boolean isThanked(final ServiceProvider provider, User user) {
        if (_thankedMap != null && provider != null && user != null) {

            ArrayList<Integer> list = _thankedMap.get(provider.getServiceProviderId());

            if (list != null) {
                for (Integer integer : list) {
                    if (integer.equals(user.getUserId())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private void thank(final ServiceProvider provider, User user) {
        if (_thankedMap != null && provider != null && user != null) {

            ArrayList<Integer> list = _thankedMap.get(provider.getServiceProviderId());

            if (list == null) {
                _thankedMap.put(provider.getServiceProviderId(), new ArrayList<Integer>());
            }

            _thankedMap.get(provider.getServiceProviderId()).add(user.getUserId());

        }
    }

    /**
     * Setting or clearing the ad changes getCount and shifts every response position by one.
     */
    public void setAd(Advertisement ad) {
        _ad = ad;
    }

    /**
     * Switches the thumbs-up button into thank mode for other people's recommendations and turns
     * off the thumbs-down action.
     */
    public void setIsMe(boolean b) {
        _isMe = b;
    }

    /**
     * The map is stored as given, not copied, so later changes made by the caller show up here.
     */
    public void setThankedMap(HashMap<Integer, ArrayList<Integer>> thankedMap) {
        _thankedMap = thankedMap;
    }

    /**
     * Child views of a recommendation row, looked up once at inflation and stored in the row's
     * tag.
     */
    static class ViewHolder {
        TextView businessName;
        TextView thumbsUpCount;
        TextView thumbsDownCount;
        TextView businessAddress;
        RelativeLayout avatarsHolder;
        TextView commentsHolder;
        ImageView addToList;
        TextView commentCount;
        TextView extraCount;
        AsyncImageView originalRecommenderAvatar;
        AsyncImageView originalRecommenderBadge;
        TextView originalRecommenderName;
        TextView originalRecommenderReputation;
    }

    /**
     * Child views of a suggestion row: three numbered provider slots plus a title and the rules
     * button.
     */
    static class SuggestionViewHolder {
        TextView businessName1;
        TextView businessName2;
        TextView businessName3;
        TextView businessAddress1;
        TextView businessAddress2;
        TextView businessAddress3;
        TextView title;
        AsyncImageView businessImage1;
        AsyncImageView businessImage2;
        AsyncImageView businessImage3;
        LinearLayout businessWrapper1;
        LinearLayout businessWrapper2;
        LinearLayout businessWrapper3;
        Button rulezButton;
    }

    /**
     * Child views of the sponsored row; sponsoredText only gets a typeface and keeps whatever text
     * the layout gives it.
     */
    static class SponsoredReplyViewHolder {
        TextView businessName;
        TextView agoText;
        TextView adTitle;
        TextView adMessage;
        TextView sponsoredText;
        AsyncImageView businessImage;
        ProgressBar progressBar;
        AsyncImageView businessProfileImage;
    }
}
