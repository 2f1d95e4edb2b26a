package com.stripe.android.model;

import java.util.Calendar;

/*
 * Stand-in for Stripe's Card (stripe-android, not served by any registry). It checks the card
 * locally:
 * - number: spaces and dashes are ignored; digits only, the Luhn checksum, and a length that fits
 *   the type (American Express 15, Diners Club 14, Visa 13/16/19, others 16, Unknown 12-19);
 * - expiry: month 1-12, year and month not before the current month;
 * - CVC: 4 digits for American Express, 3 for the others (3 or 4 when the type is Unknown);
 * - type by the number's prefix: Visa, MasterCard, American Express, Discover, Diners Club, JCB,
 *   or Unknown.
 */
public class Card {

    private final String number;
    private final Integer expMonth;
    private final Integer expYear;
    private final String cvc;

    public Card(String number, Integer expMonth, Integer expYear, String cvc) {
        this.number = number == null ? null : number.replaceAll("[\\s-]", "");
        this.expMonth = expMonth;
        this.expYear = expYear;
        this.cvc = cvc == null ? null : cvc.trim();
    }

    public boolean validateCard() {
        // A null CVC makes this false in this stub, unlike Stripe's Card, whose validateCard
        // checks only the number and the expiry date when the CVC is null.
        return validateNumber() && validateExpiryDate() && validateCVC();
    }

    public boolean validateNumber() {
        if (number == null || !number.matches("[0-9]+")) {
            return false;
        }
        int length = number.length();
        String type = getType();
        boolean lengthFits;
        if ("American Express".equals(type)) {
            lengthFits = length == 15;
        } else if ("Diners Club".equals(type)) {
            lengthFits = length == 14;
        } else if ("Visa".equals(type)) {
            // Stripe's Card takes only 16 digits for Visa and for a number of Unknown type, while
            // this stub also accepts 13 or 19 digits for Visa and anything from 12 to 19 for
            // Unknown.
            lengthFits = length == 13 || length == 16 || length == 19;
        } else if ("Unknown".equals(type)) {
            lengthFits = length >= 12 && length <= 19;
        } else {
            lengthFits = length == 16;
        }
        return lengthFits && luhn(number);
    }

    public boolean validateExpiryDate() {
        if (expMonth == null || expYear == null || expMonth < 1 || expMonth > 12) {
            return false;
        }
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        int month = now.get(Calendar.MONTH) + 1;
        return expYear > year || (expYear == year && expMonth >= month);
    }

    public boolean validateCVC() {
        if (cvc == null || !cvc.matches("[0-9]+")) {
            return false;
        }
        String type = getType();
        if ("American Express".equals(type)) {
            return cvc.length() == 4;
        } else if ("Unknown".equals(type)) {
            return cvc.length() == 3 || cvc.length() == 4;
        }
        return cvc.length() == 3;
    }

    public String getType() {
        if (number == null || !number.matches("[0-9]+")) {
            return "Unknown";
        }
        if (number.startsWith("34") || number.startsWith("37")) {
            return "American Express";
        }
        if (number.startsWith("60") || number.startsWith("62") || number.startsWith("64")
                || number.startsWith("65")) {
            return "Discover";
        }
        if (number.startsWith("35")) {
            return "JCB";
        }
        if (number.startsWith("300") || number.startsWith("301") || number.startsWith("302")
                || number.startsWith("303") || number.startsWith("304")
                || number.startsWith("305") || number.startsWith("309")
                || number.startsWith("36") || number.startsWith("38") || number.startsWith("39")) {
            return "Diners Club";
        }
        if (number.startsWith("4")) {
            return "Visa";
        }
        if (prefixBetween(2, 51, 55) || prefixBetween(4, 2221, 2720)) {
            return "MasterCard";
        }
        return "Unknown";
    }

    public String getLast4() {
        if (number == null || number.length() < 4) {
            return null;
        }
        return number.substring(number.length() - 4);
    }

    private boolean prefixBetween(int digits, int low, int high) {
        if (number.length() < digits) {
            return false;
        }
        int prefix = Integer.parseInt(number.substring(0, digits));
        return prefix >= low && prefix <= high;
    }

    private static boolean luhn(String digits) {
        int sum = 0;
        boolean twice = false;
        for (int i = digits.length() - 1; i >= 0; i--) {
            int d = digits.charAt(i) - '0';
            if (twice) {
                d *= 2;
                if (d > 9) {
                    d -= 9;
                }
            }
            sum += d;
            twice = !twice;
        }
        return sum % 10 == 0;
    }
}
