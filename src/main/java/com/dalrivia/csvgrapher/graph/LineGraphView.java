/*
 * Shows a line graph that can be pinched, dragged and flung. Touch events go to a scale detector
 * and to TransformHelper, which keeps a committed section (mStart) and a working section (mEnd) in
 * graph coordinates. Gesture and fling-animation handlers post to mPositionLimiter instead of
 * redrawing at once. When the limiter runs positionChanged, it copies mEnd into mCurDisplay and
 * hands it to MultiGraphRenderer, which draws every series into one shared bitmap. The renderer's
 * bitmap-change callback schedules a redraw, and onDraw paints that bitmap. setData always ends in
 * fit(), which resets all sections to the data bounds.
 */
package com.dalrivia.csvgrapher.graph;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.OverScroller;

import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.TypeEvaluator;
import com.nineoldandroids.util.Property;
import com.dalrivia.csvgrapher.csv.CSVXYData;
import com.dalrivia.libs.base.math.Vectord2D;
import com.dalrivia.libs.base.progress.FrameLimiter;
import com.dalrivia.libs.base.utils.SizeUtils;

import port.android.view.ScaleGestureDetector;

public class LineGraphView extends View implements ScaleGestureDetector.OnScaleGestureListener,GraphRenderer.BitmapChangedListener
{
    private static final String TAG = "LineGraphView";
    TransformHelper mTransformHelper;

    static class DoubleProperty
    {
        public double get()
        {
            return 0.0;
        }
        public void set(double x)
        {

        }

    }

    /**
     * Turns touch gestures into graph sections. mStart is the committed section, and mEnd is the
     * one a pinch or fling is changing. The pixel-to-graph maps are rebuilt from mStart, so
     * gesture deltas are always measured against the committed view.
     */
    class TransformHelper implements GestureDetector.OnGestureListener
    {
        //mGraphBounds represents the transformation boundary for the view.
        //when the scrolling is fully zoomed out, it should represent the maximum bounds of the available graph view.
        public GraphSection mGraphBounds = new GraphSection();

        //mStart is the current position such that moving from mStart to mEnd results in the final animation.
        public GraphSection mStart = new GraphSection();
        public GraphSection mEnd = new GraphSection();


        /**
         * Maps pixel x (from, set by updateSize) to graph x (to, set by updateMaps from mStart).
         */
        public RangeMap mXMap = new RangeMap();
        /**
         * The pixel range runs from h-1 down to 0, so a screen y that grows downward maps to a
         * graph y that grows upward.
         */
        public RangeMap mYMap = new RangeMap();
        OverScroller mScroller;
        GestureDetectorCompat mGesture;
        ScaleGestureDetector mScaleGesture;
        /**
         * The pinch focus in graph coordinates, captured on the first onScale of a pinch and used
         * as the fixed pivot for the rest of it.
         */
        double mCenterX;
        double mCenterY;
        /**
         * An axis whose finger span starts under 50dp stays locked for the whole pinch, so a
         * mostly horizontal pinch zooms only x. first arms that capture after begin().
         */
        boolean ignoreX = false;
        boolean ignoreY = false;
        boolean first = true;
        ObjectAnimator mCurAnimation;
        TransformHelper(View v, ScaleGestureDetector scaleGesture)
        {
            mScaleGesture = scaleGesture;
            mGesture = new GestureDetectorCompat(v.getContext(),this);
            mScroller = new OverScroller(v.getContext());
        }

        //called when the view is resized

        public void updateSize(double w, double h)
        {
            // For example, a width of 1080 gives a pixel range of 0..1079.
            mXMap.from.set(0.0, w - 1.0);
            mYMap.from.set(h - 1.0, 0.0);
        }

