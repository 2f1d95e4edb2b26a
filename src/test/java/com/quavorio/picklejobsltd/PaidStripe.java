package com.quavorio.picklejobsltd;

import android.os.Handler;
import android.os.Looper;

import com.stripe.android.Stripe;
import com.stripe.android.TokenCallback;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test code only: makes the Stripe stand-in answer as if the card were paid, with a token that
 * ends in the card's last four digits. Use with
 * {@code @Config(shadows = PaidStripe.class, instrumentedPackages = "com.stripe.android")}.
 */
@Implements(value = Stripe.class, isInAndroidSdk = false)
public class PaidStripe {

    @Implementation
    protected void createToken(Card card, TokenCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(new Token("tok_" + card.getLast4())));
    }
}
