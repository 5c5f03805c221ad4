/*
 * Formats and computes times for display and scheduling. Static methods turn epoch milliseconds
 * into labels such as a bare time, "Yesterday", or a day-month-year date, measured against the
 * local midnight from startOfToday. Instance methods read the app's private preferences for a
 * server clock offset ("time_diff") and a JSON list of working hours ("working_hours").
 * getScheduledTime moves a 9 AM base to tomorrow or next week, then through applyWorkingHours and
 * findWorkingStartTime to that weekday's working start. Boundary methods return the start or end
 * of last month, the last quarter, or last week as millisecond strings.
 */
package app.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateUtils;
import android.util.Log;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public final class TimeHelper {
    /**
     * App-private preferences. They stay null when the no-argument constructor is used.
     */
    SharedPreferences prefs;

    public TimeHelper(final Context pContext) {
        prefs = pContext.getSharedPreferences(pContext.getPackageName(),
                Context.MODE_PRIVATE);
    }

    /**
     * Returns whether ptime is no later than now plus the named period. An unrecognised period
     * adds nothing, so the limit is simply now. Example: "3 hours" at 10:00 accepts anything up to
     * 13:00, past times included.
     */
    public static boolean isWithinPeriod(final String pPeriod,
            final Long ptime)
            throws RuntimeException {
        // Rejects zero and negative times; a null Long throws on unboxing here.
        if (ptime <= 0)
            throw new RuntimeException(
                    "Time should not be less than or equal to zero");
        final Calendar lCalendar = Calendar.getInstance();
        switch (pPeriod) {
            case "30 minutes":
                lCalendar.add(Calendar.MINUTE, 30);
                break;
            case "3 hours":
                lCalendar.add(Calendar.HOUR, 3);
                break;
            case "1 hour":
                lCalendar.add(Calendar.HOUR, 1);
                break;
            default:
                break;
        }
        return ptime <= lCalendar.getTimeInMillis() ? true : false;
    }

    /**
     * Turns minutes since midnight into a 12-hour clock string. Example: 690 gives hour 11, AM, so
     * "11:30 AM"; 750 gives hour 12, PM, so "12:30 PM".
     */
    public static String formatMinutes(final int pminutes) {
        // e.g. "11:30 PM", "12:00 PM"
        if(pminutes <= 0)
            return "12" + ":" + "00" + " " + "AM";
        // Whole hours are not wrapped at 24. For example, 1500 minutes gives 25, then PM and 25 %
        // 12 = 1, so "1:00 PM".
        int lhour = pminutes / 60;
        final String lampm;
        if (lhour < 12) {
            lampm = " AM";
        } else {
            lampm = " PM";
            // Hour 12 stays as noon; hours 13 to 23 become 1 to 11.
            if (lhour > 12)
                lhour %= 12;
        }
        // Hour 0 is shown as 12, for example 45 minutes gives "12:45 AM".
        if (lhour == 0)
            lhour = 12;
        return String.format("%d", lhour)
                + ":"
                + String.format("%02d", pminutes % 60)
                + lampm;
    }

    /**
     * Under 60 seconds only the seconds are shown. Otherwise it shows minutes within the hour plus
     * seconds, so whole hours are dropped. Example: 125 gives "2 min 5 sec", and 3725 gives the
     * same because 62 % 60 = 2.
     */
    public static String formatDuration(final int pseconds) {
        final String despSeconds = (pseconds % 60) + " sec";
        final String descMinutes = ((pseconds / 60) % 60) + " min "
                + despSeconds;
        return pseconds < 60 ? pseconds + " sec" : descMinutes;
    }

    /**
     * Joins "d MMM yyyy - " and "h:mm a" with an extra space, so two spaces follow the dash. It
     * uses the default locale and time zone.
     */
    public static String formatDateTime(final Long pTime)
            throws RuntimeException {
        if (pTime <= 0)
            throw new RuntimeException(
                    "Time should not be less than or equal to zero");
        final Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(pTime);
        // The replace calls upper-case the marker if the default locale gives it in lower case.
        String lTimeStr = new SimpleDateFormat("h:mm a").format(cal.getTime())
                .replace("am", "AM").replace("pm", "PM");
        String lDateStr = new SimpleDateFormat("d MMM yyyy - ").format(cal
                .getTime());
        return lDateStr + " " + lTimeStr;
    }

    /**
     * Unlike the sibling formatters, it checks for null first and throws with a message instead of
     * failing on unboxing.
     */
    public static String formatDate(final Long ptime)
            throws NullPointerException, RuntimeException {
        if (ptime == null)
            throw new NullPointerException("Long value should not null");
        if (ptime <= 0)
            throw new RuntimeException("Long value should be greater than 0");
        final Calendar lCal = Calendar.getInstance();
        lCal.setTimeInMillis(ptime);
        return new SimpleDateFormat("d MMM yyyy").format(lCal.getTime());
    }

    /**
     * Gives a time for anything from local midnight today onward, future instants included. The 24
     * hours before that give "Yesterday", earlier dates in the current year give "d MMM", and
     * older ones "d MMM yyyy".
     */
    public static String formatRelativeDay(final Long ptime) {
        String pDateStr = null;
        final Calendar lCal = Calendar.getInstance();
        lCal.setTimeInMillis(ptime);
        final Calendar lNowCal = startOfToday();
        final long lStartOfYesterday = lNowCal.getTimeInMillis() - DateUtils.DAY_IN_MILLIS;

        if (lCal.getTimeInMillis() >= lNowCal.getTimeInMillis()) {
            pDateStr = new SimpleDateFormat("h:mm a").format(lCal.getTime())
                    .replace("am", "AM").replace("pm", "PM");
        } else if (lCal.getTimeInMillis() >= lStartOfYesterday) {
            pDateStr = "Yesterday";
        } else {
            if (lNowCal.get(Calendar.YEAR) == lCal.get(Calendar.YEAR)) {
                pDateStr = new SimpleDateFormat("d MMM").format(lCal.getTime());
            } else {
                pDateStr = new SimpleDateFormat("d MMM yyyy").format(lCal
                        .getTime());
            }
        }
        return pDateStr;
    }

    /**
     * Same day buckets as formatRelativeDay, but the time is always appended: "Today, h:mm a",
     * "Yesterday, h:mm a", or "d MMM yyyy h:mm a", where the year is shown even for the current
     * year.
     */
    public static String formatDayAndTime(final Long ptime) {
        String pDateStr = null;
        final Calendar lCal = Calendar.getInstance();
        lCal.setTimeInMillis(ptime);
        final Calendar lNowCal = startOfToday();
        final long lStartOfYesterday = lNowCal.getTimeInMillis() - DateUtils.DAY_IN_MILLIS;
        final String lTimeStr = new SimpleDateFormat("h:mm a")
                .format(lCal.getTime()).replace("am", "AM")
                .replace("pm", "PM");
        if (lCal.getTimeInMillis() >= lNowCal.getTimeInMillis()) {
            pDateStr = "Today, " + lTimeStr;
        } else if (lCal.getTimeInMillis() >= lStartOfYesterday) {
            pDateStr = "Yesterday, " + lTimeStr;
        } else {
            pDateStr = new SimpleDateFormat("d MMM yyyy").format(lCal.getTime())
                    + " " + lTimeStr;
        }
        return pDateStr;
    }

    /**
     * Formats date and time, then appends an abbreviation of the default zone's long display name.
     * For example, "Central European Standard Time" yields "CEST".
     */
    public static String formatFullDateTimeWithZone(final long ptimestamp) {
        final String lConversionDateStr = new SimpleDateFormat("d MMM yyyy h:mm a")
                .format(new Date(ptimestamp)).replace("am", "AM")
                .replace("pm", "PM");
        // abbreviation from the first letter of each word of the zone name
        final String[] lTimeZoneWords = TimeZone.getDefault().getDisplayName()
                .split(" ");
        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i < lTimeZoneWords.length; i++) {
            sb.append(lTimeZoneWords[i].charAt(0));
        }
        return lConversionDateStr + " " + sb.toString();
    }

    /**
     * Today gives only the time. Yesterday gives "Yesterday at h:mm a", and anything earlier gives
     * "d MMM yyyy at h:mm a", with the year shown even within the current year.
     */
    public static String formatRelativeDateTime(final Long pTime)
            throws RuntimeException {
        if (pTime <= 0)
            throw new RuntimeException(
                    "pTime should not be less than or equal to zero");
        String pDateStr = null;
        final Calendar lCal = Calendar.getInstance();
        lCal.setTimeInMillis(pTime);
        final Calendar lNowCal = startOfToday();
        final long lStartOfYesterday = lNowCal.getTimeInMillis() - DateUtils.DAY_IN_MILLIS;

        if (lCal.getTimeInMillis() >= lNowCal.getTimeInMillis()) {
            pDateStr = formatTimeFromMillis(pTime);
        }
        else if (lCal.getTimeInMillis() >= lStartOfYesterday) {
            pDateStr = "Yesterday" + " at " + formatTime(pTime);
        }
        else {
            pDateStr = new SimpleDateFormat("d MMM yyyy").format(lCal.getTime()) + " at " + formatTime(pTime);
        }
        return pDateStr;
    }

    /**
     * Same buckets as formatRelativeDay, but today yields the word "Today" instead of a time.
     */
    public static String formatDayLabel(final Long ptime) {
        String lDayLabel = null;
        final Calendar lCal = Calendar.getInstance();
        lCal.setTimeInMillis(ptime);
        final Calendar lNowCal = startOfToday();
        final long lStartOfYesterday = lNowCal.getTimeInMillis() - DateUtils.DAY_IN_MILLIS;

        if (lCal.getTimeInMillis() >= lNowCal.getTimeInMillis()) {
            lDayLabel = "Today";
        } else if (lCal.getTimeInMillis() >= lStartOfYesterday) {
            lDayLabel = "Yesterday";
        } else {
            if (lNowCal.get(Calendar.YEAR) == lCal.get(Calendar.YEAR)) {
                lDayLabel = new SimpleDateFormat("d MMM").format(lCal.getTime());
            }
            else {
                lDayLabel =  new SimpleDateFormat("d MMM yyyy").format(lCal.getTime());
            }
        }
        return lDayLabel;
    }

    public static String formatTime(final Long ptime)
            throws RuntimeException {
        if (ptime <= 0)
            throw new RuntimeException(
                    "Time value should not be less than or equal to zero");
        final Calendar lCalendar = Calendar.getInstance();
        lCalendar.setTimeInMillis(ptime);
        return new SimpleDateFormat("h:mm a")
                .format(lCalendar.getTime())
                .replace("am", "AM")
                .replace("pm", "PM");
    }

    /**
     * Produces the same text as formatTime by formatting a Date directly instead of going through
     * a Calendar.
     */
    public static String formatTimeFromMillis(final Long ptime)
            throws RuntimeException {
        if (ptime <= 0)
            throw new RuntimeException(
                    "Time value should not be less than or equal to zero");
        return new SimpleDateFormat("h:mm a")
                .format(new Date(ptime))
                .replace("am", "AM")
                .replace("pm", "PM");
    }

    /**
     * Gives the time alone for today, "Yesterday at" plus the time for yesterday, and "d MMM yyyy
     * at" plus the time otherwise. Today is capped at 23:59:59, so a future day falls through to
     * the dated form.
     */
    public static String formatDateAtTime(final Long ptime) {
        final Calendar pCal = Calendar.getInstance();
        pCal.setTimeInMillis(ptime);
        final Calendar lEnd = startOfToday();
        lEnd.set(Calendar.HOUR_OF_DAY, 23);
        lEnd.set(Calendar.MINUTE, 59);
        lEnd.set(Calendar.MILLISECOND, 0);
        lEnd.set(Calendar.SECOND, 59);
        final Calendar lStart = startOfDay();
        // Both bounds are inclusive.
        if (ptime >= lStart.getTimeInMillis() && ptime <= lEnd.getTimeInMillis())
            return formatTime(ptime);
        // from the start of yesterday up to the end of today
        lStart.add(Calendar.DAY_OF_WEEK, -1);
        // This range also covers today, but today has already returned above, so only yesterday
        // reaches here.
        if (ptime >= lStart.getTimeInMillis() && ptime <= lEnd.getTimeInMillis())
            return "Yesterday" +
                    " at " +
                    formatTime(ptime);
        // Zero or negative ptime is below both ranges, so it reaches this line and formatDate
        // throws.
        return formatDate(ptime) +
                " at " + formatTime(ptime);
    }


    /**
     * Finds the working start time for a weekday in the "working_hours" JSON array. Each element
     * names one "day" or carries a "days" array, and the matched element's "startTime" is
     * returned. A "days" match does not stop the outer loop, so a later element with a matching
     * "day" overrides it. The startTime == 0 check keeps later "days" arrays from doing so.
     */
    private Long findWorkingStartTime(final String currentDay) {
        boolean flag = false;
        long startTime = 0;
        try {
            final JSONArray lJSonArr = new JSONArray(
                    prefs.getString("working_hours", ""));
            for (int i = 0; i < lJSonArr.length(); i++) {
                final JSONObject lObj = new JSONObject(lJSonArr.get(i)
                        .toString());
                // The lower-cased stored day must appear inside currentDay, so "mon" matches the
                // "mon" that applyWorkingHours passes.
                if (lObj.has("day") && !lObj.getString("day").trim().isEmpty()
                        && currentDay.contains(lObj.getString("day").toLowerCase())){
                    startTime = lObj.getLong("startTime");
                    flag = true;
                    break;
                }
                else if (startTime == 0 && lObj.has("days")){
                    final JSONArray lSubArr = new JSONArray(
                            lObj.getString("days"));
                    for (int j = 0; j < lSubArr.length(); j++) {
                        if (!lSubArr.getString(j).isEmpty()
                                && currentDay.contains(lSubArr.getString(j).toLowerCase())) {
                            startTime = lObj.getLong("startTime");
                            flag = true;
                            break;
                        }
                    }
                }
            }
            // 1 marks a day without working hours
            if (!flag)
                startTime = 1;
        }
        catch (Exception pExp){
            // After a JSON error, such as an empty or missing preference, startTime is still 0, so
            // callers get 0 rather than the marker 1.
            pExp.printStackTrace();
        }
        return startTime;
    }

    /**
     * Returns today at 00:00:00 local time. Milliseconds are not cleared, so the instant can be up
     * to 999 ms past midnight; startOfToday gives the same value.
     */
    public static Calendar startOfDay() {
        final Calendar lCal = Calendar.getInstance();
        lCal.set(Calendar.HOUR_OF_DAY, 0);
        lCal.set(Calendar.MINUTE, 0);
        lCal.set(Calendar.SECOND, 0);
        return lCal;
    }

    public static Calendar startOfToday() {
        final Calendar lCal = Calendar.getInstance();
        lCal.setTime(new Date());
        lCal.set(Calendar.HOUR_OF_DAY, 0);
        lCal.set(Calendar.MINUTE, 0);
        lCal.set(Calendar.SECOND, 0);
        return lCal;
    }

    /**
     * Moves pCal to the configured start time for its weekday, reading startTime as minutes since
     * midnight. Example: 570 gives 9 hours 30 minutes, so 9:30 on the same date. The marker 1
     * returns pCal unchanged, and a 0 from a parse failure sets midnight.
     */
    private Long applyWorkingHours(final Calendar pCal){
        // English three-letter day name, lower-cased (for example "tue"), whatever the device
        // locale.
        final String lDay = new SimpleDateFormat("EE", Locale.ENGLISH).
                format(pCal.getTimeInMillis()).toLowerCase(Locale.ROOT);
        try{
            long lStartTime = findWorkingStartTime(lDay);
            if (lStartTime == 1)
                return pCal.getTimeInMillis();
            final int lNewhours = (int) (lStartTime / 60);
            final int lNewMin = (int) (lStartTime % 60);
            if(lNewhours < 12) {
                pCal.set(Calendar.AM_PM, Calendar.AM);
            }
            else{
                pCal.set(Calendar.AM_PM, Calendar.PM);
           }
            // HOUR_OF_DAY is set after AM_PM, so Calendar resolves the hour from it and the AM_PM
            // choice above does not change the result.
            pCal.set(Calendar.HOUR_OF_DAY, lNewhours);
            pCal.set(Calendar.MINUTE, lNewMin);
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return pCal.getTimeInMillis();
    }

    /**
     * Exactly one flag must be true; both or neither throws. The result is 9 AM one or seven days
     * ahead, moved to that day's working start if one is configured.
     */
    public final Long getScheduledTime(final boolean isTommorow, final boolean isNextWeek) {
        if (isTommorow && isNextWeek)
            throw new RuntimeException(
                    "Both param should not be true");
        if (!isTommorow && !isNextWeek)
            throw new RuntimeException(
                    "Both param should not be false");
        final Calendar lCal = startOfDay();
        lCal.add(Calendar.HOUR_OF_DAY, 9);
        // Calendar.AM is 0, so this add leaves the time at 9:00.
        lCal.add(Calendar.AM_PM, Calendar.AM);
        if (isTommorow) {
            lCal.add(Calendar.DAY_OF_MONTH, 1);
            return applyWorkingHours(lCal);
        }
        else if (isNextWeek) {
            lCal.add(Calendar.DAY_OF_MONTH, 7);
            return applyWorkingHours(lCal);
        }
        return 0L;
    }

    /**
     * Estimates server time by subtracting the stored "time_diff" offset from the device clock.
     * Example: device 1,000,000 and offset 5,000 give 995,000. With no offset stored, it returns
     * device time.
     */
    public final Long getServerTime(){
         return System.currentTimeMillis() -
                 prefs.getLong("time_diff", 0);
    }

    /**
     * Returns "" for instants before server now. On the same calendar day as server now it returns
     * "h:mm a", and on later days "MMM d, yyyy". The day is compared by formatting both instants
     * the same way.
     */
    public final String formatTimeOrDate(long longValue) {
        final Calendar lCal = Calendar.getInstance();
        lCal.setTimeInMillis(getServerTime());
        if (longValue < lCal.getTimeInMillis())
            return "";
        final Calendar lUserCal = Calendar.getInstance();
        lUserCal.setTimeInMillis(longValue);
        final DateFormat lDate = new SimpleDateFormat("MMM d, yyyy");
        final String lFormattedDate = lDate
                .format(new Date(lCal.getTimeInMillis()));
        final String lForUserDate = lDate
                .format(new Date(lUserCal.getTimeInMillis()));
        if (lFormattedDate.equals(lForUserDate)){
            final SimpleDateFormat sdf = new SimpleDateFormat("h:mm a");
            return sdf
                    .format(new Date(longValue))
                    .replace("am", "AM").replace("pm", "PM");
        }
        return lDate.format(new Date(longValue));
    }

    /**
     * Returns, as a millisecond string, 00:00:00.000 on the first day or 23:59:59.000 on the last
     * day of the previous calendar month.
     */
    public final String getLastMonthBoundary(boolean isStartTime){
        final Calendar lCal = TimeHelper.startOfToday();
        lCal.set(Calendar.HOUR_OF_DAY, isStartTime ? 0 : 23);
        lCal.set(Calendar.MINUTE, isStartTime ? 0 : 59);
        lCal.set(Calendar.SECOND, isStartTime ? 0 : 59);
        lCal.set(Calendar.MILLISECOND, 0);
        // The month is moved before the day is set. A 31st is clamped to the shorter month's last
        // day first, and getActualMaximum then reads that month's length.
        lCal.add(Calendar.MONTH, -1);
        if (isStartTime)
            lCal.set(Calendar.DATE, lCal.getActualMinimum(Calendar.DATE));
        else
            lCal.set(Calendar.DATE, lCal.getActualMaximum(Calendar.DATE));
        Log.d("TimeHelper", "the milliseconds is " + lCal.getTimeInMillis());
        return String.valueOf(lCal.getTimeInMillis());
    }

    /**
     * The start is the first day three months back, and the end is the last day of the previous
     * month. Together they span the three full months before the current one; for example, in
     * April that is January 1 to March 31 at 23:59:59.
     */
    public final String getQuarterBoundary(boolean isStartTime){
        final Calendar lCal = TimeHelper.startOfToday();
        lCal.set(Calendar.HOUR_OF_DAY, isStartTime ? 0 : 23);
        lCal.set(Calendar.MINUTE, isStartTime ? 0 : 59);
        lCal.set(Calendar.SECOND, isStartTime ? 0 : 59);
        lCal.set(Calendar.MILLISECOND, 0);
        if (isStartTime) {
            lCal.add(Calendar.MONTH, -3);
            lCal.set(Calendar.DATE, lCal.getActualMinimum(Calendar.DATE));
        }
        else {
            lCal.add(Calendar.MONTH, -1);
            lCal.set(Calendar.DATE, lCal.getActualMaximum(Calendar.DATE));
        }
        Log.d("TimeHelper", "the milliseconds is " + lCal.getTimeInMillis());
        return String.valueOf(lCal.getTimeInMillis());
    }

    /**
     * Computes the same offsets as getLastWeekBoundaryAlt, but first sets WEEK_OF_MONTH to the
     * current week, or one lower for the start boundary.
     */
    public final String getLastWeekBoundary(boolean isStartTime){
        final Calendar lCal = TimeHelper.startOfToday();
        lCal.set(Calendar.HOUR_OF_DAY, isStartTime ? 0 : 23);
        lCal.set(Calendar.MINUTE, isStartTime ? 0 : 59);
        lCal.set(Calendar.SECOND, isStartTime ? 0 : 59);
        lCal.set(Calendar.MILLISECOND, 0);
        lCal.setFirstDayOfWeek(Calendar.SUNDAY);
        int lStartDay =lCal.get(Calendar.DAY_OF_WEEK);
        Log.d("TimeHelper", "the week of the month is " + lCal.get(Calendar.WEEK_OF_MONTH));
        int lWeekDay = lCal.get(Calendar.WEEK_OF_MONTH);
        if (isStartTime)
            lWeekDay -= 1;
        lCal.set(Calendar.WEEK_OF_MONTH, lWeekDay);
        Log.d("TimeHelper", "the getStartTime day of week is " + lStartDay);
        if (lStartDay == Calendar.SATURDAY) {
            lCal.add(Calendar.DAY_OF_WEEK, isStartTime ? -13 : -7);
        }
        else {
            lCal.add(Calendar.DAY_OF_WEEK, isStartTime ? (-lStartDay + 1)-7 : -lStartDay);
        }
        Log.d("TimeHelper", "the getStartTime after day of week is " + lCal.get(Calendar.DAY_OF_WEEK));
        Log.d("TimeHelper", "LAST WEEK Time Check End Time :" + lCal.getTimeInMillis());
        return String.valueOf(lCal.getTimeInMillis());
    }

    /**
     * Returns the previous Sunday-to-Saturday week as millisecond strings: the Sunday at
     * 00:00:00.000 or the Saturday at 23:59:59.000. Example: on a Wednesday (4) the end moves back
     * 4 days to last Saturday, and the start moves back (-4 + 1) - 7 = -10 days to the Sunday
     * before it.
     */
    public final String getLastWeekBoundaryAlt(boolean isStartTime){
        final Calendar lCal = TimeHelper.startOfToday();
        lCal.set(Calendar.HOUR_OF_DAY, isStartTime ? 0 : 23);
        lCal.set(Calendar.MINUTE, isStartTime ? 0 : 59);
        lCal.set(Calendar.SECOND, isStartTime ? 0 : 59);
        lCal.set(Calendar.MILLISECOND, 0);
        // DAY_OF_WEEK numbering (Sunday 1 to Saturday 7) does not depend on this setting; the
        // offsets below rely on that numbering.
        lCal.setFirstDayOfWeek(Calendar.SUNDAY);
        int lStartDay =lCal.get(Calendar.DAY_OF_WEEK);
        Log.d("TimeHelper", "the getStartTime day of week is " + lStartDay);
        // Saturday (7) gets -13 and -7, the same values the general formula gives, so both
        // branches agree.
        if (lStartDay == Calendar.SATURDAY) {
            lCal.add(Calendar.DAY_OF_WEEK, isStartTime ? -13 : -7);
        }
        else {
            lCal.add(Calendar.DAY_OF_WEEK, isStartTime ? (-lStartDay + 1)-7 : -(lStartDay));
        }
        Log.d("TimeHelper", "the getStartTime after day of week is " + lCal.get(Calendar.DAY_OF_WEEK));
        Log.d("TimeHelper", "LAST WEEK Time Check End Time :" + lCal.getTimeInMillis());
        return String.valueOf(lCal.getTimeInMillis());
    }

    /**
     * Returns the current time as "h:mm a" in the named zone. TimeZone.getTimeZone returns GMT for
     * an unknown id instead of throwing, so a bad id yields GMT time.
     */
    public final String formatTimeInZone(String ptimeZone){
        Log.d("TimeHelper", "the ptimeZone is " + ptimeZone);
        if(ptimeZone == null)
            throw new NullPointerException("Timezone value should not be null");
        if (ptimeZone.trim().equalsIgnoreCase(""))
            throw new RuntimeException("TimeZone value should not be empty");
        try {
            final Calendar lCal = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("h:mm a");
                sdf.setTimeZone(TimeZone.getTimeZone(ptimeZone));
            return sdf
                    .format(lCal.getTimeInMillis()).replace("am", "AM")
                    .replace("pm", "PM");
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
        // Reached only when formatting throws.
        return "";
    }

    /**
     * Parses "day month year" text with a three-letter English month and a four-digit year, set to
     * 00:00:00 or 23:59:59 of that day. Any parse failure returns 0.
     */
    public final long parseDateToMillis(String pDate, boolean startOfDay) {
        if (pDate == null)
            throw new NullPointerException("Date string should not be null");
        if (pDate.trim().equalsIgnoreCase(""))
            throw new RuntimeException("Date String should not be empty");
        Calendar lCalendar = startOfToday();
        try {
            Log.d("TimeHelper", "the pdate " + pDate);
            // The year must be the last four characters of the string as passed, because the index
            // math uses the untrimmed length.
            int lYear = Integer.parseInt(pDate.trim().
                    substring(pDate.length() - 4, pDate.length()));
            Log.d("TimeHelper", "the lyear is " + pDate.trim().
                    substring(pDate.length() - 4, pDate.length()));
            pDate = pDate.replace(String.valueOf(lYear), "").trim();
            Log.d("TimeHelper", "the pdate is " + pDate);
            String lMon = pDate.substring(pDate.length() - 3);
            Log.d("TimeHelper", "the lmonth is " + lMon);
            // An unrecognised month abbreviation keeps January.
            int lMonth = Calendar.JANUARY;
            switch (lMon.toLowerCase()) {
                case "jan":
                    lMonth = Calendar.JANUARY;
                    break;
                case "feb":
                    lMonth = Calendar.FEBRUARY;
                    break;
                case "mar":
                    lMonth = Calendar.MARCH;
                    break;
                case "apr":
                    lMonth = Calendar.APRIL;
                    break;
                case "may":
                    lMonth = Calendar.MAY;
                    break;
                case "jun":
                    lMonth = Calendar.JUNE;
                    break;
                case "jul":
                    lMonth = Calendar.JULY;
                    break;
                case "aug":
                    lMonth = Calendar.AUGUST;
                    break;
                case "sep":
                    lMonth = Calendar.SEPTEMBER;
                    break;
                case "oct":
                    lMonth = Calendar.OCTOBER;
                    break;
                case "nov":
                    lMonth = Calendar.NOVEMBER;
                    break;
                case "dec":
                    lMonth = Calendar.DECEMBER;
                    break;
            }
            String lDate = pDate.replace(lMon, "").trim();
            Log.d("TimeHelper", "the pDate is " + lDate);
            lCalendar.set(Calendar.HOUR_OF_DAY, startOfDay ? 0 : 23);
            lCalendar.set(Calendar.MINUTE, startOfDay ? 0 : 59);
            lCalendar.set(Calendar.SECOND, startOfDay ? 0 : 59);
            lCalendar.set(Calendar.MILLISECOND, 0);
            lCalendar.set(Calendar.YEAR, lYear);
            lCalendar.set(Calendar.MONTH, lMonth);
            // Calendar is lenient by default, so a day past the month's end rolls forward; for
            // example, 31 with April gives 1 May.
            lCalendar.set(Calendar.DATE, Integer.parseInt(lDate));
            return lCalendar.getTimeInMillis();
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
        return 0;
    }

    /**
     * True when ptime is more than five days (432,000,000 ms) before server time; a future ptime
     * gives false. The int product stays below 2^31, so it does not overflow.
     */
    public final Boolean isOlderThanFiveDays(long ptime) {
        final long lTimediff = getServerTime() -
                ptime;
        if(lTimediff > (1000 * 60 * 60 * 24 * 5))
            return true;
        else
            return false;
    }

    /**
     * Leaves prefs null, so getServerTime, findWorkingStartTime and the methods that call them
     * fail on such an instance.
     */
    public TimeHelper() {}
}
