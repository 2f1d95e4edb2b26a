package com.daimajia.swipe.util;

/*
 * Stand-in for daimajia AndroidSwipeLayout's Attributes (not served by any registry): the
 * adapter's open mode. Single: opening one row closes the others; Multiple: rows open freely.
 */
public class Attributes {

    public enum Mode {
        Single, Multiple
    }
}
