/*
 * Parses and formats numbers with UK conventions, a point for decimals and a comma for grouping,
 * whatever the device locale. DefaultLocale is also read by DateFormatter and Format. Parse
 * failures become NumberFormatException carrying the offending text.
 */
package com.quavorio.picklejobsltd.utils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

public class NumericParser {
    /**
     * Read once when DateFormatter builds its static formatters and again on each String.format
     * call, so reassigning it later affects only the latter.
     */
    public static Locale DefaultLocale = Locale.UK;

    private static DecimalFormatSymbols _defaultDecimalFormat;
    /**
     * Created on first request and cached, so later calls return the same symbols object.
     */
    public static DecimalFormatSymbols getDefaultDecimalFormat(){
        if(_defaultDecimalFormat == null)
            _defaultDecimalFormat = new DecimalFormatSymbols(DefaultLocale);

        return _defaultDecimalFormat;
    }

    public static String formatStringPrice(float number){
        return formatStringPrice(NumericParser.getDefaultDecimalFormat(), number);
    }

    public static String formatStringPrice(DecimalFormatSymbols decimalFormatSymbols, float number){
        DecimalFormat format = new DecimalFormat("0.#");
        format.setDecimalFormatSymbols(decimalFormatSymbols);

        // Rounds to two decimals: 3.456 gives "3.46" and 2 gives "2.00".
        return String.format(DefaultLocale, "%.2f", number);
    }

    public static String formatStringPrice(double number){
        return formatStringPrice(NumericParser.getDefaultDecimalFormat(), number);
    }

    public static String formatStringPrice(DecimalFormatSymbols decimalFormatSymbols, double number){
        DecimalFormat format = new DecimalFormat("0.#");
        format.setDecimalFormatSymbols(decimalFormatSymbols);

        return String.format(DefaultLocale, "%.2f", number);
    }

    public static double getDouble(String text) {
        try {
            return getNumber(text).doubleValue();
        } catch (ParseException e) {
            throw new NumberFormatException( getDetailMessage(text) );
        }
    }

    public static float getFloat(String text) {
        try {
            return getNumber(text).floatValue();
        } catch (ParseException e) {
            throw new NumberFormatException( getDetailMessage(text) );
        }
    }

    /**
     * NumberFormat parses from the start and stops at the first character it can't use, so "12abc"
     * yields 12 and "1,234.56" yields 1234.56; only text with no leading number fails.
     */
    private static Number getNumber(String text) throws ParseException {
        return NumberFormat.getInstance(Locale.UK).parse(text);
    }

    private static String getDetailMessage(String text) {
        return "Number is in wrong format '" + text + "'.";
    }
}
