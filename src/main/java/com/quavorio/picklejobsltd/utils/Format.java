/*
 * Builds the text the screens show: fees and total prices, addresses, dates relative to today,
 * negotiation differences and delay messages. Most methods fill a string resource fetched through
 * PApplication with String.format. Dates arrive as offset-bearing UTC strings, are parsed by
 * DateFormatter and are written back in the device's zone. Prices are written to two decimals in
 * NumericParser's UK locale. The two negotiation methods write straight into a TextView, setting
 * its text, colour and trailing icon together.
 */
package com.quavorio.picklejobsltd.utils;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.widget.TextView;

import com.quavorio.picklejobsltd.R;
import com.quavorio.picklejobsltd.baseclasses.PApplication;

import java.util.Calendar;
import java.util.Date;

public class Format {
    /**
     * No space follows the comma, and every field but city adds one, so flat "A" and line one "B"
     * with no line two or city give "A,B,".
     */
    private static String ADDRESS_SEPARATOR = ",";

    /**
     * Null and empty text are skipped; whitespace-only text counts as valid and is appended.
     */
    private static boolean isValid(String text){
        return text != null && !text.isEmpty();
    }

    /**
     * The detection and add messages show the same job fee; only the resource wording differs.
     */
    public static String formatServiceFeeDetection(float price){
        return String.format(
                PApplication.getContext().getString(R.string.common_service_fee_detected),
                calculateServiceFeeAdd(price));
    }

    public static String formatServiceFeeAdd(float price){
        return String.format(
                PApplication.getContext().getString(R.string.common_service_fee_to_add),
                calculateServiceFeeAdd(price));
    }

    public static String formatServiceGoodsFeeAdd(float price){
        return String.format(
                PApplication.getContext().getString(R.string.common_service_fee_to_add),
                calculateServiceGoodsFeeAdd(price));
    }

    public static float calculateServiceFeeAdd(float price){
        return price * Constants.SERVICE_FEE_PERCENTAGE; //10%
    }

    public static float calculateServiceCancellationFee(float price){
        return price * Constants.CANCEL_FEE_PERCENTAGE; //30%
    }

    public static float calculateServiceGoodsFeeAdd(float price){
        return price * Constants.SERVICE_GOODS_FEE_PERCENTAGE; //2.5%
    }

    public static float calculateTotalServiceFeeAdd(float jobPrice, float goodsPrice){
        return calculateServiceFeeAdd(jobPrice) + calculateServiceGoodsFeeAdd(goodsPrice);
    }

    /**
     * The total is jobPrice × (1 + service rate) + goodsPrice × (1 + goods rate), with both rates
     * taken from Constants; each rate applies only to its own price.
     */
    public static float calculateTotalJobPrice(float jobPrice, float goodsPrice){
        return calculateTotalServiceFeeAdd(jobPrice, goodsPrice) + jobPrice + goodsPrice;
    }

    public static String formatAddress(String flatNumber, String addressLineOne, String addressLineTwo, String city){
        StringBuilder builder = new StringBuilder();
        if(isValid(flatNumber))
            builder.append(flatNumber+ADDRESS_SEPARATOR);

        if(isValid(addressLineOne))
            builder.append(addressLineOne+ADDRESS_SEPARATOR);

        if(isValid(addressLineTwo))
            builder.append(addressLineTwo+ADDRESS_SEPARATOR);

        if(isValid(city))
            builder.append(city);

        return builder.toString();
    }

    public static String formatAddressForUI(String address){
        return (TextUtils.isEmpty(address)) ? "" : address;
    }

    /**
     * A date that falls today shows only the kk:mm time through job_date_today; any other day,
     * past or future, also shows the dd/MM date through job_date_normal, both in the device zone.
     */
    public static String formatUIDate(Date date){
        return DateUtils.isToday(date.getTime())
                ? String.format(PApplication.getContext().getString(R.string.job_date_today),
                                DateFormatter.formatCompletionTime(date))
                : String.format(PApplication.getContext().getString(R.string.job_date_normal),
                                DateFormatter.formatCompletionDate(date),
                                DateFormatter.formatCompletionTime(date));
    }

    /**
     * utcDate must match the offset pattern; empty or unparseable text leaves date null and
     * getTime then throws.
     */
    public static String formatUIDate(String utcDate) {
        Date date = DateFormatter.getUTCFormattedDate(utcDate);

        return DateUtils.isToday(date.getTime())
                ? String.format(PApplication.getContext().getString(R.string.job_date_today),
                DateFormatter.formatCompletionTime(date))
                : String.format(PApplication.getContext().getString(R.string.job_date_normal),
                DateFormatter.formatCompletionDate(date),
                DateFormatter.formatCompletionTime(date));
    }

