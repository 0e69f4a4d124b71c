/*
 * Turns date and time text into Date values in two layers. tryConvert tries one fixed
 * SimpleDateFormat pattern, then a list of matchers: format patterns, "now", "tomorrow" and any
 * registered later. strToDate tries a list of converters that recognise a text shape by regex,
 * rewrite its separators into a pattern the matchers know, and pass the result to tryConvert; the
 * last converter passes the raw text. Both lists move a successful entry to the front, and the
 * lists, formats and regex cache are shared static state with no locking. Class loading sets the
 * JVM default time zone to GMT, which every parse and format here then uses.
 */
package com.dalrivia.csvgrapher.time;

import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.TimeZone;
import java.util.regex.Pattern;

public final class StrToTime {

    /**
     * Implementations return null for text they do not recognise; tryConvert treats any non-null
     * result from a non-format matcher as covering the whole text.
     */
    public interface Matcher {
        public Date tryConvert(final String timeStr);
    }

    static public abstract class StrToDateFunc {
        /**
         * Returns null when the text does not have this converter's shape or cannot be parsed.
         */
        abstract public Date strToDate(final String timeStr);
    }



    private static class NowMatcher implements Matcher {
        private final Pattern now = Pattern.compile("now");

        @Override
        public Date tryConvert(final String timeStr) {
            // matches() needs the whole text to be exactly "now": case-sensitive, with no
            // surrounding spaces.
            return now.matcher(timeStr).matches() ? new Date() : null;
        }
    }

    private static class TomorrowMatcher implements Matcher {
        private final Pattern tomorrow = Pattern.compile("tomorrow");

        @Override
        public Date tryConvert(final String timeStr) {
            Date d;
            if (tomorrow.matcher(timeStr).matches()) {
                Calendar calendar = Calendar.getInstance();
                // Adds one calendar day to the current instant and keeps the time of day, in the
                // default zone.
                calendar.add(Calendar.DAY_OF_YEAR, 1);
                d = calendar.getTime();
            }
            else {
                d = null;
            }
            return d;
        }
    }

    private static class DateFormatMatcher implements Matcher {
        /**
         * Lenient by default, so out-of-range fields roll over; for example, month 13 becomes
         * January of the next year.
         */
        private final DateFormat dateFormat;
        /** How many characters of its text the last parse read; a date may use only the start. */
        int parsedLength;

        public DateFormatMatcher(final DateFormat dateFormat) {
            this.dateFormat = dateFormat;
        }

        @Override
        public Date tryConvert(final String timeStr) {
            final ParsePosition position = new ParsePosition(0);
            final Date date = dateFormat.parse(timeStr, position);
            // On failure the index stays at 0. On success it can fall short of the text length:
            // "yyyy-MM-dd" on "2020-01-02 10:00" reads 10 of 16 characters.
            parsedLength = position.getIndex();
            return date;
        }
    }

    /**
     * Order matters: the first matcher that parses the whole text wins, and a successful matcher
     * is moved to the front.
     */
    private static final LinkedList<Matcher> matchers = new LinkedList<>();
    /**
     * Keyed by pattern text; tryStandard looks up the standard pattern here.
     */
    private static final HashMap<String, DateFormatMatcher> sMatchersMap = new HashMap<>();

