/*
 * Shows autocomplete suggestions built from SearchResult<?> entries. Only results whose type
 * string names CategoryHeading get text: the category name from UiUtils, and a first-level
 * category image when there is one. Every other result type renders as an empty row. Rows are
 * recycled with a ViewHolder, so each bind overwrites both the text and the image left by the
 * previous item.
 */
package com.fenrolia.me.ui.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrolia.me.R;
import com.fenrolia.me.communication.network.items.SearchResult;
import com.fenrolia.me.communication.network.items.server.CategoryHeading;
import com.fenrolia.me.logic.AppManager;
import com.fenrolia.me.ui.UiUtils;

import java.util.ArrayList;

public class AskAutocompleteAdapter extends ArrayAdapter<SearchResult<?>> {

    private ArrayList<SearchResult<?>> _list;
    private LayoutInflater _li;
    private String _searchQuery;

    static class ViewHolderCat {
        TextView text;
        ImageView imageCat;
    }

    public AskAutocompleteAdapter(Context c, ArrayList<SearchResult<?>> objects, String searchQuery) {
        super(c, R.layout.search_list_item, objects);
        _list = objects;
        _li = LayoutInflater.from(c);
        _searchQuery = searchQuery;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderCat holder;
        final SearchResult<?> items = _list.get(position);

        if (convertView == null) {
            // The category row layout is inflated here. Its title font (light, 15sp) is set only
            // once per new row, since recycled rows keep these settings.
            convertView = _li.inflate(R.layout.search_category_list_item, null);
            holder = new ViewHolderCat();

            holder.text = (TextView) convertView.findViewById(R.id.title);
            holder.imageCat = (ImageView) convertView.findViewById(R.id.cat_image);
            holder.text.setTypeface(AppManager.getInstance().getTypeFaceLight());
            holder.text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolderCat) convertView.getTag();
        }

        // Padding is reapplied on every bind, with 16 on the left and 12 on the other sides, each
        // passed through UiUtils.getPxValue.
        convertView.setPadding(UiUtils.getPxValue(16), UiUtils.getPxValue(12), UiUtils.getPxValue(12), UiUtils.getPxValue(12));
        // The result type is matched by comparing the string searchResultType with
        // CategoryHeading's simple class name. Only after that match is searchResultResult cast to
        // CategoryHeading.
        if (items.searchResultType.equals(CategoryHeading.class.getSimpleName())) {
            String heading = UiUtils.getCategoryNameFromHeading((CategoryHeading) items.searchResultResult);
            holder.text.setText(heading);

            // ADD IMAGE TO CATEGORIES
            if (((CategoryHeading) items.searchResultResult).getCategoryFirstLevel() != null) {
                holder.imageCat.setImageResource(UiUtils.getCategoryImageByName(((CategoryHeading) items.searchResultResult).getCategoryFirstLevel().getCategoryFirstLevelName()));
            } else {
                // Without a first-level category the image is cleared, so a recycled row does not
                // keep the previous item's icon.
                holder.imageCat.setImageDrawable(null);
            }
        } else {
            // Non-category results blank both views for the same reason: a recycled row must not
            // show stale content.
            holder.text.setText("");
            holder.imageCat.setImageDrawable(null);
        }

        return convertView;
    }


}
