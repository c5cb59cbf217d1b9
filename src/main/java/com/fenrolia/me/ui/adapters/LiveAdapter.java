/*
 * Binds a mixed feed of search results (broadcasts, date headers, service providers, shoutouts and
 * polls) to list rows. getItemViewType picks a row kind from the result's type string and, for
 * broadcasts and shoutouts, from fields of the wrapped object; getView then inflates or reuses the
 * matching holder and fills it. Foursquare provider rows fetch their picture through two chained
 * network callbacks, loadProviderImage then getFoursquareImage, and the resulting URLs are cached
 * per provider id. The owner passes extra state in through setBroadcasts and setPolls, which
 * getView reads: recommendation responses for broadcast rows, and live poll copies plus a one-shot
 * result animation for poll rows.
 */
package com.fenrolia.me.ui.adapters;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrolia.me.FenroliaApplication;
import com.fenrolia.me.R;
import com.fenrolia.me.activities.BaseActivity;
import com.fenrolia.me.communication.UiCallback;
import com.fenrolia.me.communication.network.items.BroadcastFriendResponse;
import com.fenrolia.me.communication.network.items.ExternalReference;
import com.fenrolia.me.communication.network.items.ExternalReferencesServerResponse;
import com.fenrolia.me.communication.network.items.FoursquareBusinessDetailsObject;
import com.fenrolia.me.communication.network.items.SearchResult;
import com.fenrolia.me.communication.network.items.server.Broadcast;
import com.fenrolia.me.communication.network.items.server.ServiceProvider;
import com.fenrolia.me.communication.network.items.server.Shoutout;
import com.fenrolia.me.communication.network.items.server.User;
import com.fenrolia.me.communication.network.items.server.polls.Poll;
import com.fenrolia.me.communication.network.items.server.polls.PollAnswer;
import com.fenrolia.me.fragments.LiveFragment;
import com.fenrolia.me.logic.AppManager;
import com.fenrolia.me.logic.Consts;
import com.fenrolia.me.logic.items.Triplet;
import com.fenrolia.me.ui.DateUtils;
import com.fenrolia.me.ui.DrawableCache;
import com.fenrolia.me.ui.UiUtils;
import com.fenrolia.me.views.AsyncImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

/**
 * The same list object is handed to ArrayAdapter and kept as _list. getItemViewType and getView
 * index _list directly, so the two views of the data stay in step only while both refer to that
 * one list.
 */
public class LiveAdapter extends ArrayAdapter<SearchResult<?>> {

    //All the possible rows.
    private static final int TYPE_FRIEND = 0;
    private static final int TYPE_PUBLIC = 1;
    private static final int TYPE_PARTICIPANT = 2;
    private static final int TYPE_DATE_HEADER = 3;
    private static final int TYPE_AD = 4;
    private static final int TYPE_PROVIDER = 5;
    private static final int TYPE_PROVIDER_FS_PHOTO = 6;
    private static final int TYPE_PROVIDER_PHOTO = 7;
    private static final int TYPE_SHOUTOUT = 8;
    private static final int TYPE_SHOUTOUT_NO_PHOTO = 9;
    /**
     * ListView requires every value returned by getItemViewType to be below getViewTypeCount. That
     * count is derived from these constants as the largest value plus one, here 10 + 1 = 11.
     */
    private static final int TYPE_POLL = 10;

    /**
     * Receives the answer when a poll slot is tapped. The click handler checks it for null before
     * calling it.
     */
    private final LiveFragment _fragment;

    private ArrayList<SearchResult<?>> _list;
    private LayoutInflater _li;
    private Context _context;
    private int _extraItemsCount = 0;
    /**
     * Maps a provider id to the Foursquare photo URL built in getFoursquareImage. A later bind of
     * the same provider reads the URL from here and skips both network requests.
     */
    private HashMap<Integer, String> _providersFoursquareImages;
    /**
     * Stays null until the first setBroadcasts call and is keyed by broadcast id. getView reads it
     * for the recommendation responses of broadcast rows and tests it for null before use.
     */
    private HashMap<Integer, Broadcast> _broadcastsMap;
    /**
     * Keyed by poll id. An entry here replaces the poll object held in the list when a poll row is
     * bound.
     */
    private HashMap<String, Poll> _pollsMap;
    /**
     * Set to 0 when no user is known at construction and never refreshed afterwards. It blocks
     * liking one's own shoutouts and is passed on when a user name is tapped.
     */
    private Integer _myId;
    /**
     * One-shot switch. While it is true, poll progress values are queued as animators instead of
     * being set directly. getView clears it once the queued animators start.
     */
    private boolean _shouldAnimate = false;
    /**
     * Collects progress animators while _shouldAnimate is set. setPolls and setShouldAnimate empty
     * it, so an animation only holds rows bound after the latest arming.
     */
    private ArrayList<Animator> _pollAnimator = new ArrayList<>();
    private AnimatorSet _set = null;

    /**
     * Reads the signed-in user once, so _myId keeps the id that was current when the adapter was
     * built.
     */
    public LiveAdapter(Context context, ArrayList<SearchResult<?>> objects, LiveFragment fragment) {
        super(context, R.layout.public_live_list_item, objects);
        _list = objects;
        _li = LayoutInflater.from(context);
        _context = context;

        User myUser = AppManager.getInstance().getUserDetails();
        this._myId = (myUser != null ? myUser.getUserId() : 0);

        _providersFoursquareImages = new HashMap<Integer, String>();

        _fragment = fragment;
    }

    /**
     * Merges into the map rather than replacing it. An item whose broadcast id is already present
     * overwrites the older entry, null items are skipped, and entries from earlier calls remain.
     */
    public void setBroadcasts(ArrayList<Broadcast> results) {
        if (_broadcastsMap == null) {
            _broadcastsMap = new HashMap<Integer, Broadcast>();
        }

        for (Broadcast item : results) {
            if (item != null) {
                _broadcastsMap.put(item.getBroadcastId(), item);
            }
        }
    }

    /**
     * Takes the given map by reference and re-arms the poll animation, dropping any animators
     * queued earlier. A null argument becomes an empty map, so lookups in getView simply miss.
     */
    public void setPolls(HashMap<String, Poll> polls) {
        _shouldAnimate = true;
        _pollAnimator.clear();
        _pollsMap = polls;

        if (_pollsMap == null) {
            _pollsMap = new HashMap<String, Poll>();
        }
    }

    /**
     * Returns the live map itself, or null before setBroadcasts has run.
     */
    public HashMap<Integer, Broadcast> getBroadcastMap() {
        return _broadcastsMap;
    }

    public int getExtraItemsCount() {
        return _extraItemsCount;
    }

    /**
     * View references for broadcast rows, created when a row is inflated and stored as the row's
     * tag so a recycled row skips the findViewById calls. The three response layouts are the slots
     * filled by getResponseViewByIndex and setupResponseView.
     */
    static class PublicViewHolder {
        AsyncImageView image;

        TextView repliesText;
        TextView date;
        TextView commentText;
        TextView titleText;
        TextView userName;

        LinearLayout responsesLayout;
        View responsesSep;
        RelativeLayout responsLayout1;
        RelativeLayout responsLayout2;
        RelativeLayout responsLayout3;
    }

    /**
     * Holds the single text view of a date header row.
     */
    static class DateViewHolder {
        TextView text;
    }

    /**
     * Shared by plain provider rows and shoutout rows without a photo. userImage is only looked up
     * for the shoutout variant. The two uses have different view types, so ListView never recycles
     * one kind into the other.
     */
    static class ProviderViewHolder {
        AsyncImageView userImage;

