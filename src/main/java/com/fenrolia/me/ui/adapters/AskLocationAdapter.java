/*
 * Shows place predictions as two-line rows built by splitting each description at commas. The
 * first piece becomes the bold neighbourhood line. The second and third pieces, joined with ", ",
 * become the light city/state line, and any later pieces are dropped. Rows are recycled through a
 * ViewHolder kept in the view's tag.
 */
package com.fenrolia.me.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fenrolia.me.R;
import com.fenrolia.me.logic.AppManager;
import com.fenrolia.me.logic.items.googlelocation.Prediction;

import java.util.List;

public class AskLocationAdapter extends ArrayAdapter<Prediction> {

    private List<Prediction> _list;
    private LayoutInflater _li;

    static class ViewHolder {
        TextView neighbourhoodText;
        TextView cityState;
    }

    public AskLocationAdapter(Context c, List<Prediction> items) {
        super(c, R.layout.ask_location_list_item, items);
        _list = items;
        _li = LayoutInflater.from(c);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final Prediction items = _list.get(position);

        if (convertView == null) {
            convertView = _li.inflate(R.layout.ask_location_list_item, null);
            holder = new ViewHolder();
            holder.neighbourhoodText = (TextView) convertView.findViewById(R.id.neighbourhood_text);
            holder.cityState = (TextView) convertView.findViewById(R.id.city_state_text);
            holder.neighbourhoodText.setTypeface(AppManager.getInstance().getTypeFaceBold());
            holder.cityState.setTypeface(AppManager.getInstance().getTypeFaceLight());
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String neighborhood = "";
        String cityState = "";
        // The split does not trim the pieces. For "A, B, C, D" the neighbourhood is "A" and the
        // city/state becomes " B,  C", which trim turns into "B,  C"; "D" is not shown. With no
        // comma, the whole description is the neighbourhood and the second line is empty.
        String[] splitArr = items.getDescription().split(",");
        if (splitArr != null && splitArr.length > 0) neighborhood = splitArr[0];
        if (splitArr != null && splitArr.length > 1) cityState = splitArr[1];
        if (splitArr != null && splitArr.length > 2) cityState += ", " + splitArr[2];

        holder.neighbourhoodText.setText(neighborhood);
        // Only the outer spaces are trimmed here; the neighbourhood text is not trimmed at all.
        holder.cityState.setText(cityState.trim());

        return convertView;
    }

}
