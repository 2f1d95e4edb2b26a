/*
 * A single private card token field with no constructor or accessors.
 */
package com.quavorio.picklejobsltd.model.requests;

public class StripePayment {

    private String cardToken;
}
