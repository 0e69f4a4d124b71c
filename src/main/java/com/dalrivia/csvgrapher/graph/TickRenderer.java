/*
 * Draws axis tick labels and grid lines onto a bitmap. setBitmap wraps the bitmap in a canvas,
 * sets both tick budgets and the pixel side of both RangeMaps. setRangeBounds regenerates both
 * TicksGenerators and sets the data side. Call setBitmap first: a changed budget leaves null
 * labels until setRangeBounds runs again.
 */
package com.dalrivia.csvgrapher.graph;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.dalrivia.libs.base.utils.ColorUtils;
import com.dalrivia.libs.base.utils.SizeUtils;

public class TickRenderer {
    Bitmap mBitmap;
    Canvas mCanvas;

    GraphSection mBounds = new GraphSection();
    TicksGenerator mXTicks = new TicksGenerator(0, 1);
    TicksGenerator mYTicks = new TicksGenerator(0, 1);

    RangeMap mXMap = new RangeMap();
    RangeMap mYMap = new RangeMap();

    Paint mPaint = new Paint();
    Paint mLinePaint = new Paint();

    /**
     * Bounds of one "0" glyph in the monospace face, used as the character cell for all label
     * spacing and tick budgets.
     */
    Rect mTextBounds = new Rect();


    public TickRenderer() {
        mPaint.setColor(0xff222222);
        mPaint.setTextSize((float) SizeUtils.dpToPixels(16));
        mPaint.setTypeface(Typeface.MONOSPACE);

        mPaint.getTextBounds("0", 0, 1, mTextBounds);
        mLinePaint.setStrokeWidth((float)SizeUtils.dpToPixels(1));
        mLinePaint.setColor(0xffaaaaaa);
        mLinePaint.setAntiAlias(true);
        mPaint.setAntiAlias(true);
    }

    public static int absCmp(double a, double b) {
        return Double.compare(Math.abs(a),Math.abs(b));
    }



    public void setRangeBounds(GraphSection bounds) {

        mBounds.set(bounds);
        mXTicks.setRange(bounds.xMin,bounds.xMax);
        mXTicks.generate();

        mYTicks.setRange(bounds.yMin,bounds.yMax);
        mYTicks.generate();

        mXMap.from.set(mBounds.xMin,mBounds.xMax);
        mYMap.from.set(mBounds.yMin,mBounds.yMax);

    }



    public void draw() {
        if (mBitmap != null) {

            // Tick values are integers in units of 10^exponent, so tick 5 with exponent 3 sits at
            // data value 5000.
            double exp =  Math.pow(10,mXTicks.exponent);

            for (int i = 0; i < mXTicks.tickValues.length; i++) {
                double pos = mXTicks.tickValues[i] * exp;
                if (mXTicks.isDate) {
                    pos = pos / 1000;
                }
                float x = (float)mXMap.map(pos);
                String num = mXTicks.strTickValues[i];
                // A null label ends draw entirely, skipping later ticks, the y axis and the
                // exponent labels.
                if (num == null) return;

                   // save/restore keeps the translate and rotate to this label, so the grid line
                   // uses plain coordinates.
                   mCanvas.save();
                    mCanvas.translate(x - mTextBounds.width() / 2, mBitmap.getHeight() - (float) SizeUtils.dpToPixels(5));
                    mCanvas.rotate(-45);
                    mCanvas.drawText(num, 0, 0, mPaint);
                    mCanvas.restore();

                // grid line
                mCanvas.drawLine(x, 0, x, mBitmap.getHeight() - 1, mLinePaint);

            }


            exp =  Math.pow(10,mYTicks.exponent);

            for (int i = 0; i < mYTicks.tickValues.length; i++) {
                double pos = mYTicks.tickValues[i] * exp;
                float y = (float)mYMap.map(pos);
                String num = mYTicks.strTickValues[i];
                if (num == null) return;

                // The label sits 4dp from the left edge, with its baseline half a digit below the
                // line so it is centred on the tick.
                mCanvas.drawText(num, (float) SizeUtils.dpToPixels(4), y + mTextBounds.height() / 2, mPaint);
                // grid line
                mCanvas.drawLine(0, y, mBitmap.getWidth() -1, y, mLinePaint);
            }


            int color = mPaint.getColor();
            int newColor = Color.BLUE;
            // Exponent labels use the text colour mixed halfway with blue, and the old colour is
            // restored afterwards.
            newColor = ColorUtils.mix(color,newColor,0.5f);
            mPaint.setColor(newColor);

            drawSuper(mBitmap.getWidth() - mTextBounds.width()*7, mBitmap.getHeight()-mTextBounds.height()*4,
                    "x10", ""+mXTicks.exponent);

            drawSuper(+ mTextBounds.width()*5, mTextBounds.height()*3,
                    "x10", ""+mYTicks.exponent);

            mPaint.setColor(color);


        }
    }

    public void drawSuper(double x, double y, String num, String pow) {

        mCanvas.drawText(num, (float) x, (float) y, mPaint);

        // The exponent starts a quarter cell past the base string, one digit height higher and at
        // 75% size. The size is then restored so later text is unaffected.
        double powX = x+ mTextBounds.width()*num.length() + mTextBounds.width()*0.25;
        double powY = y - mTextBounds.height();
        float textSize = mPaint.getTextSize();
        mPaint.setTextSize(0.75f * textSize);
        mCanvas.drawText(pow, (float)powX, (float)powY, mPaint);
        mPaint.setTextSize(textSize);
    }



    public void setBitmap(Bitmap bitmap) {
        this.mBitmap = bitmap;
        mCanvas = new Canvas(mBitmap);
        // Allows one tick per two digit heights vertically and one per five digit widths
        // horizontally, so a 400px-wide bitmap with 10px digits allows 8 x ticks.
        mYTicks.setMaxTickCount(mBitmap.getHeight() / (mTextBounds.height()*2));
        mXTicks.setMaxTickCount(mBitmap.getWidth() / (mTextBounds.width()*5));

        mXMap.to.set(0,mBitmap.getWidth() -1);
        // The y target runs from the bottom row up to 0, so larger values are drawn higher.
        mYMap.to.set(mBitmap.getHeight() - 1,0);
    }

    public void setDate(boolean x, boolean y) {
        mXTicks.isDate = x;
        mYTicks.isDate = y;
    }
}
