/*
 * A stateful Drawable that fills its bounds with a rounded rectangle whose color fades from
 * baseColor toward toColor while it is pressed, checked or selected. draw() runs drawBegin for a
 * frame time step, then defaultDraw to paint with the current pressedAlpha, then drawEnd to move
 * pressedAlpha toward 1 or 0 and call invalidateSelf while it still changes, so the fade keeps
 * redrawing itself. onStateChange and setChecked set the flags that drawEnd reads. Static helpers
 * blend packed colors and merge drawables into one LayerDrawable.
 */
package com.dalrivia.csvgrapher.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import com.dalrivia.libs.base.time.StopWatch;

public class ButtonDrawable extends Drawable {
    private static final String TAG = ButtonDrawable.class.getSimpleName();

    public ButtonDrawable() {
        paint.setAntiAlias(true);
    }

    public boolean bPressed=false;
    protected boolean bChecked =false;
    public boolean animating = false;

    /**
     * Fade level from 0 (rest) to 1 (fully toward toColor). drawEnd clamps it to that range, and
     * onStateChange can lift it to 0.5 at once.
     */
    double pressedAlpha = 0;
    public int baseColor = 0x94A5EB;
    public int toColor = 0x7094A5EB;

    /**
     * A negative value means the radius is derived from the bounds through radiusFactor.
     */
    public int borderRadius=-1;

    private double radiusFactor=0.1;

    /**
     * Blends each 8-bit channel as (from*(256-amount) + to*amount)/256, so amount 0 gives from and
     * 256 gives to; with channels 64 and 192 and amount 128, (64*128 + 192*128)/256 = 128. The low
     * byte is the one named r and the top byte is alpha.
     */
    public static int mix(int from, int to, int amount)
    {
        int iamount=256-amount;

        int r= (((from & 0xFF) * iamount) + ((to & 0xFF) * amount))/256;

        int g= (((from >>> 8 & 0xFF)*iamount)+((to>>>8&0xFF)*amount))/256;

        int b=(((from >>> 16 & 0xFF)*iamount)+((to>>>16&0xFF)*amount))/256;

        int a=(((from >>> 24 & 0xFF)*iamount)+((to>>>24&0xFF)*amount))/256;

        // The three color channels are capped at 255; alpha is also floored at 0 below.
        if(r>255)
        {
            r=255;
        }
        if(g>255)
        {
            g=255;
        }
        if(b>255)
        {
            b=255;
        }
        if(a>255)
            a=255;
        if(a<0)
            a=0;
        return r|(g << 8) | (b << 16) | (a << 24);
    }

    /**
     * Example: bounds 200x60 with factor 0.1 give 6; bounds 20x20 give 2, which is raised to the
     * minimum of 3.
     */
    public int getBorderRadius()
    {
        int rad=borderRadius;
        if(rad<0)
        {
            Rect bounds=getBounds();
            rad=(int)(Math.min(bounds.width(), bounds.height()) * radiusFactor);
            if(rad<3) {
                rad=3;
            }
        }
        return rad;
    }

    public void setBorderRadius(int rad)
    {
        borderRadius=rad;
        radiusFactor=0.1;
    }

    /**
     * Setting borderRadius to -1 switches getBorderRadius back to the size-derived radius.
     */
    public void setRadiusFactor(double factor)
    {
        radiusFactor = factor;
        borderRadius = -1;
    }


    RectF boundRect=new RectF();

    /**
     * Returns the shared boundRect, which defaultDraw also overwrites, so callers should copy it
     * if they keep it.
     */
    public RectF getBoundsF()
    {
        boundRect.set(getBounds());
        return boundRect;
    }

    public int makeRGBA(int r, int g, int b, int a)
    {
        return r|(g << 8) | (b << 16) | (a << 24);
    }

    /**
     * get the normal or pressed color
     */
    public int getDrawColor()
    {
        int toDraw = 0;
        if(pressedAlpha >= 0.1)
        {
            // pressedAlpha*2*128 is pressedAlpha*256, so 0.5 gives amount 128, a half blend.
            toDraw =  mix(baseColor, toColor, (int) Math.round(pressedAlpha * 2.0 * 128.0));
        }
        else
        {
            //should not be drawn if transparent

            if((baseColor & 0xFF000000) != 0)
            {
                toDraw = baseColor;
            }
        }
        return toDraw;
    }

    Paint paint=new Paint();

    public double draw_dt;

    public double drawBegin()
    {
        double dt;
        if(animating)
        {
            // Real elapsed time is used only while a fade is running; otherwise the timer may have
            // been idle for a long time, so one 60 fps frame is assumed.
            dt = dtTimer.seconds();
        }
        else
        {
            dt = 1.0 / 60.0;
        }

        // Capping at 1/24 s keeps a slow or stalled frame from jumping the fade forward in one
        // step.
        if(dt > 1.0/24.0) {
            dt = 1.0/24.0;
        }
        draw_dt=dt;

        // The timer is started again here so the next animating frame measures from this one.
        dtTimer.start();
        return dt;
    }

    /**
     * a default draw code
     */
    public void defaultDraw(Canvas canvas)
    {

        int radius=getBorderRadius();

        Rect bounds=getBounds();

        boundRect.set(bounds);

        // Same color choice as getDrawColor, painted into boundRect.
        if(pressedAlpha >= 0.1)
        {
            paint.setColor(mix(baseColor, toColor, (int) Math.round(pressedAlpha * 2.0 * 128.0)));
            if(radius>0) {
                canvas.drawRoundRect(boundRect, radius, radius, paint);
            }
            else
            {
                canvas.drawRect(boundRect,paint);
            }
        }
        else {

            if((baseColor & 0xFF000000) != 0) {
                paint.setColor(baseColor);
                if (radius > 0) {
                    canvas.drawRoundRect(boundRect, radius, radius, paint);
                } else {
                    canvas.drawRect(boundRect, paint);
                }
            }
        }


    }

