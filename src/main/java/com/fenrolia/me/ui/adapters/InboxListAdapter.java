/*
 * Renders an inbox list with two kinds of row. Items that carry a broadcast become outgoing rows
 * showing a category icon, date and reply count. All other items become incoming rows built from
 * their notification, showing the sender's avatar, shortened name and the broadcast's category.
 * getItemViewType picks the kind, and getView inflates or reuses the matching layout and holder.
 * getViewTypeCount returns 2 so a recycled row is only handed back for its own kind, which keeps
 * each tag cast valid. Both kinds describe the broadcast through getCategoryAndLocationText.
 */
package com.fenrolia.me.ui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrolia.me.R;
import com.fenrolia.me.communication.network.items.BroadcastNotification;
import com.fenrolia.me.communication.network.items.server.Broadcast;
import com.fenrolia.me.communication.network.items.server.InboxItem;
import com.fenrolia.me.communication.network.items.server.User;
import com.fenrolia.me.logic.AppManager;
import com.fenrolia.me.ui.DateUtils;
import com.fenrolia.me.ui.DrawableCache;
import com.fenrolia.me.ui.UiUtils;
import com.fenrolia.me.views.AsyncImageView;

import java.util.List;

public class InboxListAdapter extends ArrayAdapter<InboxItem> {

    /**
     * Type ids must lie in 0..getViewTypeCount()-1, and 0 and 1 fit the count of 2 returned below.
     */
    private static final int INCOMING_TYPE = 1;
    private static final int OUTGOING_TYPE = 0;
    private LayoutInflater _li;
    private List<InboxItem> _list;
    private Context _context;

    public InboxListAdapter(Context context,  List<InboxItem> list) {
        super(context, R.layout.inbox_list_item,list);
        _list = list;
        _li =  LayoutInflater.from(context);
        _context = context;
    }

