/*
 * Shows a user's gamification rank as a header card: rank name, balance, a remotely loaded badge,
 * points text and a progress bar, over a background picked by rank level. setRank fills all of
 * this and either updates the bar at once or runs a ValueAnimator that counts the points up, spins
 * the badge and fades it in. The rank it stores is what the next call compares against. A click
 * opens the extended gamification screen unless showingFriend(true) was set or the context isn't a
 * BaseActivity.
 */
package com.fenrolia.me.views;

import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenrolia.me.R;
import com.fenrolia.me.activities.BaseActivity;
import com.fenrolia.me.communication.network.items.FenroliaGamificationRank;
import com.fenrolia.me.fragments.ExtendedGamificationFragment;
import com.fenrolia.me.logic.AppManager;
import com.fenrolia.me.ui.DrawableCache;
import com.fenrolia.me.ui.UiUtils;

public class CollapsedGamificationView extends RelativeLayout {

	private TextView _statusText;
	private TextView _pointsText;
	private TextView _totalPointsText;
	private AsyncImageView _badge;
	private SeekBar _progress;
	private ImageView _background;

	private FenroliaGamificationRank _rank;
	
	private FenroliaGamificationRank _currentRank;
	private FenroliaGamificationRank _nextRank;

	private int _totalProgress;
	private int _currentProgress;
	private boolean _showingFriend;

	public CollapsedGamificationView(Context context, AttributeSet attrs,
			int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		init();
	}

	public CollapsedGamificationView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public CollapsedGamificationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CollapsedGamificationView(Context context) {
		super(context);
		init();
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(
				R.layout.collopsed_gamification_view, this, true);
		_statusText = (TextView) findViewById(R.id.rank_text);
		_pointsText = (TextView) findViewById(R.id.rank_points);
		_totalPointsText = (TextView) findViewById(R.id.rank_total_points);
		_badge = (AsyncImageView) findViewById(R.id.badge);
		_progress = (SeekBar) findViewById(R.id.gamification_progress);
		_background = (ImageView) findViewById(R.id.background);

		// Typefaces come from AppManager, which is skipped in the layout editor preview.
		if (!isInEditMode()) {
			_statusText.setTypeface(AppManager.getInstance().getTypeFaceLight());
			_totalPointsText.setTypeface(AppManager.getInstance()
					.getTypeFaceLight());
			_pointsText.setTypeface(AppManager.getInstance()
					.getTypeFaceLight());
		}
		
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getContext() != null && getContext() instanceof BaseActivity && !_showingFriend) {
					((BaseActivity) getContext()).replaceFragmentContent(ExtendedGamificationFragment.class,
							true,
							R.anim.anim_alpha2,
							R.anim.anim_alpha,
							R.anim.anim_alpha2,
							R.anim.anim_alpha,
							null);
				}
			}
		});
		
		

	}

	/**
	 * A null rank is ignored and leaves the view unchanged. directUpdate forces the animated path,
	 * and noOfPostsUpdated forces the static path unless directUpdate is set.
	 */
	public void setRank(final FenroliaGamificationRank rank,
			boolean noOfPostsUpdated, boolean directUpdate) {
		if (rank == null) {
			return;
		}
		// Becomes true only when a previous rank exists and its displayed points differ from the
		// new ones; the animation then counts from the old points instead of replaying the
		// entrance.
		boolean animate = false;

		if (rank != null && _rank != null) {

			if (rank.getMyPointsToDisplay() != _rank
					.getMyPointsToDisplay()) {
				animate = true;
			}
		}

		// The resource is chosen by name, e.g. level 3 looks up gamification_header_3.
		_background.setImageResource(UiUtils.getResourceByName("gamification_header_" + rank.getGamificationRankLevel()));

		_statusText.setText("RANK ");
		_statusText.append(UiUtils.paintText(rank.getGamificationRankName()
				.toUpperCase(), Color.BLACK));
		


		_totalPointsText.setText(rank.getUserGamificationBalance() + "");

		_badge.setRemoteURI(rank.getGamificationRankBadge());
		_badge.setUseOriginalSize(false);
		_badge.setSampleSize(UiUtils.getPxValue(64));
		_badge.setDefualImageRes(R.drawable.badge_placeholder);
		_badge.setIDrawableCache(DrawableCache.getInstance());
		_badge.loadImage();

		_pointsText.setText(" ");
		_pointsText.append(UiUtils.paintText("  $", Color.WHITE));
		_progress.setVisibility(View.VISIBLE);

		// Static path, taken when the animation isn't forced and either the points are unchanged
		// or the post count changed.
		if (!directUpdate && (!animate || noOfPostsUpdated)) {
			if (noOfPostsUpdated) {
				// The bar is hidden and the raw points number replaces the currency text.
				_progress.setVisibility(View.GONE);
				_pointsText.setAlpha(1f);
				_badge.setAlpha(1f);
				_pointsText.setText(rank.getMyPointsToDisplay() + "");
			} else {
				_badge.setRotationY(0);
				_progress.setAlpha(1f);
				_pointsText.setAlpha(1f);
				_badge.setAlpha(1f);
				// The percentage is computed in double before truncation, e.g. 30 of 120 points
				// gives 25, where integer division would give 0.
				_progress.setProgress((int) ((double) rank
						.getMyPointsToDisplay() / rank.getTotalOfPoints() * 100));
			}
		} else {
			// Three values animate together: points (from the old points, or from 0 on an
			// entrance), badge Y rotation (-360 to 0 on an entrance, held at 0 otherwise) and
			// alpha (0 to 1 on an entrance, 1 otherwise).
			ValueAnimator va = ValueAnimator
					.ofPropertyValuesHolder(PropertyValuesHolder.ofInt(
							"value",animate ? _rank.getMyPointsToDisplay() : 0,
							rank.getMyPointsToDisplay()),PropertyValuesHolder.ofInt(
							"rotation",animate ? 0 : -360, 0), PropertyValuesHolder.ofFloat("alpha",animate ? 1.0f : 0.0f, 1.0f)
					);
			

			
			
			va.setStartDelay(120);
			// Overshoot is used only on the entrance, so a change in points doesn't bounce past
			// its target.
			if (!animate) {
				va.setInterpolator(new OvershootInterpolator());
			}
			
			va.setDuration(720);
			va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

				@Override
				public void onAnimationUpdate(ValueAnimator valueAnimator) {
					int value = (Integer) valueAnimator.getAnimatedValue("value");
					int rot = (Integer) valueAnimator.getAnimatedValue("rotation");
					float alpha = (Float) valueAnimator.getAnimatedValue("alpha");

					Integer color = (Integer) valueAnimator.getAnimatedValue("color");

					_badge.setRotationY(rot);

					_progress.setAlpha(alpha);
					_badge.setAlpha(alpha);

					

					
					
					// Same percentage as the static path, applied each frame to the animated
					// points value.
					_progress.setProgress((int) ((double) value / rank.getTotalOfPoints() * 100));
				}

			});
			
			va.start();

		}

		// Stored last, so the comparison above used the previous rank.
		_rank = rank;
	}

	public FenroliaGamificationRank getRank() {
		return _rank;
	}

	/**
	 * Both texts are taken from the stored rank, so nothing changes before setRank has stored one.
	 */
	public void setPointsText(int currentProgress, int totalProgress) {

		if (_rank == null) {
			return;
		}

		_totalPointsText.setText(_rank.getTotalOfPoints() + "");

		_pointsText.setText(_rank.getMyPointsToDisplay() + "/");

	}

	public void showingFriend(boolean friend) {
		_showingFriend = friend;
	}
}
