/*
 * Renders a list of recent activity events. Each event that has an event type shows a service
 * provider's name in bold orange with its category icon. An event without a type is drawn as a
 * "Recent Favorites" header row. getItemViewType chooses between the two kinds from the event
 * type. getView binds content rows through createProviderView, which inflates or reuses the
 * provider layout and returns the row together with its holder. Header rows use their own layout
 * and holder class. getViewTypeCount returns 2 so the list never recycles a header into a content
 * row.
 */
package com.fenrolia.me.ui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrolia.me.R;
import com.fenrolia.me.communication.network.items.server.ActivityEvent;
import com.fenrolia.me.communication.network.items.server.ServiceProvider;
import com.fenrolia.me.logic.AppManager;
import com.fenrolia.me.logic.Consts;
import com.fenrolia.me.ui.UiUtils;

import java.util.List;

public class RecentUserActivityListAdapter extends ArrayAdapter<ActivityEvent> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_CONTENT = 1;

    private LayoutInflater _li;
    private List<ActivityEvent> _list;
    private boolean _following;
    private Integer _myId;

    public RecentUserActivityListAdapter(Context context,  List<ActivityEvent> list, boolean following) {
        super(context, R.layout.activity_friend_list_item,list);
        _list = list;
        _li =  LayoutInflater.from(context);
        _myId = AppManager.getInstance().getUserDetails().getUserId();
        _following = following;
    }

    @Override
    public int getItemViewType(int position) {
        // A null event type marks a header entry; any other value is content.
        if(_list.get(position).getActivityEventType()!=null) return TYPE_CONTENT;
        else return TYPE_HEADER;
    }




    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ActivityEvent event  = _list.get(position);

        if(getItemViewType(position)==TYPE_CONTENT){
            // The provider comes from the event's analytics object, and its name is painted bold
            // in an orange constant color.
            ServiceProvider item = event.getAnalyticsEventObject().getActivityServiceProvider();
            // The Pair carries back both the possibly newly inflated view and its holder, and
            // convertView is reassigned so the returned row is the one that was bound.
            Pair<View,ViewHolder> pair = createProviderView(convertView);
            convertView = pair.first;
            ViewHolder holder = pair.second;
            Spannable text = UiUtils.paintAndBoldText(item.getServiceProviderName(), Consts.FENROLIA_ORANGE_COLOR);
            holder.text.setText(text);
            // The icon uses the first heading's first-level category name. With no headings, or a
            // null provider, it falls back to the image for "Other". The icon is made visible in
            // both branches.
            if(item!=null&&item.getServiceProviderCategoryHeadings()!=null&&!item.getServiceProviderCategoryHeadings().isEmpty()){
                   holder.catImage.setImageResource(UiUtils.getCategoryImageByName(item.getServiceProviderCategoryHeadings().get(0).getCategoryFirstLevel().getCategoryFirstLevelName()));
                   holder.catImage.setVisibility(View.VISIBLE);
            } else{
                holder.catImage.setVisibility(View.VISIBLE);
                holder.catImage.setImageResource(UiUtils.getCategoryImageByName("Other"));
            }
        } else if(getItemViewType(position)==TYPE_HEADER){
            final HEADERViewHolder holder;
            if (convertView == null) {
                convertView = _li.inflate(R.layout.favorite_category_list_item, null);
                holder = new HEADERViewHolder();
                holder.text = (TextView)convertView.findViewById(R.id.grid_text);
                holder.text.setTypeface(AppManager.getInstance().getTypeFaceRegular());
                holder.lock =  ((ImageView)convertView.findViewById(R.id.category_lock) );
                convertView.setTag(holder);
            } else {
                holder = (HEADERViewHolder) convertView.getTag();
            }
            // Header rows always show the same black title, and the lock icon in the shared layout
            // is hidden.
            holder.text.setText("Recent Favorites");
            holder.text.setTextColor(Color.BLACK);
            holder.lock.setVisibility(View.GONE);

        }
        if(convertView==null) convertView=new View(getContext());// never hand a null view to the list


        return convertView;
    }


    /**
     * Inflates the provider row and caches its name and icon views in a tag only when no view is
     * given. A given view must be one this method made earlier, which is what makes the ViewHolder
     * cast valid.
     */
    private Pair<View,ViewHolder> createProviderView(View convertView){
        final ViewHolder holder;
        if (convertView == null) {
            convertView = _li.inflate(R.layout.recent_user_activity_provider_list_item, null);
            holder = new ViewHolder();
            holder.text = (TextView)convertView.findViewById(R.id.name);
            holder.catImage = (ImageView)convertView.findViewById(R.id.cat_image);
            holder.text.setTypeface(AppManager.getInstance().getTypeFaceLight());
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        return new Pair<View,ViewHolder>(convertView,holder);
    }

    @Override
    public int getViewTypeCount() {
        // Two types, matching TYPE_HEADER 0 and TYPE_CONTENT 1.
        return 2;
    }

    /**
     * Holder for provider rows, filled by createProviderView.
     */
    static class ViewHolder{
        TextView text;
        ImageView catImage;
    }

    /**
     * Holder for header rows; the lock view is kept so each bind can hide it.
     */
    static class HEADERViewHolder{
        ImageView lock;
        TextView text;
    }


}