        TextView title;
        TextView subtitle;
        TextView businessName;
        TextView businessComment;
        TextView businessFavs;
    }

    /**
     * Used by provider rows with a picture and by shoutout rows with a photo. viewsText and
     * userImage are only looked up for shoutouts.
     */
    static class ProviderPhotoViewHolder {
        AsyncImageView userImage;

        TextView title;
        TextView subtitle;
        TextView viewsText;
        TextView businessName;
        TextView businessComment;
        TextView businessFavs;

        AsyncImageView businessImage;
        ProgressBar progressBar;

        /**
         * Id of the provider this row was last bound to. The Foursquare callback compares it
         * before loading, so a recycled row is not painted with an earlier provider's picture.
         */
        Integer providerId;
    }

    /**
     * The six answer slots form three rows of two. In answer_R_C, R is the row and C the column,
     * and getPollAnswerByIndex maps answer indexes 0..5 onto them in reading order.
     */
    static class PollViewHolder {
        TextView title;
        TextView timestamp;

        TextView pollTitle;
        TextView pollComment;
        ImageView image;

        TextView answer_1_1, answer_1_2;
        TextView answer_2_1, answer_2_2;
        TextView answer_3_1, answer_3_2;

        RelativeLayout answer_wrapper_1_1, answer_wrapper_1_2;
        RelativeLayout answer_wrapper_2_1, answer_wrapper_2_2;
        RelativeLayout answer_wrapper_3_1, answer_wrapper_3_2;

        ProgressBar answer_progress_1_1, answer_progress_1_2;
        ProgressBar answer_progress_2_1, answer_progress_2_2;
        ProgressBar answer_progress_3_1, answer_progress_3_2;

        TextView respondedText;
    }

    /**
     * A "Broadcast" result is classified by its own fields, and the following check comes first.
     * For example, a "Public" broadcast from a followed user becomes TYPE_FRIEND. A broadcast with
     * a null payload or an unmatched broadcast type falls through to the final TYPE_PARTICIPANT,
     * as does any unknown result type.
     */
    @Override
    public int getItemViewType(int position) {
        String type = _list.get(position).searchResultType;

        if ("Broadcast".equals(type) && _list.get(position).searchResultResult != null) {
            Broadcast broadcast = (Broadcast) _list.get(position).searchResultResult;

            if ("Friends".equals(broadcast.getBroadcastType()) || broadcast.getBroadcastUserFollowing() != null) {
                //If this broadcast type is for my friends.
                return TYPE_FRIEND;
            } else if ("Participants".equals(broadcast.getBroadcastType())) {
                //If this broadcast type is for my check in.
                return TYPE_PARTICIPANT;
            } else if ("Public".equals(broadcast.getBroadcastType())) {
                return TYPE_PUBLIC;
            }

        } else if ("ServiceProvider".equals(type)) {
            return TYPE_PROVIDER;
        } else if ("ServiceProviderCachedPicture".equals(type)) {
            return TYPE_PROVIDER_PHOTO;
        } else if ("ServiceProviderFoursquareReference".equals(type)) {
            return TYPE_PROVIDER_FS_PHOTO;
        } else if ("Ad".equals(type)) {
            return TYPE_AD;
        } else if ("TYPE_DATE_HEADER".equals(type)) {
            return TYPE_DATE_HEADER;
        } else if ("Poll".equals(type)) {
            return TYPE_POLL;
        } else if ("Shoutout".equals(type)) {
            // A null shoutout fails the first condition and gets TYPE_SHOUTOUT. A photo id of null
            // or 0 selects the no-photo layout.
            Shoutout shout = (Shoutout) _list.get(position).searchResultResult;

            if (shout != null && (shout.getPhotoId() == null || shout.getPhotoId().intValue() == 0)) {
                return TYPE_SHOUTOUT_NO_PHOTO;
            } else {
                return TYPE_SHOUTOUT;
            }

        }

        return TYPE_PARTICIPANT;
    }

