/*
 * Finds calendar dates and clock times in free text and turns them into epoch milliseconds or
 * calendar intents. getMatchDateAndTime scans text with MATCH_STRING and keeps each hit that
 * checkDateSuccess accepts. checkDateSuccess runs the format-specific patterns in a fixed order to
 * fill the static fields mYear, mMonth, mDay, mHour and mMinutes, then validates them. The
 * millisecond getters and the two intent senders call checkDateSuccess first and then read those
 * shared fields, so the parse and the read must happen in that order. Only the millisecond getters
 * reset the fields afterwards, and a year of 1970 stands for "no date found, use today".
 */
package cn.dradaria.notepad.utils;

import android.content.Context;
import android.content.Intent;
import android.text.format.Time;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TimeHyperLinkHelper {

    private static final String TAG = "TimeHyperLinkUtils";
    private static final boolean DEBUG = true;

    /**
     * Shared parse results written by the checkMatch* helpers and read by every public method; a
     * value left by one call stays visible to the next until restTimeAndDate runs.
     */
    private static int mYear = 1970;
    private static int mMonth = 1;
    private static int mDay = 1;
    private static int mHour = 0;
    private static int mMinutes = 0;

    /**
     * Extra keys for the CREATE_EVENT and VIEW_DATE intents; the two begin and end values are
     * epoch milliseconds from Calendar.getTimeInMillis.
     */
    private static final String KEY_BEGIN_TIME_IN_MILLIS = "begin_time_in_millis"; // milliseconds
    private static final String KEY_END_TIME_IN_MILLIS = "end_time_in_millis"; // milliseconds
    private static final String KEY_TIME_IN_MILLIS = "time_in_millis";
    private static final String KEY_DESCRIPTION = "description"; // String
    private static final String CREATE_EVENT = "cn.dradaria.calendar.otherApp.CREATE_EVENT";
    private static final String VIEW_DATE = "cn.dradaria.calendar.otherApp.VIEW_DATE";

    /**
     * Holds the whole text last passed to getMatchDateAndTime; sendCreateEventIntent sends this as
     * the event description rather than its own str argument.
     */
    private static String mDescription = "";

    /**
     * 支持"xxx年xxx月xxx日","xxx.xxx.xxx","xxx/xx/xx","xxx-xx-xxx"
     */
    public static final String MATCH_STRING = "(([1-9][0-9]{3}年(0[1-9]|[1-9]|10|11|12)月"
            + "(0[1-9]|[1-9]|[12][0-9]|30|31)日)|([1-9][0-9]{3}\\.(0[1-9]|[1-9]|10|11|12)\\."
            + "(0[1-9]|[12][0-9]|30|31|[1-9]))|([1-9][0-9]{3}\\/(0[1-9]|[1-9]|10|11|12)\\/"
            + "(0[1-9]|[12][0-9]|30|31|[1-9]))|([1-9][0-9]{3}-(0[1-9]|[1-9]|10|11|12)-"
            + "(0[1-9]|[12][0-9]|30|31|[1-9]))|((0[1-9]|[1-9]|10|11|12)\\.(0[1-9]|[1-9]"
            + "|[12][0-9]|30|31)\\.[1-9][0-9]{3})|((0[1-9]|[1-9]|10|11|12)\\/(0[1-9]|[1-9]"
            + "|[12][0-9]|30|31)\\/[1-9][0-9]{3})|((0[1-9]|[1-9]|10|11|12)-(0[1-9]|[1-9]|"
            + "[12][0-9]|30|31)-[1-9][0-9]{3}))";

    /**
     * Year-first forms read by checkMatchString: group 1 is the year, group 2 the month and group
     * 3 the day.
     */
    private static final String MATCH_STRING_2 = "([1-9][0-9]{3})年(0[1-9]|[1-9]|10|11|12)月"
            + "(0[1-9]|[1-9]|[12][0-9]|30|31)日";
    private static final String MATCH_STRING_3 = "([1-9][0-9]{3})\\.(0[1-9]|[1-9]|10|11|12)\\."
            + "(0[1-9]|[12][0-9]|30|31|[1-9])";
    private static final String MATCH_STRING_4 = "([1-9][0-9]{3})\\/(0[1-9]|[1-9]|10|11|12)\\/"
            + "(0[1-9]|[12][0-9]|30|31|[1-9])";
    private static final String MATCH_STRING_5 = "([1-9][0-9]{3})-(0[1-9]|[1-9]|10|11|12)-"
            + "(0[1-9]|[12][0-9]|30|31|[1-9])";
    /**
     * Month-first forms read by checkMatchStringExtras: group 1 is the month, group 2 the day and
     * group 3 the year.
     */
    private static final String MATCH_STRING_6 = "(0[1-9]|[1-9]|10|11|12)\\.(0[1-9]|[1-9]|[12][0-9]|"
            + "30|31)\\.([1-9][0-9]{3})";
    private static final String MATCH_STRING_7 = "(0[1-9]|[1-9]|10|11|12)\\/(0[1-9]|[1-9]|[12][0-9]"
            + "|30|31)\\/([1-9][0-9]{3})";
    private static final String MATCH_STRING_8 = "(0[1-9]|[1-9]|10|11|12)-(0[1-9]|[1-9]|[12][0-9]|"
            + "30|31)-([1-9][0-9]{3})";
    /**
     * Month and day only; checkMatchStringMonthAndDay takes the current year for it.
     */
    private static final String MATCH_STRING_9 = "(0[1-9]|[1-9]|10|11|12)月(0[1-9]|[1-9]|[12][0-9]|30|31)日";

    /**
     * 支持"xxx点xx分","xxx点","xxx时"
     */
    private static final String TIME_MATCH_STRING_1 = "([01][0-9]|2[0-3]|[0-9])[点|时]"
            + "([0-5][0-9]|[0-9])(分)?";
    /**
     * Group 1 is the hour and group 2 the minutes, as with TIME_MATCH_STRING_1; the 上午/下午 prefix
     * itself is read later by the 'p'/'下' check in the millisecond getters.
     */
    private static final String TIME_MATCH_STRING_2 = "[上下]午([01][0-9]|2[0-3]|[0-9])点"
            + "([0-5][0-9]|[0-9])(分)?";
    private static final String TIME_MATCH_STRING_3 = "([01][0-9]|2[0-3]|[0-9])[点|时]";
    private static final String TIME_MATCH_STRING_4 = "[上下]午([01][0-9]|2[0-3]|[0-9])点";
    /**
     * 支持"xxam","xxpm","xxa.m.","xxp.m." 支持"xx:xx","xx:xxam","xx:xxpm","xx:xxa.m.","xx:xxp.m."
     */
    private static final String TIME_MATCH_STRING_5 = "([01][0-9]|2[0-3]|[0-9])((\\s*[ap]m)|"
            + "(\\s*[ap]\\.m\\.))";

    /**
     * Colon form: group 1 is the hour and group 2 the minutes, with an optional am/pm suffix.
     */
    private static final String TIME_MATCH_STRING_6 = "([01][0-9]|2[0-3]|[0-9]):([0-5][0-9]|[0-9])"
            + "(((\\s*[ap]m)|(\\s*[ap]\\.m\\.))?)";

    // 匹配以上所有时间格式，不区分大小写
    public static final Pattern TIME = Pattern.compile("([01][0-9]|2[0-3]|[0-9])[点|时]([0-5][0-9]|"
            + "[0-9])(分)?|[上下]午([01][0-9]|2[0-3]|[0-9])点([0-5][0-9]|[0-9])(分)?|([01][0-9]|2[0-3]"
            + "|[0-9])[点|时]|[上下]午([01][0-9]|2[0-3]|[0-9])点|([01][0-9]|2[0-3]|[0-9])((\\s*[ap]m)|"
            + "(\\s*[ap]\\.m\\.))|([01][0-9]|2[0-3]|[0-9]):([0-5][0-9]|[0-9])(((\\s*[ap]m)|(\\s*[ap]\\."
            + "m\\.))?)", Pattern.CASE_INSENSITIVE);

    /**
     * Months 4, 6, 9 and 11, whose day 31 checkDateAndTime rejects.
     */
    private static final int[] DAYS_THIRTY = { 4, 6, 9, 11 };
    private static final int MAX_YEAR = 2037;
    private static final int MAX_MONTH = 12;
    private static final int MAX_DAY = 31;

    /**
     * Keys are start offsets in str and values the matched text, e.g. "会议2024年3月5日" gives
     * {2="2024年3月5日"}. Each checkDateSuccess call leaves its values in the static fields, and a
     * later hit parses on top of them.
     */
    public static HashMap<Integer, String> getMatchDateAndTime(String str) {
        mDescription = str;
        HashMap<Integer, String> matchTimeMap = new HashMap<Integer, String>();
        Pattern p = Pattern.compile(MATCH_STRING);
        Matcher m = p.matcher(str);
        while (m.find()) {
            int start = m.start();
            String url = m.group();
            if (DEBUG)
                Logs.d(TAG, "getMatchDateAndTime: start: " + start + "; url: "
                        + url);
            if (checkDateSuccess(url)) {
                matchTimeMap.put(start, url);
            }
        }
        return matchTimeMap;
    }

    /**
     * Year-first patterns are tried first; the month-and-day-only form is tried only when none of
     * them matched. The month-first patterns run afterwards and overwrite the date if they match.
     */
    public static boolean checkDateSuccess(String matchDate) {
        if (matchDate == null) {
            return false;
        }

        if (!checkMatchString(matchDate, MATCH_STRING_2)) {
            if (!checkMatchString(matchDate, MATCH_STRING_3)) {
                if (!checkMatchString(matchDate, MATCH_STRING_4)) {
                    if (!checkMatchString(matchDate, MATCH_STRING_5)) {
                        checkMatchStringMonthAndDay(matchDate, MATCH_STRING_9);
                    }
                }
            }
        }
        if (!checkMatchStringExtras(matchDate, MATCH_STRING_6)) {
            if (!checkMatchStringExtras(matchDate, MATCH_STRING_7)) {
                checkMatchStringExtras(matchDate, MATCH_STRING_8);
            }
        }

        // The first group sets hour and minutes; the second group's hour-only patterns may then
        // overwrite the hour. TIME_MATCH_STRING_6 is tried before 5 so "9:30pm" gives hour 9 and
        // minute 30; pattern 5 alone would find "0pm" and set hour 0.
        if (!checkMatchTimeExtras(matchDate, TIME_MATCH_STRING_1, true)) {
            checkMatchTimeExtras(matchDate, TIME_MATCH_STRING_2, true);
        }

        if (!checkMatchTimeExtras(matchDate, TIME_MATCH_STRING_3, false)) {
            if (!checkMatchTimeExtras(matchDate, TIME_MATCH_STRING_4, false)) {
                if (!checkMatchTimeExtras(matchDate, TIME_MATCH_STRING_6, true)) {
                    checkMatchTimeExtras(matchDate, TIME_MATCH_STRING_5, false);
                }
            }
        }

        // The date check always runs, even for time-only text, where it sees whatever date fields
        // are already set (1970-01-01 after a reset).
        return (checkDateAndTime(mYear, mMonth, mDay) && checkTime());
    }

    /**
     * When checkMinutes is false only the hour changes, and mMinutes keeps its earlier value.
     */
    private static boolean checkMatchTimeExtras(String matchDate, String matchString, boolean checkMinutes) {
        Pattern p = Pattern.compile(matchString);
        Matcher matcher = p.matcher(matchDate);
        if (DEBUG) {
            Logs.d(TAG, "checkMatchTimeExtras: matcher = " + matcher.toString());
        }
        if (matcher.find()) {
            String hour = matcher.group(1);
            mHour = Integer.valueOf(hour).intValue();
            if (checkMinutes) {
                String minutes = matcher.group(2);
                mMinutes = Integer.valueOf(minutes).intValue();
            }
            return true;
        }
        return false;
    }

    private static boolean checkTime() {
        // Accepts hours 0 through 24 inclusive and minutes 0 through 59.
        if (mHour >= 0 && mHour <= 24 && mMinutes >= 0 && mMinutes < 60) {
            return true;
        } else {
            return false;
        }
    }

    private static boolean checkMatchStringExtras(String dateStr, String matchString) {
        Pattern p = Pattern.compile(matchString);
        Matcher matcher = p.matcher(dateStr);
        if (DEBUG) {
            Logs.d(TAG, "checkMatchStringExtras: matcher = " + matcher.toString());
        }
        if (matcher.find()) {
            String month = matcher.group(1);
            mMonth = Integer.valueOf(month).intValue();
            String day = matcher.group(2);
            mDay = Integer.valueOf(day).intValue();
            String year = matcher.group(3);
            mYear = Integer.valueOf(year).intValue();
            return true;
        }
        return false;
    }

    public static long getBeginMillisByTime(String timeStr) {
        if (DEBUG)
            Logs.d(TAG, "getBeginMillisByTime timeStr=" + timeStr);
        checkDateSuccess(timeStr);
        Calendar beginTime = Calendar.getInstance();
        Time time = new Time();
        boolean timeAmOrPm = false;
        // Text that begins with an explicit 1970 still takes the date branch, because 1970 in
        // mYear otherwise means no date was parsed.
        if (timeStr != null && timeStr.startsWith("1970")) {
            timeAmOrPm = true;
        }

        if (mYear != 1970 || timeAmOrPm) {
            time.year = mYear;
            time.month = mMonth - 1;
            time.monthDay = mDay;
            // Any 'p' or '下' in the text adds 12 hours to an hour below 12: "下午3点" gives hour 15,
            // "12pm" stays 12.
            if (timeStr != null && (timeStr.indexOf("p") != -1 || timeStr.indexOf("下") != -1)) {
                time.hour = mHour < 12 ? mHour + 12 : mHour;
            } else {
                time.hour = mHour;
            }
            time.minute = mMinutes;
            if (DEBUG)
                Logs.d(TAG, "getBeginMillisByTime mYear=" + time.year + ", mMonth=" + time.month
                        + ", mDay=" + time.monthDay + ", mHour=" + time.hour + ", mMinutes="
                        + time.minute);
        } else {
            // No date in the text: today's date is used with the parsed hour and minute, e.g.
            // "下午3点" gives today at 15:00. Seconds stay at their current value from setToNow.
            time.setToNow();
            if (timeStr != null && (timeStr.indexOf("p") != -1 || timeStr.indexOf("下") != -1)) {
                time.hour = mHour < 12 ? mHour + 12 : mHour;
                if (DEBUG)
                    Logs.d(TAG, "time.hour=" + time.hour + ", mHour=" + mHour);
            } else {
                time.hour = mHour;
            }
            time.minute = mMinutes;
            if (DEBUG)
                Logs.d(TAG, "getBeginMillisByTime 1970 mYear=" + mYear + ", mMonth=" + mMonth
                        + ", mDay=" + mDay + ", mHour=" + mHour + ", mMinutes=" + mMinutes);
            if (DEBUG)
                Logs.d(TAG, "getBeginMillisByTime 1970 mYear=" + time.year + ", mMonth="
                        + time.month + ", mDay=" + time.monthDay + ", mHour=" + time.hour
                        + ", mMinutes=" + time.minute + ", time=" + time.toString());
        }
        // Passing true makes Time ignore its isDst field when it computes the milliseconds.
        long beginTimeInMillis = time.toMillis(true);
        // Clears the shared fields so the next parse starts from 1970-01-01 00:00.
        restTimeAndDate();
        if (DEBUG)
            Logs.d(TAG, "getBeginMillisByTime beginTimeInMillis=" + beginTimeInMillis);
        return beginTimeInMillis;
    }

    /**
     * End-time counterpart of getBeginMillisByTime, with the same 12-hour shift.
     */
    public static long getEndMillisByTime(String timeStr) {
        if (DEBUG)
            Logs.d(TAG, "getEndMillisByTime timeStr=" + timeStr);
        checkDateSuccess(timeStr);
        // Unlike getBeginMillisByTime, this shifts mHour itself, so the debug line below logs the
        // adjusted hour.
        if (timeStr != null && (timeStr.indexOf("p") != -1 || timeStr.indexOf("下") != -1) && mHour < 12) {
            mHour += 12;
        }
        // Calendar.getInstance starts at the current moment, and the five-argument set leaves
        // seconds and milliseconds unchanged, so both branches keep the current seconds.
        Calendar endTime = Calendar.getInstance();
        if (mYear != 1970) {
            endTime.set(mYear, mMonth - 1, mDay, mHour, mMinutes);
        } else {
            long systemMills = System.currentTimeMillis();
            Date now = new Date(systemMills);
            endTime.setTimeInMillis(systemMills);
            // Date.getYear counts from 1900, hence the +1900; getMonth is already zero-based like
            // Calendar.
            endTime.set(now.getYear() + 1900, now.getMonth(), now.getDate(), mHour, mMinutes);
        }
        if (DEBUG)
            Logs.d(TAG, "getEndMillisByTime mYear=" + mYear + ", mMonth=" + ((mMonth - 1))
                    + ", mDay=" + mDay + ", mHour=" + mHour + ", mMinutes=" + mMinutes);
        long endTimeInMillis = endTime.getTimeInMillis();
        restTimeAndDate();
        return endTimeInMillis;
    }

    /**
     * to check the str match the matchString
     */
    private static boolean checkMatchString(String str, String matchString) {
        Pattern p = Pattern.compile(matchString);
        Matcher matcher = p.matcher(str);
        if (matcher.find()) {
            String year = matcher.group(1);
            mYear = Integer.valueOf(year).intValue();
            String month = matcher.group(2);
            mMonth = Integer.valueOf(month).intValue();
            String day = matcher.group(3);
            mDay = Integer.valueOf(day).intValue();
            return true;
        }
        return false;
    }

    private static boolean checkMatchStringMonthAndDay(String str, String matchString) {
        Pattern p = Pattern.compile(matchString);
        Matcher matcher = p.matcher(str);
        if (matcher.find()) {
            // The year comes from the device clock, so "3月5日" always means March 5 of the current
            // year.
            Time time = new Time();
            time.setToNow();
            mYear = time.year;
            String month = matcher.group(1);
            mMonth = Integer.valueOf(month).intValue();
            String day = matcher.group(2);
            mDay = Integer.valueOf(day).intValue();
            if (DEBUG)
                Logs.d(TAG, "checkMatchString: mDay = " + mDay);
            return true;
        }
        return false;
    }

    /**
     * to check the date is legal or not. ruler 1: year > 2037 --> illegal
     * ruler 2: month > 12 --> illegal 
     * ruler 3: day > 31 --> illegal
     * ruler 4: if month == DAYS_THIRTY --> day > 30 --> illegal
     * ruler 5: if month == 2 if day > 29 --> illegal if day > 28 --> is leap or not ? legal : day=28
     */
    private static boolean checkDateAndTime(int year, int month, int day) {
        if (year > MAX_YEAR) {
            return false;
        }
        if (month > MAX_MONTH) {
            return false;
        }
        if (day > MAX_DAY) {
            return false;
        }
        if (month == 2) {
            if (day > 29) {
                return false;
            } else {
                if (!isLeapYear(year)) {
                    if (day > 28) {
                        mDay = 28;
                    }
                }
            }
        }
        // For April, June, September and November a day above 30 is rejected, e.g. 2024-4-31
        // fails.
        for (int i = 0; i < DAYS_THIRTY.length; i++) {
            if (month == DAYS_THIRTY[i]) {
                if (day > MAX_DAY - 1) {
                    return false;
                }
            }
        }
        if (DEBUG)
            Logs.d(TAG, "checkDateAndTime: check pass.");
        return true;
    }

    /**
     * Gregorian rule: century years are leap only when divisible by 400, e.g. 2000 is leap, 1900
     * is not, and 2024 is leap.
     */
    private static boolean isLeapYear(int year) {
        if (year % 100 == 0) {
            if (year % 400 == 0) {
                if (DEBUG)
                    Logs.d(TAG, "isLeapYear: true.");
                return true;
            } else {
                if (DEBUG)
                    Logs.d(TAG, "isLeapYear: false.");
                return false;
            }
        } else if (year % 4 == 0) {
            if (DEBUG)
                Logs.d(TAG, "isLeapYear: true.");
            return true;
        } else {
            if (DEBUG)
                Logs.d(TAG, "isLeapYear: false.");
            return false;
        }
    }

    public static void sendCreateEventIntent(Context context, String str) {
        if (DEBUG)
            Logs.d(TAG, "sendCreateEventIntent: str = " + str);
        // checkDateSuccess must run first because the event times below are built from the static
        // fields it fills; the fields are not reset after this method.
        if (context != null && str != null) {
            if (!TimeHyperLinkHelper.checkDateSuccess(str)) {
                if (DEBUG)
                    Logs.d(TAG, "sendCreateEventIntent: match date failed.");
                return;
            }
            Calendar calendar = Calendar.getInstance();
            // Builds a one-hour event from 00:00 to 01:00 on the parsed date; any parsed hour and
            // minute are not used, and seconds keep the current value.
            calendar.set(mYear, mMonth - 1, mDay, 0, 0);
            long beginTimeInMillis = calendar.getTimeInMillis();
            calendar.set(mYear, mMonth - 1, mDay, 1, 0);
            long endTimeInMillis = calendar.getTimeInMillis();
            Intent intent = new Intent(CREATE_EVENT);
            intent.putExtra(KEY_BEGIN_TIME_IN_MILLIS, beginTimeInMillis);
            intent.putExtra(KEY_END_TIME_IN_MILLIS, endTimeInMillis);
            intent.putExtra(KEY_DESCRIPTION, mDescription);
            if (DEBUG)
                Logs.d(TAG, "sendCreateEventIntent: intent = " + intent);
            context.startActivity(intent);
        } else {
            if (DEBUG)
                Logs.d(TAG, "sendCreateEventIntent: context or str is NULL.");
        }
    }

    public static void sendViewDateIntent(Context context, String str) {
        if (DEBUG)
            Logs.d(TAG, "sendViewDateIntent: str = " + str);
        if (context != null && str != null) {
            if (!TimeHyperLinkHelper.checkDateSuccess(str)) {
                if (DEBUG)
                    Logs.d(TAG, "sendViewDateIntent: match date failed.");
                return;
            }
            Calendar calendar = Calendar.getInstance();
            // The three-argument set changes only the date, so the sent time keeps the current
            // time of day.
            calendar.set(mYear, mMonth - 1, mDay);
            long timeInMillis = calendar.getTimeInMillis();
            Intent intent = new Intent(VIEW_DATE);
            intent.putExtra(KEY_TIME_IN_MILLIS, timeInMillis);
            if (DEBUG)
                Logs.d(TAG, "sendViewDateIntent: intent = " + intent);
            context.startActivity(intent);
        } else {
            if (DEBUG)
                Logs.d(TAG, "sendViewDateIntent: context or str is NULL.");
        }
    }

    /**
     * Restores the defaults that mark "no date parsed"; the millisecond getters call it after
     * reading the fields.
     */
    private static void restTimeAndDate() {
        mYear = 1970;
        mMonth = 1;
        mDay = 1;
        mHour = 0;
        mMinutes = 0;
    }
}