    public static String formatUTCDate(Date date) {
        return DateFormatter.getUTCFormattedString(date);
    }

    /**
     * Parses with UK rules, so "1,234.5" becomes 1234.5 and prints as 1234.50; text with no
     * leading number throws NumberFormatException from NumericParser.
     */
    public static String formatPrice(String price){
        return formatPrice(NumericParser.getFloat(price));
    }

    public static String formatPrice(float price){
        // The UK locale, as in NumericParser, so the decimal separator is a point on every device.
        return String.format(NumericParser.DefaultLocale, "%.2f", price);
    }

    public static String formatPrice(double price) {
        return String.format(NumericParser.DefaultLocale, "%.2f", price);
    }

    public static String formatNotificationDate(String notificationDate) {
        DateFormatter.getNotificationDate(notificationDate);
        String alertDate = DateFormatter.getNotificationDate(notificationDate);
        return alertDate;
    }

    /**
     * The else branch negates, so a negative price shows its size behind the same plus sign: -12.5
     * with currency "X" gives "+X 12.50".
     */
    public static String formatPriceWithCurrency(float price, String currency){
        if(price > 0)
            return String.format("+" + currency + " " + formatPrice(price));
         else
            return String.format("+" + currency + " " + formatPrice(-1*price));
    }

    public static String formatPriceWithSymbol(double price){
        return String.format(PApplication.getStringValue(R.string.tracker_price), formatPrice(price));
    }

    public static String formatPostedUser(String userName) {
        return String.format(PApplication.getStringValue(R.string.description_user_posted), userName);
    }

    public static String formatForOwnerJob(String userName){
        return String.format(PApplication.getStringValue(R.string.description_assigned_user), userName);
    }

    public static String formatForUserJob(String userName) {
        return String.format(PApplication.getStringValue(R.string.description_user_job), userName);
    }

