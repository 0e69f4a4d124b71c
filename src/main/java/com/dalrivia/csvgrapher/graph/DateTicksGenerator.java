/*
 * Fills the inherited tickValues and strTickValues with calendar-aligned ticks when the axis holds
 * dates. start and end are seconds and are multiplied by 1000 into epoch milliseconds; tickValues
 * are stored as milliseconds. generateDate picks a unit from seconds per tick and calls one
 * generator, which computes an increment, moves the first tick back to a multiple of it within the
 * enclosing unit, then steps tickValues.length times writing values and labels, and sets exponent
 * to 0.
 */
package com.dalrivia.csvgrapher.graph;

import com.dalrivia.csvgrapher.time.StrToTime;

import java.util.Date;

import org.joda.time.DateTime;

public class DateTicksGenerator extends TicksGeneratorBase
{
    public DateTicksGenerator(double s,double e) {
        super(s,e);
    }

    /**
     * Formats the date with StrToTime's default format and parses the text back.
     */
    public static long floorDate(long date)
    {
        return StrToTime.strToTime(StrToTime.formatDate(new Date(date)));
    }

    /**
     * Joda's day of week 1 is Monday, so a Thursday maps to the Monday of the same week at 00:00
     * and a Monday maps to itself.
     */
    public static long lastMonday(long date)
    {
        DateTime d=new DateTime(date);
        return d.withDayOfWeek(1).withTimeAtStartOfDay().getMillis();
    }

    /**
     * Example: 7 gives "007" and 45 gives "045"; values of 1000 or more throw.
     */
    public static String leftPad0Millis(int val)
    {
        String out;
        if(val<10)
        {
            out = "00"+val;
        }
        else if(val <100)
        {
            out = "0" + val;
        }
        else if(val<1000)
        {
            out = "" + val;
        }
        else
        {
            throw new IllegalArgumentException("millis > 1000"+": "+val);
        }
        return out;
    }

    public void generateMilliSeconds()
    {

        long startMillis=Math.round((start * 1_000L));
        long endMillis=Math.round((end* 1_000L));
        int duration=(int)(endMillis-startMillis);

        DateTime next=new DateTime(startMillis);
        int increment=findIncrement((double)duration/maxTicksCount);

        int curMilli=next.getMillisOfSecond();

        // Example: 437 ms with an increment of 100 moves back 37 ms to .400.
        if(curMilli%increment!=0)
        {
            int dff=(curMilli%increment);
            next=next.plusMillis(-dff);
        }

        for(int i=0;i<tickValues.length;++i)
        {
            String str=StrToTime.formatDate(new Date(next.getMillis()),"yyyy-MM-dd HH:mm:ss");
            int millis=next.getMillisOfSecond();
            str+="."+leftPad0Millis( millis );
            strTickValues[i]=str;
            tickValues[i]=next.getMillis();
            next=next.plusMillis(increment);
        }
        exponent=0;
    }

    public void generateSeconds()
    {

        long startMillis=Math.round(start*1000);
        long endMillis=Math.round(end*1000);
        int duration=(int)((endMillis-startMillis)/1000);

        DateTime next=new DateTime(startMillis).withMillisOfSecond(0);
        int increment;
        // Per-tick spans above 15 s and up to 30 s use fixed steps of 20 or 30, which divide a
        // minute evenly.
        if(((double)duration/(double)maxTicksCount)<=15.0)
        {
            increment=findIncrement((double)duration/(double)maxTicksCount);
        }
        else if((double)duration/(double)maxTicksCount<=20.0)
        {
            increment=20;
        }
        else if((double)duration/(double)maxTicksCount<=30.0)
        {
            increment=30;
        }
        else
        {
            increment=findIncrement((double)duration/(double)maxTicksCount);
        }

        int curSec=next.getSecondOfMinute();

        // Example: second 47 with increment 20 moves back 7 to second 40.
        if(curSec%increment!=0)
        {
            int dff=(curSec%increment);
            next=next.plusSeconds(-dff);
        }

        for(int i=0;i<tickValues.length;++i)
        {
            String str=StrToTime.formatDate(new Date(next.getMillis()),"yyyy-MM-dd HH:mm:ss");
            strTickValues[i]=str;
            tickValues[i]=next.getMillis();
            next=next.plusSeconds(increment);
        }
        exponent=0;
    }

