/*
 * Spreads N hues evenly around the color wheel starting at 180°, each at saturation and value 0.8.
 */
package com.dalrivia.csvgrapher.graph;

public class ColorSequence
{

    int mNumColors;

    ColorSequence(int N)
    {
        mNumColors=N;
    }
    //returns the angle converted into a value from 0 to 360
    double normalizeAngle360(double angle)
    {
        long i=(long)(angle/360.0);
        return angle-(i*360.0);
    }


    Color color(int index)
    {

        // With N=4, index 2 gives 180+180 = 360, which normalizeAngle360 turns into 0.
        double hue = ((360.0 * index / mNumColors + 180.0));

        hue = normalizeAngle360(hue);
        double saturation = 0.8;
        double value = 0.8;
        Color color = Color.hsv2rgb(hue, saturation, value);
        return color;
    }


}
