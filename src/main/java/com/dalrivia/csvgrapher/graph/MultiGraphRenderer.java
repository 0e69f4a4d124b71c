/*
 * Draws several data series into one shared ARGB bitmap, with one GraphRenderer per series plus a
 * single TickRenderer for the axes. setSize creates the bitmap and hands it to every renderer.
 * setSection clears the bitmap and cancels pending renders, then passes the new section to the
 * ticks and to each series. Change callbacks from the series pass through a FrameLimiter before
 * reaching the outer listener. The class also derives data bounds and gives each series a colour
 * from a ColorSequence sized to the number of series.
 */
package com.dalrivia.csvgrapher.graph;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;

import com.dalrivia.libs.base.progress.FrameLimiter;

import java.util.ArrayList;

public class MultiGraphRenderer implements GraphRenderer.BitmapChangedListener
{
    /**
     * Wraps one series' renderer with its own tick drawing turned off, because the shared
     * TickRenderer draws the axes once for all series.
     */
    static class RenderItem
    {
        GraphRenderer mRenderer = new GraphRenderer();

        public RenderItem(XYData data, GraphRenderer.BitmapChangedListener bitmapChangedListener)
        {
            this.mRenderer.setData(data);
            // Series report changes to this renderer, so every change goes through mFrameLimiter.
            this.mRenderer.mBitmapChanged = bitmapChangedListener;
            this.mRenderer.mRenderTicks = false;
        }



        public void setBitmap(Bitmap bitmap)
        {
            mRenderer.setBitmap(bitmap);
        }

        public void setSection(GraphSection section)
        {
            mRenderer.setSection(section);
        }

        public void cancel()
        {
            mRenderer.cancel();
        }

        public void destroy()
        {
            mRenderer.cancel();
        }

        public void setLineColor(int color)
        {
            mRenderer.setLineColor(color);
        }
    };

    TickRenderer mTickRenderer = new TickRenderer();
    Bitmap mBitmap;
    Canvas mCanvas;
    GraphRenderer.BitmapChangedListener mBitmapChangedListener;

    ColorSequence mColorSequence;

    /**
     * Posts to the limiter instead of forwarding straight to the listener.
     */
    @Override
    public void bitmapDidChange(Bitmap bmp)
    {
        mFrameLimiter.post();
    }

    /**
     * Reports the shared bitmap, never a series' own bitmap, to the listener, if one is set.
     */
    FrameLimiter mFrameLimiter = new FrameLimiter(new Runnable()
    {
        @Override
        public void run()
        {
            if (mBitmapChangedListener!=null)
                mBitmapChangedListener.bitmapDidChange(mBitmap);
        }
    });


    public MultiGraphRenderer()
    {
    }

    ArrayList<RenderItem> mItems = new ArrayList<RenderItem>();



    public void setBitmapChangedListener(GraphRenderer.BitmapChangedListener bitmapChangedListener)
    {
        mBitmapChangedListener = bitmapChangedListener;
    }

    public void cancelAllRenderItems()
    {
        for (RenderItem item : mItems)
        {
            item.cancel();
        }
    }

    //if the size has changed, create a new bitmap.
    public void setSize(int width, int height)
    {
        // A new bitmap is made only when the size differs. Pending renders are cancelled before it
        // is replaced, and every series and the tick renderer are then pointed at it.
        if (mBitmap == null || (mBitmap.getWidth() != width || mBitmap.getHeight() != height))
        {
            cancelAllRenderItems();
            mBitmap = Bitmap.createBitmap(width,height, Bitmap.Config.ARGB_8888);
            mCanvas = new Canvas(mBitmap);
            clearBitmap();
            for (RenderItem item : mItems)
            {
                item.setBitmap(mBitmap);
            }
            mTickRenderer.setBitmap(mBitmap);

        }
    }

    public Bitmap getBitmap()
    {
        return mBitmap;
    }

    /**
     * Rebuilds the sequence for the current count. Adding a series can therefore recolour the
     * series already present.
     */
    public void resetColors()
    {
        mColorSequence = new ColorSequence(mItems.size());
        for (int i=0;i<mItems.size();i++)
        {
            RenderItem item = mItems.get(i);
            item.setLineColor(mColorSequence.color(i).toInt());
        }
    }

    /**
     * Only the first series decides whether the ticks format x as dates. Before the first setSize
     * there is no bitmap, and the item receives it later in setSize.
     */
    public void addData(XYData data)
    {
        if (mItems.size() == 0)
        {
            mTickRenderer.setDate(data.isDateX(), false);
        }
        RenderItem item = new RenderItem(data,this);
        if (mBitmap!=null)
            item.setBitmap(mBitmap);
        mItems.add(item);
        resetColors();
    }

    public void clear()
    {
        for (RenderItem item : mItems)
            item.destroy();
        mItems.clear();

        clearBitmap();

    }

    /**
     * Set whenever the bitmap is cleared and reset after one draw, so ticks are drawn lazily from
     * onDraw at most once per clear.
     */
    boolean mNeedsDrawTicks = true;
    public void drawTicks()
    {
        // Uses the same monitor that ticksLock() hands to the view.
        synchronized (mTickRenderer)
        {
            if (mNeedsDrawTicks)
            {
                mTickRenderer.draw();
                mNeedsDrawTicks = false;
            }
        }
    }

    /**
     * Before the first setSize there is no canvas, so only the cancel and the tick flag take
     * effect.
     */
    void clearBitmap()
    {
        cancelAllRenderItems();
        mNeedsDrawTicks = true;
        if (mCanvas != null)
            mCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
    }

    public void setSection(GraphSection section)
    {
        clearBitmap();
        mTickRenderer.setRangeBounds(section);
        for (RenderItem item : mItems)
        {
            item.setSection(section);
        }
    }

    public XYData getData(int index)
    {
           return mItems.get(index).mRenderer.getData();
    }

    /**
     * Scans every y for its extremes but takes x from the first and last points, so x is expected
     * to be in ascending order.
     */
    public GraphSection getBounds(int index)
    {
        XYData data = getData(index);
        GraphSection bounds = new GraphSection();
        bounds.yMin = data.getY(0);
        bounds.yMax = bounds.yMin;
        for(int i=1;i<data.count();i++)
        {
            double y = data.getY(i);
            if (bounds.yMin > y)
                bounds.yMin = y;
            if (bounds.yMax < y)
                bounds.yMax = y;
        }
        bounds.xMin = data.getX(0);
        bounds.xMax = data.getX(data.count()-1);
        return bounds;
    }

    /**
     * Starts from series 0 and widens it by each further series.
     */
    public GraphSection getBoundsForAll()
    {
        GraphSection totalBounds = getBounds(0);
        for (int i=1;i<mItems.size();i++)
        {
            GraphSection bounds =getBounds(i);
            totalBounds.xMin = Math.min(bounds.xMin, totalBounds.xMin);
            totalBounds.xMax = Math.max(bounds.xMax, totalBounds.xMax);
            totalBounds.yMin = Math.min(bounds.yMin, totalBounds.yMin);
            totalBounds.yMax = Math.max(bounds.yMax, totalBounds.yMax);
        }
        return totalBounds;
    }

    public Object ticksLock()
    {
        return mTickRenderer;
    }

    /**
     * mColorSequence is only set once a series has been added.
     */
    public Color getLineColor(int index)
    {
        return mColorSequence.color(index);
    }
}
