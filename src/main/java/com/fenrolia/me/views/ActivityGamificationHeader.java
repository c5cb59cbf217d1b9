/*
 * Compound header view that inflates activity_gamification_header and shows a gamification rank in
 * one of two modes chosen by setMode. Mode 0 shows an asynchronously loaded rank badge on a
 * level-specific background with the status name and balance, and its action button opens
 * ExtendedGamificationFragment. Any other mode shows a fixed cash badge on a green background with
 * a dollar balance, and its action button opens CashFragment. setMode must come before setRank for
 * the layout to match, while the click handler reads the mode only when clicked.
 */
package com.fenrolia.me.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrolia.me.R;
import com.fenrolia.me.activities.BaseActivity;
import com.fenrolia.me.communication.network.items.FenroliaGamificationRank;
import com.fenrolia.me.fragments.CashFragment;
import com.fenrolia.me.fragments.ExtendedGamificationFragment;
import com.fenrolia.me.fragments.InboxPageFragment;
import com.fenrolia.me.logic.AppManager;
import com.fenrolia.me.ui.DrawableCache;
import com.fenrolia.me.ui.UiUtils;

/**
 * All four constructors end in init, so every way of creating the view inflates the children and
 * wires the click handler.
 */
public class ActivityGamificationHeader extends RelativeLayout {

    private TextView _statusText , _pointsText,_totalPointsText;
    private AsyncImageView _badge;
    private ImageView _background;
    private FenroliaGamificationRank _rank;
    private InboxPageFragment _fragment;
    private TextView _action;
    /**
     * Zero selects the gamification layout; every other value selects the cash layout.
     */
    private int _mode;
    public ActivityGamificationHeader(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public ActivityGamificationHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public ActivityGamificationHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ActivityGamificationHeader(Context context) {
        super(context);
        init();
    }

    private void init()
    {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Attaching to this layout puts the inflated children directly under it, so the
        // findViewById calls below resolve against them.
        inflater.inflate(R.layout.activity_gamification_header , this , true);
        _statusText = (TextView)findViewById(R.id.rank_text);
        _pointsText = (TextView)findViewById(R.id.rank_points);
        _totalPointsText = (TextView)findViewById(R.id.rank_total_points);
        _badge = (AsyncImageView)findViewById(R.id.badge);
        _background = (ImageView)findViewById(R.id.background);
        _action = (TextView)findViewById(R.id.action_button);
        // Typefaces come from AppManager, which is skipped while the view renders in the layout
        // editor.
        if (!isInEditMode())
        {
            _action.setTypeface(AppManager.getInstance().getTypeFaceLight());
            _statusText.setTypeface(AppManager.getInstance().getTypeFaceLight());
            _totalPointsText.setTypeface(AppManager.getInstance().getTypeFaceLight());
            _pointsText.setTypeface(AppManager.getInstance().getTypeFaceLight());
        }


        final View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                {
                    // Navigation happens only when the hosting context is a BaseActivity; in any
                    // other context a click does nothing.
                    if (getContext() != null && getContext() instanceof BaseActivity){
                        // _mode is read at click time, so a later setMode changes the destination
                        // even if setRank is not called again.
                        if(_mode == 0)
                            ((BaseActivity) getContext()).replaceFragmentContent(ExtendedGamificationFragment.class , true, R.anim.anim_alpha2, R.anim.anim_alpha,
                                R.anim.anim_alpha2, R.anim.anim_alpha , null);
                        else {
                            ((BaseActivity) getContext()).replaceFragmentContent(CashFragment.class, true, R.anim.anim_alpha2, R.anim.anim_alpha,
                                    R.anim.anim_alpha2, R.anim.anim_alpha, null);
                        }
                    }
                }
            }
        };
        _action.setOnClickListener(listener);
    }

    public void setRank(FenroliaGamificationRank rank , InboxPageFragment fragment) {

        // A null rank leaves both the display and the stored rank unchanged.
        if(rank == null)
            return;

        if(_mode == 0){

            _background.setBackgroundColor(Color.TRANSPARENT);
            // The background drawable is looked up by name from the rank level; level 3, for
            // example, maps to activity_gamification_header_3.
            _background.setImageResource(UiUtils.getResourceByName("activity_gamification_header_" + rank.getGamificationRankLevel()));
            // The badge is configured with its URI, size, placeholder and cache before loadImage
            // starts the fetch.
            _badge.setRemoteURI(rank.getGamificationRankBadge());
            _badge.setUseOriginalSize(false);
            _badge.setSampleSize(UiUtils.getPxValue(64));
            _badge.setDefualImageRes(R.drawable.badge_placeholder);
            _badge.setIDrawableCache(DrawableCache.getInstance());
            _badge.loadImage();
            _totalPointsText.setTextColor(Color.BLACK);

            _statusText.setText("STATUS ");
            _statusText.append(UiUtils.paintText(rank.getGamificationRankName().toUpperCase(), Color.BLACK));
            _totalPointsText.setText(rank.getUserGamificationBalance()+ "");
            _pointsText.setVisibility(View.VISIBLE);

            _pointsText.setText("FENROLIA CASH ");
            _pointsText.append(UiUtils.paintText("  $", Color.BLACK));
            _totalPointsText.setPadding(0, 0, 0, 0);
            _action.setText(getContext().getString(R.string.see_progress));
        }
        else{
            // Only cash mode stores the fragment; mode 0 keeps whatever reference an earlier call
            // left.
            _fragment = fragment;
            _totalPointsText.setPadding(0, 0, UiUtils.getPxValue(12), 0);
            _statusText.setText("CASH BALANCE");
            _badge.setImageResource(R.drawable.cash_badge);
            _background.setBackgroundColor(Color.parseColor("#00D38D"));
            // Resource 0 clears the level image so the solid green background shows through.
            _background.setImageResource(0);
            _pointsText.setVisibility(View.GONE);
            _totalPointsText.setTextColor(Color.WHITE);
            _totalPointsText.setText("$" + rank.getUserGamificationBalance());
            _action.setText(getContext().getString(R.string.transfer_to_my));
        }

        // Rotation and alpha are reset in both modes, so the badge and points are shown fully
        // whatever state they were left in.
        _badge.setRotationY(0);
        _pointsText.setAlpha(1f);
        _badge.setAlpha(1f);


        _rank = rank;

    }

    public FenroliaGamificationRank getRank()
    {
        return _rank;
    }

    public void setMode(int m){
        _mode = m;
    }

    /**
     * Both values come from the rank stored by setRank, not from the parameters, so nothing
     * changes until setRank has accepted a rank.
     */
    public void setPointsText(int balance , int OM){

        if(_rank==null)
            return;

        _totalPointsText.setText(_rank.getTotalOfPoints() + "");
        // Points are shown with a trailing slash; 40 becomes "40/", and the total goes in the
        // separate field.
        _pointsText.setText(_rank.getMyPointsToDisplay() + "/");

    }
}
