package com.stripe.android.model;

/*
 * Stand-in for Stripe's Token (stripe-android, not served by any registry): a card token id.
 * The stand-in Stripe never makes one; a test that shadows Stripe.createToken can.
 */
public class Token {

    private final String id;

    public Token(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
