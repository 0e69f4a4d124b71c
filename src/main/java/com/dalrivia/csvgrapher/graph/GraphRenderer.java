/*
 * Renders an XYData series as a line graph into a bitmap on a background thread. Each start
 * cancels and waits for any running DrawTask, then builds a new task from a copy of the current
 * section that maps data coordinates onto the bitmap's pixels. The task draws segments through the
 * shared mCanvas and mPaint, reports progress to mBitmapChanged, and finally draws the ticks.
 * Changes to size, bitmap, section or data cancel the running task first, so the canvas is not
 * replaced while a task draws on it. Tick state is guarded by the tick renderer object, which
 * ticksLock exposes.
 */
package com.dalrivia.csvgrapher.graph;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;

import com.dalrivia.libs.base.math.Vectord2D;
import com.dalrivia.libs.base.progress.FrameLimiter;
import com.dalrivia.libs.base.thread.AbstractFutureTask;
import com.dalrivia.libs.base.thread.ExecutorHelper;
import com.dalrivia.libs.base.thread.ScopedObjectPool;
import com.dalrivia.libs.base.utils.SizeUtils;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class GraphRenderer {
    public interface BitmapChangedListener {
        void bitmapDidChange(Bitmap b);
    }

    /**
     * Called through mNotifyChange with the current bitmap while a task draws; skipped when null.
     */
    public BitmapChangedListener mBitmapChanged;

    static final String TAG = "DataDrawer";
    XYData mData = new SineTestData();
    Bitmap mBitmap;
    Canvas mCanvas;
    Paint mPaint = new Paint();
    int mLineColor = Color.GREEN;
    GraphSection mSection = new GraphSection();
    DrawTask mTask;
    public static Executor sExecutor = Executors.newCachedThreadPool();
    /**
     * Incremented and decremented in compute under the renderer's monitor.
     */
    static int taskCount = 0;
    /**
     * Temporary vectors for the draw loop; they are handed back together by returnAll after each
     * drawn step.
     */
    ScopedObjectPool<Vectord2D> mVectorPool = new ScopedObjectPool<Vectord2D>(Vectord2D.class);
    TickRenderer mTickRenderer = new TickRenderer();

    /**
     * The bitmap is recreated only when the size differs. The running task is cancelled first
     * because it draws into mCanvas, which is replaced here.
     */
    public void setSize(int w, int h) {
        if (mBitmap == null || mBitmap.getWidth() != w || mBitmap.getHeight() != h) {
            cancel();
            mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            mCanvas = new Canvas(mBitmap);
            mTickRenderer.setBitmap(mBitmap);
            start();
        }
    }

    /**
     * Compares references, so passing the current bitmap again does nothing.
     */
    public void setBitmap(Bitmap b) {
        if (mBitmap != b) {
            cancel();
            mBitmap = b;
            mCanvas = new Canvas(mBitmap);
            mTickRenderer.setBitmap(mBitmap);
            start();
        }
    }

    public void setLineColor(int color) {
        mLineColor = color;
    }

    public XYData getData() {
        return mData;
    }

    /**
     * Cancels the running draw but does not start a new one. The tick renderer is told whether x
     * values are dates.
     */
    public void setData(XYData data) {
        cancel();
        mData = data;
        mTickRenderer.setDate(data.isDateX(), false);
    }

    /**
     * True when there is no task or the task has finished, including by cancellation.
     */
    public boolean isReady() {
        return mTask == null || mTask.isDone();
    }

    /**
     * join blocks until the interrupted task ends, so on return no task is using the canvas.
     */
    public void cancel() {
        if (mTask != null) {
            mTask.cancel(true);
        }
        join();

        mTask = null;
    }

    /**
     * The task copies mSection when it is built, so later setSection calls only affect the next
     * task.
     */
    public void start() {
        cancel();
        if (mBitmap != null) {
            mTask = new DrawTask(mSection, 0.0, 0.0, mBitmap.getWidth(), mBitmap.getHeight());
            sExecutor.execute(mTask);
        }
    }

    /**
     * Cancellation and interruption are swallowed. Any other failure is rethrown as a
     * RuntimeException.
     */
    public void join() {
        if (mTask != null) {
            try {
                mTask.get();
            } catch (ExecutionException e) {
                if (!(e.getCause() instanceof CancellationException)) {
                    throw new RuntimeException("failed to execute", e);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (CancellationException e) {
                // do nothing
            }
            mTask.joinUninterruptibly();
        }
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }


    /**
     * mBitmap must already be set through setSize or setBitmap.
     */
    public void draw(Canvas c) {
        c.drawBitmap(mBitmap, 0, 0, null);
    }

    public void setSection(GraphSection graphSection) {
        // Copied by value, so the caller may reuse its object.
        mSection.set(graphSection);
        // Under the tick lock, since a running task may still be drawing the ticks.
        synchronized (mTickRenderer) {
            mTickRenderer.setRangeBounds(graphSection);
        }
        start();
    }

    /**
     * Set by each task once drawing begins and cleared after the ticks are drawn, so each task
     * draws the ticks at most once.
     */
    boolean mNeedsDrawTicks = true;
    /**
     * When false, the ticks are skipped but the flag is still cleared.
     */
    boolean mRenderTicks = true;

    public synchronized void drawTicks() {
        synchronized (mTickRenderer) {
            if (mNeedsDrawTicks) {
                if (mRenderTicks) {
                    mTickRenderer.draw();
                }
                mNeedsDrawTicks = false;
            }
        }

    }

    public Object ticksLock() {
        return mTickRenderer;
    }


    public class DrawTask extends AbstractFutureTask<Boolean> {
        GraphSection mSection = new GraphSection();
        RangeMap mXMap;
        RangeMap mYMap;
        RangeMap mXIMap;
        RangeMap mYIMap;

        /**
         * The y range is passed as (y2, y1), reversed relative to x, so larger data y lands toward
         * the top of the bitmap. The inverse maps convert pixel sizes back into data units.
         */
        DrawTask(GraphSection section, double x1, double y1, double x2, double y2) {
            mSection.set(section);
            mXMap = new RangeMap(mSection.xMin, mSection.xMax, x1, x2);
            mYMap = new RangeMap(mSection.yMin, mSection.yMax, y2, y1);
            mXIMap = mXMap.invert(null);
            mYIMap = mYMap.invert(null);
            mNotifyChange.setExecutor(ExecutorHelper.nowExecutor());
        }

        /**
         * Throttled notification. work calls postFake before drawing, post after each drawn step
         * and lastPost at the end.
         */
        FrameLimiter mNotifyChange = new FrameLimiter(new Runnable() {
                                                          @Override
                                                          public void run() {
                                                              if (mBitmapChanged != null) {
                                                                  mBitmapChanged.bitmapDidChange(mBitmap);

                                                              }

                                                          }
                                                      }
                , 30);


        /**
         * Draws when at least one coordinate lies inside its section range. The whole segment is
         * mapped and the canvas clips it. The result tells work whether to notify.
         */
        public boolean drawLine(double x1, double y1, double x2, double y2) {
            boolean p = false;
            if (mXMap.from.contains(x1) || mXMap.from.contains(x2) || mYMap.from.contains(y1) || mYMap.from.contains(y2)) {

                double px1 = mXMap.map(x1);
                double px2 = mXMap.map(x2);
                double py1 = mYMap.map(y1);
                double py2 = mYMap.map(y2);
                mCanvas.drawLine((float) px1, (float) py1, (float) px2, (float) py2, mPaint);
                p = true;
            }
            return p;
        }

        /**
         * Both coordinates must be inside. The radius is twice the stroke width.
         */
        public boolean drawPoint(double x1, double y1) {
            boolean p = false;
            if (mXMap.from.contains(x1) && mYMap.from.contains(y1)) {
                double px1 = mXMap.map(x1);
                double py1 = mYMap.map(y1);
                mCanvas.drawCircle((float) px1, (float) py1, 2 * mPaint.getStrokeWidth(), mPaint);
                p = true;
            }
            return p;
        }

        public boolean drawLine(Vectord2D from, Vectord2D to) {
            return drawLine(from.x, from.y, to.x, to.y);
        }


        /**
         * Runs at background priority. The finally block keeps taskCount balanced even when a
         * CancellationException leaves work.
         */
        @Override
        protected Boolean compute() {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            try {
                synchronized (GraphRenderer.this) {
                    taskCount++;
                }
                return work();
            } finally {
                synchronized (GraphRenderer.this) {
                    taskCount--;
                }
            }
        }

        protected Boolean work() {
            Boolean paint = true;
            // Fewer than two points gives no segment, so nothing is drawn and the result is false.
            if (mData.count() < 2) {
                paint = false;
            } else {
                if (isCancelled()) {
                    throw new CancellationException();
                }

                // Cancellation is rechecked under the tick lock, so a cancelled task never flags
                // the ticks for drawing.
                synchronized (mTickRenderer) {
                    if (isCancelled()) {
                        throw new CancellationException();
                    }
                    mNeedsDrawTicks = true;
                }

                if (isCancelled()) {
                    throw new CancellationException();
                }

                int start_xi = 0;
                int end_xi = mData.count() - 1;

                // If the search throws, the error is logged and the whole data range is used.
                try {
                    start_xi = DoubleBinarysearch.search(mData, mXMap.from.min) - 1;
                    end_xi = DoubleBinarysearch.search(mData, mXMap.from.max) + 1;
                } catch (Throwable e) {
                    Log.e(TAG, Log.getStackTraceString(e));
                }

                // Negative search results are converted to indices. For example, a result of -4
                // gives start_xi -5, then 3; for end_xi it gives 5, then 5.
                start_xi = start_xi < 0 ? -start_xi - 2 : start_xi;
                end_xi = end_xi < 0 ? (-end_xi + 1) : end_xi;

                end_xi = Math.min(mData.count() - 1, end_xi);
                // start_xi is at least 1 because the loop reads point xi - 1.
                start_xi = Math.max(1, start_xi);


                mPaint.setColor(0xFF111144);
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setStrokeWidth((float) SizeUtils.dpToPixels(2));
                mPaint.setColor(mLineColor);

                // e is one dp converted to data units. The absolute value is needed because the
                // reversed y map yields a negative size.
                Vectord2D e = new Vectord2D(mXIMap.mapSize(SizeUtils.dpToPixels(1)), mYIMap.mapSize(SizeUtils.dpToPixels(1)));
                e.x = Math.abs(e.x);
                e.y = Math.abs(e.y);
                Vectord2D e2 = new Vectord2D(e);
                e2.scale(e);
                Vectord2D prev = null;
                Vectord2D last = new Vectord2D();
                double lastlen = 0;
                int    dashcount = 0;
                mNotifyChange.postFake();
                double min = 0;
                double max = 0;
                boolean dashdraw = false;
                if (isCancelled()) {
                    throw new CancellationException();
                }

                Vectord2D first = getPoint(start_xi);
                min = first.y;
                max = min;
                dashdraw = true;
                boolean drawnLine = false;
                // prev stays fixed while the following points lie within one pixel horizontally of
                // it. Meanwhile min and max y, and the point farthest from prev vertically, are
                // gathered. When a point is far enough away, one segment is drawn from prev to
                // that point, plus a vertical min-to-max span when they differ.
                for (int xi = start_xi; xi <= end_xi; xi++) {


                    if (prev == null) {
                        prev = getPoint(xi - 1);
                        dashcount = 0;
                        dashdraw = true;
                    }
                    Vectord2D p = getPoint(xi);

                    Vectord2D v = mVectorPool.borrowObject();
                    v.set(prev);
                    v.sub(p);
                    v.x = Math.abs(v.x);
                    v.y = Math.abs(v.y);
                    // A zero dashcount marks the first point of a new span, so min and max restart
                    // from it.
                    if (dashcount == 0) {
                        max = p.y;
                        min = max;
                    }

                    if (min > p.y) {
                        min = p.y;
                    }

                    if (max < p.y) {
                        max = p.y;
                    }

                    if (v.y >= lastlen) {
                        lastlen = v.y;
                        last.set(p);
                    }

                    // points closer than one pixel horizontally are merged into a vertical min/max span
                    if (v.x < e.x) {
                        dashcount++;
                        continue;
                    } else if (dashcount < 1) {
                        dashcount = 0;
                    } else {
                        dashcount = 0;
                    }
                    drawnLine = false;
                    // Draws prev to (last.x, min), then a vertical line from min to max at last.x.
                    // vc keeps the lower end because last is changed in between.
                    if (dashdraw &&  min != max) {
                        last.y = min;
                        boolean f = drawLine(prev, last);
                        Vectord2D vc = mVectorPool.borrowObject();
                        vc.set(last);
                        last.y = max;
                        drawnLine |= f | drawLine(vc, last);
                        min = max;
                    } else {
                        drawnLine |= drawLine(prev, last);
                    }


                    if (isCancelled()) {
                        throw new CancellationException();
                    }
                    // This releases every borrowed vector, including prev and p, which is why prev
                    // is cleared below.
                    mVectorPool.returnAll();
                    lastlen = 0;
                    dashdraw = false;

                    if (drawnLine) {
                        mNotifyChange.post();
                    }
                    // The next iteration reloads prev as getPoint(xi - 1), the point just
                    // processed.
                    prev = null;
                    lastlen = 0;

                }

                drawTicks();
                mNotifyChange.lastPost();
            }
            return paint;
        }

        /**
         * The returned vector belongs to the pool and is valid only until the next returnAll.
         */
        public Vectord2D getPoint(int xi) {
            Vectord2D out = mVectorPool.borrowObject();
            out.set(mData.getX(xi), mData.getY(xi));
            return out;
        }

    }

}