    static {
        TimeZone GMT = TimeZone.getTimeZone("GMT");
        if (GMT == null) {
            throw new RuntimeException("there is no GMT timezone");
        }
        // Must come before any SimpleDateFormat below is built, because each format takes the
        // default zone when it is constructed. Patterns without a zone field then parse as GMT,
        // and this setting also changes the default for the rest of the JVM.
        TimeZone.setDefault(GMT);

        // Insertion order is the first trial order, until successes move matchers forward.
        addSimpleDateFormatMatcher("yyyy-MM-dd HH:mm:ss");
        addSimpleDateFormatMatcher("yyyy MM dd HH:mm:ss");
        addSimpleDateFormatMatcher("yyyy-MM-dd HH:mm:ss Z");
        // D is day of the year: "2020-32 00:00:00 +0000" is 1 February.
        addSimpleDateFormatMatcher("yyyy-D HH:mm:ss Z");
        addSimpleDateFormatMatcher("yyyy D HH:mm:ss Z");

        addSimpleDateFormatMatcher("yyyy-D HH:mm:ss");
        addSimpleDateFormatMatcher("yyyy D HH:mm:ss");

        addSimpleDateFormatMatcher("yyyy MM dd");
        addSimpleDateFormatMatcher("yyyy-MM-dd");
        // These two sit between the format patterns. As non-format matchers, they count as reading
        // the whole text.
        matchers.add(new NowMatcher());
        matchers.add(new TomorrowMatcher());
        addSimpleDateFormatMatcher("yyyy.MM.dd G 'at' HH:mm:ss z");
        // EEE and MMM names are parsed in the JVM default locale.
        addSimpleDateFormatMatcher("EEE, d MMM yyyy HH:mm:ss Z");

        addSimpleDateFormatMatcher("yyyyMMdd");
        addSimpleDateFormatMatcher("yyyy MM d");
        addSimpleDateFormatMatcher("yyyy M dd");
        addSimpleDateFormatMatcher("yyyy M d");

        addSimpleDateFormatMatcher("yyyy/MM/dd");
        addSimpleDateFormatMatcher("yyyy/MM/dd");
        addSimpleDateFormatMatcher("yyyy/MM/d");
        addSimpleDateFormatMatcher("yyyy/M/dd");
        addSimpleDateFormatMatcher("yyyy/M/d");


        // The field is declared further down without an initializer. Giving it one there would run
        // after this block and discard the converters added here.
        mStrToDateFuncs = new LinkedList<>();
        initConverters();
    }


    static void addSimpleDateFormatMatcher(String format) {
        DateFormatMatcher m = new DateFormatMatcher(new SimpleDateFormat(format));
        // Appends to the end, so a pattern added after class loading is tried last until it
        // succeeds once.
        matchers.add(m);
        sMatchersMap.put(format, m);
    }


    public static void registerMatcher(final Matcher matcher) {
        // Goes to the end of the list and not into the map; its non-null results are taken as full
        // matches.
        matchers.add(matcher);
    }

    /**
     * The standard format is always tried first and never reordered; other matchers move to the
     * front on success, which changes the list and is not thread-safe. A format that reads only
     * the start of the text counts only when none reads all of it; the one that reads most wins.
     */
    public static Date tryConvert(final String sDate) {
        // Any date from the standard format is returned as is, even if it read only the start of
        // the text.
        Date matched = tryStandard(sDate);
        if (matched == null) {
            // Marks the head of the list, which already needs no moving.
            boolean isFirst = true;
            Date prefixDate = null;
            int prefixLength = 0;
            for (ListIterator<Matcher> it = matchers.listIterator(); it.hasNext();) {
                Matcher m = it.next();
                final Date date = m.tryConvert(sDate);
                final int read = m instanceof DateFormatMatcher
                        ? ((DateFormatMatcher) m).parsedLength : sDate.length();
                // A partial read is kept only if it is longer than every earlier one. On a tie the
                // earlier matcher wins because the test is strictly greater.
                if (date != null && read < sDate.length()) {
                    if (read > prefixLength) {
                        prefixDate = date;
                        prefixLength = read;
                    }
                } else if (date != null) {
                    // move the successful matcher to the front so it is tried first next time
                    if (!isFirst) {
                        it.remove();
                        // The list itself is changed after it.remove(). The method returns at
                        // once, so the iterator is not advanced again and cannot fail on the
                        // change.
                        matchers.addFirst(m);
                    }
                    return date;
                }

                isFirst = false;
            }

            // A prefix match leaves the list order alone; this is null when nothing parsed.
            return prefixDate;
        }
        else {
            return matched;
        }
    }