    /**
     * Fading in runs at 8 per second (about 0.125 s to full) and fading out at 4 per second (0.25
     * s); at dt 1/60 the fade-out step is about 0.067. While the value changes, or when doMethods
     * is true, animating stays true and invalidateSelf asks for another frame.
     */
    public void drawEnd(boolean doMethods)
    {
        boolean update=doMethods;
        double newPressedAlpha = pressedAlpha;
        if(!bPressed && !bChecked) {
            newPressedAlpha -= draw_dt * 4.0;
        } else {
            newPressedAlpha += draw_dt * 8.0;
        }

        if(newPressedAlpha>1)
            newPressedAlpha=1;

        if(newPressedAlpha<0)
            newPressedAlpha=0;

        if(newPressedAlpha!=pressedAlpha) {

            update=true;
            pressedAlpha = newPressedAlpha;

        }

        if(update) {
            animating = true;
            invalidateSelf();
        }
        else {
            animating = false;
        }
    }

    StopWatch dtTimer=new StopWatch();
    @Override
    public void draw(Canvas canvas) {

        drawBegin();

        defaultDraw(canvas);

        drawEnd(false);


    }

    @Override
    public void setAlpha(int i) {

    }


    @Override
    public void setColorFilter(ColorFilter colorFilter) {


    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public boolean isStateful() {
        return true;
    }

    /**
     * The selected state counts as checked. Returns true only when the pressed or checked flag
     * changed.
     */
    @Override
    public boolean onStateChange(int[] state) {
        boolean sigPressed=false;
        boolean sigChecked=false;
        if(state!=null) {
            for (int aState : state) {
                if (aState == android.R.attr.state_pressed) {
                    sigPressed = true;
                } else if (aState == android.R.attr.state_checked) {
                    sigChecked=true;
                } else if (aState == android.R.attr.state_selected) {
                    sigChecked=true;
                }

            }
        }

        boolean invalidate=false;


        if(sigPressed!=bPressed)
        {
            invalidate=true;
            bPressed=sigPressed;
            // Jumping to at least half strength gives visible feedback on the first frame of a
            // press instead of waiting for the fade.
            if(bPressed&&pressedAlpha<0.5)
            {
                pressedAlpha=0.5;
            }
        }
        if(sigChecked!=bChecked)
        {
            invalidate=true;
            bChecked=sigChecked;
        }
        if(invalidate)
            invalidateSelf();
        return invalidate;
    }

    public void setChecked(boolean check)
    {
        if(bChecked!=check)
        {
            bChecked=check;
            invalidateSelf();
        }
    }
    public boolean getChecked()
    {
        return bChecked;
    }

    public double getPressedAlpha()
    {
        return pressedAlpha;
    }



    /**
     * Each layer id is set to its index so setDrawableByLayerId can address it, then each
     * drawable's callback is cleared and its slot emptied, detaching the drawables from this
     * LayerDrawable; a NullPointerException from emptying a slot is ignored.
     */
    public static void nullLayer(LayerDrawable l)
    {
        if(l!=null)
        {
            for(int i=0;i<l.getNumberOfLayers();++i)
            {
                l.setId(i,i);
            }
            for(int i=0;i<l.getNumberOfLayers();++i) {
                l.getDrawable(i).setCallback(null);
                try
                {
                    l.setDrawableByLayerId(i,null);
                }
                catch (NullPointerException e)
                {

                }
            }
        }

    }

    /**
     * Flattens a and b into one LayerDrawable with a's layers below b's; a LayerDrawable of 2
     * layers plus one plain drawable gives 3 slots, and null inputs take no slot.
     */
    public static LayerDrawable layer(Drawable a, Drawable b)
    {
        LayerDrawable layerA=null;
        LayerDrawable layerB=null;
        if(a instanceof LayerDrawable)
        {
            layerA=(LayerDrawable)a;
        }
        if(b instanceof LayerDrawable)
        {
            layerB=(LayerDrawable)b;
        }

        int count=0;

        if(layerA!=null)
        {
            count+=layerA.getNumberOfLayers();
        }
        else if(a!=null)
        {
            ++count;
        }

        if(layerB!=null)
        {
            count+=layerB.getNumberOfLayers();
        }
        else if(b!=null)
        {
            ++count;
        }

        Drawable[] layers=new Drawable[count];
        int index=0;
        if(layerA!=null) {
            for(int j=0;j<layerA.getNumberOfLayers();++j)
            {
                layers[index++]=layerA.getDrawable(j);
            }
        }
        else if(a!=null){
            layers[index++]=a;
        }
        if(layerB!=null) {
            for(int j=0;j<layerB.getNumberOfLayers();++j)
            {
                layers[index++]=layerB.getDrawable(j);
            }
        }
        else if(b!=null){
            layers[index++]=b;
        }

        // The source layers are detached only after their drawables have been copied into the
        // array.
        nullLayer(layerA);
        nullLayer(layerB);

        return new LayerDrawable(layers);
    }

    /**
     * Puts a fresh ButtonDrawable above d so the press highlight paints over its content.
     */
    public static LayerDrawable layerOnTop(Drawable d)
    {
        return layer(d,new ButtonDrawable());
    }

}