        /**
         * Rebuilds mEnd from mStart on every call, then scales it about the captured pivot and
         * shifts it by how far the focus has drifted. Because of this, the span ratio must
         * describe the whole pinch rather than a single step.
         */
        public void onScale(ScaleGestureDetector gesture)
        {
            updateMaps();
            //update based on the gesture.
            mEnd.set(mStart);

            double curCenterX = mXMap.map(gesture.getFocusX());
            double curCenterY = mYMap.map(gesture.getFocusY());
            // The current span is floored at 30dp so fingers that nearly touch cannot produce an
            // extreme ratio.
            final double minSpan = SizeUtils.dpToPixels(30);
            if (first)
            {
                ignoreY = gesture.getCurrentSpanY() < SizeUtils.dpToPixels(50);
                ignoreX = gesture.getCurrentSpanX() < SizeUtils.dpToPixels(50);
                first = false;
                mCenterX = curCenterX;
                mCenterY = curCenterY;
            }

            double spanX = Math.max(minSpan,gesture.getCurrentSpanX());
            double spanY = Math.max(minSpan,gesture.getCurrentSpanY());
            double scaleX = spanX / gesture.getPreviousSpanX();
            double scaleY = spanY / gesture.getPreviousSpanY();

            // The factor is the inverse of the span ratio. Spreading the fingers from 200 to 250
            // pixels gives a ratio of 1.25 and a factor of 0.8 passed to mEnd.scale.
            if (ignoreY) scaleY = 1.0; else scaleY = 1.0 / scaleY;
            if (ignoreX) scaleX = 1.0;
            else scaleX = 1.0 / scaleX;

            // maxRange is 12.5, so the factor never drops below 0.08. A ratio of 20 would give
            // 0.05, which is raised to 0.08.
            final double maxRange = 1.0 / .08;
            scaleY = Math.max(1.0 / maxRange, scaleY);
            scaleX = Math.max(1.0 / maxRange, scaleX);
            mEnd.scale(scaleX, scaleY, mCenterX, mCenterY);

            // The focus drift since the pinch began is applied with the opposite sign and the same
            // per-axis factor.
            double tx = curCenterX - mCenterX;
            double ty = curCenterY - mCenterY;

            mEnd.translate(- tx * scaleX, - ty * scaleY);

        }

        /**
         * Returns mEnd itself, not a copy.
         */
        public GraphSection graphSection()
        {
            return mEnd;
        }

        /**
         * Stops any running fling, restarts from the committed section and re-arms pivot and
         * axis-lock capture for the next onScale.
         */
        public void begin(ScaleGestureDetector gesture)
        {
            cancelAnimation();
            mEnd.set(mStart);
            first = true;
        }

        public void end(ScaleGestureDetector gesture)
        {
            mStart.set(mEnd);
        }

        void cancelAnimation()
        {
            if (mCurAnimation !=null)
            {
                mCurAnimation.cancel();
                mCurAnimation = null;
            }
        }

        /**
         * A new touch stops a running fling. Returning true reports the touch as handled, so the
         * rest of the gesture keeps arriving.
         */
        @Override
        public boolean onDown(MotionEvent e)
        {
            cancelAnimation();
            return true;
        }



        /**
         * Commits whatever mEnd holds, such as a position left by a cancelled fling.
         */
        @Override
        public void onShowPress(MotionEvent e)
        {
            cancelAnimation();
            mStart.set(mEnd);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e)
        {
            return true;
        }

        void updateMaps()
        {
            mXMap.to.set(mStart.xMin, mStart.xMax);
            mYMap.to.set(mStart.yMin, mStart.yMax);
        }

