package com.stripe.exception;

/*
 * Stand-in for Stripe's AuthenticationException (stripe-android, not served by any registry):
 * thrown by new Stripe(key) for a missing publishable key.
 */
public class AuthenticationException extends StripeException {

    public AuthenticationException(String message) {
        super(message);
    }
}
