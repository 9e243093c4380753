/*
 * Converts between dates and text with a set of shared SimpleDateFormat patterns, plus a few
 * calendar, duration and weekday helpers. Every formatX method funnels into format(), which
 * accepts an epoch-millisecond Long or a String in yyyy-MM-dd HH:mm:ss form and renders it in the
 * chosen pattern. Every parseX method funnels into parse(), which reads text in its own pattern
 * back to epoch milliseconds. Neither of these two throws: bad text gives "" when formatting and 0
 * when parsing. All formatters use the device's default time zone and locale.
 */
package com.renvelio.mfb.course.utils;

import android.text.TextUtils;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtils {

    /**
     * Patterns ending in C use the 年, 月 and 日 separators and the others use dashes; all use
     * 24-hour HH.
     */
    private static SimpleDateFormat yyyyMMddhhmmssFormatterC = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
    private static SimpleDateFormat yyyyMMddhhmmssFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static SimpleDateFormat yyyyMMddhhmmFormatterC = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
    private static SimpleDateFormat yyyyMMddhhmmFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    private static SimpleDateFormat yyyyMMddFormatterC = new SimpleDateFormat("yyyy年MM月dd日");
    private static SimpleDateFormat yyyyMMddFormatter = new SimpleDateFormat("yyyy-MM-dd");
    private static SimpleDateFormat MMddFormatterC = new SimpleDateFormat("MM月dd日");
    private static SimpleDateFormat MMddFormatter = new SimpleDateFormat("MM-dd");
    private static SimpleDateFormat HHmmssFormatter = new SimpleDateFormat("HH:mm:ss");
    private static SimpleDateFormat HHmmFormatter = new SimpleDateFormat("HH:mm");

    /**
     * Single-field formatters that back the integer and string field extractors below.
     */
    private static SimpleDateFormat yyyyFormatter = new SimpleDateFormat("yyyy");
    private static SimpleDateFormat MMFormatter = new SimpleDateFormat("MM");
    private static SimpleDateFormat ddFormatter = new SimpleDateFormat("dd");


    public static String formatCyyyyMMddhhmmss(Object date) {
        return format(date, yyyyMMddhhmmssFormatterC);
    }

    public static long parseCyyyyMMddhhmmss(String date) {
        return parse(date, yyyyMMddhhmmssFormatterC);
    }


    public static String formatyyyyMMddhhmmss(Object date) {
        return format(date, yyyyMMddhhmmssFormatter);
    }

    public static long parseyyyyMMddhhmmss(String date) {
        return parse(date, yyyyMMddhhmmssFormatter);
    }

    public static String formatCyyyyMMddhhmm(Object date) {
        return format(date, yyyyMMddhhmmFormatterC);
    }

    public static long parseCyyyyMMddhhmm(String date) {
        return parse(date, yyyyMMddhhmmFormatterC);
    }


    public static String formatyyyyMMddhhmm(Object date) {
        return format(date, yyyyMMddhhmmFormatter);
    }

    public static long parseyyyyMMddhhmm(String date) {
        return parse(date, yyyyMMddhhmmFormatter);
    }

    public static String formatCyyyyMMdd(Object date) {
        return format(date, yyyyMMddFormatterC);
    }

    public static long parseCyyyyMMdd(String date) {
        return parse(date, yyyyMMddFormatterC);
    }

    public static String formatyyyyMMdd(Object date) {
        return format(date, yyyyMMddFormatter);
    }

    public static long parseyyyyMMdd(String date) {
        return parse(date, yyyyMMddFormatter);
    }


    public static String formatCMMdd(Object date) {
        return format(date, MMddFormatterC);
    }

    public long parseCMMdd(String date) {
        return parse(date, MMddFormatterC);
    }

    public static String formatMMdd(Object date) {
        return format(date, MMddFormatter);
    }

    public static long parseMMdd(String date) {
        return parse(date, MMddFormatter);
    }

    public static String formatHHmmss(Object date) {
        return format(date, HHmmssFormatter);
    }

    public static long parseHHmmss(String date) {
        return parse(date, HHmmssFormatter);
    }

    public static String formatHHmm(Object date) {
        return format(date, HHmmFormatter);
    }

    public static long parseHHmm(String date) {
        return parse(date, HHmmFormatter);
    }


    public static int formatyyyy(Object date) {
        // The field text is parsed to an int, so a String input that format() turns into "" makes
        // Integer.parseInt throw NumberFormatException. A Long in month 3 gives "03" and then 3.
        return Integer.parseInt(format(date, yyyyFormatter));
    }

    public static int formatMM(Object date) {
        return Integer.parseInt(format(date, MMFormatter));
    }

    public static String formatMM_s(Object date) {
        return format(date, MMFormatter);
    }


    public static int formatdd(Object date) {
        return Integer.parseInt(format(date, ddFormatter));
    }

    public static String formatdd_s(Object date) {
        return format(date, ddFormatter);
    }

    public static String getData(int years, int mouth, int day) {
        // Example: getData(y, 3, 5) gives y followed by "-03-05"; only month and day are padded,
        // the year is not.
        return "" + years + "-" + String.format("%02d", mouth) + "-" + String.format("%02d", day);
    }

    /**
     * Calendar reads month as zero-based, and the method then steps back one day and sets day 1.
     * Example: month 3 sets day 1 of April, minus one day is March 31, and day 1 gives March 1. So
     * a 1-based month number yields the first day of that same month.
     */
    public static String getSupportBeginDayofMonth(int year, int month) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.add(Calendar.DATE, -1);
        cal.getTime();
        cal.set(Calendar.DAY_OF_MONTH, 1);
        return yyyyMMddFormatter.format(cal.getTime());
    }

    /**
     * Same stepping as above, but the date is captured right after the one-day step back. Month 3
     * therefore gives March 31, the last day of that 1-based month, with month lengths and leap
     * years left to Calendar.
     */
    public static String getSupportEndDayofMonth(int year, int month) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        cal.add(Calendar.DATE, -1);
        Date lastDate = cal.getTime();
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.getTime();
        return yyyyMMddFormatter.format(lastDate);
    }

    /**
     * These three slice a "yyyy-MM-dd" string by position: characters 0–3 give the year, 5–6 the
     * month, and 8 to the end the day. Empty input or any failure gives 0.
     */
    public static int getYear(String base_time) {
        if (!TextUtils.isEmpty(base_time)) {
            try {
                return Integer.parseInt(base_time.substring(0, 4));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    public static int getMonth(String base_time) {
        if (!TextUtils.isEmpty(base_time)) {
            try {
                return Integer.parseInt(base_time.substring(5, 7));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    public static int getDay(String base_time) {
        if (!TextUtils.isEmpty(base_time)) {
            try {
                // substring(8) takes everything to the end, so a string that carries a time after
                // the date fails to parse and returns 0.
                return Integer.parseInt(base_time.substring(8));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * timestamp is epoch milliseconds. Within 24 hours with the same day-of-month it shows HH:mm.
     * Within 48 hours with the day-of-month of 24 hours before now it shows "昨天". Anything else
     * shows MM-dd.
     */
    public String formatWeChatTime(String timestamp) {
        if (TextUtils.isEmpty(timestamp)) {
            return null;
        }
        // A non-numeric timestamp makes Long.parseLong throw; only empty input is handled.
        long time = Long.parseLong(timestamp);
        long now = System.currentTimeMillis();
        String msgDay = ddFormatter.format(time);
        String today = ddFormatter.format(now);
        // 24 * 60 * 60 * 1000 is 86,400,000 ms, and twice that, 172,800,000, still fits in int. A
        // message under a day old but on a different day-of-month falls through to the yesterday
        // test. Example: at 10:00, a message from 20:00 the day before is 14 hours old and its day
        // differs from today's, but it matches the day of now minus 24 hours, so it shows 昨天.
        if ((now - time) < 24 * 60 * 60 * 1000) {
            if (Integer.parseInt(today) == Integer.parseInt(msgDay)) {
                return HHmmFormatter.format(new Date(Long.parseLong(timestamp)));
            }
        }

        if ((now - time) < 2 * 24 * 60 * 60 * 1000) {
            if (ddFormatter.format(now - 24 * 60 * 60 * 1000).equals(msgDay)) {
                return "昨天";
            }
        }

        return MMddFormatter.format(new Date(Long.parseLong(timestamp)));
    }

    private static String format(Object date, SimpleDateFormat sdf) {
        // A String is always read with the yyyy-MM-dd HH:mm:ss pattern, whatever sdf is, so a
        // date-only string fails that parse and gives "".
        if (date instanceof String) {
            String dateStr = (String) date;
            if (TextUtils.isEmpty(dateStr)){
                return "";
            }
            try {
                return sdf.format(yyyyMMddhhmmssFormatter.parse(dateStr));
            } catch (ParseException e) {
                e.printStackTrace();
                return "";
            }
        }
        // Only a boxed Long is taken as a timestamp, and a zero or negative value is clamped to
        // the epoch. Any other type, including Integer, Date or null, also formats the epoch.
        if (date instanceof Long) {
            long dateLong = (long) date;
            if (dateLong <= 0) {
                return sdf.format(new Date(0));
            }
            return sdf.format(new Date(dateLong));
        }

        return sdf.format(new Date(0));
    }

    /**
     * 直接传入String 直接返回long格式
     *
     * @param date
     * @param sdf
     * @return
     */
    private static long parse(String date, SimpleDateFormat sdf) {
        // Empty text and text that does not match sdf both give 0, so that result cannot be told
        // apart from the epoch itself.
        if (TextUtils.isEmpty(date)) {
            return 0;
        }
        try {
            return sdf.parse(date).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }


    /**
     * 格式化duration，例：00:00
     *
     * @param duration 根据时间生成相对应的字符串
     * @return
     */
    public static String timeFormat(Long duration) {
        // duration is in seconds. Example: 125 gives minute 2 and second 5, shown as "02:05". The
        // "00" pattern only pads, so 6000 seconds shows as "100:00".
        if (duration == null || duration == 0) {
            return "00:00";
        }

        long minute = duration / 60; //分钟
        long second = duration - minute * 60;
        DecimalFormat format = new DecimalFormat("00");
        String s = format.format(minute);
        String s2 = format.format(second);

        return s + ":" + s2;
    }


    public static String timeFormat(int totalSeconds) {
        // Same minute and second split as the Long overload, without the null case.
        if (totalSeconds == 0) {
            return "00:00";
        }
        long minute = totalSeconds / 60; //分钟
        DecimalFormat format = new DecimalFormat("00");
        String s1 = format.format(minute);
        String s2 = format.format(totalSeconds - minute * 60);
        return s1 + ":" + s2;
    }

    /**
     * 0 is Sunday (日) through 6 for Saturday (六), and any other value returns null.
     * Calendar.DAY_OF_WEEK runs 1 to 7 from Sunday, so such a value must be reduced by one first.
     */
    public static String getWeekDay(int dayOfWeek) {
        String str = null;
        switch (dayOfWeek) {
            case 0:
                str = "日";
                break;
            case 1:
                str = "一";
                break;
            case 2:
                str = "二";
                break;
            case 3:
                str = "三";
                break;
            case 4:
                str = "四";
                break;
            case 5:
                str = "五";
                break;
            case 6:
                str = "六";
                break;
        }
        return str;
    }
}