    public void generateMinutes()
    {

        long startMillis=Math.round((start*1000));
        long endMillis=Math.round((end*1000));
        int duration=(int)((endMillis-startMillis)/(1000*60));

        // Seconds and milliseconds are cleared first so ticks fall on whole minutes; the step
        // choice matches generateSeconds.
        DateTime next=new DateTime(startMillis).withMillisOfSecond(0).withSecondOfMinute(0);
        int increment;
        if(((double)duration/(double)maxTicksCount)<=15.0)
        {
            increment=findIncrement((double)duration/(double)maxTicksCount);
        }
        else if((double)duration/(double)maxTicksCount<=20.0)
        {
            increment=20;
        }
        else if((double)duration/(double)maxTicksCount<=30.0)
        {
            increment=30;
        }
        else
        {
            increment=findIncrement((double)duration/(double)maxTicksCount);
        }

        int curMinute=next.getMinuteOfHour();

        if(curMinute%increment!=0)
        {
            int dff=(curMinute%increment);
            next=next.plusMinutes(-dff);
        }

        for(int i=0;i<tickValues.length;++i)
        {
            String str=StrToTime.formatDate(new Date(next.getMillis()),"yyyy-MM-dd HH:mm");
            strTickValues[i]=str;
            tickValues[i]=next.getMillis();
            next=next.plusMinutes(increment);
        }
        exponent=0;
    }

    public void generateHours()
    {

        long startMillis=Math.round((start*1000));
        long endMillis=Math.round((end*1000));
        int duration=(int)((endMillis-startMillis)/(1000*60*60));

        DateTime next=new DateTime(startMillis).withMillisOfSecond(0).withSecondOfMinute(0).withMinuteOfHour(0);
        int increment;

        // Steps of 1, 2, 4, 8 or 12 hours divide a day evenly; only spans above 12 hours per tick
        // use findIncrement.
        if(((double)duration/(double)maxTicksCount)<=1.0)
        {
            increment=1;
        }
        else if((double)duration/(double)maxTicksCount<=2.0)
        {
            increment=2;
        }
        else if((double)duration/(double)maxTicksCount<=4.0)
        {
            increment=4;
        }
        else if((double)duration/(double)maxTicksCount<=8.0)
        {
            increment=8;
        }
        else if((double)duration/(double)maxTicksCount<=12.0)
        {
            increment=12;
        }
        else
        {
            increment=findIncrement((double)duration/(double)maxTicksCount);
        }




        int curHour=next.getHourOfDay();

        // Example: hour 14 with increment 4 moves back 2 to 12:00.
        if(curHour%increment!=0)
        {
            int dff=(curHour%increment);
            next=next.plusHours(-dff);
        }

        for(int i=0;i<tickValues.length;++i)
        {
            String str=StrToTime.formatDate(new Date(next.getMillis()),"yyyy-MM-dd HH");
            strTickValues[i]=str;
            tickValues[i]=next.getMillis();
            next=next.plusHours(increment);
        }
        exponent=0;
    }

    public void generateDays()
    {
        //the loop moves from 00:00:00.000000 to next date
        long startMillis=Math.round((start*1000));
        long endMillis=Math.round((end*1000));

        double fduration=(endMillis-startMillis)/(1000*60*60*24.0);

        // Days per tick is rounded up and kept at least 1, so a range shorter than one day per
        // tick still steps by whole days.
        int increment=(int)Math.ceil(fduration/(double)maxTicksCount);

        if(increment<1)
            increment=1;

        DateTime next=new DateTime(startMillis);

        // The zero-based day of year is aligned: index 10 with increment 3 moves back 1 day.
        int curDay=next.getDayOfYear()-1;

        if(curDay%increment!=0)
        {
            int dff=(curDay%increment);

            next=next.plusDays(-dff);
        }
        next=next.withTimeAtStartOfDay();

        for(int i=0;i<tickValues.length;++i)
        {
            String str=StrToTime.formatDate(new Date(next.getMillis()));
            strTickValues[i]=str;
            tickValues[i]=next.getMillis();
            // Resetting to the start of the day after each step keeps ticks at midnight.
            next=next.plusDays(increment).withTimeAtStartOfDay();
        }
        exponent=0;
    }

    public void generateWeeks()
    {
        //each loop moves 1 week

        long startMillis=Math.round((start*1000));
        long endMillis=Math.round((end*1000));

        // Weekly ticks always step by one week starting from the Monday of start's week.
        startMillis=DateTicksGenerator.lastMonday(startMillis);
        endMillis=DateTicksGenerator.lastMonday((long)(endMillis+(1000l * 60l * 60l * 84l)));//adds 3.5 days



        DateTime next=new DateTime(startMillis);


        for(int i=0;i<tickValues.length;++i)
        {
            String str=StrToTime.formatDate(new Date(next.getMillis()));
            strTickValues[i]=str;
            tickValues[i]=next.getMillis();
            next=next.plusWeeks(1);
        }
        exponent=0;
    }