    /**
     * Each branch inflates its own layout only when no row is offered for reuse; otherwise it
     * casts the row's tag to its holder type. That cast relies on ListView handing back only rows
     * of the same view type, which is why getViewTypeCount must cover every type. Every branch
     * rewrites each field it shows, because a reused row still carries the previous item's values.
     */
    @SuppressLint("DefaultLocale")
    @Override
    public View getView(final int position, final View convertView, ViewGroup parent) {
        View rowView = convertView;
        int type = getItemViewType(position);
        SearchResult<?> result = _list.get(position);

        //Its a broadcast.
        if (type == TYPE_PUBLIC || type == TYPE_FRIEND || type == TYPE_PARTICIPANT) {
            final PublicViewHolder holder;

            if (rowView == null) {
                rowView = _li.inflate(R.layout.public_live_list_item, null);
                holder = new PublicViewHolder();

                holder.date = (TextView) rowView.findViewById(R.id.date_text);
                holder.image = (AsyncImageView) rowView.findViewById(R.id.image);
                holder.commentText = (TextView) rowView.findViewById(R.id.comment_text);
                holder.titleText = (TextView) rowView.findViewById(R.id.title_text);
                holder.userName = (TextView) rowView.findViewById(R.id.name);
                holder.repliesText = (TextView) rowView.findViewById(R.id.replies_image);
                holder.responsesLayout = (LinearLayout) rowView.findViewById(R.id.responses_wrapper);
                holder.responsesSep = rowView.findViewById(R.id.sep);
                holder.responsLayout1 = (RelativeLayout) rowView.findViewById(R.id.response_1);
                holder.responsLayout2 = (RelativeLayout) rowView.findViewById(R.id.response_2);
                holder.responsLayout3 = (RelativeLayout) rowView.findViewById(R.id.response_3);

                holder.repliesText.setTypeface(AppManager.getInstance().getTypeFaceLight());
                holder.titleText.setTypeface(AppManager.getInstance().getTypeFaceLight());
                holder.commentText.setTypeface(AppManager.getInstance().getTypeFaceLight());
                holder.date.setTypeface(AppManager.getInstance().getTypeFaceLight());
                holder.userName.setTypeface(AppManager.getInstance().getTypeFaceBold());

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    rowView.setTransitionName("avatar" + position);
                }

                rowView.setTag(holder);
            } else {
                holder = (PublicViewHolder) rowView.getTag();
            }

            //initialize all action needed variables.
            Broadcast br = (Broadcast) result.searchResultResult;
            User user = br.getBroadcastUser();
            Long createdDate = br.getBroadcastCreatedAt();

            //A public image.
            if ("AnonymousWeb".equals(user.getUserType())) {
                holder.image.setImageResource(UiUtils.getRandomUserAvatar());
                holder.image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                holder.userName.setOnClickListener(null);
                holder.userName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                holder.userName.setText("Help this person find");
            } else {
                //Setup user name
                setUser(holder.userName, user);

                //A user image.
                holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // The avatar is sampled at 50 dp converted to pixels and drawn with rounded
                // corners. When the photo is missing, the user's initials are drawn over the
                // default avatar.
                holder.image.setUseOriginalSize(false);
                holder.image.setRoundedCorner(true);
                holder.image.setSampleSize(UiUtils.getPxValue(50));
                holder.image.setRemoteURI(user != null ? user.getUserPhoto().getSmallPhoto() : "");
                holder.image.setDefualImageRes(R.drawable.default_avatar);
                holder.image.setIDrawableCache(DrawableCache.getInstance());
                holder.image.setDrawInitials(user.getUserFirstName(), user.getUserLastName());
                holder.image.loadImage();
            }

            //Setup user comment
            if (br.getBroadcastNote() != null && !br.getBroadcastNote().isEmpty()) {
                holder.commentText.setVisibility(View.VISIBLE);
                holder.commentText.setText(br.getBroadcastNote());
            } else {
                holder.commentText.setVisibility(View.GONE);
            }

            //Setup category title
            String categoryName = UiUtils.getCategoryNameFromBroadcast(br);
            Spannable categoryText = UiUtils.paintText(categoryName, Consts.FENROLIA_ORANGE_COLOR);

            holder.titleText.setText(categoryText);

            String shortLoc = UiUtils.getShortLocationFromBroadcast(br);

            if (br.getBroadcastLocation().getDisplayName() != null && !br.getBroadcastLocation().getDisplayName().isEmpty()) {
                holder.titleText.append(" in ");
                holder.titleText.append(br.getBroadcastLocation().getDisplayName());
            } else if (shortLoc != null && !shortLoc.isEmpty()) {
                holder.titleText.append(" in ");
                holder.titleText.append(shortLoc);
            }

            // A null or 0 timestamp hides the date. getStyledTimeFull returning "now" gives "Asked
            // now"; any other string X gives "Asked X ago".
            if (createdDate != null && createdDate != 0) {
                String styledTime = DateUtils.getStyledTimeFull(createdDate, false, false);
                holder.date.setVisibility(View.VISIBLE);

                if (styledTime.equals("now")) {
                    holder.date.setText("Asked " + styledTime);
                } else {
                    holder.date.setText("Asked " + styledTime + " ago");
                }
            } else {
                holder.date.setVisibility(View.GONE);
            }

            //User friend broadcast (Recommendations).
            if (_broadcastsMap != null && _broadcastsMap.get(br.getBroadcastId()) != null && _broadcastsMap.get(br.getBroadcastId()).getUserFriendBroadcastses() != null && !_broadcastsMap.get(br.getBroadcastId()).getUserFriendBroadcastses().isEmpty()) {
                holder.responsLayout1.setVisibility(View.GONE);
                holder.responsLayout2.setVisibility(View.GONE);
                holder.responsLayout3.setVisibility(View.GONE);
                holder.responsesLayout.setVisibility(View.VISIBLE);
                holder.responsesSep.setVisibility(View.GONE);

                Broadcast friendBroadcast = _broadcastsMap.get(br.getBroadcastId());

                //Update replies count
                holder.repliesText.setVisibility(View.VISIBLE);
                // The number comes from the broadcast's recommendation count, not from the number
                // of slots shown, so it can exceed 3.
                holder.repliesText.setText("" + friendBroadcast.getRecommendationsCount());

                //Num of responses...
                for (int i = 0; i < Math.min(3, friendBroadcast.getUserFriendBroadcastses().size()); i++) {
                    final BroadcastFriendResponse friendResponse = friendBroadcast.getUserFriendBroadcastses().get(i);
                    RelativeLayout responseLayout = getResponseViewByIndex(i, holder);
                    setupResponseView(responseLayout, friendResponse, i);
                }

                // Removes the row's layout transition half a second later, so the visibility
                // changes made while binding happen before it is dropped.
                disableLayoutTransition(rowView);
            } else {
                // Without recommendation data the count, separator and whole response block are
                // hidden, undoing any earlier bind of this reused row.
                holder.repliesText.setVisibility(View.GONE);
                holder.responsesSep.setVisibility(View.GONE);
                holder.responsesLayout.setVisibility(View.GONE);
            }

            //Date header.
        } else if (type == TYPE_DATE_HEADER) {
            final DateViewHolder holder;

            if (rowView == null) {
                rowView = _li.inflate(R.layout.live_date_list_item, null);
                holder = new DateViewHolder();

                holder.text = (TextView) rowView.findViewById(R.id.live_date);
                holder.text.setTypeface(AppManager.getInstance().getTypeFaceLight());

                rowView.setTag(holder);
            } else {
                holder = (DateViewHolder) rowView.getTag();
            }

            // Header rows carry their label in searchResultTerm; the payload is not read.
            holder.text.setText(result.searchResultTerm);

            //All providers.
        } else if (type == TYPE_PROVIDER || type == TYPE_PROVIDER_PHOTO || type == TYPE_PROVIDER_FS_PHOTO) {
            // All three provider kinds carry a ServiceProvider payload. The variable is final
            // because the click listeners created below capture it.
            final ServiceProvider provider = (ServiceProvider) result.searchResultResult;

            //Setup holder.
            if (type == TYPE_PROVIDER) {
                final ProviderViewHolder holder;

                if (rowView == null) {
                    rowView = _li.inflate(R.layout.provider_no_photo_live_list_item, null);
                    holder = new ProviderViewHolder();

                    holder.title = (TextView) rowView.findViewById(R.id.title);
                    holder.subtitle = (TextView) rowView.findViewById(R.id.subtitle);
                    holder.businessName = (TextView) rowView.findViewById(R.id.business_name);
                    holder.businessComment = (TextView) rowView.findViewById(R.id.business_comment);
                    holder.businessFavs = (TextView) rowView.findViewById(R.id.favs_text);

                    holder.title.setTypeface(AppManager.getInstance().getTypeFaceBold());
                    holder.businessFavs.setTypeface(AppManager.getInstance().getTypeFaceLight());
                    holder.subtitle.setTypeface(AppManager.getInstance().getTypeFaceLight());
                    holder.businessName.setTypeface(AppManager.getInstance().getTypeFaceLight());
                    holder.businessComment.setTypeface(AppManager.getInstance().getTypeFaceLight());

                    rowView.setTag(holder);
                } else {
                    holder = (ProviderViewHolder) rowView.getTag();
                }

                //Business name comment text and faves
                holder.businessName.setText(provider.getServiceProviderName());
                holder.businessComment.setText(UiUtils.getRandomFeedSentence(provider.getServiceProviderName()));
                // The anonymous count is turned into text and "0" is blanked: a count of 5 shows
                // "5", a count of 0 shows nothing.
                String faves = "" + provider.getServiceProviderAnonymousCount();
                faves = (faves.equals("0") ? "" : faves);
                holder.businessFavs.setText(faves);
                // Tapping the count sends a one-id list to addServiceProvideByIdRequest with no
                // callback. The toast appears at once, without waiting for the request to finish.
                holder.businessFavs.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ArrayList<String> ids = new ArrayList<String>();
                        ids.add("" + provider.getServiceProviderId());

                        AppManager.getInstance().getBusinessLogic().addServiceProvideByIdRequest(null, ids);
                        Toast.makeText(_context, R.string.provider_added, Toast.LENGTH_SHORT).show();
                    }
                });

            } else if (type == TYPE_PROVIDER_PHOTO || type == TYPE_PROVIDER_FS_PHOTO) {
                final ProviderPhotoViewHolder holder;

                if (rowView == null) {
                    rowView = _li.inflate(R.layout.provider_live_list_item, null);
                    holder = new ProviderPhotoViewHolder();

                    holder.title = (TextView) rowView.findViewById(R.id.title);
                    holder.subtitle = (TextView) rowView.findViewById(R.id.subtitle);
                    holder.businessName = (TextView) rowView.findViewById(R.id.business_name);
                    holder.businessComment = (TextView) rowView.findViewById(R.id.business_comment);
                    holder.businessFavs = (TextView) rowView.findViewById(R.id.favs_text);

                    holder.businessImage = (AsyncImageView) rowView.findViewById(R.id.business_image);
                    holder.progressBar = (ProgressBar) rowView.findViewById(R.id.progressbar);

                    holder.title.setTypeface(AppManager.getInstance().getTypeFaceBold());
                    holder.businessFavs.setTypeface(AppManager.getInstance().getTypeFaceLight());
                    holder.subtitle.setTypeface(AppManager.getInstance().getTypeFaceLight());
                    holder.businessName.setTypeface(AppManager.getInstance().getTypeFaceLight());
                    holder.businessComment.setTypeface(AppManager.getInstance().getTypeFaceLight());

                    rowView.setTag(holder);
                } else {
                    holder = (ProviderPhotoViewHolder) rowView.getTag();
                }

                // Clearing the old drawable and recording providerId before any async work keeps a
                // reused row from showing the previous provider's picture. It also lets the
                // Foursquare callback check that the row still belongs to this provider.
                holder.businessImage.setImageDrawable(null);
                holder.providerId = provider.getServiceProviderId();
                holder.businessName.setText(provider.getServiceProviderName());
                holder.businessComment.setText(UiUtils.getRandomFeedSentence(provider.getServiceProviderName()));

                holder.businessImage.setUseOriginalSize(false);
                holder.businessImage.setRoundedCorner(false);
                // Pictures are sampled at half the screen width, converted from dp to pixels. The
                // progress bar handed over here is the one the image view drives while loading.
                holder.businessImage.setSampleSize(UiUtils.getPxValue(FenroliaApplication._screenWidth / 2));
                holder.businessImage.setProgressBar(holder.progressBar);
                holder.businessImage.setIDrawableCache(DrawableCache.getInstance());


                String faves = "" + provider.getServiceProviderAnonymousCount();
                faves = (faves.equals("0") ? "" : faves);
                holder.businessFavs.setText(faves);

                // A cached Foursquare URL loads directly. Otherwise the progress bar is shown and
                // the two-step lookup starts; it either loads a URL or hides the bar itself.
                if (type == TYPE_PROVIDER_FS_PHOTO) {
                    String businessUri = null;

                    if (_providersFoursquareImages != null) {
                        businessUri = _providersFoursquareImages.get(provider.getServiceProviderId());
                    }

                    if (businessUri != null) {
                        //Uses cached Foursquare image
                        holder.businessImage.setRemoteURI(businessUri);
                        holder.businessImage.loadImage();
                    } else {
                        //Get new foursquare image
                        holder.progressBar.setVisibility(View.VISIBLE);
                        loadProviderImage(provider.getServiceProviderId(), holder);
                    }

                } else {
                    //Business picture from the server.
                    holder.businessImage.setRemoteURI(String.format(Consts.BUSINESS_PICTURE_PREFIX, provider.getServiceProviderId(), "Original"));
                    holder.businessImage.loadImage();
                }

                holder.businessFavs.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ArrayList<String> ids = new ArrayList<String>();
                        ids.add("" + provider.getServiceProviderId());

                        AppManager.getInstance().getBusinessLogic().addServiceProvideByIdRequest(null, ids);
                        Toast.makeText(_context, R.string.provider_added, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            //Shoutout.
        } else if (type == TYPE_SHOUTOUT) {
            // Shoutouts with a photo reuse ProviderPhotoViewHolder with their own layout, which
            // adds a views counter and the poster's avatar.
            final Shoutout shoutout = (Shoutout) result.searchResultResult;
            final ServiceProvider serviceProvider = shoutout.getServiceProvider();
            final ProviderPhotoViewHolder holder;

            //Setup holder.
            if (rowView == null) {
                rowView = _li.inflate(R.layout.shoutout_live_list_item, null);
                holder = new ProviderPhotoViewHolder();

                holder.title = (TextView) rowView.findViewById(R.id.title);
                holder.subtitle = (TextView) rowView.findViewById(R.id.subtitle);
                holder.viewsText = (TextView) rowView.findViewById(R.id.views_text);
                holder.businessName = (TextView) rowView.findViewById(R.id.business_name);
                holder.businessComment = (TextView) rowView.findViewById(R.id.business_comment);
                holder.businessFavs = (TextView) rowView.findViewById(R.id.favs_text);

                holder.businessImage = (AsyncImageView) rowView.findViewById(R.id.business_image);
                holder.userImage = (AsyncImageView) rowView.findViewById(R.id.image);
                holder.progressBar = (ProgressBar) rowView.findViewById(R.id.progressbar);

                holder.viewsText.setTypeface(AppManager.getInstance().getTypeFaceLight());
                holder.title.setTypeface(AppManager.getInstance().getTypeFaceBold());
                holder.businessFavs.setTypeface(AppManager.getInstance().getTypeFaceLight());
                holder.subtitle.setTypeface(AppManager.getInstance().getTypeFaceLight());
                holder.businessName.setTypeface(AppManager.getInstance().getTypeFaceLight());
                holder.businessComment.setTypeface(AppManager.getInstance().getTypeFaceLight());

                rowView.setTag(holder);
            } else {
                holder = (ProviderPhotoViewHolder) rowView.getTag();
            }

            //Set default time
            String styledTime = DateUtils.getStyledTimeFull(shoutout.getShoutoutCreatedAt(), false, false);

            if (styledTime.equals("now")) {
                holder.subtitle.setText(styledTime);
            } else {
                holder.subtitle.setText(styledTime + " ago");
            }

            //Setup views count
            if (shoutout.getPhoto() != null && shoutout.getPhoto().photoViewsCount != null) {
                holder.viewsText.setText(shoutout.getPhoto().photoViewsCount.viewsCount + " views");
            } else {
                holder.viewsText.setText("");
            }

            User user = shoutout.getUser();

            holder.userImage.setUseOriginalSize(false);
            holder.userImage.setRoundedCorner(true);
            holder.userImage.setSampleSize(UiUtils.getPxValue(50));
            // A null user gets an empty URI and no initials, so the default avatar set next is
            // what shows.
            holder.userImage.setRemoteURI(user != null ? user.getUserPhoto().getSmallPhoto() : "");
            holder.userImage.setDefualImageRes(R.drawable.default_avatar);
            holder.userImage.setIDrawableCache(DrawableCache.getInstance());
            if (user != null) {
                holder.userImage.setDrawInitials(user.getUserFirstName(), user.getUserLastName());
            }
            holder.userImage.loadImage();

            setUser(holder.title, user);

            holder.businessImage.setImageDrawable(null);
            // The provider name is prefixed with "At ". A null comment hides the comment view and
            // empties its text.
            holder.businessName.setText("At " + serviceProvider.getServiceProviderName());

            if (shoutout.getComment() == null) {
                holder.businessComment.setVisibility(View.GONE);
                holder.businessComment.setText("");
            } else {
                holder.businessComment.setVisibility(View.VISIBLE);
                holder.businessComment.setText(shoutout.getComment().getCommentText());
            }

            holder.businessImage.setUseOriginalSize(false);
            holder.businessImage.setRoundedCorner(false);
            holder.businessImage.setSampleSize(UiUtils.getPxValue(FenroliaApplication._screenWidth / 2));
            holder.businessImage.setProgressBar(holder.progressBar);
            holder.businessImage.setIDrawableCache(DrawableCache.getInstance());

            // The thumb icon and the count's color both follow isUserLike: orange when the user
            // liked it, a fixed grey otherwise. A zero count is shown as empty text, as in the
            // provider rows.
            holder.businessFavs.setCompoundDrawablesWithIntrinsicBounds(shoutout.isUserLike() ? R.drawable.thumb_up_orange : R.drawable.thumb_up_grey, 0, 0, 0);
            String faves = "" + shoutout.getLikesCount();
            faves = (faves.equals("0") ? "" : faves);
            holder.businessFavs.setText(UiUtils.paintText(faves, shoutout.isUserLike() ? Consts.FENROLIA_ORANGE_COLOR : Color.parseColor("#9A9A9A")));

            // The shoutout picture URL is formatted from PICTURE_PREFIX with the photo id and
            // "Original".
            holder.businessImage.setRemoteURI(String.format(Consts.PICTURE_PREFIX, shoutout.getPhotoId(), "Original"));
            holder.businessImage.loadImage();

            // Captured so the click handler updates the exact view that was tapped.
            final TextView thumbView = holder.businessFavs;

            holder.businessFavs.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Users cannot like their own shoutouts. Otherwise the new like state is sent,
                    // and the model and view are updated without waiting for a reply. Tracing it:
                    // 3 likes liked becomes 2 unliked, 0 likes unliked becomes 1 liked, and an
                    // unlike starting from 0 would give -1, which is clamped to 0. The model
                    // object is changed in place, so a later bind shows the same state.
                    if (!shoutout.getUserId().equals(_myId)) {
                        //like photo
                        AppManager.getInstance().getBusinessLogic().likePhoto(null, shoutout.getShoutoutId(), !shoutout.isUserLike());

                        shoutout.setUserLike(!shoutout.isUserLike());
                        thumbView.setCompoundDrawablesWithIntrinsicBounds(shoutout.isUserLike() ? R.drawable.thumb_up_orange : R.drawable.thumb_up_grey, 0, 0, 0);
                        shoutout.setLikesCount(shoutout.getLikesCount() + (shoutout.isUserLike() ? 1 : -1));
                        shoutout.setLikesCount((shoutout.getLikesCount() >= 0 ? shoutout.getLikesCount() : 0));

                        String faves = "" + shoutout.getLikesCount();
                        faves = (faves.equals("0") ? "" : faves);

                        thumbView.setText(UiUtils.paintText(faves, shoutout.isUserLike() ? Consts.FENROLIA_ORANGE_COLOR : Color.parseColor("#9A9A9A")));
                        UiUtils.pulseView(thumbView);
                    }
                }
            });

        } else if (type == TYPE_SHOUTOUT_NO_PHOTO) {
            final Shoutout shoutout = (Shoutout) result.searchResultResult;
            final ServiceProvider provider = shoutout.getServiceProvider();
            final ProviderViewHolder holder;

            //Setup holder.
            if (rowView == null) {
                rowView = _li.inflate(R.layout.provider_no_photo_live_list_item, null);
                holder = new ProviderViewHolder();

                holder.title = (TextView) rowView.findViewById(R.id.title);
                holder.subtitle = (TextView) rowView.findViewById(R.id.subtitle);
                holder.businessName = (TextView) rowView.findViewById(R.id.business_name);
                holder.businessComment = (TextView) rowView.findViewById(R.id.business_comment);
                holder.businessFavs = (TextView) rowView.findViewById(R.id.favs_text);
                holder.userImage = (AsyncImageView) rowView.findViewById(R.id.image);

                holder.title.setTypeface(AppManager.getInstance().getTypeFaceBold());
                holder.businessFavs.setTypeface(AppManager.getInstance().getTypeFaceLight());
                holder.subtitle.setTypeface(AppManager.getInstance().getTypeFaceLight());
                holder.businessName.setTypeface(AppManager.getInstance().getTypeFaceLight());
                holder.businessComment.setTypeface(AppManager.getInstance().getTypeFaceLight());

                rowView.setTag(holder);
            } else {
                holder = (ProviderViewHolder) rowView.getTag();
            }

            holder.subtitle.setText("Checked-in at");
            User user = shoutout.getUser();

            setUser(holder.title, user);

            //A user image.
            holder.userImage.setUseOriginalSize(false);
            holder.userImage.setRoundedCorner(true);
            holder.userImage.setSampleSize(UiUtils.getPxValue(50));
            holder.userImage.setRemoteURI(user != null ? user.getUserPhoto().getSmallPhoto() : "");
            holder.userImage.setDefualImageRes(R.drawable.default_avatar);
            holder.userImage.setIDrawableCache(DrawableCache.getInstance());
            if (user != null) {
                holder.userImage.setDrawInitials(user.getUserFirstName(), user.getUserLastName());
            }
            holder.userImage.loadImage();

            //Business name comment text and faves
            holder.businessName.setText(provider.getServiceProviderName());

            if (shoutout.getComment() == null) {
                holder.businessComment.setVisibility(View.GONE);
                holder.businessComment.setText("");
            } else {
                holder.businessComment.setVisibility(View.VISIBLE);
                holder.businessComment.setText(shoutout.getComment().getCommentText());
            }

            String faves = "" + provider.getServiceProviderAnonymousCount();
            faves = (faves.equals("0") ? "" : faves);
            holder.businessFavs.setText(faves);
            holder.businessFavs.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<String> ids = new ArrayList<String>();
                    ids.add("" + provider.getServiceProviderId());

                    AppManager.getInstance().getBusinessLogic().addServiceProvideByIdRequest(null, ids);
                    Toast.makeText(_context, R.string.provider_added, Toast.LENGTH_SHORT).show();
                }
            });

            //Poll
        } else if (type == TYPE_POLL) {
            Poll poll = (Poll) result.searchResultResult;
            final PollViewHolder holder;

            //Prefer the live updated poll when there is one.
            if (_pollsMap != null && _pollsMap.containsKey(poll.getPollId())) {
                poll = _pollsMap.get(poll.getPollId());
            }

            // Read after the swap so that click handlers answer the poll as currently shown.
            final String pollId = poll.getPollId();

            //Setup holder.
            if (rowView == null) {
                rowView = _li.inflate(R.layout.poll_feed_item, null);
                holder = new PollViewHolder();

                holder.title = (TextView) rowView.findViewById(R.id.title);
                holder.timestamp = (TextView) rowView.findViewById(R.id.subtitle);
                holder.pollTitle = (TextView) rowView.findViewById(R.id.poll_title);
                holder.pollComment = (TextView) rowView.findViewById(R.id.poll_comment);
                holder.image = (ImageView) rowView.findViewById(R.id.image);
                holder.respondedText = (TextView) rowView.findViewById(R.id.responded_text);

                //1
                holder.answer_1_1 = (TextView) rowView.findViewById(R.id.answer_text_1_1);
                holder.answer_progress_1_1 = (ProgressBar) rowView.findViewById(R.id.answer_progress_1_1);
                holder.answer_wrapper_1_1 = (RelativeLayout) rowView.findViewById(R.id.answer_wrapper_1_1);

                holder.answer_1_2 = (TextView) rowView.findViewById(R.id.answer_text_1_2);
                holder.answer_progress_1_2 = (ProgressBar) rowView.findViewById(R.id.answer_progress_1_2);
                holder.answer_wrapper_1_2 = (RelativeLayout) rowView.findViewById(R.id.answer_wrapper_1_2);

                //2
                holder.answer_2_1 = (TextView) rowView.findViewById(R.id.answer_text_2_1);
                holder.answer_progress_2_1 = (ProgressBar) rowView.findViewById(R.id.answer_progress_2_1);
                holder.answer_wrapper_2_1 = (RelativeLayout) rowView.findViewById(R.id.answer_wrapper_2_1);

                holder.answer_2_2 = (TextView) rowView.findViewById(R.id.answer_text_2_2);
                holder.answer_progress_2_2 = (ProgressBar) rowView.findViewById(R.id.answer_progress_2_2);
                holder.answer_wrapper_2_2 = (RelativeLayout) rowView.findViewById(R.id.answer_wrapper_2_2);

                //3
                holder.answer_3_1 = (TextView) rowView.findViewById(R.id.answer_text_3_1);
                holder.answer_progress_3_1 = (ProgressBar) rowView.findViewById(R.id.answer_progress_3_1);
                holder.answer_wrapper_3_1 = (RelativeLayout) rowView.findViewById(R.id.answer_wrapper_3_1);

                holder.answer_3_2 = (TextView) rowView.findViewById(R.id.answer_text_3_2);
                holder.answer_progress_3_2 = (ProgressBar) rowView.findViewById(R.id.answer_progress_3_2);
                holder.answer_wrapper_3_2 = (RelativeLayout) rowView.findViewById(R.id.answer_wrapper_3_2);

                holder.title.setTypeface(AppManager.getInstance().getTypeFaceBold());
                holder.timestamp.setTypeface(AppManager.getInstance().getTypeFaceLight());
                holder.pollTitle.setTypeface(AppManager.getInstance().getTypeFaceLight());
                holder.pollComment.setTypeface(AppManager.getInstance().getTypeFaceLight());
                holder.respondedText.setTypeface(AppManager.getInstance().getTypeFaceLight());

                holder.answer_1_1.setTypeface(AppManager.getInstance().getTypeFaceLight());
                holder.answer_1_2.setTypeface(AppManager.getInstance().getTypeFaceLight());
                holder.answer_2_1.setTypeface(AppManager.getInstance().getTypeFaceLight());
                holder.answer_2_2.setTypeface(AppManager.getInstance().getTypeFaceLight());
                holder.answer_3_1.setTypeface(AppManager.getInstance().getTypeFaceLight());
                holder.answer_3_2.setTypeface(AppManager.getInstance().getTypeFaceLight());

                rowView.setTag(holder);
            } else {
                holder = (PollViewHolder) rowView.getTag();
            }

            // Total votes arrive as a Long and are narrowed to int. A missing answer list or total
            // counts as 0.
            int respondedCount = (int) (poll.getPollAnswers() != null && poll.getPollAnswers().getPollAnswersListTotalVotes() != null ? poll.getPollAnswers().getPollAnswersListTotalVotes().longValue() : 0);

            // Cleared on every bind and set again below only if the user's own answer is found
            // among the answers.
            holder.respondedText.setSelected(false);
            holder.respondedText.setText(UiUtils.paintText("" + respondedCount, Color.BLACK));
            holder.respondedText.append(" People responded to this poll");

            //Setup poll question
            if (poll.getPollQuestion() == null) {
                holder.pollComment.setVisibility(View.GONE);
            } else {
                holder.pollComment.setVisibility(View.VISIBLE);
                holder.pollComment.setText(poll.getPollQuestion().getPollQuestionText());
            }

            // Category heading polls are titled like broadcasts, category in orange plus an
            // optional " in " place. Other polls read "Opinions about " plus the provider name in
            // orange, which is empty text when the container has no provider, followed by the same
            // optional place.
            if (poll.getPollType().equals(Poll.PollType.CategoryHeadingPoll)) {
                String categoryName = UiUtils.getCategoryNameFromHeading(poll.getPollContainer().getCategoryHeading());
                Spannable categoryText = UiUtils.paintText(categoryName, Consts.FENROLIA_ORANGE_COLOR);

                holder.pollTitle.setText(categoryText);

                String shortLoc = UiUtils.getShortLocationFromFenroliaLocation(poll.getLocation());

                if (poll.getLocation().getDisplayName() != null && !poll.getLocation().getDisplayName().isEmpty()) {
                    holder.pollTitle.append(" in ");
                    holder.pollTitle.append(poll.getLocation().getDisplayName());
                } else if (shortLoc != null && !shortLoc.isEmpty()) {
                    holder.pollTitle.append(" in ");
                    holder.pollTitle.append(shortLoc);
                }
            } else {
                String name = (poll.getPollContainer().getServiceProvider() == null ? "" : poll.getPollContainer().getServiceProvider().getServiceProviderName());
                Spannable keywordText = UiUtils.paintText(name, Consts.FENROLIA_ORANGE_COLOR);

                holder.pollTitle.setText("Opinions about ");
                holder.pollTitle.append(keywordText);

                String shortLoc = UiUtils.getShortLocationFromFenroliaLocation(poll.getLocation());
                if (poll.getLocation().getDisplayName() != null && !poll.getLocation().getDisplayName().isEmpty()) {
                    holder.pollTitle.append(" in ");
                    holder.pollTitle.append(poll.getLocation().getDisplayName());
                } else if (shortLoc != null && !shortLoc.isEmpty()) {
                    holder.pollTitle.append(" in ");
                    holder.pollTitle.append(shortLoc);
                }
            }

            // A null or 0 creation time hides the timestamp; "now" is shown bare and other values
            // get " ago".
            if (poll.getPollCreatedAt() != null && poll.getPollCreatedAt() != 0) {
                String styledTime = DateUtils.getStyledTimeFull(poll.getPollCreatedAt(), false, false);
                holder.timestamp.setVisibility(View.VISIBLE);

                if (styledTime.equals("now")) {
                    holder.timestamp.setText(styledTime);
                } else {
                    holder.timestamp.setText(styledTime + " ago");
                }
            } else {
                holder.timestamp.setVisibility(View.GONE);
            }

            //hide.
            holder.answer_wrapper_1_1.setVisibility(View.GONE);
            holder.answer_wrapper_1_2.setVisibility(View.GONE);
            holder.answer_wrapper_2_1.setVisibility(View.GONE);
            holder.answer_wrapper_2_2.setVisibility(View.GONE);
            holder.answer_wrapper_3_1.setVisibility(View.GONE);
            holder.answer_wrapper_3_2.setVisibility(View.GONE);

            if (poll.getPollAnswers() != null && poll.getPollAnswers().getPollAnswersList() != null) { //Show results.

                // Each answer takes the slot for its index. Indexes from 5 upward all map to the
                // last slot, so with more than six answers the last one written is what remains
                // visible.
                for (int i = 0; i < poll.getPollAnswers().getPollAnswersList().size(); i++) {
                    final PollAnswer pollAnswer = poll.getPollAnswers().getPollAnswersList().get(i);
                    final Triplet<RelativeLayout, ProgressBar, TextView> answerView = getPollAnswerByIndex(i, holder);

                    // The listener is attached even after answering or expiry; the handler only
                    // checks that the slot is visible and that a fragment exists. The poll id and
                    // answer id are captured per slot at bind time.
                    answerView.first.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) { //Do the poll.
                            if (answerView.first.getVisibility() == View.VISIBLE && _fragment != null) {
                                _fragment.answerPoll(pollId, pollAnswer.getPollAnswerId());
                            }
                        }
                    });

                    answerView.third.setText(pollAnswer.getPollAnswerText());

                    // Results appear once the user has answered or the poll has expired. The
                    // chosen answer fills the primary progress and the others fill the secondary
                    // progress, with the opposite bar zeroed, so the two stand apart. Before that,
                    // both bars are 0.
                    if ((poll.getUserPollAnswer() != null && poll.getUserPollAnswer().answerId != null) || poll.isExpired()) { //Show only % and what user choose.

                        if (poll.getUserPollAnswer() != null && poll.getUserPollAnswer().answerId != null && poll.getUserPollAnswer().answerId.equals(pollAnswer.getPollAnswerId())) {
                            holder.respondedText.setSelected(true);

                            //This pollAnswer was selected.
                            if (_shouldAnimate) {
                                // The animator is only created here, not started. It runs from the
                                // bar's current progress to the percentage once the set below
                                // plays.
                                ObjectAnimator selectA = ObjectAnimator.ofInt(answerView.second, "progress", pollAnswer.getPollAnswerPercentage());
                                _pollAnimator.add(selectA);
                            } else {
                                answerView.second.setProgress(pollAnswer.getPollAnswerPercentage());
                            }

                            answerView.second.setSecondaryProgress(0);
                        } else {

                            if (_shouldAnimate) {
                                ObjectAnimator unselect = ObjectAnimator.ofInt(answerView.second, "secondaryProgress", pollAnswer.getPollAnswerPercentage());
                                _pollAnimator.add(unselect);
                            } else {
                                answerView.second.setSecondaryProgress(pollAnswer.getPollAnswerPercentage());
                            }

                            answerView.second.setProgress(0);
                        }
                    } else {
                        answerView.second.setProgress(0);
                        answerView.second.setSecondaryProgress(0);
                    }
                }

                //Animate only once.
                if (_shouldAnimate && !_pollAnimator.isEmpty()) {
                    // The first poll row bound after arming that has results to show starts its
                    // queued animators together, over 240 ms with deceleration, and clears the
                    // flag. Rows bound later set their values directly, and rows without results
                    // add nothing and leave the flag set.
                    _shouldAnimate = false;
                    _set = new AnimatorSet();
                    _set.setInterpolator(new DecelerateInterpolator());
                    _set.setDuration(240);
                    _set.playTogether(_pollAnimator);
                    _set.start();
                }
            }
        }

        // Broadcast, header, provider, shoutout and poll types all return a filled row. A type
        // with no branch returns whatever row was passed in.
        return rowView;
    }

    /**
     * Shows "First Last" in bold black, or the first name alone when the last name is null or
     * empty. A tap opens the user's profile; the adapter's context is cast to BaseActivity, so it
     * must be one. The verified badge sits on the right with 4 dp padding and is cleared
     * otherwise. A null user leaves the view untouched.
     */
    private void setUser(final TextView userName, final User user) {
        //Setup user name
        if (user != null) {
            String name = user.getUserFirstName();
            userName.setText(UiUtils.paintAndBoldText((user.getUserLastName() != null && !user.getUserLastName().isEmpty() ? name + " " + user.getUserLastName() : name), Color.BLACK));

            userName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UiUtils.openFriendFragment(user, (BaseActivity) _context, _myId);
                }
            });

            if (user.isUserInfluencer()) {
                userName.setCompoundDrawablePadding(UiUtils.getPxValue(4));
                userName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.verified_user_indication, 0);
            } else {
                userName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        }
    }

    /**
     * Step one of the Foursquare lookup. A null or 0 id only hides the progress bar. Otherwise it
     * requests the provider's external references, takes the first one whose source is
     * "Foursquare", and hands that reference's external id to getFoursquareImage. If no such
     * reference exists, or the request fails, the bar is hidden on the UI thread.
     */
    private void loadProviderImage(final Integer serviceProviderId, final ProviderPhotoViewHolder holder) {
        if (serviceProviderId == null || serviceProviderId == 0 || holder == null || holder.businessImage == null) {
            holder.progressBar.setVisibility(View.GONE);
            return;
        }

        // The Foursquare token is read when the lookup starts and is carried into the second
        // request.
        final String fourTokenId = AppManager.getInstance().getExternalReferenceToken("Foursquare");

        AppManager.getInstance().getBusinessLogic().getExternalReferencesRequest(new UiCallback() {
            @Override
            public void onNetDataDone(Object items, int uiCallbackId) {
                if (items != null) {
                    ExternalReferencesServerResponse response = (ExternalReferencesServerResponse) items;
                    if (response.getServerResponseObject() != null) {
                        ArrayList<ExternalReference> providerReferences = response.getServerResponseObject();

                        //Get foursquare image from reference id...
                        if (providerReferences != null) {
                            for (ExternalReference ref : providerReferences) {
                                if (ref != null && "Foursquare".equals(ref.externalReferenceExternalReferenceSource.externalReferenceSourceName)) {
                                    String serviceProviderExternalId = ref.externalReferenceExternalId;
                                    getFoursquareImage(serviceProviderExternalId, fourTokenId, holder, serviceProviderId);
                                    // Returning here leaves the progress bar visible; the second
                                    // step is now responsible for hiding it or loading the
                                    // picture.
                                    return;
                                }
                            }
                        }
                    }
                }

                // Network callbacks post their view changes through the activity's runOnUiThread;
                // getContext is checked first and cast to BaseActivity.
                if (getContext() != null) {
                    ((BaseActivity) getContext()).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            holder.progressBar.setVisibility(View.GONE);
                        }
                    });
                }

            }

            @Override
            public void onNetError(int errorCode, Object items, int requestCode) {
                if (getContext() != null) {
                    ((BaseActivity) getContext()).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            holder.progressBar.setVisibility(View.GONE);
                        }
                    });
                }
            }
        }, serviceProviderId);
    }

    /**
     * Step two runs all its view work on the UI thread. The venue's best photo is preferred;
     * otherwise it takes the first photo marked "public" in the first photo group. The URL is
     * prefix + width + "x" + height + suffix, so prefix P, 300 by 200 and suffix S give
     * "P300x200S". The URL is cached even when the row has since been rebound to another provider,
     * so that provider's next bind uses it.
     */
    private void getFoursquareImage(String externalRef, String fourTokenId, final ProviderPhotoViewHolder holder, final int serviceProviderId) {
        AppManager.getInstance().getBusinessLogic().getFoursquareLikeCountRequest(new UiCallback() {
            @Override
            public void onNetDataDone(final Object items, int uiCallbackId) {
                if (getContext() != null) {
                    ((BaseActivity) getContext()).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (items != null) {
                                FoursquareBusinessDetailsObject object = (FoursquareBusinessDetailsObject) items;

                                //Get image prefix and suffix.
                                if (object.getResponse() != null && object.getResponse().getVenue() != null && object.getResponse().getVenue().getBestPhoto() != null) {
                                    if (object.getResponse().getVenue().getBestPhoto() != null) {
                                        FoursquareBusinessDetailsObject.FoursquarePhoto photo = object.getResponse().getVenue().getBestPhoto();

                                        String imgUrl = photo.getPrefix() + photo.getWidth() + "x" + photo.getHeight() + photo.getSuffix();

                                        if (_providersFoursquareImages == null) {
                                            _providersFoursquareImages = new HashMap<Integer, String>();
                                        }

                                        _providersFoursquareImages.put(serviceProviderId, imgUrl);

                                        //Load fs image.
                                        if (holder.providerId != null && holder.providerId == serviceProviderId) {
                                            holder.businessImage.setRemoteURI(imgUrl);
                                            holder.businessImage.loadImage();
                                        }
                                        // Returning skips hiding the bar below; the image view was
                                        // given the progress bar and drives it while this load
                                        // runs.
                                        return;
                                    }
                                } else if (object.getResponse() != null && object.getResponse().getVenue() != null && object.getResponse().getVenue().getPhotos() != null && object.getResponse().getVenue().getPhotos().getGroups() != null && object.getResponse().getVenue().getPhotos().getGroups().get(0) != null && object.getResponse().getVenue().getPhotos().getGroups().get(0).getItems() != null) {

                                    for (FoursquareBusinessDetailsObject.FoursquarePhoto photo : object.getResponse().getVenue().getPhotos().getGroups().get(0).getItems()) {
                                        // Non-public photos are skipped, and the loop stops at the
                                        // first public one.
                                        if (!"public".equals(photo.getVisibility())) {
                                            continue;
                                        }

                                        String imgUrl = photo.getPrefix() + photo.getWidth() + "x" + photo.getHeight() + photo.getSuffix();

                                        if (_providersFoursquareImages == null) {
                                            _providersFoursquareImages = new HashMap<Integer, String>();
                                        }

                                        _providersFoursquareImages.put(serviceProviderId, imgUrl);

                                        //Load public fs image.
                                        if (holder.providerId != null && holder.providerId == serviceProviderId) {
                                            holder.businessImage.setRemoteURI(imgUrl);
                                            holder.businessImage.loadImage();
                                        }
                                        return;
                                    }
                                }
                            }

                            // Reached only when the response holds no usable photo, so the spinner
                            // is stopped with nothing loaded.
                            holder.progressBar.setVisibility(View.GONE);
                        }
                    });
                }
            }

            @Override
            public void onNetError(final int errorCode, Object items, int requestCode) {
                if (getContext() != null) {
                    ((BaseActivity) getContext()).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            holder.progressBar.setVisibility(View.GONE);
                        }
                    });
                }
            }
        }, "" + externalRef, "" + fourTokenId);
    }

    /**
     * The row's root must be a ViewGroup for these casts. Once the transition is removed it is
     * never restored, so later binds of this reused row change visibility without animation. A row
     * without a transition is left as it is.
     */
    private void disableLayoutTransition(View rowView) {
        //Drops the layout transition shortly after binding.
        if (((ViewGroup) rowView).getLayoutTransition() != null) {
            final View convertView = rowView;
            rowView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((ViewGroup) convertView).setLayoutTransition(null);
                }
            }, 500);
        }
    }

    /**
     * Fills one recommendation slot. Child views are looked up on every call rather than cached.
     * Votes are clamped at zero, so -2 shows "0", and a null comment count shows "0". The title is
     * the chosen provider's name or empty. The 20 dp avatar URL is formatted from
     * PROFILE_PICTURE_PREFIX with the responder's user id and "Small".
     */
    private void setupResponseView(RelativeLayout layout, final BroadcastFriendResponse response, int i) {

        TextView title = (TextView) layout.findViewById(R.id.name);
        AsyncImageView img = (AsyncImageView) layout.findViewById(R.id.count);
        TextView votesCount = (TextView) layout.findViewById(R.id.upvote);
        TextView commentsCount = (TextView) layout.findViewById(R.id.comment);

        title.setTypeface(AppManager.getInstance().getTypeFaceBold());
        votesCount.setTypeface(AppManager.getInstance().getTypeFaceLight());
        commentsCount.setTypeface(AppManager.getInstance().getTypeFaceLight());

        String votes = "" + Math.max(0, response.getThumbsCount());
        String comments = "" + (response.getUserFriendBroadcastsServiceProviderCommentCount() == null ? 0 : response.getUserFriendBroadcastsServiceProviderCommentCount()) + "";

        //Setup data.
        votesCount.setText(votes);
        commentsCount.setVisibility(View.VISIBLE);
        commentsCount.setText(comments);
        title.setVisibility(View.VISIBLE);

        if (response.getServiceProviderChosen() != null) {
            title.setText("" + response.getServiceProviderChosen().getServiceProviderName());
        } else {
            title.setText("");
        }

        //Setup avatars.
        img.setUseOriginalSize(false);
        img.setRoundedCorner(true);
        img.setSampleSize(UiUtils.getPxValue(20));
        img.setRemoteURI(String.format(Consts.PROFILE_PICTURE_PREFIX, response.getUserId(), "Small"));
        img.setDefualImageRes(R.drawable.default_avatar);
        img.loadImage();
    }

    /**
     * Makes the slot for the index visible and returns it: 0 and 1 give the first two slots, and
     * any other index gives the third. getView passes only 0 to 2.
     */
    private RelativeLayout getResponseViewByIndex(int i, PublicViewHolder holder) {
        RelativeLayout numView;

        if (i == 0) {
            holder.responsLayout1.setVisibility(View.VISIBLE);
            numView = holder.responsLayout1;
        } else if (i == 1) {
            holder.responsLayout2.setVisibility(View.VISIBLE);
            numView = holder.responsLayout2;
        } else {
            holder.responsLayout3.setVisibility(View.VISIBLE);
            numView = holder.responsLayout3;
        }

        return numView;
    }

    /**
     * An even index reveals the left slot of its row and sets the right slot INVISIBLE, which
     * keeps its space in the layout while hiding it; the next odd index then reveals that right
     * slot. With 3 answers, row one shows both slots, row two shows only its left slot, and row
     * three stays GONE from the reset in getView.
     */
    private Triplet<RelativeLayout, ProgressBar, TextView> getPollAnswerByIndex(int i, PollViewHolder holder) {
        //Poll question. (Row)
        if (i == 0) {
            //Update view
            holder.answer_wrapper_1_1.setVisibility(View.VISIBLE);
            holder.answer_wrapper_1_2.setVisibility(View.INVISIBLE);

            return new Triplet(holder.answer_wrapper_1_1, holder.answer_progress_1_1, holder.answer_1_1);
        } else if (i == 1) {
            //Update view
            holder.answer_wrapper_1_2.setVisibility(View.VISIBLE);

            return new Triplet(holder.answer_wrapper_1_2, holder.answer_progress_1_2, holder.answer_1_2);
        } else if (i == 2) { //Poll question. (Row)
            //Update view
            holder.answer_wrapper_2_1.setVisibility(View.VISIBLE);
            holder.answer_wrapper_2_2.setVisibility(View.INVISIBLE);

            return new Triplet(holder.answer_wrapper_2_1, holder.answer_progress_2_1, holder.answer_2_1);
        } else if (i == 3) {
            //Update view
            holder.answer_wrapper_2_2.setVisibility(View.VISIBLE);

            return new Triplet(holder.answer_wrapper_2_2, holder.answer_progress_2_2, holder.answer_2_2);
        } else if (i == 4) {//Poll question. (Row)
            //Update view
            holder.answer_wrapper_3_1.setVisibility(View.VISIBLE);
            holder.answer_wrapper_3_2.setVisibility(View.INVISIBLE);

            return new Triplet(holder.answer_wrapper_3_1, holder.answer_progress_3_1, holder.answer_3_1);
        } else {
            //Update view
            holder.answer_wrapper_3_2.setVisibility(View.VISIBLE);

            return new Triplet(holder.answer_wrapper_3_2, holder.answer_progress_3_2, holder.answer_3_2);
        }
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();

    }

    //--------------------- GETTERS -------------------------//

    public HashMap<String, Poll> getPollsMap() {
        // Returns the map given to setPolls itself, or null before the first call. Changes made to
        // it affect poll rows from their next bind on.
        return _pollsMap;
    }

    //--------------------- SETTERS -------------------------//

    public void setShouldAnimate(boolean animate) {
        // Arms or disarms the poll animation and drops queued animators, so only rows bound after
        // this call can join the next animation.
        _shouldAnimate = animate;

        if (_pollAnimator != null) {
            _pollAnimator.clear();
        }
    }

    @Override
    public int getViewTypeCount() {
        // Evaluates to 10 + 1 = 11, since TYPE_POLL is the largest constant listed. The unlisted
        // constants are smaller, so every value from getItemViewType stays below the count that
        // ListView uses to keep separate recycling pools.
        return Collections.max(Arrays.asList(TYPE_DATE_HEADER, TYPE_PROVIDER, TYPE_PROVIDER_FS_PHOTO, TYPE_PROVIDER_PHOTO, TYPE_POLL, TYPE_SHOUTOUT, TYPE_SHOUTOUT_NO_PHOTO)) + 1;
    }
}