    @Override
    public int getItemViewType(int position) {
        // A non-null broadcast means outgoing; otherwise the item is incoming, and getView then
        // reads getNotification() and that notification's broadcast without a null check.
        if(_list.get(position).getBroadcast()!=null)return OUTGOING_TYPE;
        else return INCOMING_TYPE;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        InboxItem item = _list.get(position);

        Long master = 0L;
        if(getItemViewType(position)==OUTGOING_TYPE){
            final SentViewHolder holder;
            // Child lookups and typeface setup run only when a fresh row is inflated; a recycled
            // row already carries its SentViewHolder as its tag, with the fonts already applied.
            if (convertView == null) {
                convertView = _li.inflate(R.layout.inbox_list_item, null);

                holder = new SentViewHolder();
                holder.text = (TextView)convertView.findViewById(R.id.name);
                holder.date = (TextView)convertView.findViewById(R.id.date);
                holder.replies = (TextView)convertView.findViewById(R.id.replies);
                holder.image = (ImageView)convertView.findViewById(R.id.image);

                holder.replies.setTypeface(AppManager.getInstance().getTypeFaceLight());
                holder.text.setTypeface(AppManager.getInstance().getTypeFaceBold());
                holder.date.setTypeface(AppManager.getInstance().getTypeFaceLight());
                convertView.setTag(holder);
            } else {
                holder = (SentViewHolder) convertView.getTag();
            }
            Broadcast broadcast = item.getBroadcast();
            Long break_creatred_at = broadcast.getBroadcastCreatedAt();
            String name = getCategoryAndLocationText(broadcast);
            // The category-and-location text fills the placeholder in the inbox_sent format
            // string.
            holder.text.setText(String.format(_context.getString(R.string.inbox_sent), name));
            // The icon comes from the first-level category name; otherwise the image is cleared so
            // a recycled row does not keep the previous item's icon.
            if(broadcast.getBroadcastCategoryHeading()!=null
                    &&broadcast.getBroadcastCategoryHeading().getCategoryFirstLevel()!=null)
                holder.image.setImageResource(UiUtils.getCategoryImageByName(broadcast.getBroadcastCategoryHeading().getCategoryFirstLevel().getCategoryFirstLevelName()));
            else
                holder.image.setImageDrawable(null);
            // A null or zero timestamp hides the date. Visibility is set in both branches because
            // a recycled row may arrive hidden or shown.
            if(break_creatred_at!=null&&break_creatred_at!=0){
                holder.date.setVisibility(View.VISIBLE);
                holder.date.setText(DateUtils.getStyledTimeFull(break_creatred_at, false, false));
            } else holder.date.setVisibility(View.GONE);
            // The reply count is the size of the broadcast's user list, or 0 when that list is
            // null; three users give "3" in the inbox_sent_replies text.
            String replies = (broadcast.getBroadcastUsers()!=null?broadcast.getBroadcastUsers().size():0)
                    + "";
            holder.replies.setText(String.format(_context.getString(R.string.inbox_sent_replies), replies));
        } else {
            final ReceivedViewHolder holder;
            if (convertView == null) {
                convertView = _li.inflate(R.layout.inbox_friend_list_item, null);

                holder = new ReceivedViewHolder();
                holder.text = (TextView)convertView.findViewById(R.id.name);
                holder.date =(TextView)convertView.findViewById(R.id.date);
                holder.image = (AsyncImageView)convertView.findViewById(R.id.image);
                holder.catImage = (ImageView)convertView.findViewById(R.id.cat_image);
                holder.catText  =(TextView)convertView.findViewById(R.id.cat_text);

                holder.catText.setTypeface(AppManager.getInstance().getTypeFaceLight());
                holder.text.setTypeface(AppManager.getInstance().getTypeFaceLight());
                holder.date.setTypeface(AppManager.getInstance().getTypeFaceLight());
                convertView.setTag(holder);
            } else {
                holder = (ReceivedViewHolder) convertView.getTag();
            }

            BroadcastNotification notification = item.getNotification();

            Long notification_created_at = notification.getNotificationCreatedAt();

            // The image options are reapplied on every bind because the view may have been
            // configured for another row, and loadImage is called only after all of them are set.
            holder.image.setUseOriginalSize(false);
            holder.image.setRoundedCorner(true);
            holder.image.setSampleSize(UiUtils.getPxValue(50));
            // The avatar URI and initials are set only when the notification has a user;
            // getUserPhoto() is then dereferenced directly.
            if(notification.getNotificationUser()!=null)
                holder.image.setRemoteURI(notification.getNotificationUser().getUserPhoto().getSmallPhoto());
            holder.image.setDefualImageRes(R.drawable.default_avatar);
            holder.image.setIDrawableCache(DrawableCache.getInstance());
            if(notification.getNotificationUser()!=null)
                holder.image.setDrawInitials(notification.getNotificationUser().getUserFirstName(),
                        notification.getNotificationUser().getUserLastName());
            holder.image.loadImage();

            if(notification_created_at!=null&&notification_created_at!=0){
                holder.date.setVisibility(View.VISIBLE);
                holder.date.setText(DateUtils.getStyledTimeFull(notification_created_at, true, false));
            } else holder.date.setVisibility(View.GONE);
            User sender =notification.getNotificationUser();
            // The sender is shown as first name plus last initial, so "Jo" and "Park" become "Jo
            // P."; an empty or null last name leaves just the first name, which is painted in a
            // fixed color.
            if(sender!=null){
                String senderName = sender.getUserFirstName();
                if(sender.getUserLastName()!= null
                        && !sender.getUserLastName().isEmpty()) {
                    senderName+= " " + sender.getUserLastName().charAt(0) + ".";
                }
                Spannable name = UiUtils.paintText(senderName, Color.parseColor("#FF684C"));

                holder.text.setText(name);
            }
            // The received label is appended after the name set above, giving name, a space, then
            // the inbox_received string.
            holder.text.append(" ");
            holder.text.append(_context.getString(R.string.inbox_received));
            String name = getCategoryAndLocationText(notification.getBroadcast());
            holder.catText.setText(name);
            if(notification.getBroadcast().getBroadcastCategoryHeading()!=null
                    &&notification.getBroadcast().getBroadcastCategoryHeading().getCategoryFirstLevel()!=null)
                holder.catImage.setImageResource(UiUtils.getCategoryImageByName(notification.getBroadcast().getBroadcastCategoryHeading().getCategoryFirstLevel().getCategoryFirstLevelName()));
            else
                holder.catImage.setImageDrawable(null);


        }

        return convertView;
    }

    /**
     * Joins the category name, a space and, when a location exists, " near " plus the
     * neighbourhood (or the suburb if the neighbourhood is null), ", " and the city. For example,
     * "Plumbing" in neighbourhood "Eastside", city "Lakeview" gives "Plumbing  near Eastside,
     * Lakeview" with two spaces. Without a location the text ends in a single trailing space.
     */
    private String getCategoryAndLocationText(Broadcast broadcast) {
        return UiUtils.getCategoryNameFromBroadcast(broadcast)
                + " "
                + (broadcast.getBroadcastLocation()!=null?(" near " + (broadcast.getBroadcastLocation().getNeighbourhood()==null?broadcast.getBroadcastLocation().getSuburb():broadcast.getBroadcastLocation().getNeighbourhood())
                + ", " + broadcast.getBroadcastLocation().getCity()):"");
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Caches the incoming row's child views in the row's tag so getView skips findViewById on
     * reuse.
     */
    static class ReceivedViewHolder{
        AsyncImageView image;
        TextView text, catText;
        ImageView catImage;
        TextView date;
    }

    /**
     * Caches the outgoing row's child views, including the plain ImageView used for the category
     * icon.
     */
    static class SentViewHolder{
        ImageView image;
        TextView text;
        TextView replies;
        TextView date;
    }

}