    /**
     * Only the size of the difference is shown, and direction is carried by colour and icon: job
     * 50 and negotiated 60 show 10.00 in red with ic_below, and equal prices fall to the green
     * ic_arise branch.
     */
    public static void formatNegotiationPriceVariation(Context context, TextView tvwNegotiationVariation, float jobPrice, float negotiatedPrice){
        if(jobPrice < negotiatedPrice){
            tvwNegotiationVariation.setText(formatPriceWithCurrency(negotiatedPrice - jobPrice, "\u00A3"));
            tvwNegotiationVariation.setTextColor(context.getResources().getColor(R.color.pFontRed));
            tvwNegotiationVariation.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_below, 0);
        }
        else{
            tvwNegotiationVariation.setText(formatPriceWithCurrency(negotiatedPrice - jobPrice, "\u00A3"));
            tvwNegotiationVariation.setTextColor(context.getResources().getColor(R.color.pFontGreen));
            tvwNegotiationVariation.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arise, 0);
        }
    }

    /**
     * Both strings must parse, as in formatUIDate. difference is job time minus negotiated time,
     * negative when the new date is later; that case is red with the after-job-date text, and
     * equal dates fall to the green branch. formatNegotiationDate takes the absolute value, so the
     * sign only picks the branch.
     */
    public static void formatNegotiationDayVariation(Context context, TextView tvwNegotiationDateVariation, String jobDate, String newDate){
        Date dJobDate = DateFormatter.getUTCFormattedDate(jobDate);
        Date dNegotiationDate = DateFormatter.getUTCFormattedDate(newDate);
        long difference = dJobDate.getTime() - dNegotiationDate.getTime();

        if(dJobDate.before(dNegotiationDate)){
            tvwNegotiationDateVariation.setText(formatNegotiationDate(difference, true));
            tvwNegotiationDateVariation.setTextColor(context.getResources().getColor(R.color.pFontRed));
            tvwNegotiationDateVariation.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_below, 0);
        }
        else{
            tvwNegotiationDateVariation.setText(formatNegotiationDate(difference, false));
            tvwNegotiationDateVariation.setTextColor(context.getResources().getColor(R.color.pFontGreen));
            tvwNegotiationDateVariation.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arise, 0);
        }
    }

    /**
     * Integer division splits the span and drops seconds: 90,061,000 ms gives 1 day, 25 % 24 = 1
     * hour and 1501 % 60 = 1 minute. Days are not wrapped, so a 40-day span shows 40.
     */
    private static String formatNegotiationDate(long difference, boolean isAfterJobDate){
        long diff = Math.abs(difference);
        long diffMinutes = diff / (60 * 1000) % 60;
        long diffHours = diff / (60 * 60 * 1000) % 24;
        long diffDays = diff / (24 * 60 * 60 * 1000);

        return (isAfterJobDate)
                ? String.format(PApplication.getContext().getString(R.string.negotiation_date_after_job_date),
                String.valueOf(diffDays), String.valueOf(diffHours), String.valueOf(diffMinutes))
                : String.format(PApplication.getContext().getString(R.string.negotiation_date_before_job_date),
                String.valueOf(diffDays), String.valueOf(diffHours), String.valueOf(diffMinutes));
      }

    /**
     * Keeps what follows the last slash: "a/b/c.png" gives "c.png", and text with no slash comes
     * back whole because lastIndexOf returns -1.
     */
    public static String formatImageNameFromURL(String imageURL){
        return imageURL.substring(imageURL.lastIndexOf('/') + 1);
    }

    /**
     * Only a due date today uses alert_delayed_today; every other day, earlier or later, uses
     * alert_delayed_tomorrow, and both show only the time.
     */
    public static String dateDelay(Date dueDate){
        return DateUtils.isToday(dueDate.getTime())
                ? String.format(PApplication.getContext().getString(R.string.alert_delayed_today),
                DateFormatter.formatCompletionTime(dueDate))
                : String.format(PApplication.getContext().getString(R.string.alert_delayed_tomorrow),
                DateFormatter.formatCompletionTime(dueDate));
    }

    public static String receiptDate(String dueDate) {
        return String.format(DateFormatter.formatForDisplayDate(dueDate));
    }

    public static String receiptTime(String dueDate) {
        return String.format(DateFormatter.formatForDisplayTime(dueDate));
    }

    public static String delayedTime(String dueDate, String delayedDate){
        Date dDueDate = DateFormatter.getUTCFormattedDate(dueDate);
        Date dDelayedDate = DateFormatter.getUTCFormattedDate(delayedDate);
        // The delayed date is the later one, so the result is positive. For example, 5400 s
        // gives minute 90 and hours 1. Minute stays the total, not the remainder after hours.
        long seconds = (dDelayedDate.getTime()-dDueDate.getTime())/1000;

        int minute = (int) seconds/60;
        long hours = minute/60;

        // One hour or more uses the hours text with hours and total minutes; under an hour, for
        // example 45 minutes, only the minute count is passed.
        return (hours > 0)
                ? String.format(PApplication.getStringValue(R.string.alert_job_confirm_delay_in_hours), hours, minute)
                : String.format(PApplication.getStringValue(R.string.alert_job_confirm_delay_in_minutes), minute);
    }

    public static String dateSent(String dateSent) {
        return DateFormatter.formatForDateSent(dateSent);
    }

    /**
     * Compares era, then year, then day of year, ignoring the time: true only when calA falls on a
     * strictly later calendar day, so two times on the same day give false. Each Calendar's fields
     * are read in its own zone.
     */
    public static boolean isAfterDay(Calendar calA, Calendar calB) {
        if (calA == null || calB == null) {
            throw new IllegalArgumentException("The dates must not be null");
        }
        if (calA.get(Calendar.ERA) < calB.get(Calendar.ERA)) return false;
        if (calA.get(Calendar.ERA) > calB.get(Calendar.ERA)) return true;
        if (calA.get(Calendar.YEAR) < calB.get(Calendar.YEAR)) return false;
        if (calA.get(Calendar.YEAR) > calB.get(Calendar.YEAR)) return true;
        return calA.get(Calendar.DAY_OF_YEAR) > calB.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Compares full instants, not calendar days: true only when currentDate is strictly earlier
     * than the parsed due date, so equal instants give false here and in the String overload of
     * isAfterDay.
     */
    public static boolean isBeforeDay(String dueDate, Date currentDate) {
        Date jobDate = DateFormatter.getUTCFormattedDate(dueDate);
        return currentDate.before(jobDate);
    }

    public static boolean isAfterDay(String dueDate, Date currentDate){
        Date jobDate = DateFormatter.getUTCFormattedDate(dueDate);
        return currentDate.after(jobDate);
    }
}
