/*
 * Chooses axis ticks for a numeric range. generate takes a multiple-of-3 exponent from the span
 * and rescales start and end to integers in that unit. If that gives too few units, it drops to a
 * 1000 times finer unit. It then picks the smallest 1-2-5 step that keeps the step count within
 * maxTicksCount and fills the ticks from a rounded-down start. setMaxTickCount must come before
 * generate, because it reallocates both arrays.
 */
package com.dalrivia.csvgrapher.graph;

public class TicksGeneratorBase {
    double start;
    double end;

    int maxTicksCount = 0;
    int exponent;

    long[] tickValues;
    String[] strTickValues;
    boolean isDate;

    public TicksGeneratorBase(double start, double end) {
        this.start = start;
        this.end = end;
        setMaxTickCount(10);
    }

    public void setMaxTickCount(int count) {
        // The arrays are reallocated only when the count changes. They hold zeros and null labels
        // until generate runs.
        if (maxTicksCount != count) {
            maxTicksCount = count;
            tickValues = new long[maxTicksCount + 2];
            strTickValues = new String[tickValues.length];
        }
    }


    public void setRange(double start, double end) {
        this.start = start;
        this.end = end;
    }

    // converts values such as
    // 1 -> 1
    // 2 -> 2
    // 3,4,5 -> 5
    // 6,7,8,9 -> 10

    public static int goodIncrementBase(int increment) {
        if (increment <= 1) {
            return 1;
        } else if (increment <= 2) {
            return 2;
        } else if (increment <= 5) {
            return 5;
        } else {
            return 10;
        }
    }

    /**
     * Divides by 10 until one digit is left, e.g. 372 -> 37 -> 3.
     */
    public static int mostSignificantDigit(int N) {
        for (;;) {
            int div = N / 10;
            if (div == 0) {
                return N;
            }
            N = div;
        }
    }

    /**
     * Snaps the leading digit to 1, 2, 5 or 10, then scales it by 10^(digits-1). For example,
     * goodIncrement(2, 37) gives 5 * 10 = 50.
     */
    public static int goodIncrement(int digits, int increment) {
       int N = mostSignificantDigit(increment);
       N = goodIncrementBase(N);
       return N * (int)Math.round(Math.pow(10.0,digits-1));
    }

    /**
     * Next step in the 1-2-5 cycle; 10 tells findIncrement to move up a decade.
     */
    public static int nextIncrement(int increment) {
        if (increment <= 1) {
            return 2;
        } else if (increment <= 2) {
            return 5;
        } else if (increment <= 5) {
            return 10;
        } else {
            return 10;
        }
    }

    /**
     * Walks 1, 2, 5, 10, 20, 50, ... until a step reaches minIncrement, e.g. 250 -> 500.
     */
    private static int findIncrement(double minIncrement, int startIncrement) {
        int digits = digits(startIncrement);
        int mostSignificantDigit = mostSignificantDigit(startIncrement);

        for (;;) {
            int specificIncrementBase = goodIncrementBase(mostSignificantDigit);
            int generalIncrement = specificIncrementBase * (int)Math.round(Math.pow(10.0,digits-1));
            if (generalIncrement >= minIncrement) {
                return generalIncrement;
            } else {
                int nextIncrement = nextIncrement(specificIncrementBase);
                if (nextIncrement == 10) {
                    digits++;
                    nextIncrement = 1;
                }
                mostSignificantDigit = nextIncrement;
            }
        }
    }

    public static int findIncrement(double minIncrement) {
        return findIncrement(minIncrement, 1);
    }





    /**
     * Floors log10 of the magnitude to a multiple of 3: 4500 -> 3, 450 -> 0, 0.05 -> -3.
     */
    static int bestExponent(double val){
       if (val < 0) val = -val;
        if (val == 0) return 0;
        long log10N = (long)Math.floor(Math.log10(val));
        if (log10N == 0) {
            return 0;
        }
        else if (log10N > 0) {
            return (int) (3.0 * Math.floor(log10N/3.0));
        } else {
            return (int) (3.0 * Math.floor(log10N/3.0));
        }
    }




    /**
     * Rounds toward negative infinity to a multiple of base: roundDown(-7, 5) = -10, while
     * roundUp(-7, 5) = -5.
     */
    public static int roundDown(int N, int base) {
        int div = N / base;
        div *= base;
        if (N < 0 && N % base != 0) div -= base;
        return div;
    }

    public static int roundUp(int N, int base) {
        int div = N / base;
        div *= base;
        if (N > 0 && N % base != 0) div += base;
        return div;
    }



    public static int closestTo0(int a, int b) {
        int aa = Math.abs(a);
        int bb = Math.abs(b);
        if (aa < bb) return a;
        return b;
    }




    public static int digits(int N) {
        return (int)Math.floor(Math.log10(N) + 1);
    }

    public void generate() {

        int eStart = bestExponent(start);
        int eEnd = bestExponent(end);
        int eDiff = bestExponent(end-start);
        if (eStart != eEnd) {
            exponent = Math.max(eStart, eEnd) - 3;
        } else {
            exponent = eEnd;
        }




       // The exponent used is the one for the span end - start.
       exponent = eDiff;



        int tStart = (int)Math.floor(start / Math.pow(10,exponent));
        int tEnd =  (int)Math.ceil(end / Math.pow(10,exponent));
        int amount = tEnd - tStart;
        // If there are too few units for the budget, switch to a 1000 times finer unit. For
        // example, 0..5000 at budget 20 gives 5 units, then 5000.
        if (amount * 2 < maxTicksCount) {
            exponent = exponent - 3;

            tStart = (int)Math.floor(start / Math.pow(10,exponent));
            tEnd =  (int)Math.ceil(end / Math.pow(10,exponent));
            amount = tEnd - tStart;
        }


        // The step must cover amount in at most maxTicksCount steps: 5000 / 20 = 250, giving step
        // 500.
        double minIncrement = (double)amount / maxTicksCount;
        int increment = findIncrement((int) Math.ceil(minIncrement),1);
        int baseStart = roundDown(tStart,increment);
        int baseEnd = roundUp(tEnd,increment);




        // Slots are filled one after another from baseStart, so the array length sets the tick
        // count, not the range end.
        for (int i = 0; i < tickValues.length; i++) {
            tickValues[i] = baseStart + i * increment;
            strTickValues[i] = "" + tickValues[i];
        }

    }
}
