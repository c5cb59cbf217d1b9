/*
 * Displays the list of gamification ranks as a ladder relative to the user's current rank. The
 * current rank is read once in the constructor, and every row is styled by comparing its list
 * position with that rank's level, so the list index is treated as the rank level. Earned ranks
 * and the current rank load their real badge through loadImage, the next two ranks get placeholder
 * drawables, and rows after those fade out. When no current rank exists, every row is shown
 * plainly with its real badge.
 */
package com.fenrolia.me.ui.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrolia.me.R;
import com.fenrolia.me.communication.network.items.FenroliaGamificationRank;
import com.fenrolia.me.logic.AppManager;
import com.fenrolia.me.ui.DrawableCache;
import com.fenrolia.me.ui.UiUtils;
import com.fenrolia.me.views.AsyncImageView;

import java.util.List;

public class ExtendedGamificationListAdapter extends ArrayAdapter<FenroliaGamificationRank> {
    // ===========================================================
    // Fields
    // ===========================================================
    private List<FenroliaGamificationRank> _list;
    private LayoutInflater _li;
    /**
     * Snapshot of the current rank taken at construction; a later rank change is not seen until a
     * new adapter is built.
     */
    private FenroliaGamificationRank _current;
    private int _color;
    private final Bitmap _flare;

    // ===========================================================
    // Constructors
    // ===========================================================
    public ExtendedGamificationListAdapter(Context context, List<FenroliaGamificationRank> list) {
        super(context, R.layout.extended_gami_item, list);
        this._list = list;
        this._li = LayoutInflater.from(context);
        this._current = AppManager.getInstance().getGamificationLogic().getCurrentRank();
        this._color = context.getResources().getColor(R.color.gamification_purple);
        _flare = UiUtils.getBitmap(R.drawable.flare, 1000);

    }

    // ===========================================================
    // Methods for/from SuperClass/Interfaces
    // ===========================================================
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final FenroliaGamificationRank item = this._list.get(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = _li.inflate(R.layout.extended_gami_item, null);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.rank_name);
            holder.badge = (AsyncImageView) convertView.findViewById(R.id.badge);
            holder.background=(ImageView) convertView.findViewById(R.id.background);
            holder.title.setTypeface(AppManager.getInstance().getTypeFaceLight());
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Alpha is reset first because rows are recycled and may carry a faded value from another
        // position.
        holder.title.setAlpha(1.0f);
        if (this._current != null) {
            // Fades rows linearly from the current level to the end of the list: with 10 ranks and
            // level 4, position 4 gives 1.0, position 7 gives 1 - 3/6 = 0.5 and position 9 about
            // 0.17, while earned positions below the level give values above 1.
            final float ratio = 1f - ((float) position - (float) this._current.getGamificationRankLevel())
                    / (this._list.size() - (float) this._current.getGamificationRankLevel());

            holder.title.setAlpha(ratio);
        }


        holder.title.setText(item.getGamificationRankName().toUpperCase());
        // Translation and scale are reset on every bind so a recycled view never keeps the offset
        // or zoom of the row it showed before.
        holder.badge.setTranslationX(0);
        if (_current != null) {
            // Even rows shift the badge right and odd rows shift it left by
            // UiUtils.getPxValue(50), giving a zigzag path down the list.
            if (position % 2 == 0) {
                holder.badge.setTranslationX(UiUtils.getPxValue(50));
            } else {
                holder.badge.setTranslationX(-UiUtils.getPxValue(50));
            }
            holder.badge.setScaleX(1.0f);
            holder.badge.setScaleY(1.0f);
            // Rows are split by how far their position lies from the current level: below it
            // (earned), equal (current, enlarged 1.6x), one above (next_rank at 1.2x), two above
            // (other_rank), or further.
            if (position < this._current.getGamificationRankLevel()) {

                //Just load the real image
                loadImage(item, holder);

            } else if (position == this._current.getGamificationRankLevel()) {
                holder.badge.setScaleX(1.6f);
                holder.badge.setScaleY(1.6f);

              loadImage(item, holder);

            } else if (position == this._current.getGamificationRankLevel() + 1) {
                holder.badge.setImageResource(R.drawable.next_rank);
                holder.badge.setScaleX(1.2f);
                holder.badge.setScaleY(1.2f);

            } else if (position == this._current.getGamificationRankLevel() + 2) {
                holder.badge.setImageResource(R.drawable.other_rank);
            } else {
                holder.badge.setImageResource(-1);
            }

        } else {
            holder.badge.setPadding(0, 0, 0, 0);
            convertView.setAlpha(1.0f);


            //Just load the real image
            loadImage(item, holder);
        }

        if (_current != null) {
            // The background drawable is looked up by a name built from the current level and the
            // row, so level 3 at position 5 asks for "rank_3_5".
            holder.background.setImageResource(UiUtils.getResourceByName("rank_"+_current.getGamificationRankLevel()+"_"+position));
        }


        return convertView;
    }

    /**
     * Configures the shared AsyncImageView for the rank's badge URL; every setter runs before
     * loadImage so the request uses the settings of this row and not those left on a recycled
     * view.
     */
    private void loadImage(FenroliaGamificationRank item, ViewHolder holder) {
        holder.badge.setUseOriginalSize(true);
        holder.badge.setSampleSize(UiUtils.getPxValue(70));
        holder.badge.setRemoteURI(item.getGamificationRankBadge());
        holder.badge.setIDrawableCache(DrawableCache.getInstance());
        holder.badge.loadImage();



    }


    // ===========================================================
    // Inner and Anonymous Classes
    // ===========================================================
    static class ViewHolder {
        TextView title;
        AsyncImageView badge;
        ImageView background;
    }

}
