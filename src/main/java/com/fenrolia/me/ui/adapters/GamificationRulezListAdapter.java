/*
 * Fills a rules list with one row per gamification rank. getView inflates rulez_list_item once per
 * recycled view, keeps its title, subtitle and image in a ViewHolder with bold and light typefaces
 * set at creation, and on each bind writes the rank's badge field into the title, its name into
 * the subtitle and the value of getMyPointsToDisplay into the image.
 */
package com.fenrolia.me.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrolia.me.R;
import com.fenrolia.me.communication.network.items.FenroliaGamificationRank;
import com.fenrolia.me.logic.AppManager;

import java.util.List;

public class GamificationRulezListAdapter extends ArrayAdapter<FenroliaGamificationRank> {
    // ===========================================================
    // Fields
    // ===========================================================
    private List<FenroliaGamificationRank> _list;
    private LayoutInflater _li;

    // ===========================================================
    // Constructors
    // ===========================================================
    public GamificationRulezListAdapter(Context context, List<FenroliaGamificationRank> list) {
    super(context, R.layout.rulez_list_item, list);
        // Holds the same list passed to the superclass, so getView and the superclass read the
        // same items.
        this._list = list;
        this._li = LayoutInflater.from(context);
    }

    // ===========================================================
    // Methods for/from SuperClass/Interfaces
    // ===========================================================
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final FenroliaGamificationRank item = this._list.get(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = _li.inflate(R.layout.rulez_list_item, null);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.image = (ImageView) convertView.findViewById(R.id.image);
            holder.subtitle = (TextView) convertView.findViewById(R.id.subtitle);
            holder.title.setTypeface(AppManager.getInstance().getTypeFaceBold());
            holder.subtitle.setTypeface(AppManager.getInstance().getTypeFaceLight());
            convertView.setTag(holder);


        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The title shows the badge field as text, not as an image.
        holder.title.setText(item.getGamificationRankBadge());
        holder.subtitle.setText(item.getGamificationRankName());
        // getMyPointsToDisplay is used as a drawable resource id, so it must return a valid one
        // for every rank.
        holder.image.setImageResource(item.getMyPointsToDisplay());

        return convertView;
    }

    // ===========================================================
    // Inner and Anonymous Classes
    // ===========================================================
    static class ViewHolder {
        TextView title;
        TextView subtitle;
        ImageView image;
    }

}
