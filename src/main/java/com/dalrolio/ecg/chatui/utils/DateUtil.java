/*
 * Formats millisecond timestamps as date and time strings and converts timestamps between seconds
 * and milliseconds. Each formatter builds a new SimpleDateFormat with the default locale and the
 * JVM's default time zone. getTimeToShow picks the short or long form from TimeManager's today
 * check. isLastYear and isInValidTime take int seconds, and getTimeInS and getTimeInMS convert by
 * magnitude, treating values of at most ten digits as seconds.
 */
package com.dalrolio.ecg.chatui.utils;

import com.lanvetor.util.TimeManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    /**
     * 將timestamp 轉換成 Date
     *
     * @param timestamp 需要轉換的毫秒時間戳
     * @return Date
     */
    private static Date getUtcDate(long timestamp) {
        // Wraps the value as is; no time-zone shift happens here, and the formatter applies the
        // default zone.
        return new Date(timestamp);
    }

    /**
     * 將timestamp 轉換成yyyy-MM-dd HH:mm 格式
     *
     * @param timeStamp 需要轉換的毫秒時間戳
     * @return yyyy-MM-dd HH:mm String
     */
    public static String getTime(long timeStamp) {
        // SimpleDateFormat is not thread-safe; building one per call keeps concurrent callers
        // apart.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        return format.format(getUtcDate(timeStamp));
    }

    /**
     * 將timestamp 轉換成yyyy-MM-dd 格式
     *
     * @param timeStamp 需要轉換的毫秒時間戳
     * @return yyyy-MM-dd String
     */
    public static String geTimeYMD(long timeStamp) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return format.format(getUtcDate(timeStamp));
    }

    /**
     * 將timestamp 轉換成HH:mm 格式
     *
     * @param timeStamp 需要轉換的毫秒時間戳
     * @return HH:mm String
     */
    public static String getTimeHM(long timeStamp) {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.getDefault());
        return format.format(getUtcDate(timeStamp));
    }

    /**
     * 將timestamp 轉換成 HH:mm:ss 格式
     *
     * @param timeStamp 需要轉換的毫秒時間戳
     * @return HH:mm:ss String
     */
    public static String getTimeHMS(long timeStamp) {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        return format.format(getUtcDate(timeStamp));
    }

    /**
     * 將timestamp 轉換成 yyyy-MM-dd HH:mm 格式
     *
     * @param timeStamp 需要轉換的毫秒時間戳
     * @return yyyy-MM-dd HH:mm
     */
    public static String getTimeYMDHM(long timeStamp) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        // Same pattern as getTime; the two differ only in which Date wrapper they call and produce
        // identical output.
        return format.format(getDate(timeStamp));
    }

    /**
     * 將timestamp 轉換成 yyyy-MM-dd HH:mm:ss 格式
     *
     * @param timeStamp 需要轉換的毫秒時間戳
     * @return yyyy-MM-dd HH:mm:ss
     */
    public static String getTimeYMDHMS(long timeStamp) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return format.format(getDate(timeStamp));
    }

    /**
     * 聊天消息展示时间设置：今天只显示时分，否则显示完整日期
     */
    public static String getTimeToShow(long timeStamp) {
        String time;
        // A timestamp on today's date, as judged by TimeManager, shows HH:mm such as 14:05; any
        // other day shows yyyy-MM-dd HH:mm.
        if (TimeManager.getInstance().isToday(timeStamp)) {
            time = getTimeHM(timeStamp);
        } else {
            time = getTime(timeStamp);
        }
        return time;
    }

    /**
     * timestamp转换成日期
     *
     * @param date timestamp
     * @return 日期
     */
    private static Date getDate(long date) {
        return new Date(date);
    }

    public static boolean isLastYear(int orig) {
        Calendar calendar = Calendar.getInstance();
        // Multiplying by 1000L widens to long before the product; an int product would overflow
        // for any value past about 24.8 days of seconds.
        calendar.setTime(getDate(orig * 1000L));
        int origYear = calendar.get(Calendar.YEAR);
        Date date = new Date(System.currentTimeMillis());
        calendar.setTime(date);
        int currentYear = calendar.get(Calendar.YEAR);
        // True for any earlier calendar year, not just the previous one.
        if (origYear < currentYear) {
            return true;
        }
        return false;
    }

    /**
     * int类型是否是合理的时间戳
     */
    public static boolean isInValidTime(long timestamp) {
        // Converts milliseconds to seconds first, so both units are accepted.
        return isInValidTime(getTimeInS(timestamp));
    }

    /**
     * int类型是否是合理的时间戳
     *
     * @param orig 时间戳
     * @return true不对
     */
    public static boolean isInValidTime(int orig) {
        // 早于2010年视为不合理，返回true
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(getDate(orig * 1000L));
        if (calendar.get(Calendar.YEAR) < 2010) {
            return true;
        }
        return false;
    }

    public static int getTimeInS(long timestamp) {
        int time = 0;
        // 判断是否小于1/1/2286说明是秒级
        if (timestamp > 9999999999L) {
            // Values above 9999999999, the largest ten-digit number, are taken as milliseconds, so
            // 1700000000000 becomes 1700000000. The long division already drops the remainder
            // before Math.floor.
            time = Double.valueOf(Math.floor(timestamp / 1000)).intValue();
        } else {
            time = Long.valueOf(timestamp).intValue();
        }
        return time;
    }

    private static int getHourTime(int secondTime) {
        // Uses strict comparisons: exactly 3600 seconds gives 0 hours here, and getMinTime
        // likewise gives 0 for exactly 60.
        if (secondTime > 3600)
            return secondTime / 3600;
        else
            return 0;
    }

    private static int getMinTime(int secondTime) {
        if (secondTime > 60)
            return secondTime / 60;
        else
            return 0;
    }

    private static String getInHourTime(int secondTime) {
        String time = "";
        if (secondTime > 60) {
            time += getMinTime(secondTime) + ":";
            time += secondTime % 60;
        } else {
            time += "" + "0" + ":";
            time += secondTime % 60;
        }
        return time;
    }

    private static String getInDayTime(int secondTime) {
        String time = "";
        if (secondTime > 3600) {
            // Example: 3725 seconds gives hour 1, then getInHourTime(125) gives "2:5", so the
            // result is "1:2:5" with no zero padding.
            time += "" + getHourTime(secondTime);
            time += ":" + getInHourTime(secondTime % 3600);
        } else {
            time += getInHourTime(secondTime);
        }
        return time;
    }

    public int getTimeOffset() {
        Calendar tz = Calendar.getInstance(Locale.getDefault());

        // Sum of the standard and daylight offsets in milliseconds, returned in seconds; a zone at
        // +8 hours gives 28800.
        int offset = tz.get(Calendar.ZONE_OFFSET) + tz.get(Calendar.DST_OFFSET);
        return offset / 1000;
    }

    public int getCurrentHour() {
        try {
            Calendar mCalendar = Calendar.getInstance();
            // HOUR_OF_DAY runs from 0 to 23 in the default zone; 0 is also returned if the lookup
            // throws.
            return mCalendar.get(Calendar.HOUR_OF_DAY);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static long getTimeInMS(long timestamp) {
        long time = timestamp;
        // 判断是否小于1/1/2286说明是秒级
        if (time < 10000000000L) {
            time = time * 1000;
        }
        return time;
    }
}
