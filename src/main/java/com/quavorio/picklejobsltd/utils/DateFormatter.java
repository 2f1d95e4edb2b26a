/*
 * Converts between Date values and the text the app sends, stores and shows. Timestamps carrying a
 * numeric zone offset pass through one shared parser and formatter, pollJobFormatter, and the
 * resulting Date is then rewritten by display formatters into day, time, weekday or notification
 * strings. A few helpers shift the current time with Calendar. Every formatter is a static
 * SimpleDateFormat shared by all callers, so a time zone set on one inside a method stays set for
 * every later call. Parse failures print a stack trace and yield null or an empty string instead
 * of throwing.
 */
package com.quavorio.picklejobsltd.utils;

import com.quavorio.picklejobsltd.R;
import com.quavorio.picklejobsltd.baseclasses.PApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateFormatter {
    private static DateFormatter mInstance = null;
    static Calendar curDate = Calendar.getInstance();

    /**
     * Z writes and reads a numeric offset such as +0000, so parsing takes the zone from the text
     * itself and the parsed instant does not depend on this formatter's own zone; only formatted
     * output does. The UK locale keeps digits and field text the same whatever the device
     * language.
     */
    private static SimpleDateFormat pollJobFormatter =
            new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", NumericParser.DefaultLocale);

    /**
     * Same layout as pollJobFormatter but without the offset field, so the text alone doesn't show
     * its zone; getUTCForDBAccess sets GMT on it before formatting.
     */
    private static SimpleDateFormat dbAccessFormatter =
            new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", NumericParser.DefaultLocale);

    /**
     * This and the display formatters below use the device's default locale and zone, so weekday
     * and month names follow the device language and times show local clock time.
     */
    private static SimpleDateFormat completionDateFormatter =
            new SimpleDateFormat("dd/MM", Locale.getDefault());

    /**
     * kk counts hours 1 to 24, so a time just after midnight prints as 24:05, where
     * timeDisplayFormatter's HH prints 00:05.
     */
    private static SimpleDateFormat completionTimeFormatter =
            new SimpleDateFormat("kk:mm", Locale.getDefault());

    private static SimpleDateFormat dateDisplayFormatter =
            new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());

    private static SimpleDateFormat timeDisplayFormatter =
            new SimpleDateFormat("HH:mm", Locale.getDefault());

    private static SimpleDateFormat dateSentFormatter =
            new SimpleDateFormat("EEEE HH:mm", Locale.getDefault());

    private static SimpleDateFormat databaseFormatter =
            new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    private static SimpleDateFormat monthDayFormatter =
            new SimpleDateFormat("dd-MMM", Locale.getDefault());

    private static SimpleDateFormat dayFormat =
            new SimpleDateFormat("EEEE", Locale.getDefault());

    private static SimpleDateFormat timeFormat =
            new SimpleDateFormat("hh:mm:ss", Locale.getDefault());

    private static SimpleDateFormat dobFormat =
            new SimpleDateFormat("yyyy-MM-dd'T'hh:mm:ss", Locale.getDefault());

    /**
     * Lazily creates a single instance on the first call and returns that same object afterwards;
     * every other member here is static.
     */
    public static final DateFormatter getInstance(){
        if(mInstance == null)
            mInstance = new DateFormatter();

        return mInstance;
    }

    /**
     * Returns a normal date format from a valid Date object
     * @param date - A Date object
     *
     * @return A string date in dd/mm format
     */
    public static String formatCompletionDate(Date date){
        return completionDateFormatter.format(date);
    }

    /**
     * Returns a time format from a valid Date object
     * @param date - A Date object
     *
     * @return A string time in kk:mm format
     */
    public static String formatCompletionTime(Date date){
        return completionTimeFormatter.format(date);
    }

    public static String formatDay(Date date){
        return dayFormat.format(date);
    }

    public static String formatTime(Date date){
        return timeFormat.format(date);
    }

    /**
     * Returns a normal UTC date format from a valid Date object
     * @param date - A Date object
     *
     * @return A string date in UTC format ISO 8601
     */
    public static String getUtcDateString(Date date){
        // The GMT zone stays on the shared formatter, so once this has run, getUTCFormattedString
        // and every later format through pollJobFormatter also write GMT with +0000.
        pollJobFormatter.setTimeZone(TimeZone.getTimeZone("gmt"));

        String formattedDate ="";
        // A null date formats the epoch instant, new Date(0), so the result is never empty.
        if(date != null)
            formattedDate = pollJobFormatter.format(date);
        else{
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, 1970);
            calendar.set(Calendar.MONTH, 1);
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            formattedDate = pollJobFormatter.format(new Date(0));
        }

        return formattedDate;
    }

    public static String getUTCForDBAccess(Date date){
        dbAccessFormatter.setTimeZone(TimeZone.getTimeZone("gmt"));
        // A null date falls back to the current time, not the epoch used by getUtcDateString.
        return (date != null) ? dbAccessFormatter.format(date) : dbAccessFormatter.format(new Date());
    }

    /**
     * Empty text returns null without parsing; text that doesn't match the offset pattern is
     * printed and also yields null, so callers get null in both cases.
     */
    public static Date getUTCFormattedDate(String date){
        Date formattedDate = null;
        try {
            if(!date.equals(""))
                formattedDate = pollJobFormatter.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return formattedDate;
    }

    public static String getUTCFormattedString(Date lastUpdateDate) {
        // Writes in whatever zone pollJobFormatter holds: the device default until
        // getUtcDateString has set GMT, and GMT from then on.
        return pollJobFormatter.format(lastUpdateDate);
    }

    /**
     * An empty or unparseable input leaves date null and returns an empty string.
     */
    public static String getNotificationDate(String notificationDate){
        SimpleDateFormat notificationFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
        Date date = null;
        try {
            if(!notificationDate.equals(""))
                date = pollJobFormatter.parse(notificationDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return (date != null) ? notificationFormat.format(date) : "";
    }

    /**
     * Adds days as given, so a negative count moves back: days = -3 returns three days before
     * date. A null date skips the shift and returns the current time.
     */
    public static Date dateBySubtractingDays(Date date, int days){
        Calendar cal = Calendar.getInstance();
        if(date != null){
            cal.setTime(date);
            cal.add(Calendar.DAY_OF_MONTH, days);
        }

        return cal.getTime();
    }

    /**
     * Adds hours to now as given, so an earlier time needs a negative value; dateWithReducedHours
     * uses the opposite sign.
     */
    public static Date dateWithHoursBeforeNow(int hours){
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.HOUR_OF_DAY, hours);

        return cal.getTime();
    }

    /**
     * A parse failure returns "" before the resource is read; on success post_job_date receives
     * the dd/MM date and the kk:mm time as its two arguments.
     */
    public static String formatForCompletionDate(String utcDateFormat){
        Date completionDate = null;
        try {
            completionDate = pollJobFormatter.parse(utcDateFormat);
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }

        return String.format(
                PApplication.getContext().getString(R.string.post_job_date),
                completionDateFormatter.format(completionDate),
                completionTimeFormatter.format(completionDate));
    }

    public static String formatForDisplayDate(String utcDateFormat){
        Date completionDate = null;
        try {
            completionDate = pollJobFormatter.parse(utcDateFormat);
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }

        return dateDisplayFormatter.format(completionDate);
    }

    public static String formatForDisplayTime(String utcDateFormat){
        Date completionDate = null;
        try {
            completionDate = pollJobFormatter.parse(utcDateFormat);
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }

        return timeDisplayFormatter.format(completionDate);
    }

    /**
     * Only weekday name and 24-hour time are written, so instants exactly a week apart print the
     * same.
     */
    public static String formatForDateSent(String utcDateFormat){
        Date completionDate = null;
        try {
            completionDate = pollJobFormatter.parse(utcDateFormat);
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }

        return dateSentFormatter.format(completionDate);
    }

    /**
     * Same resource as formatForCompletionDate, filled with the dd-MM-yyyy date and HH:mm time, so
     * the year appears and midnight shows as 00 rather than 24.
     */
    public static String formatForPaidDate(String utcDateFormat){
        Date completionDate = null;
        try {
            completionDate = pollJobFormatter.parse(utcDateFormat);
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }

        return String.format(
                PApplication.getContext().getString(R.string.post_job_date),
                dateDisplayFormatter.format(completionDate),
                timeDisplayFormatter.format(completionDate));
    }

    public static Date dateWithFiveMinutesBeforeNow(){
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MINUTE, -5);

        return calendar.getTime();
    }

    /**
     * Subtracts the given hours from now: hours = 3 returns three hours ago, and a negative value
     * moves forward.
     */
    public static Date dateWithReducedHours(int hours){
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.HOUR, -hours);

        return calendar.getTime();
    }
}