    public static Date tryStandard(final String sDate) {
        // Looked up by the exact pattern text, so renaming that pattern in the static block leaves
        // m null.
        final DateFormatMatcher m = sMatchersMap.get("yyyy-MM-dd HH:mm:ss Z");
        final Date date = m.tryConvert(sDate);
        return date;
    }

    static LinkedList<StrToDateFunc> mStrToDateFuncs;

    private static void initConverters() {

        mStrToDateFuncs.add(new StrToDateFunc() {
            @Override
            public Date strToDate(final String timeStr) {
                Date d = null;

                // With DOTALL, each '.' accepts any one separator. Example: "2020/01/02" becomes
                // "2020-01-02 00:00:00" before tryConvert.
                String regex = "^\\d\\d\\d\\d.\\d\\d.\\d\\d$";
                if (RegExCache.sMatches(regex, timeStr)) {
                    StringBuilder sbDate = new StringBuilder(timeStr);
                    final String splitChar = "-";
                    sbDate.replace(4,5,splitChar);
                    sbDate.replace(7,8,splitChar);
                    sbDate.append(" 00:00:00");

                    d = tryConvert(sbDate.toString());
                }

                return d;
            }
        });

        mStrToDateFuncs.add(new StrToDateFunc() {
            @Override
            public Date strToDate(final String timeStr) {
                Date d = null;

                final String regex = "^\\d\\d\\d\\d.\\d\\d.\\d\\d.\\d\\d.\\d\\d$";
                if (RegExCache.sMatches(regex, timeStr)) {
                    StringBuilder sbDate = new StringBuilder(timeStr);
                    final String splitChar = "-";
                    int idx = 4;
                    // Separators at indexes 4, 7, 10 and 13 are rewritten. Example:
                    // "2020.01.02T10:30" becomes "2020-01-02 10:30:00".
                    sbDate.replace(idx, idx + 1, splitChar);
                    idx += 3;
                    sbDate.replace(idx, idx + 1, splitChar);

                    idx += 3;
                    sbDate.replace(idx, idx + 1, " ");

                    idx += 3;
                    sbDate.replace(idx, idx + 1, ":");

                    sbDate.append(":00");

                    d = tryConvert(sbDate.toString());
                }

                return d;

            }
        });

        mStrToDateFuncs.add(new StrToDateFunc() {
            @Override
            public Date strToDate(final String timeStr) {
                Date d = null;

                String regex = "^\\d\\d\\d\\d.\\d\\d.\\d\\d.\\d\\d.\\d\\d.\\d\\d$";
                if (RegExCache.sMatches(regex, timeStr)) {
                    StringBuilder sbDate = new StringBuilder(timeStr);
                    final String splitChar = "-";
                    int idx = 4;
                    // Same rewrite with a fifth separator at 16. Example: "2020.01.02T10:30:45"
                    // becomes "2020-01-02 10:30:45".
                    sbDate.replace(idx, idx + 1, splitChar);
                    idx += 3;
                    sbDate.replace(idx, idx + 1, splitChar);

                    idx += 3;
                    sbDate.replace(idx, idx + 1, " ");

                    idx += 3;
                    sbDate.replace(idx, idx + 1, ":");
                    idx += 3;
                    sbDate.replace(idx, idx + 1, ":");

                    d = tryConvert(sbDate.toString());
                }

                return d;

            }
        });

        mStrToDateFuncs.add(new StrToDateFunc() {
            @Override
            public Date strToDate(final String timeStr) {
                Date d = null;

                String regex = "^\\d\\d\\d\\d.\\d\\d.\\d\\d.\\d\\d.\\d\\d.\\d\\d[Zz]$";
                if (RegExCache.sMatches(regex, timeStr)) {
                    StringBuilder sbDate = new StringBuilder(timeStr);
                    final String splitChar = "-";
                    int idx = 4;
                    sbDate.replace(idx, idx + 1, splitChar);
                    idx += 3;
                    sbDate.replace(idx, idx + 1, splitChar);

                    idx += 3;
                    sbDate.replace(idx, idx + 1, " ");

                    idx += 3;
                    sbDate.replace(idx, idx + 1, ":");
                    idx += 3;
                    sbDate.replace(idx, idx + 1, ":");
                    // Cuts the trailing Z and adds a zero offset, so "2020-01-02T10:30:45Z"
                    // becomes "2020-01-02 10:30:45 -0000", the standard pattern's shape.
                    sbDate.setLength(19);
                    sbDate.append(" -0000");

                    d = tryConvert(sbDate.toString());
                }

                return d;

            }
        });
        mStrToDateFuncs.add(new StrToDateFunc() {
            @Override
            public Date strToDate(final String timeStr) {
                Date d = null;
                // There is no end anchor, so text after the offset is allowed; setLength(25) below
                // drops it. It keeps "yyyy-MM-dd HH:mm:ss" (19 characters), a space and the sign
                // with four digits.
                final String regex = "^\\d\\d\\d\\d.\\d\\d.\\d\\d.\\d\\d.\\d\\d.\\d\\d.[-+]\\d\\d\\d\\d";
                if (RegExCache.sMatches(regex, timeStr)) {
                    StringBuilder sbDate = new StringBuilder(timeStr);
                    final String splitChar = "-";
                    int idx = 4;

                    int len = 2;
                    sbDate.replace(idx, idx + 1, splitChar);
                    idx += len + 1;

                    len = 2;
                    sbDate.replace(idx, idx + 1, splitChar);
                    idx += len + 1;

                    len = 2;
                    sbDate.replace(idx, idx + 1, " ");
                    idx += len + 1;

                    len = 2;
                    sbDate.replace(idx, idx + 1, ":");
                    idx += len + 1;

                    len = 2;
                    sbDate.replace(idx, idx + 1, ":");
                    idx += len + 1;

                    sbDate.replace(idx, idx + 1, " ");
                    sbDate.setLength(25);
                    d = tryConvert(sbDate.toString());
                }

                return d;

            }
        });

        mStrToDateFuncs.add(new StrToDateFunc() {
            @Override
            public Date strToDate(final String timeStr) {
                Date d = null;

                // Captures fields separately so that fractional seconds can be split off. Group 6
                // takes digits and dots.
                String regex = "^(\\d\\d\\d\\d).(\\d\\d).(\\d\\d).(\\d\\d).(\\d\\d).([\\d\\.]+)[Zz]$";
                final String[] matches =  RegExCache.sCapturedMatches(regex, timeStr);
                if (matches != null) {
                    StringBuilder sbDate = new StringBuilder();
                    sbDate
                        .append(matches[1]).append("-")
                        .append(matches[2]).append("-")
                        .append(matches[3]).append(" ")
                        .append(matches[4]).append(":")
                        .append(matches[5]).append(":")
                    ;
                    // fractional seconds are added back afterwards as milliseconds
                    long milliseconds = 0;
                    // Whole seconds without a dot go into the text as captured.
                    if (matches[6].contains(".")) {
                        double seconds = Double.parseDouble(matches[6]);
                        // Example: 5.123 s gives intSeconds 5, then round(0.123 * 1000) = 123 ms.
                        long intSeconds = (long)seconds;
                        seconds -= intSeconds;
                        // Example: "05.25" gives 5.25, so the text gets "5" (the lenient ss field
                        // parses it) and 250 ms is added afterwards.
                        matches[6] = "" + intSeconds;
                        milliseconds = Math.round(seconds*1e3);
                    }

                    sbDate.append(matches[6]).append(" -0000");
                    d = tryConvert(sbDate.toString());

                    if (milliseconds != 0) {
                        long t = d.getTime();
                        t += milliseconds;
                        d = new Date(t);
                    }

                }

                return d;

            }
        });

        mStrToDateFuncs.add(new StrToDateFunc() {
            @Override
            public Date strToDate(final String timeStr) {
                Date d = null;
                // Year, a one-digit day of the year, then time and offset. It is rewritten to the
                // "yyyy-D HH:mm:ss Z" layout and cut to 21 characters. Example: "2020-5T10:30:45
                // +0100" becomes "2020-5 10:30:45 +0100", which is 5 January.
                final String regex = "^\\d\\d\\d\\d.\\d.\\d\\d.\\d\\d.\\d\\d.[-+]\\d\\d\\d\\d";
                if (RegExCache.sMatches(regex, timeStr)) {
                    StringBuilder sbDate = new StringBuilder(timeStr);
                    final String splitChar = "-";
                    int idx = 4;

                    int len = 1;
                    sbDate.replace(idx, idx + 1, splitChar);
                    idx += len + 1;

                    len = 2;
                    sbDate.replace(idx, idx + 1, " ");
                    idx += len + 1;

                    len = 2;
                    sbDate.replace(idx, idx + 1, ":");
                    idx += len + 1;

                    len = 2;
                    sbDate.replace(idx, idx + 1, ":");
                    idx += len + 1;

                    sbDate.replace(idx, idx + 1, " ");
                    sbDate.setLength(21);
                    d = tryConvert(sbDate.toString());
                }

                return d;

            }
        });

        mStrToDateFuncs.add(new StrToDateFunc() {
            @Override
            public Date strToDate(final String timeStr) {
                Date d = null;
                // Two-digit day of the year, cut to 22 characters. Example: day 45 of 2020 is 14
                // February.
                final String regex = "^\\d\\d\\d\\d.\\d\\d.\\d\\d.\\d\\d.\\d\\d.[-+]\\d\\d\\d\\d";
                if (RegExCache.sMatches(regex, timeStr)) {
                    StringBuilder sbDate = new StringBuilder(timeStr);
                    final String splitChar = "-";
                    int idx = 4;

                    int len = 2;
                    sbDate.replace(idx, idx + 1, splitChar);
                    idx += len + 1;

                    len = 2;
                    sbDate.replace(idx, idx + 1, " ");
                    idx += len + 1;

                    len = 2;
                    sbDate.replace(idx, idx + 1, ":");
                    idx += len + 1;

                    len = 2;
                    sbDate.replace(idx, idx + 1, ":");
                    idx += len + 1;

                    sbDate.replace(idx, idx + 1, " ");
                    sbDate.setLength(22);
                    d = tryConvert(sbDate.toString());
                }

                return d;


            }
        });

        mStrToDateFuncs.add(new StrToDateFunc() {
            @Override
            public Date strToDate(final String timeStr) {
                Date d = null;
                // Three-digit day of the year, cut to 23 characters. Example: day 100 of 2020, a
                // leap year, is 9 April.
                final String regex = "^\\d\\d\\d\\d.\\d\\d\\d.\\d\\d.\\d\\d.\\d\\d.[-+]\\d\\d\\d\\d";
                if (RegExCache.sMatches(regex, timeStr)) {
                    StringBuilder sbDate = new StringBuilder(timeStr);
                    final String splitChar = "-";
                    int idx = 4;

                    int len = 3;
                    sbDate.replace(idx, idx + 1, splitChar);
                    idx += len + 1;

                    len = 2;
                    sbDate.replace(idx, idx + 1, " ");
                    idx += len + 1;

                    len = 2;
                    sbDate.replace(idx, idx + 1, ":");
                    idx += len + 1;

                    len = 2;
                    sbDate.replace(idx, idx + 1, ":");
                    idx += len + 1;

                    sbDate.replace(idx, idx + 1, " ");
                    sbDate.setLength(23);
                    d = tryConvert(sbDate.toString());
                }

                return d;

            }
        });

        mStrToDateFuncs.add(new StrToDateFunc() {
            @Override
            public Date strToDate(final String timeStr) {
                // The fallback for text no shape matched; it calls tryConvert directly and is
                // added last.
                return StrToTime.tryConvert(timeStr);
            }
        });

    }

