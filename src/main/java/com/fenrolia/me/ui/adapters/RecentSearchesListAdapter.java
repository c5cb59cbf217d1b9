/*
 * Shows search queries under "Recent Searches" and "Trending Searches" section headers. The
 * constructor calls addHeaders, which rewrites the caller's list in place. Earlier headers are
 * stripped first. A recent header then goes at the front, and a trending header goes before the
 * first trending query. Headers are plain SearchQuery objects marked only by their term text. Both
 * addHeaders and getItemViewType therefore match on the same two literal strings. getView binds
 * content rows to the query term or a category name, and header rows to their title.
 */
package com.fenrolia.me.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fenrolia.me.R;
import com.fenrolia.me.communication.network.items.outgoing.SearchQuery;
import com.fenrolia.me.communication.network.items.server.CategoryHeading;
import com.fenrolia.me.logic.AppManager;

import java.util.Iterator;
import java.util.List;

public class RecentSearchesListAdapter extends ArrayAdapter<SearchQuery> {
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_CONTENT = 1;

    private LayoutInflater _li;
    private List<SearchQuery> _list;


    public RecentSearchesListAdapter(Context context, List<SearchQuery> list) {
        super(context, R.layout.friends_list_item,list);
        _list = list;
        _li =  LayoutInflater.from(context);
        addHeaders();
    }


    /**
     * Expects recent queries first and trending ones after them. Removing old headers first means
     * a list already passed through here does not gain duplicates. A real query whose term matches
     * either title is also removed.
     */
    private void addHeaders() {
        // A null or empty list gets no headers, so an empty list stays empty.
        if (_list != null && !_list.isEmpty()) {

            //remove all previous headers
            for (Iterator<SearchQuery> iterator = _list.iterator(); iterator.hasNext();) {
                SearchQuery query = iterator.next();
                if ("Recent Searches".equals(query.getSearchQueryTerm())||"Trending Searches".equals(query.getSearchQueryTerm())) {
                    iterator.remove();
                }
            }


            SearchQuery trendingHeader = new SearchQuery();
            trendingHeader.setSearchQueryTerm("Trending Searches");

            SearchQuery recentHeader = new SearchQuery();
            recentHeader.setSearchQueryTerm("Recent Searches");

            // The recent header always goes at index 0, even when every query is trending.
            _list.add(0, recentHeader);

            // Scans from just after the recent header for the first trending query. For [R, a, b,
            // t1, t2] the scan stops at 3, giving [R, a, b, T, t1, t2]. With no trending query the
            // index reaches the size and no trending header is inserted.
            int index = 1;
            while (index < _list.size() && !_list.get(index).isSearchQueryIsTrending()) {
                index++;
            }
            if (index != _list.size()) {
                _list.add(index, trendingHeader);
            }
        }
    }


    @Override
    public int getItemViewType(int position) {
        // A null list or null entry counts as content.
        if (_list == null || _list.get(position) == null) {
            return TYPE_CONTENT;
        } else {
            SearchQuery query = _list.get(position);
            if ("Recent Searches".equals(query.getSearchQueryTerm())||"Trending Searches".equals(query.getSearchQueryTerm())) {
                return TYPE_HEADER;
            } else {
                return TYPE_CONTENT;
            }
        }
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        SearchQuery query = _list.get(position);
        int type = getItemViewType(position);
        if(type== TYPE_CONTENT){
            if (convertView == null) {
                convertView = _li.inflate(R.layout.recent_item_layout, null);
                holder = new ViewHolder();
                holder.text = (TextView)convertView.findViewById(R.id.search);
                holder.text.setTypeface(AppManager.getInstance().getTypeFaceLight());
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // A single category heading is preferred; otherwise the first entry of the heading
            // list is used, and heading stays null if both are absent.
            CategoryHeading heading = null;
            if(query.getSearchQueryCategoryHeading()==null){
                if(query.getSearchQueryCategoryHeadings()!=null&&!query.getSearchQueryCategoryHeadings().isEmpty()) heading = query.getSearchQueryCategoryHeadings().get(0);
            } else heading = query.getSearchQueryCategoryHeading();
            // A non-empty term is shown as-is. Otherwise the deepest named category level wins:
            // third, then second, then first. If all three names are null, the text is set to "".
            // When there is neither a term nor a heading, setText is not called.
            if(query.getSearchQueryTerm()!=null&&!query.getSearchQueryTerm().equals("")) holder.text.setText(query.getSearchQueryTerm());
            else if (heading!=null){
                String name ="";
                if(heading.getCategoryThirdLevel()!=null&&heading.getCategoryThirdLevel().getCategoryThirdLevelName()!=null)
                    name = heading.getCategoryThirdLevel().getCategoryThirdLevelName();
                else if(heading.getCategorySecondLevel()!=null&&heading.getCategorySecondLevel().getCategorySecondLevelName()!=null)
                    name = heading.getCategorySecondLevel().getCategorySecondLevelName();
                else if(heading.getCategoryFirstLevel()!=null&&heading.getCategoryFirstLevel().getCategoryFirstLevelName()!=null)
                    name = heading.getCategoryFirstLevel().getCategoryFirstLevelName();
                holder.text.setText(name);
            }

        } else {
            // Header rows use a separate layout whose title view has the id title rather than
            // search, and view types keep the two holders from being swapped.
            if (convertView == null) {
                convertView = _li.inflate(R.layout.service_providers_list_item_header, null);
                holder = new ViewHolder();
                holder.text = (TextView)convertView.findViewById(R.id.title);
                holder.text.setTypeface(AppManager.getInstance().getTypeFaceLight());
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Header terms are always one of the two titles set in addHeaders.
            holder.text.setText(query.getSearchQueryTerm()+"");
        }

        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        // Matches the two type ids, TYPE_HEADER 0 and TYPE_CONTENT 1.
        return 2;
    }

    static class ViewHolder{
        TextView text;
    }

}
