package com.fenrolia.me.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fenrolia.me.R;
import com.fenrolia.me.ui.UiUtils;

/**
 * This class manages the draw timer part in the stretch UI.
 *
 */
public class SyncDrawTimerView extends RelativeLayout
{

protected final int ARCSTROKEWIDTH = UiUtils.getPxValue(4);
protected int       mySecondsPassed = 0;
protected int       mySecondsTotal  = 0;

/**
 * The sweep starts at 0 degrees (3 o'clock), while the arc starts at -90.
 */
protected final Paint _paintGradient = new Paint();         // the gradient Paint for the arc
private RectF _arcRect;

private Thread _worker; // the thread in which the timer runs
private int    _speed;

private ImageView _fenroliaImage;

private IFenroliaImageCallback _callback;

/**
 * This is a constant that will make the timer run indefinitely long, simplifying the code.
 */
public static final int INFINITY = 999;

/**
 * The speed in which the timer should run up the number
 * <p/>
 * This variable is used as the step value added to the counter every 15ms.
 */
public static final int SPEED_FAST = 32, SPEED_SLOW = 12;

public SyncDrawTimerView(Context context)
{
    super(context);
    init(context);
}

public SyncDrawTimerView(Context context, AttributeSet attrs)
{
    super(context, attrs);
    init(context);
}


@SuppressLint("NewApi")
public void init(Context context)
{
    LayoutInflater.from(context).inflate(R.layout.fenrolia_amination_layout, this, true);

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
    {
        setBackground(new ColorDrawable(Color.TRANSPARENT));
    }
    else
    {
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    _fenroliaImage = (ImageView) findViewById(R.id.image);
    _fenroliaImage.setVisibility(View.VISIBLE);

    final SweepGradient _gradient = new SweepGradient(UiUtils.getPxValue(130),
                                                      UiUtils.getPxValue(130),
                                                      new int[] { Color.parseColor("#FF2D5E"),
                                                                  Color.parseColor("#FF3D5E"),
                                                                  Color.parseColor("#FF4D5E"),
                                                                  Color.parseColor("#FF5D5E"),
                                                                  Color.parseColor("#FF6D5E"),
                                                                  Color.parseColor("#FF7D2D") }, new float[] { 0, 0.2f, 0.4f, 0.6f, 0.8f, 1 });

    _paintGradient.setShader(_gradient);

    _paintGradient.setAntiAlias(true);
    _paintGradient.setStyle(Paint.Style.STROKE);
    _paintGradient.setStrokeWidth(ARCSTROKEWIDTH);

    // getWidth() is still 0 before the first layout, so this rect is rebuilt in the layout
    // listener.
    _arcRect = new RectF(ARCSTROKEWIDTH / 2, UiUtils.getPxValue(7) + ARCSTROKEWIDTH / 2, getWidth() - ARCSTROKEWIDTH / 2, getWidth() * 1.06f);

    getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
    {

        @Override
        public void onGlobalLayout()
        {
            // Removed at once so the rect is rebuilt only after the first layout.
            getViewTreeObserver().removeGlobalOnLayoutListener(this);
            _arcRect = new RectF(ARCSTROKEWIDTH / 2, UiUtils.getPxValue(7) + ARCSTROKEWIDTH / 2, getWidth() - ARCSTROKEWIDTH / 2, getWidth() * 1.06f);
        }

    });

}

@Override
protected void onDraw(Canvas canvas)
{

    // arc draw
    float angle = (float) mySecondsPassed * 1 / (float) mySecondsTotal * 360;
    canvas.drawArc(_arcRect, -90, angle, false, _paintGradient);
}


/**
 * setSpeed must be called first. With a speed of 0 the counter never advances. A repeatCount of 0
 * or less runs nothing and fires no callback.
 */
public void start(final int repeatCount)
{
    setLayerType(View.LAYER_TYPE_HARDWARE, null);

    // The counter always counts up to 1000, so the total is fixed to match.
    updateSecondsTotal(1000);
    // Interrupts any previous worker so only the new thread drives the arc.
    stop();

    _worker = null;

    _worker = new Thread(new Runnable()
    {
        int counter = 0;

        @Override
        public void run()
        {
            // Callbacks run on this worker thread, not the UI thread.
            for (int i = 0; (i < repeatCount) && !Thread.interrupted(); i++)
            {
                if (i > 0)
                {
                    try
                    {
                        // Pause of 660 ms between repetitions, but not before the first one.
                        Thread.sleep(660);
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                        return;
                    }
                }

                counter = 0;
                while ((counter <= 1000) && !Thread.interrupted())
                {
                    try
                    {
                        Thread.sleep(15);
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                        return;
                    }
                    // Called off the UI thread, which is why updateSecondsPassed uses
                    // postInvalidate.
                    updateSecondsPassed(counter);
                    counter += _speed;

                    // Check if this is close to the end, and call the FenroliaImageCallback onAboutToFinish method.
                    if ((counter >= 800) && (counter - _speed < 800) && (i == (repeatCount - 1)))
                    {
                        if (_callback != null)
                        {
                            _callback.onAboutToFinish();
                        }
                    }
                }

                // Stretch is now finished
                if ((_callback != null) && (i == (repeatCount - 1)))
                {
                    _callback.finished();
                }
            }

        }

    });

    _worker.start();
}

@Override
protected void onDetachedFromWindow()
{
    stop();
    super.onDetachedFromWindow();
}

@Override
protected void finalize() throws Throwable
{
    stop();
    super.finalize();
}

/**
 * Only interrupts the thread. It does not wait for it to end.
 */
public void stop()
{
    if (_worker != null)
    {
        _worker.interrupt();
    }

    _worker = null;
}

public void updateSecondsPassed(int secondsPassed)
{
    mySecondsPassed = secondsPassed;
    postInvalidate();
}

public void updateSecondsTotal(int secondsTotal)
{
    mySecondsTotal = secondsTotal;
}


public int getARCSTROKEWIDTH()
{
    return ARCSTROKEWIDTH;
}

public void setIFenroliaImageCallback(IFenroliaImageCallback callback)
{
    _callback = callback;
}

public void setSpeed(int speed)
{
    _speed = speed;
}

/**
 * Called when view is hidden, so we need to stop the timer thread
 */
@Override
public void setVisibility(int visibility)
{
    if ((visibility == View.GONE) || (visibility == View.INVISIBLE))
    {
        stop();
    }
    super.setVisibility(visibility);
}

/**
 * This callback should be called from the SyncDrawTimerView whenever a stretch is about to be finished, and also when it is totally finished.
 * <p/>
 * Usage:
 * <p/>
 * fenroliaViewComponent.setIFenroliaImageCallback(new IFenroliaImageCallback() {
 * public void onAboutToFinish() {
 * onAboutToFinishSet();
 * }
 * public void finished() {
 * Log.d(LOG_TAG, "finished");
 * runOnUiThread(new Runnable() {
 * public void run() {
 * stop();
 * }
 * });
 * }
 * });
 */
public interface IFenroliaImageCallback
{

        /**
         * The stretch is about to finish, so its time to switch UI.
         */
    public void onAboutToFinish();

    public void finished();
}
}