        /**
         * Does nothing while a pinch is in progress, so two fingers never pan and zoom at once.
         * Otherwise it moves both sections by the drag distance converted to graph units.
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
        {
            if (mScaleGesture.isInProgress())
                return false;

            updateMaps();

            // mapSize converts only a length, not a position. Because the y map is flipped, a
            // pixel distance changes sign on that axis.
            double dx = mXMap.mapSize(distanceX);
            double dy = mYMap.mapSize(distanceY);

            mStart.translate(dx, dy);
            mEnd.set(mStart);
            updateMaps();
            mPositionLimiter.post();
            return true;
        }



        @Override
        public void onLongPress(MotionEvent e)
        {

        }

        /**
         * Predicts where constant deceleration would stop the section's lower corner, clamps that
         * point near the graph bounds, and animates the corner there. The duration is worked out
         * from the clamped distance.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
        {
            updateMaps();


            //s = v_0*t + 1/2*a*t^2

            final double maxX = mGraphBounds.xMax - (mStart.xMax - mStart.xMin)/2;
            final double maxY = mGraphBounds.yMax  - (mStart.yMax - mStart.yMin)/2;

            // The deceleration per axis is the graph length of twice the view's pixel extent, per
            // second squared.
            Vectord2D  accell = new Vectord2D(mXMap.mapSize(Math.abs(mXMap.from.max - mXMap.from.min)*2), mYMap.mapSize(Math.abs(mYMap.from.max - mYMap.from.min)*2));
            Vectord2D velocity = new Vectord2D(-mXMap.mapSize(velocityX), mYMap.mapSize(velocityY));
            if (velocity.x>0)
                accell.x = -accell.x;
            if (velocity.y>0)
                accell.y = -accell.y;
            // Time to stop, t = -v/a. For example, with x showing 10 units over 1000 px, the
            // deceleration is 20 units/s². A velocityX of 2000 px/s gives v = -20 and a = +20, so
            // t = 1s and the displacement is -20·1 + ½·20·1² = -10, one view width.
            Vectord2D seconds = new Vectord2D(-velocity.x /accell.x, -velocity.y/accell.y);

            Vectord2D start = new Vectord2D(mStart.xMin,mStart.yMin);

            Vectord2D end = new Vectord2D(velocity);
            end.scale(seconds);

            Vectord2D accelComp = new Vectord2D(accell);
            seconds= new Vectord2D(seconds);
            seconds.scale(seconds);
            seconds.scale(0.5);
            accelComp.scale(seconds);

            end.add(accelComp);
            end.add(start);

            // The corner may move at most half a view past the bounds, so at least half the view
            // still overlaps the data.
            if (end.x > maxX)
                end.x = maxX;
            if (end.y > maxY)
                end.y = maxY;

            final double minX= mGraphBounds.xMin -  (mStart.xMax - mStart.xMin)/2;
            final double minY= mGraphBounds.yMin -  (mStart.yMax - mStart.yMin)/2;

            if (end.x < minX)
                end.x = minX;
            if (end.y < minY)
                end.y = minY;
            //fix for nans
            if (!CSVXYData.isValid(end.x))
                end.x =mGraphBounds.xMin;
            if (!CSVXYData.isValid(end.y))
                end.y = mGraphBounds.yMin;

            // Animates the lower corner of mEnd. The setter shifts mEnd by the change from its
            // current corner, commits it into mStart, and posts a position update on every frame.
            ObjectAnimator anim = ObjectAnimator.ofObject(this, new Property<TransformHelper, Vectord2D>(Vectord2D.class, "section")
                    {
                        @Override
                        public Vectord2D get(TransformHelper object)
                        {
                            return new Vectord2D(object.mEnd.xMin, object.mEnd.yMin);
                        }

                        @Override
                        public void set(TransformHelper object, Vectord2D value)
                        {


                            object.mEnd.set(object.mStart);
                            object.mEnd.translate(value.x - mEnd.xMin,value.y - mEnd.yMin);
                            object.mStart.set(object.mEnd);
                            mPositionLimiter.post();
                        }
                    }, new TypeEvaluator<Vectord2D>()
                    {
                        // Plain linear blend of the two corners. The slowing down comes only from
                        // the DecelerateInterpolator.
                        @Override
                        public Vectord2D evaluate(float fraction, Vectord2D startValue, Vectord2D endValue)
                        {
                            Vectord2D output = new Vectord2D(startValue);
                            Vectord2D end = new Vectord2D(endValue);
                            output.scale(1-fraction);
                            end.scale(fraction);
                            output.add(end);

                            return output;
                        }
                    }, start,end);

            anim.setInterpolator(new DecelerateInterpolator());



            // Under constant deceleration the average speed is v/2, so the time is 2·distance/v.
            // It is recomputed here after clamping, so a clamped fling ends sooner. A distance of
            // -10 at v = -20 gives 1s.
            Vectord2D distance = new Vectord2D(end);
            distance.sub(start);

            seconds.set(distance);
            seconds.divide(velocity);

            seconds.scale(2);
            // An axis that does not move, with no velocity or already at its bound, gives a time
            // of 0 or NaN and takes the other axis's time.
            if (!(seconds.x > 0 || seconds.x < 0))
                seconds.x = seconds.y;
            if (!(seconds.y > 0 || seconds.y < 0))
                seconds.y = seconds.x;
            // Takes the shorter positive time. If that is negative it falls back to the larger
            // one, and then to its absolute value.
            double minSec = Math.min(seconds.x, seconds.y);
            if (minSec < 0)
                minSec = Math.max(seconds.x, seconds.y);
            if (minSec < 0)
                minSec = -minSec;
            long millis = (long)(1000 * minSec);

            anim.setDuration(millis);


            anim.start();
            mCurAnimation = anim;
            return true;

        }

        /**
         * Feeds only the tap, drag and fling detector. The view feeds the scale detector
         * separately.
         */
        public boolean onTouchEvent(MotionEvent event)
        {
            return mGesture.onTouchEvent(event);
        }
    }

