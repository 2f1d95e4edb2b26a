/*
 * Names the four swipe directions as plain constants.
 */
package com.quavorio.picklejobsltd.enumeration;

public enum ESwipe {
    SWIPE_UP, SWIPE_DOWN, SWIPE_LEFT, SWIPE_RIGHT
}
