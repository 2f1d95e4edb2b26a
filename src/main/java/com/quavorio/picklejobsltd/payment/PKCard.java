package com.quavorio.picklejobsltd.payment;

/**
 * Card details as PaymentView collects them, field by field, before a Stripe card is built.
 * Every value is the text entered, e.g. expiry month "07" and year "2027"; each stays null until
 * its field has been filled.
 */
public class PKCard {

    private String cardNumber;
    private String expiryMonth;
    private String expiryYear;
    private String cvv;

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getExpiryMonth() {
        return expiryMonth;
    }

    public void setExpiryMonth(String expiryMonth) {
        this.expiryMonth = expiryMonth;
    }

    public String getExpiryYear() {
        return expiryYear;
    }

    public void setExpiryYear(String expiryYear) {
        this.expiryYear = expiryYear;
    }

    public String getCvv() {
        return cvv;
    }

    public void setCvv(String cvv) {
        this.cvv = cvv;
    }
}
