package com.dalrivia.csvgrapher.graph;

//normalized rgba color with hsv conversions

public class Color
{
    //rgba values are normalized
    public double red=0.0;
    public double green=0.0;
    public double blue=0.0;
    public double alpha=0.0;

    public void set(double r,double g,double b) {
        red=r;
        green=g;
        blue=b;
        alpha=1.0;
    }

    public void set(double r, double g, double b, double a)
    {
        red=r;
        green=g;
        blue=b;
        alpha=a;
    }

    void set(Color r)
    {
        set(r.red,r.green,r.blue,r.alpha);
    }

    /**
     * Returns min when value is below it and max when above, otherwise value.
     */
    int clampInt(int value, int min, int max)
    {
        if(value<min)
            return min;
        if(value>max)
            return max;
        return value;
    }

    //converting to an 8bit value with a gamma of 2
    int to8Bit(double ival)
    {
        // Square root is the inverse of gamma 2, so 0.25 becomes 0.5 and packs to 128; results are
        // clamped to 0..255.
        int val=(int)Math.round((Math.sqrt(ival) * 255.0));
        return clampInt(val,0,255);
    }

    //packs the color as argb
    public int toInt()
    {
       int r=to8Bit(red);
       int g=to8Bit(green);
       int b=to8Bit(blue);
       int a=to8Bit(alpha);
       // Packed as ARGB with alpha in the high byte, the layout android.graphics.Color uses.
       return (r << 16)|(g << 8) | b | (a << 24);
    }


    //r,g,b values are from 0 to 1
    //h = [0,360], s = [0,1], v = [0,1]
    public static double[] rgb2hsv(double r, double g, double b )
    {
        double min, max, delta;

        min = r<g?r:g;
        min = min<b?min:b;

        max = r>g?r:g;
        max = max>b?max:b;

        double outV=max;
        delta = max - min;

        // Greys have no hue or saturation, so only the value is returned.
        if( delta < 0.00001)//if r,g,b are very close to eachother then delta should be very small
        {
            return new double[] {0,0,max};
        }
        if( max > 0 )
        {
            double outS=(delta / max);
            double outH;


            // Hue is measured in 60 degree sectors from the largest channel, e.g. pure green gives
            // 2 * 60 = 120.
            if (r >= max)
            {
                 outH = ( g - b ) / delta;
            }
            else if(g >= max)
            {
                outH = 2.0 + ( b - r ) / delta;
            }
            else  // b==max
            {
                outH = 4.0 + ( r - g ) / delta;
            }

            outH*=60.0;

            // Red-dominant colours with blue above green give a negative hue, which is wrapped
            // into 0..360.
            if( outH < 0.0 )
            {
                outH += 360.0;
            }

            return new double[]{outH, outS, outV};
        }
        else
        {
            // r = g = b = 0 hue and saturation are undefined
            return new double[] {0, 0, 0};

        }
    }

    //takes the hsv values and converts them to true colour, alpha is set to 1,
    public static Color hsv2rgb(double h, double s, double v)
    {
        int i;
        double f,p,q,t;

        Color out=new Color();
        out.alpha=1.0;

        if( s <= 0.0 )//no saturation so is greyscale
        {
            out.red=v;
            out.green=v;
            out.blue=v;
        }
        else//do actual conversion
        {
            double hh = h;
            // 360 degrees is the same hue as 0; larger hues fall into the default case.
            if(hh >= 360.0)
                hh = 0.0;

            hh /= 60.0;
            i = (int)hh;
            // f is the position inside the 60 degree sector, e.g. hue 90 gives sector 1 and f 0.5.
            f = hh - i;

            p = v * ( 1.0 - s );//mul by v becaus v [0,1]
            q = v * ( 1.0 - ( s * f ) );//mul by v becaus v [0,1]
            t = v * ( 1.0 - ( s * ( 1.0 - f ) ) );//mul by v becaus v [0,1]



            switch( i )//set red,green,blue with the switch statement
            {
                case 0:
                    out.red=v;
                    out.green=t;
                    out.blue=p;
                    break;
                case 1:
                    out.red=q;
                    out.green=v;
                    out.blue=p;
                    break;
                case 2:
                    out.red=p;
                    out.green=v;
                    out.blue=t;
                    break;

                case 3:
                    out.red=p;
                    out.green=q;
                    out.blue=v;
                    break;
                case 4:
                    out.red=t;
                    out.green=p;
                    out.blue=v;
                    break;
                case 5:
                default:
                    out.red=v;
                    out.green=p;
                    out.blue=q;
                    break;
            }
        }
        return out;

    }
}