    /**
     * Returns null when no converter succeeds. A successful converter moves to the front, so a run
     * of same-shaped inputs hits it first; the fallback stays last, behind the shape converters.
     */
    public static Date strToDate(final String timeStr) {
        Date d = null;

        for (ListIterator<StrToDateFunc> it = mStrToDateFuncs.listIterator(); it.hasNext();) {
            StrToDateFunc strToDateFunc = it.next();
            // Converters call tryConvert, so this loop can also reorder the matcher list.
            d = strToDateFunc.strToDate(timeStr);
            if (d != null) {
                // The last entry is never moved, which keeps the raw-text fallback behind every
                // shape converter. The loop breaks right after changing the list, so the iterator
                // is not used again.
                if (it.hasNext()) {
                    it.remove();
                    mStrToDateFuncs.addFirst(strToDateFunc);
                }
                break;
            }

        }

        return d;

    }



    public static long strToTime(final String timeStr) {
        // Returns milliseconds since the epoch. Text that no converter recognises leaves d null,
        // and getTime then throws NullPointerException.
        final Date d = strToDate(timeStr)  ;
        long time = d.getTime();


        return time;
    }

    private void strtotime() {
        throw new UnsupportedOperationException();
    }

    public static Date fromTimeStamp(final double timeStamp) {
        // Takes seconds and rounds to whole milliseconds: 1.25 becomes 1250.
        Date d = new Date(Math.round(timeStamp*1e3));

        return d;
    }

