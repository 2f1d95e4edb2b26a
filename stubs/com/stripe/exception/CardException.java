package com.stripe.exception;

/*
 * Stand-in for Stripe's CardException (stripe-android, not served by any registry): what the
 * stand-in's createToken reports, since no card can be charged here.
 */
public class CardException extends StripeException {

    public CardException(String message) {
        super(message);
    }
}
