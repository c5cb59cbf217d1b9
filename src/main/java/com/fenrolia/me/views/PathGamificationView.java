/*
 * Draws one link of a rank path as a dotted purple curve. The curve starts at the top centre of
 * the screen width and ends 100 dp lower at the centre, bowing left or right by the parity of the
 * index passed to setRank. If the rank shares its level with the current rank, which is read once
 * in init, a flare bitmap is drawn at the curve's end. It is mirrored when the curve bows left.
 * Nothing shows until setRank builds the path and calls invalidate.
 */
package com.fenrolia.me.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.fenrolia.me.FenroliaApplication;
import com.fenrolia.me.R;
import com.fenrolia.me.communication.network.items.FenroliaGamificationRank;
import com.fenrolia.me.logic.AppManager;
import com.fenrolia.me.ui.UiUtils;

/**
 * This view is responsible for drawing a gamification ranking path.
 *
 */
public class PathGamificationView extends View
{

/**
 * Empty until setRank rebuilds it, so an earlier onDraw strokes nothing.
 */
private Path _path;
private Paint _paint;

/**
 * True for even indices; picks both the bow side and the flare mirroring.
 */
private boolean               _isLeft;
/**
 * Non-null only for the view whose rank matches the current rank.
 */
private Bitmap                _flare;
private FenroliaGamificationRank _rank;
/**
 * Fetched once here, so setRank compares against this object, not a later lookup.
 */
private FenroliaGamificationRank _currentRank;

public PathGamificationView(Context context, AttributeSet attrs, int defStyle)
{
    super(context, attrs, defStyle);
    init();
}

public PathGamificationView(Context context, AttributeSet attrs)
{
    super(context, attrs);
    init();
}

public PathGamificationView(Context context)
{
    super(context);
    init();
}

private void init()
{
    _currentRank = AppManager.getInstance().getGamificationLogic().getCurrentRank();

    _paint = new Paint();
    _paint.setStyle(Paint.Style.STROKE);
    _paint.setStrokeCap(Paint.Cap.ROUND);
    // One-pixel dashes with round caps and 6 dp gaps render as dots.
    _paint.setPathEffect(new DashPathEffect(new float[] { 1, UiUtils.getPxValue(6) }, 12));
    _paint.setAntiAlias(true);
    _paint.setColor(getResources().getColor(R.color.gamification_purple));

    _path = new Path();
}

public void setRank(FenroliaGamificationRank rank, boolean playAnimation, int i, Bitmap flare)
{
    _rank = rank;
    // A thicker 3 dp stroke is used when playAnimation is set, otherwise 2 dp.
    _paint.setStrokeWidth(playAnimation ? UiUtils.getPxValue(3) : UiUtils.getPxValue(2));
    _isLeft = i % 2 == 0;

    // Path generation.
    _path.reset();
    _path.moveTo(FenroliaApplication._screenWidth / 2.0f, 0);
    // Control point example: on a 1080 px wide screen, an even index puts it at x 291.6 (left bow)
    // and an odd index at x 788.4 (right bow).
    _path.quadTo(_isLeft ? FenroliaApplication._screenWidth * 0.27f : FenroliaApplication._screenWidth * 0.73f,
                 UiUtils.getPxValue(50), FenroliaApplication._screenWidth / 2.0f, UiUtils.getPxValue(100));

    // Matching is by level number only.
    if (_currentRank.getGamificationRankLevel() == _rank.getGamificationRankLevel())
    {
        _flare = flare;
        if (_isLeft)
        {
            Matrix matrix = new Matrix();
            // Mirrors horizontally so the flare faces the left-bowing curve.
            matrix.preScale(-1, 1);
            Bitmap flippedBitmap = Bitmap.createBitmap(_flare, 0, 0, _flare.getWidth(), _flare.getHeight(), matrix, false);
            flippedBitmap.setDensity(DisplayMetrics.DENSITY_DEFAULT);
            _flare = flippedBitmap;
        }
    }
    else
    {
        _flare = null;
    }

    invalidate();
}

@Override
protected void onDraw(Canvas canvas)
{
    super.onDraw(canvas);

    canvas.drawPath(_path, _paint);

    if (_flare != null)
    {
        // Bowing left, the flare's right edge sits 6 dp right of centre; otherwise its left edge
        // sits 6 dp left of centre. Its bottom lands 8 dp below the curve end.
        canvas.drawBitmap(_flare, FenroliaApplication._screenWidth / 2.0f - (_isLeft ? _flare.getWidth() - UiUtils.getPxValue(6) : UiUtils.getPxValue(6)), UiUtils.getPxValue(100) - _flare.getHeight() + UiUtils.getPxValue(8), _paint);
    }
}

/**
 * Null until setRank is called.
 */
public FenroliaGamificationRank getRank()
{
    return _rank;
}

}
