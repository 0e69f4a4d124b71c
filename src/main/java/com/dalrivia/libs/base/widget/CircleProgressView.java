/*
 * Draws a circular progress ring with the rounded percentage centred inside it. Progress arrives
 * from direct calls, from an event bus through the subscribed setProgress, or through the
 * ProgressListener callback. Every path ends in setProgress(ProgressEvent), which stores the
 * event, clears the cached text and schedules a redraw. onDraw then reads the event under the same
 * lock and rebuilds the text only when it was cleared. getMinDim reports a size big enough for the
 * text "100" plus padding.
 */
package com.dalrivia.libs.base.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

import com.google.common.eventbus.Subscribe;
import com.dalrivia.libs.base.progress.ProgressEvent;
import com.dalrivia.libs.base.progress.ProgressListener;
import com.dalrivia.libs.base.utils.SizeUtils;

public class CircleProgressView extends View implements ProgressListener {
    Paint mPaint = new Paint();
    Paint mTextPaint = new Paint();
    RectF mRect = new RectF();
    Rect mTextRect = new Rect();
    /**
     * Cached label; null means it must be rebuilt from mLastProgress on the next draw.
     */
    String mPercentText = null;
    /**
     * Bounds of "100" padded by 10dp on every side, read by getMinDim.
     */
    Rect mMinRect = new Rect();
    ProgressEvent mLastProgress;

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mPaint.setColor(0xff1133cc);
        mTextPaint.setColor(0xff112266);
        mTextPaint.setTextSize((float) SizeUtils.dpToPixels(20));
        mLastProgress = new ProgressEvent(this, 0, 1);
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth((float) SizeUtils.dpToPixels(5));
        updateTextRect();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    public void onDraw(Canvas canvas) {
        float angle;
        synchronized (this) {
            angle = (float) (360.0 * mLastProgress.progress());
        }
        // Clamping to one degree keeps a visible dot at zero progress instead of an empty arc.
        if (angle < 1f) {
            angle = 1;
        }
        // Starts at the top (-90 degrees) and sweeps clockwise, so progress 0.25 gives a 90 degree
        // sweep.
        canvas.drawArc(mRect, -90, angle, false, mPaint);
        updateRects();
        String percentStr;
        synchronized (this) {
            if (mPercentText == null) {
                // For progress 0.256 this gives 26, shown as "26".
                int percent = (int) Math.round(mLastProgress.progress()*100);
                mPercentText = percent + "";
                updateTextRect();
            }
            percentStr = mPercentText;
        }
        // drawText places the baseline, so subtracting the bounds' centre X and adding half their
        // height centres the glyphs inside the ring.
        canvas.drawText(percentStr, mRect.centerX() - mTextRect.centerX(), mRect.centerY() + mTextRect.height()/2, mTextPaint);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateRects();
        ViewCompat.postInvalidateOnAnimation(this);
    }

    public void updateRects() {
        int w = getWidth();
        int h = getHeight();
        // Takes the largest centred square: for a 200x100 view, s=100, l=50 and t=0. The inset of
        // half the stroke width keeps the ring from being clipped at the edges.
        int s = Math.min(w, h);
        int l = (w - s)/2;
        int r = l + s;
        int t = (h - s)/2;
        int b = t + s;
        mRect.set(l, t, r, b);
        mRect.inset(mPaint.getStrokeWidth() / 2, mPaint.getStrokeWidth() / 2);
    }

    public synchronized void updateTextRect() {
        String s = mPercentText == null ? "100" : mPercentText;
        mTextPaint.getTextBounds(s, 0, s.length(), mTextRect);
        mTextRect.sort();
        String test = "100";
        mTextPaint.getTextBounds(test, 0, test.length(), mMinRect);
        mMinRect.sort();
        mMinRect.inset(-(int) SizeUtils.dpToPixels(10), -(int) SizeUtils.dpToPixels(10));
    }

    @Subscribe
    public synchronized void setProgress(ProgressEvent event) {
        mLastProgress = event;
        mPercentText = null;
        ViewCompat.postInvalidateOnAnimation(this);
    }

    public void setProgress(double p) {
        ProgressEvent event = new ProgressEvent(this, p, 1);
        setProgress(event);
    }

    public int getMinDim() {
        return Math.max(mMinRect.width(), mMinRect.height());
    }

    public Paint circlePaint() {
        return mPaint;
    }

    public Paint textPaint() {
        return mTextPaint;
    }

    @Override
    public void progressDidChange(ProgressEvent progress) {
        setProgress(progress);
    }
}
