/*
 * Holds a single currency symbol string constant.
 */
package com.quavorio.picklejobsltd.utils;

public class Currency {
    //Pound sign
    public static final String CURRENCY_GBP = "\u00a3";
}
