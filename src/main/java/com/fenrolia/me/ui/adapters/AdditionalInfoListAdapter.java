/*
 * Renders each AdditionalInfoName as a list row: its name goes in the bold title, and the values
 * of its AdditionalInfo entries go in the light content text, one per line. Rows are recycled
 * through a ViewHolder kept in the view's tag, so the view lookups and typefaces are set only when
 * a row is first inflated.
 */
package com.fenrolia.me.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fenrolia.me.R;
import com.fenrolia.me.communication.network.items.AdditionalInfo;
import com.fenrolia.me.communication.network.items.AdditionalInfoName;
import com.fenrolia.me.logic.AppManager;

import java.util.List;

public class AdditionalInfoListAdapter extends ArrayAdapter<AdditionalInfoName> {

/**
 * Holds the list passed to the constructor; getView reads each row's item from it by position.
 */
private List<AdditionalInfoName> _list;
    private LayoutInflater _li;

    static class ViewHolder {

        TextView title;
        TextView content;

    }


    public AdditionalInfoListAdapter(Context c, List<AdditionalInfoName> items) {
        super(c, R.layout.additional_info_list_item, items);

        _list = items;
        _li = LayoutInflater.from(c);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final AdditionalInfoName item = _list.get(position);
        // A null convertView means there is no recycled row to reuse. A new row is inflated and
        // its TextViews and fonts are cached once in the holder; otherwise the holder is read back
        // from the tag.
        if (convertView == null) {
            convertView = _li.inflate(R.layout.additional_info_list_item, null);
            holder = new ViewHolder();

            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.content = (TextView) convertView.findViewById(R.id.content);

            holder.title.setTypeface(AppManager.getInstance().getTypeFaceBold());
            holder.content.setTypeface(AppManager.getInstance().getTypeFaceLight());

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // SET TEXTS TO ROW
        holder.title.setText(item.getAdditionalInfoNameName());
        // If getAdditionalInfos is null, this stays empty and the content is set to "". For values
        // "A" and "B" the loop builds "A\nB\n".
        String all = "";
        if (item.getAdditionalInfos() != null) {
            for (AdditionalInfo info : item.getAdditionalInfos()) {
                all += info.getAdditionalInfoNameValue() + "\n";
            }
        }

        // drop the trailing line break, if any
        int index = all.lastIndexOf("\n");
        StringBuilder sb = new StringBuilder(all);
        // Each appended value ends in "\n", so for "A\nB\n" the index is 3 and removing 3..4 gives
        // "A\nB". With no values the index is -1 and the empty string is used as is.
        String allStr = index >= 0 ? sb.replace(index, index + 1, "").toString() : all;

        holder.content.setText(allStr);

        return convertView;
    }

}
