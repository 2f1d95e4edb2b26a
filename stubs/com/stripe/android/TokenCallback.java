package com.stripe.android;

import com.stripe.android.model.Token;

/*
 * Stand-in for Stripe's TokenCallback (stripe-android, not served by any registry): the answer of
 * Stripe.createToken.
 */
public abstract class TokenCallback {

    public abstract void onError(Exception error);

    public abstract void onSuccess(Token token);
}