    public static String formatDate(final Date d) {
        // A new format on each call, in the default zone (GMT), with the date part only.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String sDate = sdf.format(d);

        return sDate;
    }

    public static String formatDate(final Date d, final String formatStr) {
        // A malformed pattern makes the SimpleDateFormat constructor throw
        // IllegalArgumentException.
        SimpleDateFormat sdf = new SimpleDateFormat(formatStr);
        String sDate = sdf.format(d);

        return sDate;
    }

    public static String formatDate(final double timeStamp) {
        // Example: 86400.0 seconds gives "1970-01-02".
        String time = formatDate(fromTimeStamp(timeStamp));
        return time;
    }


    /**
     * Keeps one java.util.regex.Matcher for each regex string and resets it to the new text on
     * each call. Matchers hold state, so every caller shares these objects.
     */
    public static class RegExCache {
        /**
         * Created on first use by instance().
         */
        static RegExCache mInstance;

        HashMap<String, java.util.regex.Matcher> mMap = new HashMap<>();

        public boolean matches(final String regEx, final String text) {
            java.util.regex.Matcher matcher = mMap.get(regEx);
            if (matcher == null) {
                // DOTALL lets '.' match line terminators too, so any single character counts as a
                // separator.
                matcher = Pattern.compile(regEx, Pattern.DOTALL).matcher(text);
                mMap.put(regEx, matcher);
            }
            else {
                matcher.reset(text);
            }

            // find() searches rather than matching the whole text, so only the regex's own ^ and $
            // anchors limit where a match may sit.
            return matcher.find();
        }

        public String[] capturedMatches(final String regEx, final String text) {

            java.util.regex.Matcher matcher = mMap.get(regEx);
            if (matcher == null) {
                matcher = Pattern.compile(regEx, Pattern.DOTALL).matcher(text);
                mMap.put(regEx, matcher);
            }
            else {
                matcher.reset(text);
            }

            String[] groups;
            if (matcher.find()) {
                // Index 0 holds the whole match, and each capture group follows in order; the
                // seven-entry case gets the year at [1]. A group that did not take part is null.
                int N = matcher.groupCount() + 1;
                groups = new String[N];
                for (int i = 0; i < N; i++) {
                    groups[i] = matcher.group(i);
                }
            }
            else {
                groups = null;
            }



            return groups;

        }

        public static RegExCache instance() {
            if (mInstance == null) {
                mInstance = new RegExCache();
            }

            return mInstance;
        }

        static public boolean sMatches(final String regEx, final String text) {
            return RegExCache.instance().matches(regEx, text);
        }

        static public String[] sCapturedMatches(final String regEx, final String text) {
            return RegExCache.instance().capturedMatches(regEx, text);
        }

    }

}
