package com.stripe.exception;

/*
 * Stand-in for Stripe's StripeException (stripe-android, not served by any registry): the common
 * base of the stand-in's errors.
 */
public abstract class StripeException extends Exception {

    protected StripeException(String message) {
        super(message);
    }
}
