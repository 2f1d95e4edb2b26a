package com.stripe.android;

import android.os.Handler;
import android.os.Looper;

import com.stripe.android.model.Card;
import com.stripe.exception.AuthenticationException;
import com.stripe.exception.CardException;

/*
 * Stand-in for Stripe's Stripe client (stripe-android, not served by any registry). There is no
 * payment service here and nothing goes over the network: createToken always answers unpaid,
 * calling onError with a CardException on the main looper. (Tests that need a paid answer shadow
 * createToken from test code.)
 */
public class Stripe {

    private final String publishableKey;

    public Stripe(String publishableKey) throws AuthenticationException {
        if (publishableKey == null || publishableKey.trim().length() == 0) {
            throw new AuthenticationException("No publishable key was given.");
        }
        this.publishableKey = publishableKey;
    }

    public void createToken(Card card, final TokenCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onError(new CardException(
                        "No payment can be taken here: this build has no payment service."));
            }
        });
    }
}