    ScaleGestureDetector mScaleGesture;
    GestureDetectorCompat mGestureDetector;

    int bgColor = Color.WHITE;
    /**
     * Draws all series and the axis ticks into one bitmap that onDraw paints.
     */
    MultiGraphRenderer mDataDrawer = new MultiGraphRenderer();

    /**
     * The data bounds from fit(), with any zero-width axis widened to one unit.
     */
    GraphSection mGraphBounds = new GraphSection();
    GraphSection mCurDisplay = new GraphSection();

    /**
     * The third constructor replaces the rate of 60 with the display's refresh rate.
     */
    FrameLimiter mPositionLimiter = new FrameLimiter(new Runnable()
    {
        @Override
        public void run()
        {
            positionChanged();
        }
    }, 60);

    public LineGraphView(Context context)
    {
        super(context);
        initLineGraphView();
    }

    public LineGraphView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initLineGraphView();
    }

    public LineGraphView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initLineGraphView();

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        mPositionLimiter.setFrequency(display.getRefreshRate());

    }

    /**
     * mTransformHelper must exist before setData, because fit() writes its sections. The sine data
     * means something is shown before real data arrives.
     */
    void initLineGraphView()
    {
        setBackgroundColor(bgColor);
        paint.setStyle(Paint.Style.STROKE);

        setLayerType(LAYER_TYPE_SOFTWARE, null);
        mScaleGesture = new ScaleGestureDetector(getContext(),this);
        mTransformHelper = new TransformHelper(this, mScaleGesture);

        mGestureDetector = new GestureDetectorCompat(getContext(),mTransformHelper);
        mDataDrawer.setBitmapChangedListener(this);

        setData(new SineTestData());
    }

    public int getLineColor(int index)
    {
        return mDataDrawer.getLineColor(index).toInt();
    }

    /**
     * Math.random() is below 1, so r lies in 0..255.
     */
    int randomColor()
    {
        int r= (int)(Math.random()*256);
        if (r>255)r=255; else if (r<0)r=0;
        return r;
    }

    Paint paint = new Paint();
    /**
     * Holds the tick lock so ticks are not being drawn into the bitmap while it is painted. A
     * circle at the origin is then drawn in a new random colour on every frame.
     */
    public void onDraw(Canvas canvas)
    {
        synchronized (mDataDrawer.ticksLock())
        {
            mDataDrawer.drawTicks();
            canvas.drawBitmap(mDataDrawer.getBitmap(),0,0,paint);


            paint.setARGB(255,randomColor(),randomColor(),randomColor());
            canvas.drawCircle(0, 0, 32, paint);
        }
    }

    /**
     * Resizes the shared bitmap and the pixel side of both maps.
     */
    public void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w,h,oldw,oldh);
        mDataDrawer.setSize(w,h);
        mTransformHelper.updateSize(w, h);
    }

    /**
     * The helper call comes before the ||, so both detectors see every event.
     */
    public boolean onTouchEvent(MotionEvent event)
    {
        invalidate();
        boolean result = mScaleGesture.onTouchEvent(event);

        result = mTransformHelper.onTouchEvent(event) || result;
        return result;
    }

    /**
     * Schedules a redraw for the next animation frame instead of invalidating immediately.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void bitmapDidChange(Bitmap bmp)
    {
        ViewCompat.postInvalidateOnAnimation(this);
    }

    /**
     * Copies the helper's working section into mCurDisplay and passes it to the renderer, which
     * clears its bitmap and re-renders for it.
     */
    public void positionChanged()
    {
        mCurDisplay.set(mTransformHelper.graphSection());
        mDataDrawer.setSection(mCurDisplay);
    }

    /**
     * In the ScaleGestureDetector contract, returning false keeps the previous span at the last
     * accepted value. That makes each ratio in onScale relative to the span at the pinch start,
     * which matches mEnd being rebuilt from mStart.
     */
    @Override
    public boolean onScale(ScaleGestureDetector detector)
    {
        mTransformHelper.onScale(detector);
        mPositionLimiter.post();
        return false;
    }

    /**
     * Returning true accepts the pinch.
     */
    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector)
    {
        mTransformHelper.begin(detector);
        return true;
    }

    /**
     * Commits the pinched section and posts the final position.
     */
    @Override
    public void onScaleEnd(ScaleGestureDetector detector)
    {
        mTransformHelper.end(detector);
        mPositionLimiter.post();
    }


    /**
     * Replaces every series and refits the view to the new data.
     */
    public void setData(XYData... datas)
    {
        mDataDrawer.clear();

        for (XYData data : datas)
        {
            mDataDrawer.addData(data);
        }
        fit();
    }

    //update the transform to automatically show the whole set of data.
    public void fit()
    {
        // Union of all series' bounds.
        mGraphBounds.set(mDataDrawer.getBoundsForAll());

        double width = mGraphBounds.xMax - mGraphBounds.xMin;
        double height = mGraphBounds.yMax - mGraphBounds.yMin;
        // An axis with no extent, such as a constant y of 3, becomes a one-unit range centred on
        // the value, here 2.5..3.5.
        final double epsilon = 2.2250738585072014e-302;
        if (width <= epsilon)
        {
            double center = (mGraphBounds.xMax + mGraphBounds.xMin) * 0.5;
            mGraphBounds.xMin = center - 0.5;
            mGraphBounds.xMax = center + 0.5;
        }

        if (height <= epsilon)
        {
            double center = (mGraphBounds.yMax + mGraphBounds.yMin) * 0.5;
            mGraphBounds.yMin = center - 0.5;
            mGraphBounds.yMax = center + 0.5;
        }



        // The helper's copy limits how far a fling can travel. Resetting start, end and display
        // together leaves no stale pinch or fling state behind.
        mTransformHelper.mGraphBounds.set(mGraphBounds);
        mCurDisplay.set(mGraphBounds);


        mDataDrawer.setSection(mCurDisplay);
        mTransformHelper.mStart.set(mCurDisplay);
        mTransformHelper.mEnd.set(mCurDisplay);
    }


}