    public void generateMonths()
    {
        long startMillis=Math.round((start*1000));
        long endMillis=Math.round((end*1000));

        // Months are approximated as 30 days to choose among steps of 1, 3, 6 or findIncrement.
        double duration=(endMillis-startMillis)/(1000.0*60.0*60.0*24.0*30.0);
        double fIncrement=(duration/maxTicksCount);

        DateTime next=new DateTime(startMillis).withTimeAtStartOfDay();

        int increment;

        if(duration/maxTicksCount<=1.0)
        {
            increment=1;
        }
        else if(duration/maxTicksCount<=3.0)
        {
            increment=3;
        }
        else if(duration/maxTicksCount<=6.0)
        {
            increment=6;
        }
        else
        {
            increment=findIncrement(fIncrement);
        }

        // Zero-based month index: index 4 with increment 3 moves back 1 month, then the day is set
        // to the 1st.
        int curMonth=next.getMonthOfYear()-1;

        if(curMonth%increment!=0)
        {
            int dff=(curMonth%increment);

            next=next.plusMonths(-dff);
        }

        next=next.withDayOfMonth(1).withTimeAtStartOfDay();

        for(int i=0;i<tickValues.length;++i)
        {
            String str=StrToTime.formatDate(new Date(next.getMillis()));
            strTickValues[i]=str;
            tickValues[i]=next.getMillis();

            next=next.plusMonths(increment).withTimeAtStartOfDay();

        }
        exponent=0;
    }

    public void generateYears()
    {
        long startMillis=Math.round((start*1000));
        long endMillis=Math.round((end*1000));

        DateTime next=new DateTime(startMillis).withTimeAtStartOfDay().withDayOfYear(1);

        double duration=(endMillis-startMillis)/(1000.0*60.0*60.0*24.0*365.0);
        double fIncrement=(duration/maxTicksCount);

        int increment;
        increment=findIncrement(fIncrement);

        // Guards the modulo below, which would fail on a zero increment.
        if(increment<=0)
            throw new RuntimeException("invalid increment of "+increment+" using "+(int)(duration/maxTicksCount));

        // Example: a year number ending in 3 with increment 5 moves back 3 years.
        if(next.getYear()%increment!=0)
        {
            int dff=(next.getYear()%increment);
            next=next.plusYears(-dff);
        }

        next=next.withMonthOfYear(1).withDayOfMonth(1);

        for(int i=0;i<tickValues.length;++i)
        {
            String str=StrToTime.formatDate(new Date(next.getMillis()));
            strTickValues[i]=str;
            tickValues[i]=next.getMillis();
            next=next.plusYears(increment);
        }

        exponent=0;
    }

    /**
     * Example: a 3600 s range over 10 ticks is 360 s per tick, at least 30 s and under 1800 s, so
     * minute ticks are used.
     */
    public void generateDate()
    {
        //range in seconds
        double sec=(end-start);

        double secondsPerTick=sec/maxTicksCount;

        //1/2 second
        double milliSecondResolution=0.5;

        //30 seconds
        double secondResolution=30;

        //30m
        double minuteResolution=30*60;

        //8 hours
        double hourResolution=8*60*60;

        //3 days
        double dayResolution=3*24*60*60;

        //only as few as  one week
        double weekResolution=7*24*60*60;

        //6 months
        double monthResolution=30*24*60*60*6;

        //anything higher than six months is a year
        
        if(secondsPerTick<milliSecondResolution)
        {
            generateMilliSeconds();
        }
        else if(secondsPerTick<secondResolution)
        {
            generateSeconds();
        }
        else if(secondsPerTick<minuteResolution)
        {
            generateMinutes();
        }
        else if(secondsPerTick<hourResolution)
        {
            generateHours();
        }
        else if(secondsPerTick<dayResolution)
        {
            generateDays();
        }
        else if(secondsPerTick<weekResolution)
        {
            generateWeeks();
        }
        else if(secondsPerTick<monthResolution)
        {
            generateMonths();
        }
        else
        {
            generateYears();
        }
        
    }

    @Override
    public void generate() {
        // Only date axes use the calendar generators; other axes use the base class's numeric
        // ticks.
        if(isDate)
        {
            generateDate();
        }
        else
        {
            super.generate();
        }
    }


}
